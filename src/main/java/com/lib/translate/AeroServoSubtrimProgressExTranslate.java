/*
 * Shows a raw subtrim value as its signed offset from 127, applied the same way to the current,
 * minimum and maximum values.
 */
package com.lib.translate;

import com.mivaNix.picker.ProgresExViewTranslateInterface;

/**
 * Centered on 127 with no unit, so 137 shows "10" and 117 shows "-10".
 */
public class AeroServoSubtrimProgressExTranslate implements ProgresExViewTranslateInterface {

	@Override
	public String translateCurrent(int value) {
		// No clamping is applied, so a raw value of 0 shows "-127".
		return String.valueOf(value-127);
	}

	@Override
	public String translateMin(int value) {
		return String.valueOf(value-127);
	}

	@Override
	public String translateMax(int value) {
		return String.valueOf(value-127);
	}

}
