/*
 * Hosts, inside a fragment, the same paged pull-to-refresh document list as
 * EAD_DocumentList_Activity, filtered by the "FW"/"SW" top segment and the pending/handled
 * buttons. The views are looked up through getActivity() in onActivityCreated. Every request goes
 * through getTodoList, refreshMain appends the results to documentdata for the adapter, and row
 * taps open EAD_TodoDetail_Activity from this fragment. State is shared across handlers through
 * isFaWen, DocumentFlag, PageIndex and documentdata.
 */
package com.quaralia.mobileframe.view.document;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quaralia.androidmobile.core.control.ToastUtil;
import com.quaralia.androidmobile.core.date.DateUtil;
import com.quaralia.androidmobile.v5.todo.model.Handle;
import com.quaralia.androidmobile.v5.todo.task.Task_Handle_GetHandleList_YiBan;
import com.quaralia.androidmobile.v5.todo.task.Task_Handle_GetUnHandleList;
import com.quaralia.mobileframe.R;
import com.quaralia.mobileframe.view.EpointSuperFragment;
import com.quaralia.mobileframe.view.commonview.PullToRefreshBase;
import com.quaralia.mobileframe.view.commonview.PullToRefreshListView;
import com.quaralia.mobileframe.view.todo.EAD_TodoDetail_Activity;
import com.quaralia.mobileframe.view.todo.EAD_TodoNextStep_Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EAD_DocumentList_Fragment extends EpointSuperFragment implements
		AdapterView.OnItemClickListener {
	private static final String TAG = "EAD_TodoList_Activity";
	/**
	 * Both list tasks report under this id, and refreshMain accepts it alongside GET_DONE_LIST.
	 */
	public static final int GET_TODO_LIST = 1;
	private static final int GET_DONE_LIST = 2;
	/**
	 * The page number sent as CurrentPageIndex. It returns to 1 on every fresh load and goes up by
	 * one per pull-up.
	 */
	private int PageIndex = 1;
	/**
	 * Sent as PageSize. A returned page smaller than this marks the last page.
	 */
	private final int PageSize = 20;
	private String CurrentKeyWord = "";
	TodoListAdapter adapter;
	ListView listView;
	private List<Handle> documentdata = new ArrayList<Handle>();
	private PullToRefreshListView mPullListView;
	boolean isFaWen = true;
	/**
	 * Values 1 and 3 select the pending list, and 2 and 4 select the handled list. The starting
	 * value of 1 shows pending rows first.
	 */
	int DocumentFlag = 1;

	Button btn_todo;
	Button btn_done;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		addSubContentView(R.layout.ead_documentlist_activity);
		setTopbarTitle("公文管理");
		// 注册顶部菜单项
		registTopSeg(new String[] { "发文", "收文" });
		// The buttons and list are found in the host activity's view tree, so this code runs in
		// onActivityCreated rather than earlier.
		btn_todo = (Button) getActivity().findViewById(R.id.btn_document_todo);
		btn_done = (Button) getActivity().findViewById(R.id.btn_document_done);
		btn_done.setOnClickListener(this);
		btn_todo.setOnClickListener(this);
		mPullListView = (PullToRefreshListView) getActivity().findViewById(R.id.ead_todolist_listview);
		// Enables pull-up, which drives paging in onPullUpToRefresh.
		mPullListView.setPullLoadEnabled(true);
		listView = mPullListView.getRefreshableView();
		listView.setOnItemClickListener(this);
		adapter = new TodoListAdapter();
		listView.setAdapter(adapter);
		mPullListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// A pull-down discards the loaded rows and restarts at page 1.
						PageIndex = 1;
						documentdata.clear();
						adapter.notifyDataSetChanged();
						getTodoList(false);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The next page is appended to the current rows. For example, with 20 rows
						// loaded, PageIndex goes from 1 to 2.
						PageIndex++;
						getTodoList(false);
					}
				});

        // Starts the initial load, and it depends on the adapter already being set.
        RefreshButtons();
	}

	/**
	 * 刷新按钮选中的接口
	 */
	public void RefreshButtons() {

		// 改变按钮UI
		if (DocumentFlag == 1 || DocumentFlag == 3) {
			// Marks the active button in white with black text and the other in grey with white
			// text.
			btn_todo.setBackgroundColor(getResources().getColor(R.color.white));
			btn_done.setBackgroundColor(getResources().getColor(R.color.grey));
			btn_done.setTextColor(getResources().getColor(R.color.white));
			btn_todo.setTextColor(getResources().getColor(R.color.black));
		} else {
			btn_todo.setBackgroundColor(getResources().getColor(R.color.grey));
			btn_done.setBackgroundColor(getResources().getColor(R.color.white));
			btn_todo.setTextColor(getResources().getColor(R.color.white));
			btn_done.setTextColor(getResources().getColor(R.color.black));
		}
		// Any button change reloads from page 1 with the loading dialog.
		PageIndex = 1;
		documentdata.clear();
		adapter.notifyDataSetChanged();
		getTodoList(true);

	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		if (view == btn_done) {
			// The handled list uses flag 2 when isFaWen is true and 4 otherwise.
			DocumentFlag = isFaWen ? 2 : 4;
			RefreshButtons();
		} else if (view == btn_todo) {
			// The pending list uses flag 1 when isFaWen is true and 3 otherwise.
			DocumentFlag = isFaWen ? 1 : 3;
			RefreshButtons();
		}
	}

	@Override
	public void segAction(int index) {
		super.segAction(index);
		Log.i(TAG, "segAction index=" + index);
		// The segment index changes only isFaWen. The list kind stays as DocumentFlag had it.
		if (index == 0) {
			isFaWen = true;
		} else if (index == 1) {
			isFaWen = false;

		}
		PageIndex = 1;
		documentdata.clear();
		adapter.notifyDataSetChanged();
		getTodoList(true);
	}

	/**
	 * Builds the parameter map on top of getTaskParams and starts the task with this fragment and
	 * GET_TODO_LIST.
	 */
	public void getTodoList(Boolean _showdialog) {
		HashMap<String, Object> params = getTaskParams();
		String handletype = "SW";
		if (isFaWen == true) {
			 handletype = "FW";
		}

		params.put("HandleType", handletype);
		params.put("KeyWord", CurrentKeyWord);
		params.put("CurrentPageIndex", PageIndex);
		params.put("PageSize", PageSize);
		// Flags 1 and 3 use the unhandled-list task, and the other flags use the handled-list
		// task.
		if (DocumentFlag == 1 || DocumentFlag == 3) {
			new Task_Handle_GetUnHandleList(this, params, GET_TODO_LIST,_showdialog);
		} else {
			new Task_Handle_GetHandleList_YiBan(this, params, GET_TODO_LIST,_showdialog);
		}

	}

	@Override
	public void refreshMain(int taskId, Object obj) {
		super.refreshMain(taskId, obj);
		if (taskId == GET_TODO_LIST || taskId == GET_DONE_LIST) {
			// A result rejected by checkTaskMsg leaves documentdata unchanged.
			if (checkTaskMsg(obj)) {
				@SuppressWarnings("unchecked")
				List<Object> list = (List<Object>) obj;
				// Element 2 of the result holds the page of Handle rows.
				@SuppressWarnings("unchecked")
				List<Handle> temp = (List<Handle>) list.get(2);
				documentdata.addAll(temp);
				mPullListView.onPullDownRefreshComplete();
				mPullListView.onPullUpRefreshComplete();
				// Sets isUndo on the newly added objects ("1" pending, "0" handled) according to
				// the current DocumentFlag.
				if (DocumentFlag == 1 || DocumentFlag == 3) {
					for (Handle handle : temp) {
						handle.isUndo = "1";
					}

				} else {
					for (Handle handle : temp) {
						handle.isUndo = "0";
					}
				}

				// For example, 20 rows means more may follow, and 12 rows means this was the last
				// page.
				if (temp.size() < PageSize) {
					mPullListView.setHasMoreData(false);
				} else {
					mPullListView.setHasMoreData(true);
				}
				adapter.notifyDataSetChanged();
				mPullListView.setLastUpdatedLabel(DateUtil
						.getListUpdateStr());
			}
			// Runs after both success and failure, so a pull gesture always finishes.
			mPullListView.onPullDownRefreshComplete();
			mPullListView.onPullUpRefreshComplete();
		}
	}

	/**
	 * Keeps a row's child views so that reused rows avoid new lookups.
	 */
	class ViewHolder {
		public TextView tvTitle;
		public TextView tvPersonName;
		public TextView tvTime;
		public ImageView ivAttach;
		public ImageView ivUnread;

	}

	class TodoListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return documentdata.size();
		}

		@Override
		public Object getItem(int position) {
				return documentdata.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View contentview, ViewGroup parent) {
			LayoutInflater mInflater = LayoutInflater
					.from(getActivity());
			ViewHolder holder = null;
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
				holder.ivAttach = (ImageView) contentview.findViewById(R.id.ivAttach);
				contentview.setTag(holder);
			} else {
				holder = (ViewHolder) contentview.getTag();
			}
			Handle handle = documentdata.get(position);
			holder.tvTime
					.setText(handle.GenerateDate);
			holder.tvTitle.setText(handle.Title);
			// Both branches set the colour and the icon so that a recycled row never keeps the
			// previous item's look.
			if (handle.isUndo.equals("1")) {
				holder.tvTitle.setTextColor(getResources().getColor(
						R.color.red));
				holder.ivUnread.setVisibility(View.VISIBLE);
			} else {
				holder.tvTitle.setTextColor(getResources().getColor(
						R.color.black));
				holder.ivUnread.setVisibility(View.GONE);
			}
			holder.tvPersonName.setText(handle.FromDispName);
			// The attachment icon is never shown.
			holder.ivAttach.setVisibility(View.GONE);
			return contentview;
		}
	};

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {

		Handle h = documentdata.get(position);
		// A missing CanHanle defaults to "0", the toast-only case.
		if (h.CanHanle == null || "".equals(h.CanHanle)) {
			h.CanHanle = "0";
		}

			// "0" only warns to handle the item on PC and does not navigate.
			if (h.CanHanle.equalsIgnoreCase("0")) {
				if (h.isUndo.equals("1")) {
					ToastUtil.toastWorning(getActivity(),
							"该待办请在PC上处理！");
				} else {
					ToastUtil.toastWorning(getActivity(),
							"该已办请在PC上处理！");
				}
			} else {
				// "-1" warns and then opens the detail screen anyway, and other values open it
				// without a warning.
				if (h.CanHanle.equalsIgnoreCase("-1")) {
					if (h.isUndo.equals("1")) {
						ToastUtil.toastWorning(getActivity(),
								"该待办请在PC上处理！");
					} else {
						ToastUtil.toastWorning(getActivity(),
								"该已办请在PC上处理！");
					}
				}
				Intent intent = new Intent(getActivity(),
						EAD_TodoDetail_Activity.class);
				intent.putExtra("FileType", h.FileType);
				intent.putExtra("MessageItemGuid", h.MessageItemGuid);
				intent.putExtra("TodoType", h.isUndo.equals("1") ? "待办" : "已办");
				intent.putExtra("CanHanle", h.CanHanle);
				intent.putExtra("ItemTitle", h.Title);
				// Starting from the fragment routes the result back to this fragment's
				// onActivityResult.
				startActivityForResult(intent, 1);
			}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only DEAL_SUCCESS reloads from page 1 without a dialog, whatever the request code.
		if (resultCode == EAD_TodoNextStep_Activity.DEAL_SUCCESS) {
			PageIndex = 1;
			documentdata.clear();
			adapter.notifyDataSetChanged();
			getTodoList(false);
		}
	}
}
