/*
 * Demo fragment with a text field and a button; the button replaces the right-hand pane with a new
 * settings fragment.
 */
package com.quaralia.mobileframe.view.test;

import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.quaralia.mobileframe.R;
import com.quaralia.mobileframe.view.EpointSuperFragment;

/**
 * Fragment DEMO示例
 */
public class EAD_TestState_Fragment extends EpointSuperFragment {
    EditText etTestContent;
    Button btTest;
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        addSubContentView(R.layout.ead_teststate_fragment);
        
        // The views are looked up through the activity, so they are found only after
        // addSubContentView has attached the layout.
        etTestContent = (EditText) getActivity().findViewById(R.id.etTestContent);
        btTest = (Button) getActivity().findViewById(R.id.btTestBtn);
        
        btTest.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The superclass gets the click first, then the test button is checked by identity.
        super.onClick(v);
        if (v == btTest) {
            Fragment secondfragmentPhoneFragment = new EAD_Set_Fragment();
            getFragmentManager().beginTransaction().replace(R.id.rightFragment, secondfragmentPhoneFragment).commit();

        }
    }

}
