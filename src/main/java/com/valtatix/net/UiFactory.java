/*
 * Holds one static method, createdMainList, whose body is empty, so a call has no effect.
 */
package com.valtatix.net;

public class UiFactory {

	/**创建主列表*/
	public static void createdMainList(int drawableid, String title,
			String comment) {}

}
