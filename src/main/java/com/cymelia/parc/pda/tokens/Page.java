/*
 * Models a scanned page as a source bitmap plus a list of PageZones, each holding text objects and
 * text fields. The constructors either take an explicit size and text objects, load a whole image
 * file, or load a file and crop a region from it. Every image path goes through setSourceImage,
 * which also caches the image's width and height. The query methods walk the zones in list order
 * and either flatten or search their contents. The static helpers convert a page to and from an
 * XMLPage and store it as UTF-8 XML.
 */
package com.cymelia.parc.pda.tokens;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.serialization.XStreamSerialization;
import com.cymelia.parc.pda.tokens.xmlobjects.XMLObjectsSetup;
import com.cymelia.parc.pda.tokens.xmlobjects.XMLPage;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;

public class Page extends RufConcreteObject
{
    /**
     * @uml.property name="m_source_image"
     * @uml.associationEnd multiplicity="(0 1)" inverse="m_owner_page:com.cymelia.parc.pda.tokens.Bitmap"
     */
    protected transient Bitmap m_source_image = null;

    /**
     * Filled only by setSourceImage, so both sizes stay 0 for a page built from a size and text
     * objects. Unlike the transient image, they are kept if the page is serialized.
     */
    public int m_source_image_height = 0;

    public int m_source_image_width = 0;

    public int m_resolution = 300;

    public transient float m_inline_word_dist_ratio_thresh = 2.0f;

    public transient float m_line_dist_ratio_thresh = 1.5f;

    /**
     * @uml.property name="m_page_zones"
     * @uml.associationEnd multiplicity="(0 -1)" elementType="com.cymelia.parc.pda.tokens.PageZone" inverse="m_owner_page:com.cymelia.parc.pda.tokens.PageZone"
     */
    public DList m_page_zones = new DList();

    public String m_image_file_extension = ".tif";

    public Page()
    {

    }

    /**
     * Wraps all the given text objects in one new PageZone, which replaces the default empty zone
     * list. No source image is set.
     */
    public Page(int width, int height, DList text_objects)
    {
        // The corners are inclusive, so width 200 and height 100 give the box (0,0)-(199,99).
        setBoundingBox(new BoundingBox(0, 0, width - 1, height - 1));
        DList pzs = new DList();
        PageZone pz = new PageZone();
        pz.m_text_objects = text_objects;
        pzs.add(pz);
        m_page_zones = pzs;
    }

    public Page(String image_file_name)
    {
        Bitmap side_bitmap = Util.loadImageReturnBitmap(image_file_name);

        if (side_bitmap == null)
        {
            DebugOutput.println("could not load a bitmap from "
                + image_file_name);
            throw new IllegalArgumentException("could not load a bitmap from "
                + image_file_name);
        }

        // setSourceImage reads the bitmap's size, so a failed load (null) is
        // reported above before reaching it.
        setSourceImage(side_bitmap);
    }

    /**
     * The region cut by readAndCutBitmap becomes the source image.
     */
    public Page(String image_file_name, int x, int y, int width, int height)
        throws Exception
    {
        Bitmap corner = readAndCutBitmap(image_file_name, x, y, width, height);
        setSourceImage(corner);
    }

    /**
     * Loads the file and throws a bare Exception if that fails. It crops only when x and y have
     * the same sign; with mixed signs the whole bitmap is used. The result is also stored as the
     * source image.
     */
    public Bitmap readAndCutBitmap(String bitmap_file_pathname, int x, int y,
        int width, int height) throws Exception
    {
        Bitmap side_bitmap = Util.loadImageReturnBitmap(bitmap_file_pathname);
        if (side_bitmap == null)
        {
            DebugOutput.println("could not load a bitmap from "
                + bitmap_file_pathname);
            throw (new Exception());
        }

        Bitmap cutted_bmp = side_bitmap;

        // case that both x and y are non-negative
        if (x >= 0 && y >= 0)
        {
            // Example: x=10, y=20, width=100, height=50 give the box (10,20)-(109,69).
            BoundingBox bb = new BoundingBox(x, y, x + width - 1, y + height
                - 1);
            // cut returns a list, and only its first bitmap is kept.
            cutted_bmp = (Bitmap) side_bitmap.cut(bb).at(0);
        }
        // both negative: the region is placed relative to the bottom-right corner
        else if (x < 0 && y < 0)
        {
            // Example on a 1000x800 image: x=-10, y=-20, width=100, height=50 give the box
            // (890,730)-(989,779), ending 10 pixels from the right edge and 20 pixels from the
            // bottom.
            BoundingBox bb = new BoundingBox(side_bitmap.getWidth() - width + x,
                side_bitmap.getHeight() - height + y, side_bitmap.getWidth() - 1
                    + x, side_bitmap.getHeight() - 1 + y);
            cutted_bmp = (Bitmap) side_bitmap.cut(bb).at(0);
        }

        setSourceImage(cutted_bmp);
        return cutted_bmp;
    }

    /**
     * @uml.property name="m_page_zones"
     */
    public DList getPageZones()
    {
        return m_page_zones;
    }

    /**
     * Setter of the property <tt>m_page_zones</tt>
     *
     * @param page_zones
     *            to set
     * @uml.property name="m_page_zones"
     */
    public void setPageZones(DList page_zones)
    {
        m_page_zones = page_zones;
    }

    /**
     * @uml.property name="m_source_image"
     */
    public Bitmap getSourceImage()
    {
        return m_source_image;
    }

    /**
     * Setter of the property <tt>m_source_image</tt>
     *
     * @param m_source_image
     *            to set
     * @uml.property name="m_source_image"
     */
    public void setSourceImage(Bitmap m_source_image)
    {
        this.m_source_image = m_source_image;
        // These cached sizes are what keeps the dimensions available, since the transient image
        // itself is not serialized.
        m_source_image_height = m_source_image.getHeight();
        m_source_image_width = m_source_image.getWidth();
    }

    public void describe()
    {
        // Prints the zone count first, then lets each zone describe itself in list order.
        DebugOutput.println("Contains " + m_page_zones.size() + " zones");
        for (Enumeration iterator = m_page_zones.elements(); iterator
            .hasMoreElements();)
        {
            PageZone pz = (PageZone) iterator.nextElement();
            pz.describe();
        }
    }

    public Object view()
    {
        Bitmap src_image = getSourceImage();
        // The image is optional, but every zone is always viewed.
        if (src_image != null)
            src_image.view();
        for (Enumeration iterator = m_page_zones.elements(); iterator
            .hasMoreElements();)
        {
            PageZone pz = (PageZone) iterator.nextElement();
            pz.view();
        }
        return this;
    }

    /**
     * Returns the first text field, in zone order and then field order, whose bounding box
     * contains (x, y), or null if none does.
     */
    public TextColumn findTextColumnContainsPoint(int x, int y)
    {
        for (Enumeration iterator = m_page_zones.elements(); iterator
            .hasMoreElements();)
        {
            PageZone pz = (PageZone) iterator.nextElement();
            DList tfs = pz.getTextFields();
            for (int i = 0; i < tfs.size(); i++)
            {
                // Every text field in every zone must be a TextColumn, or this cast throws
                // ClassCastException.
                TextColumn tc = ((TextColumn) tfs.at(i));
                if (tc.getBoundingBox().containsPoint(x, y))
                    return tc;
            }
        }
        return null;
    }

    public DList getAllSingleTextObjects()
    {
        // Builds a new list that concatenates each zone's text objects in zone order. The zones'
        // own lists are not changed.
        DList tcs = new DList();
        for (Enumeration it_page = m_page_zones.elements(); it_page
            .hasMoreElements();)
        {
            PageZone pz = (PageZone) it_page.nextElement();
            DList tos = pz.m_text_objects;
            for (Enumeration it = tos.elements(); it.hasMoreElements();)
            {
                // Every entry must be a TextObject for this cast to succeed.
                TextObject to = (TextObject) it.nextElement();
                tcs.add(to);
            }
        }
        return tcs;
    }

    public DList getAllTextFields()
    {
        DList tcs = new DList();
        for (Enumeration it_page = m_page_zones.elements(); it_page
            .hasMoreElements();)
        {
            PageZone pz = (PageZone) it_page.nextElement();
            DList tos = pz.m_text_fields;
            for (Enumeration it = tos.elements(); it.hasMoreElements();)
            {
                // Text fields are collected in the same zone-by-zone order, and each must be a
                // PPDTextField.
                PPDTextField to = (PPDTextField) it.nextElement();
                tcs.add(to);
            }
        }
        return tcs;
    }

    public static boolean m_batch_processing = false;

    public static float overlap_thresh = .8f;

    public static void writePageToXMLFile(Page page, String file_name)
        throws IOException
    {
        // The same setup runs before both writing and reading, so both directions use one XML
        // mapping.
        XMLObjectsSetup.xmlOutputSetupForTextObject();
        XMLPage xpage = new XMLPage(page);
        XStreamSerialization.toXMLUTF8(xpage, new File(file_name));
    }

    public static Page readPageFromXMLFile(String file_name) throws IOException
    {
        XMLObjectsSetup.xmlOutputSetupForTextObject();
        XMLPage xpage;
        xpage = (XMLPage) XStreamSerialization.fromXMLUTF8(new File(file_name));
        // The XMLPage read from the file rebuilds the Page, reversing the wrapping done in
        // writePageToXMLFile.
        Page page = xpage.createPage();
        return page;
    }
}
