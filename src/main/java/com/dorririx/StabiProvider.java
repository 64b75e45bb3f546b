package com.dorririx;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The app's one link to the unit: TCP to the address in the settings. Requests go out one at a time
 * from a worker thread, in order. Frames: request = command byte + payload length byte + payload;
 * reply = payload length (2 bytes, low first) + payload. Every reply goes to the current handler as
 * a Message: what = the request's callback code, bundle "data" = the payload. A write's empty reply
 * gives 4 (a bank change 150). Other messages: 1 state changed, 150 reload after connecting, 3 error
 * with int "callBack" = the failed request's code (4 or 150 for writes).
 */
@SuppressWarnings("deprecation")
public class StabiProvider {
	/** Milliseconds the unit has to accept the connection and to answer a request. */
	public static final int TIMEOUT = 2000;

	private static StabiProvider instance;

	private Context context;
	private volatile Handler handler;
	private volatile int state;
	private volatile Link link;

	public static synchronized StabiProvider getInstance(Context context) {
		if (instance == null) instance = new StabiProvider();
		// The settings are read through the application's context at connect().
		instance.context = context.getApplicationContext();
		return instance;
	}

	private StabiProvider() {
	}

	/** The handler of the current screen, which gets every reply and state message. */
	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/** Connects to the host and port in the default shared preferences (wifi_ip, wifi_port). */
	public synchronized void connect() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		disconnect();
		state = 2;
		link = new Link(prefs.getString("wifi_ip", ""), prefs.getString("wifi_port", ""));
		link.worker.start();
	}

	public synchronized void disconnect() {
		Link old = link;
		link = null;
		state = 0;
		if (old != null) old.close();
	}

	/** host:port of the link, null with none. */
	public String getAddress() {
		Link current = link;
		return current == null ? null : current.host + ":" + current.port;
	}

	/** 0 none, 2 connecting, 3 connected. */
	public int getState() {
		return state;
	}

	public void getProfile(int callBack) {
		request('G', new byte[0], callBack, false);
	}

	public void getSerial(int callBack) {
		request('N', new byte[0], callBack, false);
	}

	public void getLog(int callBack) {
		request('L', new byte[0], callBack, false);
	}

	public void getDiagnostic(int callBack) {
		request('D', new byte[0], callBack, false);
	}

	public void getFunctionValue(int callBack) {
		request('F', new byte[0], callBack, false);
	}

	public void getGeoLinkStat(int callBack) {
		request('T', new byte[0], callBack, false);
	}

	public void getGeoLinkHW(int callBack) {
		request('H', new byte[0], callBack, false);
	}

	public void getGeoLinkSen(int callBack) {
		request('E', new byte[0], callBack, false);
	}

	public void getGeoLinkCal(int callBack) {
		request('C', new byte[0], callBack, false);
	}

	/** Writes one setting: S + the item's position (2 bytes, low first) + its value. */
	public void sendDataNoWaitForResponce(DstabiProfile.ProfileItem item) {
		int position = item.getPosition();
		request('S', new byte[] { (byte) position, (byte) (position >> 8), (byte) item.getValueInteger().intValue() },
				4, true);
	}

	public void sendDataNoWaitForResponce(String command, byte[] data) {
		request(command.charAt(0), data, 4, true);
	}

	/** Switches the unit to bank (0..2); once acknowledged the screen gets 150. */
	public void changeBank(int bank) {
		request('B', new byte[] { (byte) bank }, 150, true);
	}

	/** Drops the requests not sent yet. */
	public void abortAll() {
		Link current = link;
		if (current != null) current.queue.clear();
	}

	private void request(char command, byte[] payload, int callBack, boolean write) {
		Link current = link;
		if (current != null) current.queue.add(new Request(command, payload, callBack, write));
		else error(callBack);
	}

	private void error(int callBack) {
		Bundle bundle = new Bundle();
		bundle.putInt("callBack", callBack);
		send(3, bundle);
	}

	private void send(int what, Bundle bundle) {
		Handler current = handler;
		if (current == null) return;
		Message msg = Message.obtain(current, what);
		if (bundle != null) msg.setData(bundle);
		current.sendMessage(msg);
	}

	private static class Request {
		final byte[] frame;
		final int callBack;
		final boolean write;

		Request(char command, byte[] payload, int callBack, boolean write) {
			frame = new byte[2 + payload.length];
			frame[0] = (byte) command;
			frame[1] = (byte) payload.length;
			System.arraycopy(payload, 0, frame, 2, payload.length);
			this.callBack = callBack;
			this.write = write;
		}
	}

	/** One connection: its socket, its queue and the worker that sends the queue. */
	private class Link implements Runnable {
		final String host;
		final String port;
		final BlockingQueue<Request> queue = new LinkedBlockingQueue<Request>();
		final Thread worker = new Thread(this, "StabiProvider");
		volatile Socket socket;
		volatile BlockingQueue<byte[]> replies;

		Link(String host, String port) {
			this.host = host;
			this.port = port;
			worker.setDaemon(true);
		}

		@Override
		public void run() {
			try {
				open();
				synchronized (StabiProvider.this) {
					if (link != this) return;
					state = 3;
				}
				post(1, null);
				post(150, null);
				while (true) {
					Request request = queue.take();
					OutputStream out = socket.getOutputStream();
					out.write(request.frame);
					out.flush();
					byte[] reply = replies.poll(TIMEOUT, TimeUnit.MILLISECONDS);
					if (reply == null) {
						error(request.callBack);
						// A fresh socket, so that a late reply is not taken for the next request's.
						Socket old = socket;
						open();
						old.close();
					} else if (request.write) {
						post(request.callBack, null);
					} else {
						Bundle bundle = new Bundle();
						bundle.putByteArray("data", reply);
						post(request.callBack, bundle);
					}
				}
			} catch (InterruptedException e) {
				// disconnected
			} catch (IOException | IllegalArgumentException e) {
				dropped();
			} finally {
				close();
			}
		}

		private void open() throws IOException {
			Socket s = new Socket();
			s.connect(new InetSocketAddress(host, Integer.parseInt(port)), TIMEOUT);
			BlockingQueue<byte[]> q = new LinkedBlockingQueue<byte[]>();
			replies = q;
			socket = s;
			Thread reader = new Thread(() -> read(s, q), "StabiProvider reader");
			reader.setDaemon(true);
			reader.start();
		}

		private void read(Socket s, BlockingQueue<byte[]> q) {
			try {
				DataInputStream in = new DataInputStream(s.getInputStream());
				while (true) {
					byte[] payload = new byte[in.readUnsignedByte() | in.readUnsignedByte() << 8];
					in.readFully(payload);
					q.add(payload);
				}
			} catch (IOException e) {
				if (s == socket) dropped();
			}
		}

		/** The connection broke: state 0 and message 1, unless this link was replaced already. */
		private void dropped() {
			synchronized (StabiProvider.this) {
				if (link != this) return;
				link = null;
				state = 0;
			}
			close();
			send(1, null);
		}

		private void post(int what, Bundle bundle) {
			if (link == this) send(what, bundle);
		}

		void close() {
			worker.interrupt();
			try {
				if (socket != null) socket.close();
			} catch (IOException e) {
				// closed anyway
			}
		}
	}
}
