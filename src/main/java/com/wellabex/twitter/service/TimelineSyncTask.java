/*
 * Pulls new home timeline statuses, mentions and direct messages for the current session in one
 * background pass. It stores them in the account, raises notifications and tells the service which
 * parts changed. onPreExecute acquires the wake lock, picks the session and replaces the service's
 * shared Twitter client; syncAll runs on the worker thread, and finishSync runs on the main
 * thread. The three sections run in order, and each returns its TwitterException at once, so a
 * failure skips every later section.
 */
package com.wellabex.twitter.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.AsyncTask;

import com.wellabex.twitter.R;
import com.wellabex.twitter.StatusListActivity;
import com.wellabex.twitter.model.CachedUser;
import com.wellabex.twitter.model.TimelineStore;

import java.util.ArrayList;
import java.util.HashSet;

import twitter4j.DirectMessage;
import twitter4j.Paging;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;

class TimelineSyncTask extends AsyncTask<Void, Void, TwitterException> {
    final TwitterEventService service;

    TimelineSyncTask(final TwitterEventService service) {
        this.service = service;
    }

    /**
     * Set in onPreExecute; null when there is no current session, in which case syncAll returns at
     * once with no error.
     */
    TimelineStore account;

    TwitterException syncAll(Void... params) {

        if (account == null) return null;
        // The shared client was just recreated in onPreExecute, so the session's token must be set
        // before any request.
        service.twitter.setOAuthAccessToken(account.getAccessToken());

        // check home timeline

        long sinceId = account.getLatestStatusId();
        try {
            // Page 1 with up to 70 statuses newer than the stored latest id; here the since id is
            // applied unconditionally, unlike the mentions section.
            Paging paging = new Paging(1, 70, sinceId);
            ArrayList<twitter4j.Status> timeline = (ArrayList<twitter4j.Status>) service.twitter.getHomeTimeline(paging);

            Intent intent = new Intent("com.wellabex.twitter.response");
            intent.putExtra("statusList", timeline);

            // An empty page skips storing, notifying and onTimelineUpdated.
            if (timeline.size() != 0) {
                account.addHomeStatuses(timeline);

                if (account.hasFollowing() && !account.isRefreshing()) {
                    // check if there is new status from the monitored user
                    HashSet<Long> checkSet = new HashSet<Long>();
                    for (twitter4j.Status status: timeline) {
                        long userId = status.getUser().getId();
                        if (account.isFollowing(userId)) {
                            // checkSet gives at most one notification per user per batch; the id
                            // is recorded before the retweet test, so a skipped retweet also
                            // blocks later statuses by that user in the same batch.
                            if (checkSet.add(userId)) {
                                CachedUser user = account.getUser(userId);
                                boolean skipRetweet = status.isRetweet() && !user.isIncludeRetweets();
                                if (skipRetweet)
                                    continue;

                                Intent notificationIntent = new Intent(service, StatusListActivity.class);
                    			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    			PendingIntent contentIntent = PendingIntent.getActivity(service, 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT);
                    			Notification notification = new Notification(R.drawable.verified, status.getUser().getScreenName(), System.currentTimeMillis());
                    			notification.sound = user.getRingtoneUri();
                    			notification.flags |= Notification.FLAG_AUTO_CANCEL;
                    			// Without a per-user ringtone, the default sound is used.
                    			if (notification.sound == null)
                    			    notification.defaults |= Notification.DEFAULT_SOUND;
                    			if (user.isVibrate())
                                    notification.vibrate = new long[] {300, 300, 300, 300, 300, 300, 300};
                    			notification.setLatestEventInfo(service, status.getUser().getName(), status.getText(), contentIntent);
                    			// The id is the user id modulo 10000, so each user keeps one
                    			// replaceable notification: user 123456789 gets id 6789, and users
                    			// whose ids share the last four digits replace each other's.
                    			service.notificationManager.notify((int)(userId % 10000L), notification);
                            }
                        }
                    }
                }

                service.onTimelineUpdated();
            }
        } catch (TwitterException e) {
            return e;
        }

        // check mentions timeline

        sinceId = account.getLatestMentionId();

        try {
            Paging paging = new Paging(1, 70);
            // A stored id of 1 means no since filter is set, so the whole first page is fetched;
            // the notification below also needs an id other than 1, the mention setting on and no
            // refresh running.
            if (sinceId != 1L) {
                paging.setSinceId(sinceId);
            }
            ArrayList<twitter4j.Status> mentions = (ArrayList<twitter4j.Status>) service.twitter.getMentions(paging);

            if (mentions.size() != 0) {
                account.addMentions(mentions);

                if (service.settings.isMentionChecked() && sinceId != 1L && !account.isRefreshing()) {
                    twitter4j.Status mention = null;
                    if (service.settings.isOnlyFriends()) {
                        // With only-friends set, the loop keeps the last mention in the page whose
                        // author is in the account's id set; otherwise the first mention is used.
                        for (twitter4j.Status status: mentions) {
                            if (account.containsId(status.getUser().getId())) {
                                mention = status;
                            }
                        }
                    } else {
                        mention = mentions.get(0);
                    }

                    if (mention != null) {
                        Intent	notificationIntent = new Intent(service, StatusListActivity.class);
                        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        PendingIntent contentIntent = PendingIntent.getActivity(service, 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT);
                        Notification notification = new Notification(R.drawable.verified, mention.getUser().getScreenName(), System.currentTimeMillis());
                        notification.sound = service.settings.getMentionRingtone();
                        notification.flags |= Notification.FLAG_AUTO_CANCEL;
                        if (service.settings.isMentionVibrate()) {
                            notification.defaults |= Notification.DEFAULT_VIBRATE;
                        }
                        notification.setLatestEventInfo(service, mention.getUser().getName(), mention.getText(), contentIntent);
                        // The fixed id 16 means a new mention notification replaces the previous
                        // one.
                        service.notificationManager.notify(16, notification);
                    }
                }

                service.onMentionsUpdated();
            }
        } catch (TwitterException e) {
            return e;
        }

        // check direct messages

        sinceId = account.getLatestDirectMessageId();

        try {
            Paging paging = new Paging(1, 70);
            // The same stored since id filters both received and sent messages.
            paging = paging.sinceId(sinceId);

            // received messages

            ArrayList<DirectMessage> accepted = (ArrayList<DirectMessage>) service.twitter.getDirectMessages(paging);

            if (accepted.size() != 0) {
                account.addInboxMessages(accepted);

                // The since id is always set here, even when it is 1; the notification still needs
                // it to differ from 1, the message setting on and no refresh running.
                if (service.settings.isMessageChecked() && sinceId != 1L && !account.isRefreshing()) {
                    // Only the first received message in the page is notified.
                    DirectMessage message = accepted.get(0);

                    Intent	notificationIntent = new Intent(service, StatusListActivity.class);
                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    PendingIntent contentIntent = PendingIntent.getActivity(service, 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT);
                    Notification notification = new Notification(R.drawable.verified, message.getSenderScreenName(), System.currentTimeMillis());
                    notification.sound = service.settings.getMessageRingtone();
                    notification.flags |= Notification.FLAG_AUTO_CANCEL;
                    if (service.settings.isMessageVibrate()) {
                        notification.defaults |= Notification.DEFAULT_VIBRATE;
                    }
                    notification.setLatestEventInfo(service, message.getSenderScreenName(), message.getText(), contentIntent);
                    // The fixed id 17 keeps one message notification, separate from the mention
                    // notification at 16.
                    service.notificationManager.notify(17, notification);
                }
            }

            // sent messages

            ArrayList<DirectMessage> sent = (ArrayList<DirectMessage>) service.twitter.getSentDirectMessages(new Paging(1, 70).sinceId(sinceId));

            if (sent.size() != 0) {
                account.addSentMessages(sent);
            }

            // onMessagesUpdated is called once if either list had new messages.
            if (accepted.size() != 0 || sent.size() != 0) {
                service.onMessagesUpdated();
            }
        } catch (TwitterException e) {
            return e;
        }

        return null;
    }

    /** @param e Error from the sync, or null */
    protected void finishSync(TwitterException e) {

        // Errors are shown only while the service's running flag is set.
        if (e != null) {
            if (service.running) {
                service.notifyErrorMessage(e);
            }
        }

        // This runs for success and failure alike, when there is a session.
        if (account != null) {
            // setFinished receives true when an exception was returned and false after a pass with
            // no error.
            account.setFinished(e != null);
            account.setPaused(true);
        }

        // Releases the lock taken in onPreExecute on every path, including the no-session case.
        service.wakeLock.release();
    }

    @Override
    protected TwitterException doInBackground(Void... params) {
        return syncAll(params);
    }

    @Override
    protected void onPostExecute(TwitterException result) {
        finishSync(result);
    }

    @Override
    protected void onPreExecute() {
        service.wakeLock.acquire();
        // Captures the session on the main thread before the worker starts, so syncAll uses this
        // same account throughout.
        account = service.currentSession();
        if (account != null)
            account.setPaused(false);
        // A new client built from the service configuration replaces service.twitter, which the
        // other tasks also use.
        TwitterFactory factory = new TwitterFactory(service.configuration);
        service.twitter = factory.getInstance();
    }
}
