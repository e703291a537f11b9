/*
 * Fixed integer resource identifiers for two login views and two login layouts, grouped as ViewIds
 * and LayoutIds.
 */
package com.zaltatro.login;

public final class LoginIds {
	
	public static final class ViewIds {
		public static final int iv_back = 2131297298;
		public static final int wv = 2131298258;
		
	} 
	
	public static final class LayoutIds {
		public static final int act_kugou_login = 2131492892;
				public static final int act_kugou_web_login = 2131492893;
		
	} 
	
}
