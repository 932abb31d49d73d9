/*
 * Writes an element tree as indented XML text by recursion. printDomTree writes one element with
 * its escaped attributes, then either closes it at once, puts its text inline, or prints each
 * child element two spaces deeper. The string variants collect the same output in a StringWriter.
 */
package com.cymelia.parc.pda.svg;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Prints a DOM tree as indented XML. SVG elements get the given prefix ("svg" gives svg:g, ""
 * gives plain g); elements of other prefixes, such as sssvg:, keep theirs.
 */
public abstract class SVGUtil {

  /** Nothing to set up: every print call works on its own writer. */
  public static void initSVGUtil() {
  }

  public static void printDomTree(Element root, String indent, Writer dest, String prefix)
      throws IOException {
    String name = elementName(root, prefix);
    dest.write(indent + "<" + name);
    NamedNodeMap attrs = root.getAttributes();
    for (int i = 0; i < attrs.getLength(); i++) {
      Node a = attrs.item(i);
      dest.write(" " + a.getNodeName() + "=\"" + escape(a.getNodeValue()) + "\"");
    }
    NodeList children = root.getChildNodes();
    // An element with no child nodes at all is self-closed, as in <g/>.
    if (children.getLength() == 0) {
      dest.write("/>\n");
      return;
    }
    boolean only_text = true;
    for (int i = 0; i < children.getLength(); i++) {
      if (children.item(i).getNodeType() == Node.ELEMENT_NODE) {
        only_text = false;
      }
    }
    // With no element children, the whole text content goes on one line untrimmed, so
    // <text>Hi</text> stays on a single line.
    if (only_text) {
      dest.write(">" + escape(root.getTextContent()) + "</" + name + ">\n");
      return;
    }
    dest.write(">\n");
    for (int i = 0; i < children.getLength(); i++) {
      Node child = children.item(i);
      if (child.getNodeType() == Node.ELEMENT_NODE) {
        printDomTree((Element) child, indent + "  ", dest, prefix);
      } else if (child.getNodeType() == Node.TEXT_NODE && child.getNodeValue().trim().length() > 0) {
        dest.write(indent + "  " + escape(child.getNodeValue().trim()) + "\n");
      }
    }
    dest.write(indent + "</" + name + ">\n");
  }

  public static String printDomTreeToString(Element root, String indent, String prefix) {
    StringWriter sw = new StringWriter();
    try {
      printDomTree(root, indent, sw, prefix);
    } catch (IOException e) {
      // a StringWriter does not throw
    }
    return sw.toString();
  }

  public static String printDomTreeForHTTP(Element root, String indent, String prefix) {
    return printDomTreeToString(root, indent, prefix);
  }

  private static String elementName(Element e, String prefix) {
    String name = e.getNodeName();
    int colon = name.indexOf(':');
    if (colon >= 0 && !name.substring(0, colon).equals("svg")) {
      return name;
    }
    // With no colon, colon is -1, so substring(0) keeps the whole name. For example, "rect" with
    // prefix "svg" gives "svg:rect".
    String local = name.substring(colon + 1);
    return (prefix == null || prefix.length() == 0) ? local : prefix + ":" + local;
  }

  private static String escape(String s) {
    // The & must be replaced first, or the & of an inserted &lt; would become &amp;lt;.
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }
}
