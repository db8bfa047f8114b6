/*
 * Runs MainActivity under Robolectric as an interactive program. main runs this class as a single
 * JUnit test so that RobolectricTestRunner sets up the Android environment, and run then reads
 * commands from standard input until quit or end of input. After each click or pick, the current
 * BluetoothSocket goes to a MiniPayReader, any activity MainActivity started for a result is
 * opened, and the screen's lines are printed. The controller, the main activity, the open device
 * list and the reader are kept in fields, so later commands act on what earlier ones set up.
 */
package com.cymevex.bluetoothminipay;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.ListView;

import com.cymevex.minipayreader.MiniPayReader;
import com.ds.bluetoothUtil.DeviceListActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.io.InputStreamReader;

/**
 * The start: boots Robolectric, Android's stand-in here, starts MainActivity as the launcher
 * would, and reads one command a line on standard input:
 * click ID, type ID TEXT, show, pick ADDRESS, drop, quit.
 * Once MainActivity has connected, the reader stand-in answers on its socket, with the card data
 * of stubs/sample-card.properties or of -Dcard=FILE, and moves to each new socket it connects.
 * Run it with: mvn -q test-compile exec:java
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
	public static void main(String[] args) throws Exception {
		// Standard output is rewrapped as UTF-8 with auto-flush, so the Chinese lines print
		// correctly and at once.
		System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8"));
		Result result = new JUnitCore().run(Launcher.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		// The exit status is 0 only when the run test passed.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	private ActivityController<MainActivity> controller;
	private MainActivity main;
	private Intent deviceListRequest;
	private ActivityController<DeviceListActivity> deviceList;
	private MiniPayReader reader;
	// the reader's address: the one MainActivity.connectionBlue names, or the one picked
	private String address = "00:18:E4:0C:68:4E";

	@Test
	public void run() throws Exception {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		System.out.println("MainActivity started; commands: click ID, type ID TEXT, show, pick ADDRESS, drop, quit");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		String line;
		while ((line = in.readLine()) != null) {
			// Splits into at most three parts, so the TEXT of a type command keeps its spaces.
			String[] words = line.trim().split("\\s+", 3);
			String command = words[0];
			// A failing command prints its exception, and the loop goes on with the next line.
			try {
				if (command.equals("quit")) {
					break;
				} else if (command.equals("click") && words.length > 1) {
					// As on Android, a connection made now gets a new socket.
					ShadowBluetoothDevice.reset();
					Screen.click(main, words[1]);
					// Only connectionBlue waits for the connected message, because attachReader
					// can pick up the socket only once it is connected.
					if (words[1].equals("connectionBlue")) {
						Screen.waitFor(main, "蓝牙连接成功");
					}
					attachReader();
					// Opens the device list only if this click started it for a result.
					openStartedActivity();
					show(false);
				} else if (command.equals("type") && words.length > 1) {
					Screen.type(main, words[1], words.length > 2 ? words[2] : "");
				} else if (command.equals("show")) {
					show(true);
				} else if (command.equals("pick") && words.length > 1) {
					ShadowBluetoothDevice.reset();
					pick(words[1]);
					attachReader();
				} else if (command.equals("drop")) {
					drop();
				} else if (!command.isEmpty()) {
					System.out.println("? " + line);
				}
			} catch (Exception e) {
				System.out.println("! " + e);
			}
		}
		controller.pause().stop().destroy();
	}

	/** The reader answers on the socket once MainActivity has connected it, and on each new one. */
	private void attachReader() throws Exception {
		// The reader is built once, from the card file named by the card property, and only after
		// a socket has connected.
		if (reader == null && MainActivity.btSocket != null && MainActivity.btSocket.isConnected()) {
			reader = new MiniPayReader(MiniPayReader.card(System.getProperty("card", "stubs/sample-card.properties")));
		}
		if (reader != null) {
			// Every call hands the reader the current socket, which is a new one after a reset and
			// a reconnect.
			reader.follow(MainActivity.btSocket);
		}
	}

	/** The link to the reader drops, as Android reports it. */
	private void drop() {
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		// The name set here is the one that shows up in the disconnect toast.
		shadowOf(device).setName("MiniPay");
		main.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
		Screen.idle();
		System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
	}

	/** Android opens the activity that MainActivity started for a result: the device list. */
	private void openStartedActivity() {
		// Takes the next started intent. It is null when MainActivity started nothing, so ordinary
		// clicks open no list.
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		if (started != null) {
			deviceListRequest = started.intent;
			deviceList = Robolectric.buildActivity(DeviceListActivity.class, deviceListRequest).setup();
			System.out.println("[device list open: pick ADDRESS]");
		}
	}

	/** Android finds the device at that address, and the user taps its row. */
	private void pick(String address) {
		if (deviceList == null) {
			System.out.println("! no device list open");
			return;
		}
		// Remembered so that a later drop disconnects this device.
		this.address = address;
		DeviceListActivity list = deviceList.get();
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		list.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
		Screen.idle();
		ListView rows = (ListView) list.findViewById(R.id.new_devices);
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			// Matches rows by the address at their end. If nothing matches, nothing is tapped and
			// the result stays RESULT_CANCELED.
			if (rows.getAdapter().getItem(i).toString().endsWith(address)) {
				shadowOf(rows).performItemClick(i);
			}
		}
		// The shadow is taken before the list is destroyed; its result then goes back to
		// MainActivity with the original request.
		ShadowActivity shadowList = shadowOf(list);
		deviceList.pause().stop().destroy();
		deviceList = null;
		shadowOf(main).receiveResult(deviceListRequest, shadowList.getResultCode(), shadowList.getResultIntent());
		// Connecting finishes off the main thread, so the screen is printed only after the
		// connected message appears.
		Screen.waitFor(main, "蓝牙连接成功");
		show(false);
	}

	private void show(boolean withToast) {
		for (String shown : Screen.lines(main)) {
			System.out.println("  " + shown);
		}
		if (withToast && ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
		}
	}
}
