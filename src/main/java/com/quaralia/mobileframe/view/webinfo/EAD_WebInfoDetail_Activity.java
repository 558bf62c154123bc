/*
 * Shows one information item in a WebView and lets the user open its attachments and post
 * feedback. Loading is chained: the detail result renders the title, author line and body into
 * disContent and reveals the attachment block when there are attachments. It then starts the
 * feedback task, whose result reloads the page as disContent plus a feedback table. Posting
 * feedback starts a third task, and its success triggers the feedback load again. info and
 * disContent are the state that these later steps depend on.
 */
package com.quaralia.mobileframe.view.webinfo;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaralia.androidmobile.core.control.ToastUtil;
import com.quaralia.androidmobile.v5.application.ApplicationUtils;
import com.quaralia.androidmobile.v5.webinfo.Task_GetFeedBackList;
import com.quaralia.androidmobile.v5.webinfo.Task_WebInfoFeedBack;
import com.quaralia.androidmobile.v5.webinfo.Task_WebInfo_GetDetail;
import com.quaralia.androidmobile.v5.webinfo.model.EpointWebInfoSingleRecordModel;
import com.quaralia.androidmobile.v5.webinfo.model.FeedBackModel;
import com.quaralia.androidmobile.v5.webinfo.model.WebInfoAttachFilesModel;
import com.quaralia.mobileframe.R;
import com.quaralia.mobileframe.view.EpointPhoneActivity5;
import com.quaralia.mobileframe.view.application.UIUtils;
import com.quaralia.mobileframe.view.attach.EAD_AttachDownload_Activity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 信息详情：正文、附件、反馈列表和添加反馈
 */
public class EAD_WebInfoDetail_Activity extends EpointPhoneActivity5 {
	WebView wvWebInfo;
	RelativeLayout rlAttachBlock, rlOperationBlock;
	TextView tvAttachTitle;
	String InfoGuid, CategoryGuid, disContent;
	EpointWebInfoSingleRecordModel info;

	/**
	 * Ids passed to each task so refreshMain can route its result.
	 */
	final int GetDetailTaskId = 1;
	final int GetFeedBackListTaskId = 2;
	final int AddFeedBackTaskId = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addSubContentView(R.layout.ead_webinfodetail_activity);
		InfoGuid = getIntent().getStringExtra("InfoGuid");
		CategoryGuid = getIntent().getStringExtra("CategoryGuid");
		wvWebInfo = (WebView) findViewById(R.id.wvWebInfo);
		rlAttachBlock = (RelativeLayout) findViewById(R.id.rlAttachBlock);
		// Hidden until a detail with attachments arrives, so a click on it finds info already set.
		rlAttachBlock.setVisibility(View.GONE);
		rlAttachBlock.setOnClickListener(this);
		rlOperationBlock = (RelativeLayout) findViewById(R.id.rlOperationBlock);
		rlOperationBlock.setOnClickListener(this);
		tvAttachTitle = (TextView) findViewById(R.id.tvAttachTitle);
		getDetail();
	}

	public void getDetail() {
		HashMap<String, Object> params = getTaskParams();
		params.put("InfoGuid", InfoGuid);
		new Task_WebInfo_GetDetail(this, params, GetDetailTaskId, true);
	}

	public void getFeedBackList() {
		HashMap<String, Object> params = getTaskParams();
		params.put("InfoGuid", InfoGuid);
		params.put("CategoryGuid", CategoryGuid);
		new Task_GetFeedBackList(this, params, GetFeedBackListTaskId, false);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void refreshMain(int taskId, Object obj) {
		super.refreshMain(taskId, obj);
		if (taskId == GetDetailTaskId) {
			if (checkTaskMsg(obj)) {
				info = (EpointWebInfoSingleRecordModel) getTaskData(obj);
				// 已阅读，返回时列表刷新
				setResult(RESULT_OK);
				// The poster and date share one line below the heading. The result is kept in
				// disContent so the feedback reload can put the body back above the table.
				disContent = String.format("<h3>%s</h3><div>%s&nbsp;&nbsp;%s</div><div>%s</div>", info.title,
						info.postUserName, info.infoDate, info.content);
				wvWebInfo.loadDataWithBaseURL(null, disContent, "text/html", "utf-8", null);
				// The attachment count becomes the block label, e.g. 附件(3).
				if (info.attachList.size() > 0) {
					rlAttachBlock.setVisibility(View.VISIBLE);
					tvAttachTitle.setText("附件(" + info.attachList.size() + ")");
				}
				// Feedback is requested only after a successful detail load, so disContent is set
				// before the feedback result is rendered.
				getFeedBackList();
			}
		} else if (taskId == GetFeedBackListTaskId) {
			if (checkTaskMsg(obj)) {
				String fkHtml = createHTMLTableWithArray((List<FeedBackModel>) getTaskData(obj));
				// Reloads the whole page rather than appending, so the body is rendered again
				// above the new table.
				wvWebInfo.loadDataWithBaseURL(null, disContent + fkHtml, "text/html", "utf-8", null);
			}
		} else if (taskId == AddFeedBackTaskId) {
			if (checkTaskMsg(obj)) {
				ToastUtil.toastShort(this, "反馈成功!");
				// 添加反馈之后刷新反馈列表
				getFeedBackList();
			}
		}
	}

	/**
	 * Returns an empty string for an empty list, leaving only the body on the page. Each feedback
	 * adds a row with name and time, then a row with its content.
	 */
	public String createHTMLTableWithArray(List<FeedBackModel> list) {
		StringBuilder sb = new StringBuilder();
		if (list.size() > 0) {
			sb.append("<br/><table cellSpacing=0 cellPadding=0 align=center border=0 width='100%'>");
			sb.append("<tr><td style=\"background-color: #33A1C9;text-align: center;\" height=40><font color=white><strong>信 息 反 馈</strong></font></td></tr>");
			for (FeedBackModel fm : list) {
				sb.append(String.format("<tr><td height=40><font color='#3D59AB'>%s&nbsp;&nbsp;%s</font></td></tr>",
						fm.DispName, fm.BackTime));
				// The content goes through htmlEncode, so markup in it appears as text.
				sb.append(String.format("<tr><td height=40>%s</td></tr>", TextUtils.htmlEncode(fm.FeedBackContent)));
			}
			sb.append("</table>");
		}
		return sb.toString();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == rlAttachBlock) {
			// Each attachment becomes one map in the shape the download screen reads: its name,
			// this item's guid as folder, the resolved download URL, the big-file flag and the
			// item title as source.
			List<Map<String, Object>> fileList = new ArrayList<Map<String, Object>>();
			for (WebInfoAttachFilesModel w : info.attachList) {
				Map<String, Object> fileMap = new HashMap<String, Object>();
				fileMap.put("FileName", w.AttFileName);
				fileMap.put("FolderGuid", InfoGuid);
				fileMap.put("FileUrl", ApplicationUtils.getRealDownloadUrl(w.DownLoadUrl));
				fileMap.put("isBigFile", w.isBigFile);
				fileMap.put("FromTitle", info.title);
				fileMap.put("FromType", "信息");
				fileList.add(fileMap);
			}
			Intent intent = new Intent(this, EAD_AttachDownload_Activity.class);
			intent.putExtra("FileList", (Serializable) fileList);
			startActivity(intent);
		} else if (v == rlOperationBlock) {
			// 反馈
			UIUtils.showInputDialog(this, "反馈", "提交", new UIUtils.IEpointInputDialog() {

				@Override
				public void submit(String text) {
					// Whitespace-only input is rejected; otherwise the text is sent untrimmed.
					if (text.trim().equals("")) {
						ToastUtil.toastShort(EAD_WebInfoDetail_Activity.this, "反馈内容不能为空!");
					} else {
						HashMap<String, Object> params = getTaskParams();
						params.put("InfoGuid", InfoGuid);
						params.put("FeedBackContent", text);
						// Only InfoGuid is needed, so feedback can be posted before the detail has
						// loaded.
						new Task_WebInfoFeedBack(EAD_WebInfoDetail_Activity.this, params, AddFeedBackTaskId, true);
					}
				}
			});
		}
	}
}
