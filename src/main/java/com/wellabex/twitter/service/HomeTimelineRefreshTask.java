/*
 * Reloads the account's stored home timeline from one fetched page and broadcasts the store's new
 * statuses. The TimelineStore pause flag is switched off during the reload and back on afterwards;
 * MyUserStream only applies streamed statuses and messages while that flag is true. onSuccess
 * sends the result intent filled by performRequest.
 */
package com.wellabex.twitter.service;

import android.content.Intent;

import java.util.ArrayList;

import twitter4j.TwitterException;

import com.wellabex.twitter.model.TimelineStore;

class HomeTimelineRefreshTask extends TwitterTask {
    final TwitterEventService service;
    private final Intent requestIntent;
    private final Intent resultIntent;
    private final TimelineStore account;

    HomeTimelineRefreshTask(TwitterEventService service,
            TimelineStore account, Intent requestIntent, Intent resultIntent) {
        super(service);
        this.service = service;
        this.account = account;
        this.requestIntent = requestIntent;
        this.resultIntent = resultIntent;
    }

    @Override
    protected void performRequest() throws TwitterException {
        // With the flag false, the stream listener skips incoming events, so nothing is added
        // between the clear and the refill below.
        account.setPaused(false);
        ArrayList<twitter4j.Status> statusList = (ArrayList<twitter4j.Status>) service.twitter
                .getHomeTimeline(service.getPagingFromIntent(requestIntent));
        account.clearHomeStatuses();
        account.addHomeStatuses(statusList);
        // Streamed events are applied again from here on.
        account.setPaused(true);
        // The broadcast carries whatever the store hands over from takeNewHomeStatuses, not the
        // raw fetched list.
        resultIntent.putExtra("statusList", account.takeNewHomeStatuses());
    }

    @Override
    protected void onSuccess() {
        service.sendBroadcast(resultIntent);
    }
}
