package com.lib.translate;

import java.util.Locale;

import com.mivaNix.picker.ProgresExViewTranslateInterface;

/**
 * Each raw step is 0.1 s, written with the locale's decimal separator, so 15 shows "1.5 s".
 */
public class StabiAcroDelayProgressExTranslate implements ProgresExViewTranslateInterface {
	private final Locale locale;

	public StabiAcroDelayProgressExTranslate(Locale locale) {
		this.locale = locale;
	}

	@Override
	public String translateCurrent(int value) {
		return String.format(locale, "%.1f s", value/10.0);
	}

	@Override
	public String translateMin(int value) {
		return String.format(locale, "%.1f s", value/10.0);
	}

	@Override
	public String translateMax(int value) {
		return String.format(locale, "%.1f s", value/10.0);
	}

}
