/*
 * Shows one contact's details, looked up by the "userguid" intent extra, with call, text, email
 * and in-app mail actions plus long-press copying of each number or address. onCreate fills the
 * fields from the user detail map, hides action icons for empty values, draws any cached head
 * image, then starts a task whose result (task id 1, through refreshMain) redraws the image from
 * the same cache path. Tapping the head image runs a background thread that builds the department
 * chain into the static ounames under a class lock and posts it to the handler, which shows it
 * with the duty in a dialog.
 */
package com.quaralia.mobileframe.view.contacts;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaralia.androidmobile.bizlogic.common.PhoneService;
import com.quaralia.androidmobile.bizlogic.dbservice.DBFrameUtil;
import com.quaralia.androidmobile.core.control.ToastUtil;
import com.quaralia.androidmobile.core.db.DatabaseManager;
import com.quaralia.androidmobile.v5.contacts.task.Task_Contacts_GetHeadImg;
import com.quaralia.mobileframe.R;
import com.quaralia.mobileframe.view.EpointPhoneActivity5;
import com.quaralia.mobileframe.view.mail.EAD_MailSend_PhoneActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;

public class EAD_Contacts_Detail_Pad_Activity extends EpointPhoneActivity5 implements View.OnLongClickListener {

	TextView name_txt, duty_txt, ouname_txt, mobile_txt, teleoffice_txt,
			telehome_txt, sex_txt, email_txt;
	Button micromsg_btn, faour_btn, oamail_btn;
	ImageView mobile_call_btn, mobile_msg_btn, teleoffice_call_btn,
			telehome_call_btn, email_btn, head_img;
	/**
	 * PublicShowMobile decides whether the mobile number may be shown, called or copied; only the
	 * exact value "1" allows it.
	 */
	String name, ouname, mobile, teleoffice, telehome, email, sex ,duty ,PublicShowMobile;
	String userguid, headimgpath, cachepath;
	/**
	 * Static, so it is shared by every instance and thread; it is reset and filled only inside the
	 * class-level lock in queryAllLevelOuname.
	 */
	public static String ounames = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addSubContentView(R.layout.ead_contacts_detail_pad_activity);
		userguid = getIntent().getStringExtra("userguid");
		Map<String, String> map = DBFrameUtil.getUserDetailByUserguid(userguid);
		name = map.get("displayname");
		ouname = map.get("ouname");
		mobile = map.get("mobile");
		teleoffice = map.get("teleoffice");
		telehome = map.get("telehome");
		email = map.get("mail");
		sex = map.get("sex");
		duty = map.get("title");
		PublicShowMobile = map.get("PublicShowMobile");
		name_txt = (TextView) findViewById(R.id.name_txt);
		mobile_txt = (TextView) findViewById(R.id.mobile_txt);
		telehome_txt = (TextView) findViewById(R.id.telehome_txt);
		teleoffice_txt = (TextView) findViewById(R.id.teleoffice_txt);
		ouname_txt = (TextView) findViewById(R.id.ouname_txt);
		duty_txt = (TextView) findViewById(R.id.duty_txt);
		sex_txt = (TextView) findViewById(R.id.sex_txt);
		email_txt = (TextView) findViewById(R.id.email_txt);
		mobile_msg_btn = (ImageView) findViewById(R.id.moblie_msg_btn);
		mobile_call_btn = (ImageView) findViewById(R.id.moblie_call_btn);
		teleoffice_call_btn = (ImageView) findViewById(R.id.teleoffice_call_btn);
		telehome_call_btn = (ImageView) findViewById(R.id.telehome_call_btn);
		email_btn = (ImageView) findViewById(R.id.email_btn);
		head_img = (ImageView) findViewById(R.id.head_img);
		micromsg_btn = (Button) findViewById(R.id.micromsgBtn);
		faour_btn = (Button) findViewById(R.id.faourBtn);
		oamail_btn = (Button) findViewById(R.id.oamailBtn);

		head_img.setClickable(true);

		head_img.setOnClickListener(this);
		mobile_msg_btn.setOnClickListener(this);
		mobile_call_btn.setOnClickListener(this);
		telehome_call_btn.setOnClickListener(this);
		teleoffice_call_btn.setOnClickListener(this);
		email_btn.setOnClickListener(this);
		micromsg_btn.setOnClickListener(this);
		faour_btn.setOnClickListener(this);
		oamail_btn.setOnClickListener(this);

		// An empty or missing mobile hides both mobile icons here; a non-public mobile hides them
		// again below, even when the number exists.
		if (mobile == null || mobile.equals("")) {
			mobile_call_btn.setVisibility(View.GONE);
			mobile_msg_btn.setVisibility(View.GONE);
		}
		if (teleoffice == null || teleoffice.equals("")) {
			teleoffice_call_btn.setVisibility(View.GONE);
		}
		if (telehome == null || telehome.equals("")) {
			telehome_call_btn.setVisibility(View.GONE);
		}

		if (email == null || email.equals("")) {
			email_btn.setVisibility(View.GONE);
		}

		name_txt.setText(name);
		sex_txt.setText(sex);
		ouname_txt.setText(ouname);
		if (duty != null && !duty.equals("")) {
			duty_txt.setText(duty);
		} else {
			// Same fallback title that the handler appends when duty is empty.
			duty_txt.setText("职员");
		}
		
		// Any value other than "1", null included, masks the number and removes both mobile icons.
		if(!TextUtils.isEmpty(PublicShowMobile) && PublicShowMobile.equals("1")){
			mobile_txt.setText(mobile);
		}else{
			//不公开手机号时用星号遮挡
			mobile_txt.setText("***********");
			mobile_msg_btn.setVisibility(View.GONE);
			mobile_call_btn.setVisibility(View.GONE);
		}
		telehome_txt.setText(telehome);
		teleoffice_txt.setText(teleoffice);
		email_txt.setText(email);

		mobile_txt.setOnLongClickListener(this);
		telehome_txt.setOnLongClickListener(this);
		teleoffice_txt.setOnLongClickListener(this);
		email_txt.setOnLongClickListener(this);

		// Only this exact value swaps the default picture; a cached head image drawn below
		// replaces it anyway.
		if ("女".equals(sex)) {
			head_img.setImageResource(R.drawable.img_woman);
		}

		cachepath = DBFrameUtil.getConfigValue("cachepath").toString();
		// For example cachepath "/c" and userguid "u1" give "/c/u1.jpg"; dealHeadImgTask rereads
		// this same path.
		headimgpath = cachepath + "/" + userguid + ".jpg";

		// Shows whatever image is already cached before the download task runs.
		setHeadImg(headimgpath, head_img);

		getHeadImg(userguid, cachepath);
	}
	
	@Override
	public void refreshMain(int taskId, Object obj) {
		// Only results accepted by checkTaskMsg are handled here, while the superclass still
		// receives every task.
		if (checkTaskMsg(obj)) {
			switch (taskId) {
			case 1:
				dealHeadImgTask(obj);
				break;
			default:
				break;
			}
		}
		super.refreshMain(taskId, obj);
	}

	private void getHeadImg(String userguid, String path) {
		Map<String, Object> params = getTaskParams();
		params.put("userguid", userguid);
		params.put("path", path);
		// The id 1 passed here is the case refreshMain switches on to redraw the head image.
		new Task_Contacts_GetHeadImg(this, params, 1, false);
	}
	
    private void dealHeadImgTask(Object obj) {
    	// The task result is ignored; the image is simply reread from headimgpath, so nothing
    	// changes if the file is still absent.
    	setHeadImg(headimgpath, head_img);
    }
	
	
	/**
	 * Does nothing when the file is missing; BitmapFactory returns null for data it cannot decode,
	 * which clears the image.
	 */
	public static void setHeadImg(String path, ImageView headimg) {
		File file = new File(path);
		if (file.exists()) {
			try {
				FileInputStream in = new FileInputStream(file);
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				in.close();
				headimg.setImageBitmap(bitmap);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Views are matched by identity against the fields bound in onCreate.
		if (v == mobile_call_btn) {
			PhoneService.call(this, "打电话", mobile);
		} else if (v == mobile_msg_btn) {
			PhoneService.Msg(this, "发短信", mobile);
		} else if (v == teleoffice_call_btn) {
			PhoneService.call(this, "办公电话", teleoffice);
		} else if (v == telehome_call_btn) {
			PhoneService.call(this, "家庭电话", telehome);
		} else if (v == email_btn) {
			// Hands the address to whichever mail app the user picks from the chooser.
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("plain/text");
			String[] emailReciver = new String[] { email };
			intent.putExtra(android.content.Intent.EXTRA_EMAIL, emailReciver);
			startActivity(Intent.createChooser(intent, "请选择邮件发送软件"));
		} else if (v == getTvTopBarRight()) {

		} else if (v == micromsg_btn) {
			ToastUtil.toastShort(EAD_Contacts_Detail_Pad_Activity.this,
					"功能未开通!");
		} else if (v == faour_btn) {
			ToastUtil.toastShort(EAD_Contacts_Detail_Pad_Activity.this,
					"功能未开通!");
		} else if (v == oamail_btn) {
			Intent i = new Intent(this, EAD_MailSend_PhoneActivity.class);
			i.putExtra("EnterFlag", 4);
			i.putExtra("MailTitle", "");
			// Recipient lists are ";"-terminated, e.g. name "Alice" and guid "u1" give "Alice;"
			// and "u1;".
			i.putExtra("ToUserDispNameList", name + ";");
			i.putExtra("ToUserGuidList", userguid + ";");
			i.putExtra("MailContent", "");
			i.putExtra("FROMDISPNAME", "");
			i.putExtra("SENDTIME", "");
			startActivity(i);
		}else if(v == head_img) {
			// The department chain is read off the main thread and shown later through the
			// handler.
			queryAllLevelOuname();
		}
	}

	//Handler对象，显示完整部门层级与职务
	   Handler handler = new Handler(){
        	public void handleMessage(Message msg) {
        		if(msg.what==1){
        			String showtext =new String();
        			if(TextUtils.isEmpty(duty)){
        				// For example ounames "Root->Sales->" with an empty duty gives
        				// "Root->Sales->职员".
        				showtext = msg.obj +"职员";
        			}else{
        				showtext = msg.obj +duty;
        			}
        			
        			AlertDialog.Builder builder = new AlertDialog.Builder(EAD_Contacts_Detail_Pad_Activity.this);
        			builder.setMessage(showtext);
        			builder.setPositiveButton("确定", null);
        			builder.create().show();
        		}
        	};
        };
        
        private void queryAllLevelOuname(){
        	
        	new Thread(){
        		public void run() {
        			try {
						// The lookup starts one second after the tap.
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				Looper.prepare();
        			//静态ounames由各线程依次拼接，结果随消息带给主线程
        			synchronized (EAD_Contacts_Detail_Pad_Activity.class) {
        				// getAllLevelOuname prepends to the static, so without this reset an
        				// earlier chain would stay in front of the new one.
        				ounames ="";
        				String ouguid = DBFrameUtil.getUserDetailByUserguid(userguid).get("ouguid");
        				getAllLevelOuname(ouguid);
        				Message msg = new Message();
        				msg.what=1;
        				// The string is captured while the lock is held, so a later thread's reset
        				// cannot change what this dialog shows.
        				msg.obj = ounames;
        				handler.sendMessage(msg);
        			}
        			super.run();
        		};
        		}.start();
        	
        }

	/**
	 * Walks from a unit up through parentguid, prepending each name, so the root ends up first:
	 * unit "Sales" whose parent is "Root" yields "Sales->" then "Root->Sales->". Recursion stops
	 * at a missing row or an empty parentguid, and each level opens and closes the database
	 * through DatabaseManager.
	 */
	public static String getAllLevelOuname(String ouguid) {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = db.rawQuery(
				"select ouname,parentguid from ou where ouguid = ?",
				new String[] { ouguid });
		while (cursor.moveToNext()) {
			String ouname = cursor.getString(0);
			ounames = ouname + "->" + ounames;
			String parentguid = cursor.getString(1);
			if (parentguid != null && parentguid.length() > 0) {
				getAllLevelOuname(parentguid);
			}

		}
		cursor.close();
		// Pairs with the open at the start of this call, so nested calls each release their own
		// open.
		DatabaseManager.getInstance().closeDatabase();
		return ounames;
	}

	/**
	 * Always returns true, consuming the long press even when nothing is copied.
	 */
	@Override
	public boolean onLongClick(View v) {
		// 拿到剪切板管理器
		if (v == mobile_txt) {
			//不公开的手机号不复制
			if (mobile != null && !mobile.equals("") && "1".equals(PublicShowMobile)) {
				ClipboardManager c = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				c.setText(mobile);
				ToastUtil.toastShort(this, "复制手机号成功！");
			}
		} else if (v == telehome_txt) {
			if (telehome != null && !telehome.equals("")) {
				ClipboardManager c = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				c.setText(telehome);
				ToastUtil.toastShort(this, "复制家庭电话成功！");
			}
		} else if (v == teleoffice_txt) {
			if (teleoffice != null && !teleoffice.equals("")) {
				ClipboardManager c = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				c.setText(teleoffice);
				ToastUtil.toastShort(this, "复制办公电话成功！");
			}
		} else if (v == email_txt) {
			if (email != null && !email.equals("")) {
				ClipboardManager c = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				c.setText(email);
				ToastUtil.toastShort(this, "复制邮箱成功！");
			}
		}

		return true;
	}
}
