package com.cymelia.parc.pda.relations;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.DListIterator;
import com.objectspace.jgl.algorithms.Sorting;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.tokens.s;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.util.Enumeration;

/**
 * Keeps the objects in insertion order and, if asked, a second copy ordered by the PPD ID
 * comparator. The sorted copy exists only when m_keep_lexigraphic_sort_p is true and is null
 * otherwise. The set operations below compare members by identity (==), not equals().
 */
public class SupportL extends Relation
/** SupportL 
 *@member DList support_list: a straight list of objects that is the support of the SupportL.
 *@member DList lexigraphically_sorted_support_list: the list sorted according to
PPD ID (e.g. <1, 1, 1>, <1, 1, 2>, <1, 1, 3>, <1, 1, 4>)
 *@two most frequent queries: does A "support" B ---> B \subseteq A;
does A = B < \subseteq , \supseteq > aka "Are A and B identical?"
 **/

{
  public DList m_support_list;
  /**
   * Null unless m_keep_lexigraphic_sort_p is true; add, remove and append keep it holding the same
   * objects as m_support_list.
   */
  public DList m_lexigraphically_sorted_support_list;
  public boolean m_keep_lexigraphic_sort_p;

  static final long serialVersionUID = 4808257532090195429L;


  public SupportL(boolean keep_lexigraphic_sort_p)
  {
    m_support_list = new DList();
    m_keep_lexigraphic_sort_p = keep_lexigraphic_sort_p;
    if (m_keep_lexigraphic_sort_p)
    {
      m_lexigraphically_sorted_support_list = new DList();
    }
  }


  public SupportL(Object initial_object, boolean  keep_lexigraphic_sort_p)
  {
    m_support_list = new DList();
    m_support_list.add(initial_object);
    m_keep_lexigraphic_sort_p = keep_lexigraphic_sort_p;
    if (m_keep_lexigraphic_sort_p)
    {
      m_lexigraphically_sorted_support_list = new DList();
      m_lexigraphically_sorted_support_list.add(initial_object);
    }
  }



  /**
   * Both lists are clones of dlist_init, so later changes to the caller's list do not reach this
   * object. Duplicates in dlist_init are kept, unlike in add().
   */
  public SupportL(final DList dlist_init, boolean keep_lexigraphic_sort_p)
  {
    m_support_list = (DList) dlist_init.clone();
    m_keep_lexigraphic_sort_p = keep_lexigraphic_sort_p;
    if (m_keep_lexigraphic_sort_p)
    {
      m_lexigraphically_sorted_support_list = (DList) dlist_init.clone();
      Sorting.sort(m_lexigraphically_sorted_support_list, PPDRoot.ms_ppdid_comparator);
    }
  }



  public void print()
  {
    DebugOutput.println(toString() + m_support_list.toString());
  }

  public String returnPrintString()
  {
    String string = new String();
    for (Enumeration iterator = m_support_list.elements(); iterator.hasMoreElements();)
    {
      string = new String(string +  " " + iterator.nextElement().toString());
    }
    return string;
  }

  public void describe()
  {
    s.printRawList(m_support_list);
  }


  public int size()
  {
    return m_support_list.size();
  }

  /**
   * Skips an object already present, so add() never creates a duplicate; only a new object goes
   * into the sorted list.
   */
  public void add(final Object object)
  {
    if (!m_support_list.contains(object))
    {
      m_support_list.add(object);
      if (m_keep_lexigraphic_sort_p)
        addLexigraphic(object);
    }
  }


  /**
   * Each list is checked separately, so an object missing from one list is still removed from the
   * other.
   */
  public void remove(final Object object)
  {
    if (m_support_list.contains(object))
      m_support_list.remove(object);
    if (m_keep_lexigraphic_sort_p)
      if (m_lexigraphically_sorted_support_list.contains(object))
        m_lexigraphically_sorted_support_list.remove(object);
  }


  public void removeSupportObjects(final DList object_list)
  {
    for (Enumeration iterator = object_list.elements(); iterator.hasMoreElements();)
      remove(iterator.nextElement());
  }


  /**
   * Inserts before the first element that the comparator puts after the object, so an object with
   * an equal key lands after the existing ones. A null from get() is taken as the end of the list,
   * and the object is added at the back.
   */
  protected void addLexigraphic(final Object object)
  {
    DListIterator iterator = m_lexigraphically_sorted_support_list.elements();
    Object this_obj;
    while (true)
    {
      this_obj = iterator.get();
      if (this_obj == null)
      {
        m_lexigraphically_sorted_support_list.add(object);
        break;
      }
      if (PPDRoot.ms_ppdid_comparator.execute(object, this_obj))
      {
        m_lexigraphically_sorted_support_list.insert(iterator, object);
        break;
      }
      iterator.advance();
    }
  }


  /**
   * No duplicate check here, unlike add(). Under 5 objects, each is inserted into the sorted list.
   * At 5 or more, the sorted list is rebuilt from the whole support list, e.g. 3 objects cost 3
   * ordered insertions, 7 cost one full sort.
   */
  public void append(final DList object_list)
  {
    final DList added_clone = (DList) object_list.clone();
    m_support_list = Util.nappend(m_support_list, added_clone);
    
    if (m_keep_lexigraphic_sort_p)
    {
      if (object_list.size() < 5)
      {
        for (Enumeration iterator = object_list.elements(); iterator.hasMoreElements();)
          addLexigraphic(iterator.nextElement());
      }
      else
      {
        //******************************************************* stupidly inefficient !!!!!!
        m_lexigraphically_sorted_support_list = (DList) m_support_list.clone();
        Sorting.sort(m_lexigraphically_sorted_support_list, PPDRoot.ms_ppdid_comparator);
      }
    }
  }


  public Enumeration elements()
  {
    return m_support_list.elements();
  }


  public Object getFirst()
  {
    return m_support_list.at(0);
  }

  /**
   * Returns the live list; changing it directly leaves the sorted list as it was.
   */
  public DList getSupportObjects()
  {
    return m_support_list;
  }

  /**
   * Replaces the list without touching the sorted list, so the two agree only if the caller keeps
   * them so.
   */
  public DList setSupportObjects(final DList support_list)
  {
    m_support_list = support_list;
    return support_list;
  }


  public DList getLexigraphicallySortedSupportObjects()
  {
    return m_lexigraphically_sorted_support_list;
  }


  /**
   * Returns null, after a debug message, when no sorted list is kept. Callers that cast and use
   * the result must check for this.
   */
  public Enumeration getLexigraphicEnumeration()
  {
    if (!m_keep_lexigraphic_sort_p)
    {
      DebugOutput.println("asking for a lexigraphic enumeration of a SupportL that does not keep one");
      return null;
    } 
    return m_lexigraphically_sorted_support_list.elements();
  }


  /**
   * With a sorted list, walks past every element ordered before test_object. Then it compares the
   * first element not ordered before it by identity. Reaching the end returns false.
   */
  public boolean contains(final Object test_object)
  {
    if (!m_keep_lexigraphic_sort_p)
      return m_support_list.contains(test_object);
    else
    {
      DListIterator iterator = m_lexigraphically_sorted_support_list.elements();
      Object list_object = iterator.get();
      while (true)
      {
        if (list_object == null)
          return false;
        if (!PPDRoot.ms_ppdid_comparator.execute(list_object, test_object))
          break;
        iterator.advance();
        list_object = iterator.get();
      }
      if (list_object == test_object)
        return true;
      else
        return false;
    }
  }


  /**
   * Both SupportLs must keep a sorted list, since that field is dereferenced here.
   */
  public static boolean lexigraphicallySortedSupportLsEqual(final SupportL sl_a, final SupportL sl_b)
  /** For efficiency assumes that both SupportLs were created from snooping processes,
   so that by construction the objects pointed at are in fact *identical*.
   This means that equality of these lists can be rapidly tested by : a) sizes equal,
   and b) any change on ONE side, requires same changes on BOTH sides QV through snooping
   **/
  {
    // Different sizes settle it without walking either list.
    if (sl_a.size() != sl_b.size())
      return false;
    //************* CAUTION THIS WILL WORK ONLY IF BOTH SUPPORT LISTS WERE
    // CREATED PURE SNOOPING METHODS
    return sl_a.m_lexigraphically_sorted_support_list.equals(sl_b.m_lexigraphically_sorted_support_list);
  }



  /**
   * True when every object of sl_a is also in sl_b, by identity; an empty sl_a gives true. Both
   * must keep a sorted list, otherwise getLexigraphicEnumeration returns null. Example: a =
   * <1>,<3> and b = <1>,<2>,<3> gives true; a = <1>,<4> gives false once b runs out.
   */
  public static boolean supportLASubsetofSupportL_p(final SupportL sl_a, final SupportL sl_b)
/** Depends on *identity* between the objects *not* equivalence,
 so need to use == (not .equals !!!)
**/
  {
    Object object_b  = null;

    DListIterator iterator_a = (DListIterator) sl_a.getLexigraphicEnumeration();
    DListIterator iterator_b = (DListIterator) sl_b.getLexigraphicEnumeration();
    Object object_a = iterator_a.get();
    object_b = iterator_b.get();

    while (true)
    {
      if (object_a == null)
        return true;
      if (object_b == null)
        return false;
      while (true)
      {
        // Skips b forward past every element ordered before object_a; running off the end means
        // object_a is not in b.
        if (PPDRoot.ms_ppdid_comparator.execute(object_b, object_a))
        {
          iterator_b.advance();
          object_b = iterator_b.get();
          //********!object_b is null) or >= object_a
          if (object_b == null)
            return false;
        }
        else
          break;
      } //********************* we have iterated  b to >= a specifically until object_b == null or object_b >= object_a;
      if (object_b != object_a)
        return false;

      // must be object_b == object_a

      //******************* in this case the object_ed corresponding to a_iterator is >= this one, so we advance it,
      //such that we know that we know that it is > (not equal) this one.

      iterator_a.advance();
      iterator_b.advance();
      object_a = iterator_a.get();
      object_b = iterator_b.get();
    }
  }

  /**
   * Both lists must be sorted by the PPD ID comparator. Returns true at the first shared object,
   * by identity; an empty list gives false. When neither object sorts before the other but they
   * are not identical, a is advanced.
   */
  public static boolean sortedListsIntersect_p(final DList list_a, final DList list_b)
/**
 * ASSUMES ptr EQUALITY NOT . EQUALS !!!
 * BOTH LISTS SORTED
 **/
  {
    Object object_a = null;
    Object object_b = null;
    DListIterator iterator_a = list_a.elements();
    DListIterator iterator_b = list_b.elements();
    object_a = iterator_a.get();
    object_b = iterator_b.get();
    loop:
        while (true)
    {
      if (object_a == null) return false;
      if (object_b == null) return false;

      // both on top

      if (object_a == object_b)  return true;
      if (PPDRoot.ms_ppdid_comparator.execute(object_b, object_a))   // b<a
      {
        iterator_b.advance();
        object_b = iterator_b.get();
        continue loop;
      }
      iterator_a.advance();
      object_a = iterator_a.get();
    }
  }


  /**
   * Both lists must be sorted by the PPD ID comparator. The result stays in that order, and a
   * shared object appears once. Example: <1>,<2>,<4> with <2>,<3>,<4> gives <2>,<4>.
   */
  public static DList sortedListsIntersection(final DList list_a, final DList list_b)
/**
 * ASSUMES ptr EQUALITY NOT . EQUALS !!!
 * BOTH LISTS SORTED
 * @return the set-theoretic intersection of the two input lists
 **/
  {
    Object object_a = null;
    Object object_b = null;
    DListIterator iterator_a = list_a.elements();
    DListIterator iterator_b = list_b.elements();
    DList result = new DList();
    object_a = iterator_a.get();
    object_b = iterator_b.get();

    while (true)
    {
      if (object_a == null)
        return result;
      if (object_b == null)
        return result;
      if (object_a == object_b) //******************************** ADD TO THE RETURN LIST
      {
        result.add(object_a);
        iterator_a.advance();
        object_a = iterator_a.get();
        iterator_b.advance();
        object_b = iterator_b.get();
      }
      else if (PPDRoot.ms_ppdid_comparator.execute(object_b, object_a)) // b<a  husband goes on
      {
        iterator_b.advance();
        object_b = iterator_b.get();
      }
      else                                  // this means object_a must come first
      {
        iterator_a.advance();
        object_a = iterator_a.get();
      }
    }
  }


    /**
     * Both lists must be sorted by the PPD ID comparator. The result stays sorted, and an object
     * in both lists, by identity, appears once. Example: <1>,<3> with <2>,<3> gives <1>,<2>,<3>.
     */
    public static DList sortedListsUnion(final DList list_a, final DList list_b)
    /**
     * ASSUMES EQUALITY BY PTR, NOT .EQUALS !!!
     * BOTH LISTS SORTED
     * @return the set-theoretic union of the two input lists
     **/
    {
      Object object_a = null;
      Object object_b = null;
      DListIterator iterator_a = list_a.elements();
      DListIterator iterator_b = list_b.elements();
      DList result = new DList();
      object_a = iterator_a.get();
      object_b = iterator_b.get();
      while (true)
      {

        // **************************** CLEAN UP THE TAIL IF WE HIT END OF 1 OF THE LISTS

          if (object_a == null)                    // run out of a so copy in all of b
        {
          // The tail copy starts at the iterator's current element, which is object_b itself.
          while (iterator_b.hasMoreElements())
            result.add(iterator_b.nextElement());
          return result;
        }
        if (object_b == null)
        {
          while (iterator_a.hasMoreElements())
            result.add(iterator_a.nextElement());
          return result;
        }
            //************************* STANDARD PROCESSING
        if (object_a == object_b)              // add 'a' and advance both lists and iterators
        {
          result.add(object_a);
          iterator_a.advance();
          object_a = iterator_a.get();
          iterator_b.advance();
          object_b = iterator_b.get();
        }
        else if (PPDRoot.ms_ppdid_comparator.execute(object_b, object_a)) // b<a
        {
          result.add(object_b);                  // husband goes on
          iterator_b.advance();
          object_b = iterator_b.get();
        }
        else                                  // this means object_a must come first
        {
          result.add(object_a);
          iterator_a.advance();
          object_a = iterator_a.get();
        }
      }
    }

    /**
     * Inserts each object of list_b not already in list_a, by identity, into its sorted place in
     * list_a, and returns list_a itself. Example: a = <1>,<4> and b = <2>,<4>,<5> leaves a =
     * <1>,<2>,<4>,<5>.
     */
    public static DList mergeSortedListBIntoA(final DList list_a, final DList list_b)
    /**
     * ASSUMES ptr EQUALITY NOT . EQUALS !!!
     * BOTH LISTS SORTED
     * MODIFIES LIST 'A'
     **/
  {
    Object object_a = null;
    Object object_b = null;
    DListIterator iterator_a = list_a.elements();
    DListIterator iterator_b = list_b.elements();
    object_a = iterator_a.get();
    object_b = iterator_b.get();
    while (true)
      {
        if (object_a == null)
        {
          // end of 'a' reached: copy the rest of 'b'
          while (iterator_b.hasMoreElements())
            list_a.add(iterator_b.nextElement());
          return list_a;
        }
        if (object_b == null)
          return list_a;
        if (object_a == object_b)            // husband and wife go on
        {
          iterator_a.advance();
          object_a = iterator_a.get();
          iterator_b.advance();
          object_b = iterator_b.get();
          continue;
        }
        if (PPDRoot.ms_ppdid_comparator.execute(object_b, object_a)) // husband goes on
        {
          // Inserted before object_a, which stays current, so the next b object is compared with
          // the same object_a.
          list_a.insert(iterator_a, object_b);
          iterator_b.advance();
          object_b = iterator_b.get();
          continue;
        }
        iterator_a.advance();
        object_a = iterator_a.get();
      }
  }


}
