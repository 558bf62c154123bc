/*
 * A person picker screen that lists rows as maps with the keys "info", "name", "dp" and "guid",
 * where an info of "部门" marks a department and any other value marks a person. Rows come either
 * from a transactor list passed in the intent, which replaces browsing, or from the department
 * tree, address-book tasks and keyword search. The adapter reads the shared mData and the
 * selection lists directly, so each change is followed by notifyDataSetChanged. Selection lives in
 * three index-aligned lists that the top-right button reports to chooseCallBack.
 */
package com.quaralia.mobileframe.view.personchoose;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaralia.androidmobile.bizlogic.dbservice.DBFrameUtil;
import com.quaralia.androidmobile.core.control.AlertUtil;
import com.quaralia.androidmobile.core.control.ToastUtil;
import com.quaralia.androidmobile.v5.application.ApplicationUtils;
import com.quaralia.androidmobile.v5.contacts.task.Task_Contacts_Search;
import com.quaralia.androidmobile.v5.personchoose.task.Task_EpointGetAddressBook;
import com.quaralia.androidmobile.v5.personchoose.task.Task_EpointGetAddressBookGroup;
import com.quaralia.androidmobile.v5.todo.model.TransactorModel;
import com.quaralia.mobileframe.R;
import com.quaralia.mobileframe.view.EpointPhoneActivity5;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Serves as both the click listener for the bars and the item listener for the list, and receives
 * async task results in refreshMain.
 */
public class EAD_PersonChoose_Activity extends EpointPhoneActivity5 implements AdapterView.OnItemClickListener {
	/**
	 * Reads mData by position, so every replacement of mData must be followed by
	 * notifyDataSetChanged.
	 */
	private MyAdapter mAdapter;
	/**
	 * Task ids that tell refreshMain which request finished.
	 */
	public static final int SEARCH_TASKID = 1;
	public static final int GET_MY_ADDRESS_GROUP_TASKID = 2;
	public static final int GET_MY_ADDRESS_OBJECT_TASKID = 3;// 我的地址薄
	/**
	 * Rows currently shown; a department row shows no checkbox and tapping it opens that
	 * department instead of toggling a selection.
	 */
	private List<Map<String, Object>> mData;
	TextView tvBack;
	TextView tvCheckAll;
	TextView tvCheckAll2;
	TextView tvClear;
	TextView tvClear2;
	ImageView ivOperator;
	ListView listView;
	TextView tvChecked;
	/**
	 * Index i of the guid, name and dp lists always describes the same person, so every add and
	 * remove touches all three at the same index.
	 */
	private ArrayList<String> checkUserGuidList;
	private ArrayList<String> checkUserNameList;
	private ArrayList<String> checkUserDpList;
	/**
	 * Maps each guid checked on this screen to its full row, so getCheckedData can reuse it
	 * instead of building a new one.
	 */
	private Map<String, Map<String, Object>> userGuidKeyAndMapValue = new HashMap<String, Map<String, Object>>();
	/**
	 * Stack of department guids entered by drilling down; the last element is the department now
	 * shown.
	 */
	private ArrayList<String> backflaglist;

	public static final String GUID_LIST = "GUID_LIST";
	public static final String NAME_LIST = "NAME_LIST";
	public static final String DP_LIST = "DP_LIST";
	// 最大可勾选范围，默认为0，即没有限制
	int maxCount;
	ArrayList<TransactorModel> transctorList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate so the theme is in place before the base class sets up its
		// views.
		if (ApplicationUtils.isPhone()) {
			setTheme(android.R.style.Theme_Holo_Light);
		}
		super.onCreate(savedInstanceState);

		setTopbarTitle("人员选择");
		addSubContentView(R.layout.ead_personchoose_activity);
		tvBack = (TextView) findViewById(R.id.ead_personchoose_activity_back_tv);
		tvCheckAll = (TextView) findViewById(R.id.ead_personchoose_activity_checkall_tv);
		tvClear = (TextView) findViewById(R.id.ead_personchoose_activity_clear_tv);
		ivOperator = (ImageView) findViewById(R.id.ead_personchoose_activity_opterator_iv);
		listView = (ListView) findViewById(R.id.ead_personchoose_activity_listview);
		tvChecked = (TextView) findViewById(R.id.ead_personchoose_activity_bar2_checked_tv);
		tvCheckAll2 = (TextView) findViewById(R.id.ead_personchoose_activity_bar2_checkall_tv);
		tvClear2 = (TextView) findViewById(R.id.ead_personchoose_activity_bar2_clear_tv);

		tvBack.setOnClickListener(this);
		tvCheckAll.setOnClickListener(this);
		tvClear.setOnClickListener(this);
		ivOperator.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		tvChecked.setOnClickListener(this);
		tvCheckAll2.setOnClickListener(this);
		tvClear2.setOnClickListener(this);
		registerSearchBar();

		// The name and dp lists are expected whenever GUID_LIST is given, since they are read by
		// the same index.
		checkUserGuidList = getIntent().getStringArrayListExtra(GUID_LIST);
		checkUserNameList = getIntent().getStringArrayListExtra(NAME_LIST);
		checkUserDpList = getIntent().getStringArrayListExtra(DP_LIST);
		String max = getIntent().getStringExtra("maxCount");
		// Only a digit string is accepted: null gives 0 (no limit), "5" gives 5, and "abc" shows a
		// toast and calls finish.
		Pattern pattern = Pattern.compile("[0-9]+");
		if (max == null) {
			maxCount = 0;
		} else if (!pattern.matcher(max).matches()) {
			ToastUtil.toastShort(this, "接口TransactorAllowMaxCount字段不能为空!");
			finish();
		} else {
			maxCount = Integer.parseInt(max);
		}
		if (checkUserGuidList == null) {
			checkUserGuidList = new ArrayList<String>();
			checkUserNameList = new ArrayList<String>();
			checkUserDpList = new ArrayList<String>();
		}

		// 获取可选处理人列表
		transctorList = (ArrayList<TransactorModel>) getIntent().getSerializableExtra("TransctorUserList");
		// In transactor mode the search box and first bar are hidden, the second bar is shown and
		// the list is laid out below it.
		if (transctorList != null && transctorList.size() > 0) {
			findViewById(R.id.ead_personchoose_activity_search).setVisibility(android.view.View.GONE);// 隐藏搜索框
			findViewById(R.id.ead_personchoose_activity_bar).setVisibility(android.view.View.GONE);
			findViewById(R.id.ead_personchoose_activity_bar2).setVisibility(android.view.View.VISIBLE);
			RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) listView.getLayoutParams();
			layout.addRule(RelativeLayout.BELOW, R.id.ead_personchoose_activity_bar2);
			getTransactorData();
		} else {
			// An empty guid is also what the "所有部门" menu entry and backLogic use to return to the
			// top level.
			mData = getData("");
		}
		mAdapter = new MyAdapter(this);
		listView.setAdapter(mAdapter);
		backflaglist = new ArrayList<String>();
		// The top-right text doubles as the confirm button and shows the selected count, for
		// example "确定(3)".
		getTvTopBarRight().setText("确定(" + checkUserGuidList.size() + ")");
		getTvTopBarRight().setVisibility(View.VISIBLE);
		getTvTopBarRight().setOnClickListener(this);
	}

	// 构造mData
	private void getTransactorData() {
		// Each transactor becomes a person row with the fixed dp label "可选处理人", so it gets a
		// checkbox and tapping it toggles selection.
		mData = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < transctorList.size(); i++) {
			TransactorModel tm = transctorList.get(i);
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("name", tm.DisplayName);
			map.put("guid", tm.UserGuid);
			map.put("dp", "可选处理人");// 构造一个部门信息
			map.put("info", "人员");
			mData.add(map);
		}
	}

	/**
	 * Passes 0 and the department guid to DBFrameUtil.getRootDeptMapReturn and returns its rows
	 * unchanged.
	 */
	private List<Map<String, Object>> getData(String guid) {
		List<Map<String, Object>> list = DBFrameUtil.getRootDeptMapReturn(0, guid);
		return list;
	}

	/**
	 * Returns the selected people in selection order; preselected guids from the intent get a row
	 * built from the name and dp lists at the same index.
	 */
	private List<Map<String, Object>> getCheckedData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < checkUserGuidList.size(); i++) {
			String guid = checkUserGuidList.get(i);
			if (userGuidKeyAndMapValue.get(guid) == null) {
				HashMap<String, Object> m = new HashMap<String, Object>();
				m.put("info", "人员");
				m.put("name", checkUserNameList.get(i));
				m.put("dp", checkUserDpList.get(i));
				m.put("guid", guid);
				list.add(m);
			} else {
				list.add(userGuidKeyAndMapValue.get(guid));
			}

		}
		return list;
	}

	@Override
	public void searchAction(String keyWord) {
		// The local search starts before the base class handles the keyword.
		search(keyWord);
		super.searchAction(keyWord);
	}

	private void search(String key) {
		// An empty keyword only shows a warning; otherwise the search task runs and its rows
		// arrive in refreshMain under SEARCH_TASKID.
		if (key.length() < 0 || key.equals("")) {
			ToastUtil.toastWorning(this, "关键字不为空!");
		} else {
			Map<String, Object> params = getTaskParams();
			params.put("key", key);
			new Task_Contacts_Search(this, params, SEARCH_TASKID, true);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void refreshMain(int taskId, Object obj) {
		super.refreshMain(taskId, obj);
		// Each task result is a list whose element at index 2 holds the row maps; all three task
		// ids take it as the new mData.
		List<Object> list = (List<Object>) obj;
		switch (taskId) {
		case SEARCH_TASKID:
			mData = (List<Map<String, Object>>) list.get(2);
			mAdapter.notifyDataSetChanged();
			break;
		case GET_MY_ADDRESS_GROUP_TASKID:

			mData = (List<Map<String, Object>>) list.get(2);
			mAdapter.notifyDataSetChanged();
			break;
		case GET_MY_ADDRESS_OBJECT_TASKID:
			mData = (List<Map<String, Object>>) list.get(2);
			mAdapter.notifyDataSetChanged();
			break;
		default:
			break;

		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == tvBack) {
			backLogic();
		} else if (v == tvCheckAll || v == tvCheckAll2) {
			checkAllUser();
		} else if (v == tvClear) {
			// Clears the selection and also empties the visible list.
			checkUserGuidList.clear();
			checkUserNameList.clear();
			checkUserDpList.clear();
			userGuidKeyAndMapValue.clear();
			getTvTopBarRight().setText("确定(" + checkUserGuidList.size() + ")");
			mData.clear();
			mAdapter.notifyDataSetChanged();
		} else if (v == tvClear2) {
			// Same as tvClear, but rebuilds the transactor rows so the list stays filled.
			checkUserGuidList.clear();
			checkUserNameList.clear();
			checkUserDpList.clear();
			userGuidKeyAndMapValue.clear();
			getTvTopBarRight().setText("确定(" + checkUserGuidList.size() + ")");
			mData.clear();
			getTransactorData();
			mAdapter.notifyDataSetChanged();
		} else if (v == tvChecked) {
			mData = getCheckedData();
			mAdapter.notifyDataSetChanged();
		} else if (v == ivOperator) {
			// Menu index 0 reloads the top level and resets the drill-down stack, 1 loads the
			// user's own department, 2 fetches address-book groups asynchronously and 3 shows the
			// selected people.
			String[] args = { "所有部门", "我的部门", "我的地址薄", "已选人员" };
			AlertUtil.showAlertMenu(getContext(), "操作", args, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == 0) {
						backflaglist.clear();
						tvBack.setVisibility(View.VISIBLE);
						mData = getData("");
						mAdapter.notifyDataSetChanged();
					} else if (which == 1) {
						tvBack.setVisibility(View.INVISIBLE);
						// Looks up the current user by the configured "userguid" and takes that
						// user's "ouguid" as the department to list.
						String ouguid = DBFrameUtil.getUserDetailByUserguid(DBFrameUtil.getConfigValue("userguid"))
								.get("ouguid");
						mData = getData(ouguid);
						mAdapter.notifyDataSetChanged();
					} else if (which == 2) {
						new Task_EpointGetAddressBookGroup(EAD_PersonChoose_Activity.this, getTaskParams(),
								GET_MY_ADDRESS_GROUP_TASKID, true);
					} else if (which == 3) {
						tvBack.setVisibility(View.INVISIBLE);
						mData = getCheckedData();
						mAdapter.notifyDataSetChanged();
					}

				}
			});
		} else if (v == getTvTopBarRight()) {
			// 构造guid、name格式化字符串
			StringBuffer names = new StringBuffer();
			StringBuffer guids = new StringBuffer();
			// Builds semicolon-terminated strings, for example guids a and b give "a;b;".
			for (int i = 0; i < checkUserGuidList.size(); i++) {
				guids.append(checkUserGuidList.get(i)).append(";");
				names.append(checkUserNameList.get(i)).append(";");
			}
			// A maxCount of 0 means no limit; with maxCount 2 and three selected, a toast is shown
			// and nothing is returned.
			if (checkUserGuidList.size() > maxCount && maxCount != 0) {
				ToastUtil.toastLong(getContext(), "选择的人员数量不能超过" + maxCount);
				return;
			}
			// The activity only finishes when chooseCallBack is set.
			if (chooseCallBack != null) {
				chooseCallBack.onCheckUsers(chooseTag, checkUserGuidList, guids.toString(), checkUserNameList,
						names.toString(), checkUserDpList);
				finish();
			}
		}
	}

	/**
	 * Adds every person row now shown that is not already selected, skips department rows, then
	 * refreshes the count and checkboxes.
	 */
	private void checkAllUser() {
		for (Map<String, Object> m : mData) {
			if (!m.get("info").toString().equals("部门")) {
				String guid = m.get("guid").toString();
				String name = m.get("name").toString();
				String dp = m.get("dp").toString();
				if ((!checkUserGuidList.contains(guid))) {
					userGuidKeyAndMapValue.put(guid, m);
					checkUserGuidList.add(guid);
					checkUserNameList.add(name);
					checkUserDpList.add(dp);
				}
			}
		}
		getTvTopBarRight().setText("确定(" + checkUserGuidList.size() + ")");
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * With stack [A, B] it reloads A and pops B; with one entry it reloads the top level; with an
	 * empty stack nothing happens.
	 */
	public void backLogic() {
		if (backflaglist.size() != 0) {
			if (backflaglist.size() == 1) {
				mData = getData("");
				mAdapter.notifyDataSetChanged();
			} else {
				mData = getData(backflaglist.get(backflaglist.size() - 2));
				mAdapter.notifyDataSetChanged();
			}
		}
		if (backflaglist.size() > 0) {
			backflaglist.remove(backflaglist.size() - 1);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A row whose dp is "我的地址簿" is fetched by group guid as an address-book group; any other
		// department is pushed on the stack and loaded at once.
		if (mData.get(position).get("info").equals("部门")) {
			String dp = mData.get(position).get("dp").toString();
			if ("我的地址簿".equals(dp)) {
				HashMap<String, Object> map = getTaskParams();
				map.put("groupGuid", mData.get(position).get("guid").toString());
				new Task_EpointGetAddressBook(this, map, GET_MY_ADDRESS_OBJECT_TASKID, true);
			} else {
				backflaglist.add(mData.get(position).get("guid").toString());
				mData = getData(mData.get(position).get("guid").toString());
				mAdapter.notifyDataSetChanged();
			}
		} else {
			// A person row toggles: it is added to all three lists and the guid map if absent,
			// otherwise removed from them.
			Map<String, Object> m = mData.get(position);
			String guid = m.get("guid").toString();
			String name = m.get("name").toString();
			String dp = m.get("dp").toString();
			if (!checkUserGuidList.contains(guid)) {
				checkUserGuidList.add(guid);
				checkUserNameList.add(name);
				checkUserDpList.add(dp);
				userGuidKeyAndMapValue.put(guid, m);
			} else {
				// 按位置移除，保持三个列表一一对应
				int index = checkUserGuidList.indexOf(guid);
				checkUserGuidList.remove(index);
				userGuidKeyAndMapValue.remove(guid);
				checkUserNameList.remove(index);
				checkUserDpList.remove(index);
			}
			mAdapter.notifyDataSetChanged();
			// Keeps the confirm label's count in step with the selection after each toggle.
			getTvTopBarRight().setText("确定(" + checkUserGuidList.size() + ")");
		}

	}

	/**
	 * getItem and getItemId return null and 0, so the activity looks rows up in mData by position
	 * instead.
	 */
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		/**
		 * Shared across getView calls and reassigned at the start of each one before use.
		 */
		ViewHolder holder = null;

		public MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return mData.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.ead_contacts_listview_adapter, null);
				holder.img = (ImageView) convertView.findViewById(R.id.img);
				holder.name = (TextView) convertView.findViewById(R.id.title);
				holder.info = (TextView) convertView.findViewById(R.id.info);
				holder.cbPerson = (CheckBox) convertView.findViewById(R.id.cbPerson);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String info = mData.get(position).get("info").toString();
			String name = mData.get(position).get("name").toString();
			String dp = mData.get(position).get("dp").toString();
			String guid = mData.get(position).get("guid").toString();
			// Department rows hide the checkbox and dp line; person rows show both, which resets
			// recycled views either way.
			if (info.equals("部门")) {
				holder.cbPerson.setVisibility(View.INVISIBLE);
				holder.img.setBackgroundResource(R.drawable.img_contacts_ou);
				holder.info.setVisibility(View.GONE);
			} else {
				holder.img.setBackgroundResource(R.drawable.img_contacts_user);
				holder.cbPerson.setVisibility(View.VISIBLE);
				holder.info.setVisibility(View.VISIBLE);
			}

			// The check state is recomputed from the selection list on each bind, since a recycled
			// view may carry another row's state.
			if (checkUserGuidList.contains(guid)) {
				holder.cbPerson.setChecked(true);
			} else {
				holder.cbPerson.setChecked(false);
			}
			// The checkbox cannot take taps itself, so a tap reaches onItemClick, which changes
			// the selection and redraws.
			holder.cbPerson.setClickable(false);
			holder.name.setText(name);
			// Shows the department label in orange through Html.fromHtml.
			holder.info.setText(Html.fromHtml("<font color='orange'>" + dp + "</font>"));
			return convertView;
		}

	}

	/**
	 * Holds a row's child views in the convertView tag, so recycled rows skip findViewById.
	 */
	public final class ViewHolder {
		public ImageView img;
		public TextView name;
		public TextView info;
		public CheckBox cbPerson;
	}
}
