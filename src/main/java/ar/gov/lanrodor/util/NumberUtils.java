/*
 * Tests whether strings parse as Java number types, optionally with a sign condition. It also
 * converts strings to boxed numbers, using a default for null or empty input.
 */
package ar.gov.lanrodor.util;

public class NumberUtils {

	
	/**
	 * These are the conditions for the two-argument checks. POSITIVO accepts zero and above, while
	 * MAYOR_CERO accepts only values above zero; any other value makes those checks return false.
	 */
	public static final int POSITIVO	= 1;
	public static final int MAYOR_CERO  = 2;
	
	/**
	 * A null, blank or out-of-range string is caught and gives false. Long.parseLong does not
	 * trim, so " 5" fails.
	 */
	public static boolean isLong(String str) {
		try {
			Long.parseLong(str);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean isLong(String str, int cond) {
		if(isLong(str)){
			long l = Long.parseLong(str);
			switch (cond){
			case NumberUtils.POSITIVO:
				if(l>=0)return true; else return false;
			case NumberUtils.MAYOR_CERO:
				if(l>0)return true; else return false;
			}
		}
		return false;
	}
	
	/**
	 * "2147483648" is a valid long but fails here because it exceeds the int range, so the int
	 * checks and the long checks can disagree.
	 */
	public static boolean isInteger(String str) {
		try {
			Integer.parseInt(str);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean isInteger(String str, int cond) {
		if(isInteger(str)){
			int i = Integer.parseInt(str);
			switch (cond){
			case NumberUtils.POSITIVO:
				if(i>=0)return true; else return false;
			case NumberUtils.MAYOR_CERO:
				if(i>0)return true; else return false;
			}
		}
		return false;
	}
	
	/**
	 * Float.parseFloat trims whitespace and accepts forms such as "1e3", "2f" and "NaN". NaN then
	 * fails both conditions, because every comparison with it is false.
	 */
	public static boolean isFloat(String str) {
		try {
			Float.parseFloat(str);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean isFloat(String str, int cond) {
		if(isFloat(str)){
			float f = Float.parseFloat(str);
			switch (cond){
			case NumberUtils.POSITIVO:
				if(f>=0)return true; else return false;
			case NumberUtils.MAYOR_CERO:
				if(f>0)return true; else return false;
			}
		}
		return false;
	}
	
	public static boolean isDouble(String str) {
		try {
			Double.parseDouble(str);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean isDouble(String str, int cond) {
		if(isDouble(str)){
			double d = Double.parseDouble(str);
			switch (cond){
			case NumberUtils.POSITIVO:
				if(d>=0)return true; else return false;
			case NumberUtils.MAYOR_CERO:
				if(d>0)return true; else return false;
			}
		}
		return false;
	}
	
	public static boolean isShort(String str) {
		try {
			Short.parseShort(str);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * The accepted range is -32768 to 32767. The parsed value is widened to double only for the
	 * comparison.
	 */
	public static boolean isShort(String str, int cond) {
		if(isShort(str)){
			double s = Short.parseShort(str);
			switch (cond){
			case NumberUtils.POSITIVO:
				if(s>=0)return true; else return false;
			case NumberUtils.MAYOR_CERO:
				if(s>0)return true; else return false;
			}
		}
		return false;
	}

	public static Integer toInteger(String str) {
		return toInteger(str, null);
	}
	
	/**
	 * Only null and "" return the default. " " or "abc" throw NumberFormatException from the
	 * Integer constructor.
	 */
	public static Integer toInteger(String str, Integer valorSiEsSinValor) {
		if (str==null || str.length()==0)
			return valorSiEsSinValor;
		else
			return new Integer(str);
	}
	
	public static Long toLong(String str) {
		return toLong(str, null);
	}
	
	public static Long toLong(String str, Long valorSiEsSinValor) {
		if (str==null || str.length()==0)
			return valorSiEsSinValor;
		else
			return new Long(str);
	}
	
	public static Float toFloat(String str) {
		return toFloat(str, null);
	}
	
	public static Float toFloat(String str, Float valorSiEsSinValor) {
		if (str==null || str.length()==0)
			return valorSiEsSinValor;
		else
			return new Float(str);
	}
	
}
