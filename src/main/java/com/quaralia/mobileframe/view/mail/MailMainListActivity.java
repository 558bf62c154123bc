/*
 * Shows a paged, searchable mail list with inbox and outbox tabs. Pages are fetched by
 * asynchronous tasks, and every result comes back to refreshMain, which branches on the task id.
 * PageIndex, CurrentKeyWord and boxType are shared state: pull gestures, search and tab switches
 * set them and then call GetMailList, which sends them as task parameters. Long-pressing an inbox
 * row offers deletion, while long-pressing an outbox row fetches its sign records. Picking an
 * unsigned recipient from those records can start Mail_Shouhui_Task, and LVAdapter renders
 * allmaillist with styling that depends on boxType.
 */
package com.quaralia.mobileframe.view.mail;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quaralia.androidmobile.bizlogic.mail.model.MailInfoModel;
import com.quaralia.androidmobile.bizlogic.mail.model.MailSignModel;
import com.quaralia.androidmobile.core.control.AlertUtil;
import com.quaralia.androidmobile.core.control.ToastUtil;
import com.quaralia.androidmobile.core.date.DateUtil;
import com.quaralia.androidmobile.v5.mail.model.MailBoxType;
import com.quaralia.androidmobile.v5.mail.task.Mail_Delete_Task;
import com.quaralia.androidmobile.v5.mail.task.Mail_GetList_Task;
import com.quaralia.androidmobile.v5.mail.task.Mail_Shouhui_Task;
import com.quaralia.androidmobile.v5.mail.task.Mail_SignLst_Task;
import com.quaralia.mobileframe.R;
import com.quaralia.mobileframe.view.EpointPhoneActivity5;
import com.quaralia.mobileframe.view.commonview.PullToRefreshBase;
import com.quaralia.mobileframe.view.commonview.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MailMainListActivity extends EpointPhoneActivity5 implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	/**
	 * Task ids route each asynchronous result to its branch in refreshMain; the refresh id merges
	 * newer mail in at the top instead of loading a page.
	 */
	public final static int getMailListTaskId = 1;
	public final static int refreshMailListTaskId = 2;
	public final static int delmailTaskId = 3;
	public final static int mailsignlsttaskid=4;
	/**
	 * Filled by the sign-list task and kept as a field so the dialog click handler can map the
	 * chosen position back to its record.
	 */
	private List<MailSignModel> MailSignList = new ArrayList<MailSignModel>();
	public final static int ShouHuiTaskId=5;
	private PullToRefreshListView mpulltorefreshlistview;
	private ListView lv;

	/**
	 * One-based page number sent with every list request; pull-up raises it before loading and
	 * refreshMain lowers it again if that load fails.
	 */
	private int PageIndex = 1;
	/**
	 * Also the threshold for more data: a response shorter than this turns pull-up loading off.
	 */
	private final int PageSize = 20;
	private List<MailInfoModel> allmaillist = new ArrayList<MailInfoModel>();
	private LVAdapter madapter = new LVAdapter();
	private String CurrentKeyWord = "";
	/**
	 * Set by a long press and read later by the delete dialog and ReceiveMailDialog, so both act
	 * on the most recently long-pressed mail.
	 */
	private String CurrentMailGuid = "";
	private String boxType;
	/**
	 * Row to remove once a delete succeeds; set only when deletion is confirmed in the dialog.
	 */
	private int CurrentMailIndex = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTopbarTitle("收件箱");
		registTopSeg(new String[] { "收件箱", "发件箱" });
		boxType = MailBoxType.INBOX_TYPE;
		getIvTopBarRight().setImageResource(R.drawable.img_mail_write);
		getIvTopBarRight().setContentDescription("写信");
		getIvTopBarRight().setVisibility(View.VISIBLE);
		getIvTopBarRight().setOnClickListener(this);
		addSubContentView(R.layout.mailmainlistview);
		mpulltorefreshlistview = (PullToRefreshListView) findViewById(R.id.mail_pullToRefreshListView);
		lv = mpulltorefreshlistview.getRefreshableView();
		lv.setOnItemClickListener(this);
		lv.setOnItemLongClickListener(this);
		lv.setAdapter(madapter);
		registerSearchBar();

		mpulltorefreshlistview.setPullLoadEnabled(true);
		mpulltorefreshlistview
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-down restarts at page one but uses the refresh task id, so
						// refreshMain prepends new mail rather than clearing the list.
						PageIndex = 1;
						GetMailList(CurrentKeyWord, refreshMailListTaskId,
								false);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Raised before the request because GetMailList reads PageIndex when it
						// builds the parameters.
						PageIndex++;
						GetMailList(CurrentKeyWord, getMailListTaskId,
								false);
					}
				});
		PageIndex = 1;
		// Initial load uses an empty keyword and shows a progress indicator.
		GetMailList("", getMailListTaskId, true);
	}

	@Override
	public void searchAction(String keyWord) {
		// A new search restarts paging so refreshMain clears old results before adding the first
		// page of matches.
		PageIndex = 1;
		CurrentKeyWord = keyWord;
		GetMailList(keyWord, getMailListTaskId, true);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Marks the mail read locally before opening it; onResume's notifyDataSetChanged then
		// redraws the row without the unread marker.
		allmaillist.get(position).haveread="1";
		Intent mintent = new Intent(MailMainListActivity.this,
				EAD_MailDetail_PhoneActivity.class);
		mintent.putExtra("MailGuid",
				allmaillist.get(position).MAILGUID);
		mintent.putExtra("MailType", boxType);
		mintent.putExtra("MailIndex", position);
		mintent.putExtra("KeyWord", CurrentKeyWord);
		startActivity(mintent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		madapter.notifyDataSetChanged();
	}

	public void GetMailList(String KeyWord, int taskid, boolean progress) {
		HashMap<String, Object> params = getTaskParams();
		params.put("NeedTaskMonitor", "1");
		params.put("boxType", boxType);
		params.put("KeyWord", KeyWord);
		params.put("CurrentPageIndex", PageIndex);
		params.put("PageSize", PageSize);
		// Constructing the task starts the request; its result arrives in refreshMain under
		// taskid.
		new Mail_GetList_Task(this, params, taskid, progress);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public void refreshMain(int taskId, Object obj) {
		super.refreshMain(taskId, obj);
		if (taskId == getMailListTaskId) {
			if (checkTaskMsg(obj)) {
				List<MailInfoModel> listtemp = (List<MailInfoModel>) getTaskData(obj);

				// The first page replaces the list and later pages append; for example, page 2
				// with 20 rows already shown adds rows 21 to 40.
				if (PageIndex == 1) {
					allmaillist.clear();
				}
				for (MailInfoModel m : listtemp) {
					allmaillist.add(m);
				}
				// A full page of 20 may mean more remain, while 7 rows means this was the last
				// page.
				if (listtemp.size() < PageSize) {
					mpulltorefreshlistview.setHasMoreData(false);
				} else {
					mpulltorefreshlistview.setHasMoreData(true);
				}
				madapter.notifyDataSetChanged();
				mpulltorefreshlistview.setLastUpdatedLabel(DateUtil
						.getListUpdateStr());
			} else if (PageIndex > 1) {
				PageIndex--;// 加载更多失败，页码退回
			}
			// Both completions are called because either gesture may have started this load.
			mpulltorefreshlistview.onPullDownRefreshComplete();
			mpulltorefreshlistview.onPullUpRefreshComplete();
		} else if (taskId == refreshMailListTaskId) {
			if (checkTaskMsg(obj)) {
				List<MailInfoModel> listData = (List<MailInfoModel>) getTaskData(obj);
				List<MailInfoModel> enableData = new ArrayList<MailInfoModel>();
				// Collects mails until it meets the guid of the current first row; everything
				// before it is new. With an empty list, every returned mail is kept.
				for (MailInfoModel m : listData) {
					if (allmaillist.size() == 0) {
						enableData.add(m);
					} else {
						MailInfoModel om = allmaillist.get(0);
						String firstMailGuid = om.MAILGUID;
						if (m.MAILGUID.equals(firstMailGuid)) {
							break;
						}
						enableData.add(m);
					}
				}

				// Twenty new mails with no match means the old list cannot be joined to them, so
				// it is replaced; three new mails are instead inserted above the existing rows.
				if (enableData.size() == PageSize) {
					allmaillist = enableData;
				} else {
					// Walking backwards while inserting at index 0 keeps the server's order at the
					// top.
					for (int i = enableData.size() - 1; i >= 0; i--) {
						MailInfoModel sm = enableData.get(i);
						allmaillist.add(0, sm);
					}
				}
				madapter.notifyDataSetChanged();
				mpulltorefreshlistview.setLastUpdatedLabel(DateUtil
						.getListUpdateStr());
			}
			mpulltorefreshlistview.onPullDownRefreshComplete();
			mpulltorefreshlistview.onPullUpRefreshComplete();
		}else if(taskId==delmailTaskId){
			if(checkTaskMsg(obj)){
				// Removes the row saved when deletion was confirmed.
				allmaillist.remove(CurrentMailIndex);
				ToastUtil.toastShort(this, "删除成功!");
				madapter.notifyDataSetChanged();
			}
		}else if(taskId==mailsignlsttaskid){
			if(checkTaskMsg(obj)){
				MailSignList=(List<MailSignModel>) getTaskData(obj);
				// With no records, no dialog is shown.
				if(MailSignList.size()==0){
					return;
				}
				final String[] items = new String[MailSignList.size()];
				for(int i=0;i<MailSignList.size();i++){
					MailSignModel msm=MailSignList.get(i);
					// An empty SignDate marks a recipient who has not signed.
					if(msm.SignDate.equals("")){
						items[i]=msm.SignUserDispName+"(未签收)";
					}else{
						items[i]=msm.SignUserDispName+"("+msm.SignDate+")";
					}
				}
				AlertUtil.showAlertMenu(this, "签收情况", items, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,	int which) {
								MailSignModel mm=MailSignList.get(which);
								// Only unsigned recipients lead to ReceiveMailDialog; choosing a
								// signed one does nothing.
								if(mm.SignDate.equals("")){
									ReceiveMailDialog(mm.SignUserGuid);
								}
							}
						});
			}
		}else if(ShouHuiTaskId==taskId){
			if(checkTaskMsg(obj)){
				ToastUtil.toastShort(this, "收回成功!");
			}
			
		}
	}

	/**
	 * Only the first option proceeds, and it pairs the recipient with CurrentMailGuid from the
	 * last long press.
	 */
	public void ReceiveMailDialog(final String SignUserGuid) {
		final String[] items = new String[] { "收回", "取消" };
		AlertUtil.showAlertMenu(this, "是否收回?", items,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							ShouHuiTask(SignUserGuid, CurrentMailGuid);
						}
					}
				});
	}
	
	/**
	 * The result is handled in refreshMain's ShouHuiTaskId branch, which only shows a toast on
	 * success.
	 */
	public void ShouHuiTask(String SignUserGuid, String MailGuid) {
		HashMap<String, Object> param = this.getTaskParams();
		param.put("SignUserGuid", SignUserGuid);
		param.put("MailGuid", MailGuid);
		new Mail_Shouhui_Task(this, param, ShouHuiTaskId, true);
	}

	@Override
	public void segAction(int index) {
		super.segAction(index);
		// An index other than 0 or 1 keeps the previous boxType but still reloads.
		if (index == 0) {
			boxType = MailBoxType.INBOX_TYPE;
		} else if (index == 1) {
			boxType = MailBoxType.OUTBOX_TYPE;
		} 
		Log.i("boxtype", boxType + "");
		// Resets paging and empties the list before reloading so rows from the other box are not
		// shown while the request runs.
		PageIndex = 1;
		allmaillist.clear();
		madapter.notifyDataSetChanged();
		GetMailList(CurrentKeyWord, getMailListTaskId, true);
	}

	class LVAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return allmaillist.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the model; callers read allmaillist directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View contentview, ViewGroup parent) {
			LayoutInflater mInflater = LayoutInflater
					.from(MailMainListActivity.this.getContext());
			ViewHolder holder;
			// Inflates a row only when no recycled view is given, and caches its child views in a
			// ViewHolder stored as the tag.
			if (contentview == null) {
				holder = new ViewHolder();
				contentview = mInflater.inflate(
						R.layout.ead_webinfo_list_adapter, null);
				holder.tvTitle = (TextView) contentview
						.findViewById(R.id.tvTitle);
				holder.tvPersonName = (TextView) contentview
						.findViewById(R.id.tvFeedBack);
				holder.tvTime = (TextView) contentview.findViewById(R.id.tvTime);
				holder.ivUnread = (ImageView) contentview
						.findViewById(R.id.ivUnread);
				holder.ivAttach = (ImageView) contentview
						.findViewById(R.id.ivAttach);
				contentview.setTag(holder);
			} else {
				holder = (ViewHolder) contentview.getTag();
			}
			MailInfoModel mim=allmaillist.get(position);
			holder.tvTime.setText(mim.SENDTIME);
			holder.tvTitle.setText(mim.Subject);
			// Inbox rows highlight mail whose haveread is "0" and show the sender; outbox rows
			// highlight mail whose IsAllSign is "0" and show the recipients.
			if(boxType==MailBoxType.INBOX_TYPE||boxType==MailBoxType.TASK_INBOX_TYPE){
				if(mim.haveread.equals("0")){
					holder.tvTitle.setTextColor(getResources().getColor(R.color.red));
					holder.ivUnread.setVisibility(View.VISIBLE);
				}else{
					holder.tvTitle.setTextColor(getResources().getColor(R.color.black));
					holder.ivUnread.setVisibility(View.GONE);
				}
				holder.tvPersonName.setText(mim.FROMDISPNAME);
			}else if(boxType==MailBoxType.OUTBOX_TYPE){
				if(mim.IsAllSign.equals("0")){
					holder.tvTitle.setTextColor(getResources().getColor(R.color.red));
					holder.ivUnread.setVisibility(View.VISIBLE);
				}else{
					holder.tvTitle.setTextColor(getResources().getColor(R.color.black));
					holder.ivUnread.setVisibility(View.GONE);
				}
				holder.tvPersonName.setText(mim.ToUserDispNameList);
			}
			// The attachment icon shows only when HasAttach is exactly "1".
			if(mim.HasAttach.equals("1")){
				holder.ivAttach.setVisibility(View.VISIBLE);
			}else{
				holder.ivAttach.setVisibility(View.GONE);
			}
			return contentview;
		}
	}

	public class ViewHolder {
		public TextView tvTitle;
		public TextView tvPersonName;
		public TextView tvTime;
		public ImageView ivUnread;
		public ImageView ivAttach;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Only the top-bar image opens the send screen; other clicks go to the superclass alone.
		if (v == getIvTopBarRight()) {
			Intent mintnet = new Intent();
			mintnet.setClass(this, EAD_MailSend_PhoneActivity.class);
			startActivity(mintnet);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int index, long id) {
		// Saved before branching so both the delete dialog and GetMailSignLstTask use the pressed
		// mail.
		CurrentMailGuid = allmaillist.get(index).MAILGUID;
		if (boxType == MailBoxType.INBOX_TYPE) {
			AlertUtil.showAlertMenu(this, "操作", new String[] { "删除", "取消" },
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (which == 0) {
								HashMap<String, Object> params = getTaskParams();
								params.put("MailGuid", CurrentMailGuid);
								CurrentMailIndex = index;
								new Mail_Delete_Task(MailMainListActivity.this, params, delmailTaskId, true);
							}
						}
					});
		} else if (boxType == MailBoxType.OUTBOX_TYPE) {
			GetMailSignLstTask(CurrentMailGuid);
		}
		// Returning true consumes the long press so onItemClick does not also open the mail.
		return true;
	}
	
	/**
	 * The records come back in refreshMain's mailsignlsttaskid branch, which builds the selection
	 * dialog.
	 */
	public void GetMailSignLstTask(String MailGuid){
		HashMap<String, Object> params = getTaskParams();
		params.put("MailGuid", MailGuid);
		new Mail_SignLst_Task(this, params, mailsignlsttaskid, true);
	}
}
