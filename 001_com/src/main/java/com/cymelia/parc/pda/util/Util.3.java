package com.cymelia.parc.pda.util;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.ppd.PPDRoot;

import java.awt.Color;
import java.awt.Frame;
import java.io.File;
import java.io.FileFilter;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Static helpers for filtering collections by class name, merging sets,
 * formatting numbers and strings, and setting up static tables and constants.
 */
public abstract class Util { 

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

        // existing_set_for_tt is non-null after this loop only when the break was taken. Only the
        // set of the first element found in the mapping is extended.
        existing_set_for_tt = object_set_mapping.get (tt);
        if (existing_set_for_tt!=null){
          //-- Found a set of related objects.  Add all objects of the
          //-- current collection to this existing set.

          existing_set_for_tt.addAll (ct);

          //-- Now go through all the objects in CT and make them hash to
          //-- this set.

          for (Iterator<T> t_iterator2 = ct.iterator ();  t_iterator2.hasNext ();){
            T tt2 = t_iterator2.next ();

            // Every element of ct is pointed at this set, so later collections that share any of
            // them join the same set.
            object_set_mapping.put (tt2, existing_set_for_tt);
          }

          //-- Done!
          break;
        }
      }
      // An empty collection also reaches this branch and adds an empty set to the result.
      if (existing_set_for_tt==null){
        //-- Did *not* find an existing set for any of the objects in this
        //-- CT.  Make a new set for them and that's all.

        HashSet<T> ht = new HashSet<T> (ct);
        // The result holds only sets created here. Sets extended later are the same objects, so
        // they are already in it.
        hht_consolidated.add (ht);

        for (Iterator<T> t_iterator2 = ct.iterator ();  t_iterator2.hasNext ();){
          T tt2 = t_iterator2.next ();

          object_set_mapping.put (tt2, ht);
        }
      }
    }

    return (hht_consolidated);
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

  public static int ms_pdf_render_buffered_image_type = 1;
  public static int ms_pdf_render_dpi = 300;

  public static int ms_rename_count = 0;

  public static boolean ms_renaming_many_files = false;

  public static int ms_renaming_many_files_every_n = 100;

  public static String ms_acs_extension_list[] = {
    ".tif", ".ocr", ".otp"
  };


  public static String m_tab_test_string = "one two  three   four\tfive\t\tsix \tseven\t eight \t\t   \tnine";

}
