/*
 * Looks up contacts in the local database by the given key through getUserOnPy on the worker
 * thread and passes the result to executeSuccess. A lookup that throws is reported as an empty
 * list rather than as a failure.
 */
package com.quaralia.androidmobile.v5.contacts.task;

import android.content.Context;

import com.quaralia.androidmobile.bizlogic.dbservice.DBFrameUtil;
import com.quaralia.androidmobile.core.superview.EpointActivityBase5;
import com.quaralia.androidmobile.v5.common.EpointWSTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 搜索人员联系方式
 * 
 */
public class Task_Contacts_Search extends EpointWSTask {

	public Task_Contacts_Search(EpointActivityBase5 eab, Map<String, Object> params, int TaskId, boolean showDialog) {
		super(eab, params, TaskId, showDialog);
	}

	public void executeInSubThread(Map<String, Object> params) {
		super.executeInSubThread(params);
		String key = params.get("key").toString();
		Context context = (Context) params.get("Context");

		List<Map<String, Object>> list = null;

		try {
			list = DBFrameUtil.getUserOnPy(key);
		} catch (Exception e) {
			e.printStackTrace();
			list = new ArrayList<Map<String, Object>>();
		}
		executeSuccess(list);

	}
}
