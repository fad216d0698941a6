/*
 * Fetches the first page of follower ids for a screen name and resolves user details for at most
 * the first 50 of them. It broadcasts both the complete id array and the resolved users to this
 * app's package.
 */
package com.wellabex.twitter.service;

import android.content.Intent;

import java.util.ArrayList;

import twitter4j.TwitterException;
import twitter4j.User;

class FollowerIdsTask extends TwitterTask {
    private final String screenName;
    private final Intent resultIntent;

    FollowerIdsTask(final TwitterEventService service, final String screenName, final Intent resultIntent) {
        super(service);
        this.screenName = screenName;
        this.resultIntent = resultIntent;
    }

    @Override
    protected void performRequest() throws TwitterException {
        long[] ids = service.twitter.getFollowersIDs(screenName, -1).getIDs();
        // look up at most the first 50 users
        int min = Math.min(ids.length, 50);
        // Copies the leading ids into a smaller array: with 120 ids, min is 50 and ids[0..49] are
        // looked up; with 30 ids, all 30 are.
        long[] partialIds = new long[min];
        for (int i = 0; i < min; i++) {
            partialIds[i] = ids[i];
        }
        ArrayList<User> userList = (ArrayList<User>) service.twitter.lookupUsers(partialIds);
        resultIntent.putExtra("ids", ids);
        resultIntent.putExtra("userList", userList);
    }

    @Override
    protected void onSuccess() {
        resultIntent.setPackage(service.getPackageName());
        service.sendBroadcast(resultIntent);
    }
}
