/*
 * Holds a single opinion text string.
 */
package com.quaralia.androidmobile.bizlogic.todo.model;

public class OpinionInfoModel {
	public String OpinionText;
}
