/*
 * One attachment to send; MailSendTask reads its fileguid, filename and path.
 */
package com.quaralia.androidmobile.bizlogic.mail.model;

/**
 * 发送邮件的附件实体。
 */

public class SendAttachModel {
	public int type;
	public String filename;
	public String path;
	public String fileguid;
}
