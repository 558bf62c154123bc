/*
 * Holds a document's summary fields as plain strings; the fixed serialVersionUID keeps serialized
 * instances readable after field changes.
 */
package com.quaralia.androidmobile.bizlogic.document.model;

import java.io.Serializable;

/**
 * 公文概述信息实体。
 * 
 */

public class DocumentModel implements Serializable{

	private static final long serialVersionUID = -1766027905253982125L;
	// 公文类型
	public String Type;
	// 发文文号
	public String FileNumber;
	// 关键字
	public String keyWord;
	// 标题
	public String Title;
	// 公文日期
	public String FileDate;
	// 公文Guid
	public String FileGuid;
}
