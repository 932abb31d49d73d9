/*
 * Records how data objects fill the functional roles of one field model, as part of a
 * PageInterpretation. Each role maps to a single RoleFillment, which the first addRoleMapping for
 * that role creates and which then collects every further option added for it. Reads either
 * flatten those fillments into data objects or pick one by session id: an exact id, or the
 * greatest id when "latest" is asked for, with the preferred session taken from the owning page. A
 * bounding box, set separately after construction, backs the IBoundingBox methods and distanceTo,
 * while drawSelf draws the field model's own box instead.
 */
package com.cymelia.parc.pda.formsparsing;

import com.cymelia.parc.pda.formsparsing.model.BaseFieldModel;
import com.cymelia.parc.pda.formsparsing.model.IFieldModel;
import com.cymelia.parc.pda.formsparsing.model.IFunctionalRole;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.IBoundingBox;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.tokens.ITextField;
import com.cymelia.parc.pda.tokens.RufConcreteObject;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;
import com.cymelia.parc.pda.viewer.GraphicsViewerInternal;
import com.cymelia.parc.pda.viewer.Viewer;
import com.cymelia.parc.pda.viewer.exception.ViewingException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public abstract class BaseFieldInterpretation extends PPDRoot implements IFieldInterpretation, IBoundingBox
{
    

	/**
	 * m_bbox is not set here, so setBBox or setBoundingBox must be called before any bounding-box
	 * method or distanceTo is used.
	 */
	public BaseFieldInterpretation (
										PageInterpretation owning_page_interpretation,
										IFieldModel reference_field_model)
    {
    	this.m_owning_page_interpretation = owning_page_interpretation;
    	this.m_reference_field_model = reference_field_model;
    	this.m_role_mappings = new HashMap <IFunctionalRole, RoleFillment> ();
    }

	public void describe ()
	{
		// The data object count comes from getDataObjects(), which concatenates the options of
		// every role, so an object that fills several roles is counted once per role.
		DebugOutput.println (	this.toString() + " " +
							this.getFieldName() +
							" model: " + m_reference_field_model.toString() + ",  " +
							this.getDataObjects().size() + " role observed data objects in " + 
							this.getRoleMappings().size() + " functional roles");
	}

	public PageInterpretation getOwningPageInterpretation ()
	{
		return m_owning_page_interpretation;
	}


	public IFieldModel getReferenceFieldModel ()
	{
		return m_reference_field_model;
	}
	

    public String getFieldName ()
    {
    	return m_reference_field_model.getFieldName();
    }
    
	
	public String getStandardFieldName ()
	{
		return m_reference_field_model.getStandardFieldName();
	}

	
	/**
	 * Returns the live map, not a copy, so a caller that changes it changes this interpretation.
	 */
	public HashMap<IFunctionalRole, RoleFillment> getRoleMappings ()
	{
		return this.m_role_mappings;
	}

    
    public RoleFillment getRoleMappings (IFunctionalRole functional_role)
    {
    	return this.m_role_mappings.get(functional_role);
    }
    
    
	/**
	 * Scans every role and keeps those whose getFRName() equals the argument. Several roles
	 * sharing one name all appear, and an unknown name gives an empty list. equals is called on
	 * the argument, so it must not be null.
	 */
	public ArrayList<RoleFillment> getRoleMappings (String fr_name_string)
	{
        ArrayList<RoleFillment> rf_list = new ArrayList<RoleFillment> ();
		Iterator<IFunctionalRole> keyset_iterator = this.m_role_mappings.keySet().iterator();

        while (keyset_iterator.hasNext())
		{
            IFunctionalRole ifr = keyset_iterator.next();
			if (fr_name_string.equals(ifr.getFRName()))
			{
				RoleFillment role_fillment = this.m_role_mappings.get(ifr);
				rf_list.add(role_fillment);
			}
		}
		
		return rf_list;
	}
    
    
    /**
     * Every addRoleMapping overload follows one pattern: fetch the role's RoleFillment, or create
     * and register one, then add the object with whatever score, status and session id were
     * passed. Repeated calls for one role therefore accumulate options in the same fillment.
     */
    public void addRoleMapping (IFunctionalRole functional_role, RufConcreteObject data_object)
    {
    	RoleFillment role_fillment = this.m_role_mappings.get(functional_role);
    	if (role_fillment == null)
    	{
    		role_fillment = new RoleFillment(this, functional_role);
    		m_role_mappings.put(functional_role, role_fillment);
    	}
    	role_fillment.addDataObjectOption(data_object);
    }
    
    
	public void addRoleMapping (IFunctionalRole functional_role, ITextField itf_data_object)
    {
    	RoleFillment role_fillment = this.m_role_mappings.get(functional_role);
    	if (role_fillment == null)
    	{
    		role_fillment = new RoleFillment(this, functional_role);
    		m_role_mappings.put(functional_role, role_fillment);
    	}
    	// The text field is cast to RufConcreteObject, so the object passed must also be one, or a
    	// ClassCastException is thrown.
    	role_fillment.addDataObjectOption((RufConcreteObject) itf_data_object);
    }
	
	
    public void addRoleMapping (IFunctionalRole functional_role, RufConcreteObject data_object, double score)
    {
    	RoleFillment role_fillment = this.m_role_mappings.get(functional_role);
    	if (role_fillment == null)
    	{
    		role_fillment = new RoleFillment(this, functional_role);
    		m_role_mappings.put(functional_role, role_fillment);
    	}
    	role_fillment.addDataObjectOption(data_object, score);
    }
    
    
    public void addRoleMapping (IFunctionalRole functional_role, RufConcreteObject data_object, String status)
    {
    	RoleFillment role_fillment = this.m_role_mappings.get(functional_role);
    	if (role_fillment == null)
    	{
    		role_fillment = new RoleFillment(this, functional_role);
    		m_role_mappings.put(functional_role, role_fillment);
    	}
    	role_fillment.addDataObjectOption(data_object, status);
    }
    
    
    public void addRoleMapping (IFunctionalRole functional_role, RufConcreteObject data_object, String status, String sessionid)
    {
    	RoleFillment role_fillment = this.m_role_mappings.get(functional_role);
    	if (role_fillment == null)
    	{
    		role_fillment = new RoleFillment(this, functional_role);
    		m_role_mappings.put(functional_role, role_fillment);
    	}
    	role_fillment.addDataObjectOption(data_object, status, sessionid);
    }
    
    
    public void addRoleMapping (IFunctionalRole functional_role, RufConcreteObject data_object, double score, String status)
    {
    	RoleFillment role_fillment = this.m_role_mappings.get(functional_role);
    	if (role_fillment == null)
    	{
    		role_fillment = new RoleFillment(this, functional_role);
    		m_role_mappings.put(functional_role, role_fillment);
    	}
    	role_fillment.addDataObjectOption(data_object, score, status);
    }
    
    
    public void addRoleMapping (IFunctionalRole functional_role, RufConcreteObject data_object, double score, String status, String sessionid)
    {
    	RoleFillment role_fillment = this.m_role_mappings.get(functional_role);
    	if (role_fillment == null)
    	{
    		role_fillment = new RoleFillment(this, functional_role);
    		m_role_mappings.put(functional_role, role_fillment);
    	}
    	role_fillment.addDataObjectOption(data_object, score, status, sessionid);
    }
    
    
	/**
	 * Returns the map's key set view, so it follows later role additions, and removing a key from
	 * it removes that mapping.
	 */
	public Set<IFunctionalRole> getFRs()
	{
		ArrayList<IFunctionalRole> fr_list = new ArrayList<IFunctionalRole>();
		
		HashMap<IFunctionalRole, RoleFillment> role_mappings_hm = this.getRoleMappings();
		return role_mappings_hm.keySet();
	}
	

	/**
	 * Options are concatenated in HashMap iteration order, which is not guaranteed, so the
	 * position of an object in the result is not stable across roles.
	 */
	public ArrayList<RufConcreteObject> getDataObjects ()
    {
    	ArrayList<RufConcreteObject> data_object_list = new ArrayList<RufConcreteObject>();
		
		HashMap<IFunctionalRole, RoleFillment> role_mappings_hm = this.getRoleMappings();
		Collection role_fillments = role_mappings_hm.values();
		Iterator<RoleFillment> role_fillment_iterator = role_fillments.iterator();
		while (role_fillment_iterator.hasNext())
		{
			RoleFillment role_fillment = role_fillment_iterator.next();
			
			ArrayList<RufConcreteObject> this_data_object_list = role_fillment.getDataObjectOptions();
			
			data_object_list.addAll(this_data_object_list);
		}
		
        return data_object_list;
    }
    
    
	/**
	 * Only the first RoleFillment the map's iterator yields is searched; with more than one role,
	 * the others are ignored.
	 */
	public RufConcreteObject getDataObjectForSessionID (String preferred_sessionid)
    {
    	ArrayList<RufConcreteObject> data_object_list = new ArrayList<RufConcreteObject>();
		
		String best_sessionid = "";
		RufConcreteObject rco = null;
		
		HashMap<IFunctionalRole, RoleFillment> role_mappings_hm = this.getRoleMappings();
		Collection role_fillments = role_mappings_hm.values();
		// With no roles at all, the result is null.
		if (role_fillments.size() == 0)
		{
			return null;
		}
		Iterator<RoleFillment> role_fillment_iterator = role_fillments.iterator();
		
		// We only currently handle the single data object for ... case!!!!
		RoleFillment role_fillment = role_fillment_iterator.next();
		
		ArrayList<ObservedDataLink> odls = role_fillment.getObservedDataOptionLinks();
		
		Iterator<ObservedDataLink> odl_iterator = odls.iterator();

		while (odl_iterator.hasNext())
		{
			ObservedDataLink odl = odl_iterator.next ();
			String sessionid = odl.getSessionID();
			// An exact session id match wins at once and ends the scan.
			if (preferred_sessionid.equals(sessionid))
			{
				rco = odl.getDataObject();
				break;
			}
			else if (preferred_sessionid.equals("latest"))
			{
				// For "latest", the greatest id by String.compareTo is kept, and ids are compared
				// character by character. Between "s10" and "s2", the object for "s2" is returned,
				// because '2' sorts after '1'.
				if (best_sessionid.equals(""))
				{
					best_sessionid = sessionid;
					rco = odl.getDataObject();
				}
				else if (sessionid.compareTo(best_sessionid) > 0)
				{
					best_sessionid = sessionid;
					rco = odl.getDataObject();
				}
			}

		}
		
        // Null when the fillment has no links, or when no link matched and the request was not
        // "latest".
        return rco;
	}
    
    
	public String getDataObjectValueForSessionID (String preferred_sessionid)
	{
		String itf_text = "";
		
		RufConcreteObject rco = this.getDataObjectForSessionID (preferred_sessionid);
		
		// instanceof is false for null, so a missing object, or one that is not a text field,
		// yields the empty string.
		if (rco instanceof ITextField)
		{
			ITextField itf = (ITextField) rco;
			itf_text = itf.getText();
			itf_text = Util.cleanupStringForHTML (itf_text);
		}
	
		return itf_text;
	}
    
    
	public RufConcreteObject getPreferredDataObject ()
    {
    	// determine preferred session from parent page interpretation and use it
    	// to get a preferred data object match for the field interpretation
    	
    	String preferred_sessionid = this.m_owning_page_interpretation.getPreferredSessionID();
		// Whatever session the page reports is passed straight through, so the page can ask for
		// "latest" or for one exact session.
		return this.getDataObjectForSessionID (preferred_sessionid);
    }
    
    
	public String getPreferredDataObjectValue ()
	{
    	// determine preferred session from parent page interpretation and use it
    	// to get a preferred data object match for the field interpretation
    	String preferred_sessionid = this.m_owning_page_interpretation.getPreferredSessionID();
		return this.getDataObjectValueForSessionID (preferred_sessionid);
	}
    
    
	public RufConcreteObject getFirstDataObject ()
    {
    	ArrayList<RufConcreteObject> data_object_options = this.getDataObjects();
    	// getDataObjects never returns null, so only the empty check matters here; which object
    	// comes first depends on map iteration order.
    	if (data_object_options == null || data_object_options.isEmpty())
    	{
    		return null;
    	}
    	return data_object_options.get (0);
    }
    
    
	public String getFirstDataObjectValue ()
	{
		String itf_text = "";
		
		RufConcreteObject rco = this.getFirstDataObject();
		
		if (rco instanceof ITextField)
		{
			ITextField itf = (ITextField) rco;
			itf_text = itf.getText();
			itf_text = Util.cleanupStringForHTML (itf_text);
		}
	
		return itf_text;
	}
    
    
	public float distanceTo (float i_x, float i_y)
	{
		// The distance is measured to the centre of m_bbox, not to its nearest edge.
		Point bbox_center = this.getBBox().getCenter();
		float dist = Geometry.twoPointDistance (i_x, i_y, bbox_center.getXf(), bbox_center.getYf());
		return dist;
	}
	
	
	/**
	 * The base version only logs and returns an empty string.
	 */
	public String construct_WebDE_FormatXMLRecordsString (int indent)
	{
		DebugOutput.println (" construct_WebDE_FormatXMLRecordsString not implemented for " + this.toString());
		return "";
	}
	
	
	////////////////////////////////////////////////////////////
	//  IBoundingBox methods
	////////////////////////////////////////////////////////////
	
	public float getBoundingBoxUpperLeftX(){
		return m_bbox.getBoundingBoxUpperLeftX();
	}
	
	public float getBoundingBoxUpperLeftY(){
		return m_bbox.getBoundingBoxUpperLeftY();
	}

	public float getBoundingBoxLowerRightX(){
		return m_bbox.getBoundingBoxLowerRightX();
	}
	
	public float getBoundingBoxLowerRightY(){
		return m_bbox.getBoundingBoxLowerRightY();
	}
	
	/**
	 * Short aliases for the four corner getters above.
	 */
	public float getUL_X(){
    	return m_bbox.getBoundingBoxUpperLeftX();
    }
	
	public float getUL_Y(){
    	return m_bbox.getBoundingBoxUpperLeftY();
    }
	
	public float getLR_X(){
    	return m_bbox.getBoundingBoxLowerRightX();
    }
	
	public float getLR_Y(){
    	return m_bbox.getBoundingBoxLowerRightY();
    }
	
	public void setBoundingBoxUpperLeftX(float f_x){
		m_bbox.setBoundingBoxUpperLeftX(f_x);
	}
	
	public void setBoundingBoxUpperLeftY(float f_y){
		m_bbox.setBoundingBoxUpperLeftY(f_y);
	}
	
	public void setBoundingBoxLowerRightX(float f_x){
		m_bbox.setBoundingBoxLowerRightX(f_x);
	}
	
	public void setBoundingBoxLowerRightY(float f_y){
		m_bbox.setBoundingBoxLowerRightY(f_y);
	}

	public BoundingBox getBoundingBox(){
		return m_bbox;
	}
	
	public BoundingBox getBBox(){
		return m_bbox;
	}

	/**
	 * Keeps the passed object itself, so later changes to it show in this interpretation.
	 */
	public void setBoundingBox  (BoundingBox bbox){
		m_bbox = bbox;
	}
	
	public void setBBox  (BoundingBox bbox){
		m_bbox = bbox;
	}
	
	public boolean bboxIsValid(){
		return m_bbox.bboxIsValid();
	}
		
	public boolean getIsValid()
	{
		return m_bbox.getIsValid();
	}
	
	public void setIsValid (boolean val)
	{
		m_bbox.setIsValid(val);
	}
	
	public boolean containsPoint (float x, float y)
	{
		return m_bbox.containsPoint (x,y);
	}
	
	public boolean containsPoint (Point point)
	{
		return m_bbox.containsPoint (point);
	}
	
    
	
	public Object drawSelf(Viewer viewer,
            long l_perspective,
            long l_mode)
	{
		GraphicsViewerInternal gvi = null;
		// A viewer that is not a GraphicsViewerInternal draws nothing, and the method still
		// returns this.
		if (!(viewer instanceof GraphicsViewerInternal))
			return this;
		gvi = (GraphicsViewerInternal)viewer;

		gvi.getGraphics();
		
		// Draws the reference field model's bounding box, not m_bbox; the cast throws
		// ClassCastException if the model is not a BaseFieldModel.
		BaseFieldModel bfm = (BaseFieldModel)this.getReferenceFieldModel();
		
		BoundingBox bbox = bfm.getBoundingBox();
		// A model without a box is skipped without any message.
		if (bbox == null)
			return this;
		
		try
		{
			gvi.view(bbox, l_perspective, l_mode);
		}
		catch(ViewingException e)
		{
			// A failed view is logged, and the method still returns this.
			DebugOutput.println(	this.toString() + " DataField.drawSelf exception " + e.toString());
		}
		
		
		return this;
	}
	
	
	
	/**
	 * These fields are public, so other code can replace them without the setters; m_role_mappings
	 * is the map that every role method reads and writes.
	 */
	public PageInterpretation m_owning_page_interpretation;
	public IFieldModel m_reference_field_model;
	public HashMap <IFunctionalRole, RoleFillment> m_role_mappings;
    
    public BoundingBox m_bbox;
	
}
