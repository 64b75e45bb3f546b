/*
 * Maps a value to value×10+1500 RPM. For example, 50 becomes "2000 RPM" as the current label,
 * while minimum and maximum show the bare number.
 */
package com.lib.translate;

import com.mivaNix.picker.ProgresExViewTranslateInterface;

public class GovernorRpmMaxProgressExTranslate implements ProgresExViewTranslateInterface {

	@Override
	public String translateCurrent(int value) {
		return String.valueOf(value*10+1500)+" RPM";
	}

	@Override
	public String translateMin(int value) {
		return String.valueOf(value*10+1500);
	}

	@Override
	public String translateMax(int value) {
		return String.valueOf(value*10+1500);
	}

}
