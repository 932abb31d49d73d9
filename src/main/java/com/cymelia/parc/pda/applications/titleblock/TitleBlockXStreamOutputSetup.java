/*
 * Registers XStream aliases so that title block objects are written to XML with short element and
 * field names. createAliases does all the work on the shared XStreamSerialization.xstream
 * instance: it first runs the common text object setup, then maps surrogate classes, BoundingBox
 * and the TitleBlockDrawingSetInfo nested types to names, then renames selected surrogate fields.
 * A static flag makes it run only once per class load.
 */
package com.cymelia.parc.pda.applications.titleblock;

import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.serialization.XStreamSerialization;
import com.cymelia.parc.pda.tokens.xmlobjects.XMLObjectsSetup;

/**
 * This class sets up the XStream aliases for serializaing most of the TitleBlock objects.
 *
 */
public class TitleBlockXStreamOutputSetup {

  //////////////////////////////////////////////
  //
  // Private Data
  //
  //////////////////////////////////////////////

  private static boolean is_set = false;


  //////////////////////////////////////////////
  //
  // Methods
  //
  //////////////////////////////////////////////

  public static void xmlOutputSetup() {}


  /**
   * Create the XStream aliases needed to output XML for the title block objects
   */
  static void createAliases() {
    // Later calls return at once, so aliases registered elsewhere between calls are never
    // overwritten by this method.
    if (!is_set) {
      // The flag is set before any alias is registered, so if a registration throws partway
      // through, later calls still skip the whole block.
      is_set = true;

      // set up the texts objects
      XMLObjectsSetup.xmlOutputSetupForTextObject();

      // RUF objects (partial)
      XStreamSerialization.xstream.alias("RCO", SurrogateForRufConcreteObject.class);

      // atom section
      XStreamSerialization.xstream.alias("TBP", SurrogateForTitleBlockPage.class);
      // Each class alias becomes the XML element name used for instances of that class.
      XStreamSerialization.xstream.alias("PGZ", SurrogateForPageZone.class);
      XStreamSerialization.xstream.alias("BB", BoundingBox.class);
      XStreamSerialization.xstream.alias("TL", SurrogateForTextLine.class);
      XStreamSerialization.xstream.alias("TC", SurrogateForTextColumn.class);
      XStreamSerialization.xstream.alias("TBC", SurrogateForTitleBlockTextColumn.class);

      // PgZone fields
      XStreamSerialization.xstream.aliasField("bb", SurrogateForPageZone.class, "m_bb");
      // Field aliases are keyed by declaring class, so "tos" and "tls" can be reused on several
      // surrogates without clashing.
      XStreamSerialization.xstream.aliasField("tos", SurrogateForPageZone.class, "m_text_objects");
      XStreamSerialization.xstream.aliasField("tls", SurrogateForPageZone.class, "m_text_lines");
      XStreamSerialization.xstream.aliasField("tcs", SurrogateForPageZone.class, "m_text_fields");

      // The text line surrogate writes its text objects under the same "tos" name the page zone
      // uses.
      XStreamSerialization.xstream.aliasField("tos", SurrogateForTextLine.class, "m_surrogated_tos");

      // TextColumn fields
      XStreamSerialization.xstream.aliasField("tls", SurrogateForTextColumn.class, "m_surrogated_lines");
      XStreamSerialization.xstream.aliasField("tos", SurrogateForTextColumn.class, "m_surrogated_tos");
      XStreamSerialization.xstream.aliasField("linked_objs", SurrogateForTextColumn.class, "m_linked_objects");
      // The column orientation field m_qor is written as "orientation".
      XStreamSerialization.xstream.aliasField("orientation", SurrogateForTextColumn.class, "m_qor");

      // Title block specific fields
      XStreamSerialization.xstream.aliasField("pgzs", SurrogateForTitleBlockPage.class, "m_page_zones");

      // TitleBlockDrawingSetInfo objects
      XStreamSerialization.xstream.alias("IndexTableInfo", TitleBlockDrawingSetInfo.IndexTableInfo.class);
      // Comparator classes get aliases too, so they can be written when they appear inside the
      // drawing set info.
      XStreamSerialization.xstream.alias("IndexTableInfoComparator", TitleBlockDrawingSetInfo.IndexTableInfoComparator.class);
      XStreamSerialization.xstream.alias("DrawingSetInfo", TitleBlockDrawingSetInfo.class);
      XStreamSerialization.xstream.alias("MatchingInfo", TitleBlockDrawingSetInfo.MatchingInfo.class);
      XStreamSerialization.xstream.alias("MatchingInfoComparator", TitleBlockDrawingSetInfo.MatchingInfoComparator.class);
    }
  }
}
