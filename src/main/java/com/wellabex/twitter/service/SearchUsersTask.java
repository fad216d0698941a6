/*
 * Searches users by name for one page of results and broadcasts the list along with the searched
 * name to this app's package.
 */
package com.wellabex.twitter.service;

import android.content.Intent;

import twitter4j.ResponseList;
import twitter4j.TwitterException;
import twitter4j.User;

class SearchUsersTask extends TwitterTask {
    private final String userName;
    private final int page;
    private final Intent resultIntent;
    /**
     * Set only by a successful performRequest and read only in onSuccess.
     */
    private ResponseList<User> users;

    SearchUsersTask(final TwitterEventService service, final String userName, final int page, final Intent resultIntent) {
        super(service);
        this.userName = userName;
        this.page = page;
        this.resultIntent = resultIntent;
    }

    @Override
    protected void performRequest() throws TwitterException {
        users = service.twitter.searchUsers(userName, page);
    }

    @Override
    protected void onSuccess() {
        // The searched name is sent back with the list so each broadcast carries its own query.
        resultIntent.putExtra("userName", userName);
        resultIntent.putExtra("userList", users);
        resultIntent.setPackage(service.getPackageName());
        service.sendBroadcast(resultIntent);
    }
}
