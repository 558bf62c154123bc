/*
 * Binds schedule entries to single-text rows that show each entry's start time followed by its
 * subject, with the first row drawn in larger text than the others.
 */
package com.quaralia.mobileframe.view.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quaralia.androidmobile.v5.schedule.model.ServerRcModel;
import com.quaralia.mobileframe.R;

import java.util.List;

public class Sechedule_Adapter extends BaseAdapter {
	List<ServerRcModel> mData = null;
	Context mContext;

	public Sechedule_Adapter(List<ServerRcModel> _mdata,Context _con) {
		mContext = _con;
		mData=_mdata;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the schedule entry.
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
		ServerRcModel schedule = mData.get(position);
		String title = schedule.FromDateTime + " " + schedule.Subject;
		// The size is set in both branches because a recycled row would otherwise keep the 23 size
		// it had as row 0.
		if (position == 0) {
			mholder.tvTitle.setTextSize(23);
		}else{
			mholder.tvTitle.setTextSize(18);
		}
		mholder.tvTitle.setText(title);
		return contextView;
	}

	class ViewHolder {
		TextView tvTitle;
	}
}
