/*
 * Shows contacts in two tabs: a department tree read level by level from the local database, and a
 * flat person list fetched by a background task and grouped by initial letter. Department browsing
 * keeps a stack of entered department guids in backflaglist, which onItemClick pushes and
 * backLogic pops. Background tasks report back through refreshMain by task id, which routes search
 * results to the department list and the full user list to the person list. The side letter bar
 * calls OnAlphaChanged, which shows a floating letter overlay and jumps to the first person under
 * that letter using alphaIndexer.
 */
package com.quaralia.mobileframe.view.contacts;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quaralia.androidmobile.bizlogic.dbservice.DBFrameUtil;
import com.quaralia.androidmobile.core.control.ToastUtil;
import com.quaralia.androidmobile.v5.application.ApplicationUtils;
import com.quaralia.androidmobile.v5.contacts.model.ContactModel;
import com.quaralia.androidmobile.v5.contacts.task.Task_Contacts_GetAllUser;
import com.quaralia.androidmobile.v5.contacts.task.Task_Contacts_Search;
import com.quaralia.mobileframe.R;
import com.quaralia.mobileframe.view.EpointSuperFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class EAD_Contacts_Fragment extends EpointSuperFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		EAD_ContactsUser_AlphaView.OnAlphaChangedListener {

	/**
	 * 获取所有联系人taskid
	 */
	public static final int getAllUserTaskID = 2;

	/**
	 * 搜索联系人taskid
	 */
	public static final int searchContactsTaskID = 1;

	/**
	 * Stack of department guids the user has entered, deepest last; its size decides whether the
	 * top-bar back button shows and what backLogic reloads.
	 */
	private ArrayList<String> backflaglist;
	/**
	 * 通讯录主List
	 */
	private ListView mListView;
	/**
	 * Rows of the department list; each map must hold non-null "info", "title", "dp" and "guid"
	 * values, since the adapter and click handler call toString or equals on them.
	 */
	private List<Map<String, Object>> mData;
	private MyAdapter mAdapter;
	/**
	 * 通讯录人员list
	 */
	private ListView userListView;
	/**
	 * Raw rows of the all-user task result; null until the person tab is first opened, which lets
	 * segAction fetch them only once.
	 */
	private List<Map<String, Object>> mUserData;
	/**
	 * Person list built from mUserData, sorted by initial letter; both UserListAdaper and the
	 * person click handler index into it by position.
	 */
	private List<ContactModel> list;
	// 首字母到人员列表位置的索引
	private HashMap<String, Integer> alphaIndexer;
	private EAD_ContactsUser_AlphaView alphaView;
	private TextView overlay;
	/**
	 * Reused Runnable so the pending hide of the overlay can be cancelled and re-posted.
	 */
	private OverlayThread overlayThread;
	private UserListAdaper adapter;
	private WindowManager windowManager;

	private Handler handler = new Handler();

	private PinyinComparator pinyinComparator;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		addSubContentView(R.layout.ead_contacts_activity);

		mListView = (ListView) getActivity().findViewById(R.id.lv);
		userListView = (ListView) getActivity().findViewById(R.id.user_listview);
		pinyinComparator = new PinyinComparator();
		mListView.setOnItemClickListener(this);
		registerSearchBar();
		userListView.setOnItemClickListener(this);
		getTvTopBarRight().setText("上级");
		getTvTopBarRight().setOnClickListener(this);
		getTvTopBarRight().setVisibility(View.GONE);
		getTvTopBarTitle().setClickable(true);
		getTvTopBarTitle().setOnClickListener(this);
		registTopSeg(new String[]{"群组", "人员"});

		backflaglist = new ArrayList<String>();
		mData = getData("");
		mAdapter = new MyAdapter(getActivity());
		mListView.setAdapter(mAdapter);

		list = new ArrayList<ContactModel>();
		alphaIndexer = new HashMap<String, Integer>();
		overlayThread = new OverlayThread();
		alphaView = (EAD_ContactsUser_AlphaView) getActivity().findViewById(
				R.id.alphaView);
		alphaView.setOnAlphaChangedListener(this);
		initOverlay();
	}

	/**
	 * Tab 0 shows the department list and shows the back button only when inside a department; any
	 * other tab shows the person list and starts the all-user task only if no user data has
	 * arrived yet.
	 */
	@Override
	public void segAction(int checkedId) {
		Log.i("andli", checkedId + "Click");
		if (checkedId == 0) {
			if (backflaglist.size() == 0) {
				getTvTopBarRight().setVisibility(View.GONE);
			} else {
				getTvTopBarRight().setVisibility(View.VISIBLE);
			}
			mListView.setVisibility(View.VISIBLE);
			userListView.setVisibility(View.GONE);
		} else {
			if (mUserData==null||mUserData.size()==0) {
				Map<String, Object> params = getTaskParams();
				new Task_Contacts_GetAllUser(this, params,
						EAD_Contacts_Fragment.getAllUserTaskID, true);
			}
			getTvTopBarRight().setVisibility(View.GONE);
			mListView.setVisibility(View.GONE);
			userListView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onResume() {

		super.onResume();
	}

	/**
	 * The overlay was added straight to the window manager, so it must be removed here; any
	 * failure is only logged so the view teardown still runs.
	 */
	@Override
	public void onDestroyView() {
		try {
			windowManager.removeViewImmediate(overlay);
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onDestroyView();
	}

	/**
	 * Task results arrive here tagged with the id passed when the task was created.
	 */
	@Override
	public void refreshMain(int taskID, Object obj) {
		super.refreshMain(taskID, obj);
		switch (taskID) {
		case searchContactsTaskID:
			dealSearchContactsTask(obj);
			break;
		case getAllUserTaskID:
			dealGetAllUserTask(obj);
			break;
		default:
			break;
		}

	}

	/**
	 * 获取通讯录列表数据回调逻辑
	 * 
	 * @param obj
	 */
	@SuppressWarnings("unchecked")
	private void dealGetAllUserTask(Object obj) {
		// The task result is a list whose element at index 2 holds the user rows; each row needs
		// non-null "title", "mobile", "namepyshou" and "guid" values.
		mUserData = (List<Map<String, Object>>) ((List<Object>) obj).get(2);
		list.clear();
		int size = mUserData.size();
		for (int j = 0; j < size; j++) {
			ContactModel info = new ContactModel();
			info.setNAME(mUserData.get(j).get("title").toString());
			info.setPhoneNumber(formatNumber(mUserData.get(j).get("mobile")
					.toString()));
			info.setAlpha(formatAlpha(mUserData.get(j).get("namepyshou")
					.toString()));
			info.setUserguid(mUserData.get(j).get("guid").toString());
			list.add(info);
		}
		// Logs up to the first 20 entries before and after sorting.
		for (int j = 0; j < 20 && j < list.size(); j++) {
			ContactModel info = list.get(j);
			Log.i("andli", info.alpha + "  " + info.NAME + "  "
					+ info.PhoneNumber);
		}
		Log.i("andli", "=================================================");
		// Sorting by name and then by letter leaves the list grouped by letter with names ordered
		// inside each group, because Collections.sort is stable and keeps the name order for equal
		// letters.
		Collections.sort(list, new PinyinComparator());
		Collections.sort(list, new PinyinComparator2());

		for (int j = 0; j < 20 && j < list.size(); j++) {
			ContactModel info = list.get(j);
			Log.i("andli", info.alpha + "  " + info.NAME + "  "
					+ info.PhoneNumber);
		}
		// With no users the adapter is never attached, so the person list stays as it was.
		if (list.size() > 0) {
			setAdapter();
		}

	}

	/**
	 * 搜索返回回调
	 * 
	 * @param obj
	 */
	@SuppressWarnings("unchecked")
	private void dealSearchContactsTask(Object obj) {
		// Search results replace the department rows and the department list is shown, so a later
		// department click navigates from a result row.
		if (checkTaskMsg(obj)) {
			mData = (List<Map<String, Object>>) ((List<Object>) obj).get(2);
			mListView.setAdapter(mAdapter);
			mAdapter.notifyDataSetChanged();
			mListView.setVisibility(View.VISIBLE);
			userListView.setVisibility(View.GONE);
		}
	}

	private List<Map<String, Object>> getData(String guid) {
		List<Map<String, Object>> list = DBFrameUtil.getRootDeptMapReturn(0,
				guid);
		return list;
	}

	/**
	 * 根据组织机构GUID返回组织机构名称
	 * 
	 * @return
	 */
	private String getNameByGuid(String guid) {
		String s = DBFrameUtil.getNameByGuid(guid);
		return s;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (parent.getId() == mListView.getId()) {
			// A department row pushes its guid and loads its children in place; a person row opens
			// the detail screen, with a separate activity when the device is not a phone.
			if (mData.get(position).get("info").equals("部门")) {
				backflaglist.add(mData.get(position).get("guid").toString());
				mData = getData(mData.get(position).get("guid").toString());
				mAdapter.notifyDataSetChanged();
			} else {
				if (!ApplicationUtils.isPhone()) {
					Intent intent = new Intent(getActivity(),
							EAD_Contacts_Detail_Pad_Activity.class);
					intent.putExtra("userguid", mData.get(position).get("guid")
							.toString());
					intent.putExtra("viewtitle", "通讯录详情");
					startActivity(intent);

				} else {
					Intent intent = new Intent(getActivity(),
							EAD_Contacts_Detail_Activity.class);
					intent.putExtra("userguid", mData.get(position).get("guid")
							.toString());
					intent.putExtra("viewtitle", "通讯录详情");
					startActivity(intent);
				}
			}
			Log.i("andli", "backflaglist.size=" + backflaglist.size());
			// Recomputed after every department-list click so the back button appears once the
			// user is one level deep.
			if (backflaglist.size() == 0) {
				getTvTopBarRight().setVisibility(View.GONE);
			} else {
				getTvTopBarRight().setVisibility(View.VISIBLE);
			}
		} else if (parent.getId() == userListView.getId()) {
			// Positions here index the sorted person list, which matches the rows UserListAdaper
			// draws.
			Intent intent = new Intent(getActivity(),
					EAD_Contacts_Detail_Activity.class);
			intent.putExtra("userguid", list.get(position).getUserguid());
			intent.putExtra("viewtitle", "通讯录详情");
			startActivity(intent);
		}
	}

	/**
	 * 返回事件
	 */
	public void backLogic() {
		// Loads the parent of the current level before popping: with stack [A, B] it loads A's
		// children and leaves [A]; with [A] it reloads the top level and leaves it empty; with an
		// empty stack the activity closes.
		if (backflaglist.size() == 0) {
			getActivity().finish();
		} else if (backflaglist.size() == 1) {
			getTvTopBarRight().setVisibility(View.GONE);
			mData = getData("");
			mAdapter.notifyDataSetChanged();
		} else {
			getTvTopBarRight().setVisibility(View.VISIBLE);
			mData = getData(backflaglist.get(backflaglist.size() - 2));
			mAdapter.notifyDataSetChanged();
		}
		// The pop happens after the reload because the else branch reads the second-to-last entry.
		if (backflaglist.size() > 0) {
			backflaglist.remove(backflaglist.size() - 1);
		}
	}

	private void search(String s) {
		// Only a non-empty keyword starts the search task; an empty one shows a warning toast.
		if (s.length() >= 0 && !s.equals("")) {
			Map<String, Object> params = getTaskParams();
			params.put("key", s);
			new Task_Contacts_Search(this, params, searchContactsTaskID, true);
		} else {
			ToastUtil.toastWorning(getActivity(), "关键字不为空!");
		}

	}

	public class MyAdapter extends BaseAdapter {
		ViewHolder holder = null;
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mData.size();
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
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.ead_contacts_listview_adapter, null);
				holder.img = (ImageView) convertView.findViewById(R.id.img);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.info = (TextView) convertView.findViewById(R.id.info);
				holder.cbPerson = (CheckBox) convertView.findViewById(R.id.cbPerson);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Rows marked "部门" are departments: they get the department icon and hide the orange
			// "dp" text, while person rows show it.
			String leixing = mData.get(position).get("info").toString();
			String title = mData.get(position).get("title").toString();
			String dp = mData.get(position).get("dp").toString();

			if (leixing.equals("部门")) {
				holder.cbPerson.setVisibility(View.INVISIBLE);
				holder.img.setBackgroundResource(R.drawable.img_contacts_ou);
				holder.info.setVisibility(View.GONE);
			} else {
				holder.img.setBackgroundResource(R.drawable.img_contacts_user);
				holder.cbPerson.setVisibility(View.GONE);
				holder.info.setVisibility(View.VISIBLE);
			}
			holder.title.setText(title);
			holder.info.setText(Html.fromHtml("<font color='" + "orange"
					+ "'>" + dp + "</font>"));
			return convertView;
		}

	}

	public final class ViewHolder {
		public ImageView img;
		public TextView title;
		public TextView info;
		public CheckBox cbPerson;
	}

	private class UserListAdaper extends BaseAdapter {

		private LayoutInflater inflater;

		/**
		 * Builds alphaIndexer from the sorted list, mapping each letter to the position where its
		 * run starts; letters [#, A, A, B] give {#: 0, A: 1, B: 3}. The " " placeholder never
		 * equals a formatAlpha result, so row 0 always starts a run.
		 */
		public UserListAdaper() {
			inflater = LayoutInflater.from(getActivity());
			for (int i = 0; i < list.size(); i++) {
				String currentStr = list.get(i).getAlpha();
				String previousStr = (i - 1) >= 0 ? list.get(i - 1).getAlpha()
						: " ";
				if (!previousStr.equals(currentStr)) {
					String name = list.get(i).getAlpha();
					alphaIndexer.put(name, i);

				}
			}

		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			UserViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.ead_contactsuser_listitem_adapter, null);
				holder = new UserViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (UserViewHolder) convertView.getTag();
			}
			ContactModel contactModel = list.get(position);
			holder.name.setText(contactModel.getNAME());
			holder.number.setText(contactModel.getPhoneNumber());
			// A letter header is shown only on the first row of each letter run, using the same
			// comparison as the constructor.
			String currentStr = list.get(position).getAlpha();
			String previousStr = (position - 1) >= 0 ? list.get(position - 1)
					.getAlpha() : " ";
			if (!previousStr.equals(currentStr)) {
				holder.alpha.setVisibility(View.VISIBLE);
				holder.alpha.setText(currentStr);
			} else {
				holder.alpha.setVisibility(View.GONE);
			}
			return convertView;

		}
	}

	/**
	 * Posted with a delay to hide the letter overlay after the user stops changing letters.
	 */
	private class OverlayThread implements Runnable {

		@Override
		public void run() {
			overlay.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == getTvTopBarRight()) {
			backLogic();
		}

		super.onClick(v);
	}

	@Override
	public void searchAction(String str) {
		search(str);
		super.searchAction(str);
	}

	private void initOverlay() {
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		overlay = (TextView) inflater.inflate(
				R.layout.ead_contactsuser_overlay, null);
		overlay.setVisibility(View.INVISIBLE);
		// The overlay is neither touchable nor focusable, so touches and key input pass through to
		// the views beneath it.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		windowManager = (WindowManager) getActivity().getSystemService(
				Context.WINDOW_SERVICE);
		windowManager.addView(overlay, lp);

	}

	/**
	 * 
	 * @功能描述：格式化电话号码，去掉"-"及+86、17951等前缀
	 *
	 * @param phone
	 * @return
	 *
	 */
	public static String formatNumber(String phone) {
		// Null or empty input returns null; otherwise hyphens are removed and at most one known
		// prefix is stripped: "+86-138-0000-0000" becomes "+8613800000000" and then "13800000000".
		if (phone == null || phone.length() == 0) {
			return null;
		}
		phone = phone.replaceAll("-", "");
		String returnstr = phone;
		if (phone.startsWith("+86")) {
			returnstr = phone.substring(3, phone.length());
		} else if (phone.startsWith("17951")) {
			returnstr = phone.substring(5, phone.length());
		} else if (phone.startsWith("12593")) {
			returnstr = phone.substring(5, phone.length());
		} else if (phone.startsWith("17911")) {
			returnstr = phone.substring(5, phone.length());
		} else if (phone.startsWith("17900")) {
			returnstr = phone.substring(5, phone.length());
		}
		return returnstr;

	}

	/**
	 * 
	 * @功能描述：取拼音首字母并转为大写，非字母时返回"#"
	 *
	 * @param str
	 * @return
	 *
	 */
	public static String formatAlpha(String str) {
		if (str == null) {
			return "#";
		} else if (str.trim().length() == 0) {
			return "#";
		} else {
			// Only the first character after trimming counts: "zhang" gives "Z", while " 1abc" or
			// a non-Latin character gives "#".
			char c = str.trim().substring(0, 1).charAt(0);
			Pattern pattern = Pattern.compile("^[A-Za-z]+$");
			if (pattern.matcher(c + "").matches()) {
				return (c + "").toUpperCase();
			} else {
				return "#";
			}
		}
	}

	@Override
	public void OnAlphaChanged(String s, int index) {
		if (s != null && s.trim().length() > 0) {
			overlay.setText(s);
			overlay.setVisibility(View.VISIBLE);
			// Removing the pending hide before posting a new one restarts the 700 ms timer, so the
			// overlay stays visible while letters keep changing.
			handler.removeCallbacks(overlayThread);
			handler.postDelayed(overlayThread, 700);
			// Letters with no matching person are absent from alphaIndexer, so the list position
			// is left unchanged for them.
			if (alphaIndexer.get(s) != null) {
				int position = alphaIndexer.get(s);
				userListView.setSelection(position);
			}

		}
	}

	private final class UserViewHolder {
		TextView name;
		TextView number;
		TextView alpha;

		public UserViewHolder(View view) {
			alpha = (TextView) view.findViewById(R.id.alpha_text);
			name = (TextView) view.findViewById(R.id.name);
			number = (TextView) view.findViewById(R.id.number);

		}

	}

	/**
	 * A new adapter rebuilds the letter index from the current sorted list.
	 */
	private void setAdapter() {
		adapter = new UserListAdaper();
		userListView.setAdapter(adapter);
	}

}
