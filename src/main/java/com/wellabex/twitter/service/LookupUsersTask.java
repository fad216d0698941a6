/*
 * Turns the given user ids into user objects with one lookup call and sends them in a broadcast
 * limited to this app's package.
 */
package com.wellabex.twitter.service;

import android.content.Intent;

import java.util.ArrayList;

import twitter4j.TwitterException;
import twitter4j.User;

class LookupUsersTask extends TwitterTask {
    private final long[] userIds;
    private final Intent resultIntent;

    LookupUsersTask(final TwitterEventService service, final long[] userIds, final Intent resultIntent) {
        super(service);
        this.userIds = userIds;
        this.resultIntent = resultIntent;
    }

    @Override
    protected void performRequest() throws TwitterException {
        // Written into the intent before the broadcast; if lookupUsers throws, handleResult
        // reports the error and nothing is sent.
        ArrayList<User> userList = (ArrayList<User>) service.twitter.lookupUsers(userIds);
        resultIntent.putExtra("userList", userList);
    }

    @Override
    protected void onSuccess() {
        resultIntent.setPackage(service.getPackageName());
        service.sendBroadcast(resultIntent);
    }
}
