package com.lanbelor.aero;

import static com.lanbelor.aero.AeroGeneralTest.next;
import static com.lanbelor.aero.AeroGeneralTest.open;
import static com.lanbelor.aero.AeroGeneralTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.lanbelor.R;
import com.lanbelor.UnitConnection;
import com.lanbelor.aero.general.ThrActivity;
import com.lanbelor.aero.general.thr.ThrRangeActivity;
import com.lanbelor.aero.general.thr.ThrReverseActivity;
import com.lib.menu.Menu;
import com.mivaNix.picker.ProgresEx;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Aero throttle (job 19): range and reverse, opened from General through the Throttle list. */
@RunWith(RobolectricTestRunner.class)
public class AeroThrottleTest {
	UnitConnection c;

	@Before
	public void connect() throws Exception {
		c = new UnitConnection(1);
	}

	@After
	public void close() throws Exception {
		c.close();
	}

	@Test
	public void rangeAndReverseFromGeneral() {
		c.unit.set("THR_MIN", 100);
		c.unit.set("THR_REV", 1);
		GeneralActivity g = open(c, Menu.MENU_INDEX_MAIN, GeneralActivity.class).get();
		until(() -> AeroGeneralTest.spinner(g, R.id.receiver_select_id).getSelectedItemPosition() == 3);
		g.findViewById(R.id.throttle).performClick();
		ThrActivity list = next(c, g, ThrActivity.class).get();
		ListView rows = (ListView) list.findViewById(R.id.listMenu);

		rows.performItemClick(null, 0, 0);
		ThrRangeActivity range = next(c, list, ThrRangeActivity.class).get();
		ProgresEx min = (ProgresEx) range.findViewById(R.id.thr_min);
		TextView shown = (TextView) min.findViewById(R.id.progres_current);
		until(() -> "1000 \u03bcs".equals(shown.getText().toString()));
		min.findViewById(R.id.progres_plus).performClick();
		until(() -> c.unit.get("THR_MIN") == 101);

		rows.performItemClick(null, 1, 1);
		ThrReverseActivity reverse = next(c, list, ThrReverseActivity.class).get();
		CheckBox box = (CheckBox) reverse.findViewById(R.id.aero_thr_reverse);
		until(box::isChecked);
		box.performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(1, c.unit.get("THR_REV"));
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(() -> c.unit.get("THR_REV") == 0);
		assertFalse(box.isChecked());
	}
}
