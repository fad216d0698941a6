/*
 * Loads a page of a user's timeline, with the paging built by the service from the params intent.
 * It broadcasts the statuses under "statusList" to this app's package.
 */
package com.wellabex.twitter.service;

import android.content.Intent;

import twitter4j.ResponseList;
import twitter4j.TwitterException;

class UserTimelineTask extends TwitterTask {
    private final String screenName;
    /**
     * Read only for paging values; the result goes into the separate resultIntent.
     */
    private final Intent paramsIntent;
    private final Intent resultIntent;

    UserTimelineTask(final TwitterEventService service, final String screenName, final Intent paramsIntent, final Intent resultIntent) {
        super(service);
        this.screenName = screenName;
        this.paramsIntent = paramsIntent;
        this.resultIntent = resultIntent;
    }

    @Override
    protected void performRequest() throws TwitterException {
        ResponseList<twitter4j.Status> statuses = service.twitter.getUserTimeline(screenName, service.getPagingFromIntent(paramsIntent));
        resultIntent.putExtra("statusList", statuses);
    }

    @Override
    protected void onSuccess() {
        resultIntent.setPackage(service.getPackageName());
        service.sendBroadcast(resultIntent);
    }
}
