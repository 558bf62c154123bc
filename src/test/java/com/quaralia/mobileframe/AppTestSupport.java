/*
 * Shared helpers that drive the app under Robolectric against the stub server. Background tasks
 * hand results back through the main looper, so each waiting helper uses waitFor, which keeps
 * idling that looper until a condition holds or 30 seconds pass. Activities that the app starts
 * are not run automatically: openNext takes the next started Intent and builds that activity
 * itself. launch, login and openModule all chain through openNext. resetServer has to run before
 * launch so the server is up with its seed data.
 */
package com.quaralia.mobileframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.quaralia.androidmobile.bizlogic.dbservice.DBFrameUtil;

import com.quaralia.androidmobile.v5.main.model.EpointMainConfigModel;

import com.quaralia.mobileframe.view.commonview.PullToRefreshListView;
import com.quaralia.mobileframe.view.init.EAD_Init_Activity;
import com.quaralia.mobileframe.view.main.EpointPhoneMainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import oastub.OaStubServer;

/**
 * 测试公共方法：启动替代服务器、从启动页进入、登录、等待任务线程、打开下一个界面
 */
public class AppTestSupport {

	/** 启动替代服务器并恢复种子数据 */
	public static void resetServer() {
		OaStubServer.start();
		OaStubServer.reset();
	}

	/** 等待条件成立（任务在子线程执行，结果通过主线程Handler回传） */
	public static void waitFor(BooleanSupplier cond) {
		// The deadline uses wall-clock time because worker threads run in real time. The condition
		// is checked before each idle, so a condition that is already true returns after only the
		// final idle.
		long end = System.currentTimeMillis() + 30000;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			// Runs every task already queued on the main looper, which delivers results posted by
			// worker threads; the short sleep gives those threads time to post more.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// One more idle runs the work queued by the step that made the condition true before the
		// caller continues.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 取得下一个被启动的Intent，没有则返回null */
	public static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** 等待并打开下一个被启动的界面 */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T openNext() {
		// The lambda stores the Intent it found in this one-element array because captured locals
		// must be effectively final, and getNextStartedActivity removes the Intent from the queue,
		// so it can be read only once.
		final Intent[] it = new Intent[1];
		waitFor(() -> (it[0] = nextStarted()) != null);
		try {
			// The cast is unchecked, so a caller that expects the wrong activity type gets a
			// ClassCastException at its own assignment.
			Class<T> cls = (Class<T>) Class.forName(it[0].getComponent().getClassName());
			return Robolectric.buildActivity(cls, it[0]).setup().get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** 启动应用（启动页），等待2秒后打开下一个界面 */
	public static <T extends Activity> T launch(Intent intent) {
		Robolectric.buildActivity(EAD_Init_Activity.class, intent).setup();
		// Advances the main looper clock by two seconds so the splash screen's delayed start of
		// the next screen is run.
		ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
		return openNext();
	}

	/** 从启动页登录，返回登录后的界面 */
	public static <T extends Activity> T login(String loginId, String psw) {
		Activity login = launch(null);
		((EditText) login.findViewById(R.id.etLoginId)).setText(loginId);
		((EditText) login.findViewById(R.id.etPsw)).setText(psw);
		// Read before the click because logging in fills the local tables. A zero user or unit
		// count marks the login that triggers the organization sync.
		boolean firstRun = DBFrameUtil.getUserNums() == 0 || DBFrameUtil.getOuCount() == 0;
		((Button) login.findViewById(R.id.btLogin)).performClick();
		T main = openNext();
		// The sync toast is awaited only when the login reached the main screen.
		if (main instanceof EpointPhoneMainActivity && firstRun) {
			// 首次登录同步组织架构，等待同步完成的提示
			waitFor(() -> "数据同步成功！".equals(ShadowToast.getTextOfLatestToast()));
		}
		return main;
	}

	/** 从启动页勾选记住密码登录，打开登录后的界面 */
	public static void loginRememberingPassword(String loginId, String psw) {
		Activity login = launch(null);
		((EditText) login.findViewById(R.id.etLoginId)).setText(loginId);
		((EditText) login.findViewById(R.id.etPsw)).setText(psw);
		((CheckBox) login.findViewById(R.id.cbRemPsw)).setChecked(true);
		click(login, R.id.btLogin);
		openNext();
	}

	/** 在主界面九宫格中点击模块，打开模块界面 */
	public static <T extends Activity> T openModule(Activity main, Class<T> cls) {
		GridView gv = (GridView) main.findViewById(R.id.gv);
		waitFor(() -> modulePosition(gv, cls) >= 0);
		int position = modulePosition(gv, cls);
		// The grid position is also passed as the item id.
		gv.performItemClick(null, position, position);
		return openNext();
	}

	/** 模块在九宫格中的位置，没有则返回-1 */
	public static int modulePosition(GridView gv, Class<?> cls) {
		for (int i = 0; i < gv.getAdapter().getCount(); i++) {
			// Every adapter item must be an EpointMainConfigModel, and its launchclass is compared
			// with the fully qualified class name.
			if (((EpointMainConfigModel) gv.getAdapter().getItem(i)).launchclass.equals(cls.getName())) {
				return i;
			}
		}
		return -1;
	}

	/** 点击界面上的控件 */
	public static void click(Activity activity, int id) {
		View v = activity.findViewById(id);
		assertNotNull(v);
		v.performClick();
		// Idling runs the work that the click handler posted, so the caller's assertions see its
		// effects.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 手指拖动列表：dy>0 先回到顶再下拉刷新，dy<0 先滑到底再上拉加载；等待加载结束 */
	public static void pull(PullToRefreshListView p, int dy) {
		ListView lv = p.getRefreshableView();
		// Moves the list to its first row for a pull down, or to its last row for a pull up, so
		// the drag starts at the edge that triggers refresh or load more.
		lv.setSelection(dy > 0 ? 0 : lv.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		int x = p.getWidth() / 2, y = p.getHeight() / 2;
		// The finger goes down at the centre, and the two moves and the up all land dy pixels
		// away. With dy = -1000 the finger ends 1000 pixels above where it went down.
		p.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int action : new int[] { MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP })
			p.dispatchTouchEvent(MotionEvent.obtain(0, 10, action, x, y + dy, 0));
		View loading = p.findViewById(dy > 0 ? R.id.pull_to_refresh_header_progressbar : R.id.pull_to_load_footer_content);
		// The progress view must show right after release, which proves the gesture started a
		// load; waiting until it hides means the load has ended.
		assertEquals(View.VISIBLE, loading.getVisibility());
		waitFor(() -> loading.getVisibility() != View.VISIBLE);
	}
}
