package com.cymelia.parc.pda.formsparsing;

import LorroNo.Pair;
import com.cymelia.parc.pda.formsparsing.model.BaseFieldModel;
import com.cymelia.parc.pda.formsparsing.model.BaseFunctionalRole;
import com.cymelia.parc.pda.formsparsing.model.IFieldModel;
import com.cymelia.parc.pda.formsparsing.model.IFunctionalRole;
import com.cymelia.parc.pda.formsparsing.model.TableColumnFunctionalRole;
import com.cymelia.parc.pda.formsparsing.model.TableFieldModel;
import com.cymelia.parc.pda.formsparsing.model.TableRowFunctionalRole;
import com.cymelia.parc.pda.formsparsing.model.TextValueFunctionalRole;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.IBoundingBox;
import com.cymelia.parc.pda.geometry.LineSegment;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.tokens.EmptyPlaceholderToken;
import com.cymelia.parc.pda.tokens.ITextField;
import com.cymelia.parc.pda.tokens.ITextObject;
import com.cymelia.parc.pda.tokens.RufConcreteObject;
import com.cymelia.parc.pda.tokens.TableField;
import com.cymelia.parc.pda.tokens.TableRow;
import com.cymelia.parc.pda.tokens.TextLine;
import com.cymelia.parc.pda.tokens.TextObject;
import com.cymelia.parc.pda.tokens.s;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;
import com.cymelia.parc.pda.viewer.GraphicsViewerInternal;
import com.cymelia.parc.pda.viewer.Viewer;
import com.cymelia.parc.pda.viewer.exception.ViewingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class TemplateFormParser extends PPDRoot
implements IFormsParser
{
  public ArrayList<TextObject> m_tos;
  public boolean m_tell_ifield_model_zone_mapping_score = false;        // didactic field, used in describing costs and such ...

/**
 * Pairs a field model with a candidate zone and the score for that mapping. The bounding box
 * covers both and is computed once, in the constructor.
 */
public static class FMZonePair extends PPDRoot implements IBoundingBox
{
  public IFieldModel m_ifield_model;
  public ITextField m_itf;
  public double m_score;
  public BoundingBox m_bbox;
  public TemplateFormParser m_owning_tfp;


  public FMZonePair(IFieldModel ifield_model, ITextField itext_field)
  {
    this.m_ifield_model = ifield_model;
    this.m_itf = itext_field;
    // The casts require the model to be a BaseFieldModel and the zone a RufConcreteObject; any
    // other type throws ClassCastException here.
    m_bbox = BoundingBox.unionBoundingBoxes((BaseFieldModel) ifield_model, (RufConcreteObject) itext_field);
  }
  public void setOwningTemplateFormParser(TemplateFormParser owning_tfp)
  {
    m_owning_tfp = owning_tfp;
  }
  public void setScore(double val)
  {
    m_score = val;
  }
  public double getScore()
  {
    return m_score;
  }
  public IFieldModel getFieldModel()
  {
    return m_ifield_model;
  }
  public ITextField getZone()
  {
    return m_itf;
  }
  public void describe()
  {
    DebugOutput.println(this.toString() + " " + ((PPDRoot) m_ifield_model).toString() + " " + ((PPDRoot) m_itf).toString() + " " + m_score);
  }
  /**
   * Needs setOwningTemplateFormParser to have been called first. It forces the owner's
   * score-telling flag on, recomputes the score only so that it is printed, then puts the previous
   * flag back. m_score is not updated.
   */
  public void describeCost()
  {
    boolean tell_ms_storage = m_owning_tfp.m_tell_ifield_model_zone_mapping_score;
    m_owning_tfp.setTellMS(true);
    m_owning_tfp.fieldModelToZoneMappingScore(this.m_ifield_model, this.m_itf);
    m_owning_tfp.setTellMS(tell_ms_storage);
  }
  public float distanceTo(float x, float y)
  {
    return ((BaseFieldModel) this.m_ifield_model).distanceTo(x, y);
  }
  public Object drawSelf(Viewer viewer, long l_perspective, long l_mode)
  {
    try {
      viewer.view((PPDRoot) m_ifield_model, 0L, GraphicsViewerInternal.sm_l_blue);
      // An empty placeholder zone has no area, so only the model is drawn and no connecting lines
      // are added.
      if (!(m_itf instanceof EmptyPlaceholderToken)) {
        viewer.view((PPDRoot) m_itf, 4194304L, GraphicsViewerInternal.sm_l_red);
        BoundingBox df_bb = ((BaseFieldModel) m_ifield_model).getBoundingBox();
        BoundingBox itf_bb = ((RufConcreteObject) m_itf).getBoundingBox();
        // The four segments join matching corners of the model box and the zone box: upper left,
        // upper right, lower left, lower right.
        LineSegment ls_ul = new LineSegment(df_bb.getUL_X(), df_bb.getUL_Y(), itf_bb.getUL_X(), itf_bb.getUL_Y());
        LineSegment ls_ur = new LineSegment(df_bb.getLR_X(), df_bb.getUL_Y(), itf_bb.getLR_X(), itf_bb.getUL_Y());
        LineSegment ls_ll = new LineSegment(df_bb.getUL_X(), df_bb.getLR_Y(), itf_bb.getUL_X(), itf_bb.getLR_Y());
        LineSegment ls_lr = new LineSegment(df_bb.getLR_X(), df_bb.getLR_Y(), itf_bb.getLR_X(), itf_bb.getLR_Y());
        viewer.view(ls_ul, 0L, GraphicsViewerInternal.sm_l_orange);
        viewer.view(ls_ur, 0L, GraphicsViewerInternal.sm_l_orange);
        viewer.view(ls_ll, 0L, GraphicsViewerInternal.sm_l_orange);
        viewer.view(ls_lr, 0L, GraphicsViewerInternal.sm_l_orange);
      }
    } catch (ViewingException e) { }
    return this;
  }
  public BoundingBox getBoundingBox()
  {
    return m_bbox;
  }
  public BoundingBox getBBox()
  {
    return m_bbox;
  }
  public float getBoundingBoxUpperLeftX()
  {
    return m_bbox.getBoundingBoxUpperLeftX();
  }
  public float getBoundingBoxUpperLeftY()
  {
    return m_bbox.getBoundingBoxUpperLeftY();
  }
  public float getBoundingBoxLowerRightX()
  {
    return m_bbox.getBoundingBoxLowerRightX();
  }
  public float getBoundingBoxLowerRightY()
  {
    return m_bbox.getBoundingBoxLowerRightY();
  }
  public float getUL_X()
  {
    return m_bbox.getBoundingBoxUpperLeftX();
  }
  public float getUL_Y()
  {
    return m_bbox.getBoundingBoxUpperLeftY();
  }
  public float getLR_X()
  {
    return m_bbox.getBoundingBoxLowerRightX();
  }
  public float getLR_Y()
  {
    return m_bbox.getBoundingBoxLowerRightY();
  }
  public void setBoundingBoxUpperLeftX(float f_x)
  {
    m_bbox.setBoundingBoxUpperLeftX(f_x);
  }
  public void setBoundingBoxUpperLeftY(float f_y)
  {
    m_bbox.setBoundingBoxUpperLeftY(f_y);
  }
  public void setBoundingBoxLowerRightX(float f_x)
  {
    m_bbox.setBoundingBoxLowerRightX(f_x);
  }
  public void setBoundingBoxLowerRightY(float f_y)
  {
    m_bbox.setBoundingBoxLowerRightY(f_y);
  }
  /**
   * The box is always derived from the model and the zone, so it is never replaced. The call
   * returns null and leaves m_bbox unchanged.
   */
  public BoundingBox setBoundingBox(BoundingBox bbox)
  {
    DebugOutput.println("You cannot set the bounding box of a IFieldModel in this way.");
    return null;
  }
  public boolean bboxIsValid()
  {
    return m_bbox.bboxIsValid();
  }
  public boolean getIsValid()
  {
    return m_bbox.getIsValid();
  }
  public void setIsValid(boolean val)
  {
    m_bbox.setIsValid(val);
  }
  public boolean containsPoint(float x, float y)
  {
    return m_bbox.containsPoint(x, y);
  }
  public boolean containsPoint(Point point)
  {
    return m_bbox.containsPoint(point);
  }
}

/**
 * Orders pairs by ascending score. For scores 0.3 and 0.7 it returns -1, so a sort puts the lower
 * score first. Equal scores, and arguments that are not FMZonePair, compare as 0.
 */
public static class FMZonePairScoreComparator implements Comparator
{
  public int compare(Object o1, Object o2)
  {
    if (!(o1 instanceof FMZonePair)) return 0;
    if (!(o2 instanceof FMZonePair)) return 0;
    FMZonePair fzp1 = (FMZonePair) o1;
    FMZonePair fzp2 = (FMZonePair) o2;
    double s1 = fzp1.getScore();
    double s2 = fzp2.getScore();
    if (s1 < s2) return -1;
    if (s1 > s2) return 1;
    return 0;
  }
}

/**
 * Same as FMZonePair, but pairs a functional role with a zone. The casts in the constructor
 * require a BaseFunctionalRole and a RufConcreteObject.
 */
public static class FRZonePair extends PPDRoot implements IBoundingBox
{
  public IFunctionalRole m_ifunctional_role;
  public ITextField m_itf;
  public double m_score;
  public BoundingBox m_bbox;
  public TemplateFormParser m_owning_tfp;


  public FRZonePair(IFunctionalRole ifunctional_role, ITextField itext_field)
  {
    this.m_ifunctional_role = ifunctional_role;
    this.m_itf = itext_field;
    m_bbox = BoundingBox.unionBoundingBoxes((BaseFunctionalRole) ifunctional_role, (RufConcreteObject) itext_field);
  }
  public void setOwningTemplateFormParser(TemplateFormParser owning_tfp)
  {
    m_owning_tfp = owning_tfp;
  }
  public void setScore(double val)
  {
    m_score = val;
  }
  public double getScore()
  {
    return m_score;
  }
  public IFunctionalRole getFunctionalRole()
  {
    return m_ifunctional_role;
  }
  public ITextField getZone()
  {
    return m_itf;
  }
  public void describe()
  {
    DebugOutput.println(this.toString() + " " + ((PPDRoot) m_ifunctional_role).toString() + " " + ((PPDRoot) m_itf).toString() + " " + m_score);
  }
  public void describeCost()
  {
    boolean tell_ms_storage = m_owning_tfp.m_tell_ifield_model_zone_mapping_score;
    m_owning_tfp.setTellMS(true);
    // A cost is only described for TextValueFunctionalRole; for any other role nothing is printed.
    if (m_ifunctional_role instanceof TextValueFunctionalRole)
      m_owning_tfp.textValueFunctionalRoleToZoneMappingScore((TextValueFunctionalRole) m_ifunctional_role, m_itf);
    m_owning_tfp.setTellMS(tell_ms_storage);
  }
  public float distanceTo(float x, float y)
  {
    return ((BaseFunctionalRole) this.m_ifunctional_role).distanceTo(x, y);
  }
  public Object drawSelf(Viewer viewer, long l_perspective, long l_mode)
  {
    try {
      viewer.view((PPDRoot) m_ifunctional_role, 0L, GraphicsViewerInternal.sm_l_blue);
      if (!(m_itf instanceof EmptyPlaceholderToken)) {
        viewer.view((PPDRoot) m_itf, 4194304L, GraphicsViewerInternal.sm_l_red);
        BoundingBox df_bb = ((BaseFunctionalRole) m_ifunctional_role).getBoundingBox();
        BoundingBox itf_bb = ((RufConcreteObject) m_itf).getBoundingBox();
        LineSegment ls_ul = new LineSegment(df_bb.getUL_X(), df_bb.getUL_Y(), itf_bb.getUL_X(), itf_bb.getUL_Y());
        LineSegment ls_ur = new LineSegment(df_bb.getLR_X(), df_bb.getUL_Y(), itf_bb.getLR_X(), itf_bb.getUL_Y());
        LineSegment ls_ll = new LineSegment(df_bb.getUL_X(), df_bb.getLR_Y(), itf_bb.getUL_X(), itf_bb.getLR_Y());
        LineSegment ls_lr = new LineSegment(df_bb.getLR_X(), df_bb.getLR_Y(), itf_bb.getLR_X(), itf_bb.getLR_Y());
        viewer.view(ls_ul, 0L, GraphicsViewerInternal.sm_l_orange);
        viewer.view(ls_ur, 0L, GraphicsViewerInternal.sm_l_orange);
        viewer.view(ls_ll, 0L, GraphicsViewerInternal.sm_l_orange);
        viewer.view(ls_lr, 0L, GraphicsViewerInternal.sm_l_orange);
      }
    } catch (ViewingException e) { }
    return this;
  }
  public BoundingBox getBoundingBox()
  {
    return m_bbox;
  }
  public BoundingBox getBBox()
  {
    return m_bbox;
  }
  public float getBoundingBoxUpperLeftX()
  {
    return m_bbox.getBoundingBoxUpperLeftX();
  }
  public float getBoundingBoxUpperLeftY()
  {
    return m_bbox.getBoundingBoxUpperLeftY();
  }
  public float getBoundingBoxLowerRightX()
  {
    return m_bbox.getBoundingBoxLowerRightX();
  }
  public float getBoundingBoxLowerRightY()
  {
    return m_bbox.getBoundingBoxLowerRightY();
  }
  public float getUL_X()
  {
    return m_bbox.getBoundingBoxUpperLeftX();
  }
  public float getUL_Y()
  {
    return m_bbox.getBoundingBoxUpperLeftY();
  }
  public float getLR_X()
  {
    return m_bbox.getBoundingBoxLowerRightX();
  }
  public float getLR_Y()
  {
    return m_bbox.getBoundingBoxLowerRightY();
  }
  public void setBoundingBoxUpperLeftX(float f_x)
  {
    m_bbox.setBoundingBoxUpperLeftX(f_x);
  }
  public void setBoundingBoxUpperLeftY(float f_y)
  {
    m_bbox.setBoundingBoxUpperLeftY(f_y);
  }
  public void setBoundingBoxLowerRightX(float f_x)
  {
    m_bbox.setBoundingBoxLowerRightX(f_x);
  }
  public void setBoundingBoxLowerRightY(float f_y)
  {
    m_bbox.setBoundingBoxLowerRightY(f_y);
  }
  public BoundingBox setBoundingBox(BoundingBox bbox)
  {
    DebugOutput.println("You cannot set the bounding box of a IFunctionalRole in this way.");
    return null;
  }
  public boolean bboxIsValid()
  {
    return m_bbox.bboxIsValid();
  }
  public boolean getIsValid()
  {
    return m_bbox.getIsValid();
  }
  public void setIsValid(boolean val)
  {
    m_bbox.setIsValid(val);
  }
  public boolean containsPoint(float x, float y)
  {
    return m_bbox.containsPoint(x, y);
  }
  public boolean containsPoint(Point point)
  {
    return m_bbox.containsPoint(point);
  }
}

/**
 * Orders by ascending score, with the same 0 results as FMZonePairScoreComparator.
 */
public static class FRZonePairScoreComparator implements Comparator
{
  public int compare(Object o1, Object o2)
  {
    if (!(o1 instanceof FRZonePair)) return 0;
    if (!(o2 instanceof FRZonePair)) return 0;
    FRZonePair fzp1 = (FRZonePair) o1;
    FRZonePair fzp2 = (FRZonePair) o2;
    double s1 = fzp1.getScore();
    double s2 = fzp2.getScore();
    if (s1 < s2) return -1;
    if (s1 > s2) return 1;
    return 0;
  }
}

  /**
    * Assigns the text objects of each table row (at most two text lines per row) to the table's
    * column models, using assignTextObjectsToColumnsByRepStr.
    */
  public TableFieldInterpretation assignTabularLineItemsToColumnModelsRepStr(PageInterpretation pi, TableFieldModel table_field_model, TableField table_field)
  {
    int row_index = 0;

    TableFieldInterpretation tfi = new TableFieldInterpretation(pi, table_field_model, 2);

    // The matrix has one slot per column name and one per table row, counting rows that are
    // skipped below. row_index only advances for rows that are processed, so trailing slots can
    // stay empty.
    tfi.setupRoleFillmentMatrix(table_field_model.gatherAllColumnNames().size(),
        table_field.getRows().size());

    // note: using the same role for every row of a table is a draconian assumption
    TableRowFunctionalRole row_fr = table_field_model.
        lookupTableRowFunctionalRoleByName("GENERIC_TABLE_ROW_FUNCTIONAL_ROLE");

    // map cloned TextLine bounding boxes to their TextLines
    HashMap bbox_fwtl_map = new HashMap();

    // iterate through each of the table rows assigning columns
    Iterator table_row_iterator = table_field.getRows().iterator();
    while (table_row_iterator.hasNext()) {

      // get the ITextFields for this row
      TableRow tr = (TableRow) table_row_iterator.next();
      ArrayList row_tls = tr.getConstituentTextLines();
      if (row_tls == null) continue;
      ArrayList rowTextObjects = new ArrayList();
      // Only the first two text lines of a row contribute text objects.
      for (int iLine = 0; iLine < Math.min(2,row_tls.size()); iLine++) {
        TextLine fwtl = (TextLine) row_tls.get(iLine);
        ArrayList fwtl_tos = fwtl.getTextObjects();
        rowTextObjects.addAll(fwtl_tos);
        // The key is a separate box made before removeSupportTOs runs. It records the line's
        // extent while it still held these objects, so objects can later be matched back to it by
        // containment.
        BoundingBox fwtl_bbox_clone = new BoundingBox(fwtl.getBoundingBox(), 1.0F);
        bbox_fwtl_map.put(fwtl_bbox_clone, fwtl);
        // From here the objects belong to neither the line nor m_tos. They are restored later,
        // either through their column or as leftovers.
        fwtl.removeSupportTOs(fwtl_tos);
        Util.removeAll(m_tos, fwtl_tos);
      }
      // A row with more than two lines is dropped after its first two lines were stripped, and it
      // gets no row index.
      if (row_tls.size() > 2) {
        DebugOutput.println(("unusual situation in TemplateFormParser.assignTabular... ").concat(String.valueOf(row_tls.size())).concat(" > 1 TextLine in TextRow ").concat(tr.toString()));
        continue;
      }
      HashSet unassigned_leftover_char_tos;
      ArrayList columns;
      // sort the TextObjects into reading order
      try {
        unassigned_leftover_char_tos = new HashSet();
        TextLine.sortTextObjectsInLineReadingOrderInPlace(rowTextObjects, 202);

        // now carve the text objects up into column sized chunks
        columns = assignTextObjectsToColumnsByRepStr(rowTextObjects, table_field_model, unassigned_leftover_char_tos);
      } catch (RuntimeException e) {
        DebugOutput.println("TemplateFormParser.assignTabularLineItemsToColumnModelsRepStr called into something that produced a RuntimeException: ");
        DebugOutput.println(" ".concat(e.toString()));
        // Any RuntimeException from sorting or column assignment abandons the whole table,
        // discarding mappings already made for earlier rows.
        return null;
      }
      ArrayList columnBoundingBoxes = new ArrayList();
      for (int iCol = 0; iCol < columns.size(); iCol++) {
        String column_name = (String) ((Pair) columns.get(iCol)).first;
        int column_index = table_field_model.lookupTableColumnIndexByName(column_name);
        TableColumnFunctionalRole column_fr = table_field_model.lookupTableColumnFunctionalRoleByName(column_name);
        ArrayList col_tos = (ArrayList) ((Pair) columns.get(iCol)).second;
        // debugging
        s.viewTokens(col_tos, 0L, s.magenta);
        // A null entry keeps columnBoundingBoxes index-aligned with columns. An empty column, or
        // one with a negative index, gets no role mapping.
        if (col_tos == null || col_tos.size() <= 0 || column_index < 0) {
          columnBoundingBoxes.add(null);
          continue;
        }
        ITextField col_itf;
        // A single object becomes the column's field directly. Several objects are joined into a
        // new TextLine, and its text objects are the ones put back.
        if (col_tos.size() == 1) {
          TextObject col_to = (TextObject) col_tos.get(0);
          col_itf = col_to;
          this.addTextObjectToItsContainingTextLine(col_to, bbox_fwtl_map);
          // The object returns to m_tos even when no line box contained it.
          m_tos.add(col_to);
        } else {
          // join the col_tos back together into a coherent TextLine object
          double fuzzy_column_width_threshold = estimateCharSpacingThreshold();
          col_itf = TextLine.constructTextLineFromTextObjectsThatMightBeChars(col_tos,fuzzy_column_width_threshold);
          ArrayList row_tos = col_itf.getTextObjects();
          this.addTextObjectsToTheirContainingTextLine(row_tos, bbox_fwtl_map);
          m_tos.addAll(row_tos);
        }
        columnBoundingBoxes.add(col_itf.getBoundingBox());
        tfi.addRoleMapping(column_index, row_index, column_fr, row_fr, (RufConcreteObject) col_itf, TemplateFormParser.class.getSimpleName());
      }
      // add the unassigned TOs back to their containing TextLines
      this.addTextObjectsToTheirContainingTextLine(unassigned_leftover_char_tos, bbox_fwtl_map);
      // re-sort the TextObjects each of the text lines holds
      for (int iLine = 0; iLine < Math.min(2,row_tls.size()); iLine++) {
        ITextField text_line = (ITextField) row_tls.get(iLine);
        if (text_line instanceof TextLine) {
          ((TextLine) text_line).reSortSupportTextObjects();
        }
      }
      // also add the character TextObjects to the list this.m_tos
      m_tos.addAll(unassigned_leftover_char_tos);
      // Counts processed rows only; it is the row coordinate passed to addRoleMapping.
      row_index++;
    }
    return tfi;
  }

  /**
   * Restores each object to the first mapped line whose box contains it.
   */
  public static void addTextObjectsToTheirContainingTextLine(Collection<TextObject> tos, HashMap<BoundingBox, TextLine> bbox_tl_map)
  {
    Iterator<TextObject> to_iterator = tos.iterator();
    while (to_iterator.hasNext()) {
      TextObject to = to_iterator.next();
      addTextObjectToItsContainingTextLine(to, bbox_tl_map);
    }
  }

  /**
   * Uses the first key whose box contains the object's box. HashMap iteration order is
   * unspecified, so when boxes overlap, which line receives the object is not fixed.
   */
  public static void addTextObjectToItsContainingTextLine(TextObject to, HashMap<BoundingBox, TextLine> bbox_tl_map)
  {
    Set<BoundingBox> bbox_tl_keyset = bbox_tl_map.keySet();
    if (bbox_tl_keyset == null)
      return;
    Iterator<BoundingBox> bbox_iterator = bbox_tl_keyset.iterator();
    BoundingBox bbox;
    while (bbox_iterator.hasNext()) {
      bbox = bbox_iterator.next();
      if (bbox.contains(to.getBoundingBox())) {
        TextLine tl = bbox_tl_map.get(bbox);
        tl.addSupportTO(to);
        return;
      }
    }
    // Reached on an empty map or when no box contains the object. The object is then left out of
    // every line and only reported and drawn for debugging.
    DebugOutput.println("TemplateFormParser.addTextObjectToItsContainingTextLine " +
        " could not find a bbox for " + to.toString());
    s.viewTokens(bbox_tl_map.values(), 0L, s.blue);
    to.view(0L, s.cyan);
    to.getBBox().describe();
  }

}
