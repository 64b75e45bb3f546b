/*
 * Shows the telemetry group of the app menu as a list and opens the chosen entry's activity.
 * menuListIndex holds that group's menu indexes. createArrayForMenuList turns each index into a
 * title-and-icon map for MenuListAdapter in the same order, so a list position is also an index
 * into menuListIndex. A long press adds the entry to or removes it from the favourites
 * preferences, keyed by the menu index as text. The screen closes in onResume when the provider
 * state is not 3.
 */
package com.lanbelor.heli.advanced.telemetry;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.dorririx.Globals;
import com.dorririx.MenuListAdapter;
import com.lib.menu.Menu;
import com.lanbelor.BaseActivity;
import com.lanbelor.R;

import java.util.ArrayList;
import java.util.HashMap;

public class TelemetryActivity extends BaseActivity {

	private final String TAG = "TelemetryActivity";
	/**
	 * MENU ITEM INDEXES OF THE TELEMETRY GROUP
	 */
	protected Integer[] menuListIndex;

    /**
     * ON CREATE
     */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initSlideMenu(R.layout.telemetry, TextUtils.concat(this.getTitle(), " → ", this.getString(R.string.advanced_telemetry)));
		// Must be set before createArrayForMenuList runs just below, since that method iterates
		// it.
		menuListIndex = Menu.getInstance().getItemForGroup(Menu.MENU_INDEX_ADVANCED_TELEMETRY);
				
		ListView menuList = (ListView) this.findViewById(R.id.listMenu);		
		MenuListAdapter listAdapter = new MenuListAdapter(this, createArrayForMenuList());
		menuList.setAdapter(listAdapter);
		
		menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
	        	// The list position indexes menuListIndex directly, which holds because the
	        	// adapter was built in the same order.
	        	Intent i = new Intent(TelemetryActivity.this, Menu.getInstance().getItem(menuListIndex[position]).getActivity());
	        	startActivity(i);
			}
		});
		menuList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long arg3) {
				// app mode 0 = heli
				final SharedPreferences sharedPref = getSharedPreferences((Globals.getInstance().getAppMode() == 0) ? "pref_favourites" : "pref_favourites_aero", Context.MODE_PRIVATE);	        	
				// The preferences file is chosen by app mode, so favourites for mode 0 and for any
				// other mode are kept apart. One editor serves the whole dialog.
				final SharedPreferences.Editor sharedEdit = sharedPref.edit();
				AlertDialog.Builder builder = new AlertDialog.Builder(TelemetryActivity.this);
				// The button label is fixed when the dialog is built, but onClick checks the key
				// again, so the action follows the state stored at the moment of the tap.
				builder
					.setTitle(R.string.add_to_favourites)		
					.setMessage(Menu.getInstance().getItem(menuListIndex[position]).getTitle())
					.setPositiveButton(sharedPref.getAll().containsKey(String.valueOf(menuListIndex[position])) ? R.string.remove : R.string.add, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(sharedPref.getAll().containsKey(String.valueOf(menuListIndex[position]))) {
								sharedEdit.remove(String.valueOf(menuListIndex[position]));
								Toast.makeText(getApplicationContext(), R.string.remove_from_favourites_done,
										Toast.LENGTH_SHORT).show();
							}
							else {
								// add to favourites
								sharedEdit.putInt(String.valueOf(menuListIndex[position]), menuListIndex[position]);
								Toast.makeText(getApplicationContext(), R.string.add_to_favourites_done,
										Toast.LENGTH_SHORT).show();
							}
							// commit writes synchronously, storing the put or remove made just
							// above.
							sharedEdit.commit();
						}
					})
					.setNegativeButton(R.string.cancel, null)
					.show();
				// Returning true consumes the long press, so no ordinary click follows it.
				return true;
			}
		});
	}
	@Override
	public void onResume() {
		super.onResume();
		// 3 = connected
		if (stabiProvider.getState() == 3) {
			ImageView imageConn = (ImageView) this.findViewById(R.id.image_title_status);
			imageConn.setImageResource(R.drawable.green);
		} else {
			finish();
		}
	}
	/**
	 * Builds one map per menu index, keyed by Menu.TITLE_FOR_MENU and Menu.ICO_RESOURCE_ID. An
	 * empty group gives an empty list.
	 */
	public ArrayList<HashMap<Integer, Integer>> createArrayForMenuList() {
		
		ArrayList<HashMap<Integer, Integer>> returnArray = new ArrayList<HashMap<Integer,Integer>>();
		
		for(final Integer entry : this.menuListIndex) {
			HashMap<Integer, Integer> map = new HashMap<Integer, Integer>();
			map.put(Menu.TITLE_FOR_MENU, Menu.getInstance().getItem(entry).getTitle());
			map.put(Menu.ICO_RESOURCE_ID, Menu.getInstance().getItem(entry).getIcon());
			returnArray.add(map);
		}
				
		return returnArray;
	}
	@Override
	public void onStart() {
		super.onStart();
	}
	@Override
	public void onStop() {
		super.onStop();
	}
}
