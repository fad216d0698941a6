/*
 * Opens a long-lived HTTP POST to the user stream endpoint for the current session and feeds its
 * input to a stream parser until the read-position window expires or the connection fails.
 * onPreExecute builds and OAuth-signs the request on the main thread, and streamInBackground reads
 * on the worker thread. finishStream closes the connection, clears the refreshing flag, saves
 * sessions and may reschedule the alarm. The sync wake lock is held from onPreExecute until
 * finishStream.
 */
package com.wellabex.twitter.service;

import android.os.AsyncTask;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;

import com.wellabex.twitter.model.TimelineStore;

import twitter4j.MyUserStream;
import twitter4j.auth.AccessToken;

class UserStreamTask extends AsyncTask<Void, Void, Boolean> {
    final TwitterEventService service;

    UserStreamTask(final TwitterEventService service) {
        this.service = service;
    }

    private HttpClient httpClient;
    private HttpPost request;
    private AccessToken accessToken;
    private HttpEntity entity;
    private MyUserStream userStream;

    private TimelineStore account;

    /**
     * Returns false for a null or non-200 response, an IOException while connecting, or a read
     * error; it returns true only when the loop ends by the time limit.
     */
    protected Boolean streamInBackground(Void... params) {
        try {
            HttpResponse response = httpClient.execute(request);
            if (response != null && response.getStatusLine().getStatusCode() == 200) {
                entity = response.getEntity();
                BufferedReader reader = new BufferedReader(new InputStreamReader(entity.getContent(), "UTF-8"));
                userStream = new MyUserStream(service, service.configuration, reader, account);
            } else {
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Aborting releases the request's connection before returning.
            request.abort();
            return false;
        }

        // read the stream for up to five minutes after the last read position
        boolean isDisconnected = false;
        // The read position is fetched anew on each pass, so the window moves whenever the
        // account's read position changes.
        while (System.currentTimeMillis() - account.getReadPosition() < 300000) {
            try {
                userStream.handleNextElement();
            } catch (IOException e) {
                isDisconnected = true;
                break;
            }
        }
        return !isDisconnected;
    }

    /** @param success If Streaming is successful */
    protected void finishStream(Boolean success) {
        httpClient.getConnectionManager().shutdown();
        if (!success) {
            Toast.makeText(service, "Network operation failed.", Toast.LENGTH_LONG).show();
        }
        account.setRefreshing(false);
        service.saveSessions();
        // The alarm is rescheduled only if the session has not changed since onPreExecute and
        // notifications are turned on.
        if (account == service.currentSession() && service.settings.isNotificationChecked()) {
            service.scheduleAlarm();
        }
        service.syncWakeLock.release();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return streamInBackground(params);
    }

    @Override
    protected void onPostExecute(Boolean success) {
        finishStream(success);
    }

    @Override
    protected void onPreExecute() {
        service.syncWakeLock.acquire();
        account = service.currentSession();
        accessToken = account.getAccessToken();
        httpClient = new DefaultHttpClient();
        // Connect timeout 5 s and socket read timeout 60 s; a read that waits longer throws an
        // IOException and ends the stream.
        httpClient.getParams().setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000)
            .setParameter(CoreProtocolPNames.USER_AGENT, "Sparrowfeed for Twitter " + service.getVersionName() + " http://www.sparrowfeed.example/")
            .setIntParameter(CoreConnectionPNames.SO_TIMEOUT, 60000);
        request = new HttpPost(service.configuration.getUserStreamBaseURL() + "user.json");
        service.oauthConsumer.setTokenWithSecret(accessToken.getToken(), accessToken.getTokenSecret());
        try {
            // If signing throws, the error is only printed and the request is still executed in
            // doInBackground.
            service.oauthConsumer.sign(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
