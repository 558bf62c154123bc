/*
 * Checks push notifications, the boot receiver and push registration against the stub OA server.
 * Tests log in, which schedules an alarm for the main service. startMqtt builds that service from
 * the alarm's saved intent and waits for the broker connection. oa then acts as another client,
 * calling the OA web service so the server pushes a message. The tests then check the
 * notifications and content intents the app posted, or the alarms and registrations left behind.
 */
package com.quaralia.mobileframe.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.quaralia.androidmobile.core.net.WebServiceUtilDAL;
import com.quaralia.mobileframe.AppTestSupport;
import com.quaralia.mobileframe.R;
import com.quaralia.mobileframe.view.mail.EAD_MailDetail_PhoneActivity;
import com.quaralia.mobileframe.view.setting.EAD_Setting_Activity;
import com.quaralia.mobileframe.view.todo.EAD_TodoList_Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import oastub.MailMethods;
import oastub.ManagerMethods;
import oastub.OaStubServer;
import oastub.OrgMethods;

/**
 * 消息推送：MQTT提醒（邮件、待办、关闭提醒）、开机启动、百度推送注册
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Kept so tearDown can destroy the service, stopping its connection before the next test.
	 */
	private ServiceController<EAD_Main_Service> service;

	@Before
	public void setUp() {
		AppTestSupport.resetServer();
	}

	@After
	public void tearDown() {
		if (service != null) {
			service.destroy();
		}
	}

	@Test
	public void mailSentToUserNotifiesAndOpensMailDetail() {
		startMqtt(AppTestSupport.login("zhangsan", "11111"));
		oa("Mail_Send", "<UserGuid>" + guid("lisi") + "</UserGuid><Subject>推送测试</Subject><ToUserGuidList>"
				+ guid("zhangsan") + "</ToUserGuidList><MailContent>内容</MailContent>");
		// Picks the GUID of the mail whose subject matches. The last match wins, and it stays null
		// if none matches.
		String mailGuid = null;
		for (MailMethods.Mail m : MailMethods.get().mails.values()) {
			mailGuid = "推送测试".equals(m.Subject) ? m.MailGuid : mailGuid;
		}
		Intent it = waitForNotification(EAD_MailDetail_PhoneActivity.class.getName());
		assertEquals(mailGuid, it.getStringExtra("MailGuid"));
	}

	@Test
	public void newTodoNotifiesAndOpensTodoList() {
		startMqtt(AppTestSupport.login("zhangsan", "11111"));
		oa("Handle_StartProcess", "<UserGuid>" + guid("zhangsan") + "</UserGuid><ProcessGuid>fw</ProcessGuid>");
		assertNotNull(waitForNotification(EAD_TodoList_Activity.class.getName()));
	}

	@Test
	public void noNotificationWhenSwitchedOff() throws Exception {
		Activity main = AppTestSupport.login("zhangsan", "11111");
		// Opens the notification settings screen from settings and taps the toggle to switch
		// reminders off before the service starts.
		AppTestSupport.click(AppTestSupport.openModule(main, EAD_Setting_Activity.class), R.id.rlXxtzBlock);
		AppTestSupport.click(AppTestSupport.openNext(), R.id.ivNoti);
		startMqtt(main);
		oa("Handle_StartProcess", "<UserGuid>" + guid("zhangsan") + "</UserGuid><ProcessGuid>fw</ProcessGuid>");
		// Absence can't be polled for, so the test waits real time for any push to arrive and then
		// lets pending work run before checking that nothing was posted.
		Thread.sleep(1500);
		AppTestSupport.waitFor(() -> true);
		assertTrue(notifications().isEmpty());
	}

	@Test
	public void bootStartsServiceOnlyWhenLoggedIn() {
		Activity main = AppTestSupport.login("zhangsan", "11111");
		boot();
		// While a user is logged in, the boot broadcast schedules the service alarm again.
		assertNotNull(alarms().getNextScheduledAlarm());
		AppTestSupport.click(AppTestSupport.openModule(main, EAD_Setting_Activity.class), R.id.btQuitApp);
		boot();
		// After quitting the app, the same broadcast schedules nothing.
		assertNull(alarms().getNextScheduledAlarm());
	}

	@Test
	public void baiduPushRegistersWithServer() {
		// Push type "2" in the server settings switches login to the alternative push registration
		// path instead of MQTT.
		ManagerMethods.get().settings.put("AndroidPushType", "2");
		AppTestSupport.login("zhangsan", "11111");
		AppTestSupport.waitFor(() -> Utils.hasBind(context));
		assertTrue(ManagerMethods.get().pushRegistrations.containsKey(guid("zhangsan")));
	}

	/** 登录后定时器启动的推送服务，等到连接上代理服务器 */
	private void startMqtt(Activity main) {
		// The alarm's PendingIntent holds the intent that would start the service, so the test
		// starts it the same way the alarm would.
		Intent it = shadowOf(alarms().getNextScheduledAlarm().operation).getSavedIntent();
		service = Robolectric.buildService(EAD_Main_Service.class, it).create().startCommand(0, 1);
		// Connection is asynchronous. The only signal is the success message logged under the
		// service's tag.
		AppTestSupport.waitFor(() -> ShadowLog.getLogsForTag("======MQTT服务").stream()
				.anyMatch(l -> l.msg.equals("MQTTClient连接成功！")));
	}

	/** 开机：清掉定时器后发开机广播 */
	private void boot() {
		// Clears the alarm scheduled at login, so any alarm found afterwards comes from the boot
		// broadcast alone.
		EAD_Main_Service.stopAlarmService(context, EAD_Main_Service.class);
		context.sendBroadcast(new Intent("android.intent.action.BOOT_COMPLETED"));
		AppTestSupport.waitFor(() -> true);
	}

	private Intent waitForNotification(String activity) {
		// A one-element array lets the lambda record its result, since captured locals must be
		// effectively final. The last matching notification wins.
		Intent[] found = new Intent[1];
		AppTestSupport.waitFor(() -> {
			for (Notification n : notifications()) {
				Intent it = shadowOf(n.contentIntent).getSavedIntent();
				found[0] = activity.equals(it.getComponent().getClassName()) ? it : found[0];
			}
			return found[0] != null;
		});
		return found[0];
	}

	private List<Notification> notifications() {
		return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications();
	}

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
	}

	private static String guid(String loginId) {
		return OrgMethods.get().userByLogin(loginId).UserGuid;
	}

	/** 另一客户端调用OA服务 */
	private static void oa(String method, String paras) {
		WebServiceUtilDAL ws = new WebServiceUtilDAL(OaStubServer.OA_URL, method, OaStubServer.OA_NS);
		// The parameters are wrapped in an XML declaration and a paras root, as the OA service
		// expects. A reply containing "True" marks success.
		ws.addProperty("ParasXml", "<?xml version=\"1.0\" encoding=\"gb2312\"?><paras>" + paras + "</paras>");
		assertTrue(ws.start().contains("True"));
	}
}
