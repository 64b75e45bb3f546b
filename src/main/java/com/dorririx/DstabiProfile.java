package com.dorririx;

import com.exception.IndexOutOfException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The unit's settings profile: byte 0 the unit's mode (0 heli, 1 aero), byte 1 the active bank
 * (0..2), then one unsigned byte per item at the item's position.
 */
public class DstabiProfile {
	public static final int HEADER = 2;

	private final byte[] data;
	private final Map<String, ProfileItem> items = new LinkedHashMap<String, ProfileItem>();
	private final boolean valid;

	public DstabiProfile(byte[] data) {
		this.data = data;
		Object[][] table = data != null && data.length > 0 ? tableFor(data[0]) : null;
		valid = table != null && data.length == HEADER + table.length;
		if (valid) {
			for (int i = 0; i < table.length; i++) {
				Object[] row = table[i];
				items.put((String) row[0], new ProfileItem((String) row[0], HEADER + i, (Integer) row[1],
						(Integer) row[2], data[HEADER + i] & 0xFF, (Boolean) row[4]));
			}
		}
	}

	public boolean isValid() {
		return valid;
	}

	public boolean exits(String name) {
		return items.containsKey(name);
	}

	public ProfileItem getProfileItemByName(String name) {
		return items.get(name);
	}

	/** The unit's mode: 0 heli, 1 aero. */
	public int getMode() {
		return data[0];
	}

	public int getActiveBank() {
		return data[1];
	}

	public List<ProfileItem> getItems() {
		return new ArrayList<ProfileItem>(items.values());
	}

	/** The unit's factory settings for a mode: every item at its default. */
	public static byte[] factoryProfile(int mode) {
		Object[][] table = tableFor(mode);
		byte[] bytes = new byte[HEADER + table.length];
		bytes[0] = (byte) mode;
		for (int i = 0; i < table.length; i++) {
			bytes[HEADER + i] = (byte) ((Integer) table[i][3]).intValue();
		}
		return bytes;
	}

	private static Object[][] tableFor(int mode) {
		return mode == 0 ? HELI : mode == 1 ? AERO : null;
	}

	public static class ProfileItem {
		private final String name;
		private final int position;
		private final Integer minimum;
		private final Integer maximum;
		private Integer value;
		private final boolean deactiveInBasicMode;

		ProfileItem(String name, int position, Integer minimum, Integer maximum, Integer value,
				boolean deactiveInBasicMode) {
			this.name = name;
			this.position = position;
			this.minimum = minimum;
			this.maximum = maximum;
			this.value = value;
			this.deactiveInBasicMode = deactiveInBasicMode;
		}

		public String getName() {
			return name;
		}

		/** The item's byte index in the profile, which a write names. */
		public int getPosition() {
			return position;
		}

		public Integer getValueInteger() {
			return value;
		}

		public Integer getMinimum() {
			return minimum;
		}

		public Integer getMaximum() {
			return maximum;
		}

		public void setValue(int value) {
			this.value = value;
		}

		/** The spinner index of the value (value - minimum); throws when it is not below limit. */
		public int getValueForSpinner(int limit) throws IndexOutOfException {
			int index = value - minimum;
			if (index < 0 || index >= limit) throw new IndexOutOfException();
			return index;
		}

		public void setValueFromSpinner(int position) {
			value = position + minimum;
		}

		public boolean getValueForCheckBox() {
			return value == 1;
		}

		public void setValueFromCheckBox(boolean checked) {
			value = checked ? 1 : 0;
		}

		public boolean isDeactiveInBasicMode() {
			return deactiveInBasicMode;
		}
	}

	// Item tables: name, minimum, maximum, default, deactivated in basic mode. An item's position is
	// its row index plus HEADER.
	private static final Object[][] HELI = {
	};

	private static final Object[][] AERO = {
	};
}
