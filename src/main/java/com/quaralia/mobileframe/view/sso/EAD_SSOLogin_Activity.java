/*
 * Login screen that collects a login id and password, fills them from stored config, and runs
 * Task_SSOLogin with the app_key passed in by the launching intent. When the login task (id 1)
 * returns data containing access_token and a package name was supplied, it launches that package's
 * launch activity with the token in a "token" extra and closes itself. It also writes the cache
 * folder path into DBFrameUtil config and shows the stored user's head image from that folder.
 */
package com.quaralia.mobileframe.view.sso;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaralia.androidmobile.bizlogic.dbservice.DBFrameUtil;
import com.quaralia.androidmobile.core.control.ToastUtil;
import com.quaralia.androidmobile.core.tools.MDUtil;
import com.quaralia.androidmobile.v5.ssologin.Task_SSOLogin;
import com.quaralia.mobileframe.R;
import com.quaralia.mobileframe.view.EpointPhoneActivity5;
import com.quaralia.mobileframe.view.contacts.EAD_Contacts_Detail_Activity;

import java.util.Map;

public class EAD_SSOLogin_Activity extends EpointPhoneActivity5 implements View.OnClickListener{

	
	Button btLogin;
	EditText etLoginId;
	EditText etPsw;
	ImageView ivHead;
	TextView tvInfo;
	
	String app_key;
	String app_packagename;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addSubContentView(R.layout.ead_ssologin_activity);
		topBarHide();
		setBackground(R.drawable.img_login_bg);

		ivHead = (ImageView) findViewById(R.id.ivHead);
		
        btLogin = (Button) findViewById(R.id.btLogin);
        btLogin.setOnClickListener(this);
        
        tvInfo = (TextView) findViewById(R.id.tvInfo);
        
		etLoginId = (EditText) findViewById(R.id.etLoginId);
		etPsw = (EditText) findViewById(R.id.etPsw);
		etLoginId.setText("admin");
        etPsw.setText("11111");
		
		// Stored under "cachepath" so other screens, such as EAD_MainView_Fragment, build head
		// image paths from the same folder.
		String path = getFilesDir().toString() + "/cache";
        DBFrameUtil.setConfigValue("cachepath", path);

        if (DBFrameUtil.getConfigValue("userguid")!=null && !DBFrameUtil.getConfigValue("userguid").equals("")) {
            String userguid = DBFrameUtil.getConfigValue("userguid");
            String headimg = path + "/" + userguid + ".jpg";
            EAD_Contacts_Detail_Activity.setHeadImg(headimg, ivHead);
        }
        
    	Bundle extras = new Bundle();
    	
    	// Both values stay null when the activity is started without extras; login then sends a
    	// null app_key, and a successful login launches nothing.
    	if((extras=getIntent().getExtras())!=null){
        	app_key = extras.getString("app_key");
        	app_packagename = extras.getString("app_packagename");
        }
	}

	
    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and again each time the screen returns, so the stored login id and
        // the password placeholder replace whatever onCreate put in the fields.
        getUserInfo();
    }
    
    public void getUserInfo() {
        String loginid = DBFrameUtil.getConfigValue("loginid");
        String psw = DBFrameUtil.getConfigValue("psw_md5");
        etLoginId.setText(loginid);
        // A stored hash is never shown; ten zeros stand in for it so onClick can tell an untouched
        // field from a typed password.
        if (psw.length() > 0) {
            etPsw.setText("0000000000");
        } else {
            etPsw.setText("");
        }
    }
	
	@Override
	public void onClick(View v) {
        super.onClick(v);
        if (v == btLogin) {
            if (etLoginId.getText().toString().trim().length() == 0
                    || etPsw.getText().toString().trim().length() == 0) {
                ToastUtil.toastShort(getContext(), "用户名或密码不能为空！");
                return;
            }
            // Typed text goes through MDUtil.authPassword, but if the field still holds the
            // placeholder and a psw_md5 value is stored, that stored value is sent instead,
            // because transforming the placeholder would give a different value.
            String psw = MDUtil.authPassword(etPsw.getText().toString());
            // 未改动占位密码时用保存的密码
            if (etPsw.getText().toString().equals("0000000000") && DBFrameUtil.getConfigValue("psw_md5").length() > 0) {
                psw = DBFrameUtil.getConfigValue("psw_md5");
            }
            login(psw);
        }
    }
	
    /**
     * Task id 1 is the id refreshMain checks to handle this login's result.
     */
    private void login(String psw) {
        Map<String, Object> params = getTaskParams();
        params.put("LoginId", etLoginId.getText().toString());
        params.put("Psw", psw);
        params.put("app_key", app_key);
        // 登录 Task
        new Task_SSOLogin(this, params,1,true);
    }
    
    @Override
    public void refreshMain(int taskId, Object obj) {
    	super.refreshMain(taskId, obj);
    	if(taskId==1 && checkTaskMsg(obj)){
    		String bs=getTaskData(obj).toString();
    		if(bs!=null && bs.contains("access_token")){
    			if(app_packagename!=null && app_packagename.length()>0){
    				PackageManager pckMana=getPackageManager();
   				 	Intent intent = pckMana.getLaunchIntentForPackage(app_packagename);
   				 	Bundle bundle = new Bundle();
   				 	// Takes the text after the first "access_token=", up to any later occurrence,
   				 	// e.g. "code=0&access_token=abc" gives "abc".
   				 	String tokenS=bs.split("access_token=")[1];
    				 bundle.putString("token", tokenS);
    				 intent.putExtras(bundle);
    				 startActivity(intent);
    	            //关闭登录界面
    	            finish();
    			}
    		}
    	}
    }
}
