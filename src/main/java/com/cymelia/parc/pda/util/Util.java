package com.cymelia.parc.pda.util;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.tokens.RufObject;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import com.objectspace.jgl.OrderedSet;
import com.objectspace.jgl.algorithms.Sorting;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ColorModel;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.io.NotSerializableException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import com.cymelia.parc.pda.geometry.Bitmap;
import java.awt.Color;
import java.awt.Frame;
import java.io.FileFilter;
import java.text.DecimalFormat;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.HashMap;
import com.iba.imageconversion.BMPDecoder;
import com.iba.imageconversion.GIFDecoder;
import com.iba.imageconversion.JPGDecoder;
import com.iba.imageconversion.PCXDecoder;
import com.iba.imageconversion.PNGDecoder;
import com.objectspace.jgl.Stack;
import java.awt.MediaTracker;
import java.awt.image.ImageObserver;
import java.util.Calendar;
import java.util.Vector;
import com.iba.imageconversion.BMPEncoder;
import com.iba.imageconversion.JPGEncoder;
import com.iba.imageconversion.PCXEncoder;
import com.iba.imageconversion.PNGEncoder;
import com.lanbetix.pda.imageUtils.ImageUtils;
import com.cymelia.parc.pda.geometry.AlphaColorImage2;
import java.awt.image.BufferedImage;
import java.awt.image.ImageProducer;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.OutputStream;
import javax.imageio.ImageIO;
import com.cymelia.parc.pda.tokens.AttributedText;
import com.cymelia.parc.pda.tokens.BitmapObject;
import com.cymelia.parc.pda.tokens.MetadataObject;
import com.cymelia.parc.pda.tokens.PenStroke;
import com.cymelia.parc.pda.tokens.TextStringBitmapObject;
import java.io.PrintWriter;
import com.cymelia.parc.pda.ppd.IPPDRoot;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.URL;
import java.net.URLConnection;
import lizard.tiff.Tiff;
import net.jmge.gif.Gif89EncoderPPD;
import com.lanbetix.pda.pdfUtils.PDFRender;
import java.awt.Container;
import java.awt.GridLayout;
import java.io.FileNotFoundException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import jchecktree.BasicTreeCellRenderer;
import jchecktree.BasicTreeNode;
import jchecktree.CheckTreeNode;
import jchecktree.JCheckTree;
import java.util.Collections;
import com.cymelia.parc.pda.tokens.RufConcreteObject;
import java.io.Writer;
import java.lang.reflect.Method;
import java.util.Random;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.StringTokenizer;

public abstract class Util {
    public static Object debugAccess( Object obj) { return obj; }

    /** Write memory info to DebugOutput */
    public static void printGCInfo() {
        Runtime runtime = Runtime.getRuntime();
        long l_free  = runtime.freeMemory();
        long l_total = runtime.totalMemory();
        int i_percent = (int)Math.floor( (double)l_free / (double)l_total * 100.0);
        String str_mem = "Free  Memory : " + l_free + " bytes\n" +
                         "Used  Memory : " + (l_total-l_free) + " bytes\n" +
                         "Total Memory : " + l_total + " bytes\n" +
                         i_percent + "% Free\n\n";
        DebugOutput.println( str_mem);
    }

    public static Integer readSystemInInt() {
        try {
            BufferedReader input = new BufferedReader(new InputStreamReader( System.in));
            StringTokenizer tokenizer = new StringTokenizer( input.readLine());
            if ( ! tokenizer.hasMoreElements())
                return null;

            String str_token = tokenizer.nextToken();
            if ( str_token.equalsIgnoreCase( "i"))
                throw new RuntimeException( "Pauser Interrupt");

            // The user entered an Integer! Okay.
            Integer i = new Integer( str_token);
            return i;
            }
        catch ( IOException e) {}
        catch ( NumberFormatException e) {}

        return null;
    }



    /** Convert a point to a String
    *   @param point the <code>Point</code> we want to format
    *   @return the <code>String</code> representation of a <code>Point</code> */
    public static String formatPoint( Point point) {
        String str_point = new String( "("+point.getXf()+" ,"+point.getYf()+")");
        return str_point;
        }


    static public float slopVariable( float f_var, float f_slop) {
        if ( f_var < -f_slop)
            return ( f_var + f_slop);
        else if ( f_var > f_slop)
            return ( f_var - f_slop);
        else
            return 0;
        }


    /** Unslop a variable assuming a positive value for slop. If f_var is
        less than f_slop then f_slop is subtracted from it, otherwise
        f_slop is added to it.
      * @param f_var the value being unslopped.
      * @param f_slop the value used to unslop f_var against.
      * @return the unsloped value of f_var.  */
    static public float unslopVariable( float f_var, float f_slop) {
        if ( f_var < f_slop)
            return ( f_var - f_slop);
        else
            return ( f_var + f_slop);
        }



    /** Write out boolean array to DebugOutput
      *   @param array the boolean array
      */
    public static void printBooleanArray( boolean[] array) {
        int size = array.length;
        for (int j=0; j<size; j++) {
            if ( array[j])
                DebugOutput.print( " 1");
            else
                DebugOutput.print( " 0");
            }
        DebugOutput.println("");
    }

    /** Write out a portion of a boolean array to DebugOutput
      *   @param array the boolean array
      *   @param start_i the start index of the portion to write
      *   @param to_i the end index of the portion to write
      */
    public static void printBooleanArray( boolean[] array, int start_i, int to_i) {
        to_i = Fmath.min( to_i, array.length-1);
        for (int j=start_i; j<=to_i; j++)
            if ( array[j])
                DebugOutput.print( " 1");
            else
                DebugOutput.print( " 0");
        DebugOutput.println("");
    }

    public static void printStringArray( List<String> string_al)
        { printStringArray( string_al, 0, string_al.size()-1, true, true); }

    public static void printStringArray( List<String> string_al, boolean b_column)
        { printStringArray( string_al, 0, string_al.size()-1, b_column, true); }

    public static void printStringArray( List<String> string_al,
                                         boolean b_column,
                                         boolean terminate_with_println)
        { printStringArray( string_al, 0, string_al.size()-1,
                            b_column, terminate_with_println); }

    public static void printStringArray( List<String> string_al,
                                         int start_i,
                                         int to_i)
        { printStringArray( string_al, start_i, to_i, true, true); }

    public static void printStringArray( List<String> string_al,
                                         int start_i,
                                         int to_i,
                                         boolean b_column,
                                         boolean terminate_with_println)
        {
        to_i = Fmath.min( to_i, string_al.size()-1);
        for (int i=start_i; i<=to_i; i++) {
            if ( b_column)
                DebugOutput.println( string_al.get( i));
            else
                DebugOutput.print( string_al.get( i) + " ");
            }

        if ( terminate_with_println)
            DebugOutput.println("");
        }


    public static void printStringArray( String[] array)
        { printStringArray( array, 0, array.length-1, true); }

    public static void printStringArray( String[] array, boolean b_column)
        { printStringArray( array, 0, array.length-1, b_column); }

    public static void printStringArray( String[] array,
                                         int start_i,
                                         int to_i)
        { printStringArray( array, start_i, to_i, true); }

    public static void printStringArray( String[] array,
                                         int start_i,
                                         int to_i,
                                         boolean b_column)
        {
        to_i = Fmath.min( to_i, array.length-1);
        for (int i=start_i; i<=to_i; i++)
            if ( b_column)
                DebugOutput.println( array[i]);
            else
                DebugOutput.print( array[i] + " ");
        DebugOutput.println("");
        }


    /** Make a copy of the string array.
      * @param array the string array
      * @return a copy of the string array
      */
    public static String[] copyStringArray( String[] array)
        { return copyStringArray( array, 0, array.length-1); }

    /** Make a copy of a portion of the string array.
      * @param array the string array
      * @param from starting index
      * @param to ending index
      * @return a copy of a portion of the string array
      */
    public static String[] copyStringArray( String[] array, int from, int to) {
        String[] new_array = new String[ to - from + 1];
        for (int is=from, id=0; is<=to; is++, id++)
            new_array[ id] = new String( array[ is]);
        return new_array;
        }

    public static boolean doesStringArrayContainString( String[] string_array, String target_string) {
        for (int i=0; i<string_array.length; i++)
            if ( string_array[ i].equals( target_string))
                return true;
        return false;
        }

    public static boolean doesStringArrayContainString(List<String> string_array,
                                                       String target_string) {
        for (int i=0; i<string_array.size(); i++) {
            String str = string_array.get( i);
            if ( str.equals( target_string))
                return true;
            }
        return false;
        }

    public static boolean doesStringArrayContainSuperString( List<String> string_array,
                                                             String target_substring) {
        for (int i=0; i<string_array.size(); i++) {
            String str = string_array.get( i);
            if ( str.indexOf( target_substring) >= 0)
                return true;
            }
        return false;
        }


    public static ArrayList<String> stringArrayToArrayList( String[] string_array) {
        ArrayList<String> string_al = new ArrayList<String>();
        if ( string_array == null)
            return null;
        for (int i=0; i<string_array.length; i++)
            string_al.add( string_array[ i]);
        return string_al;
        }

    public static boolean doesStringAppearInStringListFile( String target_string,
                                                            String filepath) {
        File file = new File( filepath);
        if ( ! file.exists())
            return false;
        ArrayList<String> string_listing = Util.readAndParseStringListFile( filepath);
        if ( Util.doesStringArrayContainString( string_listing, target_string))
            return true;
        else
            return false;
        }


    public static boolean doesStringAppearAsSubstringInStringListFile( String target_substring,
                                                                       String filepath) {
        File file = new File( filepath);
        if ( ! file.exists())
            return false;
        ArrayList<String> string_listing = Util.readAndParseStringListFile( filepath);
        if ( Util.doesStringArrayContainSuperString( string_listing, target_substring))
            return true;
        else
            return false;
        }



    public static DList makeListOfNumbers_dl( int from, int to) {
        DList list = new DList();
        for (int i=from; i<=to; i++)
            list.add( new Integer( i));
        return list;
        }


    public static ArrayList<Integer> makeListOfNumbers( int from, int to) {
        ArrayList<Integer> list = new ArrayList<Integer>();
        for (int i=from; i<=to; i++)
            list.add( new Integer( i));
        return list;
        }


    public static String concatenateIntArrayToString( int[] int_array) {
        return concatenateIntArrayToString( int_array, int_array.length);
        }

    public static String concatenateIntArrayToString( int[] int_array,
                                                      int length) {
        String string = "";
        int stop_length = Fmath.min( int_array.length, length);
        for (int i=0; i<stop_length; i++)
            string += int_array[ i];
        return string;
        }


    /** Sum the numbers present in a string.
      * The numbers are separated by a space character, i.e., " ".
      * @param number_string a string such as "35 72 9"
      * @return the number 116
      */
    public static double sumNumbersInString( String number_string) {
        double sum = 0.;
        ArrayList<Double> number_array = Util.parseNumbersInString( number_string);
        for (int i=0; i<number_array.size(); i++)
            sum += number_array.get( i).doubleValue();
        return sum;
        }



    /** Parse the numbers present in a string.
      * The numbers are separated by a space character, i.e., " ".
      * @param number_string a string such as "35 72 9"
      * @return an ArrayList such as [35 72 9]
      */
    public static ArrayList<Double> parseNumbersInString( String number_string) {
        ArrayList<Double> number_array = new ArrayList<Double>();
        int l_index = 0;
        int r_index = number_string.indexOf( " ");
        while ( r_index >= 0) {
            String num_str = number_string.substring( l_index, r_index);
            double val = Double.parseDouble( num_str);
            number_array.add( val);
            l_index = r_index + 1;
            r_index = number_string.indexOf( " ", l_index);
            }
        String num_str = number_string.substring( l_index);
        double val = Double.parseDouble( num_str);
        number_array.add( val);
        return number_array;
        }



    public static ArrayList<Integer> parseNumbersInStringToIntArrayList( String number_string) {
        ArrayList<Integer> number_array = new ArrayList<Integer>();
        int l_index = 0;
        int r_index = number_string.indexOf( " ");
        while ( r_index >= 0) {
            String num_str = number_string.substring( l_index, r_index);
            int val = Integer.parseInt( num_str);
            number_array.add( val);
            l_index = r_index + 1;
            r_index = number_string.indexOf( " ", l_index);
            }
        String num_str = number_string.substring( l_index);
        int val = Integer.parseInt( num_str);
        number_array.add( val);
        return number_array;
        }



    public static int[] parseNumbersInStringToIntArray( String number_string) {
        ArrayList<Integer> number_array = Util.parseNumbersInStringToIntArrayList( number_string);
        int n_vals = number_array.size();
        int[] int_array = new int[ n_vals];
        for (int i=0; i<n_vals; i++) {
            int val = number_array.get( i).intValue();
            int_array[ i] = val;
            }
        return int_array;
        }



    /** Make a serialized copy of a <code>PPDRoot</code> (or one of its related
        objects).  If a problem occurs, display a stack trace and
        return <b>null</b>.
    @param aRoot the <code>PPDRoot</code> to clone
    @return the cloned <code>PPDRoot</code> or <b>null</b>
    */
    public static Object cloneBySerialization(PPDRoot aRoot) {
        PPDRoot aCopy = (PPDRoot)cloneBySerialization( (Object)aRoot);
        return aCopy;
        }

    /** Return << true >> if the specified object is the one from which we are cloning.
      * Otherwise return false. */
    public static boolean isCloningStream( ObjectInputStream in) {
        if ( in == Util.m_cloneStream)
            return true;
        else
            return false;
        }

    private static ObjectInputStream m_cloneStream = null;
    private static final Object m_cloneStreamLock = new Object();

    /**
     *  Constructs a new copy of an object.
     * @param anObject  <code>Object</code> to be cloned.
     * @return New <code>Object</code> cloned from the argument.
     */

    static public Object cloneBySerialization( Object anObject) {

        ByteArrayOutputStream  bostream    = null;
        ObjectOutputStream     objoutstream = null;
        ByteArrayInputStream   bistream      = null;
        ObjectInputStream      objinstream   = null;
        Object                 obj_return   = null;

        try {
            bostream = new ByteArrayOutputStream(256);
            objoutstream = new ObjectOutputStream(bostream);
            objoutstream.writeObject( anObject);
            objoutstream.flush();

            bistream = new ByteArrayInputStream(bostream.toByteArray());
            objinstream = new ObjectInputStream(bistream);
            synchronized ( m_cloneStreamLock) {
                m_cloneStream = objinstream;
                try {
                    obj_return = objinstream.readObject();
                    }
                finally {
                    Util.m_cloneStream = null;
                    }
                }
            }

        catch (Exception e) {
            DebugOutput.println("cloneObjectBySerialization exception: "+e);
            e.printStackTrace( System.err);
            }
        finally {
            try { if ( bostream != null) bostream.close();
                  if ( bistream != null) bistream.close();
                  }
            catch (IOException e) {
                DebugOutput.println("cloneObjectBySerialization exception: "+e);
                e.printStackTrace( System.err);
                }
            }
        return obj_return;
        }


    /**
     *  Convert an <code>Object</code> to byte [].
     * @param anObject  <code>Object</code> to be converted.
     * @return byte [] .
     */

    static public byte [] objectToByteArray( Object anObject) {
        ByteArrayOutputStream  bostream    = null;
        ObjectOutputStream     objoutstream = null;
        byte []                byteArray   = null;

        try {
            bostream = new ByteArrayOutputStream(256);
            objoutstream = new ObjectOutputStream(bostream);
            objoutstream.writeObject( anObject);
            objoutstream.flush();
            byteArray = bostream.toByteArray();
            }
        catch (Exception e) {
            DebugOutput.println("cloneObjectBySerialization exception: "+e);
            e.printStackTrace( System.err);
            }
        finally {
            try {
                if ( bostream != null) bostream.close();
                }
            catch (IOException e) {
                DebugOutput.println("cloneObjectBySerialization exception: "+e);
                e.printStackTrace( System.err);
                }
            }
        return byteArray;
        }


    /**
     * True when the file name, as it is opened, lies inside the directory dir_path; a service
     * uses it to keep the paths its clients send inside the folder it serves.
     */
    static public boolean isInDirectory(String name, String dir_path) throws IOException {
        return new File(name).getCanonicalFile().toPath().startsWith(new File(dir_path).getCanonicalFile().toPath());
    }


    /**
     *  Convert a byte[] holding a serialized <code>Bitmap</code> to <code>Object</code> .
     * @param byteArray the byte [] to be converted .
     * @return the Object <code>Object</code>, or null when the bytes hold a class no Bitmap holds
     */

    static public Object byteArrayToObject(byte [] byteArray) {

        ByteArrayInputStream   bistream      = null;
        ObjectInputStream      objinstream   = null;
        Object                 obj_return   = null;

        try {
            bistream = new ByteArrayInputStream(byteArray);
            objinstream = new ObjectInputStream(bistream);
            objinstream.setObjectInputFilter( ObjectInputFilter.Config.createFilter(
                "com.cymelia.parc.pda.geometry.Bitmap;com.cymelia.parc.pda.geometry.GeometryDataObject;com.cymelia.parc.pda.ppd.PPDRoot;"
                + "com.cymelia.parc.pda.geometry.BoundingBox;java.awt.geom.AffineTransform;jigl.image.BinaryImage;com.cymelia.parc.pda.geometry.GrayImage2;"
                + "com.cymelia.parc.pda.geometry.AlphaGrayImage;com.cymelia.parc.pda.geometry.AlphaColorImage2;!*"));
            synchronized ( m_cloneStreamLock) {
                m_cloneStream = objinstream;
                try {
                    obj_return = objinstream.readObject();
                    }
                finally {
                    m_cloneStream = null;
                    }
                }
            }

        catch (Exception e) {
            DebugOutput.println("cloneObjectBySerialization exception: "+e);
            e.printStackTrace( System.err);
            }
        finally {
            try {
                if ( bistream != null) bistream.close();
                }
            catch (IOException e) {
                DebugOutput.println("cloneObjectBySerialization exception: "+e);
                e.printStackTrace( System.err);
                }
            }
        return obj_return;
        }


    /** Write out an object on the supplied file name.
        @param anObject  <code>Object</code> to be written out.
        @param str_filename  String name of file to be written to.  This must be a new
                                file or an already existing file.
        */
    static public void serializeObject( Object anObject, String str_filename)
        { SerializeObject( anObject, str_filename); }

    /** Write out an object on the supplied file name.
        @param anObject  <code>Object</code> to be written out.
        @param str_filename  String name of file to be written to.  This must be a new
                                file or an already existing file.
        */
    static public void SerializeObject( Object anObject, String str_filename) {

        FileOutputStream fostream = null;
        BufferedOutputStream bufoutstream = null;
        ObjectOutputStream objoutstream = null;

        try {
            fostream = new FileOutputStream( str_filename);
            bufoutstream = new BufferedOutputStream( fostream, 2048);
            objoutstream = new ObjectOutputStream( bufoutstream);

            objoutstream.writeObject( anObject);
            objoutstream.flush();
            }
        catch (Exception e) {
            DebugOutput.println("SerializeObject exception: "+e);
            e.printStackTrace( System.err);
            }
        finally {
            try {
                if ( objoutstream != null)
                    objoutstream.close();
                }
            catch (IOException e) {
                DebugOutput.println("SerializeObject exception: "+e);
                e.printStackTrace( System.err);
                }
            }
        }


    /** Read in an object that was previously output to a file in serialized form.
        @param str_filename the name of the file which contains a serialized object.
        @return The object that was read in.
        */
    static public Object unSerializeObject( String str_filename)
        { return UnSerializeObject( str_filename); }

    /** Read in an object that was previously output to a file in serialized form.
        @param str_filename the name of the file which contains a serialized object.
        @return The object that was read in.
        */

    static public Object UnSerializeObject( String str_filename) {

        FileInputStream fistream = null;
        BufferedInputStream bufinstream = null;
        ObjectInputStream objstream = null;
        Object obj_return = null;

        try {
            fistream    = new FileInputStream( str_filename);
            bufinstream = new BufferedInputStream( fistream, 2048);
            objstream   = new ObjectInputStream( bufinstream);

            obj_return = objstream.readObject();
            }
        catch (Exception e) {
            DebugOutput.println("UnSerializeObject exception: "+e);
            e.printStackTrace( System.err);
            }
        finally {
            try {
                if ( objstream != null)  objstream.close();
                }
            catch (IOException e) {
                DebugOutput.println("UnSerializeObject exception: "+e);
                e.printStackTrace( System.err);
                }
            }
        return obj_return;
        }



    /** Write out an object preceded by the file version and followed by the
        array of objects collected in RufObject while it was serialized. */
    static public void SerializeObjectRelationsAside( Object anObject, String str_filename)
      throws IOException, ClassNotFoundException
        {
        FileOutputStream fostream = null;
        BufferedOutputStream bufoutstream = null;
        ObjectOutputStream objoutstream = null;

        synchronized ( RufObject.sm_RufObjectSerializationLock) {
          try {
            fostream    = new FileOutputStream( str_filename);
            bufoutstream = new BufferedOutputStream( fostream, 2048);
            objoutstream = new ObjectOutputStream( bufoutstream);

            // file version identifier
            objoutstream.writeObject( new Integer(PPDRoot.getJosVersion()));

            RufObject.sm_RufObjectSerializationArray = new Array();

            objoutstream.writeObject( anObject);

            // also trim the array
            RufObject.sm_RufObjectSerializationArray.trimToSize();

            objoutstream.writeObject( RufObject.sm_RufObjectSerializationArray);
            objoutstream.flush();
            }
          finally {
            RufObject.sm_RufObjectSerializationArray = null;

            try {
              if ( objoutstream != null)
                objoutstream.close();
              }
            catch ( IOException e) {
              throw e;
              }
            }
          }
        }

   // reads an object saved with its relations stored aside: an optional saved
   // Jos version, the object itself, then an Array of (RufObject, TypeMap) pairs.
   // The current Jos version is restored afterwards.
   static public Object UnSerializeObjectRelationsAside(String str_filename) throws IOException,
                                                                                ClassNotFoundException {
      FileInputStream fistream = null;
      BufferedInputStream bufinstream = null;
      ObjectInputStream objstream = null;
      Object obj_return = null;
      int i_currentJosVersion = PPDRoot.getJosVersion();
      try {
         fistream = new FileInputStream(str_filename);
         bufinstream = new BufferedInputStream(fistream, 2048);
         objstream = new ObjectInputStream(bufinstream);
         obj_return = objstream.readObject();
         try {
            // files without a version start directly with the object
            Integer i_SavedJosVersion = (Integer) obj_return;
            PPDRoot.setJosVersion(i_SavedJosVersion);
            obj_return = objstream.readObject();
         } catch (ClassCastException e) {
            PPDRoot.setJosVersion(0);
         }
         Array ObjRelationsArray = (Array) objstream.readObject();
         int i_size = ObjRelationsArray.size();
         for (int i = 0; i < i_size; i += 2) {
            ((RufObject) ObjRelationsArray.at(i)).setRelations((TypeMap) ObjRelationsArray.at(i + 1));
         }
         return obj_return;
      } finally {
         PPDRoot.setJosVersion(i_currentJosVersion);
         if (objstream != null) {
            objstream.close();
         }
      }
   }

   // a class to model the colour data + a repeat of the colour model,
   // so we don't need to pass by reference a pixel array. It'll need to be 
   // cast into byte or int, depending on the value of getPixelSize
   static public class ImageAndModelHolder {
      public int[] m_i_Pixels;
      public byte[] m_by_Pixels;
      public ColorModel m_colorModel;
   }
   
   // an utility function to read out the pixels of an Image along
   // with the ColorModel used to interpret them - returns false if failed
   static public boolean getAwtPixelsAndModel(Image img, ImageAndModelHolder holder) {
      PixelGrabber grabber = new PixelGrabber(img, 0, 0, -1, -1, false);
      try { 
         grabber.grabPixels();
      } catch (InterruptedException e) {
         DebugOutput.println("getAwtPixelsAndModel interrupted");
         return false;
      }
      grabber.getStatus();
      holder.m_colorModel = grabber.getColorModel();
      if (holder.m_colorModel == null) {
         return false;
      }
      Object obj = grabber.getPixels();
      int i_pixelSize = holder.m_colorModel.getPixelSize();
      switch (i_pixelSize) {
      case 1:
         holder.m_by_Pixels = (byte[])obj;
          break;
      case 2:
         holder.m_by_Pixels = (byte[])obj;
          break;
      case 8:
         holder.m_by_Pixels = (byte[])obj;
          break;
      default:
         holder.m_i_Pixels = (int[])obj;
      }
      return true;
   }
   
   // serialize in a convenient required portable - non proprietary pixel type
   static public void Serialize(Image img, ObjectOutputStream out) throws IOException{
      // we'll be using the default colour model, RGB type
      
      // and a dummy container for the retrieved pix
      ImageAndModelHolder holder = new ImageAndModelHolder();
      // get the default colour model
      ColorModel rgbModel = ColorModel.getRGBdefault();
      // we need to retrieve the pixels in the default format
      if (!Util.getAwtPixelsAndModel(img, holder)) {
         throw new NotSerializableException("Image - no pixels and/or model");
      }
      ColorModel holderModel = holder.m_colorModel;
      boolean b_convert = !holderModel.equals(rgbModel);
      
      if (holder.m_by_Pixels != null) {
         int i_length = holder.m_by_Pixels.length;
         byte[] by_pixels = holder.m_by_Pixels;
         out.writeInt(holder.m_by_Pixels.length);
         if (b_convert) {
            for (int i = 0; i < i_length; i++) {
               out.writeInt(holderModel.getRGB(by_pixels[i] & 0xff));
            }
         } else {
            for (int i = 0; i < i_length; i++) {
               out.writeInt(by_pixels[i]);
            }
         }
      } else { // in int pixels format
         int i_length = holder.m_i_Pixels.length;
         int[] i_pixels = holder.m_i_Pixels;
         out.writeInt(holder.m_i_Pixels.length);
         
         if (b_convert) {
            for (int i = 0; i < i_length; i++) {
               out.writeInt(holderModel.getRGB(i_pixels[i]));
            }
         } else {
            for (int i = 0; i < i_length; i++) {
               out.writeInt(i_pixels[i]);
            }
         }
      }
   }
   
   // unserialize and return as an Awt image (possibly a wrapper for having to
   // store the image in anything else than an awt image)
   static public Image UnSerializeAwtImage(ObjectInputStream in,
                                           int i_width, int i_height) 
                                              throws IOException, ClassNotFoundException {
      int i_length = in.readInt();
      int[] i_Pixels = new int[i_length];
      for (int i = 0; i < i_length; i++) {
         i_Pixels[i] = in.readInt();
      }
      MemoryImageSource miSource = new MemoryImageSource(i_width, 
                                                         i_height,
                                                         ColorModel.getRGBdefault(),
                                                         i_Pixels, 0, i_width);
      return Toolkit.getDefaultToolkit().createImage(miSource);
   }
      
   
   // in part to convert between pixel arrays of different formats
   public static int[] toSingleDimIntArray(byte[][] by_data) {
      int i_height = by_data.length;
      int i_width = by_data[0].length;
      int[] i_return = new int[i_width * i_height];
      int i_index = 0;
      for (int i_y = 0; i_y < i_height; i_y++) {
         for (int i_x = 0; i_x < i_width; i_x++) {
            i_return[i_index++] = by_data[i_y][i_x];
         }
      }
      return i_return;
   }

   public static int[] toSingleDimIntArray(int[][] i_data) {
      int i_height = i_data.length;
      int i_width = i_data[0].length;
      int[] i_return = new int[i_width * i_height];
      int i_index = 0;
      for (int i_y = 0; i_y < i_height; i_y++) {
         for (int i_x = 0; i_x < i_width; i_x++) {
            i_return[i_index++] = i_data[i_y][i_x];
         }
      }
      return i_return;
   }

   public static int[] toSingleDimIntArray(short[][] s_data) {
      int i_height = s_data.length;
      int i_width = s_data[0].length;
      int[] i_return = new int[i_width * i_height];
      int i_index = 0;
      for (int i_y = 0; i_y < i_height; i_y++) {
         for (int i_x = 0; i_x < i_width; i_x++) {
            i_return[i_index++] = s_data[i_y][i_x];
         }
      }
      return i_return;
   }
   
   /** destructive append - keep first list  */
   public static DList nappend(DList list1, DList list2) {
      if (list1 == null) return list2;
      if (list2 == null) return list1;
      list1.splice(list1.size(), list2);
      return list1;
   }
   /** non destructive append - keep first list  */
   public static DList append(DList l1, DList l2) {
       // we prevent the destructive action on the arguments
     return nappend((DList)l1.clone(), (DList)l2.clone());
   }
   
   @SuppressWarnings("unchecked")
   public static ArrayList appendCollection(Collection< Collection<Object> > list_list) {
      ArrayList res = new ArrayList();
      for (Collection constituent_list : list_list) {
         res.addAll(constituent_list);
      }
      return res;
   }

   public static DList appendCollection(DList dlist_dlist) {
      // create our new list
      DList res = new DList();
      
      Enumeration iterator = dlist_dlist.elements();
      while (iterator.hasMoreElements()) {
         // let's assume that the collection is not all jacked 
         DList this_dlist = (DList) iterator.nextElement();
         res = append(res, this_dlist);
      }
      return res;
   }
   /** destructive prepend  */
   public static DList nprepend(DList list1, DList list2) {
      if (list1 == null) return list2;
      if (list2 == null) return list1;
      list1.splice(0, list2);
      return list1;
   }
   public static HashSet append(HashSet l1, HashSet l2) {
      // size is an upper bound
      HashSet new_hs = new HashSet( (int) ((l1.size() + l2.size())*1.33));
      
      Iterator iterator = l1.iterator();
      while (iterator.hasNext()) {
         Object obj = iterator.next();
         new_hs.add(obj);
      }
      
      iterator = l2.iterator();
      while (iterator.hasNext()) {
         Object obj = iterator.next();
         new_hs.add(obj);
      }
      return new_hs;
   }
   
   /** non destructive prepend  */
   public static DList prepend(DList l1, DList l2) {
     return nprepend((DList)l1.clone(), (DList)l2.clone());
   }
   
   public static DList setDifference(DList l1, DList l2) {
      DList result = new DList();
      Enumeration iterator = l1.elements();
      while (iterator.hasMoreElements()) {
         Object obj = iterator.nextElement();
         if (!l2.contains(obj)) {
            result.add(obj);
         }
      }
      return result;
   }
   
   public static ArrayList setDifference(ArrayList l1, ArrayList l2) {
      ArrayList result = new ArrayList();
      Iterator iterator = l1.iterator();
      while (iterator.hasNext()) {
         Object obj = iterator.next();
         if (!l2.contains(obj)) {
            result.add(obj);
         }
      }
      return result;
   }
   
   // removes all the items of items_to_remove from list
   public static void removeAll(ArrayList list, ArrayList items_to_remove) {
      Iterator items_to_remove_iterator = items_to_remove.iterator();
      while (items_to_remove_iterator.hasNext()) {
         Object item_to_remove = items_to_remove_iterator.next();
         list.remove(item_to_remove);
      }
   }
   
   public static <T> HashSet<T> setDifference(HashSet<T> l1, HashSet<T> l2) {
      HashSet<T> result = new HashSet<T>();
      Iterator<T> iterator = l1.iterator();
      while (iterator.hasNext()) {
         T obj = iterator.next();
         if (!l2.contains(obj)) {
            result.add(obj);
         }
      }
      return result;
   }

   // removes the objects in hs from al
   public static <T> ArrayList<T> setDifference(ArrayList<T> al, HashSet<T> hs) {
      ArrayList<T> result = new ArrayList<T>();
      Iterator<T> iterator = al.iterator();
      while (iterator.hasNext()) {
         T obj = iterator.next();
         if (!hs.contains(obj)) {
            result.add(obj);
         }
      }
      return result;
   }
   
   public static DList setIntersection(DList l1, DList l2) {
      DList result = new DList();
      Enumeration iterator = l1.elements();
      while (iterator.hasMoreElements()) {
         Object obj = iterator.nextElement();
         if (l2.contains(obj)) {
            result.add(obj);
         }
      }
      return result;
   }
   
   public static <T> HashSet<T>  setIntersection(HashSet<T>  l1, HashSet<T>  l2) {
      Iterator<T> iterator = l1.iterator();
      HashSet<T> result = new HashSet<T>();
      while (iterator.hasNext()) {
         T obj = iterator.next();
         if (l2.contains(obj)) {
            result.add(obj);
         }
      }
      return result;
   }
   
   public static <T> ArrayList<T> setIntersection(ArrayList<T> l1, ArrayList<T> l2) {
      Iterator<T> iterator = l1.iterator();
      ArrayList<T> result = new ArrayList<T>();
      while (iterator.hasNext()) {
         T obj = iterator.next();
         if (l2.contains(obj)) {
            result.add(obj);
         }
      }
      return result;
   }
   
   public static int setIntersectionSize(HashSet l1, HashSet l2) {
      Iterator iterator = l1.iterator();
      int shared_item_count = 0;
      while (iterator.hasNext()) {
         Object obj = iterator.next();
         if (l2.contains(obj)) {
            shared_item_count++;
         }
      }
      return shared_item_count;
   }
   
   public static DList setUnion(DList l1, DList l2) {
      DList result = (DList)l2.clone();
      Enumeration iterator = l1.elements();
      while (iterator.hasMoreElements()) {
         Object obj = iterator.nextElement();
         if (!l2.contains(obj)) {
            result.add(obj);
         }
      }
      return result;
   }
   public static ArrayList setUnion(ArrayList l1, ArrayList l2) {
      ArrayList result = (ArrayList)l2.clone();
      Iterator iterator = l1.iterator();
      while (iterator.hasNext()) {
         Object obj = iterator.next();
         if (!l2.contains(obj)) {
            result.add(obj);
         }
      }
      return result;
   }
  
   public static DList mergeLists(DList list1, DList list2) {
      if (list1 == null) return list2;
      if (list2 == null) return list1;

      // cloning the longer list here
      DList list_main=null, list_sup=null;
      if (list1.size() > list2.size()) {
         list_main = (DList) list1.clone();
         list_sup = list2;
      } else {
         list_main = (DList) list2.clone();
         list_sup = list1;
      }
      // now we traverse the shorter list, adding each element to the clone if it is not in
      Enumeration it = list_sup.elements(); 
      while (it.hasMoreElements()) {
        Object o = it.nextElement();
        if (!list_main.contains(o)) {
          list_main.add(o);
        }
      }
      return list_main;
   }
   
   public static DList setUnionReturnDList(DList list, HashSet hs) {
      HashSet res_hs = (HashSet)hs.clone();
      Enumeration iterator = list.elements();
      while (iterator.hasMoreElements()) {
         Object obj = iterator.nextElement();
         if (!hs.contains(obj)) {
            res_hs.add(obj);
         }
      }
      return hashSetToDList(res_hs);
   }
      
   public static DList setUnionReturnDList(HashSet hs1, HashSet hs2) {
      return hashSetToDList(setUnion(hs1,hs2));
   }
      
   public static HashSet setUnionReturnHashSet(DList list, HashSet hs) {
      HashSet res_hs = (HashSet)hs.clone();
      Enumeration iterator = list.elements();
      while (iterator.hasMoreElements()) {
         Object obj = iterator.nextElement();
         if (!hs.contains(obj)) {
            res_hs.add(obj);
         }
      }
      return res_hs;
   }
   
   public static HashSet setUnion(HashSet hs1, HashSet hs2) {
      // we clone
      HashSet res_hs = (HashSet)hs2.clone();
      Iterator iterator = hs1.iterator();
      while (iterator.hasNext()) {
         Object obj = iterator.next();
         if (!hs2.contains(obj)) {
            res_hs.add(obj);
         }
      }      
      return res_hs;
   }

   public static DList firstn(int n, DList list) {
      if (list.size() < n) { return((DList)list.clone());}
      DList result = new DList();
      Enumeration iterator = list.elements();
      int count = 0;
      while (count < n) {
         Object o = iterator.nextElement();
         result.add(o);
         count++;
      }
      
      return result;
   }

   public static DList nthCdr(int n, DList list) {
      int size = list.size();
      Enumeration iterator = list.elements();
      DList result = new DList();
      
      if (n <= 0) {return (DList)list.clone();}
      if (n >= size) {return new DList();}
      
      for (int i = 0; i < n; i++) {
         iterator.nextElement();
      }
      while (iterator.hasMoreElements()) {
         result.add(iterator.nextElement());
      }
      return result;
   }
   
   
   public static <T> ArrayList<T> firstn(int n, ArrayList<T> list) {
      if (list.size() < n) { return((ArrayList<T>)list.clone());}
      ArrayList<T> result = new ArrayList<T>();
      for (int i = 0; i < n; i++) {
         result.add(list.get(i));
      }
      return result;
   }
   
   public static <T> ArrayList<T> nthCdr(int n, ArrayList<T> list) {
      // well, we're now in an array list, so we could easily do a cdr too.
      int size = list.size();
      if (list.size() < n) { return new ArrayList<T>();}
      ArrayList<T> result = new ArrayList<T>();
      for (int i = n; i < size; i++) {
         result.add(list.get(i));
      }
      return result;
   }
   
   // indentical in terms of contained elements - this ASSUMES THAT THE LISTS
   // HAVE BEEN SORTED first, since arrays, hashsets and dlist do not provide a comparable
   // interface.
   public static boolean areSortedDListsIdentical(DList list1, DList list2) {
      if (list1.size() != list2.size()) return false;
      Enumeration iterator1 = list1.elements();
      Enumeration iterator2 = list2.elements();
      while (iterator1.hasMoreElements()) {
         if (iterator1.nextElement() != iterator2.nextElement()) return false;
      }
      return true;
   }
   
   public static DList removePPDRootDuplicates(DList list) {
      // sorts the given list in place by PPD id, then keeps only the first of
      // each run of identical objects
      DList new_list = new DList();
      Object last_object = null;
      Enumeration iterator = list.elements();
      Sorting.sort(list, PPDRoot.ms_ppdid_comparator);
      while (iterator.hasMoreElements()) {
         Object this_object = iterator.nextElement();
         if (this_object != last_object) {
            new_list.add(this_object);
            last_object = this_object;
         }
      }
      return new_list;
   }
   
   public static DList orderedSetToDList(OrderedSet os) {
      DList dlist = new DList();
      Enumeration iterator = os.elements();
      while (iterator.hasMoreElements()) {
         dlist.add(iterator.nextElement());
      }
      return dlist;
   }
   
   public static Hashtable dlistToHashtable(DList dlist) {
      Enumeration iterator = dlist.elements();
      Hashtable ht = new Hashtable(dlist.size()*2);
      while (iterator.hasMoreElements()) {
         Object object = iterator.nextElement();
         ht.put(object, object);
      }
      return ht;
   }
   
   public static DList hashtableToDList(Hashtable ht) {
      Enumeration iterator = ht.elements();
      DList dlist = new DList();
      while (iterator.hasMoreElements()) {
         Object object = iterator.nextElement();
         dlist.add(object);
      }
      return dlist;
   }
   public static DList hashSetToDList(HashSet hs) {
      Iterator iterator = hs.iterator();
      DList dlist = new DList();
      while (iterator.hasNext()) {
         Object object = iterator.next();
         dlist.add(object);
      }
      return dlist;
   }
   public static ArrayList hashSetToArrayList(HashSet hs) {
      Iterator iterator = hs.iterator();
      ArrayList list = new ArrayList();
      while (iterator.hasNext()) {
         Object object = iterator.next();
         list.add(object);
      }
      return list;
   }
   public static DList mapValuesToDList(Map map) {
      Iterator iterator = map.values().iterator();
      DList dlist = new DList();
      while (iterator.hasNext()) {
         Object object = iterator.next();
         dlist.add(object);
      }
      return dlist;
   }
   
   public static DList listToDList(List list) {
      Iterator iterator = list.iterator();
      DList dlist = new DList();
      while (iterator.hasNext()) {
         Object object = iterator.next();
         dlist.add(object);
      }
      return dlist;
   }

   
   public static DList toDList(Iterable<?> iterable) {
		DList result = new DList();
		for (Object element : iterable) 
			result.add(element);
		return result;
   }
   
   public static ArrayList dListToArrayList(DList dlist) {
      Enumeration iterator = dlist.elements();
      ArrayList array_list = new ArrayList();
      while (iterator.hasMoreElements()) {
         Object object = iterator.nextElement();
         array_list.add(object);
      }
      return array_list;
   }
   
  public static DList arrayListToDList(ArrayList al) {
    DList dlist = new DList();
    for (int i = 0; i < al.size(); i++) {
      dlist.add(al.get(i));
    }
    return dlist;
  }

  public static DList collectionToDList(Collection collection) {
    DList dlist = new DList();
    Iterator item_iterator = collection.iterator();
    while (item_iterator.hasNext()) {
      dlist.add(item_iterator.next());
    }
    return dlist;
  }
   
   public static HashSet dListToHashSet(DList dlist) {
      Enumeration iterator = dlist.elements();
      HashSet hs = new HashSet(dlist.size()*2);
      while (iterator.hasMoreElements()) {
         Object object = iterator.nextElement();
         hs.add(object);
      }
      return hs;
   }
   
   /** true if all the items are contained by hset */
   public static boolean hashSetContainsDList(HashSet hset, DList dlist) {
      Enumeration iterator = dlist.elements();
      while (iterator.hasMoreElements()) {
         Object object = iterator.nextElement();
         if (!hset.contains(object)) return false;
      }
      return true;
   }
   
   public static void removeObjectsOfTypeFromDList(String type_name, DList dlist) {
      Enumeration eterator = dlist.elements();
      HashSet objects_to_remove = new HashSet();
      while (eterator.hasMoreElements()) {
         Object item = eterator.nextElement();
         if (item.getClass().getName().contains(type_name)) {
            objects_to_remove.add(item);
         }
      }
      // and remove anything marked for removal
      Iterator iterator = objects_to_remove.iterator();
      while (iterator.hasNext()) {
         Object item = iterator.next();
         dlist.remove(item);
      }
   }

  /**
   * Matching uses the fully qualified class name, so type_name can also match part of a package or
   * class name.
   */
  public static void removeObjectsOfTypeFromHashSet (String type_name, 
    HashSet hashset){
    //-- collect first, then remove, so the set is not changed while iterating.
    HashSet objects_to_remove = new HashSet ();
    // This collects first and removes afterwards; removing through the set while iterating would
    // throw ConcurrentModificationException.
    for (Iterator iterator = hashset.iterator ();  iterator.hasNext ();){
      Object item = iterator.next ();
      if (item.getClass().getName().contains (type_name)==true){
        objects_to_remove.add (item);
      }
    }
    for (Iterator iterator = objects_to_remove.iterator ();  iterator.hasNext ();){
      Object item = iterator.next ();
      hashset.remove (item);
    }
  }


  /**
   * The result is a new list. The input list is not changed.
   */
  public static DList returnObjectsOfType (String type_name, DList list){
    DList ok_list = new DList ();
    for (Enumeration eterator = list.elements ();
      eterator.hasMoreElements ();){
      Object item = eterator.nextElement ();
      if (item.getClass().getName().contains (type_name)==true){
        ok_list.add (item);
      }
    }
    return ok_list;
  }


  public static HashSet returnObjectsOfType (String type_name,
    HashSet hs){
    HashSet ok_hs = new HashSet ();
    for (Iterator iterator = hs.iterator ();  iterator.hasNext ();){
      Object item = iterator.next ();
      if (item.getClass().getName().contains (type_name)==true){
        ok_hs.add (item);
      }
    }
    return ok_hs;
  }


  /**
   * Returns the index of the first element that is the very same object as
   * target_object, or -1 if there is none.
   */
  public static int findIndexOfObjectInArray (ArrayList<Object> object_array,
    Object target_object){
    for (int i=0;  i<object_array.size ();  ++i){
      if (object_array.get (i)==target_object)return (i);
    }
    return (-1);
  }


  /**
   * @param <T> type parameter
   *
   * Merge collections of the elements using transitive closure.
   */
  public static <T> HashSet<HashSet<T>> mergeByTransitiveClosure (Collection<Collection<T>> set_list){
    HashSet<HashSet<T>> hht_consolidated = new HashSet<HashSet<T>> ();

    HashMap<T, HashSet<T>> object_set_mapping =
      new HashMap<T, HashSet<T>> ();

    for (Iterator<Collection<T>> ct_iterator = set_list.iterator ();
      ct_iterator.hasNext ();){
      Collection<T> ct = ct_iterator.next ();

      HashSet<T> existing_set_for_tt = null;
      for (Iterator<T> t_iterator = ct.iterator ();  t_iterator.hasNext ();){
        T tt = t_iterator.next ();

        // existing_set_for_tt is non-null after this loop when any element of ct was already in
        // the mapping. Every other set found for ct is merged into it.
        HashSet<T> set_for_tt = object_set_mapping.get (tt);
        if (set_for_tt!=null && set_for_tt!=existing_set_for_tt){
          if (existing_set_for_tt==null){
            //-- Found a set of related objects.
            existing_set_for_tt = set_for_tt;
          }else{
            //-- Found a second set; merge it into the first and make its
            //-- objects hash to the first.
            existing_set_for_tt.addAll (set_for_tt);
            for (Iterator<T> t_iterator2 = set_for_tt.iterator ();  t_iterator2.hasNext ();){
              object_set_mapping.put (t_iterator2.next (), existing_set_for_tt);
            }
          }
        }
      }
      if (existing_set_for_tt!=null){
        //-- Add all objects of the current collection to this existing set.

        existing_set_for_tt.addAll (ct);

        //-- Now go through all the objects in CT and make them hash to
        //-- this set.

        for (Iterator<T> t_iterator2 = ct.iterator ();  t_iterator2.hasNext ();){
          T tt2 = t_iterator2.next ();

          // Every element of ct is pointed at this set, so later collections that share any of
          // them join the same set.
          object_set_mapping.put (tt2, existing_set_for_tt);
        }
      }
      // An empty collection also reaches this branch and adds an empty set to the result.
      if (existing_set_for_tt==null){
        //-- Did *not* find an existing set for any of the objects in this
        //-- CT.  Make a new set for them and that's all.

        HashSet<T> ht = new HashSet<T> (ct);
        // Every set is created here; the result is built at the end from the sets still in use.
        hht_consolidated.add (ht);

        for (Iterator<T> t_iterator2 = ct.iterator ();  t_iterator2.hasNext ();){
          T tt2 = t_iterator2.next ();

          object_set_mapping.put (tt2, ht);
        }
      }
    }

    //-- Sets merged into another set are no longer mapped and are dropped.
    HashSet<HashSet<T>> merged_sets = new HashSet<HashSet<T>> (object_set_mapping.values ());
    for (Iterator<HashSet<T>> ht_iterator = hht_consolidated.iterator ();  ht_iterator.hasNext ();){
      HashSet<T> ht = ht_iterator.next ();
      if (ht.isEmpty ())merged_sets.add (ht);
    }
    return (merged_sets);
  }


  public static String truncateFloatString (float float_value,
    int digits){
    // setMinimumFractionDigits also raises the maximum, so exactly that many digits appear.
    // DecimalFormat rounds (HALF_EVEN) rather than cutting: 3.14159 with 2 digits gives "3.14",
    // and 1.0 gives "1.00".
    DecimalFormat format = new DecimalFormat ("#0.");
    format.setMinimumFractionDigits (digits);
    return (format.format (float_value));
  }


  public static String truncateDoubleString (double double_value,
    int digits){
    DecimalFormat format = new DecimalFormat ("#0.");
    format.setMinimumFractionDigits (digits);
    return (format.format (double_value));
  }

  public static String truncateDoubleStringNoLeadingZero (double double_value,
    int digits){
    // With no integer digit in the pattern, the zero before the point is dropped, so 0.5 with 2
    // digits gives ".50".
    DecimalFormat format = new DecimalFormat (".");
    format.setMinimumFractionDigits (digits);
    return (format.format (double_value));
  }

    public static final String doubleString (double v, int n)  {
    String s = Double.toString (v);
    int exp_index = s.indexOf ("E");

    String str_suffix = "";
    if (exp_index != -1)str_suffix = s.substring (exp_index);

    //-- the mantissa ends where the exponent suffix begins.
    int mantissa_end = exp_index != -1 ? exp_index : s.length ();
    // The end index is the '.' position plus n, so n counts the dot itself. For example, 3.14159
    // with n=3 gives "3.14". Digits are cut, not rounded. An exponent is kept, so 1.2345E-5 with
    // n=3 gives "1.2E-5".
    return ((s.substring (0, Math.min (s.indexOf ('.')+n, mantissa_end)))
      + str_suffix);
  }


  public static String getNSpacesString (int n_spaces){
    String string = "";
    for (int i = 0; i < n_spaces; i++) {
      string += " ";
    }
    return (string);
  }


  /**
   * Longer input is clipped, so ("abcdef", 3) gives "abc", while ("ab", 4) gives "ab  ".
   */
  public static String padOrClipStringToLength (String in_string,
    int target_length){
    String ret_string;
    if (in_string.length ()<=target_length){
      ret_string = in_string;
      for (int i=target_length-in_string.length ();  i>0;  --i){
        ret_string += " ";
      }
    }else{
      ret_string = in_string.substring (0, target_length);
    }
    return (ret_string);
  }


  public static int ms_special_code_offset =  100000;
  public static int ms_allowed_html_chars_table [];
  static{
    // Static initializers run in textual order. This call must stay below ms_special_code_offset,
    // or the table would be built with an offset of 0.
    setupAllowedHTMLCharsTable ();
  }


  public static void setupAllowedHTMLCharsTable (){
    //-- allowed characters for HTML are
    //--   - whitespace: \n and \r; other control characters become ' '
    //--   - WIN95/98 line break: \r\n
    //--   - >= ' ' and < 127;  and substitute 127 by !
    //--   - <> replace by &lt; and &gt;
    //--   - & must always be followed by amp;

    ms_allowed_html_chars_table = new int [128];
    for (int i=' ';  i<128;  ++i){
      ms_allowed_html_chars_table [i] = i;
    }
    // This runs after the identity loop. Control characters 0..31 become spaces, except \n and \r,
    // which are restored below.
    for (int i=0;  i<32;  ++i){
      ms_allowed_html_chars_table [i] = ' ';
    }

    //-- exceptions:

    ms_allowed_html_chars_table ['\n'] = '\n';
    ms_allowed_html_chars_table ['\r'] = '\r';

    // Codes at or above ms_special_code_offset index into ms_html_special_codes by their distance
    // from the offset. These five must stay in the same order as that array. The offset is far
    // above any character value, so codes and characters never collide.
    ms_allowed_html_chars_table ['\"'] = ms_special_code_offset + 0;  // "&quot;";
    ms_allowed_html_chars_table ['\''] = ms_special_code_offset + 1;  // "&apos;";
    ms_allowed_html_chars_table ['<']  = ms_special_code_offset + 2;  // "&lt;";
    ms_allowed_html_chars_table ['>']  = ms_special_code_offset + 3;  // "&gt;";
    ms_allowed_html_chars_table ['&']  = ms_special_code_offset + 4;  // "&amp;"

    ms_allowed_html_chars_table [127] = '!';
  }


  public static String ms_html_special_codes[] = {"&quot;", "&apos;", "&lt;", "&gt;", "&amp;"};

  public static String cleanupStringForHTML (String string){
    int len = string.length ();
    byte byte_array[] = new byte [len];
    for (int i=0;  i<len;  ++i){
      byte byte_char = (byte) string.charAt (i);
      // The (byte) cast keeps only the low 8 bits of each char. Negative bytes are clamped to 0,
      // which the table maps to a space, and anything from 127 up is clamped to 127, which maps to
      // '!'. This keeps the table index within 0..127.
      byte_char = byte_char >= 0 ? byte_char : (byte) 0;
      byte_char = byte_char < 127 ? byte_char : (byte) 127;
      int cleaned_up_int_char = ms_allowed_html_chars_table [byte_char];
      // On the first character that needs an entity, the bytes already copied are kept, the entity
      // is appended and the rest of the input is cleaned recursively. There is one recursion level
      // per entity, so "a<b" becomes "a" + "&lt;" + "b".
      if (cleaned_up_int_char >= ms_special_code_offset){
        int special_chars_index = cleaned_up_int_char - ms_special_code_offset;
        String special_chars_string = ms_html_special_codes [special_chars_index];

        String new_string = new String (byte_array);
        // The byte array still holds zeros past index i, so it is cut back to the characters
        // already processed.
        new_string = new_string.substring (0, i);
        new_string += special_chars_string;
        String remainder_string = string.substring (i+1);
        String cleaned_up_remainder_string = cleanupStringForHTML (remainder_string);
        new_string += cleaned_up_remainder_string;
        return (new_string);
      }
      byte cleaned_up_byte_char = (byte) cleaned_up_int_char;
      byte_array [i] = cleaned_up_byte_char;
    }

    String new_string = new String (byte_array);
    return (new_string);
  }

  
  /**
   * This pads on the left. A null string yields target_length spaces, and a string already at or
   * over target_length is returned unchanged. For example, ("ab", 5) gives "   ab".
   */
  public static String formatStringForNSpaces (String string,
    int target_length){
    int string_length;
    if (string==null)
        string_length = 0;
    else
    string_length = string.length ();
    int num_padding_spaces = target_length-string_length;
    String pad_string = new String ("");
    for (int i=0;  i<num_padding_spaces;  ++i){
        pad_string = new String (pad_string+" ");
    }
    if (string==null)
        return pad_string;
    string = new String (pad_string+string);
    return (string);
  }


  /**
   * This pads on the right with the same null and overlength rules, so ("ab", 5) gives "ab   ".
   */
  public static String formatStringForNSpacesAfter (String string,
    int target_length){
    int string_length;
    if (string==null)
        string_length = 0;
    else
    string_length = string.length ();
    int num_padding_spaces = target_length-string_length;
    String pad_string = new String ("");
    for (int i=0;  i<num_padding_spaces;  ++i){
        pad_string = new String (pad_string+" ");
    }
    if (string==null)
        return pad_string;
    string = new String (string+pad_string);
    return (string);
  }


  public static String formatIntForNDigits (int num,
    int target_ndigits){
    String string = new String ("");
    int num_padding_spaces = target_ndigits-Fmath.numIntDigits (num);

    //-- special case for negative numbers.
    if (num<0)--num_padding_spaces;

    for (int i=0;  i<num_padding_spaces;  ++i){
      string = new String (string+" ");
    }
    string = new String (string+num);
    return (string);
  }


  public static String formatIntForNDigitsLeadingZeros (int num,
    int target_ndigits){
    String string = new String ("");
    int num_padding_spaces = target_ndigits-Fmath.numIntDigits (num);

    //-- special case for negative numbers.
    if (num<0)--num_padding_spaces;

    for (int i=0;  i<num_padding_spaces;  ++i){
      string = new String (string+"0");
    }
    string = new String (string+num);
    return (string);
  }


  public static String formatIntForNSpaces (int num,
    int target_ndigits){
    return (formatIntForNDigits (num, target_ndigits));
  }


  /**
   * Grouping is by threes, so 1234567 gives "1,234,567". One instance is shared by both methods
   * below.
   */
  public static DecimalFormat m_decimal_format_with_commas = new DecimalFormat ("###,###,###,###,###");

  public static String formatIntWithCommas (int num){
    return (m_decimal_format_with_commas.format (num));
  }

  public static String formatLongWithCommas (long num){
    return (m_decimal_format_with_commas.format (num));
  }


  /**
   * Both '\\' and '/' are stripped on any platform. A string of only separators becomes "".
   */
  public static String trimLeadingFileSeparator (String string){
    while (string.length ()>0 &&
      (string.charAt (0)=='\\' || string.charAt (0)=='/')){
      string = string.substring (1);
    }
    return (string);
  }


  public static int m_max_date_pattern_length = 10;

  /**
   * The second entry equals the length of the name; the longest is 10, matching
   * m_max_date_pattern_length. Separators may be '-', ' ', '/' or '.'.
   */
  public static String m_regex_date_yyyy_mm_dd_spec[] = {
    "yyyy-mm-dd", "10",
    "(19|20)\\d\\d[- /. ](0[1-9]|1[012])[- /. ](0[1-9]|[12][0-9]|3[01])",
    "0", "3", "5", "6", "8", "9"};

  public static String m_regex_date_mm_dd_yyyy_spec[] = {
    "mm-dd-yyyy", "10",
    "(0[1-9]|1[012])[- /. ](0[1-9]|[12][0-9]|3[01])[- /. ](19|20)\\d\\d",
    "6", "9", "0", "1", "3", "4"};

  public static String m_regex_date_m_dd_yyyy_spec[] = {
    "m-dd-yyyy", "9",
    "([1-9])[- /. ](0[1-9]|[12][0-9]|3[01])[- /. ](19|20)\\d\\d",
    "5", "8", "0", "0", "2", "3"};

  public static String m_regex_date_mm_d_yyyy_spec[] = {
    "mm-d-yyyy", "9",
    "(0[1-9]|1[012])[- /. ]([1-9])[- /. ](19|20)\\d\\d",
    "5", "8", "0", "1", "3", "3"};

  public static String m_regex_date_mm_dd_yy_spec[] = {
    "mm-dd-yy", "8",
    "(0[1-9]|1[012])[- /. ](0[1-9]|[12][0-9]|3[01])[- /. ]\\d\\d",
    "6", "7", "0", "1", "3", "4"};

  public static String m_regex_date_m_d_yyyy_spec[] = {
    "m-d-yyyy", "8",
    "([1-9])[- /. ]([1-9])[- /. ](19|20)\\d\\d",
    "4", "7", "0", "0", "2", "2"};

  public static String m_regex_date_m_dd_yy_spec[] = {
    "m-dd-yy", "7",
    "([1-9])[- /. ](0[1-9]|[12][0-9]|3[01])[- /. ]\\d\\d",
    "5", "6", "0", "0", "2", "3"};

  public static String m_regex_date_mm_d_yy_spec[] = {
    "mm-d-yy", "7",
    "(0[1-9]|1[012])[- /. ]([1-9])[- /. ]\\d\\d",
    "5", "6", "0", "1", "3", "3"};

  public static String m_regex_date_mmddyy_spec[] = {
    "mmddyy", "6",
    "(0[1-9]|1[012])(0[1-9]|[12][0-9]|3[01])\\d\\d",
    "4", "5", "0", "1", "2", "3"};

  public static String m_regex_date_mmddyyyy_spec[] = {
    "mmddyyyy", "8",
    "(0[1-9]|1[012])(0[1-9]|[12][0-9]|3[01])(19|20)\\d\\d",
    "4", "7", "0", "1", "2", "3"};

  public static String m_regex_date_m_d_yy_spec[] = {
    "m-d-yy", "6",
    "([1-9])[- /. ]([1-9])[- /. ]\\d\\d",
    "4", "5", "0", "0", "2", "2"};

  public static String m_date_regex_spec_list[][] = {
    m_regex_date_yyyy_mm_dd_spec,
    m_regex_date_mm_dd_yyyy_spec,
    m_regex_date_m_dd_yyyy_spec,
    m_regex_date_mm_d_yyyy_spec,
    m_regex_date_mm_dd_yy_spec,
    m_regex_date_m_d_yyyy_spec,
    m_regex_date_m_dd_yy_spec,
    m_regex_date_mm_d_yy_spec,
    m_regex_date_mmddyy_spec,
    m_regex_date_mmddyyyy_spec,
    m_regex_date_m_d_yy_spec};


  public static ArrayList <ArrayList <String>> m_date_pattern_length_pattern_name_al;


  public static HashMap <String, String> m_pattern_name_regex_hm = null;


  public static HashMap <String, int []> m_pattern_name_ymd_indices_hm = null;


  /**
   * getRGB puts alpha in the top byte. The mask keeps only the 24-bit RGB value, so each long is
   * non-negative.
   */
  public static long sm_l_red     = Color.red.getRGB ()     & 0x00FFFFFFl;
  public static long sm_l_green   = Color.green.getRGB ()   & 0x00FFFFFFl;
  public static long sm_l_blue    = Color.blue.getRGB ()    & 0x00FFFFFFl;
  public static long sm_l_cyan    = Color.cyan.getRGB ()    & 0x00FFFFFFl;
  public static long sm_l_yellow  = Color.yellow.getRGB ()  & 0x00FFFFFFl;
  public static long sm_l_pink    = Color.pink.getRGB ()    & 0x00FFFFFFl;
  public static long sm_l_orange  = Color.orange.getRGB ()  & 0x00FFFFFFl;
  public static long sm_l_magenta = Color.magenta.getRGB () & 0x00FFFFFFl;
  public static long sm_l_black   = 0;
  public static long sm_l_white   = 0x00FFFFFFl;


  public static String m_image_filename_extensions[] = {".tif", ".TIF",
    ".tiff", ".tiff",
    ".jpg", ".JPG",
    ".jpeg", ".JPEG",
    ".png", ".PNG",
    ".gif", ".GIF",
    ".bmp", ".BMP",
    ".pnm", ".PNM",
    ".pgm", ".PGM",
  };


  public static boolean ms_ok_to_use_jaicodecs = true;
  static{
    setGroup4TiffCompressionOn ();
  }

  public static int scanscribe_html_output_version_number = 2;

  public static int m_i_threshold_number_to_merge_bitmaps = 10;


  public static DList test_dlist;
  public static Bitmap test_bitmap;

  public static final int smf_i_USER_OTHER = 0;
  public static final int smf_i_USER_FLEET = 1;
  public static final int smf_i_USER_LARNER = 2;
  public static final int smf_i_USER_MAHONEY = 3;
  public static final int smf_i_USER_SAUND = 4;
  public static final int smf_i_USER_LANK = 5;
  public static final int smf_i_USER_SARKAR = 6;
  public static final int smf_i_USER_BREIDENBACH = 7;

  public static int sm_i_user = getUserNumber ();
  public static String sm_str_javaVersion = System.getProperty ("java.version");
  public static int sm_i_javaMajorVersion = getJavaMajorVersion ();
  public static int sm_i_javaMinorVersion = getJavaMinorVersion ();

  public static boolean       m_can_set_thread_priority = true;

  public static Object sm_tempObject;

  /**
   * Compares two PPDRoot objects by id and returns a negative integer, 0, or a positive integer as the
   * first argument is less than, equal to, or greater than the second.
   */
  private static final class IdSorter implements Comparator {
    public int compare (Object o1, Object  o2) {
      int h1 = ((PPDRoot) o1).getId ();
      int h2 = ((PPDRoot) o2).getId ();
      // This compares explicitly instead of returning h1-h2, which can overflow for large ids of
      // opposite sign. Non-PPDRoot arguments throw ClassCastException.
      return h1 == h2 ? 0 : ((h1 < h2) ? -1 : 1);
    }
  }

  public static final IdSorter smf_iDSorter = new IdSorter();
  
  protected static boolean sm_b_haveJAI = true;
  static {
    // Class.forName also initializes each class. sm_b_haveJAI ends up true only if both classes
    // load.
    try {
      Class.forName("javax.media.jai.JAI");
      Class.forName("com.sun.media.jai.codec.ImageCodec");
    }
    catch (ClassNotFoundException e) {
      sm_b_haveJAI = false;
    }
  }

  protected static Frame sm_createImageFrame;
  
  private static GregorianCalendar sm_start    = new GregorianCalendar();

  static class classDirFileFilter implements FileFilter {
    /**
     * Directories and regular files ending in ".class" (case-sensitive) are accepted; everything
     * else is rejected.
     */
    public boolean accept(File pathname) {
      boolean b_ret_val = true;
      if (pathname.isDirectory()==false)
      {
        if (pathname.isFile()==false || pathname.getName().endsWith(".class")==
          false)
          b_ret_val = false;
      }
      return (b_ret_val);
    }
  }

  protected static FileFilter    sm_directoryTreeFilter = new classDirFileFilter ();

  public static int ms_pdf_render_buffered_image_type = BufferedImage.TYPE_INT_RGB;
  public static int ms_pdf_render_dpi = 300;

  public static int ms_rename_count = 0;

  public static boolean ms_renaming_many_files = false;

  public static int ms_renaming_many_files_every_n = 100;

  public static String ms_acs_extension_list[] = {
    ".tif", ".ocr", ".otp"
  };


  public static String m_tab_test_string = "one two  three   four\tfive\t\tsix \tseven\t eight \t\t   \tnine";


    public static void constructPatternNameRegexpHashMap() {
        m_pattern_name_regex_hm         = new HashMap<String,String> ();
        m_pattern_name_ymd_indices_hm   = new HashMap<String,int[]>  ();
        m_date_pattern_length_pattern_name_al = new ArrayList<ArrayList<String>>();

        // add as many null elements as necessary.
        for (int i = 0;  i <= m_max_date_pattern_length;  i ++) {
            m_date_pattern_length_pattern_name_al.add(null);
        }


        for (int i = 0;  i < m_date_regex_spec_list.length;  i ++) {
            String[] name_pattern_spec = m_date_regex_spec_list[i];
            String   pattern_name      = name_pattern_spec[0];
            int      pattern_length    = Integer.parseInt(name_pattern_spec[1]);
            String   regex             = name_pattern_spec[2];

            // pattern_length must be at most m_max_date_pattern_length, or this get throws
            // IndexOutOfBoundsException.
            ArrayList<String> pattern_per_length_al = m_date_pattern_length_pattern_name_al.get(pattern_length);
            if (pattern_per_length_al == null) {
                pattern_per_length_al = new ArrayList<String> ();
                m_date_pattern_length_pattern_name_al.set(pattern_length, pattern_per_length_al);
            }
            pattern_per_length_al.add(pattern_name);

            m_pattern_name_regex_hm.put(pattern_name, regex);

            // These six values are offsets from the start of a match, in the order year start/end,
            // month start/end, day start/end. Ends are inclusive: a four-digit year at the start
            // of the match has offsets 0 and 3.
            int[] ymd_index_array = new int[6];
            ymd_index_array[0] = Integer.parseInt(name_pattern_spec[3]) ;
            ymd_index_array[1] = Integer.parseInt(name_pattern_spec[4]) ;
            ymd_index_array[2] = Integer.parseInt(name_pattern_spec[5]) ;
            ymd_index_array[3] = Integer.parseInt(name_pattern_spec[6]) ;
            ymd_index_array[4] = Integer.parseInt(name_pattern_spec[7]) ;
            ymd_index_array[5] = Integer.parseInt(name_pattern_spec[8]) ;
            m_pattern_name_ymd_indices_hm.put(pattern_name, ymd_index_array);
        }
    }


    public static void printDatesFoundInString(String text_string) {
        ArrayList<String[]> match_string_arrays = findDatesInString(text_string);
        for (int i = 0;  i < match_string_arrays.size();  i ++) {
            String[] match_string_array = match_string_arrays.get(i);
            DebugOutput.println(match_string_array[0] + " y:" + match_string_array[1] + " m:" + match_string_array[2] + " d:" + match_string_array[3]);
        }
    }

    /**
     * One { text, year, month, day } array per match, in the order findIndicesOfDateInString
     * returns them.
     */
    public static ArrayList<String[]> findDatesInString(String text_string) {
        ArrayList<String[]> match_string_arrays = new ArrayList<String[]> ();
        ArrayList<int[]> indices_of_dates = findIndicesOfDateInString(text_string);
        Iterator<int[]> indices_iterator = indices_of_dates.iterator();
        while (indices_iterator.hasNext()) {
            int[] indices = indices_iterator.next();
            String[] match_string_array = extractMatchStringDescription(text_string, indices);
            match_string_arrays.add(match_string_array);
        }
        return match_string_arrays;
    }

    // returns { whole date string, year, month, day }
    public static String[] extractMatchStringDescription(String text_string, int[] date_indices) {
        int date_start = date_indices[0];
        int date_end   = date_indices[1];
        int ys = date_indices[2];
        int ye = date_indices[3];
        int ms = date_indices[4];
        int me = date_indices[5];
        int ds = date_indices[6];
        int de = date_indices[7];
        // Every end index is inclusive, hence the + 1 on each substring.
        String date_string = text_string.substring(date_start, date_end + 1);
        String year_str    = text_string.substring(ys, ye + 1);
        // A two-character year is widened using the last two digits of the current year as the
        // pivot. If the current year is 2024, "24" becomes 2024 but "25" becomes 1925.
        if (ye - ys == 1) {
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int decade = year % 100;
            int year_str_year = Integer.parseInt(year_str);
            if (decade >= year_str_year) {
                year = 2000 + year_str_year;
            }
            else {
                year = 1900 + year_str_year;
            }

            year_str = new String(year + "");
        }
        String month_str   = text_string.substring(ms, me + 1);
        // A one-character month or day is padded, so "3" becomes "03". Dates found by different
        // patterns then compare equal as strings.
        if (ms == me) month_str = "0" + month_str;
        String day_str     = text_string.substring(ds, de + 1);
        if (ds == de) day_str   = "0" + day_str;
        String[] match_string_array = new String[4];
        match_string_array[0] = date_string;
        match_string_array[1] = year_str;
        match_string_array[2] = month_str;
        match_string_array[3] = day_str;
        return match_string_array;
    }

    public static ArrayList<int[]> findIndicesOfDateInString(String string) {
        ArrayList<int[]> ret_array_list = new ArrayList<int[]> ();
        int len = string.length();
        // The tables are built on first use. m_date_regex_spec_list and m_max_date_pattern_length
        // must already be set at that point.
        if (m_pattern_name_regex_hm == null) {
            constructPatternNameRegexpHashMap();
        }
        // No position or length stops the search after a match. Every pattern that matches at
        // every start is returned, so results can overlap and one position can give several
        // entries. Longest-first only fixes their order within a position.
        for (int pos_i = 0;  pos_i < len;  pos_i ++) {
            // try the longest patterns first
            for (int pattern_length = m_date_pattern_length_pattern_name_al.size() - 1;  pattern_length >= 0;  pattern_length --) {
                if (pos_i + pattern_length <= len) {
                    String substring = string.substring(pos_i, pos_i + pattern_length);
                    ArrayList<String> pattern_name_al = m_date_pattern_length_pattern_name_al.get(pattern_length);
                    if (pattern_name_al != null) {
                        Iterator<String> pattern_name_iterator = pattern_name_al.iterator();
                        while (pattern_name_iterator.hasNext()) {
                            String pattern_name = pattern_name_iterator.next();
                            String regexp = m_pattern_name_regex_hm.get(pattern_name);
                            // String.matches needs the whole fixed-length substring to match the
                            // regex, not just a part of it.
                            if (substring.matches(regexp)) {
                                int[] ymd_index_array = m_pattern_name_ymd_indices_hm.get(pattern_name);
                                int[] ret_array = new int[8];
                                ret_array[0] = pos_i; // beginning of whole parse
                                ret_array[1] = pos_i + pattern_length - 1; // end of whole parse
                                ret_array[2] = pos_i + ymd_index_array[0];
                                ret_array[3] = pos_i + ymd_index_array[1];
                                ret_array[4] = pos_i + ymd_index_array[2];
                                ret_array[5] = pos_i + ymd_index_array[3];
                                ret_array[6] = pos_i + ymd_index_array[4];
                                ret_array[7] = pos_i + ymd_index_array[5]; // end of day part
                                ret_array_list.add(ret_array);
                            }
                        }
                    }
                }
            }
        }
        return ret_array_list;
    }


    public static boolean doDateSubstringIndicesMatchDate(String text_string_1, int[] date_snip_1,
                                                          String text_string_2, int[] date_snip_2) {
        String[] snip1_data = extractMatchStringDescription(text_string_1, date_snip_1);
        String[] snip2_data = extractMatchStringDescription(text_string_2, date_snip_2);

        // compare year, month and day
        for (int i = 1;  i < 4;  i ++) {
            if (! snip1_data[i].equals(snip2_data[i])) {
                return false;
            }
        }

        return true;
    }


    public static int findFirstIndexOfDateInString(String string) {
        int len = string.length();
        if (m_pattern_name_regex_hm == null) {
            constructPatternNameRegexpHashMap();
        }
        for (int pos_i = 0;  pos_i < len;  pos_i ++) {
            // pattern lengths from 4 upwards
            for (int pattern_length = 4;  pattern_length < m_date_pattern_length_pattern_name_al.size();  pattern_length ++) {
                if (pos_i + pattern_length <= len) {
                    String substring = string.substring(pos_i, pos_i + pattern_length);
                    ArrayList<String> pattern_name_al = m_date_pattern_length_pattern_name_al.get(pattern_length);
                    if (pattern_name_al != null) {
                        Iterator<String> pattern_name_iterator = pattern_name_al.iterator();
                        while (pattern_name_iterator.hasNext()) {
                            String pattern_name = pattern_name_iterator.next();
                            String regexp = m_pattern_name_regex_hm.get(pattern_name);
                            if (substring.matches(regexp)) {
                                return pos_i;
                            }
                        }
                    }
                }
            }
        }
        return -1;
    }



    public static void printRawList(DList list) {
        int cnt = 1;
        if (list == null) {
            DebugOutput.println (" ( list is null )");
            return;
        }
        Enumeration iterator = list.elements();
        DebugOutput.println(" " + list.size() + " elements:");
        System.out.flush();
        while (iterator.hasMoreElements())  {
            DebugOutput.print(" " + iterator.nextElement().toString());
            // A line break is written after every 10 elements.
            if ((cnt++) % 10 == 0) DebugOutput.print("\n");
        }
        DebugOutput.print("\n");
    }

    public static void printRawList(DList list, String intro_string) {
        int cnt = 1;
        if (list == null) {
            DebugOutput.println (" ( list is null )");
            return;
        }
        Enumeration iterator = list.elements();
        DebugOutput.println(intro_string + " : " + list.size() + " elements:");
        System.out.flush();
        while (iterator.hasMoreElements())  {
            DebugOutput.print(" " + iterator.nextElement().toString());
            if ((cnt++) % 10 == 0) DebugOutput.print("\n");
        }
        DebugOutput.print("\n");
    }

    public static void printRawList(List list, String intro_string) {
        int cnt = 1;
        if (list == null) {
            DebugOutput.println (" ( list is null )");
            return;
        }
        Iterator iterator = list.iterator();
        DebugOutput.println(intro_string + " : " + list.size() + " elements:");
        System.out.flush();
        while (iterator.hasNext())  {
            DebugOutput.print(" " + iterator.next().toString());
            if ((cnt++) % 10 == 0) DebugOutput.print("\n");
        }
        DebugOutput.print("\n");
    }

    public static void printRawList(List list) {
        int cnt = 1;
        if (list == null) {
            DebugOutput.println (" ( list is null )");
            return;
        }
        Iterator iterator = list.iterator();
        DebugOutput.println(" " + list.size() + " elements:");
        System.out.flush();
        while (iterator.hasNext())  {
            DebugOutput.print(" " + iterator.next().toString());
            if ((cnt++) % 10 == 0) DebugOutput.print("\n");
        }
        DebugOutput.print("\n");
    }



    public static void printRawList(Collection collection, String intro_string) {
        int cnt = 1;
        if (collection == null) {
            DebugOutput.println (" ( collection is null )");
            return;
        }
        Iterator iterator = collection.iterator();
        DebugOutput.println(intro_string + " : " + collection.size() + " elements:");
        System.out.flush();
        while (iterator.hasNext())  {
            DebugOutput.print(" " + iterator.next().toString());
            if ((cnt++) % 10 == 0) DebugOutput.print("\n");
        }
        DebugOutput.print("\n");
    }

    public static void printRawList(Collection collection) {
        int cnt = 1;
        if (collection == null) {
            DebugOutput.println (" ( collection is null )");
            return;
        }
        Iterator iterator = collection.iterator();
        DebugOutput.println(" " + collection.size() + " elements:");
        System.out.flush();
        while (iterator.hasNext())  {
            DebugOutput.print(" " + iterator.next().toString());
            if ((cnt++) % 10 == 0) DebugOutput.print("\n");
        }
        DebugOutput.print("\n");
    }


    public static void printRawStack(Stack stack) {
        int cnt = 1;
        if (stack == null) {
            DebugOutput.println (" ( stack is null )");
            return;
        }
        Enumeration iterator = stack.elements();
        DebugOutput.println(" " + stack.size() + " elements:");
        System.out.flush();
        while (iterator.hasMoreElements())  {
            DebugOutput.print(" " + iterator.nextElement().toString());
            // A stack breaks its lines after every 20 elements, not 10.
            if ((cnt++) % 20 == 0) DebugOutput.print("\n");
        }
        DebugOutput.print("\n");
    }


    /**
     * Appends in enumeration order. The existing contents of lst are kept.
     */
    public static void add(DList lst,DList elems) {
    	Enumeration enumerator=elems.elements();
    	while (enumerator.hasMoreElements()) lst.add(enumerator.nextElement());
    }

    public static void add(DList lst, Object[] elems) {
    	int n=elems.length;
    	for(int i=0;i<n;i++) lst.add(elems[i]);
    }

    public static void add(Vector lst,DList elems) {
    	Enumeration enumerator=elems.elements();
    	while (enumerator.hasMoreElements()) lst.addElement(enumerator.nextElement());
    }

    public static void add(Vector lst, Object[] elems) {
    	int n=elems.length;
    	for(int i=0;i<n;i++) lst.addElement(elems[i]);
    }

    /**
     * Same result as vectorToDList, element order preserved.
     */
    public static DList vectorToList(Vector vector) {
        return vectorToDList(vector);
    }

    public static DList vectorToDList(Vector vector) {
        DList list = new DList();
        for (int i = 0;  i < vector.size(); i ++) {
            list.add(vector.elementAt(i));
        }
        return list;
    }



    public static Vector dlistToVector(DList list) {
        Vector vec= new Vector();
        int len =list.size();
        for (int i=0;i<len;i++){
            vec.addElement(list.at(i));
        }
        return vec;
    }


    public static Vector dlist2vector(DList lst) {
        Vector vec= new Vector();
        int len =lst.size();
        for (int i=0;i<len;i++){
            vec.addElement(lst.at(i));
        }
        return vec;
    }



    // convert radians to degrees in the range zero to 360
    public static double radiansToDegrees(double d_radians) {
        // IEEEremainder gives a value in [-180, 180], and shifting negatives by 360 brings the
        // result into [0, 360). For example, -PI/2 gives -90, which becomes 270.
        double d_degrees = Math.IEEEremainder(Math.toDegrees(d_radians), 360.0);
        if (d_degrees < 0.0) {
            d_degrees += 360.0;
        }
        return d_degrees;
    }


    /**
     * An interrupt only ends the sleep early. It is not passed on, and Thread.sleep has already
     * cleared the thread's interrupt status.
     */
    public static void sleep(long l_msec) {
        try {
            Thread.sleep(l_msec);
        }
        catch (InterruptedException iex) {
        }
    }


    public static Image CopyAwtImage(Image img,
                                     int i_width, int i_height) {
        return CopyAwtImage(img, 0, 0, i_width, i_height);
    }


    public static Image CopyAwtImage(Image img,
                                     int i_ulx, int i_uly,
                                     int i_width, int i_height) {

        // make an array of ints to hold the pixel values
        int[]          i_pixels = new int[i_width * i_height];

        // make a pixel gatherer
        PixelGrabber   grabber  = new PixelGrabber(img, i_ulx, i_uly,
                                                   i_width, i_height,
                                                   i_pixels, 0, i_width);

        // gather image pixels
        try {
            grabber.grabPixels();
        } catch (InterruptedException e) {
            DebugOutput.println("interrupted waiting for pixels!");
            // Returns null on interrupt or when the grab ends with ABORT. Callers must handle a
            // null image.
            return null;
        }
        if ((grabber.status() & ImageObserver.ABORT) != 0) {
            DebugOutput.println ("image fetch aborted or errored");
            return null;
        }

        // create new image from pixel array
        MemoryImageSource miSource = new MemoryImageSource(i_width, i_height,
                                                            ColorModel.getRGBdefault(), // default color model
                                                            i_pixels, 0,                // pixel array
                                                            i_width);                   // scan line stride

        // create an awt Image from it
        Image imgReturn = Toolkit.getDefaultToolkit().createImage(miSource);

        // make new image tracker
        MediaTracker tracker = new MediaTracker(Bitmap.getDummyComponent());
        tracker.addImage(imgReturn, 0); // track our offscreen image

        // wait for new image to be gathered
        try {
            // If this wait is interrupted, the image is still returned, possibly before it is
            // fully built.
            tracker.waitForID(0);
        } catch (InterruptedException e) {
        }
        return imgReturn;
    }


    public static Image loadAwtImage(String filename) {
        Image image = null;   // must stay null if we don't have built-in support for this type.

        File file = new File(filename);
        if (! file.exists()) {
            DebugOutput.println("Util.loadAwtImage: " + filename + " does not exist");
            return null;
        }

        // if this throws an exception, image stays null and the subsequent loaders are tried
        try {
            image = loadBufferedImage(filename);
        }
        catch (Exception e) {
            DebugOutput.println("error calling loadBufferedImage(" + filename + ")");
            image = null;
        }

        if (image != null) {
            return image;
        }

        if (Util.haveJAI()) {
            image = JAICodecs.load(filename);
            if (image != null) {
                return image;
            }
        }

        try {
            // Suffixes match only in all-lower or all-upper case, so ".Bmp" finds no decoder.
            // ".jpeg" and ".tiff" have no branch here either. With no matching branch the result
            // is null.
            if (filename.endsWith(".bmp") || filename.endsWith(".BMP")) {
                BMPDecoder bmp = new BMPDecoder();
                bmp.setFilename(filename);
                bmp.triggerAction();
                image = bmp.getImage();
            }
            else if (filename.endsWith(".pcx") ||
                     filename.endsWith(".PCX")) {
                PCXDecoder pcx = new PCXDecoder();
                pcx.setFilename(filename);
                pcx.triggerAction();
                image = pcx.getImage();
            }
            else if (filename.endsWith(".png") || filename.endsWith(".PNG")) {
                PNGDecoder png = new PNGDecoder();
                png.setFilename(filename);
                png.triggerAction();
                image = png.getImage();
            }
            else if (filename.endsWith(".gif") || filename.endsWith(".GIF")) {
                GIFDecoder gif = new GIFDecoder();
                gif.setFilename(filename);
                gif.triggerAction();
                image = gif.getImage();
            }
            else if (filename.endsWith(".jpg") || filename.endsWith(".JPG")) {
                JPGDecoder jpg = new JPGDecoder();
                jpg.setFilename(filename);
                jpg.triggerAction();
                image = jpg.getImage();
            }
            else if (filename.endsWith(".tif") || filename.endsWith(".TIF")) {
                image = readTiffImageFromFile(filename);
            }

            // make sure it is loaded completely before returning
            if (image != null ) {
                MediaTracker tracker = new MediaTracker(Bitmap.getDummyComponent());
                tracker.addImage(image, 0);
                try {
                    tracker.waitForID(0);
                }
	            catch (InterruptedException e) {
                }
            }
            return image;

        }
        catch (Exception e) {
            // Any exception from a suffix decoder or the TIFF reader is reported and turned into a
            // null return.
            DebugOutput.println("Warning: Got " + e + "During Util.loadAwtImage");
            return null;
        }
    }


    public static boolean stringHasImageSuffix(String filename) {
        if (filename.endsWith(".png")  || filename.endsWith(".PNG") ||
            filename.endsWith(".jpg")  || filename.endsWith(".JPG") ||
            filename.endsWith(".jpeg") || filename.endsWith(".JPEG") ||
            filename.endsWith(".gif")  || filename.endsWith(".GIF") ||
            filename.endsWith(".tif")  || filename.endsWith(".TIF") ||
            filename.endsWith(".tiff") || filename.endsWith(".TIFF")) {
            return true;
        }
        return false;
    }

    public static boolean stringHasNumericExtension(String filename) {
        // With no dot, lastIndexOf gives -1 and the whole name is parsed, so "123" counts as
        // numeric. parseInt also accepts a sign, so "a.-5" is true. "a." gives an empty extension
        // and is false.
        int dot_index = filename.lastIndexOf(".");
        String extension = filename.substring(dot_index + 1);
        try {
            Integer.parseInt(extension);
            return true;
        }
        catch (NumberFormatException e) {
            return false;
        }
    }


    public static boolean stringHasExtension(String filename, String ext) {
        int dot_index = filename.lastIndexOf(".");
        if (dot_index < 0) {
            return false;
        }
        // The extension keeps its dot, so ext must include it, for example ".png". The comparison
        // is case-sensitive.
        String extension = filename.substring(dot_index);
        if (extension.equals(ext)) {
            return true;
        }
        return false;
    }

    /**
     * Strips at the first entry of m_image_filename_extensions, in array order, that occurs
     * anywhere after position 0, not only at the end. "photo.png" with ".png" gives "photo". A
     * name that is only the extension is returned unchanged.
     */
    public static String stripImageFilenameExtension(String filename_with_extension) {
        for (int ext_i = 0;  ext_i < m_image_filename_extensions.length;  ext_i ++) {
            String extension = m_image_filename_extensions[ext_i];

            int index = filename_with_extension.lastIndexOf(extension);
            if (index > 0) {
                String stripped_filename = filename_with_extension.substring(0, index);
                return stripped_filename;
            }
        }
        return filename_with_extension;
    }

    ////////////
    //  FILE  //
    ////////////

    /**
     * Strips a file's extension from its filename (and returns only the first portion).
     * @param filename_with_extension a filename that contains a "."
     * @return the first part of the filename, up to the ".", but without the ".".
     */
    public static String stripExtensionFromFilename(String filename_with_extension) {
        // The name must contain a "."; with none, lastIndexOf gives -1 and substring throws. Only
        // the last extension is removed: "a.tar.gz" gives "a.tar".
        int dot_index = filename_with_extension.lastIndexOf(".");
        String stripped = filename_with_extension.substring(0,dot_index);
        return stripped;
    } // stripExtensionFromFilename

    /**
     * Get the extension of a filepath, such as example.htm -> "htm"
     * @param filepath  a filename/filepath
     * @return the filename's extension, NOT including the period, or null if there is no period.
     *         I.e., for example.htm, you would get "htm".
     */
    public static String getFilenameExtension(String filepath) {
        // The last dot is used, so "a.tar.gz" gives "gz". A trailing dot, as in "name.", gives the
        // empty string rather than null.
        int last_dot_index = filepath.lastIndexOf(".");
        if (last_dot_index < 0) {
            return null;
        }
        String extension = filepath.substring(last_dot_index + 1);
        return extension;
    } // getFilenameExtension

    /**
     * Given a filepath, such as C:\abc\def\myfile.txt, this method will return the part after the last separator,
     * such as myfile.txt, above.  If the path contains no separator, the whole path is returned.
     * @param filepath  the full pathname of a file, including directories
     * @return  a string containing the filepath minus all the directory stuff
     */
    public static String extractFilenameFromFilepath(String filepath) {
        // With no separator, lastIndexOf gives -1, so the substring starts at 0 and the whole path
        // is returned. Only File.separator for the running platform is recognized.
        int last_sep_index = filepath.lastIndexOf(File.separator);
        String filename = filepath.substring(last_sep_index + 1);
        return filename;
    } // extractFilenameFromFilepath


    ///////////////////////////////
    // IMAGE FILENAME EXTENSIONS //
    ///////////////////////////////

    public static boolean filenameIsImageFileFormat(String filename) {
        String extension = getFilenameExtension(filename);
        if (extension == null) {
            return false;
        }
        // Lowercasing lets "JPG" and "Jpg" match, which the exact-case list from
        // createListingOfImageExtensions would not.
        extension = extension.toLowerCase(); // make it lowercase, for easy comparison
        if (extension.equals("jpg")) {
            return true;
        } else if (extension.equals("tif")) {
            return true;
        } else if (extension.equals("tiff")) {
            return true;
        } else if (extension.equals("pnm")) {
            return true;
        } else if (extension.equals("pgm")) {
            return true;
        } else if (extension.equals("png")) {
            return true;
        } else if (extension.equals("bmp")) {
            return true;
        }
        return false;   // must not be an image format that we recognized
    } // filenameIsImageFileFormat

    public static String[] createListingOfImageExtensions() {
        // Each extension appears in lower and upper case because isFilenameExtensionInList
        // compares with equals. Mixed case such as "Jpg" matches neither entry.
        String[] image_ext_array = new String[12];
        image_ext_array[0] = "jpg";
        image_ext_array[1] = "JPG";
        image_ext_array[2] = "tif";
        image_ext_array[3] = "TIF";
        image_ext_array[4] = "tiff";
        image_ext_array[5] = "TIFF";
        image_ext_array[6] = "png";
        image_ext_array[7] = "PNG";
        image_ext_array[8] = "gif";
        image_ext_array[9] = "GIF";
        image_ext_array[10] = "bmp";
        image_ext_array[11] = "BMP";
        return image_ext_array;
    } // createListingOfImageExtensions


    /**
     * Determines whether the specified filename is a member of a list that includes the filename's extension.
     * @param filename  the name of the file whose extension is to be tested.
     * @param extension_listing listing of possible extensions.
     * @return  true if the filename's extension is in the listing; false otherwise.
     */
    public static boolean isFilenameExtensionInList(String filename, String[] extension_listing) {
        // file_ext is null when the filename has no dot; equals(null) is false, so such names are
        // never in the list.
        String file_ext = getFilenameExtension(filename);
        for (int i = 0; i < extension_listing.length; i++) {
            String test_ext = extension_listing[i];
            // A leading dot is dropped so that ".png" and "png" in the listing both match. A null
            // entry in the listing would throw.
            if (test_ext.indexOf(".") == 0) {
                test_ext = test_ext.substring(1);
            }
            if (test_ext.equals(file_ext)) {
                return true;
            }
        }
        return false;
    } // isFilenameExtensionInList


    /////////////
    // STRINGS //
    /////////////

    /**
     * Returns a boolean, true if the string contains any of the strings in the listed_string_array, and false if not.
     * @param target_string the string being targeted
     * @param listed_string_array the array of possible strings contained in the target string
     * @return  a boolean indicating whether the target string contains any element from the second argument
     */
    public static boolean doesStringContainListedString(String target_string, String[] listed_string_array) {
        // A null or empty listing gives false. An empty string in the listing matches any target,
        // since contains("") is true. A null target throws once the listing is non-empty.
        if (listed_string_array == null) {
            return false;
        }

        for (int i = 0; i < listed_string_array.length; i++) {
            String test_string = listed_string_array[i];
            if (target_string.contains(test_string)) {
                return true;
            }
        }
        return false;
    } // doesStringContainListedString


    /**
     * Reads in a text file and parses the text into lines, which are returned as elements of an array list of Strings.
     *
     * @param filepath path and name of input text file
     * @return an ArrayList containing Strings of the input text file, one line per element.
     */
    public static ArrayList<String> readAndParseStringListFile(String filepath) {

        FileInputStream fis = null;
        InputStreamReader isr = null;

        ArrayList<String> string_list = new ArrayList<String>();

        try {
            fis = new FileInputStream(filepath);
            isr= new InputStreamReader(fis);

            BufferedReader br = new BufferedReader(isr);
            String text_line = br.readLine();
            while (text_line != null) {
                string_list.add(text_line);
                text_line = br.readLine();
            } //end while text_line is not null

        } // end try block
        catch (Exception e) {
            DebugOutput.println("Util.readAndParseStringListFile got an exception " + e.toString());
        }
        finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    DebugOutput.println("Util.readAndParseStringListFile unable to close input stream");
                }
            }
        }

        return string_list;
    } // end of readAndParseStringListFile


    /**
     * Converts the input string list as an array into the output string list as an ArrayList.
     * @param string_list the strings to copy
     * @return an ArrayList holding the same strings in the same order
     */
    public static ArrayList<String> stringListToArrayList(String[] string_list) {
        ArrayList<String> string_al = new ArrayList<String>();
        for (int i = 0; i < string_list.length; i++) {
            string_al.add(string_list[i]);
        }
        return string_al;
    } // stringListToArrayList



    ////////////////
    //  XML FILES //
    ////////////////

    /**
     * Calls other version of removeIllegalCharactersFromXMLFiles to do directory traversal, with true for recursion.
     * @param dirpath the directory to traverse
     * @return the number of xml files that were cleaned and written successfully
     */
    public static int removeIllegalCharactersFromXMLFiles(String dirpath) {
        return removeIllegalCharactersFromXMLFiles(dirpath, true);
    } // removeIllegalCharactersFromXMLFiles


    /**
     * Descends the directory structure rooted at dir_pathname, walking through xml files and applying
     * the removeIllegalCharactersFromXMLFileInPlace to any such nodes.
     * @param dir_pathname the directory to traverse
     * @param recursive whether subdirectories are traversed as well
     * @return number of xml files that were cleaned and written successfully
     */
    public static int removeIllegalCharactersFromXMLFiles(String dir_pathname, boolean recursive) {
        int count = 0;
        DebugOutput.println(dir_pathname + " ");
        File dir_file = new File(dir_pathname);
        // listFiles returns null when dir_pathname is not a readable directory, and the length
        // access then throws NullPointerException.
        File[] file_listing = dir_file.listFiles();
        for (int file_i = 0; file_i < file_listing.length; file_i++) {
            File this_file_or_dir = file_listing[file_i];
            String this_file_or_dir_pathname = this_file_or_dir.getAbsolutePath();
            // When recursive is false, subdirectories fall through to the else branch and are
            // judged by name like files.
            if (this_file_or_dir.isDirectory() && recursive) {
                count += removeIllegalCharactersFromXMLFiles(this_file_or_dir_pathname, recursive);
            } else { // a file; see if it is an xml
                // only paths containing ".xml" are processed
                if (this_file_or_dir_pathname.indexOf(".xml") > 0) {
                    // The test is on the absolute path and needs only ".xml" somewhere after the
                    // first character, so "notes.xml.bak" is processed too. Only successful
                    // rewrites are counted.
                    if (removeIllegalCharactersFromXMLFileInPlace(this_file_or_dir_pathname)) {
                        count++;
                    }
                } // end if is xml file
            } // end if file
        } // end for file_i
        return count;
    } // removeIllegalCharactersFromXMLFiles


    /**
     * Removes ill-formed, binary character representations from the file specified by the filepath.
     * @param xml_filepath the xml file to clean in place
     * @return  true if the file was read and written, false on error.
     */
    public static boolean removeIllegalCharactersFromXMLFileInPlace(String xml_filepath) {
        return removeIllegalCharactersFromXMLFile(xml_filepath, xml_filepath);
    } // removeIllegalCharactersFromXMLFileInPlace


    /**
     * Removes ill-formed, binary character representations from the file specified by the first filepath
     * and saves the result in the second filepath (which may be the same as the first filepath).
     * Character references &#x1; through &#x8; are treated as invalid XML.
     * @param from_xml_filepath original filepath containing XML (possibly containing bad chars)
     * @param to_xml_filepath   filepath into which corrected XML should be written
     * @return  true if the file was read and written, false on error.
     */
    public static boolean removeIllegalCharactersFromXMLFile(String from_xml_filepath, String to_xml_filepath) {
        FileInputStream fis = null;
        InputStreamReader isr = null;

        // The whole file is read into this builder before any output is opened. That is what lets
        // from and to be the same path: the FileWriter below truncates the target, so reading must
        // be finished first.
        StringBuilder string_builder = new StringBuilder("");
        BufferedWriter bw = null;


        int count = 0;

        try {
            fis = new FileInputStream(from_xml_filepath);
            isr= new InputStreamReader(fis);

            BufferedReader br = new BufferedReader(isr);
            String text_line = br.readLine();
            while (text_line != null) {
                String cleaned_text_line = cleanInvalidXmlChars(text_line);
                // Every line gets "\n" whatever it ended with. CRLF files come out with LF only,
                // and a file with no final newline gains one.
                string_builder.append(cleaned_text_line + "\n");
                text_line = br.readLine();
            } //end while text_line is not null

        } // end try block
        catch (Exception e) {
            DebugOutput.println("Util.removeIllegalCharactersFromXMLFile got an exception " + e.toString());
            // A read failure returns before the output file is created, so the target is left
            // untouched.
            return false;
        }

        String cleaned_xml_string = string_builder.toString();

        File output_file = new File(to_xml_filepath);
        try {
            FileWriter fw = new FileWriter(output_file);
            bw = new BufferedWriter(fw);
            bw.write(cleaned_xml_string);
        } // end try writing to output file block
        catch (Exception e) {
            DebugOutput.println("Util.removeIllegalCharactersFromXMLFile unable to write to file " + to_xml_filepath);
            return false;
        } finally {

            // Closing the BufferedWriter also flushes it; without the close, buffered text would
            // not reach the file.
            if (bw != null) {
                try {
                    bw.close();
                } catch (Exception e) {
                    DebugOutput.println("Util.removeIllegalCharactersFromXMLFile unable to close output stream");
                }
            }
        } // end of finally clause


        return true;
    } // removeIllegalCharactersFromXMLFile

    /**
     * Replaces ill-formed, binary character representations (&#x1; through &#x8;) in the input string.
     *
     * @param xml_string the string to clean
     * @return the string with each such character reference replaced by "!?!"
     */
    public static String cleanInvalidXmlChars(String xml_string) {
        // This matches only a single hex digit 1 to 8 after a lowercase x. For example "&#x3;"
        // becomes "!?!", while "&#x0B;", "&#x10;" and "&#X3;" are left as they are.
        String regex1 = "&#x[1-8];";
        String cleaned_xml_string = xml_string.replaceAll(regex1, "!?!");
        return cleaned_xml_string;
    } // cleanInvalidXmlChars


    /**
     * Given an XML string and a filepath, stores the XML into that file.
     * @param xml_string the XML to write
     * @param filepath the file to write to
     * @return true if the file was written, false on error
     */
    public static boolean writeXMLStringToFile(String xml_string, String filepath) {
        try{
            // Create file
            FileWriter fstream = new FileWriter(filepath);
            BufferedWriter out = new BufferedWriter(fstream);
            out.write(xml_string);
            //Close the output stream
            out.close();
            return true;
        } catch (Exception e){//Catch exception if any
            System.err.println("Error: " + e.getMessage());
            return false;
        }
    } // writeXMLStringToFile

    /**
     * Set the ms_ok_to_use_jaicodecs flag, which indicates whether jaicodecs can be used
     * to read and write images.
     *
     * @param val the desired value of the ms_ok_to_use_jaicodecs flag
     */
    public static void setOKToUseJAICodecs(boolean val) {
        // The flag is static, so it is shared by every caller. It starts false, so the
        // filename-based saves and loadBufferedImage skip JAI until this is called with true.
        ms_ok_to_use_jaicodecs = val;
    } // setOKToUseJAICodecs

    public static BufferedImage loadBufferedImage(String filename) throws IOException {
        BufferedImage bimg = null;
        // Names ending in .jpg or .png skip ImageIO and go straight to the JAI or Toolkit paths
        // below. The test is on the lowercased name, so ".JPG" skips it too.
        if (filename.toLowerCase().endsWith(".jpg") || filename.toLowerCase().endsWith(".png")) {
            // skip the try
        } else {
            try{
                bimg = ImageIO.read(new File(filename));
            } catch (Exception e) {
                // Only IOException is rethrown. Any other exception leaves bimg null and falls
                // through to the JAI and Toolkit attempts, as does ImageIO returning null for an
                // unknown format.
                if (e instanceof IOException) {
                    throw new IOException("Image " + filename + " could not be loaded");
                }
            } // end try and catch clause for basic loading
        } // end if jpg or png; else
        // JAI is tried only when the static flag has been set and haveJAI() holds.
        if (bimg == null && ms_ok_to_use_jaicodecs && haveJAI()) {
            bimg = JAICodecs.load(filename);
        }
        if (bimg == null) {
            try {
                Image image = Toolkit.getDefaultToolkit().createImage(filename);
                bimg = ImageUtils.extractBufferedImage(image);
            } catch (Exception e2) {
                throw new IOException("Image " + filename + " could not be loaded");
            }
        } // end if bimg is null

        return bimg;
    } // loadBufferedImage



    /**
     * Requests group 4 compression for TIFF files saved through the JAI codecs.
     * Group 4 compression only applies to images that have 1 bit per pixel, such as
     * scanned pages of text.
     */
    public static void setGroup4TiffCompressionOn() {
        // The value 4 selects group 4. It is held by JAICodecs and applies to later JAI TIFF
        // saves.
        JAICodecs.setTiffCompressionType(JAICodecs.COMPRESSION_GROUP4);
    } // setGroup4TiffCompressionOn

    public static void saveAwtImage(OutputStream oStream, Image image, String file_type) {
        Util.saveAwtImage(oStream, image, file_type,false);
    }

    public static void saveAwtImage(OutputStream oStream, Image image, String file_type,boolean turn_white_transparent) {
        if (image != null) {
            // This overload does not consult ms_ok_to_use_jaicodecs. Without JAI, or when
            // JAICodecs.save returns false, it throws; no fallback encoder is tried.
            if(haveJAI()){
                if(JAICodecs.save(image, oStream, file_type,"",turn_white_transparent)){
                    return; // done with save, since JAI codecs code saved it
                }
                throw new RuntimeException("Unable to save image of type " + file_type + " in Util.saveAwtImage");
            }
            else {
                throw new RuntimeException("No codecs available to save type " + file_type + " in Util.saveAwtImage");
            }
        } else { // null image
            throw new RuntimeException("null image passed to Util.saveAwtImage");
        }// end null image test
    } // saveAwtImage
    /**
     * Saves the specified AWT image to the specified filename, choosing the encoding from
     * file_type.  Handles png, bmp, gif, jpg and pcx when the JAI codecs do not save it.
     */
    public static void saveAwtImage(String filename, Image image, String file_type) {
        Util.saveAwtImage(filename, image, file_type,false);
    }
    public static void saveAwtImage(String filename, Image image, String file_type,boolean turn_white_transparent) {
        if (image != null) {
            // The non-short-circuit & means haveJAI() is evaluated even when the flag is false.
            if (haveJAI() & ms_ok_to_use_jaicodecs) {
                if (JAICodecs.save(image, filename, file_type,turn_white_transparent)) {
                    return; // done with save, since JAI codecs code saved it
                }
            } // otherwise fall back to the encoders below
            // file_type is matched with endsWith, so it needs the dot: ".png" or "name.png" match,
            // but "png" alone does not. Only all-lowercase or all-uppercase extensions are
            // recognized.
            if (file_type.endsWith(".png") || file_type.endsWith(".PNG")) { // use PNG encoding
                PNGEncoder png = new PNGEncoder();
                png.setImage(image);
                png.setFilename(filename);
                png.triggerAction(); // write image
            } else if (file_type.endsWith(".bmp") || file_type.endsWith(".BMP")) {
                BMPEncoder bmp = new BMPEncoder();
                bmp.setImage(image);
                bmp.setFilename(filename);
                bmp.triggerAction();
            } else if (file_type.endsWith(".gif") || file_type.endsWith(".GIF")) {
                // quantize to 256 colors, keeping the original alpha, then write as GIF
                AlphaColorImage2 aci2_image = new AlphaColorImage2(image);
                if (turn_white_transparent) {
                    aci2_image.setWhitePixelsToTransparent();
                }
                // The copy is taken before quantizing so the alpha from before quantizing,
                // including any white made transparent just above, can be put back after
                // quantize(256) has reduced the colors.
                AlphaColorImage2 aci2_copy = new AlphaColorImage2(aci2_image);
                aci2_image.quantize(256);
                aci2_image.setAlphaAccordingToACI2(aci2_copy);
                ImageProducer producer = aci2_image.getJavaImage();
                Image awt_image = Toolkit.getDefaultToolkit().createImage(producer);
                Util.writeNormalGIF(awt_image, filename);
            } else if (file_type.endsWith(".jpg") || file_type.endsWith(".JPG")) { // use JPG encoding
                JPGEncoder jpg = new JPGEncoder();
                jpg.setImage(image);
                jpg.setFilename(filename);
                // JPEG quality 75 is applied on both fallback paths.
                jpg.setQuality(75);
                jpg.triggerAction(); // write image
            } else if (file_type.endsWith(".pcx") || file_type.endsWith(".PCX")) { // use PCX encoding
                PCXEncoder pcx = new PCXEncoder();
                pcx.setImage(image);
                pcx.setMode(2);
                pcx.setFilename(filename);
                pcx.triggerAction(); // write image
            } else { // unrecognized file type
                // The message shows filename, although the branch was chosen from file_type.
                throw new RuntimeException("Unknown file type in " + filename + " in Util.saveAwtImage");
            } // end handle various filename extensions
        } else { // null image
            throw new RuntimeException("null image passed to Util.saveAwtImage");
        }// end null image test
    } // saveAwtImage

    public static void saveAwtImage(String filename, Image image) {
        // This defaults to dpm 0.0 and white turned transparent, unlike the three-argument String
        // overload, which passes false for transparency.
        saveAwtImage(filename,image,0.0, true);
    } // saveAwtImage

    public static void saveAwtImage(String filename, Image image, double dpm, boolean transparent_white) {
        if (image != null) {
            if (haveJAI() & ms_ok_to_use_jaicodecs) {
                if (JAICodecs.save(image, filename, dpm, transparent_white)) {
                    return; // done with save, since JAI codecs code saved it
                }
            } // otherwise fall back to the encoders below
            // Here the encoding is chosen from filename's own extension, with the same exact-case
            // rule as the file_type overload.
            if (filename.endsWith(".png") || filename.endsWith(".PNG")) { // use PNG encoding
                PNGEncoder png = new PNGEncoder();
                png.setImage(image);
                png.setFilename(filename);
                png.triggerAction(); // write image
            } else if (filename.endsWith(".bmp") || filename.endsWith(".BMP")) {
                BMPEncoder bmp = new BMPEncoder();
                bmp.setImage(image);
                bmp.setFilename(filename);
                bmp.triggerAction();
            } else if (filename.endsWith(".gif") || filename.endsWith(".GIF")) {
                AlphaColorImage2 aci2_image = new AlphaColorImage2(image);
                if (transparent_white) {
                    aci2_image.setWhitePixelsToTransparent();
                }
                // The copy is taken before quantizing so the alpha from before quantizing,
                // including any white made transparent just above, can be put back after
                // quantize(256) has reduced the colors.
                AlphaColorImage2 aci2_copy = new AlphaColorImage2(aci2_image);
                aci2_image.quantize(256);
                aci2_image.setAlphaAccordingToACI2(aci2_copy);
                ImageProducer producer = aci2_image.getJavaImage();
                Image awt_image = Toolkit.getDefaultToolkit().createImage(producer);
                Util.writeNormalGIF(awt_image, filename);
            } else if (filename.endsWith(".jpg") || filename.endsWith(".JPG")) { // use JPG encoding
                JPGEncoder jpg = new JPGEncoder();
                jpg.setImage(image);
                jpg.setFilename(filename);
                jpg.setQuality(75);
                jpg.triggerAction(); // write image
            } else if (filename.endsWith(".pcx") || filename.endsWith(".PCX")) { // use PCX encoding
                PCXEncoder pcx = new PCXEncoder();
                pcx.setImage(image);
                pcx.setMode(2);
                pcx.setFilename(filename);
                pcx.triggerAction(); // write image
            } else { // unrecognized file type
                throw new RuntimeException("Unknown file type in " + filename + " in Util.saveAwtImage");
            } // end handle various filename extensions
        } else { // null image
            throw new RuntimeException("null image passed to Util.saveAwtImage");
        }// end null image test
    } // saveAwtImage


    //////////////
    //  BIT NAMES
    //////////////

    /**
     * Input a bit mask and a listing of names; return a listing of the strings associated with the bits in the mask.
     * @param l_mask A long containing a bit string to be queried
     * @param strings the names, one per bit, starting with the lowest bit
     * @return the names whose bits are set in the mask
     */
    public static String[] extractNames(long l_mask, String[] strings) {
        int i_size = 0;
        long l_walker = 1L;
        int i;
        // The count stops at 64 because a long holds 64 bits; names past the 64th are never
        // returned. For example, mask 5 (binary 101) with {"a","b","c"} gives {"a","c"}.
        for (i = 0; (i < strings.length) && (i < 64); i++) {
            if ((l_walker & l_mask) != 0L) {
                i_size++;
            }
            l_walker <<= 1;
        }
        // The first pass only counts set bits so the result array is sized exactly; both passes
        // must use the same bounds or the second overruns it.
        String[] str_return = new String[i_size];
        int i_returnIndex = 0;
        l_walker = 1;
        for (i = 0; (i < strings.length) && (i < 64); i++) {
            if ((l_walker & l_mask) != 0L) {
                str_return[i_returnIndex] = strings[i];
                i_returnIndex++;
            }
            l_walker <<= 1;
        }
        return str_return;
    } // extractNames


    //////////////
    // BITMAPS  //
    //////////////

    public static Bitmap timeLoadImageReturnBitmap(String filename) {
        // This is wall-clock milliseconds, so it includes any file I/O and decoding time.
        long start_time = System.currentTimeMillis();
        Bitmap bitmap = loadImageReturnBitmap(filename);
        long stop_time = System.currentTimeMillis();
        DebugOutput.println(" time: " + (stop_time - start_time));
        return bitmap;
    } // timeLoadImageReturnBitmap

    public static Bitmap loadImageReturnBitmap(String str_filename) {
        Image awtImage = loadAwtImage(str_filename);
        return awtImageToBitmap(awtImage);
    } // loadImageReturnBitmap

    public static Bitmap awtImageToBitmap(Image awtImage) {
        // A null image gives a null Bitmap, so a failed loadAwtImage in loadImageReturnBitmap
        // passes null through.
        if (awtImage == null) {
            return null;
        }
        Bitmap bitmap;
        byte image_format = Bitmap.determineAwtImageFormat(awtImage);
        // Any format other than 0 goes through AlphaColorImage2. Only in that branch can the
        // processing type be set to 2.
        if (image_format == Bitmap.sm_by_BINARY) {
            bitmap = new Bitmap(awtImage, 0.0F, 0.0F);
        }
        else { // needs color or tricolor image to hold Alpha
            AlphaColorImage2 acimage;
            if (awtImage instanceof BufferedImage) {
                acimage = new AlphaColorImage2((BufferedImage) awtImage);
            } else {
                acimage = new AlphaColorImage2(awtImage);
            }
            bitmap = new Bitmap(acimage, 0.0F, 0.0F);
            if (acimage.containsTransparentPixel()) { // set to processing type 2
                bitmap.setImageProcessingType(Bitmap.NO_PROCESSING);
            }
        }
        return bitmap;
    } // awtImageToBitmap


    //////////////////////////
    //  READABLE FILE TEST  //
    //////////////////////////

    public static boolean readableFileExists(String str_filename) {
        File aFile = new File(str_filename);
        if (aFile.exists() && aFile.isFile() && aFile.canRead()) {
            return true;
        } else {
            return false;
        } // end if file exists, is a file & can be read
    } // readableFileExists


    /**
     * If the specified filename exists and represents a file (rather than a folder),
     * regardless of whether the file can be read, this method returns true; otherwise,
     * it returns false.
     *
     * @param str_filename the filepath of the file
     * @return true if the file exists, false otherwise.
     */
    public static boolean fileExists(String str_filename) {
        File aFile = new File(str_filename);
        if (aFile.exists() && aFile.isFile()) {
            return true;
        } else {
            return false;
        } // end if file exists & is a file
    } // fileExists


    /**
     * If a directory of the given name exists, and the current process can write to it,
     * true is returned; otherwise, false.
     *
     * @param str_filename  The filepath to the directory in question.
     * @return  true if the directory exists and is writeable; false otherwise.
     */
    public static boolean writeableDirExists(String str_filename) {
        File aFile = new File(str_filename);
        // The test is !isFile() rather than isDirectory(), so anything that exists and is not a
        // regular file passes.
        if (aFile.exists() && (! aFile.isFile()) && aFile.canWrite()) {
            return true;
        } else {
            return false;
        } // end if dir exists & can be written to
    } // writeableDirExists


    /**
     * If a directory of the given name exists, and the current process can read from it,
     * true is returned; otherwise, false.  This method also returns false if the specified
     * path is not to a directory but to a file.
     *
     * @param str_filename  The filepath to the directory in question.
     * @return  true if the directory exists and is readable; false otherwise.
     */
    public static boolean readableDirExists(String str_filename) {
        File aFile = new File(str_filename);
        // The test is !isFile() rather than isDirectory(), so anything that exists and is not a
        // regular file passes.
        if (aFile.exists() && (! aFile.isFile()) && aFile.canRead()) {
            return true;
        } else {
            return false;
        } // end if dir exists & can be read
    } // readableDirExists



    /**
     * If a file of the given name exists and writing to it is permitted, the file is deleted
     * and true is returned; otherwise false is returned.
     *
     * @param str_filename The filepath to the file in question.
     * @return true if the file exists and is writeable
     */
    public static boolean deleteFile(String str_filename) {
        File aFile = new File(str_filename);
        // True is returned once these checks pass; the boolean from delete() is not consulted.
        if (aFile.exists() && aFile.isFile() && aFile.canWrite()) {
            aFile.delete();
            return true;
        } else {
            return false;
        } // end if file exists, is a file & can be written to
    } // deleteFile

    /**
     * Writes index.html plus one file per written image into a new directory named by
     * str_dir_pathname. Returns false if the directory or index.html cannot be created, or if
     * closing the files fails.
     */
    public static boolean writeObjectsAsHTML(String str_dir_pathname, DList object_list )
    {
	// Shared by every branch, so file names stay unique across the page: a JPEG and then two GIFs
	// come out as img1.jpg, img2.gif, img3.gif.
	int image_count = 1;
	FileWriter html_file_writer;
	BufferedWriter html_buffered_file_writer;
	PrintWriter html_pw;

	boolean b_any_photographic = false;

	DList linked_and_non_bitmap_objects = new DList();
	DList unlinked_bos = new DList();

 	File dir_pathname_file = new File(str_dir_pathname);
 	try
 	    {
 		// File.mkdir creates only the last path element and returns false when the directory
 		// already exists. So the target must be new and its parent must exist; nothing is ever
 		// written into an existing directory.
 		boolean b_created_subdir = dir_pathname_file.mkdir();
 		if (!b_created_subdir)
 		    {
 			DebugOutput.println("unable to create subdirectory "+str_dir_pathname);
 			return false;
 		    }
 	    }
 	catch (Exception e)
 	    {
 		DebugOutput.println("Exception 1: "+e.getMessage());
 		return false;
 	    }

	String index_html_filename = new String(str_dir_pathname + "/" + "index.html");


	File html_file = new File(index_html_filename);
	try {
	    html_file_writer = new FileWriter(html_file);
	    html_buffered_file_writer = new BufferedWriter(html_file_writer);
	    html_pw = new PrintWriter(html_buffered_file_writer);
	}
	catch (Exception e)
	    {
		DebugOutput.println("unable to open html file writer for "+index_html_filename+" : "+e.getMessage());
		return false;
	    }


    
	html_pw.println("<HTML>");
	html_pw.println(new String("<!-- PARC ScanScribe HTML Output Version "+
				   scanscribe_html_output_version_number+
				   "-->"));
	html_pw.println(new String("<!-- This index.html file represents the layout of the document image,"+
				   str_dir_pathname+
				   "."));
	html_pw.println(new String("This index.html file and the accompanying image files should be kept"));
	html_pw.println(new String("together in the same file directory."));
	html_pw.println("-->");

	html_pw.println("<BODY bgcolor=\"ffffff\" text= " + "\"000000\" " +
			"link= " + "\"0000ff\" " +
			"vlink= " + "\"800080\" " +
			"alink=" + "\"ff0000\">");


	// Only unlinked, non-text bitmaps are candidates for merging. Everything else is written one
	// by one after them, so the separate or merged images come first in the page.
	b_any_photographic = Util.sortObjectsByLinkingAndType(
							       object_list,
							       unlinked_bos,
							       linked_and_non_bitmap_objects
							       );
	DebugOutput.println("object_list: "+object_list.size()+
			    " unlinked_bos: " + unlinked_bos.size()+
			    " linked_and_non_bitmap_objects: " + linked_and_non_bitmap_objects.size()+
			    " b_any_photographic: " + b_any_photographic
			    );

    // if only a few unlinked bos, output the images separately
	if (unlinked_bos.size() <= m_i_threshold_number_to_merge_bitmaps)
	    {
		Enumeration iterator = unlinked_bos.elements();
		while (iterator.hasMoreElements())
		    {
			BitmapObject bo = (BitmapObject)iterator.nextElement();
			Bitmap bitmap = bo.getBitmap();

		    int x_loc = Fmath.round(bitmap.getX());
		    int y_loc = Fmath.round(bitmap.getY());
		    int width = bitmap.getWidth();
		    int height = bitmap.getHeight();
		    String image_html_ref_string = null;
		    String image_filename = null;
	
			// background threshold type 2 marks photographic images
			if (bitmap.getBackgroundThresholdType() == Bitmap.NO_PROCESSING)
			{
			    Image awt_image = bitmap.getAwtImage();
			    image_filename = new String("img"+image_count+".jpg");
			    String image_pathname = new String(str_dir_pathname + "/" + image_filename);
			    image_count++;
			    JPGEncoder jpg = new JPGEncoder();
			    jpg.setImage(awt_image);
			    jpg.setFilename(image_pathname);
			    jpg.triggerAction();
			}
		    else
			{
			    Image awt_image = null;
			    jigl.image.Image jigl_image = bitmap.getJiglImage();
			    if (! (jigl_image instanceof AlphaColorImage2))
				{
				    DebugOutput.println("Cannot write out non-color images at this time");
				    continue;
				}
			    AlphaColorImage2 aci2_image = (AlphaColorImage2)jigl_image; 
			    aci2_image.quantize(256); // each pixel stored in 8 bits
			    ImageProducer producer = aci2_image.getJavaImage();
			    awt_image = Toolkit.getDefaultToolkit().createImage(producer);
			    image_filename = new String("img"+image_count+".gif");
			    String image_pathname = new String(str_dir_pathname + "/" + image_filename);
			    image_count++;
			    writeNormalGIF(awt_image, image_pathname);
			}

		    // Absolute pixel placement from the bitmap's rounded origin and its size: a bitmap at
		    // x 12, y 40, 300 by 200 gives TOP:40px;LEFT:12px;WIDTH:300px;HEIGHT:200px. The src is
		    // a bare file name, so index.html must stay beside the images.
		    image_html_ref_string = new String("<img STYLE=\"position:absolute;TOP:"+
						       y_loc+"px;"+
						       "LEFT:"+x_loc+"px;"+
						       "WIDTH:"+width+"px;"+
						       "HEIGHT:"+height+"px"+
						       "\" src = "+"\""+image_filename+"\""+" border=\"0\">");
		    html_pw.println(image_html_ref_string);
		    }
	    }
	else // more than the threshold of unlinked bitmap objects, so output the images merged into a single image
	    {
		    Bitmap merge_bitmap = BitmapObject.unionBOsIntoContainingBitmap(unlinked_bos); // element of type BitmapObject
		    int x_loc = Fmath.round(merge_bitmap.getX());
		    int y_loc = Fmath.round(merge_bitmap.getY());
		    int width = merge_bitmap.getWidth();
		    int height = merge_bitmap.getHeight();
		    String image_html_ref_string = null;
		    String image_filename = null;
		    // One photographic member makes the whole merged bitmap a JPEG; only an all line-art
		    // union is written as a GIF.
		    if (b_any_photographic)
			{
			    Image awt_image = merge_bitmap.getAwtImage();
			    image_filename = new String("img"+image_count+".jpg");
			    String image_pathname = new String(str_dir_pathname + "/" + image_filename);
			    image_count++;
			    JPGEncoder jpg = new JPGEncoder();
			    jpg.setImage(awt_image);
			    jpg.setFilename(image_pathname);
			    jpg.triggerAction();
			}
		    else
			{
			    Image awt_image = null;
			    jigl.image.Image jigl_image = merge_bitmap.getJiglImage();
			    if (! (jigl_image instanceof AlphaColorImage2))
				{
				    DebugOutput.println("Cannot write out non-color images at this time");
				}
			    else
				{
				    AlphaColorImage2 aci2_image = (AlphaColorImage2)jigl_image; 
				    aci2_image.quantize(256); // each pixel stored in 8 bits
				    ImageProducer producer = aci2_image.getJavaImage();
				    awt_image = Toolkit.getDefaultToolkit().createImage(producer);
				    image_filename = new String("img"+image_count+".gif");
				    String image_pathname = new String(str_dir_pathname + "/" + image_filename);
				    image_count++;
				    writeNormalGIF(awt_image, image_pathname);
				}
			}
		    image_html_ref_string = new String("<img STYLE=\"position:absolute;TOP:"+
						       y_loc+"px;"+
						       "LEFT:"+x_loc+"px;"+
						       "WIDTH:"+width+"px;"+
						       "HEIGHT:"+height+"px"+
						       "\" src = "+"\""+image_filename+"\""+" border=\"0\">");
		    if (image_filename != null) // nothing was written for a non-color union
			html_pw.println(image_html_ref_string);
	    }

    // Each call replaces this static field with that call's unlinked list.
    test_dlist = unlinked_bos;



	Enumeration iterator = linked_and_non_bitmap_objects.elements();
	while (iterator.hasMoreElements())
	    {
		PPDRoot ppdroot = (PPDRoot)iterator.nextElement();
		
		// Tested ahead of the BitmapObject branch, so an object that is both is written as
		// positioned text, not as an image.
		if (ppdroot instanceof TextStringBitmapObject)
		    {
			TextStringBitmapObject tsbo = (TextStringBitmapObject)ppdroot;
			
			Bitmap bitmap = tsbo.getBitmap();
			
			int x_loc = Fmath.round(bitmap.getX());
			int y_loc = Fmath.round(bitmap.getY());
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			String image_html_ref_string = null;

			AttributedText attxt = tsbo.getAttributedText();
			String font_family = mapFontNameForHtml(attxt.getDefaultFontFamily());
		        int font_size = attxt.getDefaultFontSize();
			String font_color = ColorUtils.getStringForRGBColor(attxt.getDefaultFontColor());
			String text_string = attxt.m_str_chars; // like "this is some text"


			// escapeHtmlAttribute passes null through, so the null checks below still mean "no
			// metadata"; an empty string is kept and gives an empty HREF.
			String hyperlink_text_string = escapeHtmlAttribute(MetadataObject.getHyperlinkTextString(tsbo));

			String text_tag_string = escapeHtmlAttribute(MetadataObject.getTextTagString(tsbo));
			if (text_tag_string != null)
			    {
				// The tag element goes out before the div or anchor it belongs to.
				image_html_ref_string = new String("<SCANSCRIBE_TEXT_TAG value = "+"\""+text_tag_string+"\">");
				html_pw.println(image_html_ref_string);
			    }


			// the style attribute is continued on the next line
			image_html_ref_string = new String("<div STYLE=\"position:absolute;TOP:"+
							   y_loc+"px;"+
							   "LEFT:"+x_loc+"px;"+
							   "WIDTH:"+( (int)(width*1.5f) )+"px;"+
							   "");
			html_pw.println(image_html_ref_string);
			image_html_ref_string = new String(" font-family: "+font_family+
							   "; font-size: "+font_size+
							   "; color: "+font_color+
							   ";"+
							   "\">");
			html_pw.println(image_html_ref_string);

			String strHref = null;
			// strHref is set only here, so the closing </A> below is written only when this
			// opening tag was.
			if (hyperlink_text_string != null)
				{
				    strHref = hyperlink_text_string;
				    image_html_ref_string = new String("<A HREF =" + "\"" + strHref + "\"" + ">");
				    html_pw.println(image_html_ref_string);
				}


			
			pourStringIntoPrintWriterAsHtml(text_string, html_pw); // see this in current file
			
			if (strHref != null)
				{
				    image_html_ref_string = new String("</A>");
				    html_pw.println(image_html_ref_string);
				}
			
			image_html_ref_string = new String("</div>");
			html_pw.println(image_html_ref_string);
		    }



		else if (ppdroot instanceof BitmapObject)
		    {
			BitmapObject bo = (BitmapObject)ppdroot;
			
			Bitmap bitmap = bo.getBitmap();
			
			int x_loc = Fmath.round(bitmap.getX());
			int y_loc = Fmath.round(bitmap.getY());
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			String image_html_ref_string = null;
			String image_filename = null;

			String hyperlink_text_string = escapeHtmlAttribute(MetadataObject.getHyperlinkTextString(bo));
			String text_tag_string = escapeHtmlAttribute(MetadataObject.getTextTagString(bo));
	
			
					
			if (bitmap.getBackgroundThresholdType() == Bitmap.NO_PROCESSING)
			    {
				Image awt_image = bitmap.getAwtImage();
				image_filename = new String("img"+image_count+".jpg");
				String image_pathname = new String(str_dir_pathname + "/" + image_filename);
				image_count++;

				JPGEncoder jpg = new JPGEncoder();
				jpg.setImage(awt_image);
				jpg.setFilename(image_pathname);
				jpg.triggerAction();


			    // we may do a tag
				if (text_tag_string != null)
				    {
					image_html_ref_string = new String("<SCANSCRIBE_TEXT_TAG value = "+"\""+text_tag_string+"\">");
					html_pw.println(image_html_ref_string);
				    }

				String strHref = null;
				if (hyperlink_text_string != null)
				    {
					strHref = hyperlink_text_string;
					image_html_ref_string = new String("<A HREF =" + "\"" + strHref + "\"" + ">");
					html_pw.println(image_html_ref_string);
				    }

				image_html_ref_string = new String("<img STYLE=\"position:absolute;TOP:"+
								   y_loc+"px;"+
								   "LEFT:"+x_loc+"px;"+
								   "WIDTH:"+width+"px;"+
								   "HEIGHT:"+height+"px"+
								   "\" src = "+"\""+image_filename+"\""+" border=\"0\">");
				html_pw.println(image_html_ref_string);
				    
				if (strHref != null)
				    {
					image_html_ref_string = new String("</A>");
					html_pw.println(image_html_ref_string);
				    }
			    }
			else
			    {
				Image awt_image = null;
				jigl.image.Image jigl_image = bitmap.getJiglImage();
				if (! (jigl_image instanceof AlphaColorImage2))
				    {
					DebugOutput.println("Cannot write out non-color images at this time");
					break; // stops writing the remaining objects
				    }
				AlphaColorImage2 aci2_image = (AlphaColorImage2)jigl_image; 
				aci2_image.quantize(256); // each pixel stored in 8 bits
				ImageProducer producer = aci2_image.getJavaImage();
				awt_image = Toolkit.getDefaultToolkit().createImage(producer);
				image_filename = new String("img"+image_count+".gif");
				String image_pathname = new String(str_dir_pathname + "/" + image_filename);
				image_count++;
				writeNormalGIF(awt_image, image_pathname);


				// maybe we do a hyperlink
				String strHref = null;
				if (hyperlink_text_string != null)
				    {
					strHref = hyperlink_text_string;
					image_html_ref_string = new String("<A HREF =" + "\"" + strHref + "\"" + ">");
					html_pw.println(image_html_ref_string);
				    }
				
				image_html_ref_string = new String("<img STYLE=\"position:absolute;TOP:"+
								   y_loc+"px;"+
								   "LEFT:"+x_loc+"px;"+
								   "WIDTH:"+width+"px;"+
								   "HEIGHT:"+height+"px"+
								   "\" src = "+"\""+image_filename+"\""+" border=\"0\">");
				html_pw.println(image_html_ref_string);
	
				if (strHref != null)
				    {
					image_html_ref_string = new String("</A>");
					html_pw.println(image_html_ref_string);
				    }
			    }
			
		    }

		
		else if (ppdroot instanceof PenStroke)
		    {
			PenStroke ps = (PenStroke)ppdroot;
			
			// The stroke is rendered into a new color bitmap, and position and size come from that
			// bitmap rather than from the stroke.
			Bitmap bitmap = Bitmap.createAndRenderPathIntoColorBitmap(ps.getPath(),
										  ps.getColor().getRGB()
										  );

			int x_loc = Fmath.round(bitmap.getX());
			int y_loc = Fmath.round(bitmap.getY());
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			String image_html_ref_string = null;
			String image_filename = null;

			String hyperlink_text_string = escapeHtmlAttribute(MetadataObject.getHyperlinkTextString(ps));
			String text_tag_string = escapeHtmlAttribute(MetadataObject.getTextTagString(ps));
	
			
			Image awt_image = null;
			AlphaColorImage2 aci2_image = (AlphaColorImage2)bitmap.getJiglImage(); 
			ImageProducer producer = aci2_image.getJavaImage();
			awt_image = Toolkit.getDefaultToolkit().createImage(producer);

			image_filename = new String("img"+image_count+".gif");
			String image_pathname = new String(str_dir_pathname + "/" + image_filename);
			image_count++;
			writeNormalGIF(awt_image, image_pathname);


			// maybe we do a hyperlink
			String strHref = null;
			if (hyperlink_text_string != null)
			    {
				strHref = hyperlink_text_string;
				image_html_ref_string = new String("<A HREF =" + "\"" + strHref + "\"" + ">");
				html_pw.println(image_html_ref_string);
			    }



			image_html_ref_string = new String("<img STYLE=\"position:absolute;TOP:"+
							   y_loc+"px;"+
							   "LEFT:"+x_loc+"px;"+
							   "WIDTH:"+width+"px;"+
							   "HEIGHT:"+height+"px"+
							   "\" src = "+"\""+image_filename+"\""+" border=\"0\">");
			html_pw.println(image_html_ref_string);
			
			if (strHref != null)
			    {
				image_html_ref_string = new String("</A>");
				html_pw.println(image_html_ref_string);
			    }

		    }
	    }

	html_pw.println("</BODY>");
	html_pw.println("</HTML>");
	
	// PrintWriter never throws on write and reports errors only through checkError, so a true
	// result does not cover failed writes.
	html_pw.flush();
	try {
	    // Closing the PrintWriter also closes the writers it wraps; the two calls after it act on
	    // streams that are already closed.
	    html_pw.close();
	    html_buffered_file_writer.close();
	    html_file_writer.close();
	}
 	catch (Exception e)
 	    {
 		DebugOutput.println("Exception 2 in closing files: "+e.getMessage());
 		return false; 
	    }


	return true;

    }

    /**
     * Replaces &, <, >, double quote and single quote with entities, one character at a time, so
     * an existing "&amp;" becomes "&amp;amp;". Example: a"b<c becomes a&quot;b&lt;c. Null in gives
     * null out.
     */
    private static String escapeHtmlAttribute(String value)
    {
	if (value == null)
	    {
		return null;
	    }
	StringBuffer sb = new StringBuffer(value.length());
	for (int i = 0; i < value.length(); i++)
	    {
		char c = value.charAt(i);
		switch (c)
		    {
		    case '&': sb.append("&amp;"); break;
		    case '<': sb.append("&lt;"); break;
		    case '>': sb.append("&gt;"); break;
		    case '"': sb.append("&quot;"); break;
		    case '\'': sb.append("&#39;"); break;
		    default: sb.append(c);
		    }
	    }
	return sb.toString();
    }





    /**
     *
     * Sorting the objects into stacks as :
     * - non-linked photographic BitmapObject (to be merged)
     * - non-linked line art BitmapObject (to be merged)
     * - the rest
     * 
     * @param object_list The list of objects to scan
     * @param unlinked_photographic_bitmap_objects The list of unlinked photographic BO in this list
     * @param unlinked_transparent_bg_bitmap_objects The list of unlinked line art BO in this list
     * @param remaining_objects The remaining objects in this list
     * 
     * 
     */
    public static void sortObjectsByLinkingAndProcessing(DList object_list,
							 DList unlinked_photographic_bitmap_objects, // output
							 DList unlinked_transparent_bg_bitmap_objects, // output
							 DList remaining_objects // output
							 )
    {
	Enumeration iterator = object_list.elements();
	while (iterator.hasMoreElements())
	    {
		PPDRoot ppdroot = (PPDRoot)iterator.nextElement();

		if (ppdroot instanceof TextStringBitmapObject) // I am a Text
		    {
			remaining_objects.add(ppdroot);
		    }
		else if (ppdroot instanceof PenStroke) //I am a drawing 
		    { 
			remaining_objects.add(ppdroot);
		    }
		else if (ppdroot instanceof BitmapObject) // I am an image or scanscribe handwritting
		    {
			BitmapObject bo = (BitmapObject)ppdroot;
			Bitmap bitmap = bo.getBitmap();
			String hyperlink_text_string = MetadataObject.getHyperlinkTextString(bo);
			String text_tag_string = MetadataObject.getTextTagString(bo);
			// Any hyperlink or text tag keeps a bitmap out of both merge stacks, whatever its
			// background type.
			if (!(hyperlink_text_string == null && text_tag_string == null))
			    {
				remaining_objects.add(bo);
			    }
			else
			    {
				// background threshold type 2 marks photographic images
				if (bitmap.getBackgroundThresholdType() == Bitmap.NO_PROCESSING)
				    {
					unlinked_photographic_bitmap_objects.add(bo);
				    }
				else
				    {
					unlinked_transparent_bg_bitmap_objects.add(bo);
				    }
			    }
		    }	
		else
		    {
			// Objects of any other type are only logged and appear in no output list.
			DebugOutput.println("Util.sortObjectsByLinkingAndProcessing encountered object "+
					     ppdroot.toString()+
					     " not of type TextStringBitmapObject, PenStroke, or BitmapObject");
		    }
	    }
    }










    /**
     *
     * Sorting the objects into stacks as :
     * - non-linked BitmapObject that are not text
     * - linked objects, text objects and other non-bitmap objects
     * 
     * @param object_list The list of objects to scan
     * @param unlinked_bos The list of unlinked non-text BO in this list
     * @param linked_and_non_bitmap_objects The remaining objects in this list
     * @return true if any of the unlinked BO is photographic
     * 
     */
    public static boolean sortObjectsByLinkingAndType(DList object_list,
						      DList unlinked_bos, // output
						      DList linked_and_non_bitmap_objects // output
						      )
    {
	// Results are appended to the caller's lists, which are not cleared first.
	boolean b_any_photographic = false;
	Enumeration iterator = object_list.elements();
	while (iterator.hasMoreElements())
	    {
		PPDRoot ppdroot = (PPDRoot)iterator.nextElement();

		// The order of tests decides the stack. A hyperlink or text tag is checked first, so a
		// linked photographic bitmap goes to the linked stack and does not set the returned flag.
		if (ppdroot instanceof RufObject)
		    {
			RufObject ruf_object = (RufObject) ppdroot;

			String hyperlink_text_string = MetadataObject.getHyperlinkTextString(ruf_object);
			String text_tag_string = MetadataObject.getTextTagString(ruf_object);
			if (!(hyperlink_text_string == null && text_tag_string == null))
			    {  // it has a hyperlink or a tag -- put it in the linked stack and proceed with the loop
				linked_and_non_bitmap_objects.add(ruf_object);
				continue;
			    }

			// if it came through the above conditional and made it this far, then we have no hyperlinks or text tags
			if (! ( ruf_object instanceof BitmapObject) )
			    {
				linked_and_non_bitmap_objects.add(ruf_object);
				continue;
			    }
			if (ruf_object instanceof TextStringBitmapObject)
			    {  // it is some kind of bitmap object, but really, it is image-ized text, so put it in my
				// text stack, and procede with the loop
				linked_and_non_bitmap_objects.add(ruf_object);
				continue;
			    }

			// if it came through the above conditional and made it this far, then we need to
			// decide whether it counts as a photographic image or not ...
			unlinked_bos.add(ruf_object);

			BitmapObject bo = (BitmapObject) ppdroot;
			Bitmap bitmap = bo.getBitmap();
			if (bitmap.getBackgroundThresholdType() == Bitmap.NO_PROCESSING)
			    {
				// The flag covers only bitmaps that land in unlinked_bos, which is what the merge
				// branch of writeObjectsAsHTML uses to choose JPEG over GIF.
				b_any_photographic = true;
			    }
		    }
		else 
		    {
			DebugOutput.println("Util.sortObjectsByLinkingAndProcessing encountered object "+
					     ppdroot.toString()+
					     " not any kind of RufObject");
		    }
	    }

	return b_any_photographic;
    }



    /**
     * Returns every element that is an instance of the named class or a subclass, in list order.
     * The name must be fully qualified, e.g. "com.cymelia.parc.pda.tokens.PenStroke". An
     * unresolvable name gives null, not an empty list.
     */
    public static DList getObjectsOfClass(DList object_list, String class_name)
    {
	DList res = new DList();
	Enumeration iterator = object_list.elements();
	Class target_class;
	try {
	    // Class.forName also loads and initializes the named class.
	    target_class = Class.forName(class_name);
	}
	catch (Exception e)
	    {
		DebugOutput.println("A could not find class for name "+class_name);
		return null;
	    }

	if (target_class == null)
	    {
		DebugOutput.println("B could not find class for name "+class_name);
		return null;
	    }

	while (iterator.hasMoreElements())
	    {
		Object object = iterator.nextElement();
		if (target_class.isInstance(object))
		    {
			res.add(object);
		    }
	    }
	return res;
    }

    /**
     *
     * Returns the first PPDRoot in a Collection whose Id string contains the
     * given target string.
     */
    public static IPPDRoot getObjectWithID(Collection<IPPDRoot> collection,
                                           String target_string)
    {
        Iterator<IPPDRoot> ippdroot_iterator = collection.iterator();

        while (ippdroot_iterator.hasNext()) {
            IPPDRoot ippdroot = ippdroot_iterator.next();

            String id_string = ippdroot.getIdString();

            // This is a substring match, not equality, and the first match in iteration order
            // wins. For example, target "12" matches an id string "112". An empty target matches
            // the first element. Null is returned when nothing matches or the collection is empty.
            if (id_string.indexOf(target_string) >= 0) {
                return ippdroot;
            }
        }
        return null;
    }

    /**
     * Prints an ASCII string which may contain newline characters to a
     * PrintWriter so that it can be a part of an HTML document.
     */
    public static void pourStringIntoPrintWriterAsHtml(String text_string,
                                                       PrintWriter html_pw)
    {
        int string_length = text_string.length();

        int substring_start = 0;
        // Each line is printed with "<br>" appended. A trailing newline adds no extra line, but
        // consecutive newlines give a bare "<br>". For example, "a\n\nb" prints "a<br>", "<br>",
        // "b<br>". An empty string prints nothing.
        while (substring_start < string_length) {
            int substring_end = text_string.indexOf('\n', substring_start);

            if (substring_end < 0) {
                substring_end = string_length;
            }

            String substring = text_string.substring(substring_start,
                                                     substring_end);

            String html_string =
                    new String(new StringBuilder(escapeHtmlAttribute(substring))
                                       .append("<br>")
                    );
            html_pw.println(html_string);

            substring_start = substring_end + 1;
        }
    }

    // --- Font helpers-------------------------------------------------------

    public static String mapFontNameForHtml(String scanscribe_font_name)
    {
        // Names are compared exactly, so case matters. Any unlisted name falls back to
        // "TimesRoman".
        if (scanscribe_font_name.equals("Dialog")) {
            return "Helvetica";
        }
        if (scanscribe_font_name.equals("SansSerif")) {
            return "Helvetica";
        }
        if (scanscribe_font_name.equals("Helvetica")) {
            return "Helvetica";
        }
        if (scanscribe_font_name.equals("Serif")) {
            return "TimesRoman";
        }
        if (scanscribe_font_name.equals("TimesRoman")) {
            return "TimesRoman";
        }
        if (scanscribe_font_name.equals("DialogInput")) {
            return "Courier";
        }
        if (scanscribe_font_name.equals("Monospaced")) {
            return "Courier";
        }
        if (scanscribe_font_name.equals("Courier")) {
            return "Courier";
        }

        return "TimesRoman";
    }


    // --- Write an image as a GIF file ---------------------------------------

    public static void writeNormalGIF(Image img, String pathname)
    {
        try {
            File output_file = new File(pathname);
            FileOutputStream file_output_stream =
                    new FileOutputStream(output_file);

            // Only frame 0 is configured, as non-interlaced. Any failure is logged and not
            // rethrown, so callers cannot tell success from failure.
            Gif89EncoderPPD gifenc = new Gif89EncoderPPD(img);
            gifenc.setComments("ScanScribe gif output");
            gifenc.getFrameAt(0).setInterlaced(false);
            gifenc.encode(file_output_stream);

            file_output_stream.close();
        }
        catch (Exception e) {
            DebugOutput.println("Unable to write gif file to " +
                               pathname + ":  "
                    + e.getMessage());
        }
    }


    // --- read a tiff --------------
    public static Image readTiffImageFromFile(String filename)
    {
        Image image = null;
        FileInputStream file_input_stream;
        try {
            file_input_stream = new FileInputStream(filename);
        }
        catch (Exception e) {
            DebugOutput.println("Unable to open file " +
                               filename +
                               " exception: "
                    + e.getMessage());
            return null;
        }

        // read the file into a Tiff object
        Tiff tiff = new Tiff();
        try {
            // A read failure is only logged, and the page count is still checked afterwards. The
            // caller receives null rather than an exception.
            tiff.readInputStream(file_input_stream);
        }
        catch (Exception e) {
            DebugOutput.println("error reading FileInputStream for filename: " +
                               filename + " exception: "
                    + e.getMessage());
        }

        int page_count = tiff.getPageCount();
        if (page_count < 1) {
            DebugOutput.println("opened tiff image " + filename +
                               " but found page count " + page_count);
        }
        else {
            // Only the first page is returned. Null is returned when the file cannot be opened or
            // no pages were found.
            image = tiff.getImage(0);
        }

        try {
            file_input_stream.close();
        }
        catch (IOException e) {
            DebugOutput.println("Unable to close file " + filename);
        }
        return image;
    }

    public void intToColor(int int_value)
    {
        int a, r, g, b;

        a = (int_value & 0xff000000) >> 24;
        r = (int_value & 0x00ff0000) >> 16;
        g = (int_value & 0x0000ff00) >> 8;
        b = int_value & 0x000000ff;

        DebugOutput.println("a: " + a + " r: " + r + " g: " + g + " b: " + b);
    }

    public static int getUserNumber()
    {
        // Maps the login name, ignoring case, to a small user number. The numbers do not follow
        // the order of the checks, and any other name gives 0.
        String str_userName = System.getProperty("user.name");

        if (str_userName.equalsIgnoreCase("Abbott")) {
            return 1;
        }
        if (str_userName.equalsIgnoreCase("Brennan")) {
            return 2;
        }
        if (str_userName.equalsIgnoreCase("Corwin")) {
            return 5;
        }
        if (str_userName.equalsIgnoreCase("Delacroix")) {
            return 3;
        }
        if (str_userName.equalsIgnoreCase("Easton")) {
            return 4;
        }

        return 0;   // some other (unknown) user
    }

    public static boolean isUserFleet()
    {
        // The isUser methods read sm_i_user, not the login name, so they reflect whatever number
        // was stored there.
        if (sm_i_user == smf_i_USER_FLEET) {
            return true;
        }
        return false;
    }

    public static boolean isUserLank()
    {
        if (sm_i_user == smf_i_USER_LANK) {
            return true;
        }
        return false;
    }

    public static boolean isUserLarner()
    {
        if (sm_i_user == smf_i_USER_LARNER) {
            return true;
        }
        return false;
    }

    public static boolean isUserMahoney()
    {
        if (sm_i_user == smf_i_USER_MAHONEY) {
            return true;
        }
        return false;
    }

    public static boolean isUserSaund()
    {
        if (sm_i_user == smf_i_USER_SAUND) {
            return true;
        }
        return false;
    }

    public static boolean isUserOther()
    {
        if (sm_i_user == smf_i_USER_OTHER) {
            return true;
        }
        return false;
    }

    /**
     * Returns the string for Java's version.
     */
    public static String getJavaVersion()
    {
        return sm_str_javaVersion;
    }

    /**
     * Returns true if Java's version is as specified.
     */
    public static boolean isJavaVersion(String str_version)
    {
        // This is a prefix test, so "1.4" matches both "1.4.0" and "1.4.2".
        return sm_str_javaVersion.startsWith(str_version);
    }

    public static boolean isJavaVersionAtLeast14()
    {
        if ((sm_i_javaMajorVersion > 1) || (sm_i_javaMinorVersion >= 4)) {
            return true;
        }
        return false;
    }

    /**
     * Returns Java's major version number.
     */
    public static int getJavaMajorVersion()
    {
        String str_javaVersion = System.getProperty("java.version");
        // This returns the text before the first period as a number. For example, "1.4.2" gives 1.
        // If the version has no period, the whole string before any "-" is used, so "17" and
        // "21-ea" give 17 and 21.
        int i_firstPeriod = str_javaVersion.indexOf('.');
        return Integer.decode(i_firstPeriod < 0 ? str_javaVersion.split("-")[0]
                                                : str_javaVersion.substring(0, i_firstPeriod));
    }

    /**
     * Returns Java's minor version number.
     */
    public static int getJavaMinorVersion()
    {
        String str_javaVersion = System.getProperty("java.version");

        // This returns the text between the first and second periods. For example, "1.4.2" gives
        // 4. With only one period the rest of the string is used, and with none the result is 0.
        int i_firstPeriodPlusOne = str_javaVersion.indexOf('.') + 1;
        if (i_firstPeriodPlusOne == 0) {
            return 0;
        }
        int i_secondPeriod = str_javaVersion.indexOf('.', i_firstPeriodPlusOne);
        return Integer.decode(str_javaVersion.substring(i_firstPeriodPlusOne,
                                                        i_secondPeriod < 0 ? str_javaVersion.length()
                                                                           : i_secondPeriod));
    }


    public static void setCanSetThreadPriority(boolean val)
    {
        m_can_set_thread_priority = val;
    }


    /**
     * maxOutThisThreadPriority
     * <p/>
     * Typically this is called at the start of a lengthy function as in:<br>
     * <br>
     * int orig_priority = Util.maxOutThisThreadPriority();<br>
     * <i>... do lengthy work ...</i><br>
     * Util.setThisThreadPriority(orig_priority);<br>
     * <br>
     * The current Thread's Priority is looked up and saved.<br>
     * If priorities may be set, the current Thread is changed to the max priority of its ThreadGroup.<br>
     * Return the original priority  value so it can be restored<br>
     */
    public static int maxOutThisThreadPriority()
    {
        Thread thisThread = Thread.currentThread();

        // The prior priority is returned even when priorities may not be set, so the restore call
        // pairs with this one either way.
        int i_currentPriority = thisThread.getPriority();

        if (m_can_set_thread_priority) {
            int i_maxPriority = thisThread.getThreadGroup().getMaxPriority();

            thisThread.setPriority(i_maxPriority);
        }
        return i_currentPriority;
    }

    /**
     * Sets the current Thread's priority to the specified level.  This is usually used in conjunction with
     * maxOutThisThreadPriority(), which boosts a Thread's priority to the max for the ThreadGroup it belongs to, and
     * subsequently used to restore the original priority.
     */
    public static void setThisThreadPriority(int i_priority)
    {
        if (m_can_set_thread_priority) {
            Thread.currentThread().setPriority(i_priority);
        }
    }


    // --- Make distinctive Colors ---------------------------

    public static Color[] getDistinctColors(int i_n)
    {
        float f_hue = 0.0f;
        // Hues are spaced evenly over the colour wheel at full saturation and brightness. For
        // example, i_n = 4 gives hues 0, 0.25, 0.5 and 0.75. With i_n = 0 the increment is
        // infinite but the loop never runs, so an empty array is returned.
        float f_hueInc = 1.0f / i_n;
        Color[] col_return = new Color[i_n];
        for (int i = 0; i < i_n; i++) {
            col_return[i] = Color.getHSBColor(f_hue, 1.0f, 1.0f);
            f_hue += f_hueInc;
        }
        return col_return;
    }


    static public boolean withinEpsilon(int i_value, int i_target, int i_epsilon)
    {
        // The bound is inclusive. For example, value 10, target 12 and epsilon 2 gives true.
        if (Math.abs(i_value - i_target) <= i_epsilon) {
            return true;
        }
        return false;
    }

    public static Object getStaticObject()
    {
        return sm_tempObject;
    }

    public static void setStaticObject(Object obj)
    {
        // This is a single global slot. Each call overwrites the previous object, and it is shared
        // across threads with no synchronization.
        sm_tempObject = obj;
    }

    /**
     * Opens a system resource file with its associated Windows application.
     */
    public static int showFileInWindowsApp(String str_filename)
    {
        // Returns 0 once the command is started (exec does not wait for it), -1 when the resource
        // is not found, and -2 on any exception.
        try {
            URL url = ClassLoader.getSystemResource(str_filename);
            if (url == null) {
                DebugOutput.println("URL NULL");
                return -1;
            }

            String urlstr = url.toString();
            DebugOutput.println(urlstr);

            String path;

            // This drops the 15-character "systemresource:" prefix. The "file:/" (6 characters)
            // and "/FILE" (5 characters) prefixes are then stripped below. For example,
            // "file:/C:/dir/a%20b.html" becomes "C:/dir/a b.html".
            if (urlstr.startsWith("systemresource:")) {
                path = urlstr.substring(15, urlstr.length());
            }
            else {
                path = urlstr;
            }


            if (path.startsWith("file:/")) {
                path = path.substring(6);

            }
            else if (path.startsWith("/FILE")) {
                path = path.substring(5);
            }

            // drop a "/+/" segment from the path
            int i_plusloc = path.indexOf("/+/");
            if (i_plusloc != -1) {
                path = path.substring(0, i_plusloc) + path.substring(i_plusloc + 3);
            }

            path = path.replace('\\', '/');

            path = stringReplaceAll(path, "%20", " ");

            DebugOutput.println(path);

            // try to spawn a process
            Runtime.getRuntime()
                    .exec("cmd /c \"" + path + "\"");

            return 0;
        }
        catch (Exception e) {
            DebugOutput.println("Could not exec help command.");
            DebugOutput.println(e.toString());

            return -2;
        }
    }

    /**
     * Returns -1 when the file does not exist and -2 on any exception. Otherwise it returns 0,
     * even on an unrecognised OS where nothing is launched.
     */
    public static int showFileInWindowsOrMacApp(String str_filename)
    {
        try {
            File file = new File(str_filename);

            if (!file.exists()) {
                DebugOutput.println("showFileInWindowsOrMacApp filename " +
                                   str_filename + " does not exist");
                return -1;
            }

            String filepath = file.getAbsolutePath();

            // drop a "/+/" segment from the path
            int i_plusloc = filepath.indexOf("/+/");
            if (i_plusloc != -1) {
                filepath = filepath.substring(0, i_plusloc)
                        + filepath.substring(i_plusloc + 3);
            }

            // convert all the slashes to the form of the Operating System
            filepath = filepath.replace('\\', File.separator.charAt(0));
            filepath = filepath.replace('/', File.separator.charAt(0));

            filepath = stringReplaceAll(filepath, "%20", " ");
            filepath = stringReplaceAll(filepath, "%5c", File.separator);

            // try to spawn a process
            DebugOutput.println("filepath is: " + filepath);

            String os_name = System.getProperty("os.name");

            if (os_name.startsWith("Windows")) {
                String exec_command = "cmd /c \"" + filepath + "\"";
                DebugOutput.println("execing for Windows: " + exec_command);
                Runtime.getRuntime().exec(exec_command);
            }
            else if (os_name.startsWith("Mac")) {
                DebugOutput.println("execing for Mac");
                Runtime.getRuntime().exec(new String[] {"open", "/" + filepath});
            }
            else if (os_name.startsWith("Linux")) {
                DebugOutput.println("execing for Linux");
                DebugOutput.println("execing: mozilla file:/" + filepath);
                Runtime.getRuntime().exec(new String[] {"mozilla", "file:/" + filepath});
            }

            else if (os_name.startsWith("Unix")) {
                DebugOutput.println("execing for Unix");
                DebugOutput.println("execing: mozilla file:/" + filepath);
                Runtime.getRuntime().exec(new String[] {"mozilla", "file:/" + filepath});
            }

            else {
                DebugOutput.println("Don't know how to launch application for " +
                                   filepath + " on OS " + os_name);
            }

            return 0;
        }
        catch (Exception e) {
            DebugOutput.println("Could not exec showFileInWindowsOrMacApp command.");
            DebugOutput.println(e.toString());

            return -2;
        }
    }

    /**
     * Returns 0 once a launch was attempted or the OS was unrecognised, and -2 if exec or the
     * property lookup throws.
     */
    public static int showURLInWindowsOrMacApp(String str_url)
    {
        try {
            String os_name = System.getProperty("os.name");
            DebugOutput.println("showURLInWindowsOrMacApp " + str_url);

            if (os_name.startsWith("Windows")) {
                DebugOutput.println("showURL execing for Windows");
                Runtime.getRuntime()
                        .exec(new String[] {"rundll32",
                                            "url.dll,FileProtocolHandler",
                                            str_url});
            }
            else if (os_name.startsWith("Mac")) {
                DebugOutput.println("showURL execing for Mac");
                Runtime.getRuntime().exec(new String[] {"open", str_url});
            }
            else if (os_name.startsWith("Linux")) {
                DebugOutput.println("showURL execing for Linux");
                Runtime.getRuntime().exec(new String[] {"mozilla", str_url});
            }

            else if (os_name.startsWith("Unix")) {
                DebugOutput.println("showURL execing for Unix");
                Runtime.getRuntime().exec(new String[] {"mozilla", str_url});
            }

            else {
                DebugOutput.println("Don't know how to launch application for " +
                                   str_url + " on OS " + os_name);
            }

            return 0;
        }
        catch (Exception e) {
            DebugOutput.println("Could not exec showURL command.");
            DebugOutput.println(e.toString());

            return -2;
        }
    }

    //--- String Processing Utilities ---------------------------------------
    /**
     * Returns origString with every occurrence of subString replaced by replacement.
     */
    static public String stringReplaceAll(String origString, String subString,
                                          String replacement)
    {
        int subLength = subString.length();
        int i_origLength = origString.length();

        String strReturn = new String("");
        int i_nextIndex;
        // Matches are found left to right and never overlap, and the search resumes just past each
        // replaced match. For example, ("aaa", "aa", "b") gives "ba". An empty origString returns
        // "".
        for (int i_index = 0; i_index < i_origLength; i_index = i_nextIndex + subLength) {
            i_nextIndex = origString.indexOf(subString, i_index);
            if (i_nextIndex == -1) {
                return strReturn + origString.substring(i_index);
            }
            strReturn += origString.substring(i_index, i_nextIndex)
                    + replacement;
        }

        return strReturn;
    }

    public static int getNumberOfProcessors()
    {
        // Falls back to reporting a single processor when the version check fails.
        if (isJavaVersionAtLeast14()) {
            return Runtime.getRuntime().availableProcessors();
        }
        else {
            return 1;
        }
    }


    //--- files and URLs ---------------------------------------------
    /**
     * Calls getURLContentIntoFile() after first converting the <code>str_url</code> into a filename.
     * <p/>
     * To convert the URL into the filename, the scheme part up to "://" is dropped and all "/", ":" and "%20" are
     * converted into "~", "~" and " " (respectively).
     *
     * @param str_url       URL
     * @param str_directory Directory in which to place the new file
     * @return True if succeeded, False if fails
     */
    public static boolean getURLContentIntoDirectory(String str_url,
                                                     String str_directory)
    {
        final int i_colonIndex = str_url.indexOf(':');
        String str_fileName;
        if (i_colonIndex >= 0) {
            str_fileName = str_url.substring(i_colonIndex + 3);
        }
        else {
            str_fileName = str_url;
        }

        str_fileName = stringReplaceAll(str_fileName, "/", "~");
        str_fileName = stringReplaceAll(str_fileName, ":", "~");
        str_fileName = stringReplaceAll(str_fileName, "%20", " ");

        str_fileName = str_directory + File.separator + str_fileName;

        // The first attempt sends no extra headers. Only if it throws is the download retried with
        // the browser-like headers from makeLikeIE. False is returned only when both attempts
        // fail.
        try {
            getURLContentIntoFile(str_url, str_fileName, false);
        }
        catch (Exception e) {
            try {
                getURLContentIntoFile(str_url, str_fileName, true);
            }
            catch (Exception e2) {
                DebugOutput.println(
                        "getURLContentIntoFile problem - " + e2);

                return false;
            }
        }
        return true;
    }

    public static void getURLContentIntoFile(String str_url,
                                             String str_fileName)
            throws Exception
    {
        // This two-argument form always sends the browser-like headers.
        getURLContentIntoFile(str_url, str_fileName, true);
    }

    public static void getURLContentIntoFile(String str_url,
                                             String str_fileName,
                                             boolean b_ie)
            throws Exception
    {
        BufferedInputStream bufinstream = null;
        BufferedOutputStream bufoutstream = null;

        DebugOutput.println("Getting " + str_url);

        try {
            URL theURL = new URL(str_url);
            URLConnection conn = theURL.openConnection();
            if (b_ie) {
                makeLikeIE(str_url, conn);
            }

            InputStream instream = conn.getInputStream();

            bufinstream = new BufferedInputStream(instream);
            FileOutputStream fostream = new FileOutputStream(str_fileName);
            bufoutstream = new BufferedOutputStream(fostream);

            while (true) {
                int c = bufinstream.read();
                if (c < 0) {
                    break;
                }
                bufoutstream.write(c);
            }
        }
        catch (Exception e) {
            throw e;
        }
        finally {
            // The output is closed before the input, and both are closed in finally, so they are
            // released even when the copy throws. The exception still propagates to the caller.
            if (bufoutstream != null) {
                bufoutstream.close();
            }
            if (bufinstream != null) {
                bufinstream.close();
            }
        }
        DebugOutput.println("Wrote " + str_fileName);
    }

    private static void makeLikeIE(String str_url, URLConnection conn)
    {
        // Accept any content type.
        conn.setRequestProperty("Accept", "*/*");

        // The URL itself is sent as the referrer.
        conn.setRequestProperty("Referer", str_url);

        // Ask for US English.
        conn.setRequestProperty("Accept-Language", "en-us");

        // User Agent is IE 6.0
        conn.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; .NET CLR 1.0.3705)");

        final int i_colonIndex = str_url.indexOf(':');
        String str_hostName;
        if (i_colonIndex >= 0) {
            str_hostName = str_url.substring(i_colonIndex + 3);
        }
        else {
            str_hostName = str_url;
        }
        // keep only the host part, without the path
        int i_slashIndex = str_hostName.indexOf('/');
        if (i_slashIndex >= 0) {
            str_hostName = str_hostName.substring(0, i_slashIndex);
        }
        conn.setRequestProperty("Host", str_hostName);

        // Keep the connection open for upcoming requests.
        conn.setRequestProperty("Connection", "Keep-Alive");
    }

    public static String getURLContentAsString(String str_url)
            throws Exception
    {
        return getURLContentAsString(str_url, true);
    }

    public static String getURLContentAsString(String str_url, boolean b_ie)
            throws Exception
    {
        BufferedInputStream bufinstream = null;
        StringWriter strstream = null;

        try {
            URL theURL = new URL(str_url);
            URLConnection conn = theURL.openConnection();
            if (b_ie) {
                makeLikeIE(str_url, conn);
            }

            InputStream instream = conn.getInputStream();

            bufinstream = new BufferedInputStream(instream);
            strstream = new StringWriter();

            // Each byte read becomes one char of the same value. No charset decoding is applied.
            while (true) {
                int c = bufinstream.read();
                if (c < 0) {
                    break;
                }
                strstream.write(c);
            }
        }
        catch (Exception e) {
            throw e;
        }
        finally {
            if (strstream != null) {
                strstream.close();
            }
            if (bufinstream != null) {
                bufinstream.close();
            }
        }

        return strstream.toString();
    }


    public static IntVector convertGeometryIntVectorToMapsUtilsIntVector(IntVector invec)
    {
        int[] i_copy = new int[invec.size()];
        invec.copyInto(i_copy);
        return new IntVector(i_copy);
    }


    /**
     * Replaces every occurrence of f_oldval in the matrix with f_newval (modifies array in place)
     */
    public static void valueReplace(float[][] f_matrix, float f_oldval,
                                    float f_newval)
    {
        int i_numA = f_matrix.length;

        for (int i = 0; i < i_numA; i++) {
            float[] f_vals = f_matrix[i];
            int i_numB = f_vals.length;

            for (int j = 0; j < i_numB; j++) {
                // Values are compared with ==, so a NaN oldval never matches, while 0.0 and -0.0
                // match each other. Rows may have different lengths.
                if (f_vals[j] == f_oldval) {
                    f_vals[j] = f_newval;
                }
            }
        }
    }

    public static float[][] copy(float[][] f_matrix)
    {
        int i_numA = f_matrix.length;
        int i_numB = f_matrix[0].length;   // assumes a non-empty matrix whose rows are all this long

        float[][] f_new = new float[i_numA][i_numB];
        for (int i = 0; i < i_numA; i++) {
            // Every row is copied to the length of row 0. A shorter row throws, and a longer one
            // is truncated.
            System.arraycopy(f_matrix[i], 0, f_new[i], 0, i_numB);
        }

        return f_new;
    }


    //--- Comparisons ---------------------------------------------------------------------------------

    /**
     * <b>This assumes that the operands are of equal length.</b>
     */
    public boolean arrayEq(PPDRoot[] a1, PPDRoot[] a2, boolean b_presorted)
    {
        // Returns true only when the intersection holds as many elements as a1.
        if (arrayIntersection(a1, a2, b_presorted).size() == a1.length) {
            return true;
        }
        return false;
    }

	/**
	 * Returns the elements that are the same object at the same position
	 * in both arrays, compared up to the length of the shorter array.
	 * The arrays are sorted by id first unless they are presorted.
	 */
	public static Vector arrayIntersection(PPDRoot[] a1, PPDRoot[] a2, boolean b_presorted) {
		Vector v_return;
		int i_len1, i_len2;

		if (!b_presorted) {
			// Sorting happens in place, so the caller's arrays come back reordered by
			// smf_iDSorter.
			Arrays.sort(a1, smf_iDSorter);
			Arrays.sort(a2, smf_iDSorter);
		}
		v_return = new Vector();
		i_len1 = a1.length;
		i_len2 = a2.length;
		// Only the identical object (==) at the same index counts, so an element present in both
		// arrays at different positions is not returned. Empty arrays give an empty vector.
		if (i_len1 < i_len2) {
			for (int i = 0; i < i_len1; i++) {
				if (a1[i] == a2[i]) {
					v_return.addElement(a1[i]);
				}
			}
			return v_return;
		}
		for (int i = 0; i < i_len2; i++) {
			if (a1[i] == a2[i]) {
				v_return.addElement(a1[i]);
			}
		}
		return v_return;
	}

	/**
	 * Exits the program from a separate thread.
	 */
	public static void exitAsync() {
		// The caller returns at once, so code after exitAsync may still run before the VM stops.
		class exitThread extends Thread {
			public void run() {
				System.exit(0);
			}
		}
		exitThread ethread = new exitThread();
		ethread.start();
	}

	/**
	 * Returns the non-collection elements of a nested collection in one vector.
	 */
	public static Vector flatten(Collection coll) {
		Vector accumulator = new Vector(coll.size());
		flattenSub(accumulator, coll);
		return accumulator;
	}

	/**
	 * Nested collections are expanded where they stand, so the order is a depth-first walk; empty
	 * nested collections add nothing.
	 */
	protected static void flattenSub(Vector accumulator, Collection coll) {
		Iterator iter = coll.iterator();
		while (iter.hasNext()) {
			Object obj = iter.next();
			if (obj instanceof Collection) {
				flattenSub(accumulator, (Collection)obj);
				continue;
			}
			accumulator.addElement(obj);
		}
	}

	/**
	 * Compiles a source file with jvc on Microsoft VMs and javac otherwise.
	 * Returns the compiler's exit value, or -111, -222 or -333 when running
	 * the compiler fails with a SecurityException, IOException or
	 * InterruptedException.
	 */
	public static int compile(String str_srcFile, boolean b_debug, String str_destDir) {
		String str_debug = "";
		String str_dest = "";
		String str_classpath = "";
		String str_compiler;

		if (System.getProperty("java.vendor").startsWith("Microsoft")) {
			str_compiler = "jvc";
			if (b_debug) {
				str_debug = "/g";
			}
			if (str_destDir != null) {
				str_dest = "/d \"" + str_destDir + "\"";
			}
		} else {
			str_compiler = "javac";
			if (b_debug) {
				str_debug = "-g";
			}
			if (str_destDir != null) {
				str_dest = "-d " + str_destDir;
			}
			str_classpath = "-classpath " + System.getProperty("java.class.path");
		}
		try {
			// With no debug or classpath option the command holds extra spaces, which exec drops
			// when it splits the string on whitespace.
			String str_command = str_compiler + " " + str_debug + " " + str_classpath + " " + str_dest + " " + str_srcFile;
			DebugOutput.println(str_command);
			Process theProcess = Runtime.getRuntime().exec(str_command);
			InputStream compilerErrorOutput = theProcess.getErrorStream();
			byte[] by_buffer = new byte[128];
			byte[] by_clearer = new byte[128];
			// The error stream is drained before waitFor so the compiler cannot stall on a full
			// pipe while this thread waits for it to exit. new String(by_buffer) converts all 128
			// bytes whatever read returned, so the buffer is zeroed after each print to keep bytes
			// from an earlier, longer read out of the next one.
			while (compilerErrorOutput.read(by_buffer) != -1) {
				DebugOutput.print(new String(by_buffer));
				// clear the buffer before the next read
				System.arraycopy(by_clearer, 0, by_buffer, 0, 128);
			}
			int i_exitValue = theProcess.waitFor();
			DebugOutput.println("Exit value = " + i_exitValue);
			return i_exitValue;
		} catch (SecurityException e) {
			DebugOutput.println("exec compiler SecurityException");
			DebugOutput.println(e.toString());
			return -111;
		} catch (IOException e) {
			DebugOutput.println("exec compiler IOException");
			DebugOutput.println(e.toString());
			return -222;
		} catch (InterruptedException e) {
			DebugOutput.println("exec compiler InterruptedException");
			DebugOutput.println(e.toString());
			return -333;
		}
	}

	/**
	 * Loads the named class with the system class loader and returns an
	 * instance made by its no-argument constructor, or null on failure.
	 */
	public static Object getDefaultConstructedInstanceOf(String str_className) {
		try {
			// Only classes visible to the system class loader are found, and only a public
			// no-argument constructor is used.
			Class theClass = ClassLoader.getSystemClassLoader().loadClass(str_className);
			Constructor construct = theClass.getConstructor(null);
			return construct.newInstance(null);
		} catch (ClassNotFoundException e) {
			DebugOutput.println("getDefaultConstructedInstanceOf got a ClassNotFoundException - " + str_className);
			DebugOutput.println(e.toString());
		} catch (NoSuchMethodException e) {
			DebugOutput.println("getDefaultConstructedInstanceOf got a NoSuchMethodException - " + str_className);
			DebugOutput.println(e.toString());
		} catch (InstantiationException e) {
			DebugOutput.println("getDefaultConstructedInstanceOf got an InstantiationException - " + str_className);
			DebugOutput.println(e.toString());
		} catch (IllegalAccessException e) {
			DebugOutput.println("getDefaultConstructedInstanceOf got an IllegalAccessException - " + str_className);
			DebugOutput.println(e.toString());
		} catch (InvocationTargetException e) {
			DebugOutput.println("getDefaultConstructedInstanceOf got an InvocationTargetException - " + str_className);
			DebugOutput.println(e.toString());
			DebugOutput.println(e.getTargetException().toString());
		}
		// Every caught failure ends here with null, so callers must check for it.
		return null;
	}

	/**
	 * Returns an offscreen image that can be used, e.g., for double
	 * buffering.
	 * <P>
	 *
	 * Use of an offscreen image avoids the flicker associated with
	 * on-screen double buffering.
	 * <P>
	 *
	 * The image Frame is held as a static variable of the class.
	 * This saves time because this minimal Frame is only created once.
	 * <P>
	 *
	 * Example of double buffering. Suppose the repaint method is the following.
	 * <Pre>
	 * public void repaint()
	 * {
	 * 	Graphics g = super.getGraphics();
	 * 	// here is code that paints the pretty diagrams
	 * }
	 * </Pre>
	 * The code below renders the diagram twice, once offscreen and once onscreen.
	 * Although this is a bit slower than single-rendering the diagram, it avoid
	 * the flickering associated with single rendering.
	 * <P>
	 *
	 * <PRE>
	 * JComponent diagram;
	 * Image offscreen;
	 * Dimension d;
	 * public void repaint()
	 * {
	 * 	Graphics g = diagram.getGraphics();
	 * 	d = diagram.getSize();
	 * 	Image offscreen = Util.createOffscreenImage(d.width, d.height);
	 * 	if (offscreen != null)
	 * 	{
	 * 		Graphics g2 = offscreen.getGraphics();
	 * 		this.paintDiagram(g2, d.width, d.height);
	 * 		g.drawImage(offscreen, 0, 0, diagram);
	 * 	}
	 * 	else
	 * 		this.paintDiagram(g, d.width, d.height);
	 * 	return;
	 * }
	 * </PRE>
	*/
	public static Image createOffscreenImage(int i_width, int i_height) {
		// The frame is made once and kept for all later calls.
		if (sm_createImageFrame == null) {
			sm_createImageFrame = new Frame();
			// the frame needs a peer before it can create images
			sm_createImageFrame.addNotify();
		}
		return sm_createImageFrame.createImage(i_width, i_height);
	}

	public static void requestFocusDeferred(JComponent comp) {
		// The request is queued on the event dispatch thread and runs after the events already
		// pending.
		SwingUtilities.invokeLater(new DeferredRequestFocus(comp));
	}

	public static boolean haveJAI() {
		return sm_b_haveJAI;
	}

	public static GregorianCalendar getStart() {
		return sm_start;
	}

	public static FileFilter getDirectoryTreeFilter() {
		return sm_directoryTreeFilter;
	}

	public static void setDirectoryTreeFilter(FileFilter filter) {
		sm_directoryTreeFilter = filter;
	}

	/**
	 * Describes a directory tree as nested vectors. Element 0 of each vector
	 * is the directory, followed by the vectors of its subdirectories and
	 * then its files. Returns null for an unreadable root, a non-directory
	 * or a tree with nothing in it.
	 */
	public static Vector directoryTreeAsVectors(String str_root) {
		File aFile = new File(str_root);
		// A path that is unreadable or not a directory gives null.
		if (aFile.canRead() && aFile.isDirectory()) {
			return directoryTreeAsVectors(aFile);
		}
		return null;
	}

	protected static Vector directoryTreeAsVectors(File aDirectory) {
		File[] files = aDirectory.listFiles(sm_directoryTreeFilter);
		// An empty directory gives null and is left out of its parent, so a directory holding only
		// empty subdirectories also gives null.
		if (files.length < 1) {
			return null;
		}
		// The extra slot is for the directory itself at element 0. For A holding file x and
		// subdirectory B with file y the result is [A, [B, y], x].
		Vector v_returnFiles = new Vector(files.length + 1);
		Vector v_returnDirs = new Vector(files.length + 1);
		v_returnDirs.add(aDirectory);
		int i_numFiles = files.length;
		for (int i = 0; i < i_numFiles; i++) {
			File aFile = files[i];
			if (aFile.canRead()) {
				if (aFile.isFile()) {
					v_returnFiles.add(aFile);
				} else if (aFile.isDirectory()) {
					Vector v_toAdd = directoryTreeAsVectors(aFile);
					if (v_toAdd != null) {
						v_returnDirs.add(v_toAdd);
					}
				}
			}
		}
		// files come after the subdirectories
		v_returnDirs.addAll(v_returnFiles);
		// Size 1 means only the directory itself was added, with no readable file or non-empty
		// subdirectory.
		if (v_returnDirs.size() > 1) {
			return v_returnDirs;
		}
		return null;
	}

	/**
	 * Creates a check tree of a file directory tree.
	 */
	public static JCheckTree directoryCheckTree(String str_root) {
		Vector v_description = directoryTreeAsVectors(str_root);
		CheckTreeNode root = directoryCheckTreeNodes(v_description, null);
		JCheckTree tree = new JCheckTree(root);

		tree.setCellRenderer(new BasicTreeCellRenderer());
		tree.setEditorRenderer(new BasicTreeCellRenderer());
		//	make the root visible
		tree.setRootVisible(true);
		tree.setShowsRootHandles(true);

		return tree;
	}

	public static JCheckTree directoryCheckTree(Vector roots) {
		Vector v_roots = new Vector();
		int i_numRoots;
		// The "Root" file is a placeholder parent so that several roots appear under one tree
		// node. Each root's description becomes one child vector.
		v_roots.addElement(new File("Root"));
		i_numRoots = roots.size();
		for (int i = 0; i < i_numRoots; i++) {
			v_roots.addElement(Util.directoryTreeAsVectors((String)roots.elementAt(i)));
		}
		CheckTreeNode root = directoryCheckTreeNodes(v_roots,  null);
		JCheckTree tree = new JCheckTree(root);

		tree.setCellRenderer(new BasicTreeCellRenderer());
		tree.setEditorRenderer(new BasicTreeCellRenderer());
		//	make the root visible
		tree.setRootVisible(true);
		tree.setShowsRootHandles(true);

		return tree;
	}

	public static JCheckTree directoryCheckTree(Vector roots, Hashtable htcheckedFilenames) {
		Vector v_roots = new Vector();
		int i_numRoots;
		v_roots.addElement(new File("Root"));
		i_numRoots = roots.size();
		for (int i = 0; i < i_numRoots; i++) {
			v_roots.addElement(Util.directoryTreeAsVectors((String)roots.elementAt(i)));
		}
		CheckTreeNode root = directoryCheckTreeNodes(v_roots, htcheckedFilenames);
		JCheckTree tree = new JCheckTree(root);

		tree.setCellRenderer(new BasicTreeCellRenderer());
		tree.setEditorRenderer(new BasicTreeCellRenderer());
		//	make the root visible
		tree.setRootVisible(true);
		tree.setShowsRootHandles(true);

		return tree;
	}

	protected static CheckTreeNode directoryCheckTreeNodes(Vector v_description,
	Hashtable htcheckedFilenames) {
		CheckTreeNode node, childNode;
		int i_size;
		File aFile;
		BasicTreeNode tnode;

		aFile = (File)v_description.elementAt(0);
		tnode = BasicTreeNode.createFolder(aFile.getName());
		tnode.setUserObject(aFile);
		node = new CheckTreeNode(tnode);
		i_size = v_description.size();
		for (int i = 1; i < i_size; i++) {
			Object obj = v_description.elementAt(i);
			if (obj instanceof Vector) {
				childNode = directoryCheckTreeNodes((Vector)obj, htcheckedFilenames);
			}	else {
				aFile = (File)obj;
				tnode = BasicTreeNode.createFile(aFile.getName());
				childNode = new CheckTreeNode(tnode);
				if (htcheckedFilenames != null) {
					// The key is the File's getPath, so checked names must be in the same form as
					// the paths built from the root string passed in. Any non-null value marks the
					// file as checked.
					Object obj_check = htcheckedFilenames.get(aFile.getPath());
					if (obj_check != null) {
						childNode.setSelected(true);
					}
				}
				tnode.setUserObject(aFile);
			}

			node.add(childNode);
		}
		return node;
	}

	public static Vector showDirectoryCheckTree(String str_title, String str_root) {
    JDialog dialog;

    dialog = new JDialog((Frame)null, str_title, true);
    Container cont = dialog.getContentPane();
		JCheckTree tree = directoryCheckTree(str_root);

    cont.setLayout(new GridLayout(1,1));
    cont.add(new JScrollPane(tree));
    dialog.setSize(200, 400);
    // The dialog is modal, so show() blocks until the user closes it and the selections are read
    // afterwards.
    dialog.show();
		return Util.selectionsInDirectoryCheckTree(tree);
	}

	public static Vector showDirectoryCheckTree(String str_title, Vector roots) {
    JDialog dialog;

    dialog = new JDialog((Frame)null, str_title, true);
    Container cont = dialog.getContentPane();
		JCheckTree tree = Util.directoryCheckTree(roots);

    cont.setLayout(new GridLayout(1,1));
    cont.add(new JScrollPane(tree));
    dialog.setSize(200, 400);
    dialog.show();
		return Util.selectionsInDirectoryCheckTree(tree);
	}

	public static Vector showDirectoryCheckTree(String str_title, JCheckTree tree) {
    JDialog dialog;

    dialog = new JDialog((Frame)null, str_title, true);
    Container cont = dialog.getContentPane();
		int i_height, i_width;

    cont.setLayout(new GridLayout(1,1));
    cont.add(new JScrollPane(tree));
		//	the dialog is at most 700 high
		i_height = Math.min(700, tree.getHeight());
		//	and at most 1000 wide
		i_width = Math.min(1000, tree.getWidth());
    dialog.setSize(i_width, i_height);
    dialog.show();
		return Util.selectionsInDirectoryCheckTree(tree);
	}

	public static Vector selectionsInDirectoryCheckTree(JCheckTree tree) {
		CheckTreeNode node_root;
		Vector v_selections;

		v_selections = new Vector();
		//	starts at the top and works down
		node_root = (CheckTreeNode)tree.getRoot();
		collectSelectionsInDirectoryCheckTreeNode(node_root, v_selections);
		return v_selections;
	}

	protected static void collectSelectionsInDirectoryCheckTreeNode(CheckTreeNode node,
	Vector v_selections) {
		int i_childCount;

		i_childCount = node.getChildCount();
		// Only leaves are collected, so a checked folder adds nothing by itself; the files under
		// it count only if they are checked.
		if (i_childCount == 0) {
			//	leaf node the only possibility for no children
			//	if leaf check for selection and collect
			if (node.isSelected()) {
				BasicTreeNode tnode_parent;
				File aFile;

				tnode_parent = (BasicTreeNode)node.getUserObject();
				aFile = (File)tnode_parent.getUserObject();
				v_selections.add(aFile);
			}
			return;
		}
		//	inner node of tree
		for (int i = 0; i < i_childCount; i++) {
			collectSelectionsInDirectoryCheckTreeNode((CheckTreeNode)node.getChildAt(i),
			v_selections);
		}
	}

  public static void setPDFRenderBufferedImageType(int new_bi_type) {
    ms_pdf_render_buffered_image_type = new_bi_type;
  }

  public static void setPDFRenderDPI(int new_dpi) {
    ms_pdf_render_dpi = new_dpi;
  }

  public static int readPDFWriteToPageFiles(String pdf_filepath,
  String output_dirpath,
  String file_extension) {
    return Util.readPDFWriteToPageFiles(pdf_filepath, output_dirpath, "im", file_extension, 1, -1);
  }

  public static int readPDFWriteToPageFiles(String pdf_filepath,
  String output_dirpath,
  String image_basename,
  String file_extension,
  int start_page, int stop_page) {
    int page_number, count = 0;
    BufferedImage bi;
    int num_pages;

    try {
      num_pages = PDFRender.getNumPages(pdf_filepath);
    } catch(java.io.FileNotFoundException e) {
      DebugOutput.println(e.toString());
      return 0;
    }
    // Pages are numbered from 1. A negative stop_page, or one past the last page, means the last
    // page; start_page is used as given.
    if (stop_page < 0 || stop_page > num_pages) stop_page = num_pages;

    // An extension given as "png" becomes ".png", and the dotted form is also what saveAwtImage
    // receives.
    if (!file_extension.startsWith(".")) {
      file_extension = "." + file_extension;
    }

    for (page_number = start_page; page_number <= stop_page; page_number++) {
      bi = PDFRender.renderPage(pdf_filepath, ms_pdf_render_dpi,  ms_pdf_render_buffered_image_type, page_number);

      // an ARGB render is converted through a Bitmap
      if (ms_pdf_render_buffered_image_type == BufferedImage.TYPE_INT_ARGB) {
        Bitmap bitmap = new Bitmap(bi, 0.0f, 0.0f);
        bi = bitmap.getBufferedImage();
      }

      // save the page image
      String image_filepath = new String(output_dirpath + File.separator + image_basename + "-" + page_number + file_extension);
      Util.saveAwtImage(image_filepath, bi, file_extension, false);
      count++;
      DebugOutput.print(" " + count);
    }
    // This counts pages written, and is 0 when the PDF file is not found.
    return(count);
  }

  public static ArrayList<String> compileListOfDirectoriesInDirectory(String dir_pathname) {
    ArrayList<String> dir_listing_arraylist = new ArrayList<String>();
  
    File dir_file = new File(dir_pathname);
    File[] file_listing = dir_file.listFiles();
    // listFiles gives null when the path is not a directory or cannot be listed, and so does this
    // method.
    if (file_listing == null) {
      DebugOutput.println("could not find a directory for dir_pathname " + dir_pathname);
      return null;
    }
		for (int file_i = 0; file_i<file_listing.length; file_i++) {
    	    File this_file_or_dir =  file_listing[file_i];
			if (this_file_or_dir.isDirectory()) {
				// extract just the dir name
				String dirpath = this_file_or_dir.toString();
				// Only the last path element is kept, so the list holds names, not paths.
				int slash_index = dirpath.lastIndexOf(File.separator);
				String dirname = dirpath.substring((slash_index+1));
				// insert the dir name in the list
		   		dir_listing_arraylist.add(dirname);
			}
		}
    return(dir_listing_arraylist);
  }


  public static ArrayList<String> compileListOfFilesInDirectoryRecursively(String dir_pathname) {
    ArrayList<String> file_listing_arraylist = new ArrayList<String>();

    DebugOutput.println(dir_pathname + " ");
  
    File dir_file = new File(dir_pathname);
    File[] file_listing = dir_file.listFiles();
    if (file_listing == null) {
      DebugOutput.println("could not find a directory for dir_pathname " + dir_pathname);
      return null;
    }
    for (int file_i = 0; file_i<file_listing.length; file_i++) {
      File this_file_or_dir =  file_listing[file_i];
  
      // Directories themselves are never listed, only the absolute paths of the files under them.
      if (this_file_or_dir.isDirectory()) {
        // if it is a directory, (1) call this on it, (2)
        // add to file_listing_arraylist
        ArrayList recursive_file_listing = compileListOfFilesInDirectoryRecursively(this_file_or_dir.getAbsolutePath());
        file_listing_arraylist.addAll(recursive_file_listing);
      } else {
        // if it is a file, add it to the list
        file_listing_arraylist.add(this_file_or_dir.getAbsolutePath());
      }
    }
    return(file_listing_arraylist);
  }

	/**
   * Takes at most max_from_any_directory randomly chosen files from any
   * one directory and descends at most max_depth directory levels.
	*/
  public static ArrayList<String> compileListOfFilesInDirectoryRecursively(String dir_pathname, int max_from_any_directory, int max_depth) {
    ArrayList<String> this_dir_file_arraylist = new ArrayList<String>();
    ArrayList<String> subdir_arraylist = new ArrayList<String>();
    int count_from_this_dir = 0;

    DebugOutput.println(dir_pathname + " ");
  
    File dir_file = new File(dir_pathname);
    File[] file_listing = dir_file.listFiles();
    if (file_listing == null) {
      DebugOutput.println("could not find a directory for dir_pathname " + dir_pathname);
      return null;
    }
    for (int file_i = 0; file_i<file_listing.length; file_i++) {
      File this_file_or_dir =  file_listing[file_i];
  
      if (this_file_or_dir.isDirectory()) {
    		// A max_depth of 0 lists only this directory's files; each level down passes max_depth
    		// minus one.
    		if (max_depth > 0) {
          // if it is a directory, (1) call this on it, (2)
          // add to subdir_arraylist
          ArrayList recursive_file_listing = compileListOfFilesInDirectoryRecursively(this_file_or_dir.getAbsolutePath(), max_from_any_directory, (max_depth-1));
          subdir_arraylist.addAll(recursive_file_listing);
    		}
      } else {
        this_dir_file_arraylist.add(this_file_or_dir.getAbsolutePath());
      }
    }

		// The cap applies to this directory's own files only; for example with a cap of 2 and 5
		// files here, 2 are chosen and the files from subdirectories are added after them, each
		// already capped in its own directory.
		if (this_dir_file_arraylist.size() > max_from_any_directory) {
			this_dir_file_arraylist = (ArrayList)randomlySelectItemsFromList(this_dir_file_arraylist, max_from_any_directory);
		} 
		this_dir_file_arraylist.addAll(subdir_arraylist);

    return(this_dir_file_arraylist);
  }


  public static ArrayList<String> compileListOfNonThumbImageFilesInDirectoryRecursively(String dir_pathname) {
    String[] thumb_string_array = new String[1];
    thumb_string_array[0] = "thumb";
    String[] image_ext_string_array = Util.createListingOfImageExtensions();
    return(compileListOfFilesInDirectoryRecursively(dir_pathname, 1000000, 1000000, image_ext_string_array, thumb_string_array));
  }


  public static ArrayList<String> compileListOfNonThumbImageFilesInDirectoryRecursively(String dir_pathname, int max_from_any_directory, int max_depth) {
    String[] thumb_string_array = new String[1];
    thumb_string_array[0] = "thumb";
    String[] image_ext_string_array = Util.createListingOfImageExtensions();
    return(compileListOfFilesInDirectoryRecursively(dir_pathname, max_from_any_directory, max_depth, image_ext_string_array, thumb_string_array));
  }

  /**
  * Compiles a recursive list of files in a directory, e.g. for indexing.
  * Only processes files with extensions listed in include_ext_array.
  * Excludes any file containing any one of
  * the strings listed in exclude_string_array.
  *@param dir_pathname e.g. "Z:/tivo/images/format"
  *@param max_from_any_directory max number of files to compile from any directory
  *@param max_depth e.g. 4 how many levels down into subdirectories
  *@param include_ext_array e.g. { ".htm", ".html" }, or { ".jpg", ".png", ".gif" }
  *@param exclude_string_array e.g. { "_old" }, or { "_vbk-", "_vtoc-" }
  * etc.
  **/
  public static ArrayList<String> compileListOfFilesInDirectoryRecursively (
                    String dir_pathname, int max_from_any_directory, int max_depth,
                    String[] include_ext_array, String[] exclude_string_array) {
    ArrayList<String> this_dir_file_arraylist = new ArrayList<String>();
    ArrayList<String> subdir_arraylist = new ArrayList<String>();
    int count_from_this_dir = 0;

    DebugOutput.println(dir_pathname +  " ");
    File dir_file = new File(dir_pathname);
    File[] file_listing = dir_file.listFiles();
    // listFiles gives null when the path is not a readable directory, and the caller then gets
    // null rather than an empty list. An existing empty directory gives an empty list.
    if (file_listing == null) {
      DebugOutput.println("could not find a directory for dir_pathname " + dir_pathname);
      return null;
      }
    for (int file_i=0; file_i<file_listing.length; file_i++) {
        File this_file_or_dir = file_listing[file_i];
        if (this_file_or_dir.isDirectory()) {
           // max_depth counts the levels still allowed below this one. At 0, subdirectories are
           // skipped entirely, and max_depth 2 reaches grandchildren but no further.
           if (max_depth > 0) {
             ArrayList recursive_file_listing = compileListOfFilesInDirectoryRecursively(
                    this_file_or_dir.getAbsolutePath(), max_from_any_directory,
                    max_depth-1, include_ext_array, exclude_string_array);
             subdir_arraylist.addAll(recursive_file_listing);
             }
           }
        else {
           String file_path = this_file_or_dir.getAbsolutePath();
           // The exclusion test gets the full absolute path, not just the file name, so a
           // directory name containing an exclude string drops every file under it.
           if (isFilenameExtensionInList(file_path, include_ext_array) &&
              !doesStringContainListedString(file_path, exclude_string_array)) {
             this_dir_file_arraylist.add(file_path);
             }
           }
        }
    // if too many files in this subdirectory, randomly choose some
    if (this_dir_file_arraylist.size() > max_from_any_directory) {
      // The cap applies to each directory on its own, before the subdirectory results are
      // appended. The total can exceed it: three directories of 50 files with a cap of 10 yield up
      // to 30 paths.
      this_dir_file_arraylist = (ArrayList) randomlySelectItemsFromList(this_dir_file_arraylist, max_from_any_directory);
      }
    // attach the subdirectory-arraylist at the end of this directory's files
    this_dir_file_arraylist.addAll(subdir_arraylist);
    // The order is this directory's own (possibly sampled) files first, then each subdirectory's
    // list in listing order.
    return this_dir_file_arraylist;
    }

/**
 * Compiles a recursive list of directories in a directory -- note that
 * this generates thousands of dubious paths.
 *@param dir_pathname e.g. "Z:/codebase/pda"
 *@param max_from_any_directory max number of files to compile from any directory
 *@param max_depth e.g. 4 how many levels down into subdirectories
 */
public static ArrayList<String> compileListOfDirectoriesInDirectoryRecursively (
                  String dir_pathname, int max_from_any_directory, int max_depth) {
    ArrayList<String> this_dir_file_arraylist = new ArrayList<String>();
    ArrayList<String> subdir_arraylist = new ArrayList<String>();
    int count_from_this_dir = 0;

    DebugOutput.println(dir_pathname +  " ");
    File dir_file = new File(dir_pathname);
    File[] file_listing = dir_file.listFiles();
    if (file_listing == null) {
    	DebugOutput.println("could not find a directory for dir_pathname " + dir_pathname);
      return null;
      }
    for (int file_i=0; file_i<file_listing.length; file_i++) {
        File this_file_or_dir = file_listing[file_i];
          if (max_depth > 0) {
            ArrayList recursive_file_listing = compileListOfFilesInDirectoryRecursively(
                   this_file_or_dir.getAbsolutePath(), max_from_any_directory,
                   max_depth-1);
            if (recursive_file_listing != null)
              subdir_arraylist.addAll(recursive_file_listing);
            }
          else {
          	// Entries are recorded only once max_depth has reached 0. Above that, every entry is
          	// handed down a level instead.
          	this_dir_file_arraylist.add(this_file_or_dir.getAbsolutePath());
          	}
        }
    // if too many files in this subdirectory, randomly choose some
    if (this_dir_file_arraylist.size() > max_from_any_directory) {
      this_dir_file_arraylist = (ArrayList) randomlySelectItemsFromList(this_dir_file_arraylist, max_from_any_directory);
      }
    // attach the subdirectory-arraylist at the end of this directory's files
    this_dir_file_arraylist.addAll(subdir_arraylist);
    return this_dir_file_arraylist;
    }

  /**
  * uses Collections.Sort() to sort arrays of strings alphabetically
  *@param string_array e.g. File.list()
  *@return sorted_string_array
  */
  public static String[] sortStringArray (String[] string_array) {
    ArrayList<String> string_al = new ArrayList<String>();
    // The length is read before sorting, so the output has exactly as many slots as the input. A
    // null array, or a null element during the sort, throws.
    int sa_length = string_array.length;
    for (String string : string_array) {
      string_al.add(string);
      }
    // Natural String order is case-sensitive by char value, so "B" sorts before "a".
    Collections.sort(string_al);
    String[] sorted_string_array = new String[sa_length];
    for (int i=0; i<sa_length; i++) {
      String string = string_al.get(i);
      sorted_string_array[i] = string;
      }
    return sorted_string_array;
    }

  /**
  * uses Collections.Sort() to sort array of files alphabetically
  *@param file_array e.g. File.listFiles()
  *@return sorted_file_array
  */
  public static File[] sortFileArray (File[] file_array) {
    ArrayList<File> file_al = new ArrayList<File>();
    int fa_length = file_array.length;
    for (File file : file_array) {
      file_al.add(file);
      }
    // File's natural order compares pathnames using the platform's rules, which are
    // case-insensitive on Windows and case-sensitive on Unix.
    Collections.sort(file_al);
    File[] sorted_file_array = new File[fa_length];
    for (int i=0; i<fa_length; i++) {
      File file = file_al.get(i);
      sorted_file_array[i] = file;
      }
    return sorted_file_array;
    }

  /**
  * copies files from one directory to another for which string filter matches file name
  * does recursion for sub-directories: note: this is a host-specific filesystem method
  * uses Windows command cp command in cygwin, so use forward slashes in pathname
  *@param from_dir_pathname like "Z:/test_data/experiment_files/experiment_pre"
  *@param to_dir_pathname like "Z:/tivo/experiments/experiment_files/experiment_pre"
  *@param must_have_string_filter, e.g. { "_iav" } -- or can be any indicator by which to filter the files
  *@param all_p -- all must_have_string_filter strings must match name_substring to get copied (ANDed)
  *@param cannot_have_string_filter, e.g. { "_ivt" } -- to eliminate items in name filtered by must_have_string_filter (all files, even in excluded subdirectories), always an OR match
  *@return num_copied
  */
  public static int copySelectedFiles(String from_dir_pathname, String to_dir_pathname,
                             String[] must_have_string_filter, boolean all_p,
                             String[] cannot_have_string_filter) {
    int num_copied = 0;
    File from_dir_path = new File(from_dir_pathname);
    // from_dir_pathname must name an existing directory, since list() returns null otherwise and
    // sortStringArray reads its length.
    String[] child_names = from_dir_path.list();
    // Sorting fixes the copy order as alphabetical by name.
    child_names = sortStringArray(child_names);
    for (int i=0; i<child_names.length; i++) {
      String child_name = child_names[i];
      String from_child_path = from_dir_pathname + File.separator + child_name;
      String to_child_path = to_dir_pathname + File.separator + child_name;
      File from_child_file_or_dir = new File(from_child_path);
      if (from_child_file_or_dir.isDirectory()) {
        // The recursion mirrors the source tree under to_child_path. A destination directory is
        // only created when a file in it is actually copied, so subtrees with no matching files
        // leave nothing behind.
        int this_num_copied = copySelectedFiles(from_child_path, to_child_path, must_have_string_filter, all_p,
                                                cannot_have_string_filter);
        num_copied += this_num_copied;
        }
      else {
        boolean copy_p = false;
        // With all_p and an empty must_have array, every file passes this test.
        if (all_p) {
          // all of the strings in the array in must_have_string_filter must match the child name
          copy_p = true;
          for (int fi=0; fi<must_have_string_filter.length; fi++) {
            String must_have_string = must_have_string_filter[fi];
            // The match is a case-sensitive substring test on the file name only, not on the path.
            if (!child_name.contains(must_have_string)) {
              copy_p = false;
              break;
              }
            }
          }
        else {
          // at least one of the strings in the array must match the child name
          copy_p = false;
          if (doesStringContainListedString(child_name, must_have_string_filter)) {
            copy_p = true;
            }
          }

        // child name matches the must_have filter(s), but also could have something
        // in it that we cannot have
        if (copy_p && !doesStringContainListedString(child_name, cannot_have_string_filter)) {
          // create the dir if it doesn't exist
          createDirPathIfItDoesntExist(to_dir_pathname, true);
          // Runtime.exec(String) splits the command on whitespace, so both paths must be free of
          // spaces to reach cp as two arguments.
          String sys_command = new String("C:/cygwin/bin/cp.exe " + from_child_path + " " + to_child_path);
          DebugOutput.println("sys_command: " + sys_command);
          try {
            // exec only starts cp and does not wait for it. A copy may still be running after this
            // method returns, and a cp that fails is never seen here; only a failure to start the
            // process is caught.
            Runtime.getRuntime().exec(sys_command);
            }
          catch (Exception e) {
            DebugOutput.println("exception in runnng exec " + sys_command);
            }
          // This counts launched copy commands, not confirmed copies.
          num_copied++;
          }
        }
      }
    return num_copied;
    }

  /**
   * uses file list method and copy method to copy all image files from the directories below
   * the base-dir path, naming the copied files with base name and number suffix such that name and
   * copy order are the same -- note: host-specific
   *@param base_dir_pathname e.g.  "Z:/hcs/plate_maps/plate_a/data_products/ps_illux/l1_images"
   *@param to_dir_pathname e.g.   "Z:/hcs/plate_maps/plate_a/data_products/ps_illux"
   *@param image_basename e.g. "plate_a_caspase_a7_"
   */
  public static void copyAndUniquelyRenameImageFilesFromDirectories(String base_dir_pathname, String to_dir_pathname,
                                                             String image_basename) {
    int to_file_number = 0;
    ArrayList filepath_list = compileListOfFilesInDirectoryRecursively(base_dir_pathname);
    for (int i=0; i<filepath_list.size(); i++) {
      String from_filepath = (String)filepath_list.get(i);
      if (stringHasImageSuffix(from_filepath)) {
        String extension = getFilenameExtension(from_filepath);
        // Names come out as basename plus a six-digit counter, e.g. "plate_a_caspase_a7_" +
        // "000012" + "." + extension. The counter advances only for image files, so the numbers
        // stay contiguous in list order.
        String to_filepath = new String(to_dir_pathname  + File.separator + image_basename +
                                        formatIntForNDigitsLeadingZeros(to_file_number, 6) +
                                        "." + extension);
        String sys_command = new String("cp " + from_filepath + " " + to_filepath);
        DebugOutput.println("sys_command: " + sys_command);
        try {
          Runtime.getRuntime().exec(sys_command);
          }
        catch (Exception e) {
          DebugOutput.println("exception in runnng exec " + sys_command);
          }
        to_file_number++;
        }
      }
    }

  /**
   * deletes all non-image files in a directory and its subdirectories
   *@param dir_pathname e.g. "Z:/hcs/plate_maps/plate_a/data_products/ps_illux/l1_images"
   */
  public static void deleteNonImageFilesRecursively(String dir_pathname) {
    ArrayList<String> this_dir_file_arraylist = new ArrayList<String>();
    ArrayList<String> subdir_arraylist = new ArrayList<String>();
    int count_from_this_dir = 0;

    DebugOutput.println(dir_pathname +  " ");
    File dir_file = new File(dir_pathname);
    File[] file_listing = dir_file.listFiles();
    if (file_listing == null) {
      DebugOutput.println(dir_pathname + " seems not to exist");
      return;
      }
    for (int file_i=0; file_i<file_listing.length; file_i++) {
      File this_file_or_dir = file_listing[file_i];
      if (this_file_or_dir.isDirectory()) {
        deleteNonImageFilesRecursively(this_file_or_dir.getPath());
        }
      else {
      	// not a directory
        String filename = this_file_or_dir.getAbsolutePath();

        // Only files are deleted. Directories are always kept, even when this leaves them empty,
        // and the boolean from delete() is ignored.
        if (!stringHasImageSuffix(filename)) {
          DebugOutput.println("deleting " + filename);
          this_file_or_dir.delete();
          }
      	}
      }
    }

  /**
   * find all of the files in a directory with a numeric-only extension, and add a .tif suffix to them
   * @param dirpath path to the directory of interest for renaming
   * @param rename_oci_as_tif_p also add a .tif suffix to .oci files
   */
  public static void renameFiles_AddTifExtensionToFilesWithNumericOnlyExtension (
      String dirpath, boolean rename_oci_as_tif_p) {
  ArrayList<String> this_dir_file_arraylist = new ArrayList<String>();
  ArrayList<String> subdir_arraylist = new ArrayList<String>();
  int count_from_this_dir = 0;

  DebugOutput.println(dirpath +  " ");
  File dir_file = new File(dirpath);
  File[] file_listing = dir_file.listFiles();

  if (file_listing == null) {
    DebugOutput.println(dirpath + " seems not to exist");
    return;
    }
  // Sorting makes the rename order, and so the progress output, alphabetical and repeatable. This
  // method does not descend into subdirectories.
  file_listing = sortFileArray(file_listing);
  for (int file_i=0; file_i<file_listing.length; file_i++) {
    File this_file_or_dir = file_listing[file_i];
    if (!this_file_or_dir.isDirectory()) {
      String filename = this_file_or_dir.getAbsolutePath();

      if (stringHasNumericExtension(filename)) {
      	// ".tif" is appended to the whole name, so "img.001" becomes "img.001.tif". The result of
      	// renameTo is ignored, so a failed rename leaves the old name in place silently.
      	String new_filename = filename + ".tif";
      	File newly_named_file = new File(new_filename);
        DebugOutput.println("renaming " + filename + " to " + new_filename);
      	this_file_or_dir.renameTo(newly_named_file);
      	}
      else if (rename_oci_as_tif_p && stringHasExtension(filename, ".oci")) {
        String new_filename = filename + ".tif";
        File newly_named_file = new File(new_filename);
        DebugOutput.println("renaming " + filename + " to " + new_filename);
        this_file_or_dir.renameTo(newly_named_file);
        }
    	}
    }
	}

  public static void setRenamingManyFiles(boolean val) {
    ms_renaming_many_files = val;
    }

	/**
   * find all of the files in a directory tree with a numeric-only extension, and add a .tif suffix to them.
   * Many files may be renamed, so progress is only printed every so often.
   * @param dirpath path to the directory of interest for renaming
   * @param rename_oci_as_tif_p also add a .tif suffix to .oci files
   */
  public static void renameFiles_AddTifExtensionToFilesWithNumericOnlyExtensionRecursive (
      String dirpath, boolean rename_oci_as_tif_p) {
  ArrayList<String> this_dir_file_arraylist = new ArrayList<String>();
  ArrayList<String> subdir_arraylist = new ArrayList<String>();
  int recurse_count = 0;
  int count_from_this_dir = 0;

  DebugOutput.println(dirpath +  " ");
  File dir_file = new File(dirpath);
  File[] file_listing = dir_file.listFiles();

  if (file_listing == null) {
    DebugOutput.println(dirpath + " seems not to exist");
    return;
    }
  file_listing = sortFileArray(file_listing);
  for (int file_i=0; file_i<file_listing.length; file_i++) {
    File this_file_or_dir = file_listing[file_i];
    if (this_file_or_dir.isDirectory()) {
      String recursive_dirpath = this_file_or_dir.getPath();
      renameFiles_AddTifExtensionToFilesWithNumericOnlyExtensionRecursive(recursive_dirpath, rename_oci_as_tif_p);
      continue;
      }
      String filename = this_file_or_dir.getAbsolutePath();
      if (stringHasNumericExtension(filename)) {
        String new_filename = filename + ".tif";
        File newly_named_file = new File(new_filename);
        if (ms_renaming_many_files) {
          // The counter advances before the rename, whether or not renameTo succeeds.
          ms_rename_count++;
          // Progress prints when the shared counter reaches a multiple of every_n, so with every_n
          // 1000 the 1000th, 2000th and later renames are printed. ms_renaming_many_files_every_n
          // must be positive once renaming-many-files is on, because a zero makes the modulo throw
          // ArithmeticException.
          if (ms_rename_count % ms_renaming_many_files_every_n == 0) {   // print out progress every so often
            DebugOutput.println("renaming " + filename + " to " + new_filename);
            }
          }
        this_file_or_dir.renameTo(newly_named_file);
        }
      else if (rename_oci_as_tif_p && stringHasExtension(filename, ".oci")) {
        String new_filename = filename + ".tif";
        File newly_named_file = new File(new_filename);
        if (ms_renaming_many_files) {
          ms_rename_count++;
          if (ms_rename_count % ms_renaming_many_files_every_n == 0) {   // print out progress every so often
            DebugOutput.println("renaming " + filename + " to " + new_filename);
            }
          }
        this_file_or_dir.renameTo(newly_named_file);
        }
    }
  }

  /**
   * renames the image files with a numeric-only extension in a directory tree by adding a .tif suffix
   * @param dirpath path to the directory of interest for renaming
   */
  public static void renameACSImageFiles (String dirpath) {

    // .oci files are left alone here, because the flag is passed as false.
    renameFiles_AddTifExtensionToFilesWithNumericOnlyExtensionRecursive(dirpath, false);
    }

  /**
   * count .tif files in a root directory that match the extension
   * @param dirpath path to the directory to count in
   * @return number of tif files found recursively in all subdirectories
   */
  public static int countTifFilesInDirectory (String dirpath) {
    return countFilesOfTypeInDirectory(dirpath, ".tif");
    }

 /**
   * count files of a particular type that match the extension string in a directory (recursive by default)
   * @param dirpath path to the directory to count in
   * @param extension filename ending like .tif, or just tif
   * @return number of matching files found recursively in all subdirectories
   */
  public static int countFilesOfTypeInDirectory (String dirpath, String extension) {
    return countFilesOfTypeInDirectory (dirpath, extension, true);
    }

  /**
   * count files of a particular type that match the extension string in a directory
   * @param dirpath path to the directory to count in
   * @param extension filename ending like .tif, or just tif
   * @param recursive_p decide whether to recursively count files in subdirectories below this one
   * @return number of matching files found
   */
  public static int countFilesOfTypeInDirectory (String dirpath, String extension, boolean recursive_p) {
  ArrayList<String> this_dir_file_arraylist = new ArrayList<String>();
  ArrayList<String> subdir_arraylist = new ArrayList<String>();
  int count = 0;
  int recurse_count = 0;
  int count_from_this_dir = 0;

  // One dot is printed per directory visited, as progress.
  DebugOutput.print(".");
  File dir_file = new File(dirpath);
  File[] file_listing = dir_file.listFiles();

  if (file_listing == null) {
    DebugOutput.println(dirpath + " seems not to exist");
    return 0;
    }
  file_listing = sortFileArray(file_listing);
  for (int file_i=0; file_i<file_listing.length; file_i++) {
    File this_file_or_dir = file_listing[file_i];
    if (this_file_or_dir.isDirectory()) {
        if (recursive_p) {
          String recursive_dirpath = this_file_or_dir.getPath();
          int subcount = countFilesOfTypeInDirectory(recursive_dirpath, extension, recursive_p);
          count += subcount;
          }
      }
    else {
        String filename = this_file_or_dir.getName().toLowerCase();
          // The match is a case-insensitive substring anywhere in the name, not just at the end.
          // ".tif" therefore also counts "a.tif.bak", and a bare "tif" counts "motif.txt".
          if (filename.indexOf(extension.toLowerCase()) >= 0) {
            count++;
            }
      }
    }
    return count;
  }

  public static int[] countACSFilesInDirectory (String dirpath) {
   // ms_acs_extension_list must be assigned before this call, since its length sizes the result.
   return countFilesOfTypesInDirectory (dirpath, ms_acs_extension_list);
   }

  public static int[] countFilesOfTypesInDirectory (String dirpath, String[] extension_list) {
   return countFilesOfTypesInDirectory (dirpath, extension_list, true);
   }

 /**
   * count files of the type matching the extension list in a directory and optionally its subdirectories
   * @param dirpath path to the directory to count in
   * @param extension_list filename endings like .tif, or just tif
   * @param recursive_p decide whether to recursively count files in subdirectories below this one
   * @return number of matching files found for each extension in extension_list
   */
  public static int[] countFilesOfTypesInDirectory (String dirpath, String[] extension_list, boolean recursive_p) {
    ArrayList<String> this_dir_file_arraylist = new ArrayList<String>();
    ArrayList<String> subdir_arraylist = new ArrayList<String>();
    int num_extensions = extension_list.length;
    // count[i] lines up with extension_list[i]. A missing directory returns all zeros, one slot
    // per extension.
    int[] count = new int[num_extensions];
    int recurse_count = 0;
    int[] count_from_this_dir = new int[num_extensions];

    DebugOutput.print(".");
    File dir_file = new File(dirpath);
    File[] file_listing = dir_file.listFiles();

    if (file_listing == null) {
      DebugOutput.println(dirpath + " seems not to exist");
      return count;  // will be rows of zeros
      }
    file_listing = sortFileArray(file_listing);
    for (int file_i=0; file_i<file_listing.length; file_i++) {
      File this_file_or_dir = file_listing[file_i];
      if (!this_file_or_dir.isDirectory()) {
        String filename = this_file_or_dir.getName().toLowerCase();
        for (int i=0; i<num_extensions; i++) {
          String extension = extension_list[i];
          // The same substring rule applies here, and a file matching several extensions is
          // counted once under each of them.
          if (filename.indexOf(extension.toLowerCase()) >= 0) {
            count[i]++;
            }
          }
        }
      else if (recursive_p) {
        String recursive_dirpath = this_file_or_dir.getPath();
        int[] subcount = countFilesOfTypesInDirectory(recursive_dirpath, extension_list, recursive_p);
        for (int i=0; i<num_extensions; i++) {
          count[i] += subcount[i];
          }
        }
      }
    return count;
    }

	/**
     * Copy all files in each of several directories in from base directory to (probably empty)
     * base-to directory.  Target directory is expected to be empty.
		 * @param from_base_dir_pathname e.g. "W:/tivo/project/from_collaborator"
		 *  or "S:/ungrouped/image_data"
		 * @param to_base_dir_pathname e.g. "S:/tmp/from_collaborator/"
		 *
		 */
		public static void copyFlattenFileDirectory(String from_base_dir_pathname, String to_base_dir_pathname) {
		  ArrayList<String> subdir_arraylist = new ArrayList<String>();
		  ArrayList<String> file_arraylist = new ArrayList<String>();
		  int count_from_this_dir = 0;
		  int file_copy_count = 0;
		  int num_files_to_copy = 0;

		  File from_base_dir_path = new File(from_base_dir_pathname);
		  // A missing source directory is only reported here. The real stop happens at the null
		  // listing check below.
		  if (!from_base_dir_path.exists()) {
		    DebugOutput.println(from_base_dir_pathname + " seems not to exist");
		    }

		  File[] subdir_listing = from_base_dir_path.listFiles();
		  File to_base_dir_path = new File(to_base_dir_pathname);
		  // A missing target directory is reported but not created, so every spawned cp then fails
		  // without this method noticing.
		  if (!to_base_dir_path.exists()) {
		    DebugOutput.println(to_base_dir_pathname + " seems not to exist, create it first");
		    }
		  if (subdir_listing == null) {
		    DebugOutput.println(from_base_dir_path + " seems not to exist");
		    return;
		    }
		  // count the files to copy first
		  for (int subdir_i=0; subdir_i<subdir_listing.length; subdir_i++) {
		    File this_file_or_dir = subdir_listing[subdir_i];
		    if (this_file_or_dir.isDirectory()) {
		      File from_subdir = this_file_or_dir;
		      File[] file_listing = from_subdir.listFiles();
		      // This pre-count is only for the progress message. It includes nested subdirectories
		      // and files whose targets already exist, so it can exceed the number actually
		      // copied.
		      num_files_to_copy += file_listing.length;
		      }
		    }
		  DebugOutput.println("copying " + num_files_to_copy + " files");
		  for (int subdir_i=0; subdir_i<subdir_listing.length; subdir_i++) {
		    File this_file_or_dir = subdir_listing[subdir_i];
		    // Only one level is flattened. Files directly in the base directory are skipped, and
		    // deeper subdirectories are reported but not descended.
		    if (!(this_file_or_dir.isDirectory())) {
		    	DebugOutput.println("found a file " + this_file_or_dir + " instead of a subdir ");
		    	}
		    else {

		    	File from_subdir = this_file_or_dir;
		    	if (from_subdir.exists()) {
		        File[] file_listing = from_subdir.listFiles();
		        for (int file_i=0; file_i<file_listing.length; file_i++) {
		          File this_file_or_dir2 = file_listing[file_i];
		          if (this_file_or_dir2.isDirectory()) {
	              DebugOutput.println("found a subdir " + this_file_or_dir + " instead of a file ");
	              }
		          else {
	              File from_file = this_file_or_dir2;
	              String to_filename = from_file.getName();
	              String to_filepath = to_base_dir_pathname + File.separator + to_filename;
	              File to_file = new File(to_filepath);
	              // Because all files land in one directory, equal names from different
	              // subdirectories collide, and the one met first in listing order is kept.
	              if (to_file.exists())  {   // dont overwrite existing target files
	              	DebugOutput.println(" Not copying " + to_filename + " from " + from_file.toString() +
	              		" because it already exists");
	              	Pauser pauser = new Pauser();
	              	pauser.pause();
	              	}
	              else {
	                String sys_command = new String("C:/cygwin/bin/cp.exe " + from_file.getPath() +
	                                                " " + to_file.getPath());
	                file_copy_count++;
	                // Progress prints every 100 launched copies, as " 100 ", " 200 " and so on.
	                if (file_copy_count % 100 == 0) {
	              	  DebugOutput.print(" " + file_copy_count + " ");
	              	  }
	                try {
	                  Runtime.getRuntime().exec(sys_command);
	                  }
	                catch (Exception e) {
	                  DebugOutput.println(e.toString());
	                  e.printStackTrace();
	                  }
	                }
		            }
		          }
		        }
		      else {
		        DebugOutput.println(from_subdir + " seems not to exist");
		        }
		      }
		    }
		  // This total counts launched copy commands, not files confirmed on disk.
		  DebugOutput.println("Total files copied: " + file_copy_count);
		  }

	// if all strings in must_contain_strings are present, and none in
	// must_not_contain_strings are present add the string to the output list.
	public static ArrayList filterStrings(ArrayList string_list,
			ArrayList must_contain_strings, ArrayList must_not_contain_strings) {
		// A null constraint list means no constraint, and an empty must-contain list lets every
		// string through; matching is by plain substring, so "ab" satisfies "b".
		ArrayList ok_strings = new ArrayList();
		for (int i = 0; i < string_list.size(); i++) {
			String string = (String) string_list.get(i);
			boolean ok_p = true;
			if (must_contain_strings != null) {
				for (int j = 0; j < must_contain_strings.size(); j++) {
					String must_string = (String) must_contain_strings.get(j);
					if (string.indexOf(must_string) < 0) {
						ok_p = false;
						break;
					}
				}
			}
			// The must-not-contain list is only checked once all required substrings are present.
			if (ok_p) {
				if (must_not_contain_strings != null) {
					for (int j = 0; j < must_not_contain_strings.size(); j++) {
						String must_not_string = (String) must_not_contain_strings
								.get(j);
						if (string.indexOf(must_not_string) >= 0) {
							ok_p = false;
							break;
						}
					}
				}
				if (ok_p)
					ok_strings.add(string);
			}
		}
		return ok_strings;
	}

	public static void writeStringToFile(String filename, String aContents)
			throws FileNotFoundException, IOException {

		File aFile = new File(filename);

		if (aFile == null)
			throw new IllegalArgumentException("File should not be null.");

		Writer output = null;

		try {
			// use buffering
			output = new BufferedWriter(new FileWriter(aFile));
			output.write(aContents);
		} finally {
			if (output != null)
				output.close();
		}
	}

	public static boolean writeStringListToFile(List<String> string_list,
			String pathname) {
		Writer buffered_writer = null;
		File aFile = new File(pathname);
		if (aFile == null)
			throw new IllegalArgumentException("File should not be null.");
		try {
			buffered_writer = new BufferedWriter(new FileWriter(aFile));
			for (int i = 0; i < string_list.size(); i++) {
				// Every string, the last one included, is written with a trailing newline.
				String string = string_list.get(i) + "\n";
				buffered_writer.write(string);
			}
			return true;
		} catch (Exception e) {
			DebugOutput.println("writeStringListToFile unable to write to file "
					+ pathname);
			return false;
		} finally {
			if (buffered_writer != null) {
				try {
					buffered_writer.close();
				} catch (Exception e) {
					DebugOutput
							.println("writeStringListToFile unable to close output stream");
				}
			}
		}
	}

	public static boolean createDirPathIfItDoesntExist(String target_dirpath) {
		return createDirPathIfItDoesntExist(target_dirpath, false);
	}

	public static boolean createDirPathIfItDoesntExist(String target_dirpath,
			boolean verbose) {
		// Both slash kinds split the path and the pieces are rejoined with File.separator; empty
		// pieces are skipped, so "a//b" creates a and then a/b. An empty path makes nextToken
		// throw NoSuchElementException.
		StringTokenizer st = new StringTokenizer(target_dirpath, "/\\");
		String dirpath = (target_dirpath.startsWith("/") ? "/" : "") + st.nextToken();
		File dir = new File(dirpath);
		if (!dir.exists()) {
			if (verbose)
				DebugOutput.println("creating diretory " + dirpath);
			// mkdir makes only the last level, which is why the path is built up one segment at a
			// time.
			dir.mkdir();
		}
		while (st.hasMoreTokens()) {
			String next_segment = st.nextToken();
			dirpath = dirpath + File.separator + next_segment;
			dir = new File(dirpath);
			if (!dir.exists()) {
				if (verbose)
					DebugOutput.println("creating diretory " + dirpath);
				dir.mkdir();
			}
		}
		// Returns true whether or not any mkdir succeeded.
		return true;
	}

	public static ArrayList<String> readStringListFromFile(String pathname) {
		ArrayList string_array = new ArrayList();
		FileInputStream fis;
		InputStreamReader isr;
		String text_line;
		try {
			fis = new FileInputStream(pathname);
			isr = new InputStreamReader(fis);
			BufferedReader br = new BufferedReader(isr);
			text_line = br.readLine();
			while (text_line != null) {
				string_array.add(text_line);
				text_line = br.readLine();
			}
			fis.close();
			return string_array;

		} catch (Exception e) {
			System.out.println("Error while reading " + pathname);
		}
		// On a read error the lines read so far are returned rather than null, so a missing file
		// looks like an empty one.
		return string_array;
	}

	/**
	 * Each pick is uniform over the items still left, so every ordering is equally likely; the
	 * input list is left unchanged.
	 */
	public static ArrayList randomizeListOrder(List collection) {
		Random random = new Random();
		ArrayList temp_al = new ArrayList();
		ArrayList ret_al = new ArrayList();
		int size = collection.size();
		for (int i = 0; i < size; i++)
			temp_al.add(collection.get(i));
		for (int n = size; n > 0; n--) {
			int ri = random.nextInt(n);
			ret_al.add(temp_al.get(ri));
			temp_al.remove(ri);
		}
		return ret_al;
	}

	public static List randomlySelectItemsFromList(List list, int n_items) {
		// A negative n_items gives HashSet a negative capacity, which throws
		// IllegalArgumentException.
		HashSet hset = new HashSet(n_items * 2);
		ArrayList outlist = new ArrayList();
		int list_size = list.size();
		int count = 0;
		Random random = new Random();
		if (n_items > list_size) {
			DebugOutput.println("you've asked for " + n_items
					+ " items from a list of size only " + list_size);
			return null;
		}
		// Here the list must be an ArrayList, because of the cast for clone.
		if (n_items == list_size)
			return (List) ((ArrayList) list).clone();
		// Indices are drawn at random until n_items distinct ones are found; this always ends
		// because n_items is below list_size here.
		while (count < n_items) {
			int try_i = random.nextInt(list_size);
			if (!hset.contains(try_i)) {
				outlist.add(list.get(try_i));
				hset.add(try_i);
				count++;
			}
		}
		return outlist;
	}

	public static void waitNMilliseconds(int n_millis) {
		long start_time = System.currentTimeMillis();
		long current_time = System.currentTimeMillis();
		// Busy-waits on the wall clock, keeping a CPU busy, and cannot be interrupted.
		while (current_time - start_time < n_millis) {
			current_time = System.currentTimeMillis();
		}
	}

	public static String readTextFileAsString(String filename, int max_lines) {
		String message_string;
		int n_lines = 0;
		File file;
		InputStreamReader isr;
		FileInputStream fis;
		message_string = "";
		file = new File(filename);
		try {
			fis = new FileInputStream(file);
			isr = new InputStreamReader(fis);
			BufferedReader br = new BufferedReader(isr);
			String text_line = br.readLine();
			while (text_line != null) {
				// Blank lines are dropped and do not count toward max_lines.
				if (text_line.length() == 0) {
					text_line = br.readLine();
					continue;
				}
				message_string += text_line + "\n";
				text_line = br.readLine();
				// The post-increment check lets at most max_lines + 2 non-blank lines through;
				// max_lines 0 keeps 2.
				if (n_lines++ > max_lines)
					break;
			}
		} catch (Exception e) {
			DebugOutput.println("error reading " + filename);
			// Null means a read error; an empty or all-blank file gives "".
			return null;
		}
		return message_string;

	}

	public static String readTextFileAsString(String filename) {
		String message_string;
		File file;
		InputStreamReader isr;
		FileInputStream fis;
		message_string = "";
		file = new File(filename);
		try {
			fis = new FileInputStream(file);
			isr = new InputStreamReader(fis);
			BufferedReader br = new BufferedReader(isr);
			String text_line = br.readLine();
			while (text_line != null) {
				if (text_line.length() == 0) {
					text_line = br.readLine();
					continue;
				}
				message_string += text_line + "\n";
				text_line = br.readLine();
			}
		} catch (Exception e) {
			DebugOutput.println("error reading " + filename);
			return null;
		}
		return message_string;

	}

	public static boolean appendStringToFile(String file_path,
			String string_to_append) {
		File file = new File(file_path);
		try {
			// The true flag opens the file for appending; it is created if absent.
			FileWriter file_writer = new FileWriter(file, true);
			BufferedWriter buffered_writer = new BufferedWriter(file_writer);
			buffered_writer.write(string_to_append + "\n");
			buffered_writer.close();
		} catch (Exception e) {
			DebugOutput.println("Exception in Util.appendStringToFile"
					+ e.toString());
			return false;
		}	
		return true;		
	}
	
	public static String insertCharForTabOrMoreThanOneSpace(String string,
			String char_to_insert) {
		String new_string = "";
		int index_last = 0;
		while (index_last >= 0) {
			int tab_index = string.indexOf("\t", index_last);
			int space_index = string.indexOf(" ", index_last);
			if ((tab_index < 0) && (space_index < 0)) {
				new_string += string.substring(index_last);
				break;
			} else {
				// A tab starts a run, so char_to_insert goes before it and the whole run of tabs
				// and spaces is kept after it; "a\tb" with "|" gives "a|\tb".
				if ((tab_index >= 0)
						&& ((space_index < 0) || (space_index >= tab_index))) {
					// a tab before a space
					new_string += string.substring(index_last, tab_index);
					new_string += char_to_insert;
					int index = tab_index + 1;
					while ((index < string.length())
							&& ((string.charAt(index) == ' ')
							|| (string.charAt(index) == '\t')))
						index++;
					if (index >= 0)
						new_string += string.substring(tab_index, index);
					index_last = index;
				} else if ((space_index >= 0)
						&& ((tab_index < 0) || (tab_index >= space_index))) {
					// a space before a tab
					new_string += string.substring(index_last, space_index);
					// A single space is copied as is; a space followed by more whitespace gets
					// char_to_insert first, so "a  b" gives "a|  b".
					if ((space_index + 1 < string.length())
							&& ((string.charAt(space_index + 1) == ' ')
							|| (string.charAt(space_index + 1) == '\t')))
						new_string += char_to_insert;
					int index = space_index + 1;
					while ((index < string.length())
							&& ((string.charAt(index) == ' ')
							|| (string.charAt(index) == '\t')))
						index++;
					if (index >= 0)
						new_string += string.substring(space_index, index);
					index_last = index;
				} else
					DebugOutput.println("Shouldn't be here tab_index: + "
							+ tab_index + " space_index: " + space_index);
			}
		}
		return new_string;
	}

	public static int countStringNonSpaceChars(String string) {
		int count = 0;
		for (int i = 0; i < string.length(); i++) {
			char char_i = string.charAt(i);
			// Only ' ' is skipped; tabs and other whitespace are counted.
			if (char_i != ' ')
				count++;
		}
		return count;
	}

	public static String removeSpacesFromString(String from_string) {
		String to_string = "";
		for (int i = 0; i < from_string.length(); i++) {
			char char_i = from_string.charAt(i);
			if (char_i != ' ')
				to_string += char_i;
		}
		return to_string;
	}

	public static String getDateTimeString() {
		return getDateTimeString("-");
	}

	public static String getDateTimeStringUnderscore() {
		return getDateTimeString("_", false);
	}
	
	public static String getDateTimeString(String separation_char) {
		GregorianCalendar gc = new GregorianCalendar();

		String date_time_string = new String(gc.get(Calendar.YEAR)
				+ separation_char
				+ formatIntForNDigitsLeadingZeros(gc.get(Calendar.MONTH) + 1, 2)
				+ separation_char
				+ formatIntForNDigitsLeadingZeros(gc.get(Calendar.DATE), 2)
				+ separation_char
				+ formatIntForNDigitsLeadingZeros(
						gc.get(Calendar.HOUR_OF_DAY), 2)
				+ separation_char
				+ formatIntForNDigitsLeadingZeros(gc.get(Calendar.MINUTE), 2)
				+ separation_char
				+ formatIntForNDigitsLeadingZeros(gc.get(Calendar.SECOND), 2)
				+ separation_char
				+ formatIntForNDigitsLeadingZeros(gc.get(Calendar.MILLISECOND),
						3));

		return date_time_string;
	}

	public static String getDateTimeString(String separation_char, boolean include_milliseconds_p) {
		GregorianCalendar gc = new GregorianCalendar();

		String date_time_string = new String(gc.get(Calendar.YEAR)
				+ separation_char
				+ formatIntForNDigitsLeadingZeros(gc.get(Calendar.MONTH) + 1, 2)
				+ separation_char
				+ formatIntForNDigitsLeadingZeros(gc.get(Calendar.DATE), 2)
				+ separation_char
				+ formatIntForNDigitsLeadingZeros(
						gc.get(Calendar.HOUR_OF_DAY), 2)
				+ separation_char
				+ formatIntForNDigitsLeadingZeros(gc.get(Calendar.MINUTE), 2)
				+ separation_char
				+ formatIntForNDigitsLeadingZeros(gc.get(Calendar.SECOND), 2));
		if (include_milliseconds_p)
			date_time_string += (separation_char + formatIntForNDigitsLeadingZeros(gc.get(Calendar.MILLISECOND),
							3));

		return date_time_string;
	}

	public static String createDurationPrintString(long duration) {
		// 3723456 ms gives 1:2:3.456. Only the milliseconds are padded, and hours do not wrap at
		// 24.
		long seconds = duration / 1000;
		long milliseconds = duration - seconds * 1000;
		long minutes = seconds / 60;
		seconds -= minutes * 60;
		long hours = minutes / 60;
		minutes -= hours * 60;
		String string = new String(hours + ":" + minutes + ":" + seconds + "."
				+ formatIntForNDigitsLeadingZeros((int) milliseconds, 3));
		return string;
	}

	public static DList removeSubList(DList list1, DList list2) {
		Enumeration it = list2.elements();
		while (it.hasMoreElements())
			list1.remove(it.nextElement());
		return list1;
	}

	// returns the elements of tos whose bounding box equals none of the
	// bounding boxes of the elements of dns
	public static DList removeSubListRCOs(DList tos, DList dns) {
		if ((tos == null) || (dns == null))
			return null;
		DList non_dns = new DList();
		Enumeration it = tos.elements();
		while (it.hasMoreElements()) {
			RufConcreteObject rco = (RufConcreteObject) it.nextElement();
			Enumeration it2 = dns.elements();
			boolean found = false;
			while (it2.hasMoreElements()) {
				RufConcreteObject rco2 = (RufConcreteObject) it2.nextElement();
				// Containment in both directions means the two bounding boxes are equal.
				if (rco.getBoundingBox().contains(rco2.getBoundingBox())
						&& rco2.getBoundingBox()
								.contains(rco.getBoundingBox())) {
					found = true;
					break;
				}
			}
			if (!found) {
				non_dns.add(rco);
			}
		}
		// A new list is returned and tos is left unchanged; null comes back if either input is
		// null.
		return non_dns;
	}

	// invoke a given method on all elements of a given list (reflection based
	// messaging)
	public static void updateListWithMethod(DList list, String string,
			Class[] parameters, Object[] args) {
		Enumeration it = list.elements();
		while (it.hasMoreElements()) {
			Object o = it.nextElement();
			if (o != null) {
				try {
					// The method is looked up on each element's own class, so mixed element types
					// are handled. Only public methods, inherited ones included, are found. A
					// failure on one element is printed and the rest are still processed.
					Method m = o.getClass().getMethod(string, parameters);
					m.invoke(o, args);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static void waitForFile(String filename, int seconds)
	// throws an exception if the file hasn't shown up in n seconds.
			throws TimeOutException {
		File file = new File(filename);
		int n = 0;
		while (true) {
			// The file is checked before each one-second sleep. With seconds 0 the timeout comes
			// after two sleeps, so the wait is about seconds + 2 seconds.
			if (file.exists() == true)
				return;
			try {
				Thread.sleep(1000);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (n++ > seconds) {
				throw new Util.TimeOutException();
			}
		}
	}

	static public class TimeOutException extends Exception {

		public TimeOutException() {
			super("Time Out Exception");
		}
	}

	public static JarEntry getJarEntry(String jar_filepath, String jar_entry_name)
	{
		JarFile jar_file;
		try {
		  jar_file = new JarFile(jar_filepath);
		} catch (Exception e) {
		  DebugOutput.println("Util.listJarEntriesWithExtension " +  jar_filepath + " got exception " + e.toString());
		  // Null means the jar could not be opened or holds no entry with that name.
		  return null;
		}
		JarEntry jar_entry = jar_file.getJarEntry(jar_entry_name);
		return jar_entry;	  
	}

	public static ArrayList<String> listJarEntriesWithExtension(
			String jar_filepath, String target_extension) {
		ArrayList<String> ok_jar_entry_names = new ArrayList<String>();
		ArrayList<String> jar_entry_names = listJarEntries(jar_filepath);
		Iterator<String> jar_entry_name_iterator = jar_entry_names.iterator();
		while (jar_entry_name_iterator.hasNext()) {
			String jar_entry_name = jar_entry_name_iterator.next();
			// The extension may match anywhere in the name, so "x.class.bak" is kept for ".class".
			if (jar_entry_name.indexOf(target_extension) >= 0) {
				ok_jar_entry_names.add(jar_entry_name);
			}
		}
		return ok_jar_entry_names;
	}

	public static ArrayList<String> listJarEntries(String jar_filepath) {
		ArrayList<String> name_al = new ArrayList();
		JarFile jar_file;
		try {
			jar_file = new JarFile(jar_filepath);
		} catch (Exception e) {
			DebugOutput.println("Util.listJarEntriesWithExtension "
					+ jar_filepath + " got exception " + e.toString());
			// Null, not an empty list, when the jar cannot be opened.
			return null;
		}
		if (jar_file == null)
			return null;
		Enumeration<JarEntry> jar_entries = jar_file.entries();
		while (jar_entries.hasMoreElements()) {
			JarEntry jar_entry = jar_entries.nextElement();
			String jar_entry_name = jar_entry.getName();
			name_al.add(jar_entry_name);
		}
		return name_al;
	}

	public static String readStringFromJarFile(String jar_filepath,
			String jar_entry_name) {
		JarFile jar_file;
		try {
			jar_file = new JarFile(jar_filepath);
		} catch (Exception e) {
			DebugOutput
					.println("Util.readStringFromJarFile " + jar_filepath
							+ " got exception " + e.toString());
			return null;
		}
		// The entry is looked up through the same JarFile.
		JarEntry jar_entry = jar_file.getJarEntry(jar_entry_name);
		if (jar_entry == null) {
			DebugOutput.println("Util.readStringFromJarFile "
					+ jar_filepath + " could not fine jar_entry "
					+ jar_entry_name);
			closeJarFile(jar_file);
			return null;
		}
		InputStream input_stream;
		try {
			input_stream = jar_file.getInputStream(jar_entry);
		} catch (Exception e) {
			DebugOutput.println("Util.readStringFromJarFile "
					+ jar_filepath + " got exception trying to getInputStream("
					+ jar_entry_name + ") " + e.toString());
			closeJarFile(jar_file);
			return null;
		}
		// Decodes with the platform default charset.
		InputStreamReader input_stream_reader = new InputStreamReader(
				input_stream);
		char the_char;
		StringBuffer string_buffer = new StringBuffer();
		try {
			for (int the_int = input_stream_reader.read(); the_int >= 0; the_int = input_stream_reader
					.read()) {
				the_char = (char) the_int;
				string_buffer.append(the_char);
			}
		} catch (Exception e) {
			// On a read error the characters read so far are still returned.
			DebugOutput.println("Util.readStringFromJarFile "
					+ jar_filepath + " got exception reading" + e.toString());
		} finally {
			try {
				input_stream_reader.close();
			} catch (IOException e) {
				DebugOutput.println("Util.readStringFromJarFile unable to close entry stream");
			}
			closeJarFile(jar_file);
		}
		String the_string = string_buffer.toString();
		return the_string;
	}

	private static void closeJarFile(JarFile jar_file) {
		try {
			jar_file.close();
		} catch (IOException e) {
			DebugOutput.println("Util unable to close jar file " + e.toString());
		}
	}
}
