/*
 * Sends a direct message to a screen name and, on success, broadcasts the sent text under
 * "postMessage" inside this app's package.
 */
package com.wellabex.twitter.service;

import android.content.Intent;

import twitter4j.TwitterException;

class SendDirectMessageTask extends TwitterTask {
    private final String screenName;
    private final String message;
    private final Intent resultIntent;

    SendDirectMessageTask(final TwitterEventService service, final String screenName, final String message, final Intent resultIntent) {
        super(service);
        this.screenName = screenName;
        this.message = message;
        this.resultIntent = resultIntent;
    }

    @Override
    protected void performRequest() throws TwitterException {
        service.twitter.sendDirectMessage(screenName, message);
    }

    @Override
    protected void onSuccess() {
        // The DirectMessage returned by sendDirectMessage is discarded, so the text is the only
        // data in the broadcast.
        resultIntent.putExtra("postMessage", message);
        resultIntent.setPackage(service.getPackageName());
        service.sendBroadcast(resultIntent);
    }
}
