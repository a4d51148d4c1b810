/*
 * Static entry points that forward the installation check, login and payment calls to the shared
 * WxManager singleton.
 */
package com.sollatro.app.wxapi;

public class WxApi {
	private static final String TAG = "WxApi";
	
	public static boolean isWXInstalled(){
		return WxManager.getInstance().isWxAppInstalled();
	};
	
	public static void Login(String state) {
		WxManager.getInstance().login(state);
	}
	
	public static void Pay(String param) {
		WxManager.getInstance().pay(param);
	}

}
