/*
 * Tests strings against regular expressions that are compiled again on every call. check is true
 * when the pattern occurs anywhere in the string, and noCheck is true when it does not.
 */
package ar.gov.lanrodor.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CheckUtils {
	
	
	public static boolean check(String toCheck, String pattern){
		Matcher m = getMatcher(toCheck,pattern);      
        return m.find();		
	}
	
	
	public static boolean noCheck(String toCheck, String pattern){
		Matcher m = getMatcher(toCheck,pattern);      
        return !m.find();		
	}
	
	
	
	private static Matcher getMatcher(String toCheck, String pattern){
		Pattern p = Pattern.compile(pattern);		
		return p.matcher(toCheck);
	}
	
}
