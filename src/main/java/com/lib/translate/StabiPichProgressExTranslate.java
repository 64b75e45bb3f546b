package com.lib.translate;

import com.mivaNix.picker.ProgresExViewTranslateInterface;

/**
 * Shows the value it receives with a percent sign, so 40 becomes "40 %".
 */
public class StabiPichProgressExTranslate implements ProgresExViewTranslateInterface {

	@Override
	public String translateCurrent(int value) {
		return String.valueOf(value)+" %";
	}

	@Override
	public String translateMin(int value) {
		return String.valueOf(value)+" %";
	}

	@Override
	public String translateMax(int value) {
		return String.valueOf(value)+" %";
	}

}
