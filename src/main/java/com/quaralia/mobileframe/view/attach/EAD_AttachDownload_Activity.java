/*
 * Lists the attachments passed in the FileList intent extra and opens or downloads the one tapped.
 * Each row shows the name and an icon resource named after the extension. A tap refuses big files,
 * builds a path under attachment storage from FolderGuid and FileName and checks that it stays
 * inside that storage. It then opens a non-empty local copy, recording its info first, or starts
 * an EpointDownloader for the entry.
 */
package com.quaralia.mobileframe.view.attach;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quaralia.androidmobile.core.io.IOHelp;
import com.quaralia.androidmobile.core.net.download.EpointDownloadUtils;
import com.quaralia.androidmobile.core.net.download.EpointDownloader;
import com.quaralia.androidmobile.core.res.ResUtils;
import com.quaralia.androidmobile.v5.application.ApplicationUtils;
import com.quaralia.mobileframe.R;
import com.quaralia.mobileframe.view.EpointPhoneActivity5;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * 附件下载
 *
 */
public class EAD_AttachDownload_Activity extends EpointPhoneActivity5 implements AdapterView.OnItemClickListener {
	private List<Map<String, Object>> fileList;
	private ListView lv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addSubContentView(R.layout.ead_attachdownload_activity);
		getTvTopBarTitle().setText("附件");

		// Makes sure the attachment root exists before any file under it is looked up or opened.
		File folder = new File(ApplicationUtils.getAttachStoragePath());
		if (!folder.exists()) {
			folder.mkdirs();
		}

		// Each entry needs FileName for its row, plus isBigFile and FolderGuid for taps; a missing
		// extra leaves fileList null.
		fileList = (List<Map<String, Object>>) getIntent().getSerializableExtra("FileList");
		lv = (ListView) findViewById(R.id.lv);
		lv.setOnItemClickListener(this);
		lv.setAdapter(new LstAdapter());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Map<String, Object> file = fileList.get(position);
		// isBigFile must be present; only the value 1 blocks the file with a toast, and any other
		// value goes on to open or download.
		if(file.get("isBigFile").equals("1")){//大文件不给下载
			Toast.makeText(getContext(), "对不起，暂不支持大附件的下载，请到PC系统中查看！", Toast.LENGTH_SHORT).show();
		}else{
			// Example: root /s, FolderGuid g1 and FileName a.doc give /s/g1/a.doc; both parts come
			// from the passed data, hence the containment check next.
			String path = ApplicationUtils.getAttachStoragePath() + "/" + file.get("FolderGuid").toString() + "/" + file.get("FileName").toString();
			if (!isInsideFolder(ApplicationUtils.getAttachStoragePath(), path)) {
				Toast.makeText(getContext(), "附件路径无效！", Toast.LENGTH_SHORT).show();
				return;
			}
			// The path is written into the caller's map, so saveFileInfo and the downloader both
			// receive it along with the other fields.
			file.put("FilePath", path);
			File f = new File(path);
			// A zero-length file counts as missing, so an empty leftover is fetched again rather
			// than opened.
			if (f.exists() && f.length() > 0) {
				EpointDownloadUtils.saveFileInfo(file);
				IOHelp.doOpenFile(this, path);
			} else {
				new EpointDownloader(this, file).start();
			}
		}
	}

	/**
	 * Same containment test as the extension-app adapter: the canonical file path must begin with
	 * the canonical root plus a separator, and an IOException counts as outside.
	 */
	private static boolean isInsideFolder(String base, String path) {
		try {
			String basePath = new File(base).getCanonicalPath();
			String filePath = new File(path).getCanonicalPath();
			return filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	class LstAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return fileList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			LayoutInflater mInflater = LayoutInflater.from(getContext());
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.ead_attachdownload_list_adapter, null);
				holder.tvFileName = (TextView) convertView.findViewById(R.id.tvFileName);
				holder.ivFileIcon = (ImageView) convertView.findViewById(R.id.ivFileIcon);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String fileName = fileList.get(position).get("FileName").toString();
			holder.tvFileName.setText(fileName);

			// Example: Report.PDF gives .PDF, then .pdf, then pdf, then ico_pdf_large. docindex >
			// 0 ignores a leading dot, and a name without an extension keeps ico_document_large.
			int docindex = fileName.lastIndexOf(".");
			String filetype = "";
			if (docindex > 0) {
				filetype = fileName.substring(docindex, fileName.length());
				filetype = filetype.toLowerCase();
			}
			filetype = filetype.replace(".", "");
			String resName = "ico_document_large";
			if (filetype.length() > 0) {
				resName = "ico_" + filetype + "_large";
			}

			// Any exception while resolving or loading the extension icon falls back to the
			// generic document icon.
			try {
				holder.ivFileIcon.setImageDrawable(getResources().getDrawable(
						ResUtils.getInstance().getDrawableInt(resName)));
			} catch (Exception e) {
				e.printStackTrace();
				holder.ivFileIcon.setImageDrawable(getResources().getDrawable(
						ResUtils.getInstance().getDrawableInt("ico_document_large")));
			}
			return convertView;
		}

		public class ViewHolder {
			public TextView tvFileName;
			public ImageView ivFileIcon;
		}
	}
}
