/*
 * Shows one mail in detail. It fetches the mail by the guid passed in the intent, pulls its fields
 * out of the XML reply, fills the header views and the WebView, then fetches feedback entries and
 * draws them as an HTML table below the body. The reply to every request arrives in refreshMain
 * and is told apart by its task id constant. When the intent carries MailType, a list of mail
 * guids is loaded so the next and previous buttons can step through it, asking for another page as
 * the user nears the end. The operation menu depends on NeedTaskMonitor and the configured
 * oaversion, and task conversion replies update NeedTaskMonitor and reload the feedback.
 */
package com.quaralia.mobileframe.view.mail;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaralia.androidmobile.bizlogic.dbservice.DBFrameUtil;
import com.quaralia.androidmobile.bizlogic.mail.model.MailAttachModel;
import com.quaralia.androidmobile.core.control.AlertUtil;
import com.quaralia.androidmobile.core.control.ToastUtil;
import com.quaralia.androidmobile.core.string.StringHelp;
import com.quaralia.androidmobile.core.xml.XMLUtil;
import com.quaralia.androidmobile.v5.application.ApplicationUtils;
import com.quaralia.androidmobile.v5.mail.model.Model_MailFeedBack;
import com.quaralia.androidmobile.v5.mail.task.Mail_AddReceiver_Task;
import com.quaralia.androidmobile.v5.mail.task.Mail_GetDetail_Task;
import com.quaralia.androidmobile.v5.mail.task.Mail_GetList_OnlyMailGuid_Task;
import com.quaralia.androidmobile.v5.mail.task.Tack_ConvertTaskMail;
import com.quaralia.androidmobile.v5.mail.task.Task_EndTaskMail;
import com.quaralia.androidmobile.v5.mail.task.Task_GetMailFeedBack;
import com.quaralia.androidmobile.v5.mail.task.Task_MailAddFeedBack;
import com.quaralia.mobileframe.R;
import com.quaralia.mobileframe.view.EpointPhoneActivity5;
import com.quaralia.mobileframe.view.application.UIUtils;
import com.quaralia.mobileframe.view.attach.EAD_AttachDownload_Activity;
import com.quaralia.mobileframe.view.personchoose.EAD_PersonChoose_Activity;
import com.quaralia.mobileframe.view.personchoose.PersonChooseCallBack;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EAD_MailDetail_PhoneActivity extends EpointPhoneActivity5
		implements PersonChooseCallBack {
	/**
	 * Renders disContent first, then is loaded again with disContent plus the feedback table when
	 * the feedback reply arrives.
	 */
	WebView wvContent;
	Button btHidenInfo;
	LinearLayout linHidenInfoArea;
	TextView tvSubject, tvSendTime, tvCsr, tvFjr, tvSjr;
	/**
	 * Filled by refreshMain from the detail XML. NeedTaskMonitor stays null until a detail reply
	 * is parsed, and onClick opens the operation menu only when it is non-null. The menu treats
	 * "0" and "1" as separate states and any other value as ended.
	 */
	String CsrNames, Subject, SendTime, FjrName, SjrNames, MailContent,NeedTaskMonitor,SjrGuids,FjrGuid;
	/**
	 * Replaced on each detail load when HasAttach is "1" and cleared otherwise; the attachment
	 * click and the forward action both read it.
	 */
	List<MailAttachModel> attachList = new ArrayList<MailAttachModel>();
	/**
	 * Keeps the wrapped mail body so the feedback reply can rebuild the whole page without
	 * fetching the detail again.
	 */
	String disContent;
	private TextView tvAttachTips;

	private RelativeLayout linAttch;

	/**
	 * Request ids matched in refreshMain; each must differ from the other ids in this class (22,
	 * 11 and 1), or replies would be routed to the wrong branch.
	 */
	private static final int getMailFeedBackTaskId = 101;
	private static final int MailQuestionFeedbackTask = 102;
	private static final int ConvertTaskMailTskId = 103;
	private static final int EndTaskMailTskId = 104;
	private static final int AddReceiverTaskId = 105;

	private RelativeLayout linOption;
	private TextView tvOperationTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// InitUI must run before GetMailDetail, because refreshMain writes into the views it looks
		// up. MailGuidList is seeded with the opening guid so that index 0 is valid before the
		// guid list arrives.
		super.onCreate(savedInstanceState);
		setTopbarTitle("邮件详情");
		addSubContentView(R.layout.maildetailview);
		MailGuid = getIntent().getStringExtra("MailGuid");
		boxType = getIntent().getStringExtra("MailType");

		InitUI();
		GetMailDetail();

		MailGuidList.add(MailGuid);
		if (boxType != null) {// 标记boxType是为了判断是上/下一封的情况
			CurrentKeyWord = getIntent().getStringExtra("KeyWord");
			CurrentMailGuidIndex = getIntent().getIntExtra("MailIndex", 0);
			// Sizes the first page so it reaches past the current mail. For example, MailIndex 7
			// gives PageSize 12, so page 1 covers positions 0 to 11 and leaves four mails after
			// the current one.
			PageSize = CurrentMailGuidIndex + 5;
			GetMailGuidListTask();
		} else {
			// Opened without MailType, there is no list to step through, so both navigation
			// buttons are hidden.
			btn_next.setVisibility(View.GONE);
			btn_pro.setVisibility(View.GONE);
		}

	}

	final int GetMailDetailTaskId = 22;
	final int DelMailTaskId = 11;
	private ImageButton btn_next;
	private ImageButton btn_pro;

	String MailGuid;
	/**
	 * Ordered guids of the list being browsed; CurrentMailGuidIndex points into it and MailGuid
	 * holds the entry shown.
	 */
	private List<String> MailGuidList = new ArrayList<String>();
	private final int GetMailGuidListTaskId = 1;
	/**
	 * While this is 1, a guid list reply replaces MailGuidList; after RefreshButtons raises it,
	 * replies are appended instead.
	 */
	private int PageIndex = 1;
	private int PageSize = 20;
	private String boxType = "";
	private String CurrentKeyWord = "";
	private int CurrentMailGuidIndex = 0;

	/**
	 * Sends the box type, keyword, page index and page size from the fields. The reply is handled
	 * in refreshMain under GetMailGuidListTaskId.
	 */
	public void GetMailGuidListTask() {
		HashMap<String, Object> params = getTaskParams();
		params.put("boxType", boxType);
		params.put("KeyWord", CurrentKeyWord);
		params.put("CurrentPageIndex", PageIndex);
		params.put("PageSize", PageSize);
		new Mail_GetList_OnlyMailGuid_Task(this, params,
				GetMailGuidListTaskId, false);
	}

	public void InitUI() {
		// This activity is the click listener for the navigation buttons, the details toggle and
		// the attachment and operation blocks; onClick tells them apart by view identity.
		btn_next = (ImageButton) findViewById(R.id.mail_detail_nextmailguid);
		btn_pro = (ImageButton) findViewById(R.id.mail_detail_promailguid);
		btn_next.setOnClickListener(this);
		btn_pro.setOnClickListener(this);
		btHidenInfo = (Button) findViewById(R.id.mail_detail_btnHiddenInfo);
		btHidenInfo.setOnClickListener(this);
		tvSubject = (TextView) findViewById(R.id.mail_detail_MailTitle);
		tvSendTime = (TextView) findViewById(R.id.mail_detail_mailtime);
		tvCsr = (TextView) findViewById(R.id.mail_detail_chaosongPersons);
		tvFjr = (TextView) findViewById(R.id.mail_detail_sendPersons);
		tvSjr = (TextView) findViewById(R.id.mail_detail_receivePersons);
		wvContent = (WebView) findViewById(R.id.mail_detail_webview);
		linHidenInfoArea = (LinearLayout) findViewById(R.id.mail_detail_top_hidden);

		linAttch = (RelativeLayout) findViewById(R.id.rlAttachBlock);
		// The attachment block stays hidden until a detail reply reports at least one attachment.
		linAttch.setVisibility(View.GONE);
		linAttch.setOnClickListener(this);

		linOption = (RelativeLayout) findViewById(R.id.rlOperationBlock);
		linOption.setOnClickListener(this);

		tvAttachTips = (TextView) findViewById(R.id.tvAttachTips);
		tvOperationTitle = (TextView) findViewById(R.id.tvOperationTitle);

	}

	/**
	 * Reads the MailGuid field, so navigation sets MailGuid first and then calls this. The reply
	 * is handled under GetMailDetailTaskId.
	 */
	public void GetMailDetail() {
		HashMap<String, Object> params = getTaskParams();
		params.put("MailGuid", MailGuid);
		new Mail_GetDetail_Task(this, params, GetMailDetailTaskId, true);
	}

	@Override
	public void refreshMain(int taskId, Object obj) {
		// Routes each reply by task id. The detail, delete, guid list and add receiver branches
		// act only when checkTaskMsg accepts the reply; the feedback and conversion branches use
		// obj directly.
		super.refreshMain(taskId, obj);
		if (taskId == GetMailDetailTaskId) {
			if (checkTaskMsg(obj)) {
				@SuppressWarnings("unchecked")
				List<String> list = (List<String>) obj;
				// The third element of the detail reply holds the mail XML that all fields below
				// are read from.
				String bs = list.get(2).toString();

				Subject = StringHelp.getXMLAtt(bs, "Subject");
				SendTime = StringHelp.getXMLAtt(bs, "SENDTIME");
				// The body is the text between the CDATA start marker and the closing MailContent
				// marker.
				MailContent = StringHelp.get2AttMid(bs,
						"<MailContent><![CDATA[", "]]></MailContent>");
				FjrName = StringHelp.getXMLAtt(bs, "FROMDISPNAME");
				NeedTaskMonitor = StringHelp.getXMLAtt(bs, "NeedTaskMonitor");

				SjrNames = StringHelp.getXMLAtt(bs, "ToUserDispNameList");
				SjrGuids = StringHelp.getXMLAtt(bs, "ToUserGuidList");
				StringHelp.getXMLAtt(bs,
						"SecretUserDispNameList");
				StringHelp.getXMLAtt(bs,
						"SecretUserGuidList");
				StringHelp.getXMLAtt(bs,
						"ChaoSongUserGuidList");
				CsrNames = StringHelp.getXMLAtt(bs,
						"ChaoSongUserDispNameList");

				String HasAttach = StringHelp.getXMLAtt(bs, "HasAttach");
				FjrGuid = StringHelp.getXMLAtt(bs, "FromUserGuid");

				// Passing the subject through Html.fromHtml and then toString turns entities and
				// tags in it into plain text for the TextView.
				tvSubject.setText(Html.fromHtml(Subject).toString());
				tvCsr.setText(CsrNames);
				tvFjr.setText(FjrName);
				tvSjr.setText(SjrNames);
				tvSendTime.setText(SendTime);

				disContent = String.format("<div>%s</div>", MailContent);

				// A null base URL means the body is rendered with no base for resolving relative
				// links.
				wvContent.loadDataWithBaseURL(null, disContent, "text/html",
						"utf-8", null);

				// With attachments, the ATTACHList element is parsed into models. The block and
				// count badge appear only if parsing yields at least one item; for example, two
				// items show "2". After either branch the feedback request is sent.
				if (HasAttach.equals("1")) {

					String ATTACHListXML = StringHelp.getXMLAttOut(bs,
							"ATTACHList");

					attachList = XMLUtil.DomAnalysisCommon(ATTACHListXML,
							MailAttachModel.class);

					if (attachList.size() > 0) {
						linAttch.setVisibility(View.VISIBLE);
						tvAttachTips.setVisibility(View.VISIBLE);
						tvAttachTips.setText(attachList.size() + "");
					}
				} else {
					attachList.clear();
					linAttch.setVisibility(View.GONE);
					tvAttachTips.setVisibility(View.GONE);
				}
				// 获取邮件反馈
				getMailFeedBack();

			}
		} else if (taskId == DelMailTaskId) {// 删除邮件TaskId
			// A successful delete closes this screen after the toast.
			if (checkTaskMsg(obj)) {
				ToastUtil.toastShort(this, "删除成功!");
				this.finish();
			}
		} else if (taskId == GetMailGuidListTaskId) {
			if (checkTaskMsg(obj)) {
				@SuppressWarnings("unchecked")
				List<String> temp = (List<String>) getTaskData(obj);
				// The first page replaces the seeded single guid with the full list. Later pages
				// are appended after the entries already held.
				if (PageIndex == 1) {
					MailGuidList.clear();
				}
				for (String guid : temp) {
					MailGuidList.add(guid);// 所有的MailGuidList
				}
			}
		} else if (taskId == getMailFeedBackTaskId) {
			// Always redraws the page. An empty feedback list yields an empty string, so the page
			// is just the mail body again.
			@SuppressWarnings("unchecked")
			List<Model_MailFeedBack> fdList = (List<Model_MailFeedBack>) obj;
			String fkHtml = createHTMLTableWithArray(fdList);
			wvContent.loadDataWithBaseURL(null, disContent + fkHtml,
					"text/html", "utf-8", null);
		} else if (taskId == MailQuestionFeedbackTask) {
			// 邮件反馈
			getMailFeedBack();// 添加反馈之后刷新邮件反馈
		} else if (taskId == ConvertTaskMailTskId) {
			// A reply of "1" means the mail became a task mail. NeedTaskMonitor moves to "1" so
			// the next menu offers ending it, and the feedback is reloaded.
			if (obj.toString().equals("1")) {
				NeedTaskMonitor = "1";
				getMailFeedBack();
			}
		} else if (taskId == EndTaskMailTskId) {
			// After ending, NeedTaskMonitor becomes "2", so the menu drops the task action.
			if (obj.toString().equals("1")) {
				NeedTaskMonitor = "2";
				getMailFeedBack();
			}
		} else if (taskId == AddReceiverTaskId) {
			if (checkTaskMsg(obj)) {

				ToastUtil.toastShort(this, "添加收件人成功!");
			}
		}

	}

	/**
	 * Requests the feedback for the current MailGuid. The reply is drawn in refreshMain under
	 * getMailFeedBackTaskId.
	 */
	public void getMailFeedBack() {
		Map<String, Object> params = getTaskParams();
		params.put("MailGuid", MailGuid);
		new Task_GetMailFeedBack(this, params, getMailFeedBackTaskId, false);
	}

	/**
	 * Returns an empty string for an empty list. Otherwise it builds a header row plus two rows
	 * per entry: the name and time, then the content. Content is escaped with htmlEncode, while
	 * name and time are inserted as given. For example, three entries give the header and six
	 * rows, with entries 0 and 2 on the cream background and entry 1 on grey.
	 */
	public String createHTMLTableWithArray(List<Model_MailFeedBack> list) {

		StringBuilder sb = new StringBuilder();

		if (list.size() > 0) {
			sb.append("<br/><br/><TABLE style=\"BORDER-LEFT-WIDTH: 0px; BORDER-COLLAPSE: collapse; BORDER-RIGHT-WIDTH: 0px;\" cellSpacing=0 cellPadding=0 align=center border=0 width='100%'>");
			sb.append("<tr>");
			sb.append("<TD style=\"BORDER-RIGHT: medium none; BORDER-LEFT: medium none; BORDER-BOTTOM: medium none;background-color: #33A1C9;text-align: center;\" height=40>");
			sb.append("<font color=white><strong>邮 件 反 馈</strong></font>");
			sb.append("</td>");
			sb.append("</tr>");
			for (int i = 0; i < list.size(); i++) {
				Model_MailFeedBack fm = list.get(i);

				// Odd indexes take the grey and blue colours and even indexes the cream and brown
				// ones, so adjacent entries alternate.
				if (i % 2 != 0) {

					sb.append("<tr>");
					sb.append("<TD style=\"BORDER-RIGHT: medium none; BORDER-LEFT: medium none; BORDER-BOTTOM: medium none;background-color: #DCDCDC;\" height=40>");
					sb.append(String.format(
							"<font color='#3D59AB'>%s&nbsp;&nbsp;%s</font>",
							fm.DISPNAME, fm.BackTime));
					sb.append("</td>");
					sb.append("</tr>");
					sb.append("<tr>");
					sb.append("<td style=\"BORDER-RIGHT: medium none; BORDER-LEFT: medium none; BORDER-TOP: medium none;background-color: #DCDCDC;\" height=40><font color='#0B1746'>");
					sb.append(TextUtils.htmlEncode(fm.Content));
					sb.append("</font></td>");
					sb.append("</tr>");
				} else {
					sb.append("<tr>");
					sb.append("<TD style=\"BORDER-RIGHT: medium none; BORDER-LEFT: medium none; BORDER-BOTTOM: medium none;background-color: #FFFAF0;\" height=40>");
					sb.append(String.format(
							"<font color='#5E2612'>%s&nbsp;&nbsp;%s</font>",
							fm.DISPNAME, fm.BackTime));
					sb.append("</td>");
					sb.append("</tr>");
					sb.append("<tr>");
					sb.append("<td style=\"BORDER-RIGHT: medium none; BORDER-LEFT: medium none; BORDER-TOP: medium none;background-color: #FFFAF0;\" height=40><font color='#734A12'>");
					sb.append(TextUtils.htmlEncode(fm.Content));
					sb.append("</font></td>");
					sb.append("</tr>");
				}

			}
		}

		return sb.toString();
	}

	public void onClick(View v) {
		// super.onClick runs first for views handled by the parent; the branches below react only
		// to this screen's views.
		super.onClick(v);
		// Toggles the hidden header area and sets the button text to the action the next tap will
		// perform.
		if (v == btHidenInfo) {
			if (linHidenInfoArea.getVisibility() == View.VISIBLE) {
				btHidenInfo.setText("显示详情");
				linHidenInfoArea.setVisibility(View.GONE);
			} else {
				btHidenInfo.setText("隐藏详情");
				linHidenInfoArea.setVisibility(View.VISIBLE);
			}
		} else if (v == linAttch) {
			// Builds one map per attachment for the download screen. FolderGuid is the mail guid
			// and FileUrl goes through getRealDownloadUrl.
			List<Map<String, Object>> fileList = new ArrayList<Map<String, Object>>();
			for (MailAttachModel w : attachList) {
				Map<String, Object> fileMap = new HashMap<String, Object>();
				fileMap.put("FileName", w.ATTACHFILENAME);
				fileMap.put("FolderGuid", MailGuid);
				fileMap.put("FileUrl",
						ApplicationUtils.getRealDownloadUrl(w.DownLoadUrl));
				fileMap.put("isBigFile", w.isBigFile);
				fileMap.put("FromTitle", Subject);
				fileMap.put("FromType", "邮件");
				fileList.add(fileMap);
			}
			Intent intent = new Intent(EAD_MailDetail_PhoneActivity.this,
					EAD_AttachDownload_Activity.class);
			// The list is an ArrayList of HashMaps, so it can travel as a Serializable extra.
			intent.putExtra("FileList", (Serializable) fileList);
			startActivity(intent);
		} else if (v == linOption && NeedTaskMonitor != null) {// 点击操作按钮（详情取回之后）
		// The 7.0 menu has no feedback or add receiver items, so its task action sits at index 2,
		// while the other menu has it at index 4.
		if(DBFrameUtil.getConfigValue("oaversion").equals("7.0")){
			String[] operationStr;
			if (NeedTaskMonitor.equals("0")) {// Task = 0 mail
				operationStr = new String[] { "回复", "转发","转任务邮件" };
			} else if (NeedTaskMonitor.equals("1")) {//task=1 进行中
				operationStr = new String[] { "回复", "转发","结束任务邮件" };
			} else {// task= 2 已结束
				operationStr = new String[] { "回复", "转发"};
			}

			AlertUtil.showAlertMenu(EAD_MailDetail_PhoneActivity.this, "选择操作",
					operationStr, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case 0:// 回复
								Intent intent = new Intent(
										EAD_MailDetail_PhoneActivity.this,
										EAD_MailSend_PhoneActivity.class);
								// EnterFlag 2 opens the send screen as a reply and 3 as a forward.
								// The sender becomes the only recipient, with a trailing ";" after
								// the name and the guid.
								intent.putExtra("EnterFlag", 2);
								intent.putExtra("MailTitle", Subject);
								intent.putExtra("ToUserDispNameList", FjrName
										+ ";");
								intent.putExtra("ToUserGuidList", FjrGuid + ";");
								intent.putExtra("MailContent", MailContent);
								intent.putExtra("FROMDISPNAME", FjrName);
								intent.putExtra("SENDTIME", SendTime);
								EAD_MailDetail_PhoneActivity.this
										.startActivity(intent);
								break;
							case 1:// 转发
								Intent zfintent = new Intent(
										EAD_MailDetail_PhoneActivity.this,
										EAD_MailSend_PhoneActivity.class);
								zfintent.putExtra("EnterFlag", 3);
								zfintent.putExtra("MailTitle", Subject);
								zfintent.putExtra("ZFAttachSize",
										attachList.size());

								// filenames and fileguids are parallel arrays with the same index
								// for each attachment, and both are empty when there are no
								// attachments.
								String[] filenames = new String[attachList
										.size()];
								String[] fileguids = new String[attachList
										.size()];
								for (int i = 0; i < attachList.size(); i++) {
									filenames[i] = attachList.get(i).ATTACHFILENAME;
									fileguids[i] = attachList.get(i).AttachGuid;
								}
								zfintent.putExtra("filenames", filenames);
								zfintent.putExtra("fileguids", fileguids);
								zfintent.putExtra("MailContent", MailContent);
								zfintent.putExtra("FROMDISPNAME", FjrName);
								zfintent.putExtra("SENDTIME", SendTime);
								EAD_MailDetail_PhoneActivity.this
										.startActivity(zfintent);
								break;
							case 2://转任务 
							// Index 2 exists only in the three-item menus, that is, when
							// NeedTaskMonitor is "0" or "1". The state is checked again to choose
							// between converting and ending.
							if (NeedTaskMonitor.equals("0")) {
								HashMap<String, Object> params=getTaskParams();
								params.put("MailGuid",MailGuid);
								new Tack_ConvertTaskMail(EAD_MailDetail_PhoneActivity.this,params,ConvertTaskMailTskId,false);	
							}else if(NeedTaskMonitor.equals("1")){//结束任务
								HashMap<String, Object> params=getTaskParams();
								params.put("MailGuid",MailGuid);
								new Task_EndTaskMail(EAD_MailDetail_PhoneActivity.this,params,EndTaskMailTskId,false);	
							}
								break;
							default:
								break;
							}

						}
					});
		}else{	
				// In all other versions the menu adds feedback and add receiver, which pushes the
				// task action to index 4.
				String[] operationStr;
				if (NeedTaskMonitor.equals("0")) {// Task = 0 mail
					operationStr = new String[] { "回复", "转发", "反馈", "添加收件人","转任务邮件" };
				} else if (NeedTaskMonitor.equals("1")) {//task=1 进行中
					operationStr = new String[] { "回复", "转发", "反馈", "添加收件人","结束任务邮件" };
				} else {// task= 2 已结束
					operationStr = new String[] { "回复", "转发", "反馈","添加收件人" };
				}

				AlertUtil.showAlertMenu(EAD_MailDetail_PhoneActivity.this, "选择操作",
						operationStr, new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
								case 0:// 回复
									Intent intent = new Intent(
											EAD_MailDetail_PhoneActivity.this,
											EAD_MailSend_PhoneActivity.class);
									intent.putExtra("EnterFlag", 2);
									intent.putExtra("MailTitle", Subject);
									intent.putExtra("ToUserDispNameList", FjrName
											+ ";");
									intent.putExtra("ToUserGuidList", FjrGuid + ";");
									intent.putExtra("MailContent", MailContent);
									intent.putExtra("FROMDISPNAME", FjrName);
									intent.putExtra("SENDTIME", SendTime);
									EAD_MailDetail_PhoneActivity.this
											.startActivity(intent);
									break;
								case 1:// 转发
									Intent zfintent = new Intent(
											EAD_MailDetail_PhoneActivity.this,
											EAD_MailSend_PhoneActivity.class);
									zfintent.putExtra("EnterFlag", 3);
									zfintent.putExtra("MailTitle", Subject);
									zfintent.putExtra("ZFAttachSize",
											attachList.size());

									String[] filenames = new String[attachList
											.size()];
									String[] fileguids = new String[attachList
											.size()];
									for (int i = 0; i < attachList.size(); i++) {
										filenames[i] = attachList.get(i).ATTACHFILENAME;
										fileguids[i] = attachList.get(i).AttachGuid;
									}
									zfintent.putExtra("filenames", filenames);
									zfintent.putExtra("fileguids", fileguids);
									zfintent.putExtra("MailContent", MailContent);
									zfintent.putExtra("FROMDISPNAME", FjrName);
									zfintent.putExtra("SENDTIME", SendTime);
									EAD_MailDetail_PhoneActivity.this
											.startActivity(zfintent);
									break;
								case 2:
								
								// 反馈
								UIUtils.showInputDialog(
										EAD_MailDetail_PhoneActivity.this, "反馈",
										"提交", new UIUtils.IEpointInputDialog() {

											@Override
											public void submit(String text) {
												// Empty input is rejected with a toast and nothing
												// is sent. Otherwise the feedback is submitted, and
												// its reply triggers a feedback reload in
												// refreshMain.
												if (text.equals("")) {
													ToastUtil
															.toastShort(
																	EAD_MailDetail_PhoneActivity.this,
																	"反馈内容不能为空!");
												} else {

													// 增加反馈
													HashMap<String, Object> params = getTaskParams();
													params.put("feedbackcontent",
															text);
													params.put("MailGuid",
															MailGuid);
													// NotcieOtherUser is sent as "1" with every feedback
													// submitted from this dialog.
													params.put("NotcieOtherUser",
															"1");
													new Task_MailAddFeedBack(
															EAD_MailDetail_PhoneActivity.this,
															params,
															MailQuestionFeedbackTask,
															false);
												}
											}
										});

								break;
								case 3:
									//添加收件人
									AddPerson();
									break;
								// Index 4 exists only in the five-item menus, where
								// NeedTaskMonitor is "0" or "1".
								case 4://转任务 
									if (NeedTaskMonitor.equals("0")) {//0 mail
										HashMap<String, Object> params=getTaskParams();
										params.put("MailGuid",MailGuid);
										new Tack_ConvertTaskMail(EAD_MailDetail_PhoneActivity.this,params,ConvertTaskMailTskId,false);	
									}else if(NeedTaskMonitor.equals("1")){//结束任务
										HashMap<String, Object> params=getTaskParams();
										params.put("MailGuid",MailGuid);
										new Task_EndTaskMail(EAD_MailDetail_PhoneActivity.this,params,EndTaskMailTskId,false);	
									}
									break;
								default:
									break;
								}

							}
						});
			}
		} else if (v == btn_next && CurrentMailGuidIndex < MailGuidList.size()) {
			// 下一封邮件（上/下一封的列表取回之后）

			if (CurrentMailGuidIndex == MailGuidList.size() - 1) {
				// The last loaded guid reached; the index is left unchanged.
				ToastUtil.toastShort(this, "此邮件为最后一封！");
			} else {
				// The index moves first, then MailGuid, the detail request and the page check use
				// the new position.
				CurrentMailGuidIndex++;
				MailGuid = MailGuidList.get(CurrentMailGuidIndex);
				GetMailDetail();
				RefreshButtons();
			}

		} else if (v == btn_pro && CurrentMailGuidIndex < MailGuidList.size()) {
			// 上一封邮件（上/下一封的列表取回之后）
			if (CurrentMailGuidIndex == 0) {
				// Index 0 has no previous mail, so only a toast is shown.
				ToastUtil.toastShort(this, "此邮件为第一封！");
			} else {
				CurrentMailGuidIndex--;
				MailGuid = MailGuidList.get(CurrentMailGuidIndex);
				GetMailDetail();
				RefreshButtons();
			}
		}
	}

	public void RefreshButtons() {
		// Requests the next page only when the index lands exactly on the second-to-last entry.
		// For example, with 12 guids, stepping to index 10 raises PageIndex to 2 and requests page
		// 2, whose guids are appended.
		if (CurrentMailGuidIndex == MailGuidList.size() - 2) {
			PageIndex++;
			GetMailGuidListTask();
		}
	}

	
	/**
	 * 添加收件人
	 */
	public void AddPerson(){
		// Setting chooseCallBack to this makes the chooser report its selection through
		// onCheckUsers. The three lists of users not to show are passed as null.
		Intent intent = new Intent(this,EAD_PersonChoose_Activity.class);
		chooseCallBack=this;
		intent.putStringArrayListExtra("GUID_LIST", null);//不需要展现的列表
		intent.putStringArrayListExtra("NAME_LIST", null);
		intent.putStringArrayListExtra("DP_LIST", null);
		startActivity(intent);		
	}
	
	@Override
	public void onCheckUsers(String tag, ArrayList<String> userGuidList,
			String guids, ArrayList<String> userNameList, String names,
			ArrayList<String> userDpList) {
		// Joins each chosen guid followed by ";"; for example, a and b give "a;b;". An empty
		// selection sends no request, and a successful add shows a toast in refreshMain.
		Log.i("userguid", userGuidList.toString());
		
		String userList = "";
		if( userGuidList.size()!=0){
			for(String userGuid:userGuidList){
				userList = userList + userGuid + ";";
			}
			HashMap<String, Object> params = getTaskParams();
			params.put("MailGuid", MailGuid);
			params.put("userList", userList);
			new Mail_AddReceiver_Task(this, params,
					AddReceiverTaskId, true);
		}
	}
}
