/*
 * Serializable record of one activity: its guid, name, display name, note, split type and
 * application config string.
 */
package com.quaralia.androidmobile.bizlogic.todo.model;

import java.io.Serializable;

// 环节信息
public class ActivityInfoModel implements Serializable {
	public String ActivityGuid;
	public String ActivityName;
	public String ActivityDispName;
	public String Note;
	public String SplitType;
	public String ApplicationConfig;
}
