package com.quaralia.mobileframe.view.webinfo;

import com.quaralia.mobileframe.view.EpointPhoneActivity5;

/**
 * 信息详情
 */
public class EAD_WebInfoDetail_Activity extends EpointPhoneActivity5 {
}
