/*
 * Serializable record of one target activity; getOperationInfoModelList fills it and adds it to an
 * OperationInfoModel's TargetActivityList.
 */
package com.quaralia.androidmobile.v5.todo.model;

import java.io.Serializable;
import java.util.List;

public class TargetActivityInfoModel implements Serializable{
	private static final long serialVersionUID = 1L;
	public String ActivityGuid;
	public String ActivityName;
	public String Is_TargetTransactor_Editable;
	public String TransactorAllowMaxCount;
	public String Is_ShowSelectUser;
	/**
	 * Each list stays null when its element is absent; both hold TransactorModel entries.
	 */
	public List<TransactorModel> DefaultTransactorList;
	public List<TransactorModel> TransactorFilterList;
}
