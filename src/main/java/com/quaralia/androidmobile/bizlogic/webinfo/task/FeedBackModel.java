/*
 * Plain holder of one reply record as five public strings, with no attachment field.
 */
package com.quaralia.androidmobile.bizlogic.webinfo.task;

/**
 * 功能说明：政务信息回复记录
 */
public class FeedBackModel {
    public String FeedBackGuid ;
    public String UserGuid;
    public String DispName;
    public String FeedBackContent;
    public String BackTime;
}
