/*
 * Parses decimal int and float strings into one-element output arrays and returns whether parsing
 * succeeded.
 */
package com.cymelia.parc.pda.util;

public class NumberParser {

	public NumberParser() { }

	/**
	 * On a malformed string, int_passer is left unchanged and false is returned; int_passer needs
	 * at least one element.
	 */
	public static boolean parseIntString(String int_string, int[] int_passer) {
		try {
			Integer int_object = new Integer(int_string);
			int int_val = int_object.intValue();
			int_passer[0] = int_val;
		} catch(NumberFormatException nfe) {
			return false;
		}
		return true;
	}

	public static boolean parseFloatString(String float_string, float[] float_passer) {
		try {
			Float floateger = new Float(float_string);
			float float_val = floateger.floatValue();
			float_passer[0] = float_val;
		} catch(NumberFormatException nfe) {
			return false;
		}
		return true;
	}

}
