/*
 * Shows value minus 1, in metres, so 11 becomes "10 m". Only the current label turns 0 into "-";
 * minimum and maximum show 0 as "-1 m".
 */
package com.lib.translate;

import com.mivaNix.picker.ProgresExViewTranslateInterface;

public class GeoLinkALimMinProgressExTranslate implements ProgresExViewTranslateInterface {

	@Override
	public String translateCurrent(int value) {
		return value == 0 ? "-" : String.valueOf(value-1)+" m";
	}

	@Override
	public String translateMin(int value) {
		return String.valueOf(value-1)+" m";
	}

	@Override
	public String translateMax(int value) {
		return String.valueOf(value-1)+" m";
	}

}
