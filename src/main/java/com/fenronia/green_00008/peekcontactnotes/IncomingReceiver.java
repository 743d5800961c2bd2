/*
 * Opens the notes activity as a new task for every broadcast received, ignoring the intent's
 * contents.
 */
package com.fenronia.green_00008.peekcontactnotes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class IncomingReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// The new-task flag is needed because a receiver's context is not an activity.
		context.startActivity(new Intent(context, PeekContactNotes.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
}
