/*
 * Fragment form of the extension-app grid: once the host activity exists it loads the stored
 * extension list, binds the shared adapter and routes taps to the adapter's click action, using
 * the host activity as context. It does not redraw the grid on resume as the activity form does.
 */
package com.quaralia.mobileframe.view.appextend;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.quaralia.androidmobile.v5.main.LoadMainConfigTask;
import com.quaralia.androidmobile.v5.main.model.EpointMainConfigModel;
import com.quaralia.mobileframe.R;
import com.quaralia.mobileframe.view.EpointSuperFragment;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 *应用扩展
 */
public class EAD_AppExtend_Fragment extends EpointSuperFragment implements AdapterView.OnItemClickListener {
	GridView gv;
	FinalBitmap fb;
	List<EpointMainConfigModel> extendAppList;
	EAD_AppExtend_GridView_Adapter extendAppAdapter;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		addSubContentView(R.layout.ead_appextend_gridview_activity);
		// The grid is looked up in the host activity's views, not a fragment root, so it relies on
		// the layout added just above being attached there.
		gv = (GridView) getActivity().findViewById(R.id.gv);
		extendAppList = LoadMainConfigTask.getExtendAppByStore();
		extendAppAdapter = new EAD_AppExtend_GridView_Adapter(getActivity(), extendAppList);
		gv.setAdapter(extendAppAdapter);
		gv.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		EAD_AppExtend_GridView_Adapter.ItemClickAction(getActivity(), extendAppList, position);
	}
	
}
