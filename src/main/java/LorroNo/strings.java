/*
 * Small string helpers for repeating characters, zero-padding numbers, checking character classes
 * and dropping whitespace.
 */
package LorroNo;

import java.util.Formatter;
import java.util.Locale;

public class strings {

	public static String repChar(char c, int n) {
		String ret = new String();
		for (int i = 0; i < n; i++)
			ret += c;
		return ret;
	}

	/**
	 * Pads with zeros to at least nLength characters, so int2str(7, 3) gives "007"; a longer
	 * number is not cut.
	 */
	public static String int2str(int i, int nLength) {
		StringBuilder sb = new StringBuilder();
		Formatter formatter = new Formatter(sb, Locale.US);
		formatter.format("%0" + nLength + "d", i);
		return sb.toString();
	}

	/**
	 * The whole string must match, and the pattern allows zero characters, so an empty string
	 * returns true; \p{Punct} covers ASCII punctuation only.
	 */
	public static boolean isOnlyDigitsOrPunctuation(String s) {
		return s.matches("[\\d\\s\\p{Punct}]*");
	}

	public static boolean isOnlyAlphaOrPunctuation(String s) {
		return s.matches("[\\p{Alpha}\\s\\p{Punct}]*");
	}
	/**
	 * Unlike the regex checks above, Character.isLetterOrDigit also counts non-ASCII letters and
	 * digits.
	 */
	public static int nAlphanumericCharacters(String str)
	{
		int nAlphanum = 0;
		for (int i = 0; i < str.length(); i++)
			if (Character.isLetterOrDigit(str.charAt(i)))
				nAlphanum++;
		return nAlphanum;
	}
	
	public static String filterWhitespace(String str)
	{
		String ret = "";
		for (int i = 0; i < str.length(); i++)
		{
			if (!Character.isWhitespace(str.charAt(i)))
				ret+= str.charAt(i);
		}
		return ret;
	}

}
