/*
 * Base for every screen, which subclasses fill in through hooks. onCreate and onResume make this
 * activity the link's one message handler, and handleMessage turns the link's codes into dialogs,
 * marks, bank changes and screen closing. Subclasses declare parallel arrays of view ids and
 * profile item names, which initDefaultValue pairs index by index with the profile read at
 * connection. A bank change is recorded in pendingBank, requested from the link, and applied only
 * when the acknowledging 150 arrives. The profile-diff menu entry reads the unit's profile under
 * code 151 and lists each item that differs from the original profile.
 */
package com.lanbelor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dorririx.DstabiProfile;
import com.dorririx.Globals;
import com.dorririx.MenuListAdapter;
import com.dorririx.StabiProvider;
import com.exception.IndexOutOfException;
import com.lib.ChangeInProfile;
import com.lib.menu.Menu;
import com.mivaNix.picker.ProgresEx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The shell of every screen: title bar, slide-out favourites, dialogs, banks, basic mode, the
 * original values beside the form items, and the link's messages.
 */
@SuppressWarnings("deprecation")
public class BaseActivity extends Activity implements Handler.Callback {
	/** Reply code of the profile read for the profile diff. */
	private static final int PROFILE_DIFF_CALL_BACK_CODE = 151;
	/**
	 * Menu group of the bank entries, whose item ids are bank indices; it must differ from groups
	 * 5 and 6, which the credits and diff entries use.
	 */
	private static final int GROUP_BANKS = 7;

	protected StabiProvider stabiProvider;
	/**
	 * The profile a subclass is editing; while null, initDefaultValue shows every item as
	 * unchanged.
	 */
	protected DstabiProfile profileCreator;
	protected Map<Integer, View> helpLayount = new HashMap<Integer, View>();

	/**
	 * Created on the main thread, so messages the link posts from its worker threads reach
	 * handleMessage on the UI thread.
	 */
	private final Handler handler = new Handler(this);
	private ProgressDialog readDialog;
	/**
	 * Bank asked for but not yet acknowledged; -1 means none.
	 */
	private int pendingBank = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, which initSlideMenu calls, or the window feature can no
		// longer be requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		stabiProvider = StabiProvider.getInstance(this);
		stabiProvider.setHandler(handler);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The link keeps a single handler, and a screen opened on top took it over; without
		// reclaiming it here, replies would go to that other screen.
		stabiProvider.setHandler(handler);
		View basicMode = findViewById(R.id.image_app_basic_mode);
		if (basicMode != null) basicMode.setVisibility(getAppBasicMode() ? View.VISIBLE : View.GONE);
		// The bank is shown only while connected, taken from Globals, where the last profile read
		// or bank acknowledgement left it.
		if (stabiProvider.getState() == 3) showBank(Globals.getInstance().getActiveBank());
		fillFavourites();
	}

	/** Sets the screen: the title bar with title, the layout and the slide-out favourites list. */
	protected void initSlideMenu(int layout, CharSequence title) {
		setContentView(R.layout.menudrawer);
		getLayoutInflater().inflate(layout, (ViewGroup) findViewById(R.id.content_container), true);
		((TextView) findViewById(R.id.title)).setText(title);
		final View drawer = findViewById(R.id.left_drawer);
		findViewById(R.id.leftMenuOptionMenu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Refilled just before opening, so favourites added on another screen show up.
				if (drawer.getVisibility() != View.VISIBLE) fillFavourites();
				drawer.setVisibility(drawer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		});
		fillFavourites();
	}

	/** Lists the favourites of the current mode in the slide-out list. */
	protected void fillFavourites() {
		ListView list = (ListView) findViewById(R.id.leftMenu);
		if (list == null) return;
		// App mode 0 reads the heli favourites file; any other mode reads the aero one.
		SharedPreferences favourites = getSharedPreferences(
				Globals.getInstance().getAppMode() == 0 ? "pref_favourites" : "pref_favourites_aero", MODE_PRIVATE);
		// Each stored value is a menu index; a value that is not an Integer makes toArray throw.
		listMenu(list, favourites.getAll().values().toArray(new Integer[0]));
	}

	/** Lists the menu entries of indices in list; a tap opens the entry. */
	protected void listMenu(ListView list, final Integer[] indices) {
		ArrayList<HashMap<Integer, Integer>> rows = new ArrayList<HashMap<Integer, Integer>>();
		for (Integer index : indices) {
			HashMap<Integer, Integer> row = new HashMap<Integer, Integer>();
			row.put(Menu.TITLE_FOR_MENU, Menu.getInstance().getItem(index).getTitle());
			row.put(Menu.ICO_RESOURCE_ID, Menu.getInstance().getItem(index).getIcon());
			rows.add(row);
		}
		list.setAdapter(new MenuListAdapter(this, rows));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				findViewById(R.id.left_drawer).setVisibility(View.GONE);
				// indices is captured, so the tapped position maps back to the menu index it was
				// built from.
				startActivity(new Intent(BaseActivity.this, Menu.getInstance().getItem(indices[position]).getActivity()));
			}
		});
	}

	public void showDialogRead() {
		// Created once and reused; it cannot be cancelled, so it stays up until
		// sendInSuccessDialog or an error closes it.
		if (readDialog == null) {
			readDialog = new ProgressDialog(this);
			readDialog.setTitle(R.string.read_data);
			readDialog.setMessage(getString(R.string.read_please_wait));
			readDialog.setCancelable(false);
		}
		readDialog.show();
	}

	public void sendInSuccessDialog() {
		if (readDialog != null && readDialog.isShowing()) readDialog.dismiss();
	}

	public void showInfoBarWrite() {
		// Stays visible until message 4 or an error hides it again.
		findViewById(R.id.notify_text).setVisibility(View.VISIBLE);
	}

	public void sendInSuccessInfo() {
		View notify = findViewById(R.id.notify_text);
		if (notify != null) notify.setVisibility(View.GONE);
	}

	/** Reports a link error; with finishActivity the screen closes too. */
	public void sendInError(boolean finishActivity) {
		sendInSuccessDialog();
		sendInSuccessInfo();
		// The application context lets the toast outlive this activity when finishActivity closes
		// it.
		Toast.makeText(getApplicationContext(), R.string.connection_error, Toast.LENGTH_SHORT).show();
		if (finishActivity) finish();
	}

	/** Reports a fault that the screen can't work with, and closes the screen. */
	public void errorInActivity(int message) {
		sendInSuccessDialog();
		Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
		finish();
	}

	public boolean getAppBasicMode() {
		return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("basic_mode", false);
	}

	/**
	 * Subclasses return view ids here and item names of the same length in getProtocolCode; index
	 * i of one pairs with index i of the other.
	 */
	public int[] getFormItems() {
		return null;
	}

	public String[] getProtocolCode() {
		return null;
	}

	/** The kind of the form items: 1 spinner, 2 checkbox, 3 slider, 4 per item (getDefaultValueTypes). */
	protected int getDefaultValueType() {
		// 0 is none of the kinds, so items get only the equal or not-equal mark and no default
		// text.
		return 0;
	}

	protected int[] getDefaultValueTypes() {
		return null;
	}

	/**
	 * Shows beside each form item the value read at connection, and whether it changed since; the
	 * title's mark follows the whole profile.
	 */
	public void initDefaultValue() {
		int[] formItems = getFormItems();
		// The title mark is refreshed even when the screen has no form items.
		if (profileCreator != null) checkChange(profileCreator);
		DstabiProfile original = ChangeInProfile.getInstance().getOriginalProfile();
		if (formItems == null || original == null) return;
		for (int i = 0; i < formItems.length; i++) {
			DstabiProfile.ProfileItem originalItem = original.getProfileItemByName(getProtocolCode()[i]);
			View view = findViewById(formItems[i]);
			if (originalItem == null || view == null) continue;
			int type = getDefaultValueType() == 4 ? getDefaultValueTypes()[i] : getDefaultValueType();
			if (type == 3) {
				// A 16-bit value keeps its high byte in the item of the same name + H.
				DstabiProfile.ProfileItem high = original.getProfileItemByName(getProtocolCode()[i] + "H");
				((ProgresEx) view).setOriginalValue(originalItem.getValueInteger()
						+ (high == null ? 0 : high.getValueInteger() << 8));
				continue;
			}
			// The default text view is found by naming convention: the form item's id name plus
			// "_default"; an item without one is skipped.
			TextView defaultView = (TextView) findViewById(getResources().getIdentifier(
					getResources().getResourceEntryName(formItems[i]) + "_default", "id", getPackageName()));
			if (defaultView == null) continue;
			if (type == 1) {
				Spinner spinner = (Spinner) view;
				try {
					// Shows the spinner entry at value - minimum; for instance RECEIVER, minimum
					// 65, with value 68 gives index 3, the fourth entry. A value outside the
					// spinner falls back to the raw number.
					defaultView.setText(String.valueOf(spinner.getItemAtPosition(
							originalItem.getValueForSpinner(spinner.getCount()))));
				} catch (IndexOutOfException e) {
					defaultView.setText(String.valueOf(originalItem.getValueInteger()));
				}
			} else if (type == 2) {
				defaultView.setText(originalItem.getValueForCheckBox() ? R.string.yes : R.string.no);
			}
			DstabiProfile.ProfileItem current = profileCreator == null ? null
					: profileCreator.getProfileItemByName(getProtocolCode()[i]);
			// Compared with equals, because boxed Integers above 127 are not shared objects and ==
			// could report equal values as different.
			boolean same = current == null || current.getValueInteger().equals(originalItem.getValueInteger());
			defaultView.setCompoundDrawablesWithIntrinsicBounds(same ? R.drawable.equals : R.drawable.not_equal, 0, 0, 0);
		}
	}

	/** Takes the active bank from the profile and shows it in the title. */
	public boolean checkBankNumber(DstabiProfile profile) {
		// Shown before checking, so the title's bank follows the profile even when nothing
		// changed.
		showBank(profile.getActiveBank());
		return checkChange(profile);
	}

	/** Makes bank the app's active bank and shows it in the title. */
	private void showBank(int bank) {
		Globals.getInstance().setActiveBank(bank);
		TextView banks = (TextView) findViewById(R.id.title_banks);
		// Displayed 1-based: bank 0 shows as the short code followed by 1.
		if (banks != null) banks.setText(getString(R.string.bank_short_code) + (bank + 1));
	}

	/** Marks in the title whether the profile differs from the one read at connection. */
	public boolean checkChange(DstabiProfile profile) {
		// With no original profile, diff is empty, so the mark shows equal.
		boolean changed = !diff(profile).isEmpty();
		ImageView saved = (ImageView) findViewById(R.id.image_title_saved);
		if (saved != null) saved.setImageResource(changed ? R.drawable.not_equal : R.drawable.equals);
		return changed;
	}

	/** The names of the items whose value differs from the original profile. */
	private ArrayList<String> diff(DstabiProfile profile) {
		ArrayList<String> changes = new ArrayList<String>();
		DstabiProfile original = ChangeInProfile.getInstance().getOriginalProfile();
		if (original == null) return changes;
		for (DstabiProfile.ProfileItem item : profile.getItems()) {
			DstabiProfile.ProfileItem was = original.getProfileItemByName(item.getName());
			// Items missing from the original are skipped; each entry reads e.g. "RANGE_AIL: 110 →
			// 120", in the profile's item order.
			if (was != null && !was.getValueInteger().equals(item.getValueInteger())) {
				changes.add(item.getName() + ": " + was.getValueInteger() + " → " + item.getValueInteger());
			}
		}
		return changes;
	}

	public void showConfirmDialog(int message) {
		showConfirmDialog(getString(message));
	}

	public void showConfirmDialog(String message) {
		new AlertDialog.Builder(this).setMessage(message).setPositiveButton(R.string.ok, null).show();
	}

	public void showConfirmDialogWithCancel(int message, DialogInterface.OnClickListener ok,
			DialogInterface.OnClickListener cancel) {
		new AlertDialog.Builder(this).setMessage(message).setPositiveButton(R.string.ok, ok)
				.setNegativeButton(R.string.cancel, cancel).show();
	}

	public boolean isEnableChangeBank() {
		return true;
	}

	/** The title's bank control: opens the bank chooser. */
	public void changeBankOpenDialog(View v) {
		// Ignored unless the subclass allows bank changes and the link is connected (state 3).
		if (!isEnableChangeBank() || stabiProvider.getState() != 3) return;
		new AlertDialog.Builder(this).setTitle(R.string.bank_choice_title)
				.setSingleChoiceItems(R.array.bank_values, Globals.getInstance().getActiveBank(),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								changeBank(which);
							}
						})
				.show();
	}

	private void changeBank(int bank) {
		// Picking the current bank sends nothing.
		if (bank == Globals.getInstance().getActiveBank()) return;
		beforeChangeBank(bank);
		// Set before the request so that the 150 acknowledgement, which handleMessage gets later,
		// finds the bank to apply.
		pendingBank = bank;
		stabiProvider.changeBank(bank);
	}

	protected void beforeChangeBank(int bank) {
	}

	protected void afterChangeBank(int bank) {
	}

	protected void createBanksSubMenu(android.view.Menu menu) {
		android.view.SubMenu banks = menu.addSubMenu(R.string.banks);
		String[] names = getResources().getStringArray(R.array.bank_values);
		for (int i = 0; i < names.length; i++) {
			// Item id and order are the bank index, which onOptionsItemSelected passes to
			// changeBank.
			banks.add(GROUP_BANKS, i, i, names[i]);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		menu.add(6, 55, 0, R.string.profile_diff);
		menu.add(5, 5, 0, R.string.credits);
		if (isEnableChangeBank()) createBanksSubMenu(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getGroupId() == 6 && item.getItemId() == 55) {
			// The reply comes back under code 151 and handleMessage hands it to showProfileDiff.
			stabiProvider.getProfile(PROFILE_DIFF_CALL_BACK_CODE);
			return true;
		}
		if (item.getGroupId() == 5 && item.getItemId() == 5) {
			showConfirmDialog(getString(R.string.author) + "\n" + getString(R.string.author_name));
			return true;
		}
		// While not connected, bank entries fall through to the superclass.
		if (item.getGroupId() == GROUP_BANKS && stabiProvider.getState() == 3) {
			changeBank(item.getItemId());
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void showProfileDiff(byte[] data) {
		DstabiProfile profile = new DstabiProfile(data);
		// A read whose length does not match its mode's table, or whose mode byte is unknown, is
		// reported as a damaged profile.
		if (!profile.isValid()) {
			showConfirmDialog(R.string.damage_profile);
			return;
		}
		ArrayList<String> changes = diff(profile);
		new AlertDialog.Builder(this).setTitle(R.string.profile_diff)
				.setMessage(changes.isEmpty() ? getString(R.string.no_diff) : android.text.TextUtils.join("\n", changes))
				.setPositiveButton(R.string.ok, null).show();
	}

	/**
	 * The link's messages: 1 state changed, 3 error or time-out, 4 write acknowledged, 150 reload
	 * (after a bank change); other codes are ignored.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			// Message 1 comes both on connecting and on losing the link; only a state other than 3
			// is treated as loss, which marks the status red and closes the screen.
			if (stabiProvider.getState() != 3) {
				ImageView status = (ImageView) findViewById(R.id.image_title_status);
				if (status != null) status.setImageResource(R.drawable.red);
				sendInError(true);
			}
			break;
		case 3:
			sendInError(true);
			break;
		case 4:
			sendInSuccessInfo();
			break;
		case 150:
			// 150 also arrives after every connect as a reload; it acts only on a pending bank
			// change and clears it, so a later reload does not apply it again.
			if (pendingBank >= 0) {
				int bank = pendingBank;
				pendingBank = -1;
				showBank(bank);
				afterChangeBank(bank);
			}
			break;
		case PROFILE_DIFF_CALL_BACK_CODE:
			// Only a reply carrying a payload is shown.
			if (msg.getData().containsKey("data")) showProfileDiff(msg.getData().getByteArray("data"));
			break;
		default:
			break;
		}
		// Returning true marks every message as handled, so the Handler's own handleMessage is
		// never run.
		return true;
	}
}
