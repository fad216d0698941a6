/*
 * Retweets a status whose id comes from the request intent and shows a toast on success; it
 * broadcasts nothing.
 */
package com.wellabex.twitter.service;

import android.content.Intent;
import android.widget.Toast;

import twitter4j.TwitterException;

class RetweetStatusTask extends TwitterTask {
    private final Intent requestIntent;

    RetweetStatusTask(final TwitterEventService service, final Intent requestIntent) {
        super(service);
        this.requestIntent = requestIntent;
    }

    @Override
    protected void performRequest() throws TwitterException {
        // A missing "statusId" extra gives 0, which is sent to the API unchanged.
        long statusId = requestIntent.getLongExtra("statusId", 0);
        service.twitter.retweetStatus(statusId);
    }

    @Override
    protected void onSuccess() {
        Toast.makeText(service, "Retweeted successfully", Toast.LENGTH_LONG).show();
    }
}
