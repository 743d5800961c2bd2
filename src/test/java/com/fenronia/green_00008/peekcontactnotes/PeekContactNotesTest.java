/*
 * Robolectric tests check that a ringing call opens PeekContactNotes, which matches the caller's
 * number against stored contact numbers, shows that contact's notes as a toast and finishes. Each
 * test first calls ring to stub the contacts cursor and the ringing call state, then starts the
 * activity. The last test turns System.exit into an exception to check that the app exits when the
 * call goes idle, but not after the activity is destroyed.
 */
package com.fenronia.green_00008.peekcontactnotes;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.Contacts.People;
import android.provider.Contacts.Phones;
import android.telephony.TelephonyManager;

import java.security.Permission;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PeekContactNotesTest {
	Application app = RuntimeEnvironment.getApplication();

	// The phone's contacts, and its call state
	void ring(Uri uri, String stored, String number) {
		RoboCursor cursor = new RoboCursor();
		cursor.setColumnNames(Arrays.asList("number", "notes"));
		// The first row has a null number and the third a different one, so only the stored row
		// can match the incoming number.
		cursor.setResults(new Object[][] {{null, "no number"}, {stored, "owes me lunch"}, {"555-9999", "other"}});
		shadowOf(app.getContentResolver()).setCursor(uri, cursor);
		// The ringing state carries the incoming number that the activity compares with the cursor
		// rows.
		shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING, number);
	}

	@Test
	public void incomingCallShowsCallerNotes() {
		ring(Phones.CONTENT_URI, "(555)123-4567", "5551234567");
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		// Idling the main looper delivers the broadcast, so the receiver runs before the started
		// activity is checked.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(PeekContactNotes.class.getName(), started.getComponent().getClassName());
		PeekContactNotes activity = Robolectric.buildActivity(PeekContactNotes.class, started).setup().get();
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals("owes me lunch", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void spacedDottedAndInternationalNumbersMatch() {
		// The stored number adds a country code, spaces and dots, yet is still expected to match
		// the bare ten digits.
		ring(Phones.CONTENT_URI, "+1 555.123.4567", "5551234567");
		Robolectric.setupActivity(PeekContactNotes.class);
		assertEquals("owes me lunch", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void olderDeviceReadsPeople() {
		// Lowering SDK_INT to DONUT sends the activity down its older path, which reads
		// People.CONTENT_URI.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.DONUT);
		ring(People.CONTENT_URI, "+1 555 123 4567", "5551234567");
		Robolectric.setupActivity(PeekContactNotes.class);
		assertEquals("owes me lunch", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void unknownCallerShowsNothingAndHangingUpEndsApp() {
		// 5550000 matches none of the three rows.
		ring(Phones.CONTENT_URI, "(555)123-4567", "5550000");
		ActivityController<PeekContactNotes> controller = Robolectric.buildActivity(PeekContactNotes.class).setup();
		assertTrue(controller.get().isFinishing());
		assertEquals(0, ShadowToast.shownToastCount());
		ShadowTelephonyManager phone = shadowOf(app.getSystemService(TelephonyManager.class));
		// The empty checkPermission allows other permission checks, including the reset in
		// finally, while checkExit turns System.exit into an exception.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission permission) {}
			public void checkExit(int status) { throw new SecurityException("exit " + status); }
		});
		try {
			// A listening activity exits when the call goes idle, and the trapped exit shows up as
			// SecurityException.
			assertThrows(SecurityException.class, () -> phone.setCallState(TelephonyManager.CALL_STATE_IDLE));
			// Once destroyed, the activity no longer listens
			controller.destroy();
			// If the activity were still listening, this call would throw and fail the test.
			phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
		} finally {
			System.setSecurityManager(null);
		}
	}
}
