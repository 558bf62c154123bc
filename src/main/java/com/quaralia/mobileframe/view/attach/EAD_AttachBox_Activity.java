/*
 * Lets the user pick files already saved in attachment storage and return them to the calling
 * screen. The file list is read once from EpointDownloadUtils.getAttachList(""), and
 * SelectFileList holds the chosen entries. Row checkboxes, the select-all toggle and the remove
 * menu all edit that one list, and the adapter redraws the checkboxes from it. The top-bar confirm
 * turns each chosen entry into a map of name, path, type, icon and formatted size, puts them in
 * the Files extra with RESULT_OK and finishes.
 */
package com.quaralia.mobileframe.view.attach;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quaralia.androidmobile.core.control.AlertUtil;
import com.quaralia.androidmobile.core.control.ToastUtil;
import com.quaralia.androidmobile.core.io.IOHelp;
import com.quaralia.androidmobile.core.net.download.EpointDownloadUtils;
import com.quaralia.mobileframe.R;
import com.quaralia.mobileframe.view.EpointPhoneActivity5;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EAD_AttachBox_Activity extends EpointPhoneActivity5 implements AdapterView.OnItemClickListener {
	ListView lv;
	Button btn_allselect, btn_selected;
	/**
	 * 1 means the next tap on the select-all button selects every file; 2 means it clears the
	 * selection.
	 */
	int ALLSELECTEEDFLAG = 1;
	/**
	 * Created at field initialisation; it reads fileList only when the list view asks for rows,
	 * which happens after onCreate has loaded it.
	 */
	LVAdpater madapter = new LVAdpater();
	/**
	 * Only SelectFileList starts as an empty list; fileList is null until onCreate. contains and
	 * remove use map equality, so an equal map counts as the same selection.
	 */
	List<Map<String, Object>> fileList, SelectFileList = new ArrayList<Map<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addSubContentView(R.layout.ead_filechoose_view);
		lv = (ListView) findViewById(R.id.lv);
		lv.setOnItemClickListener(this);
		btn_allselect = (Button) findViewById(R.id.btn_allselecte);
		// The buttons and the top-bar text share this activity as click listener, so onClick calls
		// super and then branches on which view fired.
		btn_allselect.setOnClickListener(this);
		btn_selected = (Button) findViewById(R.id.btn_selected);
		btn_selected.setOnClickListener(this);
		// Loaded once; files saved after this screen opens appear only when it is opened again.
		fileList = EpointDownloadUtils.getAttachList("");
		lv.setAdapter(madapter);

		getTvTopBarTitle().setText("附件库");//标题
		getTvTopBarRight().setText("确定");
		getTvTopBarRight().setVisibility(View.VISIBLE);
		getTvTopBarRight().setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == getTvTopBarRight()) {
			List<HashMap<String, Object>> files = new ArrayList<HashMap<String, Object>>();

			// Each chosen entry must hold FileName, FilePath and FileLength; FileLength must parse
			// as a long, or parseLong throws and nothing is returned.
			for (Map<String, Object> map : SelectFileList) {
				HashMap<String, Object> fileItem = new HashMap<String, Object>();
				String name = map.get("FileName").toString(), path = map.get(
						"FilePath").toString();

				fileItem.put("name", name);
				fileItem.put("path", path);
				fileItem.put("type", 2);
				// The returned icon is chosen from the file name, while list rows choose it from
				// the FileType value.
				fileItem.put("img", GetFileType(name));
				Long fileLength = Long.parseLong(map.get("FileLength").toString());
				String fileLengthStr = FormetFileSize(fileLength);
				fileItem.put("length", fileLengthStr);
				files.add(fileItem);
			}

			Intent mintent = new Intent();
			// ArrayList and HashMap are serializable, so the whole list travels as one extra; an
			// empty selection still returns RESULT_OK with an empty list.
			mintent.putExtra("Files", (Serializable) files);
			setResult(Activity.RESULT_OK, mintent);
			finish();
		} else if (v == btn_allselect) {
			// Selecting all appends only files not already chosen, so earlier picks keep their
			// place at the front; the other state empties the selection.
			if (ALLSELECTEEDFLAG == 1) {
				ALLSELECTEEDFLAG = 2;
				btn_allselect.setText("全否");
				for (Map<String, Object> map : fileList) {
					if (!SelectFileList.contains(map))
						SelectFileList.add(map);
				}

			} else {
				ALLSELECTEEDFLAG = 1;
				btn_allselect.setText("全选");
				SelectFileList.clear();
			}
			// Redraw so every visible checkbox matches the new selection.
			madapter.notifyDataSetChanged();
			Log.i("selectednumber", SelectFileList.size() + "");
		} else if (v == btn_selected) {
			// With nothing chosen only a toast is shown and no menu opens.
			if (SelectFileList.size() == 0) {
				ToastUtil.toastShort(this, "未选则文件！");
				return;
			}
			// Menu items follow selection order, so index which maps back to the same entry in
			// SelectFileList.
			String[] items = new String[SelectFileList.size()];
			for (int i = 0; i < SelectFileList.size(); i++)
				items[i] = SelectFileList.get(i).get("FileName").toString();

			AlertUtil.showAlertMenu(this, "已选列表", items,
					new android.content.DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							OperateDialog(SelectFileList.get(which));
						}
					});
		}
	}

	/**
	 * Action menu for one chosen file: 0 drops it from the selection and redraws, 1 opens it from
	 * its FilePath, and 2 matches no case, so it only dismisses.
	 */
	public void OperateDialog(final Map<String, Object> _path) {
		AlertUtil.showAlertMenu(this, "操作", new String[] { "移除", "打开", "取消" },
				new android.content.DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							SelectFileList.remove(_path);
							madapter.notifyDataSetChanged();
							break;
						case 1:
							String filepath = _path.get("FilePath").toString();
							IOHelp.doOpenFile(EAD_AttachBox_Activity.this, filepath);
							break;
						}
					}
				});
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	class LVAdpater extends BaseAdapter {

		public int getCount() {
			return fileList.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View contentView, ViewGroup parent) {

			ViewHolder holder;
			LayoutInflater mlayout = LayoutInflater.from(EAD_AttachBox_Activity.this);
			if (contentView == null) {
				holder = new ViewHolder();
				contentView = mlayout.inflate(R.layout.ead_filechoose_item_view, null);
				holder.tvTitle = (TextView) contentView.findViewById(R.id.tv_title);
				holder.cbSelect = (CheckBox) contentView.findViewById(R.id.cb_select);
				holder.ivIcon = (ImageView) contentView.findViewById(R.id.iv_icon);
				holder.tvLength = (TextView) contentView.findViewById(R.id.tv_length);
				contentView.setTag(holder);
			} else {
				holder = (ViewHolder) contentView.getTag();
			}
			final Map<String, Object> map = fileList.get(position);
			holder.cbSelect.setVisibility(View.VISIBLE);
			// 复用的行上仍挂着上一项的监听，先移除以免改动其选中状态
			holder.cbSelect.setOnCheckedChangeListener(null);
			// The tick is always set from SelectFileList, so a recycled row never shows the
			// previous file's state.
			if (SelectFileList.contains(map))
				holder.cbSelect.setChecked(true);
			else
				holder.cbSelect.setChecked(false);
			// The new listener captures this row's map, so ticking edits the selection for the
			// file now shown.
			holder.cbSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						if (!SelectFileList.contains(map))
							SelectFileList.add(map);
					} else
						SelectFileList.remove(map);
				}
			});
			String FileName = map.get("FileName").toString();
			Long fileLength = Long.parseLong(map.get("FileLength").toString());
			String fileLengthStr = FormetFileSize(fileLength);
			holder.tvLength.setVisibility(View.VISIBLE);
			holder.tvLength.setText(fileLengthStr);
			holder.tvTitle.setText(FileName);
			// GetFileType matches by substring, so the FileType value works whether it holds a
			// bare extension with a dot or a full name.
			int imageres = GetFileType(map.get("FileType").toString());
			holder.ivIcon.setImageResource(imageres);
			return contentView;
		}
	}

	/**
	 * 显示的文件
	 * 
	 */
	class ViewHolder {
		TextView tvTitle;
		CheckBox cbSelect;
		ImageView ivIcon;
		TextView tvLength;
	}

	/**
	 * Divides by powers of 1024 and keeps two decimals. Example: 1536 is at least 1024 but below
	 * 1048576, so 1536/1024 = 1.5 prints as 1.50K. The #.00 pattern drops a leading zero, so 0
	 * prints as .00B.
	 */
	public String FormetFileSize(long fileS) {// 转换文件大小
		DecimalFormat df = new DecimalFormat("#.00");
		String fileSizeString = "";
		if (fileS < 1024) {
			fileSizeString = df.format((double) fileS) + "B";
		} else if (fileS < 1048576) {
			fileSizeString = df.format((double) fileS / 1024) + "K";
		} else if (fileS < 1073741824) {
			fileSizeString = df.format((double) fileS / 1048576) + "M";
		} else {
			fileSizeString = df.format((double) fileS / 1073741824) + "G";
		}
		return fileSizeString;
	}

	/**
	 * Matches an extension anywhere in the name and the first test that hits wins, so
	 * report.doc.txt gets the Word icon; .doc is tested before .docx, so .docx names match it too.
	 * Names with no match keep the generic file icon.
	 */
	public int GetFileType(String filename) {
		int imageid = R.drawable.ico_file_large;
		if (filename.lastIndexOf(".doc") > -1)
			imageid = R.drawable.ico_word_large;
		else if (filename.lastIndexOf(".docx") > -1)
			imageid = R.drawable.ico_word_large;
		else if (filename.lastIndexOf(".xlsx") > -1)
			imageid = R.drawable.ico_excel_large;
		else if (filename.lastIndexOf(".xls") > -1)
			imageid = R.drawable.ico_excel_large;
		else if (filename.lastIndexOf(".ppt") > -1)
			imageid = R.drawable.ico_ppt_large;
		else if (filename.lastIndexOf(".rar") > -1)
			imageid = R.drawable.ico_rar_large;
		else if (filename.lastIndexOf(".zip") > -1)
			imageid = R.drawable.ico_zip_large;
		else if (filename.lastIndexOf(".jpg") > -1)
			imageid = R.drawable.ico_jpg_large;
		else if (filename.lastIndexOf(".jpeg") > -1)
			imageid = R.drawable.ico_jpg_large;
		else if (filename.lastIndexOf(".png") > -1)
			imageid = R.drawable.ico_png_large;
		else if (filename.lastIndexOf(".txt") > -1)
			imageid = R.drawable.ico_txt_large;
		else if (filename.lastIndexOf(".pdf") > -1)
			imageid = R.drawable.ico_ppt_large;
		return imageid;
	}
}
