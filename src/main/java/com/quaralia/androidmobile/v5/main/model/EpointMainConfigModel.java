package com.quaralia.androidmobile.v5.main.model;

/**
 * 首页Icon的配置信息
 */
public class EpointMainConfigModel
{

	/**
	 * Only tips gets a default. Every other field stays null unless the parsed XML supplies it, so
	 * isDefault and platform must be present for the icon filters.
	 */
	public EpointMainConfigModel()
	{

		tips = "";
	}

	/**
	 * 配置文件中的相关属性
	 */
	// 是否默认
	public String isDefault;
	// 该应用是否属于大应用 1表示属于 0表示不属于
	public String type;
	// 该应用的图标
	public String iconUrl;
	// 该应用的模块包名
	public String packagename;
	// 该应用的位置
	public String position;
	// 此应用的模块名称
	public String modulename;
	// 模块ID
	public String moduleID;
	// 启动应用的类
	public String launchclass;
	// 应用说明
	public String tips;
	// 应用入口
	public String dyUrl;
	// APK下载更新地址
	public String apkUrl;
	// 此应用的版本
	public String version;
	// 是平板WEB 还是电话WEB
	public String platform;
	// 此应用的挂靠信息
	public String paData;

}
