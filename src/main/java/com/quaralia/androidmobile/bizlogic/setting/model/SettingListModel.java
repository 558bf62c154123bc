/*
 * Holds one settings row's title, info text, left and right image ids and a click callback;
 * setOnClickListener must run before executeOnClickListener, which forwards the view to that
 * callback.
 */
package com.quaralia.androidmobile.bizlogic.setting.model;

import android.view.View;

/**
 * 设置页面的业务模型
 */
public class SettingListModel {

	public String title;
	public String info;
	public int icon_left;
	public int img_right;
	private OnClickListener ml;

	public interface OnClickListener {
		void onClick(View v);
	}

	public void setOnClickListener(OnClickListener l) {
		ml = l;
	}

	public void executeOnClickListener(View v) {
		ml.onClick(v);
	}

}
