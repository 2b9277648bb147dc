package com.pelvelin.smarthome.util;

import android.content.Context;

/**
 *替换
 *
 */
public class ReplaceUtil {
	
	/**
	 * Fills every "%@" in the source string with the replacement string's text, a space, the
	 * roombox ID and a colon; for example, "Room" and 3 give "Room 3:".
	 */
	public  static  String  replaceValueByID(int sourceID,int replaceVlueID,int roomboxId,Context context) {
		
		String replaceName = context.getString(replaceVlueID);
		String replaceValue = replaceName + " " + roomboxId + ":";
		
		String source = context.getString(sourceID);
		source = source.replace("%@", replaceValue);
		
		return source;
	}
	
	
	
	public static String replaceValue(String source,String replaceValue) {
		// Replaces every occurrence, not just the first.
		return source.replace("%@", replaceValue);
	}
}
