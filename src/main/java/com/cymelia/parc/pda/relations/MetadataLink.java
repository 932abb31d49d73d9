package com.cymelia.parc.pda.relations;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.tokens.MetadataObject;
import com.cymelia.parc.pda.tokens.RufObject;
import com.cymelia.parc.pda.util.DebugOutput;

/**
 * Each constructor fills only one target: m_link_to_token for the single-object forms,
 * m_link_to_token_dlist for the list form.
 */
public class MetadataLink extends UnidirectionalLink {
  DList m_link_to_token_dlist;
  static final long serialVersionUID = -3622877365177196163L;
  
  public MetadataLink (RufObject from_ro, MetadataObject to_mdo) {
    m_subject = from_ro;
    m_link_to_token = to_mdo;
  } // end constructor
  
  public MetadataLink (RufObject from_ro, DList to_md_token_list) {
    m_subject = from_ro;
    m_link_to_token_dlist = to_md_token_list;
  } // end constructor
  
  public MetadataLink (MetadataObject from_mdo, RufObject to_ro) {
    m_subject = from_mdo;
    m_link_to_token = to_ro;
  } // end constructor

  // ------------- gettor methods
  
  public DList getLinkToTokens () {
    // Returns null unless this link was built with the DList constructor.
    return m_link_to_token_dlist;
  } // end gettor
  
  // ------------- I/O methods

  public void print () {
    // print and describe write the same line, reading the single target m_link_to_token, or
    // the list when no single target was set.
    DebugOutput.println (" MetatdataLink "+toString()
                         +" from "+ m_subject.toString() 
                         +" to "+ (m_link_to_token != null ? m_link_to_token : m_link_to_token_dlist));
  }
  public void describe () {
    DebugOutput.println (" MetatdataLink "+toString()
                         +" from "+ m_subject.toString() 
                         +" to "+ (m_link_to_token != null ? m_link_to_token : m_link_to_token_dlist));
  }
}
