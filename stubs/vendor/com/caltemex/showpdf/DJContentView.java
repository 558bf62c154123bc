/*
 * Stand-in for the vendor's com.caltemex.showpdf.DJContentView (the PDF/AIP display and handwriting view over the
 * native AutoDallaVexUtil library, which no registry serves): a plain View that keeps the opened file and saves it
 * back unchanged; it renders nothing and records no strokes. The AIP licence check stays in force: verifyLic refuses.
 */
package com.caltemex.showpdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class DJContentView extends View {

	public int currPopArea;
	public boolean ispopWrite;
	private String path;
	private int currPage = 0;

	public DJContentView(Context c) {
		super(c);
	}

	public DJContentView(Context c, String pdfPath) {
		super(c);
		path = pdfPath;
	}

	public DJContentView(Context c, boolean b1, int width, int height, int i, boolean b2, Bitmap background) {
		super(c);
	}

	/** 1 = 打开成功 */
	public int openTempFile(String p) {
		if (!new File(p).exists())
			return 0;
		path = p;
		return 1;
	}

	/** 授权校验：没有授权，始终拒绝 */
	public int verifyLic(String license) {
		return 0;
	}

	public int login(String user, int type, String pwd) {
		return 0;
	}

	public int getPageCount() {
		return path == null ? 0 : 1;
	}

	public int getCurrPage() {
		return currPage;
	}

	public void changePage(int delta) {
		currPage = Math.max(0, Math.min(getPageCount() - 1, currPage + delta));
	}

	public void setPenProp(int width, int color) {
	}

	public void setCurrAction(int action) {
	}

	public void undoAll(boolean b) {
	}

	public void disposeResource() {
	}

	/** 保存打开的文件（没有笔迹可写入），1 = 成功 */
	public int saveFile(String p) {
		try {
			if (!new File(p).getAbsoluteFile().equals(new File(path).getAbsoluteFile()))
				Files.copy(new File(path).toPath(), new File(p).toPath(), StandardCopyOption.REPLACE_EXISTING);
			return 1;
		} catch (Exception e) {
			return 0;
		}
	}

	/** 笔迹数据：没有笔迹 */
	public String getNodes() {
		return "";
	}

	public void setValue(String node, String value) {
	}

	public void insertNote(String node, int type, int x, int y, int w, int h, int flag) {
	}

	public void pasteNodesToArea(String node, String nodes) {
	}

	public void freshPDF() {
	}

	public void setMyhandler(Handler h) {
	}

	public void setViewNo(int n) {
	}

	/** 空格：一块空白 */
	public Bitmap getSpacebar(int width) {
		return Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
	}

	/** 当前笔迹的缩略图：没有笔迹 */
	public Bitmap getcurrSmallBitmap(int w, int h) {
		return null;
	}
}
