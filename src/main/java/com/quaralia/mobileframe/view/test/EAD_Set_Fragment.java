/*
 * Shows a settings screen inside the shared fragment shell: it adds the contacts layout to the
 * content area, shows the top-bar back icon and sets the title.
 */
package com.quaralia.mobileframe.view.test;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;

import com.quaralia.mobileframe.R;
import com.quaralia.mobileframe.view.EpointSuperFragment;

/**
 * 设置界面
 */
public class EAD_Set_Fragment extends EpointSuperFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        addSubContentView(R.layout.ead_contacts_activity);

        System.out.println("SET onActivityCreated");
        getIvTopBarBack().setVisibility(View.VISIBLE);

        setTopbarTitle("设置");
    }

    @Override
    public void switchContent(Fragment from, Fragment to) {
        // Switching to the same instance does nothing; otherwise from is hidden, and to is added
        // to mainFragmentLayout if not yet added, or else shown again.
        if (from != to) {
            FragmentTransaction transaction = getFragmentManager()
                    .beginTransaction();
            if (!to.isAdded()) {
                transaction.hide(from)
                        .add(R.id.mainFragmentLayout, to).commit();
            } else {
                transaction.hide(from).show(to).commit();
            }
        }

    }
}
