/*
 * Shows the detail of one pending or finished work item. On creation it requests the detail from a
 * server task, and refreshMain parses the returned XML attribute string. That response decides
 * whether a web form or a downloaded PDF/AIP document is shown, and it fills the attachment badge,
 * the flow-step sections and the list of next-step operations. Downloads run on
 * EpointDownloadThread, whose doAfterDownloaded callback posts codes 1–4 to mhandler; the handler
 * then builds the document view or launches an external editor. WriteType, read from a string
 * resource, selects the signing mode and so decides which file path, toolbar and next-step extras
 * are used. Handwriting, paging and pen actions all go through the shared contentView field, which
 * stays null until a document has been opened.
 */
package com.quaralia.mobileframe.view.todo;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caltemex.showpdf.DJContentView;
import com.quaralia.androidmobile.bizlogic.dbservice.DBFrameUtil;
import com.quaralia.androidmobile.core.control.AlertUtil;
import com.quaralia.androidmobile.core.control.ToastUtil;
import com.quaralia.androidmobile.core.io.LogUtils;
import com.quaralia.androidmobile.core.net.EpointDownloadThread;
import com.quaralia.androidmobile.core.phoneutil.PhoneHelp;
import com.quaralia.androidmobile.core.string.StringHelp;
import com.quaralia.androidmobile.core.xml.XMLUtil;
import com.quaralia.androidmobile.v5.application.ApplicationUtils;
import com.quaralia.androidmobile.v5.todo.model.ActivityInfoModel;
import com.quaralia.androidmobile.v5.todo.model.FlowInfo;
import com.quaralia.androidmobile.v5.todo.model.MaterialInfo;
import com.quaralia.androidmobile.v5.todo.model.OperationInfoModel;
import com.quaralia.androidmobile.v5.todo.sp.MI_GetFlowAttachList_Task;
import com.quaralia.androidmobile.v5.todo.task.Task_Handle_GetWaitHandleDetail;
import com.quaralia.androidmobile.v5.todo.task.Task_Handle_GetWaitHandleDetail_Done;
import com.quaralia.androidmobile.v5.todo.task.Task_UploadZWBJ_DOC;
import com.quaralia.mobileframe.R;
import com.quaralia.mobileframe.view.EpointPhoneActivity5;
import com.quaralia.mobileframe.view.application.UIUtils;
import com.quaralia.mobileframe.view.attach.EAD_AttachDownload_Activity;
import com.quaralia.mobileframe.view.commonview.uitableview.SectionedAdapter;
import com.quaralia.mobileframe.view.commonview.uitableview.UITableView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import dallaVex.DallaVexUtil;

public class EAD_TodoDetail_Activity extends EpointPhoneActivity5 implements EpointDownloadThread.EpointDownloadNofify { 
	
	private static final String TAG = "EAD_TodoDetail_Activity";

	/**
	 * Task ids handed to the async tasks and passed back to refreshMain, which branches on them to
	 * tell which response arrived.
	 */
	public final static int GET_TODO_DETAIL = 1;
	public final static int GET_SP_ATTACH = 2;
	public final static int UpLoad_ZWBJ_Doc_TaskID = 4;
	TextView tvOperationTitle;
	RelativeLayout rlOperationBlock, rlAttachBlock;
	UITableView stepList;// 步骤列表
	WebView fromWv;// 表单
	TextView tvAttachTips;
	SectionedAdapter sectionAdapter;
	// 供传输的数据
	String MessageItemGuid;// 待办iD
	ArrayList<FlowInfo> flowInfoDataArray;// 流程信息
	ArrayList<MaterialInfo> attachDataArray;// 附件信息
	ArrayList<OperationInfoModel> operationList;// 操作步骤信息集合
	OperationInfoModel oim; // 操作步骤
	ActivityInfoModel activityInfoModel;// 环节信息
	String ItemTitle, TodoType, FileType;
	Dialog webviewDialg;
	DJContentView contentView;
	private DallaVexUtil core;
	private FrameLayout PdfFrameLayout;
	/**
	 * Format pattern that onCreate fills once with the package name, giving a file in the app's
	 * private files directory. Both the download and SavePDF write to this same path.
	 */
	private String pdfPath = "data/data/%s/files/wstemp.pdf";
	Handler mhandler;
	LinearLayout btn_back, btn_cat, btn_clean, btn_next, btn_pre, btn_set,
			btn_write;
	LinearLayout PdfView;
	LinearLayout catpdfLayout, operateLayout;
	private LinearLayout lin_aipwrite;

	Button btn_black, btn_red, btn_blue;
	Button btn_l, btn_xl, btn_xxl;
	/**
	 * Set in refreshMain when PDFDownloadUrl is non-blank. onClick reads it to decide whether the
	 * PDF frame or the WebView comes back when the user leaves the step list.
	 */
	Boolean IfShowPDF = false;//表示是否使用PDF的方式展示流程附件
	/**
	 * Becomes true only when the needHandwrite config value is "true" and the server's CanPDFSign
	 * is "1". It is forwarded to the next-step screen.
	 */
	Boolean IsUploadPdf = false;//表示是否需要上传笔迹投红章的pdf
	/**
	 * Re-read from contentView.getCurrPage before every page move, so it follows the view rather
	 * than counting clicks.
	 */
	int currentPdfindex = 0;
	Button CanEditZWBtn;
	/**
	 * Pen width and colour picked in the pen dialog. They reach contentView only when a document
	 * is opened or when the dialog's confirm button is pressed.
	 */
	int currentpenWidth = 2;
	int currentpenColor = Color.BLACK;
	/**
	 * Starts as an empty string rather than null, so the equals checks in onClick work even before
	 * the detail response has arrived.
	 */
	String CanEditZW="";

	/**
	 * Request code for the AIP writing screen. It must differ from the request code 1 used for the
	 * next-step screen, because onActivityResult tells the two apart by it.
	 */
	private final int AIPWRITERESULT = 5;
	
	String CanPDFSign;
	/**
	 * Both paths are set in onCreate under attachment storage. doAfterDownloaded compares the
	 * finished path with docPath to separate the body-document download from the PDF/AIP download.
	 */
	private String docPath,aipPath = "";
	/**
	 * Filled by filterFormAttachList from the last "webflowattach" material, and only when
	 * CanEditZW is "1"; otherwise it stays null.
	 */
	String ZWBJDownlaodUrl;
	private String WriteType = "";
	
	/**
	 * Sent to the AIP writing screen as its "x" and "y" extras. No code in this class assigns them
	 * again, so that screen always receives 10000 for both.
	 */
	int applicationConfigX = 10000,applicationConfigY=10000;
	int applicationConfigW = 10000,applicationConfigH=10000;
	private int count = 0;//0代表点击非aip签批方式，1代表点击aip签批方式
	/**
	 * While this is true, returning from the AIP writing screen resets contentView.currPopArea to
	 * 0.
	 */
	boolean isFirstrunpdf = true;
	/**
	 * Filled from the "aip控件id" attribute inside ApplicationConfig. It names the AIP node into
	 * which the returned handwriting is pasted.
	 */
	String nodeNameID = "";
	private boolean isListener=true;
	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Replaces %s in the pattern with the package name, so pdfPath is a concrete file path
		// from here on.
		pdfPath = String.format(pdfPath, PhoneHelp.getPackageName(this));
		aipPath = ApplicationUtils.getAttachStoragePath()+"/AIP/aiptemp.aip";
		docPath = ApplicationUtils.getAttachStoragePath()+"/docfiles/zwbj.doc";
		WriteType =getResources().getString(R.string.writeSginType);//签批配置：读配置文件
		 
		// Removes a file left by an earlier run. doAfterDownloaded only checks whether the file
		// exists, so a stale copy would be opened as if the new download had succeeded.
		File f = new File(pdfPath);
		if (f.exists()) {
			f.delete();
		}
		
		// Created in onCreate without a looper argument, so it runs on the UI thread. Codes: 1 =
		// document file present, 2 = document file missing, 3 = body document downloaded, 4 = body
		// document download failed. All four are posted from doAfterDownloaded.
		mhandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) {

					// In AIP mode, the file at aipPath is opened with openTempFile, which must
					// return 1. A licence check and a login are then made on the same view before
					// it is shown.
					if(WriteType.equals("3")){//3：代表aip方式 1:代表笔迹方式投白、2代表笔迹方式投红
						File pdffile=new File(aipPath);
						
						// 验证PDF文件是否存在
						if (!pdffile.exists()) {
							return;
						}
						contentView = new DJContentView(EAD_TodoDetail_Activity.this);
						int issun = contentView.openTempFile(aipPath);
						if(issun != 1){
							ToastUtil.toastShort(EAD_TodoDetail_Activity.this, "AIP文件打开失败!");
							return;
						}
						int verifLic =   contentView.verifyLic("YOUR_LICENSE_KEY");
						System.out.println("lic:"+verifLic);
						int login = contentView.login("HWSEALDEMO", 4, "");
						System.out.println(login);
					}else{
						// The handwriting modes open pdfPath directly through the constructor; a
						// missing file leaves contentView unchanged.
						File pdffile=new File(pdfPath);
						
						// 验证PDF文件是否存在
						if (!pdffile.exists()) {
							return;
						}
						// 显示该PDF文件
						contentView = new DJContentView(
								EAD_TodoDetail_Activity.this, pdfPath);
					}
		
					// Both branches reach this point with a freshly built contentView. The current
					// pen settings are applied so strokes match what the dialog last chose.
					PdfView.addView(contentView);
					Log.i("pagesize", contentView.getPageCount() + "");
					contentView.setPenProp(currentpenWidth, currentpenColor);
				} else if (msg.what == 2) {
					ToastUtil
							.toastLong(EAD_TodoDetail_Activity.this, "PDF文件渲染失败!");

				}else if(msg.what == 3){//运行金山WPS
					
					// Opens the downloaded body document in the external office app, in revise
					// mode and labelled with the user's display name. The extras ask that app to
					// send broadcasts on save and close. ThirdPackage carries this app's package
					// name, which mSaveReceiver later compares against.
					String packageName = "cn.wps.moffice_eng";// 金山安卓
					Intent intent = new Intent();
					intent.setClassName(packageName,
							"cn.wps.moffice.documentmanager.PreStartActivity2");
					Bundle bundle = new Bundle();
					bundle.putString("OpenMode", "Normal"); // 打开模式
					bundle.putBoolean("SendCloseBroad", true); // 关闭时是否发送广播
					bundle.putBoolean("SendSaveBroad", true); // 保存时是否发送广播
					bundle.putString("ThirdPackage", getPackageName()); // 第三方应用的包名，用于对改应用合法性的验证
					bundle.putBoolean("ClearBuffer", true); // 清除打开记录
					bundle.putBoolean("ClearTrace", true); // 清除留痕
					// 设置是否进入修订模式
					bundle.putBoolean("EnterReviseMode", true);
					bundle.putString("UserName", DBFrameUtil.getDisplayName());
					// FLAG_ACTIVITY_NEW_TASK starts the editor in its own task rather than
					// stacking it on this screen.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setAction(Intent.ACTION_VIEW);
					File target = new File(docPath);
					intent.setData(Uri.fromFile(target));
					intent.putExtras(bundle);
					startActivity(intent);
				}else if(msg.what == 4){
					ToastUtil
							.toastLong(EAD_TodoDetail_Activity.this, "正文编辑文档下载失败!无法正文编辑");

				}
			}
		};

		Log.i(TAG, "onCreate");
		// The layout must be inflated before any findViewById call below, or every lookup returns
		// null.
		addSubContentView(R.layout.ead_tododetail_activity);

		fromWv = (WebView) findViewById(R.id.ead_tododetail_form_wv);
		stepList = (UITableView) findViewById(R.id.ead_tododetail_step_listview);
		// Must run after fromWv has been looked up, because it configures that WebView.
		setWebViewSetting();
		lin_aipwrite = (LinearLayout) findViewById(R.id.lin_aipwrite);
		lin_aipwrite.setOnClickListener(this);
		catpdfLayout = (LinearLayout) findViewById(R.id.lin_catpdf);
		PdfView = (LinearLayout) findViewById(R.id.ead_tododetail_pdfcontent);
		PdfFrameLayout = (FrameLayout) findViewById(R.id.ead_tododetail_fragment);
		btn_back = (LinearLayout) findViewById(R.id.sxqp_back);
		btn_cat = (LinearLayout) findViewById(R.id.sxqp_cat);
		btn_clean = (LinearLayout) findViewById(R.id.sxqp_clean);
		btn_next = (LinearLayout) findViewById(R.id.sxqp_next);
		btn_pre = (LinearLayout) findViewById(R.id.sxqp_pre);
		btn_set = (LinearLayout) findViewById(R.id.sxqp_set);
		btn_write = (LinearLayout) findViewById(R.id.sxqp_write);
		operateLayout = (LinearLayout) findViewById(R.id.lin_operate);
		btn_back.setOnClickListener(this);
		btn_cat.setOnClickListener(this);
		btn_clean.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		btn_pre.setOnClickListener(this);
		btn_set.setOnClickListener(this);
		btn_write.setOnClickListener(this);
		rlAttachBlock = (RelativeLayout) findViewById(R.id.rlAttachBlock);
		// Stays hidden until refreshMain finds at least one attachment.
		rlAttachBlock.setVisibility(View.GONE);
		rlAttachBlock.setOnClickListener(this);
		rlOperationBlock = (RelativeLayout) findViewById(R.id.rlOperationBlock);
		tvAttachTips = (TextView) findViewById(R.id.tvAttachTips);
		tvOperationTitle = (TextView) findViewById(R.id.tvOperationTitle);
		tvOperationTitle.setText("步骤");
		rlOperationBlock.setOnClickListener(this);
		CanEditZWBtn = (Button) findViewById(R.id.ead_tododetail_activity_zwbj);
		// Shown only once the server reports CanEditZW as "1".
		CanEditZWBtn.setVisibility(View.GONE);
		CanEditZWBtn.setOnClickListener(this);
		// 获取该页面所需数据
		FileType = getIntent().getStringExtra("FileType");
		MessageItemGuid = getIntent().getStringExtra("MessageItemGuid");
		ItemTitle = getIntent().getStringExtra("ItemTitle");
		TodoType = getIntent().getStringExtra("TodoType");
		String CanHanle = getIntent().getStringExtra("CanHanle");
		// The "送下一步" top-bar action is enabled only for a pending item whose CanHanle extra is
		// "1". Finished items only get a different title.
		if ("待办".equals(TodoType)) {
			if("1".equals(CanHanle)){//判断该待办是否可办 
				getTvTopBarRight().setText("送下一步");
				getTvTopBarRight().setVisibility(View.VISIBLE);
				getTvTopBarRight().setOnClickListener(this);
			}
			setTopbarTitle("待办详情");
		} else {
			setTopbarTitle("已办详情");
		}

		// Reuses convertView as a section header only when it is tagged "title". A recycled view
		// carrying any other non-null tag, such as a step row's ViewHolder, is replaced by a newly
		// inflated header.
		sectionAdapter = new SectionedAdapter(this) {
			@Override
			protected View getHeaderView(String caption, int index,
					View convertView, ViewGroup parent) {
				View result = convertView;
				if (result == null
						|| (null != convertView.getTag() && !convertView
								.getTag().equals("title"))) {
					result = (TextView) getLayoutInflater().inflate(
							R.layout.ead_common_uitableview_title_header, null);
					result.setTag("title");
					((TextView) result).setText(caption);
				} else {
					if (result != null && convertView.getTag().equals("title")) {
						((TextView) result).setText(caption);
					}
				}

				return (result);
			}
		};
		stepList.setAdapter(sectionAdapter);
		
		// The PDF frame stays hidden until refreshMain receives a non-blank PDF URL.
		PdfFrameLayout.setVisibility(View.GONE);
		// Listens for the external editor's save broadcast. onDestroy unregisters this receiver,
		// so the two calls must stay paired.
		IntentFilter filter=new IntentFilter("cn.wps.moffice.file.save");  
		registerReceiver(mSaveReceiver,filter);
		
		// 获取待办详情
		getDetail();

	}
	
	/**
	 * Sets the default zoom from densityDpi: 120 maps to CLOSE, 160 to MEDIUM and 240 to FAR, and
	 * any other density keeps the WebView default. For example, a 320 dpi screen matches none of
	 * the branches. Wide viewport plus overview mode fits the page to the screen width, and the
	 * client keeps navigation inside this WebView.
	 */
	private void setWebViewSetting() {
		WebSettings settings = fromWv.getSettings();
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		int mDensity = metrics.densityDpi;
		if (mDensity == 120) {
			settings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
		} else if (mDensity == 160) {
			settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		} else if (mDensity == 240) {
			settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		}
		// 缩放至屏幕的大小
		settings.setUseWideViewPort(true);

		settings.setLoadWithOverviewMode(true);

		// 设置出现缩放工具
		settings.setBuiltInZoomControls(true);

		// 保证网页使用本应用的webview显示
		fromWv.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				Log.i("tracy", "onPageStarted");
				// 显示加载对话框
				if (webviewDialg == null) {
					webviewDialg = UIUtils.createLoadingDialog(
							EAD_TodoDetail_Activity.this, "表单加截中...");
				}

				webviewDialg.show();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				Log.i("tracy", "onPageFinished");
				if (webviewDialg != null) {
					webviewDialg.dismiss();
				}
			}
		});

	}

	// 获取待办详情
	private void getDetail() {
		HashMap<String, Object> params = getTaskParams();
		params.put("MessageItemGuid", MessageItemGuid);
		if ("待办".equals(TodoType)) {
			new Task_Handle_GetWaitHandleDetail(this, params, GET_TODO_DETAIL,
					true);
		} else {
			new Task_Handle_GetWaitHandleDetail_Done(this, params,
					GET_TODO_DETAIL, true);
		}
	}

	@Override
	public void onClick(View v) {

		super.onClick(v);
		// operationList is filled by refreshMain, so this action depends on the detail response
		// having arrived. With exactly one operation, the next-step screen opens directly; with
		// more, the user picks one from a menu. SavePDF runs first so handwriting in mode 1 is
		// written to pdfPath before leaving.
		if (getTvTopBarRight() == v) {

			String opts[] = new String[operationList.size()];
			for (int i = 0; i < opts.length; i++) {
				opts[i] = operationList.get(i).OperationName;
			}

			if (operationList.size() == 1) {
				SavePDF();
				OperationInfoModel oim = operationList.get(0);
				Intent intent = new Intent(EAD_TodoDetail_Activity.this,
						EAD_TodoNextStep_Activity.class);
				// Modes "2" and "3" pass the view's nodes, or an empty string when no document was
				// opened. Mode "1" sends no Nodes extra.
				if(WriteType.equals("2")){
					if (contentView != null){
						intent.putExtra("Nodes", contentView.getNodes());
					}else{
						intent.putExtra("Nodes","");
					}
				}else if(WriteType.equals("3")){
					if (contentView != null){
						intent.putExtra("Nodes", contentView.getNodes());
					}else{
						intent.putExtra("Nodes","");
					}
				}
				intent.putExtra("OperationInfoModel", oim);
				intent.putExtra("ActivityInfoModel", activityInfoModel);
				intent.putExtra("MessageItemGuid", MessageItemGuid);
				intent.putExtra("IsUploadPdf", IsUploadPdf);
				
				// Request code 1. onActivityResult finishes this screen whenever the next-step
				// screen returns DEAL_SUCCESS.
				startActivityForResult(intent, 1);
			} else {
				AlertUtil.showAlertMenu(EAD_TodoDetail_Activity.this,
						"请选择操作步骤", opts, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								OperationInfoModel oim = operationList
										.get(which);
								SavePDF();
								Intent i = new Intent(
										EAD_TodoDetail_Activity.this,
										EAD_TodoNextStep_Activity.class);
								// Same Nodes rule as the single-operation path, with the two mode
								// checks merged into one condition.
								if(WriteType.equals("2") || WriteType.equals("3")){
									if (contentView != null){
										i.putExtra("Nodes", contentView.getNodes());
									}else{
										i.putExtra("Nodes","");
									}
								}
								i.putExtra("OperationInfoModel", oim);
								i.putExtra("IsUploadPdf", IsUploadPdf);
				 
								i.putExtra("ActivityInfoModel", activityInfoModel);
								i.putExtra("MessageItemGuid", MessageItemGuid);

								startActivityForResult(i, 1);
							}
						});
			}

		} else if (v == rlAttachBlock) {// 附件列表
			// Builds one map per attachment, carrying the resolved download URL and the item guid
			// as folder. The list is passed to the download screen as a Serializable extra.
			List<Map<String, Object>> fileList = new ArrayList<Map<String, Object>>();

			for (MaterialInfo w : attachDataArray) {
				Map<String, Object> fileMap = new HashMap<String, Object>();
				fileMap.put("FileName", w.MaterialInstanceName);
				fileMap.put("FolderGuid", MessageItemGuid);
				fileMap.put("FileUrl",
						ApplicationUtils.getRealDownloadUrl(w.DownLoadUrl));
				fileMap.put("isBigFile", w.isBigFile);
				fileMap.put("FromTitle", ItemTitle);
				fileMap.put("FromType", "待办");
				fileList.add(fileMap);
			}

			// 将HashMap带入附件下载界面
			Intent intent = new Intent(EAD_TodoDetail_Activity.this,
					EAD_AttachDownload_Activity.class);
			intent.putExtra("FileList", (Serializable) fileList);
			startActivity(intent);

		} else if (v == rlOperationBlock) {// 操作列表

			// The title always names the view that a tap will switch to. While it reads 步骤, a tap
			// shows the step list and relabels it 表单. Otherwise a tap restores the PDF frame or
			// the form, depending on IfShowPDF, and re-applies the CanEditZW rule to the body-edit
			// button.
			if ("步骤".equals(tvOperationTitle.getText())) {
				tvOperationTitle.setText("表单");
				stepList.setVisibility(View.VISIBLE);
				PdfFrameLayout.setVisibility(View.GONE);// 代表正在展示流程信息
				fromWv.setVisibility(View.GONE);

			} else {
				tvOperationTitle.setText("步骤");
				stepList.setVisibility(View.GONE);
				if(CanEditZW.equals("1")){
					CanEditZWBtn.setVisibility(View.VISIBLE);
				}else{
					CanEditZWBtn.setVisibility(View.GONE);
				}
				if (IfShowPDF) {
					PdfFrameLayout.setVisibility(View.VISIBLE);// 代表正在展示流程信息
					fromWv.setVisibility(View.GONE);
				} else {
					fromWv.setVisibility(View.VISIBLE);
					PdfFrameLayout.setVisibility(View.GONE);
				}

			}
		} else if (v == btn_write) {
			// Each tool button sets the view's current action, and RefreshBtns highlights the tool
			// that is now active.
			contentView.setCurrAction(4);//临时弹出
			RefreshBtns(v);
		} else if (v == btn_clean) {
			RefreshBtns(v);
			contentView.setCurrAction(3);
		}else if (v == btn_cat) {
			RefreshBtns(v);
			contentView.setCurrAction(0);
		} 
		else if (v == btn_next) {
			// Page bounds are checked against the view's own page index. For example, with 5 pages
			// and the view on index 4, the user gets the "已是最后一页" toast and the page does not
			// move.
			currentPdfindex = contentView.getCurrPage();
			if (currentPdfindex == contentView.getPageCount() - 1) {
				ToastUtil.toastShort(EAD_TodoDetail_Activity.this, "已是最后一页");
			} else {
				contentView.changePage(1);
				currentPdfindex++;
			}
		} else if (v == btn_pre) {
			currentPdfindex = contentView.getCurrPage();
			if (currentPdfindex == 0) {
				ToastUtil.toastShort(EAD_TodoDetail_Activity.this, "已是第一页");
			} else {
				contentView.changePage(-1);
				currentPdfindex--;
			}
		} else if (v == btn_set) {
			// 笔迹投红时可以弹出调整窗口
			SetPenDialog();
		} else if (v == btn_back) {
			// Clears every tool highlight and reverts the view's strokes through undoAll(false).
			RefreshBtns(null);
			contentView.undoAll(false);
		} else if (v == getIvTopBarBack()) {
			// The top-bar back button releases the document view's resources before finishing, in
			// the same way as the hardware back key.
			System.gc();
			if (contentView != null) {
				contentView.disposeResource();
			}
			finish();

		}else if (v == btn_black) {
			// The colour and width buttons exist only after SetPenDialog has inflated them. A
			// click here only records the choice; it takes effect when the dialog is confirmed.
			RefreshColorBtns(v);
			currentpenColor = Color.rgb(0, 0, 0);
			Log.i("color", currentpenColor + "black");
		} else if (v == btn_blue) {
			RefreshColorBtns(v);
			currentpenColor = Color.rgb(0, 0, 255);
			Log.i("color", currentpenColor + "blue");
		} else if (v == btn_red) {
			RefreshColorBtns(v);
			currentpenColor = Color.rgb(255, 0, 0);
			Log.i("color", currentpenColor + "red");
		} else if (v == btn_l) {
			RefreshWidthBtn(v);
			// Widths 2, 4 and 8 correspond to the l, xl and xxl buttons.
			currentpenWidth = 2;
		} else if (v == btn_xl) {
			RefreshWidthBtn(v);
			currentpenWidth = 4;
		} else if (v == btn_xxl) {
			RefreshWidthBtn(v);
			currentpenWidth = 8;
		}else if (v == CanEditZWBtn) {//打开正文编辑文档
			// getPackageInfo throws NameNotFoundException when the editor app is not installed,
			// and that leaves packageInfo null. Otherwise the body document is downloaded to
			// docPath, and doAfterDownloaded then posts code 3 or 4.
			PackageInfo packageInfo = null;
			//检验是否安装金山Office
			String packageName = "cn.wps.moffice_eng";//金山安卓
			try {
				packageInfo = getPackageManager().getPackageInfo(packageName, 0);
			} catch (PackageManager.NameNotFoundException e) {
				packageInfo = null;
				e.printStackTrace();
			}
			if (packageInfo == null) {
				ToastUtil.toastLong(getContext(), "请先安装金山（WPS）Office应用软件");
			
			} else {
				EpointDownloadThread downthread = new EpointDownloadThread(this, ZWBJDownlaodUrl, docPath, this);
				downthread.start();
			}
			
		} else if(v == lin_aipwrite){
			//aip签批
			count =1;
			// Opens the AIP writing screen for a result under AIPWRITERESULT; onActivityResult
			// pastes whatever it returns.
			Intent intent  = new Intent();
			intent.setClass(this, EAD_AipWrite_Activity.class);
			intent.putExtra("x", applicationConfigX);
			intent.putExtra("y", applicationConfigY);
			startActivityForResult(intent, AIPWRITERESULT);
		}

	}

	/**
	 * Clears the label on all three colour buttons, then marks the clicked one with "选中".
	 */
	private void RefreshColorBtns(View v) {
		btn_black.setText("");
		btn_red.setText("");
		btn_blue.setText("");
		Button btn = (Button) v;
		btn.setText("选中");
	}

	/**
	 * Resets all width buttons to black text and shows the clicked one in white.
	 */
	private void RefreshWidthBtn(View v) {
		btn_l.setTextColor(Color.BLACK);
		btn_xl.setTextColor(Color.BLACK);
		btn_xxl.setTextColor(Color.BLACK);
		Button btn = (Button) v;
		btn.setTextColor(Color.WHITE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key releases the document view before finishing, just like the top-bar
		// back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 监控/拦截/屏蔽返回键
			System.gc();
			if (contentView != null) {
				contentView.disposeResource();
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Paints all three tool buttons black, then paints the one passed in with the theme colour.
	 * Passing null, as btn_back does, leaves none highlighted.
	 */
	public void RefreshBtns(View v) {
		btn_cat.setBackgroundColor(Color.BLACK);
		btn_write.setBackgroundColor(Color.BLACK);
		btn_clean.setBackgroundColor(Color.BLACK);
		if(v == btn_write){
			btn_write.setBackgroundColor(getResources().getColor(
					R.color.themecolor));
		}else if(v == btn_cat){
			btn_cat.setBackgroundColor(getResources().getColor(
					R.color.themecolor));
		}else if(v == btn_clean){
			btn_clean.setBackgroundColor(getResources().getColor(
					R.color.themecolor));
		}
		
	}

	/**
	 * Writes strokes back over pdfPath only when needHandwrite is "true", WriteType is "1" and a
	 * document view exists. In every other case nothing is saved.
	 */
	public void SavePDF() {
		if(DBFrameUtil.getConfigValue("needHandwrite").equalsIgnoreCase("true") && WriteType.equals("1") && 
				contentView!=null) {
			int i = contentView.saveFile(pdfPath);
			Log.i("savefile", i + "");
		}
	}

	/**
	 * Inflates a new dialog layout on each call and rebinds the six button fields to the new
	 * views, so onClick always compares against the dialog that is currently open. Pressing the
	 * confirm button pushes the stored width and colour to contentView.
	 */
	public void SetPenDialog() {
		AlertDialog.Builder customDia = new AlertDialog.Builder(this);		
		View viewDia = LayoutInflater.from(this).inflate(
				R.layout.ead_tododetail_setpendialog, null);
		btn_black = (Button) viewDia.findViewById(R.id.btn_write_black);
		btn_red = (Button) viewDia.findViewById(R.id.btn_write_red);
		btn_blue = (Button) viewDia.findViewById(R.id.btn_write_blue);
		btn_l = (Button) viewDia.findViewById(R.id.btn_write_l);
		btn_xl = (Button) viewDia.findViewById(R.id.btn_write_xl);
		btn_xxl = (Button) viewDia.findViewById(R.id.btn_write_xxl);

		btn_black.setOnClickListener(this);
		btn_red.setOnClickListener(this);
		btn_blue.setOnClickListener(this);
		btn_l.setOnClickListener(this);
		btn_xl.setOnClickListener(this);
		btn_xxl.setOnClickListener(this);
		customDia.setTitle("设置画笔");
		customDia.setView(viewDia);
		customDia.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Log.i("color=", currentpenColor + "");
						contentView.setPenProp(currentpenWidth,
								currentpenColor);
					}
				});
		customDia.create().show();
	}



	@Override
	public void refreshMain(int taskId, Object obj) {
		super.refreshMain(taskId, obj);

		// Element 2 of the task result holds the raw response XML string, and each branch below
		// reads its attributes from it.
		List<Object> list = (List<Object>) obj;
		String bs = (String) list.get(2);
		Log.i("bs", bs);
		if (checkTaskMsg(obj)) {
			
			if (GET_TODO_DETAIL == taskId) {
				
				// CanEditZW must be set before filterFormAttachList runs, because that method
				// reads it to decide what happens to "webflowattach" items.
				CanEditZW = StringHelp.getXMLAtt(bs, "CanEditZW");
				if(CanEditZW.equals("1")){
					CanEditZWBtn.setVisibility(View.VISIBLE);
				}else{
					CanEditZWBtn.setVisibility(View.GONE);
				}
				CanPDFSign = StringHelp.getXMLAtt(bs, "CanPDFSign");
				String pdfdownloadurl = StringHelp
						.getXMLAtt(bs, "PDFDownloadUrl");
				Log.i("tracy", "pdfdownloadurl=" + pdfdownloadurl);
				LogUtils.Log2Storage("pdfdownloadurl="+pdfdownloadurl);
				
				
				String iswrite = DBFrameUtil.getConfigValue("needHandwrite");
				if (iswrite.equalsIgnoreCase("true") && "1".equals(CanPDFSign)) {
					IsUploadPdf = true;
					
					if(WriteType.equals("3")){
						//获取aip签章的类型applicationConfig
						String applicationConfigXAndY = StringHelp.getXMLAtt(bs, "ApplicationConfig");
						Log.i("applicationconfig", applicationConfigXAndY);
						// ApplicationConfig carries escaped markup, so &lt; and &gt; are restored
						// before the control id is read. An empty id shows a toast and returns,
						// which also skips the document, attachment, step and operation handling
						// below.
						if(applicationConfigXAndY.contains("aip控件id")){
							
							applicationConfigXAndY = applicationConfigXAndY.replace("&lt;","<");
							applicationConfigXAndY = applicationConfigXAndY.replace("&gt;", ">");
							
							nodeNameID = StringHelp.getXMLAtt(applicationConfigXAndY, "aip控件id");
							if(nodeNameID.equals("")){
								ToastUtil.toastShort(this, "AIP签批方式失败，控件Id为空!请联系处理人!");
								return;
							}
						}
					}
				}
				if (!"".equals(pdfdownloadurl.trim())) {// 显示正文 use pdf
					// display
					IfShowPDF = true;
					// The base URL is the web-service URL with its last path segment removed. For
					// example, "a/b/c.asmx" splits into a, b and c.asmx; the loop keeps the first
					// two, giving "a/b/", and pdfdownloadurl is then appended.
					String downurl = "";
					String[] ss = DBFrameUtil.getConfigValue("Epoint_MobileOAWebService_URL").split("/");
					for (int i = 0; i < ss.length - 1; i++) {
						downurl += ss[i] + "/";
					}
					downurl += pdfdownloadurl;
					Log.i("pdfdownloadurl", downurl);
					//启动文件下载线程 异步
					
					EpointDownloadThread downthread;
					// AIP mode downloads to aipPath and the other modes to pdfPath, matching the
					// file that mhandler opens for code 1.
					if(WriteType.equals("3")){
						downthread = new EpointDownloadThread(this, downurl, aipPath, this);
					}else{
						downthread = new EpointDownloadThread(this, downurl, pdfPath, this);
					}
					downthread.start();
					fromWv.setVisibility(View.GONE);
					PdfFrameLayout.setVisibility(View.VISIBLE);// 代表正在展示流程信息
					// AIP mode shows the AIP signing entry and hides the handwriting toolbar. The
					// other modes do the opposite, and the page-view bar is shown in both cases.
					if(WriteType.equals("3")){//3：代表aip方式 1:代表笔迹方式投白、2代表笔迹方式投红
						lin_aipwrite.setVisibility(View.VISIBLE);
						operateLayout.setVisibility(View.GONE);
						catpdfLayout.setVisibility(View.VISIBLE);
						
					}else{
						lin_aipwrite.setVisibility(View.GONE);
						operateLayout.setVisibility(View.VISIBLE);
						catpdfLayout.setVisibility(View.VISIBLE);
					}
				} else {
					// Without a PDF URL, the server's FormShowUrl is loaded into the WebView
					// instead.
					IfShowPDF = false;
					fromWv.setVisibility(View.VISIBLE);
					PdfFrameLayout.setVisibility(View.GONE);// 代表正在展示流程信息
					String formurl = StringHelp.getXMLAtt(bs, "FormShowUrl");// FormShowUrl
					Log.i("formurl", formurl);
					fromWv.loadUrl(formurl);
				}
				// 附件处理
				String MaterialInfoXml = StringHelp.getXMLAttOut(bs,
						"MaterialList");
				attachDataArray = XMLUtil.DomAnalysisCommon(MaterialInfoXml,
						MaterialInfo.class);
				
				// Filters in place, so attachDataArray afterwards holds only the items that are
				// listed as attachments.
				filterFormAttachList(attachDataArray);
				// There is no else branch, so with zero attachments the block keeps its current
				// visibility.
				if (attachDataArray.size() > 0) {
					rlAttachBlock.setVisibility(View.VISIBLE);
					tvAttachTips.setVisibility(View.VISIBLE);
					tvAttachTips.setText(attachDataArray.size() + "");
				}

				// 阅办过程处理
				String FlowInfoXml = StringHelp.getXMLAttOut(bs, "FlowInfoLst");
				flowInfoDataArray = XMLUtil.DomAnalysisCommon(FlowInfoXml,
						FlowInfo.class);
				// Each flow record becomes its own section, titled by ActivityName and backed by a
				// one-row StepAdapter.
				for (int i = 0; i < flowInfoDataArray.size(); i++) {
					FlowInfo info = flowInfoDataArray.get(i);
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put(StepAdapter.SDSJ, info.ReceiveDateTime);
					map.put(StepAdapter.CLSJ, info.HandleDateTime);
					map.put(StepAdapter.BLR, info.HandleUserName);
					map.put(StepAdapter.CZR, info.TransactorName);
					map.put(StepAdapter.CLYJ, info.Opinion);

					ArrayList<HashMap<String, Object>> list1 = new ArrayList<HashMap<String, Object>>();
					list1.add(map);
					StepAdapter adapter = new StepAdapter(list1);
					sectionAdapter.addSection(info.ActivityName, adapter,
							R.layout.ead_tododetail_flow_adapter);

				}
				// 阅办选项获取
				String xmlAttOut = StringHelp.getXMLAttOut(bs, "OperationList");

				// A parse failure falls back to an empty list, so the size check below and the
				// top-bar action still work.
				try {
					// 获取返回的操作步骤列表
					operationList = (ArrayList<OperationInfoModel>) Task_Handle_GetWaitHandleDetail
							.getOperationInfoModelList(xmlAttOut);
				} catch (Exception e) {
					e.printStackTrace();
					operationList = new ArrayList<OperationInfoModel>();
				}

				// With no operations, the server's Message is shown and the next-step action is
				// hidden.
				if (operationList.size() == 0) {// 没有可用的操作步骤

					String Message = StringHelp.getXMLAtt(bs, "Message");
					// 显示对话框
					AlertUtil.showMesRemind(EAD_TodoDetail_Activity.this,
							"提示", Message, "确定");
					this.getTvTopBarRight().setVisibility(View.GONE);
				}
				// 阅办过程相关信息
				activityInfoModel = new ActivityInfoModel();
				activityInfoModel.ActivityGuid = StringHelp.getXMLAtt(bs,
						"ActivityGuid");
				activityInfoModel.ActivityName = StringHelp.getXMLAtt(bs,
						"ActivityName");
				activityInfoModel.ActivityDispName = StringHelp.getXMLAtt(bs,
						"ActivityDispName");
				activityInfoModel.SplitType = StringHelp.getXMLAtt(bs,
						"SplitType");
				activityInfoModel.ApplicationConfig = StringHelp.getXMLAtt(bs,
						"ApplicationConfig");
				activityInfoModel.Note = StringHelp.getXMLAtt(bs, "Note");

				// 确认是否需要获取审批流程中上一流程的附件列表,现在由配置文件决定
				String SP_Enable = getResources().getString(R.string.SP_Enable);
				if ("1".equals(SP_Enable)) {
					HashMap<String, Object> params = getTaskParams();
					String ProcessVersionInstanceGuid = StringHelp.getXMLAtt(
							bs, "ProcessVersionInstanceGuid");
					Log.i("tracy",
							"refresh()-ProcessVersionInstanceGuid="
									+ ProcessVersionInstanceGuid);
					params.put("ProcessVersionInstanceGuid",
							ProcessVersionInstanceGuid);
					
					params.put("spUrl",
							getResources().getString(R.string.SP_WebService_Url));
					new MI_GetFlowAttachList_Task(this, params,
							GET_SP_ATTACH, true);
				}

			} else if (GET_SP_ATTACH == taskId) {
				Log.i("tracy", "refresh()-GET_SP_ATTACH");
				// 获取返回的附件列表信息
				String MaterialInfoXml = StringHelp.getXMLAttOut(bs,
						"MaterialList");
				String IS_ShenPiLC = StringHelp.getXMLAttOut(bs,
						"IS_ShenPiLC");
				//只有在审批流程中才获取附件
				if("1".equals(IS_ShenPiLC)){
					attachDataArray = XMLUtil.DomAnalysisCommon(MaterialInfoXml,
							MaterialInfo.class);
					
					if (attachDataArray.size() > 0) {
						rlAttachBlock.setVisibility(View.VISIBLE);
						tvAttachTips.setVisibility(View.VISIBLE);
						tvAttachTips.setText(attachDataArray.size() + "");
					}
				}
				
			
			}else if(UpLoad_ZWBJ_Doc_TaskID == taskId){
				// Completion of the body-document upload started by mSaveReceiver.
				Log.i("tracy", "UpLoad_ZWBJ_Doc_TaskID=" + getTaskData(obj).toString());
				ToastUtil.toastLong(this, "保存成功！");
				
			}

		}
	}

	//筛选出附件列表和正文编辑文档
	private void filterFormAttachList(ArrayList<MaterialInfo> list){
		
		ArrayList<MaterialInfo> tempList = new ArrayList<MaterialInfo>();
		for (MaterialInfo info : list) {
			Log.i("tracy", "info.MaterialType="+info.MaterialType);
			Log.i("tracy", "CanEditZW="+CanEditZW);
			if (info.MaterialType.equals("Attach") || info.MaterialType.equals("NewAttach")) {
				tempList.add(info);
			}else if("webflowattach".equals(info.MaterialType)){
				if("1".equals(CanEditZW)){
					Log.i("tracy", "info.DownLoadUrl="+info.DownLoadUrl);
					CanEditZWBtn.setVisibility(View.VISIBLE);
					String docdownloadurl = info.DownLoadUrl;
					String downurl= "";
					String[] ss =  DBFrameUtil.getConfigValue("Epoint_MobileOAWebService_URL").split("/");
					for(int i = 0; i < ss.length-1; i++){
						downurl+=ss[i]+"/"; 
					}
					downurl +=docdownloadurl;
					Log.i("tracy", "downurl="+downurl);
					ZWBJDownlaodUrl = downurl;
					
				}else{
					tempList.add(info);
				}
			}
		}
		list.clear();
		list.addAll(tempList);
		
	}
	
	/**流程步骤列表适配器*/
	class StepAdapter extends BaseAdapter {

		public final static String SDSJ = "SDSJ";
		public final static String CLSJ = "CLSJ";
		public final static String BLR = "BLR";
		public final static String CZR = "CZR";
		public final static String CLYJ = "CLYJ";
		ArrayList<HashMap<String, Object>> data;

		public StepAdapter(ArrayList<HashMap<String, Object>> d) {
			this.data = d;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * On first bind, the row's TextViews are cached in a ViewHolder stored as the view's tag.
		 * Every map value is read with toString, so a null value for any key would fail here.
		 */
		@Override
		public View getView(int position, View contentview, ViewGroup parent) {
			ViewHolder mholder = null;
			if (null == contentview.getTag()) {
				mholder = new ViewHolder();
				mholder.tvSdsj = (TextView) contentview
						.findViewById(R.id.ead_tododetail_flow_adapter_sdsj);
				mholder.tvClsj = (TextView) contentview
						.findViewById(R.id.ead_tododetail_flow_adapter_clsj);
				mholder.tvBlr = (TextView) contentview
						.findViewById(R.id.ead_tododetail_flow_adapter_blr);
				mholder.tvCzr = (TextView) contentview
						.findViewById(R.id.ead_tododetail_flow_adapter_czr);
				mholder.tvClyj = (TextView) contentview
						.findViewById(R.id.ead_tododetail_flow_adapter_blyj);

				contentview.setTag(mholder);
			} else {
				mholder = (ViewHolder) contentview.getTag();
			}

			HashMap<String, Object> map = data.get(position);
			mholder.tvSdsj.setText(map.get(SDSJ).toString());
			mholder.tvClsj.setText(map.get(CLSJ).toString());
			mholder.tvBlr.setText(map.get(BLR).toString());
			mholder.tvCzr.setText(map.get(CZR).toString());
			mholder.tvClyj.setText(map.get(CLYJ).toString());

			return contentview;
		}

	}

	class ViewHolder {
		TextView tvSdsj;// 收到时间
		TextView tvClsj;// 处理时间
		TextView tvBlr;// 办理人
		TextView tvCzr;// 处置人
		TextView tvClyj;// 处理意见

	}

	// 金山WPS保存文档时的广播接收者，收到后上传正文编辑文档
    private BroadcastReceiver  mSaveReceiver = new BroadcastReceiver()  
    {  
        // Reacts only when the broadcast's ThirdPackage equals this app's package name. It then
        // uploads the file at docPath together with the item guid, and the result arrives in
        // refreshMain as UpLoad_ZWBJ_Doc_TaskID.
        public void onReceive(Context context, Intent intent)  
        {  
            String packageName = intent.getStringExtra("ThirdPackage");  
            if(getPackageName().equals(packageName))  
            {  
                Toast.makeText(EAD_TodoDetail_Activity.this, "保存...", Toast.LENGTH_SHORT)  
                .show();  
					
                File docFile=new File(docPath);
					
                Log.i("tracy", "end="+docFile.length());
                HashMap<String, Object> params = getTaskParams();
                params.put("filepath", docFile);
                params.put("MessageItemGuid", MessageItemGuid);
                new Task_UploadZWBJ_DOC(EAD_TodoDetail_Activity.this,params, UpLoad_ZWBJ_Doc_TaskID, false);
            }  
        }  
          
    };  

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// DEAL_SUCCESS is checked before the request code. Whichever screen returns it, this
		// screen passes the same result to its caller, releases the document view and finishes.
		if (resultCode == EAD_TodoNextStep_Activity.DEAL_SUCCESS) {
			
			setResult(EAD_TodoNextStep_Activity.DEAL_SUCCESS);//判断是否送到结束环节，是触发刷新待办列表
			System.gc();
			if (contentView != null) {
				contentView.disposeResource();
			}
			finish();
		}else if(requestCode == AIPWRITERESULT && contentView != null){
			if(isFirstrunpdf){
				contentView.currPopArea =0;
			}
			contentView.ispopWrite =false;
			count = 0;
			if(resultCode == 1){
				ArrayList<String> handdatas = data.getExtras().getStringArrayList("writeDataList");
				String nodename = nodeNameID;
				System.out.println("nodename:"+nodename);
				if(handdatas.size()>0){
					// The text format is set once on the node. Then each returned entry is applied
					// in order: "-1" and "-2" become insertNote calls with types 7 and 8, and any
					// other entry is pasted as node data. freshPDF redraws once after the loop.
					contentView.setValue(nodename, ":PROP:HWCHARFORMAT:3000,300,300");//设置字号间隔
					for(String nodevalue:handdatas){
						if(nodevalue.equals("-1")){
							contentView.insertNote(nodename, 7, 0, 0, 0, 0, 0);
						}else if(nodevalue.equals("-2")){
							contentView.insertNote(nodename, 8, 0, 0, 0, 0, 0);
						}else{
							contentView.pasteNodesToArea(nodename, nodevalue);
						}

					}
					
					contentView.freshPDF();
					
				}
			}else{
				ToastUtil.toastShort(EAD_TodoDetail_Activity.this, "放弃签批!");
			}
		}
	}
	
	@Override
	protected void onDestroy() {// 在activity销毁时自动执行
		// Unregisters the receiver that onCreate registered. Skipping this would leak it after the
		// activity is gone.
		super.onDestroy();
		// 取消注册广播接收者  
        unregisterReceiver(mSaveReceiver); 
	}

	@Override
	public void doAfterDownloaded(String path) {
		Log.i("PATH", path);
		if(docPath.equals(path)){//下载正文编辑文档
			File docfile=new File(path);
			if(docfile.exists()&&docfile.length()>0){
				Log.i("tracy", "正文编辑文档下载成功");
				mhandler.sendEmptyMessage(3);
				
			}else{

				mhandler.sendEmptyMessage(4);
			}
		}else{
			File pdffile=new File(path);
			if (pdffile.exists()) {
				mhandler.sendEmptyMessage(1);
			} else {
				mhandler.sendEmptyMessage(2);
			}
		}
	}
}
