/*
 * Holds two fixed string constants that other classes can read as keys.
 */
package com.evritec.mallorder.http;

public class Key {
	/**注册时候密钥**/
	public static final String KEY = "YOUR_KEY";
	/**用于抽奖密钥**/
	public static final String DRAW_KEY = "YOUR_DRAW_KEY";
}
