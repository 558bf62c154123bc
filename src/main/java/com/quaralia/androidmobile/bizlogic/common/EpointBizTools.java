/*
 * Turns a web service reply string into a two-element list: a Boolean success flag, then a message
 * that is empty on success. It reads the Status inside ReturnInfo. true means success, false takes
 * the Description with its CDATA markers removed, and any other value gives a generic failure
 * text. A null reply gives a timeout text.
 */
package com.quaralia.androidmobile.bizlogic.common;

import com.quaralia.androidmobile.core.string.StringHelp;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Title:辅助工具类
 * 
 */
public class EpointBizTools {
	/**
	 * 验证WS连接是否通畅，数据是否下载成功
	 * @param obj WS返回的大字符串
	 * @return list.get(0)==true:代表数据完成，list.get(1)==失败描述
	 */
	public static List validateXMLWS(String obj){
		String msg = "";
		boolean isQuestNormal = false;
		if (obj == null) {
			msg = "网络连接超时！";
		} else {
			 String ReturnInfo = StringHelp.getXMLAtt(obj,
					"ReturnInfo");
			 String Status = StringHelp.getXMLAtt(ReturnInfo,
					"Status");
			if (Status.equalsIgnoreCase("true")) {
				isQuestNormal = true;
			} else if (Status.equalsIgnoreCase("false")) {
				String Description=StringHelp.getXMLAtt(ReturnInfo,
						"Description").replace("<![CDATA[", "").replace("]]>", "");
				msg = Description;
			} else {
				msg = "数据请求失败！";
			}

		}
		ArrayList list=new ArrayList();
		list.add(isQuestNormal);
		list.add(msg);
		return list;
	}
}
