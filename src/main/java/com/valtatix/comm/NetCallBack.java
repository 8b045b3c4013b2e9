/*
 * Receives the results that XmlParserManager reports while it parses a response.
 */
package com.valtatix.comm;

/**网络异步请求后回调接口*/

public interface NetCallBack {
	public void netcallback(Object msg,int action);
	/**首页内容解析之前的操作*/
	public void parserType(int action);
}
