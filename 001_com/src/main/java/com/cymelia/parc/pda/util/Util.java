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
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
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
     *  Convert a byte[] to <code>Object</code> .
     * @param byteArray the byte [] to be converted .
     * @return the Object <code>Object</code>
     */

    static public Object byteArrayToObject(byte [] byteArray) {

        ByteArrayInputStream   bistream      = null;
        ObjectInputStream      objinstream   = null;
        Object                 obj_return   = null;

        try {
            bistream = new ByteArrayInputStream(byteArray);
            objinstream = new ObjectInputStream(bistream);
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
}
