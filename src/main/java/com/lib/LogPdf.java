package com.lib;

import android.content.Context;

import com.dorririx.DstabiProfile;

import java.util.ArrayList;
import java.util.HashMap;

/** SKELETON: the flight log issue writes it. */
public class LogPdf {
	public LogPdf(Context context, HashMap<Integer, ArrayList<HashMap<Integer, Integer>>> log, boolean prevFlight,
			DstabiProfile originalProfile) {
	}

	public boolean create(String path) {
		return false;
	}
}
