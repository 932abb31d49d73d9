package com.cymelia.parc.pda.tokens;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.util.DebugOutput;

import java.io.Serializable;

/** A GroupSpec is the abstract DataObject used to code the core content of a Group.
 */

public abstract class GroupSpec implements Serializable {

    /**
     * Link type, partner-function name and parameter name are plain strings; the setters do not
     * check them.
     */
    String m_str_link_type;

    String m_str_qualified_partners_function;

    String m_str_link_parameter_name;

    /** if true, then a bigger score is better, otherwise a smaller one is */

    boolean m_score_is_merit_p;

    	  public void setLinkType( String str_link_type ) { m_str_link_type = str_link_type; }

	  public String getLinkType() { return( m_str_link_type ); }

    	  public void setLinkParameterName( String str_link_parameter_name ) { m_str_link_parameter_name = str_link_parameter_name; }

	  public String getLinkParameterName() { return( m_str_link_parameter_name ); }

    	  public void setQualifiedPartnersFunction( String qualified_partners_function_name )
    	           { m_str_qualified_partners_function = qualified_partners_function_name; }

    	  public String getQualifiedPartnersFunction() { return( m_str_qualified_partners_function ); }

	  public boolean getScoreIsMerit_p() { return( m_score_is_merit_p ); }

	  public void setScoreIsMerit_p( boolean merit_p ) { m_score_is_merit_p = merit_p; }

    /** Dispatch using m_str_qualified_partners_function to form a unique set
     * of qualified partners, as defined in the GroupSpec. The base class only
     * reports that it does no dispatching.
     * @returns just one object 
     */

    public RufObject dispatchFindQualifiedPartnersFunction_SingleResult( RufObject token )
    {
	// Callers get null here and must handle it; subclasses are expected to dispatch on
	// m_str_qualified_partners_function.
	DebugOutput.println( "the base class GroupSpec does not do any dispatching to QualifiedPartners functions" );
	return( null );
    }


    /** Dispatch using m_str_qualified_partners_function to form all possible sets
     * of qualified partners, as defined in the GroupSpec. The base class only
     * reports that it does no dispatching.
     * @returns a DList  of Group's  
     */

    public DList dispatchFindQualifiedPartnersFunction_MultipleResult( RufObject token )
    {
	DebugOutput.println
	   ( "the base class GroupSpec does not do any dispatching to QualifiedPartners functions" );
	// The base class returns null rather than an empty DList.
	return( null );
    }


}
