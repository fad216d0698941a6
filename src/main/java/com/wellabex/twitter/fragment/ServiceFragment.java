package com.wellabex.twitter.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;

/**
 * Base for fragments that receive the results of service requests; the subclasses here switch on
 * the "what" extra.
 */
public abstract class ServiceFragment extends Fragment {

	/*
	 * Used to update fragment in response to return of a Twitter request
	 */

	abstract public void handleResponse(Intent intent);

}
