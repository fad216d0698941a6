/*
 * Ends the account's subscription to a user list by id and shows a toast when that succeeds;
 * errors are reported by the base class instead.
 */
package com.wellabex.twitter.service;

import android.widget.Toast;

import twitter4j.TwitterException;

class UnsubscribeListTask extends TwitterTask {
    private final int listId;

    UnsubscribeListTask(final TwitterEventService service, final int listId) {
        super(service);
        this.listId = listId;
    }

    @Override
    protected void performRequest() throws TwitterException {
        service.twitter.destroyUserListSubscription(listId);
    }

    @Override
    protected void onSuccess() {
        Toast.makeText(service, "Unsubscribed", Toast.LENGTH_LONG).show();
    }
}
