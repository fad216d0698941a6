/*
 * Runs a search query on the worker thread and broadcasts the query result together with the
 * caller's topic string inside this app's package.
 */
package com.wellabex.twitter.service;

import android.content.Intent;

import twitter4j.Query;
import twitter4j.QueryResult;
import twitter4j.TwitterException;

class SearchTask extends TwitterTask {
    private final Query query;
    private final Intent resultIntent;
    private final String topic;
    private QueryResult result;

    SearchTask(final TwitterEventService service, final Query query, final Intent resultIntent, final String topic) {
        super(service);
        this.query = query;
        this.resultIntent = resultIntent;
        this.topic = topic;
    }

    @Override
    protected void performRequest() throws TwitterException {
        result = service.twitter.search(query);
    }

    @Override
    protected void onSuccess() {
        // The topic is passed through untouched, so each broadcast carries the label its search
        // was started with.
        resultIntent.putExtra("topic", topic);
        resultIntent.putExtra("queryResult", result);
        resultIntent.setPackage(service.getPackageName());
        service.sendBroadcast(resultIntent);
    }
}
