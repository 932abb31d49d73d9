/*
 * Builds and grows a search tree of curvilinear tokens chained end to end through
 * ClosureJunctionAssertionLink relations, where each node holds its token, the end facing outward
 * and a link to its parent. A root is made with the first constructor, which also fetches its
 * ranked partner ends; expandThisTreeNode then takes the best remaining partner, builds a child
 * with the second constructor and fills in that child's partner list and best-candidate fields.
 * Partner lists are ranked by the link score that matches the group spec's inside/outside and
 * CW/CCW setting. Attenuations multiply down a branch and are capped at 1.0, and static helpers
 * display, erase, print and measure a branch.
 */
package com.cymelia.parc.pda.tokens;

import com.objectspace.jgl.BinaryPredicate;
import com.objectspace.jgl.DList;
import com.objectspace.jgl.OrderedSet;
import com.objectspace.jgl.algorithms.Sorting;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.relations.ClosureJunctionAssertionLink;
import com.cymelia.parc.pda.util.DebugOutput;

import java.util.Enumeration;

public class TreeNode
extends PPDRoot
{
  public ClosedPathGroupSpec m_group_spec;
  /**
   * Partner end tokens of m_outward_end, best first; expandThisTreeNode removes the front entry
   * each time it is used or skipped, and m_best_unexpanded_child_end is kept equal to its front,
   * or null once it is empty.
   */
  public DList m_child_end_list;

  /**
   * Null for a root built by the first constructor; the second constructor reads the group spec
   * from it, so it needs a non-null parent.
   */
  public TreeNode m_parent;

  public ICurvilinearObject m_token;
  public ICurvilinearObject m_seed_token;
  /**
   * The end of m_token not joined to the parent; its link partners are the candidates for
   * children.
   */
  public EndToken m_outward_end;
  /**
   * Branch contents in root-first order with the root's own entries removed, so they are empty for
   * a root; the lexically sorted list holds the same tokens ordered by
   * PPDRoot.ms_ppdid_comparator.
   */
  public DList m_outward_end_list;
  public DList m_token_list;
  public DList m_lexically_sorted_token_list;
  public boolean m_token_head_is_outward_p;
  /**
   * 1 for a root; expandThisTreeNode gives each child its parent's depth plus one.
   */
  public int m_depth;
  public float m_branch_score;

  /**
   * Attenuation of the junction joining this node to its parent, and the product of junction
   * attenuations down the branch capped at 1.0; both are 1.0 at a root.
   */
  public float m_junction_attenuation;
  public float m_cumulative_turn_attenuation;

  /**
   * Cached front of m_child_end_list, with its junction attenuation and the cumulative value a
   * child built from it would receive; null and 0.0 when no candidates remain.
   */
  public EndToken m_best_unexpanded_child_end;
  public float m_best_unexpanded_child_junction_attenuation;
  public float m_best_unexpanded_child_cumulative_attenuation;

  public static final float CUMULATIVE_TURN_ATTENUATION_THRESHOLD = 0.4f;


  /**
   * Builds a root node; Geometry.HEAD as token_direction picks the head end as outward, and any
   * other value picks the tail end.
   */
  public TreeNode(ICurvilinearObject token,
                  ClosedPathGroupSpec gspec,
		  int token_direction)
    {
      ClosedPathGroup.tree_node_count++;

      m_token = token;
      m_group_spec = gspec;
      if (m_group_spec.getScoreIsMerit_p()) {
	m_branch_score = 0.0f;
      }
      else {
	m_branch_score = 100000.0f;
      }

      m_parent = null;
      m_depth = 1;
      m_junction_attenuation = 1.0f;
      m_cumulative_turn_attenuation = 1.0f;

      if (token_direction == Geometry.HEAD) {
	m_token_head_is_outward_p = true;
	m_outward_end = m_token.getHeadEnd();
      }
      else {
	m_token_head_is_outward_p = false;
	m_outward_end = m_token.getTailEnd();
      }

      // returnICOTokenQualifiedPartners gives null when the end has no closure link set and may
      // give an empty list, so both cases clear the best candidate.
      m_child_end_list = returnICOTokenQualifiedPartners(m_outward_end,
							 m_group_spec);
      if ((m_child_end_list == null) || (m_child_end_list.size() == 0)) {
	m_best_unexpanded_child_end = null;
	m_best_unexpanded_child_junction_attenuation = 0.0f;
	m_best_unexpanded_child_cumulative_attenuation = 0.0f;
      }
      else {
	m_best_unexpanded_child_end = (EndToken)m_child_end_list.front();
	m_best_unexpanded_child_junction_attenuation =
	  getTokenPairJunctionAttenuation(m_outward_end,
					  m_best_unexpanded_child_end,
					  m_group_spec);
	// The root's cumulative attenuation is 1.0, so the first child's cumulative value equals its
	// junction value.
	m_best_unexpanded_child_cumulative_attenuation =
	  m_best_unexpanded_child_junction_attenuation;
      }

      m_outward_end_list = new DList();
      m_token_list = new DList();
      m_lexically_sorted_token_list = new DList();
      m_seed_token = token;
    }


  /**
   * Builds a child under parent_node. It leaves m_child_end_list and the best-candidate fields
   * unset, so the caller must fill them in, as expandThisTreeNode does right after construction.
   */
  public TreeNode(ICurvilinearObject token,
                  TreeNode parent_node,
		  int depth,
		  float junction_attenuation,
		  float cumulative_turn_attenuation,
		  EndToken outward_end)
    {
      m_token = token;
      m_parent =  parent_node;
      m_group_spec = m_parent.m_group_spec;
      m_depth = depth;
      m_junction_attenuation = junction_attenuation;
      m_cumulative_turn_attenuation = cumulative_turn_attenuation;
      m_outward_end = outward_end;

      m_outward_end_list = new DList();
      m_token_list = new DList();
      m_lexically_sorted_token_list = new DList();

      // Walks from this node up to the root, inserting each entry at position 0, so the lists end
      // root first: for root R, child A and this node B they become R, A, B.
      TreeNode branch_ptr = this;
      while (branch_ptr != null) {
	m_outward_end_list.insert(0, branch_ptr.m_outward_end);
	m_token_list.insert(0, branch_ptr.m_token);
	m_lexically_sorted_token_list.insert(0,branch_ptr.m_token);
	branch_ptr = branch_ptr.m_parent;
      }
      // Index 0 holds the root's token at this point, so every node on a branch shares the root's
      // token as its seed.
      m_seed_token = (ICurvilinearObject)m_token_list.at(0);

      // drop the root node's entries
      m_outward_end_list.remove(0);
      m_token_list.remove(0);
      m_lexically_sorted_token_list.remove(0);

      // Only the copy is sorted; m_token_list keeps branch order.
      Sorting.sort(m_lexically_sorted_token_list, PPDRoot.ms_ppdid_comparator);
    }


  public static void displayTreeNode(TreeNode tree_node)
    {
      if (tree_node == null)
	return;

      tree_node.displayTreeNode();
    }


  /**
   * Calls view(1L, ...) on this node's token with s.blue and on each ancestor's non-null token
   * with s.green; m_token must be a RufObject.
   */
  public void displayTreeNode()
    {
      ((RufObject)m_token).view(1L, s.blue);
      
      TreeNode branch_ptr = m_parent;
      while (branch_ptr != null) {
	if (branch_ptr.m_token != null)
	  ((RufObject)branch_ptr.m_token).view(1L, s.green);
	branch_ptr = branch_ptr.m_parent;
      }
    }


  public static void eraseTreeNode(TreeNode tree_node)
    {
      if (tree_node == null)
	return;

      tree_node.eraseTreeNode();
    }

  /**
   * Undoes displayTreeNode by calling unView(1L) on the same tokens.
   */
  public void eraseTreeNode()
    {
      ((RufObject)m_token).unView(1L);
      
      TreeNode branch_ptr = m_parent;
      while (branch_ptr != null) {
	if (branch_ptr.m_token != null)
	  ((RufObject)branch_ptr.m_token).unView(1L);
	branch_ptr = branch_ptr.m_parent;
      }
    }

  public static void printTreeNode(TreeNode tree_node)
    {
      if (tree_node == null)
	return;

      tree_node.printTreeNode();

    }

  public void printTreeNode()
    {
      print();
    }


  public static void describe(TreeNode tree_node)
    {
      tree_node.print();
    }

  /**
   * Prints this node, its parent, the number of non-null tokens on the branch counting this one,
   * the branch tokens from this node upward, then the remaining partner ends.
   */
  public void print()
    {
      int count = 0;
      count++; // for this node
      TreeNode branch_ptr = m_parent;
      while (branch_ptr != null) {
	if (branch_ptr.m_token != null)
	  count++;
	branch_ptr = branch_ptr.m_parent;
      }

      String parent_string;
      if (m_parent != null)
	parent_string = m_parent.toString();
      else
	parent_string = " ";
      DebugOutput.print("TreeNode " + this.toString() +
			" parent: " + parent_string +
			" count: " + count +
			" tokens: " + m_token.toString());

      branch_ptr = m_parent;
      while (branch_ptr != null) {
	if (branch_ptr.m_token != null)
	  DebugOutput.print(" " + branch_ptr.m_token.toString());
	branch_ptr = branch_ptr.m_parent;
      }
      DebugOutput.println(" ");

      // pull up the qualifiedPartners list
      DebugOutput.print("child_end_list: ");
      if (m_child_end_list != null) {
	Enumeration ie = m_child_end_list.elements();
	while (ie.hasMoreElements()) {
	  RufObject partner = (RufObject)ie.nextElement(); 
	  DebugOutput.print(" " + partner.toString());
	}
      }
      
      DebugOutput.println(" ");
    }


  /**
   * Grows one child from the best unexpanded end and advances this node's candidate list. Returns
   * null when there is no candidate, or when every candidate is blocked or has its token already on
   * this branch.
   */
  public TreeNode expandThisTreeNode(DList branch_end_list)
    {
      if (m_best_unexpanded_child_end == null) {
        DebugOutput.println("should not be expanding " +
                            this.toString() + " because it has no unexpanded child nodes");
        return null;
      }

      TreeNode new_node = null;
      // The candidate forms a loop if its token already sits on the branch from this node up to
      // the root, compared by reference.
      boolean closes_loop =
        branchClosesTreeP((ICurvilinearObject)m_best_unexpanded_child_end.getPrimaryParent(), this);
      if (closes_loop && ClosedPathGroup.tell_tree) 
      {
        DebugOutput.println("loop encountered with " +
                            m_token.toString() + " skipping it");
      }
      
      if (ClosedPathGroup.tell_tree) {
        DebugOutput.println("TN: " + this.toString() +
                            "best_unexpanded_end: " + 
                            m_best_unexpanded_child_end.toString() +
                            " branch_end_list: ");
        s.printRawList(branch_end_list);
      }

      // do not expand a candidate whose token closes a loop, nor unless the parents other end
      // of the child end is free 
      if (closes_loop ||
          branch_end_list.contains(m_best_unexpanded_child_end.getParentsOtherEnd())) {
        // Drops the rejected candidate, refreshes the cached best from the new front and tries
        // again; the recursion goes one level deeper for each rejected candidate and stops once
        // one is accepted or the list empties.
        m_child_end_list.remove(0); 
        if (m_child_end_list.size() == 0) {
          m_best_unexpanded_child_end = null;
          m_best_unexpanded_child_junction_attenuation = 0.0f;
          m_best_unexpanded_child_cumulative_attenuation = 0.0f;
          return null;
        } else {
          m_best_unexpanded_child_end = (EndToken)m_child_end_list.front();
          m_best_unexpanded_child_junction_attenuation = 
            getTokenPairJunctionAttenuation(m_outward_end,
                                            m_best_unexpanded_child_end,
                                            m_group_spec);
          // Multiplies by this node's own cumulative attenuation, so the cached value is the
          // product down the branch, e.g. junction 0.8 times cumulative 0.5 gives 0.4.
          m_best_unexpanded_child_cumulative_attenuation = 
            Fmath.min(1.0f, 
                      (m_best_unexpanded_child_junction_attenuation * 
                       m_cumulative_turn_attenuation));
          return expandThisTreeNode(branch_end_list); // some recursion
        }
      }

      // We have found a good value for m_best_unexpanded_child_end to use.
      // the free parents endtoken is:
      EndToken new_node_outward_end = 
        m_best_unexpanded_child_end.getParentsOtherEnd();

      // Now we can make the new TreeNode
      new_node = new TreeNode((ICurvilinearObject)m_best_unexpanded_child_end.getPrimaryParent(),
                              this,
                              (m_depth + 1),
                              m_best_unexpanded_child_junction_attenuation,
                              m_best_unexpanded_child_cumulative_attenuation,
                              new_node_outward_end);
      // Counted here because the child constructor, unlike the root constructor, does not
      // increment tree_node_count.
      ClosedPathGroup.tree_node_count++;

      // find out some info about the new node's children
      new_node.m_child_end_list = returnICOTokenQualifiedPartners(new_node_outward_end,
								  m_group_spec);


      // Fills in the child fields its constructor leaves unset; a null or empty list leaves them
      // at the Java defaults of null and 0.0.
      if ((new_node.m_child_end_list != null) && (new_node.m_child_end_list.size() > 0)) {
	new_node.m_best_unexpanded_child_end = (EndToken)new_node.m_child_end_list.front();
	// The child's first junction value gets a bonus of 0.02 less 0.001 per level of the child's
	// depth, capped at 1.0: a raw 0.9 at depth 3 becomes 0.9 + 0.02 - 0.003 = 0.917.
	new_node.m_best_unexpanded_child_junction_attenuation = 
	  Fmath.min(1.0f, 
		    getTokenPairJunctionAttenuation(new_node_outward_end,
						    new_node.m_best_unexpanded_child_end,
						    m_group_spec)
		    + 0.02f - (new_node.m_depth * 0.001f));

	// This node's cached cumulative value is read before it advances below, so it still equals the
	// cumulative attenuation just handed to the child; advancing first would mix in the next
	// candidate's value.
	new_node.m_best_unexpanded_child_cumulative_attenuation = 
	  Fmath.min(1.0f, 
		    (new_node.m_best_unexpanded_child_junction_attenuation * 
		     m_best_unexpanded_child_cumulative_attenuation));
      }

      // advance past the expanded child so that we do not get
      // stuck generating the same segment over and over again
      m_child_end_list.remove(0); 
      if (m_child_end_list.size() == 0) {
	m_best_unexpanded_child_end = null;
	m_best_unexpanded_child_junction_attenuation = 0.0f;
	m_best_unexpanded_child_cumulative_attenuation = 0.0f;
      }
      else {
	m_best_unexpanded_child_end = (EndToken)m_child_end_list.front();
	m_best_unexpanded_child_junction_attenuation = 
	  getTokenPairJunctionAttenuation(m_outward_end,
					  m_best_unexpanded_child_end,
					  m_group_spec);
	m_best_unexpanded_child_cumulative_attenuation = 
	  Fmath.min(1.0f, 
		    (m_best_unexpanded_child_junction_attenuation * 
		     m_cumulative_turn_attenuation));
      }
      return new_node;
    }

  /**
   * Finds the closure link from from_token whose target is to_token, by reference, and returns its
   * score for the spec's inside/outside and rotation, reading any rotation other than CW as CCW.
   * Returns 0.0 when from_token has no link set, when no link targets to_token, or when
   * inside/outside is neither INSIDE nor OUTSIDE.
   */
  public static float
    getTokenPairJunctionAttenuation(EndToken from_token,
				    EndToken to_token,
				    ClosedPathGroupSpec gspec)
    {
      int gspec_rotation = gspec.getRotation();

      OrderedSet links = from_token.getRelationsOfType("ClosureJunctionAssertionLink");
      if (links == null)
	return 0.0f;

      Enumeration links_enum = links.elements();
      while (links_enum.hasMoreElements()) {
	ClosureJunctionAssertionLink link =
	  (ClosureJunctionAssertionLink)links_enum.nextElement();
	// When inside/outside is known, the first matching link decides the result and later links to
	// the same end are not examined.
	if (link.getLinkToToken() == to_token) {
	  // inside/outside: 0 = inside, 1 = outside; rotation: 0 = CW, otherwise CCW
	  if (gspec.getInsideOutside() == ClosedPathGroupSpec.INSIDE) {
	    if (gspec_rotation == ClosedPathGroupSpec.CW) {
	      return link.getInside_CW_rot_f();
	    }
	    else
	      return link.getInside_CCW_rot_f();
	  }
	  else if (gspec.getInsideOutside() == ClosedPathGroupSpec.OUTSIDE) {
	    if (gspec_rotation == ClosedPathGroupSpec.CW) {
	      return link.getOutside_CW_rot_f();
	    }
	    else
	      return link.getOutside_CCW_rot_f();
	  }
	  else {
	    DebugOutput.println("getTokenPairJunctionAttenuation cannot determine inside outside: " + gspec.getInsideOutside());
	  }
	}
      }

      return 0.0f;
    }


  /**
   * True when parent_token is the token of parent_node or of any of its ancestors, compared by
   * reference; a null parent_node gives false.
   */
  public static boolean
    branchClosesTreeP(ICurvilinearObject parent_token,
		      TreeNode parent_node)
  {
    TreeNode branch_ptr = parent_node;
    while (branch_ptr != null) {
      if (branch_ptr.m_token == parent_token)
	return true;
      branch_ptr = branch_ptr.m_parent;
    }
    return false;
  }

  /**
   * Adds up curve lengths from this node toward the root by recursion; a node with a null token
   * adds 0.0 and ends the sum, so ancestors above it are not counted.
   */
  public float
    branchPathLength()
    {
      if (m_token == null)
	return 0.0f;
      
      if (m_parent == null)
	return m_token.getCurveLength();

      return (m_token.getCurveLength() + m_parent.branchPathLength());
    }


  public static boolean tell_qualified = false;
  /**
   * The flag is static, so setting it through any instance changes it for every TreeNode.
   */
  public void setTellQualified(boolean tell_qual)
    {
      TreeNode.tell_qualified = tell_qual;
    }

  /**
   * Returns the target ends of end_token's closure links, best first, using the sort predicate
   * that matches the spec's inside/outside and rotation; each predicate puts the higher score
   * first and breaks ties by orientation. Returns null rather than an empty list when end_token
   * has no link set, and leaves the set's enumeration order when the spec matches none of the four
   * cases.
   */
  public static DList returnICOTokenQualifiedPartners(EndToken end_token,
						      ClosedPathGroupSpec gspec)
  {
    DList qualified_partners = new DList();
    DList raw_qualified_links = new DList();
    
    OrderedSet links = end_token.getRelationsOfType("ClosureJunctionAssertionLink");
    if (links == null)
      return null;

    Enumeration links_enum = links.elements();
    while (links_enum.hasMoreElements()) {
      // Copies the set into a list that Sorting.sort can reorder.
      raw_qualified_links.add(links_enum.nextElement());
    }
    
    // inside/outside: 0 = inside, 1 = outside; rotation: 0 = CW, 1 = CCW
    if ((gspec.getInsideOutside() == ClosedPathGroupSpec.INSIDE) &&
	(gspec.getRotation() == ClosedPathGroupSpec.CW)) {
      Sorting.sort(raw_qualified_links, TreeNode.sortPredicate_Inside_CW_instance);
    }
    else if ((gspec.getInsideOutside() == ClosedPathGroupSpec.INSIDE) &&
	     (gspec.getRotation() == ClosedPathGroupSpec.CCW)) {
      Sorting.sort(raw_qualified_links, TreeNode.sortPredicate_Inside_CCW_instance);
    }
    else if ((gspec.getInsideOutside() == ClosedPathGroupSpec.OUTSIDE) &&
	     (gspec.getRotation() == ClosedPathGroupSpec.CW)) {
      Sorting.sort(raw_qualified_links, TreeNode.sortPredicate_Outside_CW_instance);
    }
    else if ((gspec.getInsideOutside() == ClosedPathGroupSpec.OUTSIDE) &&
	     (gspec.getRotation() == ClosedPathGroupSpec.CCW)) {
      Sorting.sort(raw_qualified_links, TreeNode.sortPredicate_Outside_CCW_instance);
    }
    else 
      {
	DebugOutput.println("cannot determine inside outside rotation gsort predicate");
      }
    

    links_enum  = raw_qualified_links.elements();
    while (links_enum.hasMoreElements()) {
      ClosureJunctionAssertionLink link =
	(ClosureJunctionAssertionLink)links_enum.nextElement();
      qualified_partners.add(link.getLinkToToken());
    }
    return qualified_partners;
  }


  /**
   * Shared predicate instances with no fields, one for each inside/outside and rotation case, used
   * by returnICOTokenQualifiedPartners.
   */
  public static final BinaryPredicate sortPredicate_Inside_CW_instance =
    new sortPredicate_Inside_CW();
  public static final BinaryPredicate sortPredicate_Inside_CCW_instance =
    new sortPredicate_Inside_CCW();
  public static final BinaryPredicate sortPredicate_Outside_CW_instance =
    new sortPredicate_Outside_CW();
  public static final BinaryPredicate sortPredicate_Outside_CCW_instance =
    new sortPredicate_Outside_CCW();

}
