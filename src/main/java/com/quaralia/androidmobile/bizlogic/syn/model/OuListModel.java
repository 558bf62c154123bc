/*
 * One OuList entry; SynTask writes OUGuid, OUName and ParentOUGuid into table ou.
 */
package com.quaralia.androidmobile.bizlogic.syn.model;

public class OuListModel {
	public String OUGuid;
	public String OUName;
	public String ParentOUGuid;
	public String HasChildOu;
	public String HasChildUser;

}
