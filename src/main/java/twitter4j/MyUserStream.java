/*
 * Reads a line-delimited JSON stream one object per call and dispatches statuses, direct messages
 * and friend lists to an inner listener. handleNextElement parses a line, classifies it and calls
 * the matching listener method. The listener writes into the shared TimelineStore, broadcasts
 * "com.wellabex.twitter.response" with a "what" code, and posts notifications when
 * TwitterEventService.running is false. Every status and message event is applied only while the
 * store reports isPaused() true. The friend set filled by a friend-list event decides which
 * statuses enter the home timeline.
 */
package twitter4j;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.wellabex.twitter.R;
import com.wellabex.twitter.StatusListActivity;
import com.wellabex.twitter.model.CachedUser;
import com.wellabex.twitter.model.TimelineStore;
import com.wellabex.twitter.service.TwitterEventService;
import com.wellabex.twitter.text.Preferences;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.HashSet;

import twitter4j.internal.org.json.JSONArray;
import twitter4j.internal.org.json.JSONException;
import twitter4j.internal.org.json.JSONObject;

import twitter4j.conf.Configuration;
import twitter4j.internal.json.z_T4JInternalJSONImplFactory;
import twitter4j.json.JSONObjectType;

public class MyUserStream {
	TimelineStore account;
	Preferences prefHelper;
	/**
	 * Built from the stream's Configuration; turns JSON objects into twitter4j Status and
	 * DirectMessage instances.
	 */
	private z_T4JInternalJSONImplFactory factory;
	/**
	 * Source of the stream lines; this class reads from it but never closes it.
	 */
	private BufferedReader br;
	Context context;
	NotificationManager notificationManager;
	
	public MyUserStream(Context context, Configuration conf, BufferedReader br,TimelineStore account) {
		this.context = context;
		
        notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
        prefHelper = new Preferences(
		          PreferenceManager.getDefaultSharedPreferences(context));
		this.br = br;
		factory = new z_T4JInternalJSONImplFactory(conf);
		listener = new MyListener();
		this.account = account;
	}
	private MyListener listener;
	/**
	 * The stream wraps the message in a "direct_message" member, so that member is unwrapped
	 * first; a JSON error becomes a TwitterException, which handleNextElement passes to
	 * onException.
	 */
	protected DirectMessage asDirectMessage(JSONObject json) throws TwitterException{
		try {
            json = json.getJSONObject("direct_message");
            return factory.createDirectMessage(json);
        }
        catch (JSONException jsone) {
            throw new TwitterException(jsone);
        }
	}
	class MyListener
	{
		/**
		 * Holds Long user ids. It is empty until a friend list arrives, so before that onStatus
		 * adds no home statuses and fires no home notifications.
		 */
		private HashSet friendsSet = new HashSet();
		
		public  MyListener()
		{
			
		}
		/**
		 * Messages whose sender is the account's own screen name go to the sent list; all others
		 * go to the inbox. A broadcast with what=4 follows either way.
		 */
		public void onDirectMessage(DirectMessage msg)
		{
	        if (account.isPaused()) {
	            if (msg.getSenderScreenName().equals(account.getScreenName())) {
	            	account.addSentMessage(msg);
	            } else {
	            	account.addInboxMessage(msg);
	            }
	            Intent signal = new Intent("com.wellabex.twitter.response");
	        	signal.putExtra("what",  4);
	        	context.sendBroadcast(signal);
	        	if (TwitterEventService.running == false) {
	            	// A notification is posted only for the account selected as current in
	            	// preferences, and only with both the notification and message settings on.
	            	if (account.getScreenName().equals(prefHelper.getCurrentUser())) {
	            		if (prefHelper.isNotificationChecked() &&
                            prefHelper.isMessageChecked()) {
		                    Intent i = new Intent(context, StatusListActivity.class);
		                    i.setFlags(
		                            Intent.FLAG_ACTIVITY_NEW_TASK |
		                            Intent.FLAG_ACTIVITY_CLEAR_TOP);
		                    PendingIntent contentIntent =
		                        PendingIntent.getActivity(context, 0, i,
		                                PendingIntent.FLAG_ONE_SHOT);
		                    Notification n = new Notification(R.drawable.verified,
		                            msg.getSenderScreenName(),
		                            System.currentTimeMillis());
		                    n.sound = prefHelper.getMessageRingtone();
		                    n.flags |= Notification.FLAG_AUTO_CANCEL;
		                    if (prefHelper.isMessageVibrate()) {
		                    	n.defaults |= Notification.DEFAULT_VIBRATE;
		                    }
		                    n.setLatestEventInfo(context,
		                            msg.getSenderScreenName(),
		                            msg.getText(), contentIntent);
		                    // Every message notification uses the fixed id 17, so a newer message
		                    // replaces the previous one.
		                    notificationManager.notify(17, n);
		            	}
	            	}
	
	        	}
	        }

		}
		/**
		 * Replaces the set instead of merging, and adds the account's own user id so its own
		 * statuses also count as home statuses. The ids are then sent to the service as a
		 * "com.wellabex.twitter.request" with what=40.
		 */
		public void onFriendList(long[] ids)
		{
	    	friendsSet = new HashSet(ids.length);
	    	friendsSet.add(account.getAccessToken().getUserId());
	        for(long id:ids){
	            friendsSet.add( id );
	        }
	        Intent sIntent = new Intent("com.wellabex.twitter.request");
	        sIntent.putExtra("what", 40);
	        sIntent.putExtra("ids", ids);
	        context.startService(sIntent);
		}
		/**
		 * Parse and dispatch errors from handleNextElement end here, and the line is dropped.
		 */
		public void onException(Exception ex)
		{
			
		}
		/**
		 * Handles two checks independently. A friend's status goes into the home timeline, and any
		 * non-retweet naming the account is stored as a mention, even when the author is not in
		 * the friend set.
		 */
		public void onStatus(Status status)
		{
	        if (account.isPaused()) {
	            long userId = status.getUser().getId();
	            if (friendsSet.contains(userId)) {
	            	account.addHomeStatus(status);
	                if (account.getScreenName().equals(prefHelper.getCurrentUser())) {
	                    Intent signal = new Intent("com.wellabex.twitter.response");
	                    signal.putExtra("what", 21);
	                    context.sendBroadcast(signal);
	                    if (TwitterEventService.running == false) {
	                    	//notify home
		                    if (prefHelper.isNotificationChecked()
	                                && account.isFollowing(userId)
	                                && prefHelper.isWithinBedtime()) {
	
	                            // Per-author settings come from the cached user: ringtone,
	                            // vibration and whether retweets notify.
	                            CachedUser u = account.getUser(userId);
	                            // Plain statuses always notify. A retweet notifies only when the
	                            // cached author's isIncludeRetweets() is true.
	                            if (!status.isRetweet() || u.isIncludeRetweets()) {
		                            Intent i = new Intent(context, StatusListActivity.class);
		                            i.setFlags(
		                                    Intent.FLAG_ACTIVITY_NEW_TASK |
		                                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
		                            PendingIntent contentIntent =
		                                PendingIntent.getActivity(context, 0,
		                                        i, PendingIntent.FLAG_ONE_SHOT);
		
		                            Notification n = new Notification(R.drawable.verified,
		                                    status.getUser().getScreenName(),
		                                    System.currentTimeMillis());
		                            n.sound = u.getRingtoneUri();
		                            n.flags |= Notification.FLAG_AUTO_CANCEL;
		                            // Without a per-user ringtone the system default sound is
		                            // used.
		                            if (n.sound == null) {
		                                n.defaults |= Notification.DEFAULT_SOUND;
		                            }
		                            if (u.isVibrate()) {
		                                // Android reads this as a 300 ms delay followed by on/off
		                                // pairs. The seven values give three 300 ms buzzes
		                                // separated by 300 ms pauses, with a final 300 ms off.
		                                n.vibrate = new long[] {300, 300, 300, 300, 300, 300, 300};
		                            }
		                            n.setLatestEventInfo(context,
		                                    status.getUser().getName(),
		                                    status.getText(), contentIntent);
		                            // One notification slot per author id modulo 10000, e.g. id
		                            // 1234567 maps to 4567. A newer status from the same author
		                            // replaces the older one, and authors with equal last four
		                            // digits share a slot.
		                            notificationManager.notify((int) (userId % 10000), n);
	                            }
		                    }
	                    }
	                }
	            }
	            //notify mention
	            if (!status.isRetweet()) {
		            UserMentionEntity[] entities = status.getUserMentionEntities();
		            if (entities != null && entities.length != 0) {
	
		                for (UserMentionEntity entity : entities) {
	                        System.out.println("screen Name:"+entity.getScreenName());
		                    // The comparison is case-sensitive and runs once per matching entity,
		                    // so a status naming the account twice is stored and signalled twice.
		                    if (entity.getScreenName().equals(account.getScreenName())) {
		                    	account.addMention(status);
		                        if (account.getScreenName().equals(prefHelper.getCurrentUser())) {
		                            Intent signal = new Intent("com.wellabex.twitter.response");
		                            signal.putExtra("what", 3);
		                            context.sendBroadcast(signal);
			                        if (TwitterEventService.running == false) {
				                        // With the only-friends setting on, mention notifications
				                        // require the author to be in friendsSet, and bedtime
				                        // settings also apply.
				                        if (prefHelper.isNotificationChecked() &&
	                                        prefHelper.isMentionChecked() &&
			                            (!prefHelper.isOnlyFriends() ||
	                                             friendsSet.contains(userId)) &&
	                                        prefHelper.isWithinBedtime()) {
				                            Intent i = new Intent(context, StatusListActivity.class);
				                            i.setFlags(
				                                    Intent.FLAG_ACTIVITY_NEW_TASK |
				                                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
				                            PendingIntent contentIntent =
				                                PendingIntent.getActivity(context, 0,
				                                        i, PendingIntent.FLAG_ONE_SHOT);
				                            Notification n = new Notification(R.drawable.verified,
				                                    status.getUser().getScreenName(),
				                                    System.currentTimeMillis());
				                            n.sound = prefHelper.getMentionRingtone();
				                            n.flags |= Notification.FLAG_AUTO_CANCEL;
				                            if (prefHelper.isMentionVibrate())
				                            {
					                            n.defaults |= Notification.DEFAULT_VIBRATE;
				                            }
				                            n.setLatestEventInfo(context,
				                                    status.getUser().getName(),
				                                    status.getText(), contentIntent);
				                            // All mention notifications share the fixed id 16, so
				                            // each replaces the last.
				                            notificationManager.notify(16, n);
			                        	}
			                        }
	                            }
		                    }
		                }
		            }
	            }
	        }
		}
	}
	/**
	 * Handles at most one line per call. A null line at end of stream or an empty line does
	 * nothing, and object types other than the three below are ignored. An IOException from
	 * readLine reaches the caller. Any exception from parsing or from the listener's handling goes
	 * to onException instead.
	 */
	public void handleNextElement() throws IOException {

        String rt = br.readLine();

        if (null != rt && 0 < rt.length()) {
            try {
                JSONObject json = new JSONObject(rt);
                JSONObjectType type = JSONObjectType.determine(json);

                if (JSONObjectType.STATUS == type) {

                    Status status = factory.createStatus(json);
                    listener.onStatus(status);
                    
                } else if (JSONObjectType.DIRECT_MESSAGE == type) {

                    listener.onDirectMessage(this.asDirectMessage(json));
                    
                }
                else if(JSONObjectType.FRIENDS == type) {
                	
                	listener.onFriendList(this.asFriendList(json));
                	
                }
            } catch (Exception ex) {

                listener.onException(ex);

            }
        }
	}
	
	/**
	 * Each array element is read as a string and parsed, e.g. ["12","34"] gives {12, 34}. A
	 * non-numeric entry throws NumberFormatException, which is not wrapped here but is caught in
	 * handleNextElement.
	 */
	protected long[] asFriendList(JSONObject json) throws TwitterException {
        try {
        	JSONArray list = json.getJSONArray("friends");
	        long[] ids = new long[list.length()];
	        for (int i = 0; i < ids.length; ++i)
	        	ids[i] = Long.parseLong(list.getString(i));
        	return ids;
        } catch (JSONException jsone) {
            throw new TwitterException(jsone);
        }
	}
	
	protected Status asStatus(JSONObject json) throws TwitterException {
	
		return factory.createStatus(json);

	}

}
