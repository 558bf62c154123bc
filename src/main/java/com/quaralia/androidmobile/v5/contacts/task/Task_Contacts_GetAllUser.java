/*
 * Loads every stored contact from the local database on the worker thread and hands the list of
 * field maps to executeSuccess, making no network call.
 */
package com.quaralia.androidmobile.v5.contacts.task;

import com.quaralia.androidmobile.bizlogic.dbservice.DBFrameUtil;
import com.quaralia.androidmobile.core.superview.EpointActivityBase5;
import com.quaralia.androidmobile.v5.common.EpointWSTask;

import java.util.List;
import java.util.Map;

/**
 * 获得全部人员联系方式
 * 
 */
public class Task_Contacts_GetAllUser extends EpointWSTask {

	public Task_Contacts_GetAllUser(EpointActivityBase5 eab, Map<String, Object> params, int TaskId, boolean showDialog) {
		super(eab, params, TaskId, showDialog);
	}

	public void executeInSubThread(Map<String, Object> params) {
		super.executeInSubThread(params);
		List<Map<String, Object>> list = DBFrameUtil.getAllUser();
		executeSuccess(list);
	}

}
