/*
 * Serializable transition pointing at ToActivityGuid; it carries the same editable flag, max-count
 * string and default and filter TransactorModel lists as TargetActivityInfoModel.
 */
package com.quaralia.androidmobile.bizlogic.todo.model;

import java.io.Serializable;
import java.util.List;

// 办件办结下一步信息（转移相关）
public class TransitionInfoModel implements Serializable{

	public String TransitionGuid;
	public String TransitionDispName;
	public String ToActivityGuid;
	public String Is_TargetTransactor_Editable;
	public String TransactorAllowMaxCount;
	public List<TransactorModel> DefaultTransactorList;
	public List<TransactorModel> TransactorFilterList;
}
