package com.cymelia.parc.pda.formsparsing;

import com.cymelia.parc.pda.formsparsing.model.IFunctionalRole;
import com.cymelia.parc.pda.formsparsing.model.TableColumnFunctionalRole;
import com.cymelia.parc.pda.formsparsing.model.TableRowFunctionalRole;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.tokens.ITextField;
import com.cymelia.parc.pda.tokens.RufConcreteObject;
import com.cymelia.parc.pda.tokens.graphicObjects.StringGraphicObject;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.util.ArrayList;
import java.util.Iterator;

/**
* An object of class RoleFillment expresses the filling of a particular RUF
* functional role within a particular field interpretation, with respect to
* a data object or set of data objects. The latter set is the attribute
* m_observed_data_option_links. This list contains several observed data objects
* from different sessions, which are both represented in the value of this
* list and in the data structure to which this list is attached.
* This class supports, therefore, both the representation of parts of posteriors,
* and of the session data.
**/
public class RoleFillment extends PPDRoot
{

/**
 * The fields are public, so the getters and setters below are not the only way these values
 * change.
 */
public IFieldInterpretation m_owning_field_interpretation;

public IFunctionalRole m_functional_role;

// list of observed data
// ObservedDataLink
// keeps track of obs. data object and session ID
public ArrayList<ObservedDataLink> m_observed_data_option_links;


// Two attributes. If this RoleFillment represents a table row & column
// simultaneously (intersection of row & column), then both functional
// roles will be non-null, and the string accessed by drawSelf will be
// the string derived as an intersection. If this is a header of a column,
// or the label for a column, then m_row_functional_role will be null and
// the string accessed by drawSelf will be the derivation of a headline.
// Similarly, if rows are involved but columns are not, then the row
// label or derived string will be for the left column (non or 1-st)
public TableColumnFunctionalRole m_column_functional_role;
public TableRowFunctionalRole m_row_functional_role;



/**
 * Builds a fillment with no observed data. getFirstDataObjectOption then returns null, and
 * getDataObjectForSessionID returns null for any session ID.
 */
public RoleFillment(IFieldInterpretation owning_field_interpretation,
                         IFunctionalRole functional_role)
{
   m_owning_field_interpretation = owning_field_interpretation;
   m_functional_role = functional_role;
   
   m_observed_data_option_links = new ArrayList<ObservedDataLink>();
   
}


public RoleFillment(IFieldInterpretation owning_field_interpretation,
                         IFunctionalRole functional_role,
                         RufConcreteObject data_object)
{
   m_owning_field_interpretation = owning_field_interpretation;
   m_functional_role = functional_role;
   
   m_observed_data_option_links = new ArrayList<ObservedDataLink>();
   ObservedDataLink odl = new ObservedDataLink(this, data_object);
   m_observed_data_option_links.add(odl);
   
}


public RoleFillment(IFieldInterpretation owning_field_interpretation,
                         IFunctionalRole functional_role,
                         ITextField itf_data_object)
{
   
   m_owning_field_interpretation = owning_field_interpretation;
   m_functional_role = functional_role;
   m_observed_data_option_links = new ArrayList<ObservedDataLink>();
   
   // The text field must also be a RufConcreteObject. Otherwise this cast throws
   // ClassCastException and no link is added.
   ObservedDataLink odl = new ObservedDataLink(this, (RufConcreteObject)itf_data_object);
   m_observed_data_option_links.add(odl);

}


public RoleFillment(IFieldInterpretation owning_field_interpretation,
                         IFunctionalRole functional_role,
                         RufConcreteObject data_object,
                         String status)
{
   m_owning_field_interpretation = owning_field_interpretation;
   m_functional_role = functional_role;
   
   m_observed_data_option_links = new ArrayList<ObservedDataLink>();
   ObservedDataLink odl = new ObservedDataLink(this, data_object, status);
   m_observed_data_option_links.add(odl);

}


public RoleFillment(IFieldInterpretation owning_field_interpretation,
                         IFunctionalRole functional_role,
                         String text_data) 
{
   m_owning_field_interpretation = owning_field_interpretation;
   m_functional_role = functional_role;
   
   // Auto-create a ITextField
   StringGraphicObject sgo = new StringGraphicObject(10.0f,10.0f,text_data,15.0f);
   
   // Raw text is wrapped in a new StringGraphicObject. Every text constructor and
   // addDataObjectOption(String) pass the same fixed arguments, so these objects differ only in
   // their text.
   m_observed_data_option_links = new ArrayList<ObservedDataLink>();
   ObservedDataLink odl = new ObservedDataLink(this, sgo);
   m_observed_data_option_links.add(odl);

}



public RoleFillment(IFieldInterpretation owning_field_interpretation,
                         IFunctionalRole functional_role,
                         String text_data,
                         String status)
{
   m_owning_field_interpretation = owning_field_interpretation;
   m_functional_role = functional_role;
   
   // Auto-create a ITextField
   StringGraphicObject sgo = new StringGraphicObject(10.0f,10.0f,text_data,15.0f);
   
   m_observed_data_option_links = new ArrayList<ObservedDataLink>();
   ObservedDataLink odl = new ObservedDataLink(this, sgo, status);
   m_observed_data_option_links.add(odl);

}


// Constructor for table RoleFillments
// Columns headers, etc. will be missing data object values 
//   AND: a RoleFillment of this type will be used to represent
// arbitrary table cells
/**
* there are row(s), and columns with and without headers,
* more than one, to the left and right, and in between.
**/
public RoleFillment(IFieldInterpretation owning_field_interpretation,
                          TableColumnFunctionalRole table_column_functional_role,
                          TableRowFunctionalRole table_row_functional_role)
{
   // Table constructors set only the column and row roles. m_functional_role stays null, so
   // getFunctionalRole returns null for table cells, headers and labels. The non-table
   // constructors leave both table roles null.
   m_owning_field_interpretation = owning_field_interpretation;
   m_column_functional_role = table_column_functional_role;
   m_row_functional_role = table_row_functional_role;
   
   m_observed_data_option_links = new ArrayList<ObservedDataLink>();
   
}


public RoleFillment(IFieldInterpretation owning_field_interpretation,
                          TableColumnFunctionalRole table_column_functional_role,
                          TableRowFunctionalRole table_row_functional_role,
                         RufConcreteObject data_object)
{
   m_owning_field_interpretation = owning_field_interpretation;
   m_column_functional_role = table_column_functional_role;
   m_row_functional_role = table_row_functional_role;
   
   m_observed_data_option_links = new ArrayList<ObservedDataLink>();
   
   ObservedDataLink odl = new ObservedDataLink(this, data_object);
   m_observed_data_option_links.add(odl);
}



public RoleFillment(IFieldInterpretation owning_field_interpretation,
                          TableColumnFunctionalRole table_column_functional_role,
                          TableRowFunctionalRole table_row_functional_role,
                          ITextField itf_data_object)
{
   m_owning_field_interpretation = owning_field_interpretation;
   m_column_functional_role = table_column_functional_role;
   m_row_functional_role = table_row_functional_role;
   
   m_observed_data_option_links = new ArrayList<ObservedDataLink>();
   
   ObservedDataLink odl = new ObservedDataLink(this, (RufConcreteObject)itf_data_object);
   m_observed_data_option_links.add(odl);
   
}


public RoleFillment(IFieldInterpretation owning_field_interpretation,
                          TableColumnFunctionalRole table_column_functional_role,
                          TableRowFunctionalRole table_row_functional_role,
                          RufConcreteObject data_object,
                          String status)
{
   
   m_owning_field_interpretation = owning_field_interpretation;
   m_column_functional_role = table_column_functional_role;
   m_row_functional_role = table_row_functional_role;
   
   m_observed_data_option_links = new ArrayList<ObservedDataLink>();
   ObservedDataLink odl = new ObservedDataLink(this, data_object, status);
   m_observed_data_option_links.add(odl);
   
}



public RoleFillment(IFieldInterpretation owning_field_interpretation,
                          TableColumnFunctionalRole table_column_functional_role,
                          TableRowFunctionalRole table_row_functional_role,
                          String text_data) 
{
   m_owning_field_interpretation = owning_field_interpretation;
   m_column_functional_role = table_column_functional_role;
   m_row_functional_role = table_row_functional_role;
   
   // Auto-create a ITextField
   StringGraphicObject sgo = new StringGraphicObject(10.0f,10.0f,text_data,15.0f);
   
   m_observed_data_option_links = new ArrayList<ObservedDataLink>();
   ObservedDataLink odl = new ObservedDataLink(this, sgo);
   m_observed_data_option_links.add(odl);

}




public RoleFillment(IFieldInterpretation owning_field_interpretation,
                          TableColumnFunctionalRole table_column_functional_role,
                          TableRowFunctionalRole table_row_functional_role,
                          String text_data,
                          String status)
{
   m_owning_field_interpretation = owning_field_interpretation;
   m_column_functional_role = table_column_functional_role;
   m_row_functional_role = table_row_functional_role;
   
   // Auto-create a ITextField
   StringGraphicObject sgo = new StringGraphicObject(10.0f,10.0f,text_data,15.0f);
   
   m_observed_data_option_links = new ArrayList<ObservedDataLink>();
   ObservedDataLink odl = new ObservedDataLink(this, sgo, status);
   m_observed_data_option_links.add(odl);

}



/**
 * Returns the live list, not a copy. Adding to it or removing from it changes this fillment's
 * options.
 */
public ArrayList<ObservedDataLink> getObservedDataOptionLinks()
{
	return m_observed_data_option_links;
}


public IFieldInterpretation getOwningFieldInterpretation()
{
   return m_owning_field_interpretation;
}

public IFunctionalRole getFunctionalRole()
{
   return m_functional_role;
}

public void setColumnFunctionalRole(TableColumnFunctionalRole column_fr)
{
   m_column_functional_role = column_fr;
}


public TableColumnFunctionalRole getColumnFunctionalRole()
{
   return m_column_functional_role;
}

public void setRowFunctionalRole(TableRowFunctionalRole row_fr)
{
   m_row_functional_role = row_fr;
}


public TableRowFunctionalRole getRowFunctionalRole()
{
   return m_row_functional_role;
}


@Override
public void describe()
{
   
   String fr_string;
   // Only the column role is printed, so row-only and non-table fillments show the null marker.
   if (m_column_functional_role != null) {
      fr_string = m_column_functional_role.toString();
   }
   else {
      fr_string = "(m_column_functional_role=null)";
   }
   
   DebugOutput.println(toString() + " FR: " + fr_string + " " + m_observed_data_option_links.size() + " data options");
   
   // do the data object options
   ArrayList<RufConcreteObject> data_object_options = getDataObjectOptions();
   Iterator<RufConcreteObject> rco_iterator = data_object_options.iterator();
   while (rco_iterator.hasNext()) {
      RufConcreteObject rco = rco_iterator.next();
      // Handle ITextField's (could be others)
      String rco_text_string;
      // Only ITextField options have text to show. Every other object prints "(no text)".
      if (rco instanceof ITextField) {
         ITextField itf = (ITextField) rco;
         rco_text_string = itf.getText();
      }
      else {
         rco_text_string = "(no text)";
      }
      DebugOutput.println(rco.toString() + " " + rco_text_string);
   }
   
  
}


public void addDataObjectOption(RufConcreteObject data_object)
{
   ObservedDataLink odl = new ObservedDataLink(this, data_object);
   m_observed_data_option_links.add(odl);
}


public void addDataObjectOption(RufConcreteObject data_object, String status)
{
   ObservedDataLink odl = new ObservedDataLink(this, data_object, status);
   m_observed_data_option_links.add(odl);
}


public void addDataObjectOption(RufConcreteObject data_object, String status, String sessionid)
{
   ObservedDataLink odl = new ObservedDataLink(this, data_object, status, sessionid);
   m_observed_data_option_links.add(odl);
}


public void addDataObjectOption(RufConcreteObject data_object, double score)
{
  ObservedDataLink odl = new ObservedDataLink(this, data_object, score);
  m_observed_data_option_links.add(odl);
   
}


public void addDataObjectOption(RufConcreteObject data_object, double score, String status)
{
   ObservedDataLink odl = new ObservedDataLink(this, data_object, score, status);
   m_observed_data_option_links.add(odl);
}


public void addDataObjectOption(RufConcreteObject data_object, double score, String status, String sessionid)
{
   ObservedDataLink odl = new ObservedDataLink(this, data_object, score, status, sessionid);
   m_observed_data_option_links.add(odl);
}


public void addDataObjectOption(String text_data)
{
   // Auto-create a ITextField
   StringGraphicObject sgo = new StringGraphicObject(10.0f,10.0f,text_data,15.0f);
   ObservedDataLink odl = new ObservedDataLink(this, sgo);
   m_observed_data_option_links.add(odl);
}


/**
 * Returns null when there are no links. Otherwise it returns the data object of the first link
 * added.
 */
public RufConcreteObject getFirstDataObjectOption()
{
   
   ArrayList<RufConcreteObject> data_object_options = getDataObjectOptions();
   if (data_object_options.size() == 0) {
      return null;
   }
   
   return data_object_options.get(0);
}


/**
 * Builds a new list on each call, in link order, and changing it does not touch the links. A link
 * whose data object is null adds a null entry.
 */
public ArrayList<RufConcreteObject> getDataObjectOptions()
{
   ArrayList<RufConcreteObject> data_object_options = new ArrayList<RufConcreteObject>();
   
   for (int i = 0; i < m_observed_data_option_links.size(); i++) {
      
      ObservedDataLink odl = m_observed_data_option_links.get(i);
      RufConcreteObject observed_data_rco = odl.getDataObject();
      data_object_options.add(observed_data_rco);
   }
   
   return data_object_options;
}



/**
 * Picks one observed data object by session ID. An exact match wins, and the first matching link
 * is returned at once. With "latest" and no exact match, the link with the greatest session ID in
 * String.compareTo order is kept. That order is lexicographic, so "9" beats "10". Any other
 * unmatched ID yields null. preferred_sessionid must be non-null, because equals is called on it.
 */
public RufConcreteObject getDataObjectForSessionID(String preferred_sessionid)
{
   RufConcreteObject rco = null;
   
   ArrayList<RufConcreteObject> data_object_options = new ArrayList<RufConcreteObject>();
   String best_sessionid = "";
   
   ArrayList<ObservedDataLink> odls = getObservedDataOptionLinks();
   
   Iterator<ObservedDataLink> odl_iterator = odls.iterator();
   while (odl_iterator.hasNext()) {
   	ObservedDataLink odl = odl_iterator.next();
   	// See if the sessionid is what we're looking for...
   	String sessionid = odl.getSessionID();
   	if (preferred_sessionid.equals(sessionid)) {
   		// yes!
   		rco = odl.getDataObject();
   		return rco;
   	}
   	else {
   		// "latest": keep the data object of the greatest session ID
   		if (preferred_sessionid.equals("latest")) {
   			// An empty best_sessionid means no candidate yet, so the first link seen is taken
   			// without comparing.
   			if (best_sessionid.equals("")) {
   				best_sessionid = sessionid;
   				rco = odl.getDataObject();
   			}
   			else {
   				// Only a strictly greater ID replaces the current best, so ties keep the earlier
   				// link.
   				if (sessionid.compareTo(best_sessionid) > 0) {
   					best_sessionid = sessionid;
      				rco = odl.getDataObject();
   				}
   			}
   		}	
   	}
   }
   
   // no exact match found...
   return rco;
}


/**
 * Returns "" when nothing is found for the session or the object is not an ITextField. Otherwise
 * it returns the text after Util.cleanupStringForHTML.
 */
public String getDataObjectValueForSessionID(String preferred_sessionid)
{
	
	String itf_text = "";
	
	RufConcreteObject rco = getDataObjectForSessionID(preferred_sessionid);

   if (rco instanceof ITextField) {
      ITextField itf = (ITextField) rco;
      itf_text = itf.getText();
      itf_text = Util.cleanupStringForHTML(itf_text);
   }
   
   return itf_text;
}

}
