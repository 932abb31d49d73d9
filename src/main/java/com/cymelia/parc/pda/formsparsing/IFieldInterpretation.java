/*
 * Contract for a field interpretation: it links to its owning page interpretation and its
 * reference field model, gives the field's names and its map from roles to fillments, and builds
 * an XML records string at a given indent.
 */
package com.cymelia.parc.pda.formsparsing;

import com.cymelia.parc.pda.formsparsing.model.IFieldModel;
import com.cymelia.parc.pda.formsparsing.model.IFunctionalRole;
import com.cymelia.parc.pda.ppd.IPPDRoot;

import java.util.HashMap;

/**
	This interface specifies the basic requirements for
	any field interpreter (aka data field)
*/

public interface IFieldInterpretation extends IPPDRoot
{
	   
   public PageInterpretation getOwningPageInterpretation ();
 
    
   public IFieldModel getReferenceFieldModel ();
    
    
   public String getFieldName ();
    
	
	public String getStandardFieldName ();
	
	public HashMap<IFunctionalRole, RoleFillment> getRoleMappings ();
    
    public String construct_WebDE_FormatXMLRecordsString (int indent);

}
