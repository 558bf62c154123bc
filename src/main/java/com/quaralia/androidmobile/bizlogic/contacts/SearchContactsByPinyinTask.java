/*
 * In executeInSubThread, the search text under the params key "tj" is passed to
 * DBFrameUtil.getUserOnPy, and the resulting list of user maps is returned as the task result.
 */
package com.quaralia.androidmobile.bizlogic.contacts;

import android.content.Context;

import com.quaralia.androidmobile.bizlogic.dbservice.DBFrameUtil;
import com.quaralia.androidmobile.core.superview.EpointActivityBase;
import com.quaralia.androidmobile.core.task.EpointTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 根据拼音搜索
 */
public class SearchContactsByPinyinTask extends EpointTask {

	public SearchContactsByPinyinTask(EpointActivityBase eab,
			Map<String,Object> mapString) {
		super(eab, mapString);
	}

	@Override
	public Object executeInSubThread() {
		String tj = (String) this.getParams().get("tj");
		Context context=(Context)this.getParams().get("context");
		List<Map<String, Object>> searchList;
		try {
			searchList = DBFrameUtil.getUserOnPy(tj);
		} catch (Exception e) {
			e.printStackTrace();
			searchList=new ArrayList<Map<String, Object>>();
		}
		return searchList;
	}


}
