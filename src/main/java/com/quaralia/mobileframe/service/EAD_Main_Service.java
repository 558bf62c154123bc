/*
 * Keeps an MQTT connection open in the background and turns arriving messages into system
 * notifications. startMqttService only schedules a repeating alarm that starts this service every
 * 30 minutes. Each start runs onStartCommand, which spawns a thread that calls startMqttClientInit
 * every 20 seconds until the client is connected or this instance is no longer the one in
 * mqttService. onCreate holds a partial wake lock and registers a stop receiver and a reconnect
 * receiver; onDestroy undoes these and cancels the alarm. Arrived messages pass through
 * dealMOAPush and notifyMessage, both gated by the messageNotification config value.
 */
package com.quaralia.mobileframe.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.quaralia.androidmobile.bizlogic.dbservice.DBFrameUtil;
import com.quaralia.androidmobile.core.io.IOHelp;
import com.quaralia.androidmobile.core.io.LogUtils;
import com.quaralia.androidmobile.core.res.ResUtils;
import com.quaralia.androidmobile.core.string.StringHelp;
import com.quaralia.androidmobile.v5.application.ApplicationUtils;
import com.quaralia.mobileframe.R;
import com.quaralia.mobileframe.view.mail.EAD_MailDetail_PhoneActivity;
import com.quaralia.mobileframe.view.todo.EAD_TodoList_Activity;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * MQTT消息推送服务
 */
public class EAD_Main_Service extends Service implements MqttCallback {
	/**
	 * Set in onCreate and cleared in onDestroy; the loop in threadDeclareRecycle runs only while
	 * this holds the current instance.
	 */
	public static EAD_Main_Service mqttService;
	private MqttClient mqttClient;
	private PowerManager.WakeLock wakeLock;
	private final static String tag = "======MQTT服务";
	/**
	 * Static counter used as the notification id and incremented after each notify, so successive
	 * notifications get different ids and do not replace one another.
	 */
	private static int MessageID = 0;
	// 视为与服务器断开连接的错误信息
	public static String[] MqttLostErrs = {
			"已断开连接 (32109) - java.io.EOFException",
	};

	// 订阅主题
	private String[] topics = { "EpointAllClientTopic" };

	// 安全级别
	private int[] qos = { 1 };

	/**
	 * stopSelf leads to onDestroy, which closes the client, unregisters both receivers and cancels
	 * the alarm.
	 */
	public BroadcastReceiver stopMqttServiceReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			stopSelf();
		}

	};

	/**
	 * Makes a single connect attempt on a new thread, unlike onStartCommand, which starts a retry
	 * loop.
	 */
	public BroadcastReceiver startMqttInitReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// 多线程调用，防止ANR
			threadDeclare();
		}

	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		logTaglocal("onCreate");
		// Must be set before onStartCommand starts threadDeclareRecycle, since that loop stops as
		// soon as mqttService is not this instance.
		mqttService = this;
		acquireWakeLock();
		// 停止mqtt服务的广播
		IntentFilter stopMqttServiceReceiverfilter = new IntentFilter();
		stopMqttServiceReceiverfilter.addAction(ApplicationUtils
				.getStopMqttServiceReceiver());
		registerReceiver(stopMqttServiceReceiver, stopMqttServiceReceiverfilter);
		// 重测mqtt网络
		IntentFilter startMqttInitReceiverfilter = new IntentFilter();
		startMqttInitReceiverfilter.addAction(ApplicationUtils
				.getStartMqttInitReceiverName());
		registerReceiver(startMqttInitReceiver, startMqttInitReceiverfilter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		logTaglocal("onStartCommand");
		// 多线程调用，防止ANR
		threadDeclareRecycle();
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * 启动本地循环服务，每30分钟触发一次
	 */
	public static void startAlarmService(Context context, Class<?> cls) {
		// The alarm fires at once (trigger time is now) and then every 30 * 60 * 1000 = 1,800,000
		// ms of elapsed time, waking the device, and each firing starts cls. Request code 0 with
		// FLAG_UPDATE_CURRENT gives the same PendingIntent on every call, so calling again
		// replaces the alarm rather than adding a second one.
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Intent i = new Intent(context, cls);
		PendingIntent pi = PendingIntent.getService(context, 0, i,
				PendingIntent.FLAG_UPDATE_CURRENT);
		long triggerAtTime = SystemClock.elapsedRealtime();
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime,
				30 * 60 * 1000, pi);
	}

	/**
	 * 停止本地循环服务
	 */
	public static void stopAlarmService(Context context, Class<?> cls) {
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// Builds an Intent equal to the one in startAlarmService, so getService returns the
		// matching PendingIntent that cancel needs.
		Intent i = new Intent(context, cls);
		PendingIntent pi = PendingIntent.getService(context, 0, i,
				PendingIntent.FLAG_UPDATE_CURRENT);
		am.cancel(pi);
	}

	/**
	 * 停止服务
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		logTaglocal("onDestroy");
		// Clearing mqttService ends any running retry loop at its next check.
		mqttService = null;
		stopMqttClient();
		unregisterReceiver(stopMqttServiceReceiver);
		unregisterReceiver(startMqttInitReceiver);
		wakeLock.release();
		// Cancels the repeating alarm so the service is not started again every 30 minutes.
		stopAlarmService(this, EAD_Main_Service.class);
	}

	/**
	 * 声明不阻塞主线程的线程
	 */
	private void threadDeclare() {
		new Thread(new Runnable() {
			public void run() {
				startMqttClientInit();
			}
		}).start();
	}

	/**
	 * 声明不阻塞主线程的线程,负责循环检查
	 */
	private void threadDeclareRecycle() {
		new Thread(new Runnable() {
			public void run() {
				// 当mqttclient不可用时，循环检测
				while (mqttService == EAD_Main_Service.this && (mqttClient == null || !mqttClient.isConnected())) {
					startMqttClientInit();
					// 循环检测间隔时间20秒
					try {
						// Waits 20000 ms between attempts; an interrupt only cuts this wait short
						// and does not end the loop.
						Thread.sleep(20000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	/**
	 * 初始化客户端回调和连接
	 */
	public synchronized void startMqttClientInit() {
		// 保证每次只调用一次MQTTClient
		if (mqttClient == null || !mqttClient.isConnected()) {
			// The method is synchronized and the connection state is rechecked, so concurrent
			// callers make one connection at a time and do nothing once connected.
			try {
				// 添加当前用户生成唯一标识
				String clientId = DBFrameUtil.getConfigValue("loginid")
						.toLowerCase();
				logTaglocal("连接身份为" + clientId);
				MemoryPersistence persistence = new MemoryPersistence();
				String MQIP = DBFrameUtil
						.getConfigValue("messagePushMQTTServerIp");
				// An empty messagePushMQTTServerIp config falls back to the built-in broker
				// address.
				if (MQIP.equals("")) {
					MQIP = "tcp://203.0.113.10:1883";
				}
				// 关闭上一个未连上的客户端
				if (mqttClient != null) {
					// Close is reached only for a client that is not connected, and it runs before
					// the client is replaced.
					mqttClient.close();
				}
				// The client id is the lowercased loginid, so each logged-in user reaches the
				// broker under one id.
				mqttClient = new MqttClient(MQIP, clientId, persistence);
				// Routes connectionLost, messageArrived and deliveryComplete for this client to
				// this service.
				mqttClient.setCallback(this);
				mqttClient.connect();

				// Subscribes each entry of topics at the matching entry of qos: here one topic at
				// QoS 1.
				mqttClient.subscribe(topics, qos);
				logTaglocal("MQTTClient连接成功！");
			} catch (Exception e) {
				e.printStackTrace();
				log2local(e, "startMqttClientInit:");
			}

		}
	}

	/**
	 * 停止客户端
	 */
	private void stopMqttClient() {
		if (mqttClient != null) {
			try {
				// Disconnect runs before close; if disconnect throws, close is skipped and the
				// exception is printed.
				mqttClient.disconnect();
				mqttClient.close();
			} catch (MqttException e) {
				e.printStackTrace();
			}
			logTaglocal("mqttclient主动断开");
		}
	}

	/**
	 * 保持CPU唤醒
	 */
	private void acquireWakeLock() {
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// PARTIAL_WAKE_LOCK keeps the CPU running while the screen may turn off; the lock tag
		// joins the package and class names.
		wakeLock = pm
				.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK
						| PowerManager.ON_AFTER_RELEASE, getPackageName()
						+ "/" + getClass().getName());
		wakeLock.acquire();
	}

	/**
	 * 记录日志
	 * @param e
	 * @param tag
	 */
	private void log2local(Throwable e, String tag) {
		// Writes the given tag followed by the exception text to storage.
		String log = IOHelp.throwException2String(e);
		LogUtils.Log2Storage(tag + log);
	}

	/**
	 * 打印log
	 * @param log
	 */
	private void logTaglocal(String log) {
		Log.i(tag, log);
		LogUtils.Log2Storage(tag + ":" + log);
	}

	/**
	 * 种种原因导致的服务重启，启动方式写在这里
	 * @param con
	 */
	public static void startMqttService(Context con) {
		// Does not start the service directly. The alarm's first firing, due immediately, starts
		// it, and each later firing calls onStartCommand again, which starts another retry loop.
		EAD_Main_Service.startAlarmService(con, EAD_Main_Service.class);
	}

	@Override
	public void connectionLost(Throwable e) {
		// Nothing happens unless messageNotification is "1". A drop whose text contains the first
		// MqttLostErrs entry, while the client is not connected, is broadcast with type 1 and
		// logged, and no reconnect starts here. Any other drop is logged and starts the 20-second
		// retry loop.
		String log = IOHelp.throwException2String(e);
		// 增加消息推送配置判断
		if (DBFrameUtil.getConfigValue("messageNotification").equals("1")) {
			// 是否是服务器宕机错误
			// 判断mqtt服务是否在线，如果mqtt服务已经不在线则广播警告，由另外的监听者进行尝试连接心跳包的事件
			if (log.contains(MqttLostErrs[0])
					&& (mqttClient == null || !mqttClient.isConnected())) {
				// 由于和服务器的连接断开。广播一个事件，执行心跳服务
				String broadMessage = "推送服务连接断开，可能因为网络原因或账号在其他设备登陆！";
				Intent intent = new Intent(ApplicationUtils
						.getMqttLostBroadcastReceiverName());
				intent.putExtra("msg", broadMessage);
				intent.putExtra("type", 1);
				sendBroadcast(intent);
				log2local(e, broadMessage);// 记录事件
			} else {
				log = "connectionLost：" + log;
				// 正常的TCP连接断开
				LogUtils.Log2Storage(log);
				// 当mqttclient不可用时，循环检测
				threadDeclareRecycle();
			}
		}
	}

	@Override
	public void deliveryComplete(IMqttDeliveryToken token) {

	}

	@Override
	public void messageArrived(String topic, MqttMessage message)
			throws Exception {
		// The payload is turned into text and handled by the same path as any push message.
		dealMOAPush(this, message.toString());
	}

	/**
	 * 处理消息提醒，根据类型不同，进入到具体的查看页面
	 */
	public static void dealMOAPush(Context context, String messageString) {
		// Type "1" opens EAD_TodoList_Activity, and "2" or "3" opens EAD_MailDetail_PhoneActivity
		// with MessageGuid as MailGuid. An empty Type shows nothing. Any other non-empty Type
		// still notifies, but with an empty ticker and no target class.
		if (messageString != null) {
			if (DBFrameUtil.getConfigValue("messageNotification").equals("1")) {
				String bs = messageString;
				final String type = StringHelp.getXMLInFilterCData(bs, "Type");
				final String Content = StringHelp.getXMLInFilterCData(bs, "Content");
				String MessageGuid = StringHelp.getXMLInFilterCData(bs, "MessageGuid");
				String ticker = "";

				// 用于通知时跳转的数据
				Intent intent = new Intent();
				// A time-based action keeps each Intent distinct, so PendingIntents made from them
				// with the fixed request code are not merged.
				intent.setAction("" + System.currentTimeMillis());

				if ("1".equals(type)) {

					ticker = "您收到新的待办事宜";
					intent.setClass(context, EAD_TodoList_Activity.class);
				} else if ("2".equals(type)) {
					ticker = "您收到新的邮件";
				} else if ("3".equals(type)) {
					ticker = "您收到新的邮件反馈";
				}
				if ("2".equals(type) || "3".equals(type)) {
					intent.setClass(context, EAD_MailDetail_PhoneActivity.class);
					intent.putExtra("MailGuid", MessageGuid);
				}
				if (!"".equals(type)) {
					// The ticker serves as both title and ticker; Content becomes the body text.
					notifyMessage(context, ticker, ticker, Content, intent);
				}
			}
		}

	}

	/**
	 * 通知
	 * @param con
	 *            上下文
	 */
	@SuppressWarnings("deprecation")
	public static void notifyMessage(final Context con, String title,
			String ticker, String message, final Intent intent) {
		NotificationManager mNotificationManager = (NotificationManager) con
				.getSystemService(Context.NOTIFICATION_SERVICE);
		int requestCode = 3;
		PendingIntent contentIntent = PendingIntent.getActivity(con,
				requestCode, intent, 0);
		NotificationCompat.Builder notificationCompat = new NotificationCompat.Builder(
				con);
		notificationCompat.setAutoCancel(true) // 点击提示后自动清除
				.setContentTitle(title).setContentIntent(contentIntent) // 点击提醒后的意图
				.setContentText(message).setTicker(ticker)
				.setWhen(System.currentTimeMillis())
				.setSmallIcon(ResUtils.getInstance().getDrawableInt("ic_launcher"));

		// getNotification is the older builder call, which is why the deprecation warning is
		// suppressed.
		Notification notification = notificationCompat.getNotification();// 版本兼容

		// 设置声音
		if (DBFrameUtil.getConfigValue("messageNotificationVoice")
				.equals("1")) {
			// The sound is the in_message raw resource, addressed by package name and resource id.
			notification.sound = Uri
					.parse("android.resource://" + con.getPackageName()
							+ "/" + R.raw.in_message);
		}

		// 设置震动
		if (DBFrameUtil.getConfigValue("messageNotificationShake").equals("1")) {
			// Adds vibration to the existing defaults rather than replacing them.
			notification.defaults |= Notification.DEFAULT_VIBRATE;
		}
		// Assigning flags overwrites any flags the builder set, leaving only auto-cancel.
		notification.flags = Notification.FLAG_AUTO_CANCEL;

		// 加入通知管理者
		mNotificationManager.notify(MessageID, notification);
		MessageID++;
	}
}
