package com.dorririx;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/** SKELETON: the flight log issue writes it. */
public class LogListAdapter extends BaseAdapter {
	private final HashMap<Integer, ArrayList<HashMap<Integer, Integer>>> data;

	public LogListAdapter(Activity a, HashMap<Integer, ArrayList<HashMap<Integer, Integer>>> data) {
		this.data = data;
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}
}
