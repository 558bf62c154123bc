package com.quaralia.androidmobile.bizlogic.mail.model;

/**
 * 最终的发送邮件中的附件列表。
 */

public class FinalAttachListModel {
}
