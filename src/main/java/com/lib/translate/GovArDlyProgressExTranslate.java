/*
 * Shows a raw value unchanged, in seconds, the same way for current, minimum and maximum labels.
 * For example, 2 becomes "2 s".
 */
package com.lib.translate;

import com.mivaNix.picker.ProgresExViewTranslateInterface;

public class GovArDlyProgressExTranslate implements ProgresExViewTranslateInterface {

	@Override
	public String translateCurrent(int value) {
		return String.valueOf(value)+" s";
	}

	@Override
	public String translateMin(int value) {
		return String.valueOf(value)+" s";
	}

	@Override
	public String translateMax(int value) {
		return String.valueOf(value)+" s";
	}

}
