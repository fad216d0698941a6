package com.wellabex.twitter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ProfileActivity$ProfileReceiver extends BroadcastReceiver {
    final ProfileActivity activity;

    public ProfileActivity$ProfileReceiver(ProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String sn = intent.getStringExtra("screenName");
        // Broadcasts for other profiles, or with no screenName, are ignored.
        if(!activity.screenName.equals(sn)) {
            return;
        }

        // Routes each response code to the fragment that asked for it. Unknown codes are dropped.
        switch(intent.getIntExtra("what", 0)) {
        case 5:
            activity.profileFragment.handleResponse(intent);
            break;
        case 6:
            activity.profileFragment.handleResponse(intent);
            break;
        case 7:
            activity.profileFragment.handleResponse(intent);
            break;
        case 12:
            activity.firstFragment.handleResponse(intent);
            break;
        case 13:
            activity.lastFragment.handleResponse(intent);
            break;
        case 14:
            activity.webFragment.handleResponse(intent);
            break;
        case 37:
            activity.webFragment.handleResponse(intent);
            break;
        case 23:
            activity.timelineFragment.handleResponse(intent);
            break;
        case 31:
            activity.profileFragment.handleResponse(intent);
            break;
        case 36:
            activity.profileFragment.handleResponse(intent);
            break;
        }
    }       
}
