package com.quaralia.androidmobile.v5.mail.model;

public class MailBoxType {
	/** 收件箱类型 */
	public static final String INBOX_TYPE = "100000";
	/** 发件箱箱类型 */
	public static final String OUTBOX_TYPE = "100001";
	/** 草稿箱类型 */
	public static final String DRAFTS_TYPE = "100002";
	/** 回收站类型 */
	public static final String RECYCLE_TYPE = "100003";
	/** 待办箱类型 */
	public static final String TASK_TODO_TYPE = "1";
	/** 已办箱类型 */
	public static final String TASK_DONE_TYPE = "2";
	/** 任务箱类型 */
	public static final String TASK_INBOX_TYPE = "1";
	/** 监控箱类型 */
	public static final String TASK_OUTBOX_TYPE = "2";
}
