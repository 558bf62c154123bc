/*
 * Binds inbox mail models to rows that show a subject and a send date. Read and unread mail use
 * different colours, and each row's date is rewritten into a shorter form when it matches the
 * expected pattern.
 */
package com.quaralia.mobileframe.view.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quaralia.androidmobile.bizlogic.mail.model.MailInfoModel;
import com.quaralia.mobileframe.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class Mail_Adapter extends BaseAdapter {

	Context mcontext;
	List<MailInfoModel> mData;

	public Mail_Adapter(List<MailInfoModel> _maillist, Context _con) {
		mcontext = _con;
		mData = _maillist;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position rather than the model; callers that need the mail read their own
		// list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		LayoutInflater mlayout;
		mlayout = LayoutInflater.from(mcontext);
		ViewHolder mholder;
		// A new row is inflated only when no recycled view is given; its two TextViews are kept in
		// a ViewHolder tag so reused rows skip the lookups.
		if (contentView == null) {
			contentView = mlayout.inflate(R.layout.mail_webinfo_list_item_view,
					null);
			mholder = new ViewHolder();
			mholder.tvTitle = (TextView) contentView
					.findViewById(R.id.tv_adapter_title);
			mholder.tvDateTime = (TextView) contentView
					.findViewById(R.id.tv_adapter_date);
			contentView.setTag(mholder);
		} else {
			mholder = (ViewHolder) contentView.getTag();
		}
		MailInfoModel mim = mData.get(position);
		// Both branches set the colours because a recycled row keeps whatever colour it had for
		// its previous mail.
		if (mim.haveread.equals("0")) {
			mholder.tvDateTime.setTextColor(mcontext.getResources().getColor(
					R.color.red));
			mholder.tvTitle.setTextColor(mcontext.getResources().getColor(
					R.color.red));
		} else {
			mholder.tvDateTime.setTextColor(mcontext.getResources().getColor(
					R.color.black));
			mholder.tvTitle.setTextColor(mcontext.getResources().getColor(
					R.color.black));
		}
		String datetime = mim.SENDTIME;
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy.MM.dd");
		// SENDTIME is parsed as year/month/day plus hour:minute:second and redrawn as
		// year.month.day with two-digit months and days.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd H:mm:ss");
		Date CurrentDate = null;
		try {
			CurrentDate = sdf.parse(datetime);
			datetime = sdf1.format(CurrentDate);
		} catch (ParseException e) {// 格式不符时显示原文
			e.printStackTrace();
		}
		mholder.tvDateTime.setText(datetime);
		mholder.tvTitle.setText(mim.Subject);
		return contentView;
	}

	class ViewHolder {
		TextView tvTitle;
		TextView tvDateTime;
	}

}
