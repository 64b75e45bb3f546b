/*
 * Lists the menu entries of the advanced group, opens an entry's screen on tap and toggles it as a
 * favourite on long press. menuListIndex holds the menu item indexes in display order.
 * createArrayForMenuList builds the adapter rows in that same order, so a list position maps
 * straight to menuListIndex[position]. Favourites are stored in SharedPreferences, one entry per
 * menu index. onResume closes the screen unless stabiProvider reports state 3.
 */
package com.lanbelor.heli.advanced;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.dorririx.Globals;
import com.dorririx.MenuListAdapter;
import com.lib.menu.Menu;
import com.lanbelor.BaseActivity;
import com.lanbelor.R;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressWarnings("deprecation")
public class AdvancedActivity extends BaseActivity {

	/**
	 * Menu item indexes for the advanced group; position p in the list view is menu item
	 * menuListIndex[p].
	 */
	protected Integer[] menuListIndex;

	private final String TAG = AdvancedActivity.class.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initSlideMenu(R.layout.advanced,
				TextUtils.concat(getTitle(), " → ",
						getString(R.string.advanced_button_text)));

		menuListIndex = Menu.getInstance().getItemForGroup(
				Menu.MENU_INDEX_ADVANCED);

		ListView listView = (ListView) findViewById(R.id.listMenu);

		ArrayList<HashMap<Integer, Integer>> menulist = createArrayForMenuList();

		ListAdapter adapter = new MenuListAdapter(this, menulist);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent i = new Intent(AdvancedActivity.this, Menu
						.getInstance().getItem(menuListIndex[position]).getActivity());
				startActivity(i);
			}

		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// App mode 0 uses the pref_favourites file and any other mode uses
				// pref_favourites_aero, so each mode keeps its own favourites.
				final SharedPreferences settings = getSharedPreferences(
						(Globals.getInstance().getAppMode() == 0) ? "pref_favourites"
								: "pref_favourites_aero",
						MODE_PRIVATE);
				final SharedPreferences.Editor editor = settings.edit();

				AlertDialog.Builder alertDialog = new AlertDialog.Builder(
						AdvancedActivity.this);
				// The title and button text are chosen when the dialog is built. The click handler
				// checks the key again, so it acts on the stored state at the moment of the click.
				alertDialog
						.setTitle(settings.getAll().containsKey(
								String.valueOf(menuListIndex[position])) ? R.string.remove_from_favourites
								: R.string.add_to_favourites);
				alertDialog.setMessage(Menu.getInstance()
						.getItem(menuListIndex[position]).getTitle().intValue());
				alertDialog.setPositiveButton(settings.getAll().containsKey(
						String.valueOf(menuListIndex[position])) ? R.string.remove
						: R.string.add,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (settings
										.getAll()
										.containsKey(
												String.valueOf(menuListIndex[position]))) {
									editor.remove(String
											.valueOf(menuListIndex[position]));
									Toast.makeText(getApplicationContext(),
											R.string.remove_from_favourites_done,
											Toast.LENGTH_SHORT).show();
								} else {
									// The key is the menu index as a string and the value is the
									// same index as an int; for example index 9 is stored as "9"
									// mapped to 9.
									editor.putInt(
											String.valueOf(menuListIndex[position]),
											menuListIndex[position]);
									Toast.makeText(getApplicationContext(),
											R.string.add_to_favourites_done,
											Toast.LENGTH_SHORT).show();
								}
								// Nothing is written until commit, so Cancel leaves the
								// preferences unchanged.
								editor.commit();
							}
						});
				alertDialog.setNegativeButton(R.string.cancel, null);
				alertDialog.show();

				// Returning true consumes the long press, so the item click listener does not also
				// fire.
				return true;
			}

		});
	}

	@Override
	public void onResume() {
		super.onResume();
		if (stabiProvider.getState() == 3) {
			((ImageView) findViewById(R.id.image_title_status))
					.setImageResource(R.drawable.green);
		} else {
			this.finish();
		}
	}

	/**
	 * Each row map holds the entry's title and icon under Menu.TITLE_FOR_MENU and
	 * Menu.ICO_RESOURCE_ID. Rows follow menuListIndex order, which both click handlers rely on.
	 */
	public ArrayList<HashMap<Integer, Integer>> createArrayForMenuList() {
		ArrayList<HashMap<Integer, Integer>> fillMaps = new ArrayList<HashMap<Integer, Integer>>();

		for (Integer menuItemIndex : menuListIndex) {
			HashMap<Integer, Integer> map = new HashMap<Integer, Integer>();
			map.put(Menu.TITLE_FOR_MENU, Menu.getInstance().getItem(menuItemIndex)
					.getTitle());
			map.put(Menu.ICO_RESOURCE_ID, Menu.getInstance()
					.getItem(menuItemIndex).getIcon());
			fillMaps.add(map);
		}

		return fillMaps;
	}

	// ==========================================================================================
	// HANDLE MESSAGE
	@Override
	public boolean handleMessage(Message msg) {
		// All messages go to BaseActivity; this screen has no profile callback of its own.
		super.handleMessage(msg);
		return true;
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
