package com.mivaNix.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A value slider on layout progres_ex. SKELETON: the slider issue writes the bodies.
 */
public class ProgresEx extends LinearLayout {
	public interface OnChangedListener {
		void onChanged(ProgresEx view, int newValue);
	}

	public ProgresEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTitle(int resId) {
	}

	public void setRange(int min, int max) {
	}

	public void setRange(int min, int max, int displayMin, int displayMax) {
	}

	public void setCurrentNoNotify(int value) {
	}

	/** Shows the value read at connection beside the current one. */
	public void setOriginalValue(int value) {
	}

	public void setOnChangeListener(OnChangedListener listener) {
	}

	public void setTranslate(ProgresExViewTranslateInterface translate) {
	}

	public void setTranslateOriginalValue(ProgresExViewTranslateInterface translate) {
	}

	public void setOffset(int offset) {
	}

	public void setStepPress(int step) {
	}

	public void setStepLongPress(int step) {
	}
}
