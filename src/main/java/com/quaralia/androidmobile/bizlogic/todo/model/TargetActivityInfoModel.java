/*
 * Serializable target activity; the editable flag and TransactorAllowMaxCount stay strings that
 * callers must parse, next to nested default and filter transactor lists.
 */
package com.quaralia.androidmobile.bizlogic.todo.model;

import java.io.Serializable;
import java.util.List;

public class TargetActivityInfoModel implements Serializable{
	public String ActivityGuid;
	public String ActivityName;
	public String Is_TargetTransactor_Editable;
	public String TransactorAllowMaxCount;
	public List<TransactorModel> DefaultTransactorList;
	public List<TransactorModel> TransactorFilterList;
}
