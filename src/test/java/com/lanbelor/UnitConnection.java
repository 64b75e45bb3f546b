package com.lanbelor;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.dorririx.DstabiProfile;
import com.dorririx.Globals;
import com.dorririx.StabiProvider;
import com.lanbelor.unit.UnitStandIn;
import com.lib.ChangeInProfile;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/**
 * For the tests: a unit stand-in in a mode, the app's settings pointing at it and the app's link
 * connected to it, with its profile as the original profile.
 */
@SuppressWarnings("deprecation")
public class UnitConnection {
	public final UnitStandIn unit;
	public final StabiProvider provider;
	private byte[] profile;

	public UnitConnection(int mode) throws IOException {
		unit = new UnitStandIn(mode).start();
		Application app = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("wifi_ip", "127.0.0.1")
				.putString("wifi_port", String.valueOf(unit.getPort())).commit();
		Globals.getInstance().setAppMode(mode);
		Globals.getInstance().setActiveBank(unit.getBank());
		provider = StabiProvider.getInstance(app);
		// The profile's reply comes after the connection's 1 and 150, so these reach no screen.
		provider.setHandler(new Handler(Looper.getMainLooper(), msg -> {
			if (msg.what == 16) profile = msg.getData().getByteArray("data");
			return true;
		}));
		provider.connect();
		provider.getProfile(16);
		waitFor(() -> profile != null);
		provider.setHandler(null);
		ChangeInProfile.getInstance().setOriginalProfile(new DstabiProfile(profile));
	}

	/** Runs the main looper, its clock going with the real time, until condition holds; fails after 5 s. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 5000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			if (condition.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) fail("not reached in 5 s");
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	public void close() throws IOException {
		provider.disconnect();
		unit.close();
	}
}
