/*
 * Collects a meeting-room booking form and sends it into a workflow. On creation it asks for two
 * lookup lists: service items ("fwxm") for a multi-select dialog and rooms ("hys") for the
 * spinner. Every asynchronous reply comes back through refreshMain, which tells the replies apart
 * by task id. Submitting either starts a new process or loads a to-do detail. Either reply
 * supplies the process instance guid, the operation list and the activity info, after which
 * UpdateMeeting posts the form as XML. When that update succeeds, the first operation is passed to
 * EAD_TodoNextStep_Activity, and the two person fields share one chooser through
 * CurrentEpointEditTextFlag.
 */
package com.quaralia.mobileframe.view.meeting;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TimePicker;

import com.quaralia.androidmobile.bizlogic.dbservice.DBFrameUtil;
import com.quaralia.androidmobile.core.control.AlertUtil;
import com.quaralia.androidmobile.core.control.EpointDatePickerDialog;
import com.quaralia.androidmobile.core.control.EpointTimePickerDialog;
import com.quaralia.androidmobile.core.control.ToastUtil;
import com.quaralia.androidmobile.core.date.DateUtil;
import com.quaralia.androidmobile.core.string.StringHelp;
import com.quaralia.androidmobile.v5.meeting.model.MeetingServerRoomModel;
import com.quaralia.androidmobile.v5.meeting.task.Task_Meeting_Server;
import com.quaralia.androidmobile.v5.meeting.task.Task_Meeting_Update;
import com.quaralia.androidmobile.v5.todo.model.ActivityInfoModel;
import com.quaralia.androidmobile.v5.todo.model.OperationInfoModel;
import com.quaralia.androidmobile.v5.todo.task.Task_Handle_GetWaitHandleDetail;
import com.quaralia.androidmobile.v5.todo.task.Task_Handle_StartProcess;
import com.quaralia.mobileframe.R;
import com.quaralia.mobileframe.view.EpointPhoneActivity5;
import com.quaralia.mobileframe.view.commonview.EpointEditTextView;
import com.quaralia.mobileframe.view.personchoose.EAD_PersonChoose_Activity;
import com.quaralia.mobileframe.view.personchoose.PersonChooseCallBack;
import com.quaralia.mobileframe.view.todo.EAD_TodoNextStep_Activity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as its own click, touch, person-choose and edit-text callback, so every listener on the
 * form leads back into this one instance.
 */
public class EAD_MeetingApply_Activity extends EpointPhoneActivity5 implements PersonChooseCallBack, View.OnTouchListener, EpointEditTextView.EpointEditTextCallBack{
	
	EditText et_applyer;
	EditText et_title;
	EditText et_ksDateTime;
	EditText et_jsDateTime;
	EditText et_address;
	EditText et_ouName;
	EditText et_server;
	EditText et_huiyiContent;
	Spinner sp_huiyishi;
	ImageButton ib_addhoster;
	ImageButton ib_addyuhuiPerson;
	CheckBox cb_isUseVideo;
	EpointEditTextView eet_yuhui;
	EpointEditTextView eet_hoster;
	
	ActivityInfoModel activityInfoModel;
	ArrayList<OperationInfoModel> operationList;
	
	/**
	 * Each request task is created with one of these ids, and refreshMain compares taskId against
	 * them to pick the branch for a reply.
	 */
	private final int GetServerTaskId = 1;
	private final int GetMeetingRoomTaskId = 2;
	private final int StartProcesTaskId = 3;
	private final int UpdateMeetingTaskId = 4;
	private final int GetTodoDetailTaskId = 5;

	/**
	 * Both lists start empty, so the service dialog and room spinner show nothing until their
	 * lookup replies have been accepted.
	 */
	List<MeetingServerRoomModel> meetingServerList = new ArrayList<MeetingServerRoomModel>();
	List<MeetingServerRoomModel> meetingRoomList = new ArrayList<MeetingServerRoomModel>();
	private String ChoosedServerNames = "";
	/**
	 * Holds semicolon-terminated CodeGuids, for example "a;b;". Membership is tested with
	 * contains, and the whole string is sent as NeedServersProject.
	 */
	private String ChoosedServerGuids = "";  //主要针对服务项目的选择

	/**
	 * Set to "hoster" or "yuhui" by AddPerson just before the chooser opens, and read by
	 * onCheckUsers to decide which field receives the result.
	 */
	private String CurrentEpointEditTextFlag = "";
	/**
	 * This and Pvi_Guid are filled only from a start-process reply and stay empty until one
	 * arrives.
	 */
	private String MessageItemGuid = "";
	private String Pvi_Guid = "";
	
	/**
	 * "2" makes submit fetch a to-do detail; any other value starts a new process.
	 */
	private String States = "1";  //默认为新发起的页面
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addSubContentView(R.layout.ead_meetingapply_activity);
		setTopbarTitle("会议室申请");
		
		InitUI();
		
		// A "states" extra replaces the default, so the caller decides the submit path.
		if(getIntent().hasExtra("states"))
		{
			States = getIntent().getStringExtra("states");
			if(States.equals("2"))  //代办流程
			{
			}
		}
		
		// Both lookups are issued together, and their replies may arrive in either order because
		// each carries its own task id.
		GetServerOrMeetingRoom("fwxm");
		GetServerOrMeetingRoom("hys");
		getTvTopBarRight().setText("提交");
		getTvTopBarRight().setVisibility(View.VISIBLE);
		// The top-bar right text acts as the submit button; onClick handles it.
		getTvTopBarRight().setOnClickListener(this);
	}


	public void InitUI()
	{
		et_title = (EditText)findViewById(R.id.et_huiyishiTitle);
		sp_huiyishi = (Spinner)findViewById(R.id.sp_huiyishi);
		et_ksDateTime = (EditText)findViewById(R.id.et_huiyishiKsDateTime);
		et_jsDateTime = (EditText)findViewById(R.id.et_huiyishiJsDateTime);
		et_address = (EditText)findViewById(R.id.et_huiyishiAddress);
		eet_hoster = (EpointEditTextView)findViewById(R.id.eet_huiyishiHoster);
		ib_addhoster = (ImageButton)findViewById(R.id.ib_huiyishiYuhui_addhoster);
		ib_addhoster.setOnClickListener(this);
		et_server = (EditText)findViewById(R.id.et_huiyishiServer);
		eet_yuhui = (EpointEditTextView)findViewById(R.id.eet_huiyishiYuhui);
		ib_addyuhuiPerson = (ImageButton)findViewById(R.id.ib_huiyishiYuhui_addPerson);
		ib_addyuhuiPerson.setOnClickListener(this);
		et_applyer = (EditText)findViewById(R.id.et_huiyishiApplyer);
		et_ouName = (EditText)findViewById(R.id.et_huiyishiOUName);
		cb_isUseVideo = (CheckBox)findViewById(R.id.cb_huiyishiIsVideo);
		et_huiyiContent = (EditText)findViewById(R.id.et_huiyishiContent);
		
		//事件
		et_jsDateTime.setOnClickListener(this);
		et_ksDateTime.setOnClickListener(this);
		eet_yuhui.setOnTouchListener(this);
		eet_hoster.setOnTouchListener(this);
		et_server.setOnClickListener(this);
		
		// The applicant field is prefilled from the stored "displayname" config value.
		et_applyer.setText(DBFrameUtil.getConfigValue("displayname"));
	}
	
	/**
	 * Maps "fwxm" to GetServerTaskId and any other name to GetMeetingRoomTaskId, which decides
	 * whether refreshMain stores the reply as services or as rooms.
	 */
	public void GetServerOrMeetingRoom(String _serverName)
	{
		HashMap<String, Object> params = getTaskParams();
		params.put("ServerName", _serverName);
		int taskid = 0;
		if(_serverName.equals("fwxm"))
		{
			taskid = GetServerTaskId;
		}else{
			taskid = GetMeetingRoomTaskId;
		}
		new Task_Meeting_Server(this, params, taskid, true);
	}

	@Override
	public void refreshMain(int taskId, Object obj) {
		super.refreshMain(taskId, obj);
		if (taskId ==GetServerTaskId) {// 获取服务项目
			
			if (checkTaskMsg(obj)) {
				meetingServerList = (List<MeetingServerRoomModel>) getTaskData(obj);
			}
		} else if (taskId ==GetMeetingRoomTaskId) {// 获取会议室
			
			if (checkTaskMsg(obj)) {
				
				meetingRoomList = (List<MeetingServerRoomModel>) getTaskData(obj);
				// Rebuilds the spinner from the newly received room list.
				SetRoomSpinnerAdapter();
			}
		} else if(taskId ==StartProcesTaskId || taskId ==GetTodoDetailTaskId){
			
			if (checkTaskMsg(obj)) {
				
				String bs = (String)getTaskData(obj);
				// Only a start-process reply sets the two guids; a to-do detail reply reuses
				// whatever values are already held.
				if( StartProcesTaskId ==taskId)
				{
					MessageItemGuid = StringHelp.getXMLAtt(bs, "MessageItemGuid");
					Pvi_Guid = StringHelp.getXMLAtt(bs, "ProcessVersionInstanceGuid");
				}
				//更新会议室申请
				UpdateMeeting(Pvi_Guid);

				String OperationListXml = StringHelp.getXMLAttOut(bs, "OperationList");
				// A parse failure is printed and leaves operationList as it was before.
				try {
					operationList = (ArrayList<OperationInfoModel>)Task_Handle_GetWaitHandleDetail.getOperationInfoModelList(OperationListXml);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				activityInfoModel = new ActivityInfoModel();
				activityInfoModel.ActivityGuid = StringHelp.getXMLAtt(bs, "ActivityGuid");
				activityInfoModel.ActivityName = StringHelp.getXMLAtt(bs, "ActivityName");
				activityInfoModel.ActivityDispName = StringHelp.getXMLAtt(bs, "ActivityDispName");
				activityInfoModel.SplitType = StringHelp.getXMLAtt(bs, "SplitType");
				activityInfoModel.ApplicationConfig = StringHelp.getXMLAtt(bs, "ApplicationConfig");
				activityInfoModel.Note = StringHelp.getXMLAtt(bs, "Note");
			}
		} else if( UpdateMeetingTaskId ==taskId){
			
			if (checkTaskMsg(obj)) {
				
				// Always hands on the first operation, with empty "Nodes" and IsUploadPdf false.
				OperationInfoModel oim = operationList.get(0);
				Intent mintent = new Intent(EAD_MeetingApply_Activity.this, EAD_TodoNextStep_Activity.class);
				mintent.putExtra("Nodes", "");
				mintent.putExtra("OperationInfoModel", oim);
				mintent.putExtra("ActivityInfoModel", activityInfoModel);
				mintent.putExtra("MessageItemGuid", MessageItemGuid);
				mintent.putExtra("IsUploadPdf", false);
				startActivity(mintent);

			}
		}
	}


	@Override
	public void onClick(View v) {
		// The base class sees the click first, before this activity's own view checks.
		super.onClick(v);
		
		if(v == et_server)
		{
			ChooseServerDialog();
		}
		else if(v == ib_addyuhuiPerson)
		{
			AddPerson(1);
		}
		else if(v == et_ksDateTime)
		{
			chooseDateAndTime(this, et_ksDateTime);
		}
		else if(v == et_jsDateTime)
		{
			chooseDateAndTime(this, et_jsDateTime);
		}
		else if(v == getTvTopBarRight())
		{
			// Submitting stays blocked while either date text contains "时间". Text written by
			// chooseDateAndTime uses the "yyyy-MM-dd HH:mm" pattern and never contains it.
			if(et_ksDateTime.getText().toString().contains("时间") || 
			   et_jsDateTime.getText().toString().contains("时间"))
			{
				ToastUtil.toastShort(this, "开始结束时间未选则!");
				return;
			}
			else
			{
				// Both paths reply into the same refreshMain branch, which then triggers
				// UpdateMeeting.
				if(States.equals("2"))//代办
					getTodoDetail();
				else
					StartProces();    //新发起的东西
			}
		}
		else if(v == ib_addhoster)
		{
			AddPerson(0);
		}
	}
	
		/**
		 * The menu lists a fixed first entry and then each operation name, so menu index i+1
		 * matches operationList index i. Index 0 does nothing, and any other index calls
		 * goNextProces.
		 */
		private void showDialog() {
		
		String[] opts = new String[operationList.size()+1];
		opts[0] = "保存";
		for (int i = 0; i < operationList.size(); i++) {
			opts[i+1] = operationList.get(i).OperationName;
		}
		AlertUtil.showAlertMenu(this, "操作", opts, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				switch (which) {
				case 0:
					break;
				default:
						goNextProces();
					break;
				}
			}

		});
	}

	/**
	 * Builds the same intent as the update-success branch of refreshMain, always from the first
	 * operation.
	 */
	private void goNextProces()
	{
		OperationInfoModel oim = operationList.get(0);
		Intent mintent = new Intent(EAD_MeetingApply_Activity.this, EAD_TodoNextStep_Activity.class);
		mintent.putExtra("Nodes", "");
		mintent.putExtra("OperationInfoModel", oim);
		mintent.putExtra("ActivityInfoModel", activityInfoModel);
		mintent.putExtra("MessageItemGuid", MessageItemGuid);
		mintent.putExtra("IsUploadPdf", false);
		startActivity(mintent);
	}

	private void getTodoDetail()
	{
		HashMap<String, Object> params = getTaskParams();
		params.put("MessageItemGuid", MessageItemGuid);
		// The reply carries the same attributes as a start-process reply and is parsed by the
		// shared branch in refreshMain.
		new Task_Handle_GetWaitHandleDetail(this, params, GetTodoDetailTaskId, true);
	}

	//转义用户输入中的XML特殊字符
	private static String escapeXml(String text)
	{
		// htmlEncode replaces &, <, >, and both quote characters with entities, so "A&B" becomes
		// "A&amp;B" and free text cannot close or open a tag.
		return TextUtils.htmlEncode(text);
	}

	/**
	 * Builds the paras XML by string concatenation and sends it as ParasXml. Free-text fields go
	 * through escapeXml, while guids, picker names and the service string are appended as they
	 * are.
	 */
	public void UpdateMeeting(String _ProcessVersionInstanceGuid)
	{
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"gb2312\"?>");
		sb.append("<paras>");
		String usrguid = DBFrameUtil.getConfigValue("userguid");
		sb.append("<UserGuid>" + usrguid + "</UserGuid>");
		// The OU guid comes from the local user-detail map for the stored user guid.
		Map<String,String> map = DBFrameUtil.getUserDetailByUserguid(usrguid);
		sb.append("<OUGuid>" + map.get("ouguid") + "</OUGuid>");
		sb.append("<ProcessVersionInstanceGuid>" + _ProcessVersionInstanceGuid + "</ProcessVersionInstanceGuid>");

		// Parses with the same pattern chooseDateAndTime writes, then splits the value into
		// separate date and time tags. For example, text ending in "14:30" gives a jpdTime of
		// 14:30.
		Date ksdate = DateUtil.convertString2Date(et_ksDateTime.getText().toString(), "yyyy-MM-dd HH:mm");
		sb.append("<txtDate>" +DateUtil.convertDate(ksdate, "yyyy-MM-dd") + "</txtDate>");
		sb.append("<jpdTime>" + DateUtil.convertDate(ksdate, "HH:mm") + "</jpdTime>");
		Date jsdate = DateUtil.convertString2Date(et_jsDateTime.getText().toString(), "yyyy-MM-dd HH:mm");
		sb.append("<txtEndDate>" +DateUtil.convertDate(jsdate, "yyyy-MM-dd") + "</txtEndDate>");
		sb.append("<jpdEndTime>" + DateUtil.convertDate(jsdate, "HH:mm") + "</jpdEndTime>");
		sb.append("<txtAddress>" + escapeXml(et_address.getText().toString()) + "</txtAddress>");
		sb.append("<txtTitle>" + escapeXml(et_title.getText().toString()) + "</txtTitle>");
		sb.append("<ZhuChiRenGuid>" + eet_hoster.getUserIds() + "</ZhuChiRenGuid>");
		sb.append("<txtZhuChiRen>" + eet_hoster.getNames() + "</txtZhuChiRen>");
		sb.append("<NeedServersProject>" + ChoosedServerGuids + "</NeedServersProject>");
		sb.append("<txtUserName>" + escapeXml(et_applyer.getText().toString()) + "</txtUserName>");
		sb.append("<txtOUName>" + escapeXml(et_ouName.getText().toString()) + "</txtOUName>");
		sb.append("<txtYuHuiRY>" + eet_yuhui.getNames() + "</txtYuHuiRY>");
		sb.append("<YuHuiRYGuidList>" + eet_yuhui.getUserIds() + "</YuHuiRYGuidList>");
		// The checkbox is sent as "1" when checked and "0" otherwise.
		if(cb_isUseVideo.isChecked())
			sb.append("<chkUsingVideo>" + "1" + "</chkUsingVideo>");
		else
			sb.append("<chkUsingVideo>" + "0" + "</chkUsingVideo>");
		sb.append("<txtContent>" + escapeXml(et_huiyiContent.getText().toString()) + "</txtContent>");
		sb.append("</paras>");
		
		HashMap<String, Object> params = getTaskParams();
		params.put("ParasXml", sb.toString());
		new Task_Meeting_Update(this, params, UpdateMeetingTaskId, true);
	}
	public void StartProces()
	{
		// The reply is handled in the StartProcesTaskId branch of refreshMain, which records
		// MessageItemGuid and Pvi_Guid.
		HashMap<String, Object> params = getTaskParams();
		//会议室申请的流程Guid = 75
		params.put("processguid", "75");
		new Task_Handle_StartProcess(this, params, StartProcesTaskId, true);
	}

	/**
	 * Chains two dialogs that both start at the current moment. Setting a date opens the time
	 * picker, and fv is written only once a time is set, so dismissing either dialog leaves fv as
	 * it was.
	 */
	public static void chooseDateAndTime(Context con, final EditText fv)
	 {
		 final Context fcon = con;
		 final Calendar calendar = Calendar.getInstance();

         EpointDatePickerDialog dialog = new EpointDatePickerDialog(con,new DatePickerDialog.OnDateSetListener() {
                 public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) 
                 {
                     final Calendar cal = Calendar.getInstance();
                     // Setting only year, month and day keeps the current time of day. Hour and
                     // minute are then overwritten, and the remaining seconds are dropped by the
                     // output pattern.
                     cal.set(year, monthOfYear, dayOfMonth);
                     // The last argument true opens the time picker in 24-hour mode.
                     EpointTimePickerDialog timePick = new EpointTimePickerDialog(fcon,new TimePickerDialog.OnTimeSetListener() {
                             public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                 cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                 cal.set(Calendar.MINUTE, minute);
                                 String chooseDate = DateUtil.convertDate(cal.getTime(),"yyyy-MM-dd HH:mm");
                                 fv.setText(chooseDate);
                             }
                     }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
                     timePick.setTitle("选择时间");
                     timePick.show();
                 }
         }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
         dialog.setTitle("选择日期");
         dialog.show();
     }
	
	/**
	 * Flag 0 edits the host field and flag 1 the attendee field. The chooser is preloaded with
	 * that field's current guid, name and dp lists, so it opens with the existing selection.
	 */
	public void AddPerson(int flag) {
		Intent intent = new Intent(this,EAD_PersonChoose_Activity.class);
		chooseCallBack = this;
		if(flag == 0)
			CurrentEpointEditTextFlag = "hoster";
		else if(flag == 1)
			CurrentEpointEditTextFlag = "yuhui";

		EpointEditTextView eet = flag == 0 ? eet_hoster : eet_yuhui;
		intent.putExtra("maxCount", "0");
		intent.putStringArrayListExtra("GUID_LIST", eet.getGuidList());
		intent.putStringArrayListExtra("NAME_LIST", eet.getNameList());
		intent.putStringArrayListExtra("DP_LIST", eet.getDpList());
		startActivity(intent);
	}
	
	public void SetRoomSpinnerAdapter()
	{
		// The spinner shows each room's ItemValue in list order, so spinner position i is
		// meetingRoomList index i.
		String[] mItems = new String[meetingRoomList.size()];
		for (int i = 0; i < meetingRoomList.size(); i++) 
		{
			mItems[i] = meetingRoomList.get(i).ItemValue;
		}
		ArrayAdapter<String> _Adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, mItems);
		sp_huiyishi.setAdapter(_Adapter);
	}

	/**
	 * Items whose CodeGuid appears in ChoosedServerGuids start checked. Each toggle edits the guid
	 * string at once, while et_server changes only when the positive button is pressed.
	 */
	public void ChooseServerDialog()
	{
		String[] mItems = new String[meetingServerList.size()];
		boolean[] checkedItems = new boolean[meetingServerList.size()];
		for (int i = 0; i < meetingServerList.size(); i++) 
		{
			mItems[i] = meetingServerList.get(i).ItemValue;
			checkedItems[i] = ChoosedServerGuids.contains(meetingServerList.get(i).CodeGuid);
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("服务选择");
		//多选样式
		DialogInterface.OnMultiChoiceClickListener mutiListener = new DialogInterface.OnMultiChoiceClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which,boolean isChecked) 
			{
				MeetingServerRoomModel ms = meetingServerList.get(which);
				if(isChecked) 
				{
					if(!ChoosedServerGuids.contains(ms.CodeGuid))
					{
						// The trailing ";" lets the unchecking path remove exactly this entry by
						// replacing guid+";".
						ChoosedServerGuids += ms.CodeGuid + ";";
					}
				}
				else
				{
					if(ChoosedServerGuids.contains(ms.CodeGuid))
					{
						ChoosedServerGuids = ChoosedServerGuids.replace(ms.CodeGuid+";", "");
					}
				}
			}
		};
		builder.setMultiChoiceItems(mItems, checkedItems, mutiListener);
		DialogInterface.OnClickListener btnListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int which) 
			{
				// Names are rebuilt in list order, not click order. Checking the second item and
				// then the first gives "first;second;".
				ChoosedServerNames = "";
				for (MeetingServerRoomModel ac : meetingServerList) 
				{
					if(ChoosedServerGuids.contains(ac.CodeGuid))
					{
						ChoosedServerNames += ac.ItemValue + ";";
					}
				}
				et_server.setText(ChoosedServerNames);
			}
			
		};
		builder.setPositiveButton("确定", btnListener);
		builder.create().show();
	}

	@Override
	public void removeUser(EpointEditTextView editTextView) {
		if(editTextView == eet_hoster)
		{
			eet_hoster.setUsers(editTextView.getNameList(), editTextView.getGuidList(), editTextView.getDpList());
		}else{
			eet_yuhui.setUsers(editTextView.getNameList(), editTextView.getGuidList(), editTextView.getDpList());
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Forwards ACTION_DOWN to the view's onTouchUp. The cast holds because only the two
		// EpointEditTextView fields register this listener.
		if(event.getAction() == MotionEvent.ACTION_DOWN)
		{
			((EpointEditTextView)v).onTouchUp(v);
		}
		// Returning false lets the view's normal touch handling continue.
		return false;
	}

	//人员选择
	@Override
	public void onCheckUsers(String tag, ArrayList<String> userGuidList,String userGuids, ArrayList<String> userNameList,String userNames, ArrayList<String> userDpList) {
		
		// Any flag other than "hoster", including the initial empty string, sends the chosen users
		// to the attendee field, and setUsers replaces that field's lists.
		if(CurrentEpointEditTextFlag.equals("hoster"))
		{
			eet_hoster.setUsers(userNameList, userGuidList, userDpList);
		}else{
			eet_yuhui.setUsers(userNameList, userGuidList, userDpList);
		}
	}

}
