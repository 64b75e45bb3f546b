/*
 * Shows the governor submenu as a list built from one Menu group and opens the chosen entry's
 * activity. menuListIndex holds the Menu item ids in list order. The adapter data, the click
 * handler and the long-click handler all map a list position to an item through it. A long press
 * adds or removes the entry in a favourites preferences file chosen by app mode. handleMessage
 * repaints the connection icon and reports errors or success from provider messages.
 */
package com.lanbelor.heli.governorthr;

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

public class GovernorThrActivity extends BaseActivity {

	@SuppressWarnings("unused")
	private final String TAG = "SettingsActivity";
	
	/**
	 * Menu item ids in display order. It is filled in onCreate before the adapter is built,
	 * because createArrayForMenuList iterates it.
	 */
	protected Integer[] menuListIndex;

	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initSlideMenu(R.layout.main, TextUtils.concat(getTitle(), " → ", getString(R.string.governor_thr)));
        
        menuListIndex = Menu.getInstance().getItemForGroup(Menu.MENU_INDEX_GOVERNOR_THR);
        
        ListView menuList = findViewById(R.id.listMenu);
        // The adapter data is built from menuListIndex, so list positions line up with that array.
        menuList.setAdapter(new MenuListAdapter(GovernorThrActivity.this, createArrayForMenuList()));
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
           @Override
            public void onItemClick(AdapterView<?> adapterView, View itemClicked, int position, long id) {
                        //2 aktivnosti mogu u offline modu aktivirati, ostali ne mogu 
                        if (position == 0 || position == 1 || stabiProvider.getState() == 3) {
                            // Positions 0 and 1 open even without a connection; any other position
                            // needs provider state 3, otherwise a toast is shown instead. The
                            // position indexes menuListIndex to find the activity class of that
                            // Menu item.
                            Intent in = new Intent(GovernorThrActivity.this, Menu.getInstance().getItem(menuListIndex[position]).getActivity());
                            startActivity(in);
                        } else {
                            Toast toast = Toast.makeText(getApplicationContext(), R.string.must_first_connect_to_device, Toast.LENGTH_SHORT);
                            toast.show();
                        }
                }
        });
        
        menuList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			public boolean onItemLongClick(AdapterView<?> adapterView,
					View view, final int position, long id) {
				
				//u zavisnosti da li je normalan ili aero mod biramo koji preference koristimo za favorite
				final SharedPreferences prefs = getSharedPreferences(Globals.getInstance().getAppMode() == 0 ? "pref_favourites" : "pref_favourites_aero", MODE_PRIVATE);
				// The editor is created on each long press and committed only when the positive
				// button is pressed; Cancel discards it.
				final SharedPreferences.Editor editor = prefs.edit();

                        // Title and button text depend on whether the item id is already a key, so
                        // one dialog serves both add and remove.
                        AlertDialog alertDialog = new AlertDialog.Builder(GovernorThrActivity.this)
                            .setTitle((prefs.getAll().containsKey(String.valueOf(menuListIndex[position])) ? R.string.remove_from_favourites : R.string.add_to_favourites))
                            .setMessage(Menu.getInstance().getItem(menuListIndex[position]).getTitle())

                                .setPositiveButton((prefs.getAll().containsKey(String.valueOf(menuListIndex[position])) ? R.string.remove : R.string.add),  new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which)
                                    {                                                   
                                            // Membership is checked again at click time, so the
                                            // action follows what is stored when the button is
                                            // pressed.
                                            if(prefs.getAll().containsKey(String.valueOf(menuListIndex[position]))) {
                                                    editor.remove(String.valueOf(menuListIndex[position]));
                                                    Toast toast = Toast.makeText(getApplicationContext(), R.string.remove_from_favourites_done, Toast.LENGTH_SHORT);
                                                    toast.show();
                                            } else {                                                      
                                                    // The key is the menu item id as text and the value
                                                    // is the same id as an int; for example, id 42 is
                                                    // stored as "42" → 42.
                                                    editor.putInt(String.valueOf(menuListIndex[position]), menuListIndex[position]);
                                                    Toast toast = Toast.makeText(getApplicationContext(), R.string.add_to_favourites_done, Toast.LENGTH_SHORT);
                                                    toast.show();
                                            }
                                            // commit writes synchronously, so the change is on
                                            // disk before the dialog closes.
                                            editor.commit();
                                    }
                                })
                                .setNegativeButton(R.string.cancel, null)
                                .show();
				// Returning true consumes the long press, so no normal item click follows it.
				return true;
			}
		});
	}

	@SuppressWarnings("ConstantConditions")
	@Override
	public void onResume() {
        super.onResume();
        ImageView stateTitle = findViewById(R.id.image_title_status);
        // The icon only shows the state; unlike the form screens, this menu stays open when
        // disconnected.
        if (stabiProvider.getState() == 3) {
            stateTitle.setImageResource(R.drawable.green);
        } else {
            stateTitle.setImageResource(R.drawable.red);
        }
	}
	
	/**
     * Create array from MenuList for HashMap.
     * @return 
     */
    public ArrayList<HashMap<Integer, Integer>> createArrayForMenuList() {
        // One map per id in menuListIndex, in the same order, each holding a title and an icon
        // resource id under the Menu keys.
        ArrayList<HashMap<Integer, Integer>> menuArray = new ArrayList<HashMap<Integer, Integer>>();
        for( Integer uid: menuListIndex) {
            HashMap<Integer, Integer> temp_map = new HashMap<Integer, Integer>();
            temp_map.put(Menu.TITLE_FOR_MENU, Menu.getInstance().getItem(uid).getTitle());
            temp_map.put(Menu.ICO_RESOURCE_ID, Menu.getInstance().getItem(uid).getIcon());
            menuArray.add(temp_map);
        }
        return menuArray;
    }
    
    @Override
    public boolean handleMessage(Message message) {
    	switch (message.what) {
	    	case 3:
	    		sendInError(false);
	    		break;
	    	case 4:
	    		sendInSuccessInfo();
	    		break;
	    	// Message 1 rereads the provider state and repaints the status icon, and reports an
	    	// error when the state is not 3.
	    	case 1:
	    		if(stabiProvider.getState() != 3 ) {
	    			sendInError(false);
	    			((ImageView) findViewById(R.id.image_title_status)).setImageResource(R.drawable.red);
	    		} else {
	    			((ImageView) findViewById(R.id.image_title_status)).setImageResource(R.drawable.green);
	    		}
	    	break;
	    	default:
	    		// Codes not handled above go to the base class.
	    		super.handleMessage(message);
    	}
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
