/*
 * Background task that deletes every downloaded attachment, shows a short toast and reports
 * success with an empty result. It reports through EpointWSTask, which dismisses the loading
 * dialog and hands the result to the activity's refreshMain.
 */
package com.quaralia.androidmobile.v5.attach;

import com.quaralia.androidmobile.core.net.download.EpointDownloadUtils;
import com.quaralia.androidmobile.core.superview.EpointActivityBase5;
import com.quaralia.androidmobile.v5.common.EpointWSTask;

import java.util.Map;

public class Task_DeleteAllAttach extends  EpointWSTask {

	public Task_DeleteAllAttach(EpointActivityBase5 eab,
			Map<String, Object> params, int TaskId, boolean showDialog) {
		super(eab, params, TaskId, showDialog);
	}

	@Override
	public void executeInSubThread(Map<String, Object> params) {
		super.executeInSubThread(params);
		EpointDownloadUtils.deleteAllAttach();
		toastInTaskShort("已经清空！");
		// If the dialog was cancelled the success report is dropped, but the toast above still
		// appears.
		executeSuccess("");
	}
	 	
}
