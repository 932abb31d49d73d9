/*
 * Pairs a reference object's box with the functional role it locates. It also keeps three offset
 * vertices and a search box. The constructor starts all three vertices at (0, 0), so their getters
 * return a zero vertex, not null, until a setter replaces them. m_search_bbox has no accessor and
 * stays null unless assigned directly.
 */
package com.cymelia.parc.pda.formsparsing.model;

import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.IBoundingBox;
import com.cymelia.parc.pda.geometry.Vertex;

/**
 *  used to define a graphic indicator of data -
 * a localizer pairs a data
 * region with a known image object 
 */

public class ImageObjectLocalizer {
	/**
	 * Both arguments are stored as given, without null checks or copying.
	 */
	public ImageObjectLocalizer(IBoundingBox reference_object, IFunctionalRole subject_ifr) {
		m_reference_object = reference_object;
		m_subject_ifr = subject_ifr;
		m_vector_source_relative_xy = new Vertex(0.0f, 0.0f);
		m_vector_dest_relative_xy = new Vertex(0.0f, 0.0f);
		m_vector = new Vertex(0.0f, 0.0f);
	}
	
	public IBoundingBox getReferenceObject() {
		return m_reference_object;
	}
	
	public IFunctionalRole getSubjectIFR() {
		return m_subject_ifr;
	}
	
	public Vertex getVector() {
		return m_vector;
	}
	public void setVector(Vertex vector) {
		m_vector = vector;
	}
	public Vertex getVectorSourceRelativeXY() {
		return m_vector_source_relative_xy;
	}
	public void setVectorSourceRelativeXY(Vertex vector) {
		m_vector_source_relative_xy = vector;
	}
	
	public Vertex getVectorDestRelativeXY() {
		return m_vector_dest_relative_xy;
	}
	public void setVectorDestRelativeXY(Vertex vector) {
		m_vector_dest_relative_xy = vector;
	}
	
	public IBoundingBox  	m_reference_object;
	public IFunctionalRole	m_subject_ifr;
	public Vertex				m_vector_source_relative_xy;
	public Vertex				m_vector_dest_relative_xy;
	/**
	 * m_vector is kept separately from the two relative points and is set independently of them.
	 */
	public Vertex				m_vector;
	public BoundingBox				m_search_bbox;
	
}
