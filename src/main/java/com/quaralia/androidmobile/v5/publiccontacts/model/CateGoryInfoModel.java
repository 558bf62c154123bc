/*
 * String holder for one category entry built by the category-list task.
 */
package com.quaralia.androidmobile.v5.publiccontacts.model;

public class CateGoryInfoModel
{
    public String CateGoryGuid;
    public String CateGoryName;
    public String OrderNumber;
}
