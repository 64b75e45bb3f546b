/*
 * Backs a list with rows held in an ArrayList, each row a map of Integer keys to Integer resource
 * ids; count, item and id come from the list's size and index, and subclasses build each row's
 * view.
 */
package com.dorririx;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/** A list adapter over rows of resource ids; subclasses make the row views. */
public abstract class BaseStandartListAdapter extends BaseAdapter {
	protected final LayoutInflater inflater;
	/**
	 * Kept by reference, so the caller's later changes to the list show on the next redraw.
	 */
	protected final ArrayList<HashMap<Integer, Integer>> data;

	public BaseStandartListAdapter(Activity a, ArrayList<HashMap<Integer, Integer>> data) {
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
		// The row index doubles as the id, so an id follows its position, not its row.
		return position;
	}
}
