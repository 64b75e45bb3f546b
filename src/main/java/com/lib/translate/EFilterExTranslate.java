package com.lib.translate;

import java.util.Locale;

import com.mivaNix.picker.ProgresExViewTranslateInterface;

/**
 * Each raw step is 0.1 Hz, written with the locale's decimal separator, so 125 shows "12.5 Hz".
 */
public class EFilterExTranslate implements ProgresExViewTranslateInterface {
	private final Locale locale;

	public EFilterExTranslate(Locale locale) {
		this.locale = locale;
	}

	@Override
	public String translateCurrent(int value) {
		return String.format(locale, "%.1f Hz", value/10.0);
	}

	@Override
	public String translateMin(int value) {
		return String.format(locale, "%.1f Hz", value/10.0);
	}

	@Override
	public String translateMax(int value) {
		return String.format(locale, "%.1f Hz", value/10.0);
	}

}
