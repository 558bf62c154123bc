/*
 * Small stateless UI helpers: a spinner adapter, a blank-field check, a double-click guard, a
 * divider view, a title text style and dip/pixel conversion. isFastDoubleClick is the one helper
 * that keeps state, in a static shared by every caller.
 */
package com.quaralia.androidmobile.core.control;

import android.content.Context;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.text.TextPaint;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ControlsHelp {

	public static ArrayAdapter<String> getSPAdapter(Context con) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(con,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return adapter;
	}

	/**
	 * 检测EditText不为空并警告
	 */
	public static boolean Check_EditText_Blank_Warning(EditText et, String msg) {
		boolean hasError = false;
		// Returns true when the field is blank. It also shows msg as the field's error, focuses
		// the field and resets its text to an empty string.
		if (TextUtils.isEmpty(et.getText())) {
			et.setError(msg);
			et.requestFocus();
			et.setText("");
			hasError = true;
		}
		return hasError;

	}

	/**
	 * Starts at 0, so the first call always passes.
	 */
	private static long lastClickTime;

	/**
	 * 防止快速点击按钮的函数
	 */
	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		// The time is saved only for accepted clicks. Calls 100 ms apart therefore let every sixth
		// one through, because each accepted click is at least 500 ms after the last accepted one.
		if (timeD < 500) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	/**
	 * 获取产生线条的TextView
	 */
	public static TextView getLineTextView(Context con) {
		TextView line = new TextView(con);
		line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 1));
		line.setBackgroundColor(Color.BLACK);
		return line;
	}

	/**
	 * 设置标题样式
	 */
	public static void setTextViewStyle(TextView tv) {
		TextPaint tp2 = tv.getPaint();
		tp2.setFakeBoldText(true);
		float[] direction = new float[] { 1, 1, 1 };
		float light = 0.4f;
		float specular = 6;
		float blur = 3.5f;
		EmbossMaskFilter maskfilter = new EmbossMaskFilter(direction, light,
				specular, blur);
		tp2.setMaskFilter(maskfilter);
	}

	public static int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel for positive input: 3 dip at
		// density 1.5 gives 4.5 + 0.5 = 5.
		return (int) (dipValue * scale + 0.5f);
	}

	// 将px值转换为dip值
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// 10 px at density 1.5 gives 6.67 + 0.5, which truncates to 7 dip.
		return (int) (pxValue / scale + 0.5f);
	}

}
