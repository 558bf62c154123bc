/*
 * Shows a month calendar grid with lunar dates, loads that month's schedule entries through a
 * server task, tints the days that have entries, and on tapping a day swaps the grid for a list of
 * that day's entries grouped by time of day. onResume and every month change call getScheduleTask,
 * and refreshMain receives the result. On the first load refreshMain attaches CalAdapter and polls
 * through the handler until getView reports the late cells built, then updateView tints cells.
 * CalAdapter.getView, itemLayoutDraw and the month methods all share calendar, month, year, days
 * and the running dayCount, so getView must see positions in ascending order. isRfreshGirdView
 * blocks cell taps and arrow paging from each fetch until updateView clears it.
 */
package com.quaralia.mobileframe.view.schedule;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaralia.androidmobile.core.control.AlertUtil;
import com.quaralia.androidmobile.core.control.ToastUtil;
import com.quaralia.androidmobile.core.date.DateUtil;
import com.quaralia.androidmobile.v5.schedule.Task_Schedule_Delete;
import com.quaralia.androidmobile.v5.schedule.Task_Schedule_GetList;
import com.quaralia.androidmobile.v5.schedule.model.RcModel;
import com.quaralia.androidmobile.v5.schedule.model.ServerRcModel;
import com.quaralia.mobileframe.R;
import com.quaralia.mobileframe.view.EpointSuperFragment;
import com.quaralia.mobileframe.view.commonview.uitableview.SectionedAdapter;
import com.quaralia.mobileframe.view.commonview.uitableview.UITableView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class EAD_ScheduleMain_Fragment extends EpointSuperFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener{

	/**
	 * Starts as 8 dp, is converted to pixels in onActivityCreated, and is then overwritten by
	 * reDrawGridViewWhenLineOver5 with 4 or 8 dp in pixels, depending on how many rows the month
	 * needs.
	 */
	int ITEM_LAYOUT_PADING_TOP = 8;
	private static final String TAG = "EAD_ScheduleMain_Phone_Activity";
	/**
	 * Task ids are handed to the server tasks and matched again in refreshMain;
	 * CHECK_GETVIEW_FINISH is a handler message code, so its sharing the value 2 with
	 * DEL_SCHEDULE_TASKID causes no clash.
	 */
	int GET_SCHEDULE_TASKID = 1;
	int RESULT_CODE = 100;
	int CHECK_GETVIEW_FINISH = 2;
	int DEL_SCHEDULE_TASKID = 2;
	TextView currentDate;
	TextView currentChineseDate;
	RelativeLayout bottomLeft,bottomCenter,bottomRight;
	DisableScrollGridView calendarGridView;
	UITableView dateItemListView;
	ImageView iv_leftbtn,iv_rightbtn;
	Calendar calendar ;
	DisplayMetrics metrics;
	List<RcModel> rcList = new ArrayList<RcModel>();
	HashMap<String, RcModel> rcMap = new HashMap<String,RcModel>();
	/**
	 * Keys are yyyy-MM-dd date strings of days that have entries; only the key set is read, to
	 * choose which cells updateView tints.
	 */
	private HashMap<String,Integer> dateKeyAndCountValue;
	/**
	 * Maps a yyyy-MM-dd date string to the ArrayList of ServerRcModel entries for that day, as
	 * read by initDataItemList.
	 */
	private HashMap<String,Object> dateKeyAndObjectValue;
	CalAdapter adapter = new CalAdapter();
	SectionedAdapter sectionAdapter;
	Bitmap today_bg;
	String selectDateStr = "";
	int selectDay,selectMonth,selectYear;
	/**
	 * dayCount is the next day number CalAdapter.getView will draw; it carries over between
	 * getView calls and is reset to 1 at the first day cell.
	 */
	int month,year,days,dayCount;
	int currentYear,currentMonth,currentDay;
	/**
	 * True from the moment a fetch starts until updateView runs; while set, day-cell taps are
	 * ignored and the arrow buttons do not page months.
	 */
	boolean isRfreshGirdView;
	boolean isSelectDateRefreshGirdView;
	String delDateStr;
	/**
	 * Set by CalAdapter.getView and only true once a cell at position 40 or later has been built,
	 * which the handler polling waits for.
	 */
	boolean isGetViewFinish = false;
	private GestureDetector mGestureDetector;
	boolean isScrollToUp;
	boolean isScrollToDown;
	float moveDistanceY;
	
	/**
	 * Filled by itemLayoutDraw with each drawn day cell under its yyyy-MM-dd string and cleared on
	 * every month redraw, so updateView only tints cells of the month on screen.
	 */
	private HashMap<String,LinearLayout> dateKeyAndLinearLayoutValue = new HashMap<String,LinearLayout>();
	
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == CHECK_GETVIEW_FINISH){
				if(!isGetViewFinish){
					handler.sendEmptyMessageDelayed(CHECK_GETVIEW_FINISH, 500);
				}else{
					updateView();
				}
			}
		}
	};
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		addSubContentView(R.layout.ead_schedulemain_activity);
		calendarGridView = (DisableScrollGridView) getActivity().findViewById(R.id.ead_schedulemain_activity_calendarGridView);
		calendarGridView.setOnItemClickListener(this);
		currentDate = (TextView) getActivity().findViewById(R.id.ead_schedulemain_activity_currentDate);
		currentChineseDate = (TextView) getActivity().findViewById(R.id.ead_schedulemain_activity_currentChinaDate);
		dateItemListView = (UITableView) getActivity().findViewById(R.id.ead_schedulemain_activity_dateitem_listview);
		dateItemListView.setOnItemClickListener(this);
		dateItemListView.setOnItemLongClickListener(this);
		iv_leftbtn = (ImageView) getActivity().findViewById(R.id.iv_schedulemain_activity_leftbtn);
		iv_rightbtn = (ImageView) getActivity().findViewById(R.id.iv_schedulemain_activity_rightbtn);
		iv_leftbtn.setOnClickListener(this);
		iv_rightbtn.setOnClickListener(this);
		
		bottomLeft = (RelativeLayout) getActivity().findViewById(R.id.ead_schedule_bottom_left);
		bottomCenter = (RelativeLayout) getActivity().findViewById(R.id.ead_schedule_bottom_center);
		bottomRight = (RelativeLayout) getActivity().findViewById(R.id.ead_schedule_bottom_right);
		bottomLeft.setOnClickListener(this);
		bottomCenter.setOnClickListener(this);
		bottomRight.setOnClickListener(this);
		
		// The header starts on today's date in both calendars; the lunar text joins the cyclical
		// year name, the animal year, the character 年 and the lunar month and day.
		currentDate.setText(DateUtil.convertDate(new Date(), "yyyy-MM-dd"));
		ChineseCalendar cc = new ChineseCalendar(new Date());
		currentChineseDate.setText(cc.getCyclical()+""+cc.getAnimalsYear()+"年"+cc.getChineseMonthDay());
		metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Converts the 8 dp default to pixels, e.g. 8 × 2.0 density = 16 px.
		ITEM_LAYOUT_PADING_TOP = (int) (ITEM_LAYOUT_PADING_TOP * metrics.density);
		dayCount = 1;
		calendar = Calendar.getInstance();
		month = calendar.get(Calendar.MONTH)+1;
		currentMonth = month;
		year = calendar.get(Calendar.YEAR);
		currentDay = calendar.get(Calendar.DATE);
		currentYear = year;
		Log.i(TAG, "year="+year+"month="+month+"days="+days);
		// Must run before the first fetch because it sets days, which getScheduleTask uses as the
		// last day of the requested range.
		reDrawGridViewWhenLineOver5();
		
		// Cells use a half-size copy of the today background; the full-size decode is recycled
		// once the scaled copy exists.
		Bitmap today_bg_t = BitmapFactory.decodeResource(getResources(), R.drawable.img_schedule_today_bg);
		today_bg = small(today_bg_t);
		today_bg_t.recycle();
		
		sectionAdapter = new SectionedAdapter(getActivity()) {
             @Override
             protected View getHeaderView(String caption, int index, View convertView, ViewGroup parent) {
                     View result = convertView;
                     if (result != null && (convertView.getTag() == null || convertView.getTag().equals("title"))) {
                    	 if(result != null&&convertView.getTag().equals("title"))
                    		 ((TextView) result).setText(caption);
                     }
                     else
                     {
                    	 result = (TextView) getActivity().getLayoutInflater().inflate(R.layout.ead_schedulemain_dateitem_header, null);
                         result.setTag("title");
                         ((TextView) result).setText(caption);
                     }
     				
                     return result;
              }
		};
		
		
		dateItemListView.setAdapter(sectionAdapter);
	}
	@Override
	public void onResume() {
		super.onResume();
		// Coming back to the screen restarts the day cursor, blocks taps until data arrive, and
		// reloads the month, since entries may have changed elsewhere.
		dayCount = 1;
		isRfreshGirdView = true;
		getScheduleTask();	
	}
	private Bitmap small(Bitmap bitmap) {
		Matrix matrix = new Matrix();
		// Halves both sides with filtering, e.g. a 120×100 bitmap becomes 60×50.
		matrix.postScale(0.5f, 0.5f); // 尺寸缩放倍数。
		Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),bitmap.getHeight(), matrix, true);
		return resizeBmp;
	}
	
	/**
	 * Requests the whole month held in calendar, from day 01 to day days; for February 2024 with
	 * days = 29 the range is 2024-02-01 to 2024-02-29, and the reply comes back in refreshMain
	 * under GET_SCHEDULE_TASKID.
	 */
	private void getScheduleTask(){
		HashMap<String, Object> params = getTaskParams();
		params.put("KeyWord", "");
		params.put("FromDateTime", DateUtil.convertDate(calendar.getTime(), "yyyy-MM")+"-"+"01");
	    params.put("ToDateTime", DateUtil.convertDate(calendar.getTime(), "yyyy-MM")+"-"+days);
		new Task_Schedule_GetList(this,params, GET_SCHEDULE_TASKID, true);
	}
	
	private void reDrawGridViewWhenLineOver5(){
		// The day is set to 1 before the month so a date such as the 31st cannot roll the lenient
		// calendar into the following month.
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.MONTH, month-1);
		int week = calendar.get(Calendar.DAY_OF_WEEK);
		Log.i(TAG, "month="+month);
		Log.i(TAG, "week="+week);
		// DAY_OF_WEEK counts Sunday as 1, so startPos is the number of blank cells before day 1 in
		// a grid whose columns start on Sunday.
		int startPos = week-1;
		days = DateUtil.getMonthLastDay(calendar.get(Calendar.YEAR), month);
		Log.i(TAG, "days="+days);
		// More than 35 cells means a sixth row, so cell padding shrinks to 4 dp; a 31-day month
		// starting on Saturday gives 31 + 6 = 37.
		if(days+startPos>35){
			ITEM_LAYOUT_PADING_TOP = (int) (4* metrics.density);
		}else{
			ITEM_LAYOUT_PADING_TOP = (int) (8* metrics.density);
		}
		dateKeyAndLinearLayoutValue.clear();
	}
	/**
	 * Moves one month forward, wrapping December to January of the next year, then shows the 1st
	 * of that month, or today's date when it lands on the current month. It then redraws the grid
	 * and refetches.
	 */
	private void getNextMonth(){
		month = month+1;
		if(month > 12){
			month = 1;
			year = year+1;
		}
		Log.i(TAG, "month="+month);
		Date date = DateUtil.convertString2Date(year+"-"+month+"-"+"01", "yyyy-MM-dd");
		if(currentMonth == month && currentYear == year){
			date = new Date();
		}
		currentDate.setText(DateUtil.convertDate(date, "yyyy-MM-dd"));
		ChineseCalendar cc = new ChineseCalendar(date);
		calendar.setTime(date);
		currentChineseDate.setText(cc.getCyclical()+""+cc.getAnimalsYear()+"年"+cc.getChineseMonthDay());
		reDrawGridViewWhenLineOver5();
		adapter.notifyDataSetChanged();
		getScheduleTask();
	}
	/**
	 * Mirror of getNextMonth: January wraps to December of the previous year.
	 */
	private void getLastMonth(){
		month = month-1;
		if(month < 1){
			month = 12;
			year = year-1;
		}
		Log.i(TAG, "month="+month);
		Date date = DateUtil.convertString2Date(year+"-"+month+"-"+"01", "yyyy-MM-dd");
		if(currentMonth == month && currentYear == year){
			date = new Date();
		}
		currentDate.setText(DateUtil.convertDate(date, "yyyy-MM-dd"));
		ChineseCalendar cc = new ChineseCalendar(date);
		calendar.setTime(date);
		currentChineseDate.setText(cc.getCyclical()+""+cc.getAnimalsYear()+"年"+cc.getChineseMonthDay());
		reDrawGridViewWhenLineOver5();
		adapter.notifyDataSetChanged();
		getScheduleTask();
	}
	
	/**
	 * Jumps back to today: resets the current-date fields, forces the grid view over the day list,
	 * redraws and refetches.
	 */
	private void getTodayInfo(){
		Date today = new Date();
		currentDate.setText(DateUtil.convertDate(today, "yyyy-MM-dd"));
		ChineseCalendar cc = new ChineseCalendar(today);
		currentChineseDate.setText(cc.getCyclical()+""+cc.getAnimalsYear()+"年"+cc.getChineseMonthDay());
		dayCount = 1;
		calendar.setTime(today);
		month = calendar.get(Calendar.MONTH)+1;
		currentMonth = month;
		year = calendar.get(Calendar.YEAR);
		currentDay = calendar.get(Calendar.DATE);
		calendarGridView.setVisibility(View.VISIBLE);
		dateItemListView.setVisibility(View.GONE);
		reDrawGridViewWhenLineOver5();
		adapter.notifyDataSetChanged();
		getScheduleTask();
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The center button opens the detail screen for selectDateStr, which is still empty if no
		// day has been chosen yet.
		if(v==bottomLeft){
			getTodayInfo();
		}else if(v == bottomCenter){
			Intent intent = new Intent(getActivity(), EAD_ScheduleDetail_Phone_Activity.class);
			intent.putExtra("dateStr", selectDateStr);
			startActivity(intent);
		}
		else if(v==bottomRight) {
			AlertUtil.showDatePickDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int mYear, int monthOfYear, int dayOfMonth) {
					Log.i(TAG, "year="+year+"monthOfYear="+monthOfYear+"dayOfMonth="+dayOfMonth);
					year = mYear;
					// monthOfYear from the picker is zero-based, hence the +1 before it is stored
					// as month.
					month = monthOfYear + 1;
					selectDay = dayOfMonth;
					selectMonth = month;
					selectYear = year;
					String dateStr = selectYear+"-"+selectMonth+"-"+selectDay;
					dayCount = 1;
					// Round-tripping the unpadded string through the yyyy-MM-dd pattern makes
					// selectDateStr match the keys written by itemLayoutDraw.
					Date date = DateUtil.convertString2Date(dateStr, "yyyy-MM-dd");
					dateStr = DateUtil.convertDate(date, "yyyy-MM-dd");
					currentDate.setText(DateUtil.convertDate(date, "yyyy-MM-dd"));
					ChineseCalendar cc = new ChineseCalendar(date);
					currentChineseDate.setText(cc.getCyclical()+""+cc.getAnimalsYear()+"年"+cc.getChineseMonthDay());
					calendar.setTime(date);
					calendarGridView.setVisibility(View.VISIBLE);
					dateItemListView.setVisibility(View.GONE);
					reDrawGridViewWhenLineOver5();
					adapter.notifyDataSetChanged();
					isSelectDateRefreshGirdView = true;
					getScheduleTask();
					selectDateStr = dateStr;
				}
			}, "日期选择");
		}else if(v == iv_leftbtn){
			dayCount = 1;
			// Arrow presses page the month only when no fetch is in flight and the grid is shown.
			// The flag is then set, so later presses and taps wait for updateView to clear it.
			if(!isRfreshGirdView){
				if(calendarGridView.getVisibility()==View.VISIBLE){
					getLastMonth();
				}
			}
			isRfreshGirdView = true;
		}else if(v==iv_rightbtn){
			dayCount = 1;
			if(!isRfreshGirdView){
				if(calendarGridView.getVisibility()==View.VISIBLE){
					getNextMonth();
				}
			}
			isRfreshGirdView = true;
		}
	}

	@Override
	public void refreshMain(int taskId, Object obj) {
		super.refreshMain(taskId, obj);
		if(GET_SCHEDULE_TASKID == taskId){
			if(checkTaskMsg(obj)){
				// The task result is a list whose element at index 2 holds the DateCount and
				// DateObject maps.
				HashMap<String, Object> temp = ((List<HashMap<String, Object>>)obj).get(2);
				dateKeyAndCountValue = (HashMap<String,Integer>) temp.get("DateCount");
				dateKeyAndObjectValue = (HashMap<String, Object>) temp.get("DateObject");
				// On the first result the adapter is attached and cell building is polled for; on
				// later fetches the cells are already registered, so updateView runs at once.
				if(calendarGridView.getAdapter()==null){
					calendarGridView.setAdapter(adapter);
					handler.sendEmptyMessageDelayed(CHECK_GETVIEW_FINISH, 500);
				}
				else{
					updateView();
				}
			}
		}else if(DEL_SCHEDULE_TASKID == taskId){
			// After a successful delete the screen returns to the grid, rebuilds it and reloads
			// the month so the removed entry disappears.
			if(checkTaskMsg(obj)){
				dayCount = 1;
				ToastUtil.toastLong(getActivity(), "删除成功");
				calendarGridView.setVisibility(View.VISIBLE);
				dateItemListView.setVisibility(View.GONE);
				reDrawGridViewWhenLineOver5();
				adapter.notifyDataSetChanged();
				getScheduleTask();
			}
		}
	}
	
	private void updateView() {
		// Returns early while no cells have been drawn; in that case isRfreshGirdView stays set.
		if(dateKeyAndLinearLayoutValue == null || dateKeyAndLinearLayoutValue.size() ==0){
			return;
		}
		Iterator<String> keys = dateKeyAndCountValue.keySet().iterator();
		while (keys.hasNext()) {
			String key = keys.next();
			// Each date that has entries tints its cell plum; the lookup expects every such date
			// to have a registered cell.
			dateKeyAndLinearLayoutValue.get(key).setBackgroundDrawable(new ColorDrawable(0xffdda0dd));
		}
		isRfreshGirdView = false;
		// When the day list is on screen it is rebuilt for selectDateStr so it shows the fresh
		// data.
		if(dateItemListView.getVisibility()==View.VISIBLE){
			isSelectDateRefreshGirdView = false;
			initDataItemList(selectDateStr);
		}
	}
	
	
	/**
	 * Builds a fixed 49-cell grid: a weekday header row of 7 cells, then 42 cells (six weeks),
	 * filled in order from the shared calendar and dayCount.
	 */
	class CalAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return 49;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Every call builds new views and ignores convertView, so each pass draws and
			// registers every cell afresh.
			TextView itemDate = new TextView(getActivity());
			TextView itemChinaDate = new TextView(getActivity());
			LinearLayout itemLayout = new LinearLayout(getActivity());
			itemLayout.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT);
			p.weight = 1;
			itemLayout.addView(itemDate,p);
			itemLayout.addView(itemChinaDate,p);
			itemLayout.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
			
			itemDate.setGravity(Gravity.CENTER);
			itemDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			itemDate.setTextColor(Color.BLACK);
			itemDate.setBackgroundColor(Color.TRANSPARENT);
			
			itemChinaDate.setGravity(Gravity.CENTER);
			itemChinaDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			itemChinaDate.setTextColor(Color.BLACK);
			itemChinaDate.setBackgroundColor(Color.TRANSPARENT);
			// Positions 0–6 are weekday headers with no click listener; with a 700 px grid their
			// height is (700 - 15) / 7 - 10 = 87 px.
			if(position<7){
				itemChinaDate.setVisibility(View.GONE);
				itemDate.setHeight((calendarGridView.getHeight()-15)/7-10);
				itemDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				itemDate.setText("周"+DateUtil.getWeekNameByNum(position+1));
				itemLayout.setPadding(0,0,0,-ITEM_LAYOUT_PADING_TOP);
			}else{
				itemLayout.setOnClickListener(itemClickListener);
				itemLayout.setPadding(0,ITEM_LAYOUT_PADING_TOP,0,ITEM_LAYOUT_PADING_TOP);
				// pos numbers the day cells from 1, so position 7 is pos 1.
				int pos = position - 6;
				if(pos==1){
					dayCount = 1;	// 每次重新布局都从第一个日期格开始计数
				}
				// Until day 1 is drawn, a cell stays blank unless pos has reached the weekday of
				// the 1st; for a month starting Wednesday (week 4), pos 1–3 stay empty and pos 4
				// shows day 1.
				if(dayCount==1){
					calendar.set(Calendar.DATE, dayCount);
					int week = calendar.get(Calendar.DAY_OF_WEEK);
					int day = calendar.get(Calendar.DATE);
					if(pos>=week){
						itemLayoutDraw(itemLayout,null,itemDate,itemChinaDate,day);
						dayCount++;
					}
				}else if(dayCount!=1){
					// After day 1, each call draws the next day until days is passed; the trailing
					// cells stay blank and untagged, so taps on them are ignored.
					if(dayCount<=days){
						calendar.set(Calendar.DATE, dayCount);
						int day = calendar.get(Calendar.DATE);
						itemLayoutDraw(itemLayout, null,itemDate,itemChinaDate,day);
						dayCount++;
					}
				}
			}
			isGetViewFinish = false;
			// Reaching position 40 or later marks the grid as built for the handler polling; each
			// earlier position resets the flag.
			if(position >=40){
				isGetViewFinish = true;
			}
			return itemLayout;
		}
	
	}
	
	/**
	 * Selects a drawn day cell: restores the previous cell's saved background, remembers this
	 * cell's, highlights it pale grey, copies its date strings into the header, and opens the
	 * day's list.
	 */
	public View.OnClickListener itemClickListener = new View.OnClickListener() {
		public View lastView;Drawable lastDrawable;
		@Override
		public void onClick(View view) {
			Log.i(TAG, "view.gettag="+view.getTag());
			// Blank cells have no tag, so only drawn days respond, and only when no fetch is in
			// flight.
			if(!isRfreshGirdView && view.getTag()!=null){
				selectDay = selectMonth = selectYear = 0;
				selectMonth = -1;
				if(lastView!=null){
					lastView.setBackgroundDrawable(lastDrawable);
				}
				lastDrawable = view.getBackground();
				view.setBackgroundDrawable(new ColorDrawable(0xfff7f7f7));
				lastView = view;
				
				HashMap<String,String> m = (HashMap<String, String>) view.getTag(); 
				String dateStr = m.get("dateStr");
				String chinaDateStr = m.get("chinaDateStr");
				currentDate.setText(dateStr);
				currentChineseDate.setText(chinaDateStr);
				delDateStr = dateStr;
				selectDateStr = dateStr;
				initDataItemList(dateStr);
			}else{
				Log.i(TAG, "isRfreshGirdView="+isRfreshGirdView);
			}
		}
	};
	
	@SuppressLint("NewApi")
	private void itemLayoutDraw(LinearLayout itemLayout,TextView itemCount,TextView itemDate,TextView itemChinaDate,int day){
		itemDate.setText(day+"");
		ChineseCalendar cc = new ChineseCalendar(calendar.getTime());
		// A solar term, when one falls on the day, takes the place of the lunar day; on the first
		// lunar day (初一) the first two characters of the lunar month-day text are shown instead.
		if(!"".equals(cc.getSolarTerm())){
			itemChinaDate.setText(cc.getSolarTerm());
		}else{
			String chinaDate = cc.getChineseDay();
			if("初一".equals(chinaDate)){
				chinaDate = cc.getChineseMonthDay().substring(0,2);
			}
			itemChinaDate.setText(chinaDate);
		}
		String chinaDate = cc.getCyclical()+""+cc.getAnimalsYear()+"年"+cc.getChineseMonthDay();
		
		// Today's cell gets the scaled background and the label 今天 (today) in place of its number.
		if(currentDay == day && currentMonth == month && currentYear == year){
			itemLayout.setBackgroundDrawable(new BitmapDrawable(today_bg));
			itemDate.setText("今天");
		}
		String dateStr = DateUtil.convertDate(calendar.getTime(), "yyyy-MM-dd");
		HashMap<String,String> m = new HashMap<String,String>();
		m.put("dateStr", dateStr);
		m.put("chinaDateStr", chinaDate);
		// The tag carries the day's date and full lunar text for itemClickListener, and the map
		// entry lets updateView tint this cell.
		itemLayout.setTag(m);
		dateKeyAndLinearLayoutValue.put(dateStr, itemLayout);
	}
	
	private void initDataItemList(String dateStr){
		// A null list means the day has no entries, which leads to the toast and the detail screen
		// for adding one.
		ArrayList<ServerRcModel> rcList = (ArrayList<ServerRcModel>) dateKeyAndObjectValue.get(dateStr);
		Log.i(TAG, "onclick date="+dateStr);
		if(rcList!=null){
			
			calendarGridView.setVisibility(View.GONE);
			dateItemListView.setVisibility(View.VISIBLE);
			
			ArrayList<ServerRcModel> zeroList = new ArrayList<ServerRcModel>();
			ArrayList<ServerRcModel> inTheMorningList = new ArrayList<ServerRcModel>();
			ArrayList<ServerRcModel> noonList = new ArrayList<ServerRcModel>();
			ArrayList<ServerRcModel> afternoonList = new ArrayList<ServerRcModel>();
			ArrayList<ServerRcModel> nightList = new ArrayList<ServerRcModel>();
			// Each section starts with a placeholder whose Subject is "null", so an empty section
			// still shows one row; ItemAdapter hides it and a tap on it opens a new entry. The
			// first real entry removes it, and later removes do nothing.
			ServerRcModel nullObj = new ServerRcModel();
			nullObj.Subject = "null";
			zeroList.add(nullObj);
			inTheMorningList.add(nullObj);
			noonList.add(nullObj);
			afternoonList.add(nullObj);
			nightList.add(nullObj);
			for (int i = 0; i < rcList.size(); i++) {
				ServerRcModel rc= rcList.get(i);
				// The hour is the text between the first space and the first colon, e.g.
				// "2024-03-05 14:30" gives 14, which falls in the afternoon band (13–18).
				int hour = Integer.parseInt(rc.FromDateTime.substring(rc.FromDateTime.indexOf(" ")+1, rc.FromDateTime.indexOf(":")));
				// Bands: 0 early morning, 1–11 morning, 12 noon, 13–18 afternoon, 19–23 evening;
				// any other hour is dropped.
				if(hour ==0){
					zeroList.remove(nullObj);
					zeroList.add(rc);
				}
				else if(hour>0&&hour<12){
					inTheMorningList.remove(nullObj);
					inTheMorningList.add(rc);
				}else if(hour==12){
					noonList.remove(nullObj);
					noonList.add(rc);
				}else if(hour>12&&hour<=18){
					afternoonList.remove(nullObj);
					afternoonList.add(rc);
				}else if(hour>18&&hour<=23){
					nightList.remove(nullObj);
					nightList.add(rc);
				}
			}
			sectionAdapter.clear();
			ItemAdapter zeroAdapter = new ItemAdapter(zeroList);
			ItemAdapter inTheMorningAdapter = new ItemAdapter(inTheMorningList);
			ItemAdapter noonAdapter = new ItemAdapter(noonList);
			ItemAdapter afternoonAdapter = new ItemAdapter(afternoonList);
			ItemAdapter nightAdapter = new ItemAdapter(nightList);
			sectionAdapter.addSection(ItemAdapter.ZERO,zeroAdapter,R.layout.ead_schedulemain_dateitem_adapter);
			sectionAdapter.addSection(ItemAdapter.IN_THE_MORNING,inTheMorningAdapter,R.layout.ead_schedulemain_dateitem_adapter);
			sectionAdapter.addSection(ItemAdapter.NOON,noonAdapter,R.layout.ead_schedulemain_dateitem_adapter);
			sectionAdapter.addSection(ItemAdapter.AFTERNOON,afternoonAdapter,R.layout.ead_schedulemain_dateitem_adapter);
			sectionAdapter.addSection(ItemAdapter.NIGHT,nightAdapter,R.layout.ead_schedulemain_dateitem_adapter);
			sectionAdapter.notifyDataSetChanged();
		}else{
			ToastUtil.toastLong(getActivity(), dateStr+"日，没有日程列表");
			Intent intent = new Intent(getActivity(), EAD_ScheduleDetail_Phone_Activity.class);
			intent.putExtra("dateStr", dateStr);
			startActivityForResult(intent, RESULT_CODE);
		}
	}
	
	/**
	 * Supplies one time-of-day section's rows; the constants are the section captions passed to
	 * addSection.
	 */
	class ItemAdapter extends BaseAdapter{
		public final static String ZERO = "凌晨";public final static String IN_THE_MORNING = "上午";
		public final static String NOON = "中午";public final static String AFTERNOON = "下午";
		public final static String NIGHT = "晚上";
		ArrayList<ServerRcModel> data;
		public ItemAdapter(ArrayList<ServerRcModel> list){
			data = list;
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
		
		@Override
		public View getView(int position, View contentview, ViewGroup parent) {
			ViewHolder mholder;
			// contentview is dereferenced at once, so the caller must pass an inflated row; the
			// ViewHolder is cached in its tag.
			if (contentview.getTag() == null){
					mholder =new ViewHolder();
					mholder.ivLeft = (ImageView) contentview.findViewById(R.id.ead_schedulemain_dateitem_adapter_imp_icon);
					mholder.tvTitle = (TextView) contentview.findViewById(R.id.ead_schedulemain_dateitem_adapter_title);
					mholder.tvRight = (TextView) contentview.findViewById(R.id.ead_schedulemain_dateitem_adapter_right_tv);
					contentview.setTag(mholder);
			}else{
				mholder = (ViewHolder) contentview.getTag();
			}
			ServerRcModel model = data.get(position);
			// Placeholder rows keep their space but hide all three views.
			if("null".equals(model.Subject)){
				mholder.ivLeft.setVisibility(View.INVISIBLE);
				mholder.tvTitle.setVisibility(View.INVISIBLE);
				mholder.tvRight.setVisibility(View.INVISIBLE);
			}else{
				mholder.ivLeft.setVisibility(View.VISIBLE);
				mholder.tvTitle.setVisibility(View.VISIBLE);
				mholder.tvRight.setVisibility(View.VISIBLE);
				// Only importance "0", "1" and "2" set an icon; any other value leaves whatever
				// icon the row last showed.
				if(model.Importance.equals("0")){
					mholder.ivLeft.setImageResource(R.drawable.img_schedule_imp_0);
				}else if(model.Importance.equals("1")){
					mholder.ivLeft.setImageResource(R.drawable.img_schedule_imp_1);
				}else if(model.Importance.equals("2")){
					mholder.ivLeft.setImageResource(R.drawable.img_schedule_imp_2);
				}
				mholder.tvTitle.setText(model.Subject);
				// Shows FromDateTime from its first space onward, e.g. " 14:30" with the leading
				// space.
				mholder.tvRight.setText(model.FromDateTime.subSequence(model.FromDateTime.indexOf(" "), model.FromDateTime.length()));
			}
			return contentview;
		}
	}
	
	class ViewHolder{
		ImageView ivLeft;
		TextView tvTitle;
		TextView tvRight;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Grid clicks are only logged, since day cells handle their own taps through
		// itemClickListener.
		if(calendarGridView == parent){
			Log.i(TAG, "gridview onItemClick position="+ position);
		}else{
			Log.i(TAG, "listview onItemClick position="+position);
			SectionedAdapter adapter = (SectionedAdapter) parent.getAdapter();
			ServerRcModel rc = (ServerRcModel) adapter.getItem(position);
			Log.i(TAG, "rc.Subject="+rc.Subject);
			Log.i(TAG, selectDateStr);
			// A placeholder row opens the detail screen to create an entry on the selected day; a
			// real row also passes its model for editing.
			if(rc.Subject.equals("null")){
				Intent intent = new Intent(getActivity(), EAD_ScheduleDetail_Phone_Activity.class);
				intent.putExtra("dateStr", selectDateStr);
				startActivityForResult(intent, RESULT_CODE);
			}else{
				Intent intent = new Intent(getActivity(), EAD_ScheduleDetail_Phone_Activity.class);
				intent.putExtra("dateStr", selectDateStr);
				intent.putExtra("ServerRcModel", rc);
				startActivityForResult(intent, RESULT_CODE);
			}
		}
	}
	
	@Override
	public void topbar_backAction() {
		// While the day list is shown, back returns to the grid instead of leaving the screen.
		if(calendarGridView.getVisibility()==View.GONE){
			calendarGridView.setVisibility(View.VISIBLE);
			dateItemListView.setVisibility(View.GONE);
		}else{
			super.topbar_backAction();
		}
	}
	
	@Override
	public void onBackPressed() {
		Log.i(TAG, "onBackPressed");
		if(calendarGridView.getVisibility()==View.GONE){
			calendarGridView.setVisibility(View.VISIBLE);
			adapter.notifyDataSetChanged();
			dateItemListView.setVisibility(View.GONE);
		}else{
			super.onBackPressed();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The month is reloaded only when the returned resultCode (not the requestCode) equals
		// 100.
		if(RESULT_CODE==resultCode){
			if(calendarGridView.getVisibility()==View.VISIBLE){
				adapter.notifyDataSetChanged();
			}
			getScheduleTask();
		}
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> adapterParent, View view,
			final int clickPosition, long id) {
		if(calendarGridView == adapterParent){
			Log.i(TAG, "gridview onItemClick position="+ clickPosition);
		}else{
			final AdapterView<?> parent = adapterParent;
			final int position = clickPosition;
			// Offers edit (index 0) or delete; delete sends the row's ActivityID, and the reply
			// comes back in refreshMain under DEL_SCHEDULE_TASKID.
			AlertUtil.showAlertMenu(getActivity(), "操作", new String[]{"编辑","删除"}, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(which == 0){
						Log.i(TAG, "listview onItemClick position="+position);
						SectionedAdapter adapter = (SectionedAdapter) parent.getAdapter();
						ServerRcModel rc = (ServerRcModel) adapter.getItem(position);
						Log.i(TAG, "rc.Subject="+rc.Subject);
						// Editing a placeholder row opens an empty detail screen with no date
						// passed.
						if(rc.Subject.equals("null")){
							Intent intent = new Intent(getActivity(), EAD_ScheduleDetail_Phone_Activity.class);
							startActivityForResult(intent, RESULT_CODE);
						}else{
							Intent intent = new Intent(getActivity(), EAD_ScheduleDetail_Phone_Activity.class);
							intent.putExtra("ServerRcModel", rc);
							startActivityForResult(intent, RESULT_CODE);
						}
					}else{
						SectionedAdapter adapter = (SectionedAdapter) parent.getAdapter();
						ServerRcModel rc = (ServerRcModel) adapter.getItem(position);
						HashMap<String, Object> map = getTaskParams();
						map.put("ActivityID", rc.ActivityID);
						new Task_Schedule_Delete(EAD_ScheduleMain_Fragment.this, map, DEL_SCHEDULE_TASKID, true);
					}
				}
			});
		}
		// Returning true consumes the long press so no ordinary item click follows.
		return true;
	}
	/**
	 * 滑动方向监听器类
	 *
	 */
	class MyOnGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, 
                float distanceX, float distanceY) {

            // distanceY is the previous position minus the current one, so a positive value means
            // the finger moved upward.
            if (distanceY > 0) {
                //distanceY为正表示向上划
                isScrollToUp = true;
                isScrollToDown = false;
            } else {
                isScrollToUp = false;
                isScrollToDown = true;
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
	}
	
}
