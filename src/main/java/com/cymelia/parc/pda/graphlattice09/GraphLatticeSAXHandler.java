/*
 * Holds state for a SAX handler built on DefaultHandler: lists of objects to display, current tag,
 * text and metadata strings, id and metadata tables, a color, font strings, a current point, a
 * text position and a DOM document.
 */
package com.cymelia.parc.pda.graphlattice09;

import com.objectspace.jgl.DList;

import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Document;
import org.xml.sax.helpers.DefaultHandler;

/**
 * GraphLatticeSAXHandler.java
 *
 * 
 */
public class GraphLatticeSAXHandler extends DefaultHandler {

  // shapes
  Vector m_objectsToDisplay;

  DList m_dl_objects;
  
  String m_group_type;
  
  DList m_current_ro_metadata_objects;

  String m_current_text;
  String m_current_metadata_text;
  String m_current_tag;
  String m_current_use_id;
  String m_file_parent_path;
  String m_metadata_type;

  String m_current_id_str;
  String m_current_tsbo_id_str;
  
  String m_color;
  /**
   * Starts as "Black"; every other field starts null or zero.
   */
  String m_default_color = "Black";
  
  String[] fontInfos;

  float[] m_currentPoint;
  
  Hashtable m_metadata;
  Hashtable m_id_mapping;

  float m_x_text;
  float m_y_text;
  
  Document m_doc; 
  
}
