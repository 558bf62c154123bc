/*
 * Meeting activity whose onCreate only delegates to EpointPhoneActivity5, adding no view or
 * behaviour of its own.
 */
package com.quaralia.mobileframe.view.meeting;

import android.os.Bundle;

import com.quaralia.mobileframe.view.EpointPhoneActivity5;

public class EAD_MeetingCat_Activity extends EpointPhoneActivity5{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
