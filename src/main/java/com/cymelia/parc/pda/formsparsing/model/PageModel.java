/*
 * Builds a form template from an XML document into a flat list of field models and keeps page-wide
 * lookup data for it. readFormTemplateDataFromXML parses the file and passes the DOM to
 * parseIFieldModelsFromXMLDoc. That method first fills the per-format ignore map, then turns each
 * plain DataField into a single-item model and each TableField into a table model with column
 * roles and one row role. parseOneDataFieldNode reads one element's geometry and attributes into
 * two caller-supplied arrays, which the caller unpacks by index. Static maps keyed by path cache
 * loaded page models and table parsing parameters, and static tables map character-set names to
 * allowed characters.
 */
package com.cymelia.parc.pda.formsparsing.model;

import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.structureLocator.hcfa.HCFARecordModelParams;
import com.cymelia.parc.pda.util.DOMUtils;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;
import com.cymelia.parc.pda.viewer.Viewer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** This class read that data.xml form templates file.
 *  It contains the field models and field models 
 *  are made up of functional roles */
public class PageModel extends PPDRoot {
	private static final long serialVersionUID = 1L;

	/** this is the raw list of all fields in the form, IFieldModels can be TableFieldModels
	 *  there is no hierarchy here.
	 */
	public ArrayList<IFieldModel> m_ifield_models_raw;
	
	/**
	 * Maps a FileFormat attribute value to the field names listed for it; it stays null on a new
	 * instance until parseDataFieldsToIgnore runs during parsing.
	 */
	public HashMap<String, ArrayList<String>> m_data_field_names_to_ignore_hm;
	
	/**
	 * Null means no category; describe prints "unnamed doctype" in that case.
	 */
	public String m_doctype_category_name;
	
	public static final String HCFA_DOCTYPE = "HCFA-1500";
	
	//default prior probability that a role is filled,
	//overridden by a "prob" attribute in the data.xml file
	public double m_default_prior_prob_role_is_filled = 0.5;
	
	public PageModel() {
		super();
		m_doctype_category_name = null;
		m_ifield_models_raw = new ArrayList<IFieldModel>();
	}

	public PageModel(String doctype_category_name) {
		super();
		m_doctype_category_name = doctype_category_name;
		m_ifield_models_raw = new ArrayList<IFieldModel>();
	}
	
	/**
	 * Keeps the given list reference itself, so fields added later through addFieldModel also
	 * appear in the caller's list.
	 */
	public PageModel(ArrayList<IFieldModel> ifield_models_raw, String doctype_category_name) {
		super();
		m_doctype_category_name = doctype_category_name;
		m_ifield_models_raw = ifield_models_raw;
	}
	
	public void addFieldModel(IFieldModel ifield_model) {
		m_ifield_models_raw.add(ifield_model);
	}
	
	public ArrayList<IFieldModel> getFieldModelsRaw() { return m_ifield_models_raw; }
	
	/**
	 * Linear scan in insertion order: with duplicate names the earliest added model wins, and null
	 * comes back when no name matches.
	 */
	public IFieldModel getFieldModelOfName(String name) {
		Iterator<IFieldModel> ifm_iterator = m_ifield_models_raw.iterator();
		for( ; ifm_iterator.hasNext() ; ) {
			IFieldModel ifm = ifm_iterator.next();
			String ifm_name = ifm.getFieldName();
			if(ifm_name.equals(name))
				return ifm; 
		}
		// if we get here we didn't find it
		return null;
	}
	
	/** list Field model names*/
	public void listFieldModelNames() {
		DebugOutput.println(" ");
		Iterator<IFieldModel> ifm_iterator = m_ifield_models_raw.iterator();
		for( ; ifm_iterator.hasNext() ; ) {
			IFieldModel ifm = ifm_iterator.next();
			String ifm_name = ifm.getFieldName();
			DebugOutput.println(ifm_name);
		}
	}
	
	
	/** get an ArrayList of Strings with the names of all Fields
	 *  in the form, also works for non hierarchical data fields, 
	 *  including TableFieldModels
	 * */
	public ArrayList<String>  getDataFieldNames() {
		// Table models add their column names from gatherAllColumnNames in place of their own
		// name, so a table with columns "A" and "B" after a field "X" gives ["X", "A", "B"].
		ArrayList<String> name_array = new ArrayList<String>();		
		DebugOutput.println(" ");
		Iterator<IFieldModel> ifm_iterator = m_ifield_models_raw.iterator();
		for( ; ifm_iterator.hasNext() ; ) {
			IFieldModel ifm = ifm_iterator.next();
			if(ifm instanceof TableFieldModel) {
				TableFieldModel tfm = (TableFieldModel)ifm;	
				ArrayList<String> table_field_names = tfm.gatherAllColumnNames();
				name_array.addAll(table_field_names);
			} else {
				String ifm_name = ifm.getFieldName();	
				name_array.add(ifm_name);				
			}
		}
		return name_array;
	}
	
	/** get an ArrayList of strings giving the names of any
	 * Data field names to skip for a given format type
	 * for example if the fied name appears in the
	 * <DataFieldsToIgnore FileFormat="tfp"> field
	 * it will return "Provider Type" if FileFormat="tfp"
	 * is specified
	 * @param template_format_type should be one of the values
	 * stored in the following strings... 
	 * ms_page_model_template_format_type_unknown
     * ms_page_model_template_format_type_sbu_specific
     * ms_page_model_template_format_type_tfp
     * ms_page_model_template_format_type_dotocr
     * ms_page_model_template_format_type_webde
	 * */
	public ArrayList<String> getDataFieldNamesToIgnore(String template_format_type) {
		// Throws if called before any document is parsed, because the map is created only in
		// parseDataFieldsToIgnore; it returns null when no DataFieldsToIgnore element carried this
		// FileFormat value.
		ArrayList<String> data_field_names_to_ignore = m_data_field_names_to_ignore_hm.get(template_format_type);
		return data_field_names_to_ignore;
	}

	public void setDoctypeCategory(String doctype_category_name) {
		m_doctype_category_name = doctype_category_name;
	}

	public String getDoctypeCategory() {
		return m_doctype_category_name;
	}
	
	@Override
	public void describe() {
		String doctype_string;
		if (m_doctype_category_name != null)
			doctype_string = m_doctype_category_name;
		else
			doctype_string = "unnamed doctype";
		String num_ifms_string;
		// The list can be null only if the three-argument constructor received null.
		if (m_ifield_models_raw != null)
			num_ifms_string = new String(""+m_ifield_models_raw.size());
		else
			num_ifms_string = "(m_data_field_models is null)";
		DebugOutput.println("PageModel "+this.toString()+" doctype: "+doctype_string+
				" num IFieldModels: "+num_ifms_string);
	}
	/* HCFA character sets, pairs of charset name and allowed characters */
    public static String[][] m_hcfa_charset_simple = {
        {"AlphaNumeric",                ",0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz"},
        {"Alpha",                       ",-./ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz"},
        {"Numeric",                     "0123456789"}
    };
    /**
     * Static initializers run in textual order, so this must stay below the array it converts;
     * placed above it, the method would receive null.
     */
    public static HashMap<String,String> m_hcfa_charset_simple_hm
    	= turnCharsetStringArraysIntoHashmap(m_hcfa_charset_simple);

    /**
     * Each row is a name then its allowed characters; names are unique here, and "AlphaNumeric"
     * differs from the simple table by also allowing a space.
     */
    public static String[][] m_hcfa_charset_full = {
    	    {"InsuredID_1",                 "-/0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ"},
    	    {"DiagCode_2",                  ".0123456789"},
    	    {"DiagCode_1",                  "0123456789EVv"},
    	    {"InsuredID_2",                 "0123456789"},
    	    {"ProcCode_1",                  "0123456789ABCDEFGHJKLMPQRSVWY"},
    	    {"ProcCode_2",                  "0123456789"},
    	    {"DiagPointer",                 ",-.0123456789"},
    	    {"Date",                        " -/0123456789"},                        
    	    {"State",                       "ABCDEFGHIJKLMNOPRSTUVWXYZacdefghijklmnopqrstuvwxyz"},
    	    {"Names",                       " '(),-.ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz"},
    	    {"AlphaPlusSpecial",            " ,-./ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz"},
    	    {"Phone",                       " /()-0123456789ext."},                     
    	    {"Amount1",                     " -.0123456789$"},                         
    	    {"Amount2",                     " -.0123456789"},                         
    	    {"DaysUnits",                   ".0123456789"},                         
    	    {"POS",                         "0123456789ABEFGHIJKLNOPRSTV"},                         
    	    {"TOS",                         "0123456789ABCDFGHILMNOPQRSTUVYZ"},                         

    	    {"FedTaxID",                    "+-0123456789"},                         
    	    {"AlphaNumSpec",                " #&'()*,-./0123456789:ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz"},                         
    	    {"ReferID",                     " 0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ"}, 
    	    {"ReferID2",                    "0123456789"},
    	    {"PatAcct",                     "*+-/0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ"}, 
    	    {"Character_set_1",             "x"},
    	    {"CheckBox",                    "XxKk"},
    	    {"City",                        " .ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz"},
    	    {"NumericOnly",                 "0123456789"},
    	    {"AlphaNumeric",                " ,0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz"},
    	    {"Logo",                        ")015"},   	    	    
    	    {"InsuredID_AlphaOnly",         "BCDEFGHIJKLMNOPQRSTUVWXYZ"},                         
    	    {"ZIP",                         "0123456789-"},                         
    };
    /**
     * Same ordering rule as for the simple map: it must follow the array it reads.
     */
    public static HashMap<String,String> m_hcfa_charset_full_hm
    	= turnCharsetStringArraysIntoHashmap(m_hcfa_charset_full);

    /* Takes an array of string char set names and char set pattern strings
     * and turns it into a hashmap with keys of the charset names
     * and values of strings containing the character set allowed */
    public static HashMap<String,String> 
    turnCharsetStringArraysIntoHashmap(String[][] charset_string_array) {
    	// Only the first two entries of each row are read, extra entries are ignored, and a
    	// repeated name keeps the characters of its last row.
    	HashMap<String,String> name_string_hm = new HashMap<String,String>();
    	for(int i = 0 ; i < charset_string_array.length ; i++) {
    		String[] name_charset_sa = charset_string_array[i];
    		String charset_name = name_charset_sa[0];
    		String charset = name_charset_sa[1];
    		name_string_hm.put(charset_name, charset);
    	}
    	return name_string_hm;
    }
    
    /**
     * Used as the name of the row role that every table field model gets while it is parsed.
     */
    public static final String HCFA_ROW_FR_NAME = "HCFA_ROW_FR_NAME";

    /**
     * Read by getPageModelResourceFilesDir, which resolves it against the user home directory;
     * setWhereisResourceFilesFilename changes it for all later lookups.
     */
    public static String ms_whereis_resource_files_filename = "LFRResourceFilesDirpath.txt";
    /**
     * These values are the expected FileFormat keys passed to getDataFieldNamesToIgnore.
     */
    public static final String ms_page_model_template_format_type_unknown = "format_type_unknown";
    public static final String ms_page_model_template_format_type_sbu_specific = "sbu_specific";
    public static final String ms_page_model_template_format_type_tfp = "tfp";
    public static final String ms_page_model_template_format_type_dotocr = "dotocr";
    public static final String ms_page_model_template_format_type_webde = "webde";
    public static final String ms_page_model_template_format_type_dototp = "dototp";
	
    public static void setWhereisResourceFilesFilename(String val) {
    	ms_whereis_resource_files_filename = val;
    }
    
    /**
     * Filled only by getPageModelLoadedWithTemplateFromFilepath and shared by all callers; entries
     * are never removed.
     */
    public static HashMap<String,PageModel> ms_page_model_storage = 
    	new HashMap<String,PageModel>();
        
	/** This function parses the given .data.xml file
	 * @param form_template_data_xml_pathname is the pathname of the xml file
	 */
	public ArrayList<IFieldModel> 
	readFormTemplateDataFromXML(String form_template_data_xml_pathname) {
		// Stays null when any step throws, which is how callers such as
		// getPageModelLoadedWithTemplateFromFilepath detect a failed load.
		ArrayList<IFieldModel> ifield_model_al = null;
		boolean tell = false;
		DOMParser  parser = new DOMParser();
        
		try {
			// These two features stop the parser from resolving external general and parameter
			// entities in the template file.
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
           	parser.parse(form_template_data_xml_pathname);
			Document doc = parser.getDocument();
            if(tell) System.out.println(form_template_data_xml_pathname+
            		" is a well-formed xml file.");
            // Field models are added to m_ifield_models_raw as they are built, so those built
            // before an exception remain in this page model even though null is returned.
            ifield_model_al = parseIFieldModelsFromXMLDoc(doc);
		} catch (Exception e) {
			// Parse errors, missing files and NumberFormatException from bad numeric attributes
			// all end here and are only logged.
			DebugOutput.println("exception in PageModel.readFormTemplateDataFromXML "+
					form_template_data_xml_pathname+" "+e.toString());
		}
		return ifield_model_al;		
	}


	/**
	 * parse the data fields as SingleItemFieldModels and the table fields
	 * as TableFieldModels and add them to m_ifield_models_raw
	 */
	public ArrayList<IFieldModel> parseIFieldModelsFromXMLDoc(Document data_fields_doc) {
		ArrayList<IFieldModel> ifield_model_al = new ArrayList<IFieldModel>();
		float left, top, width, height;
		String df_name_string = "misread_name";
        int row_line = 1;
        String char_type_string = "unknown";
        String text_pattern_string = "";
		int min_chars = 0, max_chars = 1001, min_lines = 0, max_lines = 1002;
		// Both arrays are reused for every DataField; each parseOneDataFieldNode call overwrites
		// all four and all eight slots, so no value carries over from the previous field.
		float[] rect_params_passer = new float[4];
		String[] string_passer = new String[8];
		// Read before the fields themselves so the ignore map exists even if the field loop later
		// throws.
		NodeList dfs_node_list = data_fields_doc.getElementsByTagName("DataFieldsToIgnore");
		parseDataFieldsToIgnore(dfs_node_list);
		
		//create the root DataFields model
        dfs_node_list = data_fields_doc.getElementsByTagName("DataFields");
        // With more than one DataFields element only the first is read; the message is logged but
        // parsing continues.
        if(dfs_node_list.getLength() != 1)
        	DebugOutput.println("Unusual situation in PageModel.parseIFieldModelsFromXMLDoc()"+
        			" when picking up DataFields: "+
        			"dfs_node_list size "+dfs_node_list.getLength()+" != 1");        		      
        Node data_fields_node = dfs_node_list.item(0);
        // Only direct DataField children of DataFields are plain fields; DataField elements inside
        // TableField are read in the table loop below.
        ArrayList<Node> df_node_list = DOMUtils.getChildNodesOfTagName(data_fields_node, "DataField");
        int num_df_nodes = df_node_list.size();
        for(int df_i = 0 ; df_i < num_df_nodes ; df_i++) {
        	Node df_node = df_node_list.get(df_i);
        	parseOneDataFieldNode(df_node, rect_params_passer, string_passer);
        	left = rect_params_passer[0];
        	top = rect_params_passer[1];
        	width = rect_params_passer[2];
        	height = rect_params_passer[3];
        	df_name_string = string_passer[0];
        	text_pattern_string = string_passer[1];
        	String prior_prob_string = string_passer[7];
        	// The outer box is the full declared rectangle; for left 1.0, top 2.0, width 0.5,
        	// height 0.2 it spans 1.0,2.0 to 1.5,2.2, while the inner box below spans 1.005,2.005
        	// to 1.495,2.195.
        	BoundingBox field_region_bbox = 
        		new BoundingBox(left, top, left + width, top + height);
        	//this is a hack for ignoring boundary lines an border the BoundingBox
        	BoundingBox ifr_bbox = 
        		new BoundingBox(
        				left + 0.005, top + 0.005, 
        				left + width - 0.005, top + height - 0.005);
        	SingleItemFieldModel sifm = new SingleItemFieldModel(this, df_name_string);
        	String standard_field_name = string_passer[2];
        	// Fields without a Standard child, or whose Standard has no name attribute, use their
        	// own field name as standard name.
        	if(standard_field_name == null)
        		standard_field_name = df_name_string;
        	sifm.setStandardFieldName(standard_field_name);
        	sifm.setStandardFieldRule(string_passer[3]);
        	TextValueFunctionalRole tvfr =
        		new TextValueFunctionalRole(sifm);
            tvfr.setFieldRegionBBox(field_region_bbox);
            tvfr.setBoundingBox(ifr_bbox);
            tvfr.setTextPattern(text_pattern_string);
            if(standard_field_name.equals("AmtPaid")) {
            	int i = 23;
            }
            double prior_prob;
            // A prob attribute from any CharField of this field sets the prior; without one the
            // instance default of 0.5 applies, and a non-numeric prob throws and aborts the whole
            // parse.
            if(prior_prob_string != "")
            	prior_prob = Double.parseDouble(prior_prob_string);
            else
            	prior_prob = m_default_prior_prob_role_is_filled;
            tvfr.setPriorProbRoleIsFilled(prior_prob);
        	// Each single-item model gets exactly one text value role carrying both boxes, the
        	// pattern and the prior.
        	sifm.setDataValueFunctionalRole(tvfr);
        	this.addFieldModel(sifm);
        	ifield_model_al.add(sifm);
        }
                
        /* read TableField nodes */
        double char_height_inches = 0.1;
        // Tables are added after all plain fields, so in the result list every table comes after
        // every single-item model regardless of their order in the XML.
        ArrayList<Node> tf_node_list = DOMUtils.getChildNodesOfTagName(data_fields_node, "TableField");
        for(int tf_node_i = 0 ; tf_node_i < tf_node_list.size() ; tf_node_i++) {
               Node tf_node = tf_node_list.get(tf_node_i);
               String table_field_name = DOMUtils.getNodeAttributeOfName(tf_node, "field_name");
               // The table name is used both as field name and standard name; the table has no
               // Standard lookup of its own.
               TableFieldModel table_field_model = new TableFieldModel(this, table_field_name);
               table_field_model.setStandardFieldName(table_field_name);
               ArrayList<Node> tfdf_node_list = DOMUtils.getChildNodesOfTagName(tf_node, "DataField");
               int num_tfdf_nodes = tfdf_node_list.size();
               for(int tfdf_i = 0 ; tfdf_i < num_tfdf_nodes ; tfdf_i++) {
            	   	Node tfdf_node = tfdf_node_list.get(tfdf_i);
                    parseOneDataFieldNode(tfdf_node, rect_params_passer, string_passer);
                    left = rect_params_passer[0];
                    top = rect_params_passer[1];
                    width = rect_params_passer[2];
                    height = rect_params_passer[3];
                	df_name_string = string_passer[0];
                	text_pattern_string = string_passer[1];
                	String row_line_string = string_passer[4];
                	String ideal_placement_alignment_string = string_passer[5];
                	String ideal_placement_distance_string = string_passer[6];
                	BoundingBox field_region_bbox = 
                		new BoundingBox(left, top, left + width, top + height);
                	//remove extra 0.005 on sides here for safety with bounding boxes
                	BoundingBox ifr_bbox = 
                		new BoundingBox(
                				left + 0.005, top + 0.005,
                				left + width - 0.005, top + height - 0.005);
                	TableColumnFunctionalRole table_column_functional_role = 
                		new TableColumnFunctionalRole(table_field_model);
                	// The name must be set on the column role before the cell role below copies
                	// it, and the same holds for the standard name and rule.
                	table_column_functional_role.setFRName(df_name_string);
                	String standard_field_name = string_passer[2];
                	if(standard_field_name == null)
                		standard_field_name = df_name_string;
                	table_column_functional_role.setStandardFieldName(standard_field_name);
                	table_column_functional_role.setStandardFieldRule(string_passer[3]);
                	table_column_functional_role.setIdealPlacementAlignment(ideal_placement_alignment_string);
                	table_column_functional_role.setIdealPlacementDistance(ideal_placement_distance_string);
                	// An empty or missing row_line leaves the column role's own default untouched;
                	// a non-integer value throws and ends the parse.
                	if(row_line_string != null && !row_line_string.isEmpty()) {
                		row_line = Integer.parseInt(row_line_string);
                		table_column_functional_role.setRowLine(row_line);
                	}
                		
                	// Each column gets a single cell role that repeats the column's pattern, name,
                	// standard name and rule.
                	ArrayList<IFunctionalRole> column_cell_frs = new ArrayList<IFunctionalRole>();
                	TextValueFunctionalRole column_cell_fr = 
                		new TextValueFunctionalRole(table_column_functional_role);
                	column_cell_fr.setTextPattern(text_pattern_string);
                	column_cell_fr.setFRName(table_column_functional_role.getFRName());
                	column_cell_fr.setStandardFieldName(table_column_functional_role.getStandardFieldName());
                	column_cell_fr.setStandardFieldRule(table_column_functional_role.getStandardFieldRule());
                	column_cell_frs.add(column_cell_fr);
                	table_column_functional_role.setColumnCellFunctionalRoles(column_cell_frs);
                	table_column_functional_role.setBBox(ifr_bbox);
                	table_column_functional_role.setFieldRegionBBox(field_region_bbox);
                	table_field_model.addColumnRole(table_column_functional_role);
               }
               // Called once after all columns are added, so the table box covers every column
               // before the row role is built from the columns.
               table_field_model.updateBBoxAfterNewRoleAdded();
               //create the row functional role
               TableRowFunctionalRole trfr = 
            	   table_field_model.setupRowFunctionalRoleForColumns(HCFA_ROW_FR_NAME, 
            			   table_field_model.getColumnRoles(), 0.0, char_height_inches);
               // The row role starts with an empty header role list.
               trfr.setRowHeaderFunctionalRoles(new ArrayList<>());      
               this.addFieldModel(table_field_model);
               ifield_model_al.add(table_field_model);
        }
        return ifield_model_al;
	}
	
	
	/** parse Data field node, return values in parameters */
	public static boolean parseOneDataFieldNode(Node df_node, 
			float[] rect_params_passer, String[] string_passer) {
		// These defaults are what callers receive for any attribute or child element that is
		// absent: zero geometry, this placeholder name, empty row_line and prob, and null standard
		// and placement strings.
		String df_name_string = "(df_name undefined)";
        String row_line_string = "";
        String prior_prob_string = "";
        String char_type_string = "(char type string undefined)";
		float left = 0.0f, top = 0.0f, width = 0.0f, height = 0.0f;
		String standard_name_string = null;
		String standard_field_rule_string = null;
		String ideal_placement_alignment_string = null;
		String ideal_placement_distance_string = null;  		
		int min_chars = 0, max_chars = 0;
		
		// Each numeric attribute goes through Float.parseFloat, so a present but malformed value
		// throws NumberFormatException to the caller.
		NamedNodeMap df_attribute_map = df_node.getAttributes();
		Node df_name_text_node = df_attribute_map.getNamedItem("field_name");
		if(df_name_text_node != null)
			df_name_string = df_name_text_node.getNodeValue();
		Node df_left_text_node = df_attribute_map.getNamedItem("left");
		if(df_left_text_node != null) {
			String left_string = df_left_text_node.getNodeValue();
			left = Float.parseFloat(left_string);
		}
		Node df_top_text_node = df_attribute_map.getNamedItem("top");
		if(df_top_text_node != null) {
			String top_string = df_top_text_node.getNodeValue();
			top = Float.parseFloat(top_string);
		}
		Node df_width_text_node = df_attribute_map.getNamedItem("width");
		if(df_width_text_node != null) {
			String width_string = df_width_text_node.getNodeValue();
			width = Float.parseFloat(width_string);
		}
		Node df_height_text_node = df_attribute_map.getNamedItem("height");
		if(df_height_text_node != null) {
			String height_string = df_height_text_node.getNodeValue();
			height = Float.parseFloat(height_string);
		}
		Node df_row_line_text_node = df_attribute_map.getNamedItem("row_line");
		if(df_row_line_text_node != null)
			row_line_string = df_row_line_text_node.getNodeValue();

        ArrayList<Node> char_field_node_list = 
        	DOMUtils.getChildNodesOfTagName(df_node, "CharField");
        String text_pattern_string; 
        int num_cf_nodes = char_field_node_list.size();
        // When a field has more than three CharField children the pattern opens with "(OR " and
        // the last CharField appends one extra ")" after its own group. With three or fewer, the
        // groups are simply concatenated with no wrapper.
        if(num_cf_nodes > 3)
        //4 or greater means it will be an OR structure of OR structures
        	text_pattern_string = "(OR ";
        else
        	text_pattern_string = "";
        // min_chars, max_chars and char_type are declared outside this loop, so a CharField that
        // omits one reuses the previous CharField's value; for the first CharField the fallbacks
        // are 0 and the undefined char type text.
        for(int cf_i = 0 ; cf_i < num_cf_nodes ; cf_i++) {
        	Node char_field_node = char_field_node_list.get(cf_i);
            char_field_node.getNodeName();
            String char_field_local_name = char_field_node.getLocalName();
            if(char_field_local_name == "CharField") {
            	NamedNodeMap cf_attribute_map = char_field_node.getAttributes();
            	Node cf_min_chars_text_node = cf_attribute_map.getNamedItem("min_chars");
            	if(cf_min_chars_text_node != null) {
            		String min_chars_string = cf_min_chars_text_node.getNodeValue();
            		min_chars = Integer.parseInt(min_chars_string);
            	}
            	Node cf_max_chars_text_node = cf_attribute_map.getNamedItem("max_chars");
            	if(cf_max_chars_text_node != null) {
            		String max_chars_string = cf_max_chars_text_node.getNodeValue();
            		max_chars = Integer.parseInt(max_chars_string);
            	}       	
            	Node cf_char_type_text_node = 
            		cf_attribute_map.getNamedItem("char_type");
            	if(cf_char_type_text_node != null) {
            		char_type_string = cf_char_type_text_node.getNodeValue();
            	}
            	// Two CharFields give, for example, (char_type="Numeric" min_chars="1"
            	// max_chars="5")(char_type="Alpha" min_chars="0" max_chars="3"), with min_lines
            	// and max_lines added inside a group only when present.
            	text_pattern_string += "(char_type=\"" + char_type_string + "\" min_chars=\"" + 
            	 min_chars + "\" max_chars=\"" + max_chars + "\"";
            	Node cf_min_lines_text_node = cf_attribute_map.getNamedItem("min_lines");
            	if(cf_min_lines_text_node != null) {
            		String min_lines_string = cf_min_lines_text_node.getNodeValue();
            		int min_lines = Integer.parseInt(min_lines_string);
            		text_pattern_string += " min_lines=\"" + min_lines + "\"";
            	}
            	Node cf_max_lines_text_node = cf_attribute_map.getNamedItem("max_lines");
            	if(cf_max_lines_text_node != null) {
            		String max_lines_string = cf_max_lines_text_node.getNodeValue();
            		int max_lines = Integer.parseInt(max_lines_string);
            		text_pattern_string += " max_lines=\"" + max_lines + "\"";
            	}
            	text_pattern_string += ")";
            	if(num_cf_nodes > 3 && cf_i == num_cf_nodes - 1)
            	//close or structure 	
                	text_pattern_string += ")"; 
            	// When several CharFields carry prob, the last one read wins.
            	Node cf_prior_prob_text_node = 
            		cf_attribute_map.getNamedItem("prob");
            	if(cf_prior_prob_text_node != null) {
            		prior_prob_string = cf_prior_prob_text_node.getNodeValue();
            	}
        	}
        }
        // create standard name string
        ArrayList<Node> standard_node_list = 
        	DOMUtils.getChildNodesOfTagName(df_node, "Standard");
        int num_standard_nodes = standard_node_list.size();
        // Only the first Standard child is read, and its name and field_rule attributes may each
        // be missing independently.
        if(num_standard_nodes >= 1) {
        	if(num_standard_nodes > 1)
        		DebugOutput.println("Unusual situation in "+
        				"PageModel.parseOneDataFieldNode, number of <Standard> nodes is > 1");
        	Node standard_node = standard_node_list.get(0);
        	NamedNodeMap standard_attribute_map = standard_node.getAttributes();
        	Node standard_name_text_node = standard_attribute_map.getNamedItem("name");
        	if(standard_name_text_node != null)
        		standard_name_string = standard_name_text_node.getNodeValue();
        	Node standard_field_rule_text_node = standard_attribute_map.getNamedItem("field_rule");
        	if(standard_field_rule_text_node != null)
        		standard_field_rule_string = standard_field_rule_text_node.getNodeValue();
        }
        // read ideal placement
        ArrayList<Node> ideal_placement_node_list = 
        	DOMUtils.getChildNodesOfTagName(df_node, "IdealPlacement");
        int num_ideal_placement_nodes = ideal_placement_node_list.size();
        // Alignment and distance are passed on as raw strings; the column role setters receive
        // them unparsed, or null when absent.
        if(num_ideal_placement_nodes >= 1) {
        	if(num_ideal_placement_nodes > 1)
        		DebugOutput.println("Unusual situation in "+
        				"PageModel.parseOneDataFieldNode, number of <IdealPlacment> nodes is "+
        				num_ideal_placement_nodes+" > 1");
        	Node ideal_placement_node = ideal_placement_node_list.get(0);
        	NamedNodeMap ideal_placement_attribute_map = ideal_placement_node.getAttributes();
        	Node ideal_placement_alignment_text_node = ideal_placement_attribute_map.getNamedItem("alignment");
        	if(ideal_placement_alignment_text_node != null)
        		ideal_placement_alignment_string = ideal_placement_alignment_text_node.getNodeValue();
        	Node ideal_placement_distance_text_node = ideal_placement_attribute_map.getNamedItem("distance");
        	if(ideal_placement_distance_text_node != null)
        		ideal_placement_distance_string = ideal_placement_distance_text_node.getNodeValue();
        }
        
        //prepare results
                
        rect_params_passer[0] = left;
        rect_params_passer[1] = top;
        rect_params_passer[2] = width;
        rect_params_passer[3] = height;
        string_passer[0] = df_name_string;
        string_passer[1] = text_pattern_string;
        string_passer[2] = standard_name_string;
        string_passer[3] = standard_field_rule_string;
        string_passer[4] = row_line_string;
        string_passer[5] = ideal_placement_alignment_string;
        string_passer[6] = ideal_placement_distance_string;
        string_passer[7] = prior_prob_string;
		// Always true; failures surface only as exceptions from the number parsing above.
		return true;		
	}
    
   
	/** get the list of data fields to ignore for this
	 * and read that into m_data_field_names_to_ignore_hm
	 */
	public void parseDataFieldsToIgnore(NodeList dfs_to_ignore_node_list) {
		// The map is replaced on every call, so entries from an earlier parse are dropped.
		m_data_field_names_to_ignore_hm = new HashMap<String,ArrayList<String>>();
		for(int node_i = 0 ; node_i < dfs_to_ignore_node_list.getLength() ; node_i++) {
			Node data_fields_node = dfs_to_ignore_node_list.item(node_i);
			String format_type = 
				DOMUtils.getNodeAttributeOfName(data_fields_node, "FileFormat");
			ArrayList<String> this_format_type_field_names_to_ignore = new ArrayList<String>();
			ArrayList<Node> data_field_nodes = 
				DOMUtils.getChildNodesOfTagName(data_fields_node, "DataField");
			int num_df_nodes = data_field_nodes.size();
			for(int df_i = 0 ; df_i < num_df_nodes ; df_i++) {
				Node data_field_node = data_field_nodes.get(df_i);
				String field_name = 
					DOMUtils.getNodeAttributeOfName(data_field_node, "field_name");
				this_format_type_field_names_to_ignore.add(field_name);
			}
			// With FileFormat="tfp" and one child DataField named "Provider Type" this stores
			// "tfp" mapped to ["Provider Type"]; a second element with the same FileFormat
			// replaces the first list rather than merging.
			m_data_field_names_to_ignore_hm.put(format_type, 
					this_format_type_field_names_to_ignore);
		}
	}


	@Override
	public Object view() {
		// Each field model is cast to PPDRoot, so every IFieldModel stored here must extend
		// PPDRoot or this throws ClassCastException.
		Iterator<IFieldModel> ifm_iterator = m_ifield_models_raw.iterator();
		for( ; ifm_iterator.hasNext() ; ) {
			IFieldModel ifm = ifm_iterator.next();
			((PPDRoot)ifm).view();
		}
		return this;
	}


	@Override
	public Object view(long perspective, long mode) {
		Iterator<IFieldModel> ifm_iterator = m_ifield_models_raw.iterator();
		for( ; ifm_iterator.hasNext() ; ) {
			IFieldModel ifm = ifm_iterator.next();
			((PPDRoot)ifm).view(perspective, mode);
		}
		return this;
	}


	/* draw self in the given Viewer */
	@Override
	public Object drawSelf(Viewer viewer, long l_perspective, long l_mode) {
		// The viewer argument is not used; each field model is drawn through its own view with the
		// same perspective and mode.
		if(m_ifield_models_raw == null)
			return this;
		Iterator<IFieldModel> ifm_iterator = 
			m_ifield_models_raw.iterator();
		for( ; ifm_iterator.hasNext() ; ) {
			IFieldModel ifm = ifm_iterator.next();
			((PPDRoot)ifm).view(l_perspective, l_mode);
		}
		return this;
	}
	
	
	/* reads the resources directory from the first line of a file in the user home directory */
	public static String getPageModelResourceFilesDir() {
		// The lookup file lives directly in the user home directory and only its first line is
		// used as the resource directory path.
		String user_home = System.getProperty("user.home");
		String whereis_filepath = user_home+File.separator+ms_whereis_resource_files_filename;
		File whereis_file = new File(whereis_filepath);
		if(!whereis_file.exists()) {
			System.out.println("PageModel.getPageModelResourceFilesDir"+
							" could not find a file containing the name of the resources directory."+
							"  We are looking in the user home directory: "+user_home+
							" for a file called "+ms_whereis_resource_files_filename);
				return null;
		}
		// Util.readStringListFromFile is relied on to return a list, so an empty file reaches the
		// size check rather than failing.
		ArrayList<String> strings_ret = 
				Util.readStringListFromFile(whereis_filepath);
		if(strings_ret.size() < 1) {
			System.out.println("PageModel.getPageModelResourceFilesDir found a file "+
							user_home+
							" for a file called "+ms_whereis_resource_files_filename+
							" but it is empty");
			return null;
		}
		String resources_dirpath = strings_ret.get(0);
		return resources_dirpath;
	}
	
    public static String getFilepathForResourceFilename(String filename) {
		// When the resource directory cannot be found, string concatenation turns the null into
		// the text null, so the path begins with that word.
		String filepath = getPageModelResourceFilesDir()+File.separator+filename;
		return filepath;
    }
    
    public static PageModel 
    	getPageModelLoadedWithTemplateFromFilepath(String template_filepath) {
    	// The cache is keyed by the exact path string, so two spellings of the same file are
    	// loaded separately. A page model whose parse failed is neither stored nor returned: the
    	// call gives null and a later call reads the file again.
    	PageModel pm = ms_page_model_storage.get(template_filepath);
		if(pm == null) {
			pm = new PageModel();
			// A failed read returns null here without caching; the discarded model may already
			// hold field models added before the failure.
			if(pm.readFormTemplateDataFromXML(template_filepath) == null)
				return null;
			ms_page_model_storage.put(template_filepath,pm);
		}
		return pm;
    }
	
    
    /** this is the filename for table specific parsing parameters 
     */
    public String m_hcfa_table_parsing_parameters_filename = 
    	ms_default_hcfa_table_parsing_parameters_filename;
    /** table parsing parameters */
	public HCFARecordModelParams m_tableParsingParams;
    /**
     * Static fields are set when the class loads, before any instance field, so the instance
     * default above sees this value despite appearing earlier.
     */
    public static String ms_default_hcfa_table_parsing_parameters_filename = "HCFATableParsingParams-16-fields.xml";
	
	/** this is just a storage place for the table parsing parameters 
	 * in case we reuse them from different file */
	public static HashMap<String,HCFARecordModelParams> ms_stored_tableParsingParams_hm =
		new HashMap<String,HCFARecordModelParams>();
	
	public void setHCFATableParsingParametersFilename(String filename) {
		m_hcfa_table_parsing_parameters_filename = filename;	
	}
	public String getHCFATableParsingParametersFilename() {
		return m_hcfa_table_parsing_parameters_filename;
	}
	/**
	 * Parameters are cached by exact path and shared by every page model that preloads the same
	 * path, so changes to one page model's parameters are seen by the others.
	 */
	public void preloadTableParsingData(String filepath) {
		HCFARecordModelParams params = 
			ms_stored_tableParsingParams_hm.get(filepath);	
		if(params == null) {
			DebugOutput.println("reading table parsing params from... "+filepath);
			// Whatever readParamsFromXMLFile returns is stored; a null result is cached, but since
			// the next lookup sees null again the file is read again.
			params = HCFARecordModelParams.readParamsFromXMLFile(filepath);
			DebugOutput.println("Done reading table parsing params from "+filepath);
			ms_stored_tableParsingParams_hm.put(filepath, params);
		}
		m_tableParsingParams = params;	
	}
	/**
	 * Returns null until preloadTableParsingData has been called on this instance.
	 */
	public HCFARecordModelParams getHCFARecordModelParams() {
		return m_tableParsingParams;
	}
}
