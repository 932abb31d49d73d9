package com.cymelia.parc.pda.util;

/**
 * Levenshtein edit distance between strings.
 */
public abstract class EditDistance {

  /** Fewest single-character insertions, deletions and substitutions turning s into t. */
  public static int levenshteinDistance(String s, String t) {
    return LorroNo.EditDistance.distance(s, t);
  }

  /**
   * Levenshtein distance where substituting characters a and b costs 1 - err[a][b] (the larger of
   * the two directions); err holds confusion probabilities indexed by character code. Codes
   * outside the table cost 1.
   */
  public static double LDDifferentCost(String s, String t, double[][] err) {
    double[] prev = new double[t.length() + 1];
    double[] cur = new double[t.length() + 1];
    for (int j = 0; j <= t.length(); j++) {
      prev[j] = j;
    }
    for (int i = 1; i <= s.length(); i++) {
      cur[0] = i;
      for (int j = 1; j <= t.length(); j++) {
        char a = s.charAt(i - 1);
        char b = t.charAt(j - 1);
        double cost = 0.0;
        if (a != b) {
          cost = 1.0;
          if (a < err.length && b < err.length && b < err[a].length && a < err[b].length) {
            cost = 1.0 - Math.max(err[a][b], err[b][a]);
          }
        }
        cur[j] = Math.min(prev[j - 1] + cost, Math.min(prev[j] + 1.0, cur[j - 1] + 1.0));
      }
      double[] tmp = prev; prev = cur; cur = tmp;
    }
    return prev[t.length()];
  }
}
