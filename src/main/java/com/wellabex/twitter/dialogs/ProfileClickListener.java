package com.wellabex.twitter.dialogs;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.wellabex.twitter.ProfileActivity;

import twitter4j.User;

/**
 * Opens ProfileActivity on a click, passing both the User object and the screen name as extras.
 */
public class ProfileClickListener implements View.OnClickListener{
	User user;
	Context context;
	String screenName;
	
	
	/**
	 * The constructor stores both values as given; either may be null.
	 */
	public ProfileClickListener(Context context,User user,String screenName) {
		this.user=user;
		this.context=context;
		this.screenName=screenName;
	}

	@Override
	public void onClick(View v) {
		Intent intent=new Intent(context, ProfileActivity.class);
		intent.putExtra("user", user);
		intent.putExtra("screenName", screenName);
		// Starting an activity from a non-activity Context may require extra intent flags.
		context.startActivity(intent);		
	}

}
