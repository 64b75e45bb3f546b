/*
 * Walks from the General screen into the Throttle list and then into each of its two child
 * screens, checking that each shows seeded unit values and that a change reaches the unit. The
 * throttle reverse change is sent only after the positive button of its confirm dialog, and the
 * unit is checked both before and after that click.
 */
package com.lanbelor.aero;

import static com.lanbelor.Screens.next;
import static com.lanbelor.Screens.open;
import static com.lanbelor.Screens.plus;
import static com.lanbelor.Screens.shown;
import static com.lanbelor.Screens.spinner;
import static com.lanbelor.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.ListView;

import com.lanbelor.R;
import com.lanbelor.WithUnit;
import com.lanbelor.aero.general.ThrActivity;
import com.lanbelor.aero.general.thr.ThrRangeActivity;
import com.lanbelor.aero.general.thr.ThrReverseActivity;
import com.lib.menu.Menu;
import com.mivaNix.picker.ProgresEx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Aero throttle: range and reverse, opened from General through the Throttle list. */
@RunWith(RobolectricTestRunner.class)
public class AeroThrottleTest extends WithUnit {
	public AeroThrottleTest() {
		super(1);
	}

	@Test
	public void rangeAndReverseFromGeneral() {
		unit.set("THR_MIN", 100);
		unit.set("THR_REV", 1);
		GeneralActivity g = open(connection, Menu.MENU_INDEX_MAIN, GeneralActivity.class).get();
		// The receiver spinner reaching position 3 is the sign that General has loaded from the
		// unit before the throttle button is clicked.
		until(() -> spinner(g, R.id.receiver_select_id).getSelectedItemPosition() == 3);
		g.findViewById(R.id.throttle).performClick();
		ThrActivity list = next(connection, g, ThrActivity.class).get();
		ListView rows = (ListView) list.findViewById(R.id.listMenu);

		// The same list activity is the parent for both children: row 0 opens the range screen and
		// row 1 the reverse screen.
		rows.performItemClick(null, 0, 0);
		ThrRangeActivity range = next(connection, list, ThrRangeActivity.class).get();
		ProgresEx min = (ProgresEx) range.findViewById(R.id.thr_min);
		// THR_MIN 100 shows as "1000 μs", and one plus step stores 101.
		until(() -> "1000 \u03bcs".equals(shown(min)));
		plus(min);
		until(() -> unit.get("THR_MIN") == 101);

		rows.performItemClick(null, 1, 1);
		ThrReverseActivity reverse = next(connection, list, ThrReverseActivity.class).get();
		CheckBox box = (CheckBox) reverse.findViewById(R.id.aero_thr_reverse);
		until(box::isChecked);
		box.performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// Between the box click and the confirm, the unit must still hold the old value 1.
		assertEquals(1, unit.get("THR_REV"));
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(() -> unit.get("THR_REV") == 0);
		// After confirming, both the unit (0) and the checkbox (unchecked) must agree.
		assertFalse(box.isChecked());
	}
}
