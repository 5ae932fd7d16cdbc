/*
 * Starts a Bluetooth LE scan when the screen opens and lists each newly seen device as its name
 * and address. Tapping a row binds that device. Binding stores the device's address, and its name
 * when known, in UserInfor and sets the new-device flag in BTLinkerUtils. It then either asks the
 * running BluetoothLeService to connect or starts the service, and closes. The scan runs until the
 * activity is destroyed.
 */
package com.veltedor.btlinker;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.taltetix.btlinker.R;
import com.veltedor.lib.bluetooth.BTLinkerUtils;
import com.veltedor.lib.bluetooth.BluetoothLeService;

import java.util.ArrayList;
import java.util.List;

/** 绑定手环：扫描附近的手环并列出，选中的手环绑定并连接 */
public class Band extends Activity {
	/**
	 * Devices in the order first seen; positions match the adapter rows, which is how a clicked
	 * row finds its device.
	 */
	private List<BluetoothDevice> m_Devices = new ArrayList<BluetoothDevice>();
	private ArrayAdapter<String> m_Adapter;
	private BluetoothLeScanner m_Scanner = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.band);
		m_Adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		ListView lvBands = (ListView) findViewById(R.id.band_list);
		lvBands.setAdapter(m_Adapter);
		lvBands.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bind(m_Devices.get(position));
			}
		});
		findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// With no adapter or Bluetooth off, m_Scanner stays null, so no scan starts, the list
		// stays empty and onDestroy skips stopScan.
		if (adapter == null || !adapter.isEnabled()) {
			Toast.makeText(this, R.string.band_bluetooth_off, Toast.LENGTH_LONG).show();
			return;
		}
		m_Scanner = adapter.getBluetoothLeScanner();
		m_Scanner.startScan(mScanCallback);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (m_Scanner != null)
			m_Scanner.stopScan(mScanCallback);
	}

	void Bind(BluetoothDevice device) {
		UserInfor.sMacAddress = device.getAddress();
		// A device that advertises no name keeps the previously saved device name.
		if (device.getName() != null)
			UserInfor.sDeviceName = device.getName();
		UserInfor.Save();
		BTLinkerUtils.m_bNewDevice = true;
		// A running service is told to connect directly; otherwise the service is started, with
		// the new address already saved.
		if (BluetoothLeService.getInstance() != null)
			BluetoothLeService.getInstance().connect(UserInfor.sMacAddress);
		else
			startService(new Intent(this, BluetoothLeService.class));
		finish();
	}

	private ScanCallback mScanCallback = new ScanCallback() {
		@Override
		public void onScanResult(int callbackType, ScanResult result) {
			BluetoothDevice device = result.getDevice();
			// Scan results repeat for the same device, and BluetoothDevice equality compares
			// addresses; this check keeps one row per device so list positions stay aligned with
			// m_Devices.
			if (!m_Devices.contains(device)) {
				m_Devices.add(device);
				m_Adapter.add(device.getName() + "\n" + device.getAddress());
			}
		}
	};
}
