/*
 * Holds the Weixin app ID as one shared constant.
 */
package com.pay;

public class WeixinShare {

	/**
	 * Callers inline this compile-time constant, so recompile them after changing it.
	 */
	public static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";

}
