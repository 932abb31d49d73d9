/*
 * Helpers around the standard DOM and JAXP APIs: serialising an element to a string, parsing a
 * file into a Document, and pulling child nodes, attribute values and first-text-child values out
 * of a tree. Most failures are signalled by return values instead of exceptions. Missing files and
 * parse errors give null, and absent attributes give null or 0. Absent tags give null, -1010101 or
 * Integer.MIN_VALUE, depending on the method. The integer readers call Integer.parseInt, so
 * non-numeric text still throws NumberFormatException.
 */
package com.cymelia.parc.pda.util;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

public class DOMUtils {
	
	/** The element and its children as XML text, without an XML declaration. */
	public static String elementToXMLString(Element element) {
		try {
			// A new identity transformer is built on each call. TransformerException is rethrown
			// unchecked, so callers need no throws clause.
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter writer = new StringWriter();
			transformer.transform(new DOMSource(element), new StreamResult(writer));
			return writer.toString();
		} catch (TransformerException e) {
			throw new RuntimeException(e);
		}
	}
	
	//// method to parse an xml document into a Document given path to file
	public static Document readXMLDocumentFromFile(String filepath) {
		File file = new File(filepath);
		// A missing file is reported through DebugOutput and yields null. The File overload
		// repeats the check without logging.
		if ( !file.exists() ) {
			DebugOutput.println("DOMUtils cannot find a file named  "+filepath);
			return null;
		}
		
	  	Document doc = readXMLDocumentFromFile(file);
		return doc;
	}
	
	//// method to parse an xml document into a Document given File
	public static Document readXMLDocumentFromFile(File file) {
		// Parse, configuration and I/O errors are printed and swallowed, so a null return covers a
		// missing file as well as malformed XML.
		try {
			if ( !file.exists() ) {
				return null;
			}

			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// do not resolve external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// XInclude processing is also off, so documents referenced by include elements are not
			// merged into the tree.
			factory.setXIncludeAware(false);
			DocumentBuilder document_builder = factory.newDocumentBuilder();
			Document doc = document_builder.parse(file);
			return doc;
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static ArrayList<Node> getChildNodesOfTagName( Node node, String target_child_node_name) {
		// Only direct children are examined, not deeper descendants.
		NodeList child_nodelist = node.getChildNodes();
		
		ArrayList<Node> ok_nodes = getChildNodesOfTagName( child_nodelist, target_child_node_name );
		
		return ok_nodes;
	}
	
	public static ArrayList<Node> getChildNodesOfTagNameAndAttribute( 
		Node node, 
		String target_child_node_name,
		String target_attribute_name,
		String target_attribute_value ) {
			
		NodeList child_nodelist = node.getChildNodes();
	
		ArrayList<Node> ok_nodes =
		getChildNodesOfTagNameAndAttribute( 
		child_nodelist, 
			target_child_node_name,
			target_attribute_name,
			target_attribute_value );
		
		return ok_nodes;
	}

	public static ArrayList<Node> getChildNodesOfTagName( NodeList nodelist, String target_child_node_name) {
		ArrayList<Node> ok_nodes = new ArrayList<Node>();
	
		for ( int i=0; i < nodelist.getLength(); i++ ) {
			Node node = nodelist.item(i);
			String node_name = node.getNodeName();
		
			// getNodeName is compared exactly. Text and comment nodes have names such as #text, so
			// they never match a tag name, and a prefixed element matches only with its prefix, as
			// in "x:item".
			if ( node_name.equals(target_child_node_name) ) {
				ok_nodes.add(node);
			}
		}
		
		return ok_nodes;	
	}
		
	public static ArrayList<Node> getChildNodesOfTagNameAndAttribute( NodeList nodelist, 
		String target_child_node_name,
		String target_attribute_name,
		String target_attribute_value ) {
			
		ArrayList<Node> ok_tag_and_attribute_nodes = new ArrayList<Node>();
			
		ArrayList<Node> ok_tag_nodes =
			getChildNodesOfTagName( nodelist, target_child_node_name );
				
	for ( Iterator<Node> node_iterator = ok_tag_nodes.iterator(); node_iterator.hasNext(); ) {
		Node node = node_iterator.next();
		
		// Nodes that lack the attribute are skipped. The value comparison is exact and
		// case-sensitive.
		String attribute_value = getNodeAttributeOfName(node,target_attribute_name);
		if ( attribute_value == null ) {
					continue; // goto next node
		} 
			
		if ( attribute_value.equals(target_attribute_value) ) {
			ok_tag_and_attribute_nodes.add(node);
		} 
	}
			
	return ok_tag_and_attribute_nodes;
	}

	public static void printNodeAttributes(Node node) {
		NamedNodeMap named_node_map = node.getAttributes();
		// Only element nodes carry an attribute map, and other node types return null here.
		if ( named_node_map == null ) {
			DebugOutput.println(" no attributes ");
			return;
		}
	
		for ( int i=0; i < named_node_map.getLength(); i++ ) {
			Node item_node = named_node_map.item(i);
			
			DebugOutput.println(" item_node name: "+item_node.getNodeName()+
				" type: "+item_node.getNodeType()+
				" value: "+item_node.getNodeValue() );
		}
		
	}
	
	public static String getNodeAttributeOfName(Node node, String target_attribute_name ) {
		NamedNodeMap named_node_map = node.getAttributes();
		if ( named_node_map == null ) {
			return null;
		}
			
		// Linear scan in which the first matching name wins. The method returns null both when the
		// node has no attributes and when the name is absent.
		for ( int i=0; i < named_node_map.getLength(); i++ ) {
			Node item_node = named_node_map.item(i);
					
			String attribute_name = item_node.getNodeName();
			if ( attribute_name.equals(target_attribute_name) ) {
				String attribute_value = item_node.getNodeValue();
			
				return attribute_value;
			}
		}
				
		return null;
	}

	/**
	 * A missing attribute gives 0, the same as an attribute whose value is "0", so callers cannot
	 * tell the two apart.
	 */
	public static int getNodeIntAttributeOfName(Node node, String target_attribute_name ) {
		NamedNodeMap named_node_map = node.getAttributes();
		if ( named_node_map == null ) {
			return 0;
		}
			
		for ( int i=0; i < named_node_map.getLength(); i++ ) {
			Node item_node = named_node_map.item(i);
					
			String attribute_name = item_node.getNodeName();
			if ( attribute_name.equals(target_attribute_name) ) {
					String attribute_value = item_node.getNodeValue();
			
					// Non-numeric or empty values throw NumberFormatException; surrounding spaces
					// are not trimmed.
					int int_val = Integer.parseInt(attribute_value);
					return int_val;
			}
		}
				
		return 0;
	}
	
	/**
		* By this method we get the data in the xml-file using the attribute ID of the element
		*
		* @param doc
		* @param idName
		* @return The value of the xml-item
		*/
	public static String findByID (Document doc, String idName) {

		// getElementById finds only attributes that the parser knows to be of ID type, such as
		// those declared in a DTD, so a plain attribute named id yields null.
		Element name = doc.getElementById(idName);
		if (name == null) {
			System.out.println("There is no element with the ID "+idName);
			return(null);
		}
		// Throws ClassCastException if the first child is an element, and NullPointerException if
		// the element has no children.
		Text text = (Text)name.getFirstChild();

		return( text.getData() );
	}
	

	public static String getStringItemByTagName(Document doc, String tag_name) {
		NodeList node_list =
		doc.getElementsByTagName(tag_name);
	
		// getElementsByTagName searches the whole document in document order, so the first match
		// may be nested at any depth.
		if ( node_list.getLength() >= 1 ) {
			// pick the first one
			Node node = node_list.item(0);
			
			// Returns only the first child's value. For <a>x<b/>y</a> that is "x", and an empty
			// element throws NullPointerException.
			Node text_node = node.getFirstChild();
			String node_value = text_node.getNodeValue();
			
			return node_value;
		}
		
		return null;
	}
	
	public static int getIntItemByTagName(Document doc, String tag_name) {
		NodeList node_list =
			doc.getElementsByTagName(tag_name);
		
		if ( node_list.getLength() >= 1 ) {
			// pick the first one
			Node node = node_list.item(0);
					
			Node text_node = node.getFirstChild();
			String node_value = text_node.getNodeValue();
					
			int int_value = Integer.parseInt(node_value);
						
			return int_value;
		}
			
		// Sentinel for an absent tag. A real value of -1010101 cannot be told apart from it.
		return -1010101;
	}
	
	public static int getIntValueFromNode(Node node) {
		if ( node != null ) {  
			Node text_node = node.getFirstChild();
			String node_value = text_node.getNodeValue();
			
			int int_value = Integer.parseInt(node_value);
			return int_value;
		}
		
		// Integer.MIN_VALUE marks a null node, but a node that is present with no children still
		// throws NullPointerException.
		return Integer.MIN_VALUE;
	}
}
