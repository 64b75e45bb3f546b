/*
 * Checks the text each translator builds from a raw value, with its unit and the locale's decimal
 * mark: GERMANY turns 125 into "12,5 Hz" and 15 into "1,5 s", while US turns 5 into "0.5 s".
 */
package com.lib.translate;

import static org.junit.Assert.*;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TranslateTest {
	@Test
	public void translatorsShowTheirUnits() {
		assertEquals("-10", new AeroServoSubtrimProgressExTranslate().translateCurrent(117));
		assertEquals("12,5 Hz", new EFilterExTranslate(Locale.GERMANY).translateCurrent(125));
		assertEquals("10.0°", new ServoCyclickRingProgressExTranslate(60).translateMax(100));
		// With 0 or null in place of 60, the ring translator returns the raw value unchanged.
		assertEquals("100", new ServoCyclickRingProgressExTranslate(0).translateCurrent(100));
		assertEquals("100", new ServoCyclickRingProgressExTranslate(null).translateMin(100));
		assertEquals("1,5 s", new StabiAcroDelayProgressExTranslate(Locale.GERMANY).translateCurrent(15));
		assertEquals("0.5 s", new StabiAcroDelayProgressExTranslate(Locale.US).translateMin(5));
		assertEquals("40 %", new StabiPichProgressExTranslate().translateCurrent(40));
	}
}
