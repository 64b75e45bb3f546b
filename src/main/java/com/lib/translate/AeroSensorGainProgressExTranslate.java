/*
 * Shows a raw value as a percentage, the same way for current, minimum and maximum. For example,
 * 50 becomes "50%".
 */
package com.lib.translate;

import com.mivaNix.picker.ProgresExViewTranslateInterface;

public class AeroSensorGainProgressExTranslate implements ProgresExViewTranslateInterface {

	@Override
	public String translateCurrent(int value) {
		return String.valueOf(value)+"%";
	}

	@Override
	public String translateMin(int value) {
		return String.valueOf(value)+"%";
	}

	@Override
	public String translateMax(int value) {
		return String.valueOf(value)+"%";
	}

}
