package com.cymelia.parc.pda.applications.titleblock;

import com.cymelia.parc.pda.tokens.TextLine;
import com.cymelia.parc.pda.util.Util;

/**
 * Sub-class of TextLine
 */
public class TitleBlockTextLine extends TextLine
{
  //////////////////////////////////////////////
  //
  // Data
  //
  //////////////////////////////////////////////

  // data structure for storing atom information, these are should have and must have objects.
  public float[] m_text_shouldhave_feature_vector = new float[4];
  /**
   * Like the should-have vector, slots are addressed by the TitleBlockTextFeature *_INDEX
   * constants, so four entries are needed.
   */
  public float[] m_text_musthave_feature_vector = new float[4];
  public float[] m_text_feature_vector = new float[4];
  // data structure for storing matching score
  public float m_matching_score;
  public int label_index = 4;


  //////////////////////////////////////////////
  //
  // Public Methods
  //
  //////////////////////////////////////////////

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
  }


  /**
   * Calculate the feature vectors using the given indicators, then store them into
   * the should-have and must-have feature vectors.
   */
  public void calculateTextFeature() {
    // Empty text leaves every score at its previous value, which is 0 for a new line.
    String ocr_text_string = getText();

    if (ocr_text_string.length() > 0) {
      // calculate the features for should have field for TB title identifier.
      float score = TitleBlockTextFeature.calculateTextFeature(ocr_text_string,
                                                               TitleBlockTextFeature.m_title_indicator_should_have,
                                                               null,
                                                               TitleBlockTextFeature.MAXNAME_IDLENGTH);
      // Should-have scores pass only the should-have word list; the must-have block below passes
      // only the must-have list. Each field uses its own maximum length.
      m_text_shouldhave_feature_vector[TitleBlockTextFeature.TBTI_INDEX] = score;

      // calculate the features for should have field for TB title
      score = TitleBlockTextFeature.calculateTextFeature(ocr_text_string,
                                                         TitleBlockTextFeature.m_title_should_have,
                                                         null,
                                                         TitleBlockTextFeature.MAXNAMELENGTH);
      m_text_shouldhave_feature_vector[TitleBlockTextFeature.TBT_INDEX] = score;

      // calculate the features for should have field for TB number identifier
      score = TitleBlockTextFeature.calculateTextFeature(ocr_text_string,
                                                         TitleBlockTextFeature.m_number_indicator_should_have,
                                                         null,
                                                         TitleBlockTextFeature.MAXNUMBER_IDLENGTH);
      m_text_shouldhave_feature_vector[TitleBlockTextFeature.TBNI_INDEX] = score;

      // calculate the features for should have field for TB number
      score = TitleBlockTextFeature.calculateEditDistanceByRegularExpression(ocr_text_string,
                                                                             TitleBlockTextFeature.m_numberPattern, 
                                                                             TitleBlockTextFeature.MAXNUMBERLENGTH);
      // The number score ignores both word lists and uses the regular expression. The same call
      // fills TBN_INDEX in both vectors, so the two slots always match.
      m_text_shouldhave_feature_vector[TitleBlockTextFeature.TBN_INDEX] = score;

      // calculate the  features for must have field for  TB title identifier.
      score = TitleBlockTextFeature.calculateTextFeature(ocr_text_string,
                                                         null,
                                                         TitleBlockTextFeature.m_title_indicator_must_have,
                                                         TitleBlockTextFeature.MAXNAME_IDLENGTH);
      m_text_musthave_feature_vector[TitleBlockTextFeature.TBTI_INDEX] = score;

      // calculate the  features for must have field for  TB title
      score = TitleBlockTextFeature.calculateTextFeature(ocr_text_string,
                                                         null,
                                                         TitleBlockTextFeature.m_title_must_have,
                                                         TitleBlockTextFeature.MAXNAMELENGTH);
      m_text_musthave_feature_vector[TitleBlockTextFeature.TBT_INDEX] = score;

      // calculate the  features for  must have field for   TB number identifier
      score = TitleBlockTextFeature.calculateTextFeature(ocr_text_string,
                                                         null,
                                                         TitleBlockTextFeature.m_number_indicator_must_have,
                                                         TitleBlockTextFeature.MAXNUMBER_IDLENGTH);
      m_text_musthave_feature_vector[TitleBlockTextFeature.TBNI_INDEX] = score;

      // calculate the  features for  must have field for  TB number
      score = TitleBlockTextFeature.calculateEditDistanceByRegularExpression(ocr_text_string,
                                                                             TitleBlockTextFeature.m_numberPattern, 
                                                                             TitleBlockTextFeature.MAXNUMBERLENGTH);
      m_text_musthave_feature_vector[TitleBlockTextFeature.TBN_INDEX] = score;
    }
  }
} // class TitleBlockTextLine
