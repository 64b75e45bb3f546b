package com.lanbelor;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanbelor.unit.UnitStandIn;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in its host: the unit stand-in on a free loopback port (heli, or aero with
 * -Dmode=aero), the settings pointing at it, the launcher; prints the menu it lists and saves a
 * picture of the screen as target/start-MODE.png. Run: mvn -B test -Dtest=AppStart [-Dmode=aero]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@SuppressWarnings("deprecation")
public class AppStart {
	@Test
	public void start() throws Exception {
		String mode = System.getProperty("mode", "heli");
		UnitStandIn unit = new UnitStandIn(mode.equals("aero") ? 1 : 0).start();
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("wifi_ip", "127.0.0.1").putString("wifi_port", String.valueOf(unit.getPort())).commit();
		MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView menu = (ListView) launcher.findViewById(R.id.listMenu);
		UnitConnection.waitFor(() -> menu.getAdapter() != null);
		System.out.println("Connected to the unit at 127.0.0.1:" + unit.getPort() + " (" + mode + "), menu:");
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			View row = menu.getAdapter().getView(i, null, menu);
			System.out.println("  " + ((TextView) row.findViewById(R.id.title)).getText());
		}
		View screen = launcher.getWindow().getDecorView();
		screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 480, 800);
		shadowOf(Looper.getMainLooper()).idle();
		Bitmap picture = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		try (FileOutputStream out = new FileOutputStream("target/start-" + mode + ".png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		unit.close();
	}
}
