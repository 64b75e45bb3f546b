/*
 * Subtracts 100 from a value and shows it as a percentage, for all three labels. For example, 150
 * becomes "50%".
 */
package com.lib.translate;

import com.mivaNix.picker.ProgresExViewTranslateInterface;

public class StabiSenzivityYProgressExTranslate implements ProgresExViewTranslateInterface {

	@Override
	public String translateCurrent(int value) {
		return String.valueOf(value-100)+"%";
	}

	@Override
	public String translateMin(int value) {
		return String.valueOf(value-100)+"%";
	}

	@Override
	public String translateMax(int value) {
		return String.valueOf(value-100)+"%";
	}

}
