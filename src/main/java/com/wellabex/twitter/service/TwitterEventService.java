/*
 * Runs every request from the app's screens on one shared twitter4j client. onStartCommand passes
 * each intent to handleRequest, which does one of two things: it answers at once from the current
 * account's TimelineStore, or it starts a background task that broadcasts the prepared result
 * intent when it succeeds. Each account's store lives in a map keyed by screen name; the map is
 * loaded from private storage in onCreate and written back by saveSessions after changes that must
 * last. Before any request that needs an account, the client is switched to the current store's
 * access token. The static running flag is set by requests 26 and 9 and cleared by -1, and it
 * feeds the quiet flag of alarm syncs.
 */
package com.wellabex.twitter.service;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.wellabex.twitter.model.CachedUser;
import com.wellabex.twitter.model.DirectMessageComparator;
import com.wellabex.twitter.model.TimelineStore;
import com.wellabex.twitter.text.Preferences;

import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import twitter4j.DirectMessage;
import twitter4j.Paging;
import twitter4j.Query;
import twitter4j.Relationship;
import twitter4j.StatusUpdate;
import twitter4j.Trends;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

/**
 * The background service every screen talks to. A request is an intent of action
 * "com.wellabex.twitter.request" whose "what" picks the job; the answer is a broadcast of action
 * "com.wellabex.twitter.response" with the same "what".
 */
public class TwitterEventService extends Service {
	/** Requests of the message, profile-editing, sign-in and notification-center screens: a direct message, a profile, its image, a new account, the followed users. */
	public static final int SEND_MESSAGE = 11;
	public static final int UPDATE_PROFILE = 33;
	public static final int UPDATE_PROFILE_IMAGE = 34;
	public static final int ADD_SESSION = 35;
	public static final int FOLLOWING_USERS = 39;
	/**
	 * Page size for every paged timeline request and for the number of search results per page.
	 */
	private static final int PAGE_SIZE = 40;
	/**
	 * Name of the private file holding the serialized map of stores; loadSessions and saveSessions
	 * must agree on it.
	 */
	private static final String SESSIONS_FILE = "sessions";

	/** True while the main screen is open; notifications wait until it is gone. */
	public static boolean running;
	/**
	 * One client shared by every request; its access token is set from the current session before
	 * each request is handled.
	 */
	Twitter twitter;
	Configuration configuration;
	CommonsHttpOAuthConsumer oauthConsumer;
	Preferences settings;
	NotificationManager notificationManager;
	PowerManager.WakeLock wakeLock;
	PowerManager.WakeLock syncWakeLock;
	/**
	 * Set only by a successful lookup for request 36.
	 */
	User currentUser;
	/** Statuses deleted since the main screen last asked (41). */
	ArrayList<twitter4j.Status> pendingDeleteIds = new ArrayList<twitter4j.Status>();
	/**
	 * Stores keyed by screen name; never null after onCreate, because a failed load leaves an
	 * empty map.
	 */
	private HashMap<String, TimelineStore> sessions;

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is refused, so requests arrive only through startService.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		settings = new Preferences(PreferenceManager.getDefaultSharedPreferences(this));
		// Built with no explicit settings, so twitter4j's own configuration sources supply them,
		// including the consumer key and secret read below.
		configuration = new ConfigurationBuilder().build();
		twitter = new TwitterFactory(configuration).getInstance();
		oauthConsumer = new CommonsHttpOAuthConsumer(configuration.getOAuthConsumerKey(),
				configuration.getOAuthConsumerSecret());
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "twitter:sync");
		syncWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "twitter:stream");
		// Must run before the first onStartCommand, which reads the map through currentSession.
		loadSessions();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			handleRequest(intent);
		}
		// A killed service is not recreated by the system until some component starts it again.
		return START_NOT_STICKY;
	}

	@SuppressWarnings("unchecked")
	private void loadSessions() {
		try {
			ObjectInputStream in = new ObjectInputStream(openFileInput(SESSIONS_FILE));
			sessions = (HashMap<String, TimelineStore>) in.readObject();
			in.close();
		} catch (Exception e) {
			// Any failure, such as the missing file on the first run or a store that no longer
			// deserializes, starts with no accounts instead of crashing.
			sessions = new HashMap<String, TimelineStore>();
		}
	}

	/** Writes every account's store to the app's private storage. */
	public synchronized void saveSessions() {
		try {
			// Rewrites the whole map each time; synchronized so two tasks saving at once don't
			// interleave writes to the same file. A failed write is only logged, which leaves the
			// in-memory map as the only up-to-date copy.
			ObjectOutputStream out = new ObjectOutputStream(openFileOutput(SESSIONS_FILE, MODE_PRIVATE));
			out.writeObject(sessions);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** The store of Preferences' current user, or null when nobody is signed in. */
	public TimelineStore currentSession() {
		String screenName = settings.getCurrentUser();
		// Also null when Preferences names a user whose store was never added through ADD_SESSION.
		return screenName == null ? null : sessions.get(screenName);
	}

	/** A page of the request's max_id (when given) and page (1 when not). */
	Paging getPagingFromIntent(Intent intent) {
		// With no extras this gives page 1 of 40 and no max id. With max_id 123 it asks for
		// statuses up to id 123; 0 or a missing value leaves the max id unset.
		Paging paging = new Paging(intent.getIntExtra("page", 1), PAGE_SIZE);
		long maxId = intent.getLongExtra("max_id", 0);
		if (maxId > 0) {
			paging.setMaxId(maxId);
		}
		return paging;
	}

	public void notifyErrorMessage(TwitterException e) {
		Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
	}

	void onTimelineUpdated() {
		sendBroadcast(response(21));
	}

	void onMentionsUpdated() {
		sendBroadcast(response(3));
	}

	void onMessagesUpdated() {
		sendBroadcast(response(4));
	}

	public String getVersionName() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** Repeats -5 through AlarmReceiver every background interval while notifications are on; cancels it when they are off. */
	void scheduleAlarm() {
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// Cancelling first keeps repeated calls from stacking alarms, and it also drops the alarm
		// when notifications were switched off.
		alarmManager.cancel(alarmIntent());
		if (settings.isNotificationChecked()) {
			// The setting is in minutes; for example, 5 gives 300000 ms, and the first alarm fires
			// one full interval from now.
			long interval = settings.getBackgroundInterval() * 60000L;
			alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
					SystemClock.elapsedRealtime() + interval, interval, alarmIntent());
		}
	}

	private PendingIntent alarmIntent() {
		// Request code 0 with the same component intent every time, so this PendingIntent matches
		// the one scheduled earlier and cancel finds it.
		return PendingIntent.getBroadcast(this, 0, new Intent(this, AlarmReceiver.class), 0);
	}

	private Intent response(int what) {
		Intent intent = new Intent("com.wellabex.twitter.response");
		intent.putExtra("what", what);
		// Limits delivery to this app's own receivers.
		intent.setPackage(getPackageName());
		return intent;
	}

	private void startSync(TimelineStore session, boolean quiet) {
		session.setRefreshing(quiet);
		new TimelineSyncTask(this).execute();
		// the sync builds a new client; it acts for the current session as well
		twitter.setOAuthAccessToken(session.getAccessToken());
	}

	void handleRequest(final Intent intent) {
		// An intent without "what" reads as 0: it still needs a signed-in session but matches no
		// case, so nothing is answered.
		final int what = intent.getIntExtra("what", 0);
		final Intent result = response(what);
		// The screen name is echoed back so receivers can tell which user an answer belongs to.
		final String screenName = intent.getStringExtra("screenName");
		if (screenName != null) {
			result.putExtra("screenName", screenName);
		}
		if (what == -1) {
			running = false;
			return;
		}
		// Handled before the session check because this is how the first account's store arrives;
		// a store for a screen name already present replaces the old one.
		if (what == ADD_SESSION) {
			TimelineStore session = (TimelineStore) intent.getSerializableExtra("session");
			sessions.put(session.getScreenName(), session);
			saveSessions();
			return;
		}
		final TimelineStore session = currentSession();
		if (session == null) {
			notifyErrorMessage(new TwitterException("Please sign in first."));
			return;
		}
		// Every task below uses the shared client, so the token must be switched before any of
		// them starts.
		twitter.setOAuthAccessToken(session.getAccessToken());
		// Negative codes (the alarm's -5, the main screen's -1) and 40, the friend ids from the
		// stream, don't count as the user reading.
		if (what > 0 && what != 40) {
			// a request from the screens: the user is reading now
			session.setReadPosition(System.currentTimeMillis());
		}
		switch (what) {
		case -5:
			// Re-arming on every tick also picks up a changed interval or notifications that were
			// switched off.
			scheduleAlarm();
			startSync(session, running || !settings.isNotificationChecked() || !settings.isWithinBedtime());
			break;
		case 26:
			running = true;
			// the screen is empty: it gets all the store holds, then what the sync brings
			session.takeNewHomeStatuses();
			session.takeNewMentions();
			session.mergeMessages();
			sendNew(1, "statusList", new ArrayList<Object>(session.getHomeStatuses()));
			sendNew(16, "statusList", new ArrayList<Object>(session.getOldHomeStatuses()));
			sendNew(17, "messages", new ArrayList<Object>(session.getAllMessages()));
			startSync(session, true);
			break;
		case 9:
			running = true;
			result.putExtra("what", 41);
			// The pending list is copied before it is cleared, so the broadcast still carries the
			// deletions.
			result.putExtra("watiToDelete", new ArrayList<twitter4j.Status>(pendingDeleteIds));
			pendingDeleteIds.clear();
			sendBroadcast(result);
			// Unlike 26, only what arrived since the last take is sent, each kind under its own
			// code.
			sendNew(1, "statusList", session.takeNewHomeStatuses());
			sendNew(16, "statusList", session.takeNewMentions());
			sendNew(17, "messages", session.mergeMessages());
			break;
		case 1:
			sendNew(1, "statusList", session.takeNewHomeStatuses());
			break;
		case 16:
			sendNew(16, "statusList", session.takeNewMentions());
			break;
		case 17:
			sendNew(17, "messages", session.mergeMessages());
			break;
		case 2:
			new HomeTimelineFetchTask(this, intent, result).execute();
			break;
		case 15:
			new HomeTimelineRefreshTask(this, session, intent, result).execute();
			break;
		case 5:
			// The user id comes from the intent and is 0 when absent.
			new FriendStatusBroadcast(this, screenName, session, intent.getLongExtra("userId", 0)).run();
			break;
		case 6:
		case 36:
			new TwitterTask(this) {
				User user;

				@Override
				protected void performRequest() throws TwitterException {
					user = twitter.showUser(screenName);
				}

				@Override
				protected void onSuccess() {
					// Both codes look up the user; 36 also keeps the result as currentUser, and
					// only 6 follows up with the friendship broadcast using the looked-up id.
					if (what == 36) {
						currentUser = user;
					}
					result.putExtra("user", user);
					sendBroadcast(result);
					if (what == 6) {
						new FriendStatusBroadcast(TwitterEventService.this, screenName, session, user.getId()).run();
					}
				}
			}.execute();
			break;
		case 7:
			new TwitterTask(this) {
				boolean following;

				@Override
				protected void performRequest() throws TwitterException {
					// Toggles the friendship: an existing follow is destroyed and a missing one
					// created, so following holds the new state.
					Relationship relationship = twitter.showFriendship(session.getScreenName(), screenName);
					if (relationship.isSourceFollowingTarget()) {
						twitter.destroyFriendship(screenName);
					} else {
						twitter.createFriendship(screenName);
					}
					following = !relationship.isSourceFollowingTarget();
				}

				@Override
				protected void onSuccess() {
					// The store's friend ids are updated from the intent's user id, 0 when absent,
					// and saved so the change survives a restart.
					long userId = intent.getLongExtra("userId", 0);
					if (following) {
						session.addId(userId);
					} else {
						session.removeUser(userId);
					}
					saveSessions();
					result.putExtra("isMyFriend", following);
					sendBroadcast(result);
					new FriendStatusBroadcast(TwitterEventService.this, screenName, session, userId).run();
				}
			}.execute();
			break;
		case 8:
			// Keeps the user's notification settings in the store and saves them at once.
			session.putUser((CachedUser) intent.getSerializableExtra("notification"));
			saveSessions();
			break;
		case 10: {
			String text = intent.getStringExtra("postTweet");
			StatusUpdate update = new StatusUpdate(text);
			// -1 means the tweet answers no status.
			long statusId = intent.getLongExtra("statusId", -1);
			if (statusId != -1) {
				update.setInReplyToStatusId(statusId);
			}
			// The "account.map" extra names a file in the app's files directory to attach.
			String photo = intent.getStringExtra("account.map");
			if (photo != null) {
				update.setMedia(new File(getFilesDir(), photo));
			}
			new UpdateStatusTask(this, update, result, text).execute();
			break;
		}
		case SEND_MESSAGE:
			new SendDirectMessageTask(this, screenName, intent.getStringExtra("message"), result).execute();
			break;
		case 12:
			// With lookupIds the given ids are looked up; without them the id list of screenName
			// is fetched first.
			if (intent.hasExtra("lookupIds")) {
				new LookupUsersTask(this, intent.getLongArrayExtra("lookupIds"), result).execute();
			} else {
				new FriendIdsTask(this, screenName, result).execute();
			}
			break;
		case 13:
			if (intent.hasExtra("lookupIds")) {
				new LookupUserIdsTask(this, intent.getLongArrayExtra("lookupIds"), result).execute();
			} else {
				new FollowerIdsTask(this, screenName, result).execute();
			}
			break;
		case 14:
			new UserTimelineTask(this, screenName, intent, result).execute();
			break;
		case 18:
			new FavoritesTask(this, screenName, intent.getIntExtra("page", 1), result).execute();
			break;
		case 19: {
			String topic = intent.getStringExtra("topic");
			Query query = new Query(topic);
			query.setRpp(PAGE_SIZE);
			// As with paging, 0 or a missing max_id leaves the search unbounded.
			long maxId = intent.getLongExtra("max_id", 0);
			if (maxId > 0) {
				query.setMaxId(maxId);
			}
			new SearchTask(this, query, result, topic).execute();
			break;
		}
		case 20:
			new SearchUsersTask(this, intent.getStringExtra("userName"), intent.getIntExtra("page", 1), result).execute();
			break;
		case 22:
			new ListStatusesTask(this, intent.getIntExtra("listId", 0), intent, result).execute();
			break;
		case 23:
			new UserListsTask(this, screenName, result).execute();
			break;
		case 24:
			new RetweetStatusTask(this, intent).execute();
			break;
		case 27:
			new TwitterTask(this) {
				@Override
				protected void performRequest() throws TwitterException {
					result.putExtra("statusList", twitter.getMentions(getPagingFromIntent(intent)));
				}

				@Override
				protected void onSuccess() {
					sendBroadcast(result);
				}
			}.execute();
			break;
		case 28:
			new TwitterTask(this) {
				@Override
				protected void performRequest() throws TwitterException {
					ArrayList<DirectMessage> messages = new ArrayList<DirectMessage>(
							twitter.getDirectMessages(getPagingFromIntent(intent)));
					// Received and sent messages are fetched with the same paging, then merged
					// into one list ordered by DirectMessageComparator.
					messages.addAll(twitter.getSentDirectMessages(getPagingFromIntent(intent)));
					Collections.sort(messages, new DirectMessageComparator());
					result.putExtra("messages", messages);
				}

				@Override
				protected void onSuccess() {
					sendBroadcast(result);
				}
			}.execute();
			break;
		case 30:
			scheduleAlarm();
			// The stream runs on the thread pool so that it doesn't block the serial executor that
			// plain execute() uses for every other task.
			new UserStreamTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			break;
		case 31:
			new CheckFriendshipTask(this, session, screenName, result).execute();
			break;
		case 32:
			new CreateFavoriteTask(this, intent).execute();
			break;
		case UPDATE_PROFILE:
			new UpdateProfileTask(this, intent.getStringExtra("name"), intent.getStringExtra("url"),
					intent.getStringExtra("location"), intent.getStringExtra("description"), result).execute();
			break;
		case UPDATE_PROFILE_IMAGE:
			new UpdateProfileImageTask(this, intent, result).execute();
			break;
		case 37:
			new DestroyStatusTask(this, intent, session, result).execute();
			break;
		case 38: {
			twitter4j.Status status = (twitter4j.Status) intent.getSerializableExtra("status");
			new DestroyFavoriteTask(this, status.getId(), result, status).execute();
			break;
		}
		case FOLLOWING_USERS:
			result.putExtra("notifications", session.getFollowingUsers());
			sendBroadcast(result);
			break;
		case 40:
			// Replaces the store's friend ids wholesale; nothing is saved or answered.
			session.setIds(intent.getLongArrayExtra("ids"));
			break;
		case 44:
			new DestroyDirectMessageTask(this, intent.getLongExtra("messageId", 0), result).execute();
			break;
		case 45:
			new SubscribeListTask(this, intent.getIntExtra("listId", 0)).execute();
			break;
		case 46:
			new UnsubscribeListTask(this, intent.getIntExtra("listId", 0)).execute();
			break;
		case 47:
			new TwitterTask(this) {
				Trends trends;

				@Override
				protected void performRequest() throws TwitterException {
					trends = twitter.getLocationTrends(1);
				}

				@Override
				protected void onSuccess() {
					result.putExtra("trends", trends);
					sendBroadcast(result);
				}
			}.execute();
			break;
		}
	}

	/** Answers with what the store holds new; nothing is sent when it holds nothing. */
	private void sendNew(int what, String key, ArrayList<?> items) {
		// An empty list sends no broadcast at all, so receivers never see an empty answer.
		if (!items.isEmpty()) {
			Intent intent = response(what);
			intent.putExtra(key, items);
			sendBroadcast(intent);
		}
	}
}
