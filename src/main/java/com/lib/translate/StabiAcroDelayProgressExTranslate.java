package com.lib.translate;

import java.util.Locale;

import com.mivaNix.picker.ProgresExViewTranslateInterface;

public class StabiAcroDelayProgressExTranslate implements ProgresExViewTranslateInterface {
	private final Locale locale;

	public StabiAcroDelayProgressExTranslate(Locale locale) {
		this.locale = locale;
	}

	@Override
	public String translateCurrent(int value) {
		return String.valueOf(value);
	}

	@Override
	public String translateMin(int value) {
		return String.valueOf(value);
	}

	@Override
	public String translateMax(int value) {
		return String.valueOf(value);
	}

}
