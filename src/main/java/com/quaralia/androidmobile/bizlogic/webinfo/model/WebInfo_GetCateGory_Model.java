/*
 * Category row, parsed from service XML and read from webinfo_category; an IsTongzhiGongGao of '1'
 * marks the notice category.
 */
package com.quaralia.androidmobile.bizlogic.webinfo.model;

/**
 * 功能说明：政务信息分类实体
 */
public class WebInfo_GetCateGory_Model {
    public String CategoryName;
    public String CategoryGuid;
    public String ParentCategoryGuid;
    public String IsTongzhiGongGao;
}
