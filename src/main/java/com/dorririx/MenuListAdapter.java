/*
 * Supplies the row views of a menu list: each row map holds a title string resource and an icon
 * drawable resource, keyed by Menu constants, and getView binds both into a reused or newly
 * inflated item layout.
 */
package com.dorririx;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lib.menu.Menu;
import com.lanbelor.R;

import java.util.ArrayList;
import java.util.HashMap;

public class MenuListAdapter extends BaseStandartListAdapter{
	public MenuListAdapter(Activity a, ArrayList<HashMap<Integer, Integer>> data) {
		super(a, data);
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		View ret = convertView;
		// Inflate only when no recycled view is given, so scrolling rebinds existing rows instead
		// of building new ones.
		if (ret == null) ret = this.inflater.inflate(R.layout.menu_list_item, null);
		TextView text  = (TextView)ret.findViewById(R.id.title);
        ImageView image = (ImageView)ret.findViewById(R.id.list_image);
        HashMap<Integer, Integer> row = this.data.get(position);
        text.setText(row.get(Menu.TITLE_FOR_MENU));
        image.setImageResource(row.get(Menu.ICO_RESOURCE_ID));
		return ret;
	}
}
