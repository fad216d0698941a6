/*
 * Deletes a direct message by id and broadcasts the message object returned by the API to this
 * app's own package.
 */
package com.wellabex.twitter.service;

import android.content.Intent;

import twitter4j.DirectMessage;
import twitter4j.TwitterException;

class DestroyDirectMessageTask extends TwitterTask {
    private final long messageId;
    private final Intent resultIntent;
    /**
     * Set on the worker thread by performRequest and read in onSuccess, which runs only after that
     * call returned without an exception.
     */
    private DirectMessage message;

    DestroyDirectMessageTask(final TwitterEventService service, final long messageId, final Intent resultIntent) {
        super(service);
        this.messageId = messageId;
        this.resultIntent = resultIntent;
    }

    @Override
    protected void performRequest() throws TwitterException {
        message = service.twitter.destroyDirectMessage(messageId);
    }

    @Override
    protected void onSuccess() {
        resultIntent.putExtra("messages", message);
        resultIntent.setPackage(service.getPackageName());
        service.sendBroadcast(resultIntent);
    }
}
