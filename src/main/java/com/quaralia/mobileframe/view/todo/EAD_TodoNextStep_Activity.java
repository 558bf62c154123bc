/*
 * Builds a form for sending a to-do item on to its next step, then posts the user's choices as one
 * XML string through a background task. The layout is created entirely in code: the current step,
 * a handler-selection section chosen from the operation's flags, an SMS switch, an urgency picker
 * and an opinion box. Three maps keyed by a view tag hold the shared state: the target activity
 * GUID, or the fixed tags "piyue" and "yuedu". One maps the tag to its user field, one to its
 * target-activity model, and one to the selected user-id string. The person chooser returns
 * through onCheckUsers, which fills the id map that submit reads. Task results come back through
 * refreshMain, routed by task id: two template loads run in a chain, a PDF upload leads into
 * submit, and a successful submit sets DEAL_SUCCESS and finishes.
 */
package com.quaralia.mobileframe.view.todo;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import com.quaralia.androidmobile.bizlogic.dbservice.DBFrameUtil;
import com.quaralia.androidmobile.core.control.AlertUtil;
import com.quaralia.androidmobile.core.control.ToastUtil;
import com.quaralia.androidmobile.core.phoneutil.PhoneHelp;
import com.quaralia.androidmobile.core.string.StringHelp;
import com.quaralia.androidmobile.v5.todo.model.ActivityInfoModel;
import com.quaralia.androidmobile.v5.todo.model.OperationInfoModel;
import com.quaralia.androidmobile.v5.todo.model.OpinionInfoModel;
import com.quaralia.androidmobile.v5.todo.model.TargetActivityInfoModel;
import com.quaralia.androidmobile.v5.todo.model.TransactorModel;
import com.quaralia.androidmobile.v5.todo.task.Task_Handle_DealWaitHandle;
import com.quaralia.androidmobile.v5.todo.task.Task_Opinion_GetComm;
import com.quaralia.androidmobile.v5.todo.task.Task_Opinion_GetUserOpinion;
import com.quaralia.androidmobile.v5.todo.task.Task_UploadPDF;
import com.quaralia.mobileframe.R;
import com.quaralia.mobileframe.view.EpointPhoneActivity5;
import com.quaralia.mobileframe.view.commonview.EpointEditTextView;
import com.quaralia.mobileframe.view.commonview.EpointWordImageButton;
import com.quaralia.mobileframe.view.personchoose.EAD_PersonChoose_Activity;
import com.quaralia.mobileframe.view.personchoose.PersonChooseCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class EAD_TodoNextStep_Activity extends EpointPhoneActivity5 implements View.OnTouchListener,PersonChooseCallBack,EpointEditTextView.EpointEditTextCallBack {

	/**
	 * Task ids that refreshMain compares against, so each background task needs its own distinct
	 * value.
	 */
	public static final int GET_COMM_OPINION_TASKID = 1;
	public static final int GET_USER_OPINION_TASKID = 2;
	public static final int SUBMIT_TASKID = 3;
	public static final int UpLoad_PDF_TaskID=4;
	
	/**
	 * Result code set just before finish after the server accepts the submission, so the calling
	 * screen can tell the item was handled.
	 */
	public static final int DEAL_SUCCESS=100;
	
	//下节点人员信息
	String Nodes="";
	
	//动态布局LinerLayout方式
	private int COMM_ITEM_HEIGHT=40;
	/**
	 * These sizes start as dp values and are multiplied by the display density in onCreate, so
	 * after that they hold pixels; for example, 14 at density 3.0 becomes 42.
	 */
	private int COMM_ITEM_TOP=14;
	private int COMM_ITEM_LEFT=14;
	private float COMM_LINE_HEIGHT=1f;
	private int COMM_ADD_BTN_WIDTH=30;
	/**
	 * Left unscaled because setTextSize with a single argument already treats the value as sp.
	 */
	private int TEXT_SIZE=15;
	
	//获取上个页面穿过来的操作
	OperationInfoModel oim;
	//获取上个页面传过来的活动
	ActivityInfoModel activityInfoModel;
	
	//个人意见模板
	String[] personStrings;
	//公共模板
	String[] commStrings;
	//关联事项ID
	String MessageItemGuid;

	//短信
	Switch messageSw;
	
	//重要级别
	RelativeLayout importantViewLayout;
	/**
	 * Shows the urgency label, while importantStr holds the matching code sent as SendSms_JJCD;
	 * the two must be changed together.
	 */
	TextView important;
	String importantStr;
	
	//批办动态添加操作
	LinearLayout dynamicLayout=null;
	
	//屏幕宽度
	int screenWidth;
	
	//个人意见 or 公共意见
	EditText inputEt;
	/**
	 * Both buttons are matched by identity in onClick to open the personal or the common template
	 * menu.
	 */
	Button personalBtn;
	Button commBtn;
	
	//批办,因为只有一个步骤所以声明变量
	LinearLayout rightLayout_30;
	/**
	 * Kept as fields only for SplitType 30, so that the branch-switch dialog in onClick can rename
	 * the step and retag the one shared user field.
	 */
	LinearLayout stepLayout_30;
	TextView stepName_30;
	EpointEditTextView userShowField_30;
	ImageButton addUserBtn_30;
	
	/**
	 * Read from the IsUploadPdf extra, defaulting to false; together with writeSginType "1" it
	 * makes the submit button upload the PDF first.
	 */
	boolean isuploadpdf=false;
	
	//提交
	StringBuffer submitXml;
	
	//姓名展示tag：Activity.GUID, 人员显示Field
	HashMap<String, EpointEditTextView> activityGuidsKeyAndEpointTextFieldValue=new HashMap<String, EpointEditTextView>();
	//姓名展示tag：Activity.GUID, TargetActivityInfoModel
	HashMap<String, TargetActivityInfoModel> activityGuidsKeyAndTargetActivityInfoModelValue=new HashMap<String, TargetActivityInfoModel>();
	//选人返回的人员ID tag：Activity.GUID,人员ID
	HashMap<String, String> activityGuidsKeyAndUserGuidValue=new HashMap<String, String>();
	
	/**
	 * Reads the intent, scales layout sizes, builds the form, and then either submits at once or
	 * starts the first template load.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTopbarTitle("事项处理");
		
		// Nodes is read from the intent only when the writeSginType resource is "2" or "3";
		// otherwise it stays "" and an empty PDFContent is sent.
		String PdfOrNodes=getResources().getString(R.string.writeSginType);
		if(PdfOrNodes.equals("2")||PdfOrNodes.equals("3")){
			Nodes=getIntent().getStringExtra("Nodes");
		}
		isuploadpdf=getIntent().getBooleanExtra("IsUploadPdf", false);
		
		//1.初始化页面跳转数据
		oim=(OperationInfoModel)this.getIntent().getSerializableExtra("OperationInfoModel");
		// Both models must be present in the intent: initViews and submit read their fields
		// directly, so a missing extra fails there with a NullPointerException.
		activityInfoModel=(ActivityInfoModel)this.getIntent().getSerializableExtra("ActivityInfoModel");
		MessageItemGuid=this.getIntent().getStringExtra("MessageItemGuid");
		
		//处理动态添加View的大小
		DisplayMetrics metrics=new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Logging only; none of these calls changes the layout.
		Log.i("morgan", "metrics.densityDpi="+metrics.densityDpi);
		Log.i("morgan", "metrics.density="+metrics.density);
		Log.i("morgan", "metrics.heightPixels="+metrics.heightPixels);
		Log.i("morgan", "metrics.scaledDensity="+metrics.scaledDensity);
		Log.i("morgan", "metrics.widthPixels="+metrics.widthPixels);
		Log.i("morgan", "metrics.xdpi="+metrics.xdpi);
		Log.i("morgan", "metrics.ydpi="+metrics.ydpi);
		//暂时使用density作为缩放比例
		COMM_ITEM_HEIGHT=(int)(COMM_ITEM_HEIGHT*metrics.density);
		// The scaling must run before initViews, because every row, margin and width built there
		// reads these fields.
		COMM_ITEM_LEFT=(int)(COMM_ITEM_LEFT*metrics.density);
		COMM_ITEM_TOP=(int)(COMM_ITEM_TOP*metrics.density);
		COMM_ADD_BTN_WIDTH=(int)(COMM_ADD_BTN_WIDTH*metrics.density);
		COMM_LINE_HEIGHT=COMM_LINE_HEIGHT*metrics.density;
		
		// Used to size each user field as screenWidth minus the add-button width minus the left
		// margin; for example, 1080 − 90 − 42 = 948 px at density 3.
		screenWidth=metrics.widthPixels;
		
		
		// The top bar's right-hand text acts as the submit button ("提交"); onClick spots it by
		// comparing the view with getTvTopBarRight().
		getTvTopBarRight().setText("提交");
		getTvTopBarRight().setVisibility(View.VISIBLE);
		// The views are added before the Is_ShowOperationPage check, because an immediate submit
		// reads inputEt, messageSw and the tag maps that initViews creates.
		getTvTopBarRight().setOnClickListener(this);
		
		//2.初始化子布局：动态加入 服务器分支返回人员，活动
		addSubContentView(initViews());
		
		
		//判断是否过程意见显示
		if("20".equals(oim.Is_ShowOperationPage)){
			//直接提交事项处理
			submit();
		}else{
			//1.获取公共意见模板
			new Task_Opinion_GetComm(this, getTaskParams(), GET_COMM_OPINION_TASKID, true);
		}
		
	}
	
	
	/**
	 * 
	 * 操作意见
	 * 处理步骤
	 * 重要级别
	 * 是否发送短信
	 * 是否送批送阅
	 * 
	 * 
	 * 处理人员选择:动态加入
	 */
	private View initViews(){
		// Puts every section into one vertical LinearLayout inside a ScrollView, so that long
		// lists of target activities can scroll.
		ScrollView scrollView=new ScrollView(this);
		scrollView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		scrollView.setBackgroundColor(Color.rgb(240, 239, 243));
		
		//这是一个滚动布局,只能采用LinearLayou实现,不具备相应的布局功能.
		LinearLayout allLayout=new LinearLayout(this);
		// FrameLayout params are used because a ScrollView lays out its single child as a
		// FrameLayout does.
		allLayout.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		allLayout.setOrientation(LinearLayout.VERTICAL);
		allLayout.setPadding(0, COMM_ITEM_TOP, 0, 0);
		
		//当前步骤
		RelativeLayout showCurrentStepView=new RelativeLayout(this);
		showCurrentStepView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,COMM_ITEM_HEIGHT));
		showCurrentStepView.setBackgroundColor(Color.WHITE);
		//当前步骤
		TextView currentStepLb=new TextView(this);
		currentStepLb.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,COMM_ITEM_HEIGHT));
		currentStepLb.setPadding(COMM_ITEM_LEFT, 0, 0, 0);
		currentStepLb.setText("当前步骤");
		currentStepLb.setTextSize(TEXT_SIZE);
		currentStepLb.setGravity(Gravity.CENTER_VERTICAL);
		//活动的名称
		TextView currentStep=new TextView(this);
		RelativeLayout.LayoutParams	rp=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,COMM_ITEM_HEIGHT);
		// Pins the activity name to the right edge of the row, opposite the label.
		rp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		currentStep.setLayoutParams(rp);
		currentStep.setPadding(0, 0, COMM_ITEM_LEFT, 0);
		currentStep.setText(activityInfoModel.ActivityName);
		currentStep.setTextSize(TEXT_SIZE);
		currentStep.setTextColor(Color.BLUE);
		currentStep.setGravity(Gravity.CENTER_VERTICAL);
		showCurrentStepView.addView(currentStepLb);
		showCurrentStepView.addView(currentStep);
		
		//是否送批送阅，PYNeedUser，是否送阅
		if(oim.IsSongPY.equals("0") && oim.PYNeedUsers.equals("0")){//手动选择人员
			//0人员处理动态界面
			if(activityInfoModel.SplitType.equals("10")){//多个分别选择人员
				// The section builder is chosen from SplitType only when both the IsSongPY and
				// PYNeedUsers flags are "0"; each builder also fills the tag maps as a side
				// effect, not just the layout.
				dynamicLayout=addSplitType10View();
			}else if(activityInfoModel.SplitType.equals("20")){//多个可以相同选择人员,SplitTyp=20,多个活动可以相同选择人员
				dynamicLayout=addSplitType20View();
			}else if(activityInfoModel.SplitType.equals("30")){// 多个不能选择相同所有步骤公用一个人员
				dynamicLayout=addSplitType30View();
			}
			
		}else if(oim.IsSongPY.equals("1") && oim.PYNeedUsers.equals("1")){//是否有送阅和批阅
			// This builder registers the fixed tags "piyue" and "yuedu", which the
			// read-and-approve branch of submit looks up by name.
			dynamicLayout=isSongPY_OR_PYNeedUsersView();
		}else{
			// An empty layout has a child count of 0, so submit's "no handler chosen" check cannot
			// fire in this mode.
			dynamicLayout=new LinearLayout(this);
		}
		
		//是否发短信
		RelativeLayout messageViewLayout=new RelativeLayout(this);
		// LinearLayout params because the parent is allLayout; the cast on the next line to set
		// topMargin depends on that.
		messageViewLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,COMM_ITEM_HEIGHT));
		((LinearLayout.LayoutParams)messageViewLayout.getLayoutParams()).topMargin=COMM_ITEM_TOP;
		messageViewLayout.setBackgroundColor(Color.WHITE);
		//短信提醒
		TextView messageLb=new TextView(this);
		messageLb.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,COMM_ITEM_HEIGHT));
		messageLb.setPadding(COMM_ITEM_LEFT, 0, 0, 0);
		messageLb.setText("短信提醒");
		messageLb.setTextSize(TEXT_SIZE);
		messageLb.setGravity(Gravity.CENTER_VERTICAL);
		//滑动开关
		messageSw=new Switch(this);
		messageSw.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,COMM_ITEM_HEIGHT));
		((RelativeLayout.LayoutParams)messageSw.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		messageSw.setPadding(0, 0, COMM_ITEM_LEFT, 0);
		messageSw.setGravity(Gravity.CENTER_VERTICAL);
		messageViewLayout.addView(messageLb);
		messageViewLayout.addView(messageSw);
		
		
		//重要及紧急程度
		importantViewLayout=new RelativeLayout(this);
		importantViewLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,COMM_ITEM_HEIGHT));
		((LinearLayout.LayoutParams)importantViewLayout.getLayoutParams()).topMargin=COMM_ITEM_TOP;
		importantViewLayout.setBackgroundColor(Color.WHITE);
		// Clicking anywhere on the row opens the three-choice urgency menu handled in onClick.
		importantViewLayout.setOnClickListener(this);
		//紧急程度label
		TextView importantLb=new TextView(this);
		importantLb.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,COMM_ITEM_HEIGHT));
		importantLb.setPadding(COMM_ITEM_LEFT, 0, 0, 0);
		importantLb.setText("紧急程度");
		importantLb.setTextSize(TEXT_SIZE);
		importantLb.setGravity(Gravity.CENTER_VERTICAL);
		//重要程度箭头
		LinearLayout rightLayout=new LinearLayout(this);
		rightLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,COMM_ITEM_HEIGHT));
		rightLayout.setPadding(0, 0, COMM_ITEM_LEFT, 0);
		((RelativeLayout.LayoutParams)rightLayout.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		//重要程度label 内容
		important=new TextView(this);
		important.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		((LinearLayout.LayoutParams)important.getLayoutParams()).gravity=Gravity.CENTER_VERTICAL;
		important.setText("一般");
		// The default "一般" goes with code "1", matching menu index 0 + 1 in onClick.
		importantStr="1";
		important.setTextColor(Color.BLUE);
		important.setTextSize(TEXT_SIZE);
		important.setPadding(0, 0, COMM_ITEM_LEFT, 0);
		//重要程度 向右箭头
		ImageView rightDrawable=new ImageView(this);
		rightDrawable.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		((LinearLayout.LayoutParams)rightDrawable.getLayoutParams()).gravity=Gravity.CENTER_VERTICAL;
		rightDrawable.setImageDrawable(getResources().getDrawable(R.drawable.img_sys_lvright1));
		rightLayout.addView(important);
		rightLayout.addView(rightDrawable);
		importantViewLayout.addView(importantLb);
		importantViewLayout.addView(rightLayout);
		
		//意见输入
		LinearLayout inputAllLayout=new LinearLayout(this);
		inputAllLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
		inputAllLayout.setOrientation(LinearLayout.VERTICAL);
		//意见输入回显
		TextView inputNameLb=new TextView(this);
		inputNameLb.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,COMM_ITEM_HEIGHT));
		inputNameLb.setPadding(COMM_ITEM_LEFT, 0, 0, 0);
		inputNameLb.setText("请签署您的意见");
		inputNameLb.setTextSize(TEXT_SIZE);
		inputNameLb.setGravity(Gravity.CENTER_VERTICAL);
		//意见输入layout
		LinearLayout inputLayout=new LinearLayout(this);
		inputLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
		inputLayout.setBackgroundColor(Color.WHITE);
		inputLayout.setOrientation(LinearLayout.VERTICAL);
		
		//按钮界面
		LinearLayout buttonLayout=new LinearLayout(this);
		buttonLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		buttonLayout.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
		//个人意见
		personalBtn=new Button(this);
		personalBtn.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		((LinearLayout.LayoutParams)personalBtn.getLayoutParams()).topMargin=5;
		((LinearLayout.LayoutParams)personalBtn.getLayoutParams()).bottomMargin=5;
		personalBtn.setText("个人意见");
		personalBtn.setTextColor(Color.BLUE);
		personalBtn.setTextSize(TEXT_SIZE);
		personalBtn.setBackgroundColor(Color.rgb(241, 241, 241));
		personalBtn.setOnClickListener(this);
		//公共意见
		commBtn=new Button(this);
		commBtn.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		((LinearLayout.LayoutParams)commBtn.getLayoutParams()).leftMargin=COMM_ITEM_LEFT;
		((LinearLayout.LayoutParams)commBtn.getLayoutParams()).topMargin=5;
		((LinearLayout.LayoutParams)commBtn.getLayoutParams()).bottomMargin=5;
		commBtn.setText("公共意见");
		commBtn.setTextColor(Color.BLUE);
		commBtn.setTextSize(TEXT_SIZE);
		commBtn.setBackgroundColor(Color.rgb(241, 241, 241));
		commBtn.setOnClickListener(this);
		
		//添加按钮
		buttonLayout.addView(personalBtn);
		buttonLayout.addView(commBtn);
		
		//横线
		TextView line=new TextView(this);
		// The float height is truncated here; at density 1.5 the divider is 1 px.
		LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,(int)COMM_LINE_HEIGHT);
		lp.leftMargin=COMM_ITEM_LEFT;
		line.setLayoutParams(lp);
		line.setBackgroundColor(Color.rgb(240, 239, 243));
		//意见输入编辑框
		inputEt=new EditText(this);
		inputEt.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
		inputEt.setPadding(COMM_ITEM_LEFT, 0, 0, 0);
		inputEt.setTextSize(TEXT_SIZE);
		inputEt.setMaxLines(5);
		inputEt.setLines(5);
		inputEt.setHint("输入意见");
		//添加意见
		inputLayout.addView(buttonLayout);
		inputLayout.addView(line);
		inputLayout.addView(inputEt);
		inputAllLayout.addView(inputNameLb);
		inputAllLayout.addView(inputLayout);
		
		// The order of these addView calls sets the on-screen order of the sections.
		allLayout.addView(showCurrentStepView);
		allLayout.addView(dynamicLayout);
		allLayout.addView(messageViewLayout);
		allLayout.addView(importantViewLayout);
		allLayout.addView(inputAllLayout);
		
		scrollView.addView(allLayout);
		
		return scrollView;
	}
	
	/**
	 * 是否送批送阅
	 */
	private LinearLayout isSongPY_OR_PYNeedUsersView(){
		
		// Builds two fixed sections: the first shows the current activity name under tag "piyue",
		// the second is titled "送阅读" under tag "yuedu". Neither gets default users, so the id map
		// has entries only after the chooser returns, and submit then sends "" for an untouched
		// section.
		LinearLayout layout=new LinearLayout(this);
		layout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		layout.setOrientation(LinearLayout.VERTICAL);
		
		//步骤标签1
		TextView stepNameLb=new TextView(this);
		stepNameLb.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,COMM_ITEM_HEIGHT));
		stepNameLb.setPadding(COMM_ITEM_LEFT, 0, 0, 0);
		stepNameLb.setText("选择您的处理步骤1");
		stepNameLb.setTextSize(TEXT_SIZE);
		stepNameLb.setGravity(Gravity.CENTER_VERTICAL);
		
		//选择步骤layout
		LinearLayout stepLayout=new LinearLayout(this);
		stepLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
		stepLayout.setBackgroundColor(Color.WHITE);
		stepLayout.setOrientation(LinearLayout.VERTICAL);
		
		//步骤名称
		TextView stepName=new TextView(this);
		LinearLayout.LayoutParams	rp=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,COMM_ITEM_HEIGHT);
		stepName.setLayoutParams(rp);
		stepName.setPadding(COMM_ITEM_LEFT, 0, 0, 0);
		stepName.setText(activityInfoModel.ActivityName);
		stepName.setTextSize(TEXT_SIZE);
		stepName.setTextColor(Color.BLUE);
		stepName.setGravity(Gravity.CENTER_VERTICAL);
		
		//横线
		TextView line=new TextView(this);
		LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,(int)COMM_LINE_HEIGHT);
		lp.leftMargin=COMM_ITEM_LEFT;
		line.setLayoutParams(lp);
		line.setBackgroundColor(Color.rgb(240, 239, 243));
		
		//人员选择
		RelativeLayout userShowLayout=new RelativeLayout(this);
		userShowLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
		//人员展示
		EpointEditTextView userShowField=new EpointEditTextView(this);
		
		// Leaves room on the right for the add button, which is pinned to ALIGN_PARENT_RIGHT at
		// COMM_ADD_BTN_WIDTH.
		userShowField.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth-COMM_ADD_BTN_WIDTH-COMM_ITEM_LEFT, COMM_ITEM_HEIGHT));
		((RelativeLayout.LayoutParams)userShowField.getLayoutParams()).leftMargin=COMM_ITEM_LEFT;
		userShowField.setTag("piyue");
		// Fixed ids 100 and 101 give the two fields distinct ids within this layout.
		userShowField.setId(100);
		userShowField.setTextSize(TEXT_SIZE);
		userShowField.setGravity(Gravity.CENTER_VERTICAL);
		
		userShowField.setOnTouchListener(this);
		
		//添加按钮
		ImageButton addUserBtn=new EpointWordImageButton(this);
		addUserBtn.setContentDescription("添加");
		addUserBtn.setImageDrawable(getResources().getDrawable(R.drawable.mail_send_addperson));
		RelativeLayout.LayoutParams addUserBtnLp=new RelativeLayout.LayoutParams(COMM_ADD_BTN_WIDTH,LayoutParams.WRAP_CONTENT);
		addUserBtnLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		addUserBtn.setLayoutParams(addUserBtnLp);
		addUserBtn.setBackgroundColor(Color.TRANSPARENT);
		
		userShowLayout.addView(userShowField);
		userShowLayout.addView(addUserBtn);
		// The button carries the same tag as its field, so choosePersonClickListener can find the
		// field and the model from the tag alone.
		addUserBtn.setTag(userShowField.getTag());
		
		addUserBtn.setOnClickListener(choosePersonClickListener);
		
		// A null model is stored on purpose, so the chooser is opened without maxCount or a filter
		// list for this section.
		activityGuidsKeyAndEpointTextFieldValue.put(userShowField.getTag().toString(), userShowField);
		activityGuidsKeyAndTargetActivityInfoModelValue.put(userShowField.getTag().toString(), null);
		
		stepLayout.addView(stepName);
		stepLayout.addView(line);
		stepLayout.addView(userShowLayout);
		
		//步骤标签2
		TextView stepNameLb2=new TextView(this);
		stepNameLb2.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,COMM_ITEM_HEIGHT));
		stepNameLb2.setPadding(COMM_ITEM_LEFT, 0, 0, 0);
		stepNameLb2.setText("选择您的处理步骤2");
		stepNameLb2.setTextSize(TEXT_SIZE);
		stepNameLb2.setGravity(Gravity.CENTER_VERTICAL);
		
		//选择步骤layout
		LinearLayout stepLayout2=new LinearLayout(this);
		stepLayout2.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
		stepLayout2.setBackgroundColor(Color.WHITE);
		stepLayout2.setOrientation(LinearLayout.VERTICAL);
		
		//步骤名称
		TextView stepName2=new TextView(this);
		LinearLayout.LayoutParams	rp2=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,COMM_ITEM_HEIGHT);
		stepName2.setLayoutParams(rp2);
		stepName2.setPadding(COMM_ITEM_LEFT, 0, 0, 0);
		stepName2.setText("送阅读");
		stepName2.setTextSize(TEXT_SIZE);
		stepName2.setTextColor(Color.BLUE);
		stepName2.setGravity(Gravity.CENTER_VERTICAL);
		
		//横线
		TextView line2=new TextView(this);
		LinearLayout.LayoutParams lp2=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,(int)COMM_LINE_HEIGHT);
		lp2.leftMargin=COMM_ITEM_LEFT;
		line2.setLayoutParams(lp2);
		line2.setBackgroundColor(Color.rgb(240, 239, 243));
		
		//人员选择
		RelativeLayout userShowLayout2=new RelativeLayout(this);
		userShowLayout2.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
		//人员展示
		EpointEditTextView userShowField2=new EpointEditTextView(this);
		userShowField2.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth-COMM_ADD_BTN_WIDTH-COMM_ITEM_LEFT, COMM_ITEM_HEIGHT));
		userShowField2.setTag("yuedu");
		userShowField2.setId(101);
		userShowField2.setTextSize(TEXT_SIZE);
		userShowField2.setGravity(Gravity.CENTER_VERTICAL);
		userShowField2.setOnTouchListener(this);
		
		ImageButton addUserBtn2=new EpointWordImageButton(this);
		addUserBtn2.setContentDescription("添加");
		addUserBtn2.setImageDrawable(getResources().getDrawable(R.drawable.mail_send_addperson));
		RelativeLayout.LayoutParams addUserBtnLp2=new RelativeLayout.LayoutParams(COMM_ADD_BTN_WIDTH,LayoutParams.WRAP_CONTENT);
		addUserBtnLp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		addUserBtn2.setLayoutParams(addUserBtnLp2);
		addUserBtn2.setBackgroundColor(Color.TRANSPARENT);
		addUserBtn2.setTag(userShowField2.getTag());
		addUserBtn2.setOnClickListener(choosePersonClickListener);
		
		activityGuidsKeyAndEpointTextFieldValue.put(userShowField2.getTag().toString(), userShowField2);
		activityGuidsKeyAndTargetActivityInfoModelValue.put(userShowField.getTag().toString(), null);
		
		userShowLayout2.addView(userShowField2);
		userShowLayout2.addView(addUserBtn2);
		
		stepLayout2.addView(stepName2);
		stepLayout2.addView(line2);
		stepLayout2.addView(userShowLayout2);
		
		
		layout.addView(stepNameLb);
		layout.addView(stepLayout);
		layout.addView(stepNameLb2);
		layout.addView(stepLayout2);
		
		return layout;
	}
	/**
	 * SplitType=10,多个分别选择人员，创建每个Activity的选人视图
	 * Is_TargetTransactor_Editable=10可自定义添加人员，否则不能添加人员
	 * Is_ShowSelectUser=1 ,加入默认选人列表
	 * 
	 * Is_ShowSelectUser=0,直接跳过
	 * 
	 */
	private LinearLayout addSplitType10View(){
		// Builds one section per entry of TargetActivityList. Only entries whose Is_ShowSelectUser
		// is not "0" are registered and attached; the others are built and then dropped. Step
		// labels use i+1 from the full list, so with three activities where the middle one is "0",
		// the labels shown read 1 and 3.
		LinearLayout layout=new LinearLayout(this);
		layout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		layout.setOrientation(LinearLayout.VERTICAL);
		// The list must not be null; an empty list gives an empty layout.
		int len=oim.TargetActivityList.size();
		for(int i=0;i<len;i++){
			TargetActivityInfoModel info=oim.TargetActivityList.get(i);
			
			//步骤名称
			TextView stepNameLb=new TextView(this);
			stepNameLb.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,COMM_ITEM_HEIGHT));
			stepNameLb.setPadding(COMM_ITEM_LEFT, 0, 0, 0);
			stepNameLb.setText("选择您的处理步骤"+(i+1));
			stepNameLb.setTextSize(TEXT_SIZE);
			stepNameLb.setGravity(Gravity.CENTER_VERTICAL);
			
			//选择步骤layout
			LinearLayout stepLayout=new LinearLayout(this);
			stepLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
			stepLayout.setBackgroundColor(Color.WHITE);
			stepLayout.setOrientation(LinearLayout.VERTICAL);
			
			//步骤名称
			TextView stepName=new TextView(this);
			LinearLayout.LayoutParams	rp=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,COMM_ITEM_HEIGHT);
			stepName.setLayoutParams(rp);
			stepName.setPadding(COMM_ITEM_LEFT, 0, 0, 0);
			stepName.setText(info.ActivityName);
			stepName.setTextSize(TEXT_SIZE);
			stepName.setTextColor(Color.BLUE);
			stepName.setGravity(Gravity.CENTER_VERTICAL);
			
			//横线
			TextView line=new TextView(this);
			LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,(int)COMM_LINE_HEIGHT);
			lp.leftMargin=COMM_ITEM_LEFT;
			line.setLayoutParams(lp);
			line.setBackgroundColor(Color.rgb(240, 239, 243));
			
			//人员选择
			RelativeLayout userShowLayout=new RelativeLayout(this);
			userShowLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
			//人员展示
			EpointEditTextView userShowField=new EpointEditTextView(this);
			userShowField.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth-COMM_ADD_BTN_WIDTH-COMM_ITEM_LEFT, COMM_ITEM_HEIGHT));
			((RelativeLayout.LayoutParams)userShowField.getLayoutParams()).leftMargin=COMM_ITEM_LEFT;
			// The activity GUID is the key in all three maps and is also written as ActivityGuid
			// in the submitted XML.
			userShowField.setTag(info.ActivityGuid);
			// Ids start at 100 and go up by list index.
			userShowField.setId(i+100);
			userShowField.setTextSize(TEXT_SIZE);
			userShowField.setGravity(Gravity.CENTER_VERTICAL);
			
			userShowField.setOnTouchListener(this);
			
			// Defaults are loaded before registration; dealDefaultUser stores their ids only when
			// Is_ShowSelectUser is exactly "1".
			dealDefaultUser(userShowField, info);
			
			//添加按钮
			ImageButton addUserBtn=new EpointWordImageButton(this);
			addUserBtn.setContentDescription("添加");
			addUserBtn.setImageDrawable(getResources().getDrawable(R.drawable.mail_send_addperson));
			RelativeLayout.LayoutParams addUserBtnLp=new RelativeLayout.LayoutParams(COMM_ADD_BTN_WIDTH,LayoutParams.WRAP_CONTENT);
			addUserBtnLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			addUserBtn.setLayoutParams(addUserBtnLp);
			addUserBtn.setBackgroundColor(Color.TRANSPARENT);
			
			addUserBtn.setTag(userShowField.getTag());
			addUserBtn.setOnClickListener(choosePersonClickListener);
			
			// Only "10" lets the user add people; any other value hides the button with INVISIBLE,
			// which still keeps its space, and stops deletion in the field.
			if(info.Is_TargetTransactor_Editable.equals("10")){//可自定义添加人员
				addUserBtn.setVisibility(View.VISIBLE);
			}else{
				addUserBtn.setVisibility(View.INVISIBLE);
				userShowField.canDelUser=false;
			}
			
			userShowLayout.addView(userShowField);
			userShowLayout.addView(addUserBtn);
			
			stepLayout.addView(stepName);
			stepLayout.addView(line);
			stepLayout.addView(userShowLayout);
			
			// A skipped activity never enters any map, so submit sends nothing for it.
			if(!"0".equals(info.Is_ShowSelectUser)){
				activityGuidsKeyAndEpointTextFieldValue.put(userShowField.getTag().toString(), userShowField);
				activityGuidsKeyAndTargetActivityInfoModelValue.put(userShowField.getTag().toString(), info);
				
				layout.addView(stepNameLb);
				layout.addView(stepLayout);
			}
		}
		
		return layout;
	}
	
	/**
	 * SplitType=20,多个可以相同选择人员,SplitTyp=20,多个活动可以相同选择人员，创建每个Activity的选人视图
	 * Is_TargetTransactor_Editable=10可自定义添加人员，否则不能添加人员
	 * Is_ShowSelectUser=1 ,加入默认选人列表
	 * 
	 * Is_ShowSelectUser=0,直接跳过
	 * 
	 */
	private LinearLayout addSplitType20View(){
		// Builds exactly the same view as SplitType 10; the two types differ only in the
		// server-side meaning shown in the comments.
		return addSplitType10View();
	}
	
	
	/**
	 * SplitType=30, 多个不能选择相同所有步骤公用一个人员，一个步骤一个页面
	 * Is_TargetTransactor_Editable=10可自定义添加人员，否则不能添加人员
	 * Is_ShowSelectUser=1 ,加入默认选人列表
	 * 
	 * Is_ShowSelectUser=0,直接跳过
	 */
	private LinearLayout addSplitType30View(){
		// Shows only the first target activity with a single shared user field. The name row is
		// clickable, and onClick swaps in another branch by retagging the same field, so only one
		// activity is submitted at a time.
		LinearLayout layout=new LinearLayout(this);
		layout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		layout.setOrientation(LinearLayout.VERTICAL);
		
		// Requires TargetActivityList to have at least one entry.
		TargetActivityInfoModel info=oim.TargetActivityList.get(0);
		
		//步骤名称1
		TextView stepNameLb=new TextView(this);
		stepNameLb.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,COMM_ITEM_HEIGHT));
		stepNameLb.setPadding(COMM_ITEM_LEFT, 0, 0, 0);
		stepNameLb.setText("选择您的处理步骤1");
		stepNameLb.setTextSize(TEXT_SIZE);
		stepNameLb.setGravity(Gravity.CENTER_VERTICAL);
		
		rightLayout_30=new LinearLayout(this);
		rightLayout_30.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,COMM_ITEM_HEIGHT));
		rightLayout_30.setPadding(0, 0, COMM_ITEM_LEFT, 0);
		((RelativeLayout.LayoutParams)rightLayout_30.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				
		//向右箭头
		ImageView rightDrawable=new ImageView(this);
		rightDrawable.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		((LinearLayout.LayoutParams)rightDrawable.getLayoutParams()).gravity=Gravity.CENTER_VERTICAL;
		((LinearLayout.LayoutParams)rightDrawable.getLayoutParams()).weight=1;
		rightDrawable.setImageDrawable(getResources().getDrawable(R.drawable.img_sys_lvright1));
		
		//选择步骤layout
		stepLayout_30=new LinearLayout(this);
		stepLayout_30.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
		stepLayout_30.setBackgroundColor(Color.WHITE);
		stepLayout_30.setOrientation(LinearLayout.VERTICAL);
		
		//步骤名称
		stepName_30=new TextView(this);
		LinearLayout.LayoutParams	rp=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,COMM_ITEM_HEIGHT);
		rp.weight=10;
		stepName_30.setLayoutParams(rp);
		stepName_30.setPadding(COMM_ITEM_LEFT, 0, 0, 0);
		stepName_30.setText(info.ActivityName);
		stepName_30.setTextSize(TEXT_SIZE);
		stepName_30.setTextColor(Color.BLUE);
		stepName_30.setGravity(Gravity.CENTER_VERTICAL);
		
		//选择事件
		rightLayout_30.setOnClickListener(this);
		
		
		//横线
		TextView line=new TextView(this);
		LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,(int)COMM_LINE_HEIGHT);
		lp.leftMargin=COMM_ITEM_LEFT;
		line.setLayoutParams(lp);
		line.setBackgroundColor(Color.rgb(240, 239, 243));
		
		//人员选择
		RelativeLayout userShowLayout=new RelativeLayout(this);
		userShowLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
		//人员展示
		userShowField_30=new EpointEditTextView(this);
		userShowField_30.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth-COMM_ADD_BTN_WIDTH-COMM_ITEM_LEFT, COMM_ITEM_HEIGHT));
		((RelativeLayout.LayoutParams)userShowField_30.getLayoutParams()).leftMargin=COMM_ITEM_LEFT;
		userShowField_30.setTag(info.ActivityGuid);
		// Reuses id 100; this builder and the other builders are never used in the same layout.
		userShowField_30.setId(100);
		userShowField_30.setTextSize(TEXT_SIZE);
		userShowField_30.setGravity(Gravity.CENTER_VERTICAL);
		userShowField_30.setOnTouchListener(this);
		
		dealDefaultUser(userShowField_30, info);
		
		//添加按钮
		addUserBtn_30=new EpointWordImageButton(this);
		addUserBtn_30.setContentDescription("添加");
		addUserBtn_30.setImageDrawable(getResources().getDrawable(R.drawable.mail_send_addperson));
		RelativeLayout.LayoutParams addUserBtnLp=new RelativeLayout.LayoutParams(COMM_ADD_BTN_WIDTH,LayoutParams.WRAP_CONTENT);
		addUserBtnLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		addUserBtn_30.setLayoutParams(addUserBtnLp);
		addUserBtn_30.setBackgroundColor(Color.TRANSPARENT);
		
		addUserBtn_30.setTag(userShowField_30.getTag());
		addUserBtn_30.setOnClickListener(choosePersonClickListener);
		
		if(info.Is_TargetTransactor_Editable.equals("10")){//可自定义添加人员
			addUserBtn_30.setVisibility(View.VISIBLE);
		}else{
			addUserBtn_30.setVisibility(View.INVISIBLE);
			userShowField_30.canDelUser=false;
		}
		
		userShowLayout.addView(userShowField_30);
		userShowLayout.addView(addUserBtn_30);
		
		rightLayout_30.addView(stepName_30);
		rightLayout_30.addView(rightDrawable);
		
		stepLayout_30.addView(rightLayout_30);
		stepLayout_30.addView(line);
		stepLayout_30.addView(userShowLayout);
		
		// When the first branch has Is_ShowSelectUser "0", the section is not attached, so
		// rightLayout_30 cannot be clicked.
		if(!"0".equals(info.Is_ShowSelectUser)){
			activityGuidsKeyAndEpointTextFieldValue.put(userShowField_30.getTag().toString(), userShowField_30);
			activityGuidsKeyAndTargetActivityInfoModelValue.put(userShowField_30.getTag().toString(), info);
			
			layout.addView(stepNameLb);
			layout.addView(stepLayout_30);
		}
		
		return layout;
	}
	
	/**
	 * 加入默认的用户
	 * @param eetv
	 * @param info
	 */
	private void dealDefaultUser(EpointEditTextView eetv,TargetActivityInfoModel info){
		
		// Builds three parallel lists from DefaultTransactorList, with every entry labelled
		// "默认处理人", and replaces the field's contents with them. An empty default list clears the
		// field.
		ArrayList<String> guidList=new ArrayList<String>();
		ArrayList<String> nameList=new ArrayList<String>();
		ArrayList<String> dpList=new ArrayList<String>();
		for(int i=0;i<info.DefaultTransactorList.size();i++){
			TransactorModel tm=info.DefaultTransactorList.get(i);
			guidList.add(tm.UserGuid);
			nameList.add(tm.DisplayName);
			dpList.add("默认处理人");
		}
		eetv.setUsers(nameList, guidList,dpList);
		//加入默认选人列表
		
		if("1".equals(info.Is_ShowSelectUser)){
			// The tag is the map key; the field's combined id string is stored as it is and later
			// written as the HandlePerson text. For a value other than "1", the map gets an entry
			// only after the chooser or a removal.
			activityGuidsKeyAndUserGuidValue.put((String)eetv.getTag(), eetv.getUserIds());
		}
		
	}
	
	@Override
	public void onClick(View v) {
		// super.onClick runs first, so the base class can handle its own top-bar views before
		// these checks.
		super.onClick(v);
		
		if(this.getTvTopBarRight() == v){
			//是手写签名
			if(isuploadpdf){
				//PDF方式，先上传PDF再提交
				if(getResources().getString(R.string.writeSginType).equals("1")){
					HashMap<String,Object> params=getTaskParams();
					// The path is formed from the package name; for package com.example it becomes
					// "data/data/com.example/files/wstemp.pdf".
					String pdfpath="data/data/%s/files/wstemp.pdf";
					pdfpath=String.format(pdfpath, PhoneHelp.getPackageName(this));
					params.put("filepath", pdfpath);
					params.put("MessageItemGuid", MessageItemGuid);
					new Task_UploadPDF(this, params, UpLoad_PDF_TaskID, true);
				}else{
					submit();
				}
			}else{
				submit();
			}
			
		}else if(importantViewLayout == v){
			// Menu index 0–2 maps to codes "1"–"3"; picking "紧急" (index 2) stores "3".
			final String[] args={"一般","严重","紧急"};
			AlertUtil.showAlertMenu(getContext(), "紧急程度", args,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					important.setText(args[which]);
					importantStr=String.valueOf(which+1);
				}
			});
		}else if(personalBtn == v){
			// personStrings is filled only when the second template task finishes; until then the
			// menu has no items to show.
			AlertUtil.showAlertMenu(getContext(), "个人意见模板", personStrings,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					inputEt.setText(personStrings[which]);
				}
			});
			
		}else if(commBtn == v){
			AlertUtil.showAlertMenu(getContext(), "公共意见模板", commStrings,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					inputEt.setText(commStrings[which]);
				}
			});
			
		}else if( rightLayout_30 == v){
			// Menu items follow list order, so `which` indexes straight back into
			// TargetActivityList.
			String[] activitys=new String[oim.TargetActivityList.size()];
			for(int i=0;i<activitys.length;i++){
				activitys[i]=oim.TargetActivityList.get(i).ActivityName;
			}
			AlertUtil.showAlertMenu(getContext(), "请选择分支活动", activitys,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					TargetActivityInfoModel info=oim.TargetActivityList.get(which);
					
					// The old tag's entries must be removed from all three maps before retagging;
					// otherwise the previous branch's GUID and users would still be submitted
					// alongside the new one.
					activityGuidsKeyAndEpointTextFieldValue.remove(userShowField_30.getTag());
					activityGuidsKeyAndTargetActivityInfoModelValue.remove(userShowField_30.getTag());
					activityGuidsKeyAndUserGuidValue.remove(userShowField_30.getTag());
					
					//重新刷新步骤名称
					stepName_30.setText(info.ActivityName);
					//重新刷新人员展示以及选人模块
					userShowField_30.setTag(info.ActivityGuid);
					addUserBtn_30.setTag(userShowField_30.getTag());
					// Reloads the new branch's defaults into the field and, when its
					// Is_ShowSelectUser is "1", stores their ids under the new tag.
					dealDefaultUser(userShowField_30, info);

					// Registers the field under the new GUID whatever the new branch's
					// Is_ShowSelectUser value is, unlike addSplitType30View.
					activityGuidsKeyAndEpointTextFieldValue.put(userShowField_30.getTag().toString(), userShowField_30);
					activityGuidsKeyAndTargetActivityInfoModelValue.put(userShowField_30.getTag().toString(), info);
					
				}
			});
		}
	}
	

	
	/**
	 * Opens the person chooser for the tapped section. It records this activity as the callback
	 * and the button's tag, passes the field's current guid, name and dp lists so the chooser
	 * opens pre-filled, and, when a model exists, adds its maximum count and filter list. It is
	 * started with startActivity, and the selection returns through onCheckUsers.
	 */
	View.OnClickListener choosePersonClickListener=new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent=new Intent(EAD_TodoNextStep_Activity.this,EAD_PersonChoose_Activity.class);
			chooseCallBack=EAD_TodoNextStep_Activity.this;
			chooseTag=v.getTag().toString();
			
			// The model is null for "piyue" and "yuedu", which skips the limits below; the field
			// lookup, however, must succeed.
			TargetActivityInfoModel model=activityGuidsKeyAndTargetActivityInfoModelValue.get(chooseTag);
			EpointEditTextView eetv=activityGuidsKeyAndEpointTextFieldValue.get(chooseTag);
			intent.putStringArrayListExtra("GUID_LIST", eetv.getGuidList());
			intent.putStringArrayListExtra("NAME_LIST", eetv.getNameList());
			intent.putStringArrayListExtra("DP_LIST", eetv.getDpList());
			if(model != null){
				intent.putExtra("maxCount", model.TransactorAllowMaxCount);
				intent.putExtra("TransctorUserList", (ArrayList)model.TransactorFilterList);
			}
			
			EAD_TodoNextStep_Activity.this.startActivity(intent);
		}
	};
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Log.i("morgan", "onTouch"+event.getAction());
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			((EpointEditTextView)v).onTouchUp(v);
		}
		return false;
	}
	
	//提交
	private void submit(){
		// A new buffer on each call means a submit retried after a failed check does not repeat
		// elements. The XML elements appear in a fixed order: user, item, operation, opinion, SMS,
		// urgency, targets, approval and reading lists, PDF content and mode.
		submitXml=new StringBuffer();
		submitXml.append("<?xml version=\"1.0\" encoding=\"gb2312\"?><paras>");
		// Only the opinion is passed through filterXmlString; the other values are appended
		// unescaped.
		submitXml.append("<UserGuid>").append(DBFrameUtil.getConfigValue("userguid")).append("</UserGuid>");
		submitXml.append("<MessageItemGuid>").append(MessageItemGuid).append("</MessageItemGuid>");
		submitXml.append("<OperationGuid>").append(oim.OperationGuid).append("</OperationGuid>");
		
		//操作意见
		submitXml.append("<Opinion>").append(StringHelp.filterXmlString(inputEt.getText().toString())).append("</Opinion>");
		//短信
		submitXml.append("<SendSms>").append(messageSw.isChecked() ? "1" : "0").append("</SendSms>");
		//紧急程度
		submitXml.append("<SendSms_JJCD>").append(importantStr).append("</SendSms_JJCD>");
		
		submitXml.append("<TargetActivityList>");
		
		// Validation runs only in the normal mode; each early return leaves the task unstarted and
		// the half-built buffer unused.
		if(oim.IsSongPY.equals("0") && oim.PYNeedUsers.equals("0")){//正常提交，不用批阅和送阅
			
			//意见是否必填
			if(oim.Is_RequireOpinion.equals("10")){
				// Trimming makes an opinion made only of spaces count as empty when
				// Is_RequireOpinion is "10".
				if(inputEt.getText().toString().trim().equals("")){
					ToastUtil.toastLong(this,"必须填写意见！");
					return;
				}
			}
			
			//下一步骤选人map是否为空并且下一步人数组不为空
			boolean hasUserFlag=true;

			// HashMap iteration order is unspecified, so the TargetActivityInfo elements may
			// appear in any order.
			Set<String> keysets=activityGuidsKeyAndUserGuidValue.keySet();
			for(Iterator<String> it=keysets.iterator();it.hasNext();){
				String key=it.next();
				String users=activityGuidsKeyAndUserGuidValue.get(key);
				// One empty or null id string stops the loop and blocks the whole submission, even
				// if other sections have users.
				if(users == null || "".equals(users)){
					hasUserFlag=false;
					break;
				}
				submitXml.append("<TargetActivityInfo>")
					.append("<ActivityGuid>")
					.append(key)
					.append("</ActivityGuid>")
					.append("<HandlePersonList>")
					.append("<HandlePerson>").append(users).append("</HandlePerson>")
					.append("</HandlePersonList>")
					.append("</TargetActivityInfo>");
			}
			
			// The second condition catches a visible section with no map entries at all; for
			// example, two displayed activities with defaults whose Is_ShowSelectUser is not "1"
			// and no chooser use leave the map empty while the layout has 4 children.
			if(!hasUserFlag || (dynamicLayout.getChildCount()!=0 && activityGuidsKeyAndUserGuidValue.size()==0)){
				ToastUtil.toastLong(this, "请选择处理人！");
				return;
			}
		}
		// Closed in every mode; the read modes send an empty TargetActivityList.
		submitXml.append("</TargetActivityList>");
		
		// Missing keys become "", so a section the user never filled submits an empty list instead
		// of "null".
		if(oim.IsSongPY.equals("1") && oim.PYNeedUsers.equals("1")){//批阅，送阅
			String ydUsers=activityGuidsKeyAndUserGuidValue.get("yuedu");
			String pyUsers=activityGuidsKeyAndUserGuidValue.get("piyue");
			
			if(ydUsers == null){
				ydUsers="";
			}
			if(pyUsers == null){
				pyUsers="";
			}
			submitXml.append("<PiBanUserGuidLst>").append(pyUsers).append("</PiBanUserGuidLst>");
			submitXml.append("<YueDuUserGuidLst>").append(ydUsers).append("</YueDuUserGuidLst>");
			
		}else if(oim.IsSongPY.equals("1") && oim.PYNeedUsers.equals("0")){//批阅，送阅
			submitXml.append("<PiBanUserGuidLst>").append("").append("</PiBanUserGuidLst>");
			submitXml.append("<YueDuUserGuidLst>").append("").append("</YueDuUserGuidLst>");
			
		}else{
			submitXml.append("<PiBanUserGuidLst>").append("").append("</PiBanUserGuidLst>");
			submitXml.append("<YueDuUserGuidLst>").append("").append("</YueDuUserGuidLst>");
		}
		
		
		//Nodes下节点人员信息
		submitXml.append("<PDFContent>").append(Nodes).append("</PDFContent>");
		String pdfornodes;
		// Resource value "1" marks PDF mode; every other value, including "2" and "3", sends
		// "nodes".
		if(getResources().getString(R.string.writeSginType).equals("1")){
			pdfornodes="pdf";
		}else{
			pdfornodes="nodes";
		}
		submitXml.append("<PdfOrNodes>").append(pdfornodes).append("</PdfOrNodes>");
			
		
		submitXml.append("</paras>");
		
		// The caller's base task parameters plus ParasXml; the reply comes back to refreshMain as
		// SUBMIT_TASKID.
		HashMap<String,Object> params=getTaskParams();
		params.put("ParasXml", submitXml.toString());
		new Task_Handle_DealWaitHandle(this, params, SUBMIT_TASKID, true);
	}
	
	@Override
	public void refreshMain(int taskId, Object obj) {
		// obj is treated as a List for every task id; for both template tasks, element 2 holds the
		// OpinionInfoModel list.
		super.refreshMain(taskId, obj);
		List<Object> list=(List<Object>)obj;
		if(taskId == GET_COMM_OPINION_TASKID){
			List<OpinionInfoModel> temp=(List<OpinionInfoModel>)list.get(2);
			commStrings=new String[temp.size()];
			for(int i=0;i<temp.size();i++){
				commStrings[i]=temp.get(i).OpinionText;
			}
			// The user-template load starts only after the common one returns, so the two requests
			// run one after the other.
			new Task_Opinion_GetUserOpinion(this, getTaskParams(), GET_USER_OPINION_TASKID, true);
		}else if(taskId == GET_USER_OPINION_TASKID){
			List<OpinionInfoModel> temp=(List<OpinionInfoModel>)list.get(2);
			personStrings=new String[temp.size()];
			for(int i=0;i<temp.size();i++){
				personStrings[i]=temp.get(i).OpinionText;
			}
		}else if(taskId == SUBMIT_TASKID){
			// On success the result code is set before finish, so the caller receives
			// DEAL_SUCCESS.
			if(checkTaskMsg(obj)){
				setResult(DEAL_SUCCESS);
				this.finish();
			}else{
				// On failure the task data is shown as a toast and the screen stays open for
				// another try.
				ToastUtil.toastLong(this, getTaskData(obj).toString());
			}
		}else if(taskId ==UpLoad_PDF_TaskID){
			// Submission depends on the upload: a failed upload shows its message and never
			// reaches submit.
			if(checkTaskMsg(obj)){
				submit();
			}else{
				ToastUtil.toastLong(this, getTaskData(obj).toString());
			}
		}
		
	}


	@Override
	public void onCheckUsers(String tag, ArrayList<String> userGuidList,
			String guids, ArrayList<String> userNameList, String names,ArrayList<String> userDpList) {
		
		Log.i("morgan", "tag="+tag+"guids="+guids+"names="+names);
		
		// The tag must already be registered in the field map; an unknown tag gives null here, and
		// the next line then fails.
		EpointEditTextView editTextView=activityGuidsKeyAndEpointTextFieldValue.get(tag);
		editTextView.setUsers(userNameList, userGuidList,userDpList);
		
		// Stores the chooser's combined guid string, replacing any defaults stored earlier under
		// this tag.
		activityGuidsKeyAndUserGuidValue.put(tag, guids);
		
	}
	
	@Override
	public void removeUser(EpointEditTextView editTextView) {
		// Called after the field deletes a user; storing the field's current id string lets
		// submit's empty-string check see the change.
		activityGuidsKeyAndUserGuidValue.put((String)editTextView.getTag(), editTextView.getUserIds());
	}

}
