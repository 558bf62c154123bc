/*
 * Previous step's guid and name plus its handler's name.
 */
package com.quaralia.androidmobile.bizlogic.todo.model;

// 上一步
public class PreStepInfoModel {
	public String StepGuid;
	public String StepName;
	public String HandleUserName;
}
