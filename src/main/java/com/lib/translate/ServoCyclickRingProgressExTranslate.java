package com.lib.translate;

import com.mivaNix.picker.ProgresExViewTranslateInterface;

public class ServoCyclickRingProgressExTranslate implements ProgresExViewTranslateInterface {
	private final Integer geometry;

	public ServoCyclickRingProgressExTranslate(Integer geometry) {
		this.geometry = geometry;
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
