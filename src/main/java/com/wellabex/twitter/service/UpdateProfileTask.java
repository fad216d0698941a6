/*
 * Sends new profile fields (name, url, location, description) captured at construction and
 * broadcasts the updated user. performRequest stores the response in the service's shared
 * currentUser field, and onSuccess puts that field into the result intent under "user" and
 * broadcasts it.
 */
package com.wellabex.twitter.service;

import android.content.Intent;

import twitter4j.TwitterException;

class UpdateProfileTask extends TwitterTask {
    final TwitterEventService service;
    private final String name;
    private final String url;
    private final String location;
    private final String description;
    private final Intent resultIntent;

    UpdateProfileTask(TwitterEventService service, String name, String url,
            String location, String description, Intent resultIntent) {
        super(service);
        this.service = service;
        this.name = name;
        this.url = url;
        this.location = location;
        this.description = description;
        this.resultIntent = resultIntent;
    }

    @Override
    protected void performRequest() throws TwitterException {
        // All four strings are passed through unchanged; the response replaces
        // service.currentUser, which onSuccess reads.
        service.currentUser = service.twitter.updateProfile(name, url,
                location, description);
    }

    @Override
    protected void onSuccess() {
        resultIntent.putExtra("user", service.currentUser);
        service.sendBroadcast(resultIntent);
    }
}
