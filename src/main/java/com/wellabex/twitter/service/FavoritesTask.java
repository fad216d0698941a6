/*
 * Runs a paged favorites request on the worker thread and keeps the response list in a field. It
 * sends that list in a package-scoped broadcast once the request has finished without an
 * exception.
 */
package com.wellabex.twitter.service;

import android.content.Intent;

import twitter4j.ResponseList;
import twitter4j.TwitterException;

/**
 * Retrieve user's favorite list<br>
 * Result intent extra: "statusList"
 */
class FavoritesTask extends TwitterTask {
    private final String screenName;
    private final int page;
    private final Intent resultIntent;
    /**
     * Assigned only by performRequest; onSuccess is reached only when that call did not throw, so
     * this field is not read after a failed call.
     */
    private ResponseList<twitter4j.Status> favorites;

    FavoritesTask(final TwitterEventService service, final String screenName, final int page, final Intent resultIntent) {
        super(service);
        this.screenName = screenName;
        this.page = page;
        this.resultIntent = resultIntent;
    }

    @Override
    protected void performRequest() throws TwitterException {
        favorites = service.twitter.getFavorites(screenName, page);
    }

    @Override
    protected void onSuccess() {
        resultIntent.putExtra("statusList", favorites);
        resultIntent.setPackage(service.getPackageName());
        service.sendBroadcast(resultIntent);
    }

}
