/*
 * Groups text lines into columns and keeps each column's line list, bounding box, pose and line
 * height and spacing statistics consistent with one another. Lines are held in a SupportSeq kept
 * sorted top to bottom by the y-location comparator. Every add or remove path re-derives the
 * statistics and the bounding box from that list, and the add paths also re-sort and create
 * support roles. Static builders turn text objects into lines through Voronoi ridge links pruned
 * by direction, cluster lines into candidate columns, group left-aligned fields, expand all
 * combinations of line breaks, and cut objects that span a column edge into OCR'd fragments. Many
 * static fields hold the intermediate results of the latest run, and each call overwrites them.
 */
package com.cymelia.parc.pda.tokens;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.OrderedSet;
import com.objectspace.jgl.algorithms.Sorting;
import com.cymelia.parc.pda.clustering2.HierarchicalClustering;
import com.cymelia.parc.pda.clustering2.ISimpleCluster2;
import com.cymelia.parc.pda.clustering2.TextColumnClusterNode;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.Pose;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.ocrutils.GeneralOCRFacility;
import com.cymelia.parc.pda.relations.SupportL;
import com.cymelia.parc.pda.relations.SupportSeq;
import com.cymelia.parc.pda.relations.TextFieldSupportRole;
import com.cymelia.parc.pda.relations.VoronoiRidgeSegmentLink;
import com.cymelia.parc.pda.util.DOMUtils;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Stack;

import org.w3c.dom.Node;


/**
 * A column whose support objects are its text lines, or bare text objects standing in for
 * one-object lines. Geometry and statistics are derived from those lines and must be refreshed
 * whenever the list changes.
 */
public class TextColumn extends PPDTextField {
	/**
	 * Platform line separator, used by getTextWidthLineSeparator to join line texts.
	 */
	public static String line_separator = System.getProperty("line.separator");


  /**
   * Ordered support list of the column's lines. The add paths keep it sorted with the y-location
   * comparator, and getTextLines and getSupportLines both return its support objects.
   */
  public SupportSeq m_support_lines;
  public SupportL m_support_strokes;
  /**
   * All four statistics start at -1 and are reset to -1 whenever the column has no lines, so -1
   * marks a value that was never computed.
   */
  public float m_text_height_mean = -1.0f;
  public float m_text_height_stdev = -1.0f;
  public float m_line_spacing_mean = -1.0f;
  public float m_line_spacing_stdev = -1.0f;
  /**
   * OCR-corrected text set from outside. It is null when never set or after the statistics are
   * recomputed on an empty column, and an empty string after clearCorrectedText.
   */
  private String m_corrected_text = null;
  /**
   * Divisor for the standard-deviation floor: each stdev is raised to at least the text-height
   * mean divided by this, so a height mean of 12 gives a floor of 6.
   */
  public static final float DEFAULT_VALUE_STDDEV_RATIO_FACTOR = 2.0f;
  /**
   * Records of the last column clustering run, overwritten on every call and shared by all
   * instances: the tree returned by runTreeClustering, all root clusters, and their non-leaf
   * descendants before pruning.
   */
  public static TextColumnClusterNode m_root_tccn;
  public static ArrayList<TextColumnClusterNode> m_root_tccns;
  public static ArrayList<ISimpleCluster2> m_nonleaf_descendents;

  /**
   * Creates an empty column. The statistics stay -1 and no bounding box is computed until lines
   * are added.
   */
  public TextColumn() {
    super();
    m_support_lines = new SupportSeq(true);
    m_b_atomic = false;
  }
  
  /**
   * Same as the empty constructor, but fixes the orientation used for the pose and for the
   * direction in which line spacing is measured.
   */
  public TextColumn(int qor) {
    super();
    m_qor = qor;
    m_support_lines = new SupportSeq(true);
    m_b_atomic = false;
  }

  /**
   * Delegates with horizontal orientation and without creating support roles.
   */
  public TextColumn(DList itf_list) {
    this(itf_list, false, Geometry.HORIZONTAL, false);
  }
  
  /**
   * Converts the ArrayList to a DList, then builds the column as the DList constructor does.
   */
  public TextColumn(ArrayList<ITextField> itf_list) {
    this(Util.arrayListToDList(itf_list), false, Geometry.HORIZONTAL, false);
  }
  
  public TextColumn(DList itf_list, int qor) {
    this(itf_list, false, qor, false);
  }

  public TextColumn(DList itf_list, int qor, boolean b_tell_support_roles) {
    this(itf_list, false, qor, b_tell_support_roles);
  }

  public TextColumn(DList itf_list, boolean b_already_sorted) {
    this(itf_list, b_already_sorted, Geometry.HORIZONTAL, false);
  }

  /**
   * Sorting comes first because line spacing is measured between consecutive entries of the stored
   * list. The bounding box is then the union of the sorted lines.
   */
  public TextColumn(DList itf_list, boolean already_sorted, int qor, boolean tell_support_roles) {
  	m_qor = qor;
  	itf_list = sortTextLinesInColumnOrder(itf_list, m_qor);
    m_support_lines = new SupportSeq(itf_list, true);
    figureColumnParametersFromTextLines();
    setBBoxAndPose();
    m_b_atomic = false;

    // Support roles are created only on request; the static builders below create them with
    // explicit calls after construction.
    if (tell_support_roles) {
      tellSupportTOsAboutTheirSupportRoles();
      tellSupportITFsAboutTheirSupportRoles();
    }
  }

  /**
   * Creates a TextFieldSupportRole for each composite line. Bare TextObject entries are skipped
   * and left to tellSupportTOsAboutTheirSupportRoles. The role object is not stored here, so its
   * effect comes from its constructor.
   */
  public void tellSupportITFsAboutTheirSupportRoles() {
    Enumeration support_l_iterator = m_support_lines.elements();		
    while (support_l_iterator.hasMoreElements()) {
      ITextField itf = (ITextField) support_l_iterator.nextElement();
      if (itf instanceof TextObject) {
        continue;
      }
      new TextFieldSupportRole(itf, this);
    }
  }

  @Override
  public void describe() {
    DList tls = getTextLines();
    DebugOutput.println(toString()+" ");
    if (tls != null) {
      DebugOutput.print(" TextLines: ");
      for (Enumeration tl_iterator = tls.elements(); tl_iterator.hasMoreElements(); ) {
        ITextField tl = (ITextField) tl_iterator.nextElement();
        DebugOutput.print(tl.toString()+" ");
        DList tos = tl.getTextObjectsDL();
        for (Enumeration to_iterator = tos.elements(); to_iterator.hasMoreElements(); ) {
          ITextObject ito = (ITextObject) to_iterator.nextElement();
          String to_text = ito.getText();
          DebugOutput.print(ito.toString()+":"+to_text+" ");
        }
        DebugOutput.println(" ");
      }
    } else {
      DebugOutput.print(" (no TextLines) ");
    }
    DebugOutput.println(" bbox: ("+m_bbox.getUL_X()+", "+m_bbox.getUL_Y()+"), ("+m_bbox.getLR_X()+
                       ", "+m_bbox.getLR_Y()+")");
    DebugOutput.println("text_line_height: [" +m_text_height_mean+" / " +m_text_height_stdev+"]" +
                       "  line_spacing: ["     +m_line_spacing_mean+" / "+m_line_spacing_stdev+"]");
  }

  
  /**
   * Both this accessor and getTextLines return the same support-object list of m_support_lines.
   */
  public DList getSupportLines() {
    return m_support_lines.getSupportObjects();
  }

  public DList getTextLines() {
    return m_support_lines.getSupportObjects();
  }

  
  public SupportSeq getSupportLinesSupportSeq() {
  	return m_support_lines;
  }
  
  /**
   * Returns false, changing nothing, if the line is already held. Otherwise it adds the line,
   * creates roles for the line and its objects, re-sorts the list in place by y location, and
   * recomputes the statistics and bounding box. The sort must come before the statistics so that
   * spacing is measured between true neighbours.
   */
  public boolean addSupportTextLine(ITextField itf) {
  	
  	if (containsTextLine(itf)) {
  		return false;
  	}

  	m_support_lines.add(itf);
    DList new_support_tos = itf.getTextObjectsDL();
    new TextFieldSupportRole(itf, this);
    tellSupportTOsAboutTheirSupportRoles(new_support_tos);
    
    
    sortTextLinesInColumnOrderInPlace(m_support_lines.getSupportObjects(), m_qor);
    figureColumnParametersFromTextLines(); 
    setBBoxAndPose();
    return true;
  }

  /**
   * Bulk form of addSupportTextLine without the duplicate check. An empty list returns before any
   * re-sort or recompute. All lines are appended first and the list is sorted once, after every
   * role has been created.
   */
  public void addSupportTextLines(DList tls) {
    if (tls.size() == 0) {
      return;
    }
    
    m_support_lines.append(tls);
    Enumeration iterator = tls.elements();
    while (iterator.hasMoreElements()) {
      ITextField itf = (ITextField) iterator.nextElement();
      new TextFieldSupportRole(itf, this);
      DList this_itf_new_support_tos = itf.getTextObjectsDL();
      tellSupportTOsAboutTheirSupportRoles(this_itf_new_support_tos);
    }


    sortTextLinesInColumnOrderInPlace(m_support_lines.getSupportObjects(), m_qor);
    figureColumnParametersFromTextLines();
    setBBoxAndPose();
  }


  /**
   * Removes the line, drops its support relation with this column and those of its text objects,
   * then recomputes the bounding box and statistics. No re-sort is done because the remaining
   * entries were already in order.
   */
  public void removeSupportTextLine(ITextField old_support_itf) {
  	
  	m_support_lines.remove(old_support_itf);
  	iTextFieldYouNoLongerSupportThisITextField(old_support_itf);
  	
  	
    DList old_support_tos = old_support_itf.getTextObjectsDL();
    iTextFieldsYouNoLongerSupportThisITextField(old_support_tos);


    setBBoxAndPose();
    figureColumnParametersFromTextLines(); 
  }
  
  /**
   * Bulk removal; an empty list returns early. Relations are dropped line by line only after all
   * lines have left the support list.
   */
  public void removeSupportTextLines(DList old_support_itfs) {
    if (old_support_itfs.size() == 0) {
      return;
    }
    
    m_support_lines.removeSupportObjects(old_support_itfs);
    Enumeration iterator = old_support_itfs.elements();
    while (iterator.hasMoreElements()) {
      ITextField itf = (ITextField) iterator.nextElement();
      iTextFieldYouNoLongerSupportThisITextField(itf);
      DList this_itf_old_support_tos = itf.getTextObjectsDL();
      iTextFieldsYouNoLongerSupportThisITextField(this_itf_old_support_tos);
    }
    

    figureColumnParametersFromTextLines();
    setBBoxAndPose();
  }
  
  
  
  @Override
  public void setBBoxAndPose() {
    DList tls = getTextLines();
    if (tls != null && tls.size() != 0) {
      m_bbox = Geometry.unionOfBoundingBoxes(tls);
      m_pose = new Pose(m_bbox, m_qor);
    } else {
      m_bbox = new BoundingBox();
      m_pose = new Pose();
    }
  }
    
 
  /**
   * Replaces the line list exactly as given. Sorting, roles, statistics and bounding box are left
   * as they were until figureColumnParametersFromTextLines and setBBoxAndPose run. Does nothing
   * when m_support_lines is null.
   */
  public void setConstituentTextLines(DList list) {
    if (m_support_lines == null) {
      return;
    }

    m_support_lines.setSupportObjects(list);
    
  }

  /**
   * Tells every line, then every text object gathered from the lines, that it no longer supports
   * this column. The support list itself is left unchanged.
   */
  public void removeSupportRelationsOfTextLinesAndTextObjects() {
    ITextObject ito;
    Enumeration it = getTextLines().elements();
    while (it.hasMoreElements()) {
      ITextField tl = (ITextField) it.nextElement();
      tl.iTextFieldYouNoLongerSupportThisITextField(this);
    }
    it = getTextObjectsDL().elements();
    while (it.hasMoreElements()) {
      ito = (ITextObject) it.nextElement();
      ito.iTextObjectYouNoLongerSupportThisITextField(this);
    }
  }

  public boolean containsTextLine(ITextField itf) {
  	if (m_support_lines.contains(itf)) {
  		return true;
  	} 
  	return false;
  }
    
  /**
   * Searches each line's text-object list in turn and stops at the first hit.
   */
  public boolean containsTextObject(TextObject to) {
    DList tos;
    for (Enumeration tl_iterator = getSupportLines().elements(); tl_iterator.hasMoreElements(); ) {
      ITextField itf = (ITextField) tl_iterator.nextElement();
      tos = itf.getTextObjectsDL();
      if (tos.contains(to) == true) {
        return true;
      }
    }
    return false;
  }

  @Override
  public DList getTextObjectsDL() {
    DList tos = assembleTextObjectsFromTextLinesInReadingOrder();
    return tos;
  }

  @Override
  public DList getSupportTOs() {
    return getTextObjectsDL();
  }
  
  /**
   * Flattens fields into text objects: a TextObject counts as itself, and any other field
   * contributes its object list. The HashSet drops repeats while the ArrayList keeps first-seen
   * order, so an object shared by two fields appears once.
   */
  public static ArrayList<TextObject> gatherITextFieldsTextObjects(ArrayList<ITextField> itfs) {
    HashSet<TextObject> to_hm = new HashSet<TextObject>();
    Iterator<ITextField> itf_iterator = itfs.iterator();
    ArrayList<TextObject> to_al = new ArrayList<TextObject>();
    while (itf_iterator.hasNext()) {
      ITextField itf = itf_iterator.next();
      if (itf instanceof TextObject) {
        TextObject to = (TextObject) itf;
        if (to_hm.contains(to) == false) {
          to_hm.add(to);
          to_al.add(to);
        }
      } else {
        DList tos = itf.getTextObjectsDL();
        for (Enumeration to_iterator = tos.elements(); to_iterator.hasMoreElements(); ) {
          TextObject to = (TextObject) to_iterator.nextElement();
          if (to_hm.contains(to) == false) {
            to_hm.add(to);
            to_al.add(to);
          }
        } 
      }
    }
    return to_al;
  }
  


  @SuppressWarnings("unchecked")
  public static DList gatherAllTextLinesFromTextColumns(DList tcs) {
    Enumeration iterator = tcs.elements();
    DList alltls = new DList();
    while (iterator.hasMoreElements()) {
      TextColumn tc = (TextColumn) iterator.nextElement();
      DList text_lines = tc.getTextLines();
      alltls = Util.setUnion(alltls, text_lines);
    }
    return alltls;
  }
  public static ArrayList<ITextField> gatherAllTextLinesFromTextColumns(ArrayList<TextColumn> tcs) {
    Iterator<TextColumn> tc_iterator = tcs.iterator();
    ArrayList<ITextField> alltls = new ArrayList<ITextField>();
    while (tc_iterator.hasNext()) {
      TextColumn tc = tc_iterator.next();
      DList this_tc_text_lines = tc.getTextLines();
      ArrayList<ITextField> this_tc_text_lines_al = Util.dListToArrayList(this_tc_text_lines);
      alltls.addAll(this_tc_text_lines_al);
    }
    return alltls;
  }
  
   /**
    * An empty column gives 0, and one line gives 1.333 times its char height (15 gives about 20).
    * Otherwise the result is the smallest difference in bottom edge between consecutive lines:
    * bottoms at 50, 80 and 105 give gaps 30 and 25, so 25. The list must be sorted for these gaps
    * to be between neighbours.
    */
   public double estimateInterlineInterval() {
    double min_dist = 100000.0;
    DList support_tls = getSupportLines();
    if (support_tls.size() == 0) {
    	return 0.0d;
    }
    if (support_tls.size() == 1) {
    	ITextField itf = (ITextField) support_tls.at(0);
    	return itf.getCharHeight() * 1.333;
    }
    Enumeration tl_iterator = support_tls.elements();
    ITextField itf = (ITextField) tl_iterator.nextElement();
    while (tl_iterator.hasMoreElements()) {
    	ITextField last_itf = itf;
    	itf = (ITextField) tl_iterator.nextElement();
    	double this_dist = itf.getBoundingBox().getLR_Y() - last_itf.getBoundingBox().getLR_Y();
    	min_dist = Fmath.min(min_dist, this_dist);
    }
    return min_dist;
   }
  
  
  
  /**
   * An empty list counts as agreeing. Each field's top line is compared by reference against the
   * first field's top line.
   */
  public static boolean doAllITextFieldsHaveTheSameTopmostTextLine(ArrayList<ITextField> itfs) {
  	if (itfs.size() == 0) {
  		return true;
  	}
  	ITextField target_top_line = getITextFieldTopmostLine(itfs.get(0));
  	Iterator<ITextField> itf_iterator = itfs.iterator();
  	while (itf_iterator.hasNext()) {
    	ITextField itf = itf_iterator.next();
    	ITextField this_itf_top_line = getITextFieldTopmostLine(itf);
    	if (this_itf_top_line != target_top_line) {
    		return false;
    	}
  	}
  	return true;
  }
  
  /**
   * Text objects and text lines are their own top line. For a column, the list returned by
   * getTextLines is sorted with the reading-order comparator and its first entry is taken. Other
   * field types are logged and returned unchanged.
   */
  public static ITextField getITextFieldTopmostLine(ITextField itf) {
  	if (itf instanceof TextObject) {
  		return itf;
  	}
  	if (itf instanceof TextLine) {
  		return itf;
  	}
  	if (itf instanceof TextColumn) {
  		TextColumn tc = (TextColumn) itf;
  		DList text_lines = tc.getTextLines();
  		Sorting.sort(text_lines, TokenGeometry.m_reading_order_comparator);
  		ITextField topmost_tl = (ITextField) text_lines.at(0);
  		return topmost_tl;
  	}
  	DebugOutput.println("TextColumn getITextFieldTopLine does not know how to handle this type of ITextField: "+itf.toString());
  	return itf;
  }
  

  
  @Override
  public void addSupportAtomDealWithSupportRole(RufObject new_supporting_object) {
  }


  @Override
  public void swapRoleSpecificFormalityRelations(RufObject ref_ro, RufObject alt_ro) {
    Enumeration it = getTextLines().elements();
    while (it.hasMoreElements()) {
      ITextField itf = (ITextField) it.nextElement(); 
      if (itf == ref_ro) {
        DebugOutput.println(toString()+" swappingRoleSpecific ref_ro: "+ref_ro.toString()+" for "+alt_ro.toString());
        describe();
        removeSupportTextLine((ITextField) ref_ro);
        addSupportTextLine((ITextField) alt_ro);
        DebugOutput.println(toString()+" done swapping");
        describe();
        return;
      } else {
        if (itf.containsTextObject((ITextObject) ref_ro)) {
          if (itf instanceof IAlternativeSupport) {
            IAlternativeSupport ias = (IAlternativeSupport) itf;
            ias.swapRoleSpecificFormalityRelations(ref_ro, alt_ro);
            return;
          }
        }			
      }
    }
  }
  

  


  @Override
  public String getText() {
    DList tls = getTextLines();
    
    Enumeration tl_iterator = tls.elements();
    ITextField tl = (ITextField) tl_iterator.nextElement();
    String this_line_text = tl.getText();
    String res_string = this_line_text;
    while (tl_iterator.hasMoreElements()) {
      tl = (ITextField) tl_iterator.nextElement();
      this_line_text = tl.getText();
      res_string = res_string + "\n" + this_line_text;
    }
    
    return res_string;

  }
  
	public String getCorrectedText() {
		return  m_corrected_text;
	}

	public void setCorrectedText(String text) {
		m_corrected_text = text;
	}

	/**
	 * Unlike the reset in figureColumnParametersFromTextLines, this leaves an empty string rather
	 * than null.
	 */
	public void clearCorrectedText() {
		m_corrected_text = "";
	}
	
  /**
   * Prefixes each line with the platform separator and trims the leading one at the end; every
   * support line is cast to TextLine. With no lines it falls back to the inherited object list
   * m_supportl_tos joined by spaces, and with neither the result is an empty string.
   */
  public String getTextWidthLineSeparator() {
  	String text = "";
  	if (m_support_lines.size() > 0) {
  		for (Enumeration support_l_iterator = m_support_lines.elements(); support_l_iterator.hasMoreElements(); ) {
  			TextLine tl = (TextLine) support_l_iterator.nextElement();
  			text += (line_separator + tl.getText());		
  		}
  	} else if (m_supportl_tos.size() > 0) {
  		for (Enumeration support_l_iterator = m_supportl_tos.elements(); support_l_iterator.hasMoreElements(); ) {
  			ITextObject tl = (ITextObject) support_l_iterator.nextElement();
  			text += (" " + tl.getText());		
  		}
  	}
  	text = text.trim();
  	return text;
  }
  
  

  public float getTextHeightMean() { return m_text_height_mean; }
  public float getTextHeightStdev() { return m_text_height_stdev; }
  /**
   * The variance getters square the stored stdev, so after the floor is applied they are at least
   * (height mean / 2) squared.
   */
  public float getTextHeightVariance() { return Fmath.square(m_text_height_stdev); }

  public float getLineSpacingMean() { return m_line_spacing_mean; }
  public float getLineSpacingStdev() { return m_line_spacing_stdev; }
  public float getLineSpacingVariance() { return Fmath.square(m_line_spacing_stdev); }

  /**
   * Recomputes all four statistics from the current line order. An empty column resets them to -1
   * and clears the corrected text to null.
   */
  public void figureColumnParametersFromTextLines() {
    DList sorted_text_lines = getTextLines();

    if ((sorted_text_lines == null) || (sorted_text_lines.size() == 0)) {
      m_text_height_mean  = -1.0f;
      m_text_height_stdev = -1.0f;
      m_line_spacing_mean  = -1.0f;
      m_line_spacing_stdev = -1.0f;
      m_corrected_text = null;      
      return;
    }

    float text_height_sum = 0.0f;
    float text_height_squared_sum = 0.0f;
    float line_spacing_sum = 0.0f;
    float line_spacing_squared_sum = 0.0f;
    
    Enumeration iterator = sorted_text_lines.elements();
    ITextField tl = (ITextField) iterator.nextElement();
    text_height_sum = tl.getCharHeight();
    text_height_squared_sum += tl.getCharHeight() * tl.getCharHeight();

    while (iterator.hasMoreElements()) {
      ITextField last_tl = tl;
      tl = (ITextField) iterator.nextElement();
      
      text_height_sum += tl.getCharHeight();
      text_height_squared_sum += (tl.getCharHeight() * tl.getCharHeight());


      // gap between consecutive lines along the reading direction
      float this_line_spacing;
      // For horizontal orientation the gap is the next line's top minus the previous line's
      // bottom; any other orientation uses the x edges in the same way. Overlapping lines give
      // negative gaps, which lower the mean.
      if (m_qor == Geometry.HORIZONTAL) {
        this_line_spacing = tl.getBoundingBox().getUL_Y() - last_tl.getBoundingBox().getLR_Y();
      } else {
        this_line_spacing = tl.getBoundingBox().getUL_X() - last_tl.getBoundingBox().getLR_X();
      }
      line_spacing_sum += this_line_spacing;
      line_spacing_squared_sum += (this_line_spacing * this_line_spacing);
      
    }

    // Population statistics from running sums: heights 10, 12 and 14 give sum 36 and squared sum
    // 440, so mean 12 and stdev sqrt((3*440 - 36*36)/9) = sqrt(24/9), about 1.63. The floor then
    // raises this to 12/2 = 6.
    float n = sorted_text_lines.size();
    m_text_height_mean = text_height_sum / n;
    m_text_height_stdev = Fmath.sqrt( (n * text_height_squared_sum - text_height_sum * text_height_sum) / (n * n) );
    m_text_height_stdev = Fmath.max(m_text_height_stdev, (m_text_height_mean / DEFAULT_VALUE_STDDEV_RATIO_FACTOR));

    // Spacing uses n - 1 gaps: gaps 5 and 7 give mean 6 and stdev sqrt((2*74 - 144)/4) = 1, which
    // is then raised to the height floor. With one line there is no gap, so the spacing mean keeps
    // its previous value and only the stdev floor is applied.
    if (n > 1) {
      float nmone = n - 1.0f;
      m_line_spacing_mean = line_spacing_sum / nmone;
      m_line_spacing_stdev = Fmath.sqrt( (nmone * line_spacing_squared_sum - line_spacing_sum * line_spacing_sum) / (nmone * nmone) );
    }
    m_line_spacing_stdev = Fmath.max(m_line_spacing_stdev, (m_text_height_mean / DEFAULT_VALUE_STDDEV_RATIO_FACTOR));
  }

  public static DList sortTextLinesInColumnOrder(DList tl_list) {
    return sortTextLinesInColumnOrder(tl_list, Geometry.HORIZONTAL);
  }

  /**
   * Returns a sorted copy and leaves the input list in its original order. An unsorted copy is
   * also stored in static m_tls_dl. The order comes from TokenGeometry.m_y_loc_comparator.
   */
  public static DList sortTextLinesInColumnOrder(DList tl_list, int qor) {
    if (tl_list.size() == 0) {
      return new DList();
    }
    DList text_lines = (DList) tl_list.clone();
    m_tls_dl = (DList) text_lines.clone();
    Sorting.sort(text_lines, TokenGeometry.m_y_loc_comparator);
    return text_lines;
  }

  /**
   * Sorts the given list itself, after saving its prior order in static m_tls_dl. Empty lists are
   * left alone.
   */
  public static void sortTextLinesInColumnOrderInPlace(DList tl_list, int qor) {
    if (tl_list.size() == 0) {
      return;
    }
    m_tls_dl = (DList) tl_list.clone();
    Sorting.sort(tl_list, TokenGeometry.m_y_loc_comparator);
  }

  public static ArrayList<ITextField> sortTextLinesInColumnOrder(ArrayList<ITextField> tl_list) {
    return sortTextLinesInColumnOrder(tl_list, Geometry.HORIZONTAL);
  }

  @SuppressWarnings("unchecked")
  public static ArrayList<ITextField> sortTextLinesInColumnOrder(ArrayList<ITextField> tl_list, int qor) {
    if (tl_list.size() == 0) {
      return new ArrayList<ITextField>();
    }
    ArrayList<ITextField> tl_list_clone = (ArrayList<ITextField>) tl_list.clone();
    sortTextLinesInColumnOrderInPlace(tl_list_clone, qor);
    return tl_list_clone;
  }

  public static void sortTextLinesInColumnOrderInPlace(ArrayList<ITextField> tl_list) {
    sortTextLinesInColumnOrderInPlace(tl_list, Geometry.HORIZONTAL);
  }

  /**
   * Collections.sort is stable, so lines with equal y location keep their input order.
   */
  public static <T extends ITextField> void sortTextLinesInColumnOrderInPlace(ArrayList<T> tl_list, int qor) {
    Collections.sort(tl_list, TokenGeometry.m_y_loc_comparator);
  }

  /**
   * Concatenates each line's text objects in the column's line order, giving top-to-bottom order
   * across lines and each line's own order within it.
   */
  public DList assembleTextObjectsFromTextLinesInReadingOrder() {
    DList to_list = new DList();
    Enumeration it = getTextLines().elements();
    while (it.hasMoreElements()) {
      ITextField itf = (ITextField) it.nextElement();
      to_list = Util.append(to_list, itf.getTextObjectsDL());
    }
    return to_list;
  }

  @Override
  public float getCharHeight() {
    float sum = 0.0f;
    float count = 0.0f;
    Enumeration tl_iterator = getTextLines().elements();
    while (tl_iterator.hasMoreElements()) {
      ITextField itf = (ITextField) tl_iterator.nextElement();
      float this_line_char_height = itf.getCharHeight();
      sum += this_line_char_height;
      count += 1.0f;
    }
    if (count == 0.0f) {
      return 0.0f;
    }
    return sum / count;
  }



  /**
   * Default cluster score cutoff for the overloads that take no threshold; root clusters scoring
   * at or below it are kept.
   */
  public static float m_default_column_cluster_score_threshold = 1.0f;
 
	/**
	 * Intermediate results of the static builders below, each overwritten by the latest call:
	 * cluster nodes, inputs, Voronoi segments, links, direction-pruned links, lines and columns,
	 * in both DList and ArrayList forms.
	 */
	public static ArrayList<TextColumnClusterNode> m_tccns;
	public static HierarchicalClustering m_hc;
	public static DList m_tos_dl;
	public static DList m_vrss_dl;
	public static DList m_links_dl;
	public static DList m_directed_links_dl;
	public static DList m_tls_dl;
	public static DList m_tcs;
	public static DList m_tcs_only;
	public static ArrayList<ITextObject> m_tos;
	public static ArrayList<VoronoiRidgeSegment> m_vrss;
	public static ArrayList<VoronoiRidgeSegmentLink> m_links;
	public static ArrayList<VoronoiRidgeSegmentLink> m_directed_links;
	public static ArrayList<ITextField> m_tls;
	public static DList m_itfs;
  
  public static DList formCandidateColumnHypothesesBySimpleClustering2(DList itfs_dl, float cost_threshold) {
    return Util.arrayListToDList(formCandidateColumnHypothesesBySimpleClustering2(Util.dListToArrayList(itfs_dl), cost_threshold));
  }

  /**
   * Fewer than two fields skips clustering: none gives an empty list, and one gives that field
   * itself rather than a column. Otherwise each surviving cluster node's object is taken as a
   * TextColumn, gets its support roles created, and is returned in node order.
   */
  public static ArrayList<ITextField> formCandidateColumnHypothesesBySimpleClustering2(ArrayList<ITextField> itfs, float cost_threshold) {
    ArrayList<ITextField> tc_list = new ArrayList<ITextField>();

    if (itfs.size() < 1) {
      return tc_list;
    }
    if (itfs.size() < 2) {
      tc_list.add(itfs.get(0));
      return tc_list;
    }

    ArrayList<TextColumnClusterNode> tccns = formCandidateColumnHypothesisTextColumnClustersBySimpleClustering2(itfs, cost_threshold);
    m_tccns = tccns;
    Iterator<TextColumnClusterNode> iterator = tccns.iterator();
    while (iterator.hasNext()) {
      TextColumnClusterNode tccn = iterator.next();
      TextColumn tc = (TextColumn) tccn.getClusterObject();
      tc.tellSupportTOsAboutTheirSupportRoles();
      tc.tellSupportITFsAboutTheirSupportRoles();
      tc_list.add(tc);
    }

    
    return tc_list;
  }

  public static DList formCandidateColumnHypothesisTextColumnClustersBySimpleClustering2(DList itfs) {
    return Util.arrayListToDList(formCandidateColumnHypothesisTextColumnClustersBySimpleClustering2(Util.dListToArrayList(itfs),m_default_column_cluster_score_threshold));
  }
  
  public static DList formCandidateColumnHypothesisTextColumnClustersBySimpleClustering2(ArrayList<ITextField> itfs) {
    return Util.arrayListToDList(formCandidateColumnHypothesisTextColumnClustersBySimpleClustering2(itfs,m_default_column_cluster_score_threshold));
  }

  @SuppressWarnings("unchecked")
  public static ArrayList<TextColumnClusterNode> formCandidateColumnHypothesisTextColumnClustersBySimpleClustering2(ArrayList<ITextField> itfs, float column_cluster_score_threshold) {
    float stability_threshold = 1.0f;
    ArrayList<ISimpleCluster2> ok_clusters;

    
    ArrayList<TextColumnClusterNode> leaf_tccns = TextColumnClusterNode.convertITextFieldsToLeafNodes(itfs);
   
    HierarchicalClustering hc = new HierarchicalClustering();
    m_hc = hc;
    hc.setPrintEveryNthStep(100000000);
    hc.setScoreThreshold(10.0);
    TextColumnClusterNode root_tccn = (TextColumnClusterNode) hc.runTreeClustering((ArrayList) leaf_tccns);
    m_root_tccn = root_tccn;
    // m_root_tccn keeps only the runTreeClustering return value; all roots are read through
    // hc.getRootClusters.
    m_root_tccns = (ArrayList<TextColumnClusterNode>) (ArrayList) hc.getRootClusters();
    ArrayList<ISimpleCluster2> clusters = HierarchicalClustering.collectNonleafDescendants(hc.getRootClusters());
    m_nonleaf_descendents = clusters;
    ok_clusters = HierarchicalClustering.pruneClustersByScore(clusters, column_cluster_score_threshold);
    ok_clusters = HierarchicalClustering.pruneClustersByStability(ok_clusters, stability_threshold);
    Iterator<ISimpleCluster2> iterator = hc.getRootClusters().iterator();
    while (iterator.hasNext()) {
      root_tccn = (TextColumnClusterNode) iterator.next();
      // Null entries among the roots are skipped.
      if (root_tccn != null) {
        if (root_tccn.getScore() <= column_cluster_score_threshold) {
          ok_clusters.add(root_tccn);
        }
      }
    }

    return (ArrayList<TextColumnClusterNode>) (ArrayList) ok_clusters;
  }

  public static DList formTextLinesAndColumnsFromITextObjects(DList itos) {
  	return formTextLinesAndColumnsFromITextObjects(itos, Geometry.HORIZONTAL, m_default_column_cluster_score_threshold);
  }
  
  /**
   * Voronoi ridge segments are built between object box midpoints and consolidated into
   * VoronoiRidgeSegmentLink relations on the objects. These links are read back, pruned by
   * direction with 0.5, de-duplicated and traced into text lines. The clustering direction is set
   * on TextColumnClusterNode before clustering, which runs only when there are two or more lines.
   * The result holds the columns first, then every line that no column absorbed.
   */
  public static DList formTextLinesAndColumnsFromITextObjects(DList itos, int qor, float column_cluster_score_threshold) {
    m_tos_dl = itos;
    DList vrss = VoronoiRidgeSegment.dtRidgeSegmentsBetweenIVRSsBBoxMidpointLocs(itos);
    RufConcreteObject.consolidateMidpointSampledVoronoiRidgeSegmentsIntoVRSLinks(itos);
    m_vrss_dl = vrss;
    DList links = RufObject.getRufObjectsRelationsOfTypeAsDList(itos, "VoronoiRidgeSegmentLink");
    m_links_dl = links;
    DList directed_links = VoronoiRidgeSegmentLink.pruneVRSLsByDirection(links, qor, 0.5f);
    directed_links = VoronoiRidgeSegmentLink.removeDuplicatedVRSLinks(directed_links);
    m_directed_links_dl = directed_links;
		DList tls = TextLine.collectLinkedITextObjectsIntoTextLines(itos, directed_links, qor);
		m_tls_dl = tls;

		TextColumnClusterNode.setColumnClusteringDirection(qor);
    DList tcs = (tls.size() < 2) ? new DList() : formCandidateColumnHypothesesBySimpleClustering2(tls, column_cluster_score_threshold);
    
    // Collects every line used by any column, so that the set difference below finds the
    // leftovers.
    DList absorbed_tls = new DList();
    for (Enumeration tc_iterator = tcs.elements(); tc_iterator.hasMoreElements(); ) {
    	TextColumn tc = (TextColumn) tc_iterator.nextElement();
    	absorbed_tls = Util.append(absorbed_tls, tc.getTextLines());
    }
    
    m_tcs_only = tcs;
    // lines not absorbed into any column are kept as standalone entries
    DList singleton_tls = Util.setDifference(tls, absorbed_tls);
  	tcs = Util.nappend(tcs, singleton_tls);
    m_tcs = tcs;
    return tcs;
  }
	
  
  /**
   * Keeps only TextLine entries, in input order, dropping bare text objects and columns.
   */
  public static DList returnTextLinesOnly(DList itf_list) {
  	DList tls_only_dl = new DList();
    Enumeration iterator = itf_list.elements();
    while (iterator.hasMoreElements()) {
      ITextField itf = (ITextField) iterator.nextElement();
      if (itf instanceof TextLine) {
      	tls_only_dl.add(itf);
      }
    }
    return tls_only_dl;
  }
  
	
	public static ArrayList<TextLine> returnTextLinesOnly(ArrayList<ITextField> itf_list) {
		ArrayList<TextLine> tls_only = new ArrayList<TextLine>();
    Iterator<ITextField> iterator = itf_list.iterator();
    while (iterator.hasNext()) {
      ITextField itf = iterator.next();
      if (itf instanceof TextLine) {
      	tls_only.add((TextLine) itf);
      }
    }
    return tls_only;
	}

	/**
	 * Concatenates each column's leftmost objects in column order.
	 */
	public static ArrayList<TextObject> collectTextColumnsLeftmostTextObjects(ArrayList<TextColumn> text_columns) {
		ArrayList<TextObject> leftmost_tos = new ArrayList<TextObject>();
		Iterator<TextColumn> iterator = text_columns.iterator();
		while (iterator.hasNext()) {
			TextColumn tc = iterator.next();
			ArrayList<TextObject> tc_leftmost_tos = tc.collectLeftmostTextObjects();
			leftmost_tos.addAll(tc_leftmost_tos);
		}
		return leftmost_tos;
	}
	
	
	/**
	 * Yields one object per line: a bare text object counts as itself, a TextLine gives the first
	 * entry of its object list, and any other field type is skipped.
	 */
	public ArrayList<TextObject> collectLeftmostTextObjects() {
		ArrayList<TextObject> tos = new ArrayList<TextObject>();
		DList tls = getTextLines();
		Enumeration iterator = tls.elements();
		while (iterator.hasMoreElements()) {
			ITextField itf = (ITextField) iterator.nextElement();
			if (itf instanceof TextObject) {
				TextObject to = (TextObject) itf;
				tos.add(to);
				continue;
			}
			if (itf instanceof TextLine) {
				TextLine tl = (TextLine) itf;
				DList tl_tos = tl.getTextObjectsDL();
				TextObject to = (TextObject) tl_tos.at(0);
				tos.add(to);
				continue;
			}
		}
		return tos;
	}
	
	public static ArrayList<ITextField> formTextLinesFromITextObjects(ArrayList<ITextObject> itos) {
		return formTextLinesFromITextObjects(itos, Geometry.HORIZONTAL);
	}
	
	public static ArrayList<ITextField> formTextLinesFromITextObjects(ArrayList<ITextObject> itos, int qor) {
		return formTextLinesFromITextObjects(itos, qor, false);
	}
	

	@SuppressWarnings("unchecked")
	public static ArrayList<ITextField> formTextLinesFromITextObjects(ArrayList<ITextObject> itos, int qor, boolean objects_already_linked_p) {
		m_tos = itos;
		ArrayList<IVoronoiRidgeSegment> itos_as_ivrss = (ArrayList<IVoronoiRidgeSegment>) (ArrayList) itos;
		ArrayList<RufConcreteObject> itos_as_rcos = (ArrayList<RufConcreteObject>) (ArrayList) itos;
		ArrayList<RufObject> itos_as_ros = (ArrayList<RufObject>) (ArrayList) itos;
		ArrayList<VoronoiRidgeSegment> vrss;
		if (objects_already_linked_p == false) {
			vrss = VoronoiRidgeSegment.dtRidgeSegmentsBetweenIVRSsBBoxMidpointLocs(itos_as_ivrss);
			RufConcreteObject.consolidateMidpointSampledVoronoiRidgeSegmentsIntoVRSLinks(itos_as_rcos);
			m_vrss = vrss;
		}
		ArrayList<VoronoiRidgeSegmentLink> links = (ArrayList<VoronoiRidgeSegmentLink>) (ArrayList) 
				RufObject.getRufObjectsRelationsOfTypeAsArrayList(itos_as_ros, "VoronoiRidgeSegmentLink");
    m_links = links;
		ArrayList<VoronoiRidgeSegmentLink> directed_links = VoronoiRidgeSegmentLink.pruneVRSLsByDirection(links, qor, 0.5f);
		directed_links = VoronoiRidgeSegmentLink.removeDuplicatedVRSLinks(directed_links);
		m_directed_links = directed_links;
		ArrayList<ITextField> tls = TextLine.collectLinkedITextObjectsIntoTextLines(itos, directed_links, qor);
		m_tls = tls;
		return tls;
	}
	
	public static DList formTextLinesFromITextObjectsDL(DList itos) {
		return formTextLinesFromITextObjects(itos, Geometry.HORIZONTAL);
	}
	
	/**
	 * Passes false, so links are always rebuilt. formTextLinesFromITextObjectsDL(DList) also
	 * routes here, with horizontal orientation.
	 */
	public static DList formTextLinesFromITextObjects(DList itos, int qor) {
		return formTextLinesFromITextObjectsDL(itos, qor, false);
	}
	
	public static DList formTextLinesFromITextObjectsDL(DList itos, int qor, boolean objects_already_linked_p) {
		m_tos_dl = itos;
		DList vrss;
		if (objects_already_linked_p == false) {
			vrss = VoronoiRidgeSegment.dtRidgeSegmentsBetweenIVRSsBBoxMidpointLocs(itos);
			RufConcreteObject.consolidateMidpointSampledVoronoiRidgeSegmentsIntoVRSLinks(itos);
			m_vrss_dl = vrss;
		}
		DList links = RufObject.getRufObjectsRelationsOfTypeAsDList(itos, "VoronoiRidgeSegmentLink");
		m_links_dl = links;
		DList directed_links = VoronoiRidgeSegmentLink.pruneVRSLsByDirection(links, qor, 0.5f);
		directed_links = VoronoiRidgeSegmentLink.removeDuplicatedVRSLinks(directed_links);
		m_directed_links_dl = directed_links;
		DList tls = TextLine.collectLinkedITextObjectsIntoTextLines(itos, directed_links, qor);
		m_tls_dl = tls;
		return tls;
	}

	public static ArrayList<ITextField> formFullWidthTextLinesFromITextFields(ArrayList<? extends ITextField> itext_fields) {
		return formFullWidthTextLinesFromITextFields(itext_fields, true);
	}

	public static float m_horiz_overlap_proportion_for_secondary_merging_of_full_width_text_lines = 0.2f;
	/**
	 * Multiplier for the full-width grouping below: the y tolerance is this factor times the
	 * average field height.
	 */
	public static double m_full_width_text_line_clustering_y_loc_tolerance_factor = 0.67d;
	
	public static void setFullWidthTextLineClusteringYLocToleranceFactor(double val) {
		m_full_width_text_line_clustering_y_loc_tolerance_factor = val;
	}
	
	
	/**
	 * Groups fields into rows greedily. The tolerance is the average box height times the factor,
	 * rounded, so an average of 30 gives 20. Each field joins the first existing line whose y
	 * location differs from its own by less than that, or else starts a new line, so input order
	 * decides between candidate lines. The lines are then sorted by y location.
	 */
	public static <T extends ITextField> ArrayList<ITextField> formFullWidthTextLinesFromITextFields(ArrayList<T> itext_fields, boolean bCreateSupportRoles) {
		ArrayList<TextLine> text_line_list = new ArrayList<TextLine>();
		ArrayList<ITextField> final_list = new ArrayList<ITextField>();
		ArrayList<TextColumn> text_columns = new ArrayList<TextColumn>();
		float average_height = BoundingBox.averageBoundingBoxesHeight(itext_fields);
		int y_loc_tolerance = Fmath.round(average_height * m_full_width_text_line_clustering_y_loc_tolerance_factor);
		Iterator<T> itf_iterator = itext_fields.iterator();
		while (itf_iterator.hasNext()) {
			ITextField itf = itf_iterator.next();
			assignITextFieldToTextLineOrCreateNewTextLine(itf, text_line_list, y_loc_tolerance, bCreateSupportRoles);
		}
		sortTextLinesInColumnOrderInPlace(text_line_list, Geometry.HORIZONTAL);
		Iterator<TextLine> tl_iterator = text_line_list.iterator();
		while (tl_iterator.hasNext()) {
			TextLine tl = tl_iterator.next();
			// a line holding a single object is returned as that object
			if (tl.getTOs().size() == 1) {
				ITextObject to = (TextObject) tl.getTOs().at(0);
				final_list.add((ITextField) to);
			} else {
				final_list.add((ITextField) tl);				
			}
		}
		return final_list;
	}
		
	/**
	 * Adds the object to the first line within tolerance (strictly less than), or else starts a
	 * new line; this DList form always creates support roles. The object must be a
	 * RufConcreteObject so that its y location can be read.
	 */
	public static void assignITextObjectToTextLineOrCreateNewTextLine(ITextObject ito, DList text_line_list, int y_loc_tolerance) {
		float ito_y_loc = ((RufConcreteObject) ito).getYLoc();
	  for (Enumeration tl_iterator = text_line_list.elements(); tl_iterator.hasMoreElements(); ) {
	  	TextLine text_line = (TextLine) tl_iterator.nextElement();
	  	if (Fmath.abs(text_line.getYLoc() - ito_y_loc) < y_loc_tolerance) {
	  		text_line.addSupportTO(ito);
	  		return;
	  	}
	  }
	  TextLine new_text_line = new TextLine(ito);
		text_line_list.add(new_text_line);
	}
	
	public static void assignITextObjectToTextLineOrCreateNewTextLine(ITextObject ito, ArrayList<TextLine> text_line_list, int y_loc_tolerance) {
		assignITextObjectToTextLineOrCreateNewTextLine(ito, text_line_list, y_loc_tolerance, true);
	}
	
	/**
	 * Same first-match rule. bCreateSupportRoles chooses between the role-creating add and the add
	 * without roles, and is also passed to any new line.
	 */
	public static void assignITextObjectToTextLineOrCreateNewTextLine(ITextObject ito, ArrayList<TextLine> text_line_list, int y_loc_tolerance, boolean bCreateSupportRoles) {
		float ito_y_loc = ((RufConcreteObject) ito).getYLoc();
	  Iterator<TextLine> tl_iterator = text_line_list.iterator();
		while (tl_iterator.hasNext()) {
	  	TextLine text_line = tl_iterator.next();
	  	if (Fmath.abs(text_line.getYLoc() - ito_y_loc) < y_loc_tolerance) {
	  		if (bCreateSupportRoles) {
		  		text_line.addSupportTO(ito);
	  		} else {
	  			text_line.addSupportTODontCreateRole(ito);
	  		}
	  		return;
	  	}
	  }
	  TextLine new_text_line = new TextLine(ito, bCreateSupportRoles);
		text_line_list.add(new_text_line);
	}
	
	/**
	 * Field version: a matching line receives all of the field's text objects rather than the
	 * field itself, so composite inputs are flattened into rows.
	 */
	public static void assignITextFieldToTextLineOrCreateNewTextLine(ITextField itf, DList text_line_list, int y_loc_tolerance, boolean bCreateSupportRoles) {
		float itf_y_loc = ((RufConcreteObject) itf).getYLoc();
	  for (Enumeration tl_iterator = text_line_list.elements(); tl_iterator.hasMoreElements(); ) {
	  	TextLine text_line = (TextLine) tl_iterator.nextElement();
	  	if (Fmath.abs(text_line.getYLoc() - itf_y_loc) < y_loc_tolerance) {
	  		if (bCreateSupportRoles) {
		  		text_line.addSupportTOs(itf.getTextObjectsDL());
	  		} else {
	  			text_line.addSupportTOsDontCreateRoles(itf.getTextObjectsDL());
	  		}
	  		return;
	  	}
	  }
	  TextLine new_text_line = new TextLine(itf.getTextObjectsDL(), bCreateSupportRoles);
		text_line_list.add(new_text_line);
	}
	
	public static void assignITextFieldToTextLineOrCreateNewTextLine(ITextField itf, ArrayList<TextLine> text_line_list, int y_loc_tolerance) {
		assignITextFieldToTextLineOrCreateNewTextLine(itf, text_line_list, y_loc_tolerance, true);
	}

	public static void assignITextFieldToTextLineOrCreateNewTextLine(ITextField itf, ArrayList<TextLine> text_line_list, int y_loc_tolerance, boolean bCreateSupportRoles) {
		float itf_y_loc = ((RufConcreteObject) itf).getYLoc();
	  Iterator<TextLine> tl_iterator = text_line_list.iterator();
		while (tl_iterator.hasNext()) {
	  	TextLine text_line = tl_iterator.next();
	  	if (Fmath.abs(text_line.getYLoc() - itf_y_loc) < y_loc_tolerance) {
	  		if (bCreateSupportRoles) {
		  		text_line.addSupportTOs(itf.getTextObjectsDL());
	  		} else {
	  			text_line.addSupportTOsDontCreateRoles(itf.getTextObjectsDL());
	  		}
	  		return;
	  	}
	  }
	  TextLine new_text_line = new TextLine(itf.getTextObjectsDL(), bCreateSupportRoles);
		text_line_list.add(new_text_line);
	}
	
	/**
	 * Keeps, in input order, the columns for which the per-column check returns true.
	 */
	public ArrayList<TextColumn> removeOutlierTextLinesAboveAndBelow(ArrayList<TextColumn> tcs) {
		ArrayList<TextColumn> ok_tcs = new ArrayList<TextColumn>();
		Iterator<TextColumn> tc_iterator = tcs.iterator();
		while (tc_iterator.hasNext()) {
			TextColumn tc = tc_iterator.next();
			boolean tc_ok_p = removeOutlierTextLinesAboveAndBelow(tc);
			if (tc_ok_p == true) {
				ok_tcs.add(tc);
			}
		}
		return ok_tcs;
	}
	
	public boolean removeOutlierTextLinesAboveAndBelow(TextColumn tc) {
		return true;
	}
	
	
	/**
	 * Replaces each bare TextObject in place with a new one-object TextLine. Existing lines stay;
	 * any other type is logged and left as it is.
	 */
	public static void makeSureAllITextFieldsAreTrueTextLines(ArrayList<ITextField> itf_list) {
		for (int i = 0; i < itf_list.size(); i++) {
			ITextField itf = itf_list.get(i);
			if (itf instanceof TextLine) {
				continue;
			}
			if (itf instanceof TextObject) {
				TextObject to = (TextObject) itf;
				TextLine new_tl = new TextLine(to);
				itf_list.set(i, (ITextField) new_tl);
			} else {
				DebugOutput.println("TextColumn.makeSureAllITextFieldsAreTrueTextLines(ArrayList<ITextField> finds itf "+i+" : "+itf.toString() +" is not TextLine or TextObject ");
			}
		}
	}
	
	/**
	 * For each line of tc2, the first line in tc's list whose horizontal overlap proportion with
	 * it exceeds 0.8 is removed from that list, and the merge of the two is appended at the end. A
	 * tc2 line with no such partner is not added. Both lists must hold TextLines, and tc's
	 * statistics and box are not refreshed here.
	 */
	public static void mergeTCs(TextColumn tc, TextColumn tc2) {
		DList tctls = tc.getTextLines();
		DList tc2tls = tc2.getTextLines();
		for (int i = 0; i < tc2tls.size(); i++) {
			TextLine tc2tl = (TextLine) tc2tls.at(i);
			boolean found = false;
			for (int j = 0; j < tctls.size(); j++) {
				TextLine tctl = (TextLine) tctls.at(j);
				double horiz_overlap_proportion = BoundingBox.figureHorizOverlapProportion(tctl.getBoundingBox(), tc2tl.getBoundingBox());
				if (horiz_overlap_proportion > 0.8) {
					tctls.remove(tctl);
					tctl = TextLine.mergeTextLines(tctl, tc2tl);
					tctls.add(tctl);
					found = true;
					break;
				}
				
			}
		}
	}
	
	/**
	 * Limits for left-alignment grouping: linked fields join a group only if their y values
	 * (getYf) differ by at most 100 and their left edges by at most 10.
	 */
	public static double m_max_interline_distance = 100.0;
	public static double m_left_alignment_tolerance = 10.0;

	public static ArrayList<TextColumn> findLeftAlignGroupingsOfITextFields(ArrayList<ITextField> tfs_al, boolean m_itfs_are_tos_so_grow_text_lines_rightward) {
		DList tfs = Util.arrayListToDList(tfs_al);
		return findLeftAlignGroupingsOfITextFields(tfs, m_itfs_are_tos_so_grow_text_lines_rightward);
	}

	@SuppressWarnings("unchecked")
	public static ArrayList<TextColumn> findLeftAlignGroupingsOfITextFields(DList itfs, boolean m_itfs_are_tos_so_grow_text_lines_rightward) {
		ArrayList<TextColumn> column_zones = null;
		m_itfs = itfs;
		DList vrss = VoronoiRidgeSegment.dtRidgeSegmentsBetweenIVRSsBBoxMidpointLocs(itfs);
		RufConcreteObject.consolidateMidpointSampledVoronoiRidgeSegmentsIntoVRSLinks(itfs);
		m_vrss_dl = vrss;
		DList links = RufObject.getRufObjectsRelationsOfTypeAsDList(itfs, "VoronoiRidgeSegmentLink");
		m_links_dl = links;
		DList directed_links = VoronoiRidgeSegmentLink.pruneVRSLsByDirection(links, Geometry.VERTICAL, 0.5f);
		directed_links = VoronoiRidgeSegmentLink.removeDuplicatedVRSLinks(directed_links);
		m_directed_links_dl = directed_links;
		ArrayList<ArrayList<ITextField>> left_align_groupings = collectLeftAlignmentGroupingsOfLinkedITextFields(itfs, directed_links, m_max_interline_distance);
		if (m_itfs_are_tos_so_grow_text_lines_rightward) {
			column_zones = formTextColumnZonesFromLeftAlignGroupings((ArrayList) left_align_groupings);
		} else {
			column_zones = formTextColumnZonesFromTextLineGroupingsSimple((ArrayList) left_align_groupings);
		}
		return column_zones;
	}

	/**
	 * Depth-first flood fill, started from each field not yet collected. A link is followed only
	 * if it is in valid_vrss_links and its two ends have left edges within
	 * m_left_alignment_tolerance and y values within max_interline_distance. Groups of one are
	 * dropped. For example, linked fields with left edges 100, 104 and 140 and 40 between rows:
	 * the first two group, while the third stays alone and is dropped.
	 */
	public static ArrayList<ArrayList<ITextField>> collectLeftAlignmentGroupingsOfLinkedITextFields(DList itfs, DList valid_vrss_links, double max_interline_distance) {
		Stack<ITextField> stack = new Stack<ITextField>();
		ArrayList<ITextField> collected_already = new ArrayList<ITextField>();
		ArrayList<ArrayList<ITextField>> group_list = new ArrayList<ArrayList<ITextField>>();
		Enumeration iterator = itfs.elements();
		while (iterator.hasMoreElements()) {
			ITextField seed_itf = (ITextField) iterator.nextElement();
			if (collected_already.contains(seed_itf)) {
				continue;
			}
			ArrayList<ITextField> this_group = new ArrayList<ITextField>();
			this_group.add(seed_itf);
			stack.push(seed_itf);
			// grow the group along valid links whose ends are left-aligned and vertically close
			while (!stack.isEmpty()) {
				ITextField stack_itf = stack.pop();
				collected_already.add(stack_itf);
				OrderedSet vrs_links = ((RufObject) stack_itf).getRelationsOfType("VoronoiRidgeSegmentLink");
				if (vrs_links == null) {
					continue;
				}
				for (Enumeration vrs_iterator = vrs_links.elements(); vrs_iterator.hasMoreElements(); ) {
					VoronoiRidgeSegmentLink vrsl = (VoronoiRidgeSegmentLink) vrs_iterator.nextElement();
					if (!valid_vrss_links.contains(vrsl)) {
						continue;
					}
					RufConcreteObject rco1 = (RufConcreteObject) vrsl.getRO1();
					RufConcreteObject rco2 = (RufConcreteObject) vrsl.getRO2();
					float y_dist = Fmath.abs(rco1.getYf() - rco2.getYf());
					if ((Fmath.abs(rco1.getBBox().getUL_X() - rco2.getBBox().getUL_X()) > m_left_alignment_tolerance) || (y_dist > max_interline_distance)) {
						continue;
					}
					ITextField other_itf;
					if (vrsl.getRO1() == stack_itf) {
						other_itf = (ITextField) vrsl.getRO2();
					} else if (vrsl.getRO2() == stack_itf) {
						other_itf = (ITextField) vrsl.getRO1();
					} else {
						other_itf = null;
					}
					// The membership check keeps a field from being pushed twice within the same
					// group.
					if (!this_group.contains(other_itf)) {
						this_group.add(other_itf);
						stack.push(other_itf);
					}
				}
			}
			if (this_group.size() > 1) {
				group_list.add(this_group);
			}
		}
		return group_list;
	}

	/**
	 * Pools every group's members first, so each rightward trace receives the leftmost objects of
	 * all groups; then one column is formed per group.
	 */
	public static ArrayList<TextColumn> formTextColumnZonesFromLeftAlignGroupings(ArrayList<ArrayList<ITextObject>> left_align_ito_groups) {
		ArrayList<TextColumn> column_list = new ArrayList<TextColumn>();
		ArrayList<ITextObject> all_leftmost_itos = new ArrayList<ITextObject>();
		Iterator<ArrayList<ITextObject>> left_ito_group_iterator = left_align_ito_groups.iterator();
		while (left_ito_group_iterator.hasNext()) {
			ArrayList<ITextObject> left_align_ito_group = left_ito_group_iterator.next();
			all_leftmost_itos.addAll(left_align_ito_group);
		}
		left_ito_group_iterator = left_align_ito_groups.iterator();
		while (left_ito_group_iterator.hasNext()) {
			ArrayList<ITextObject> left_align_ito_group = left_ito_group_iterator.next();
			TextColumn text_column = formTextColumnZoneFromLeftAlignGrouping(left_align_ito_group, all_leftmost_itos);
			column_list.add(text_column);
		}
		return column_list;
	}

	/**
	 * Each leftmost object is traced rightward. A trace with a single result is used as the line
	 * entry itself, and longer traces are wrapped in a new TextLine. The constructor sorts the
	 * entries, and roles for objects and lines are created afterwards.
	 */
	public static TextColumn formTextColumnZoneFromLeftAlignGrouping(ArrayList<ITextObject> left_align_ito_group, ArrayList<ITextObject> all_leftmost_itos) {
		DList line_list = new DList();
		Iterator<ITextObject> ito_group_iterator = left_align_ito_group.iterator();
		while (ito_group_iterator.hasNext()) {
			RufConcreteObject leftmost_ito = (RufConcreteObject) ito_group_iterator.next();
			ArrayList<ITextField> text_line_ito_list = TextLine.traceAccumulateRCOsLinkedRightward(leftmost_ito, all_leftmost_itos);
			if (text_line_ito_list.size() == 1) {
				ITextField itf = text_line_ito_list.get(0);
				line_list.add(itf);
				continue;
			}
			DList this_line_ito_list = Util.arrayListToDList(text_line_ito_list);
			TextLine text_line = new TextLine(this_line_ito_list);
			line_list.add(text_line);
		}
		TextColumn text_column = new TextColumn(line_list);
		text_column.tellSupportTOsAboutTheirSupportRoles();
		text_column.tellSupportITFsAboutTheirSupportRoles();
		return text_column;
	}

	/**
	 * Each group becomes one column through the sorting constructor. No support roles are created
	 * here, unlike in the left-align builder.
	 */
	public static ArrayList<TextColumn> formTextColumnZonesFromTextLineGroupingsSimple(ArrayList<ArrayList<TextLine>> text_line_groups) {
		ArrayList<TextColumn> column_list = new ArrayList<TextColumn>();
		Iterator<ArrayList<TextLine>> text_line_group_iterator = text_line_groups.iterator();
		while (text_line_group_iterator.hasNext()) {
			ArrayList<TextLine> text_line_group = text_line_group_iterator.next();
			DList line_list = Util.arrayListToDList(text_line_group);
			TextColumn text_column = new TextColumn(line_list);
			column_list.add(text_column);
		}
		return column_list;
	}

	/**
	 * Concatenates the combination columns produced from each proto column.
	 */
	public static ArrayList<TextColumn> formTextColumnsOfLeftAlignGroupingsOfTextObjectsInAllCombinationsOfTextLines(
				ArrayList<TextColumn> proto_columns, 
				ArrayList<TextObject> stopping_tos, 
				HashMap<TextObject,TextObject> fragmented_to_to_left_fragment_hm, 
				HashMap<TextObject,TextObject> right_fragment_to_to_fragmented_to_hm) {
		ArrayList<TextColumn> tc_list = new ArrayList<TextColumn>();
		Iterator<TextColumn> tc_iterator = proto_columns.iterator();
		while (tc_iterator.hasNext()) {
			TextColumn proto_column = tc_iterator.next();
			ArrayList<TextColumn> this_proto_column_tc_list = formTextColumnsOfLeftAlignGroupingsOfTextObjectsInAllCombinationsOfTextLines(proto_column, stopping_tos, fragmented_to_to_left_fragment_hm, right_fragment_to_to_fragmented_to_hm);
			tc_list.addAll(this_proto_column_tc_list);
		}
		return tc_list;
	}
	
	// upper bound on the number of line combinations expanded per column
	public static int ms_emergency_max_column_count = 1000;
	
	public static void setEmergencyMaxColumnCount(int val) {
		ms_emergency_max_column_count = val;
	}
	
	@SuppressWarnings("unchecked")
	public static ArrayList<TextColumn> formTextColumnsOfLeftAlignGroupingsOfTextObjectsInAllCombinationsOfTextLines(
				TextColumn proto_column, 
				ArrayList<TextObject> stopping_tos, 
				HashMap<TextObject,TextObject> fragmented_to_to_left_fragment_hm, 
				HashMap<TextObject,TextObject> right_fragment_to_to_fragmented_to_hm) {
		
		ArrayList<TextColumn> tc_list = new ArrayList<TextColumn>();
		ArrayList<ArrayList<TextLine>> forming_columns_text_line_list_list = new ArrayList<ArrayList<TextLine>>();
		DList proto_column_text_lines_dl = proto_column.getTextLines();
		ArrayList<ITextField> proto_column_itfs = Util.dListToArrayList(proto_column_text_lines_dl);
		Iterator<ITextField> seed_itf_iterator = proto_column_itfs.iterator();
		while (seed_itf_iterator.hasNext()) {
			ITextField seed_itf = seed_itf_iterator.next();
			TextObject seed_to;
			if (seed_itf instanceof TextObject) {
				seed_to = (TextObject) seed_itf;
			} else {
				seed_to = (TextObject) seed_itf.getTextObjectsDL().at(0);
			}
			ArrayList<TextLine> this_seed_generated_text_lines;
			if (right_fragment_to_to_fragmented_to_hm.containsKey(seed_to)) {
				TextObject spanning_to = right_fragment_to_to_fragmented_to_hm.get(seed_to);
				this_seed_generated_text_lines = TextLine.formTextLinesWithCombinationsOfBreaks(spanning_to, stopping_tos, fragmented_to_to_left_fragment_hm);
				TextLine.replaceFirstTextObjectInTextLines(this_seed_generated_text_lines, spanning_to, seed_to);
			} else {
				this_seed_generated_text_lines = TextLine.formTextLinesWithCombinationsOfBreaks(seed_to, stopping_tos, fragmented_to_to_left_fragment_hm);
			}
			// While no partial column exists, each alternative starts its own. If a seed yields
			// none, the list stays empty and the next seed is treated as the first.
			if (forming_columns_text_line_list_list.size() ==0) {
				Iterator<TextLine> tl_iterator = this_seed_generated_text_lines.iterator();
				while (tl_iterator.hasNext()) {
					TextLine tl = tl_iterator.next();
					ArrayList<TextLine> forming_columns_text_line_list = new ArrayList<TextLine>();
					forming_columns_text_line_list.add(tl);
					forming_columns_text_line_list_list.add(forming_columns_text_line_list);
				}
			} else {
				Iterator<TextLine> tl_iterator = this_seed_generated_text_lines.iterator();
				// A single alternative is appended to every partial column as the same TextLine
				// object, so those columns share it.
				if (this_seed_generated_text_lines.size() == 1) {
					TextLine tl = tl_iterator.next();
					Iterator<ArrayList<TextLine>> formings_iterator = forming_columns_text_line_list_list.iterator();
					while (formings_iterator.hasNext()) {
						ArrayList<TextLine> forming_columns_text_line_list = formings_iterator.next();
						forming_columns_text_line_list.add(tl);
					}
				} else {
					// With several alternatives, each partial column is shallow-cloned once per
					// alternative, so earlier lines are shared between the copies. If a seed
					// yields no alternatives, this branch runs with no copies made and all partial
					// columns are dropped.
					ArrayList<ArrayList<TextLine>> new_forming_columns_text_line_list_list = new ArrayList<ArrayList<TextLine>>();
					Iterator<ArrayList<TextLine>> formings_iterator = forming_columns_text_line_list_list.iterator();
					while (formings_iterator.hasNext()) {
						ArrayList<TextLine> forming_columns_text_line_list = formings_iterator.next();
						tl_iterator = this_seed_generated_text_lines.iterator();
						while (tl_iterator.hasNext()) {
							TextLine tl = tl_iterator.next();
							ArrayList<TextLine> forming_columns_text_line_list_copy = (ArrayList<TextLine>) forming_columns_text_line_list.clone();
							forming_columns_text_line_list_copy.add(tl);
							new_forming_columns_text_line_list_list.add(forming_columns_text_line_list_copy);
						}
					}
					forming_columns_text_line_list_list = new_forming_columns_text_line_list_list;
				}
			}
			// The cap is checked only after a whole seed has been expanded, so the count can pass
			// it: 600 partial columns times 3 alternatives gives 1800. The remaining seeds are
			// then not added, and the columns end at that seed.
			if (forming_columns_text_line_list_list.size() >= ms_emergency_max_column_count) {
				break;
			}
		}
		// Each finished combination becomes a sorted column with support roles.
		Iterator<ArrayList<TextLine>> formings_iterator = forming_columns_text_line_list_list.iterator();
		while (formings_iterator.hasNext()) {
			ArrayList<TextLine> forming_columns_text_line_list = formings_iterator.next();
			DList forming_columns_text_line_list_dl = Util.arrayListToDList(forming_columns_text_line_list);
			TextColumn tc = new TextColumn(forming_columns_text_line_list_dl);
			tc.tellSupportTOsAboutTheirSupportRoles();			
			tc.tellSupportITFsAboutTheirSupportRoles();
			tc_list.add(tc);
		}
		
		return tc_list;
	}
	
  /**
   * Debug records from the fragment cutting below, overwritten on each call.
   */
  public static ArrayList m_tos_al;
	public static ArrayList m_tcs_al;
	public static TextColumn m_tc;
	public static Bitmap m_left_cut_bitmap;
	public static Bitmap m_right_cut_bitmap;
	public static TextObject m_top_cut_to_left;
	public static TextObject m_top_cut_to_right;
	public static TextObject m_bottom_cut_to_left;
	public static TextObject m_bottom_cut_to_right;
	public static DList m_cut_tos_left;
	public static DList m_cut_tos_right;
	
	
	@SuppressWarnings("unchecked")
	public static ArrayList<TextObject> fragmentTextObjectsAtColumnVerticalExtensions(ArrayList<TextObject> tos, ArrayList<TextColumn> proto_columns, Bitmap bitmap) {
		ArrayList<TextObject> tos_modified = (ArrayList<TextObject>) tos.clone();
		Iterator<TextColumn> tc_iterator = proto_columns.iterator();
		while (tc_iterator.hasNext()) {
			TextColumn tc = tc_iterator.next();
			fragmentTextObjectsAtColumnVerticalExtensions(tos_modified, tc, bitmap);
		}
		return tos_modified;
	}
	/**
	 * Finds an object just above the column's top line and one just below its bottom line that
	 * cross the column's left edge, and replaces each with OCR results for its left and right
	 * parts. The column needs at least two lines, because the second line sets the expected
	 * interline distance.
	 */
	public static void fragmentTextObjectsAtColumnVerticalExtensions(ArrayList<TextObject> tos, TextColumn tc, Bitmap bitmap) {
		TextObject top_spanning_to = null;
		TextObject bottom_spanning_to = null;
		float x_overlap_tol = 10.0f;
		m_tc = tc;
		ITextField itf = (ITextField) tc.getTextLines().at(0);
		TextObject column_top_to;
		if (itf instanceof TextObject) {
			column_top_to = (TextObject) itf;
		} else {
			TextLine column_top_tl = (TextLine) itf;
			column_top_to = (TextObject) column_top_tl.getSupportTOs().at(0);
		}
		ITextField column_next_itf = (ITextField) tc.getTextLines().at(1);
		// Expected step between rows: the second line's y location minus that of the top object.
		float interline_dist = column_next_itf.getYLoc() - column_top_to.getYLoc();
		float top_column_left_x = column_top_to.getBoundingBox().getUL_X();
		DList neighbor_tos = column_top_to.getVRSLinkedObjects();
		for (Enumeration neighbor_to_iterator = neighbor_tos.elements(); neighbor_to_iterator.hasMoreElements(); ) {
			TextObject neighbor_to = (TextObject) neighbor_to_iterator.nextElement();
			float this_y_dist = column_top_to.getYLoc() - neighbor_to.getYLoc();
			// A VRS-linked neighbour counts as above the top if its distance above is within half
			// the interline distance of it: interline 40 and a neighbour 30 above give |30-40|/40
			// = 0.25. It must also start more than 10 left of the column's left x and end more
			// than 10 right of it. The last qualifying neighbour wins.
			if (Fmath.abs((this_y_dist - interline_dist) / interline_dist) < 0.5) {
				BoundingBox neighbor_to_bbox = neighbor_to.getBoundingBox();
				if ((neighbor_to_bbox.getUL_X() < (top_column_left_x - x_overlap_tol)) && (neighbor_to_bbox.getLR_X() > (top_column_left_x + x_overlap_tol))) {
					top_spanning_to = neighbor_to;
				}
			}
		}
		itf = (ITextField) tc.getTextLines().at(tc.getTextLines().size() - 1);
		TextObject column_bottom_to;
		if (itf instanceof TextObject) {
			column_bottom_to = (TextObject) itf;
		} else {
			TextLine column_bottom_tl = (TextLine) itf;
			column_bottom_to = (TextObject) column_bottom_tl.getSupportTOs().at(0);
		}
		neighbor_tos = column_bottom_to.getVRSLinkedObjects();
		float bottom_column_left_x = column_bottom_to.getBoundingBox().getUL_X();
		for (Enumeration neighbor_to_iterator = neighbor_tos.elements(); neighbor_to_iterator.hasMoreElements(); ) {
			TextObject neighbor_to = (TextObject) neighbor_to_iterator.nextElement();
			float this_y_dist = neighbor_to.getYLoc() - column_bottom_to.getYLoc();
			if ((Fmath.abs(this_y_dist - interline_dist) / interline_dist) < 0.5) {
				BoundingBox neighbor_to_bbox = neighbor_to.getBoundingBox();
				// Below the bottom the same distance test applies, but the neighbour only needs to
				// cross the left x, without the 10 tolerance.
				if ((neighbor_to_bbox.getUL_X() < bottom_column_left_x) && (neighbor_to_bbox.getLR_X() > bottom_column_left_x)) {
					bottom_spanning_to = neighbor_to;
				}
			}
		}
		if (top_spanning_to != null) {
			// The spanning object leaves the list even if neither cut yields a single OCR object.
			tos.remove(top_spanning_to);
			// The left part runs from the object's left edge to the column's left x at the full
			// object height; the right part below runs from that x to the object's right edge.
			BoundingBox left_cut_bbox = new BoundingBox(top_spanning_to.getBoundingBox().getUL_X(), top_spanning_to.getBoundingBox().getUL_Y(), top_column_left_x, top_spanning_to.getBoundingBox().getLR_Y());
			DList bitmap_copy_ret = bitmap.copy(left_cut_bbox);
			if (bitmap_copy_ret != null) {
				Bitmap left_cut_bitmap = (Bitmap) bitmap_copy_ret.at(0);
				// The cut is padded by 2 before OCR. The fragment is added only when OCR returns
				// exactly one text object, so zero or several results add nothing.
				left_cut_bitmap = Bitmap.createPaddedBitmap(left_cut_bitmap, 2);
				m_left_cut_bitmap = left_cut_bitmap;
				DList cut_tos = GeneralOCRFacility.performOCROnBitmapReturnTextObjects(left_cut_bitmap, 200.0);
				m_cut_tos_left = cut_tos;
				if (cut_tos.size() == 1) {
					TextObject top_cut_to_left = (TextObject) cut_tos.at(0);
					tos.add(top_cut_to_left);
					m_top_cut_to_left = top_cut_to_left;
				}
			}
			BoundingBox right_cut_bbox = new BoundingBox(top_column_left_x, top_spanning_to.getBoundingBox().getUL_Y(), top_spanning_to.getBoundingBox().getLR_X(), top_spanning_to.getBoundingBox().getLR_Y());
			bitmap_copy_ret = bitmap.copy(right_cut_bbox);
			if (bitmap_copy_ret != null) {
				Bitmap right_cut_bitmap = (Bitmap) bitmap_copy_ret.at(0);
				right_cut_bitmap = Bitmap.createPaddedBitmap(right_cut_bitmap, 2);
				m_right_cut_bitmap = right_cut_bitmap;
				DList cut_tos = GeneralOCRFacility.performOCROnBitmapReturnTextObjects(right_cut_bitmap, 200.0);
				m_cut_tos_right = cut_tos;
				if (cut_tos.size() == 1) {
					TextObject top_cut_to_right = (TextObject) cut_tos.at(0);
					tos.add(top_cut_to_right);
					m_top_cut_to_right = top_cut_to_right;
				}
			}
		}
		// Same cutting for the object below the bottom line, using the bottom line's left x.
		if (bottom_spanning_to != null) {
			tos.remove(bottom_spanning_to);
			BoundingBox left_cut_bbox = new BoundingBox(bottom_spanning_to.getBoundingBox().getUL_X(), bottom_spanning_to.getBoundingBox().getUL_Y(), bottom_column_left_x, bottom_spanning_to.getBoundingBox().getLR_Y());
			DList bitmap_copy_ret = bitmap.copy(left_cut_bbox);
			if (bitmap_copy_ret != null) {
				Bitmap left_cut_bitmap = (Bitmap) bitmap_copy_ret.at(0);
				left_cut_bitmap = Bitmap.createPaddedBitmap(left_cut_bitmap, 2);
				m_left_cut_bitmap = left_cut_bitmap;
				DList cut_tos = GeneralOCRFacility.performOCROnBitmapReturnTextObjects(left_cut_bitmap, 200.0);
				m_cut_tos_left = cut_tos;
				if (cut_tos.size() == 1) {
					TextObject bottom_cut_to_left = (TextObject) cut_tos.at(0);
					tos.add(bottom_cut_to_left);
					m_bottom_cut_to_left = bottom_cut_to_left;
				}
			}
			BoundingBox right_cut_bbox = new BoundingBox(bottom_column_left_x, bottom_spanning_to.getBoundingBox().getUL_Y(), bottom_spanning_to.getBoundingBox().getLR_X(), bottom_spanning_to.getBoundingBox().getLR_Y());
			bitmap_copy_ret = bitmap.copy(right_cut_bbox);
			if (bitmap_copy_ret != null) {
				Bitmap right_cut_bitmap = (Bitmap) bitmap_copy_ret.at(0);
				right_cut_bitmap = Bitmap.createPaddedBitmap(right_cut_bitmap, 2);
				m_right_cut_bitmap = right_cut_bitmap;
				DList cut_tos = GeneralOCRFacility.performOCROnBitmapReturnTextObjects(right_cut_bitmap, 200.0);
				m_cut_tos_right = cut_tos;
				if (cut_tos.size() == 1) {
					TextObject bottom_cut_to_right = (TextObject) cut_tos.at(0);
					tos.add(bottom_cut_to_right);
					m_bottom_cut_to_right = bottom_cut_to_right;
				}
			}
		}
	}
	
  /**
   * Applies the per-column augmentation to each proto column in order, sharing tos and both maps
   * across columns.
   */
  public static void augmentLeftAlignColumnsWithTOFragmentsFromVerticalExtensions(ArrayList<TextColumn> proto_columns, ArrayList<TextObject> tos, Bitmap bitmap, HashMap<TextObject,TextObject> right_fragment_to_to_fragmented_to_hm, HashMap<TextObject,TextObject> fragmented_to_to_left_fragment_hm) {
  	Iterator<TextColumn> tc_iterator = proto_columns.iterator();
  	while (tc_iterator.hasNext()) {
  		TextColumn tc = tc_iterator.next();
  		augmentLeftAlignColumnWithTOFragmentsFromVerticalExtensions(tc, tos, bitmap, right_fragment_to_to_fragmented_to_hm, fragmented_to_to_left_fragment_hm);
  	}
  	return;
  }
	
	/**
	 * Uses the same detection as fragmentTextObjectsAtColumnVerticalExtensions, but the spanning
	 * object stays in tos. A left fragment is recorded in fragmented_to_to_left_fragment_hm under
	 * the spanning object. A right fragment is added to tos, joins the column as a support line
	 * (which re-sorts the column and refreshes its statistics), and is mapped back to the spanning
	 * object. The combination builder reads these maps to expand a right fragment from its
	 * spanning object.
	 */
	public static void augmentLeftAlignColumnWithTOFragmentsFromVerticalExtensions(TextColumn text_column, ArrayList<TextObject> tos, Bitmap bitmap, HashMap<TextObject,TextObject> right_fragment_to_to_fragmented_to_hm, HashMap<TextObject,TextObject> fragmented_to_to_left_fragment_hm) {
		TextObject top_spanning_to = null;
		TextObject bottom_spanning_to = null;
		float x_overlap_tol = 10.0f;
		m_tc = text_column;
		ITextField itf = (ITextField) text_column.getTextLines().at(0);
		TextObject column_top_to;
		if (itf instanceof TextObject) {
			column_top_to = (TextObject) itf;
		} else {
			TextLine column_top_tl = (TextLine) itf;
			column_top_to = (TextObject) column_top_tl.getSupportTOs().at(0);
		}
		ITextField column_next_itf = (ITextField) text_column.getTextLines().at(1);
		float interline_dist = column_next_itf.getYLoc() - column_top_to.getYLoc();
		float top_column_left_x = column_top_to.getBoundingBox().getUL_X();
		DList neighbor_tos = column_top_to.getVRSLinkedObjects();
		for (Enumeration neighbor_to_iterator = neighbor_tos.elements(); neighbor_to_iterator.hasMoreElements(); ) {
			TextObject neighbor_to = (TextObject) neighbor_to_iterator.nextElement();
			float this_y_dist = column_top_to.getYLoc() - neighbor_to.getYLoc();
			if (Fmath.abs((this_y_dist - interline_dist) / interline_dist) < 0.5) {
				BoundingBox neighbor_to_bbox = neighbor_to.getBoundingBox();
				if ((neighbor_to_bbox.getUL_X() < (top_column_left_x - x_overlap_tol)) && (neighbor_to_bbox.getLR_X() > (top_column_left_x + x_overlap_tol))) {
					top_spanning_to = neighbor_to;
				}
			}
		}
		itf = (ITextField) text_column.getTextLines().at(text_column.getTextLines().size() - 1);
		TextObject column_bottom_to;
		if (itf instanceof TextObject) {
			column_bottom_to = (TextObject) itf;
		} else {
			TextLine column_bottom_tl = (TextLine) itf;
			column_bottom_to = (TextObject) column_bottom_tl.getSupportTOs().at(0);
		}
		neighbor_tos = column_bottom_to.getVRSLinkedObjects();
		float bottom_column_left_x = column_bottom_to.getBoundingBox().getUL_X();
		for (Enumeration neighbor_to_iterator = neighbor_tos.elements(); neighbor_to_iterator.hasMoreElements(); ) {
			TextObject neighbor_to = (TextObject) neighbor_to_iterator.nextElement();
			float this_y_dist = neighbor_to.getYLoc() - column_bottom_to.getYLoc();
			if ((Fmath.abs(this_y_dist - interline_dist) / interline_dist) < 0.5) {
				BoundingBox neighbor_to_bbox = neighbor_to.getBoundingBox();
				if ((neighbor_to_bbox.getUL_X() < bottom_column_left_x) && (neighbor_to_bbox.getLR_X() > bottom_column_left_x)) {
					bottom_spanning_to = neighbor_to;
				}
			}
		}
		if (top_spanning_to != null) {
			BoundingBox left_cut_bbox = new BoundingBox(top_spanning_to.getBoundingBox().getUL_X(), top_spanning_to.getBoundingBox().getUL_Y(), top_column_left_x, top_spanning_to.getBoundingBox().getLR_Y());
			DList bitmap_copy_ret = bitmap.copy(left_cut_bbox);
			if (bitmap_copy_ret != null) {
				Bitmap left_cut_bitmap = (Bitmap) bitmap_copy_ret.at(0);
				left_cut_bitmap = Bitmap.createPaddedBitmap(left_cut_bitmap, 2);
				m_left_cut_bitmap = left_cut_bitmap;
				DList cut_tos = GeneralOCRFacility.performOCROnBitmapReturnTextObjects(left_cut_bitmap, 200.0);
				m_cut_tos_left = cut_tos;
				if (cut_tos.size() == 1) {
					TextObject top_cut_to_left = (TextObject) cut_tos.at(0);
					tos.add(top_cut_to_left);
					m_top_cut_to_left = top_cut_to_left;
					fragmented_to_to_left_fragment_hm.put(top_spanning_to, top_cut_to_left);
				}
				BoundingBox right_cut_bbox = new BoundingBox(top_column_left_x, top_spanning_to.getBoundingBox().getUL_Y(), top_spanning_to.getBoundingBox().getLR_X(), top_spanning_to.getBoundingBox().getLR_Y());
				bitmap_copy_ret = bitmap.copy(right_cut_bbox);
			}
			if (bitmap_copy_ret != null) {
				Bitmap right_cut_bitmap = (Bitmap) bitmap_copy_ret.at(0);
				right_cut_bitmap = Bitmap.createPaddedBitmap(right_cut_bitmap, 2);
				m_right_cut_bitmap = right_cut_bitmap;
				DList cut_tos = GeneralOCRFacility.performOCROnBitmapReturnTextObjects(right_cut_bitmap, 200.0);
				m_cut_tos_right = cut_tos;
				if (cut_tos.size() == 1) {
					TextObject top_cut_to_right = (TextObject) cut_tos.at(0);
					tos.add(top_cut_to_right);
					m_top_cut_to_right = top_cut_to_right;
					text_column.addSupportTextLine(top_cut_to_right);
					right_fragment_to_to_fragmented_to_hm.put(top_cut_to_right, top_spanning_to);
				}
			}
		}
		// The bottom case mirrors the top one, using the bottom line's left x.
		if (bottom_spanning_to != null) {
			BoundingBox left_cut_bbox = new BoundingBox(bottom_spanning_to.getBoundingBox().getUL_X(), bottom_spanning_to.getBoundingBox().getUL_Y(), bottom_column_left_x, bottom_spanning_to.getBoundingBox().getLR_Y());
			DList bitmap_copy_ret = bitmap.copy(left_cut_bbox);
			if (bitmap_copy_ret != null) {
				Bitmap left_cut_bitmap = (Bitmap) bitmap_copy_ret.at(0);
				left_cut_bitmap = Bitmap.createPaddedBitmap(left_cut_bitmap, 2);
				m_left_cut_bitmap = left_cut_bitmap;
				DList cut_tos = GeneralOCRFacility.performOCROnBitmapReturnTextObjects(left_cut_bitmap, 200.0);
				m_cut_tos_left = cut_tos;
				if (cut_tos.size() == 1) {
					TextObject bottom_cut_to_left = (TextObject) cut_tos.at(0);
					tos.add(bottom_cut_to_left);
					m_bottom_cut_to_left = bottom_cut_to_left;
					fragmented_to_to_left_fragment_hm.put(bottom_spanning_to, bottom_cut_to_left);
				}
			}
			BoundingBox right_cut_bbox = new BoundingBox(bottom_column_left_x, bottom_spanning_to.getBoundingBox().getUL_Y(), bottom_spanning_to.getBoundingBox().getLR_X(), bottom_spanning_to.getBoundingBox().getLR_Y());
			bitmap_copy_ret = bitmap.copy(right_cut_bbox);
			if (bitmap_copy_ret != null) {
				Bitmap right_cut_bitmap = (Bitmap) bitmap_copy_ret.at(0);
				right_cut_bitmap = Bitmap.createPaddedBitmap(right_cut_bitmap, 2);
				m_right_cut_bitmap = right_cut_bitmap;
				DList cut_tos = GeneralOCRFacility.performOCROnBitmapReturnTextObjects(right_cut_bitmap, 200.0);
				m_cut_tos_right = cut_tos;
				if (cut_tos.size() == 1) {
					TextObject bottom_cut_to_right = (TextObject) cut_tos.at(0);
					tos.add(bottom_cut_to_right);
					m_bottom_cut_to_right = bottom_cut_to_right;
					text_column.addSupportTextLine(bottom_cut_to_right);
					right_fragment_to_to_fragmented_to_hm.put(bottom_cut_to_right, bottom_spanning_to);
				}
			}
		}
	}
	
	@Override
	public String constructXMLString(int indent) {
		String final_string = "";
		final_string = new String(Util.getNSpacesString(indent)+"<TextColumn text=\""+Util.cleanupStringForHTML(getText())+"\">\n");
		
		String bbox_string = getBoundingBox().constructXMLString(indent + 2);
		final_string += bbox_string;
		final_string += new String(Util.getNSpacesString(indent + 2)+"<TextLines>\n");
		
		DList tls = getTextLines();
		Enumeration tl_iterator = tls.elements();
		while (tl_iterator.hasMoreElements()) {
			PPDTextField ppdtf = (PPDTextField) tl_iterator.nextElement();
			String ppdtf_string = ppdtf.constructXMLString(indent + 4);
			final_string += ppdtf_string;
		}
		
		final_string += new String(Util.getNSpacesString(indent + 2)+"</TextLines>\n");
		final_string += new String(Util.getNSpacesString(indent)+"</TextColumn>\n");
		return final_string;
	}

	@SuppressWarnings("unchecked")
	public static TextColumn parseTextColumnFromDOMNode(Node tc_node) {
		BoundingBox bbox = null;
		ArrayList<TextLine> tls = null;
		DOMUtils.getNodeAttributeOfName(tc_node, "text");

		ArrayList<Node> tc_node_child_bbox_nodes = DOMUtils.getChildNodesOfTagName(tc_node, "BBox");
		if (tc_node_child_bbox_nodes.size() > 0) {
			Node bbox_node = tc_node_child_bbox_nodes.get(0);
			bbox = BoundingBox.parseBoundingBoxFromDOMNode(bbox_node);
		}

		ArrayList<Node> tc_node_child_tls_nodes = DOMUtils.getChildNodesOfTagName(tc_node, "TextLines");
		if (tc_node_child_tls_nodes.size() > 0) {
			Node tc_node_child_tls_node = tc_node_child_tls_nodes.get(0);
			ArrayList<Node> tls_node_child_tl_nodes = DOMUtils.getChildNodesOfTagName(tc_node_child_tls_node, "TextLine");
			tls = TextLine.parseTextLinesFromDOMNodes(tls_node_child_tl_nodes);
		}
		
		TextColumn tc = new TextColumn((ArrayList) tls);
		if (bbox != null) {
			tc.setBoundingBox(bbox);
		}
		return tc;
	}


}
