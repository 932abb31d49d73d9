/*
 * Draws one image scaled through an affine display transform, sets its preferred size to the
 * scaled image, and refits the transform whenever the component is resized or shown. setImage must
 * come before any sizing because the scale is computed from m_imageDimension. Every path that
 * changes m_displayTransform clears m_inverseDisplayTransform, which getInverseDisplayTransform
 * rebuilds lazily.
 */
package com.lanbetix.pda.swingUtils;

import com.lanbetix.pda.imageUtils.ImageUtils;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.swing.JComponent;

/*
 * ImagePane.java An image pane component, is a GUI component that renders an image without cropping. It does the best
 * it can to display the image.
 */
public class ImagePane extends JComponent implements ComponentListener, IComponentWithTransform {
   private static final long serialVersionUID = 3581615152383468341L;
   protected BufferedImage m_img;

   protected AffineTransform m_displayTransform;
   protected AffineTransform m_inverseDisplayTransform;
   protected Dimension m_imageDimension;

   public static Dimension MAX_STARTING_DIMENSION = new Dimension(800, 800);

   public ImagePane(Image img) {
      this(img, null);
   }

   public ImagePane(Image img, AffineTransform t) {
      // The image is set first so m_imageDimension exists for the sizing below; the last step then
      // replaces the scale set by sizing with t, or with the identity when t is null.
      setImage(img);
      addComponentListener(this);

      setComponentSize(MAX_STARTING_DIMENSION);

      setDisplayTransform(t);
   }

   public void setImage(Image img) {
      m_img = ImageUtils.getNativeOnscreenImage(img);
      m_imageDimension = new Dimension(m_img.getWidth(), m_img.getHeight());
      setComponentSize(null);
   }

   public void setComponentSize(Dimension d) {
      if (d == null) {
         d = getSize();
      }
      double scale = SwingUtils.computeScale(m_imageDimension, d);
      setDisplayScale(scale);
      // The preferred size is the scaled image size, truncated to whole pixels: scale 0.5 on a
      // 1000x600 image gives 500x300.
      super.setPreferredSize(new Dimension((int)(scale * m_imageDimension.width),
                                           (int)(scale * m_imageDimension.height)));
   }

   @Override
   public void paintComponent(Graphics g) {
      Graphics2D g2d = (Graphics2D)g;

      // Concatenates onto the graphics' current transform, so the image is drawn in component
      // coordinates mapped through the display transform.
      g2d.transform(m_displayTransform);
      // this should work for now -- will need to be changed to work in a container with scrollpane and other stuff
      // At this point the g2d transform should
      // be the same as the component transform
      g2d.drawImage(m_img, null, 0, 0);
      g2d.dispose();
   }

   public void setDisplayScale(double scale) {
      setDisplayTransform(AffineTransform.getScaleInstance(scale, scale));
   }

   public void setDisplayTransform(AffineTransform tx) {
      if (tx == null) {
         tx = new AffineTransform();
      }
      // Cloned so later changes to the caller's transform do not move the display; the cached
      // inverse is dropped and rebuilt on demand.
      m_displayTransform = (AffineTransform)tx.clone();
      m_inverseDisplayTransform = null;
   }

   /**
    * Transform from current display rectangle to target rectangle.
    * 
    * @return applied transform;
    */
   public AffineTransform fitDisplay(Rectangle current_rect, Rectangle target_rect) {
      // Without a given current rectangle, uses the bounds of the whole image under the present
      // transform.
      if (isVisible() && current_rect == null) {
         current_rect = m_displayTransform.createTransformedShape(new Rectangle(0, 0, m_imageDimension.width,
                                                                             m_imageDimension.height)).getBounds();
      }
      if (target_rect == null) {
         Dimension current_size = getSize();
         target_rect = new Rectangle(0, 0, current_size.width, current_size.height);
      }
      m_inverseDisplayTransform = null;
      AffineTransform tx = SwingUtils.computeTransform(current_rect, target_rect);
      if (m_displayTransform != null) {
         // The fit is applied after the existing transform: points pass through the old transform
         // first, then through tx.
         tx.concatenate(m_displayTransform);
      }
      m_displayTransform = tx;
      return m_displayTransform;
   }

   protected void setDisplayScale(Dimension target_dimension) {
      double scale = SwingUtils.computeScale(m_imageDimension, target_dimension);
      setDisplayScale(scale);
   }

   @Override
   public void componentHidden(ComponentEvent a_e) {
   }

   @Override
   public void componentMoved(ComponentEvent a_e) {
   }

   @Override
   public void componentResized(ComponentEvent e) {
      Dimension d = getSize();
      // Refits the image bounds to the full new size on every resize.
      fitDisplay(null, new Rectangle(0, 0, d.width, d.height));
   }

   @Override
   public void componentShown(ComponentEvent a_e) {
      Dimension d = getSize();
      fitDisplay(null, new Rectangle(0, 0, d.width, d.height));
   }

   @Override
   public AffineTransform getDisplayTransform() {
      return m_displayTransform;
   }

   @Override
   public AffineTransform getInverseDisplayTransform() throws NoninvertibleTransformException {
      // Computed once per transform; throws NoninvertibleTransformException when the transform
      // collapses, for example with a scale of zero.
      if (m_inverseDisplayTransform == null) {
         m_inverseDisplayTransform = m_displayTransform.createInverse();
      }
      return m_inverseDisplayTransform;
   }

   public static void main(String[] args) throws IOException {
      BufferedImage bimg = ImageUtils.sampleGrayImage();
      ImagePane pane = new ImagePane(bimg);
      SwingUtils.showComponentInFrame(pane);
   }

}
