package com.lib;

import com.dorririx.DstabiProfile;

/** Holds the profile read when the app connected to the unit: the original profile. */
public class ChangeInProfile {
	private static final ChangeInProfile instance = new ChangeInProfile();
	private DstabiProfile originalProfile;

	public static ChangeInProfile getInstance() {
		return instance;
	}

	public DstabiProfile getOriginalProfile() {
		return originalProfile;
	}

	public void setOriginalProfile(DstabiProfile originalProfile) {
		this.originalProfile = originalProfile;
	}
}
