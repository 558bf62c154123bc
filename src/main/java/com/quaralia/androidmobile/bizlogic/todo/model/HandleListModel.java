/*
 * One list entry: message guid, archive number, title, date, CanHanle flag, sender name and file
 * type, all strings.
 */
package com.quaralia.androidmobile.bizlogic.todo.model;

public class HandleListModel {

	public String MessageItemGuid;
	public String ArchiveNo;
	public String Title;
	public String GenerateDate;
	public String CanHanle;
	public String FromDispName;
	public String FileType;

}
