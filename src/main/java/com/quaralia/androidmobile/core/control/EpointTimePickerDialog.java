/*
 * Subclasses the platform time picker dialog with one constructor that passes the context,
 * listener, hour, minute and 24-hour flag straight to the parent.
 */
package com.quaralia.androidmobile.core.control;

import android.app.TimePickerDialog;
import android.content.Context;

/**
 * 时间选择对话框，标题由调用者设置（如"选择时间"），选择时间时不再改写标题，确定时只回调一次
 * （当前系统的TimePickerDialog已是如此，故只需构造方法）
 */
public class EpointTimePickerDialog extends TimePickerDialog {

	public EpointTimePickerDialog(Context context, OnTimeSetListener callBack, int hourOfDay, int minute,
			boolean is24HourView) {
		super(context, callBack, hourOfDay, minute, is24HourView);
	}
}
