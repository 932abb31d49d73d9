/*
 * A Random with helpers for a random lowercase letter, an inclusive integer range and a weighted
 * boolean.
 */
package LorroNo;

import java.util.Random;

/**
 * simple subclass for convenience
 *
 */
public class EbartRandom extends Random {
	private static final long serialVersionUID = 1240232139508659776L;
	public char nextLetter() {
		int i = this.nextInt(m_letters.length());
		return m_letters.charAt(i);
	}
	
	// generate random number in specified range inclusive
	public int nextInt(int a, int b) {
		// nextInt(3,5) draws nextInt(3), which is 0..2, and returns 3..5.
		return a + this.nextInt(b - a + 1);
	}
	
	/**
	 * nextFloat lies in [0,1), so probTrue 0.25 gives true about a quarter of the time.
	 */
	public boolean nextBoolean(float probTrue) {
		if (this.nextFloat() <= probTrue)
			return true;
		else
			return false;
	}

	private static String m_letters = "abcdefghijklmnopqrstuvwxyz";
}
