/*
 * Plain holder for one address-book group: its guid and display name.
 */
package com.quaralia.androidmobile.v5.personchoose.model;

public class MyAddressGroup {
	public String groupguid;// 组guid
	public String groupname;// 组名称
}
