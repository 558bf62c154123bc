/*
 * Plain holder of one reply record as six public strings, including its attachment files text.
 */
package com.quaralia.androidmobile.bizlogic.webinfo.model;

/**
 * 功能说明：回复实体
 */

public class WebInfoFeedBackInfoModel {

    public  String FeedBackGuid;
    public  String UserGuid;
    public  String DispName;
    public  String FeedBackContent;
    public  String BackTime;
    public  String AttachFiles;

}
