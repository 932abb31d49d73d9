/*
 * Computes the Levenshtein distance with two rolling rows of the dynamic-programming table, so
 * memory grows only with the length of t.
 */
package LorroNo;

/**
 * Edit distance between strings.
 */
public class EditDistance {

    /** Levenshtein distance: fewest single-character insertions, deletions and substitutions. */
    public static int distance(String s, String t)
    {
        int[] prev = new int[t.length() + 1];
        int[] cur = new int[t.length() + 1];
        for (int j = 0; j <= t.length(); j++) prev[j] = j;
        for (int i = 1; i <= s.length(); i++)
        {
            cur[0] = i;
            for (int j = 1; j <= t.length(); j++)
            {
                int sub = prev[j - 1] + ((s.charAt(i - 1) == t.charAt(j - 1)) ? 0 : 1);
                cur[j] = Math.min(sub, Math.min(prev[j] + 1, cur[j - 1] + 1));
            }
            // The swap makes the finished row the previous one, so after the last pass prev holds
            // the answer; with an empty s it is simply t's length.
            int[] tmp = prev; prev = cur; cur = tmp;
        }
        return prev[t.length()];
    }
}
