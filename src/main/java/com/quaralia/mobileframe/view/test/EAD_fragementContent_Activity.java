/*
 * Hosts a single fragment container, adding the main view fragment on first creation with the
 * launching intent's extras as its arguments. Touch events, activity results and back presses go
 * to superFragment when that field is set, and then to the base activity as usual.
 */
package com.quaralia.mobileframe.view.test;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

import com.quaralia.mobileframe.R;
import com.quaralia.mobileframe.view.EpointPhoneActivity5;
import com.quaralia.mobileframe.view.EpointSuperFragment;

/**
 * 实验用Fragement
 */
public class EAD_fragementContent_Activity extends EpointPhoneActivity5 {
    public EpointSuperFragment superFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.ead_fragementcontent_activity);
        // Nothing is added when the layout lacks the container. On recreation the fragment manager
        // restores the existing fragment, so adding another would stack a duplicate.
        if (findViewById(R.id.mainFragmentLayout) != null) {
            if (savedInstanceState != null) {
                // 接收的Fragement不为null，重用
                return;
            }

            EAD_MainView_Fragment firstFragment = new EAD_MainView_Fragment();
            firstFragment.setArguments(getIntent().getExtras());
            getFragmentManager().beginTransaction()
                    .add(R.id.mainFragmentLayout, firstFragment).commit();
        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if(superFragment != null){
            // The fragment sees each touch event before normal dispatch, and its return value is
            // ignored.
            superFragment.dispatchTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (superFragment != null) {
            superFragment.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void onBackPressed() {
        if (superFragment != null) {
            superFragment.onBackPressed();
        }
        super.onBackPressed();
    };
    
    @Override
    public void topbar_backAction() {
    	super.topbar_backAction();
    }
}
