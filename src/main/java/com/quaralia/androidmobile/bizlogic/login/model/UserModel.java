package com.quaralia.androidmobile.bizlogic.login.model;

/**
 * 用户实体对象
 * 
 */
public class UserModel {
	//登录Id
	public String LoginId;
	//用户密码
	public String password;
}
