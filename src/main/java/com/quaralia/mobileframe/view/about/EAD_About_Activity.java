/*
 * Shows the about screen: after base setup it sets the top bar title, adds the about layout to the
 * content area, and fills the name view with the app name followed by a fixed version suffix.
 */
package com.quaralia.mobileframe.view.about;

import android.os.Bundle;
import android.widget.TextView;

import com.quaralia.mobileframe.R;
import com.quaralia.mobileframe.view.EpointPhoneActivity5;

/**
 * 关于
 */
public class EAD_About_Activity extends EpointPhoneActivity5 {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTopbarTitle("关于");
		addSubContentView(R.layout.ead_about_activity);
		TextView tvName = (TextView)findViewById(R.id.tvName);
		tvName.setText(getString(R.string.app_name)+"V5.0");
	}
}
