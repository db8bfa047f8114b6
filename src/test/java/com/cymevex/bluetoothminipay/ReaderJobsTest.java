/*
 * Drives each reader job through MainActivity's buttons, with the sample card inserted before
 * every test. Each test compares the lines a click returns and, where a job writes, the record the
 * reader holds under a record number. Read results appear as lowercase hex pairs, each followed by
 * a space, which hex rebuilds from compact digits. A read's reported length counts the data plus
 * its two status bytes.
 */
package com.cymevex.bluetoothminipay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;

import com.cymevex.bluetoothcommunication.BlueToothCommunication;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/** The reader jobs, each through MainActivity's buttons, with the stand-in as the reader. */
public class ReaderJobsTest extends ReaderSession {
	/**
	 * The answer to reset as the screen shows it: 20 bytes in the spaced lowercase form that hex
	 * gives.
	 */
	static final String ATR = "3b 8f 80 01 80 4f 0c a0 00 00 03 06 03 00 01 00 00 00 00 6a ";

	@Before
	public void insertSampleCard() throws Exception {
		insert(sampleCard());
	}

	/**
	 * Expects an even number of hex digits; "0A9000" becomes "0a 90 00 ", trailing space included.
	 */
	static String hex(String digits) {
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < digits.length(); i += 2) {
			shown.append(digits.substring(i, i + 2).toLowerCase()).append(' ');
		}
		return shown.toString();
	}

	@Test
	public void switchTurnsBluetoothOnAndOff() {
		assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
		click("tbtnSwitch");
		assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
		assertEquals(BluetoothAdapter.STATE_OFF, BluetoothAdapter.getDefaultAdapter().getState());
		// With Bluetooth off, connecting is refused with a toast instead of being tried.
		Screen.click(main, "connectionBlue");
		assertEquals("请先打开蓝牙", ShadowToast.getTextOfLatestToast());
		click("tbtnSwitch");
		assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
	}

	@Test
	public void connectsToTheReaderAtTheNamedAddressAndAgain() {
		assertEquals(Arrays.asList("蓝牙连接成功"), Screen.lines(main));
		assertTrue(MainActivity.btSocket.isConnected());
		// Connecting again gives the same message, and the reader still answers afterwards.
		assertEquals(Arrays.asList("蓝牙连接成功"), click("connectionBlue"));
		assertTrue(last("btnReadVersionInformation").startsWith("版本信息：MiniPay V1.0"));
	}

	@Test
	public void connectingLeavesTheScreenFreeUntilTheReaderAnswers() throws Exception {
		// The reset makes the next connection use a fresh socket: the one created and blocked here
		// for the same address and SPP_UUID.
		ShadowBluetoothDevice.reset();
		final BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:18:E4:0C:68:4E")
				.createRfcommSocketToServiceRecord(UUID.fromString(MainActivity.SPP_UUID));
		shadowOf(socket).blockConnect();
		new Timer(true).schedule(new TimerTask() {
			public void run() {
				shadowOf(socket).unblockConnect(); // the reader answers 1.5 s later
			}
		}, 1500);
		long start = System.currentTimeMillis();
		Screen.click(main, "connectionBlue");
		// The click returns within a second although the connect takes 1.5 s, so connecting runs
		// off the main thread.
		assertTrue(System.currentTimeMillis() - start < 1000);
		Screen.click(main, "btnReadTermNo");
		// Until the connect finishes, reader jobs are refused.
		assertEquals(Arrays.asList(StartTest.NOT_CONNECTED), Screen.lines(main));
		assertTrue(Screen.waitFor(main, "蓝牙连接成功"));
		// The new socket must be handed to the reader before it can answer.
		reader.follow(MainActivity.btSocket);
		assertTrue(last("btnReadVersionInformation").startsWith("版本信息：MiniPay V1.0"));
	}

	@Test
	public void droppedLinkIsShownAndRefusedUntilReconnected() {
		assertEquals("写入成功", last("btnWriteTermNo"));
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:18:E4:0C:68:4E");
		shadowOf(device).setName("MiniPay");
		main.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
		Screen.idle();
		assertEquals("MiniPay蓝牙连接已断开！！！", ShadowToast.getTextOfLatestToast());
		assertEquals(StartTest.NOT_CONNECTED, last("btnReadTermNo"));
		assertEquals(StartTest.NOT_CONNECTED, last("btnWriteOrgnNo"));
		// Record 0x1B stays empty, while the terminal number written before the drop is read back
		// after reconnecting.
		assertNull(reader.record(0x1B));

		assertEquals(Arrays.asList("蓝牙连接成功"), click("connectionBlue"));
		assertEquals(hex("0102030405060708090A0B0C0D0E0F9000"), last("btnReadTermNo"));
	}

	@Test
	public void readsTheVersion() {
		List<String> lines = click("btnReadVersionInformation");
		assertEquals(1, lines.size());
		assertTrue(lines.get(0), lines.get(0).startsWith("版本信息：MiniPay V1.0"));
	}

	@Test
	public void powersOnContactAndContactlessCards() {
		// The contact power-on first shows its return value, 20, the length of the answer to
		// reset.
		assertEquals(Arrays.asList("re：20", "IC卡热复位成功：", ATR), click("btnPrePowerOn"));
		assertEquals(Arrays.asList("卡片复位成功：", ATR), click("btnPICCPrePowerOn"));
	}

	@Test
	public void sendsApdusToTheCard() {
		List<String> lines = click("btnApduCmd");
		assertEquals("取随机数成功：", lines.get(0));
		// Eight random bytes, then 90 00.
		assertTrue(lines.get(1), lines.get(1).matches("([0-9a-f]{2} ){8}90 00 "));
		click("btnClearnScreen");
		// The screen is cleared first, so only btnSend's three replies are shown.
		assertEquals(Arrays.asList("90 00 ", "90 00 ", "90 00 "), click("btnSend"));
	}

	@Test
	public void writesAndReadsTheDeviceInformation() {
		assertEquals("写入成功", last("btnWriteDeviceInfo"));
		assertTrue(last("btnReadDeviceInfo").startsWith("12 34 56 aa bb cc dd ee 08 07 06 aa bb aa cc ff "));
	}

	@Test
	public void writesAndReadsTheSystemData() {
		// Before anything is written, the read returns -1.
		assertEquals(Arrays.asList("ReadLength: -1"), click("btnReadSystemData"));
		assertEquals("写入成功", last("btnWriteSystemData"));
		List<String> lines = click("btnReadSystemData");
		// 130 = 128 data bytes + 90 00.
		assertEquals("ReadLength: 130", lines.get(0));
		assertTrue(lines.get(1), lines.get(1).startsWith("00 bb cc dd ee ff 00 11 "));
		assertTrue(lines.get(1), lines.get(1).endsWith("77 88 ff 90 00 "));
	}

	@Test
	public void writesAndReadsTheSigningPublicKey() {
		assertEquals(Arrays.asList("写入成功"), click("btnWriteSignKey"));
		// The reader stores 320 bytes. The read reports 322 with the status, and each byte shows
		// as three characters.
		assertEquals(320, reader.record(0x14).length);
		List<String> lines = click("btnReadSignKey");
		assertEquals("ReadLength: 322", lines.get(0));
		assertEquals(322 * 3, lines.get(1).length());
		assertTrue(lines.get(1).startsWith("aa bb cc dd ee ff 00 11 "));
	}

	@Test
	public void writesReadsAndComparesThePlatformSigningCertificate() {
		assertEquals("写入成功", last("btnWriteSignCerti"));
		// 4800 stored bytes read back as 4802 with the status.
		assertEquals(4800, reader.record(0x1A).length);
		List<String> lines = click("btnReadSignCerti");
		assertEquals(Arrays.asList("对比值成功", "ReadLength: 4802"), lines.subList(2, 4));
		assertTrue(lines.get(4).startsWith("aa bb cc dd "));
	}

	@Test
	public void writesTheEncryptionKeysAndCertificate() {
		click("btnClearnScreen");
		// Clearing first makes the write's two lines the whole list.
		assertEquals(Arrays.asList("ReadLength: 0", "写入成功"), click("btnWriteEncryptPrivateKey"));
		assertEquals(256, reader.record(0x16).length);
		click("btnClearnScreen");
		assertEquals(Arrays.asList("ReadLength: 0", "写入成功"), click("btnWriteEncryptPublicKey"));
		List<String> lines = click("btnReadEncryptPublicKey");
		assertEquals("ReadLength: 258", lines.get(2));
		assertTrue(lines.get(3).startsWith("11 11 cc dd "));
		click("btnClearnScreen");
		assertEquals(Arrays.asList("ReadLength: 0", "写入成功"), click("btnWriteEncryptCerti"));
		lines = click("btnReadEncryptCerti");
		// The certificate's reported length is whatever the reader stored, plus 2.
		assertEquals("ReadLength: " + (reader.record(0x18).length + 2), lines.get(2));
		assertTrue(lines.get(3).startsWith("33 33 cc dd "));
	}

	@Test
	public void writesAndReadsTheTerminalAndAgencyNumbers() {
		assertEquals("写入成功", last("btnWriteTermNo"));
		assertEquals(hex("0102030405060708090A0B0C0D0E0F9000"), last("btnReadTermNo"));
		assertEquals("写入成功", last("btnWriteOrgnNo"));
		assertEquals(hex("0102030405060708090A0B0C9000"), last("btnReadOrgnNo"));
	}

	@Test
	public void loadsTheControlPinAndMacKeys() {
		assertEquals("写入成功", last("btnWriteControlKey"));
		assertEquals("写入成功", last("btnWritePINKey"));
		assertEquals("写入成功", last("btnWriteMACKey"));
		// The control and PIN key buttons store the same 16 bytes; the MAC key is 8 bytes.
		assertArrayEquals(new byte[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 1 }, reader.record(0x1D));
		assertArrayEquals(reader.record(0x1D), reader.record(0x1E));
		assertArrayEquals(new byte[] { 1, 2, 3, 4, 5, 6, 7, 8 }, reader.record(0x1F));
	}

	@Test
	public void takesThePinOnTheKeypadAndGivesPinBlockAndMac() {
		assertEquals(hex("0706313233343536" + "9000"), last("btnKeyboard"));
		assertEquals(hex("5A1B3C7D9E2F4081" + "9000"), last("btnPINBlock"));
		assertEquals(hex("0F1E2D3C4B5A6978" + "9000"), last("btnMACOperation"));
	}

	@Test
	public void writesTheTemporaryDataTypedInHex() {
		// The hex text is stored as 4 bytes, and the direct read reports 6 with the status.
		Screen.type(main, "etFinanceInput", "A1B2C3D4");
		assertEquals("写入成功", last("btnWriteTempData"));
		byte[] read = new byte[64];
		assertEquals(6, link().ICC_Reader_TemporaryDataRead_HID(read));
		assertArrayEquals(new byte[] { (byte) 0xA1, (byte) 0xB2, (byte) 0xC3, (byte) 0xD4 }, Arrays.copyOf(read, 4));
	}

	@Test
	public void signsIn() {
		assertEquals("签到成功", last("btnSignCheck"));
	}

	@Test
	public void writesAndReadsTheDate() {
		assertEquals("写入成功", last("btnWriteDate"));
		assertEquals(hex("30393037" + "9000"), last("btnReadDate"));
	}

	@Test
	public void givesTheTemporaryDoubleKeyAndMakesTemporaryKeysFormal() {
		List<String> lines = click("btnTempDoubleKey");
		// 18 = 16 key bytes + 90 00.
		assertEquals(Arrays.asList("ReadLength=18", hex("112233445566778899AABBCCDDEEFF00" + "9000")), lines.subList(1, 3));
		assertEquals("转换成功", last("btnTempToFormal"));
	}

	@Test
	public void showsTextOnTheReadersScreenAndClearsIt() throws Exception {
		assertEquals("写入成功", last("btnScreenControl"));
		// The text is kept as GBK bytes in record 0x33, which the clear button removes.
		assertEquals("示例科技有限公司", new String(reader.record(0x33), "GBK"));
		assertEquals("写入成功", last("btnClearMiniPayScreen"));
		assertNull(reader.record(0x33));
	}

	@Test
	public void beeps() {
		assertEquals(Arrays.asList("写入成功"), click("btnBeepCtrl"));
	}

	@Test
	public void showsTheLastResultAgainAndClearsTheList() {
		click("btnWriteTermNo");
		String read = last("btnReadTermNo");
		// btnWriteTermPIN adds no new result here; its last line is still the terminal number read
		// just before.
		assertEquals(read, last("btnWriteTermPIN"));
		assertTrue(click("btnClearnScreen").isEmpty());
	}

	@Test
	public void exitClosesTheLinkAndFinishes() throws Exception {
		BlueToothCommunication link = link();
		// The link's read thread is taken by reflection before exit and must end within five
		// seconds after it.
		Thread readThread = ReflectionHelpers.getField(link, "mReadThread");
		click("btnBeepCtrl");
		click("btnExit");
		assertTrue(main.isFinishing());
		readThread.join(5000);
		assertFalse(readThread.isAlive());
	}

	@Test
	public void otherPublicCallsWorkForACaller() {
		byte[] answer = new byte[256];
		// Each count is the data plus two status bytes: 6 + 2 here, then 8 + 2 and 1 + 2.
		assertEquals(8, link().ICC_Reader_FirmwareInfo_HID(answer));
		assertEquals("FW 2.1", new String(answer, 0, 6));
		assertEquals(10, link().UniqueSerialN(answer));
		// arrayByteToString turns the 8 serial bytes into 16 hex digits.
		assertEquals("2026121500000142", BlueToothCommunication.arrayByteToString(answer, 8));
		assertEquals(3, link().ICCReaderGetStatus((byte) 0x0C, answer));
		assertEquals(1, answer[0]);
		// -1 because no temporary data has been written in this test.
		assertEquals(-1, link().ICC_Reader_TemporaryDataRead_HID(answer));
		assertEquals(0, link().ICC_Reader_Beep_HID(answer));
	}
}
