/*
 * Plain holder of four public string fields for one attachment, with no behaviour.
 */
package com.quaralia.androidmobile.bizlogic.webinfo.model;

/**
 * 功能说明：政务信息详情附件实体
 */
public class AttachModel {
    public String AttachGuid;
    public String AttFileName;
    public String DownLoadUrl;
    public String isBigFile;
}
