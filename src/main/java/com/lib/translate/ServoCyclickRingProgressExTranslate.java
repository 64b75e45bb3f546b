package com.lib.translate;

import com.mivaNix.picker.ProgresExViewTranslateInterface;

/**
 * The cyclic angle in degrees, value*6/geometry with one decimal, so 100 with geometry 60 shows
 * "10.0°". Without a geometry (null or 0) the raw value is shown.
 */
public class ServoCyclickRingProgressExTranslate implements ProgresExViewTranslateInterface {
	private final Integer geometry;

	public ServoCyclickRingProgressExTranslate(Integer geometry) {
		this.geometry = geometry;
	}

	private String degrees(int value) {
		if (geometry == null || geometry == 0) {
			return String.valueOf(value);
		}
		return String.format("%.1f", (float) value * 6 / geometry) + "°";
	}

	@Override
	public String translateCurrent(int value) {
		return degrees(value);
	}

	@Override
	public String translateMin(int value) {
		return degrees(value);
	}

	@Override
	public String translateMax(int value) {
		return degrees(value);
	}

}
