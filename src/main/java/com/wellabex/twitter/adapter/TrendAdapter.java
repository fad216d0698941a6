/*
 * Lists trend names. getView inflates a new row on every call, with no view reuse. A click opens
 * SingleListActivity through TrendClickListener, and a long press opens PostActivity with the name
 * through TrendLongClickListener. Trends only accumulate: addTrends appends each batch and
 * redraws, and nothing here removes them.
 */
package com.wellabex.twitter.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wellabex.twitter.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import twitter4j.Trend;
import twitter4j.Trends;

public class TrendAdapter extends BaseAdapter {
	
	/**
	 * Package-visible so both listeners can start activities from it.
	 */
	Context context;

	private List trends;

	public TrendAdapter(Context context) {
		this.context = context;
		trends = new ArrayList();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		return trends.size();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		return trends.get(position);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		// The row id is simply the position.
		return position;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Trend trend = (Trend) getItem(position);
		String trendName=trend.getName();
		// convertView is ignored, so every call inflates a fresh row and creates fresh listeners.
		View view = View
				.inflate(context, R.layout.trends_list_item, null);
		TextView textView = (TextView) view.findViewById(R.id.textView1);
		textView.setText(trendName);
		
		view.setOnClickListener(new TrendClickListener(this, trendName));
		view.setOnLongClickListener(new TrendLongClickListener(this, trendName));
		return view;
	}

	public void addTrends(Trends newTrends) {
		// Appends after the trends already held, so a repeated trend shows up twice.
		trends.addAll(Arrays.asList(newTrends.getTrends()));
		notifyDataSetChanged();
	}

}
