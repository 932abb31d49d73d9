/*
 * Wraps one shared, statically configured XStream instance that turns objects into XML strings or
 * files and reads them back. The static block registers the DList converter and permits classes
 * that match the listed package patterns, so every helper here uses the same setup. File helpers
 * come in pairs, one using the default charset and one using UTF-8. The stream getters return
 * XStream object streams over a UTF-8 file.
 */
package com.cymelia.parc.pda.serialization;

import com.thoughtworks.xstream.XStream;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

/**
 * <p>Title: XStreamSerialization.java</p>
 * <p>
 * Helpers to write objects to XML and read them back with XStream.
 * </p>
 */
public class XStreamSerialization {

  // useful for created streams
  public static XStream xstream = new XStream();

  static {
    // The static block runs when the class is first loaded, so this setup is in place before any
    // helper runs.
    xstream.registerConverter(new DListConverter(xstream.getMapper()));
    // A double star matches nested packages and a single star matches only that package, so
    // java.awt subpackages other than geom are not covered.
    xstream.allowTypesByWildcard(new String[] {"com.cymelia.**", "com.lanbetix.**", "LorroNo.**", "AlriNex.**",
        "com.objectspace.**", "jigl.**", "java.awt.*", "java.awt.geom.*"});
  }
  
  public static String toXML(Object ob) {
    return xstream.toXML(ob);
  }

  public static Object fromXMLContent(String xml) {
    return xstream.fromXML(xml);
  }
  
  public static void toXML(Object ob, String file_name)
      throws IOException {
    String xml = toXML(ob);
    // FileWriter uses the platform default charset, so a file written on one platform may read
    // back differently on another; the UTF-8 variants set the charset explicitly.
    BufferedWriter bw = new BufferedWriter(new FileWriter(file_name));
    bw.write(xml);
    bw.close();
  }
  
  public static void toXMLUTF8(Object ob, File file) 
      throws IOException {
    String xml = toXML(ob);
    BufferedWriter bw = new BufferedWriter(
                          new OutputStreamWriter(
                              new FileOutputStream(file),"UTF-8"));
    bw.write(xml);
    bw.close();
  }
  
  public static Object fromXML(String file_name)
      throws IOException {
      System.out.println("load " + file_name);
      BufferedReader br = null;
      try {
        br = new BufferedReader(new FileReader(file_name));
        Object ob = xstream.fromXML(br);
        br.close();
        return ob;
      } catch (IOException | RuntimeException e) {
        if(br != null)
          br.close();
        throw e;
      }
  }
  
  public static Object fromXMLUTF8(File file)
      throws IOException {
      System.out.println("load " + file.getPath());
      BufferedReader br = null;
      try {
          br = new BufferedReader(
                  new InputStreamReader(new FileInputStream(file),"UTF-8"));
        Object ob = xstream.fromXML(br);
        br.close();
        return ob;
      } catch (IOException | RuntimeException e) {
        if(br != null)
          br.close();
        throw e;
      }
  }

  public static ObjectOutputStream getXStreamOutputStreamUTF8(File file)
  throws IOException {
      BufferedWriter bw = new BufferedWriter(
              new OutputStreamWriter(
                      new FileOutputStream(file),"UTF-8"));

      // The caller owns the returned stream and must close it so the XML is completed and the file
      // is released.
      return xstream.createObjectOutputStream(bw);	
  }
  
  public static ObjectInputStream getXStreamInputStreamUTF8(File file)
  	throws UnsupportedEncodingException, FileNotFoundException, IOException {
	  BufferedReader br = new BufferedReader(
			  new InputStreamReader(new FileInputStream(file),"UTF-8"));
	  
	  // Reads objects written by getXStreamOutputStreamUTF8; the caller must close the stream.
	  return xstream.createObjectInputStream(br);	  	
  }
  
}
