/*
 * Fragment version of the folder list, with the same flow as the activity. It builds its view in
 * onActivityCreated and requests folders under an empty parent GUID as task id 1. refreshMain
 * takes the result, replaces folderList and notifies the adapter. A tap starts
 * EAD_NetStore_List_Activity carrying the chosen FolderID. Adapter and click handler both read the
 * shared folderList field.
 */
package com.quaralia.mobileframe.view.netstore;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quaralia.androidmobile.v5.netstore.model.FolderInfo;
import com.quaralia.androidmobile.v5.netstore.task.NetStore_GetFloers_Task;
import com.quaralia.mobileframe.R;
import com.quaralia.mobileframe.view.EpointSuperFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EAD_NetStore_Fragment  extends EpointSuperFragment implements AdapterView.OnItemClickListener {

	List<FolderInfo> folderList=new ArrayList<FolderInfo>();
	ListView lv;
	/**
	 * The adapter needs no data copy; it reads the fragment's folderList on every call.
	 */
	FloderAdapter madapter =new FloderAdapter();
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		addSubContentView(R.layout.ead_netstore_main_view);
		// The id is looked up through the host activity's view tree, after addSubContentView has
		// added the layout.
		lv=(ListView) getActivity().findViewById(R.id.lv);
		lv.setOnItemClickListener(this);
		lv.setAdapter(madapter);
		GetData("");
	}
	public void GetData(String parentguid) {
		HashMap<String, Object> params=getTaskParams();
		params.put("parentFolderGuid", parentguid);
		// Results are delivered later to refreshMain with task id 1, so the list stays empty until
		// then.
		new NetStore_GetFloers_Task(this, params, 1, true);
	}

	@Override
	public void refreshMain(int taskId, Object obj) {
		super.refreshMain(taskId, obj);
		if(taskId==1){
			// When checkTaskMsg rejects the response, the old rows stay on screen.
			if(checkTaskMsg(obj)){
				folderList=(List<FolderInfo>) getTaskData(obj);
				madapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent,
			View view, int position, long id) {
		// Position maps one-to-one onto folderList indexes, since getView renders rows in the same
		// order.
		FolderInfo fi=folderList.get(position);
		String FolderGuid=fi.FolderID;
		Intent mintent=new Intent(getActivity(),
				EAD_NetStore_List_Activity.class);
		mintent.putExtra("FolderID", FolderGuid);
		startActivity(mintent);
	}
	
	class FloderAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return folderList.size();
		}

		@Override
		public Object getItem(int position) {
			// Yields the row index rather than a FolderInfo, so folder data comes from folderList
			// itself.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder=null;
			LayoutInflater mInflater = LayoutInflater.from(getActivity());
			// A new row is inflated only without a recycled view. Its TextView is stored in the
			// tag so reused rows just get new text.
			if(convertView==null){
				holder=new ViewHolder();
				convertView=mInflater.inflate(R.layout.catelayout, null);
				holder.tvInfo=(TextView) convertView.findViewById(R.id.tvInfo);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder) convertView.getTag();
			}
			holder.tvInfo.setText(folderList.get(position).FolderName);
			return convertView;
		}
		
	}
	class ViewHolder{
		public	TextView tvInfo;
	}
}
