/*
 * Checks mail strings with four regular-expression tests through CheckUtils. isMail is false when
 * any of the tests is true.
 */
package ar.gov.lanrodor.util;

public class MailUtils {
	
	
	private static final String PUNTO_O_ARROBA = "^\\.|^\\@";
	
	private static final String WWW = "^www\\.";
	
	private static final String WRONG_CHARACTERS = "[^A-Za-z0-9\\.\\@_\\-~#]+";
	
	private static final String ARROBA = "\\@";
	
	
	
	
	private MailUtils(){}
	
	
	
	public static boolean isMail(String mail){
		if(startWithPointOrArroba(mail) || startWithWWW(mail) || containsArroba(mail) || containsWrongCharactes(mail))
			return false;
		
		return true;
	}
	
	
	
	public static boolean startWithPointOrArroba(String mail){
		return CheckUtils.check(mail, PUNTO_O_ARROBA);
	}
	
	public static boolean startWithWWW(String mail){
		return CheckUtils.check(mail, WWW);
	}
	
	public static boolean containsArroba(String mail){
		return CheckUtils.noCheck(mail,ARROBA);
	}
	
	public static boolean containsWrongCharactes(String mail){		
		return CheckUtils.check(mail, WRONG_CHARACTERS);
	}
	

}
