package com.cymelia.parc.pda.applications.obfuscation;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.AlphaColorImage2;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.ConnectedFigure2;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.util.Pauser;

import java.awt.Color;
import java.util.Enumeration;
import java.util.Random;

import jigl.image.BinaryImage;
import jigl.image.Image;

/**
 * Hides figures in a bitmap by replacing each one's pixels with a scrambled or randomized
 * rearrangement of the same pixels at the same place.
 */
public class ImageObfuscator {
  
  public static int ms_max_cf2_width        = 120;
  public static int ms_max_cf2_height       = 60;
  
  public static int SCRAMBLE  = 1;
  public static int RANDOMIZE = 2;
  
  public static int ms_obfuscation_method   = SCRAMBLE;
  
  
  /**
   * Any value other than SCRAMBLE selects RANDOMIZE.
   */
  public static void setObfuscationMethod(int val)
  {
    if( val==SCRAMBLE )
    {
      ms_obfuscation_method = SCRAMBLE;
    }
    else
    {
      ms_obfuscation_method = RANDOMIZE;
    }
  }
  
  
  public static void obfuscateBitmapRegion(Bitmap bitmap, BoundingBox bbox )
  {
    // Readout the bitmap region
    DList cut_result = bitmap.cut(bbox);
    Bitmap bitmap_clip = (Bitmap)cut_result.at(0);
    
    // We now proceed to obfuscation on the free-standing bitmap
    obfuscateBitmap(bitmap_clip);
    
    // Overlay the obfuscated bitmap onto the source bitmap
    bitmap.overlayBitmap(bitmap_clip);
  }

  
  
  /**
   * The carve reads the figure from bitmap, so it must run before the figure is painted white, or
   * the carved copy would hold only white.
   */
  public static void obfuscateBitmap(Bitmap bitmap)
  {
    Bitmap bitmap_th = bitmap.thresholdBitmap();
    
    // Compute the connected figures of the sub-bitmap
    DList cf2s = ConnectedFigure2.readoutFiguresContoursOnlyAsDList(bitmap_th, ConnectedFigure2.m_default_connectivity);

    DList[] cf2s_filtered_ret = BoundingBox.filterIBBoxesBySizeTolAND(cf2s, 4.0f,ms_max_cf2_width, 4.0f, ms_max_cf2_height );
    DList cf2sf = cf2s_filtered_ret[0];
    
    // Enumerate over the detected figures
    Enumeration e = cf2sf.elements();
    while( e.hasMoreElements() )
    {
      // Retrieve the detected figures in sequence
      ConnectedFigure2 cf2 = (ConnectedFigure2)e.nextElement();
      
      // Readout the bitmap (i.e. the image surrounded by a transparent border)
      Bitmap cf2_bitmap = cf2.getBitmap();
      
      // Isolate the target cf2 from other overlapping ones 
      Bitmap carved_bitmap = cf2_bitmap.carveSourceBitmapRegionFromMeBinary(bitmap);
            
      // Paint the figure's pixels white so that it is no more visible.
      bitmap.writePixelsInMask(cf2_bitmap, Color.white); 
      
      Bitmap  carved_bitmap_scrambled;

      // The method is read once per figure, so changing it mid-loop affects the remaining figures.
      if(ms_obfuscation_method ==SCRAMBLE )
      {
        carved_bitmap_scrambled = scrambleCF2(carved_bitmap);
      }
      else
      {
        carved_bitmap_scrambled = randomizeCF2(carved_bitmap);
      }

      
      // Add the figure back into the blank area where the detected figure was
      bitmap.overlayBitmap(carved_bitmap_scrambled);
      
    }

  }

  public static void obfuscateBitmap2(Bitmap bitmap)
  {
    Bitmap bitmap_th = bitmap.thresholdBitmap();    
    
    // Compute the connected figures of the sub-bitmap
    DList cf2s = ConnectedFigure2.readoutFiguresContoursOnlyAsDList(bitmap_th, ConnectedFigure2.m_default_connectivity);

    DList[] cf2s_filtered_ret = BoundingBox.filterIBBoxesBySizeTolAND(cf2s, 4.0f,ms_max_cf2_width, 4.0f, ms_max_cf2_height );
    DList cf2sf = cf2s_filtered_ret[0];
    
    // Enumerate over the detected figures
    Enumeration e = cf2sf.elements();
    while( e.hasMoreElements() )
    {
      // Retrieve the detected figures in sequence
      ConnectedFigure2 cf2 = (ConnectedFigure2)e.nextElement();
      
      // Readout the bitmap (i.e. the image surrounded by a transparent border)
      Bitmap cf2_bitmap = cf2.getBitmap();
      
      // Isolate the target cf2 from other overlapping ones 
      Bitmap carved_bitmap = cf2_bitmap.carveSourceBitmapRegionFromMeBinary(bitmap);
            
      // Paint the figure's pixels white so that it is no more visible.
      bitmap.writePixelsInMask(cf2_bitmap, Color.white); 
      
      Bitmap  carved_bitmap_scrambled;

      if(ms_obfuscation_method ==SCRAMBLE )
      {
        carved_bitmap_scrambled = scrambleCF2(carved_bitmap);
      }
      else
      {
        carved_bitmap_scrambled = randomizeCF2(carved_bitmap);
      }

      
      // Add the figure back into the blank area where the detected figure was
      bitmap.overlayBitmap(carved_bitmap_scrambled);
      
    }

  }
  
  
  /**
   * The result keeps the input's X and Y so the overlay lands where the figure was.
   */
  public static Bitmap scrambleCF2(Bitmap bitmap)
  {
    Image scrambled_jigl_image=null;
    Image jigl_image = bitmap.getJiglImage();
    if( jigl_image instanceof AlphaColorImage2 )
    {
      scrambled_jigl_image = scramblePixels((AlphaColorImage2)jigl_image);
    }
    else if( jigl_image instanceof BinaryImage )    
    {
      scrambled_jigl_image = scramblePixels((BinaryImage)jigl_image);
    }
    Bitmap scrambled_bitmap = new Bitmap(scrambled_jigl_image, bitmap.getX(),bitmap.getY());
    
    return scrambled_bitmap;
    
  }

  
  
  
  public static Bitmap randomizeCF2(Bitmap bitmap)
  {
    Image scrambled_jigl_image=null;
    Image jigl_image = bitmap.getJiglImage();
    if( jigl_image instanceof AlphaColorImage2 )
    {
      scrambled_jigl_image = randomizePixels((AlphaColorImage2)jigl_image);
    }
    else if( jigl_image instanceof BinaryImage )    
    {
      scrambled_jigl_image = randomizePixels((BinaryImage)jigl_image);
    }
    Bitmap scrambled_bitmap = new Bitmap(scrambled_jigl_image, bitmap.getX(),bitmap.getY());
    
    return scrambled_bitmap;
    
  }


  

  /**
   * @brief Return a transformed alpha image
   * where pixels of the input image are moved around between the
   * quadrants of the picture.
   */
  static public AlphaColorImage2 scramblePixels(AlphaColorImage2 aci2)
  {
    
    Random        rnd = new Random();
    
    final int     w = aci2.getWidth();
    final int     h = aci2.getHeight();        
    
    AlphaColorImage2 scrambled_aci2 = new AlphaColorImage2(w,h);
    
    int x1,y1,x2,y2;
    int argb1, argb2;
    
    // With w or h below 2, wm or hm is 0, no cycle runs and the fresh empty image is returned.
    int wm = w/2;
    int hm = h/2;        
    for( int dy=0; dy<hm; dy++ )
    for( int dx=0; dx<wm; dx++ )
    {
      // Each pass moves four pixels around a cycle: for w=h=4 and dx=dy=1, (1,1) goes to (2,3),
      // (2,3) to (3,1), (3,1) to (1,3), and (1,3) back to (1,1).
      x1 = dx;y1 = dy;
      argb1 = aci2.get(x1,y1);
      // Since dx<wm and dy<hm, the clamps never bind: hm+dy is at most 2*hm-1, which is at most
      // h-1, and hm-dy is at least 1.
      x2=w-1-dx;y2=     Fmath.min(hm+dy, h-1);
      argb2 = aci2.get(x2,y2);
      scrambled_aci2.set(x2,y2,argb1);
      x1=x2;y1=y2;
      argb1 = argb2;
      x2= Fmath.min(wm+dx, w-1);y2= Fmath.max(hm-dy, 0);
      argb2 = aci2.get(x2,y2);
      scrambled_aci2.set(x2,y2,argb1);
      x1=x2;y1=y2;
      argb1 = argb2;
      x2= Fmath.max(wm-dx,0);y2= Fmath.min(hm+dy, h-1);
      argb2 = aci2.get(x2,y2);
      scrambled_aci2.set(x2,y2,argb1);
      x1=x2;y1=y2;
      argb1 = argb2;
      x2= dx;y2=dy;
      argb2 = aci2.get(x2,y2);
      // This closes the cycle by writing the last value read into the starting pixel.
      scrambled_aci2.set(x2,y2,argb1);
      
      
    }
    
        
    return scrambled_aci2;
  } 
  
  
  
  
  /**
   * @brief Return a transformed binary image
   * where pixels of the input image are moved around between the
   * quadrants of the picture.
   */
  static public BinaryImage scramblePixels(BinaryImage bi)
  {
    
    Random        rnd = new Random();
    
    final int     w = bi.getWidth();
    final int     h = bi.getHeight();        
    
    BinaryImage scrambled_bi = new BinaryImage(w,h);
    
    int x1,y1,x2,y2;
    byte argb1, argb2;
    
    // This is the same four-pixel cycle as the alpha version, applied to binary values.
    int wm = w/2;
    int hm = h/2;        
    for( int dy=0; dy<hm; dy++ )
    for( int dx=0; dx<wm; dx++ )
    {
      x1 = dx;y1 = dy;
      argb1 = bi.get(x1,y1);
      x2=w-1-dx;y2=     Fmath.min(hm+dy, h-1);
      argb2 = bi.get(x2,y2);
      scrambled_bi.set(x2,y2,argb1);
      x1=x2;y1=y2;
      argb1 = argb2;
      x2= Fmath.min(wm+dx, w-1);y2= Fmath.max(hm-dy, 0);
      argb2 = bi.get(x2,y2);
      scrambled_bi.set(x2,y2,argb1);
      x1=x2;y1=y2;
      argb1 = argb2;
      x2= Fmath.max(wm-dx,0);y2= Fmath.min(hm+dy, h-1);
      argb2 = bi.get(x2,y2);
      scrambled_bi.set(x2,y2,argb1);
      x1=x2;y1=y2;
      argb1 = argb2;
      x2= dx;y2=dy;
      argb2 = bi.get(x2,y2);
      scrambled_bi.set(x2,y2,argb1);
      
      
    }
    
        
    return scrambled_bi;
  } 
  
  
  
  /**
   * @brief Return a pixel randomized alpha image
   * where each non-white pixel of the input image is moved to a
   * random free position of the output image.
   * @param aci2 The input image with an alpha channel 
   * @return The output alpha image.
   */
  static public AlphaColorImage2 randomizePixels(AlphaColorImage2 aci2)
  {
    
    // Pixels are taken in row order, so later ones find fewer free positions.
    Random        rnd = new Random();
    
    final int     w = aci2.getWidth();
    final int     h = aci2.getHeight();        
    
    AlphaColorImage2 scrambled_aci2 = new AlphaColorImage2(w,h);
    
    for( int y=0; y<h; y++ )
    for( int x=0; x<w; x++ )
    {
      int argb = aci2.get(x,y);
      // Opaque white is background and is not moved.
      if( argb==0xffffffff ) continue;
      boolean ok=false;
      int count=0;
      // The search gives up after w*h random tries, e.g. 100 for 10x10; a pixel that finds no free
      // slot in that time is dropped.
      while( !ok && count++<w*h )
      {
        int sx = rnd.nextInt(w);
        int sy = rnd.nextInt(h);
        int scr_argb = scrambled_aci2.get(sx,sy);
        // A position counts as free while it still holds the background value skipped on input.
        if( scr_argb == 0xffffffff )
        {
          scrambled_aci2.set(sx,sy,argb);
          ok = true;
        }
      }
    }
    
    
    return scrambled_aci2;
  } 

  

  /**
   * @brief Return a pixel randomized binary image
   * where each set pixel of the input image is moved to a
   * random free position of the output image.
   * @param bi The input binary image 
   * @return The output binary image.
   */
  static public BinaryImage randomizePixels(BinaryImage bi)
  {
    
    Random        rnd = new Random();
    Pauser pauser = new Pauser();
    
    final int     w = bi.getWidth();
    final int     h = bi.getHeight();        
    
    BinaryImage scrambled_bi = new BinaryImage(w,h);
    
    for( int y=0; y<h; y++ )
    for( int x=0; x<w; x++ )
    {
      byte val = bi.get(x,y);
      if( val==0x0 ) continue; // no blank pixels
      boolean ok=false;
      int count=0;
      // As in the alpha version, at most w*h random tries are made, and a pixel with no free slot
      // found is dropped.
      while( !ok && count++<w*h )
      {
        int sx = rnd.nextInt(w);
        int sy = rnd.nextInt(h);
        byte scr_val = scrambled_bi.get(sx,sy);
        if( scr_val==0x0 ) 
        {
          scrambled_bi.set(sx,sy,val);
          ok = true;
          break;
        }
      }
      if( !ok )
      {
        int bp=3;
      }
    }
    
    
    return scrambled_bi;
  } 
  
}
