/*
 * String holder for one contact entry; the user-list task builds a list of these from the reply's
 * UserList section.
 */
package com.quaralia.androidmobile.v5.publiccontacts.model;

public class UserInfoModel
{

    public String Title;
    public String UserGuid;
    public String Mobile;
    public String Sex;
    public String DisplayName;
    public String TelephoneHome;
    public String TelephoneOffice;
    public String Fax;
    public String Email;
    public String OrderNumber;
    public String CategoryGuid;
}
