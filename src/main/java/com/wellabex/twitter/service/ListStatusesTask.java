/*
 * Loads one page of statuses from a user list, with the paging built by the service from the
 * request intent. It broadcasts those statuses together with the list id inside this app's
 * package.
 */
package com.wellabex.twitter.service;

import android.content.Intent;

import twitter4j.ResponseList;
import twitter4j.TwitterException;

class ListStatusesTask extends TwitterTask {
    private final int listId;
    private final Intent requestIntent;
    private final Intent resultIntent;
    /**
     * Filled on the worker thread and read only in onSuccess, after the call succeeded.
     */
    private ResponseList<twitter4j.Status> statuses;

    ListStatusesTask(final TwitterEventService service, final int listId, final Intent requestIntent, final Intent resultIntent) {
        super(service);
        this.listId = listId;
        this.requestIntent = requestIntent;
        this.resultIntent = resultIntent;
    }

    @Override
    protected void performRequest() throws TwitterException {
        statuses = service.twitter.getUserListStatuses(listId, service.getPagingFromIntent(requestIntent));
    }

    @Override
    protected void onSuccess() {
        resultIntent.putExtra("statusList", statuses);
        // The list id is echoed so each broadcast names the list its statuses came from.
        resultIntent.putExtra("listId", listId);
        resultIntent.setPackage(service.getPackageName());
        service.sendBroadcast(resultIntent);
    }
}
