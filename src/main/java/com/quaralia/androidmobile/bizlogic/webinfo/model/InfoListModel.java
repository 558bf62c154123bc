/*
 * Plain holder of one information list entry as nine public string fields; flags and counts stay
 * as text, not numbers.
 */
package com.quaralia.androidmobile.bizlogic.webinfo.model;

/**
 * 功能说明：政务信息实体
 */
public class InfoListModel {
    public String InfoGuid;
    public String txtTitle;
    public String PostUserName;
    public String PostDate;
    public String IsRead;
    public String InfoProperty;
    public String FeedBackCount;
    public String HasAttach;
    public String Content;
}
