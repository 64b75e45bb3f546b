package com.lanbelor.heli;

import static com.lanbelor.UnitConnection.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanbelor.R;
import com.lanbelor.UnitConnection;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** For the tests: opens a screen from its list as a tap does and reads what a form view shows. */
class ListScreens {
	/** Taps row position of the list screen, opens the started screen and waits until it has shown the profile. */
	static ActivityController<? extends Activity> open(UnitConnection c, Class<? extends Activity> list, int position)
			throws Exception {
		Activity listScreen = Robolectric.buildActivity(list).setup().get();
		((ListView) listScreen.findViewById(R.id.listMenu)).performItemClick(null, position, position);
		Intent intent = shadowOf(listScreen).getNextStartedActivity();
		ActivityController<? extends Activity> screen;
		// The unit answers once the screen is drawn, as a unit over the air does.
		synchronized (c.unit) {
			screen = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
		}
		// The read dialog closes once the profile reply was handled; then the views report what the code selected.
		Dialog read = ShadowDialog.getLatestDialog();
		waitFor(() -> !read.isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		return screen;
	}

	/** A slider's current text, a spinner's position or a checkbox's state. */
	static String shown(View view) {
		if (view instanceof CheckBox) return String.valueOf(((CheckBox) view).isChecked());
		if (view instanceof Spinner) return String.valueOf(((Spinner) view).getSelectedItemPosition());
		return ((TextView) view.findViewById(R.id.progres_current)).getText().toString();
	}

	/** One + of a slider, the next entry of a spinner, a click of a checkbox. */
	static void change(View view) {
		if (view instanceof Spinner) {
			Spinner spinner = (Spinner) view;
			spinner.setSelection((spinner.getSelectedItemPosition() + 1) % spinner.getCount());
		} else {
			(view instanceof CheckBox ? view : view.findViewById(R.id.progres_plus)).performClick();
		}
	}
}
