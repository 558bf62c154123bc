package com.quaralia.mobileframe.view.upload;

import com.quaralia.mobileframe.view.EpointPhoneActivity5;

/**
 * 选择上传文件
 */
public class EAD_Upload_Main_Activity extends EpointPhoneActivity5 {
}
