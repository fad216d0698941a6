/*
 * Offers a search box with name and topic buttons, autocomplete suggestions from past searches and
 * a list of trends. onCreateView builds the views once and feeds the autocomplete from the history
 * list taken from ImageCache. It also requests trends with code 47, and handleResponse adds the
 * reply to the trend adapter. The two click listeners read the box and update this fragment's
 * fields, and onResume refills the history in place.
 */
package com.wellabex.twitter.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;

import com.wellabex.twitter.IntentFactory;
import com.wellabex.twitter.R;
import com.wellabex.twitter.adapter.TrendAdapter;
import com.wellabex.twitter.text.ImageCache;

import java.util.ArrayList;

import twitter4j.Trends;

public class SearchFragment extends ServiceFragment {
	AutoCompleteTextView searchEdit;
	private TrendAdapter trendAdapter;
	ArrayAdapter suggestionAdapter;
	private View rootView;
	ListView recentSearchList;

	private Button searchNameButton;
	private Button searchTopicButton;

	InputMethodManager inputMethodManager;
	/**
	 * The same list object backs suggestionAdapter and is cleared and refilled rather than
	 * replaced.
	 */
	ArrayList history;

	String userName;
	String topic;

	@Override
	public void handleResponse(Intent intent) {
		// Only reply 47 is handled; any other code is ignored.
		if (intent.getIntExtra("what", 0) == 47) {
			Trends trends = (Trends) intent.getSerializableExtra("trends");
			trendAdapter.addTrends(trends);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_pager_search,
					container, false);
			inputMethodManager = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);

			searchNameButton = (Button) rootView.findViewById(R.id.search_name);
			searchNameButton.setOnClickListener(new UserSearchClickListener(this));

			searchTopicButton = (Button) rootView
					.findViewById(R.id.search_topic);
			searchTopicButton.setOnClickListener(new TopicSearchClickListener(this));

			searchEdit = (AutoCompleteTextView) rootView
					.findViewById(R.id.search_edit_text);

			history = ImageCache.instance.getSortedCachedSearches();

			suggestionAdapter = new ArrayAdapter(getActivity(),
					R.layout.dropdown_name_item, history);

			searchEdit.setAdapter(suggestionAdapter);

			recentSearchList = (ListView) rootView
					.findViewById(R.id.recent_search_list);

			trendAdapter = new TrendAdapter(getActivity());
			recentSearchList.setAdapter(trendAdapter);

			// Trends are requested only when the view is first built, not on every resume.
			Intent intent = IntentFactory.createRequest(47);
			getActivity().startService(intent);
		} else
			((ViewGroup) rootView.getParent()).removeView(rootView);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Reloaded on every resume so searches cached since the last visit appear in suggestions.
		// notifyDataSetChanged makes the dropdown pick up the new contents.
		history.clear();
		history.addAll(ImageCache.instance
				.getSortedCachedSearches());
		suggestionAdapter.notifyDataSetChanged();
	}

}
