/*
 * Subscribes the account to a user list by id and shows a toast on success; failures go through
 * the base class to the service's error notice.
 */
package com.wellabex.twitter.service;

import android.widget.Toast;

import twitter4j.TwitterException;

class SubscribeListTask extends TwitterTask {
    private final int listId;

    SubscribeListTask(final TwitterEventService service, final int listId) {
        super(service);
        this.listId = listId;
    }

    @Override
    protected void performRequest() throws TwitterException {
        service.twitter.createUserListSubscription(listId);
    }

    @Override
    protected void onSuccess() {
        Toast.makeText(service, "List Subscribed", Toast.LENGTH_LONG).show();
    }
}
