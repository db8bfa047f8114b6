/*
 * Checks BlueToothCommunication's framing directly with in-memory streams, and its
 * request-and-reply exchange through ScriptedReader, a thread that plays the reader over a pair of
 * pipes. A frame is a four-byte head, a two-byte length L (low byte first), a command or status
 * byte, the data, an XOR byte and a tail byte. A whole frame is therefore L + 5 bytes. The tests
 * fix the error code that each kind of bad frame gives and how replies sent in several packets are
 * joined.
 */
package com.cymevex.bluetoothcommunication;

import static com.cymevex.minipayreader.MiniPayReader.frame;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The frame and packet rules that every reader job rests on. */
public class ProtocolTest {
	BlueToothCommunication link;
	ScriptedReader reader;

	@After
	public void close() throws Exception {
		link.closeDevice();
		// Only the tests that talk through pipes set reader.
		if (reader != null) {
			reader.finish();
		}
	}

	/**
	 * Narrows each int to a byte, so values above 0x7F can be written unsigned; 0xFA becomes -6.
	 */
	static byte[] bytes(int... values) {
		byte[] bytes = new byte[values.length];
		for (int i = 0; i < values.length; i++) {
			bytes[i] = (byte) values[i];
		}
		return bytes;
	}

	@Test
	public void buildsAndParsesFrames() {
		link = new BlueToothCommunication(new ByteArrayInputStream(new byte[0]), new ByteArrayOutputStream());
		byte[] sent = new byte[32];
		// L = 6 data bytes + 4 = 10, so the frame is 15 bytes. The XOR covers the length, command
		// and data bytes, and the zero bytes drop out of the expected value.
		int length = link.formatsend(sent, (byte) 0x72, bytes(0x0C, 0x00, 0x84, 0x00, 0x00, 0x08), 6);
		assertArrayEquals(bytes(0xFA, 0xFB, 0xFC, 0xFD, 0x0A, 0x00, 0x72, 0x0C, 0x00, 0x84, 0x00, 0x00, 0x08,
				0x0A ^ 0x72 ^ 0x0C ^ 0x84 ^ 0x08, 0xBB), Arrays.copyOf(sent, length));

		// More than 255 data bytes, so the length needs its high byte.
		byte[] data = new byte[300];
		Arrays.fill(data, (byte) 0x5A);
		byte[] reply = frame(0x00, data); // L = 304: the length's high byte counts too
		byte[] response = new byte[400];
		assertEquals(300, link.formatrecv(reply, reply.length, response));
		assertArrayEquals(data, Arrays.copyOf(response, 300));
	}

	@Test
	public void refusesBadFramesWithTheirErrorCodes() {
		link = new BlueToothCommunication(new ByteArrayInputStream(new byte[0]), new ByteArrayOutputStream());
		byte[] response = new byte[16];
		// Two data bytes make an 11-byte frame: the head at 0 to 3, the XOR at 9 and the tail at
		// 10.
		byte[] good = frame(0x00, bytes(0x90, 0x00));
		assertEquals(2, link.formatrecv(good, good.length, response));

		byte[] badHead = good.clone();
		badHead[2] = 0;
		assertEquals(StatusCode.ERROR_HEAD, link.formatrecv(badHead, good.length, response));
		byte[] badXor = good.clone();
		badXor[good.length - 2] ^= 0x40;
		assertEquals(StatusCode.ERROR_XOR, link.formatrecv(badXor, good.length, response));
		byte[] badEnd = good.clone();
		badEnd[good.length - 1] = 0x00;
		assertEquals(StatusCode.ERROR_TAIL, link.formatrecv(badEnd, good.length, response));
		// Passing one byte less than the frame holds is a length error even though every byte is
		// intact.
		assertEquals(StatusCode.ERROR_LEN, link.formatrecv(good, good.length - 1, response));
		byte[] shortLength = frame(0x00, new byte[0]);
		// An empty frame has L = 4; claiming 3 makes it too short.
		shortLength[4] = 3;
		assertEquals(StatusCode.ERROR_LEN, link.formatrecv(shortLength, shortLength.length, response));
		// 29 is this frame's whole length (20 + 9), so the error comes from the 20 data bytes not
		// fitting the 16-byte response.
		assertEquals(StatusCode.ERROR_LEN, link.formatrecv(frame(0x00, new byte[20]), 29, response));

		// The status byte picks the code: A7, FE and F6 each map to their own code, and any other
		// nonzero status maps to ERROR_RECV.
		byte[] again = frame(0xA7, new byte[0]);
		assertEquals(StatusCode.IFD_SendAgain, link.formatrecv(again, again.length, response));
		byte[] xorError = frame(0xFE, new byte[0]);
		assertEquals(StatusCode.ERROR_XOR, link.formatrecv(xorError, xorError.length, response));
		byte[] attrib = frame(0xF6, new byte[0]);
		assertEquals(StatusCode.IFD_TypeB_attrib_Error, link.formatrecv(attrib, attrib.length, response));
		byte[] other = frame(0x01, new byte[0]);
		assertEquals(StatusCode.ERROR_RECV, link.formatrecv(other, other.length, response));
	}

	@Test
	public void resendsWhileTheReaderAsksAgain() throws Exception {
		// The reader asks twice for a resend and then answers, so the third request must repeat
		// the first byte for byte.
		reader = new ScriptedReader(frame(0xA7, new byte[0]), frame(0xA7, new byte[0]), frame(0x00, bytes(0x3B, 0x8F)));
		link = reader.connect();
		byte[] atr = new byte[8];
		assertEquals(2, link.PICC_Reader_pre_PowerOn(atr));
		assertArrayEquals(bytes(0x3B, 0x8F), Arrays.copyOf(atr, 2));
		assertEquals(3, reader.requests.size());
		assertArrayEquals(reader.requests.get(0), reader.requests.get(2));
		reader.finish();

		// A reader that never stops asking is tried five times in all, and its last status is
		// returned.
		byte[] asksAgain = frame(0xA7, new byte[0]);
		reader = new ScriptedReader(asksAgain, asksAgain, asksAgain, asksAgain, asksAgain);
		link = reader.connect();
		assertEquals(StatusCode.IFD_SendAgain, link.PICC_Reader_pre_PowerOn(atr));
		assertEquals(5, reader.requests.size());
	}

	@Test
	public void takesAReplyThatArrivesInPieces() throws Exception {
		reader = new ScriptedReader(frame(0x00, bytes(0x3B, 0x8F)));
		reader.split = 3; // the first read gets only FA FB FC
		link = reader.connect();
		byte[] atr = new byte[8];
		assertEquals(2, link.PICC_Reader_pre_PowerOn(atr));
		assertArrayEquals(bytes(0x3B, 0x8F), Arrays.copyOf(atr, 2));
	}

	@Test
	public void joinsPacketsAndChecksTheStatus() throws Exception {
		// Each packet opens with the packet count, its own index and a two-byte length (0, 3 for
		// three bytes). Only the last packet ends in the status word.
		reader = new ScriptedReader(frame(0x00, bytes(2, 1, 0, 3, 0xAA, 0xBB, 0xCC)),
				frame(0x00, bytes(2, 2, 0, 1, 0xDD, 0x90, 0x00)), frame(0x00, bytes(1, 1, 0, 0, 0x90, 0x00)),
				frame(0x00, bytes(0x90, 0x00)), frame(0x00, bytes(0x6A, 0x82)),
				frame(0x00, bytes(1, 1, 0, 3, 1, 2, 3, 0x90, 0x00)));
		link = reader.connect();
		byte[] read = new byte[16];
		// Three bytes from packet 1, one from packet 2, plus 90 00, give 6.
		assertEquals(6, link.ICC_Reader_SystemDataRead_HID(read));
		assertArrayEquals(bytes(0xAA, 0xBB, 0xCC, 0xDD, 0x90, 0x00), Arrays.copyOf(read, 6));
		assertEquals(1, reader.requests.get(0)[11]); // P2 asks for packet 1, then 2
		assertEquals(2, reader.requests.get(1)[11]);
		assertEquals(-1, link.ICC_Reader_DateTimeRead_HID(read)); // status alone: nothing held
		assertEquals(0, link.BeepCtrl());
		// Any status word other than 90 00 gives -2.
		assertEquals(-2, link.BeepCtrl());
		assertEquals(-1, link.ICC_Reader_TerminalNoRead_HID(0, new byte[1])); // more than the buffer holds
	}

	/** Answers each request frame with the next reply, in order. */
	static class ScriptedReader extends Thread {
		final List<byte[]> requests = new ArrayList<byte[]>();
		final byte[][] replies;
		/**
		 * A write larger than the 4096-byte pipe buffer blocks until the other side reads.
		 */
		final PipedInputStream fromApp = new PipedInputStream(4096);
		final PipedOutputStream toApp = new PipedOutputStream();
		/**
		 * volatile, so finish, called on the test thread, stops the loop.
		 */
		volatile boolean running = true;
		int split; // when above 0, each reply is written in two pieces, this many bytes first

		ScriptedReader(byte[]... replies) {
			this.replies = replies;
		}

		/**
		 * The thread starts only after both pipes are connected, so run never reads an unconnected
		 * pipe.
		 */
		BlueToothCommunication connect() throws IOException {
			BlueToothCommunication link = new BlueToothCommunication(new PipedInputStream(toApp, 4096),
					new PipedOutputStream(fromApp));
			start();
			return link;
		}

		@Override
		public void run() {
			try {
				while (running) {
					// Polls every 2 ms until the head and length are in, so the request can be
					// sized before it is read.
					if (fromApp.available() < 6) {
						Thread.sleep(2);
						continue;
					}
					byte[] head = new byte[6];
					fromApp.read(head);
					// The frame length is L + 5; for the 15-byte frame above, L is 10.
					byte[] request = Arrays.copyOf(head, (head[4] & 0xFF) + (head[5] & 0xFF) * 256 + 5);
					int read = 6;
					// A pipe may hand over fewer bytes than asked for, so reading loops until the
					// frame is whole.
					while (read < request.length) {
						read += fromApp.read(request, read, request.length - read);
					}
					requests.add(request);
					// Requests beyond the script are recorded but get no reply.
					if (requests.size() <= replies.length) {
						byte[] reply = replies[requests.size() - 1];
						if (split > 0) {
							toApp.write(reply, 0, split);
							toApp.flush();
							// The pause lets the app read the first piece on its own.
							Thread.sleep(100);
						}
						toApp.write(reply, split, reply.length - split);
						toApp.flush();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Stops the loop, waits for the thread to end, and only then closes the app's incoming
		 * pipe.
		 */
		void finish() throws Exception {
			running = false;
			join();
			toApp.close();
		}
	}
}
