/*
 * Serializable record of one operation, filled by getOperationInfoModelList; its flags, such as
 * whether an opinion is required, are kept as unparsed strings.
 */
package com.quaralia.androidmobile.v5.todo.model;

import java.io.Serializable;
import java.util.List;

public class OperationInfoModel implements Serializable{
	private static final long serialVersionUID = 1L;
	public String OperationGuid;
	public String OperationName;
	public String Is_RequireOpinion;
	public String DefaultOpinion;
	public String Is_ShowOperationPage;
	public String OperationType;
	public String IsSongPY;
	public String PYNeedUsers;
	/**
	 * Stays null unless a TargetActivityList element was parsed for this operation.
	 */
	public List<TargetActivityInfoModel> TargetActivityList;
}
