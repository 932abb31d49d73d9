package com.cymelia.parc.pda.tokens;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.Path;
import com.cymelia.parc.pda.gui.InvisibleOverlayTextEntry;
import com.cymelia.parc.pda.relations.MetadataLink;
import com.cymelia.parc.pda.util.ColorUtils;
import com.cymelia.parc.pda.util.DebugOutput;

import java.io.Serializable;
import java.util.Enumeration;

/**
 * <p>A bitmapobject specialized to hold text as AttributedText.</p>
 */

public class TextStringBitmapObject extends BitmapObject implements Serializable
{
  
  public AttributedText m_attrText;
  /**
   * One overlay is shared by every instance, so each font method first loads this object's text
   * into it.
   */
  public static InvisibleOverlayTextEntry m_iote;
  static final long serialVersionUID = 6180589614009063712L;
  
  public TextStringBitmapObject(Bitmap bitmap, String string)
  {
    super(bitmap);
    m_attrText = new AttributedText(string);
  }
  
  public TextStringBitmapObject(Bitmap bitmap, AttributedText attrText)
  {
    super(bitmap);
    m_attrText = attrText;
  }
  
  /**
   * Cuts along the given path and returns one TextStringBitmapObject per
   * resulting bitmap, each holding a copy of the attributed text.
   * 
   * @param cutPath
   * @return the resulting objects, or null if the bitmap cut returned null
   */
  public DList cut(Path cutPath)
  {
    //create a list of bitmaps that result from cutting the original
    DList bitmap_list = m_bitmap.cut(cutPath);
    if (bitmap_list == null)
    {
      return null;
    }
    
    //create the list of bitmaps to be returned
    DList bo_list = new DList();
    
    //if the cut left our bitmap unchanged
    if ((bitmap_list.size() == 1) && (bitmap_list.at(0) == m_bitmap))
    {
      bo_list.add(this);
      return bo_list;
    }
    
    //if the cut turned our m_bitmap into a DList of one or more m_bitmaps
    //then  iterate over the returned m_bitmaps and put them 
    //in the returned bitmap object list
    
    for (Enumeration iterator = bitmap_list.elements(); 
         iterator.hasMoreElements(); )
    {
      Bitmap split_off_bitmap = (Bitmap) iterator.nextElement();
      
      // Each piece gets its own clone, so the pieces never share one AttributedText.
      AttributedText attrText_clone = (AttributedText) m_attrText.clone();
      TextStringBitmapObject split_off_tsbo = 
                            new TextStringBitmapObject(split_off_bitmap, attrText_clone); 
      
      bo_list.add(split_off_tsbo);
    }
    
    return bo_list;
  }

  /**
   * The bbox and location are resynced before the null check, so this runs even when the cut
   * returns null. cut(Path) does not do this.
   */
  public DList cut(Bitmap bm_cutMask)
  {
    //create a list of bitmaps that result from cutting the original
    DList bitmap_list = m_bitmap.cut(bm_cutMask);
    syncBBoxAndLoc();
    if (bitmap_list == null)
    {
      return null;
    }
    
    //create the list of bitmaps to be returned
    DList bo_list = new DList();
    
    //if the cut left our bitmap unchanged
    if ((bitmap_list.size() == 1) && (bitmap_list.at(0) == m_bitmap))
    {
      bo_list.add(this);
      return bo_list;
    }
    
    //if the cut turned our m_bitmap into a DList of one or more m_bitmaps
    //then  iterate over the returned m_bitmaps and put them 
    //in the returned bitmap object list

    for (Enumeration iterator = bitmap_list.elements(); 
         iterator.hasMoreElements(); )
    {
      Bitmap split_off_bitmap = (Bitmap) iterator.nextElement();
      
      // Each piece gets its own clone, so editing the text of one piece never changes another.
      AttributedText attrText_clone = (AttributedText) m_attrText.clone();
      TextStringBitmapObject split_off_tsbo = 
                            new TextStringBitmapObject(split_off_bitmap, attrText_clone); 
      
      bo_list.add(split_off_tsbo);
    }
    
    return bo_list;
  }
  
  /**
   * The copy gets a new bitmap and text. Of the relations, only text tag and hyperlink metadata
   * are carried over, each as a new MetadataObject linked to the clone.
   */
  public Object clone()
  {
    Bitmap bitmap_copy = m_bitmap.copy();
    String metadata_text = null;
    
    
    AttributedText attrText_copy = (AttributedText) m_attrText.clone();
    
    TextStringBitmapObject my_clone = 
      new TextStringBitmapObject(bitmap_copy, attrText_copy);
    
    metadata_text = MetadataObject.getTextTagString(this);
    if (metadata_text != null)
    {
      MetadataObject new_mdo = 
        new MetadataObject(0, metadata_text);
      MetadataLink mdl = new MetadataLink(my_clone, new_mdo);
      my_clone.addRelation(mdl);
    }
    
    metadata_text = MetadataObject.getHyperlinkTextString(this);
    if (metadata_text != null)
    {
      MetadataObject new_mdo = 
        new MetadataObject(1, metadata_text);
      MetadataLink mdl = new MetadataLink(my_clone, new_mdo);
      my_clone.addRelation(mdl);
    }
    
    return my_clone;
  }
  
  public AttributedText getAttributedText()
  {
    return m_attrText;
  }
  
  /**
   * <p>This method sets both AttributedText and Bitmap of the bitmapobject
   * and resets all the cached properties that are related to the bitmap; also
   * the AttributedText is set to be something new, which of course is why it's 
   * important to reset all the cached info!</p>
   * 
   * @param bitmap
   * @param attrText
   */
  public void setBitmapAndText(Bitmap bitmap, AttributedText attrText)
  {
    //reset text
    m_attrText = attrText;
    
    //reset bitmap
    m_bitmap = bitmap;
    // This must run after m_bitmap is assigned, since the bbox and pose are derived from the new
    // bitmap.
    setBBoxAndPose(); //cache bbox and pose again
    
    //reset bitmap related cached info
    m_outer_curve_array = null;
    m_perimeter_approximation = null;
    m_convex_hull = null;
    m_fg_vr_list = null;
    m_bg_vr_list = null;
    m_vrs_linked_objects = null;
    m_spine_length_sum = 0;
    m_internal_vrs_list = null;
    m_external_vrs_list = null;
    m_top_level_supported_cluster = null;
    m_complete_vrs_sndist_histogram = null;
    m_normalized_complete_vrs_sndist_histogram = null;
  }
  
  /**
   * Sets the bitmap only; the AttributedText is left unchanged.
   * 
   * @param bitmap 
   */
  public void setBitmap(Bitmap bitmap)
  {
    m_bitmap = bitmap;
    
    // This must run after m_bitmap is assigned.
    setBBoxAndPose(); //cache bbox and pose again
    
    //reset bitmap related cached info
    m_outer_curve_array = null;
    m_perimeter_approximation = null;
    m_convex_hull = null;
    m_fg_vr_list = null;
    m_bg_vr_list = null;
    m_vrs_linked_objects = null;
    m_spine_length_sum = 0;
    m_internal_vrs_list = null;
    m_external_vrs_list = null;
    m_top_level_supported_cluster = null;
    m_complete_vrs_sndist_histogram = null;
    m_normalized_complete_vrs_sndist_histogram = null;
  }
  public static void setInvisibleOverlayTextEntry(InvisibleOverlayTextEntry iote)
  {
    m_iote = iote;
  } 
  public void setFontProperties(String str_font_family, int i_font_size, String str_font_color)
  { 
    // First, check whether the InvisibleOverlayTextEntry is already created (if not, do nothing)
    // Then, set the font family, size and color of the text in the invisibleoverlaytextentry,
    // and get the new bitmap image, and draw it instead of the old textstringbitmapobject
    if (m_iote == null)
    {
      DebugOutput.println("problem in changeFontFamily: InvisibleOverlayTextEntry m_iote is null");
      return;
    }
    // make a default styled document of the attributed text so that we know
    // what is in the document...
    m_iote.setStyledDocument(m_iote.makeDefaultStyledDocument(getAttributedText()));
    
    // Only the rendered bitmap changes here. The defaults held in m_attrText stay as they were.
    m_iote.adjustFontFamilyOfExistingText(str_font_family);
    m_iote.adjustFontSizeOfExistingText(i_font_size); 
    m_iote.adjustFontColorOfExistingText(ColorUtils.stringColorToColor(str_font_color)); 
    
    Bitmap new_bitmap = m_iote.getBitmap();
    // The new bitmap takes the old position, so the text stays in place when it is re-rendered.
    new_bitmap.setX(m_bitmap.getX());
    new_bitmap.setY(m_bitmap.getY());
    this.setBitmap(new_bitmap);
  } 
  public void changeFontFamily(String str_font_family)
  {
    // First, check whether the InvisibleOverlayTextEntry is already created (if not, do nothing)
    // Then, set the font family of the text in the invisibleoverlaytextentry, and get the new 
    // bitmap image, and draw it instead of the old textstringbitmapobject
    if (m_iote == null)
    {
      DebugOutput.println("problem in changeFontFamily: InvisibleOverlayTextEntry m_iote is null");
      return;
    }
    // make a default styled document of the attributed text so that we know
    // what is in the document...
    m_iote.setStyledDocument(m_iote.makeDefaultStyledDocument(getAttributedText()));
    
    // All three properties are reapplied to the rebuilt document. Family comes from the argument
    // and the others come from the stored defaults.
    m_iote.adjustFontFamilyOfExistingText(str_font_family);
    m_attrText.setDefaultFontFamily(str_font_family);
    m_iote.adjustFontSizeOfExistingText(m_attrText.getDefaultFontSize()); 
    m_iote.adjustFontColorOfExistingText(m_attrText.getDefaultFontColor()); 
    
    Bitmap new_bitmap = m_iote.getBitmap();
    new_bitmap.setX(m_bitmap.getX());
    new_bitmap.setY(m_bitmap.getY());
    this.setBitmap(new_bitmap);
  } 
  public void changeFontSize(int i_font_size)
  {
    // First, check whether the InvisibleOverlayTextEntry is already created (if not, do nothing)
    // Then, set the font size of the text in the invisibleoverlaytextentry, and get the new 
    // bitmap image, and draw it instead of the old textstringbitmapobject
    if (m_iote == null)
    {
      DebugOutput.println("problem in changeFontSize: InvisibleOverlayTextEntry iote is null");
      return;
    }
    // make a default styled document of the attributed text so that we know
    // what is in the document...
    m_iote.setStyledDocument(m_iote.makeDefaultStyledDocument(getAttributedText()));
    
    // Family and color come from the stored defaults. Only the size comes from the argument, and
    // it is stored as the new default.
    m_iote.adjustFontFamilyOfExistingText(m_attrText.getDefaultFontFamily());
    m_iote.adjustFontSizeOfExistingText(i_font_size);
    m_attrText.setDefaultFontSize(i_font_size); 
    m_iote.adjustFontColorOfExistingText(m_attrText.getDefaultFontColor()); 
    
    Bitmap new_bitmap = m_iote.getBitmap();
    new_bitmap.setX(m_bitmap.getX());
    new_bitmap.setY(m_bitmap.getY());
    this.setBitmap(new_bitmap);
  } 
  public void changeFontColor(String str_font_color)
  {
    // First, check whether the InvisibleOverlayTextEntry is already created (if not, do nothing)
    // Then, set the font color of the text in the invisibleoverlaytextentry, and get the new 
    // bitmap image, and draw it instead of the old textstringbitmapobject
    if (m_iote == null)
    {
      DebugOutput.println("problem in changeFontColor: InvisibleOverlayTextEntry iote is null");
      return;
    }
    // make a default styled document of the attributed text so that we know
    // what is in the document...
    m_iote.setStyledDocument(m_iote.makeDefaultStyledDocument(getAttributedText()));
    
    m_iote.adjustFontFamilyOfExistingText(m_attrText.getDefaultFontFamily());
    m_iote.adjustFontSizeOfExistingText(m_attrText.getDefaultFontSize());
    m_iote.adjustFontColorOfExistingText(ColorUtils.stringColorToColor(str_font_color)); 
    // The color is stored as an RGB int, so the string is converted a second time.
    m_attrText.setDefaultFontColor(ColorUtils.stringColorToColor(str_font_color).getRGB());
    
    Bitmap new_bitmap = m_iote.getBitmap();
    new_bitmap.setX(m_bitmap.getX());
    new_bitmap.setY(m_bitmap.getY());
    this.setBitmap(new_bitmap);
  } 
}
