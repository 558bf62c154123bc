/*
 * Test task that first runs the parent's executeInSubThread, prints a fixed message, waits three
 * seconds and then reports that same message through executeSuccess.
 */
package com.quaralia.mobileframe.view.test.tsk;

import com.quaralia.androidmobile.core.superview.EpointActivityBase5;
import com.quaralia.androidmobile.v5.common.EpointWSTask;

import java.util.Map;

public class TestFragmentTask extends EpointWSTask {
	
	public TestFragmentTask(EpointActivityBase5 act, Map<String, Object> params,int taskId, boolean showdialog) {
		super(act, params,taskId,showdialog);
	}

	@Override
	public void executeInSubThread(Map<String, Object> params) {
		super.executeInSubThread(params);
        
       System.out.println("HELLO MY FRAGMENT");
       try {
		// Blocks the calling thread for 3000 ms; if it is interrupted the trace is printed and the
		// method still reports success.
		Thread.sleep(3000);
	} catch (InterruptedException e) {
		e.printStackTrace();
	}
		
		executeSuccess("HELLO MY FRAGMENT");
	}
}
