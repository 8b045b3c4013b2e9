/*
 * Holds the server addresses, the cache and preference file names, the numeric codes for parse
 * actions and callback statuses, and a few mutable static values shared across the app.
 */
package com.valtatix.comm;

/**
 * 常量类
 */

public class Const
{
	/**服务地址*/
	public static final String Url = "http://www.storyserver.example:8080/myapp/";
	/**获取故事情况*/
	public static final String homeurl = "http://www.storyserver.example:8080/myapp/Story?";// 首页
	public static final String host1 = "http://192.168.1.104:8080";
	/**服务器主机*/
	public static final String host2 = "http://www.storyserver.example:8080";
	public static final String host3 = "http://203.0.113.37:8080";
	/**首页缓存文件名*/
	public static final String homepath = "home.xml";// 首页
	/**配置文件名字*/
	public static final String SharedPreferencesName = "com.valtatix.storyread_preferences";

	/**
	 * Passed as the action to NetCallBack.netcallback: status_item comes with each parsed Story,
	 * status_last comes with null when a story or forum list ends.
	 */
	public static final int status_item = 0x0001;
	public static final int status_last = 0x0002;

	/**
	 * Selects how a request is handled; parser_home also caches the raw response under homepath
	 * and triggers parserType before the first item.
	 */
	public static final int parser_home = 0x0004;
	public static final int parser_next = 0x0005;
	public static final int parser_forum = 0x0006;
	public static final int parser_commend = 0x0007;
	public static final int parser_forumnums = 0x0008;
	public static String ua = "android";
	/** 记录故事的总数 */
	public static int storytotal = 300;
	public static int endid = 0;
	public static int forumendid = 0;
	/** 已发送的列表 */
	public static final String issendfroumper = "issendfroumper_preferences";
	/** 是否显示图片 */
	public static boolean SHOWPIC = true;
	public static int score = 0;
	/** 服务器返回的时间 */
	public static int ctime = 0;
}
