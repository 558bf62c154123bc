/*
 * Serializable pair of activity-instance guid and display text for a return target.
 */
package com.quaralia.androidmobile.bizlogic.todo.model;

import java.io.Serializable;

// 退回的目标环节
public class BackTargetActivityInfoModel implements Serializable{
	public String ActivityInstanceGuid;
	public String ActivityInstanceText;
}
