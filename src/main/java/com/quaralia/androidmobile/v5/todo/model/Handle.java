/*
 * Plain record of one list item; the list tasks fill it from the HandleList XML through
 * DomAnalysisCommon, and every field is a string.
 */
package com.quaralia.androidmobile.v5.todo.model;

/**
 * 我的待办
 *
 *
 */
public class Handle {
	public String Title;
	public String GenerateDate;
	public String MessageItemGuid;
	public String CanHanle;
	public String isUndo;
	public String ClientIdentifier;
	public String FileType;
	public String ArchiveNo;
	public String FromDispName;
}
