/*
 * Android service that keeps one GATT connection to the bound band, with autoConnect so the system
 * reconnects it. After connecting it discovers services and enables notifications by writing the
 * characteristic's client config descriptor. Only after that descriptor write does it drain
 * mWriteQueue, one characteristic write at a time, each next write started from
 * onCharacteristicWrite. Notifications are re-broadcast as hex text for BTLinkerUtils.DataToInfo.
 * A disconnect of the bound band after a real connection records the lost place, and the static
 * instance is how BTLinkerUtils reaches the service.
 */
package com.veltedor.lib.bluetooth;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;
import android.util.Log;

import com.veltedor.btlinker.MainActivity;
import com.veltedor.btlinker.UserInfor;
import com.veltedor.service.DatabaseHelper;

import java.util.LinkedList;
import java.util.UUID;

/**
 * 手环的蓝牙连接：连接绑定的手环（UserInfor.sMacAddress），打开通知，依次写入命令，
 * 把连接状态和收到的报文（"81 11 B5 ..."）广播给各界面。绑定的手环断开时记下丢失的地点和时间。
 */
public class BluetoothLeService extends Service {
	public final static String ACTION_GATT_CONNECTED = "com.example.bluetooth.le.ACTION_GATT_CONNECTED";
	public final static String ACTION_GATT_DISCONNECTED = "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED";
	public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
	public final static String ACTION_DATA_AVAILABLE = "com.example.bluetooth.le.ACTION_DATA_AVAILABLE";
	public final static String EXTRA_DATA = "com.example.bluetooth.le.EXTRA_DATA";

	// 手环的服务；命令写入和应答通知用同一个特征
	public final static UUID UUID_SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
	public final static UUID UUID_CHARACTERISTIC = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
	public final static UUID UUID_CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	/**
	 * Set in onCreate and cleared in onDestroy; while it is null, BTLinkerUtils drops frames and
	 * broadcasts.
	 */
	private static BluetoothLeService mInstance = null;
	private BluetoothGatt mBluetoothGatt = null;
	// 通知打开后才可写
	private BluetoothGattCharacteristic mCharacteristic = null;
	/**
	 * Guarded by the service's lock; frames wait here while a write is in flight or notifications
	 * are not yet enabled.
	 */
	private final LinkedList<byte[]> mWriteQueue = new LinkedList<byte[]>();
	/**
	 * True from a successful writeCharacteristic until onCharacteristicWrite, since a GATT link
	 * allows one outstanding operation at a time.
	 */
	private boolean m_bWriting = false;
	/**
	 * Records that the link actually came up, so the disconnect of a failed attempt is not stored
	 * as a loss.
	 */
	private boolean m_bConnected = false;

	/** 正在运行的连接（没有时为 null） */
	public static BluetoothLeService getInstance() {
		return mInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on every start of the service; connect returns at once when already on that address
		// or when no band is bound.
		connect(UserInfor.sMacAddress);
		// START_STICKY lets the system recreate the service after it is killed, which runs this
		// again and reconnects.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		close();
		mInstance = null;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/** 连接手环；没有绑定（默认地址）时不连 */
	public synchronized void connect(String sAddress) {
		if (sAddress.equals(UserInfor.sDefaultMacAddress))
			return;
		if (mBluetoothGatt != null) {
			if (mBluetoothGatt.getDevice().getAddress().equals(sAddress))
				return;
			// A different address replaces the old connection; close also drops the characteristic
			// and the writing flag.
			close();
		}
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null || !adapter.isEnabled()) {
			Log.e("BluetoothLeService", "Bluetooth off");
			return;
		}
		// Frames queued for an earlier band are discarded so none reach the new one.
		mWriteQueue.clear();
		// autoConnect true: the connection waits for the band to come in range, and the system
		// reconnects after a loss.
		mBluetoothGatt = adapter.getRemoteDevice(sAddress).connectGatt(this, true, mGattCallback);
	}

	public synchronized void close() {
		if (mBluetoothGatt != null) {
			mBluetoothGatt.close();
			mBluetoothGatt = null;
		}
		mCharacteristic = null;
		m_bWriting = false;
		m_bConnected = false;
	}

	/** 命令排队，一次写一条 */
	public synchronized void writeCommand(byte[] frame) {
		mWriteQueue.add(frame);
		WriteNext();
	}

	private synchronized void WriteNext() {
		if (m_bWriting || mCharacteristic == null || mWriteQueue.isEmpty())
			return;
		mCharacteristic.setValue(mWriteQueue.poll());
		// writeCharacteristic returns false when the write cannot start; that frame is then
		// discarded and the next one tried at once.
		m_bWriting = mBluetoothGatt.writeCharacteristic(mCharacteristic);
		if (!m_bWriting)
			WriteNext();
	}

	private void Broadcast(String sAction, byte[] frame) {
		Intent intent = new Intent(sAction);
		if (frame != null)
			intent.putExtra(EXTRA_DATA, BTLinkerUtils.FrameToText(frame));
		sendBroadcast(intent);
	}

	/** 丢失的地点（UserInfor.sAddress）和时间存入 lostinfolibrary */
	void SaveLostPlace() {
		DatabaseHelper dbhelper = new DatabaseHelper(this, "xrz-btlinker-library");
		SQLiteDatabase db = dbhelper.getWritableDatabase();
		// Values are bound as arguments, so the address text needs no escaping.
		db.execSQL("insert into lostinfolibrary(lostaddress,losttime) values(?,?)",
				new Object[] { UserInfor.sAddress, MainActivity.TalteTixCurremtTime() });
		db.close();
	}

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			// GATT callbacks arrive on a Binder thread, so state shared with writeCommand is
			// changed under the service's lock.
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				m_bConnected = true;
				Broadcast(ACTION_GATT_CONNECTED, null);
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				synchronized (BluetoothLeService.this) {
					// The queue is kept, and these two hold its frames back until notifications
					// are enabled again after reconnecting.
					mCharacteristic = null;
					m_bWriting = false;
				}
				Broadcast(ACTION_GATT_DISCONNECTED, null);
				// An address other than the bound one means the band was unbound, e.g. by
				// CommandResetDevice, and the connection is closed to stop autoConnect; for the
				// bound band, a loss is recorded only if it had connected.
				if (!gatt.getDevice().getAddress().equals(UserInfor.sMacAddress)) {
					// 已解除绑定
					if (gatt == mBluetoothGatt)
						close();
				} else if (m_bConnected) {
					// 绑定的手环走远了：记下地点，等它回来（autoConnect）
					SaveLostPlace();
				}
				// Cleared last, so a second disconnect event without a reconnect does not record
				// the place again.
				m_bConnected = false;
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			BluetoothGattService service = gatt.getService(UUID_SERVICE);
			if (service == null) {
				Log.e("BluetoothLeService", "no band service");
				return;
			}
			BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID_CHARACTERISTIC);
			// This only routes notifications locally; the band starts sending after the descriptor
			// write below.
			gatt.setCharacteristicNotification(characteristic, true);
			BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID_CLIENT_CONFIG);
			descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			gatt.writeDescriptor(descriptor);
			// Sent before the descriptor write completes, so frames queued in reply to this event
			// still wait for onDescriptorWrite.
			Broadcast(ACTION_GATT_SERVICES_DISCOVERED, null);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			synchronized (BluetoothLeService.this) {
				// Writes become possible only here, whatever status the descriptor write reports,
				// and the waiting queue starts draining.
				mCharacteristic = descriptor.getCharacteristic();
				WriteNext();
			}
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			synchronized (BluetoothLeService.this) {
				// Every finished write, successful or not, releases the next queued frame.
				m_bWriting = false;
				WriteNext();
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			Broadcast(ACTION_DATA_AVAILABLE, characteristic.getValue());
		}
	};
}
