/*
 * Mail composing screen that collects recipients, copy recipients, subject, body and attachments,
 * then sends them through background tasks. onCreate prefills fields from intent extras according
 * to EnterFlag and creates one OutboxGuid that both the attachment upload and the send use.
 * Pressing the top-bar button validates input, then either sends directly or uploads new
 * attachments first, and refreshMain starts the send once the upload succeeds. Recipients live
 * both in the two EpointEditTextView widgets and as guid strings in SjrGuids and CsrGuids, kept in
 * step by the person-chooser callback and removeUser.
 */
package com.quaralia.mobileframe.view.mail;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.quaralia.androidmobile.bizlogic.dbservice.DBFrameUtil;
import com.quaralia.androidmobile.bizlogic.mail.model.SendAttachModel;
import com.quaralia.androidmobile.core.control.ToastUtil;
import com.quaralia.androidmobile.v5.mail.task.Mail_Send_Task;
import com.quaralia.androidmobile.v5.mail.task.Mail_UploadAttach_Task;
import com.quaralia.mobileframe.R;
import com.quaralia.mobileframe.view.EpointPhoneActivity5;
import com.quaralia.mobileframe.view.commonview.EpointEditTextView;
import com.quaralia.mobileframe.view.personchoose.EAD_PersonChoose_Activity;
import com.quaralia.mobileframe.view.personchoose.PersonChooseCallBack;
import com.quaralia.mobileframe.view.upload.EAD_Upload_Main_Activity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class EAD_MailSend_PhoneActivity extends EpointPhoneActivity5 implements PersonChooseCallBack,
		View.OnTouchListener, EpointEditTextView.EpointEditTextCallBack {

	public static final String GUID_LIST = "GUID_LIST";
	public static final String NAME_LIST = "NAME_LIST";
	public static final String DP_LIST = "DP_LIST";
	/**
	 * Attachments already known before composing (forwarded ones); passed unchanged to the send
	 * task as ATTACHList.
	 */
	List<SendAttachModel> attachList = new ArrayList<SendAttachModel>();
	/**
	 * Request code for the file picker; the two task ids below are matched in refreshMain, a
	 * separate channel, so SendMailTaskid sharing the value 1 does not clash.
	 */
	final int UPLOADFILE = 0x01;
	final int UploadAttchTaskid = 0x03;
	final int SendMailTaskid = 0x01;
	String OutboxGuid = "";
	/**
	 * Files newly picked in this screen; they must be uploaded before sending.
	 */
	List<HashMap<String, Object>> AddNewAttchList = new ArrayList<HashMap<String, Object>>();
	RelativeLayout linAttach;
	ImageButton ivSjr, ivCsr;
	EditText etSubject;
	EditText etContent;
	Switch cbMessageRecommend;
	/**
	 * An empty string means no main recipient, which blocks sending.
	 */
	String SjrGuids = "";
	String SjrNames = "";
	String CsrGuids = "";
	String CsrNames = "";
	int EnterFlag;
	private TextView tvattchtip;
	EpointEditTextView eet_csr, eet_sjr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTopbarTitle("新邮件");
		getTvTopBarRight().setText("发送");
		getTvTopBarRight().setVisibility(View.VISIBLE);
		getTvTopBarRight().setOnClickListener(this);
		addSubContentView(R.layout.mailsendview);
		InitUI();
		// Defaults to 0 when the extra is absent, in which case nothing is prefilled.
		EnterFlag = getIntent().getIntExtra("EnterFlag", 0);
		if (EnterFlag == 2) {
			// 回复邮件
			String HFTitle = getIntent().getStringExtra("MailTitle");
			String ToUserDispNameList = getIntent().getStringExtra(
					"ToUserDispNameList");
			String ToUserGuidList = getIntent().getStringExtra("ToUserGuidList");
			// The raw string is kept for sending, while the widget gets one entry with semicolons
			// removed, e.g. "u1;" shows as "u1".
			SjrGuids = ToUserGuidList;
			ArrayList<String> names = new ArrayList<>();
			ArrayList<String> guids = new ArrayList<>();
			ArrayList<String> dpList = new ArrayList<String>();
			names.add(ToUserDispNameList.replaceAll(";", ""));
			guids.add(ToUserGuidList.replaceAll(";", ""));
			dpList.add(DBFrameUtil.getUserDetailByUserguid(ToUserGuidList).get(
					"ouname"));
			eet_sjr.setUsers(names, guids, dpList);
			etSubject.setText("回复:" + HFTitle);

		} else if (EnterFlag == 3) {
			// 转发邮件
			String ZFTitle = getIntent().getStringExtra("MailTitle");
			etSubject.setText("转发:" + ZFTitle);
			int zfAttachNums = getIntent().getIntExtra("ZFAttachSize", 0);
			if (zfAttachNums > 0) {
				String[] filenames = getIntent()
						.getStringArrayExtra("filenames");
				String[] fileguids = getIntent()
						.getStringArrayExtra("fileguids");
				// Expects the filenames and fileguids arrays to hold at least zfAttachNums entries
				// each.
				for (int i = 0; i < zfAttachNums; i++) {
					SendAttachModel s = new SendAttachModel();
					s.fileguid = fileguids[i];
					s.filename = filenames[i];
					// Forwarded files get type 2 and no local path, unlike new picks, which go
					// through the upload task.
					s.type = 2;
					s.path = "";
					attachList.add(s);
				}
				if (attachList.size() > 0) {
					tvattchtip.setText(attachList.size() + "");
				}
			}

		} else if (EnterFlag == 4) {
			// 选人按钮表示发邮件
			String ToUserDispNameList = getIntent().getStringExtra(
					"ToUserDispNameList");
			String ToUserGuidList = getIntent().getStringExtra("ToUserGuidList");
			SjrGuids = ToUserGuidList;
			ArrayList<String> names = new ArrayList<>();
			ArrayList<String> guids = new ArrayList<>();
			ArrayList<String> dpList = new ArrayList<String>();
			names.add(ToUserDispNameList.replaceAll(";", ""));
			guids.add(ToUserGuidList.replaceAll(";", ""));
			dpList.add(DBFrameUtil.getUserDetailByUserguid(ToUserGuidList).get(
					"ouname"));
			eet_sjr.setUsers(names, guids, dpList);
		}
		// Generated once per screen creation, after prefill, so an upload and its later send share
		// the same key.
		OutboxGuid = UUID.randomUUID().toString();
	}

	public void InitUI() {
		tvattchtip = (TextView) findViewById(R.id.tvAddAttachTips);
		ivSjr = (ImageButton) findViewById(R.id.mail_send_sjr_ib);
		ivCsr = (ImageButton) findViewById(R.id.mail_send_csr_ib);
		ivCsr.setOnClickListener(this);
		ivSjr.setOnClickListener(this);
		etSubject = (EditText) findViewById(R.id.mail_send_etMailTitle);
		etContent = (EditText) findViewById(R.id.mail_send_etMailContent);
		cbMessageRecommend = (Switch) findViewById(R.id.mail_send_swMessageRecommend);
		linAttach = (RelativeLayout) findViewById(R.id.mail_send_linattch);
		linAttach.setOnClickListener(this);
		eet_csr = (EpointEditTextView) findViewById(R.id.mail_send_etCsr);
		eet_sjr = (EpointEditTextView) findViewById(R.id.mail_send_etSjr);
		eet_csr.setOnTouchListener(this);
		eet_sjr.setOnTouchListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 选择完附件之后返回的
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case UPLOADFILE:
			if (resultCode == RESULT_OK) {
				// The picker receives the current selection, so its result is the whole selection;
				// clearing and refilling replaces rather than appends.
				List<HashMap<String, Object>> temp = (List<HashMap<String, Object>>) data
						.getSerializableExtra("Files");
				AddNewAttchList.clear();
				for (HashMap<String, Object> map : temp) {
					AddNewAttchList.add(map);
				}
				// In forward mode the tip counts forwarded plus new files, e.g. 2 forwarded and 3
				// picked show "5"; otherwise only new files, so an empty pick shows "0".
				int sumattch = 0;
				if (EnterFlag == 3) {
					// 添加是转发的邮件
					sumattch += attachList.size();
					if (AddNewAttchList.size() > 0) {
						sumattch += AddNewAttchList.size();
					}
				} else {
					if (AddNewAttchList.size() > 0) {
						sumattch += AddNewAttchList.size();
					}

				}
				tvattchtip.setText(sumattch + "");
			}
			break;
		}

	}

	/**
	 * The result returns to refreshMain under UploadAttchTaskid.
	 */
	public void UploadAttchTask(List<HashMap<String, Object>> AttchesList) {
		HashMap<String, Object> param = getTaskParams();
		param.put("attchs", AttchesList);
		param.put("strOutboxGuid", OutboxGuid);
		param.put("type", "");
		new Mail_UploadAttach_Task(this, param, UploadAttchTaskid, true);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == linAttach) {
			// 添加附件
			Intent mintent = new Intent(EAD_MailSend_PhoneActivity.this,
					EAD_Upload_Main_Activity.class);
			// Lets the picker start from what was chosen before.
			mintent.putExtra("SelectedFiles", (Serializable) AddNewAttchList);
			startActivityForResult(mintent, UPLOADFILE);
		} else if (v == getTvTopBarRight()) {
			// 发送
			if (etSubject.getText().toString().equals("")) {
				ToastUtil.toastShort(this, "请输入邮件主题！");
			} else if (SjrGuids.equals("")) {
				ToastUtil.toastShort(this, "请添加联系人！");
			} else if (AddNewAttchList.size() == 0) {
				// 没有新的附件
				SendMailTask();
			} else {
				// Sending is deferred until refreshMain sees a successful upload result.
				UploadAttchTask(AddNewAttchList);
			}
		} else if (v == ivCsr) {
			AddPerson(ivCsr);
		} else if (v == ivSjr) {
			AddPerson(ivSjr);
		}
	}

	// 添加收件人或抄送人
	public void AddPerson(View v) {
		Intent intent = new Intent(EAD_MailSend_PhoneActivity.this,
				EAD_PersonChoose_Activity.class);
		// The tag set here is expected back in onCheckUsers to decide which field receives the
		// chosen users.
		chooseCallBack = this;
		EpointEditTextView eetv = null;
		if (v == ivCsr) {
			eetv = eet_csr;
			chooseTag = "csr";
		} else {
			eetv = eet_sjr;
			chooseTag = "sjr";
		}
		intent.putExtra("maxCount", "0");
		// The chooser starts from the field's current users; it is started without a result
		// request, so choices return only through the callback.
		intent.putStringArrayListExtra("GUID_LIST", eetv.getGuidList());
		intent.putStringArrayListExtra("NAME_LIST", eetv.getNameList());
		intent.putStringArrayListExtra("DP_LIST", eetv.getDpList());
		startActivity(intent);
	}
	
	public void SendMailTask() {
		HashMap<String, Object> params = getTaskParams();
		params.put("Subject", etSubject.getText().toString());
		params.put("ToUserGuidList", SjrGuids);
		params.put("ChaoSongUserGuidList", CsrGuids);
		// New files are not listed here; they were uploaded beforehand under the same OutboxGuid.
		params.put("ATTACHList", attachList);
		params.put("MailContent", etContent.getText().toString());
		params.put("OutboxGuid", OutboxGuid);
		// The switch maps to the string "1" or "0" expected in the parameters.
		if (cbMessageRecommend.isChecked()) {
			params.put("IFNotice", "1");
		} else {
			params.put("IFNotice", "0"); // 为了传给服务端，重新给IFNotice赋值
		}
		// For reply and forward the body is replaced by HTML: the typed text, a rule, then the
		// original sender, send time, subject and content; a missing extra appears as "null"
		// through string concatenation.
		if (EnterFlag == 2 || EnterFlag == 3) {
			String mailsendinfo = "<b>原邮件信息:</b><br>";
			mailsendinfo += "<b>发件人：</b>"
					+ getIntent().getStringExtra("FROMDISPNAME") + "<br><br>";
			mailsendinfo += "<b>发件时间：</b>"
					+ getIntent().getStringExtra("SENDTIME") + "<br><br>";
			mailsendinfo += "<b>主题：</b>"
					+ getIntent().getStringExtra("MailTitle") + "<br><br>";
			String yuanMailContent = getIntent().getStringExtra("MailContent");
			String lastC = "邮件内容:<br>" + etContent.getText().toString()
					+ "<br><br><hr><br><br>" + mailsendinfo + yuanMailContent;
			params.put("MailContent", lastC);
		}
		new Mail_Send_Task(this, params, SendMailTaskid, true);
	}

	@Override
	public void refreshMain(int taskId, Object obj) {
		super.refreshMain(taskId, obj);
		if (taskId == SendMailTaskid) {
			// The result is treated as a list of strings, and its third element is only logged.
			String bs = ((List<String>) obj).get(2).toString();
			Log.i("bs", bs);
			// The screen closes only on success, so a failed send leaves the draft in place for
			// another try.
			if (checkTaskMsg(obj)) {
				ToastUtil.toastShort(this, "发送成功!");

				finish();
			}
		} else if (taskId == UploadAttchTaskid) {
			// A failed upload stops here, so the mail is not sent.
			if (checkTaskMsg(obj)) {
				String message = getTaskData(obj).toString();
				ToastUtil.toastShort(this, message);
				SendMailTask();
			}
		}
	}

	@Override
	public void onCheckUsers(String tag, ArrayList<String> userguidlist,
			String guids, ArrayList<String> usernamelist, String names,
			ArrayList<String> userdplist) {
		// Any tag other than "sjr" updates the copy field.
		if (tag.equals("sjr")) {
			eet_sjr.setUsers(usernamelist, userguidlist, userdplist);
			SjrGuids = guids;
		} else {
			CsrGuids = guids;
			eet_csr.setUsers(usernamelist, userguidlist, userdplist);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Log.i("tracy", "onTouch" + event.getAction());
		// Only the press starts the widget's handling; returning false leaves normal touch
		// handling (focus, cursor) to the view.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			EpointEditTextView eetv = (EpointEditTextView) v;
			eetv.onTouchUp(v);
		}
		return false;

	}

	@Override
	public void removeUser(EpointEditTextView editTextView) {
		// After the widget drops a user, the guid string is rebuilt from its remaining users and
		// the widget is reset from its own lists.
		String userids = editTextView.getUserIds();
		Log.i("userids", userids);
		if (editTextView == eet_sjr) {
			eet_sjr.setUsers(editTextView.getNameList(),
					editTextView.getGuidList(), editTextView.getDpList());
			SjrGuids = userids;
		} else {
			CsrGuids = userids;
			eet_csr.setUsers(editTextView.getNameList(),
					editTextView.getGuidList(), editTextView.getDpList());
		}

	}

}
