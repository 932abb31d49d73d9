package com.cymelia.parc.pda.tokens;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.OrderedSet;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.matching2.aor.ModelRectilinearJunction;
import com.cymelia.parc.pda.relations.SimpleEndLink;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Stack;

/**
 *  Title:        MatchableRectilinearJunctionObject
 *  Description:  An extension to JunctionObject that restricts junctions to one of thirteen allowable
 *                "orthogonal-type" junction configurations. Junctions whose physical depictions
 *                do not conform to one of the thirteen canonical configurations are rejected
 *                by this class.
 */

public class MatchableRectilinearJunctionObject extends JunctionObject
{
  public int m_type;
  public int m_degree;
  /**
   * Four lists indexed east..south. They are filled only when init finds a type and are null after
   * minimumClone.
   */
  public ArrayList<EndToken> [] m_end_orientation_to_end_mapping;
  public ModelRectilinearJunction m_mrjo_mapped_model_rect_junction;

  // Constants.
  public static final double east_upper  = Math.PI / 4.0;
  public static final double east_lower  = -Math.PI/4.0;
  public static final double south_upper = -Math.PI / 4.0;
  public static final double south_lower = -3 * Math.PI / 4.0;
  public static final double west_upper1 = -3 * Math.PI / 4.0;
  public static final double west_lower1 = -1 * Math.PI;
  public static final double west_upper2 = Math.PI;
  public static final double west_lower2 = 3 * Math.PI / 4.0;
  public static final double north_upper = 3 * Math.PI / 4.0;
  public static final double north_lower = Math.PI / 4.0;

  /**
   * Type codes index ms_junction_type_to_orientation_array and ms_junction_type_to_degree_array,
   * so the order of all three must stay aligned. Valid types are 0..12, and -1 means no match.
   */
  public static final int MJ_TYPE_F_W   = 0;
  public static final int MJ_TYPE_F_N   = 1;
  public static final int MJ_TYPE_F_E   = 2;
  public static final int MJ_TYPE_F_S   = 3;
  public static final int MJ_TYPE_L_EN  = 4;
  public static final int MJ_TYPE_L_SE  = 5;
  public static final int MJ_TYPE_L_WS  = 6;
  public static final int MJ_TYPE_L_WN  = 7;
  public static final int MJ_TYPE_T_WEN = 8;
  public static final int MJ_TYPE_T_SEN = 9;
  public static final int MJ_TYPE_T_WSE = 10;
  public static final int MJ_TYPE_T_WSN = 11;
  public static final int MJ_TYPE_cross = 12;

  /**
   * These values index m_end_orientation_to_end_mapping and are added together in the two-end
   * repair, so they must stay 0..3 in this order.
   */
  public static final int east  = 0;
  public static final int north = 1;
  public static final int west  = 2;
  public static final int south = 3;

  public static final int [][] ms_junction_type_to_orientation_array = {
	 {west},  //0 MJ_TYPE_F_W
	 {north}, //1 MJ_TYPE_F_N
	 {east},  //2 MJ_TYPE_F_E
	 {south}, //3 MJ_TYPE_F_S
	 {east, north},   //4 MJ_TYPE_L_EN
	 {south, east},   //5 MJ_TYPE_L_SE
	 {west, south},   //6 MJ_TYPE_L_WS
	 {west, north},   //7 MJ_TYPE_L_WN
	 {west, east, north},   //8 MJ_TYPE_T_WEN
	 {south, east, north},  //9 MJ_TYPE_T_SEN
	 {west, south, east},   //10 MJ_TYPE_T_WSE
	 {west, south, north},  //11 MJ_TYPE_T_WSN
	 {west, south, east, north},  //12 MJ_TYPE_cross
  };

  /**
   * Indexed by degree. Degree 0 has no types, so an empty end list never gets a type.
   */
  public static final int [][] ms_junction_degree_to_possible_type_array = {
	 {},                           // degree 0
	 {MJ_TYPE_F_W, MJ_TYPE_F_N, MJ_TYPE_F_E, MJ_TYPE_F_S},           // degree 1
	 {MJ_TYPE_L_EN, MJ_TYPE_L_SE, MJ_TYPE_L_WS, MJ_TYPE_L_WN},       // degree 2
	 {MJ_TYPE_T_WEN, MJ_TYPE_T_SEN, MJ_TYPE_T_WSE, MJ_TYPE_T_WSN},   // degree 3
	 {MJ_TYPE_cross}                                                  // degree 4
  };

  public static final int ms_junction_type_to_degree_array[] = {1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3, 4};
  /**
   * Clusters with more ends than this are given type -1 without trying any match.
   */
  public static final int m_max_degree_handled = 4;

  /**
   * Static and shared by all instances; each call to
   * formMatchableRectilinearJunctionObjectsFromCOs replaces it.
   */
  public static DList ms_ends_trclosures;   // The local trclosures formed by the last call to formMatchableRectilinearJunctionObjectsFromCOs.


  public ModelRectilinearJunction  getMappedModelJunctions()
  {
	 return m_mrjo_mapped_model_rect_junction;
  }

  @Override
  public int getDegree()
  {
	 return m_degree;
  }

  public int getType()
  {
	 return m_type;
  }

  // Constructors.
  public MatchableRectilinearJunctionObject(DList end_list)
  {
	 super();
	 
	 setSelfSelectable(true);
	 
	 // The junction sits at the average location of its ends.
	 Point ave_loc = TokenGeometry.averageTokensLocsDL(end_list);
	 m_pose.setX(ave_loc.getXf());
	 m_pose.setY(ave_loc.getYf());
	 init(Util.dListToArrayList(end_list));
  }

  public MatchableRectilinearJunctionObject(ArrayList<EndToken> end_list)
  {
	 super();
	 
	 setSelfSelectable(true);
	 
	 Point ave_loc = TokenGeometry.averageTokensLocs(end_list);
	 m_pose.setX(ave_loc.getXf());
	 m_pose.setY(ave_loc.getYf());
	 init(end_list);
  }

  // Creates a MatchableRectilinearJunctionObject directly from given info.
  public MatchableRectilinearJunctionObject(double x_loc, double y_loc, int type)
  {
	 super();
	 
	 setSelfSelectable(true);
	 
	 // No ends are given. The degree comes from the type table, so the type must be 0..12 or the
	 // lookup throws. The mapped model junction stays null.
	 m_pose.setX(x_loc); m_pose.setY(y_loc);
	 m_pose.setOr(0.0f);
	 m_pose.setLength(10.0f); m_pose.setAspectRatio(1.0f);
	 m_bbox = new BoundingBox(m_pose);
	 m_type = type;
	 m_degree = ms_junction_type_to_degree_array[type];
  }


  /**
   * A type matches when every end's quantized orientation appears in that type's list, and the
   * first match in table order wins. For example, ends pointing east and north at degree 2 give
   * L_EN, type 4.
   */
  public void init(ArrayList<EndToken> end_list)
  {
	 m_type = -1;
	 m_end_list = (ArrayList<EndToken>)end_list.clone();
	 ArrayList<EndToken> end_list_clone = (ArrayList<EndToken>)end_list.clone();
	 m_degree = end_list.size();
	 int i = 0;
	 int possible_junction_type_count = -1;
	 boolean done = false;

	 // Initialize and create the ends_by_orientation substructure, which divides ends according to their rect orientation. 
	 m_end_orientation_to_end_mapping = new ArrayList[4];
	 for(i = 0; i < 4; i++)
		m_end_orientation_to_end_mapping[i] = new ArrayList();
	 if(m_degree <= m_max_degree_handled)   // Currently, MatchableRectilinearJunctionObjects cover up to 4-junctions.
	 {
		possible_junction_type_count = ms_junction_degree_to_possible_type_array[m_degree].length;
		for(i = 0; i < possible_junction_type_count; i++)
		{  // Try all n types of each degree n; exit if we find a match.
		  if(isMatchableJunctionType(ms_junction_degree_to_possible_type_array[m_degree][i], end_list))
		  {
			 m_type = ms_junction_degree_to_possible_type_array[m_degree][i];
			 done = true;
			 break;
		  }
		} // for(i = 0; ...
		// Without a match the four orientation lists stay empty.
		if(done)
		{
		  mapEndsToDirection();
		  done = false;
		}
	 } // if(m_degree...
	 else
	 {
		DebugOutput.println("MatchableRectilinearJunctionObject punting on "+end_list.size()+" ends in a cluster, > 4");
		m_type = -1;
	 }

	 // Orientation, size and bounding box are reset whether or not a type matched.
	 m_pose.setOr(0.0f);
	 m_pose.setLength(10.0f); m_pose.setAspectRatio(1.0f);
	 m_bbox = new BoundingBox(m_pose);

	 // Created even for type -1, so unmatched junctions still carry a model counterpart.
	 m_mrjo_mapped_model_rect_junction = new ModelRectilinearJunction(this);
	 Iterator<EndToken> et_iterator = end_list.iterator();
	 SimpleEndToken end;
	 while(et_iterator.hasNext())
	 {
		// Every end must be a SimpleEndToken or the cast throws; only matched junctions register
		// with their ends.
		end = (SimpleEndToken)et_iterator.next();
		if(m_type != -1)     // if this is an orthogonal junction:
		  end.addJunctionParticipatedIn(this);
	 }

  } // public void init(ArrayList<EndToken> end_list)

  /**
   * An empty list returns true; init never calls it with one, because degree 0 has no types.
   */
  public boolean  isMatchableJunctionType(int junction_type, ArrayList<EndToken> end_list)
  {
	 ArrayList<EndToken> end_list_clone = (ArrayList<EndToken>)end_list.clone();

	 Iterator et_iterator = end_list_clone.iterator();
	 SimpleEndToken end;
	 while(et_iterator.hasNext())
	 {
	   end = (SimpleEndToken)et_iterator.next();
	   if( ! matchJunctionTypeWithSET(junction_type, end))
		 return false;
	 }
	 return true;
  }

  public boolean  matchJunctionTypeWithSET(int junction_type, SimpleEndToken t)
  {
	 int junction_end_orientation_count = ms_junction_type_to_orientation_array[junction_type].length;
	 int SET_rect_orientation = convertToRectOrientation(t.getEndpointOrientation());
	 int i = 0;
	 for(i = 0; i < junction_end_orientation_count; i++)
	 {
		if(ms_junction_type_to_orientation_array[junction_type][i] == SET_rect_orientation)
			return true;
	 }
	 return false;
  }


  public static int  convertToRectOrientation(float old_orientation)
  {
	 int rect_orientation = -1;
	 if((old_orientation < east_upper) && (old_orientation >= east_lower))
	 {
		rect_orientation = east;
	 }
	 else if((old_orientation < north_upper) && (old_orientation >= north_lower))
	 {
		rect_orientation = north;
	 }
	 else if((old_orientation < south_upper) && (old_orientation >= south_lower))
	 {
		rect_orientation = south;
	 }
	 else
	 {
		rect_orientation = west;
	 }
	 return rect_orientation;
  }

  public void  mapEndsToDirection()
  {
	 Iterator et_iterator = m_end_list.iterator();
	 SimpleEndToken end;
	 int SET_rect_orientation = -1;
	 while(et_iterator.hasNext())
	 {
		end = (SimpleEndToken)et_iterator.next();
		SET_rect_orientation = convertToRectOrientation(end.getEndpointOrientation());
		m_end_orientation_to_end_mapping[SET_rect_orientation].add(end);
	 }
  }


	public static DList generateCounterpartModelRectJunctions_dl(DList MRJOs)
	{
		DList corresponding_MRJs = new DList();
		Enumeration iterator = MRJOs.elements();
		MatchableRectilinearJunctionObject MRJO;
		ModelRectilinearJunction MRJ;
		while(iterator.hasMoreElements())
		{
			MRJO = (MatchableRectilinearJunctionObject)iterator.nextElement();
			MRJ = new ModelRectilinearJunction(MRJO);
			if(MRJ != null)
			{
				corresponding_MRJs.add(MRJ);
			}
		}
		return corresponding_MRJs;
	}

	public static ArrayList<ModelRectilinearJunction>  generateCounterpartModelRectJunctions(ArrayList<MatchableRectilinearJunctionObject> MRJOs)
	{
	  ArrayList<ModelRectilinearJunction> corresponding_MRJs = new ArrayList();
	  Iterator<MatchableRectilinearJunctionObject> mrjo_iterator = MRJOs.iterator();
	  MatchableRectilinearJunctionObject MRJO;
	  ModelRectilinearJunction MRJ;
	  while(mrjo_iterator.hasNext())
	  {
		 MRJO = mrjo_iterator.next();
		 MRJ = new ModelRectilinearJunction(MRJO);
		 if(MRJ != null)
		  corresponding_MRJs.add(MRJ);
	  }
	  return corresponding_MRJs;
	}

	/**
	 * The result has the same length and order as the input.
	 */
	public static ModelRectilinearJunction []  getModelRectJunctionArray(MatchableRectilinearJunctionObject [] MRJOs)
	{
		int length = MRJOs.length;
		ModelRectilinearJunction [] corresponding_MRJs = new ModelRectilinearJunction[length];
		int i;
		MatchableRectilinearJunctionObject MRJO;
		ModelRectilinearJunction MRJ;
		for(i = 0;  i < length; i++)
		{
			MRJO = MRJOs[i];
			MRJ = new ModelRectilinearJunction(MRJO);
			if(MRJ != null)
				corresponding_MRJs[i] = MRJ;
		}
		return corresponding_MRJs;
	}

	/**
	 * Copies only location, type and degree. The ends, the orientation lists and the model
	 * junction are not carried over.
	 */
	public MatchableRectilinearJunctionObject  minimumClone()
	{
		MatchableRectilinearJunctionObject new_MRJO = new MatchableRectilinearJunctionObject((double)getXLoc(), (double)getYLoc(), m_type);
		new_MRJO.m_degree = getDegree();
		new_MRJO.m_end_orientation_to_end_mapping = null;    // Don't maintain this structure here. 
		return new_MRJO;
	}


	public static DList formMatchableRectilinearJunctionObjectsFromCOs_dl(DList cos_list)
	{
		ArrayList<ICurvilinearObject> cos_list_al = Util.dListToArrayList(cos_list);
		return Util.arrayListToDList(formMatchableRectilinearJunctionObjectsFromCOs(cos_list_al));
	}

	/**
	 * Given a list of cos, break up the ends into clusters and create a JunctionObject associated with each.
	 *
	 * @param cos_list
	 * @return the junctions of valid type
	 */
  public static ArrayList<MatchableRectilinearJunctionObject>  formMatchableRectilinearJunctionObjectsFromCOs(ArrayList<? extends ICurvilinearObject> cos_list)
  {
	 ArrayList<MatchableRectilinearJunctionObject> jos = new ArrayList();
	 MatchableRectilinearJunctionObject jo;
	 EndToken end = null;
	 ArrayList<EndToken> ends, end_closure_group;
	 HashSet<EndToken> used_end_hs = new HashSet();
	 ArrayList<ArrayList<EndToken>> broken_up_ecgs;

	 // To prevent extraneous SimpleEndLink formation, clear end links related to the given cos.
	 CurvilinearObject.clearICOsEndLinks(cos_list);
	 HashMap<JunctionObject, ArrayList<EndToken>> invalid_jos_hm = new HashMap();    // hm from bogus jo to corresponding end_closure_group

	 // Gather all ends of all cos into one list.
	 ends = CurvilinearObject.gatherICOsEnds(cos_list);
	 // The threshold is 4 only while the trclosures are formed; the previous value is restored
	 // before the links are established.
	 int trclosure_size_threshold_storage = SimpleEndLink.getTrclosureSizeThreshold();
	 SimpleEndLink.setTrclosureSizeThreshold(4);
	 // Form local trclosures and establish SimpleEndLinks.
	 DList ends_trclosures = SimpleEndLink.formLocalTrclosuresOfRelatedEnds(Util.arrayListToDList(ends), 0);
	 SimpleEndLink.setTrclosureSizeThreshold(trclosure_size_threshold_storage);
	 ms_ends_trclosures = ends_trclosures;
	 SimpleEndLink.establishSimpleEndLinksForLocalTrclosures(ends_trclosures, 0);

	 // Carry out transitive closure transversal on the local trclosures.
	 Iterator<EndToken> et_iterator2 = ends.iterator();
	  Enumeration relation_iterator; SimpleEndLink sel; EndToken link_to_end;
	 Stack<EndToken> end_stack;
	 // Depth-first traversal over SimpleEndLinks. Every end reached is marked used, so each end
	 // belongs to exactly one closure group.
	 while(et_iterator2.hasNext())
	 {
	   end = et_iterator2.next();
	   if(used_end_hs.contains(end))
	   {
		 continue;
	   }
	   else
	   {
		 end_closure_group = new ArrayList();
		 end_stack = new Stack();
		 end_stack.push(end);
		 while( ! end_stack.empty())
		 {
		   end = end_stack.pop();
		   // Traverse each end's SimpleEndLinks to build up the closure.
		   end_closure_group.add(end);
		   used_end_hs.add(end);
		   OrderedSet os_relations = end.getRelationsOfType("SimpleEndLink");
		   // An end with no SimpleEndLink forms a group on its own.
		   if(os_relations == null) continue;
		   relation_iterator = os_relations.elements();
		   while(relation_iterator.hasMoreElements())
		   {
			 sel = (SimpleEndLink)relation_iterator.nextElement();
			 link_to_end = (EndToken)sel.getLinkToToken();
			 if(end_closure_group.contains(link_to_end) || end_stack.contains(link_to_end))  // Skip if already on the closure list.
			   continue;
			 end_stack.push(link_to_end);
		   }
		 }// while( ! end_stack_empty(...)
		 // Split the closure if it holds two ends of one parent or ends of equal rect orientation.
		 broken_up_ecgs = MatchableRectilinearJunctionObject.breakUpEndClosureContainingNearbyParallelEnds(end_closure_group);
		 if(broken_up_ecgs != null)
		 {
		   Iterator<ArrayList<EndToken>> iterator_ecgs = broken_up_ecgs.iterator();
		   ArrayList<EndToken> ecg;
		   while(iterator_ecgs.hasNext())
		   {
			 ecg = iterator_ecgs.next();
			 jo = new MatchableRectilinearJunctionObject(ecg);
			 if((jo.m_type >= 0) && (jo.m_type < 13))
			  jos.add(jo);
			 else
			 {
			   // The value is the subcluster, not the whole closure group, so the repair below
			   // works only on the ends that matched no type.
			   invalid_jos_hm.put(jo, ecg);
			 }
		   }
		   continue;
		 }
		 else
		 {
		   jo = new MatchableRectilinearJunctionObject(end_closure_group);
		   if((jo.m_type >= 0) && (jo.m_type < 13))
			 jos.add(jo);
		   else
		   {
			 invalid_jos_hm.put(jo, end_closure_group);
		   }
		 }
	   } // else...
	 } // while(et_iterator2...)

	// Heuristic repair of two-end clusters that matched no junction type.
		Iterator<ArrayList<EndToken>> inconsistent_jo_iterator = invalid_jos_hm.values().iterator();
		int end_count;ArrayList<ArrayList<EndToken>> still_inconsistent_jo_ends; ArrayList<EndToken> inconsistent_jo_ends;
		EndToken other_end, end1, end2, end1_parent_other_end, end2_parent_other_end;
		Iterator<EndToken> end_iterator; 
		int end1_qor, end2_qor;
		still_inconsistent_jo_ends = new ArrayList();
		while(inconsistent_jo_iterator.hasNext())
		{
		 inconsistent_jo_ends = inconsistent_jo_iterator.next();
		 end_count = inconsistent_jo_ends.size();
		 // Only two-end groups are repaired; all others go straight to the single-end pass.
		 if(end_count != 2)
		 {
		   still_inconsistent_jo_ends.add(inconsistent_jo_ends);
		   continue;
		 }
		 else
		 {
		   end1 = inconsistent_jo_ends.get(0); end2 = inconsistent_jo_ends.get(1);

		   // Only ends whose rect orientations sum to 2 or 4 are considered; the others stay inconsistent.
		   end1_qor = convertToRectOrientation(end1.getEndpointOrientation());
		   end2_qor = convertToRectOrientation(end2.getEndpointOrientation());

		   // Direction codes sum to 2 for east+west or north+north, and to 4 for west+west or
		   // north+south; for example, east(0)+south(3)=3 is rejected.
		   if(((end1_qor + end2_qor) != 2) && ((end1_qor + end2_qor) != 4))
		   {
			 still_inconsistent_jo_ends.add(inconsistent_jo_ends);
			 continue;
		   }
		   end1_parent_other_end = end1.getParentsOtherEnd(); end2_parent_other_end = end2.getParentsOtherEnd();
		   // The same test applies to the other ends of the two parents; if it passes, link those other ends to each other.
		   end1_qor = convertToRectOrientation(end1_parent_other_end.getEndpointOrientation());
		   end2_qor = convertToRectOrientation(end2_parent_other_end.getEndpointOrientation());
		   if(((end1_qor + end2_qor) != 2) && ((end1_qor + end2_qor) != 4))
		   {
			 still_inconsistent_jo_ends.add(inconsistent_jo_ends);
			 continue;
		   }
		   // A repaired pair produces no junction here and is not retried below; only the two
		   // parents' other ends are linked to each other.
		   end1_parent_other_end.setParentsOtherEnd(end2_parent_other_end);
		   end2_parent_other_end.setParentsOtherEnd(end1_parent_other_end);
		 }
		} // // while(inconsistent_jo_iterator.hasNext()...
		
		inconsistent_jo_iterator = still_inconsistent_jo_ends.iterator();
		while(inconsistent_jo_iterator.hasNext())
		{
		 inconsistent_jo_ends = inconsistent_jo_iterator.next();
		 end_iterator = inconsistent_jo_ends.iterator();
		 while(end_iterator.hasNext())
		 {
			end = end_iterator.next();
			other_end = end.getParentsOtherEnd();
			// Relies on init having registered matched junctions with their ends, so this pass
			// must run after the main loop. Any single end matches one of the four degree-1 types,
			// because every orientation quantizes to a direction.
			if(other_end.getJunctionsParticipatedIn_dl().size() > 0)
			{  // Try to form a single-end junction from this end.
			  ArrayList<EndToken> temp_isolated_junction_list = new ArrayList();
			  temp_isolated_junction_list.add(end);
			  jo = new MatchableRectilinearJunctionObject(temp_isolated_junction_list);
			  if((jo.m_type >= 0) && (jo.m_type < 13))
				 jos.add(jo);
			  else
			  {
				 int i = 1;
			  }
			}
		 }
		} // // while(inconsistent_jo_iterator.hasNext()...
	 
	 return jos;
  }

  /**
   * Checks if, in the given end closure group, there are two ends of the same parent, or ends of the same rect orientation.
   * Two ends of the same parent split the group into two lists seeded by those ends, with every other end going
   * to the nearer seed. Otherwise, ends of the same rect orientation split the group into one list per end.
   *
   * @param end_closure_group
   * @return The ArrayList of ArrayLists of EndTokens if the given trclosure merits breaking into several subclusters, else null. 
   */
  public static ArrayList<ArrayList<EndToken>>  breakUpEndClosureContainingNearbyParallelEnds(ArrayList<EndToken> end_closure_group)
  {
	 EndToken seed1 = null; EndToken seed2 = null;
	 EndToken end;
	 // At most four entries are ever written: a fifth end must repeat one of the four
	 // orientations, which ends the scan.
	 int [] qor_listing = new int[50];
	 int end_count = 0;
	 int n_ends = end_closure_group.size();
	 int outer_index, inner_index;
	 int this_qor;
	 boolean need_to_break_up_p = false;
	 boolean break_up_seed_two = false;
	 ArrayList<ArrayList<EndToken>> broken_up_ecgs = null;
	 ArrayList<EndToken> broken_up_ecg1 = null; ArrayList<EndToken> broken_up_ecg2 = null;

	 // A single end is never split; an empty group also yields null, since neither scan finds
	 // anything.
	 if(n_ends == 1) return null;
	 // The break leaves only the inner loop, so a later same-parent pair replaces the seeds, and
	 // the last pair found decides the split.
	 for(outer_index = 0; outer_index < n_ends; outer_index++)
	 {
	   end = end_closure_group.get(outer_index);
	   for(inner_index = outer_index+1; inner_index < n_ends; inner_index++)
	   {
		 EndToken other_end = end_closure_group.get(inner_index);
		 if(end.getPrimaryParent() != other_end.getPrimaryParent()) continue;  // If ends are not from the same parent, we don't break the closure up.

		 break_up_seed_two = true;
		 seed1 = end; broken_up_ecg1 = new ArrayList(); broken_up_ecg1.add(seed1);
		 seed2 = other_end; broken_up_ecg2 = new ArrayList(); broken_up_ecg2.add(seed2);
		 broken_up_ecgs = new ArrayList(); broken_up_ecgs.add(broken_up_ecg1); broken_up_ecgs.add(broken_up_ecg2);
		 break;
	   }
	 }
	 // Must ascertain that the closure has two ends that have the same orientation.
	 if( ! break_up_seed_two)
	 {
		Iterator et_iterator2 = end_closure_group.iterator();
		while(et_iterator2.hasNext())
		{
		  end = (EndToken)et_iterator2.next();
		  this_qor = MatchableRectilinearJunctionObject.convertToRectOrientation(end.getEndpointOrientation());
		  for(inner_index = 0; inner_index < end_count; inner_index++)
		  {
			if(qor_listing[inner_index] == this_qor)
			{
			  need_to_break_up_p = true;
			  break;
			}
		  }
		  if(need_to_break_up_p)
		  {
			break;
		  }
		  else
			qor_listing[end_count++] = this_qor;
		}

		if(need_to_break_up_p)
		{
		  broken_up_ecgs = new ArrayList();
		  et_iterator2 = end_closure_group.iterator();
		  while(et_iterator2.hasNext())
		  {
			end = (EndToken)et_iterator2.next();
			ArrayList<EndToken> broken_up_ecg = new ArrayList();
			broken_up_ecg.add(end);
			broken_up_ecgs.add(broken_up_ecg);
		  }
		  return broken_up_ecgs;
		}
		else
		 return null;
	 }

	 // Ends other than the seeds go to the nearer seed; a tie goes to seed2.
	 for(inner_index = 0; inner_index < n_ends; inner_index++)
	 {
	    end = end_closure_group.get(inner_index);
		if(broken_up_ecg1.contains(end) || broken_up_ecg2.contains(end)) continue;
		if(TokenGeometry.tokenDistanceToToken(end, seed1) < TokenGeometry.tokenDistanceToToken(end, seed2))
		 broken_up_ecg1.add(end);
		else
		 broken_up_ecg2.add(end);
	 }

	 return broken_up_ecgs;
  } // public static ArrayList<ArrayList<EndToken>>  breakUpEndClosureContainingNearbyParallelEnds(ArrayList<EndToken> end_closure_group)

  @Override
  public void  describe()
  {
	 Iterator et_iterator = m_end_list.iterator();
	 EndToken end;
	 DebugOutput.println(toString()+"type: "+m_type+" loc: ("+m_pose.getXf()+", "+m_pose.getYf()+") ends: ");
	 while(et_iterator.hasNext())
	 {
		end = (EndToken)et_iterator.next();
		DebugOutput.print(" "+end.toString()+" "+end.getEndpointOrientation()+" "+convertToRectOrientation(end.getEndpointOrientation()));
	 }
     DebugOutput.println("");
  }

} // public class MatchableRectilinearJunctionObject
