/*
 * Divides a value by 20.0 and shows the result as a decimal, for all three labels. For example,
 * 170 becomes "8.5" and 160 becomes "8.0".
 */
package com.lib.translate;

import com.mivaNix.picker.ProgresExViewTranslateInterface;

public class GovernorgearRatioProgressExTranslate implements ProgresExViewTranslateInterface {

	@Override
	public String translateCurrent(int value) {
		return String.valueOf(value/20.0);
	}

	@Override
	public String translateMin(int value) {
		return String.valueOf(value/20.0);
	}

	@Override
	public String translateMax(int value) {
		return String.valueOf(value/20.0);
	}

}
