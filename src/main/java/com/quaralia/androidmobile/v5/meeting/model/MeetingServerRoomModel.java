/*
 * One meeting entry with an id and a name, parsed from a MeetingList reply.
 */
package com.quaralia.androidmobile.v5.meeting.model;

public class MeetingServerRoomModel
{
	/**
	 * 会议id
	 */
	public String	CodeGuid;
	/**
	 * 会议名
	 */
	public String	ItemValue;
}
