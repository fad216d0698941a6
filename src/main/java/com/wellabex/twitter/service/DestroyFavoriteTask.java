/*
 * Removes a status from the favorites by id, then shows a toast and broadcasts the given Status
 * object back inside this app's package.
 */
package com.wellabex.twitter.service;

import android.content.Intent;
import android.widget.Toast;

import twitter4j.TwitterException;

class DestroyFavoriteTask extends TwitterTask {
    private final long statusId;
    private final Intent resultIntent;
    /**
     * Passed in by the caller only to be echoed in the broadcast; the API call uses statusId, not
     * this object's id.
     */
    private final twitter4j.Status status;

    DestroyFavoriteTask(final TwitterEventService service, final long statusId, final Intent resultIntent, final twitter4j.Status status) {
        super(service);
        this.statusId = statusId;
        this.resultIntent = resultIntent;
        this.status = status;
    }

    @Override
    protected void performRequest() throws TwitterException {
        service.twitter.destroyFavorite(statusId);
    }

    @Override
    protected void onSuccess() {
        Toast.makeText(service, "Removed from Favorite", Toast.LENGTH_LONG).show();
        resultIntent.putExtra("status", status);
        resultIntent.setPackage(service.getPackageName());
        service.sendBroadcast(resultIntent);
    }
}
