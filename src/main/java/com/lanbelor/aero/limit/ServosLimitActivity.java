/*
 * Shows a list of menu entries chosen by the profile's vehicle type, opens an entry's activity on
 * tap and toggles it as a favourite on long press. onResume checks the connection and requests the
 * profile under callback code 0x10 every time. handleMessage parses the reply into profileCreator,
 * picks the menu group into menuListIndex, and rebuilds the list adapter and both listeners from
 * it. menuListIndex is shared by the adapter builder and the click handlers, so list position n
 * maps to menuListIndex[n].
 */
package com.lanbelor.aero.limit;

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

import com.dorririx.DstabiProfile;
import com.dorririx.Globals;
import com.dorririx.MenuListAdapter;
import com.lib.menu.Menu;
import com.lanbelor.BaseActivity;
import com.lanbelor.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ServosLimitActivity extends BaseActivity {

    private final int PROFILE_CALL_BACK_CODE = 0x10;
    /**
     * Menu item indexes in list order; null until the first valid profile reply, and unchanged if
     * a later reply is invalid.
     */
    protected Integer[] menuListIndex;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list is filled only when the profile reply arrives, not here.
        initSlideMenu(R.layout.servos_limit, TextUtils.concat(getTitle(), " \u2192 ", getString(R.string.limits)));
    }

    private void initGuiByProfileString(byte[] profileByte) {
        profileCreator = new DstabiProfile(profileByte);
        if (!profileCreator.isValid()) {
            errorInActivity(R.string.damage_profile);
            return;
        }

        // TYPE 66 selects MENU_INDEX_SERVOLIMIT_WING; any other value selects the plain servo
        // limit group.
        int vehicleType = profileCreator.getProfileItemByName("TYPE").getValueInteger();
        // model type 66 uses the wing servo limit menu
        if (vehicleType == 66) {
            menuListIndex = Menu.getInstance().getItemForGroup(Menu.MENU_INDEX_SERVOLIMIT_WING);
        } else {
            menuListIndex = Menu.getInstance().getItemForGroup(Menu.MENU_INDEX_SERVOLIMIT);
        }
        ListView listMenu = (ListView) findViewById(R.id.listMenu);
        // Must run after menuListIndex is set above, since createArrayForMenuList iterates it.
        ArrayList<HashMap<Integer, Integer>> menuItem = createArrayForMenuList();
        MenuListAdapter mSchedule = new MenuListAdapter(this, menuItem);
        listMenu.setAdapter(mSchedule);
        listMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int position, long lng) {
                // The position maps through menuListIndex to a global menu item; for example,
                // position 0 opens the activity of the item at menuListIndex[0].
                Intent i = new Intent(ServosLimitActivity.this, Menu.getInstance().getItem(menuListIndex[position]).getActivity());
                startActivity(i);
            }
        });
        listMenu.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapter, View v, final int position, long lng) {
                // Favourites are kept in separate preference files per app mode: mode 0 uses
                // "pref_favourites", any other mode uses "pref_favourites_aero".
                final SharedPreferences shareFav = getSharedPreferences(((Globals.getInstance().getAppMode() == 0) ? "pref_favourites" : "pref_favourites_aero"), MODE_PRIVATE);
                final SharedPreferences.Editor favEditor = shareFav.edit();
                // The title and positive button depend on whether the item's index is already a
                // key, so the dialog offers remove for a favourite and add otherwise.
                new AlertDialog.Builder(ServosLimitActivity.this).setTitle((shareFav.getAll().containsKey(String.valueOf(menuListIndex[position]))) ? R.string.remove_from_favourites : R.string.add_to_favourites).setMessage(Menu.getInstance().getItem(menuListIndex[position]).getTitle()).setPositiveButton((shareFav.getAll().containsKey(String.valueOf(menuListIndex[position]))) ? R.string.remove : R.string.add, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // Membership is checked again at click time, so the action follows the
                        // stored state even if it changed while the dialog was open.
                        if (shareFav.getAll().containsKey(String.valueOf(menuListIndex[position]))) {
                            favEditor.remove(String.valueOf(menuListIndex[position]));
                            Toast.makeText(getApplicationContext(), R.string.remove_from_favourites_done, Toast.LENGTH_SHORT).show();
                        } else {
                            // The key is the index as text and the value is the same index; for
                            // example, item 12 is stored as "12" → 12.
                            favEditor.putInt(String.valueOf(menuListIndex[position]), menuListIndex[position]);
                            Toast.makeText(getApplicationContext(), R.string.add_to_favourites_done, Toast.LENGTH_SHORT).show();
                        }
                        // commit writes synchronously on the UI thread; without it neither the add
                        // nor the remove is saved.
                        favEditor.commit();
                    }

                }).setNegativeButton(R.string.cancel, null).show();

                // Returning true consumes the long press.
                return true;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Any state other than 3 closes the screen.
        if (stabiProvider.getState() == 3) {
            ImageView connectedStatus = (ImageView) findViewById(R.id.image_title_status);
            connectedStatus.setImageResource(R.drawable.green);
            // The profile is re-read on every resume, so returning from a child screen rebuilds
            // the list from current data.
            initConfiguration();
        } else
            finish();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void initConfiguration() {
        showDialogRead();
        stabiProvider.getProfile(PROFILE_CALL_BACK_CODE);
    }

    /**
     * Builds one map per index holding title and icon ids under Menu keys; an empty group gives an
     * empty list.
     */
    public ArrayList<HashMap<Integer, Integer>> createArrayForMenuList() {
        ArrayList<HashMap<Integer, Integer>> menu = new ArrayList<HashMap<Integer, Integer>>();
        HashMap<Integer, Integer> map;
        for (Integer v : menuListIndex) {
            map = new HashMap<Integer, Integer>();
            map.put(Menu.TITLE_FOR_MENU, Menu.getInstance().getItem(v).getTitle());
            map.put(Menu.ICO_RESOURCE_ID, Menu.getInstance().getItem(v).getIcon());
            menu.add(map);
        }
        return menu;
    }

    @Override
    public boolean handleMessage(Message msg) {
        Bundle b;
        switch (msg.what) {

            // Only a reply carrying "data" rebuilds the list; all other messages go to the base
            // class.
            case PROFILE_CALL_BACK_CODE:
                b = msg.getData();
                if (b.containsKey("data")) {
                    initGuiByProfileString(b.getByteArray("data"));
                    sendInSuccessDialog();
                    initDefaultValue();
                }
                break;
            default:
                super.handleMessage(msg);
                break;
        }
        return true;
    }
}
