/*
 * Plain holder for one signer's name, department, phone and sign date.
 */
package com.quaralia.androidmobile.bizlogic.mail.model;

/**
 * 邮件签署信息实体。
 * 
 */

public class MailSignModel {
	public String SignUserGuid;
	public String SignUserDispName;
	public String DeptName;
	public String TelephoneOffice;
	public String SignDate;
}
