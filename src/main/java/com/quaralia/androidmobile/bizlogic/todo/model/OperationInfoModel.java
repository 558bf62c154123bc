/*
 * Serializable operation definition whose flags, such as Is_RequireOpinion, Is_ShowOperationPage
 * and IsSongPY, are kept as strings; TargetActivityList nests target activities, each with its own
 * transactor lists.
 */
package com.quaralia.androidmobile.bizlogic.todo.model;

import java.io.Serializable;
import java.util.List;

public class OperationInfoModel implements Serializable{
	public String OperationGuid;
	public String OperationName;
	public String OperationType;
	public String Is_RequireOpinion;
	public String DefaultOpinion;
	public String Is_ShowOperationPage;
	public String PYNeedUsers;
	public String IsSongPY;
	public List<TargetActivityInfoModel> TargetActivityList;
}
