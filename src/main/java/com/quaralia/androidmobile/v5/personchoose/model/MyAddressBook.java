/*
 * Plain holder for one address-book entry: its guid and display name.
 */
package com.quaralia.androidmobile.v5.personchoose.model;

public class MyAddressBook {
	public String objectguid;
	public String objectname;// 姓名
}
