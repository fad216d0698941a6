/*
 * Runnable that tells the app, through a package-scoped broadcast with "what" set to 5, whether a
 * user id is in the account's stored set. If it is, the cached user is attached under
 * "notification"; no network call is made.
 */
package com.wellabex.twitter.service;

import android.content.Intent;

import com.wellabex.twitter.model.TimelineStore;

class FriendStatusBroadcast implements Runnable {
    final TwitterEventService service;

    private final String screenName;
    private final TimelineStore account;
    private final long userId;

    FriendStatusBroadcast(final TwitterEventService service, final String screenName, final TimelineStore account, final long userId) {
        this.service = service;
        this.screenName = screenName;
        this.account = account;
        this.userId = userId;
    }

    @Override
    public void run() {
        Intent resultIntent = new Intent("com.wellabex.twitter.response");
        resultIntent.putExtra("what", 5);
        resultIntent.putExtra("screenName", screenName);
        // When the id is absent, only "isMyFriend" false is sent and "notification" is left out.
        boolean isFriend = account.containsId(userId);
        resultIntent.putExtra("isMyFriend", isFriend);
        if (isFriend) {
            resultIntent.putExtra("notification", account.getUser(userId));
        }
        resultIntent.setPackage(service.getPackageName());
        service.sendBroadcast(resultIntent);
    }

}
