/*
 * Routes the request service's replies for mentions by their "what" code. Code 37 removes a
 * status, 27 appends an older page, 16 loads new mentions and toasts the sender or the count, and
 * 41 drops deleted statuses. Loading more asks with code 27, and the adapter's tracking is
 * switched on after the parent's onActivityCreated.
 */
package com.wellabex.twitter.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import java.util.List;

import twitter4j.Status;

public class MentionsFragment extends PagedStatusListFragment {
	@Override
	public void handleResponse(Intent intent) {
		progressBar.setVisibility(View.INVISIBLE);
		int whatNow = intent.getIntExtra("what", 0);
		switch (whatNow) {
		case 37:
			removeStatus(intent);
			break;
		case 27:
			appendStatuses(intent);
			break;
		case 16: {
			List newStatuses = loadStatuses(intent);
			String text;
			// One mention names its sender; any other size, zero included, shows the count.
			if (newStatuses.size() == 1) {
				text = "New mention from "
						+ ((Status) newStatuses.get(0)).getUser().getScreenName();
			} else {
				text = "Got " + newStatuses.size() + " new mentions";
			}
			Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
			break;
		}
		case 41: {
			removeDeletedStatuses(intent);
			break;
		}
		}
	}
	
	@Override
	void handleLoad(Intent intent) {
		intent.putExtra("what", 27);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		adapter.setTracking(true);
	}
}
