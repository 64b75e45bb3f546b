/*
 * Shows the value's offset from 128 with its sign flipped, for all three labels. For example, 138
 * becomes "-10" and 118 becomes "10".
 */
package com.lib.translate;

import com.mivaNix.picker.ProgresExViewTranslateInterface;

public class ServoSubtrimCH1ProgressExTranslate implements ProgresExViewTranslateInterface {
	@Override
	public String translateCurrent(int value) {
		return String.valueOf((value-128)*-1);
	}

	@Override
	public String translateMin(int value) {
		return String.valueOf((value-128)*-1);
	}

	@Override
	public String translateMax(int value) {
		return String.valueOf((value-128)*-1);
	}

}
