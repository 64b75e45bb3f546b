package com.mivaNix.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanbelor.R;

/**
 * A value slider on layout progres_ex: title, current value, min and max labels, -/+ buttons, a
 * seek bar and the value read at connection. Values are raw; only the texts add the offset and go
 * through the translator. The listener hears user changes only.
 */
public class ProgresEx extends LinearLayout {
	public interface OnChangedListener {
		void onChanged(ProgresEx view, int newValue);
	}

	/** Delay between two long steps while a button stays pressed. */
	private static final int REPEAT_DELAY = 150;

	private final TextView title;
	private final TextView current;
	private final TextView left;
	private final TextView right;
	private final TextView original;
	private final Button minus;
	private final Button plus;
	private final SeekBar bar;

	private int min = 0;
	private int max = 100;
	private int value = 0;
	private int offset = 0;
	private int stepPress = 1;
	private int stepLongPress = 10;
	private Integer originalValue;
	private OnChangedListener listener;
	private ProgresExViewTranslateInterface translate;
	private ProgresExViewTranslateInterface translateOriginal;

	private Button repeatButton;

	/** Repeats the long step while the long-pressed button is held. */
	private final Runnable repeat = new Runnable() {
		@Override
		public void run() {
			if (repeatButton != null && repeatButton.isPressed()) {
				stepBy(repeatButton == plus ? stepLongPress : -stepLongPress);
				postDelayed(this, REPEAT_DELAY);
			}
		}
	};

	public ProgresEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.progres_ex, this, true);
		title = (TextView) findViewById(R.id.progres_title);
		current = (TextView) findViewById(R.id.progres_current);
		left = (TextView) findViewById(R.id.progres_left);
		right = (TextView) findViewById(R.id.progres_right);
		original = (TextView) findViewById(R.id.original_value);
		minus = (Button) findViewById(R.id.progres_minus);
		plus = (Button) findViewById(R.id.progres_plus);
		bar = (SeekBar) findViewById(R.id.progres_bar);

		OnClickListener click = new OnClickListener() {
			@Override
			public void onClick(View v) {
				stepBy(v == plus ? stepPress : -stepPress);
			}
		};
		OnLongClickListener longClick = new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				removeCallbacks(repeat);
				repeatButton = (Button) v;
				stepBy(v == plus ? stepLongPress : -stepLongPress);
				postDelayed(repeat, REPEAT_DELAY);
				return true;
			}
		};
		minus.setOnClickListener(click);
		plus.setOnClickListener(click);
		minus.setOnLongClickListener(longClick);
		plus.setOnLongClickListener(longClick);

		bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser) {
					change(min + progress);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		refresh();
	}

	public void setTitle(int resId) {
		title.setText(resId);
	}

	public void setRange(int min, int max) {
		this.min = min;
		this.max = max;
		refresh();
	}

	/** The shown ends give the offset: dispMin - min (callers keep dispMax - max the same). */
	public void setRange(int min, int max, int displayMin, int displayMax) {
		offset = displayMin - min;
		setRange(min, max);
	}

	/** Sets the raw value as read, without the listener; it is not clamped, so the device's value shows. */
	public void setCurrentNoNotify(int value) {
		this.value = value;
		refresh();
	}

	/** Shows the value read at connection beside the current one. */
	public void setOriginalValue(int value) {
		originalValue = value;
		refresh();
	}

	public void setOnChangeListener(OnChangedListener listener) {
		this.listener = listener;
	}

	public void setTranslate(ProgresExViewTranslateInterface translate) {
		this.translate = translate;
		refresh();
	}

	public void setTranslateOriginalValue(ProgresExViewTranslateInterface translate) {
		translateOriginal = translate;
		refresh();
	}

	public void setOffset(int offset) {
		this.offset = offset;
		refresh();
	}

	public void setStepPress(int step) {
		stepPress = step;
	}

	public void setStepLongPress(int step) {
		stepLongPress = step;
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		minus.setEnabled(enabled);
		plus.setEnabled(enabled);
		bar.setEnabled(enabled);
	}

	private void stepBy(int step) {
		change(value + step);
	}

	/** A user change: kept within min..max, shown, and passed on raw when it differs. */
	private void change(int newValue) {
		newValue = Math.max(min, Math.min(max, newValue));
		if (!isEnabled() || newValue == value) {
			refresh();
			return;
		}
		value = newValue;
		refresh();
		if (listener != null) {
			listener.onChanged(this, value);
		}
	}

	private void refresh() {
		if (translate == null) {
			current.setText(String.valueOf(value + offset));
			left.setText(String.valueOf(min + offset));
			right.setText(String.valueOf(max + offset));
		} else {
			current.setText(translate.translateCurrent(value + offset));
			left.setText(translate.translateMin(min + offset));
			right.setText(translate.translateMax(max + offset));
		}
		bar.setMax(max - min);
		bar.setProgress(value - min);
		if (originalValue != null) {
			ProgresExViewTranslateInterface t = translateOriginal != null ? translateOriginal : translate;
			int shown = originalValue + offset;
			original.setText(t == null ? String.valueOf(shown) : t.translateCurrent(shown));
			original.setCompoundDrawablesWithIntrinsicBounds(value == originalValue ? R.drawable.equals : R.drawable.not_equal, 0, 0, 0);
		}
	}
}
