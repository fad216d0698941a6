package com.wellabex.twitter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

public class PostActivity$ResponseReceiver extends BroadcastReceiver {
    final PostActivity activity;

    public PostActivity$ResponseReceiver(PostActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any response hides the progress bar, whatever its code.
        activity.progressBar.setVisibility(View.INVISIBLE);

        switch(intent.getIntExtra("what", 0)) {
        // Only a code 10 reply carrying postTweet counts as success and clears the text.
        case 10:
            final String msg = intent.getStringExtra("postTweet");
            if(msg != null) {
                Toast.makeText(activity, "Successfully Posted", Toast.LENGTH_LONG).show();
                activity.postText.setText("");
            }
        default:
            return;
        }
    }
}
