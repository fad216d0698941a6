/*
 * Marks a status as a favorite and shows a toast when the call succeeds; no result is broadcast.
 */
package com.wellabex.twitter.service;

import android.content.Intent;
import android.widget.Toast;

import twitter4j.TwitterException;

class CreateFavoriteTask extends TwitterTask {
    private final Intent requestIntent;

    CreateFavoriteTask(final TwitterEventService service, final Intent requestIntent) {
        super(service);
        this.requestIntent = requestIntent;
    }

    @Override
    protected void performRequest() throws TwitterException {
        // The caller must put a serialized twitter4j Status under "status"; only its id is sent to
        // the API.
        twitter4j.Status status = (twitter4j.Status) requestIntent.getSerializableExtra("status");
        service.twitter.createFavorite(status.getId());
    }

    @Override
    protected void onSuccess() {
        Toast.makeText(service, "Added to Favorite", Toast.LENGTH_LONG).show();
    }
}
