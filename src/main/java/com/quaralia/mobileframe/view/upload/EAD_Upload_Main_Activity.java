/*
 * Builds a list of files to attach and returns it to the caller. selectedFiles starts with the
 * caller's list and grows from a dialog file browser over external storage and from the attachment
 * library screen. Tapping a listed entry removes it. Both on-screen lists are FileAdapter
 * instances: one reads selectedFiles and the dialog's reads folderFiles. refreshSelected must run
 * after each change to selectedFiles to update the list and the count on the confirm button.
 */
package com.quaralia.mobileframe.view.upload;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quaralia.mobileframe.R;
import com.quaralia.mobileframe.view.EpointPhoneActivity5;
import com.quaralia.mobileframe.view.attach.EAD_AttachBox_Activity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * 选择要上传的本地文件<br/>
 * 传入 SelectedFiles(已选文件)，返回 Files：每个文件一个 HashMap(path 文件路径, name 文件名)
 */
public class EAD_Upload_Main_Activity extends EpointPhoneActivity5 implements AdapterView.OnItemClickListener {
	/**
	 * Each entry is a map holding path and name; this is the list returned, and the selected-files
	 * adapter indexes it by position.
	 */
	private ArrayList<HashMap<String, Object>> selectedFiles = new ArrayList<HashMap<String, Object>>();
	private Button btChoose, btSelected;
	private ListView lv;
	/**
	 * A null file list puts this adapter in selected-files mode.
	 */
	private FileAdapter selectedAdapter = new FileAdapter(null);

	// 选择文件的对话框及当前浏览的文件夹
	private Dialog chooseDialog;
	/**
	 * Folder shown in the dialog; FileAdapter compares row 0 against its parent to label the up
	 * entry.
	 */
	private File currentFolder;
	/**
	 * Reused for every folder: showFolder clears and refills this same instance, which the
	 * dialog's adapter keeps a reference to.
	 */
	private List<File> folderFiles = new ArrayList<File>();

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTopbarTitle("添加附件");
		addSubContentView(R.layout.ead_upload_main_view);
		List<HashMap<String, Object>> temp = (List<HashMap<String, Object>>) getIntent().getSerializableExtra("SelectedFiles");
		// A missing extra leaves the selection empty.
		if (temp != null) {
			selectedFiles.addAll(temp);
		}
		btChoose = (Button) findViewById(R.id.btn_choosefile);
		btSelected = (Button) findViewById(R.id.btn_selectedfiles);
		btChoose.setOnClickListener(this);
		btSelected.setOnClickListener(this);
		lv = (ListView) findViewById(R.id.lv);
		lv.setOnItemClickListener(this);
		lv.setAdapter(selectedAdapter);
		// 从附件库选择
		getTvTopBarRight().setText("附件库");
		getTvTopBarRight().setVisibility(View.VISIBLE);
		getTvTopBarRight().setOnClickListener(this);
		refreshSelected();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == btChoose) {
			// Browsing starts at the external storage root each time.
			showFolder(Environment.getExternalStorageDirectory());
		} else if (v == btSelected) {
			// 返回已选文件
			Intent data = new Intent();
			// Returns the whole current selection, including entries passed in by the caller minus
			// any the user removed.
			data.putExtra("Files", selectedFiles);
			setResult(RESULT_OK, data);
			finish();
		} else if (v == getTvTopBarRight()) {
			startActivityForResult(new Intent(this, EAD_AttachBox_Activity.class), 1);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only one request is ever started, so any OK result is read as the library's Files list.
		// Its entries are appended without checking for paths already chosen.
		if (resultCode == RESULT_OK) {
			selectedFiles.addAll((List<HashMap<String, Object>>) data.getSerializableExtra("Files"));
			refreshSelected();
		}
	}

	// 点击已选文件即移除
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position matches selectedFiles because this list's adapter reads it directly.
		selectedFiles.remove(position);
		refreshSelected();
	}

	public void refreshSelected() {
		btSelected.setText("确定(" + selectedFiles.size() + ")");
		selectedAdapter.notifyDataSetChanged();
	}

	/**
	 * 在对话框中列出文件夹内容，点击文件夹进入，点击文件选中
	 */
	public void showFolder(File folder) {
		currentFolder = folder;
		folderFiles.clear();
		// The parent comes first so the adapter can show it as ..; only the filesystem root has no
		// parent row.
		if (folder.getParentFile() != null) {
			folderFiles.add(folder.getParentFile());
		}
		// listFiles returns null for a folder that can't be listed, which leaves only the parent
		// row. Arrays.sort orders File objects by pathname, so folders and files are mixed
		// alphabetically.
		File[] files = folder.listFiles();
		if (files != null) {
			Arrays.sort(files);
			folderFiles.addAll(Arrays.asList(files));
		}
		// The dialog and its adapter are built once and reused; later calls only update the title,
		// notify the adapter and show the dialog.
		if (chooseDialog == null) {
			chooseDialog = new Dialog(this);
			chooseDialog.setContentView(R.layout.ead_filechoose_view);
			chooseDialog.findViewById(R.id.lin).setVisibility(View.GONE);
			ListView lvFiles = (ListView) chooseDialog.findViewById(R.id.lv);
			lvFiles.setAdapter(new FileAdapter(folderFiles));
			lvFiles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					File f = folderFiles.get(position);
					if (f.isDirectory()) {
						// Entering a folder calls back into showFolder, which refills folderFiles
						// in place under the open dialog.
						showFolder(f);
					} else {
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("path", f.getAbsolutePath());
						map.put("name", f.getName());
						selectedFiles.add(map);
						refreshSelected();
						// One file is picked per dialog session because a pick closes the browser;
						// the same file can be picked again on a later visit.
						chooseDialog.dismiss();
					}
				}
			});
		}
		chooseDialog.setTitle(folder.getAbsolutePath());
		((BaseAdapter) ((ListView) chooseDialog.findViewById(R.id.lv)).getAdapter()).notifyDataSetChanged();
		chooseDialog.show();
	}

	/**
	 * files 为 null 时列出已选文件
	 */
	class FileAdapter extends BaseAdapter {
		private List<File> files;

		FileAdapter(List<File> files) {
			this.files = files;
		}

		@Override
		public int getCount() {
			return files == null ? selectedFiles.size() : files.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.ead_filechoose_item_view, null);
			}
			TextView tvFileName = (TextView) convertView.findViewById(R.id.tv_title);
			ImageView ivFileIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
			if (files == null) {
				tvFileName.setText(selectedFiles.get(position).get("name").toString());
				ivFileIcon.setImageResource(R.drawable.ico_file_large);
			} else {
				File f = files.get(position);
				// Position 0 holding the current parent is the up entry: browsing
				// /sdcard/Download, row 0 is /sdcard and shows as ..
				boolean parentFolder = position == 0 && f.equals(currentFolder.getParentFile());
				tvFileName.setText(parentFolder ? ".." : f.getName());
				ivFileIcon.setImageResource(f.isDirectory() ? R.drawable.ico_folder_large : R.drawable.ico_file_large);
			}
			return convertView;
		}
	}
}
