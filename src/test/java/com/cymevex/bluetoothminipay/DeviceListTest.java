/*
 * Walks the device search under Robolectric, from MainActivity's button through DeviceListActivity
 * and back. The list is built from the very intent MainActivity started for a result, and
 * broadcasts fill it. The list's result is then handed back to MainActivity with receiveResult, as
 * Android would deliver it.
 */
package com.cymevex.bluetoothminipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.ListView;

import com.ds.bluetoothUtil.DeviceListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {
	static final String ADDRESS = "00:18:E4:0C:68:4E";

	@Test
	public void tappingAFoundReaderConnectsToIt() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		Screen.click(main, "tbtnSwitch");
		Screen.click(main, "btnSearch");
		// Taking the started intent checks that the search button started an activity for a
		// result, and keeps the request to answer later.
		Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
		DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, request).setup().get();

		BluetoothDevice reader = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
		list.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, reader));
		// Idling lets the receiver run before the rows are read.
		Screen.idle();
		ListView rows = (ListView) list.findViewById(R.id.new_devices);
		assertEquals(1, rows.getAdapter().getCount());
		shadowOf(rows).performItemClick(0);

		ShadowActivity shadowList = shadowOf(list);
		assertEquals(Activity.RESULT_OK, shadowList.getResultCode());
		assertEquals(ADDRESS, shadowList.getResultIntent().getStringExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS));
		// Tapping a device must also have stopped discovery.
		assertFalse(BluetoothAdapter.getDefaultAdapter().isDiscovering());
		shadowOf(main).receiveResult(request, shadowList.getResultCode(), shadowList.getResultIntent());
		// The connection completes later, so the test waits for its message before reading the
		// screen.
		Screen.waitFor(main, "蓝牙连接成功");
		assertEquals(Arrays.asList("蓝牙连接成功"), Screen.lines(main));
		Screen.click(main, "btnExit");
	}

	@Test
	public void discoveryFindingNothingListsNoneFoundAndConnectsNothing() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		Screen.click(main, "btnSearch");
		Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
		ActivityController<DeviceListActivity> listController = Robolectric.buildActivity(DeviceListActivity.class, request).setup();
		DeviceListActivity list = listController.get();

		list.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		Screen.idle();
		ListView rows = (ListView) list.findViewById(R.id.new_devices);
		assertEquals(list.getString(R.string.none_found), rows.getAdapter().getItem(0));
		// The none_found row has no address behind it, so the tap is ignored and the list stays
		// open.
		shadowOf(rows).performItemClick(0);
		assertFalse(list.isFinishing());
		// Leaving without a pick keeps the RESULT_CANCELED set in onCreate, with no intent.
		listController.pause().stop().destroy();

		ShadowActivity shadowList = shadowOf(list);
		assertEquals(Activity.RESULT_CANCELED, shadowList.getResultCode());
		assertNull(shadowList.getResultIntent());
		shadowOf(main).receiveResult(request, shadowList.getResultCode(), shadowList.getResultIntent());
		// A cancelled search shows nothing and leaves MainActivity unconnected, so the next reader
		// job is refused.
		assertEquals(Arrays.asList(), Screen.lines(main));
		Screen.click(main, "btnReadVersionInformation");
		assertEquals(Arrays.asList(StartTest.NOT_CONNECTED), Screen.lines(main));
		controller.destroy();
	}
}
