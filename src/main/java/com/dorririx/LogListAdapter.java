package com.dorririx;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanbelor.R;
import com.lanbelor.aero.diagnostic.LogActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The flight log list: one row per log entry (keys 0..n-1), numbered from 1, holding one sub-row
 * per event of the entry (a string id under LogActivity.TITLE_FOR_LOG and a drawable id under
 * LogActivity.ICO_RESOURCE_LOG).
 */
public class LogListAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final HashMap<Integer, ArrayList<HashMap<Integer, Integer>>> data;

	public LogListAdapter(Activity a, HashMap<Integer, ArrayList<HashMap<Integer, Integer>>> data) {
		this.inflater = a.getLayoutInflater();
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
		View ret = convertView;
		if (ret == null) ret = inflater.inflate(R.layout.log_list_item, parent, false);
		((TextView) ret.findViewById(R.id.title)).setText((position + 1) + ".");
		// A recycled row still holds the sub-rows of its previous entry.
		LinearLayout rows = (LinearLayout) ret.findViewById(R.id.log_list_item_layount);
		rows.removeAllViews();
		for (HashMap<Integer, Integer> event : data.get(position)) {
			View row = inflater.inflate(R.layout.log_list_item_sub_row, rows, false);
			((TextView) row.findViewById(R.id.title)).setText(event.get(LogActivity.TITLE_FOR_LOG));
			((ImageView) row.findViewById(R.id.list_image)).setImageResource(event.get(LogActivity.ICO_RESOURCE_LOG));
			rows.addView(row);
		}
		return ret;
	}
}
