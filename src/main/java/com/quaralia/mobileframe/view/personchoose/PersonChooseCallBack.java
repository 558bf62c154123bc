package com.quaralia.mobileframe.view.personchoose;

import java.util.ArrayList;

/**
 * guidsStr and namesStr end each entry with ';', for example "g1;g2;".
 */
public interface PersonChooseCallBack {
	/**
	 * 选择结果返回
	 * @param tag 选择标示【用户使用】
	 * @param guids 人员guid
	 * @param guidsStr 人员guid格式化存储
	 * @param names 人员名称
	 * @param namesStr 人员名称格式化存储
	 * @param dps 所在部门
	 */
	public void onCheckUsers(String tag,ArrayList<String> guids,String guidsStr,ArrayList<String> names,String namesStr,ArrayList<String> dps);
}
