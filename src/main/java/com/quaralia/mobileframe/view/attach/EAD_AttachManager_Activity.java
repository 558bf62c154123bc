/*
 * Lists locally saved attachments as rows showing name, source, save time, size and a type icon,
 * and lets the user open, delete, search or clear them all. The rows live in the fileList field,
 * which the adapter reads on every call, so getData only has to swap that field and notify the
 * adapter. Searching, single deletes and the clear-all task all end in getData, and taps and long
 * presses index fileList by row position. onCreate has to run first because it loads the initial
 * list and builds the adapter.
 */
package com.quaralia.mobileframe.view.attach;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quaralia.androidmobile.core.control.AlertUtil;
import com.quaralia.androidmobile.core.date.DateUtil;
import com.quaralia.androidmobile.core.io.IOHelp;
import com.quaralia.androidmobile.core.net.download.EpointDownloadUtils;
import com.quaralia.androidmobile.core.res.ResUtils;
import com.quaralia.androidmobile.v5.attach.Task_DeleteAllAttach;
import com.quaralia.mobileframe.R;
import com.quaralia.mobileframe.view.EpointPhoneActivity5;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 附件管理界面
 */
public class EAD_AttachManager_Activity extends EpointPhoneActivity5 implements
		AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener{
	ListView lv;
	LstAdapter adapter;
	/**
	 * Each row is a map keyed by FilePath, FileName, FromType, FromTitle, SaveTime, FileLength and
	 * FileType; every value is read with toString, so each key must be present and non-null.
	 */
	List<Map<String,Object>> fileList;
	/**
	 * The list is loaded before the adapter is attached, so getCount never sees a null list; the
	 * top bar's right text view becomes the clear-all button, and its clicks go to onClick.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addSubContentView(R.layout.ead_attachmanager_activity);
		fileList=EpointDownloadUtils.getAttachList("");
		adapter=new LstAdapter();
		lv = (ListView)findViewById(R.id.lv);
		lv.setOnItemClickListener(this);
		lv.setAdapter(adapter);
		lv.setOnItemLongClickListener(this);
		getTvTopBarRight().setVisibility(View.VISIBLE);
		getTvTopBarRight().setText("清空");
		getTvTopBarRight().setOnClickListener(this);
		registerSearchBar();
	}

	@Override
	public void searchAction(String keyWord) {
		super.searchAction(keyWord);
		getData(keyWord);
	}

	/**
	 * Replaces the list reference instead of editing it; the adapter sees the new rows because it
	 * reads the outer field, and the notify call makes the ListView redraw against them.
	 */
	public void getData(String keyWord)
	{			
		fileList=EpointDownloadUtils.getAttachList(keyWord);
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		IOHelp.doOpenFile(EAD_AttachManager_Activity.this, fileList.get(position).get("FilePath").toString());
	}

	/**
	 * Shows a two-entry menu for the pressed row: index 0 opens the file, and any other index
	 * deletes it from storage. Returning true consumes the long press, so onItemClick does not
	 * also fire.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		final Map<String,Object> file=fileList.get(position);
		AlertUtil.showAlertMenu(this, "操作",new String[]{"打开","删除"}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					IOHelp.doOpenFile( getContext(), file.get("FilePath").toString());
					break;

				default:
					EpointDownloadUtils.deleteAttach(file.get("FilePath").toString());
					// Reloads with the same argument onCreate used, so an active search keyword is
					// not reapplied after a delete.
					getData("");
					break;
				}
			}
		});
		return true;
	}
	
	class LstAdapter extends BaseAdapter
	{

		@Override
		public int getCount() {
			return fileList.size();
		}

		/**
		 * Rows are read straight from fileList by position, so no item object or stable id is
		 * supplied.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public class ViewHolder
		{
			public TextView tvFileName;
			public ImageView ivFileIcon;
			public TextView tvFromTitle;
			public TextView tvDownTime;
			public TextView tvFileLength;
		}
		
		/**
		 * Reuses a recycled row through the ViewHolder stored in its tag, and inflates and tags a
		 * new row only when convertView is null.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater mInflater = LayoutInflater.from(getContext());
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.ead_attachmanager_adapter, null);
				holder.tvFileName = (TextView)convertView.findViewById(R.id.tvFileTitle);
				holder.ivFileIcon = (ImageView)convertView.findViewById(R.id.ivFileIcon);
				holder.tvFromTitle = (TextView)convertView.findViewById(R.id.tvFromTitle);
				holder.tvDownTime = (TextView)convertView.findViewById(R.id.tvDownTime);
				holder.tvFileLength = (TextView)convertView.findViewById(R.id.tvFileLength);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}

			Map<String,Object> file=fileList.get(position);
			holder.tvFileName.setText(file.get("FileName").toString());
			holder.tvFromTitle.setText(file.get("FromType").toString()+"："+file.get("FromTitle").toString());
			
			// SaveTime is parsed as epoch milliseconds and shown with a year-month-day and 24-hour
			// time pattern.
			Long downtime=Long.parseLong(file.get("SaveTime").toString());
			Date date = new Date(downtime);
			String downTimeStr = DateUtil.convertDate(date, "yyyy年MM月dd日，HH:mm:ss");
			holder.tvDownTime.setText(downTimeStr);
			
			Long fileLength = Long.parseLong(file.get("FileLength").toString());
			String fileLengthStr = "";
			// Sizes under 1024 show in bytes, and larger ones in whole kilobytes by integer
			// division; for example, 500 gives 500B and 2047 gives 1K.
			if (fileLength < 1024) {
				fileLengthStr = fileLength + "B";
			} else if (fileLength >= 1024) {
				fileLengthStr = (fileLength / 1024) + "K";
			}
			holder.tvFileLength.setText(fileLengthStr);
			
			// The dot is stripped, so a type of .pdf maps to ico_pdf_large. An empty type keeps
			// the generic document icon, and that same icon is used if resolving or loading the
			// specific one throws.
			String fileType = file.get("FileType").toString().replace(".", "");
			String resName = "ico_document_large";
			if(fileType.length() > 0){
				resName = "ico_" + fileType + "_large";
			}
			try{
				holder.ivFileIcon.setImageDrawable(getResources().getDrawable(ResUtils.getInstance().getDrawableInt(resName)));
			}catch(Exception e){
				e.printStackTrace();
				holder.ivFileIcon.setImageDrawable(getResources().getDrawable(ResUtils.getInstance().getDrawableInt("ico_document_large")));
			}
			
			return convertView;
		}

	}
	
	
	/**
	 * Confirming the dialog starts Task_DeleteAllAttach with task id 1, which is the id
	 * refreshMain checks for.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if(v==getTvTopBarRight())
		{
			final AlertDialog ad=new AlertDialog.Builder(EAD_AttachManager_Activity.this)
			.setTitle("提示")
			.setMessage("您清空所有附件吗？")
			.setPositiveButton("确定",new DialogInterface.OnClickListener() {										
				@Override
				public void onClick(DialogInterface dialog, int which) {
					new Task_DeleteAllAttach(EAD_AttachManager_Activity.this, getTaskParams(), 1, true);
				}
			})
			.setNegativeButton("取消", null)
			.create();
			ad.show();
		}
	}
	
	/**
	 * Task id 1 reloads the list after the clear-all task; any other id is only passed to the
	 * superclass.
	 */
	@Override
	public void refreshMain(int taskId, Object obj) {
		super.refreshMain(taskId, obj);
		switch (taskId) {
		case 1:
			getData("");
			break;

		default:
			break;
		}
	}
}
