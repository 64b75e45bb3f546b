/*
 * Adds 20 to a value and shows it as a percentage, for all three labels. For example, 0 becomes
 * "20%".
 */
package com.lib.translate;

import com.mivaNix.picker.ProgresExViewTranslateInterface;

public class StabiSenzivityXProgressExTranslate implements ProgresExViewTranslateInterface {

	@Override
	public String translateCurrent(int value) {
		return String.valueOf(value+20)+"%";
	}

	@Override
	public String translateMin(int value) {
		return String.valueOf(value+20)+"%";
	}

	@Override
	public String translateMax(int value) {
		return String.valueOf(value+20)+"%";
	}

}
