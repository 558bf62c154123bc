/*
 * Serializable record of one transition, filled by getTransitionInfoList; its flags and counts are
 * kept as unparsed strings.
 */
package com.quaralia.androidmobile.v5.todo.model;

import java.io.Serializable;
import java.util.List;

public class TransitionInfoModel implements Serializable{
	private static final long serialVersionUID = 1L;
	public String TransitionDispName;
	public String TransitionGuid;
	public String Is_TargetTransactor_Editable;
	public String TransactorAllowMaxCount;
	public String ToActivityGuid;
	/**
	 * Null unless the matching list element appears inside the TransitionInfo element.
	 */
	public List<TransactorModel> DefaultTransactorList;
	public List<TransactorModel> TransactorFilterList;
}
