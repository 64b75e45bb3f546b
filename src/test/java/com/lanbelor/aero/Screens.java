package com.lanbelor.aero;

import static com.lanbelor.UnitConnection.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.lanbelor.R;
import com.lib.menu.Menu;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Opens the aero screens as the app does, through their menu entries, and works their sliders. */
final class Screens {
	/** The screen that the entry of group opens, when that entry opens cls. */
	static ActivityController<Activity> open(int group, Class<?> cls) {
		for (Integer i : Menu.getInstance().getItemForGroup(group)) {
			if (Menu.getInstance().getItem(i).getActivity() == cls) return start(new Intent().setClass(
					RuntimeEnvironment.getApplication(), cls));
		}
		throw new AssertionError(cls.getSimpleName() + " is not in group " + group);
	}

	/** Taps row position of a list screen's listMenu once it has rows, and opens what it starts. */
	static ActivityController<Activity> tap(Activity list, int position) {
		ListView view = (ListView) list.findViewById(R.id.listMenu);
		waitFor(() -> view.getAdapter() != null && view.getAdapter().getCount() > position);
		view.performItemClick(null, position, position);
		return start(shadowOf(list).getNextStartedActivity());
	}

	@SuppressWarnings("unchecked")
	private static ActivityController<Activity> start(Intent intent) {
		try {
			Class<Activity> cls = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(cls, intent).setup();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The shown value of a slider. */
	static String shown(Activity screen, int slider) {
		return ((TextView) screen.findViewById(slider).findViewById(R.id.progres_current)).getText().toString();
	}

	static void plus(Activity screen, int slider) {
		screen.findViewById(slider).findViewById(R.id.progres_plus).performClick();
	}
}
