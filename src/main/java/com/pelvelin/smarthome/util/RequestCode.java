/*
 * Holds four constants: int codes 10010 and 10030, and two string keys that match their names.
 */
package com.pelvelin.smarthome.util;

public class RequestCode {
	
	public final static int  AUTOMATION_ACTIONS = 10010;
	public final static String AUTO_COND_VALUE = "AUTO_COND_VALUE";
	public final static String AUTOMATION_ACTIONS_VALUE = "AUTOMATION_ACTIONS_VALUE";
	
	
	public final static int AUTOMATION = 10030;
}
