/*
 * Phone actions built on PhoneHelp. callPhone and msgPhone act at once, while callAndMsg, call and
 * Msg first show an AlertDialog titled with numbertype and showing the number. In those three,
 * only the dialog buttons reach PhoneHelp, and the cancel button has no listener, so it just
 * closes the dialog. Every sendMsgUsePhoneSelf call passes empty text.
 */
package com.quaralia.androidmobile.bizlogic.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.quaralia.androidmobile.core.phoneutil.PhoneHelp;

/**
 * 电话服务
 */
public class PhoneService {
	/**
	 * 点击直接拨打
	 */
	public static void callPhone(final Context con,final String number) {
		PhoneHelp.Call(con, number);
	}
	/**
	 * 点击直接发短信
	 */
	public static void msgPhone(final Context con,final String number){
		PhoneHelp.sendMsgUsePhoneSelf(con, number, "");	
	}
	/**
	 * con and number are final so the anonymous listeners can capture them. The positive button
	 * calls, the neutral button runs sendMsgUsePhoneSelf, and the negative button cancels.
	 */
	public static void callAndMsg(final Context con,String numbertype,final String number) {
		// A blank or all-space number returns before any dialog is built; the same check guards
		// call and Msg.
		if (number.trim().length() == 0)
			return;
		AlertDialog ad = new AlertDialog.Builder(con).setTitle(numbertype)
				.setPositiveButton("拨打", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						PhoneHelp.Call(con, number);
					}
				}).setNegativeButton("取消", null)
				.setNeutralButton("短信", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						PhoneHelp.sendMsgUsePhoneSelf(con, number, "");
					}
				}).setMessage(number).create();
		ad.show();
	}
	public static void call(final Context con,String numbertype,final String number) {
		if (number.trim().length() == 0)
			return;
		AlertDialog ad = new AlertDialog.Builder(con).setTitle(numbertype)
				.setPositiveButton("拨打", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						PhoneHelp.Call(con, number);
					}
				}).setNegativeButton("取消", null)
		         .setMessage(number).create();
		ad.show();
	}
	
	public static void Msg(final Context con,String numbertype,final String number) {
		if (number.trim().length() == 0)
			return;
		AlertDialog ad = new AlertDialog.Builder(con).setTitle(numbertype)
				.setPositiveButton("短信",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								PhoneHelp
										.sendMsgUsePhoneSelf(con, number, "");
							}
						}).setNegativeButton("取消", null)
				.setMessage(number).create();
		ad.show();
	}

}
