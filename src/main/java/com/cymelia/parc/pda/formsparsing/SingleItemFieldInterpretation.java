package com.cymelia.parc.pda.formsparsing;

import com.cymelia.parc.pda.formsparsing.model.BaseFieldModel;
import com.cymelia.parc.pda.formsparsing.model.IFieldModel;
import com.cymelia.parc.pda.formsparsing.model.IFunctionalRole;
import com.cymelia.parc.pda.formsparsing.model.SingleItemFieldModel;
import com.cymelia.parc.pda.formsparsing.model.TextValueFunctionalRole;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.LineSegment;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.tokens.EmptyPlaceholderToken;
import com.cymelia.parc.pda.tokens.ITextField;
import com.cymelia.parc.pda.tokens.RufConcreteObject;
import com.cymelia.parc.pda.util.Util;
import com.cymelia.parc.pda.viewer.GraphicsViewerInternal;
import com.cymelia.parc.pda.viewer.Viewer;
import com.cymelia.parc.pda.viewer.exception.ViewingException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
* A SingleItemFieldInterpretation is an implementation of IFieldInterpretation
* which is for single-item fields.
**/
public class SingleItemFieldInterpretation extends BaseFieldInterpretation
{
	
	
/**
 * The bounding box comes from the text value role's field region when the model is a
 * SingleItemFieldModel with a TextValueFunctionalRole and that region is non-null. Otherwise it
 * comes from the field model's own box.
 */
public SingleItemFieldInterpretation(PageInterpretation owning_page_interpretation,
					                     IFieldModel reference_field_model)
{
   super(owning_page_interpretation, reference_field_model);

   // we will keep the bounding box of the text part if there is one

    if (reference_field_model instanceof SingleItemFieldModel) {
      SingleItemFieldModel sifm = (SingleItemFieldModel) reference_field_model; 
	   IFunctionalRole data_value_fr = sifm.getDataValueFunctionalRole();
		
		// KLUGE: Expected subclasses
		if (data_value_fr instanceof TextValueFunctionalRole) {
		   TextValueFunctionalRole tvfr = (TextValueFunctionalRole) data_value_fr; 
		   // set the bounding box...
		   m_bbox = tvfr.getFieldRegionBBox();
		}
   }

   // Default: use the bounding box of the field model
   if (m_bbox == null) {
      // Every model that reaches this fallback must be a BaseFieldModel, or this cast throws
      // ClassCastException.
      m_bbox = ((BaseFieldModel) reference_field_model).getBoundingBox();
 	}
   
}



// Draw self at a particular perspective.
@Override
public Object drawSelf(Viewer viewer, long l_perspective, long l_mode) 
{


	
   // Draw order is: the data object for the viewer's session, then the field model in blue, then
   // four orange lines from the model's corners to the object's corners. Only ViewingException is
   // caught, so the casts below still throw for other model or role types.
   try {	
	   BoundingBox df_bb;
	   df_bb = null;
	
	      IFieldModel ifield_model = getReferenceFieldModel();
	   
	   SingleItemFieldModel sifm = (SingleItemFieldModel) ifield_model; 
	   TextValueFunctionalRole tvfr = (TextValueFunctionalRole) sifm.getDataValueFunctionalRole();

	      // get data object
	      HashMap<IFunctionalRole, RoleFillment> role_fillment_hm = getRoleMappings();
	      RoleFillment role_fillment = role_fillment_hm.get(tvfr);
	      RufConcreteObject dv_rco = null;
	      

      // The perspective selects which session's observation is shown. With no fillment for the
      // role, no data object is drawn and no lines follow.
      String preferred_session_string = GraphicsViewerInternal.mapPerspectiveToSessionIDString(l_perspective);
	   if (role_fillment != null) {
	   	
	      dv_rco = role_fillment.getDataObjectForSessionID(preferred_session_string);
	   }
	
	   // KLUGE: data value FR's always map to ITF!
	   if (dv_rco != null) {
	      dv_rco.view(4194304L, l_mode);
	      
	   }
	   
	  
      // v1: always do this
	   if (ifield_model != null) {

			
			// First draw the field model
			df_bb = ((BaseFieldModel)ifield_model).getBoundingBox();
		
			// With no model box, return before the lines, because they need its corners.
			if (df_bb == null) {
         	return this;
   		}
   		
   		viewer.view((PPDRoot)ifield_model, 0L, GraphicsViewerInternal.sm_l_blue);
	   }
	   // Now draw the	equivalents. 
	   // KLUGE: Currently, when observations are ITF's, and only when observations are ITF's.
	   // Do nothing when no observed data
	   if ((dv_rco != null) && (ifield_model != null)) {
      
	      // This is now the data object...the data value fr data found...
   		if (! (dv_rco instanceof EmptyPlaceholderToken)) {
	   		// Now draw the line entities...
	   		// Need:
	   		// (1) bbox of df
	   		// (2) location of the data object
	   		BoundingBox itf_bb = dv_rco.getBoundingBox();
	   		// Skip data objects of (nearly) zero width
	   		if (itf_bb.getWidth() > .01) {
		   		// Now construct the lines connecting corresponding corners...
					LineSegment ls_ul = new LineSegment(df_bb.getUL_X(), df_bb.getUL_Y(), itf_bb.getUL_X(), itf_bb.getUL_Y());
					// Each line joins a model corner to the same corner of the object. Empty
					// placeholders and objects of width .01 or less get no lines.
					LineSegment ls_ur = new LineSegment(df_bb.getLR_X(), df_bb.getUL_Y(), itf_bb.getLR_X(), itf_bb.getUL_Y());
					LineSegment ls_ll = new LineSegment(df_bb.getUL_X(), df_bb.getLR_Y(), itf_bb.getUL_X(), itf_bb.getLR_Y());
					LineSegment ls_lr = new LineSegment(df_bb.getLR_X(), df_bb.getLR_Y(), itf_bb.getLR_X(), itf_bb.getLR_Y());

					// Draw them
					viewer.view(ls_ul, 0L, GraphicsViewerInternal.sm_l_orange);
					viewer.view(ls_ur, 0L, GraphicsViewerInternal.sm_l_orange);
					viewer.view(ls_ll, 0L, GraphicsViewerInternal.sm_l_orange);
					viewer.view(ls_lr, 0L, GraphicsViewerInternal.sm_l_orange);
					
	   		
			   }


   		}
		}
   }
   catch (ViewingException ve) {
   }
   // A ViewingException stops drawing at that point. Whatever was already drawn stays, and this is
   // returned.
   return this;
}



/***
* This is the SingleItemFieldInterpretation version ...
**/
@Override
public String construct_WebDE_FormatXMLRecordsString(int indent)
{
  

   // Writes one Field element with one Revision per observed link, in list order. Only the first
   // role fillment for this field name is used, and each data object must be an ITextField or the
   // cast throws. With indent 2, Field is at 2 spaces, Revision at 4 and the object's own XML at
   // 6.
   String this_field_name = getFieldName();

	// These lines contain the tag
   String final_string = new String(Util.getNSpacesString(indent)
                                   + "<Field Name=\"" + this_field_name + "\">\n");
   
    // All observations for this field (session id's)
    RoleFillment role_fillment = getRoleMappings(this_field_name).get(0);
    ArrayList<ObservedDataLink> observed_data_links = role_fillment.getObservedDataOptionLinks();
    Iterator<ObservedDataLink> observed_data_link_iterator = observed_data_links.iterator();
    while (observed_data_link_iterator.hasNext()) {
    	ObservedDataLink observed_data_link = observed_data_link_iterator.next();
    	String this_status = observed_data_link.getStatus();
       RufConcreteObject itf_data_object = observed_data_link.getDataObject();
       String text_value = Util.cleanupStringForHTML(((ITextField) itf_data_object).getText());
        // Create the string 
       String this_revision_string = new String(Util.getNSpacesString(indent+2)
                               + "<Revision Status=\"" + this_status + "\" Value=\"" + 
                               text_value + "\">\n");
      // The object's XML is nested inside its Revision, two spaces deeper than the Revision tag.
      String this_rco_xml_string = itf_data_object.constructXMLString(indent + 4);
      this_revision_string += this_rco_xml_string;
      this_revision_string += Util.getNSpacesString(indent+2) + "</Revision>\n";
      final_string += this_revision_string;
    }
    
    // END OF FIELD
    final_string += Util.getNSpacesString(indent) + "</Field>\n";

   return final_string;
}


}
