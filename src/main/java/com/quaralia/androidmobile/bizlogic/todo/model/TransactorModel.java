/*
 * Serializable display name and guid of one transactor in those nested lists.
 */
package com.quaralia.androidmobile.bizlogic.todo.model;

import java.io.Serializable;

public class TransactorModel implements Serializable {
	public String DisplayName;
	public String UserGuid;
}
