/*
 * Shows a contacts screen with two tabs: a drill-down list of departments and people read from the
 * local database, and a flat list of all users loaded by a background task and grouped under
 * first-letter headers. Opening a department pushes its guid onto backflaglist and reloads mData,
 * and backLogic pops that stack. Background tasks report back through refreshMain by task id.
 * Search results replace mData, and the all-users result is rebuilt into list. An A–Z side bar
 * uses alphaIndexer, which is filled when the user adapter is built, to jump the list and briefly
 * show the chosen letter in an overlay window.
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
import com.quaralia.androidmobile.core.io.LogUtils;
import com.quaralia.androidmobile.v5.contacts.model.ContactModel;
import com.quaralia.androidmobile.v5.contacts.task.Task_Contacts_GetAllUser;
import com.quaralia.androidmobile.v5.contacts.task.Task_Contacts_Search;
import com.quaralia.mobileframe.R;
import com.quaralia.mobileframe.view.EpointPhoneActivity5;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/*
 * 通讯录
 * 
 */
public class EAD_Contacts_Activity extends EpointPhoneActivity5 implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		EAD_ContactsUser_AlphaView.OnAlphaChangedListener {
	private ListView mListView;
	private ListView userListView;
	/**
	 * Stack of the department guids opened in the group tab, with the newest last. Its size
	 * decides whether the top-bar back button shows, and backLogic reloads the second-to-last
	 * entry as the parent.
	 */
	private ArrayList<String> backflaglist;
	private MyAdapter mAdapter;

	/**
	 * Rows for MyAdapter, read by the keys "info", "title", "dp" and "guid". The field is replaced
	 * as a whole list, so notifyDataSetChanged must follow every replacement.
	 */
	private List<Map<String, Object>> mData;
	/**
	 * Raw rows from the all-users task. It stays null until that task answers, and segAction
	 * fetches again while it is null or empty.
	 */
	private List<Map<String, Object>> mUserData;

	/**
	 * Users for the people tab, sorted so that equal letters sit next to each other.
	 * UserListAdaper relies on this order for its headers and for alphaIndexer.
	 */
	private List<ContactModel> list;
	private UserListAdaper adapter;
	private HashMap<String, Integer> alphaIndexer;// 存放存在的汉语拼音首字母和与之对应的列表位置
	private TextView overlay;// 对话框首字母textview
	private OverlayThread overlayThread;// 显示首字母对话框
	private EAD_ContactsUser_AlphaView alphaView;// A-Z listview
	private WindowManager windowManager;// 窗口管理类
	private PinyinComparator pinyinComparator;
	/**
	 * Created while the activity is being constructed, so posted runnables run on that thread and
	 * can safely hide the overlay view.
	 */
	private Handler handler = new Handler();
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addSubContentView(R.layout.ead_contacts_activity);

		mListView = (ListView) findViewById(R.id.lv);
		userListView = (ListView) findViewById(R.id.user_listview);
		pinyinComparator = new PinyinComparator();
		
		mListView.setOnItemClickListener(this);
		registerSearchBar();

		userListView.setOnItemClickListener(this);

		getTvTopBarRight().setText("上级");
		getTvTopBarRight().setOnClickListener(this);
		// Hidden at start because backflaglist is empty at the root; it only becomes visible once
		// a department has been opened.
		getTvTopBarRight().setVisibility(View.GONE);

		getTvTopBarTitle().setClickable(true);
		getTvTopBarTitle().setOnClickListener(this);

		// Index 0 is the group tab and index 1 is the people tab; segAction receives these
		// indexes.
		this.registTopSeg(new String[] { "群组", "人员" });

		backflaglist = new ArrayList<String>();
		// An empty guid loads the top level, and backLogic uses the same call to return there.
		mData = getData("");
		mAdapter = new MyAdapter(this);
		mListView.setAdapter(mAdapter);

		list = new ArrayList<ContactModel>();
		alphaIndexer = new HashMap<String, Integer>();
		overlayThread = new OverlayThread();

		alphaView = (EAD_ContactsUser_AlphaView) findViewById(R.id.alphaView);
		alphaView.setOnAlphaChangedListener(this);
		// Adds the overlay to the window here. OnAlphaChanged assumes the overlay exists, and
		// onDestroy removes it.
		initOverlay();
	}

	@Override
	public void segAction(int pos) {
		Log.i("andli", pos + "Click");
		if (pos == 0) {
			if (backflaglist.size() == 0)
				getTvTopBarRight().setVisibility(View.GONE);
			else
				getTvTopBarRight().setVisibility(View.VISIBLE);
			mListView.setVisibility(View.VISIBLE);
			userListView.setVisibility(View.GONE);
		} else {
			// Users are fetched only while there is no non-empty result. The rows arrive later
			// through refreshMain, so the tab can be empty when it first appears.
			if (mUserData == null || mUserData.size() == 0) {
				Map<String, Object> params = this.getTaskParams();
				new Task_Contacts_GetAllUser(this, params, getAllUserTaskID,
						true);
			}
			// The back button only walks the department stack, so it stays hidden on the people
			// tab at any depth.
			getTvTopBarRight().setVisibility(View.GONE);
			mListView.setVisibility(View.GONE);
			userListView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		try {
			// The exception is caught and only printed, so super.onDestroy still runs even if
			// windowManager is null or the overlay is not attached.
			windowManager.removeViewImmediate(overlay);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	// 获取所有人员数据
	public static final int getAllUserTaskID = 2;
	// 用于搜索框的键盘搜索
	public static final int searchContactsTaskID = 1;

	@Override
	public void refreshMain(int taskId, Object obj) {
		super.refreshMain(taskId, obj);
		// The ids must match the ones passed to the task constructors; any other id is ignored.
		switch (taskId) {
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

	/*
	 * 方法：dealGetAllUserTask 功能：获取所有人员列表
	 */
	private void dealGetAllUserTask(Object obj) {
		// Index 2 of the task result holds the row maps. Each row needs non-null title, mobile,
		// namepyshou and guid values, because toString is called on each of them.
		mUserData = (List<Map<String, Object>>) ((List<?>) obj).get(2);
		if (null == mUserData || mUserData.size() == 0) {
			LogUtils.Log2Storage("dealGetAllUserTask__mUserData is null or empty");
			return;
		}
		// The list is cleared first, so a repeated answer replaces the users instead of adding to
		// them.
		list.clear();
		for (int i = 0; i < mUserData.size(); i++) {
			ContactModel item = new ContactModel();
			item.setNAME(mUserData.get(i).get("title").toString());
			item.setPhoneNumber(formatNumber(mUserData.get(i).get("mobile")
					.toString()));
			item.setAlpha(formatAlpha(mUserData.get(i).get("namepyshou")
					.toString()));
			item.setUserguid(mUserData.get(i).get("guid").toString());
			list.add(item);
		}
		// Logs the first 20 entries before sorting, and again after, for comparison.
		for (int i = 0; i < 20 && i < list.size(); i++) {
			ContactModel info = list.get(i);
			Log.i("andli", info.alpha + "  " + info.NAME + "  "
					+ info.PhoneNumber);
		}
		Log.i("andli", "=================================================");
		// Collections.sort is stable, so the second sort's comparator sets the main order and the
		// first sort's order only breaks its ties.
		Collections.sort(list, new PinyinComparator());
		Collections.sort(list, new PinyinComparator2());
		for (int i = 0; i < 20 && i < list.size(); i++) {
			ContactModel info = list.get(i);
			Log.i("andli", info.alpha + "  " + info.NAME + "  "
					+ info.PhoneNumber);
		}
		// The adapter is built only when there are users; building it also refills alphaIndexer.
		if (list.size() > 0)
			setAdapter();
	}

	/*
	 * 方法：dealSearchContactsTask 功能：搜索联系人结果展示
	 */
	private void dealSearchContactsTask(Object obj) {
		// If checkTaskMsg rejects the result, the current rows stay as they are.
		if (!checkTaskMsg(obj))
			return;
		mData = (List<Map<String, Object>>) ((List<?>) obj).get(2);
		// Search results are shown in the group list even when the people tab was active;
		// backflaglist is left unchanged.
		mListView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		mListView.setVisibility(View.VISIBLE);
		userListView.setVisibility(View.GONE);
	}

	private List<Map<String, Object>> getData(String guid) {
		List<Map<String, Object>> list = DBFrameUtil
				.getRootDeptMapReturn(0, guid);
		return list;
	}

	private String getNameByGuid(String guid) {
		return DBFrameUtil.getNameByGuid(guid);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (parent.getId() == mListView.getId()) {
			// An "info" value of "部门" marks a department, which is drilled into. Any other row
			// opens the detail screen for its guid.
			if (mData.get(position).get("info").equals("部门")) {
				backflaglist.add(mData.get(position).get("guid").toString());
				mData = getData(mData.get(position).get("guid").toString());
				mAdapter.notifyDataSetChanged();
			} else {
				Intent intent = new Intent(EAD_Contacts_Activity.this,
						EAD_Contacts_Detail_Activity.class);
				intent.putExtra("userguid", mData.get(position).get("guid").toString());
				intent.putExtra("viewtitle", "通讯录详情");
				startActivity(intent);
			}
			Log.i("andli", "backflaglist.size=" + backflaglist.size());
			if (backflaglist.size() == 0)
				getTvTopBarRight().setVisibility(View.GONE);
			else
				getTvTopBarRight().setVisibility(View.VISIBLE);
		} else if (parent.getId() == userListView.getId()) {
			Intent intent = new Intent(EAD_Contacts_Activity.this,
					EAD_Contacts_Detail_Activity.class);
			// position indexes list directly, which holds because UserListAdaper draws list in the
			// same order.
			intent.putExtra("userguid", list.get(position).getUserguid());
			intent.putExtra("viewtitle", "通讯录详情");
			startActivity(intent);
		}

	}

	/**
	 * Goes up one level. With a stack of [A, B] the size is 2, so A is reloaded, the button stays
	 * visible and B is popped, leaving [A]. With [A] the root is reloaded, the button is hidden
	 * and the stack becomes empty. An empty stack finishes the activity.
	 */
	public void backLogic() {
		if (backflaglist.size() == 0) {
			finish();
		} else if (backflaglist.size() == 1) {
			getTvTopBarRight().setVisibility(View.GONE);
			mData = getData("");
			mAdapter.notifyDataSetChanged();
		} else {
			getTvTopBarRight().setVisibility(View.VISIBLE);
			mData = getData(backflaglist.get(backflaglist.size() - 2));
			mAdapter.notifyDataSetChanged();
		}
		if (backflaglist.size() > 0)
			backflaglist.remove(backflaglist.size() - 1);
	}

	public final class ViewHolder {
		public ImageView img;
		public TextView title;
		public TextView info;
		public CheckBox cbPerson;
	}

	/* 自定义适配器 */
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		/**
		 * Kept as a field but reassigned at the start of every getView, so it only holds the row
		 * being drawn.
		 */
		ViewHolder holder = null;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			// onItemClick reads rows from mData by position, not through these methods.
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
				holder.cbPerson = (CheckBox) convertView
						.findViewById(R.id.cbPerson);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			String info = mData.get(position).get("info").toString();
			String title = mData.get(position).get("title").toString();
			// The department text is shown in orange on person rows only; department rows hide it.
			String dp = mData.get(position).get("dp").toString();
			if (info.equals("部门")) {
				// An INVISIBLE checkbox keeps its space on department rows, while GONE collapses
				// it on person rows.
				holder.cbPerson.setVisibility(View.INVISIBLE);
				holder.img.setBackgroundResource(R.drawable.img_contacts_ou);
				holder.info.setVisibility(View.GONE);
			} else {
				holder.img.setBackgroundResource(R.drawable.img_contacts_user);
				holder.cbPerson.setVisibility(View.GONE);
				holder.info.setVisibility(View.VISIBLE);
			}

			holder.title.setText(title);
			holder.info.setText(Html.fromHtml("<font color='orange'>" + dp
					+ "</font>"));

			return convertView;
		}
	}

	private void search(String key) {
		// Only a non-empty key starts a search; its result comes back to refreshMain as
		// searchContactsTaskID.
		if (key.length() >= 0 && !key.equals("")) {
			Map<String, Object> params = this.getTaskParams();
			params.put("key", key);
			new Task_Contacts_Search(this, params, searchContactsTaskID, true);
		} else {
			ToastUtil.toastWorning(EAD_Contacts_Activity.this, "关键字不为空!");
		}
	}

	@Override
	public void onClick(View v) {
		// The right top-bar button means "up one department"; every click is still passed to
		// super.
		if (v == getTvTopBarRight()) {
			backLogic();
		}
		super.onClick(v);
	}

	@Override
	public void searchAction(String key) {
		search(key);
		super.searchAction(key);
	}

	private class OverlayThread implements Runnable {
		@Override
		public void run() {
			// Runs 700 ms after the latest letter change. OnAlphaChanged removes any pending run
			// first, so quick changes keep the overlay visible.
			overlay.setVisibility(View.GONE);
		}
	}

	private void initOverlay() {
		// 初始化显示头标，设置了样式透明
		overlay = (TextView) LayoutInflater.from(this).inflate(
				R.layout.ead_contactsuser_overlay, null);
		overlay.setVisibility(View.INVISIBLE);
		// A wrap-content application window that is not focusable and not touchable, so touches
		// pass through to the list below; translucent so the styled letter blends in.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		windowManager = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(overlay, lp);
	}

	private class UserListAdaper extends BaseAdapter {
		private LayoutInflater inflater;

		public UserListAdaper() {
			inflater = LayoutInflater.from(EAD_Contacts_Activity.this);

			// 记录每个首字母在列表中第一次出现的位置
			for (int i = 0; i < list.size(); i++) {
				// 取上一个汉语拼音首字母，如果不存在为“ ”
				String currentStr = list.get(i).getAlpha();
				// A position is recorded only where the letter differs from the row before, which
				// is the first row of each group. For alphas A, A, B, # this gives A→0, B→2 and
				// #→3.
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
			UserViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.ead_contactsuser_listitem_adapter, null);
				holder = new UserViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (UserViewHolder) convertView.getTag();
			}

			ContactModel cc = list.get(position);
			holder.name.setText(cc.getNAME());
			holder.number.setText(cc.getPhoneNumber());
			// 获得拼音首字母
			String currentStr = list.get(position).getAlpha();
			// 上一个拼音首字母，如果不存在为“ ”
			String previousStr = (position - 1) >= 0 ? list.get(position - 1)
					.getAlpha() : " ";
			// The header shows only on the first row of each group. Other rows set it to GONE, so
			// recycled views do not keep an old header.
			if (!previousStr.equals(currentStr)) {
				holder.alpha.setVisibility(View.VISIBLE);
				holder.alpha.setText(currentStr);
			} else {
				holder.alpha.setVisibility(View.GONE);

			}
			return convertView;
		}
	}

	private final class UserViewHolder {
		TextView alpha;// 拼音首字母
		TextView name;// 名字
		TextView number;// 电话号码

		public UserViewHolder(View item) {
			this.alpha = (TextView) item.findViewById(R.id.alpha_text);
			this.name = (TextView) item.findViewById(R.id.name);
			this.number = (TextView) item.findViewById(R.id.number);
		}
	}

	/**
	 * Removes every dash, then strips the first matching prefix from the five listed. For example,
	 * "+86-12-34" becomes "+861234" and then "1234". Null or empty input returns null.
	 */
	public static String formatNumber(String number) {
		String returnStr = null;
		if (number != null && number.length() != 0) {
			// 去掉"-"
			returnStr = number.replaceAll("-", "");
			if (returnStr.startsWith("+86")) {
				returnStr = returnStr.substring(3, returnStr.length());
			} else if (returnStr.startsWith("17951")) {
				returnStr = returnStr.substring(5, returnStr.length());
			} else if (returnStr.startsWith("12593")) {
				returnStr = returnStr.substring(5, returnStr.length());
			} else if (returnStr.startsWith("17911")) {
				returnStr = returnStr.substring(5, returnStr.length());
			} else if (returnStr.startsWith("17900")) {
				returnStr = returnStr.substring(5, returnStr.length());
			}
		}
		return returnStr;
	}

	/**
	 * The header letter comes from the first non-blank character. An ASCII letter is upper-cased
	 * and anything else gives "#". So "zhang" gives "Z", "李" gives "#", and null or blank input
	 * gives "#".
	 */
	public static String formatAlpha(String str) {
		if (str == null) {
			return "#";
		}

		if (str.trim().length() == 0) {
			return "#";
		}

		char c = str.trim().substring(0, 1).charAt(0);
		// 正则表达式，判断首字母是否是英文字母
		Pattern pattern = Pattern.compile("^[A-Za-z]+$");
		if (pattern.matcher(c + "").matches()) {
			return (c + "").toUpperCase();
		} else {
			return "#";
		}
	}

	// 设置人员列表适配器
	private void setAdapter() {
		// A new adapter is created for each load, and its constructor rebuilds alphaIndexer from
		// the current list.
		adapter = new UserListAdaper();
		userListView.setAdapter(adapter);
	}

	@Override
	public void OnAlphaChanged(String s, int index) {
		// A letter with no users still shows the overlay, but the list does not scroll.
		if (s != null && s.trim().length() > 0) {
			overlay.setText(s);
			overlay.setVisibility(View.VISIBLE);
			handler.removeCallbacks(overlayThread);
			// 延迟后执行，让overlay为不可见
			handler.postDelayed(overlayThread, 700);
			// 滚动
			if (alphaIndexer.get(s) != null) {
				int position = alphaIndexer.get(s);
				userListView.setSelection(position);
			}
		}
	}
}
