/*
 * Base for tests that drive a connected MainActivity: before each test it builds the activity,
 * taps the switch and connect buttons and waits for the connected line, and after each test it
 * exits, destroys the activity and detaches any reader. A test calls insert to put a card in, then
 * taps through click or last, which move the reader to any newly connected socket and return the
 * screen's lines.
 */
package com.cymevex.bluetoothminipay;

import com.cymevex.bluetoothcommunication.BlueToothCommunication;
import com.cymevex.minipayreader.MiniPayReader;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Properties;

/** MainActivity switched on and connected as a user does it; a test then inserts the reader's card. */
@RunWith(RobolectricTestRunner.class)
public abstract class ReaderSession {
	ActivityController<MainActivity> controller;
	MainActivity main;
	MiniPayReader reader;

	@Before
	public void connect() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		Screen.click(main, "tbtnSwitch");
		Screen.click(main, "connectionBlue");
		Screen.waitFor(main, "蓝牙连接成功");
	}

	@After
	public void exit() throws Exception {
		// The exit tap is skipped when the activity is already finishing, so a test that ended it
		// does not tap a second time.
		if (!main.isFinishing()) {
			Screen.click(main, "btnExit");
		}
		controller.pause().stop().destroy();
		// reader stays null when the test never called insert.
		if (reader != null) {
			reader.detach();
		}
	}

	static Properties sampleCard() throws Exception {
		return MiniPayReader.card("stubs/sample-card.properties");
	}

	/** The reader, with this card, answers on the socket that MainActivity connected. */
	void insert(Properties card) {
		reader = new MiniPayReader(card);
		reader.attach(MainActivity.btSocket);
	}

	/** Taps the button; a connection made now gets a new socket, as on Android, and the reader follows it. */
	List<String> click(String id) {
		ShadowBluetoothDevice.reset();
		Screen.click(main, id);
		if (id.equals("connectionBlue")) {
			Screen.waitFor(main, "蓝牙连接成功");
		}
		try {
			// Needs insert first: with no reader the NullPointerException is rethrown as an
			// AssertionError. follow moves the reader only when btSocket is a different, connected
			// socket.
			reader.follow(MainActivity.btSocket);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		return Screen.lines(main);
	}

	String last(String id) {
		List<String> lines = click(id);
		// An empty result list throws IndexOutOfBoundsException.
		return lines.get(lines.size() - 1);
	}

	BlueToothCommunication link() {
		return ReflectionHelpers.getField(main, "blueToothMinipay");
	}
}
