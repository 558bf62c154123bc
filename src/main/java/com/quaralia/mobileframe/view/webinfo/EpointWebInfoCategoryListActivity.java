/*
 * Shows the web info category tree one level at a time as its own screen. onCreate adds the
 * layout, wires the list click and starts the category-tree task. refreshMain gets that result
 * under task id 1, stores the downloaded list in WebInfoDb, then reads back only the root level
 * and binds the adapter. A click queries the database for the tapped category's children. If there
 * are any, they replace the list in place; otherwise EpointWebInfoListActivity opens for that
 * category. The adapter reads the list field on each call, so reassigning it and calling
 * notifyDataSetChanged redraws the rows.
 */
package com.quaralia.mobileframe.view.webinfo;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quaralia.androidmobile.bizlogic.webinfo.db.WebInfoDb;
import com.quaralia.androidmobile.bizlogic.webinfo.model.WebInfo_GetCateGory_Model;
import com.quaralia.androidmobile.v5.webinfo.Task_WebInfo_GetCateGoryTree;
import com.quaralia.mobileframe.R;
import com.quaralia.mobileframe.view.EpointPhoneActivity5;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EpointWebInfoCategoryListActivity extends EpointPhoneActivity5
		implements AdapterView.OnItemClickListener {
	ListView lv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addSubContentView(R.layout.ead_webinfo_category_activity);
		lv = (ListView) findViewById(R.id.lv);
		lv.setOnItemClickListener(this);
		UpdateCategory();
	}

	/**
	 * Passed to the task and matched in refreshMain to recognise this result.
	 */
	final int GetCategoryTaskId = 1;
	List<WebInfo_GetCateGory_Model> list = new ArrayList<WebInfo_GetCateGory_Model>();
	EAD_WebInfoCategoryList_Adapter adapter;

	public void UpdateCategory() {
		HashMap<String, Object> params = getTaskParams();
		new Task_WebInfo_GetCateGoryTree(this, params, GetCategoryTaskId, true);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void refreshMain(int taskId, Object obj) {
		super.refreshMain(taskId, obj);
		switch (taskId) {
		case GetCategoryTaskId:
			List<WebInfo_GetCateGory_Model> templist = (List<WebInfo_GetCateGory_Model>) getTaskData(obj);
			// Saving comes first because the root level and every later drill-down are read from
			// the database, not from the task result.
			WebInfoDb.saveWebInfoCategoryList(this, templist);
			list = WebInfoDb.getCategoryListByParentGuid(this, "");
			adapter = new EAD_WebInfoCategoryList_Adapter();
			lv.setAdapter(adapter);
			break;
		}
	}

	public class EAD_WebInfoCategoryList_Adapter extends BaseAdapter {

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater mInflater = LayoutInflater.from(getContext());
			ViewHolder holder;
			// A null convertView means a new row; otherwise its ViewHolder is taken back from the
			// tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.catelayout, null);
				holder.tvInfo = (TextView) convertView.findViewById(R.id.tvInfo);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.tvInfo.setText(list.get(position).CategoryName);
			return convertView;
		}

		class ViewHolder {
			public TextView tvInfo;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent;
		WebInfo_GetCateGory_Model w = list.get(position);
		List<WebInfo_GetCateGory_Model> listtemp = WebInfoDb
				.getCategoryListByParentGuid(this, w.CategoryGuid);
		// A non-empty child list marks the category as a branch, so the screen stays and shows the
		// next level.
		if (listtemp.size() > 0) {
			list = listtemp;
			adapter.notifyDataSetChanged();
		} else {
			intent = new Intent(getContext(), EpointWebInfoListActivity.class);
			intent.putExtra("categoryguid", w.CategoryGuid);
			intent.putExtra("viewtitle", w.CategoryName);
			startActivity(intent);
		}
	}
}
