/*
 * Detects whether a string holds any of a fixed set of punctuation and symbol characters. The
 * public method removes every match of a regex character class covering ASCII and full-width
 * symbols, then checks whether anything changed. The private method walks the string char by char
 * and stops at the first listed character.
 */
package com.pelvelin.smarthome.util;

import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * 特殊字符工具
 */

public class CharacterUtils {

	
	/**
	 * 判断是否存在特殊字符
	 * @param cstr 要检查的字符串
	 * @return 如果存在返回true,否则返回false
	 */
	private static boolean isExistSpecialCharacters2(String cstr){  
        StringBuilder cstrCleaned = new StringBuilder();  
     boolean f = false;
        // For an empty string, current() returns DONE at once, so the loop never runs and the
        // result is false.
        StringCharacterIterator iter = new StringCharacterIterator(cstr);  
        char c = iter.current();  
        while(c!=CharacterIterator.DONE){  
           switch(c){  
               case '<' :  
               case '>' :  
               case '&' :  
               case '\"' :  
               case '\t' :  
               case '!' :  
               case '#' :  
               case '$' :  
               case '%' :  
               case '\'' :  
               case '(' :  
               case ')' :  
               case '*' :  
               case '+' :  
               case ',' :  
               // Unlike the regex in the public method, this set also flags '-', '_', '"',
               // backslash and tab.
               case '-' :  
               case '.' :  
               case '/' :  
               case ':' :  
               case ';' :  
               case '=' :  
               case '?' :  
               case '@' :  
               case '[' :  
               case '\\' :  
               case ']' :  
               case '^' :  
               case '_' :  
               case '`' :  
               case '{' :  
               case '|' :  
               case '}' :  
               // Any listed character sets f and falls through to the default break; the check
               // below then leaves the loop.
               case '~' :f = true;
               default:  
                  break;  
           }  
           if(f) {
        	   break;
           }
           c = iter.next();  
        }  
        return f;  
    } 
	
	
	public static boolean isExistSpecialCharacters(String content)  throws PatternSyntaxException  {
		// The pattern is compiled on every call, and a null content throws from matcher().
		Pattern pattern = Pattern.compile("[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]");
		Matcher matcher = pattern.matcher(content);
		// Surrounding whitespace is kept, so input with leading or trailing spaces returns
		// false when no listed character is present.
		String currentContent = matcher.replaceAll("");
		// The string changes only if at least one character matched; for example, "a#b" becomes
		// "ab" and returns true, while "ab" stays equal and returns false.
		return !currentContent.equals(content);
	}
}
