/*
 * Serializable holder of one activity's GUID, names, configuration, split type and note, all kept
 * as strings.
 */
package com.quaralia.androidmobile.v5.todo.model;

import java.io.Serializable;

public class ActivityInfoModel implements Serializable{
	private static final long serialVersionUID = 1L;
	public String ActivityGuid;
	public String ActivityName;
	public String ActivityDispName;
	public String ApplicationConfig;
	public String SplitType;
	public String Note;
}
