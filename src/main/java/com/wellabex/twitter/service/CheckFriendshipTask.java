/*
 * Asks the Twitter API for the relationship between the current account's screen name and another
 * user. It then broadcasts, within this app's own package, whether that user follows the account.
 * The answer is written into the result intent on the worker thread and sent from onSuccess only
 * when no exception occurred.
 */
package com.wellabex.twitter.service;

import android.content.Intent;

import com.wellabex.twitter.model.TimelineStore;

import twitter4j.Relationship;
import twitter4j.TwitterException;

class CheckFriendshipTask extends TwitterTask {
    private final TimelineStore account;
    private final String userName;
    private final Intent resultIntent;

    CheckFriendshipTask(final TwitterEventService service, final TimelineStore account, final String userName, final Intent resultIntent) {
        super(service);
        this.account = account;
        this.userName = userName;
        this.resultIntent = resultIntent;
    }

    @Override
    protected void performRequest() throws TwitterException {
        Relationship r = service.twitter.showFriendship(account.getScreenName(), userName);
        boolean isFollowedBy = r.isSourceFollowedByTarget();
        resultIntent.putExtra("isFollowedBy", isFollowedBy);
    }

    @Override
    protected void onSuccess() {
        resultIntent.setPackage(service.getPackageName());
        service.sendBroadcast(resultIntent);
    }
}
