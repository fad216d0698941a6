/*
 * Shows a user's profile, and for accounts the signed-in user follows, that user's notification
 * settings. It talks to a background service through request intents, and handleResponse tells the
 * replies apart by their "what" extra. onCreateView inflates the layout once and wires the widgets
 * through initViews. On its first run only, onResume chooses what to request: requestProfile for
 * the signed-in name, request 6 for another name with no user object, or request 5 for a known
 * other user. The notificationSettings object is shared by the checkbox handlers, the ringtone
 * dialog and SilentRingtoneListener, and onDestroy sends whatever it holds back with request 8.
 */
package com.wellabex.twitter.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellabex.twitter.IntentFactory;
import com.wellabex.twitter.EditProfileActivity;
import com.wellabex.twitter.MyApplication;
import com.wellabex.twitter.ProfileActivity;
import com.wellabex.twitter.R;
import com.wellabex.twitter.StatusListActivity;
import com.wellabex.twitter.model.CachedUser;
import com.wellabex.twitter.text.ImageCache;
import com.wellabex.twitter.text.Preferences;

import twitter4j.User;

public class ProfileDetailFragment extends ServiceFragment implements
		DialogInterface.OnClickListener, View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	private TextView friendsView;
	private TextView followersView;
	private TextView tweetsView;
	private ImageView avatarView;
	private TextView followingMeView;
	private TextView bioView;
	private TextView webView;
	private TextView locationView;
	private TextView screenNameView;
	private TextView userNameView;

	private CheckBox notificationSwitch;
	private CheckBox includeRetweetsCheck;
	private CheckBox vibrateCheck;
	private Button followButton;
	private View progressView;
	private Button homeButton;

	/**
	 * Link colour from preferences, read in onCreateView before initViews applies it.
	 */
	private int textColor;
	/**
	 * Set on the first onResume, so the first requests go out once per fragment instance.
	 */
	private boolean loaded;
	private String screenName;

	/**
	 * Null until a request-5 reply reports a followed account, and null again after an unfollow.
	 * It is package-visible so SilentRingtoneListener can write to it.
	 */
	CachedUser notificationSettings;
	private View rootView;

	ProfileActivity activity;
	private Preferences preferences;
	User user;

	// ringtone
	private Button pickButton;
	private Button playButton;
	private TextView ringtoneView;
	/**
	 * Package-visible so SilentRingtoneListener can show the Silent title.
	 */
	TextView ringtoneTitleView;
	/**
	 * Created anew on each pick tap. The dialog's row positions index into this manager's cursor.
	 */
	private RingtoneManager ringtoneManager;

	/**
	 * With a null user, onResume fetches the profile by screenName. With a user, that user's own
	 * screen name replaces the one passed here.
	 */
	public ProfileDetailFragment(User user, String screenName) {
		this.user = user;
		this.screenName = screenName;
	}

	private void initViews() {
		followButton = (Button) rootView.findViewById(R.id.follow_action);
		followButton.setOnClickListener(this);
		notificationSwitch = (CheckBox) rootView.findViewById(R.id.noti_switch);
		notificationSwitch.setOnCheckedChangeListener(this);
		includeRetweetsCheck = (CheckBox) rootView
				.findViewById(R.id.include_rt);
		includeRetweetsCheck.setOnCheckedChangeListener(this);
		vibrateCheck = (CheckBox) rootView.findViewById(R.id.vibrate);
		vibrateCheck.setOnCheckedChangeListener(this);
		ringtoneTitleView = (TextView) rootView.findViewById(R.id.ringtone_title);
		ringtoneView = (TextView) rootView.findViewById(R.id.ringtone);

		pickButton = (Button) rootView.findViewById(R.id.pick);
		pickButton.setOnClickListener(this);
		playButton = (Button) rootView.findViewById(R.id.play);
		playButton.setOnClickListener(this);
		friendsView = (TextView) rootView.findViewById(R.id.friends);
		tweetsView = (TextView) rootView.findViewById(R.id.tweets);
		followersView = (TextView) rootView.findViewById(R.id.followers);
		avatarView = (ImageView) rootView.findViewById(R.id.avatar);
		followingMeView = (TextView) rootView.findViewById(R.id.following_me);
		followingMeView.setOnClickListener(this);
		followingMeView.setTextColor(textColor);
		// append adds the name after any text the layout already gives this view.
		followingMeView.append(screenName);
		bioView = (TextView) rootView.findViewById(R.id.bio);
		webView = (TextView) rootView.findViewById(R.id.web);
		locationView = (TextView) rootView.findViewById(R.id.location);
		progressView = (ProgressBar) rootView.findViewById(R.id.progressBar1);
		homeButton = (Button) rootView.findViewById(R.id.home);
		homeButton.setOnClickListener(this);

		screenNameView = (TextView) rootView.findViewById(R.id.screen_name);
		userNameView = (TextView) rootView.findViewById(R.id.user_name);
	}

	/**
	 * Used for the signed-in user's own profile. The follow button becomes an edit button, and
	 * onClick checks the hidden followingMeView to open the profile editor instead of toggling a
	 * follow.
	 */
	public void requestProfile() {
		followButton.setText("edit");

		followingMeView.setVisibility(View.GONE);
		// Without a user object, the profile is requested by screen name with code 36, and the
		// reply re-enables the button. With one, the button is enabled at once.
		if (user == null) {
			Intent intent = new Intent("com.wellabex.twitter.request");
			intent.putExtra("what", 36);
			intent.putExtra("screenName", screenName);
			activity.startService(intent);
		} else {
			progressView.setVisibility(View.INVISIBLE);
			followButton.setEnabled(true);
		}
	}

	@Override
	public void handleResponse(Intent intent) {
		progressView.setVisibility(View.INVISIBLE);
		// A reply with no "what" extra reads as 0 and matches no case.
		switch (intent.getIntExtra("what", 0)) {
		case 36:
		case 6:
			// Both profile replies also copy the user into the hosting ProfileActivity.
			user = (User) intent.getSerializableExtra("user");
			activity.user = user;
			showUser(user);
			followButton.setEnabled(true);
			break;
		case 5:
			showNotificationSettings(intent);
			break;
		// Follow-toggle result. On unfollow the switch is turned off and the settings are dropped,
		// so onDestroy does not save them.
		case 7:
			// The app-wide followingChanged flag is set whichever way the toggle went.
			MyApplication.followingChanged = true;
			boolean following = intent.getBooleanExtra("isMyFriend", false);
			followButton.setEnabled(true);
			if (following) {
				followButton.setText("unfollow");
				notificationSwitch.setEnabled(true);
			} else {
				notificationSwitch.setChecked(false);
				notificationSwitch.setEnabled(false);
				notificationSettings = null;
				followButton.setText("follow");
			}
			break;

		case 31:
			// This answers the following_me tap. The view stays unclickable afterwards because
			// onClick turned that off.
			if (intent.getBooleanExtra("isFollowedBy", false))
				followingMeView.setText(screenName + " is following you.");
			else
				followingMeView.setText(screenName + " is not following you.");
		}
	}

	/**
	 * Fills the header and counters from user and also stores it in this.user. A count of zero
	 * stays plain and unclickable. A nonzero count gets the link colour and opens the matching
	 * page through onClick.
	 */
	public void showUser(User user) {
		this.user = user;
		screenNameView.setText("@" + this.user.getScreenName());
		userNameView.setText(this.user.getName());
		if (this.user.isVerified()) {
			screenNameView.setTextColor(preferences.getVerifiedColor());
			userNameView.setTextColor(preferences.getVerifiedColor());
		}

		String imageURL = this.user.getProfileImageURL().toString();
		// The URL is stored as the view's tag before loadImage is called with only the view.
		avatarView.setTag(imageURL);
		avatarView.setOnClickListener(this);
		ImageCache.instance.loadImage(avatarView);

		friendsView.setText(this.user.getFriendsCount() + "");
		if (this.user.getFriendsCount() != 0) {
			friendsView.setOnClickListener(this);
			friendsView.setTextColor(textColor);
		}
		followersView.setText(this.user.getFollowersCount() + "");
		if (this.user.getFollowersCount() != 0) {
			followersView.setOnClickListener(this);
			followersView.setTextColor(textColor);
		}
		tweetsView.setText(this.user.getStatusesCount() + "");
		if (this.user.getStatusesCount() != 0) {
			tweetsView.setOnClickListener(this);
			tweetsView.setTextColor(textColor);
		}
		bioView.setText(this.user.getDescription());
		// The website row becomes a link only when the profile has a URL.
		if (this.user.getURL() != null) {
			webView.setText(this.user.getURL().toString());
			webView.setTextColor(textColor);
			webView.setOnClickListener(new WebLinkClickListener(this));

		}
		locationView.setText(this.user.getLocation());
	}

	/**
	 * Handles the request-5 reply. For a followed account it takes the stored settings, or builds
	 * defaults from user when none came back, and refreshes the image URL. Otherwise only the
	 * button label changes. It reads user, which is set whenever request 5 is sent.
	 */
	public void showNotificationSettings(Intent intent) {
		followButton.setEnabled(true);
		if (intent.getBooleanExtra("isMyFriend", false)) {
			notificationSettings = (CachedUser) intent
					.getSerializableExtra("notification");

			if (notificationSettings == null) {
				notificationSettings = new CachedUser(user);
			}

			notificationSettings.setProfileImageUrl(user.getProfileImageURL().toString());

			notificationSwitch.setEnabled(true);
			// When a checked state changes, onCheckedChanged fires. It writes the same value back
			// into notificationSettings and enables or disables the related controls.
			notificationSwitch.setChecked(notificationSettings.isNotificationOn());
			includeRetweetsCheck.setChecked(notificationSettings.isIncludeRetweets());
			vibrateCheck.setChecked(notificationSettings.isVibrate());
			
			// With no stored title, the layout's default text stays.
			if (notificationSettings.getRingtoneTitle() != null)
				ringtoneTitleView.setText(notificationSettings.getRingtoneTitle());

			followButton.setText("unfollow");
		} else {
			followButton.setText("follow");
		}

	}

	public void setUser(User user) {
		this.user = user;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Each toggle writes straight into notificationSettings. The main switch also enables or
		// disables the vibrate, retweet and ringtone controls.
		switch (buttonView.getId()) {
		case R.id.noti_switch:
			notificationSettings.setNotificationOn(isChecked);
			vibrateCheck.setEnabled(isChecked);
			includeRetweetsCheck.setEnabled(isChecked);
			ringtoneTitleView.setEnabled(isChecked);
			ringtoneView.setEnabled(isChecked);
			pickButton.setEnabled(isChecked);
			playButton.setEnabled(isChecked);
			break;
		case R.id.include_rt:
			notificationSettings.setIncludeRetweets(isChecked);
			break;
		case R.id.vibrate:
			notificationSettings.setVibrate(isChecked);
			break;
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// which is the chosen row's position in ringtoneManager's cursor. The tone is played as a
		// preview, and its title and URI are stored. If no tone is found, the title is set to
		// null.
		Ringtone ringtone = ringtoneManager.getRingtone(which);
		if (ringtone != null)
			ringtone.play();
		
		String name = ringtone == null ? null : ringtone.getTitle(activity);
		ringtoneTitleView.setText(name);
		notificationSettings.setRingtoneTitle(name);
		
		notificationSettings.setRingtoneUri(ringtoneManager.getRingtoneUri(which));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.avatar:
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// Removing "_normal" from the URL, e.g. name_normal.png to name.png, gives the address
			// that is opened in a viewer.
			intent.setData(Uri.parse(user.getProfileImageURL().toString().replace("_normal", "")));
			startActivity(intent);
			break;
		case R.id.tweets:
			// Each counter switches the host ProfileActivity to its page: tweets to 3, friends to
			// 0, followers to 4.
			activity.selectPage(3);
			break;
		case R.id.friends:
			activity.selectPage(0);
			break;
		case R.id.followers:
			activity.selectPage(4);
			break;
		case R.id.follow_action:
			intent = new Intent("com.wellabex.twitter.request");
			intent.putExtra("screenName", user.getScreenName());

			// A gone followingMeView, set by requestProfile, marks the signed-in user's own
			// profile, so the button opens the profile editor. Otherwise the button sends follow
			// toggle 7 and disables the button and switch until the case-7 reply.
			if (followingMeView.getVisibility() == View.GONE) {
				intent = new Intent(activity, EditProfileActivity.class);
				intent.putExtra("user", user);
				startActivityForResult(intent, 0);

			} else {
				progressView.setVisibility(View.VISIBLE);
				notificationSwitch.setEnabled(false);
				followButton.setEnabled(false);
				intent.putExtra("userId", user.getId());
				intent.putExtra("what", 7);
				activity.startService(intent);
			}
			break;
		case R.id.following_me:
			progressView.setVisibility(View.VISIBLE);
			followingMeView.setClickable(false);
			intent = IntentFactory.createRequest(31);
			intent.putExtra("screenName", screenName);
			activity.startService(intent);
			break;

		case R.id.pick:
			// Restricted to notification sounds. onClick(DialogInterface, int) resolves the chosen
			// position against this same manager.
			ringtoneManager = new RingtoneManager(activity);

			ringtoneManager.setType(RingtoneManager.TYPE_NOTIFICATION);

			Cursor cursor = ringtoneManager.getCursor();
			AlertDialog dialog = new AlertDialog.Builder(activity).setCursor(
					cursor,
					this,
					cursor.getColumnName(RingtoneManager.TITLE_COLUMN_INDEX))
					.setNegativeButton("Silent",
							new SilentRingtoneListener(this)
							)
					.create();
			dialog.show();
			break;
		case R.id.play:
			String uri = notificationSettings.getRingtoneUri().toString();
			// A URI whose string form is empty, as the Silent choice stores, is skipped, so
			// nothing plays.
			if (uri.length() != 0) {
				Ringtone ringtone = RingtoneManager.getRingtone(activity,
						notificationSettings.getRingtoneUri());
				if (ringtone != null)
					ringtone.play();
			}
			break;
		case R.id.home:
			intent = new Intent(activity, StatusListActivity.class);
			// Returns to StatusListActivity and finishes any activities above it in the task.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(intent);
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// activity and preferences are set only here. Handlers that use them must not run before
		// the first onCreateView.
		if (rootView == null) {
			activity = (ProfileActivity) getActivity();
			preferences = new Preferences(
					PreferenceManager.getDefaultSharedPreferences(activity));
			textColor = preferences.getLinkColor();

			rootView = inflater.inflate(R.layout.fragment_pager_profile_detail,
					container, false);

			initViews();
			System.out.println("create detail view");
		} else {
			((ViewGroup) rootView.getParent()).removeView(rootView);
		}
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Settings are saved only when they exist. Unfollowed or never-followed profiles send
		// nothing.
		if (notificationSettings != null) {
			Intent intent = new Intent("com.wellabex.twitter.request");
			intent.putExtra("what", 8);
			intent.putExtra("notification", notificationSettings);
			activity.startService(intent);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		System.out.println("detail resume");
		// The first resume picks the request, as set out at the top of this file. A known other
		// user is also added to ImageCache's mention searches.
		if (!loaded) {
			if (user == null) {
				if (screenName.equals(StatusListActivity.currentScreenName))
					requestProfile();
				else {
					Intent intent = new Intent("com.wellabex.twitter.request");
					intent.putExtra("what", 6);
					intent.putExtra("screenName", screenName);
					activity.startService(intent);
				}
			} else {
				// A passed-in user overrides the constructor's screen name.
				screenName = user.getScreenName();
				if (screenName.equals(StatusListActivity.currentScreenName))
					requestProfile();
				else {
					ImageCache.instance.addMentionSearch(screenName);
					Intent intent = new Intent("com.wellabex.twitter.request");
					intent.putExtra("what", 5);
					intent.putExtra("userId", user.getId());
					intent.putExtra("screenName", screenName);
					activity.startService(intent);


				}
			}
			loaded = true;
		}
		// Every resume redraws the profile when a user is known, including one filled in by an
		// earlier reply.
		if (user != null)
			showUser(user);
	}
}
