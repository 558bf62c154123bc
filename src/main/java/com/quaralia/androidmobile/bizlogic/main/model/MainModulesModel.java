/*
 * A plain holder of string fields for a module's name, URLs, launch class, package, version, type
 * and position.
 */
package com.quaralia.androidmobile.bizlogic.main.model;

public class MainModulesModel {
	public String modulename;
	public String iconUrl;
	public String apkUrl;
	public String launchclass;
	public String packagename ;
	public String version;
	public String type ;
	public String position ;
}
