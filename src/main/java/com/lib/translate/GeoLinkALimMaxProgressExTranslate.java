/*
 * Shows a raw value unchanged, in metres, the same way for current, minimum and maximum labels.
 * For example, 120 becomes "120 m".
 */
package com.lib.translate;

import com.mivaNix.picker.ProgresExViewTranslateInterface;

public class GeoLinkALimMaxProgressExTranslate implements ProgresExViewTranslateInterface {

	@Override
	public String translateCurrent(int value) {
		return String.valueOf(value)+" m";
	}

	@Override
	public String translateMin(int value) {
		return String.valueOf(value)+" m";
	}

	@Override
	public String translateMax(int value) {
		return String.valueOf(value)+" m";
	}

}
