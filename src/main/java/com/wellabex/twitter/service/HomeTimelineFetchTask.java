/*
 * Fetches one page of the home timeline for the paging carried by the request intent and
 * broadcasts it. performRequest stores the returned list in the result intent under "statusList",
 * and onSuccess then sends that same intent through the service, so the broadcast only carries
 * data once performRequest has run.
 */
package com.wellabex.twitter.service;

import android.content.Intent;

import java.util.ArrayList;

import twitter4j.TwitterException;

class HomeTimelineFetchTask extends TwitterTask {
    final TwitterEventService service;
    private final Intent requestIntent;
    private final Intent resultIntent;

    HomeTimelineFetchTask(TwitterEventService service,
            Intent requestIntent, Intent resultIntent) {
        super(service);
        this.service = service;
        this.requestIntent = requestIntent;
        this.resultIntent = resultIntent;
    }

    @Override
    protected void performRequest() throws TwitterException {
        // The cast assumes the library returns an ArrayList; as an ArrayList the list can go into
        // the intent as a Serializable extra.
        ArrayList<twitter4j.Status> statusList = (ArrayList<twitter4j.Status>) service.twitter
                .getHomeTimeline(service.getPagingFromIntent(requestIntent));
        resultIntent.putExtra("statusList", statusList);
    }

    @Override
    protected void onSuccess() {
        service.sendBroadcast(resultIntent);
    }
}
