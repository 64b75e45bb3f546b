/*
 * Multiplies a value by 10 and shows it in microseconds, for current, minimum and maximum. For
 * example, 60 becomes "600 μs".
 */
package com.lib.translate;

import com.mivaNix.picker.ProgresExViewTranslateInterface;

public class GovernorThrRangeProgressExTranslate implements ProgresExViewTranslateInterface {

	@Override
	public String translateCurrent(int value) {
		return String.valueOf(value*10)+" \u03bcs";
	}

	@Override
	public String translateMin(int value) {
		return String.valueOf(value*10)+" \u03bcs";
	}

	@Override
	public String translateMax(int value) {
		return String.valueOf(value*10)+" \u03bcs";
	}

}
