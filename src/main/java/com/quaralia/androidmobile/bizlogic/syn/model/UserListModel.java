/*
 * One UserList entry parsed by SynTask; setUserListPaging copies most fields into table user, but
 * OrderNumber and PublicShowMobile are never written there.
 */
package com.quaralia.androidmobile.bizlogic.syn.model;

public class UserListModel {
	public String OUGuid;
	public String UserGuid;
	public String DisplayName;
	public String Title;
	public String LoginID;
	public String Sex;
	public String OrderNumber;
	public String TelephoneOffice;
	public String Mobile;
	public String TelephoneHome;
	public String Fax;
	public String Email;
	public String PublicShowMobile;
}
