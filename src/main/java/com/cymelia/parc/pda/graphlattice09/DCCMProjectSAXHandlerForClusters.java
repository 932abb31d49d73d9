/*
 * Turns a parsed project XML into clusters of ModelRectilinearJunctionDataGraph objects. The
 * constructor registers one nested deserializer per element name. A SubcategoryPacket element
 * creates an empty list under its name attribute, and each slot value handed to its setValue links
 * that doclist uid to the list. A DocList element then finds its list by uid and appends one graph
 * per value it receives. The two lookup maps are static, so all deserializers share them, and a
 * packet must be handled before the DocLists it names; getGraphLattice then packages the lists and
 * per-graph indexes into a GraphLattice.
 */
package com.cymelia.parc.pda.graphlattice09;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.serialization.BaseDeserializer;
import com.cymelia.parc.pda.serialization.PdaSAXHandler;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;

import org.xml.sax.Attributes;

/**
 * DCCMProjectSAXHandlerForClusters
 *
 */
public class DCCMProjectSAXHandlerForClusters extends PdaSAXHandler {

  DList m_current_cluster_dl = null;
  String m_current_cluster_name = null;
  /**
   * Cluster name to the DList of ModelRectilinearJunctionDataGraph objects in that cluster;
   * static, so every handler instance and every nested deserializer reads and writes the same map.
   */
  static HashMap ms_cluster_name_cluster_hm;
  /**
   * DocList uid to the cluster list that should receive that DocList's graphs; written by
   * SubcategoryPacketDeser and read by DocListDeser.
   */
  static HashMap ms_doclist_uid_cluster_hm;

  GraphLattice m_gl = null;

  /**
   * creates new DCCMProjectSAXHandlerForClusters
   */
  public DCCMProjectSAXHandlerForClusters() {
    // Both maps are replaced on each construction, so creating any handler discards the clusters
    // of an earlier parse for all instances, though a GraphLattice already built keeps its own
    // reference.
    ms_cluster_name_cluster_hm = new HashMap();
    ms_doclist_uid_cluster_hm = new HashMap();
    
    // Each call ties an XML element name to the nested deserializer class that handles it through
    // the inherited dserCtx.
    dserCtx.registerDeserializer("ClassifierStagesTree", ClassifierStagesTreeDeser.class);
    dserCtx.registerDeserializer("ClassifierStage", ClassifierStageDeser.class);
    dserCtx.registerDeserializer("DocListSlot", DocListSlotDeser.class);
    dserCtx.registerDeserializer("SubcategoryPacket", SubcategoryPacketDeser.class);
    dserCtx.registerDeserializer("DocLists", DocListsDeser.class);
   
    dserCtx.registerDeserializer("DocList", DocListDeser.class);
    dserCtx.registerDeserializer("Doc", DocDeser.class);
    
  }
  
  /**
   * Meant to be called after parsing: splits the parsed clusters into the unassigned set and the
   * ordinary list, indexes each graph by its cluster and by its cluster name, and stores all of
   * these in a new GraphLattice.
   */
  public GraphLattice getGraphLattice() {
    DList cluster_list = new DList();
    
    // create an instance of the return value
    GraphLattice gtgl = new GraphLattice();

    HashMap mrjdg_cluster_hm = new HashMap();
    HashMap mrjdg_cluster_name_hm = new HashMap();
    
    int cluster_index = 0;
   
    
    /*
     * map each MRJDG of every cluster to its cluster
     * and to the cluster's name
     */
    Iterator key_iterator = ms_cluster_name_cluster_hm.keySet().iterator();
    while (key_iterator.hasNext()) {
      String key_cluster_name = (String)key_iterator.next();
      DList cluster = (DList)ms_cluster_name_cluster_hm.get(key_cluster_name);
      // The unassigned cluster is kept out of cluster_list, but its graphs still enter both
      // per-graph maps below.
      if (key_cluster_name.equals("Cat_unassigned_images")) {
        gtgl.m_unknown_cluster_membership_mrjdgs = cluster;
      } else {
        cluster_list.add(cluster);
      }
      Enumeration cluster_iterator = cluster.elements();
      while (cluster_iterator.hasMoreElements()) {
        ModelRectilinearJunctionDataGraph mrjdg = (ModelRectilinearJunctionDataGraph)cluster_iterator.nextElement();
        // A graph found in more than one cluster keeps whichever cluster the iteration reaches
        // last; HashMap key order is unspecified.
        mrjdg_cluster_hm.put(mrjdg, cluster);
        mrjdg_cluster_name_hm.put(mrjdg, key_cluster_name);
      }
    }
    
    // remove unassigned cluster since we have a reference to it in gtgl.m_unknown_cluster_membership_mrjdgs
    ms_cluster_name_cluster_hm.remove("Cat_unassigned_images");
    
    gtgl.m_mrjdg_cluster_list = cluster_list;
    gtgl.m_mrjdg_cluster_hm = mrjdg_cluster_hm;
    // The static map itself is stored, so the lattice shares it until a new handler replaces the
    // static reference.
    gtgl.m_cluster_name_cluster_hm = ms_cluster_name_cluster_hm;
    gtgl.m_mrjdg_cluster_name_hm = mrjdg_cluster_name_hm;
    
    
    
    return gtgl;
    
  }
    
  
  /**
   * getter for list of clusters    
   */
  public HashMap getClusterList() {
    // Returns the cluster-name map, not a list.
    return ms_cluster_name_cluster_hm;
  }
   
  /**
   * ClassifierStagesTreeDeser class
   */ 
  public static class ClassifierStagesTreeDeser extends BaseDeserializer {

    /**
     * Returned by getObject; this element contributes no data, and setValue ignores its input.
     */
    String object = " ClassifierStagesTree object";
    
    /**
     * startElement
     *
     * @param namespaceURI String
     * @param sName String
     * @param qName String
     * @param attributes Attributes
     * @return void
     */
    public void startElement(java.lang.String namespaceURI, java.lang.String sName, java.lang.String qName,
                             org.xml.sax.Attributes attributes) {
      super.startElement(namespaceURI, sName, qName, attributes);
    }
    
    // setters
    public void setValue(String token, Object value) {

      
    }
    
    // getters
    public Object getObject() {

        return object;

    }
    
  }

  /**
   * ClassifierStageDeser class
   */
  public static class ClassifierStageDeser extends BaseDeserializer {
    String object = "ClassifierStage object";
    
    /**
     * startElement
     *
     * @param namespaceURI String
     * @param sName String
     * @param qName String
     * @param attributes Attributes
     * @return void
     */
    public void startElement(java.lang.String namespaceURI, java.lang.String sName, java.lang.String qName,
                             org.xml.sax.Attributes attributes) {
      super.startElement(namespaceURI, sName, qName, attributes);
    }
    
    // setters
    public void setValue(String token, Object value) {
      
      
    }
    
    // getters
    public Object getObject() {
      
      return object;
      
    }

  }
  
  
  /* 
   * DocListSlotDeser Deser
   *
   */
  public static class DocListSlotDeser extends BaseDeserializer {
 
    String uid;
    /**
     * startElement
     *
     * @param namespaceURI String
     * @param sName String
     * @param qName String
     * @param attributes Attributes
     * @return void
     */
    public void startElement(java.lang.String namespaceURI, java.lang.String sName, java.lang.String qName,
                             org.xml.sax.Attributes attributes) {

      // Null when the element has no uid attribute; getObject returns whatever was read here.
      uid = attributes.getValue("uid");

      super.startElement(namespaceURI, sName, qName, attributes);
    }
    
    // setters
    public void setValue(String token, Object value) {


    }
    
    // getters
    public Object getObject() {
      return uid;
     
    }
    
  }
  
  /*
   * SubcategoryPacketDeser Deser
   *
   */
  public static class SubcategoryPacketDeser extends BaseDeserializer {

    String uid;
    String cluster_name;
    DList cluster;  
      
    public void startElement(java.lang.String namespaceURI, java.lang.String sName, java.lang.String qName,
                             org.xml.sax.Attributes attributes) {
      // A fresh list per packet, registered under its name before any slot value arrives; a
      // repeated name replaces the earlier entry in the name map, while uids already linked still
      // point at the older list.
      cluster = new DList();
      cluster_name = attributes.getValue("name");
      ms_cluster_name_cluster_hm.put(cluster_name, cluster);
      
      super.startElement(namespaceURI, sName, qName, attributes);
    }
    
    // setters
    public void setValue(String token, Object value) {
      String doclist_slot_uid_string = (String)value;
      // Accepts any value not starting with "-": "-1" is skipped, "a-1" is kept; a value that is
      // not a String fails the cast.
      if (doclist_slot_uid_string.indexOf("-") != 0) {
        uid = doclist_slot_uid_string;
        // A uid listed by two packets ends up linked to the later packet's list.
        ms_doclist_uid_cluster_hm.put(uid, cluster);
      }
    }

    // getters
    public Object getObject() {
      return cluster;
    }

  }
  
  /*
   * DocListsDeser Deser
   *
   */
  public static class DocListsDeser extends BaseDeserializer {

    String object = "DocLists object";

    /**
     * startElement
     *
     * @param namespaceURI String
     * @param sName String
     * @param qName String
     * @param attributes Attributes
     * @return void
     */
    public void startElement(java.lang.String namespaceURI, java.lang.String sName, java.lang.String qName,
                             org.xml.sax.Attributes attributes) {
      super.startElement(namespaceURI, sName, qName, attributes);
    }
    
    // setters
    public void setValue(String token, Object value) {

      
    }
    
    // getters
    public Object getObject() {

      return object;

    }

  }

  
  /*
   * DocListDeser Deser
   *
   */
  public static class DocListDeser extends BaseDeserializer {

    DList current_cluster;
      
    public void startElement(java.lang.String namespaceURI, java.lang.String sName, java.lang.String qName,
                             org.xml.sax.Attributes attributes) {
       String uid_string = attributes.getValue("uid");
       // The uid must already have been recorded by a SubcategoryPacket slot; otherwise no list is
       // found and current_cluster is null.
       current_cluster = (DList)ms_doclist_uid_cluster_hm.get(uid_string);
    }
    
    // setters
    public void setValue(String token, Object value) {
      String doc_info = (String)value;
      // Each value string yields one data graph, added to the cluster chosen in startElement.
      ModelRectilinearJunctionDataGraph mrjdg = new ModelRectilinearJunctionDataGraph(doc_info);
      current_cluster.add(mrjdg);

    }

    // getters
    public Object getObject() {
      return "DocList object";
    }

  }

  /*
    * DocDeser Deser
    *
    */
   public static class DocDeser extends BaseDeserializer {

     String source_string;

     public void startElement(java.lang.String namespaceURI, java.lang.String sName, java.lang.String qName,
                              org.xml.sax.Attributes attributes) {
        // Null when the attribute is absent; returned unchanged by getObject.
        source_string = attributes.getValue("source");

       super.startElement(namespaceURI, sName, qName, attributes);
     }
     
     // setters
     public void setValue(String token, Object value) {


       
     }

     // getters
     public Object getObject() {
      return source_string;
      
     }

   }

   // helper methods
   /**
    * Get a string representation of all attributes
    * @param attributes The SAX attributes
    * @return a string representation of all attributes
    */
   public static String getAttributeString(Attributes attributes) {
      // Each attribute adds "qname value " with a trailing space, e.g. uid=7 and name=x give "uid
      // 7 name x "; no attributes give an empty string.
      String string = "";
      int num_attributes = attributes.getLength();
      for (int i = 0; i < num_attributes; i++) {
        string += (attributes.getQName(i) + " " + attributes.getValue(i) + " ");
      }
      return string;
   }

    
  }
