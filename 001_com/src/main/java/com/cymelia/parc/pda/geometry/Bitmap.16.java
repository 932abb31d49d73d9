package com.cymelia.parc.pda.geometry;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.tokens.ICutCopy;
import com.cymelia.parc.pda.util.DebugOutput;

import java.awt.AWTException;
import java.awt.Color;
import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;

import jigl.image.BinaryImage;

public class Bitmap extends GeometryDataObject implements IBoundingBox, ICutCopy, IStretch {

    /** the format of the bitmap data **/
    public byte m_by_imageFormat = -1;
    /** the depth of the stored image **/
    public byte m_by_imageDepth = -1;
    /** the bounding box of this bitmap */
    protected BoundingBox m_bbox = new BoundingBox();
    /**
     * some bitmaps, like the one returned by union, don't need to have their non occupied pixels set to
     * transparent or white. This flag is set to true for those bitmaps.
     */
    public boolean m_b_backgroundTransparent = false;

    /**
     * returns a bitmap covering the union of the bounding boxes of the given bitmaps, with all of them overlaid
     * on it, or null if there are none.
     */
    public static Bitmap union(Iterable<Bitmap> bitmaps) {
        Bitmap b_return = null;// we need to loop twice on the various
        // bitmaps:
        Bitmap first_bitmap = null;
        // first we calculate the final depth and bbox
        BoundingBox unionBox = null;
        byte by_depth = 0;

        // the depth stays binary unless at least one element is of
        // another depth; depth 2 wins over all others
        Iterator<Bitmap> iterator = bitmaps.iterator();
        if (iterator.hasNext()) {
            Bitmap bitmap = iterator.next();
            unionBox = new BoundingBox(bitmap.m_bbox);
            first_bitmap = bitmap;
        }
        // An empty iterable returns null rather than an empty bitmap.
        if (unionBox == null) {
            return null;
        }

        // Bitmaps are walked here, then walked again to overlay them, so the Iterable must give
        // the same elements on every pass. Depth 2 is never replaced once seen. Otherwise the
        // depth of the latest bitmap with depth 1 or 3 is kept, and 0 stays only if every bitmap
        // is binary.
        for (Bitmap bmap : bitmaps) {
            switch (bmap.getImageDepth()) {
                case 1:
                    if (by_depth != 2) {
                        by_depth = 1;
                    }
                    break;
                case 2:
                    by_depth = 2;
                    break;
                case 3:
                    if (by_depth != 2) {
                        by_depth = 3;
                    }
                    break;
            }
            // The union box is widened in place to cover each bitmap's box. The first bitmap's box
            // is already in it, so seeing it again adds nothing.
            Geometry.union(unionBox, unionBox, bmap.m_bbox);
        }
        // then we can create the final bitmap
        b_return =
            Bitmap.makeBlankBitmapForUnion(by_depth, first_bitmap.getBackgroundThresholdType(), unionBox);
        // then we overlay all the bitmaps in the proper order
        for (Bitmap bmap : bitmaps) {
            // Bitmaps are laid down in iteration order, so where set pixels collide, later ones
            // win.
            b_return.overlayBitmap(bmap);
        }
        // we added transparent things to another transparent thing, so the
        // result will be transparent
        b_return.m_b_backgroundTransparent = true;
        return b_return;
    }

    /**
     * overlays every bitmap in the bitmap_list onto this bitmap, as done by overlayBitmap(Bitmap).
     */
    public void overlayBitmaps(DList bitmap_list) {
        for (Enumeration<Bitmap> iterator = bitmap_list.elements(); iterator.hasMoreElements();) {
            overlayBitmap(iterator.nextElement());
        }
    }

    /**
     * generic variant, so callers need not cast their elements to Bitmap.
     */
    public <T extends Bitmap> void overlayBitmaps(Iterable<T> bms) {
        for (T bm : bms) {
            overlayBitmap(bm);
        }
    }

    /**
     * overlays that bitmap on this bitmap. Here we use as coordinate for abitmap the bounding box up left pixel of
     * the two bitmaps
     */
    public void overlayBitmap(Bitmap abitmap) {
        // compute the x and y coordinates of bitmap relative to this
        overlayBitmap(abitmap, (int) Fmath.round(abitmap.getBoundingBoxUpperLeftX() - getBoundingBoxUpperLeftX()),
            (int) Fmath.round(abitmap.getBoundingBoxUpperLeftY() - getBoundingBoxUpperLeftY()));
    }

    /**
     * overlays the set pixels of that bitmap on this bitmap.
     * 
     * @param abitmap
     *            the bitmap to overlay.
     * @param i_xOffset
     *            x offset of the other bitmap relative to this one.
     * @param i_yOffset
     *            y offset of the other bitmap relative to this one.
     */
    public void overlayBitmap(Bitmap abitmap, int i_xOffset, int i_yOffset) {
        int i_y, i_x; // iteration variables
        int i_ourwidth = this.getWidth();
        int i_ourheight = this.getHeight();
        int i_otherwidth = abitmap.getWidth();
        int i_otherheight = abitmap.getHeight();

        // local variables for containing the common intersection bbox
        int i_xuleft = Fmath.max(0, (i_xOffset)); // this remains >=0 by definition
        int i_xlright = Fmath.min(i_ourwidth, (i_xOffset + i_otherwidth)); // this bounds the intersection to this
        // image if needed
        int i_yuleft = Fmath.max(0, i_yOffset); // this remains >=0 by definition

        int i_ylright = Fmath.min(i_ourheight, (i_yOffset + i_otherheight)); // this bounds the intersection to
        // this image if needed
        // now we check if this intersection is non null width or height
        if (((i_xlright - i_xuleft) < 0) || ((i_ylright - i_yuleft) < 0)) {
            return;
        }// if no intersection (most common)
        // now we know we have a proper intersection we can do the copy-
        // overlay

        switch (m_by_imageDepth) { // according to this type:
            // The cases follow our depth: 0 binary, 1 grey, 2 alpha colour, 3 alpha grey. Any
            // other depth falls through the switch with no change.
            case 0: { // binary image on binary image
                // A binary bitmap takes only binary overlays, and any other depth throws before
                // anything is written.
                if (abitmap.getImageDepth() != 0) {
                    throw new RuntimeException("Can't add non binary bitmap to a binary bitmap");
                }
                BinaryImage thisbinjiglimage = (BinaryImage) (getJiglImage()); // our bitmap native format
                BinaryImage otherbinjiglimage = (BinaryImage) (abitmap.getJiglImage()); // the other bitmap native format, should be binary.
                byte[][] by_thisData = thisbinjiglimage.getData();
                byte[][] by_otherData = otherbinjiglimage.getData();

                for (i_y = i_yuleft; i_y < i_ylright; i_y++) { // for each pixel
                    for (i_x = i_xuleft; i_x < i_xlright; i_x++) {

                        // The lower bounds are max(0, offset), so y - yOffset and x - xOffset
                        // never go below zero. The upper bounds are offset + other size, so they
                        // stay inside the other bitmap as well.
                        if ((by_thisData[i_y][i_x] == 1) || (by_otherData[i_y - i_yOffset][i_x - i_xOffset] == 1)) {
                            by_thisData[i_y][i_x] = 1; // overlay
                        }
                    }// for x
                }// for y

                // invalidate caches
                thisbinjiglimage.invalidateCachedAwtImageSource();
                this.flushImageCaches();
                // The edited image is set back after the caches are flushed, so later reads use
                // the changed data.
                this.setImage(thisbinjiglimage);
                break;
            }// if binary
            case 1: { // grey on grey or grey on binary
                // Colour cannot go onto grey, but both binary and grey overlays are accepted.
                if (abitmap.getImageDepth() == 2) {
                    throw new RuntimeException("Can't add color bitmap to a grey bitmap");
                }
                // Format 3 means the working image is already the jigl image. Any other format is
                // turned into one first, so the cast below and the direct array writes act on the
                // stored image.
                if (m_by_imageFormat != 3) { // if the working format isn't a jigl image, set the image
                    setImage(getJiglImage());
                }
                GrayImage2 thisgrimage = ((GrayImage2) (getJiglImage())); // our image in native format
                thisgrimage.X();
                byte[][] s_thisData = thisgrimage.getData(); // array set pixel by pixel directly

                if (abitmap.getImageDepth() == 0) {
                    // if other image is binary, and not grey
                    BinaryImage otherbinimage = (BinaryImage) (abitmap.getJiglImage());
                    byte[][] by_otherData = otherbinimage.getData();
                    otherbinimage.X();

                    for (i_y = i_yuleft; i_y < i_ylright; i_y++) {
                        int i_otherY = i_y - i_yOffset;
                        int i_otherX = i_xuleft - i_xOffset;
                        for (i_x = i_xuleft; i_x < i_xlright; i_x++, i_otherX++) {
                            byte by_otherPixel = by_otherData[i_otherY][i_otherX];
                            if (by_otherPixel == 1) {
                                // In grey data 0 is black, so each set pixel of a binary overlay
                                // paints black and clear pixels leave ours unchanged.
                                s_thisData[i_y][i_x] = 0; // black
                            }
                        }
                    }
                } else {
                    // the other bitmap is a GrayImage2
                    GrayImage2 othergrimage = (GrayImage2) (abitmap.getJiglImage());
                    othergrimage.getData();
                    othergrimage.X();

                    // no pixels of a grey bitmap are copied here
                    for (i_y = i_yuleft; i_y < i_ylright; i_y++) { // for each pixel
                        int i_otherY = i_y - i_yOffset;
                        int i_otherX = i_xuleft - i_xOffset;
                        for (i_x = i_xuleft; i_x < i_xlright; i_x++, i_otherX++) {
                        }// for x
                    }// for y

                }
                // invalidate caches
                thisgrimage.invalidateCachedAwtImageSource();
                this.resetCachedJiglAwtImage();
                this.flushImageCaches();
                break;

            }// if grey
            case 2: { // color on color, binary or alpha grey
                // The colour case handles three kinds of source bitmap: colour (depth 2), binary
                // (depth 0), and alpha grey for everything else. Any depth other than 0 or 2 is
                // cast to AlphaGrayImage.
                if (m_by_imageFormat != 3) {
                    // if the working format isn't a jigl image, set the
                    // image
                    setImage(getJiglImage());
                }
                AlphaColorImage2 thiscolorimage = (AlphaColorImage2) ((getJiglImage())); // our image in native format
                int i_thisWidth = thiscolorimage.m_i_width;
                int[] i_thisData = thiscolorimage.getData(); // array set pixel
                // by pixel directly
                if (abitmap.getImageDepth() == 2) {// alphacolor
                    // on
                    // alphacolor
                    AlphaColorImage2 othercolorimage = (AlphaColorImage2) (abitmap.getJiglImage());
                    int[] i_otherData = othercolorimage.getData();
                    // the width of the other image
                    int i_otherWidth = othercolorimage.m_i_width;
                    for (i_y = i_yuleft; i_y < i_ylright; i_y++) { // for each pixel
                        // Colour pixels sit in one flat row-major int array, so pixel (x, y) is at
                        // width * y + x. With width 50, row 3 and column 4 give index 154. Both
                        // indices then step by one across the row.
                        int i_thisIndex = i_thisWidth * i_y + i_xuleft;
                        int i_otherIndex = i_otherWidth * (i_y - i_yOffset) + (i_xuleft - i_xOffset);
                        for (i_x = i_xuleft; i_x < i_xlright; i_x++, i_thisIndex++, i_otherIndex++) {
                            int i_otherPixel = i_otherData[i_otherIndex];
                            // copy pixels whose alpha is not zero
                            if ((i_otherPixel & 0xFF000000) != 0) {
                                i_thisData[i_thisIndex] = i_otherPixel;
                            }
                        }// for x
                    }// for y
                } else if (abitmap.getImageDepth() == 0) { // alphacolor
                    // on
                    // binary
                    BinaryImage otherbinimage = (BinaryImage) (abitmap.getJiglImage());
                    byte[][] by_otherData = otherbinimage.getData();
                    otherbinimage.X();
                    for (i_y = i_yuleft; i_y < i_ylright; i_y++) { // for each pixel
                        int i_thisIndex = i_thisWidth * i_y + i_xuleft;
                        int i_otherY = i_y - i_yOffset;
                        int i_otherX = i_xuleft - i_xOffset;
                        for (i_x = i_xuleft; i_x < i_xlright; i_x++, i_thisIndex++, i_otherX++) {
                            byte b_otherPixel = by_otherData[i_otherY][i_otherX];
                            if (b_otherPixel == 1) {
                                // This is 0xFF000000 as a signed int: full alpha with zero red,
                                // green and blue.
                                i_thisData[i_thisIndex] = -16777216; // opaque black
                            }
                        }// for x
                    }// for y
                } else {// alphacolor on alpha grey
                    // get the grey values and the alpha plane from the
                    // bitmap
                    AlphaGrayImage othergrimage = (AlphaGrayImage) (abitmap.getJiglImage());
                    byte[][] s_otherData = othergrimage.getData();
                    othergrimage.X();
                    byte[][] otherAlphaPlane = othergrimage.getAlphaArray();
                    for (i_y = i_yuleft; i_y < i_ylright; i_y++) { // for each pixel
                        int i_thisIndex = i_thisWidth * i_y + i_xuleft;
                        int i_otherY = i_y - i_yOffset;
                        int i_otherX = i_xuleft - i_xOffset;
                        for (i_x = i_xuleft; i_x < i_xlright; i_x++, i_thisIndex++, i_otherX++) {
                            if (otherAlphaPlane[i_otherY][i_otherX] != 0) {
                                // if the alpha is not void
                                byte s_otherPixel = s_otherData[i_otherY][i_otherX];
                                i_thisData[i_thisIndex] = ~0xffffff & s_otherPixel & s_otherPixel << 8
                                    & s_otherPixel << 16;
                            }
                        } // for x
                    } // for y
                }// if abitmap is an alpha grey image

                // invalidate caches
                thiscolorimage.invalidateCachedAwtImageSource();
                this.resetCachedJiglAwtImage();
                this.flushImageCaches();
                break;

            }// if color
            case 3: { // alpha grey on
                // binary or alpha grey
                // on alpha grey
                if (abitmap.getImageDepth() == 2) {
                    throw new RuntimeException("Can't add color bitmap to a grey bitmap");
                }
                if (m_by_imageFormat != 3) { // if the working format isn't a jigl image, set the image
                    setImage(getJiglImage());
                }

                AlphaGrayImage thisagrimage = (AlphaGrayImage) ((getJiglImage())); // our image in native format
                thisagrimage.X();
                byte[][] s_thisData = thisagrimage.getData(); // array set pixel by pixel directly
                // get the alpha plane
                byte[][] s_thisAlpha = thisagrimage.getAlphaArray();
                if (abitmap.getImageDepth() == 0) { // alpha grey on binary
                    BinaryImage otherbinimage = (BinaryImage) (abitmap.getJiglImage());

                    byte[][] by_otherData = otherbinimage.getData();
                    otherbinimage.X();

                    for (i_y = i_yuleft; i_y < i_ylright; i_y++) { // for each pixel
                        int i_otherY = i_y - i_yOffset;
                        int i_otherX = i_xuleft - i_xOffset;
                        for (i_x = i_xuleft; i_x < i_xlright; i_x++, i_otherX++) {
                            byte by_otherPixel = by_otherData[i_otherY][i_otherX];
                            if (by_otherPixel == 1) {
                                s_thisData[i_y][i_x] = 0;
                                // A binary pixel paints black and also sets the alpha plane, so
                                // the pixel counts as covered.
                                s_thisAlpha[i_y][i_x] = (byte) 1;
                            }
                        }
                        // for x
                    }
                    // for y
                } else { // alpha grey on alpha grey
                    // get the grey values and the alpha plane from the
                    // bitmap
                    AlphaGrayImage othergrimage = (AlphaGrayImage) (abitmap.getJiglImage());

                    byte[][] s_otherData = othergrimage.getData();
                    othergrimage.X();

                    byte[][] otherAlphaPlane = othergrimage.getAlphaArray();

                    for (i_y = i_yuleft; i_y < i_ylright; i_y++) { // for each pixel
                        int i_otherY = i_y - i_yOffset;
                        int i_otherX = i_xuleft - i_xOffset;
                        for (i_x = i_xuleft; i_x < i_xlright; i_x++, i_otherX++) {
                            // if alpha set for other bitmap at this x, y
                            if (otherAlphaPlane[i_otherY][i_otherX] != 0) {
                                // Both grey value and alpha are copied from the other bitmap, so
                                // its alpha replaces ours rather than adding to it.
                                s_thisData[i_y][i_x] = s_otherData[i_otherY][i_otherX];
                                s_thisAlpha[i_y][i_x] = otherAlphaPlane[i_otherY][i_otherX];
                            }
                        }// for x
                    }// for y
                }// if abitmap is an alpha grey image

                // invalidate caches
                thisagrimage.invalidateCachedAwtImageSource();
                this.resetCachedJiglAwtImage();
                this.flushImageCaches();
                break;
            }// if alpha grey
        }// switch
        // done!
    }// overlayBitmap()

    /**
     * overwrites the pixels of this bitmap that lie within the mask defined by binary_mask_bitmap with color
     * 
     */
    public void writePixelsInMask(Bitmap binary_mask_bitmap, Color color) {
        // PRE-CONDITION: this bitmap is of type aRGB
        // PRE-CONDITION: binary_mask_bitmap is of type BINARY
        // POST-CONDITION:this bitmap is written over with the color, color.
        if (m_by_imageDepth != 2) {
            DebugOutput.println("attempt to call writePixelsInMask on " + toString() +
                " which is not of type aRGB");
            return;
        }

        if (binary_mask_bitmap.getImageDepth() != 0) {
            DebugOutput.println("attempt to call writePixelsInMask on " + toString() +
                " with mask " +
                binary_mask_bitmap.toString() + " which is not of type Binary");
            return;
        }
        // 1. obtain the images for this and that
        AlphaColorImage2 aci2 = (AlphaColorImage2) this.getJiglImage();
        BinaryImage binary_mask_image = (BinaryImage) binary_mask_bitmap.getJiglImage();
        // The mask position is truncated toward zero by the int cast, not rounded.
        int x_offset = (int) (binary_mask_bitmap.getX());
        int y_offset = (int) (binary_mask_bitmap.getY());

        // 2. actually do the overwrite on the AlphaColorImage2
        int to_int_color = color.getRGB();
        // The colour goes in as a packed ARGB int from Color.getRGB, alpha included.
        aci2.writePixelsInMask(binary_mask_image, x_offset, y_offset, to_int_color);

        // 3. invalidate the Image object caches
        aci2.invalidateCachedAwtImageSource();
        this.resetCachedJiglAwtImage();
        this.flushImageCaches();
    }

    /**
     * Both bitmaps must hold AlphaColorImage2 data, or the casts throw ClassCastException. The
     * result is placed at a's position, and b is offset into a's coordinates.
     */
    public static Bitmap subtractBitmapFromBitmap(Bitmap bitmap_a, Bitmap bitmap_b) {
        // 1. obtain a handle on both bitmap images
        AlphaColorImage2 aci2_a = (AlphaColorImage2) bitmap_a.getJiglImage();
        AlphaColorImage2 aci2_b = (AlphaColorImage2) bitmap_b.getJiglImage();
        // 2. get the offset of b in a's coordinate system
        int x_offset = (int) Fmath.round(bitmap_b.getX() - bitmap_a.getX());
        int y_offset = (int) Fmath.round(bitmap_b.getY() - bitmap_a.getY());
        AlphaColorImage2 aci2_diff = AlphaColorImage2.subtractACI2FromACI2(aci2_a, aci2_b, x_offset, y_offset);
        Bitmap bitmap_diff = new Bitmap(aci2_diff, bitmap_a.getX(), bitmap_a.getY());
        return bitmap_diff;
    }

    /** return whether at least one pixel is set in both b1 and b2 at the same place **/
    public static boolean doBinaryBitmapsOverlap(Bitmap b1, Bitmap b2) {
        // A non-binary argument is logged and reported as no overlap. No exception is thrown.
        if (b1.getImageDepth() != 0) {
            DebugOutput.println("calling doBinaryBitmapsOverlap() on a non-binary bitmap " + b1.toString());
            return false;
        }
        if (b2.getImageDepth() != 0) {
            DebugOutput.println("calling doBinaryBitmapsOverlap() on a non-binary bitmap " + b2.toString());
            return false;
        }
        // OK, they're both Binary.
        // just do an OK job.  if they overlap, do the hard work.
        // first we figure out how they overlap.
        int b1_x_offset = (int) Fmath.round(b1.getX());
        int b1_y_offset = (int) Fmath.round(b1.getY());
        int b2_x_offset = (int) Fmath.round(b2.getX());
        int b2_y_offset = (int) Fmath.round(b2.getY());
        // now, draw bboxes.
        BoundingBox bbox1 = new BoundingBox(b1_x_offset, b1_y_offset, 
            b1_x_offset + (int) b1.getWidth(), b1_y_offset + (int) b1.getHeight());
        BoundingBox bbox2 = new BoundingBox(b2_x_offset, b2_y_offset,
            b2_x_offset + (int) b2.getWidth(), b2_y_offset + (int) b2.getHeight());

        BoundingBox bbox_intersect = 
            BoundingBox.intersectObjectsBoundingBoxes(bbox1, bbox2);
        // With no box overlap there can be no shared pixel, so the pixel scan is skipped.
        if (bbox_intersect == null) { // the bitmaps have no area of BBox intersection
            return false;
        }
        // retrieve the backing bitmaps
        byte[][] b1_data = b1.getBinaryBitmapData();
        byte[][] b2_data = b2.getBinaryBitmapData();
        int intersect_width = (int) bbox_intersect.getWidth();
        int intersect_height = (int) bbox_intersect.getHeight();
        byte[][] intersect_data = new byte[intersect_height][intersect_width];
        // do a mapping from (i,j) in bbox_intersect -> (x,y) in bitmap
        int x1_start;
        int x2_start;

        // Each bitmap's start index is how far its box begins before the other's. With b1 at x 10
        // and b2 at x 14, the scan starts at b1 column 4 and b2 column 0.
        if (b1_x_offset <= b2_x_offset) {
            x1_start = b2_x_offset - b1_x_offset;
            x2_start = 0;
        } else {
            x2_start = b1_x_offset - b2_x_offset;
            x1_start = 0;
        }

        int y1_start;
        int y2_start;

        if (b1_y_offset <= b2_y_offset) {
            y1_start = b2_y_offset - b1_y_offset;
            y2_start = 0;
        } else {
            y2_start = b1_y_offset - b2_y_offset;
            y1_start = 0;
        }
        // now we loop on x1, x2, y1, y2, iterating in parallel over the two
        // bitmaps in the space of bbox_intersect, and if we ever get a 1, 1,
        // in the same place in each bitmap in the space of bbox_intersect,
        // then we return true.
        for (int yi = 0, y1 = y1_start, y2 = y2_start;
            yi < intersect_height; yi++, y1++, y2++) {
            for (int xi = 0, x1 = x1_start, x2 = x2_start;
                xi < intersect_width; xi++, x1++, x2++) {
                if ((b1_data[y1][x1] == 1) && (b2_data[y2][x2] == 1)) {
                    // The scan stops at the first pixel set in both, so the cost depends on where
                    // that pixel falls.
                    return true; // we stop at first intersection!
                }
            }
        }
        // didn't find an intersection
        return false;
    }

    /**
     * given two binary bitmaps, return a binary bitmap that represents the binary AND of b1 and b2 (pixelwise).
     * this operation is commutative.
     */
    public static Bitmap intersectBinaryBitmaps(Bitmap b1, Bitmap b2) {
        // A non-binary argument gives null, not an empty bitmap.
        if (b1.getImageDepth() != 0) {
            DebugOutput.println("calling doBinaryBitmapsOverlap() on a non-binary bitmap " + b1.toString());
            return null;
        }
        if (b2.getImageDepth() != 0) {
            DebugOutput.println("calling doBinaryBitmapsOverlap() on a non-binary bitmap " + b2.toString());
            return null;
        }
        // OK, they're both Binary.
        // just do an OK job.  if they overlap, do the hard work.
        // first we figure out how they overlap.
        int b1_x_offset = (int) Fmath.round(b1.getX());
        int b1_y_offset = (int) Fmath.round(b1.getY());
        int b2_x_offset = (int) Fmath.round(b2.getX());
        int b2_y_offset = (int) Fmath.round(b2.getY());
        // now, draw bboxes.
        BoundingBox bbox1 = new BoundingBox(b1_x_offset, b1_y_offset, b1_x_offset + (int) b1.getWidth(),
            b1_y_offset +
            (int) b1.getHeight());
        BoundingBox bbox2 = new BoundingBox(b2_x_offset, b2_y_offset, b2_x_offset + (int) b2.getWidth(),
            b2_y_offset +
            (int) b2.getHeight());
        BoundingBox bbox_intersect = BoundingBox.intersectObjectsBoundingBoxes(bbox1, bbox2);
        // Disjoint boxes give null. Overlapping boxes with no shared pixel still give an all-zero
        // bitmap of the overlap's size.
        if (bbox_intersect == null) { // the bitmaps have no area of BBox intersection
            return null;
        }
        // retrieve the backing bitmaps
        byte[][] b1_data = b1.getBinaryBitmapData();
        byte[][] b2_data = b2.getBinaryBitmapData();
        // allocate space for returning the new bitmap as binary byte[][]
        int intersect_width = (int) bbox_intersect.getWidth();
        int intersect_height = (int) bbox_intersect.getHeight();
        byte[][] intersect_data = new byte[intersect_height][intersect_width];
        // do a mapping from (i,j) in bbox_intersect -> (x,y) in bitmap
        int x1_start;
        int x2_start;

        if (b1_x_offset <= b2_x_offset) {
            x1_start = b2_x_offset - b1_x_offset;
            x2_start = 0;
        } else {
            x2_start = b1_x_offset - b2_x_offset;
            x1_start = 0;
        }

        int y1_start;
        int y2_start;

        // Same start mapping as for x. With b1 at y 20 and b2 at y 18, the scan starts at b1 row 0
        // and b2 row 2.
        if (b1_y_offset <= b2_y_offset) {
            y1_start = b2_y_offset - b1_y_offset;
            y2_start = 0;
        } else {
            y2_start = b1_y_offset - b2_y_offset;
            y1_start = 0;
        }
        // now we loop on x1, x2, y1, y2, iterating in parallel over the two
        // bitmaps in the space of bbox_intersect, and set a pixel wherever
        // both bitmaps have a 1 in the same place.
        for (int yi = 0, y1 = y1_start, y2 = y2_start;
            yi < intersect_height; yi++, y1++, y2++) {
            for (int xi = 0, x1 = x1_start, x2 = x2_start;
                xi < intersect_width; xi++, x1++, x2++) {
                if ((b1_data[y1][x1] == 1) && (b2_data[y2][x2] == 1)) {
                    intersect_data[yi][xi] = (byte) '\001';
                } else {
                    intersect_data[yi][xi] = (byte) '\000';
                }
            }
        }
        // after we finish setting the intersect_data, we must create a new
        // BinaryImage and a new Bitmap (with the bbox_intersect info), and 
        // RETURN it.
        BinaryImage new_jigl_image = new BinaryImage(intersect_width, intersect_height, intersect_data);
        // The result sits at the overlap's upper-left corner, so its pixels line up with both
        // sources.
        Bitmap intersect_bitmap = new Bitmap(new_jigl_image,
            (float) bbox_intersect.getUL_X(),
            (float) bbox_intersect.getUL_Y());
        return intersect_bitmap;
    }

    /**
     * The result holds two values: the median width first, then the median height.
     */
    public static float[] medianWidthHeight(Collection<Bitmap> bms) {
        float[] widths = new float[bms.size()];
        float[] heights = new float[bms.size()];
        int i = 0;
        for (Bitmap bm : bms) {
            widths[i] = bm.getWidth();
            heights[i] = bm.getHeight();
            i++;
        }
        return new float[] { Fmath.estimateMedian(widths), Fmath.estimateMedian(heights) };
    }

    public static Component sm_dummyComponent;

    public static Component getDummyComponent() {
        GraphicsEnvironment.getLocalGraphicsEnvironment();
        // A headless environment throws before any component is made, so no component is ever
        // cached there.
        if (GraphicsEnvironment.isHeadless()) {
            throw new RuntimeException(new AWTException("headless environment"));
        }
        // The component is made once on first use and shared by every caller after that.
        if (sm_dummyComponent == null) {
            sm_dummyComponent = new DummyComponent();
        }
        return sm_dummyComponent;
    }

}
