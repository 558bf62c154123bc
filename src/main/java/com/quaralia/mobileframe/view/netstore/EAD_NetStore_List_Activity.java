/*
 * Shows one area of a network drive as a list of files and folders, and lets the user browse,
 * open, upload, create, share and delete items. Each server call starts a task with its own id,
 * and refreshMain picks its branch by that id, usually showing a toast and reloading the current
 * folder with GetFilesTask. Folder navigation keeps a stack in TrackStrings whose first entry is
 * the area code passed as the FolderID extra. CurrentFolderID follows the top of that stack, while
 * FolderID stays fixed and decides which menus are offered. Loaded items are kept in ListValue and
 * copied, in the same order, into display maps in mData for FileAdapter.
 */
package com.quaralia.mobileframe.view.netstore;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quaralia.androidmobile.bizlogic.dbservice.DBFrameUtil;
import com.quaralia.androidmobile.core.control.AlertUtil;
import com.quaralia.androidmobile.core.control.ToastUtil;
import com.quaralia.androidmobile.core.io.IOHelp;
import com.quaralia.androidmobile.core.net.download.EpointDownloader;
import com.quaralia.androidmobile.v5.application.ApplicationUtils;
import com.quaralia.androidmobile.v5.netstore.model.FileInfo;
import com.quaralia.androidmobile.v5.netstore.task.NetHardDisk_DeleteShare_Task;
import com.quaralia.androidmobile.v5.netstore.task.NetStore_CreateFile_Task;
import com.quaralia.androidmobile.v5.netstore.task.NetStore_CreateFolder_Task;
import com.quaralia.androidmobile.v5.netstore.task.NetStore_DeleteFile_Task;
import com.quaralia.androidmobile.v5.netstore.task.NetStore_GetFiles_Task;
import com.quaralia.androidmobile.v5.netstore.task.NetStore_SetShare_Task;
import com.quaralia.androidmobile.v5.netstore.task.NetStore_UploadFile_Task;
import com.quaralia.mobileframe.R;
import com.quaralia.mobileframe.view.EpointPhoneActivity5;
import com.quaralia.mobileframe.view.upload.EAD_Upload_Main_Activity;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles both short and long presses on list rows; taps on the top bar's back arrow and
 * right-hand text come to onClick.
 */
public class EAD_NetStore_List_Activity extends EpointPhoneActivity5 implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {

	ListView lv;
	/**
	 * Request code for the upload picker, matched in onActivityResult.
	 */
	final int UPLOADRESOULT = 111;
	/**
	 * Folder whose contents are shown and into which uploads and new folders go; it changes on
	 * every step into or out of a folder.
	 */
	String CurrentFolderID = "";
	/**
	 * Entry area code kept for the activity's lifetime; the item menus branch on it rather than on
	 * the current folder.
	 */
	private String FolderID = "";
	// 文件夹浏览路径，首项为入口区域
	List<String> TrackStrings = new ArrayList<String>();
	/**
	 * Task ids; each one routes a finished task to its own branch in refreshMain.
	 */
	private final int GetFilesTaskid = 1;
	private final int UpLoadFileTaskid = 2;
	private final int CreateFolderTaskId = 3;
	private final int SetShareTaskId = 4;
	private final int DelFileTaskid = 5;
	private final int UpLoadFileStreamTaskId = 6;
	private final int DeleteShareTaskId = 454;
	/**
	 * Server items of the current folder; row positions index straight into it, so it must stay in
	 * the same order as mData.
	 */
	List<FileInfo> ListValue = new ArrayList<FileInfo>();
	/**
	 * Files picked in the upload screen, kept until the create-file task returns so that
	 * UploadFileByPost can pair them with the returned guids.
	 */
	List<HashMap<String, Object>> UpLoadFiles;
	List<HashMap<String, Object>> ClientGuids;
	/**
	 * One display map per row, with keys name, icon, length and date, rebuilt on each folder load.
	 */
	private List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
	FileAdapter madapter = new FileAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.addSubContentView(R.layout.ead_netstore_main_view);
		// The extra must be present: getStringExtra returns null when it is missing, and the
		// equals calls below would then throw.
		CurrentFolderID = getIntent().getStringExtra("FolderID");
		FolderID = CurrentFolderID;
		String Title = "";
		// The right button stays visible unless the area is share or myshare, which hide it.
		getTvTopBarRight().setText("操作");
		getTvTopBarRight().setVisibility(View.VISIBLE);
		getTvTopBarRight().setOnClickListener(this);
		if (CurrentFolderID.equals("user")) {
			Title = "个人区";
		} else if (CurrentFolderID.equals("share")) {
			Title = "共享区";
			getTvTopBarRight().setVisibility(View.GONE);
		} else if (CurrentFolderID.equals("myshare")) {
			Title = "我的共享";
			getTvTopBarRight().setVisibility(View.GONE);
		} else if (CurrentFolderID.equals("ou")) {
			Title = "公共区（本部门）";
			getTvTopBarRight().setVisibility(View.VISIBLE);
		}

		this.setTopbarTitle(Title);
		lv = (ListView) this.findViewById(R.id.lv);
		lv.setOnItemClickListener(this);
		lv.setOnItemLongClickListener(this);

		// The stack starts with only the area code, so a single entry means that back leaves the
		// activity.
		TrackStrings.clear();
		TrackStrings.add(CurrentFolderID);
		lv.setAdapter(madapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here also refreshes the list after returning from the upload picker.
		GetFilesTask(CurrentFolderID);
	}

	public void GetFilesTask(String parentguid) {
		HashMap<String, Object> params = getTaskParams();
		params.put("parentFolderGuid", parentguid);
		new NetStore_GetFiles_Task(EAD_NetStore_List_Activity.this, params,
				GetFilesTaskid, true);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void refreshMain(int taskId, Object obj) {
		super.refreshMain(taskId, obj);
		// Every branch acts only when checkTaskMsg accepts the result; otherwise the list and
		// state stay unchanged.
		if (taskId == GetFilesTaskid) {
			if (checkTaskMsg(obj)) {
				ListValue = (List<FileInfo>) getTaskData(obj);
				mData.clear();
				for (FileInfo fi : ListValue) {
					Map<String, Object> mmap = new HashMap<String, Object>();
					mmap.put("name", fi.Name);
					// An IsFolder value of "1" marks a folder; any other value is treated as a
					// file and gets an icon from its name.
					if (fi.IsFolder.equals("1")) {
						mmap.put("icon", R.drawable.ico_folder_large);
					} else {
						mmap.put("icon", GetFileType(fi.Name));
					}

					// A null length stores an empty string, so the row hides its size; an empty
					// string counts as zero bytes and is still shown formatted.
					if (fi.FileLength != null) {
						long filesize = 0;
						if (fi.FileLength.equals("")) {
							filesize = 0;
						} else {
							filesize = Long.parseLong(fi.FileLength);
						}
						mmap.put("length", FormetFileSize(filesize));
					} else {
						mmap.put("length", "");
					}
					if (fi.UpLoadDate != null) {
						mmap.put("date", fi.UpLoadDate);
					} else {
						mmap.put("date", "");
					}
					mData.add(mmap);
				}
				// The adapter reads mData directly, so notifying it is enough to redraw the rows.
				madapter.notifyDataSetChanged();
			}
		} else if (taskId == UpLoadFileTaskid) {
			if (checkTaskMsg(obj)) {
				// Second step of an upload: the server's reply holds the guid pairs, which
				// UploadFileByPost matches to the picked files by position.
				ClientGuids = (List<HashMap<String, Object>>) getTaskData(obj);
				UploadFileByPost();
			}
		} else if (SetShareTaskId == taskId) {
			if (checkTaskMsg(obj)) {
				ToastUtil.toastShort(this, "共享设置成功!");
			}
		} else if (CreateFolderTaskId == taskId) {
			if (checkTaskMsg(obj)) {
				ToastUtil.toastShort(this, "创建成功!");
				GetFilesTask(CurrentFolderID);
			}
		}

		else if (DelFileTaskid == taskId) {
			if (checkTaskMsg(obj)) {
				ToastUtil.toastShort(this, "删除成功!");
				GetFilesTask(CurrentFolderID);
			}
		}

		else if (DeleteShareTaskId == taskId) {
			if (checkTaskMsg(obj)) {
				ToastUtil.toastShort(this, "删除成功!");
				GetFilesTask(CurrentFolderID);
			}
		} else if (UpLoadFileStreamTaskId == taskId) {
			if (checkTaskMsg(obj)) {
				ToastUtil.toastShort(this, "上传成功!");
				GetFilesTask(CurrentFolderID);
			}
		}

	}

	/**
	 * 格式化文件大小
	 * 
	 * @param fileS
	 *            文件总大小
	 * @return
	 */
	public String FormetFileSize(long fileS) {// 转换文件大小
		// Each step divides by the next power of 1024 and keeps two decimals; for example 1536 is
		// under 1048576, so 1536/1024 = 1.5 gives "1.50K", and 5242880 gives "5.00M".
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
	 * 采用post参数实现服务器上传
	 */
	public void UploadFileByPost() {
		HashMap<String, Object> params = getTaskParams();
		List<HashMap<String, Object>> files = new ArrayList<HashMap<String, Object>>();

		// Pairs UpLoadFiles and ClientGuids by index, so ClientGuids needs at least as many
		// entries, in the same order.
		for (int i = 0; i < UpLoadFiles.size(); i++) {
			HashMap<String, Object> map = UpLoadFiles.get(i);
			HashMap<String, Object> fileitem = new HashMap<String, Object>();
			fileitem.put("name", map.get("name"));
			fileitem.put("path", map.get("path"));// 文件路径
			fileitem.put("AttachGuid",
					ClientGuids.get(i).get("AttachGuid"));

			fileitem.put("ClientGuid",
					ClientGuids.get(i).get("ClientGuid"));
			files.add(fileitem);
		}
		params.put("Attaches", files);
		params.put("type", "NetHardDisk");
		new NetStore_UploadFile_Task(EAD_NetStore_List_Activity.this, params,
				UpLoadFileStreamTaskId, true);
	}

	@Override
	public void onClick(View v) {

		// Back first steps up one folder and closes the screen only at the area root.
		if (v == getIvTopBarBack()) {
			Log.i("track", TrackStrings.size() + "");
			BackLogic();
		} else if (v == getTvTopBarRight()) {
			AlertUtil.showAlertMenu(this, "操作", new String[] { "上传文件", "创建文件夹" },
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == 0) {
								Intent mintent = new Intent(
										EAD_NetStore_List_Activity.this,
										EAD_Upload_Main_Activity.class);
								// The picker's result comes back in onActivityResult under
								// UPLOADRESOULT.
								startActivityForResult(mintent, UPLOADRESOULT);
							} else if (which == 1) {
								// 弹出文件夹名输入
								CreatFolderDialog();
							}

						}
					});

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker or any other request is ignored, and an empty file list starts no
		// task.
		if (requestCode == UPLOADRESOULT && resultCode == RESULT_OK) {
			@SuppressWarnings("unchecked")
			List<HashMap<String, Object>> Files = (List<HashMap<String, Object>>) data
					.getSerializableExtra("Files");
			UpLoadFiles = Files;
			if (Files.size() != 0) {
				UploadFileTask(Files);
			}
		}
	}

	public void CreatFolderDialog() {
		View dialogView = LayoutInflater.from(this).inflate(
				R.layout.netstore_createfolder_dialog_view, null);
		final EditText et = (EditText) dialogView
				.findViewById(R.id.et_foldername);
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle("创建文件夹")
				.setView(dialogView)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						String folederName = et.getText().toString();
						// An empty name only shows a toast; the builder's button still dismisses
						// the dialog, so the user must open it again.
						if (folederName.equals("")) {
							ToastUtil.toastShort(
									EAD_NetStore_List_Activity.this, "文件夹名不能为空!");
							return;
						}
						CreateFolderTask(folederName);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).create();
		dialog.show();
	}

	public void BackLogic() {
		int backsize = TrackStrings.size();
		// Example: a stack of [user, A, B] has size 3, so the current folder becomes A, B is
		// removed, and A is reloaded.
		if (backsize == 1) {
			finish();

		} else if (backsize >= 2) {
			CurrentFolderID = TrackStrings.get(backsize - 2);
			TrackStrings.remove(backsize - 1);
			GetFilesTask(CurrentFolderID);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,
			long id) {
		// Positions from the list match ListValue because mData is built from it in the same
		// order.
		final FileInfo fi = ListValue.get(position);
		if (fi.IsFolder.equals("1")) {// 代表文件夹
			// Loads the child folder and then pushes it, so that BackLogic can return to the
			// parent.
			CurrentFolderID = ListValue.get(position).Guid;// 修改当前ID
			GetFilesTask(ListValue.get(position).Guid);
			TrackStrings.add(ListValue.get(position).Guid);

		} else {

			// Files in the personal area get open, share and delete; in my shares they get open
			// and remove share; in any other area a tap opens the file directly. The cancel entry
			// matches no case and does nothing.
			if (FolderID.equals("user")) {// 个人区
				AlertUtil.showAlertMenu(this, "操作", new String[] { "打开", "共享设置",
						"删除", "取消" }, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							DownloadAndOpenFile(fi);
							break;
						case 1:
							// 共享设置对话框
							ShareSettingDialog(fi);
							break;
						case 2:
							// 删除任务
							DelFileTask(fi);
							break;
						}
					}
				});
			}

			else if (FolderID.equals("myshare")) {
				AlertUtil.showAlertMenu(this, "操作", new String[] { "打开", "删除",
						"取消" }, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							DownloadAndOpenFile(fi);
							break;

						case 1:
							DeleteShare(fi);
							break;
						}
					}
				});
			} else {
				DownloadAndOpenFile(fi);
			}

		}
	}

	/**
	 * Removes the share on the file rather than the file itself; on success the list reloads
	 * through the DeleteShareTaskId branch.
	 */
	public void DeleteShare(FileInfo fi) {
		HashMap<String, Object> params = getTaskParams();
		params.put("FileGuid", fi.Guid);
		new NetHardDisk_DeleteShare_Task(EAD_NetStore_List_Activity.this,
				params, DeleteShareTaskId, true);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {

		final FileInfo fi = ListValue.get(position);
		// Only folders in the user or myshare areas get a menu, and its open entry takes the same
		// step down as a tap.
		if (fi.IsFolder.equals("1")) {

			if (FolderID.equals("user") || FolderID.equals("myshare")) {
				AlertUtil.showAlertMenu(this, "操作", new String[] { "打开", "共享设置",
						"删除", "取消" }, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							CurrentFolderID = fi.Guid;
							GetFilesTask(fi.Guid);
							TrackStrings.add(fi.Guid);
							break;
						case 1:
							// 共享设置对话框
							ShareSettingDialog(fi);
							break;
						case 2:
							// 删除任务
							DelFileTask(fi);
							break;
						}
					}
				});
				// Returning true consumes the press; every other case returns false and leaves it
				// unconsumed.
				return true;
			}
		}
		return false;

	}

	public void DelFileTask(FileInfo fi) {
		HashMap<String, Object> params = getTaskParams();
		params.put("FileGuid", fi.Guid);
		new NetStore_DeleteFile_Task(EAD_NetStore_List_Activity.this, params,
				DelFileTaskid, true);
	}

	/**
	 * Choices 0 and 1 are passed to ShareSettringTask as its flag; cancel does nothing.
	 */
	public void ShareSettingDialog(final FileInfo fi) {
		AlertUtil.showAlertMenu(this, "共享设置", new String[] { "仅对本部门", "完全公开",
				"取消" }, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				if (which == 0 || which == 1) {
					ShareSettringTask(which, fi);
				}

			}
		});
	}

	/**
	 * 共享设置任务
	 * 
	 * @param flag
	 * @param fi
	 */
	public void ShareSettringTask(int flag, FileInfo fi) {
		HashMap<String, Object> param = getTaskParams();
		String filetype = "";
		// Folders send "folders" as the type, and files send the text after the last dot:
		// "plan.v2.pdf" gives "pdf", and a name without a dot sends an empty string.
		if (fi.IsFolder.equals("1")) {
			filetype = "folders";
		} else {
			String filename = fi.Name;
			if (filename.contains(".")) {
				filetype = filename.substring(filename.lastIndexOf(".") + 1);
			}
		}
		param.put("FileGuid", fi.Guid);
		param.put("FileType", filetype);
		// Flag 0 shares with the department named by the BaseOuGuid config value; flag 1 opens the
		// item to all roles.
		if (flag == 0) {
			String OuGuid = DBFrameUtil.getConfigValue("BaseOuGuid");
			param.put("ouGuidList", OuGuid);
			param.put("roleGuidList", "");
		} else if (flag == 1) {
			param.put("ouGuidList", "");
			param.put("roleGuidList", "ALL");
		}
		new NetStore_SetShare_Task(EAD_NetStore_List_Activity.this, param,
				SetShareTaskId, true);
	}

	/**
	 * 打开或下载文件
	 * 
	 * @param fi
	 */
	public void DownloadAndOpenFile(FileInfo fi) {
		// 文件下载

		Map<String, Object> fileMap = new HashMap<String, Object>();
		fileMap.put("FileName", fi.Name);
		// The FolderGuid key carries the file's own Guid, which also names its local subfolder.
		fileMap.put("FolderGuid", fi.Guid);
		fileMap.put("FileUrl", ApplicationUtils.getRealDownloadUrl(fi.DownLoadUrl));
		fileMap.put("isBigFile", fi.isBigFile);// 设置大文件
		// The title comes from the entry area at the bottom of the stack, not from the current
		// folder.
		String area = TrackStrings.get(0);
		String Title = "";
		if (area.equals("user")) {
			Title = "个人区";
		} else if (area.equals("share")) {
			Title = "共享区";
		} else if (area.equals("myshare")) {
			Title = "我的共享";
		} else if (area.equals("ou")) {
			Title = "公共区（本部门）";
		}
		fileMap.put("FromTitle", Title);// 标题
		fileMap.put("FromType", "网络硬盘");// 类型
		String storagePath = ApplicationUtils.getAttachStoragePath() + "/";
		// The local copy lives at storagePath/Guid/Name.
		String path = storagePath
				+ fileMap.get("FolderGuid").toString() + "/"
				+ fileMap.get("FileName").toString();
		// 本地路径

		// 判断本地文件是否存在
		File f = new File(path);
		// A name with ".." segments could resolve outside the storage folder; such a path is
		// refused before anything is opened or downloaded.
		if (!isInsideFolder(new File(storagePath), f)) {
			ToastUtil.toastShort(this, "文件名无效!");
			return;
		}
		fileMap.put("FilePath", path);
		// A non-empty local copy is opened directly; a missing or zero-length one is downloaded
		// again.
		if (f.exists() && f.length() > 0) {
			IOHelp.doOpenFile(EAD_NetStore_List_Activity.this, path);
		} else {
			// 进行下载
			EpointDownloader download = new EpointDownloader(
					EAD_NetStore_List_Activity.this, fileMap);
			download.start();
		}
	}

	/**
	 * Compares canonical paths, which resolve ".." segments. Adding the trailing separator stops a
	 * sibling such as /data/att2/x from passing as inside /data/att, and a path that cannot be
	 * resolved counts as outside.
	 */
	private boolean isInsideFolder(File dir, File file) {
		try {
			String base = dir.getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * 判断文件类型
	 * 
	 * @param filename
	 * @return
	 */
	public int GetFileType(String filename) {
		// Checks run in order against the extension anywhere in the name, not only at its end, and
		// the first match wins; a name with none of these extensions keeps the generic file icon.
		int imageid = R.drawable.ico_file_large;
		if (filename.lastIndexOf(".doc") > -1) {
			imageid = R.drawable.ico_word_large;
		} else if (filename.lastIndexOf(".docx") > -1) {
			imageid = R.drawable.ico_word_large;
		} else if (filename.lastIndexOf(".xlsx") > -1) {
			imageid = R.drawable.ico_excel_large;
		} else if (filename.lastIndexOf(".xls") > -1) {
			imageid = R.drawable.ico_excel_large;
		} else if (filename.lastIndexOf(".ppt") > -1) {
			imageid = R.drawable.ico_ppt_large;
		} else if (filename.lastIndexOf(".rar") > -1) {
			imageid = R.drawable.ico_rar_large;
		} else if (filename.lastIndexOf(".zip") > -1) {
			imageid = R.drawable.ico_zip_large;
		} else if (filename.lastIndexOf(".jpg") > -1) {
			imageid = R.drawable.ico_jpg_large;
		} else if (filename.lastIndexOf(".jpeg") > -1) {
			imageid = R.drawable.ico_jpg_large;
		} else if (filename.lastIndexOf(".png") > -1) {
			imageid = R.drawable.ico_png_large;
		} else if (filename.lastIndexOf(".txt") > -1) {
			imageid = R.drawable.ico_txt_large;
		} else if (filename.lastIndexOf(".pdf") > -1) {
			imageid = R.drawable.ico_ppt_large;
		}

		return imageid;
	}

	/**
	 * 服务器文件上传方法
	 * 
	 * @param files
	 */
	public void UploadFileTask(List<HashMap<String, Object>> files) {
		// First upload step: registers the files under the current folder, and the reply leads on
		// to UploadFileByPost.
		HashMap<String, Object> params = getTaskParams();
		params.put("parentFolderGuid", CurrentFolderID);
		params.put("files", files);

		new NetStore_CreateFile_Task(EAD_NetStore_List_Activity.this, params,
				UpLoadFileTaskid, true);
	}

	/**
	 * 创建文件夹的方法
	 * 
	 * @param folderName
	 */
	public void CreateFolderTask(String folderName) {
		HashMap<String, Object> params = getTaskParams();
		// The new folder is created under the folder currently shown, not under the entry area.
		params.put("parentFolderGuid", CurrentFolderID);
		params.put("folderName", folderName);
		new NetStore_CreateFolder_Task(EAD_NetStore_List_Activity.this, params,
				CreateFolderTaskId, true);
	}

	/**
	 * Caches a row's views in its tag so that recycled rows skip the findViewById lookups.
	 */
	class ViewHolder {
		public TextView tvInfo;
		public ImageView ivIcon;
		public TextView tvFileDate;
		public TextView tvFileLength;

	}

	class FileAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself; callers read the row data from ListValue or mData.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater mInflater = LayoutInflater
					.from(EAD_NetStore_List_Activity.this);
			ViewHolder holder = null;
			// Inflates a row only when no recycled view is given; otherwise the cached holder is
			// reused.
			if (convertView == null) {

				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.ead_netstore_listitem_view, null);
				holder.tvInfo = (TextView) convertView
						.findViewById(R.id.tv_title);
				holder.ivIcon = (ImageView) convertView
						.findViewById(R.id.iv_icon);
				holder.tvFileDate = (TextView) convertView
						.findViewById(R.id.tvFileDate);
				holder.tvFileLength = (TextView) convertView
						.findViewById(R.id.tvFileLength);
				convertView.setTag(holder);

			} else {

				holder = (ViewHolder) convertView.getTag();
			}
			Map<String, Object> map = mData.get(position);
			Log.i("map", map.toString());
			// The icon is stored as an Integer resource id and parsed back from its text.
			holder.ivIcon.setImageResource(Integer.parseInt(map.get("icon")
					.toString()));
			holder.tvInfo.setText(map.get("name").toString());
			String filelength = map.get("length").toString();
			// An empty length or date hides that view, and a non-empty one sets it visible again,
			// because a recycled row may have hidden it.
			if (!filelength.equals("")) {
				holder.tvFileLength.setVisibility(View.VISIBLE);
				holder.tvFileLength.setText(filelength);
			} else {
				holder.tvFileLength.setVisibility(View.GONE);
			}
			String filedate = map.get("date").toString();
			if (!filedate.equals("")) {
				holder.tvFileDate.setVisibility(View.VISIBLE);
				holder.tvFileDate.setText(filedate);
			} else {
				holder.tvFileDate.setVisibility(View.GONE);
			}
			return convertView;
		}
	}
}
