package com.wellabex.twitter.service;

import android.os.AsyncTask;

import twitter4j.TwitterException;

/**
 * Base for one-shot Twitter calls. performRequest runs on the background thread; then, on the UI
 * thread, either the error is reported or onSuccess runs.
 */
abstract class TwitterTask extends AsyncTask<Void, Void, TwitterException> {

    final TwitterEventService service;

    TwitterTask(final TwitterEventService service) {
        this.service = service;
    }

    /**
     * Runs the request.
     * @return the TwitterException thrown by the request, or null
     */
    protected TwitterException executeTask(Void... values) {
        try {
            performRequest();
        } catch (TwitterException e) {
            return e;
        }
        return null;
    }

    /**
     * The actual Twitter operation happens here.
     * @throws TwitterException thrown in case of any Twitter Exception
     */
    protected abstract void performRequest() throws TwitterException;

    /**
     * Handle the result after performing twitter service request.
     * @param e TwitterException or null. if null, then it's successful
     */
    protected void handleResult(TwitterException e) {
        // onSuccess runs only when no exception was returned.
        if (e != null) {
            service.notifyErrorMessage(e);
        } else {
            onSuccess();
        }
    }

    /**
     * Called after a successful request.
     */
    protected abstract void onSuccess();

    @Override
    protected TwitterException doInBackground(Void... values) {
        return executeTask(values);
    }

    @Override
    protected void onPostExecute(TwitterException result) {
        handleResult(result);
    }
}
