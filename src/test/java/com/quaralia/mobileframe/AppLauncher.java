/*
 * Starts the stub server and opens the app from its splash screen. It then prints the visible text
 * of the screen that follows and saves that screen as a 480 by 800 PNG. Native graphics mode lets
 * drawing into a Bitmap produce real pixels. print walks the same decor view that is then
 * measured, laid out and drawn.
 */
package com.quaralia.mobileframe;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 启动程序（README的启动命令）：启动替代服务器，打开启动页，显示启动后的界面并截图到target/screen.png
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

	@Test
	public void start() throws Exception {
		AppTestSupport.resetServer();
		Activity activity = AppTestSupport.launch(null);
		System.out.println("界面: " + activity.getClass().getName());
		print(activity.getWindow().getDecorView());
		View root = activity.getWindow().getDecorView();
		// The decor view has no real display here, so it is measured and laid out by hand at
		// exactly 480 by 800; without this its size stays zero and draw paints nothing.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and FileOutputStream needs the target
		// directory to exist already.
		File png = new File("target/screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("截图: " + png.getAbsolutePath());
	}

	private static void print(View v) {
		// Returning here skips the whole subtree, so children of a GONE or INVISIBLE parent are
		// never printed even if they are visible themselves.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			TextView tv = (TextView) v;
			// A text view is printed only when it has text or a non-empty hint, so empty labels
			// and empty fields without hints are left out.
			if (tv.getText().length() > 0 || (tv.getHint() != null && tv.getHint().length() > 0)) {
				System.out.println("  " + v.getClass().getSimpleName() + ": " + tv.getText()
						+ (tv.getHint() != null ? "  (提示: " + tv.getHint() + ")" : ""));
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				print(g.getChildAt(i));
			}
		}
	}
}
