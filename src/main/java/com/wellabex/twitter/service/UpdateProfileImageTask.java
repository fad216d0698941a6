/*
 * Uploads a new profile image from a file in the app's private storage and broadcasts the
 * resulting user. performRequest sets service.currentUser from the upload response, and onSuccess
 * reads that shared field into the result intent under "user" before broadcasting.
 */
package com.wellabex.twitter.service;

import android.content.Intent;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

import twitter4j.TwitterException;

class UpdateProfileImageTask extends TwitterTask {
    final TwitterEventService service;
    private final Intent requestIntent;
    private final Intent resultIntent;

    UpdateProfileImageTask(TwitterEventService service,
            Intent requestIntent, Intent resultIntent) {
        super(service);
        this.service = service;
        this.requestIntent = requestIntent;
        this.resultIntent = resultIntent;
    }

    @Override
    protected void performRequest() throws TwitterException {
        // The file name comes from the "account.map" extra and is resolved by openFileInput inside
        // the app's own files directory.
        String filePath = requestIntent.getStringExtra("account.map");
        FileInputStream fis = null;
        try {
            fis = service.openFileInput(filePath);
        }
        catch (FileNotFoundException fne) {
            // Wrapping the missing-file case lets it leave through the method's TwitterException
            // path like a failed request.
            throw new TwitterException(fne);
        }
        // This overwrites the user object shared on the service, which UpdateProfileTask also
        // writes.
        service.currentUser = service.twitter.updateProfileImage(fis);
    }

    @Override
    protected void onSuccess() {
        resultIntent.putExtra("user", service.currentUser);
        service.sendBroadcast(resultIntent);
    }
}
