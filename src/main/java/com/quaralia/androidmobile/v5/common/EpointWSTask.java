/*
 * Base for worker tasks that can show a loading dialog while running and that deliver their
 * results to the owning activity through the inherited handler. Subclasses override
 * executeInSubThread and finish with executeSuccess or executeFailure. Those wrap a flag, a
 * message and an object into a list passed to eab.refreshMain(TaskId, list). Cancelling the dialog
 * sets isTaskCanceled, after which results are dropped, though toasts still show.
 */
package com.quaralia.androidmobile.v5.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.quaralia.androidmobile.core.superview.EpointActivityBase5;
import com.quaralia.androidmobile.core.task.EpointTask5;
import com.quaralia.androidmobile.v5.application.ApplicationUtils;
import com.quaralia.mobileframe.view.application.UIUtils;

import java.util.ArrayList;
import java.util.Map;

public class EpointWSTask extends EpointTask5 implements DialogInterface.OnCancelListener
{

	public boolean isTaskCanceled = false;
	/**
	 * Stays null when showDialog is false, which is why hideProgress checks it before dismissing.
	 */
	Dialog pd = null;

	public EpointWSTask(EpointActivityBase5 eab, Map<String, Object> params,
			int TaskId,
			boolean showDialog)
	{
		super(eab, params, TaskId);
		if (showDialog)
		{
			// With showDialog true, params must hold a Context under the key "Context"; the dialog
			// is created and shown at construction.
			Context con = (Context) params
					.get("Context");
			pd = UIUtils.createLoadingDialog(
					con, "");
			pd.setOnCancelListener(this);
			pd.show();
		}
	}

	public void hideProgress() {
		handler.post(new Runnable()
		{

			@Override
			public void run()
			{
				if(pd!=null && pd.isShowing())
				{
					pd.dismiss();
				}
			}
		});
	}

	@Override
	public void executeInSubThread(Map<String, Object> params) {
		// implement in Task
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		isTaskCanceled = true;
	}

	public void genUIData(String flag, String msg, Object obj)
	{
		// A cancelled task skips both the dialog dismissal and the refresh.
		if (isTaskCanceled)
		{
			return;
		}
		hideProgress();
		
		// 0 ： 失败 1：成功
		if(msg == null)
		{
			msg = "";
		}
		ArrayList<Object> list = new ArrayList<Object>();
		list.add(flag);
		list.add(msg);
		list.add(obj);
		// For example, executeFailure("timeout") posts ["0", "timeout", ""] and executeSuccess(x)
		// posts ["1", "", x].
		postRefresh(list);
	}

	@Override
	public void postRefresh(final Object obj)
	{
		if (isTaskCanceled)
		{
			return;
		}
		// This repeats the hide done in genUIData, so callers that use postRefresh directly also
		// get the dialog dismissed; the dismiss is posted before refreshMain and so runs first.
		hideProgress();
		handler.post(new Runnable()
		{

			@Override
			public void run()
			{
				eab.refreshMain(TaskId, obj);
			}

		});
	}

	public void executeSuccess(Object obj)
	{
		genUIData("1", "", obj);
	}

	public void executeFailure(String msg)
	{
		genUIData("0", msg, "");
	}

	public void toastInTaskLong(final String msg) {
		handler.post(new Runnable()
		{
			public void run() {
				Toast.makeText(ApplicationUtils.getAppContext(), msg,
						Toast.LENGTH_LONG).show();
			}
		});
	}

	public void toastInTaskShort(final String msg) {
		handler.post(new Runnable()
		{

			@Override
			public void run()
			{
				Toast.makeText(ApplicationUtils.getAppContext(), msg,
						Toast.LENGTH_SHORT).show();

			}

		});
	}
}
