/*
 * Checks MainActivity on its own, with no Bluetooth connection. The layout must hold a button for
 * every handler plus the two input fields, and a view found by name must carry the R.id value.
 * Each command tapped while unconnected must add the not-connected line, and the clear button must
 * remove those lines.
 */
package com.cymevex.bluetoothminipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/**
	 * The line that MainActivity shows for a command tapped without a connection; it is compared
	 * as a whole against Screen.lines.
	 */
	static final String NOT_CONNECTED = "蓝牙已断开，请重新连接蓝牙";

	/** Every handler that shared/JOBS.md names. */
	static final String[] HANDLERS = { "tbtnSwitch", "connectionBlue", "btnSearch", "btnReadVersionInformation",
			"btnPrePowerOn", "btnPICCPrePowerOn", "btnApduCmd", "btnSend", "btnWriteDeviceInfo", "btnReadDeviceInfo",
			"btnWriteSystemData", "btnReadSystemData", "btnWriteSignKey", "btnReadSignKey", "btnWriteSignCerti",
			"btnReadSignCerti", "btnWriteEncryptPrivateKey", "btnWriteEncryptPublicKey", "btnReadEncryptPublicKey",
			"btnWriteEncryptCerti", "btnReadEncryptCerti", "btnWriteTermNo", "btnReadTermNo", "btnWriteOrgnNo",
			"btnReadOrgnNo", "btnWriteControlKey", "btnWritePINKey", "btnWriteMACKey", "btnKeyboard", "btnPINBlock",
			"btnMACOperation", "btnWriteTempData", "btnSignCheck", "btnWriteDate", "btnReadDate", "btnTempDoubleKey",
			"btnTempToFormal", "btnGetSocialSecurityCardInformation", "btnReadCardInfo", "btnReadCardNumber",
			"btnScreenControl", "btnClearMiniPayScreen", "btnGetBasicPersonalIDInformation",
			"btnGetCardSurfaceInformation", "btnGetTrafficTicketSpecialOffersInformation", "btnGetEducationAuthenticateCode",
			"btnPasswordAuthentication", "btnPasswordUpdate", "btnPasswordUnlock", "btnCardAuthentication",
			"btnIdentityAuthentication", "btnBeepCtrl", "btnWriteTermPIN", "btnClearnScreen", "btnExit" };

	@Test
	public void mainScreenOpensWithEveryButtonAndRefusesWhileNotConnected() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		for (String handler : HANDLERS) {
			// The Button cast fails with ClassCastException if a handler id names a view that is
			// not a Button; the handler name is the message when the view is missing.
			assertNotNull(handler, (Button) Screen.view(main, handler));
		}
		assertNotNull(Screen.view(main, "etCommand"));
		assertNotNull(Screen.view(main, "etFinanceInput"));
		// Confirms that the lookup by name finds the same view that the generated R id names.
		assertEquals(R.id.btnReadVersionInformation, Screen.view(main, "btnReadVersionInformation").getId());

		Screen.click(main, "btnReadVersionInformation");
		Screen.click(main, "btnWriteTermNo");
		// Two taps give two lines: each refused command appends its own line instead of replacing
		// the last one.
		assertEquals(Arrays.asList(NOT_CONNECTED, NOT_CONNECTED), Screen.lines(main));
		Screen.click(main, "btnClearnScreen");
		assertTrue(Screen.lines(main).isEmpty());
		// After the clear, a further command is still refused and leaves exactly one line, so
		// clearing does not block later output.
		Screen.click(main, "btnBeepCtrl");
		assertEquals(Arrays.asList(NOT_CONNECTED), Screen.lines(main));
		controller.destroy();
	}
}
