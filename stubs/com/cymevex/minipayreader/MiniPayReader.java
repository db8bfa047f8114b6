/*
 * Stand-in for the MiniPay Bluetooth card reader, a device that these machines lack. It plays the
 * reader, with a card in it, on the socket streams that Robolectric gives the app: it takes the
 * app's frames, stores what the app writes under each reader command, answers reads with what it
 * holds, and answers card and keypad commands with the card data that it is given (INS -> hex,
 * plus the ATR, e.g. stubs/sample-card.properties). It is not the reader's firmware.
 */
package com.cymevex.minipayreader;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Random;

public class MiniPayReader implements Runnable {
	private static final int PACKET = 252;

	/** The record held for each reader command (INS): what the app wrote, or the card's data. */
	private final Map<Integer, byte[]> records = new HashMap<Integer, byte[]>();
	private final byte[] atr;
	private final Random random = new Random();
	private BluetoothSocket socket;
	private InputStream fromApp;
	private OutputStream toApp;
	private volatile boolean running;
	private Thread thread;

	/** card: "atr" and two-digit INS keys, each with a hex value. */
	public MiniPayReader(Properties card) {
		for (String key : card.stringPropertyNames()) {
			if (!key.equals("atr")) {
				records.put(Integer.parseInt(key, 16), hex(card.getProperty(key)));
			}
		}
		atr = hex(card.getProperty("atr", ""));
	}

	/** Reads a card file such as stubs/sample-card.properties. */
	public static Properties card(String path) throws IOException {
		Properties card = new Properties();
		FileInputStream in = new FileInputStream(path);
		try {
			card.load(in);
		} finally {
			in.close();
		}
		return card;
	}

	/** Starts answering on the socket that the app has connected. */
	public void attach(BluetoothSocket socket) {
		this.socket = socket;
		fromApp = shadowOf(socket).getOutputStreamSink();
		toApp = shadowOf(socket).getInputStreamFeeder();
		running = true;
		thread = new Thread(this, "MiniPay reader");
		thread.setDaemon(true);
		thread.start();
	}

	/** The reader goes away: it stops answering and closes its end of the link. */
	public void detach() throws InterruptedException, IOException {
		running = false;
		thread.join();
		toApp.close();
	}

	/** When the app has connected a new socket, the same reader, with what it holds, moves to it. */
	public void follow(BluetoothSocket socket) throws InterruptedException, IOException {
		if (socket != null && socket != this.socket && socket.isConnected()) {
			if (this.socket != null) {
				detach();
			}
			attach(socket);
		}
	}

	public byte[] record(int ins) {
		return records.get(ins);
	}

	@Override
	public void run() {
		ByteArrayOutputStream pending = new ByteArrayOutputStream();
		byte[] chunk = new byte[1024];
		try {
			while (running) {
				// The app never flushes, so poll rather than block in read().
				if (fromApp.available() == 0) {
					Thread.sleep(2);
					continue;
				}
				pending.write(chunk, 0, fromApp.read(chunk));
				byte[] frame = takeFrame(pending);
				if (frame != null) {
					toApp.write(frame(0x00, answer(frame[6], Arrays.copyOfRange(frame, 7, frame.length - 2))));
					toApp.flush();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Removes one whole frame (FA FB FC FD, L lo, L hi, flag, L-4 data, XOR, BB) from pending. */
	private static byte[] takeFrame(ByteArrayOutputStream pending) {
		byte[] bytes = pending.toByteArray();
		if (bytes.length < 6) {
			return null;
		}
		int total = (bytes[4] & 0xFF) + (bytes[5] & 0xFF) * 256 + 5;
		if (bytes.length < total) {
			return null;
		}
		pending.reset();
		pending.write(bytes, total, bytes.length - total);
		return Arrays.copyOf(bytes, total);
	}

	/** The reader's frame: FA FB FC FD, L lo, L hi, flag (00 OK), data, XOR of L lo through data, BB. */
	public static byte[] frame(int flag, byte[] data) {
		int length = data.length + 4;
		byte[] frame = new byte[data.length + 9];
		frame[0] = (byte) 0xFA;
		frame[1] = (byte) 0xFB;
		frame[2] = (byte) 0xFC;
		frame[3] = (byte) 0xFD;
		frame[4] = (byte) length;
		frame[5] = (byte) (length >> 8);
		frame[6] = (byte) flag;
		System.arraycopy(data, 0, frame, 7, data.length);
		byte xor = 0;
		for (int i = 4; i < data.length + 7; i++) {
			xor ^= frame[i];
		}
		frame[data.length + 7] = xor;
		frame[data.length + 8] = (byte) 0xBB;
		return frame;
	}

	private byte[] answer(byte flag, byte[] data) {
		switch (flag) {
		case 0x74: // contact card power-on, data = slot
		case 0x20: // contactless power-on
			return atr;
		case 0x72: // APDU to a contact slot: slot code, then the APDU
			return apdu(Arrays.copyOfRange(data, 1, data.length));
		case 0x22: // APDU to the contactless card
			return apdu(data);
		default:
			return new byte[] { 0x6D, 0x00 };
		}
	}

	private byte[] apdu(byte[] apdu) {
		if (apdu.length < 4) {
			return new byte[] { 0x67, 0x00 };
		}
		if (apdu[0] != (byte) 0xFF) {
			return cardApdu(apdu);
		}
		int ins = apdu[1] & 0xFF;
		int p1 = apdu[2] & 0xFF;
		int p2 = apdu[3] & 0xFF;
		int lc = apdu.length > 4 ? apdu[4] & 0xFF : 0;
		byte[] body = Arrays.copyOfRange(apdu, Math.min(5, apdu.length), Math.min(5 + lc, apdu.length));
		if (p1 == 0x10) {
			write(ins, body);
			return ok(new byte[0]);
		}
		switch (ins) {
		case 0x33: // text on the reader's screen
			records.put(ins, body);
			return ok(new byte[0]);
		case 0x34: // clear the screen
			records.remove(0x33);
			return ok(new byte[0]);
		case 0x31: // beep
		case 0x32: // sign in
		case 0x35: // temporary keys to formal
			return ok(new byte[0]);
		default:
			return packet(records.get(ins), p2 == 0 ? 1 : p2);
		}
	}

	/** A write's data: index, len hi, len lo, bytes. Index 1 starts the record anew. */
	private void write(int ins, byte[] body) {
		if (body.length < 3) {
			return;
		}
		int length = ((body[1] & 0xFF) << 8) | (body[2] & 0xFF);
		byte[] part = length == body.length - 3 ? Arrays.copyOfRange(body, 3, body.length)
				: Arrays.copyOfRange(body, 1, body.length);
		byte[] held = body[0] == 1 || !records.containsKey(ins) ? new byte[0] : records.get(ins);
		byte[] joined = Arrays.copyOf(held, held.length + part.length);
		System.arraycopy(part, 0, joined, held.length, part.length);
		records.put(ins, joined);
	}

	/** Packet index of the record: count, index, len hi, len lo, payload; the last ends with 90 00. */
	private static byte[] packet(byte[] record, int index) {
		if (record == null) {
			record = new byte[0];
		}
		int count = Math.max(1, (record.length + PACKET - 1) / PACKET);
		index = Math.min(index, count);
		byte[] payload = Arrays.copyOfRange(record, Math.min((index - 1) * PACKET, record.length),
				Math.min(index * PACKET, record.length));
		byte[] packet = new byte[payload.length + 4];
		packet[0] = (byte) count;
		packet[1] = (byte) index;
		packet[2] = (byte) (payload.length >> 8);
		packet[3] = (byte) payload.length;
		System.arraycopy(payload, 0, packet, 4, payload.length);
		return index == count ? ok(packet) : packet;
	}

	private byte[] cardApdu(byte[] apdu) {
		if (apdu[1] == (byte) 0x84 && apdu.length >= 5) { // GET CHALLENGE
			byte[] challenge = new byte[apdu[4] & 0xFF];
			random.nextBytes(challenge);
			return ok(challenge);
		}
		return ok(new byte[0]);
	}

	private static byte[] ok(byte[] data) {
		byte[] answer = Arrays.copyOf(data, data.length + 2);
		answer[data.length] = (byte) 0x90;
		answer[data.length + 1] = 0x00;
		return answer;
	}

	static byte[] hex(String text) {
		String digits = text.replaceAll("\\s", "");
		byte[] bytes = new byte[digits.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(digits.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}
}
