package com.cymelia.parc.pda.util;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.lang.reflect.Field;
import java.util.Vector;

/**
 * Static wrapper over the system clipboard. All state is static, and the public operations are
 * synchronized on the class. sm_b_isOwner is true only after one of our setContents calls
 * succeeds, and lostOwnership clears it.
 */
public class PPDClipboard implements ClipboardOwner
{
  protected boolean willFail(){return false;}
  public static DataFlavor sm_imageFlavor;
  public static DataFlavor sm_stringFlavor;

  public static Clipboard sm_systemClipboard;
  public static PPDClipboard sm_ppdClipboardInstance;
  public static boolean sm_b_isOwner;

  /**
   * The flavors are looked up first. While sm_imageFlavor is null, every method takes its fallback
   * path.
   */
  static
  {
    initImageFlavor();
    sm_systemClipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
    sm_ppdClipboardInstance = new PPDClipboard();
    sm_b_isOwner = false;
  }


  /**
   * True only for an image placed by another owner. Errors while querying count as false.
   */
  public static synchronized boolean systemClipboardContainsBitmap()
  {
    if (sm_imageFlavor == null) return false;
    // if I own the clipboard, then it can only contain my bitmap!
    if (sm_b_isOwner) { return false; }

    Transferable t = sm_systemClipboard.getContents(null);
    if (t == null) return false; // returns null if the clipboard is empty
    // try to read the image
    try
    {
      return t.isDataFlavorSupported(sm_imageFlavor);
    } catch (Exception e) {  return false; }
  }


  /* Returns 0 for no contents, 1 for my own image, 2 for another's image,
   4 for another's image and text, 5 for another's text only, 3 otherwise,
   and -1 on failure. */
  public static synchronized int examineSystemClipboard()
  {
    // With no image flavor available, the clipboard is reported as empty.
    if (sm_imageFlavor == null) return 0;
    Transferable t;
    // try to read the image
    try
    {
      t = sm_systemClipboard.getContents(null);
      if (t == null) { return 0; } // returns null if the clipboard is empty
      boolean b_haveImage = t.isDataFlavorSupported(sm_imageFlavor);
      if (sm_b_isOwner && b_haveImage) { return 1; }// Do I own clipboard and does it have outstanding image
      boolean b_haveString = t.isDataFlavorSupported(sm_stringFlavor);
      if (!sm_b_isOwner && b_haveImage && b_haveString){ return 4; } // I don't own clipboard and it has both image and text
      if (!sm_b_isOwner && b_haveImage){ return 2; } // Do I not own clipboard & does it have outstanding image
      // Reached when we own the clipboard but it holds no image, or another owner's contents hold
      // neither an image nor text.
      if (sm_b_isOwner || !b_haveString){ return 3; }
      return 5; // I don't own clipboard and it has only text
    } catch (Exception e) { return -1; }
  }


  /* Returns AWT Image if the system clipboard buffer contains an AWT Image or
   else returns null. */
  public static synchronized Image systemClipboardToImage()
  {
    if (sm_imageFlavor == null) return null;

    Transferable t;
    // try to read the image
    try
    {
      t = sm_systemClipboard.getContents(null);
      if (t == null) return null; // returns null if the clipboard is empty
      if (!t.isDataFlavorSupported(sm_imageFlavor)) return null;

      // A non-Image result makes the cast throw, and that exception is caught and returns null.
      Image image = (Image) t.getTransferData(sm_imageFlavor);
      return image;
    }
    catch (Exception e) { return null; }
  }





  /* Set awtimage onto system clipboard. Returns true on success */
  public static synchronized boolean imageToSystemClipboard(Image awtimage)
  {
    if (sm_imageFlavor == null) return false;

    Transferable theData = new PPDTransferable(awtimage);
    try
    {
      sm_systemClipboard.setContents(theData, sm_ppdClipboardInstance);
      // Ownership is recorded only after setContents succeeds. A failure clears it even if we
      // owned the clipboard before.
      sm_b_isOwner = true;
    }
    catch (IllegalStateException e){sm_b_isOwner = false; return false; } // unable to set new contents
    return true;
  }
  public static synchronized boolean objectsToSystemClipboard(Object[] objs)
  {
    if (sm_imageFlavor == null){
      for (int i = 0; i < objs.length; i++){
        if (objs[i] instanceof Image){
          return imageToSystemClipboard((Image)objs[i]); }
      }
      return false;
    }

    PPDTransferable theData = new PPDTransferable();
    // Images and strings become separate flavors of one transferable, and other types are logged
    // and skipped. A null element throws NullPointerException when logged.
    for (int i = 0; i < objs.length; i++){
      if (objs[i] instanceof Image) {
        theData.addFlavor(sm_imageFlavor, objs[i]); }
      else if (objs[i] instanceof String) {
        theData.addFlavor(sm_stringFlavor, objs[i]); }
      else{
        DebugOutput.println( "PPDClipbooard.objectsToSystemClipboard: Unsupported type " + objs[i].getClass().getName() ); }
    }

    try
    {
      sm_systemClipboard.setContents(theData, sm_ppdClipboardInstance);
      sm_b_isOwner = true;
    }catch (IllegalStateException e)
    {
      DebugOutput.println("Exception PPDClipboard.objectsToSystemClipboard: " + e);
      sm_b_isOwner = false; return false;
    } // unable to set new contents
    return true;
  }

  public static synchronized Vector objectsFromSystemClipboard()
  {
    if (sm_imageFlavor == null)
    {  // no support for multiple flavors here
      // Without multiple flavors, only an image can be returned. null means there was none.
      Object obj = systemClipboardToImage();
      if (obj != null){
        Vector v_return = new Vector();
        v_return.addElement(obj);
        return v_return;
      }
      return null;
    }
    // Get the system clipboard
    Transferable t = sm_systemClipboard.getContents(null);
    if (t == null) return null; // returns null if the clipboard is empty
    // Each flavor is read separately, so one failing flavor is logged and skipped. The result can
    // be an empty Vector.
    Vector v_return = new Vector();
    DataFlavor[] flavors = t.getTransferDataFlavors();
    for (int i = 0; i < flavors.length; i++){
      try{
        if (flavors[i].equals(sm_imageFlavor) ||
            flavors[i].equals(sm_stringFlavor)){
          v_return.addElement(t.getTransferData(flavors[i])); }
      } catch (Exception e){
        DebugOutput.println("Got an exception getting " + flavors[i].getMimeType() + " " + e); }
    }
    return v_return;
  }

  /** Called when another object gets ownership of the clipboard */
  public void lostOwnership(Clipboard clipboard, Transferable contents)
  {
    // Only losing the system clipboard clears the flag.
    if (clipboard == sm_systemClipboard){
      sm_b_isOwner = false; }
  }


  /**
   * The flavors are fetched through reflection so there is no direct field reference. On older
   * Java, or when the lookup fails, sm_imageFlavor is null and callers fall back.
   */
  public static void initImageFlavor()
  {
    if (Util.isJavaVersionAtLeast14()){
      try{
        Class dataFlavorClass = Class.forName("java.awt.datatransfer.DataFlavor");
        Field imflavorField = dataFlavorClass.getField("imageFlavor");
        // The argument is ignored because the field is static.
        sm_imageFlavor = (DataFlavor)imflavorField.get(dataFlavorClass);

        Field strflavorField = dataFlavorClass.getField("stringFlavor");
        sm_stringFlavor = (DataFlavor)strflavorField.get(dataFlavorClass);
      }
      catch(java.lang.ClassNotFoundException e){ sm_imageFlavor = null; DebugOutput.println("Exception PPDClipboard.initImageFlavor: " + e); }
      catch(java.lang.NoSuchFieldException e){ sm_imageFlavor = null; DebugOutput.println("Exception PPDClipboard.initImageFlavor: " + e); }
      catch(java.lang.IllegalAccessException e){ sm_imageFlavor = null; DebugOutput.println("Exception PPDClipboard.initImageFlavor: " + e); }
    }else{
      sm_imageFlavor = null;
    }
  }
  /**
   * Forces every clipboard method onto its no-flavor path.
   */
  public static void nullOutImageFlavor(){ sm_imageFlavor = null;}
}
