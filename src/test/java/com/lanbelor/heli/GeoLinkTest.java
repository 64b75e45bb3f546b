/*
 * Tests the GeoLink screens, each opened by its place in the main menu. The info screen shows link
 * status from setGeoLink and setGeoLinkSensor. The module screen shows serial and inclination and
 * starts calibration after a confirm. The FORMS screens show seeded values and send one change.
 * Other tests check that a short stat reply is skipped and that each link state changes the status
 * fields, with the not-connected state closing the screen and showing a toast.
 */
package com.lanbelor.heli;

import static com.lanbelor.Screens.text;
import static com.lanbelor.UnitConnection.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.lanbelor.R;
import com.lanbelor.Screens;
import com.lanbelor.WithUnit;
import com.lib.menu.Menu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GeoLinkTest extends WithUnit {
	/** Per GeoLink form screen: its place in the launcher's menu, view id, item, the unit's value, how it shows, the value after one + or click. */
	private static final Object[][] FORMS = {
			{ 1, R.id.geolink_enable, "GPS_ENABLE", 1, "true", 0 },
			{ 4, R.id.geolink_aid_alim, "GPS_ALT_EN", 0, "false", 1 },
			{ 4, R.id.geolink_aid_altlim, "GPS_ALT_LIM", 100, "100 m", 101 },
			{ 4, R.id.geolink_aid_colpit, "STABI_COL", 40, "40 %", 41 },
			{ 5, R.id.geolink_aid_vcor, "GPS_VER_GAIN", 50, "50%", 51 },
			{ 6, R.id.geolink_aid_poshod, "GPS_HOLD_EN", 0, "false", 1 },
			{ 7, R.id.geolink_aid_rth, "GPS_HOME_EN", 0, "false", 1 },
			{ 8, R.id.geolink_aid_altret, "GPS_ALT_LOW", 148, "20 m", 149 },
	};

	public GeoLinkTest() {
		super(0);
	}

	/**
	 * Places are positions in the main menu list: 2 is info, 3 the module screen, and FORMS uses 1
	 * and 4 to 8, so a change in menu order shifts every test.
	 */
	private ActivityController<? extends Activity> open(int place) {
		return Screens.open(connection, Menu.MENU_INDEX_MAIN, place);
	}

	@Test
	public void showsTheLinkAndModuleLiveAndSendsEachAidsChange() {
		// The seeded fields surface as text: link state 2 as the fix string, 9 as "9", 15 as "1.5
		// m", 2350 as "23.5 m" and 1234 as "123.4 °".
		connection.unit.setGeoLink(2, 9, 15, 2350, 1234);
		connection.unit.setGeoLinkSensor(1050, 0);
		Activity info = open(2).get();
		// The heading is awaited first as the sign that a reply has arrived, and the other fields
		// are then asserted directly.
		waitFor(() -> text(info, R.id.geolink_info_head).equals("123.4 °"));
		assertEquals(info.getString(R.string.geolink_link_confix), text(info, R.id.geolink_info_link));
		assertEquals("1.0.4", text(info, R.id.geolink_info_version));
		assertEquals("9", text(info, R.id.geolink_info_sats));
		assertEquals("1.5 m", text(info, R.id.geolink_info_prec));
		assertEquals("23.5 m", text(info, R.id.geolink_info_altitude));

		Activity module = open(3).get();
		// The sensor values show as "36.7°" for X and "0.0°" for Y once the module screen has read
		// them.
		waitFor(() -> text(module, R.id.geolink_mod_incx).equals("36.7°"));
		assertEquals("11-22-33-44-55", text(module, R.id.geolink_mod_sn));
		assertEquals("0.0°", text(module, R.id.geolink_mod_incy));
		module.findViewById(R.id.geolink_mod_cal).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The calibrate button must turn disabled after the dialog's positive button is clicked.
		waitFor(() -> !module.findViewById(R.id.geolink_mod_cal).isEnabled());

		// All form items are seeded up front; place 4 holds three rows, so one screen is opened
		// three times.
		for (Object[] row : FORMS) connection.unit.set((String) row[2], (Integer) row[3]);
		for (Object[] row : FORMS) {
			ActivityController<? extends Activity> screen = open((Integer) row[0]);
			View view = screen.get().findViewById((Integer) row[1]);
			Screens.read();
			// Form values arrive after the screen opens, so the text is awaited rather than
			// asserted; GPS_ALT_LOW 148, for example, must show as "20 m".
			waitFor(() -> row[4].equals(Screens.shown(view)));
			Screens.change(view);
			waitFor(() -> connection.unit.get((String) row[2]) == (Integer) row[5]);
			screen.pause().stop().destroy();
		}
	}

	/** A stat reply too short to read is skipped, and the next one shows. */
	@Test
	public void skipsAShortStatReply() {
		connection.unit.setGeoLink(2, 9, 15, 2350, 1234);
		Activity info = open(2).get();
		waitFor(() -> text(info, R.id.geolink_info_altitude).equals("23.5 m"));
		// A hand-built reply whose data holds only 10 bytes goes straight to the screen's
		// Handler.Callback; it must be skipped without throwing, and the next reading 3350 then
		// shows as "33.5 m".
		Message reply = Message.obtain(null, 29);
		reply.getData().putByteArray("data", new byte[10]);
		((Handler.Callback) info).handleMessage(reply);
		connection.unit.setGeoLink(2, 9, 15, 3350, 1234);
		waitFor(() -> text(info, R.id.geolink_info_altitude).equals("33.5 m"));
	}

	@Test
	public void showsTheStatusFieldsOfEachLinkState() {
		// Start from link state 2 with 7 satellites, which appear as "7" before the state changes.
		connection.unit.setGeoLink(2, 7, 20, 0, 0);
		Activity info = open(2).get();
		waitFor(() -> text(info, R.id.geolink_info_sats).equals("7"));
		String na = info.getString(R.string.geolink_info_na);
		// Connected without a fix: no satellites or precision, the altitude still shows.
		connection.unit.setGeoLink(1, 7, 20, 1000, 0);
		waitFor(() -> text(info, R.id.geolink_info_link).equals(info.getString(R.string.geolink_link_con)));
		assertEquals(na, text(info, R.id.geolink_info_sats));
		assertEquals(na, text(info, R.id.geolink_info_prec));
		assertEquals("10.0 m", text(info, R.id.geolink_info_altitude));
		// Not connected: every field is not available, the link error shows and the screen closes.
		connection.unit.setGeoLink(0, 7, 20, 1000, 0);
		// Link state 0 finishes the screen, so the test waits for finishing before reading the
		// fields it left behind.
		waitFor(() -> info.isFinishing());
		assertEquals(info.getString(R.string.geolink_link_nc), text(info, R.id.geolink_info_link));
		assertEquals(na, text(info, R.id.geolink_info_altitude));
		assertEquals(info.getString(R.string.geolink_link_error), ShadowToast.getTextOfLatestToast());
	}
}
