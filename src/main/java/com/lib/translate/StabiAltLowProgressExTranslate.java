/*
 * Shows the value's offset from 128, in metres, for current, minimum and maximum labels. For
 * example, 100 becomes "-28 m".
 */
package com.lib.translate;

import com.mivaNix.picker.ProgresExViewTranslateInterface;

public class StabiAltLowProgressExTranslate implements ProgresExViewTranslateInterface {

	@Override
	public String translateCurrent(int value) {
		return String.valueOf(value-128) + " m";
	}

	@Override
	public String translateMin(int value) {
		return String.valueOf(value-128) + " m";
	}

	@Override
	public String translateMax(int value) {
		return String.valueOf(value-128) + " m";
	}

}
