/*
 * Shows a raw value as a signed percentage centred on 127, for current, minimum and maximum. For
 * example, 100 becomes "-27 %".
 */
package com.lib.translate;

import com.mivaNix.picker.ProgresExViewTranslateInterface;

public class AilDiffProgressExTranslate implements ProgresExViewTranslateInterface {

	@Override
	public String translateCurrent(int value) {
		return String.valueOf(value-127)+" %";
	}

	@Override
	public String translateMin(int value) {
		return String.valueOf(value-127)+" %";
	}

	@Override
	public String translateMax(int value) {
		return String.valueOf(value-127)+" %";
	}

}
