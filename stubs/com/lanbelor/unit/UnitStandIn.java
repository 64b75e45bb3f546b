// A stand-in for the flight-stabiliser unit, a device these machines lack: a loopback TCP server
// that speaks the unit's frames and does the unit's work on its own state, for the tests and the
// start runner.
package com.lanbelor.unit;

import com.dorririx.DstabiProfile;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Frames: request = command byte + payload length byte + payload; reply = payload length (2 bytes,
 * low first) + payload, one per request. Three banks of profile bytes for the mode, an active bank,
 * the servo mode of the last O, a serial, a log, channel inputs and GeoLink readings.
 */
public class UnitStandIn {
	private final int mode;
	private final byte[][] banks = new byte[3][];
	private int bank;
	private int servoMode;
	private int serialModel = 0x10;
	private final int[] channels = new int[19];
	private byte[] log = { 0, 0 };
	private int geoStatus, geoSatellites, geoPrecision, geoAltitude, geoHeading;
	private int sensorX, sensorY;
	private volatile boolean silent;
	private ServerSocket server;
	private final List<Socket> clients = new ArrayList<Socket>();

	/** A unit in mode (0 heli, 1 aero) with its factory settings in every bank. */
	public UnitStandIn(int mode) {
		this.mode = mode;
		for (int i = 0; i < banks.length; i++) {
			banks[i] = DstabiProfile.factoryProfile(mode);
			banks[i][1] = (byte) i;
		}
	}

	/** Listens on a free loopback port; serves each connection on its own thread. */
	public UnitStandIn start() throws IOException {
		server = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
		daemon(() -> {
			try {
				while (true) {
					Socket client = server.accept();
					synchronized (clients) {
						clients.add(client);
					}
					daemon(() -> serve(client));
				}
			} catch (IOException e) {
				// closed
			}
		});
		return this;
	}

	public int getPort() {
		return server.getLocalPort();
	}

	/** Closes the server and every connection. */
	public void close() throws IOException {
		server.close();
		dropConnection();
	}

	/** Closes the open connections, as a unit that lost its link. */
	public void dropConnection() throws IOException {
		synchronized (clients) {
			for (Socket client : clients) client.close();
			clients.clear();
		}
	}

	/** A silent unit reads requests and answers none. */
	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	/** The active bank's profile bytes, as G answers them. */
	public synchronized byte[] getProfile() {
		return banks[bank].clone();
	}

	/** The value of a profile item in the active bank. */
	public synchronized int get(String item) {
		return banks[bank][position(item)] & 0xFF;
	}

	public synchronized void set(String item, int value) {
		banks[bank][position(item)] = (byte) value;
	}

	/** Cuts the last byte off the active bank's profile, as a unit whose stored profile is damaged. */
	public synchronized void damageProfile() {
		banks[bank] = Arrays.copyOf(banks[bank], banks[bank].length - 1);
	}

	public synchronized int getBank() {
		return bank;
	}

	/** The value of the last O command. */
	public synchronized int getServoMode() {
		return servoMode;
	}

	/** The serial's model byte (its last): 0x10 Pro. */
	public synchronized void setSerialModel(int model) {
		serialModel = model;
	}

	/** Input channel ch (heli 0..18, aero 0..12) to v, about -340..340; 7..12 drive functions 1..6. */
	public synchronized void setChannel(int ch, int v) {
		channels[ch] = v;
	}

	/** The log: whether it is from the previous flight, and its entries (16-bit flag words). */
	public synchronized void setLog(boolean previousFlight, int... entries) {
		log = new byte[2 + 2 * entries.length];
		log[0] = (byte) entries.length;
		log[1] = (byte) (previousFlight ? 1 : 0);
		for (int i = 0; i < entries.length; i++) word(log, 2 + 2 * i, entries[i]);
	}

	/** GeoLink status (0 none, 1 connected, 2 fix), satellites, precision in dm, altitude in cm, heading in 0.1 degree. */
	public synchronized void setGeoLink(int status, int satellites, int precision, int altitude, int heading) {
		geoStatus = status;
		geoSatellites = satellites;
		geoPrecision = precision;
		geoAltitude = altitude;
		geoHeading = heading;
	}

	/** The GeoLink module's sensor readings X and Y. */
	public synchronized void setGeoLinkSensor(int x, int y) {
		sensorX = x;
		sensorY = y;
	}

	private int position(String item) {
		return new DstabiProfile(banks[bank]).getProfileItemByName(item).getPosition();
	}

	private void serve(Socket client) {
		try {
			DataInputStream in = new DataInputStream(client.getInputStream());
			OutputStream out = client.getOutputStream();
			while (true) {
				int command = in.readUnsignedByte();
				byte[] payload = new byte[in.readUnsignedByte()];
				in.readFully(payload);
				if (silent) continue;
				byte[] reply = answer((char) command, payload);
				out.write(new byte[] { (byte) reply.length, (byte) (reply.length >> 8) });
				out.write(reply);
				out.flush();
			}
		} catch (IOException e) {
			// the connection ended
		}
	}

	private synchronized byte[] answer(char command, byte[] p) {
		switch (command) {
		case 'G':
			return banks[bank].clone();
		case 'S':
			banks[bank][(p[0] & 0xFF) | (p[1] & 0xFF) << 8] = p[2];
			break;
		case 'O':
			servoMode = (p[0] & 0xFF) | (p[1] & 0xFF) << 8 | (p[2] & 0xFF) << 16 | p[3] << 24;
			break;
		case 'B':
			bank = p[0];
			break;
		case 'N':
			return new byte[] { 0x12, 0x34, 0x56, 0x78, (byte) 0x9A, (byte) serialModel };
		case 'L':
			return log.clone();
		case 'D':
			return diagnostic();
		case 'F':
			// Each function output in percent of its channel's travel (-340..340).
			byte[] functions = new byte[6];
			for (int k = 0; k < 6; k++) functions[k] = (byte) Math.max(0, Math.min(100, (channels[7 + k] + 340) * 100 / 680));
			return functions;
		case 'T':
			byte[] status = new byte[25];
			status[0] = (byte) (geoStatus & 3);
			status[1] = 1;
			status[2] = 0;
			status[3] = 4;
			status[4] = (byte) geoSatellites;
			status[6] = (byte) geoPrecision;
			word(status, 7, geoAltitude + 10000);
			word(status, 22, geoHeading);
			return status;
		case 'H':
			byte[] module = new byte[38];
			for (int i = 1; i <= 5; i++) module[i] = (byte) (0x10 * i + i);
			return module;
		case 'E':
			byte[] sensor = new byte[14];
			word(sensor, 7, sensorX);
			word(sensor, 9, sensorY);
			return sensor;
		default:
			break;
		}
		return new byte[0];
	}

	/** Heli: 29 bytes, channel n in bits 12n..12n+10 (negative v as v + 2048); aero: 13 words. */
	private byte[] diagnostic() {
		if (mode != 0) {
			byte[] words = new byte[26];
			for (int n = 0; n < 13; n++) word(words, 2 * n, channels[n]);
			return words;
		}
		byte[] bits = new byte[29];
		for (int n = 0; n < channels.length; n++) {
			int v = channels[n] & 0x7FF;
			for (int b = 0; b < 11; b++) {
				if ((v >> b & 1) != 0) bits[(12 * n + b) / 8] |= 1 << (12 * n + b) % 8;
			}
		}
		return bits;
	}

	private static void word(byte[] bytes, int at, int value) {
		bytes[at] = (byte) value;
		bytes[at + 1] = (byte) (value >> 8);
	}

	private static void daemon(Runnable run) {
		Thread thread = new Thread(run, "unit stand-in");
		thread.setDaemon(true);
		thread.start();
	}
}
