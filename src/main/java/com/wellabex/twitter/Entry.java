/*
 * Keeps up to three account names in Preferences (current, second and third) and lists the ones
 * that are set. Signing in with a name and password runs SignInTask off the main thread, which
 * calls back signedIn with the token. Either that callback or a tap on a stored account goes
 * through switchTo, which reorders the three slots, and then the screen closes.
 */
package com.wellabex.twitter;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.wellabex.twitter.model.TimelineStore;
import com.wellabex.twitter.service.TwitterEventService;
import com.wellabex.twitter.text.Preferences;

import java.util.ArrayList;

import twitter4j.auth.AccessToken;

/**
 * Sign-in screen. A new account is signed in with screen name and password; a stored account is
 * chosen from the list. Either becomes Preferences' current user and the main screen loads it.
 */
public class Entry extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	EditText screenNameEdit;
	EditText passwordEdit;
	private Preferences settings;
	private ArrayList<String> accounts = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.entry);
		settings = new Preferences(PreferenceManager.getDefaultSharedPreferences(this));
		screenNameEdit = (EditText) findViewById(R.id.screen_name_input);
		passwordEdit = (EditText) findViewById(R.id.password_input);
		findViewById(R.id.sign_in).setOnClickListener(this);
		// Unset slots are skipped, so the list holds 0 to 3 names in slot order and positions
		// match accounts.
		for (String account : new String[] { settings.getCurrentUser(), settings.getSecondUser(), settings.getThirdUser() }) {
			if (account != null) {
				accounts.add(account);
			}
		}
		ListView accountList = (ListView) findViewById(R.id.account_list);
		accountList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, accounts));
		accountList.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the screen name is trimmed; the password is used exactly as typed.
		String screenName = screenNameEdit.getText().toString().trim();
		String password = passwordEdit.getText().toString();
		if (screenName.length() == 0 || password.length() == 0) {
			Toast.makeText(this, "Please enter your screen name and password.", Toast.LENGTH_LONG).show();
		} else {
			new SignInTask(this, screenName, password).execute();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switchTo(accounts.get(position));
		finish();
	}

	/** Hands the new account to the service and makes it the current one. */
	void signedIn(AccessToken token) {
		startService(IntentFactory.createRequest(TwitterEventService.ADD_SESSION)
				.putExtra("session", new TimelineStore(token.getScreenName(), token)));
		switchTo(token.getScreenName());
		finish();
	}

	/** The chosen account becomes the current user; the earlier ones move down as second and third. */
	private void switchTo(String screenName) {
		// Worked trace: accounts [a, b, c] and choosing c gives [a, b], then [c, a, b], then [c,
		// a, b, null, null], so c is current, a second and b third. A new name d gives [d, a, b,
		// c, null, null], so c drops out. The two nulls make get(1) and get(2) valid even with a
		// single account, and they clear the empty slots.
		ArrayList<String> order = new ArrayList<String>(accounts);
		order.remove(screenName);
		order.add(0, screenName);
		order.add(null);
		order.add(null);
		settings.setCurrentUser(order.get(0));
		settings.setSecondUser(order.get(1));
		settings.setThirdUser(order.get(2));
	}
}
