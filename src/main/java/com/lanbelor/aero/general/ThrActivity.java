/*
 * Shows the throttle submenu: a list of the MENU_THR group's entries, where a tap opens the
 * entry's activity and a long press adds it to or removes it from a favourites store. onCreate
 * loads the group's item ids into menuListIndex. createArrayForMenuList and both click handlers
 * read that array by list position, so list rows and array entries must stay in the same order.
 * The title status icon is set green or red from stabiProvider's state, both in onResume and when
 * handleMessage receives message 1.
 */
package com.lanbelor.aero.general;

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
import android.widget.ListView;
import android.widget.Toast;

import com.dorririx.Globals;
import com.dorririx.MenuListAdapter;
import com.lib.menu.Menu;
import com.lanbelor.BaseActivity;
import com.lanbelor.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ThrActivity extends BaseActivity
{
	private final String TAG = ThrActivity.class.getSimpleName();

	/**
	 * Menu item ids for this screen in display order, so a list position maps to
	 * menuListIndex[position]; it must be filled before the adapter is built.
	 */
	protected Integer[] menuListIndex;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		initSlideMenu(R.layout.main, TextUtils.concat(getTitle(), " → ", getString(R.string.throttle)));

		// Must run before createArrayForMenuList, which iterates this array and would fail on a
		// null one.
		menuListIndex = Menu.getInstance().getItemForGroup(Menu.MENU_THR);

		ListView menuList = (ListView) findViewById(R.id.listMenu);
		MenuListAdapter menuListAdapter = new MenuListAdapter(this, createArrayForMenuList());
		menuList.setAdapter(menuListAdapter);
		// OnClick w widoku listy.
		menuList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
			{
				// Rows at positions 0 and 1 always open; any other row opens only while
				// stabiProvider reports state 3, and otherwise only a toast is shown.
				if (position == 0 || position == 1 || stabiProvider.getState() == 3)
				{
					// The target activity class comes from the Menu item stored under the id at
					// this position.
					Intent callActivity = new Intent(ThrActivity.this, Menu.getInstance().getItem(menuListIndex[position]).getActivity());
					startActivity(callActivity);
				}
				else
				{
					Toast.makeText(getApplicationContext(), R.string.must_first_connect_to_device,
								   Toast.LENGTH_SHORT).show();
				}
			}
		});

		// OnLongClick w widoku listy
		menuList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			// Favourites live in one of two preference files picked by app mode: mode 0 uses
			// pref_favourites and any other mode uses pref_favourites_aero. Each entry is keyed by
			// the menu id as a string and stores the id itself as an int.
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id)
			{
				//Dodawanie/usuwanie z ulubionych
				final SharedPreferences sharedPreferences = getSharedPreferences(
						(Globals.getInstance().getAppMode() == 0 ? "pref_favourites" :
								"pref_favourites_aero"), MODE_PRIVATE);
				final SharedPreferences.Editor editor = sharedPreferences.edit();

				// The dialog title and the positive button both depend on whether the id key
				// already exists, so one dialog serves for both adding and removing.
				new AlertDialog.Builder(ThrActivity.this).setTitle(
						(sharedPreferences.getAll().containsKey(String.valueOf(menuListIndex[position])) ?
								R.string.remove_from_favourites : R.string.add_to_favourites)).setMessage(
						Menu.getInstance().getItem(menuListIndex[position]).getTitle()).setPositiveButton(
						(sharedPreferences.getAll().containsKey(String.valueOf(menuListIndex[position])) ?
								R.string.remove : R.string.add),
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								// Membership is checked again when the button is pressed, so the
								// action follows the stored state at that moment rather than the
								// state when the dialog was built.
								if (sharedPreferences.getAll().containsKey(String.valueOf(menuListIndex[position])))
								{
									// Usuwanie.
									editor.remove(String.valueOf(menuListIndex[position]));
									Toast.makeText(getApplicationContext(), R.string.remove_from_favourites_done,
												   Toast.LENGTH_SHORT).show();
								}
								else
								{
									// Dodawanie.
									editor.putInt(String.valueOf(menuListIndex[position]), menuListIndex[position]);
									Toast.makeText(getApplicationContext(), R.string.add_to_favourites_done,
												   Toast.LENGTH_SHORT).show();
								}
								// commit writes synchronously; until it runs, the removal or
								// insertion exists only in the editor.
								editor.commit();
							}
						}).setNegativeButton(R.string.cancel, null).show();
				// Returning true consumes the long press, so the ordinary item click is not also
				// delivered.
				return true;
			}
		});
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Zaznaczamy stan połączenia
		if (stabiProvider.getState() == 3)
		{
			ImageView titleStatus = (ImageView) findViewById(R.id.image_title_status);
			titleStatus.setImageResource(R.drawable.green);

		}
		else
		{
			ImageView titleStatus = (ImageView) findViewById(R.id.image_title_status);
			titleStatus.setImageResource(R.drawable.red);
		}
	}

	/**
	 * Builds one map per id in menuListIndex, keyed by Menu.TITLE_FOR_MENU and
	 * Menu.ICO_RESOURCE_ID and holding the item's title and icon values, in array order. An empty
	 * group yields an empty list.
	 */
	public ArrayList<HashMap<Integer, Integer>> createArrayForMenuList()
	{
		ArrayList<HashMap<Integer, Integer>> returnArray = new ArrayList<HashMap<Integer, Integer>>();

		for (final Integer id : menuListIndex)
		{
			HashMap<Integer, Integer> item = new HashMap<Integer, Integer>();
			item.put(Menu.TITLE_FOR_MENU, Menu.getInstance().getItem(id).getTitle());
			item.put(Menu.ICO_RESOURCE_ID, Menu.getInstance().getItem(id).getIcon());

			returnArray.add(item);
		}

		return returnArray;
	}

	/**
	 * Message 1 rechecks the state: anything other than 3 reports an error through
	 * sendInError(false) and shows the red icon, while state 3 shows the green one. Messages 3 and
	 * 4 go to sendInError and sendInSuccessInfo, and any other message goes to the base class; the
	 * method always returns true.
	 */
	@Override
	public boolean handleMessage(Message msg)
	{
		switch (msg.what)
		{
			case 1:
				if (stabiProvider.getState() != 3)
				{
					sendInError(false);
					ImageView titleStatus = (ImageView) findViewById(R.id.image_title_status);
					titleStatus.setImageResource(R.drawable.red);
				}
				else
				{
					ImageView titleStatus = (ImageView) findViewById(R.id.image_title_status);
					titleStatus.setImageResource(R.drawable.green);
				}
				break;
			// Błąd połączenia
			case 3:
				sendInError(false);
				break;
			case 4:
				sendInSuccessInfo();
				break;
			default:
				super.handleMessage(msg);
				break;
		}
		return true;
	}

	/**
	 * onStart and onStop only delegate to the base class.
	 */
	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}


}
