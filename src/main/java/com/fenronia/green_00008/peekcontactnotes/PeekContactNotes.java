package com.fenronia.green_00008.peekcontactnotes;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.Contacts;
import android.provider.Contacts.People;
import android.provider.Contacts.Phones;
import android.telephony.PhoneNumberUtils;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Window;
import android.widget.Toast;

import java.util.regex.PatternSyntaxException;

/**
 * Opened on each broadcast; while ringing, it toasts the notes of every contact whose number
 * matches the caller, then closes.
 */
public class PeekContactNotes extends Activity {
	final static int REQUEST_PICK_CONTACT = 1;

	static Context mContext;
	/**
	 * Set by the listener just before the display methods read it.
	 */
	static String mPhoneNumber;
	static TelephonyManager mTelephonyManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);

		mContext = this;

		mTelephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);

		// Start listening
		mTelephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	@Override
	public void onDestroy() {
		// Stop listening
		mTelephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);

		super.onDestroy();
	}

	// Create an own PhoneStateListener
	public PhoneStateListener phoneStateListener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			// Distinguish status
			if (state == TelephonyManager.CALL_STATE_RINGING) {
				// Get phone number
				mPhoneNumber = incomingNumber;
				// Get and display contact notes
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.DONUT) displayNotesNew();
				else displayNotesOld();
				// Finish own activity
				finish();
			} else {
				// Terminate "Peek Contact Notes" when the phone is not ringing
				System.exit(0);
			}
			// Reached only after ringing, since exit does not return.
			super.onCallStateChanged(state, incomingNumber);
		}
	};

	// Get and display contacts notes on older devices
	private void displayNotesOld() {
		// Set the columns
		final String[] projection = new String[] {
			People.NUMBER,
			People.NOTES
		};
		// A "projection" defines the columns that are to be returned

		// Query
		Cursor cur = managedQuery(People.CONTENT_URI, projection, null, null, null);

		// Browse contact data
		if (cur.moveToFirst()) {
			// No break here: every matching row shows its notes, so a number stored on several
			// contacts toasts each one.
			do {
				// Get the phone number
				String phoneNo = cur.getString(cur.getColumnIndex(People.NUMBER));
				// Skip contacts without a phone number
				if (phoneNo != null) {
					try {
						// Dashes and parentheses are stripped, e.g. "(555) 123-4567" becomes "555
						// 1234567"; spaces stay.
						if (PhoneNumberUtils.compare(mPhoneNumber, phoneNo.replaceAll("[-()]", "")) == true) {
							// Extract contact notes
							String notes = cur.getString(cur.getColumnIndex(People.NOTES));

							// Alert a toast with the contact notes
							Toast.makeText(mContext, notes, Toast.LENGTH_LONG).show();
							// The second identical long toast queues behind the first, keeping the
							// notes visible about twice as long.
							Toast.makeText(mContext, notes, Toast.LENGTH_LONG).show();
						}
					} catch (PatternSyntaxException e) {
						// Nothing to be done...
					}
				}
			} while (cur.moveToNext());
		}
	}

	// Get contact details & notes on newer devices
	private void displayNotesNew() {
		// Set the columns
		final String[] projection = new String[] {
			Contacts.Phones.NUMBER,
			Contacts.Phones.NOTES
		};
		// A "projection" defines the columns that are to be returned

		// Query
		Cursor cur = getContentResolver().query(Phones.CONTENT_URI,
		projection, null, null, null);
		startManagingCursor(cur); // Deprecated

		// Browse contact data
		if (cur.moveToFirst()) {
			do {
				// Get the phone number
				String phoneNo = cur.getString(cur.getColumnIndex(Contacts.Phones.NUMBER));
				// Skip entries without a phone number
				if (phoneNo != null) {
					try {
						if (PhoneNumberUtils.compare(mPhoneNumber, phoneNo.replaceAll("[-()]", "")) == true) {
							// Extract contact notes
							String notes = cur.getString(cur.getColumnIndex(Contacts.Phones.NOTES));
							// Alert a toast with the contact notes

							Toast.makeText(mContext, notes, Toast.LENGTH_LONG).show();
							Toast.makeText(mContext, notes, Toast.LENGTH_LONG).show();
						}
					} catch (PatternSyntaxException e) {
						// Nothing to be done...
					}
				}
			} while (cur.moveToNext());
		}
	}
}
