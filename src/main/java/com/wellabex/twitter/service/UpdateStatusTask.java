/*
 * Posts a status update on the worker thread and broadcasts the posted text under "postTweet" to
 * this app's package once the update call returned.
 */
package com.wellabex.twitter.service;

import android.content.Intent;

import twitter4j.StatusUpdate;
import twitter4j.TwitterException;

class UpdateStatusTask extends TwitterTask {
    private final StatusUpdate update;
    private final Intent resultIntent;
    private final String postText;

    UpdateStatusTask(final TwitterEventService service, final StatusUpdate update, final Intent resultIntent, final String postText) {
        super(service);
        this.update = update;
        this.resultIntent = resultIntent;
        this.postText = postText;
    }

    @Override
    protected void performRequest() throws TwitterException {
        System.out.println("executing post");
        service.twitter.updateStatus(update);
        // Added only after updateStatus returned, and the broadcast happens only in onSuccess, so
        // a failed post sends no intent.
        resultIntent.putExtra("postTweet", postText);
    }

    @Override
    protected void onSuccess() {
        resultIntent.setPackage(service.getPackageName());
        service.sendBroadcast(resultIntent);
    }
}
