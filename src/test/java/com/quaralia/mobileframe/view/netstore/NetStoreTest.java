/*
 * Drives the network-disk screens in Robolectric against the stub server: a test logs in, opens
 * one area from the entry list, then clicks rows, long-presses and picks dialog menu items by
 * index to create folders, upload, share, stop sharing, delete and open files, ending in the
 * attachment manager. The helper area stores the login screen and entry screen in the fields main
 * and root, so a later open(root, ...) or openModule(main, ...) reuses the same session. Every
 * click helper idles the main looper afterwards, so handlers and dialogs exist before the next
 * step reads them. names rebuilds each row view from the adapter to read titles, and opened waits
 * for the next ACTION_VIEW launch and returns its file.
 */
package com.quaralia.mobileframe.view.netstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quaralia.mobileframe.AppTestSupport;
import com.quaralia.mobileframe.R;
import com.quaralia.mobileframe.view.attach.EAD_AttachBox_Activity;
import com.quaralia.mobileframe.view.attach.EAD_AttachManager_Activity;
import com.quaralia.mobileframe.view.upload.EAD_Upload_Main_Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import oastub.NetStoreMethods;

/**
 * 网络硬盘：文件夹、上传、下载打开、共享、取消共享、删除；附件管理
 */
@RunWith(RobolectricTestRunner.class)
public class NetStoreTest {

	/**
	 * Runs before every test, so each test starts from the stub data as reset by AppTestSupport.
	 */
	@Before
	public void setUp() {
		AppTestSupport.resetServer();
	}

	@Test
	public void createFolderUploadListAndOpen() throws Exception {
		EAD_NetStore_List_Activity list = area("zhangsan", 0, "周报.txt");
		// 空文件夹名不提交
		list.getTvTopBarRight().performClick();
		// Item 1 of the top-bar menu opens the folder-name dialog; confirming it with the field
		// left empty only raises a toast.
		menu(1);
		ok(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("文件夹名不能为空!", ShadowToast.getTextOfLatestToast());
		list.getTvTopBarRight().performClick();
		menu(1);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.et_foldername)).setText("项目文档");
		ok(d);
		// The create request finishes asynchronously, so the test polls until the new title shows
		// up in the list.
		AppTestSupport.waitFor(() -> names(list).contains("项目文档"));
		row(list, "项目文档");
		// The new folder has no content, so entering it leaves the list empty.
		AppTestSupport.waitFor(() -> names(list).isEmpty());
		// 上传：选择文件界面返回 Files
		list.getTvTopBarRight().performClick();
		// Item 0 starts the file picker; its intent is kept so the picker's result can be fed back
		// against it.
		menu(0);
		Intent pick = AppTestSupport.nextStarted();
		assertEquals(EAD_Upload_Main_Activity.class.getName(), pick.getComponent().getClassName());
		// A real file in the cache dir stands behind the map, because the upload reads the bytes
		// from "path".
		File f = new File(list.getCacheDir(), "方案.txt");
		Files.write(f.toPath(), "上传内容".getBytes(StandardCharsets.UTF_8));
		HashMap<String, Object> file = new HashMap<String, Object>();
		file.put("name", f.getName());
		file.put("path", f.getPath());
		ArrayList<HashMap<String, Object>> files = new ArrayList<HashMap<String, Object>>();
		files.add(file);
		// The picker's answer is an ArrayList of maps keyed "name" and "path" under the extra
		// "Files".
		shadowOf(list).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("Files", files));
		AppTestSupport.waitFor(() -> names(list).contains("方案.txt"));
		assertEquals("上传成功!", ShadowToast.getTextOfLatestToast());
		// 本地没有：下载后打开
		row(list, "方案.txt");
		menu(0);
		// Comparing the opened file's bytes with the uploaded text shows that the download fetched
		// the same content.
		assertEquals("上传内容", new String(Files.readAllBytes(opened().toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void shareWithDepartmentIsSeenByColleague() {
		EAD_NetStore_List_Activity list = area("zhangsan", 0, "周报.txt");
		// Item 1 of the file menu opens a second dialog, and its item 0 sets the share this test
		// checks through the toast.
		row(list, "周报.txt");
		menu(1);
		menu(0);
		AppTestSupport.waitFor(() -> "共享设置成功!".equals(ShadowToast.getTextOfLatestToast()));
		// Logging in as another user and opening area 2 must show the shared file.
		EAD_NetStore_List_Activity shared = area("lisi", 2, "周报.txt");
		assertFalse(names(shared).contains("值班表.txt"));
	}

	@Test
	public void stopSharingAndDelete() {
		// Area 3 lists what lisi shares; item 1 there removes the share, so the list empties.
		EAD_NetStore_List_Activity myshare = area("lisi", 3, "值班表.txt");
		row(myshare, "值班表.txt");
		menu(1);
		AppTestSupport.waitFor(() -> names(myshare).isEmpty());
		assertEquals("删除成功!", ShadowToast.getTextOfLatestToast());
		// root still holds lisi's entry screen from area, so area 0 opens without a second login.
		EAD_NetStore_List_Activity user = open(root, 0, "值班表.txt");
		row(user, "值班表.txt");
		menu(2);
		AppTestSupport.waitFor(() -> !names(user).contains("值班表.txt"));
		// The file row is also gone from the stub's node map under key ns-0004, not just hidden in
		// the list.
		assertFalse(NetStoreMethods.get().nodes.containsKey("ns-0004"));
	}

	@Test
	public void downloadedFilesInAttachManager() {
		EAD_NetStore_List_Activity ou = area("zhangsan", 1, "办公室制度.txt");
		row(ou, "办公室制度.txt");
		// The file is not on the device yet, so clicking the row downloads it before the viewer
		// intent appears.
		File first = opened();
		EAD_NetStore_List_Activity user = open(root, 0, "周报.txt");
		row(user, "周报.txt");
		menu(0);
		File second = opened();
		EAD_AttachManager_Activity manager = AppTestSupport.openModule(main, EAD_AttachManager_Activity.class);
		ListView lv = (ListView) manager.findViewById(R.id.lv);
		// Two files were downloaded above; the manager lists the latest at row 0, so row 1 is the
		// first download.
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("网络硬盘：公共区（本部门）", text(lv, 1, R.id.tvFromTitle));
		// 打开
		lv.performItemClick(null, 1, 0);
		assertEquals(first.getPath(), AppTestSupport.nextStarted().getData().getPath());
		// 删除一个
		longPress(lv, 0);
		// A long press must only raise the menu and never start the viewer.
		assertNull(AppTestSupport.nextStarted());
		menu(1);
		assertEquals(1, lv.getAdapter().getCount());
		// Deleting row 0 removes the second download from disk, not only from the list.
		assertFalse(second.exists());
		// 清空
		manager.getTvTopBarRight().performClick();
		ok(ShadowAlertDialog.getLatestAlertDialog());
		// Clearing runs asynchronously, so the test polls until the adapter is empty.
		AppTestSupport.waitFor(() -> lv.getAdapter().getCount() == 0);
		assertFalse(first.exists());
	}

	@Test
	public void folderLongPressMenuOpensTheFolder() {
		EAD_NetStore_List_Activity list = area("zhangsan", 0, "工作资料");
		// The row index comes from names; it stays small, so the row is visible and longPress
		// finds its child view.
		longPress((ListView) list.findViewById(R.id.lv), names(list).indexOf("工作资料"));
		// 松手不进入文件夹，菜单“打开”进入
		assertEquals(1, list.TrackStrings.size());
		menu(0);
		AppTestSupport.waitFor(() -> names(list).isEmpty());
		// TrackStrings gains one entry per folder level, from 1 at the area root to 2 inside the
		// folder.
		assertEquals(2, list.TrackStrings.size());
		// Entering a folder reloads the same screen and starts no new activity.
		assertNull(AppTestSupport.nextStarted());
	}

	@Test
	public void uploadPickedFromAttachBox() {
		EAD_NetStore_List_Activity ou = area("zhangsan", 1, "办公室制度.txt");
		row(ou, "办公室制度.txt");
		opened();
		ou.getTvTopBarRight().performClick();
		menu(0);
		Intent pick = AppTestSupport.nextStarted();
		// Robolectric records the picker intent without running it, so the test builds the upload
		// activity from that intent.
		EAD_Upload_Main_Activity upload = Robolectric.buildActivity(EAD_Upload_Main_Activity.class, pick).setup().get();
		upload.getTvTopBarRight().performClick();
		EAD_AttachBox_Activity box = AppTestSupport.openNext();
		AppTestSupport.click(box, R.id.btn_allselecte);
		box.getTvTopBarRight().performClick();
		// The box's result is passed by hand to the upload screen, and later the upload's result
		// to the list, as the system would do.
		shadowOf(upload).receiveResult(box.getIntent(), Activity.RESULT_OK, shadowOf(box).getResultIntent());
		AppTestSupport.click(upload, R.id.btn_selectedfiles);
		shadowOf(ou).receiveResult(pick, Activity.RESULT_OK, shadowOf(upload).getResultIntent());
		// The file downloaded above is uploaded again, so the name must appear twice, the second
		// copy at index 1.
		AppTestSupport.waitFor(() -> names(ou).lastIndexOf("办公室制度.txt") == 1);
		assertEquals("上传成功!", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Set by area and used by later open and openModule calls in the same test.
	 */
	Activity main;
	EAD_NetStore_Activity root;

	/** 登录并从网络硬盘入口打开第 index 个区域，等待列表含 name */
	private EAD_NetStore_List_Activity area(String loginId, int index, String name) {
		main = AppTestSupport.login(loginId, "11111");
		root = AppTestSupport.openModule(main, EAD_NetStore_Activity.class);
		// The entry screen loads its four areas, indexes 0 to 3 in the tests, asynchronously;
		// clicking waits until all are there.
		AppTestSupport.waitFor(() -> ((ListView) root.findViewById(R.id.lv)).getAdapter().getCount() == 4);
		return open(root, index, name);
	}

	private static EAD_NetStore_List_Activity open(EAD_NetStore_Activity root, int index, String name) {
		ListView lv = (ListView) root.findViewById(R.id.lv);
		// The index serves as both the position and the row id of the click.
		lv.performItemClick(null, index, index);
		EAD_NetStore_List_Activity list = AppTestSupport.openNext();
		// The area is ready once a known name is listed.
		AppTestSupport.waitFor(() -> names(list).contains(name));
		return list;
	}

	/**
	 * getView with a null convert view builds every row afresh, so titles are read for all adapter
	 * items, also those off screen.
	 */
	private static List<String> names(Activity list) {
		ListView lv = (ListView) list.findViewById(R.id.lv);
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			l.add(text(lv, i, R.id.tv_title));
		return l;
	}

	private static String text(ListView lv, int i, int id) {
		return ((TextView) lv.getAdapter().getView(i, null, lv).findViewById(id)).getText().toString();
	}

	private static void row(Activity list, String name) {
		((ListView) list.findViewById(R.id.lv)).performItemClick(null, names(list).indexOf(name), 0);
		// Idling lets the click's handlers and any menu dialog run before the caller goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 按住列表第 i 行到长按后松手 */
	private static void longPress(ListView lv, int i) {
		// getChildAt counts only visible children, so the position is shifted by the first visible
		// one; the row must be on screen.
		View v = lv.getChildAt(i - lv.getFirstVisiblePosition());
		float x = v.getWidth() / 2f, y = v.getTop() + v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Holding the pointer down past the tap and long-press timeouts lets the list's delayed
		// long-press check fire before release.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout()));
		// The up event keeps the original down time so the view treats it as the same gesture.
		lv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 点击最新菜单对话框的第 i 项 */
	private static void menu(int i) {
		// Clicks the item of the most recent AlertDialog, so the menu must be the last dialog
		// shown.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 点击对话框的确定 */
	private static void ok(AlertDialog d) {
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 等待打开文件（ACTION_VIEW），返回打开的文件 */
	private static File opened() {
		// A one-element array lets the lambda store the intent it polls for.
		final Intent[] it = new Intent[1];
		AppTestSupport.waitFor(() -> (it[0] = AppTestSupport.nextStarted()) != null);
		assertEquals(Intent.ACTION_VIEW, it[0].getAction());
		File f = new File(it[0].getData().getPath());
		// The viewer gets a path that must already exist, so the file was fully saved first.
		assertTrue(f.exists());
		return f;
	}
}
