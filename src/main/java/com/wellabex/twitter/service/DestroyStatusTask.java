/*
 * Deletes a status by id, then removes it from the local timeline store and records it in the
 * service's pending-delete collection. It finally broadcasts the screen name and the deleted
 * status inside this app's package.
 */
package com.wellabex.twitter.service;

import android.content.Intent;
import android.widget.Toast;

import com.wellabex.twitter.model.TimelineStore;

import twitter4j.TwitterException;

class DestroyStatusTask extends TwitterTask {
    private final Intent requestIntent;
    private final TimelineStore account;
    private final Intent resultIntent;

    DestroyStatusTask(final TwitterEventService service, final Intent requestIntent, final TimelineStore account, final Intent resultIntent) {
        super(service);
        this.requestIntent = requestIntent;
        this.account = account;
        this.resultIntent = resultIntent;
    }

    twitter4j.Status status;

    @Override
    protected void performRequest() throws TwitterException {
        // A request without "statusId" yields 0, which is passed to the API as is.
        long statusId = requestIntent.getLongExtra("statusId", 0);
        status = service.twitter.destroyStatus(statusId);
    }

    @Override
    protected void onSuccess() {
        Toast.makeText(service, "Deleted successfully", Toast.LENGTH_LONG).show();
        // Runs on the main thread after success, so the store update, the pending-delete entry and
        // the broadcast all use the Status returned by destroyStatus.
        account.removeStatus(status);
        service.pendingDeleteIds.add(status);
        resultIntent.putExtra("screenName", account.getScreenName());
        resultIntent.putExtra("status", status);
        resultIntent.setPackage(service.getPackageName());
        service.sendBroadcast(resultIntent);
    }
}
