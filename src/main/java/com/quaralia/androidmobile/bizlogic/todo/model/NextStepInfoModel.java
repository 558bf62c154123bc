/*
 * Serializable next step: guid, name, a CanEditUser flag as text, plus default and filter lists of
 * UserInfoModel handlers.
 */
package com.quaralia.androidmobile.bizlogic.todo.model;

import java.io.Serializable;
import java.util.List;

// 办件办结后，下一步信息
public class NextStepInfoModel implements Serializable {
	public String StepGuid;
	public String StepName;
	public String CanEditUser;
	public List<UserInfoModel> defaultHandleUserList;
	public List<UserInfoModel> filterHandleUserList;
}
