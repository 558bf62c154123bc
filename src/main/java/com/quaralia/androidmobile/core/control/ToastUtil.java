/*
 * Shows toasts, either as plain text or with the message parsed as HTML. The toast is built and
 * shown in one call, so these methods belong on a thread that can show UI.
 */
package com.quaralia.androidmobile.core.control;

import android.content.Context;
import android.text.Html;
import android.widget.Toast;

public class ToastUtil {

	public static void toastLong_Html(Context con, String message) {
		Toast.makeText(con, Html.fromHtml(message), Toast.LENGTH_LONG).show();
	}

	/**
	 * Parses the message as HTML, like toastLong_Html, and uses Toast.LENGTH_LONG.
	 */
	public static void toastShort_Html(Context con, String message) {
		Toast.makeText(con, Html.fromHtml(message), Toast.LENGTH_LONG).show();
	}

	public static void toastLong(Context con, String message) {
		Toast.makeText(con, message, Toast.LENGTH_LONG).show();
	}

	public static void toastShort(Context con, String message) {
		Toast.makeText(con, message, Toast.LENGTH_SHORT).show();
	}

	public static void toastWorning(Context con, String message) {
		// The message goes inside the font tag unescaped, so any markup it holds is parsed as
		// well.
		Toast.makeText(con, Html.fromHtml("<font color=white>" + message + "</font>"),
				Toast.LENGTH_SHORT).show();
	}

}
