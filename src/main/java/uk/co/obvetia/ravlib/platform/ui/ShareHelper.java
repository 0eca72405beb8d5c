/*
 * Sends the text as EXTRA_TEXT of a plain-text ACTION_SEND intent wrapped in a chooser, so the
 * user picks which app receives it.
 */
package uk.co.obvetia.ravlib.platform.ui;

import android.content.Context;
import android.content.Intent;

/**
 * Shares plain text through the system's share chooser.
 */
public class ShareHelper {

	public static void shareText(String text, Context context) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		context.startActivity(Intent.createChooser(intent, null));
	}
}
