package com.cymelia.parc.pda.applications.formsProcessing;

import com.lanbetix.pda.util.FileIO;
import com.cymelia.parc.pda.formsparsing.model.IFieldModel;
import com.cymelia.parc.pda.formsparsing.model.PageModel;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.util.DebugOutput;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.xmlbeans.XmlException;
import org.tempuri.ocrXmlFile.OcrXmlField;
import org.tempuri.ocrXmlFile.OcrXmlFileDocument;
import org.tempuri.ocrXmlFile.Zone;

/**
 * This class provides methods that parse io between OCRXMLFileDocument
 * and other formats
 * 
 */
public class FormsProcessingXMLUtils
{
	/**
	 * Shared default dpi. Changing it affects both the PageModel scaling and the zone division in
	 * the template writers.
	 */
	public static float ms_default_dpi=200.0f;
	
	/**
	 * Extracts data fields from the OCRXMLFileDocument.  They are return as a Map of
	 * field name to bounding box.
	 * 
	 * @param doc
	 * @return a map of data field name to bounding box.
	 */
	public static Map<String,BoundingBox> getDataFieldsFromOcrXmlFileDocument(OcrXmlFileDocument doc)
	{
		// A dpi of 1.0 leaves zone values unscaled.
		return getDataFieldsFromOcrXmlFileDocument(doc, 1.0f);
	}
	
	public static Map<String,BoundingBox> getDataFieldsFromOcrXmlFileDocument(OcrXmlFileDocument doc, float dpi)
	{
		OcrXmlField[] ocr_fields=doc.getOcrXmlFile().getOcrFields().getOcrFieldArray();
		
		// Returns null rather than an empty map when there are no fields. A map can still come
		// back empty if every field lacks a zone.
		if(ocr_fields==null || ocr_fields.length==0) return null;
		
		Map<String,BoundingBox> data_fields=new HashMap<String,BoundingBox>();
		
		for(int i=0;i<ocr_fields.length;i++)
		{
			OcrXmlField fld=ocr_fields[i];
			String name=fld.getName();
			Zone zone=fld.getZone();
			
			if(zone==null)
			{
				DebugOutput.println("Empty Zone for field: "+name);
				continue;
			}
			// Scales by dpi and builds the box from its corners. A left of 1.5 and width of 2.0 at
			// 200 dpi give left 300 and right 700.
			float left=zone.getLeft()*dpi;
			float top=zone.getTop()*dpi;
			float width=zone.getWidth()*dpi;
			float height=zone.getHeight()*dpi;
			// A later field with the same name replaces an earlier one.
			data_fields.put(name,new BoundingBox(left,top,left+width,top+height));
		}
		return data_fields;
	}
	
	/**
	 * Gets the number of data fields in the form document that have no 
	 * zone associated with them.
	 * 
	 * @param doc
	 * @return number of data fields (as parsed) that have a null Zone in the XML.
	 */
	public static int getNumberOfFieldEmptyZones(OcrXmlFileDocument doc)
	{
		int number_empty_zones=0;
		OcrXmlField[] ocr_fields=doc.getOcrXmlFile().getOcrFields().getOcrFieldArray();
		// Returns -1 so "no fields at all" is distinct from "no empty zones".
		if(ocr_fields==null || ocr_fields.length==0) return -1;
		for(int i=0;i<ocr_fields.length;i++)
		{
			OcrXmlField fld=ocr_fields[i];
			String name=fld.getName();
			Zone zone=fld.getZone();
			
			if(zone==null)
			{
				DebugOutput.println(1L,"Empty Zone for field: "+name);
				number_empty_zones++;
			}
		}
		return number_empty_zones;
	}
	
	/**
	 * Extracts data fields from the PageModel.  They are return as a Map of
	 * field name to bounding box.
	 *  
	 * @param model for a page of the form.
	 * @return a map of data field names to bounding box in PageModel coordinates.
	 */
	public static Map<String,BoundingBox> getDataFieldsFromPageModel(PageModel model)
	{
	    // Uses the default dpi as a multiplier here, whereas the template writers divide by it.
	    return getDataFieldsFromPageModel(model, ms_default_dpi);
	}
	
	/**
	 * Extracts data fields from the PageModel.  The data_field zone is
	 * multiplied by the dpi scaling passed in.  They are return as a Map of
	 * field name to bounding box.
	 *  
	 * @param pm model for a page of the form.
	 * @param dpi scaling applied to each zone
	 * @return a map of data field names to bounding box in PageModel coordinates.
	 */
	public static Map<String,BoundingBox> getDataFieldsFromPageModel(PageModel pm, float dpi)
	{
		if(pm==null)
		{
			DebugOutput.println("Page model argument is null");
			return null;
		}
		ArrayList<IFieldModel> raw_data_fields=pm.getFieldModelsRaw();
		if(raw_data_fields==null|| raw_data_fields.size()==0)
		{
			DebugOutput.println("Page model has no field model raw");
			return null;
		}
		Map<String,BoundingBox> data_fields=new HashMap<String,BoundingBox>(raw_data_fields.size());
		for(int i=0;i<raw_data_fields.size();i++)
		{
			IFieldModel fld=raw_data_fields.get(i);
			String name=fld.getFieldName();
			BoundingBox zone=fld.getDataFieldRegionBBox();
			if(zone==null)
			{
				DebugOutput.println("Empty Zone for field: "+name);
				continue;
			}
			float left=zone.getUL_X()*dpi;
			float top=zone.getUL_Y()*dpi;
			float width=zone.getWidth()*dpi;
			float height=zone.getHeight()*dpi;
			data_fields.put(name,new BoundingBox(left,top,left+width,top+height));
		}
		return data_fields;
	}
	/**
	 * Parses an OCR XML file into a forms template XML file.  A form 
	 * template XML file has the name of the form type and a set of data fields.
	 * The data field is written as left,top,width,height.
	 * 
	 * @param ocr_xml_path the path to the Abbyy style forms OCR XML file
	 * @param form_template_path the path to write the form template xml
	 * @return true if the file was successfully written
	 */
	public static boolean generateFormsTemplateFromOcrXmlFileDocument(String ocr_xml_path,
			String form_template_path)
	{
		boolean result=false;
		File file=new File(ocr_xml_path);
		if(!file.exists())
		{
			DebugOutput.println("Cannot find a file named  "+ocr_xml_path);
			return result;
		}
		OcrXmlFileDocument doc=loadOcrXmlFileDocument(file);
		if(doc!=null)
		{
			result=writeFormsTemplateXml(doc, form_template_path);
		}
		else
		{
			result=false;
		}
		return result;
	}

	/**
	 * Escapes text for use in an XML attribute value.
	 */
	private static String escapeXml(String s)
	{
		// Ampersand is replaced first so the entities added by the later replacements are not
		// escaped twice. String.valueOf turns a null name into the text "null". Only double quotes
		// are escaped, matching the double-quoted attributes written below.
		return String.valueOf(s).replace("&","&amp;").replace("\"","&quot;").replace("<","&lt;").replace(">","&gt;");
	}

	/**
	 * Writes the XML form template from the parsed OCR XML file document as an XML
	 * file.  The output is the forms template Forms Template XML file.  This
	 * XML file has a form template name and the data fields on the page.
	 * Zone coordinates are divided by the default dpi.
	 *
	 * @param doc the parsed Abbyy OCR XML file
	 * @param xml_file_path the file for the forms template XMl output
	 * @return true if the forms template XML was successfully written
	 */
	public static boolean writeFormsTemplateXml(OcrXmlFileDocument doc, String xml_file_path) {
		boolean result=true;
		String form_name=getFormType(doc);
		// doc must be non-null. A missing form type is written as the text "null".
		OcrXmlField[] ocr_fields=doc.getOcrXmlFile().getOcrFields().getOcrFieldArray();
		if(ocr_fields==null || ocr_fields.length==0) return false;
		BufferedWriter out=null;
		try {
			out = new BufferedWriter(new FileWriter(xml_file_path));
			out.write("<?xml version=\"1.0\"?>\n");
			out.write("<FormsTemplate>\n");
			out.write("  <FormName name=\""+escapeXml(form_name)+"\"/>\n");
			out.write("  <DataFields>\n");
			for(int i=0;i<ocr_fields.length;i++)
			{
				OcrXmlField fld=ocr_fields[i];
				String name=fld.getName();
				Zone zone=fld.getZone();
				
				if(zone==null)
				{
					DebugOutput.println("Empty Zone for field: "+name);
					continue;
				}
				
				// Converts zone units back by the default dpi: a left of 400 at 200 dpi is written
				// as 2.0.
				float left=zone.getLeft()/ms_default_dpi;
				float top=zone.getTop()/ms_default_dpi;
				float width=zone.getWidth()/ms_default_dpi;
				float height=zone.getHeight()/ms_default_dpi;
				
				// read_area is the field's index in the source array, including zone-less fields
				// that were skipped. For fields 0, 1 and 2 where field 1 has no zone, the written
				// read areas are 0 and 2.
				out.write("    <DataField"+
							" field_name=\""+escapeXml(name)+"\""+
							" read_area=\""+i+"\""+
							" left=\""+left+"\""+
						    " top=\""+top+"\""+
						    " width=\""+width+"\""+
						    " height=\""+height+"\">\n");
				// The character constraints are the same for every field.
				out.write("      <CharField"+
							" min_chars=\"10\""+
							" max_chars=\"20\""+
							" min_lines=\"1\""+
							" max_lines=\"1\""+
							" char_type=\"AlphaNumSpec\"/>\n");
				out.write("    </DataField>\n");
			}
			
			out.write("  </DataFields>\n");
			out.write("</FormsTemplate>\n");
			// Closing flushes the buffered writer, so nothing reaches the file before this point.
			// On failure the writer is closed, a partly written file stays on disk, and false is
			// returned.
			out.close();
		} catch (Exception e) 
		{
			if (out!=null)
			{
				try {
					out.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				out=null;
			}
			System.err.println("Error: " + e.getMessage());
			result=false;
		}
		return result;
	}

	/**
	 * Writes the XML form template from the parsed OCR XML file document as an XML
	 * file.  The output is the forms template Forms Template XML file.  This
	 * XML file has a form template name and the data fields on the page.
	 * Zone coordinates are divided by the default dpi.
	 *
	 * @param ocr_fields list of fields parsed from OCR xml
	 * @param form_name the canonical form name
	 * @param xml_file_path the file for the forms template XMl output
	 * @return true if the forms template XML was successfully written
	 */
	public static boolean writeFormsTemplateXml(OcrXmlField[] ocr_fields, String form_name, String xml_file_path) {
		boolean result=true;
		if(ocr_fields==null || ocr_fields.length==0) return false;
		BufferedWriter out=null;
		try {
			out = new BufferedWriter(new FileWriter(xml_file_path));
			out.write("<?xml version=\"1.0\"?>\n");
			out.write("<FormsTemplate>\n");
			out.write("  <FormName name=\""+escapeXml(form_name)+"\"/>\n");
			out.write("  <DataFields>\n");
			for(int i=0;i<ocr_fields.length;i++)
			{
				OcrXmlField fld=ocr_fields[i];
				String name=fld.getName();
				Zone zone=fld.getZone();
				
				if(zone==null)
				{
					DebugOutput.println("Empty Zone for field: "+name);
					continue;
				}
				
				float left=zone.getLeft()/ms_default_dpi;
				float top=zone.getTop()/ms_default_dpi;
				float width=zone.getWidth()/ms_default_dpi;
				float height=zone.getHeight()/ms_default_dpi;
				
				out.write("    <DataField"+
							" field_name=\""+escapeXml(name)+"\""+
							" read_area=\""+i+"\""+
							" left=\""+left+"\""+
						    " top=\""+top+"\""+
						    " width=\""+width+"\""+
						    " height=\""+height+"\">\n");
				out.write("      <CharField"+
							" min_chars=\"10\""+
							" max_chars=\"20\""+
							" min_lines=\"1\""+
							" max_lines=\"1\""+
							" char_type=\"AlphaNumSpec\"/>\n");
				out.write("    </DataField>\n");
			}
			
			out.write("  </DataFields>\n");
			out.write("</FormsTemplate>\n");
			out.close();
		} catch (Exception e) 
		{
			if (out!=null)
			{
				try {
					out.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				out=null;
			}
			System.err.println("Error: " + e.getMessage());
			result=false;
		}
		return result;
	}	
	
	/**
	 * 
	 * @param filepath
	 * @return OcrXmlFileDocuemnt that represents the parsed XML, or null if parsing failed
	 */
	public static OcrXmlFileDocument loadOcrXmlFileDocument(String filepath)
	{
		File file=new File(filepath);
		if(!file.exists())
		{
			DebugOutput.println("Cannot find a file named  "+filepath);
			return null;
		}
		return loadOcrXmlFileDocument(file);
	}
	
	/**
	 * 
	 * @param file
	 * @return OcrXmlFileDocuemnt that represents the parsed XML, or null if reading failed
	 */
	public static OcrXmlFileDocument loadOcrXmlFileDocument(File file)
	{
		OcrXmlFileDocument doc=null;
		try {
			if(!file.exists()) return doc;

			// A parse or read failure prints the stack trace and leaves doc null.
			doc=OcrXmlFileDocument.Factory.parse(file);
		} catch (XmlException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return doc;
	}		
	
	/**
	 * Gets the form type from the Abbyy OCR XML FIle, raw form.  An empty
	 * string or null are considered null.
	 * 
	 * @param doc forms XML doc
	 * @return String representing non-null non-empty form type.
	 */
	public static String getFormType(OcrXmlFileDocument doc)
	{
		if(doc==null) return null;
		String formType=doc.getOcrXmlFile().getFormType();
		if(formType==null  || formType.equals("")) return null;
		// Uppercasing makes form types that differ only in case group together and share one
		// template file name.
		return formType.toUpperCase();
	}

	public static PageModel loadPageModelFromXmlFile(String file_path,  String docType)
	{
		PageModel pm = new PageModel(docType);
		ArrayList<IFieldModel> fields=pm.readFormTemplateDataFromXML(file_path);
		if(fields==null || fields.size()==0)
		{
			DebugOutput.println(1L,"loadPageModelFromXmlFile(): could not read file or fields in: "+file_path); 
			return null;
		}
		return pm;
	}
	
	public static ArrayList<BoundingBox> getTemplateBoundingBoxes(String file_path)
	{
		PageModel pm=loadPageModelFromXmlFile(file_path,"doctype");
		if(pm==null) return null;
		Map<String,BoundingBox> dpm=getDataFieldsFromPageModel(pm);
		// List order follows HashMap iteration, not the template's field order.
		ArrayList<BoundingBox> bb_list=new ArrayList<BoundingBox>(dpm.values());
		return bb_list;
	}
	
	/**
	 * Takes a list of XML files in an abby forms XML format,
	 * parses them and writes a form template for each unique
	 * type of form  encountered.  OCR files with more empty
	 * zones are considered to be a lesser version of that 
	 * type of form.
	 * 
	 * @param ocr_dir directory of Abbyy OCR format files
	 * @param form_template_dir directory for generated form template XML files
	 * 
	 * @return the number of unique form templates written
	 */
	public static int parseOcrXmlFileDirCreateFormTemplateUniqueVersions(
			String ocr_dir, String form_template_dir) {
		List<File> xml_files=FileIO.findFilesRecursive(ocr_dir, ocrXmlFileByNameFilter);
		Map<String,String> doctype_file=new HashMap<String,String>();
		Map<String,Integer> doctype_empty_zones=new HashMap<String,Integer>();
		
		for(File f:xml_files)
		{
			OcrXmlFileDocument doc=loadOcrXmlFileDocument(f);
			if(doc==null) continue;
			String doctype=getFormType(doc);
			int doc_empty_zones=getNumberOfFieldEmptyZones(doc);
			if(doc_empty_zones<0) continue;
			// if form template exists, but this is a less complete document
			if(doctype_file.containsKey(doctype) && doctype_empty_zones.get(doctype)<=doc_empty_zones)
			{
				continue;
			}
			doctype_empty_zones.put(doctype, doc_empty_zones);
			doctype_file.put(doctype, f.getAbsolutePath());
			DebugOutput.print("Doctype: "+doctype+" file: "+f.getAbsolutePath());
			String form_template_xml=form_template_dir+File.separator+doctype+".formtemplate.xml";
			generateFormsTemplateFromOcrXmlFileDocument(f.getAbsolutePath(), form_template_xml);
			DebugOutput.println("Writing: "+form_template_xml+" empty_zones: "+doc_empty_zones);
		}
		
		DebugOutput.println("Found Form Templates: "+doctype_file.size());
		return doctype_file.size();
	}
	
	/**
	 * Takes a list of XML files in an abby forms XML format,
	 * parses them and writes a form template that includes
	 * all the fields from every document encountered.  This
	 * form template is meant to be the superset of fields
	 * across all observed fields in different versions of
	 * the form.  All XML fields are treated equally.
	 * 
	 * @param ocr_dir directory of Abbyy OCR format files
	 * @param form_template_dir directory for generated form template XML files
	 * 
	 * @return the number of unique form templates written
	 */
	public static int parseOcrXmlFileDirCreateFormTemplates(
			String ocr_dir, String form_template_dir) {
		List<File> xml_files=FileIO.findFilesRecursive(ocr_dir, ocrXmlFileByNameFilter);
		Map<String,List<File>> doctype_file_list=getMapOfDocTypeToFiles(xml_files);
		for(String doctype:doctype_file_list.keySet())
		{
			// Builds the union of named, zoned fields across all files of this type.
			OcrXmlField[] ocr_fields=getAllDoctypeFieldsForFileSamples(doctype_file_list.get(doctype));
			String form_template_xml=form_template_dir+File.separator+doctype+".formtemplate.xml";
			writeFormsTemplateXml(ocr_fields, doctype, form_template_xml);
			DebugOutput.println("Writing: "+form_template_xml+" number_of_fields: "+ocr_fields.length);
		}
		DebugOutput.println("Found Form Templates: "+doctype_file_list.size());
		return doctype_file_list.size();
	}
	
	/**
	 * Collects the fields from every document in the list, keeping the
	 * first field with a zone for each field name, in the order in which
	 * they were encountered.
	 * 
	 * @param list list files ASSUMED TO BE OF ONE DOCUMENT TYPE
	 * @return array of OCR fields representing the union of all observed data fields
	 * in all documents in the list of files.
	 */
	public static OcrXmlField[] getAllDoctypeFieldsForFileSamples(List<File> list) {
		// The map gives first-seen-wins per name, while the list keeps encounter order, which the
		// HashMap does not.
		Map<String,OcrXmlField> fields=new HashMap<String,OcrXmlField>();
		List<String> ordered_field_names=new ArrayList<String>();
		for(File f:list)
		{
			// Files that fail to load are skipped.
			OcrXmlFileDocument doc=FormsProcessingXMLUtils.loadOcrXmlFileDocument(f);
			if(doc==null) continue;
			OcrXmlField[] ocr_fields=doc.getOcrXmlFile().getOcrFields().getOcrFieldArray();

			for(int i=0;i<ocr_fields.length;i++)
			{
				OcrXmlField fld=ocr_fields[i];
				String name=fld.getName();
				Zone zone=fld.getZone();
				
				if(zone==null) continue;
				
				if(!fields.containsKey(name))
				{
					fields.put(name,fld);
					ordered_field_names.add(name);
				}
			}
		}
		// The array length equals the number of distinct names, which is also the size of the
		// ordered list.
		OcrXmlField[] all_discovered_fields=new OcrXmlField[fields.keySet().size()];
		int i=0;
		for(String field_name:ordered_field_names)
		{
			all_discovered_fields[i++]=fields.get(field_name);
		}
		return all_discovered_fields;
	}

	public static Map<String, List<File>> getMapOfDocTypeToFiles(List<File> xml_files) {
		Map<String,List<File>> doc_files=new HashMap<String,List<File>>();
		for(File f:xml_files)
		{
			OcrXmlFileDocument doc=loadOcrXmlFileDocument(f);
			String doctype=getFormType(doc);
			// Files with no form type share the null key, which HashMap allows.
			if(!doc_files.containsKey(doctype))
			{
				List<File> files=new ArrayList<File>();
				files.add(f);
				doc_files.put(doctype, files);
			}
			else
			{
				List<File> files=doc_files.get(doctype);
				files.add(f);
			}
		}
		return doc_files;
	}

	public static FileFilter ocrXmlFileByNameFilter=new FileFilter()
	{
		@Override
		public boolean accept(File pathname) {
			String name=pathname.getName();
			// Matches "1-OCR" case-sensitively, and only the .xml and .XML extensions.
			if(name.contains("1-OCR") && (name.endsWith(".xml") || name.endsWith(".XML"))) return true;
			return false;
		}
	};
	
	
	
	/**
	 * Returns the number of matching files, including ones that failed to parse and wrote no
	 * template.
	 */
	public static int parseDentalTextFileDirCreateFormTemplates(
			String source_dir, String form_template_dir) {
		List<File> xml_files=FileIO.findFilesRecursive(source_dir, txtFileByNameFilter);
		for(File file:xml_files)
		{
			String form_template_xml=form_template_dir+File.separator+
			        FileIO.replaceSuffix(file.getName(),".txt",".formtemplate.xml");
			ArrayList<TextDentalField> txt_fields=parseDentalTextFileReturnFields(file);
			if(txt_fields==null)
			{
				DebugOutput.println("Could not parse: "+form_template_xml);
				continue;
			}
			// Collections.sort is stable, so fields with equal read areas keep their file order.
			Collections.sort(txt_fields);
			// The form name is the whole file name in upper case, extension included.
			writeFormsTemplateXml(txt_fields, file.getName().toUpperCase(), form_template_xml);
			DebugOutput.println("Num fields: " +txt_fields.size()+" Writing: "+form_template_xml);
		}
		DebugOutput.println("Found Form Templates: "+xml_files.size());
		return xml_files.size();
	}
	
	private static Pattern ms_fieldLine=Pattern.compile("Properties of Field");
	private static Pattern ms_areaLine=Pattern.compile("Properties of Read Area");
	private static Pattern ms_measurmentLine=Pattern.compile("Measurements:");
	
	/**
	 * Parse text file and return a list of text dental fields.  In case the file cannot
	 * be read correctly or there is some form mismatch, null is returned.  In order
	 * for the data fields to be correct, the number of fields found in the document must
	 * match the number of data fields read.
	 * 
	 * @param file in
	 * @return list of fields or null if reading failed.
	 */
	public static ArrayList<TextDentalField> parseDentalTextFileReturnFields(File file) {
		// Parses a line-based state machine. next is 0 while waiting for a field line, 1 after a
		// valid name and 2 after a valid read area; valid measurements complete the field, which
		// is added at once. Each step only fires when the step before it succeeded, and a
		// malformed line resets to 0.
		String delimiter="\\s+";
		String name=null;
		int area=0;
		float left=0;
        float top=0;
        float width=0;
        float height=0;
        int next=0;
        ArrayList<TextDentalField> txt_fields=new ArrayList<TextDentalField>();
        int num_fields_observed=0;
		for (String line : FileIO.lineIterable(file) ) {
			if(ms_fieldLine.matcher(line).find())
			{
				num_fields_observed++;
				// Splitting on whitespace gives exactly four tokens for a plain field line, with
				// the name as the fourth. Leading whitespace adds an empty first token and changes
				// the count.
				String[] fields=line.split(delimiter);
				int cols_read=fields.length;
				if(cols_read!=4)
				{
					DebugOutput.println(1L, "Field name wrong format: "+cols_read);
					next=0;
					continue;
				}
				next=1;
				name=fields[3];
			}
			else if(ms_areaLine.matcher(line).find() && next==1)
			{
				String[] fields=line.split(delimiter);
				int cols_read=fields.length;
				if(cols_read!=6)
				{
					DebugOutput.println(1L, "Field area wrong format: "+cols_read);
					next=0;
					continue;
				}
				next=2;
				// The read area is the sixth token. A non-integer token makes this method
				// return null.
				try {
					area=Integer.parseInt(fields[5]);
				} catch (NumberFormatException e) {
					DebugOutput.println(1L, "Field area not a number: "+fields[5]);
					return null;
				}
			}
			else if(ms_measurmentLine.matcher(line).find() && next==2)
			{
				String[] fields=line.split(delimiter);
				
				int cols_read=fields.length;
				if(cols_read!=14)
				{
					DebugOutput.println(1L, "Field measurements wrong format: "+cols_read);
					next=0;
					continue;
				}
				// The four values are taken from every third token (3, 6, 9, 12) of a
				// fourteen-token line.
				try {
					left=Float.parseFloat(fields[3]);
					top=Float.parseFloat(fields[6]);
					width=Float.parseFloat(fields[9]);
					height=Float.parseFloat(fields[12]);
				} catch (NumberFormatException e) {
					DebugOutput.println(1L, "Field measurements not numbers: "+line);
					return null;
				}
				TextDentalField txt_field=new TextDentalField(name, area, left,top, width,height);
				txt_fields.add(txt_field);
				next=0;
			}
		}
		
		if(txt_fields.size()==0)
		{
			DebugOutput.println(1L, "No text dental field was read");
			return null;
		}
		
		// if you read the wrong number of fields, bail out!
		if(txt_fields.size()!=num_fields_observed)
		{
			DebugOutput.println(1L, "There was a problem reaeding text dental field was read");
			return null;
		}
		
		return txt_fields;
	}
	
	/**
	 * Writes the XML form template from a list of text dental fields as an XML
	 * file.  The output is the forms template Forms Template XML file.  This
	 * XML file has a form template name and the data fields on the page.
	 *
	 * @param txt_fields list of text dental fields
	 * @param form_name the canonical form name
	 * @param xml_file_path the file for the forms template XMl output
	 * @return true if the forms template XML was successfully written
	 */
	public static boolean writeFormsTemplateXml(List<TextDentalField> txt_fields, String form_name, String xml_file_path) {
		boolean result=true;
		if(txt_fields==null || txt_fields.size()==0) return false;
		BufferedWriter out=null;
		try {
			out = new BufferedWriter(new FileWriter(xml_file_path));
			out.write("<?xml version=\"1.0\"?>\n");
			out.write("<FormsTemplate>\n");
			out.write("  <FormName name=\""+escapeXml(form_name)+"\"/>\n");
			out.write("  <DataFields>\n");
			for(int i=0;i<txt_fields.size();i++)
			{
				TextDentalField fld=txt_fields.get(i);
				String name=fld.m_name;
				int area=fld.m_read_area;
				float left=fld.m_left;
				float top=fld.m_top;
				float width=fld.m_width;
				float height=fld.m_height;
				
				// Coordinates are written as read from the text file, without the dpi division
				// used for OCR zones.
				out.write("    <DataField"+
							" field_name=\""+escapeXml(name)+"\""+
							" height=\""+height+"\""+
							" left=\""+left+"\""+
							" read_area=\""+area+"\""+
						    " top=\""+top+"\""+
						    " width=\""+width+"\">\n");
				out.write("      <CharField"+
							" char_type=\"AlphaNumSpec\""+
							" max_chars=\"20\""+
							" max_lines=\"1\""+
							" min_chars=\"10\""+
							" min_lines=\"1\"/>\n");
				out.write("    </DataField>\n");
			}
			
			out.write("  </DataFields>\n");
			out.write("</FormsTemplate>\n");
			out.close();
		} catch (Exception e) 
		{
			if (out!=null)
			{
				try {
					out.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				out=null;
			}
			System.err.println("Error: " + e.getMessage());
			result=false;
		}
		return result;
	}
	
	public static FileFilter txtFileByNameFilter=new FileFilter()
	{
		@Override
		public boolean accept(File pathname) {
			// Uppercasing the name makes both the "FDENT" match and the extension match
			// case-insensitive.
			String name=pathname.getName().toUpperCase();
			if(name.contains("FDENT") && name.endsWith(".TXT")) return true;
			return false;
		}
	};
	
}
