package com.cymelia.parc.pda.relations;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.algorithms.Sorting;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.tokens.s;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.util.Enumeration;

/**
 * Keeps its order in m_support_sequence, whose back is the head and whose front is the tail. The
 * inherited m_support_list stays as the superclass constructor leaves it.
 */
public class SupportSeq extends SupportL
/** SupportSeq what can I say it is like a SupportL but has the dependencies strictly ordered in a backwards relation
 so that this relation of truth is **very** complicated, not eg idempotent
 **/
{

  DList m_support_sequence;

   static final long serialVersionUID = -8487303695445110922L;

  public SupportSeq(boolean keep_lexigraphic_sort_p)
  {
    super(keep_lexigraphic_sort_p);
    m_support_sequence = new DList();
  }


  public SupportSeq(Object initial_object, boolean keep_lexigraphic_sort_p)
    {
      // The superclass constructor creates an empty sorted list when asked, so the object is added
      // to it here.
      super(keep_lexigraphic_sort_p);
      m_support_sequence = new DList();
      m_support_sequence.add(initial_object);
      if (m_keep_lexigraphic_sort_p)
        m_lexigraphically_sorted_support_list.add(initial_object);

    }


  public SupportSeq(final DList dlist_init, boolean keep_lexigraphic_sort_p)
  {
    super(keep_lexigraphic_sort_p);
    m_support_sequence = (DList) dlist_init.clone();
    if (m_keep_lexigraphic_sort_p)
    {
      m_lexigraphically_sorted_support_list = (DList) dlist_init.clone();
      Sorting.sort(m_lexigraphically_sorted_support_list, PPDRoot.ms_ppdid_comparator);
    }
  }


  //********************* THIS VERSION USED 2B DUPLICATE
  public SupportSeq(final DList support_sequence_init, boolean keep_lexigraphic_sort_p,
                        final DList  lexigraphically_sorted_support_list_init)
  {
    // Stores both lists as given, without cloning, so duplicate() passes clones in. When
    // keep_lexigraphic_sort_p is false, the sorted list argument is null.
    super(keep_lexigraphic_sort_p);
    m_support_sequence = support_sequence_init;
    m_lexigraphically_sorted_support_list = lexigraphically_sorted_support_list_init;
  }



  public SupportSeq duplicate()
/**
   * Note this fct does NOT verify relation consistency.
   **/
  {
    DList new_lexigraphically_sorted_support_list = null;
    DList new_support_sequence = (DList) m_support_sequence.clone();
    if (m_keep_lexigraphic_sort_p)
      new_lexigraphically_sorted_support_list = (DList) m_lexigraphically_sorted_support_list.clone();
    return new SupportSeq(new_support_sequence, m_keep_lexigraphic_sort_p, new_lexigraphically_sorted_support_list);
  }

    public void print()
  {
    DebugOutput.println(toString() + " " + m_support_sequence.toString());
  }


  public void describe()
  {
    s.printRawList(m_support_sequence);
  }

  public int size()
  {
    return  m_support_sequence.size();
  }

  public Object getHead()
    //************************** NOTE NOTE WE POP FROM A FRONT AND PUSH AT BACK
  {
    return m_support_sequence.back();
  }

  public Object getTail()
    //************************** NOTE NOTE WE POP FROM A FRONT AND PUSH AT BACK
  {
    return  m_support_sequence.front();
  }

  public Object getNth(int n)
    //************************** NOTE NOTE WE POP FROM A FRONT AND PUSH AT BACK
  {
    return m_support_sequence.at(n);
  }

  /**
   * Returns up to N objects, starting at the head. Example: sequence [a,b,c,d] gives getHeadN(2) =
   * [d,c], and getHeadN(9) = [d,c,b,a].
   */
  public DList getHeadN(int N)
    //************************** NOTE NOTE WE POP FROM A FRONT AND PUSH AT BACK
  {
    DList res;
    if (m_support_sequence.size() <= N)
    {
      res = (DList) m_support_sequence.clone();
      res.reverse();
      return res;
    }
    else
    {
      int sizem1 = m_support_sequence.size() - 1;
      res =new DList();
      for (int i = 0; i < N; i++)
        res.add(m_support_sequence.at(sizem1 - i));
      return res;
    }
  }

  /**
   * Returns up to N objects, starting at the tail in sequence order. Example: [a,b,c,d] gives
   * getTailN(2) = [a,b].
   */
  public DList getTailN(int N)
    //************************** NOTE NOTE WE POP FROM A FRONT AND PUSH AT BACK
  {
    DList res;
    if (m_support_sequence.size() <= N)
    {
      res = (DList) m_support_sequence.clone();
      return res;
    }
    else
    {
      res =new DList();
      for (int i = 0; i < N; i++)
        res.add(m_support_sequence.at(i));
      return res;
    }
  }

  public  void addHead(Object object)
    //************************** NOTE NOTE WE POP FROM A FRONT AND PUSH AT BACK
  {
    // A null object is reported and the run pauses, but it is still added.
    if (object == null)
    {
      DebugOutput.println("whoops object is null in SupportSeq.addHead!\n");
      s.pause();
    }
    m_support_sequence.add(object);
    if (m_keep_lexigraphic_sort_p)
      addLexigraphic(object);

  }


  public void addTail(Object object)
    //************************** NOTE NOTE WE POP FROM A FRONT AND PUSH AT BACK
  {
    if (object == null)
    {
      DebugOutput.println("whoops object is null in SupportSeq.addTail !\n");
      s.pause();
    }
    m_support_sequence.insert(0, object);
    if (m_keep_lexigraphic_sort_p)
      addLexigraphic(object);
  }

  public void removeHead()
    //************************** NOTE NOTE WE POP FROM A FRONT AND PUSH AT BACK
  {
    // The sorted list loses the object by value, not by position.
    Object old_head_object = getHead();
    if (old_head_object == null)
    {
      DebugOutput.println("whoops object is null in SupportSeq.removeHead!\n");
      s.pause();
    }
    m_support_sequence.remove(m_support_sequence.size() - 1);
    if (m_keep_lexigraphic_sort_p)
    {
      m_lexigraphically_sorted_support_list.remove(old_head_object);
    }
  }

  public void removeTail()
    //************************** NOTE NOTE WE POP FROM A FRONT AND PUSH AT BACK
  {
    Object old_tail_object = getTail();
    if (old_tail_object == null)
    {
      DebugOutput.println("whoops object is null in SupportSeq.addTail !\n");
      s.pause();
    }
    m_support_sequence.remove(0);
    if (m_keep_lexigraphic_sort_p)
    {
      m_lexigraphically_sorted_support_list.remove(old_tail_object);
    }
  }


  /**
   * Unlike SupportL.add(), no duplicate check is made.
   */
  public void add(final Object object)
    //************general 'add' used adds to HEAD
  {
      addHead(object);
  }


  public void remove(final Object object)
  {
    if (m_support_sequence.contains(object))
      m_support_sequence.remove(object);
    if (m_keep_lexigraphic_sort_p)
      if (m_lexigraphically_sorted_support_list.contains(object))
        m_lexigraphically_sorted_support_list.remove(object);
  }


  public void add(Object object, int nth)
  {
    // positional insertion is not supported: does nothing
  }


  /**
   * Under 5 objects, each is inserted into the sorted list. At 5 or more, the sorted list is
   * rebuilt from the whole sequence.
   */
  public void append(final DList object_list)
  {
    final DList added_clone = (DList) object_list.clone();
    m_support_sequence = Util.nappend(m_support_sequence, added_clone);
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
        m_lexigraphically_sorted_support_list = (DList) m_support_sequence.clone();
        Sorting.sort(m_lexigraphically_sorted_support_list, PPDRoot.ms_ppdid_comparator);
      }
    }
  }


   public void prepend(final DList object_list)
   {
    final DList added_clone = (DList) object_list.clone();
    m_support_sequence = Util.nprepend(m_support_sequence, added_clone);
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
        m_lexigraphically_sorted_support_list = (DList) m_support_sequence.clone();
        Sorting.sort(m_lexigraphically_sorted_support_list, PPDRoot.ms_ppdid_comparator);
      }
    }
  }

  public Enumeration elements()
  {
    return m_support_sequence.elements();
  }


  /**
   * at(0) is the front, so for a non-empty sequence this is the same object as getTail().
   */
  public Object getFirst()
  //******************* note as with ALL UBER UBER NOTE NOTE NOTE
  //******************* THE getFIRST ELEMENT IS WHATEVER WE SAY IT MUST BE ,
  //******************* HERE IT IS MEANT TO BE java.at(0) NOT SOMETHING LIKE THE
  //******************* Least Recently Used item!!!!!!!!!!!
  {
    return m_support_sequence.at(0);
  }

  public DList getSupportObjects()
  //************** note this means the LIST of NODES/SUPPORT OBJECTS, not a b relation
  {
    return m_support_sequence;
  }


}
