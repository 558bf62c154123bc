/*
 * Serializable pair of a user GUID, read from the Transactor UserGuid attribute, and its display
 * name.
 */
package com.quaralia.androidmobile.v5.todo.model;

import java.io.Serializable;

public class TransactorModel implements Serializable{
	private static final long serialVersionUID = 1L;
	public String UserGuid;
	public String DisplayName;
}
