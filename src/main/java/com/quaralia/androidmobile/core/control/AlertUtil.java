/*
 * Shows the app's standard Android dialogs: item menus, date and date-time pickers, file
 * properties and plain message boxes. Each method builds and shows its dialog right away, so it
 * must run where UI work is allowed and get a Context able to host a dialog. The two picker
 * helpers write the chosen value straight into the given view as text. Keep and Hide flip a hidden
 * showing flag on a dialog by reflection and take effect only when that field is found.
 */
package com.quaralia.androidmobile.core.control;

import android.app.AlertDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.text.Html;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.quaralia.androidmobile.core.date.DateUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Calendar;

public class AlertUtil {

	/**
	 * Looks up the private field mShowing on the dialog's direct superclass and sets it to false.
	 * Hide sets the same field to true. If the runtime class's superclass does not declare that
	 * field, the exception is printed and the dialog is left unchanged.
	 */
	public static void Keep(DialogInterface dialog) {
		try {
			Field field = dialog.getClass().getSuperclass()
					.getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(dialog, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void Hide(DialogInterface dialog) {
		try {
			Field field = dialog.getClass().getSuperclass()
					.getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(dialog, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void showAlertMenu(Context con, String title,
			String[] menuitems, OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(con);
		builder.setTitle(title);
		builder.setItems(menuitems, listener);
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * The view must be a TextView, because the result is cast to one when written. Both pickers
	 * start at the current moment, taken once when this method is called.
	 */
	public static void chooseDateAndTime(Context con, View v) {

		final View fv = v;
		final Context fcon = con;
		Calendar calendar = Calendar.getInstance();

		// 选日期
		EpointDatePickerDialog dateDialog = new EpointDatePickerDialog(con,new OnDateSetListener() {
			public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth) {
				final Calendar cal = Calendar.getInstance();
				// Month is zero-based on both sides, so the DatePicker value goes straight into
				// Calendar. Seconds and milliseconds stay those of the moment the date was picked.
				cal.set(year, monthOfYear, dayOfMonth);

				// 选时间
				EpointTimePickerDialog timePick = new EpointTimePickerDialog(fcon, new OnTimeSetListener() {

							@Override
							public void onTimeSet(TimePicker view,int hourOfDay, int minute) {
								// 设置
								cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
								cal.set(Calendar.MINUTE, minute);

								// Formatted as year-month-day plus a 24-hour hour and minute, then
								// written over any text already in the view.
								String chooseDate = DateUtil.convertDate(cal.getTime(), "yyyy-MM-dd HH:mm");
								((TextView) fv).setText(chooseDate);
							}
						}, calendar.get(Calendar.HOUR_OF_DAY),calendar.get(Calendar.MINUTE), true);

				timePick.setTitle("选择时间");
				timePick.show();

			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));

		dateDialog.setTitle("选择日期");
		dateDialog.show();
	}

	/**
	 * Same as the date step of chooseDateAndTime, but it writes only yyyy-MM-dd into the TextView.
	 */
	public static void chooseDate(Context con, View v) {
		final View fv = v;

		Calendar calendar = Calendar.getInstance();

		EpointDatePickerDialog dateDialog = new EpointDatePickerDialog(con,
				new OnDateSetListener() {
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						Calendar cal = Calendar.getInstance();
						cal.set(year, monthOfYear, dayOfMonth);
						String chooseDate = DateUtil.convertDate(cal.getTime(),
								"yyyy-MM-dd");
						((TextView) fv).setText(chooseDate);

					}
				}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));

		dateDialog.setTitle("选择日期");
		dateDialog.show();
	}

	public static void showDatePickDialog(Context con, OnDateSetListener call,
			String title) {
		Calendar calendar = Calendar.getInstance();
		EpointDatePickerDialog dateDialog = new EpointDatePickerDialog(con,
				call, calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
		// A null title is treated as empty, and an empty title leaves the dialog's default title
		// in place.
		if (title == null) {
			title = "";
		}
		if (!title.equals("")) {
			dateDialog.setTitle(title);
		}
		dateDialog.show();
	}

	public static void showFileAttribute(Context con, File f) {
		String timestr = (DateFormat.format("yyyy/MM/dd kk:mm:ss",
				Long.valueOf(f.lastModified()).longValue())).toString();

		// Integer division truncates the size to whole kilobytes: 1536 bytes shows as 1K. Files
		// under 1024 bytes show exact bytes instead, so 500 bytes gives 500B.
		String lengthinfo = f.length() / 1024 + "K";
		if (f.length() / 1024 == 0) {
			lengthinfo = f.length() + "B";
		}

		// The file name and path are joined into the HTML unescaped, so any markup characters in
		// them are parsed by Html.fromHtml.
		String msg = "<font color=grey>名称：</font>" + f.getName()
				+ "<br/><font color=grey>大小：</font>" + lengthinfo
				+ "<br/><font color=grey>时间：</font>" + timestr
				+ "<br/><font color=grey>位置：</font>" + f.getAbsolutePath();

		AlertDialog ad = new AlertDialog.Builder(con).setTitle("属性")
				.setPositiveButton("确定", null).setMessage(Html.fromHtml(msg))
				.create();
		ad.show();
	}

	public static void showMesRemind(Context con, String title, String msg,
			String btnText) {
		// msg is parsed as HTML. A null button listener still dismisses the dialog when the button
		// is pressed.
		AlertDialog ad = new AlertDialog.Builder(con).setTitle(title)
				.setPositiveButton(btnText, null).setMessage(Html.fromHtml(msg))
				.create();
		ad.show();
	}

	public static void showMsgClose(Context con, String title, String msg) {
		AlertDialog ad = new AlertDialog.Builder(con).setTitle(title)
				.setPositiveButton("关闭", null).setMessage(Html.fromHtml(msg))
				.create();
		ad.show();
	}
}
