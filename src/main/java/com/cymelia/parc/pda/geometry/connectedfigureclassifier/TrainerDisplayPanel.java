/*
 * Paints the trainer's current bitmap as large as it fits inside a 15 percent border on each side,
 * keeping its aspect ratio, with the bitmap's pixel size written at the top left. Binary bitmaps
 * are drawn through a filter that makes white transparent. setBitmap only stores the bitmap, so
 * the new one appears on the next paint.
 */
package com.cymelia.parc.pda.geometry.connectedfigureclassifier;

import com.cymelia.parc.pda.geometry.Bitmap;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.ImageFilter;

import javax.swing.JPanel;

class TrainerDisplayPanel extends JPanel {
  protected Trainer2 m_trainer;
  protected Bitmap m_bitmap;

  TrainerDisplayPanel(Trainer2 trainer) {
    m_trainer = trainer;
  }

  protected void paintComponent(Graphics g) {
    super.paintComponent(g); // fill background
    // With no bitmap set, only the background is painted.
    if (m_bitmap == null) {
      return;
    }
    // draw on it
    float f_percentBorder = .15f; // 15 percent on all sides
    // At 0.15 per side, 0.7 of each panel dimension is left for the image.
    float f_percentNonBorder = 1 - 2 * f_percentBorder;
    Image img = null;
    if (m_bitmap.getImageKind() == Bitmap.sm_by_BINARY) {
      // make white transparent
      ImageFilter alphafilter = new TransparentWhiteBinary();
      img = m_bitmap.getFilteredAwtImage(alphafilter);
      // wait for the filtered image to be produced
      MediaTracker tracker = new MediaTracker(this);
      tracker.addImage(img, 0);
      try {
        // Blocks until the filtered image is produced, so drawImage gets a complete image rather
        // than a partly built one.
        tracker.waitForID(0);
      }
      catch (InterruptedException e) {
        // fall back to the unfiltered image
        img = m_bitmap.getAwtImage();
      }
    }
    else {
      img = m_bitmap.getAwtImage();
    }
    float i_bmpHeight = m_bitmap.getHeight();
    float i_bmpWidth = m_bitmap.getWidth();
    float f_bmpHeight = i_bmpHeight;
    float f_bmpWidth = i_bmpWidth;

    // maximize the image we paste in in spite of the borders
    float f_ourHeight = getHeight();
    float f_ourWidth = getWidth();
    float f_ourdispHeight = f_ourHeight * f_percentNonBorder;
    float f_ourdispWidth = f_ourWidth * f_percentNonBorder;
    int i_dispHeight, i_dispWidth;
    // The larger ratio decides which side fills the space. For a 200x100 bitmap in a 1000x1000
    // panel (700x700 usable), 100/700 is not greater than 200/700, so the width becomes 700 and
    // the height 100*(700/200) = 350.
    if (f_bmpHeight  / f_ourdispHeight > f_bmpWidth / f_ourdispWidth) {
      // use f_ourdispHeight
      i_dispHeight = (int)f_ourdispHeight;
      i_dispWidth = (int)(f_bmpWidth * (f_ourdispHeight / f_bmpHeight));
    }
    else {
      // use f_ourdispWidth
      i_dispWidth = (int)f_ourdispWidth;
      i_dispHeight = (int)(f_bmpHeight * (f_ourdispWidth / f_bmpWidth));
    }
    // Shows the bitmap's own size, not the scaled size; because the variables are floats it prints
    // as 200.0.
    g.drawString("Width = " + i_bmpWidth + " Height = " + i_bmpHeight,
                 5, g.getFont().getSize() + 2);
    g.drawImage(img, (int)(f_percentBorder * f_ourWidth),
                (int)(f_percentBorder * f_ourHeight),
                i_dispWidth,
                i_dispHeight,
                null);
  }
  
  protected void setBitmap(Bitmap bm) {
    m_bitmap = bm;
  }
  

}
