/*
 * Fetches all user lists for a screen name and broadcasts them under "allLists" inside this app's
 * package.
 */
package com.wellabex.twitter.service;

import android.content.Intent;

import twitter4j.ResponseList;
import twitter4j.TwitterException;
import twitter4j.UserList;

class UserListsTask extends TwitterTask {
    private final String screenName;
    private final Intent resultIntent;

    UserListsTask(final TwitterEventService service, final String screenName, final Intent resultIntent) {
        super(service);
        this.screenName = screenName;
        this.resultIntent = resultIntent;
    }

    @Override
    protected void performRequest() throws TwitterException {
        // The response list goes into the intent directly; the broadcast waits until handleResult
        // finds no exception.
        ResponseList<UserList> allLists = service.twitter.getAllUserLists(screenName);
        resultIntent.putExtra("allLists", allLists);
    }

    @Override
    protected void onSuccess() {
        resultIntent.setPackage(service.getPackageName());
        service.sendBroadcast(resultIntent);
    }
}
