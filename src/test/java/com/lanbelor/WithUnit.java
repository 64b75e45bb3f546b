package com.lanbelor;

import com.lanbelor.unit.UnitStandIn;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;

/** For the screen tests: the app connected to a unit stand-in in mode before each test, closed after it. */
public abstract class WithUnit {
	private final int mode;
	protected UnitConnection connection;
	protected UnitStandIn unit;

	protected WithUnit(int mode) {
		this.mode = mode;
	}

	@Before
	public void connect() throws IOException {
		connection = new UnitConnection(mode);
		unit = connection.unit;
	}

	@After
	public void close() throws IOException {
		connection.close();
	}
}
