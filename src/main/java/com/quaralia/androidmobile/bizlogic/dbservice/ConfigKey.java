/*
 * Key strings for the config table, the names that DBFrameUtil.getConfigValue and setConfigValue
 * store and look up; DBFrameUtil reads userguid and displayname, and FileDownService reads
 * webserviceurl. Renaming a constant changes nothing stored, but changing its string leaves values
 * saved under the old key unread. Lookups compare with key=, which SQLite treats as case-sensitive
 * by default. That means the string value must match, for example the lowercase oaversion behind
 * oaVersion.
 */
package com.quaralia.androidmobile.bizlogic.dbservice;

/**
 * 配置信息常量
 */
public class ConfigKey {
	/**
     * 缓存文件存放的路径
     */
    public static final String cachepath = "cachepath";
    /**
     * 移动办公服务的WebService地址
     */
    public static final String Epoint_MobileOAWebService_URL = "Epoint_MobileOAWebService_URL";
    /**
     * 用户的WebService地址
     */
    public static final String Epoint_User_MainConfig_URL = "Epoint_User_MainConfig_URL";
    /**
     * 存放用户配置信息的地址
     */
    public static final String Epoint_User_MainConfig = "Epoint_User_MainConfig";
    /**
     * 最后登录的用户guid
     */
    public static final String userguid = "userguid";
    /**
     * 最后登录的用户loginid
     */
    public static final String loginid = "loginid";
    /**
     * 登录用户的OUGuid
     */
    public static final String BaseOuGuid = "BaseOuGuid";
    /**
     * 登录用户所在的OU
     */
    public static final String OuName = "OuName";
    /**
     * WebService地址
     */
    public static final String webserviceurl = "webserviceurl";
    /**
     * 显示名称
     */
    public static final String displayname = "displayname";
    /**
     * 时间差
     */
    public static final String dsTime = "dsTime";
    /**
     * OA版本
     */
    public static final String oaVersion = "oaversion";
    /**
     * 是否免登陆设置
     */
    public static final String autologin = "autologin";

    /**
     * Holds the same string as rempass, so both constants name one config entry.
     */
    public static final String isAdmin = "rempass";

    public static final String rempass = "rempass";
    /**
     * 登录密码
     */
    public static final String pw_un = "pw_un";
    /**
     * 登录密码md5
     */
    public static final String psw_md5 = "psw_md5";

    public static final String isWrite = "isWrite";
    /**
     * 是否全屏
     */
    public static final String isFullScreen = "isFullScreen";
    /**
     * 是否是登陆用户
     */
    public static final String isLogin = "isLogin";
    public static final String isMsgPush = "isMsgPush";
    /**
     * 信息推送的消息通知时是否显示或播放
     */
    public static final String messageNotification = "messageNotification";
    /**
     * Stored as its own config entry, separate from messageNotification and from the shake key
     * below.
     */
    public static final String messageNotificationVoice = "messageNotificationVoice";
    public static final String messageNotificationShake = "messageNotificationShake";
    /**
     * 信息推送的服务器IP地址
     */
    public static final String messagePushMQTTServerIp = "messagePushMQTTServerIp";
    
    public static final String needHandwrite = "needHandwrite";
    public static final String AndroidPushType = "AndroidPushType";
    
    /**
     * 应用皮肤名
     */
    public static final String skinName = "skinName";
    
    public static final String bdapikey = "bdapikey";

}
