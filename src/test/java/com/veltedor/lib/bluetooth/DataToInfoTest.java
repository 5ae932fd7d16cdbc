/*
 * Checks BTLinkerUtils.DataToInfo, which reads a band answer given as space-separated hex bytes
 * and returns its fields as a map of hex strings, or null for text that is not an answer frame.
 * Frames built by StandInBand go through FrameToText first, so those cases test both conversions
 * together, while literal strings test DataToInfo alone. The head key, the first three bytes
 * joined, tells the answer kinds apart.
 */
package com.veltedor.lib.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.veltedor.stubs.StandInBand;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** DataToInfo: the keys of each answer head, sleep packages, and what is not an answer frame. */
@RunWith(RobolectricTestRunner.class)
public class DataToInfoTest {
	static Map<String, String> Info(byte[] frame) {
		return BTLinkerUtils.DataToInfo(BTLinkerUtils.FrameToText(frame));
	}

	@Test
	public void sportAnswersGiveEightHexFieldsForTodayAndYesterday() {
		// After the three head bytes, each field is two bytes joined into four hex digits as
		// written: 01 64 gives calories 0164 and 14 00 gives steps 1400, with no byte swap and no
		// decimal conversion.
		Map<String, String> today = BTLinkerUtils.DataToInfo("81 11 B5 01 64 14 00 0F 0A 02 1C 01 A4 00 19 00 0C 00 60 00");
		assertEquals("8111B5", today.get("head"));
		assertEquals("0164", today.get("calories"));
		assertEquals("1400", today.get("steps"));
		assertEquals("0F0A", today.get("distance"));
		assertEquals("021C", today.get("rest"));
		assertEquals("01A4", today.get("sleep"));
		assertEquals("0019", today.get("jog"));
		assertEquals("000C", today.get("run"));
		assertEquals("0060", today.get("walk"));
		Map<String, String> yesterday = Info(StandInBand.SportFrame(BTLinkerUtils.YESTERDAY_SPORT, new int[8]));
		assertEquals("8111D4", yesterday.get("head"));
		assertEquals("0000", yesterday.get("walk"));
	}

	@Test
	public void sleepComesInTwoPackagesOf96SlotsWithTimesInTheLast() {
		// (i * 7) % 4 cycles 0, 3, 2, 1, so every 2-bit value shows up at both even and odd slots.
		int[] slots = new int[96];
		for (int i = 0; i < 96; i++)
			slots[i] = (i * 7) % 4;
		Map<String, String> first = Info(StandInBand.SleepFrame(BTLinkerUtils.SLEEP, 1, slots, 0, 0, 7, 30));
		Map<String, String> last = Info(StandInBand.SleepFrame(BTLinkerUtils.SLEEP, 2, slots, 0, 0, 7, 30));
		assertEquals("2", first.get("PackageNum"));
		assertEquals("1", first.get("PackageIndex"));
		// Only the last package carries the start and end times, and they come back as hex, so the
		// 30 handed to SleepFrame reads as 1E.
		assertFalse(first.containsKey("EndHour"));
		assertEquals("2", last.get("PackageIndex"));
		assertEquals("00", last.get("StartHour"));
		assertEquals("07", last.get("EndHour"));
		assertEquals("1E", last.get("EndMin"));
		// 48 hex digits, each two 2-bit slots, high bits first
		String sAnalize = first.get("SleepAnalize") + last.get("SleepAnalize");
		assertEquals(48, sAnalize.length());
		// Slot i sits in digit i/2, with even slots in its upper two bits: slots 0 and 1 (values 0
		// and 3) give digit 3, and slots 2 and 3 (values 2 and 1) give binary 1001, digit 9.
		for (int i = 0; i < 96; i++)
			assertEquals(slots[i], (Integer.parseInt(sAnalize.substring(i / 2, i / 2 + 1), 16) >> (i % 2 == 0 ? 2 : 0)) & 3);
		assertEquals("8111D3", Info(StandInBand.SleepFrame(BTLinkerUtils.YESTERDAY_SLEEP, 2, slots, 0, 0, 0, 0)).get("head"));
	}

	@Test
	public void versionAnswerGivesBatteryFirmwareAndClock() {
		// 90 comes back as hex 5A and the version text unchanged, but the clock comes back as
		// unpadded decimal 9:5.
		Map<String, String> info = Info(StandInBand.VersionFrame(90, "1.02.07", 9, 5));
		assertEquals("8111BE", info.get("head"));
		assertEquals("5A", info.get("batlevel"));
		assertEquals("1.02.07", info.get("fwversion"));
		assertEquals("9:5", info.get("time"));
	}

	@Test
	public void acknowledgementsAndTemperatureGiveOnlyTheirHead() {
		// An acknowledgement map holds the head key and nothing else.
		assertEquals(1, Info(StandInBand.AckFrame(BTLinkerUtils.PERSONAL)).size());
		assertEquals("8111B7", Info(StandInBand.AckFrame(BTLinkerUtils.TIME)).get("head"));
		assertEquals("8111D6", Info(StandInBand.AckFrame(BTLinkerUtils.NAME)).get("head"));
		assertEquals("8111D1", Info(StandInBand.TempFrame(24)).get("head"));
	}

	@Test
	public void whatIsNotAnAnswerFrameGivesNull() {
		String sGood = "81 11 B5 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00";
		assertNull(BTLinkerUtils.DataToInfo(null));
		assertNull(BTLinkerUtils.DataToInfo(""));
		// Dropping the first byte leaves 19 bytes and adding one makes 21; both lengths are
		// refused.
		assertNull(BTLinkerUtils.DataToInfo(sGood.substring(3)));
		assertNull(BTLinkerUtils.DataToInfo(sGood + " 00"));
		// Each remaining case breaks one rule: bytes are space separated two-digit hex, the answer
		// byte is a known one, and the first byte is 81.
		assertNull(BTLinkerUtils.DataToInfo(sGood.replace(" ", "")));
		assertNull(BTLinkerUtils.DataToInfo(sGood.replace("B5 00", "B5 ZZ")));
		assertNull(BTLinkerUtils.DataToInfo(sGood.replace("B5 00", "B5 000")));
		assertNull(BTLinkerUtils.DataToInfo(sGood.replace("B5", "AA")));
		assertNull(BTLinkerUtils.DataToInfo(sGood.replace("81 11", "01 11")));
	}
}
