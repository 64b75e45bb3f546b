/*
 * Shows a raw value unchanged, in microseconds, the same way for current, minimum and maximum
 * labels. For example, 40 becomes "40 μs".
 */
package com.lib.translate;

import com.mivaNix.picker.ProgresExViewTranslateInterface;

public class GovernorRamPupProgressExTranslate implements ProgresExViewTranslateInterface {

	@Override
	public String translateCurrent(int value) {
		return String.valueOf(value)+" \u03bcs";
	}

	@Override
	public String translateMin(int value) {
		return String.valueOf(value)+" \u03bcs";
	}

	@Override
	public String translateMax(int value) {
		return String.valueOf(value)+" \u03bcs";
	}

}
