/*
 * Holds the text of one opinion in a single public string.
 */
package com.quaralia.androidmobile.v5.todo.model;

/**
 * 意见实体类
 * 
 * 
 */
public class OpinionInfoModel {
	public String OpinionText;
}
