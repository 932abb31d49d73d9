/*
 * Holds the settings for grouping dipoles into chains: a parameter value threshold, a ratio
 * threshold and a reflexive flag, plus the link type and parameter name inherited from GroupSpec
 * that describe prints. Its dispatch method turns the configured partner-function name into a call
 * on a SimpleEndToken that returns one partner or null.
 */
package com.cymelia.parc.pda.tokens;

import com.cymelia.parc.pda.util.DebugOutput;

public class DipoleChainGroupSpec extends GroupSpec {
  float m_parameter_value_threshold;
  float m_parameter_ratio_threshold;

  /**
   * Starts false, and it is handed only to findUnambiguousEndLinkPartner, not to
   * returnFirstLinkPartner.
   */
  boolean m_reflexive_p = false;

  public void describe() {
    DebugOutput.println("DipoleChainGroupSpec "+toString()+" str_link_type: " + m_str_link_type + " link_parameter_name: " + m_str_link_parameter_name + " parameter_value_threshold: " + m_parameter_value_threshold + " parameter_ratio_threshold: " + m_parameter_ratio_threshold);
  }

  public void setParameterValueThreshold(float parameter_value_threshold) {
    m_parameter_value_threshold = parameter_value_threshold;
  }

  public float getParameterValueThreshold() {
    return m_parameter_value_threshold;
  }

  public void setParameterRatioThreshold(float parameter_ratio_threshold) {
    m_parameter_ratio_threshold = parameter_ratio_threshold;
  }

  public float getParameterRatioThreshold() {
    return m_parameter_ratio_threshold;
  }

  public void setReflexive_p(boolean reflexive_p) {
    m_reflexive_p = reflexive_p;
  }

  public boolean getReflexive_p() {
    return m_reflexive_p;
  }



  /**
   * The token must be a SimpleEndToken for either known name, since the cast fails otherwise; an
   * unknown name is logged and returns null without touching the token.
   */
  public RufObject dispatchFindQualifiedPartnersFunction_SingleResult(RufObject token)  {
    boolean tell_tracing_link_functions = com.cymelia.parc.pda.tokens.ChainGroup.tell_chain_grouping;

    if(m_str_qualified_partners_function ==  "UnambiguousAlignmentTracing_ReturnQualifiedPartnersFunction") {
      return ((SimpleEndToken)token).findUnambiguousEndLinkPartner(this, m_reflexive_p, tell_tracing_link_functions);
    } else if (m_str_qualified_partners_function ==  "SingleUnambiguousLink_ReturnQualifiedPartnersFunction") {
      return ((SimpleEndToken)token).returnFirstLinkPartner(this, tell_tracing_link_functions);
    } else {
      DebugOutput.println("unknown qualified_partners_function " + m_str_qualified_partners_function + " in GroupSpec dispatchSingleResultQualifiedPartnersFunction");
      return null;
    }
  }




}
