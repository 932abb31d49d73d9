/*
 * A mutable two-field holder with public fields. Equality compares both fields null-tolerantly,
 * and the hash comes from the text form.
 */
package LorroNo;

import java.util.Objects;

/**
 * Basic Pair container a la std::pair (public members of non-final types)
 *
 */

public class Pair<T1, T2> {

    public T1 first;
    public T2 second;
    
    public Pair(T1 f, T2 s) { first = f; second = s; }
    public T1 getFirst() { return first;};
    
  public String toString()
  {
     StringBuilder ret = new StringBuilder();
     ret.append("first: ");
     ret.append(first == null ? "null" : first.toString());
     ret.append(" second: ");
     ret.append(second == null ? "null" : second.toString());
     return ret.toString();
  }
  
  /**
   * Prints the toString text followed by each field again, with null shown as " (null)".
   */
  public void describe()
  {
     String first_string;
     if (first != null)
          first_string = first.toString();
     else
          first_string = " (null)";
     String second_string;
     if (second != null)
          second_string = second.toString();
     else
          second_string = " (null)";
     System.out.println(toString() + " first: " + first_string + " second: " + second_string);
  }

  /**
   * Hashes the toString text, so it depends on the fields' toString output.
   */
  public int hashCode()
  {
     return toString().hashCode();
  }

	@SuppressWarnings("unchecked")
	public boolean equals(Object obj)
	{
	   if (obj instanceof Pair)
	   {
	       Pair<T1,T2> rhs = (Pair<T1,T2>)obj;
	       // Objects.equals treats two nulls as equal.
	       if (Objects.equals(first, rhs.first) && Objects.equals(second, rhs.second))
	           return true;
	       else
	           return false;
	   }
	   else
	       return false;
	}
}
