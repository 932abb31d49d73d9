/*
 * Turns SVG input from a local file, an HTTP URL or an in-memory string into a list of display
 * objects, using a SAX handler built at construction. Each constructor fills exactly one source
 * field and creates the handler. getObjects then picks the file or the string path. The handler
 * collects objects while the parser calls it, and each path returns the handler's list once
 * parsing ends. Parse errors are printed and swallowed, so a caller gets whatever the handler had
 * gathered before the failure.
 */
package com.cymelia.parc.pda.svg;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.gui.DisplayPanel;
import com.cymelia.parc.pda.util.DebugOutput;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.helpers.DefaultHandler;

public class SVGReaderSAXParser 
{
//-----------------------------
// Fields
//-----------------------------
File m_file;
URL m_url;
String m_data_string;
/**
 * Shared by every parse path; its collected objects are what the get methods return.
 */
SVGSAXHandler m_handler;

//-----------------------------
// Construction
//-----------------------------
public SVGReaderSAXParser(String filename, DisplayPanel dp)
{
  m_file = new File(filename);
  m_url = null;
  m_data_string = null;
  // File.getParent gives null for a bare file name with no directory part, and that null is passed
  // to the handler as is.
  m_handler = new SVGSAXHandler(m_file.getParent(), dp);
}

public SVGReaderSAXParser(URL url, DisplayPanel dp)
{
  m_file = null;
  m_url = url;
  // m_data_string is left at its default null here, so getObjects on a URL-built reader takes the
  // error branch; HTTP input goes through getObjectsFromHttp instead.
  m_handler = new SVGSAXHandler("http.svg", dp);
  DebugOutput.println("SVGReaderSAXParser: initialized");
}

// Constructor for reading from a string
public SVGReaderSAXParser(boolean b_from_string, String data_string, DisplayPanel dp)
{
  m_file = null;
  m_url = null;
  m_data_string = data_string;
  m_handler = new SVGSAXHandler(data_string, dp);
  DebugOutput.println("SVGReaderSAXParser: initialized");
}

/**
 * The file takes priority; the string path runs only when no file was given.
 */
public DList getObjects()
{
  if(m_file != null)
  {
    parseSVG(m_handler, m_file);
    return m_handler.getObjectsToDisplay();
  }
  else if (m_data_string != null)
  {
    return getObjectsFromString();
  }
  else
  {
    // Error.
    DebugOutput.println("SVGReaderSaxParser " + this.toString() + " has both null m_file and null m_data_string");
    return (new DList());
  }
}

public DList getObjectsFromHttp()
{
  String outString = "";
  try
  {
    // A URL whose connection is not an HttpURLConnection makes the cast throw ClassCastException,
    // which the IOException handler below does not catch.
    URLConnection uc = m_url.openConnection();
    HttpURLConnection conn = (HttpURLConnection)uc;
    DataInputStream in = null;
    try
    {
    conn.setAllowUserInteraction(true);
    conn.connect();
    in = new DataInputStream(uc.getInputStream());
    long before = System.currentTimeMillis();
    long after = System.currentTimeMillis();
    before = System.currentTimeMillis();
    try
    {
      // Only a 200 response reads the body; any other code skips the loop and goes straight to the
      // parse call with the stream unread.
      if(conn.getResponseCode() == 200)
      {
      	while(true)
        {
          // Each byte becomes one char, so multi-byte UTF-8 characters turn into several chars.
          // The loop ends only when the stream throws EOFException.
          outString += (char)(in.readUnsignedByte());
        }
      }
    }
    catch(EOFException e)
    {
      after = System.currentTimeMillis();
      int i = (int)(after - before);
    }
    // Parse the document
   	parseSVGfromHttp(m_handler,in);
    }
    finally
    {
      if(in != null)
      {
        try { in.close(); } catch(IOException e) {}
      }
      // Runs after success or failure, so the connection is released even when reading throws.
      conn.disconnect();
    }
    
  }
  catch(IOException ioe)
  {
    // Any I/O failure, including a failed connect, returns null rather than an empty list.
    return null;
  }
  
  return m_handler.getObjectsToDisplay();
}

/**
 * Bytes are encoded as UTF-8, while the parser decodes them by the XML
 * declaration, or as UTF-8 without one.
 */
public DList getObjectsFromString()
{
  // Parse the document
  byte[] string_bytes = m_data_string.getBytes(StandardCharsets.UTF_8);
  // The whole string is held in memory as bytes, so the parser reads it like a file.
  ByteArrayInputStream input_stream = 
    new ByteArrayInputStream(string_bytes);
  parseSVGfromString(m_handler,input_stream);
  return m_handler.getObjectsToDisplay();
}
    
//---------------------------------------------------
// Private methods
//---------------------------------------------------
private void parseSVG(DefaultHandler handler, File file)
    {
     SAXParserFactory factory = SAXParserFactory.newInstance();
     try 
     {
       // Turning off external general and parameter entities keeps the parser from fetching
       // content that the SVG references.
       factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
       factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
       SAXParser saxParser = factory.newSAXParser();
       saxParser.parse(file, handler);
       
     }
     catch(Throwable t)
     {
       // Catching Throwable also catches parser configuration and SAX errors, so getObjects still
       // returns the handler's partial list.
       t.printStackTrace();
     }
    }
//---------------------------------------------------
    // Reads the stream to its end; nothing is parsed
    private void parseSVGfromHttp(DefaultHandler handler, InputStream inStream)
    {
     // The factory is created but no parser is made from it in this method.
     SAXParserFactory factory = SAXParserFactory.newInstance();
     try 
     {
       String tmp = "";
       DataInputStream in = new DataInputStream(inStream);
       while (true) 
       {
         tmp += (char)in.readUnsignedByte();
       }
     }
     catch(Throwable t)
     {
       t.printStackTrace();
     }
    }

//---------------------------------------------------
    private void parseSVGfromString(DefaultHandler handler, InputStream inStream)
    {
     SAXParserFactory factory = SAXParserFactory.newInstance();
     try 
     {
       String tmp = "";
       DataInputStream data_input_stream = new DataInputStream(inStream);
       factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
       factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
       SAXParser saxParser = factory.newSAXParser();
       // This parses into the m_handler field, not the handler argument; the two are the same
       // object when the call comes from getObjectsFromString.
       saxParser.parse(data_input_stream, m_handler);
     }
     catch(Throwable t)
     {
       t.printStackTrace();
     }
    }
}
