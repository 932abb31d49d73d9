/*
 * Parses an XML document with the Xerces DOM parser and stores, in a new checker's here field, the
 * text of the element whose ID is graph_YLoc. It can also write that field back out as a
 * one-element XML file with an inline DTD. readXML calls findByID on the parsed Document, toXML
 * only reads here, and main runs readXML on graph.xml and then exits.
 */
package com.cymelia.parc.pda.graphlattice09;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

public class XercesChecker
{
	String here;

	public XercesChecker()
	{
		here = "there";
	}

	public XercesChecker(String here_text)
	{
		here = here_text;
	}

  public static XercesChecker readXML(String document)
  {
      // Only an empty string is rejected; the usage text mentions a URL because parse takes the
      // string as a system identifier.
      if (document.length() <= 0)
    {
      System.out.println("Usage: java XercesChecker URL");
      return null;
    }

      DOMParser parser = new DOMParser();

      try
      {
        // do not resolve external entities
        parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
        parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        parser.parse(document);
        Document doc = parser.getDocument();
        System.out.println(document + " is well-formed.");
        XercesChecker newchecker = new XercesChecker();
        // If parsing succeeds but no such element exists, findByID returns null, so the returned
        // checker has a null here rather than the method itself returning null.
        newchecker.here = findByID(doc, "graph_YLoc");
        return newchecker;
      }
      catch (SAXException e)
      {
        System.out.println(document + " is not well-formed.");
        return null;
      }
      catch (IOException e)
      {
        System.out.println("Due to an IOException, the parser could not check "
          + document);
        return null;
      }
  }

	public void toXML(String filename)
	{

		try
		{

			FileWriter fstream = new FileWriter(filename);
			BufferedWriter out = new BufferedWriter(fstream);

			out.write("<?xml version=\"1.0\"?>\n");
			out.write("<!DOCTYPE Checkers [\n");
			out.write("  <!ELEMENT Strings (here) >\n");
			out.write("  <!ELEMENT here (#PCDATA)>\n");
			// Declares index as an ID-typed attribute, the kind of declaration getElementById
			// depends on.
			out.write("  <!ATTLIST here index ID #REQUIRED>\n");
			out.write("]>\n");

			out.write("<Checkers>\n");
			// "&" is escaped first so the "&" in "&lt;" and "&gt;" is not escaped again: "a<b"
			// becomes "a&lt;b". When here is null, String.valueOf writes "null".
			out.write(" <here index= \"1\"> " + String.valueOf(here).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + " </here>\n");
			out.write("</Checkers>\n");

			out.close();

		} catch (Exception e)
		{
			System.err.println("Error: " + e.getMessage());
		}
	}

	   public static String findByID(Document doc, String idName)
	  {
	    // getElementById finds only elements whose attribute is declared of type ID, for example
	    // by an ATTLIST in the document's DTD; without that declaration it returns null even when
	    // a matching value is present.
	    Element name = doc.getElementById(idName);
	    if (name == null)
	    {
	      System.out.println("There is no element with the ID " + idName);
	      return null;
	    }

	    // The element's first child is cast to Text, so its content must begin with character
	    // data.
	    Text text = (Text) name.getFirstChild();
	    System.out.println("The ID " + idName + " locates the name "
	      + text.getData());
	    return text.getData();
	  }


   public static void main(String[] args)
  {

    readXML("graph.xml");
    System.exit(0);

  }
}
