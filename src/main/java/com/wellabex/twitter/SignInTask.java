/*
 * Runs the password-for-token exchange in doInBackground. It hands the outcome to onPostExecute on
 * the main thread. There the token goes to Entry.signedIn, or the error text is shown as a toast.
 */
package com.wellabex.twitter;

import android.os.AsyncTask;
import android.widget.Toast;

import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Gets the account's AccessToken through xAuth off the main thread; a refusal is shown on Entry.
 */
class SignInTask extends AsyncTask<Void, Void, Object> {
	final Entry entry;
	private final String screenName;
	private final String password;

	SignInTask(Entry entry, String screenName, String password) {
		this.entry = entry;
		this.screenName = screenName;
		this.password = password;
	}

	@Override
	protected Object doInBackground(Void... params) {
		try {
			return new TwitterFactory(new ConfigurationBuilder().build()).getInstance()
					.getOAuthAccessToken(screenName, password);
		} catch (TwitterException e) {
			// The exception is returned rather than thrown, so one Object result carries either
			// outcome and onPostExecute tells them apart by type.
			return e;
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		if (result instanceof AccessToken) {
			entry.signedIn((AccessToken) result);
		} else {
			Toast.makeText(entry, ((TwitterException) result).getMessage(), Toast.LENGTH_LONG).show();
		}
	}
}
