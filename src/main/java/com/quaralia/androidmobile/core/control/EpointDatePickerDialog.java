/*
 * Subclasses the platform date picker dialog with one constructor that passes the context,
 * listener, year, zero-based month and day straight to the parent.
 */
package com.quaralia.androidmobile.core.control;

import android.app.DatePickerDialog;
import android.content.Context;

/**
 * 日期选择对话框，标题由调用者设置（如"选择日期"），选择日期时不再改写标题，确定时只回调一次
 * （当前系统的DatePickerDialog已是如此，故只需构造方法）
 */
public class EpointDatePickerDialog extends DatePickerDialog {

	public EpointDatePickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear,
			int dayOfMonth) {
		super(context, callBack, year, monthOfYear, dayOfMonth);
	}
}
