/*
 * Tests the ProgresEx picker through its plus and minus buttons. A listener set before each test
 * records every value it reports in heard, and the labels are read back by id to compare raw
 * values, offset and translated text.
 */
package com.mivaNix.picker;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.widget.TextView;

import com.lanbelor.R;
import com.lib.translate.StabiPichProgressExTranslate;

@RunWith(RobolectricTestRunner.class)
public class ProgresExTest {
	private ProgresEx view;
	private final List<Integer> heard = new ArrayList<Integer>();

	@Before
	public void setUp() {
		view = new ProgresEx(RuntimeEnvironment.getApplication(), null);
		view.setOnChangeListener(new ProgresEx.OnChangedListener() {
			@Override
			public void onChanged(ProgresEx v, int newValue) {
				heard.add(newValue);
			}
		});
	}

	private String text(int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void userStepsStayInRangeAndPassTheRawValue() {
		view.setRange(0, 20);
		view.setStepLongPress(5);
		// setCurrentNoNotify sets 19 without reporting it; then the first plus gives 20, the
		// second is held at the maximum and reports nothing, and the long press steps down by 5 to
		// 15.
		view.setCurrentNoNotify(19);
		assertTrue(heard.isEmpty());
		view.findViewById(R.id.progres_plus).performClick();
		view.findViewById(R.id.progres_plus).performClick();
		view.findViewById(R.id.progres_minus).performLongClick();
		assertEquals(List.of(20, 15), heard);
		assertEquals("15", text(R.id.progres_current));
	}

	@Test
	public void offsetAndTranslatorGiveTheShownTexts() {
		view.setTranslate(new StabiPichProgressExTranslate());
		view.setOffset(-127);
		view.setRange(127, 137, 0, 10);
		// The offset is added for display only: 132 - 127 = 5 shows "5 %", while the listener
		// still gets the raw 133 after plus.
		view.setCurrentNoNotify(132);
		assertEquals("5 %", text(R.id.progres_current));
		assertEquals("0 %", text(R.id.progres_left));
		assertEquals("10 %", text(R.id.progres_right));
		view.findViewById(R.id.progres_plus).performClick();
		assertEquals(List.of(133), heard);
		assertEquals("6 %", text(R.id.progres_current));
	}

	@Test
	public void disabledViewIgnoresPresses() {
		view.setCurrentNoNotify(50);
		view.setEnabled(false);
		view.findViewById(R.id.progres_plus).performClick();
		view.findViewById(R.id.progres_minus).performLongClick();
		assertTrue(heard.isEmpty());
		assertEquals("50", text(R.id.progres_current));
		// With no setRange call, the right label shows 100.
		assertEquals("100", text(R.id.progres_right));
	}
}
