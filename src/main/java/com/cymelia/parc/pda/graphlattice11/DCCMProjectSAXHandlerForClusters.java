/*
 * Builds a GraphLattice of image clusters from a .dccm project read with SAX. Deserializers
 * registered by element name fill two static maps: one from Subcategory name to its list of
 * ModelRectilinearJunctionDataGraphs, and one from DocList slot uid to that same list.
 * SubcategoryPacketDeser creates each cluster and links the slot uids it receives to it.
 * DocListDeser later finds the cluster by its own uid and appends one graph per value, so a
 * SubcategoryPacket must be parsed before any DocList it names. After parsing, getGraphLattice
 * turns the name map into cluster lists and per-graph lookups.
 */
package com.cymelia.parc.pda.graphlattice11;

import com.cymelia.parc.pda.serialization.BaseDeserializer;
import com.cymelia.parc.pda.serialization.PdaSAXHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.xml.sax.Attributes;

/** Note that the .dccm file sometimes contains unassigned images that do not have any cluster membership.
 *  If an MRJDG (or more precisely, an image) is not a member of any cluster,
 *  then it becomes a member of the special Subcategory named "Cat_unassigned_images"
 *  e.g. <Subcategory name="Cat_unassigned_images">.
 *  This node is put on the GraphLattice's m_unknown_cluster_membership_mrjdgs list.
 *
 */
public class DCCMProjectSAXHandlerForClusters extends PdaSAXHandler
{
    String m_current_cluster_name = null;
	/**
	 * Static so the nested static deserializers can reach them; every handler construction
	 * replaces both with new empty maps, so two handlers in use together would share and reset
	 * each other's maps.
	 */
	static HashMap<String, ArrayList<ModelRectilinearJunctionDataGraph>> ms_cluster_name_cluster_hm;
	static HashMap<String, ArrayList<ModelRectilinearJunctionDataGraph>> ms_doclist_uid_cluster_hm;

	GraphLattice m_gl = null;
	
    /**
     * The static maps are reset before the deserializers are registered, so a new handler starts
     * with no clusters from an earlier parse.
     */
    public DCCMProjectSAXHandlerForClusters()
	{
    	ms_cluster_name_cluster_hm = new HashMap<String, ArrayList<ModelRectilinearJunctionDataGraph>>();
    	ms_doclist_uid_cluster_hm = new HashMap<String, ArrayList<ModelRectilinearJunctionDataGraph>>();

    	dserCtx.registerDeserializer("ClassifierStagesTree", ClassifierStagesTreeDeser.class);
        dserCtx.registerDeserializer("ClassifierStage", ClassifierStageDeser.class);
        dserCtx.registerDeserializer("DocListSlot", DocListSlotDeser.class);

        dserCtx.registerDeserializer("SubcategoryPacket", SubcategoryPacketDeser.class);

        dserCtx.registerDeserializer("DocLists", DocListsDeser.class);
        dserCtx.registerDeserializer("DocList", DocListDeser.class);
        dserCtx.registerDeserializer("Doc", DocDeser.class);

	}

    /**
     * Call only after parsing has finished. Each cluster except Cat_unassigned_images goes on
     * cluster_list, and every graph, unassigned ones included, is mapped to its cluster and to its
     * cluster name. A graph listed under two names keeps whichever entry the HashMap iteration
     * reaches last, and cluster_list follows that iteration order, not document order.
     */
    public GraphLattice getGraphLattice()
    {
        ArrayList<ArrayList<ModelRectilinearJunctionDataGraph>> cluster_list = new ArrayList<ArrayList<ModelRectilinearJunctionDataGraph>>();
        GraphLattice gtgl = new GraphLattice();
        HashMap<ModelRectilinearJunctionDataGraph, ArrayList<ModelRectilinearJunctionDataGraph>> mrjdg_cluster_hm = new HashMap<ModelRectilinearJunctionDataGraph, ArrayList<ModelRectilinearJunctionDataGraph>>();
        HashMap<ModelRectilinearJunctionDataGraph, String> mrjdg_cluster_name_hm = new HashMap<ModelRectilinearJunctionDataGraph, String>();

        for (Iterator<String> key_iterator = ms_cluster_name_cluster_hm.keySet().iterator(); key_iterator.hasNext(); )
        {
            String key_cluster_name = key_iterator.next();
            ArrayList<ModelRectilinearJunctionDataGraph> cluster = ms_cluster_name_cluster_hm.get(key_cluster_name);
            if (key_cluster_name.equals("Cat_unassigned_images"))
            {
                gtgl.m_unknown_cluster_membership_mrjdgs = cluster;
            }
            else
            {
              cluster_list.add(cluster);
            }
            for (Iterator<ModelRectilinearJunctionDataGraph> mrjdg_iterator = cluster.iterator(); mrjdg_iterator.hasNext(); )
            {
                ModelRectilinearJunctionDataGraph mrjdg = mrjdg_iterator.next();
                mrjdg_cluster_hm.put(mrjdg, cluster);
                mrjdg_cluster_name_hm.put(mrjdg, key_cluster_name);
            }
        }
        // The removal happens after the loop so unassigned graphs still received their map
        // entries. The map handed to gtgl next is the static map object itself, so it no longer
        // holds the unassigned cluster; a later handler construction assigns a fresh static map
        // and leaves this one with gtgl.
        ms_cluster_name_cluster_hm.remove("Cat_unassigned_images");
        gtgl.m_mrjdg_cluster_list = cluster_list;
        gtgl.m_mrjdg_cluster_hm = mrjdg_cluster_hm;
        gtgl.m_cluster_name_cluster_hm = ms_cluster_name_cluster_hm;
        gtgl.m_mrjdg_cluster_name_hm = mrjdg_cluster_name_hm;
        return gtgl;
    }

	public static class ClassifierStagesTreeDeser extends BaseDeserializer
    {
        String object = " ClassifierStagesTree object";

        public void startElement(String namespaceURI, String sName, String qName, Attributes attrs)
        {
            super.startElement(namespaceURI, sName, qName, attrs);
        }

        public void setValue(String token, Object value)
        {
        }

        public Object getObject()
        {
            return object;
        }
    }


    public static class ClassifierStageDeser extends BaseDeserializer
    {
        String object = "ClassifierStage object";

        public void startElement(String namespaceURI, String sName, String qName, Attributes attrs)
        {
            super.startElement(namespaceURI, sName, qName, attrs);
        }

        public void setValue(String token, Object value)
        {
        }

        public Object getObject()
        {
            return object;
        }
    }


    public static class DocListSlotDeser extends BaseDeserializer
    {
        String uid;

        public void startElement(String namespaceURI, String sName, String qName, Attributes attrs)
        {
            uid = attrs.getValue("uid");
            super.startElement(namespaceURI, sName, qName, attrs);
        }

        public void setValue(String token, Object value)
        {
        }

        public Object getObject()
        {
            return uid;
        }
    }


    public static class SubcategoryPacketDeser extends BaseDeserializer 
    {
    	String uid;
    	String cluster_name;
    	ArrayList<ModelRectilinearJunctionDataGraph> cluster;
    	
    	public void startElement(String namespaceURI, String sName, String qName, Attributes attrs) 
    	{
    		// A new list is created per SubcategoryPacket and registered under its name attribute
    		// at once, so later slot uids and DocLists attach to it; a repeated name replaces the
    		// earlier list in the name map.
    		cluster = new ArrayList<ModelRectilinearJunctionDataGraph>();
            cluster_name = attrs.getValue("name");
            ms_cluster_name_cluster_hm.put(cluster_name, cluster);
            super.startElement(namespaceURI, sName, qName, attrs);
    	}
    	
    	public void setValue(String token, Object value) 
    	{
    		String doclist_slot_uid_string = (String) value;
    		// indexOf returns 0 only when the string starts with "-", so "-1" is skipped, while
    		// "12-3" and "abc" (indexOf -1) are stored as uids. A value that is not a String fails
    		// the cast with ClassCastException.
    		if (doclist_slot_uid_string.indexOf("-") != 0)   // values starting with "-" are not slot uids
    		{
                uid = doclist_slot_uid_string;
                ms_doclist_uid_cluster_hm.put(uid, cluster);
    		}
    	}

    	public Object getObject()
        {
            return cluster;
        }
    }


    public static class DocListsDeser extends BaseDeserializer
    {
        String object = "DocLists object";

        public void startElement(String namespaceURI, String sName, String qName, Attributes attrs)
        {
            super.startElement(namespaceURI, sName, qName, attrs);
        }

        public void setValue(String token, Object value)
        {
        }

        public Object getObject()
        {
            return object;
        }
    }


    public static class DocListDeser extends BaseDeserializer
    {
    	ArrayList<ModelRectilinearJunctionDataGraph> current_cluster;
   
        /**
         * Selects the cluster a SubcategoryPacket already linked to this DocList's uid; every
         * value this DocList receives afterward goes into that list.
         */
        public void startElement(String namespaceURI, String sName, String qName, Attributes attrs)
        {
            String uid_string = attrs.getValue("uid");
            current_cluster = ms_doclist_uid_cluster_hm.get(uid_string);
        }

        public void setValue(String token, Object value)
        {
            String doc_info = (String)value;
            // Each value becomes one new graph built from the document string, so a DocList
            // receiving three values adds three graphs to its cluster.
            ModelRectilinearJunctionDataGraph mrjdg = new ModelRectilinearJunctionDataGraph(doc_info);
            current_cluster.add(mrjdg);
        }

        public Object getObject()
        {
            return "DocList object";
        }
    }


    public static class DocDeser extends BaseDeserializer
    {
        String source_string;

        public void startElement(String namespaceURI, String sName, String qName, Attributes attrs)
        {
            source_string = attrs.getValue("source");
            super.startElement(namespaceURI, sName, qName, attrs);
        }

        public void setValue(String token, Object value)
        {
        }

        public Object getObject()
        {
            return source_string;
        }
    }



    /**
     * Joins each attribute as qualified name, space, value, space; name="A" and uid="7" give "name
     * A uid 7 " with a trailing space, and no attributes give an empty string.
     */
    static public String getAttributeString(Attributes attributes)
    {  String attribute_string = "";
       int num_attributes = attributes.getLength();
       for (int i = 0; i < num_attributes; i++)
       {
              attribute_string += attributes.getQName(i) +
                                  " " +
                                  attributes.getValue(i) +
                                  " ";
       }
       return attribute_string;
    }
}
