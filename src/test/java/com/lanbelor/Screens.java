package com.lanbelor;

import static com.lanbelor.UnitConnection.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.lib.menu.Menu;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** For the screen tests: opens screens as the app does, through menu entries and list rows, and works their views. */
public final class Screens {
	/** The screen that the entry at place of the menu group opens. */
	public static <T extends Activity> ActivityController<T> open(UnitConnection c, int group, int place) {
		Class<?> cls = Menu.getInstance().getItem(Menu.getInstance().getItemForGroup(group)[place]).getActivity();
		return start(c, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	/** The screen that the entry of the menu group opens, when that entry opens cls. */
	public static <T extends Activity> ActivityController<T> open(UnitConnection c, int group, Class<T> cls) {
		Integer[] items = Menu.getInstance().getItemForGroup(group);
		for (int place = 0; place < items.length; place++) {
			if (Menu.getInstance().getItem(items[place]).getActivity() == cls) return open(c, group, place);
		}
		throw new AssertionError(cls.getSimpleName() + " is not in group " + group);
	}

	/** Taps row position of a list screen's listMenu once it has rows, and opens what it starts. */
	public static <T extends Activity> ActivityController<T> tap(UnitConnection c, Activity list, int position) {
		ListView view = (ListView) list.findViewById(R.id.listMenu);
		waitFor(() -> view.getAdapter() != null && view.getAdapter().getCount() > position);
		view.performItemClick(null, position, position);
		return start(c, shadowOf(list).getNextStartedActivity());
	}

	/** Opens the list screen, taps its row position and waits until the started screen has shown the profile. */
	public static <T extends Activity> ActivityController<T> tap(UnitConnection c, Class<? extends Activity> list,
			int position) {
		ActivityController<T> screen = tap(c, Robolectric.buildActivity(list).setup().get(), position);
		read();
		return screen;
	}

	/** Opens the screen that the last click on from started, when it is cls. */
	public static <T extends Activity> ActivityController<T> next(UnitConnection c, Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return start(c, intent);
	}

	@SuppressWarnings("unchecked")
	private static <T extends Activity> ActivityController<T> start(UnitConnection c, Intent intent) {
		Class<T> cls;
		try {
			cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
		// The unit answers once the screen is drawn, as a unit over the air does.
		synchronized (c.unit) {
			return Robolectric.buildActivity(cls, intent).setup();
		}
	}

	/** Waits for condition, then lets the views report what the code selected meanwhile. */
	public static void until(BooleanSupplier condition) {
		waitFor(condition);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	/** Waits until the read dialog of the screen just opened closed, that is until its profile reply was handled. */
	public static void read() {
		Dialog read = ShadowDialog.getLatestDialog();
		until(() -> !read.isShowing());
	}

	/** Runs the main looper for ms, its clock going with the real time. */
	public static void runFor(long ms) {
		long end = System.currentTimeMillis() + ms;
		waitFor(() -> System.currentTimeMillis() > end);
	}

	/**
	 * For a screen that polls the unit's inputs: its bar follows channel 7 of the unit while it is
	 * shown, keeps its value once it stopped, and follows again once it is back.
	 */
	public static void pollsOnlyWhileShown(UnitConnection c, ActivityController<? extends Activity> screen, int bar) {
		ProgressBar input = (ProgressBar) screen.get().findViewById(bar);
		c.unit.setChannel(7, 340);
		until(() -> input.getProgress() == 200);
		screen.pause().stop();
		runFor(300);
		c.unit.setChannel(7, 0);
		runFor(500);
		assertEquals(200, input.getProgress());
		screen.restart().resume();
		until(() -> input.getProgress() == 100);
	}

	public static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	public static Spinner spinner(Activity screen, int id) {
		return (Spinner) screen.findViewById(id);
	}

	/** A slider's current text, a spinner's position or a checkbox's state. */
	public static String shown(View view) {
		if (view instanceof CheckBox) return String.valueOf(((CheckBox) view).isChecked());
		if (view instanceof Spinner) return String.valueOf(((Spinner) view).getSelectedItemPosition());
		return ((TextView) view.findViewById(R.id.progres_current)).getText().toString();
	}

	public static String shown(Activity screen, int id) {
		return shown(screen.findViewById(id));
	}

	/** One + of a slider. */
	public static void plus(View slider) {
		slider.findViewById(R.id.progres_plus).performClick();
	}

	public static void plus(Activity screen, int slider) {
		plus(screen.findViewById(slider));
	}

	/** One + of a slider, the next entry of a spinner, a click of a checkbox. */
	public static void change(View view) {
		if (view instanceof Spinner) {
			Spinner spinner = (Spinner) view;
			spinner.setSelection((spinner.getSelectedItemPosition() + 1) % spinner.getCount());
		} else if (view instanceof CheckBox) {
			view.performClick();
		} else {
			plus(view);
		}
	}
}
