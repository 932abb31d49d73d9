/*
 * Assertion helpers. When a check fails, each one logs its message through EbartLogger and throws
 * a RuntimeException carrying the same text. Comparison checks use compareTo, so int arguments are
 * autoboxed to Integer.
 */
package LorroNo;

/**
 * java assertions. All with message
 *
 */
public class EbartAssertions {
	public static void fail(String s) { 
		EbartLogger.println(s);
		throw new RuntimeException(s);
	}

	public static void isTrue(boolean exp, String s) { 
		if (!exp) {
			EbartLogger.println(s);
			throw new RuntimeException(s);
		}
	}

	/**
	 * Strict greater-than: equal values fail.
	 */
	public static <T1 extends Comparable> void  gr(T1 lhs, T1 rhs, String s) {
		if (lhs.compareTo(rhs) <= 0) {
			String msg = "Assertion "+lhs+" > "+rhs+" failed. "+s;
			EbartLogger.println(msg);
			throw new RuntimeException(msg);
		}
	}
	
	public static <T1 extends Comparable> void  ge(T1 lhs, T1 rhs, String s) {
		if (lhs.compareTo(rhs) < 0) {
			String msg = "Assertion "+lhs+" >= "+rhs+" failed. "+s;
			EbartLogger.println(msg);
			throw new RuntimeException(msg);
		}
	}
	
	public static <T1 extends Comparable> void  lt(T1 lhs, T1 rhs, String s) {
		if (lhs.compareTo(rhs) >= 0) {
			String msg = "Assertion "+lhs+" < "+rhs+" failed. "+s;
			EbartLogger.println(msg);
			throw new RuntimeException(msg);
		}
	}

	public static <T1 extends Comparable> void  le(T1 lhs, T1 rhs, String s) {
		if (lhs.compareTo(rhs) > 0) {
			String msg = "Assertion "+lhs+" <= "+rhs+" failed. "+s;
			EbartLogger.println(msg);
			throw new RuntimeException(msg);
		}
	}
	
	/**
	 * Equality is compareTo returning zero, not equals.
	 */
	public static <T1 extends Comparable> void  eq(T1 lhs, T1 rhs, String s) {
		if (lhs.compareTo(rhs) != 0) {
			String msg = "Assertion "+lhs+" == "+rhs+" failed. "+s;
			EbartLogger.println(msg);
			throw new RuntimeException(msg);
		}
	}

	
	/**
	 * Both bounds are inclusive: val equal to low or to hi passes.
	 */
	public static <T1 extends Comparable> void  isInRangeInclusive(T1 val, T1 low, T1 hi, String s) {
		if (low.compareTo(val) <= 0 && val.compareTo(hi) <= 0)
			return;
		String msg = "Assertion "+low+" <= "+val+" <= "+hi+" failed. "+s;
		EbartLogger.println(msg);
		throw new RuntimeException(msg);
	}

}
