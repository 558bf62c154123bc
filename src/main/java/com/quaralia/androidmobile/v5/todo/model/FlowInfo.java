/*
 * Plain record of one handling step: the handler, operation, activity, receive and handle times,
 * and opinion.
 */
package com.quaralia.androidmobile.v5.todo.model;

/**
 * 我的待办-已办
 * 
 */
public class FlowInfo {
	public String HandleUserName;
	public String OperationName;
	public String ActivityName;
	public String HandleDateTime;
	public String Opinion;
	public String TransactorName;
	public String ReceiveDateTime;
}
