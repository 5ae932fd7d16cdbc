/*
 * Builds the 20-byte command frames written to the band, parses the band's answer frames, given as
 * hex text, into key/value maps, and tracks which requested items still wait for an answer. Each
 * Update/Sync method marks its slot in m_bUpdateFinished false through Request and writes the
 * frame through the running BluetoothLeService. UpdatedItem sets the slot back and broadcasts
 * UpdateFinished, and IsUpdateFinished is true only while no slot is pending. Frames reach the
 * band in the order they are written here, through the service's queue.
 */
package com.veltedor.lib.bluetooth;

import android.content.Intent;
import android.util.Log;

import com.veltedor.btlinker.UserInfor;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * 手环的命令与应答报文（每帧 20 字节），以及等待手环数据的各个项目。
 *
 * 命令（手机写给手环）：01 11 代码 参数...，其余字节为 00
 *   B5 今天的运动           D4 昨天的运动          BE 版本、电量、时钟       D1 温度
 *   B9 今天的睡眠 [3]包数 [4]已收到的包号（第一次问时都为 00），手环回答下一包
 *   D3 昨天的睡眠（同 B9）
 *   B2 个人资料 [3]身高(cm) [4]体重(kg) [5]性别(1 男) [6..7]步长
 *   B7 时钟 [3]年-2000 [4]月 [5]日 [6]时 [7]分 [8]秒
 *   D6 名字 [3]长度 [4..19]名字（ASCII，最多 16 字节）
 *   BA 复位手环
 * 应答（手环通知手机）：81 11 代码 ...
 *   B5/D4 [3..18] 卡路里、步数、距离、休息、睡眠、慢跑、跑步、步行（各 2 字节）
 *   B9/D3 [3]包数 [4]包号（1 开始），[5..] 睡眠时段（每字节 4 个 15 分钟时段，每段 2 位，高位在前）：
 *         最后一包之前每包 15 字节，最后一包 9 字节，之后 [14]开始时 [15]开始分 [16]结束时 [17]结束分
 *   BE    [3]电量(%) [4..6]固件版本 [7]时 [8]分
 *   D1    [5..6]温度
 *   B2/B7/D6 个人资料、时钟、名字已收到
 */
public class BTLinkerUtils {
	public static final String BTLINKER_UTILS_RECEIVER = "com.veltedor.lib.bluetooth.BTLINKER_UTILS_RECEIVER";

	public static final int FRAME_LEN = 20;
	public static final byte CMD = 0x01;
	public static final byte ACK = (byte) 0x81;
	public static final byte FLAG = 0x11;
	public static final byte SPORT = (byte) 0xB5;
	public static final byte YESTERDAY_SPORT = (byte) 0xD4;
	public static final byte SLEEP = (byte) 0xB9;
	public static final byte YESTERDAY_SLEEP = (byte) 0xD3;
	public static final byte VERSION = (byte) 0xBE;
	public static final byte TEMP = (byte) 0xD1;
	public static final byte PERSONAL = (byte) 0xB2;
	public static final byte TIME = (byte) 0xB7;
	public static final byte NAME = (byte) 0xD6;
	public static final byte RESET = (byte) 0xBA;

	// 睡眠应答：包数，最后一包之前每包、最后一包的时段字节数（2 包共 24 字节 = 96 个时段）
	public static final int SLEEP_PACKAGES = 2;
	public static final int SLEEP_BYTES = 15;
	public static final int SLEEP_BYTES_LAST = 9;
	static final String[] SPORT_KEYS = { "calories", "steps", "distance", "rest", "sleep", "jog", "run", "walk" };
	static final byte[] HEADS = { SPORT, YESTERDAY_SPORT, SLEEP, YESTERDAY_SLEEP, VERSION, TEMP, PERSONAL, TIME, NAME };

	public static boolean m_bNewDevice = false;
	public static boolean m_bConnected = false;
	// 0 睡眠, 1 运动, 2 时钟, 3 个人资料, 4 版本, 5 温度, 7 昨天睡眠, 8 昨天运动, 10 名字；true = 已完成
	public static boolean[] m_bUpdateFinished = new boolean[11];
	static {
		// All slots start true, so nothing counts as pending before a request; indexes 6 and 9 are
		// never requested here and so stay true.
		Arrays.fill(m_bUpdateFinished, true);
	}

	public static void SetConnectState(boolean bConnected) {
		m_bConnected = bConnected;
	}

	/** 项目完成，通知各界面 */
	public static void UpdatedItem(int iItem) {
		// Callers pass one of the item indexes listed above m_bUpdateFinished; the broadcast goes
		// out only while the service is running.
		m_bUpdateFinished[iItem] = true;
		Broadcast("UpdateFinished");
	}

	/** 所有请求的项目都已完成 */
	public static boolean IsUpdateFinished() {
		for (boolean b : m_bUpdateFinished) {
			if (!b)
				return false;
		}
		return true;
	}

	public static void UpdateFromDeviceSport() {
		Request(1, Command(SPORT));
	}

	public static void UpdateFromDeviceYesterdaySport() {
		Request(8, Command(YESTERDAY_SPORT));
	}

	public static void UpdateFromDeviceSleep() {
		Request(0, Command(SLEEP, 0, 0));
	}

	public static void UpdateFromDeviceYesterdaySleep() {
		Request(7, Command(YESTERDAY_SLEEP, 0, 0));
	}

	public static void UpdateFromDeviceTemp() {
		Request(5, Command(TEMP));
	}

	public static void UpdateFromDeviceVersion() {
		Request(4, Command(VERSION));
	}

	/** 已收到第 index 包（共 num 包），请手环送下一包 */
	public static void CommandRequestSleep24HoursAnalize(byte num, byte index) {
		// Uses Write rather than Request, so m_bUpdateFinished is unchanged and the item set by
		// UpdateFromDeviceSleep stays pending.
		Write(Command(SLEEP, num, index));
	}

	public static void CommandRequestYesterdaySleep24HoursAnalize(byte num, byte index) {
		Write(Command(YESTERDAY_SLEEP, num, index));
	}

	/** 复位手环并解除绑定 */
	public static void CommandResetDevice() {
		Write(Command(RESET));
		// The default address is what BluetoothLeService.connect treats as unbound; when the band
		// then disconnects, the service sees an address other than the bound one and closes the
		// link.
		UserInfor.sMacAddress = UserInfor.sDefaultMacAddress;
		UserInfor.Save();
		Broadcast("unbinded");
	}

	/** 把手机的时钟写给手环 */
	public static void CommandSyncTime() {
		Calendar c = Calendar.getInstance();
		// Calendar months start at 0, hence the +1; the year goes as its offset from 2000 so it
		// fits one byte.
		Write(Command(TIME, c.get(Calendar.YEAR) - 2000, c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
				c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND)));
	}

	/** 个人资料和时钟（bName 时还有名字）写给手环 */
	public static void SyncToDevicePersonalTime(boolean bName, int iHeight, int iWeight, int iSex, int iStepLen, String sName) {
		// Step length is sent high byte then low byte: 300 gives 300 >> 8 = 1 and (byte) 300 = 44,
		// i.e. 01 2C.
		Request(3, Command(PERSONAL, iHeight, iWeight, iSex, iStepLen >> 8, iStepLen));
		// The clock is written by CommandSyncTime with Write, which marks nothing, so item 2 is
		// marked pending here.
		m_bUpdateFinished[2] = false;
		CommandSyncTime();
		if (bName) {
			byte[] byName = sName.getBytes();
			// frame[3] holds the name length, capped at 16 so the copy into bytes 4..19 fits the
			// 20-byte frame; a 20-byte name is cut to its first 16 bytes.
			byte[] frame = Command(NAME, Math.min(byName.length, 16));
			System.arraycopy(byName, 0, frame, 4, frame[3]);
			Request(10, frame);
		}
	}

	static void Request(int iItem, byte[] frame) {
		// Set even when Write drops the frame for lack of a link, so the slot stays false until
		// UpdatedItem is called for it.
		m_bUpdateFinished[iItem] = false;
		Write(frame);
	}

	static void Write(byte[] frame) {
		BluetoothLeService link = BluetoothLeService.getInstance();
		// Without a running service the frame is only logged, never queued.
		if (link == null) {
			Log.e("BTLinkerUtils", "no link, dropped " + FrameToText(frame));
			return;
		}
		link.writeCommand(frame);
	}

	static void Broadcast(String sAction) {
		BluetoothLeService link = BluetoothLeService.getInstance();
		if (link != null) {
			Intent intent = new Intent(BTLINKER_UTILS_RECEIVER);
			intent.putExtra("Action", sAction);
			link.sendBroadcast(intent);
		}
	}

	/** 报文头 + 从第 3 字节起的参数 */
	public static byte[] Frame(byte head, byte code, int... values) {
		// Bytes after the parameters stay 00. At most 17 values fit, and each is cut to its low 8
		// bits.
		byte[] frame = new byte[FRAME_LEN];
		frame[0] = head;
		frame[1] = FLAG;
		frame[2] = code;
		for (int i = 0; i < values.length; i++) {
			frame[3 + i] = (byte) values[i];
		}
		return frame;
	}

	static byte[] Command(byte code, int... values) {
		return Frame(CMD, code, values);
	}

	/** "81 11 B5 ..." */
	public static String FrameToText(byte[] frame) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < frame.length; i++) {
			// & 0xff keeps negative bytes at two hex digits, so 0x81 prints as 81, the form
			// DataToInfo parses.
			sb.append(i == 0 ? "" : " ").append(String.format("%02X", frame[i] & 0xff));
		}
		return sb.toString();
	}

	static String Hex(byte[] b, int iFrom, int iLen) {
		StringBuilder sb = new StringBuilder();
		for (int i = iFrom; i < iFrom + iLen; i++) {
			sb.append(String.format("%02X", b[i] & 0xff));
		}
		return sb.toString();
	}

	/** 手环的应答报文 -> 各界面读的键；不是应答报文时为 null */
	public static Map<String, String> DataToInfo(String data) {
		if (data == null)
			return null;
		// Expects exactly 20 two-digit hex tokens separated by single spaces, as FrameToText
		// writes them; a doubled space makes an empty token and gives null.
		String[] s = data.trim().split(" ");
		if (s.length != FRAME_LEN)
			return null;
		byte[] b = new byte[FRAME_LEN];
		try {
			for (int i = 0; i < FRAME_LEN; i++) {
				if (s[i].length() != 2)
					return null;
				// parseInt yields 0..255 and the cast wraps it, so "81" becomes (byte) -127, equal
				// to ACK.
				b[i] = (byte) Integer.parseInt(s[i], 16);
			}
		} catch (NumberFormatException e) {
			return null;
		}
		// Only answer frames with a known code pass; command frames and unknown codes give null.
		if (b[0] != ACK || b[1] != FLAG || !IsHead(b[2]))
			return null;

		Map<String, String> map = new HashMap<String, String>();
		// e.g. "8111B5"; TEMP, PERSONAL, TIME and NAME answers carry only this key.
		map.put("head", Hex(b, 0, 3));
		switch (b[2]) {
		case SPORT:
		case YESTERDAY_SPORT:
			for (int i = 0; i < SPORT_KEYS.length; i++) {
				// Values stay as 4-digit hex text, e.g. bytes 01 F4 give "01F4"; calories sit at
				// bytes 3-4, steps at 5-6 and walk at 17-18.
				map.put(SPORT_KEYS[i], Hex(b, 3 + 2 * i, 2));
			}
			break;
		case SLEEP:
		case YESTERDAY_SLEEP:
			int iNum = b[3] & 0xff, iIndex = b[4] & 0xff;
			map.put("PackageNum", iNum + "");
			map.put("PackageIndex", iIndex + "");
			// An index below the count means more packages follow: with 2 packages, index 1
			// carries 15 bytes (5..19), and index 2 carries 9 bytes (5..13) plus the start and end
			// times in 14..17.
			if (iIndex < iNum) {
				map.put("SleepAnalize", Hex(b, 5, SLEEP_BYTES));
			} else {
				map.put("SleepAnalize", Hex(b, 5, SLEEP_BYTES_LAST));
				map.put("StartHour", Hex(b, 14, 1));
				map.put("StartMin", Hex(b, 15, 1));
				map.put("EndHour", Hex(b, 16, 1));
				map.put("EndMin", Hex(b, 17, 1));
			}
			break;
		case VERSION:
			map.put("batlevel", Hex(b, 3, 1));
			// Bytes 01 02 03 give "1.02.03"; the time is not zero-padded, so 09 05 gives "9:5".
			map.put("fwversion", String.format("%d.%02d.%02d", b[4] & 0xff, b[5] & 0xff, b[6] & 0xff));
			map.put("time", (b[7] & 0xff) + ":" + (b[8] & 0xff));
			break;
		default:
			break;
		}
		return map;
	}

	static boolean IsHead(byte code) {
		for (byte head : HEADS) {
			if (head == code)
				return true;
		}
		return false;
	}
}
