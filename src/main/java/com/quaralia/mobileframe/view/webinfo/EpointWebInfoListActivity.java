/*
 * Shows a paged, searchable list of info items for the category named by the "categoryguid" extra.
 * Pull-down checks for newer items and pull-up loads the next page. Every request goes through
 * getData, and results come back through refreshMain under one of two task ids. Id 1 appends a
 * page to the shared list, while id 2 puts only items newer than the current first row at the top.
 * CurrentPageIndex and KeyWord are shared by both gestures, by searches and by the refresh that
 * runs after returning from the detail screen.
 */
package com.quaralia.mobileframe.view.webinfo;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quaralia.androidmobile.bizlogic.webinfo.model.InfoListModel;
import com.quaralia.androidmobile.core.date.DateUtil;
import com.quaralia.androidmobile.v5.webinfo.WebInfo_GetView_Task;
import com.quaralia.mobileframe.R;
import com.quaralia.mobileframe.view.EpointPhoneActivity5;
import com.quaralia.mobileframe.view.commonview.PullToRefreshBase;
import com.quaralia.mobileframe.view.commonview.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EpointWebInfoListActivity extends EpointPhoneActivity5
		implements AdapterView.OnItemClickListener {
	ListView lv;
	private PullToRefreshListView mPullListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addSubContentView(R.layout.ead_webinfo_list_activity);
		mPullListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
		mPullListView.setPullLoadEnabled(true);
		registerSearchBar();
		lv = mPullListView.getRefreshableView();
		lv.setOnItemClickListener(this);
		// adapter is set by a field initializer, so it already exists here even though it is
		// declared below onCreate.
		lv.setAdapter(adapter);
		getData(CurrentPageIndex, pagesize, "", getWebinfoListTaskId, true);
		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Always asks for page 1 under the refresh id, so the result is merged at the top
				// and the page counter is left alone.
				getData(1, pagesize, KeyWord, refreshWebInfoListTaskId, false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The counter moves before the request is sent; refreshMain steps it back if the
				// load fails.
				getData(++CurrentPageIndex, pagesize, KeyWord, getWebinfoListTaskId, false);
			}
		});
	}

	public static final int getWebinfoListTaskId = 1;
	public static final int refreshWebInfoListTaskId = 2;
	List<InfoListModel> list = new ArrayList<InfoListModel>();
	LstAdapter adapter = new LstAdapter();
	int CurrentPageIndex = 1;
	/**
	 * Also the end-of-data test, because a page shorter than this turns pull-up loading off.
	 */
	int pagesize = 20;
	/**
	 * Kept so that both pull gestures repeat the last search.
	 */
	String KeyWord = "";

	public void getData(int index, int size, String _keyWord, int taskId, boolean progress) {
		HashMap<String, Object> params = getTaskParams();
		params.put("CurrentPageIndex", index + "");
		params.put("PageSize", size + "");
		params.put("KeyWord", _keyWord);
		params.put("CategoryGuid", getIntent().getStringExtra("categoryguid"));
		new WebInfo_GetView_Task(this, params, taskId, progress);
	}

	@Override
	public void searchAction(String keyWord) {
		super.searchAction(keyWord);
		// The list is emptied first so the new search's first page replaces the old results
		// instead of extending them.
		list.clear();
		adapter.notifyDataSetChanged();
		KeyWord = keyWord;
		CurrentPageIndex = 1;
		getData(CurrentPageIndex, pagesize, keyWord, getWebinfoListTaskId, true);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void refreshMain(int taskId, Object obj) {
		super.refreshMain(taskId, obj);
		switch (taskId) {
		case getWebinfoListTaskId:
			if (checkTaskMsg(obj)) {
				List<InfoListModel> listtemp = (List<InfoListModel>) getTaskData(obj);
				for (InfoListModel m : listtemp) {
					list.add(m);
				}
				// For example, a page of 20 items keeps pull-up on, while a page of 7 means the
				// last page was reached.
				if (listtemp.size() < pagesize) {
					mPullListView.setHasMoreData(false);
				} else {
					mPullListView.setHasMoreData(true);
				}
				adapter.notifyDataSetChanged();
				mPullListView.setLastUpdatedLabel(DateUtil.getListUpdateStr());
			} else if (CurrentPageIndex > 1) {
				CurrentPageIndex--;// 加载更多失败，页码退回
			}
			// Both pull states are ended whichever gesture started the request, and whether or not
			// it succeeded.
			mPullListView.onPullDownRefreshComplete();
			mPullListView.onPullUpRefreshComplete();
			break;
		case refreshWebInfoListTaskId:
			if (checkTaskMsg(obj)) {
				List<InfoListModel> listData = (List<InfoListModel>) getTaskData(obj);
				// collect the items newer than the current first item
				List<InfoListModel> enableData = new ArrayList<InfoListModel>();
				for (InfoListModel m : listData) {
					// The list is not changed inside this loop, so every pass compares against the
					// same first row. On an empty list the guid is null, equals returns false and
					// all items are kept.
					InfoListModel om = list.isEmpty() ? null : list.get(0);
					String firstInfoGuid = om == null ? null : om.InfoGuid;
					if (m.InfoGuid.equals(firstInfoGuid)) {
						break;
					} else {
						enableData.add(m);
					}
				}
				// For example, with first row B and fetched X, Y, B, only X and Y are new. When
				// all 20 fetched items are new, none of them meets the old first row, so this page
				// replaces the list and paging restarts at 1.
				if (enableData.size() == pagesize) {
					list = enableData;
					CurrentPageIndex = 1;
					mPullListView.setHasMoreData(true);
				} else {
					// Inserting at index 0 from the end keeps server order: Y goes in first, then
					// X before it, giving X, Y, B.
					for (int i = enableData.size() - 1; i >= 0; i--) {
						InfoListModel sm = enableData.get(i);
						list.add(0, sm);
					}
				}
				adapter.notifyDataSetChanged();
				mPullListView.setLastUpdatedLabel(DateUtil.getListUpdateStr());
			}
			mPullListView.onPullDownRefreshComplete();
			mPullListView.onPullUpRefreshComplete();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		InfoListModel om = list.get(position);
		// Marking the row read locally makes it redraw without the unread marker once the adapter
		// is notified.
		om.IsRead = "1";
		list.set(position, om);
		Intent intent = new Intent(this, EAD_WebInfoDetail_Activity.class);
		intent.putExtra("viewtitle", "信息详情");
		intent.putExtra("InfoGuid", om.InfoGuid);
		intent.putExtra("CategoryGuid",
				getIntent().getStringExtra("categoryguid"));
		startActivityForResult(intent, 1001);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1001) {
			switch (resultCode) {
			case RESULT_OK:
				// On RESULT_OK the rows are redrawn to show the read state, and a page-1 refresh
				// picks up any newer items.
				adapter.notifyDataSetChanged();
				getData(1, pagesize, KeyWord, refreshWebInfoListTaskId, false);
				break;
			default:
				break;
			}
		}
	}

	class LstAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater mInflater = LayoutInflater.from(getContext());
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.ead_webinfo_list_adapter, null);
				holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
				holder.tvFeedback = (TextView) convertView.findViewById(R.id.tvFeedBack);
				holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
				holder.ivUnread = (ImageView) convertView.findViewById(R.id.ivUnread);
				holder.ivAttach = (ImageView) convertView.findViewById(R.id.ivAttach);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			InfoListModel item = list.get(position);
			holder.tvTitle.setText(item.txtTitle);
			// Only the part of PostDate before the first space is shown.
			holder.tvTime.setText(item.PostDate.split(" ")[0]);
			// Only "0" counts as unread and gives a visible marker with a red title; any other
			// value shows as read.
			if (item.IsRead.equals("0")) {
				holder.ivUnread.setVisibility(View.VISIBLE);
				holder.tvTitle.setTextColor(getResources().getColor(R.color.red));
			} else {
				holder.ivUnread.setVisibility(View.GONE);
				holder.tvTitle.setTextColor(getResources().getColor(R.color.black));
			}
			if(item.HasAttach.equals("0")){
				holder.ivAttach.setVisibility(View.GONE);
			}else{
				holder.ivAttach.setVisibility(View.VISIBLE);
			}

			// FeedBackCount must be a numeric string for parseInt. A positive count is shown with
			// a suffix; otherwise the row shows the poster's name.
			if (Integer.parseInt(item.FeedBackCount) > 0) {
				holder.tvFeedback
						.setText(item.FeedBackCount + "条回复");
			} else {
				holder.tvFeedback.setText(item.PostUserName);
			}
			return convertView;
		}

		public class ViewHolder {
			public TextView tvTitle;
			public TextView tvTime;
			public TextView tvFeedback;
			public ImageView ivUnread;
			public ImageView ivAttach;
		}

	}

}
