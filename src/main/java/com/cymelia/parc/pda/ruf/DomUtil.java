/*
 * Static helpers read Ruf data out of a DOM tree while loading, write whitespace text while
 * saving, and print a DOM tree for debugging. Each attribute reader goes through getString, which
 * treats a missing attribute and an empty one alike; getDouble and getInteger parse its result.
 * getRoot and getRootsVector turn id strings into RufRoot objects through a RufLoaderMap. Failures
 * are reported as LoadingException or LoadingExceptionMissing, carrying the offending element. The
 * writers append Text nodes to an element, so the order of calls is the order the text appears.
 */
package com.cymelia.parc.pda.ruf;

import com.cymelia.parc.pda.ruf.exception.LoadingException;
import com.cymelia.parc.pda.ruf.exception.LoadingExceptionMissing;
import com.cymelia.parc.pda.util.DebugOutput;

import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.dom.TextImpl;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public abstract class DomUtil {

    /**
     * True only when the attribute has a non-empty value, so an attribute present as "" counts as
     * absent.
     */
    protected static boolean hasAttribute(Element domElement,
                                          String str_name)
           throws LoadingExceptionMissing {
        String str_attribute = domElement.getAttribute(str_name);
        if (str_attribute == null || str_attribute.length() == 0)
            return false;
        else
            return true;
    } /* hasAttribute */

    /**
     * A missing or empty attribute either throws LoadingExceptionMissing when required, or returns
     * "" rather than null.
     */
    protected static String getString(Element domElement, String str_name, boolean b_required)
              throws LoadingExceptionMissing {
        String str_attribute = domElement.getAttribute(str_name);
        if (str_attribute == null || str_attribute.length() == 0)
            if (b_required)
                throw new LoadingExceptionMissing(str_name, domElement);
            else
                return "";
        else
            return str_attribute;
    } /* getString */


    /**
     * An absent optional attribute comes back from getString as "", which Double.valueOf cannot
     * parse, so it also ends in LoadingException with the name suffixed " format".
     */
    protected static double getDouble(Element domElement,
                                      String str_name,
                                      boolean b_required)
          throws LoadingException,LoadingExceptionMissing {
        try {
           return Double.valueOf(getString(domElement, str_name, b_required)).doubleValue();
        } catch (NumberFormatException nfe) {
           throw new LoadingException(str_name+" format", domElement);
        }
    } /* getDouble */


    /**
     * Unlike getDouble, a parse failure here, including the "" returned for an absent optional
     * attribute, is reported as LoadingExceptionMissing.
     */
    protected static int getInteger(Element domElement,
                                    String str_name,
                                    boolean b_required)
          throws LoadingException,LoadingExceptionMissing {
        try {
           return Integer.valueOf(getString(domElement, str_name, b_required)).intValue();
        } catch (NumberFormatException nfe) {
           throw new LoadingExceptionMissing(str_name+" format", domElement);
        }
    } /* getInteger */


    /**
     * Only direct children count. Zero matches is missing (throw or null by b_required), two or
     * more always throws, and exactly one is returned.
     */
    protected static Element getChild(Element domElement,
                                      String str_name,
                                      boolean b_required)
              throws LoadingException {
        Vector namedChildren = getNamedChildren(domElement, str_name);
        int i_numChildren = namedChildren.size();
        if (i_numChildren==0)
            if (b_required)
                throw new LoadingExceptionMissing(str_name, domElement);
            else
                return null;
        else if (i_numChildren!=1)
            throw new LoadingException("Too Many Children", domElement);
        else
            return (Element)namedChildren.elementAt(0);
    } /* getChild */


    /**
     * Collects direct element children whose tag equals str_name exactly, in document order. Text,
     * comment and deeper nodes are skipped. The capacity is sized to all children, an upper bound.
     */
    protected static Vector getNamedChildren(Node domNode,
                                             String str_name)
              throws LoadingException {
        NodeList childNodes = domNode.getChildNodes();
        int i_numChildren = childNodes.getLength();
        Vector namedChildren = new Vector(i_numChildren);
        if (i_numChildren == 0)
            return namedChildren;
        else
            for (int i_index=0; i_index<i_numChildren; i_index++) {
                Node childNode = childNodes.item(i_index);
                if (childNode.getNodeType() != Node.ELEMENT_NODE)
                    continue;
                Element childElement = (Element)childNode;
                String str_tag = childElement.getTagName();
                if (str_tag.equals(str_name))
                    namedChildren.addElement(childElement);
            }
        return namedChildren;
    } /* getNamedChildren */


    /**
     * i_n is a zero-based index among direct Text children only; elements and other node types
     * between them are not counted. For children [Text "a", Element, Text "b"] and i_n 1: the
     * first text raises i_found to 1, the element is skipped, the second text matches and "b" is
     * returned.
     */
    protected static String getText(Element domElement,
                                    int i_n,
                                    boolean b_required)
              throws LoadingException {
        NodeList children = domElement.getChildNodes();
        int i_length = children.getLength();
        int i_found = 0;
        for (int i_index = 0; i_index < i_length; i_index++) {
            Node child = children.item(i_index);
           if (child.getNodeType() == Node.TEXT_NODE) {
              if (i_found!=i_n)
                  i_found++;
              else
                  return ((Text)child).getData();
           }
        }
        // Fewer than i_n+1 text children: throw when required, otherwise null.
        if (b_required)
            throw new LoadingExceptionMissing(i_n+" Text", domElement);
        else
            return null;
    } /* getText */


    /**
     * Reads a whitespace-separated list of ids and resolves each through loaderMap, keeping
     * first-seen order and dropping repeats.
     */
    protected static Vector getRootsVector(Element domElement,
                                           String str_name,
                                           boolean b_required,
                                           RufLoaderMap loaderMap)
              throws LoadingExceptionMissing,LoadingException {
        String str_ids = getString (domElement, str_name, b_required);
        // Reached with an empty string only when the attribute is optional, since getString throws
        // when it is required.
        if (str_ids == null  || str_ids.length()<=0)
          return null;
        // Capacity guesses about four characters per id; "a1 b2" (length 5) gives (5+3)/4 = 2.
        Vector roots = new Vector((str_ids.length()+3)/4);
        StringTokenizer st = new StringTokenizer(str_ids);
        while (st.hasMoreTokens()) {
            String str_id = st.nextToken();
            RufRoot  a_reffer = loaderMap.getRufRoot(str_id);
            if (a_reffer != null) {
              if (!roots.contains(a_reffer))
                roots.addElement(a_reffer);
            } else {
              // A single unknown id aborts the whole list; roots resolved so far are discarded.
              throw new LoadingException("Missing RufRoot "+str_id+
                                         " in Map", domElement);
            }
        } //while
        return roots;
    } /* getRootsVector */


    /**
     * Single-id form of getRootsVector: empty optional gives null, an id absent from the map
     * throws.
     */
    protected static RufRoot getRoot(Element domElement,
                                     String str_name,
                                     boolean b_required,
                                     RufLoaderMap loaderMap)
              throws LoadingExceptionMissing,LoadingException {
        String str_id = getString (domElement, str_name, b_required);
        if (str_id == null || str_id.length() == 0)
          return null;
        RufRoot  a_reffer = loaderMap.getRufRoot(str_id);
        if (a_reffer != null)
          return a_reffer;
        else
          throw new LoadingException("Missing RufRoot "+str_id+" in Map", domElement);
    } /* getRoot */


    /**
     * Recursively prints nd and its subtree depth first, indenting each level by one more tab.
     * Each node prints two lines: type, name and attributes, then its value.
     */
    public static void showNode (Node nd, int i_tabLevel) {
        String str_name = "NULL";
        tabIn(i_tabLevel);
        str_name = nd.getNodeName();
        if (str_name.equals("Stroke"))
           DebugOutput.print("xxx temp debug output xxx  ");
        String str_type = nodeTypeSring(nd);
        DebugOutput.print(str_type+": "+str_name);
        NamedNodeMap atributes = nd.getAttributes();
        if (atributes != null) {
            int l_atributes = atributes.getLength();
            for (int i_atr = 0; i_atr < l_atributes; i_atr++) {
                Node nd_atr = atributes.item(i_atr);
                String str_atrName = nd_atr.getNodeName();
                String str_atrValue = nd_atr.getNodeValue();
                DebugOutput.print(" "+str_atrName+
                               "="+str_atrValue);
            }
        }
        DebugOutput.println(" ");
        String str_value =nd.getNodeValue();
        tabIn(i_tabLevel);
        DebugOutput.println(" "+str_name+" Value = "+ ( (str_value!=null) ?
                                                        str_value :  "null"));
       NodeList nodeList = nd.getChildNodes();
       // Guards against a null child list before recursing.
       if (nodeList == null) return;
       int l_children = nodeList.getLength();
       for (int i_child = 0; i_child < l_children; i_child++) {
           Node nd_child = nodeList.item(i_child);
           showNode (nd_child, i_tabLevel+1);
       }
    } /* showNode */

    public static void tabIn(int i_tabLevel) {
        for (int i=0;i<i_tabLevel;i++)
            DebugOutput.print("\t");
    } /* tabIn */

    /**
     * The owner document is cast to Xerces DocumentImpl, so elt must belong to such a document or
     * a ClassCastException follows.
     */
    public static void addText(Element elt,
                               String str_text) {
        TextImpl txi =
            new TextImpl((DocumentImpl) elt.getOwnerDocument(), str_text);
        elt.appendChild(txi);

    } /* addText */

    /**
     * Appends one Text node of i_tabs tab characters; zero appends nothing.
     */
    public static void indent(Element elt, int i_tabs) {
        if (i_tabs == 0)
            return;
        byte[] by_tabs = new byte[i_tabs];
        for (int i = 0; i < i_tabs; i++)
            by_tabs[i] = 0x09;
        addText(elt, new String(by_tabs));
    } /* indent */

    public static void addCRLF(Element elt) {
        addText(elt, "\r\n");
    } /* addCRLF */


    public static void addCRLF(Element elt,
                                int i_crlfs) {
        if (i_crlfs == 0)
            return;
        // Two bytes per line break, CR then LF; 3 gives six bytes CR LF CR LF CR LF, appended as
        // one Text node.
        byte[] by_crlfs = new byte[i_crlfs * 2];
        for (int i = 0; i < (i_crlfs * 2); i += 2) {
            by_crlfs[i] = 0x0D;
            by_crlfs[i + 1] = 0x0A;
        }
        addText(elt, new String(by_crlfs));
    } /* addCRLF */


    /**
     * Maps each DOM node-type constant to a readable label for showNode; any other value gives
     * "UNKNOWN!".
     */
    private static String nodeTypeSring (Node nd) {
        int i_type = nd.getNodeType();
        switch (i_type) {
        case Node.ELEMENT_NODE:
            return ("Element");
        case Node.ATTRIBUTE_NODE:
            return ("Attribute");
        case Node.TEXT_NODE:
            return ("Text");
        case Node.CDATA_SECTION_NODE:
            return ("CData");
        case Node.ENTITY_REFERENCE_NODE:
            return ("EntityReference");
        case Node.ENTITY_NODE:
            return ("Entity");
        case Node.PROCESSING_INSTRUCTION_NODE:
            return ("ProcessingInstruction");
        case Node.COMMENT_NODE:
            return ("Comment");
        case Node.DOCUMENT_NODE:
            return ("Document");
        case Node.DOCUMENT_TYPE_NODE:
            return ("DocumentType");
        case Node.DOCUMENT_FRAGMENT_NODE:
            return ("DocumentFragment");
        case Node.NOTATION_NODE:
            return ("Notation");
        default:
            return ("UNKNOWN!");
        }
    } /* nodeTypeSring */

}
