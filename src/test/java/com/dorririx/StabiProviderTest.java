/*
 * Drives StabiProvider through a UnitConnection to its unit and records every message the provider
 * hands to its handler on the main looper. await blocks until a message with the given what has
 * arrived. The tests cover a fresh connect and a profile read, acknowledged writes, a timeout
 * followed by abortAll, a dropped link, and a bank change.
 */
package com.dorririx;

import static com.lanbelor.UnitConnection.waitFor;
import static org.junit.Assert.*;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lanbelor.UnitConnection;
import com.lanbelor.unit.UnitStandIn;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StabiProviderTest {
	private final List<Message> messages = new ArrayList<Message>();
	private UnitConnection connection;
	private StabiProvider provider;
	private UnitStandIn unit;

	@Before
	public void connect() throws IOException {
		connection = new UnitConnection(0);
		provider = connection.provider;
		unit = connection.unit;
		// The copy is needed because the looper recycles a message once it has been handled, so
		// storing msg itself would keep a reused object.
		provider.setHandler(new Handler(Looper.getMainLooper(), msg -> messages.add(Message.obtain(msg))));
	}

	@After
	public void close() throws IOException {
		connection.close();
	}

	private Message find(int what) {
		for (Message msg : messages) {
			if (msg.what == what) return msg;
		}
		return null;
	}

	private Message await(int what) {
		waitFor(() -> find(what) != null);
		return find(what);
	}

	@Test
	public void connectingAnewAnnouncesItAndAProfileReadBringsTheUnitsBytes() {
		provider.connect();
		await(150);
		assertEquals(3, provider.getState());
		// Message 1 must come before message 150.
		assertTrue(messages.indexOf(find(1)) < messages.indexOf(find(150)));
		provider.getProfile(16);
		assertArrayEquals(unit.getProfile(), await(16).getData().getByteArray("data"));
	}

	@Test
	public void writesAreAcknowledgedAndHeldByTheUnit() {
		provider.sendDataNoWaitForResponce("O", ByteOperation.intToByteArray(3));
		assertFalse(await(4).getData().containsKey("data"));
		assertEquals(3, unit.getServoMode());

		List<DstabiProfile.ProfileItem> items = new DstabiProfile(unit.getProfile()).getItems();
		DstabiProfile.ProfileItem item = items.get(items.size() - 1);
		// Toggling between 7 and 8 makes the write always change the unit's value, whatever the
		// item held.
		item.setValue(item.getValueInteger() == 7 ? 8 : 7);
		// Clearing the list makes await(4) wait for this write's acknowledgement, not the earlier
		// one.
		messages.clear();
		provider.sendDataNoWaitForResponce(item);
		await(4);
		assertEquals(item.getValueInteger().intValue(), unit.get(item.getName()));
	}

	@Test
	public void anUnansweredRequestTimesOutQueuedOnesCanBeDroppedAndTheLinkGoesOn() throws Exception {
		unit.setSilent(true);
		provider.getProfile(16);
		// The silent unit lets the profile request time out while the serial request waits behind
		// it. abortAll drops the serial request, so only one message 3 appears, carrying callBack
		// 16, and no 118 ever arrives.
		Thread.sleep(300);
		provider.getSerial(118);
		provider.abortAll();
		assertEquals(16, await(3).getData().getInt("callBack"));
		unit.setSilent(false);
		provider.getLog(20);
		assertNotNull(await(20).getData().getByteArray("data"));
		assertNull(find(118));
		assertEquals(1, messages.stream().filter(msg -> msg.what == 3).count());
		assertEquals(3, provider.getState());
	}

	@Test
	public void aDroppedConnectionIsReported() throws IOException {
		unit.dropConnection();
		await(1);
		assertNotEquals(3, provider.getState());
		provider.getSerial(118);
		// After the drop, a new request fails with message 3 naming its callBack.
		assertEquals(118, await(3).getData().getInt("callBack"));
	}

	@Test
	public void aBankChangeIsAcknowledgedWithReload() {
		provider.changeBank(2);
		await(150);
		assertEquals(2, unit.getBank());
		assertEquals(2, unit.getProfile()[1]);
	}
}
