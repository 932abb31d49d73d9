package com.cymelia.parc.pda.applications.titleblock;

import com.objectspace.jgl.BinaryPredicate;
import com.objectspace.jgl.DList;
import com.objectspace.jgl.DListIterator;
import com.objectspace.jgl.algorithms.Sorting;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.math.Histogram1d;
import com.cymelia.parc.pda.tokens.RufConcreteObject;
import com.cymelia.parc.pda.tokens.TextColumn;
import com.cymelia.parc.pda.tokens.TextLine;
import com.cymelia.parc.pda.tokens.TextObject;
import com.cymelia.parc.pda.tokens.graphicObjects.StringGraphicObject;
import com.cymelia.parc.pda.tokens.s;
import com.cymelia.parc.pda.util.Util;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * TitleBlockTextColumn and its associated data slots.
 */
public class TitleBlockTextColumn extends TextColumn
{
  //////////////////////////////////////////////
  //
  // Public Data
  //
  //////////////////////////////////////////////

  // Attributes of TextField
  public float[] m_text_feature_vector = new float[4];
  // this hashtalbe containts <index of feature -- feature vector > pair
  Hashtable m_best_text_feautes = new Hashtable();
  // classified label
  public int m_label_index = TitleBlockTextFeature.IRR_INDEX;
  public DList m_linking_objects = new DList();


  //////////////////////////////////////////////
  //
  // Constructor
  //
  //////////////////////////////////////////////

  /**
   * constructor
   */
  public TitleBlockTextColumn() {
    super();
  }


  /**
   * constructor
   *
   * @param  lines  Lines of textLine
   */
  public TitleBlockTextColumn(final DList lines) {
    super(lines);
  }


  //////////////////////////////////////////////
  //
  // Public Methods
  //
  //////////////////////////////////////////////

  /**
   * Display the TextColumn
   */
  @Override
  public Object show() {
    // get the text lines of this DTTC
    if (getTextLines().size() > 0) {
      // Text lines are drawn when present; the raw text objects are drawn only when the column has
      // no lines.
      for (Enumeration it = getTextLines().elements(); it.hasMoreElements();) {
        final TextLine tl = (TextLine)it.nextElement();
        tl.show();
      }
    }
    else {
      for (Enumeration iterator = getTextObjectsDL().elements(); iterator.hasMoreElements();) {
        final TextObject to = (TextObject)iterator.nextElement();
        to.view(0, to.getQor() == Geometry.HORIZONTAL ? s.red : s.blue);
      }
    }

    // Grown by 2 pixels on each side, so the outline does not overlap the text.
    final BoundingBox bb = new BoundingBox(getBoundingBoxUpperLeftX() - 2,
                                           getBoundingBoxUpperLeftY() - 2,
                                           getBoundingBoxLowerRightX() + 2,
                                           getBoundingBoxLowerRightY() + 2);

    // m_label_index must be a valid index into TB_LABEL_SET_SHORT, or this throws
    // ArrayIndexOutOfBoundsException.
    String displayText = getFeatureVectorText() + " " + TitleBlockTextFeature.TB_LABEL_SET_SHORT[m_label_index];
    new StringGraphicObject(bb.getBoundingBoxUpperLeftX(),
                            bb.getBoundingBoxUpperLeftY(),
                            displayText).view();

    if (bb != null && bb.bboxIsValid()) {
      bb.view(0, getOrientation() == Geometry.HORIZONTAL ? s.green : s.magenta);
    }
    return this;
  } // show()


  /**
   * Give a string representation for the feature vector
   */
  private String getFeatureVectorText() {
    // Display the feature
    String feature_string = new String("  ( ");
    for (int ifs = 0; ifs < m_text_feature_vector.length; ifs++) {
      Util.truncateFloatString(m_text_feature_vector[ifs], 2);
      feature_string = feature_string.concat(Util.truncateFloatString(m_text_feature_vector[ifs], 2));
      feature_string = feature_string.concat("  ");
    }
    feature_string = feature_string.concat(" )");

    return feature_string;
  } // getFeatureVectorText()


  /**
   * Incorporate the field's title and number into its
   * feature vector.
   *
   * @param title  The matching score is assigned to the TBT_INDEX slot
   * @param number The matching score is assigned to the TBN_INDEX slot.
   */
  public void matchWithTitleAndNumber(final String title, final String number) {
    // Only this column's text is lowercased; title and number are matched as given.
    String text = new String(getText().toLowerCase());

    final float tb_number = TitleBlockTextFeature.stringMatching(text, number);
    this.m_text_feature_vector[TitleBlockTextFeature.TBN_INDEX] = tb_number;

    final float tb_title = TitleBlockTextFeature.stringMatching(text, title);
    this.m_text_feature_vector[TitleBlockTextFeature.TBT_INDEX] = tb_title;
  } // matchWithTitleAndNumber


  /**
   * Set the matching score against title for the given feature.
   */
  public void setMatchingScore(final String title, final int feature_index) {
    // feature_index must lie in 0..3, the length of m_text_feature_vector.
    String text = new String(getText().toLowerCase());

    final float tb_number = TitleBlockTextFeature.stringMatching(text, title);
    this.m_text_feature_vector[feature_index] = tb_number;
  } // setMatchingScore


  /**
   * Get the classified label.
   *
   * @return Classified label
   */
  public int getLabel() {
    return this.m_label_index;
  }


  public void setLabel(final int label) {
    this.m_label_index = label;
  }


  /**
   * Get the best feature for index
   */
  public float[] getBestMatchingFeature(final int index) {
    // Null when nothing is stored for index. The int is boxed to Integer, the same key type used
    // by addTextFeatureValueToHashTable. The caller gets the stored array itself, not a copy.
    final float[] feature = (float[])m_best_text_feautes.get(index);
    return feature;
  }


  /**
   * copy the line information from argument
   */
  public void copy(final TextColumn tc) {
    // Plain assignments, so object fields are shared with tc. Label, feature vectors and alignment
    // counts are left untouched.
    m_bbox = tc.m_bbox;
    m_support_lines = tc.m_support_lines;
    m_text_height_mean = tc.m_text_height_mean;
    m_text_height_stdev = tc.m_text_height_stdev;
    m_line_spacing_mean = tc.m_line_spacing_mean;
    m_line_spacing_stdev = tc.m_line_spacing_stdev;
  }

  /**
   * Returns 0 when there are no text lines. Otherwise returns the value at the fullest bin of the
   * smoothed histogram of line widths.
   */
  public float getMedianLineWidth() {
    final DList lines = this.getTextLines();
    if (lines==null)
      return 0.0f;
    BoundingBox bb1;
     Vector vt = new Vector();
     for (Enumeration it = lines.elements(); it.hasMoreElements();) {
       final TextLine tl = (TextLine)it.nextElement();
       bb1 = tl.getBoundingBox();
       vt.add(new Float(bb1.getWidth()));
     }
     Histogram1d hist = new Histogram1d(vt,10,10000.0f);
     hist.simpleSmoothHistogram();
     int index1 = hist.findIndexWithMaxDistribution();
     float median_value = hist.getValue(index1);
     return median_value;
  }


  //////////////////////////////////////////////
  //
  // Internal Class
  //
  //////////////////////////////////////////////

  /**
   * TextFeatureScoreComparater internal class.
   */
  public static class TextFeatureScoreComparater implements BinaryPredicate {

    int field = 0;

    /**
     * Constructor
     *
     * @param feature_index  Index of the feature to compare
     */
    public TextFeatureScoreComparater(final int feature_index) {
      field = feature_index;
    }

    /**
     * Compare the two text columns by the selected feature score.
     *
     * @return true if the score of the first text column is greater than the second.
     */
    @Override
    public boolean execute(final Object o1, final Object o2) {
      // True only for a strictly greater score, so as a sort predicate it puts higher scores
      // first. Equal scores compare false both ways.
      double s1 = 0.0, s2 = 0.0;
      final TitleBlockTextColumn rufc1 = (TitleBlockTextColumn)o1;
      final TitleBlockTextColumn rufc2 = (TitleBlockTextColumn)o2;

      s1 = rufc1.m_text_feature_vector[field];
      s2 = rufc2.m_text_feature_vector[field];

      if (s1 > s2) return true;

      return false;
    }

  } // class TextFeatureScoreComparater


  /**
   * Store a copy of the current feature vector under the given index,
   * unless one is already stored.
   */
  public void addTextFeatureValueToHashTable(final int table_index) {
    // store the beset matching title into hash table
    if (!m_best_text_feautes.containsKey(table_index))
      m_best_text_feautes.put(table_index, m_text_feature_vector.clone());
  }


  /**
   * Merge two text columns into one.
   * Merging strategy :
   * If two lines overlap horizontally by more than half, then form
   * a new text line and delete the original ones from the DList.
   */
  public static TitleBlockTextColumn mergeTCs(final TitleBlockTextColumn dttc1, final TitleBlockTextColumn dttc2) {
    // Lines of both columns are pooled and ordered. Each line that overlaps its predecessor
    // horizontally by more than half is merged into that predecessor.
    DList txtlines1 = dttc1.getTextLines();
    DList txtlines2 = dttc2.getTextLines();

    final DList txtlines = Util.setUnion(txtlines1, txtlines2);
    Sorting.sort(txtlines, new RufConcreteObject.HorizontalObjComparator());

    TextLine tl_merged;
    TextLine tl_prev = null;
    for (DListIterator it = txtlines.begin(); it.hasMoreElements();) {
      final TextLine tl = (TextLine)it.nextElement();
      if (tl_prev != null && (BoundingBox.figureHorizOverlapProportion(tl.getBoundingBox(),
                                                                                   tl_prev.getBoundingBox())) > 0.5) {
        tl_merged = TextLine.mergeTextLines(tl_prev, tl);
        txtlines.remove(tl);
        txtlines.remove(tl_prev);
        // The merged line goes in at the iterator position, replacing the two lines just removed.
        txtlines.insert(it, tl_merged);
        tl_prev = tl_merged;
      }
      else {
        tl_prev = tl;
      }
    }

    // The result carries only the text lines. Label, feature vector and linked objects start at
    // their defaults.
    final TitleBlockTextColumn dttc = new TitleBlockTextColumn();
    dttc.addSupportTextLines(txtlines);

    return dttc;
  } // mergeTCs(TitleBlockTextColumn, TitleBlockTextColumn)


  /**
   * Get the part of the dynamic text columns whose label equals the input
   * label.
   *
   * @param  tcs        The DList of dynamic text columns will be used for
   *                    subsetting.
   * @param  tbn_index  The label to select.
   * @return            DList of dynamic text coumns based on the given
   *                    TitleBlockTextFeature.
   */
  public static DList getTitleBlockTextColumnsLabledAs(final DList tcs, final int tbn_index) {
    // Keeps input order and returns an empty list when nothing matches. Every element of tcs must
    // be a TitleBlockTextColumn.
    final DList dntcs = new DList();
    for (Enumeration it = tcs.elements(); it.hasMoreElements();) {
      final TitleBlockTextColumn tc = (TitleBlockTextColumn)it.nextElement();
      if (tc.getLabel() == tbn_index)
        dntcs.add(tc);
    }

    return dntcs;
  } // getTitleBlockTextColumnsLabledAs(DList, int)

  /**
   * Copy the alignment informaiton from argument
   */
  public void setAlignmentCount(final TextColumn tc) {
    // Only the three alignment counts are copied.
    m_center_alignment_count = tc.m_center_alignment_count;
    m_right_alignment_count = tc.m_right_alignment_count;
    m_left_alignment_count = tc.m_left_alignment_count;
  }
} // class TitleBlockTextColumn
