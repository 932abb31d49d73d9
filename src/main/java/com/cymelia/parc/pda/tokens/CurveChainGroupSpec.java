/*
 * Picks, by the configured qualified-partners function name, which single-partner search a
 * SimpleEndToken runs for this curve chain spec, passing the reflexive flag only to the
 * unambiguous-alignment search.
 */
package com.cymelia.parc.pda.tokens;

import com.cymelia.parc.pda.util.DebugOutput;

public class CurveChainGroupSpec extends DipoleChainGroupSpec {


  public RufObject dispatchFindQualifiedPartnersFunction_SingleResult(RufObject token)  {
    boolean tell_tracing_link_functions = com.cymelia.parc.pda.tokens.ChainGroup.tell_chain_grouping;

    if(m_str_qualified_partners_function ==  "UnambiguousAlignmentTracing_ReturnQualifiedPartnersFunction") {
      return ((SimpleEndToken)token).findUnambiguousEndLinkPartner(this, m_reflexive_p, tell_tracing_link_functions);
    } else if (m_str_qualified_partners_function ==  "SingleUnambiguousLink_ReturnQualifiedPartnersFunction") {
      return ((SimpleEndToken)token).returnFirstLinkPartner(this, tell_tracing_link_functions);
    } else {
      // Any other name is logged and yields null, so callers must handle a null partner.
      DebugOutput.println("unknown qualified_partners_function " + m_str_qualified_partners_function + " in GroupSpec dispatchSingleResultQualifiedPartnersFunction");
      return null;
    }
  }



}
