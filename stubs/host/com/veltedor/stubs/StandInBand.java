// Stands in for the band device (the Bluetooth LE fitness band): under Robolectric's Bluetooth shadows it is
// found by a scan at its address, offers the band's service, and answers each command the app writes with the
// band's frames (built by its own frame builders) from the values a run gives it.
package com.veltedor.stubs;

import static com.veltedor.lib.bluetooth.BTLinkerUtils.ACK;
import static com.veltedor.lib.bluetooth.BTLinkerUtils.Frame;
import static com.veltedor.lib.bluetooth.BTLinkerUtils.SLEEP_BYTES;
import static com.veltedor.lib.bluetooth.BTLinkerUtils.SLEEP_BYTES_LAST;
import static com.veltedor.lib.bluetooth.BTLinkerUtils.SLEEP_PACKAGES;
import static com.veltedor.lib.bluetooth.BTLinkerUtils.TEMP;
import static com.veltedor.lib.bluetooth.BTLinkerUtils.VERSION;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import com.veltedor.lib.bluetooth.BTLinkerUtils;
import com.veltedor.lib.bluetooth.BluetoothLeService;

import java.util.Calendar;

import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * Answers each command the app writes by its third byte, building the answer from the public
 * fields, which a test may change between commands. Personal data, time and name commands store
 * what they carry in those fields and get an acknowledgement. A reset command only drops the
 * connection, and an unknown command gets no answer.
 */
public class StandInBand {
	// calories, steps, distance, rest, sleep, jog, run, walk (the order of SportFrame)
	public int[] todaySport = { 356, 5120, 3850, 540, 420, 25, 12, 96 };
	public int[] yesterdaySport = { 298, 4210, 3100, 600, 450, 0, 20, 80 };
	// 96 slots of 15 minutes from 00:00, 0-2 asleep, 3 awake
	public int[] todaySleep = Night(28, 12);
	public int[] yesterdaySleep = Night(32, 20, 21);
	public int temperature = 24;
	public int battery = 90;
	public String firmware = "1.02.07";
	// band clock minus phone clock, milliseconds
	public long clockOffset = 0;
	// personal data and name last written to the band
	public int height, weight, sex, stepLength;
	public String name;

	final String address;
	final Handler handler = new Handler(Looper.getMainLooper());
	BluetoothGatt gatt;

	StandInBand(String address) {
		this.address = address;
	}

	/** Puts the band in reach: Bluetooth on, found by a scan, and serving whoever connects to the address. */
	public static StandInBand install(String address, String name) {
		final StandInBand band = new StandInBand(address);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice device = adapter.getRemoteDevice(address);
		shadowOf(device).setName(name);
		shadowOf(device).setGattConnectionInterceptor(gatt -> band.Attach(gatt));
		shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, -50, 0));
		return band;
	}

	/** Sets the band's clock to today's hour:minute. */
	public void setClock(int hour, int minute) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		clockOffset = c.getTimeInMillis() - System.currentTimeMillis();
	}

	/** The band goes out of reach (or restarts). */
	public void disconnect() {
		if (gatt != null)
			shadowOf(gatt).notifyDisconnection(address);
	}

	static int[] Night(int asleep, int... awake) {
		int[] slots = new int[96];
		for (int i = 0; i < 96; i++)
			slots[i] = i < asleep ? i % 3 : 3;
		for (int i : awake)
			slots[i] = 3;
		return slots;
	}

	void Attach(final BluetoothGatt gatt) {
		this.gatt = gatt;
		final ShadowBluetoothGatt shadow = shadowOf(gatt);
		BluetoothGattService service = new BluetoothGattService(BluetoothLeService.UUID_SERVICE,
				BluetoothGattService.SERVICE_TYPE_PRIMARY);
		final BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(BluetoothLeService.UUID_CHARACTERISTIC,
				BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
				BluetoothGattCharacteristic.PERMISSION_WRITE);
		ch.addDescriptor(new BluetoothGattDescriptor(BluetoothLeService.UUID_CLIENT_CONFIG,
				BluetoothGattDescriptor.PERMISSION_WRITE));
		service.addCharacteristic(ch);
		shadow.addDiscoverableService(service);
		shadow.allowCharacteristicNotification(ch);
		final BluetoothGattCallback app = shadow.getGattCallback();
		// the shadow calls back at once; a device answers later, so every callback goes through the main looper
		shadow.setGattCallback(new BluetoothGattCallback() {
			@Override
			public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
				app.onConnectionStateChange(g, status, newState);
			}

			@Override
			public void onServicesDiscovered(BluetoothGatt g, int status) {
				handler.post(() -> app.onServicesDiscovered(g, status));
			}

			@Override
			public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
				handler.post(() -> app.onDescriptorWrite(g, d, status));
			}

			@Override
			public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
				final byte[] command = c.getValue().clone();
				handler.post(() -> {
					app.onCharacteristicWrite(g, c, status);
					byte[] answer = Answer(command);
					if (answer != null) {
						ch.setValue(answer);
						app.onCharacteristicChanged(g, ch, answer);
					}
				});
			}
		});
		handler.post(() -> shadow.notifyConnection(address));
	}

	byte[] Answer(byte[] cmd) {
		Calendar clock = Calendar.getInstance();
		clock.setTimeInMillis(System.currentTimeMillis() + clockOffset);
		int hour = clock.get(Calendar.HOUR_OF_DAY), minute = clock.get(Calendar.MINUTE);
		switch (cmd[2]) {
		case BTLinkerUtils.SPORT:
			return SportFrame(BTLinkerUtils.SPORT, todaySport);
		case BTLinkerUtils.YESTERDAY_SPORT:
			return SportFrame(BTLinkerUtils.YESTERDAY_SPORT, yesterdaySport);
		case BTLinkerUtils.SLEEP:
			return SleepFrame(BTLinkerUtils.SLEEP, cmd[4] + 1, todaySleep, 0, 0, hour, minute);
		case BTLinkerUtils.YESTERDAY_SLEEP:
			return SleepFrame(BTLinkerUtils.YESTERDAY_SLEEP, cmd[4] + 1, yesterdaySleep, 0, 0, 23, 59);
		case BTLinkerUtils.VERSION:
			return VersionFrame(battery, firmware, hour, minute);
		case BTLinkerUtils.TEMP:
			return TempFrame(temperature);
		case BTLinkerUtils.PERSONAL:
			height = cmd[3] & 0xff;
			weight = cmd[4] & 0xff;
			sex = cmd[5];
			stepLength = (cmd[6] & 0xff) << 8 | (cmd[7] & 0xff);
			return AckFrame(BTLinkerUtils.PERSONAL);
		case BTLinkerUtils.TIME:
			clock.set(2000 + cmd[3], cmd[4] - 1, cmd[5], cmd[6], cmd[7], cmd[8]);
			// clock.set keeps the current millisecond field, so both sides are cut to whole
			// seconds; a band set to 12:00:00 then reads exactly 12:00:00 at that moment.
			clockOffset = clock.getTimeInMillis() / 1000 * 1000 - System.currentTimeMillis() / 1000 * 1000;
			return AckFrame(BTLinkerUtils.TIME);
		case BTLinkerUtils.NAME:
			name = new String(cmd, 4, cmd[3]);
			return AckFrame(BTLinkerUtils.NAME);
		case BTLinkerUtils.RESET:
			disconnect();
			return null;
		default:
			return null;
		}
	}

	/** 应答：没有内容的确认（B2、B7、D6） */
	public static byte[] AckFrame(byte code) {
		return Frame(ACK, code);
	}

	/** 运动应答，values 按 todaySport 的顺序 */
	public static byte[] SportFrame(byte code, int[] values) {
		byte[] frame = Frame(ACK, code);
		for (int i = 0; i < values.length; i++) {
			frame[3 + 2 * i] = (byte) (values[i] >> 8);
			frame[4 + 2 * i] = (byte) values[i];
		}
		return frame;
	}

	/** 睡眠应答的第 index 包（1 开始），iSlots 为 96 个时段的值（0-3） */
	public static byte[] SleepFrame(byte code, int index, int[] iSlots, int iStartHour, int iStartMin, int iEndHour, int iEndMin) {
		byte[] frame = Frame(ACK, code, SLEEP_PACKAGES, index);
		int iLen = index < SLEEP_PACKAGES ? SLEEP_BYTES : SLEEP_BYTES_LAST;
		for (int i = 0; i < iLen; i++) {
			for (int j = 0; j < 4; j++) {
				frame[5 + i] |= (iSlots[((index - 1) * SLEEP_BYTES + i) * 4 + j] & 0x03) << (6 - 2 * j);
			}
		}
		if (index >= SLEEP_PACKAGES) {
			frame[14] = (byte) iStartHour;
			frame[15] = (byte) iStartMin;
			frame[16] = (byte) iEndHour;
			frame[17] = (byte) iEndMin;
		}
		return frame;
	}

	/** 版本应答，sFWVersion 如 "1.02.07" */
	public static byte[] VersionFrame(int iBattery, String sFWVersion, int iHour, int iMin) {
		String[] s = sFWVersion.split("\\.");
		return Frame(ACK, VERSION, iBattery, Integer.parseInt(s[0]), Integer.parseInt(s[1]), Integer.parseInt(s[2]), iHour, iMin);
	}

	public static byte[] TempFrame(int iTemp) {
		return Frame(ACK, TEMP, 0, 0, iTemp >> 8, iTemp);
	}
}
