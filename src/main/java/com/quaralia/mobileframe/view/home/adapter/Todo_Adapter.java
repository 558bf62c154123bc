/*
 * Binds to-do handles to single-text rows that show the title followed by its generation date. The
 * date is shortened when it parses, and the last row is drawn larger, which is the row
 * Home_Pad_Activity scrolls to after reversing the list.
 */
package com.quaralia.mobileframe.view.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quaralia.androidmobile.v5.todo.model.Handle;
import com.quaralia.mobileframe.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class Todo_Adapter extends BaseAdapter {
	List<Handle> mData;
	Context mContext;

	public Todo_Adapter(List<Handle> _mdata, Context _con) {
		mContext = _con;
		mData = _mdata;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the handle.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View contextView, ViewGroup parent) {
		LayoutInflater mlayout;
		mlayout = LayoutInflater.from(mContext);
		ViewHolder mholder;
		if (contextView == null) {
			mholder = new ViewHolder();
			contextView = mlayout.inflate(
					R.layout.todo_sechedult_list_item_view, null);
			mholder.tvTitle = (TextView) contextView.findViewById(R.id.tvTitle);
			contextView.setTag(mholder);
		} else {
			mholder = (ViewHolder) contextView.getTag();
		}
		Handle mhandle = mData.get(position);
		String datetime = mhandle.GenerateDate;
		// Unlike the mail and web info adapters, the month here has no leading zero, so a ninth
		// month prints as 9 rather than 09.
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy.M.dd");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd H:mm:ss");
		Date CurrentDate = null;
		try {
			CurrentDate = sdf.parse(datetime);
			datetime = sdf1.format(CurrentDate);
		} catch (ParseException e) {// 格式不符时显示原文
			e.printStackTrace();
		}
		String title = mhandle.Title + " " + datetime;
		// The last row gets size 23 and all others 18; both are set because recycled rows keep
		// their old size.
		if (position == mData.size() - 1) {
			mholder.tvTitle.setTextSize(23);
		} else {
			mholder.tvTitle.setTextSize(18);
		}
		mholder.tvTitle.setText(title);
		return contextView;
	}

	class ViewHolder {
		TextView tvTitle;
	}
}
