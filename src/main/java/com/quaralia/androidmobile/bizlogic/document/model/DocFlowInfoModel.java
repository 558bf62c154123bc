package com.quaralia.androidmobile.bizlogic.document.model;

/**
 * 公文流程信息实体。
 * 
 */

public class DocFlowInfoModel {
	// 环节名称
	public String ActivityName;
	// handle用户名
	public String HandleUserName;
	// 签署意见
	public String Opinion;
	// 签办时间
	public String HandleDateTime;
	// 签收时间
	public String ReceiveDateTime;
}
