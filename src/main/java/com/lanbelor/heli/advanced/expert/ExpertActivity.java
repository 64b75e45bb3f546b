/*
 * Lists the menu entries of the advanced-expert group and opens the activity of whichever entry is
 * tapped. menuListIndex, loaded from the Menu singleton, links list positions to menu item
 * indices; createArrayForMenuList turns it into rows of title and icon resources for
 * MenuListAdapter. A long press opens a dialog that adds the entry to or removes it from a
 * favourites SharedPreferences file chosen by app mode. onResume only keeps the screen open while
 * the device state is 3.
 */
package com.lanbelor.heli.advanced.expert;

import android.app.AlertDialog;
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

public class ExpertActivity extends BaseActivity
{
	private final String TAG = ExpertActivity.class.getSimpleName();

	/**
	 * Position p in the list corresponds to menuListIndex[p], because createArrayForMenuList walks
	 * this array in order.
	 */
	protected Integer[] menuListIndex;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		CharSequence title = TextUtils.concat(
				getTitle(), // @formatter:off
				" → ",
				getString(R.string.advanced_expert)
			); //@formatter:on

		initSlideMenu(R.layout.stabi, title);

		// This must be set before createArrayForMenuList runs, because that method iterates over
		// it.
		menuListIndex = Menu.getInstance().getItemForGroup(Menu.MENU_INDEX_ADVANCED_EXPERT);

		final ListView list = (ListView) findViewById(R.id.listMenu);
		MenuListAdapter adapter = new MenuListAdapter(this, createArrayForMenuList());
		list.setAdapter(adapter);

		// Short click oeffnet die Activity des Menuepunkts
		list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
			{
				// The tapped position is mapped through menuListIndex to a menu item, whose
				// activity class becomes the Intent target.
				Intent intent = new Intent(ExpertActivity.this, Menu.getInstance().getItem(menuListIndex[position])
						.getActivity());
				startActivity(intent);
			}
		});

		// Long click speichert in favoriten bzw. entfernt daraus
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int position, long arg3)
			{
				// App mode 0 uses "pref_favourites"; any other mode uses "pref_favourites_aero",
				// so each mode keeps its own favourites.
				final SharedPreferences favourites = getSharedPreferences(
						Globals.getInstance().getAppMode() == 0 ? "pref_favourites"
								: "pref_favourites_aero", MODE_PRIVATE);
				final SharedPreferences.Editor editor = favourites.edit();

				new AlertDialog.Builder(ExpertActivity.this)
						.setTitle(R.string.add_to_favourites)
						.setMessage(Menu.getInstance().getItem(menuListIndex[position]).getTitle())
						.setPositiveButton(
								favourites.getAll()
										.containsKey(String.valueOf(menuListIndex[position])) ? R.string.remove
										: R.string.add, new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which)
									{
										// Membership is checked again at click time instead of
										// reusing the label decision.
										if (favourites.getAll().containsKey(String.valueOf(menuListIndex[position])))
										{
											editor.remove(String.valueOf(menuListIndex[position]));
											Toast.makeText(getApplicationContext(),
													R.string.remove_from_favourites_done, Toast.LENGTH_SHORT).show();
										}
										else
										{
											// The key is the menu index as a string, and the value
											// is the same index; for example, index 12 is stored
											// as "12" → 12.
											editor.putInt(String.valueOf(menuListIndex[position]),
													menuListIndex[position]);
											Toast.makeText(getApplicationContext(), R.string.add_to_favourites_done,
													Toast.LENGTH_SHORT).show();
										}

										// commit writes the preferences synchronously; without it,
										// neither the add nor the remove is saved.
										editor.commit();
									}
								}).setNegativeButton(R.string.cancel, null).show();

				return true;
			}
		});
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// No profile is read on this screen, so a connected state only turns the status icon
		// green.
		if (stabiProvider.getState() == 3)
		{
			ImageView connectImage = (ImageView) findViewById(R.id.image_title_status);
			connectImage.setImageResource(R.drawable.green);
		}
		else
			this.finish();
	}

	public ArrayList<HashMap<Integer, Integer>> createArrayForMenuList()
	{
		ArrayList<HashMap<Integer, Integer>> result = new ArrayList<HashMap<Integer, Integer>>();

		// The loop adds one map per menu index, in menuListIndex order, holding that item's title
		// and icon resource ids under the Menu key constants.
		for (int i : menuListIndex)
		{
			HashMap<Integer, Integer> item = new HashMap<Integer, Integer>();
			item.put(Menu.TITLE_FOR_MENU, Menu.getInstance().getItem(i).getTitle());
			item.put(Menu.ICO_RESOURCE_ID, Menu.getInstance().getItem(i).getIcon());

			result.add(item);
		}

		return result;
	}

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
