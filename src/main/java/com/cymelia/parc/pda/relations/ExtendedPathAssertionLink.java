package com.cymelia.parc.pda.relations;

import com.cymelia.parc.pda.tokens.SimpleEndToken;
import com.cymelia.parc.pda.util.DebugOutput;

/** An Extended Path Assertion Link joins a token to a PPD token.*/
public class ExtendedPathAssertionLink extends UnidirectionalLink {
  /**
   * Changing this value makes previously serialized links of this class fail to deserialize.
   */
  static final long serialVersionUID = -4053842346966650058L;

  /** 
   * Constructor.  Creates an extended path assertion link.
   
      @param subject															The token that asserts the other token as an extended PPD.
      @param link_to_token																The PPD token to which this link leads.

	*/
  public ExtendedPathAssertionLink(SimpleEndToken subject, SimpleEndToken link_to_token)
  {
    // Neither token is checked for null here, but describe() calls toString() on both, so both
    // must be set before it runs.
    m_subject = subject;
    m_link_to_token = link_to_token;
  }

  public void describe()
	{
	  DebugOutput.println (toString () + " from " + m_subject.toString () + 
		   " to " + m_link_to_token.toString ());
	}
}
