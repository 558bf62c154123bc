/*
 * Shows the status message passed in the intent's "msg" extra and offers a reconnect button and,
 * when the "type" extra is 1, a log-out button. finish() is overridden to do nothing until a click
 * handler sets canFinish, so a plain finish() call, including one from the default back handling,
 * leaves the screen open.
 */
package com.quaralia.mobileframe.view.mqconnect;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quaralia.androidmobile.v5.application.ApplicationUtils;
import com.quaralia.mobileframe.R;
import com.quaralia.mobileframe.view.setting.EAD_Setting_Activity;

public class EAD_MqttStatusAlert_Activity extends Activity implements View.OnClickListener {

	Button btCancel;
	Button btReconnect;
	int type;
	boolean canFinish;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("提示");
		setContentView(R.layout.ead_mqttstatusalert_activity);
		String InfoStr=getIntent().getStringExtra("msg");
		type=getIntent().getIntExtra("type", 0);
		TextView tv=(TextView) findViewById(R.id.tvAlertInfo);
		tv.setText(InfoStr);
		btCancel=(Button) findViewById(R.id.btCancel);
		// For any other type the cancel button keeps the visibility the layout gives it, and
		// clicking it does nothing.
		if(type==1){
			btCancel.setVisibility(View.VISIBLE);
			btCancel.setText("退出账号");
		}
		btCancel.setOnClickListener(this);
		btReconnect=(Button) findViewById(R.id.btReconnect);
		btReconnect.setOnClickListener(this);
	}
	// The dialog only closes once one of the buttons allows it
	@Override
	public void finish() {
		if(canFinish)
		   super.finish();
	}
	@Override
	public void onClick(View v) {
		if(v==btCancel){
			if(type==1){
				// The flag must be set before finish(), or the override ignores the call.
				canFinish=true;
				finish();
				EAD_Setting_Activity.quitLogin(this);
			}
		}else if(v==btReconnect){
			canFinish=true;
			finish();
			// The screen closes first, then a broadcast on the action name from ApplicationUtils
			// goes to whatever receiver listens for it.
			sendBroadcast(new Intent(ApplicationUtils.getStartMqttInitReceiverName()));
		}
	}
}
