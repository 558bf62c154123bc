/*
 * Serializable name and guid of one user listed as a possible handler.
 */
package com.quaralia.androidmobile.bizlogic.todo.model;

import java.io.Serializable;

// 办件办结后,获取的用户信息
public class UserInfoModel implements Serializable {
	public String UserName;
	public String UserGuid;
}
