/*
 * One handling record: operation, opinion, handler name, activity name, and handle and receive
 * times as strings.
 */
package com.quaralia.androidmobile.bizlogic.todo.model;

public class FlowInfoModel {
	public String OperationName;
	public String Opinion;
	public String HandleUserName;
	public String HandleDateTime;
	public String ActivityName;
	public String ReceiveDateTime;
}
