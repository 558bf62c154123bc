/*
 * Shows one contact's details and lets the user call, text, email or copy that person, or open the
 * in-app mail composer addressed to them. onCreate gets the contact in one of two ways: from the
 * local database by a "userguid" extra, which also starts a head-image task, or from a serialized
 * "userinfo" map. It then fills the views and hides actions whose data is empty. refreshMain with
 * task id 1 reloads the cached head image from disk. Tapping the head image starts a thread that
 * builds the unit chain in the static ounames field and posts it to handler, which shows it in a
 * dialog.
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

//负责展示通讯录中被点击的人名的详细信息
public class EAD_Contacts_Detail_Activity extends EpointPhoneActivity5 implements
		View.OnLongClickListener {

	TextView name_txt, mobile_txt, teleoffice_txt, telehome_txt,
			ouname_txt, duty_txt, sex_txt, email_txt;
	ImageView mobile_msg_btn, mobile_call_btn, teleoffice_call_btn,
			telehome_call_btn, email_btn, head_img;
	Button micromsg_btn, faour_btn, oamail_btn;

	String name, mobile, telehome, teleoffice, ouname, duty, email; // 名字，所属单位等信息
	/**
	 * userguid defaults to "" so the equals("") checks in onClick still work for contacts passed
	 * as a map; headimgpath stays null in that case, which skips the cached-image load at the end
	 * of onCreate.
	 */
	String sex, userguid = "", cachepath, headimgpath;
	String PublicShowMobile;
	/**
	 * Shared accumulator written by getAllLevelOuname; queryAllLevelOuname resets and reads it
	 * while holding the class lock.
	 */
	public static String ounames = "";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addSubContentView(R.layout.ead_contacts_detail_phone_activity);

		Map<String, String> params = null;

		if (getIntent().hasExtra("userguid")) {
			userguid = getIntent().getStringExtra("userguid");

			params = DBFrameUtil.getUserDetailByUserguid(userguid);

			cachepath = DBFrameUtil.getConfigValue("cachepath").toString();
			// The cached image is named after the guid, e.g. cachepath "/sdcard/cache" and guid
			// "u1" give "/sdcard/cache/u1.jpg".
			headimgpath = cachepath + "/" + userguid + ".jpg";
			// The task is created with the number 1, which matches case 1 in refreshMain; that
			// case rereads the file at headimgpath.
			getHeadImg(userguid, cachepath);
		} else {
			params = (Map<String, String>) getIntent().getSerializableExtra(
					"userinfo");
		}

		// params must be non-null here; if the intent carries neither extra, these lookups throw.
		name = params.get("displayname");
		ouname = params.get("ouname");
		mobile = params.get("mobile");
		teleoffice = params.get("teleoffice");
		telehome = params.get("telehome");
		email = params.get("mail");
		sex = params.get("sex");
		duty = params.get("title");
		PublicShowMobile = params.get("PublicShowMobile");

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

		// Empty or missing numbers and addresses hide the matching action buttons, so PhoneService
		// and the mail chooser are never given an empty target.
		if (null == mobile || mobile.equals("")) {
			mobile_call_btn.setVisibility(View.GONE);
			mobile_msg_btn.setVisibility(View.GONE);
		}

		if (null == teleoffice || teleoffice.equals("")) {
			teleoffice_call_btn.setVisibility(View.GONE);
		}

		if (null == telehome || telehome.equals("")) {
			telehome_call_btn.setVisibility(View.GONE);
		}
		if (null == email || email.equals("")) {
			email_btn.setVisibility(View.GONE);
		}

		name_txt.setText(name);
		sex_txt.setText(sex);
		ouname_txt.setText(ouname);

		// Same default as the dialog in handler, so an empty title reads as "职员" in both places.
		if (null == duty || duty.equals("")) {
			duty_txt.setText("职员");
		} else {
			duty_txt.setText(duty);
		}

		// Only the exact value "1" shows the number; any other value masks it and hides its
		// buttons even when a number exists, so it cannot be dialed or texted from here.
		if (!TextUtils.isEmpty(PublicShowMobile) && PublicShowMobile.equals("1")) {
			mobile_txt.setText(mobile);
		} else {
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

		// Other contacts keep the layout's default image; a cached file, if present, replaces
		// either one just below.
		if ("女".equals(sex)) {
			head_img.setImageResource(R.drawable.img_woman);
		}

		// 显示已缓存的头像（需在 head_img 初始化之后）
		if (headimgpath != null) {
			setHeadImg(headimgpath, head_img);
		}
	}

	@Override
	public void refreshMain(int taskId, Object obj) {

		// Task results pass through checkTaskMsg before handling, while super.refreshMain is
		// called in every case.
		if (checkTaskMsg(obj)) {
			switch (taskId) {
			case 1:
				dealHeadImgTask(obj);
				break;
			}
		}
		super.refreshMain(taskId, obj);
	}

	private void getHeadImg(String userguid, String path) {
		Map<String, Object> params = getTaskParams();
		params.put("userguid", userguid);
		params.put("path", path);
		new Task_Contacts_GetHeadImg(this, params, 1, false);
	}

	private void dealHeadImgTask(Object obj) {
		// obj is not used; the image is read back from the file the task was given the path for.
		setHeadImg(headimgpath, head_img);
	}

	/**
	 * Does nothing if the file is missing; if BitmapFactory cannot decode it, decodeStream returns
	 * null and the view is cleared.
	 */
	public static void setHeadImg(String path, ImageView headimg) {
		File file = new File(path);
		if (file.exists()) {
			try {
				FileInputStream in = new FileInputStream(file);
				Bitmap bitmap = BitmapFactory
						.decodeStream(in);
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

		// Clicks are matched by view identity; the second PhoneService argument is the label shown
		// for the action.
		if (v == mobile_call_btn) {
			PhoneService.call(this, "打电话", mobile);
		} else if (v == mobile_msg_btn) {
			PhoneService.Msg(this, "发短信", mobile);
		} else if (v == teleoffice_call_btn) {
			PhoneService.call(this, "办公电话", teleoffice);
		} else if (v == telehome_call_btn) {
			PhoneService.call(this, "家庭电话", telehome);
		} else if (v == email_btn) {
			Intent email = new Intent(android.content.Intent.ACTION_SEND);
			// 设置邮件格式
			email.setType("plain/text");
			// 设置邮件收件人
			String[] emailReciver = new String[] { this.email };
			email.putExtra(android.content.Intent.EXTRA_EMAIL, emailReciver);
			startActivity(Intent.createChooser(email, "请选择邮件发送软件"));
		} else if (v == super.getTvTopBarRight()) {

		} else if (v == micromsg_btn) {
			ToastUtil.toastShort(this, "功能未开通!");
		} else if (v == faour_btn) {
			ToastUtil.toastShort(this, "功能未开通!");
		} else if (v == oamail_btn) {
			// The in-app composer addresses users by guid, so contacts passed only as a map get a
			// toast instead.
			if (userguid.equals(""))
				ToastUtil.toastShort(this, "UserGuid 不存在!");
			else {
				Intent intent = new Intent(this,
						EAD_MailSend_PhoneActivity.class);
				intent.putExtra("EnterFlag", 4);
				intent.putExtra("MailTitle", "");
				// Both recipient lists end with ";", e.g. name "Li" and guid "g1" give "Li;" and
				// "g1;".
				intent.putExtra("ToUserDispNameList", name + ";");
				intent.putExtra("ToUserGuidList", userguid + ";");
				intent.putExtra("MailContent", "");
				intent.putExtra("FROMDISPNAME", "");
				intent.putExtra("SENDTIME", "");
				startActivity(intent);
			}
		} else if (v == head_img && !userguid.equals("")) {
			//查询该用户所在的单位上去至根（传入人员信息时无userguid，本地无其单位）
			queryAllLevelOuname();
		}

	}

	private void queryAllLevelOuname() {
		Thread t = new Thread() {
			@Override
			public void run() {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Looper.prepare();
				// 静态ounames由各线程依次拼接，结果随消息带给主线程
				synchronized (EAD_Contacts_Detail_Activity.class) {
					ounames = "";
					Map<String, String> params = null;
					params = DBFrameUtil.getUserDetailByUserguid(userguid);
					// The user's unit guid is looked up again from the database rather than taken
					// from the intent.
					String ouguid = params.get("ouguid");
					getAllLevelOuname(ouguid);
					Message msg = new Message();
					msg.what = 1;
					// Strings are immutable, so the message keeps this chain even if a later
					// thread resets ounames.
					msg.obj = ounames;
					handler.sendMessage(msg);
				}
				super.run();
			}
		};
		t.start();
	}

	/**
	 * Walks from a unit up through parentguid by recursion, prepending each name with "->", so the
	 * root ends up first. E.g. Team under Dept under Root (no parent) gives "Team->", then
	 * "Dept->Team->", then "Root->Dept->Team->". The result is also left in ounames, and each
	 * level makes its own DatabaseManager open and close pair.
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
			if (null != parentguid && parentguid.length() > 0)
				getAllLevelOuname(parentguid);
		}
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
		return ounames;
	}

	/**
	 * Created in a field initializer, so it is bound to the thread that builds the activity; the
	 * dialog shows the unit chain followed by the title, e.g. "Root->Dept->Team->Manager".
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				String showtext = "";
				if (TextUtils.isEmpty(duty))
					showtext = msg.obj + "职员";
				else {
					showtext = msg.obj + duty;
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(
						EAD_Contacts_Detail_Activity.this);
				builder.setMessage(showtext);
				builder.setPositiveButton("确定", null);
				builder.create().show();
			}

		}
	};

	@Override
	public boolean onLongClick(View v) {
		// The mobile copy checks PublicShowMobile again, because the masked field still has a
		// long-click listener.
		if (v == mobile_txt) {
			// 不公开的手机号不复制
			if (null != mobile && !mobile.equals("") && "1".equals(PublicShowMobile)) {
				ClipboardManager c = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				c.setText(mobile);
				ToastUtil.toastShort(this, "复制手机号成功！");
			}
		} else if (v == telehome_txt) {
			if (null != telehome && !telehome.equals("")) {
				ClipboardManager c = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				c.setText(telehome);
				ToastUtil.toastShort(this, "复制家庭电话成功！");
			}
		} else if (v == teleoffice_txt) {
			if (null != teleoffice && !teleoffice.equals("")) {
				ClipboardManager c = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				c.setText(teleoffice);
				ToastUtil.toastShort(this, "复制办公电话成功！");
			}
		} else if (v == email_txt) {
			if (null != email && !email.equals("")) {
				ClipboardManager c = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				c.setText(email);
				ToastUtil.toastShort(this, "复制邮箱成功！");
			}
		}
		// Returns true in every case, so the long press is consumed even when nothing was copied.
		return true;
	}
}
