/*
 * Runs a Bluetooth discovery and lists each device it finds as a name-and-address row, then
 * returns the tapped row's address to the activity that started it. onCreate registers the
 * receiver before it starts discovery, so no found-device broadcast is missed. onDestroy cancels
 * discovery and unregisters the receiver. The receiver fills newDevicesAdapter and addresses
 * together, so a row's position is also its index into addresses. The click listener relies on
 * that, and on the none-found row sitting past the end of addresses.
 */
package com.ds.bluetoothUtil;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cymevex.bluetoothminipay.R;

import java.util.ArrayList;

/**
 * Lists the Bluetooth devices that discovery finds. A tap on one stops discovery and returns its
 * address under EXTRA_DEVICE_ADDRESS with RESULT_OK; backing out leaves RESULT_CANCELED.
 */
public class DeviceListActivity extends Activity {
	public static final String EXTRA_DEVICE_ADDRESS = "device_address";

	private BluetoothAdapter btAdapter;
	private ArrayAdapter<String> newDevicesAdapter;
	// the addresses of the rows of newDevicesAdapter, in the same order
	private final ArrayList<String> addresses = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_list);
		// Set before anything else, so every way of leaving other than a tap reports
		// RESULT_CANCELED with no intent.
		setResult(Activity.RESULT_CANCELED);

		newDevicesAdapter = new ArrayAdapter<String>(this, R.layout.device_name);
		ListView newDevicesList = (ListView) findViewById(R.id.new_devices);
		newDevicesList.setAdapter(newDevicesAdapter);
		newDevicesList.setOnItemClickListener(deviceClickListener);

		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		registerReceiver(receiver, filter);

		btAdapter = BluetoothAdapter.getDefaultAdapter();
		setTitle(R.string.scanning);
		findViewById(R.id.title_new_devices).setVisibility(View.VISIBLE);
		// A scan that is already running is cancelled, so startDiscovery always begins a fresh
		// one.
		if (btAdapter.isDiscovering()) {
			btAdapter.cancelDiscovery();
		}
		btAdapter.startDiscovery();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		btAdapter.cancelDiscovery();
		unregisterReceiver(receiver);
	}

	private final AdapterView.OnItemClickListener deviceClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// After an empty discovery the none_found row sits at position 0 while addresses is
			// empty, so 0 >= 0 holds and the tap leaves the activity open.
			if (position >= addresses.size()) {
				return; // the none_found row
			}
			btAdapter.cancelDiscovery();
			Intent intent = new Intent();
			intent.putExtra(EXTRA_DEVICE_ADDRESS, addresses.get(position));
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	};

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// Devices are matched by address, so a device reported twice keeps one row and the
				// two lists stay the same length.
				if (!addresses.contains(device.getAddress())) {
					addresses.add(device.getAddress());
					newDevicesAdapter.add(device.getName() + "\n" + device.getAddress());
				}
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
				setTitle(R.string.select_device);
				if (addresses.isEmpty()) {
					// The placeholder row is added only when nothing was found, and it has no
					// entry in addresses.
					newDevicesAdapter.add(getResources().getText(R.string.none_found).toString());
				}
			}
		}
	};
}
