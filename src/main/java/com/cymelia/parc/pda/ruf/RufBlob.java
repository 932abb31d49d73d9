package com.cymelia.parc.pda.ruf;

import com.cymelia.parc.pda.ruf.exception.LoadingException;
import com.cymelia.parc.pda.ruf.exception.SavingException;
import com.cymelia.parc.pda.util.DebugOutput;

import java.awt.image.IndexColorModel;
import java.awt.image.MemoryImageSource;
import java.util.Random;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.dom.ElementImpl;
import org.w3c.dom.Element;

/**
 * @see RufRoot
 */

public class RufBlob
    extends RufAtom
{
    /** Test code. */
    public static void main(String []args)
    {
	try {
	    Random rand  = new Random();

	    RufBlob blob = new RufBlob();
	    // With width 35 each row pads to 8 bytes (4 * ((35 + 31) / 32)), so 5 rows need exactly 40
	    // bytes.
	    byte []by_orig = new byte[40];
	    blob.setBytes(by_orig);

	    // Width must be set before setBinaryImageBit, because that method derives the row stride
	    // from it.
	    blob.setWidth(35);
	    blob.setHeight(5);
	    // nextInt() % 2 yields -1, 0 or 1, and any nonzero value turns the bit on.
	    int i_toggle = rand.nextInt() % 2;
	    for (int i_y = 0; i_y < 5; i_y++) {
		for (int i_x = 0; i_x < 35; i_x++) {
		    blob.setBinaryImageBit(i_x, i_y, i_toggle);
		    i_toggle = rand.nextInt() % 2;
		}
	    }

	    byte []by_unpacked = blob.binaryGetUnpackedBytes();

	    // This fills a fresh array, so the loop below compares the repacked bits against the
	    // buffer written above. Row padding bits are 0 in both.
	    blob.binarySetFromUnpackedBytes(by_unpacked, 35, 5);

	    for (int i = 0; i < by_orig.length; i++) {
		if (by_orig[i] != blob.m_by_bytes[i]) {
		    DebugOutput.println("FAILURE");
		}
	    }

	    blob.setWidth(35);
	    blob.setHeight(5);
	    blob.setDepth(1);
	    blob.setPhysicalWidth(70);
	    blob.setPhysicalHeight(10);
	    blob.setKind(sm_i_BINARY);
	    blob.binarySetFromUnpackedBytes(by_unpacked, 35, 5);

	    blob.setX(100.5);
	    blob.setY(552.7);
	    blob.setOrientation(0);
	    blob.setScaleLoc(1);
    
	    blob.setUserData("This is my Blob");

	    blob.setBelief(.99);
	}
	catch(Exception e) {
	    DebugOutput.println("main exception: " + e);
	    e.printStackTrace();
	}
	catch(Error e) {
	    DebugOutput.println("main error: " + e);
	    e.printStackTrace();
	}
    }

    public RufBlob()
    {
    }

    public RufBlob(Element domElement, RufLoaderMap loaderMap)
	throws LoadingException
    {
	// Reads into this object; ids to other objects are left for resolveIds.
	Load(domElement, null, loaderMap);
    }

    // method from RufRoot, called by loading code after object is made
    public void resolveIds(Element domElement, RufLoaderMap loaderMap)
	throws LoadingException
    {
	// Image bytes sit in a separate ImageData object referenced by id, so they are looked up only
	// here, after the object is made. When absent, m_by_bytes keeps its value.
	RufImageData theData =
	    (RufImageData)
	    DomUtil.getRoot(domElement, "ImageData", false, loaderMap);
	if (theData != null)
	    m_by_bytes = theData.getBytes();
	// The base class data lives under the required Item child.
	super.resolveIds(DomUtil.getChild(domElement, "Item", true), loaderMap);
    }

    // method from RufRoot, called to initialize from the dom
    public void Load(Element domElement, Element mostSpecificElement,
		     RufLoaderMap loaderMap)
	throws LoadingException
    {
	m_i_width = DomUtil.getInteger(domElement, "Width", true); 
	m_i_height = DomUtil.getInteger(domElement, "Height", true); 
	m_i_depth = DomUtil.getInteger(domElement, "Depth", true); 
	// Missing physical sizes become -1, meaning unknown. Save writes them only when positive, so
	// any non-positive value reloads as -1.
	if (DomUtil.hasAttribute(domElement, "PhysicalWidth"))
	    m_d_physicalWidth =
		DomUtil.getDouble(domElement, "PhysicalWidth", true);
	else
	    m_d_physicalWidth = -1.0;
	if (DomUtil.hasAttribute(domElement, "PhysicalHeight"))
	    m_d_physicalHeight =
		DomUtil.getDouble(domElement, "PhysicalHeight", true);
	else
	    m_d_physicalHeight = -1.0;
    
	// Any kind other than binary, grey or rgb fails the load.
	String str_kind = DomUtil.getString(domElement, "Kind", true);
	if (str_kind.equals("binary"))
	    m_i_kind = sm_i_BINARY;
	else if (str_kind.equals("grey"))
	    m_i_kind = sm_i_GREY;
	else if (str_kind.equals("rgb"))
	    m_i_kind = sm_i_RGB;
	else
	    throw new LoadingException("Unknown blob kind " + str_kind,
				       domElement);
    
	Element rufobjElement = DomUtil.getChild(domElement, "Item", true);

	// When the caller gave no most specific element, this Blob element is passed down as the most
	// specific one.
	super.Load(rufobjElement, mostSpecificElement != null ?
		   mostSpecificElement : domElement, loaderMap);
    }

    // method from RufRoot, called when saving the dom
    protected void Save(DocumentImpl theDocImpl,
			Element partofElement,
			int i_level)
	throws SavingException
    {
	Element blobElement = new ElementImpl(theDocImpl, "Blob");
	partofElement.appendChild(blobElement);
    
	blobElement.setAttribute("Width", Integer.toString(m_i_width));
	blobElement.setAttribute("Height", Integer.toString(m_i_height));
	if (m_d_physicalWidth > 0)
	    blobElement.setAttribute("PhysicalWidth",
				     Double.toString(m_d_physicalWidth));
	if (m_d_physicalHeight > 0)
	    blobElement.setAttribute("PhysicalHeight",
				     Double.toString(m_d_physicalHeight));
    
	// A kind outside the three constants writes no Kind attribute.
	switch (m_i_kind) {
	case sm_i_BINARY:
	    blobElement.setAttribute("Kind", "binary");
	    break;
	case sm_i_GREY:
	    blobElement.setAttribute("Kind", "grey");
	    break;
	case sm_i_RGB:
	    blobElement.setAttribute("Kind", "rgb");
	    break;
	}

	blobElement.setAttribute("Depth", Integer.toString(m_i_depth));

	// Only the ImageData id goes into this element. The bytes are written later by SaveImageData,
	// so Save must run first.
	if (m_by_bytes != null) {
	    m_imageData = new RufImageData();
	    m_imageData.setBytes(m_by_bytes);
	    blobElement.setAttribute("ImageData", m_imageData.getIdString());
	}

	super.Save(theDocImpl, blobElement, i_level + 1);
    }

    protected void SaveImageData(DocumentImpl theDocImpl,
				 Element imageDataElement,
				 int i_level)
	throws SavingException
    {
	if (m_imageData == null) return;

	m_imageData.Save(theDocImpl, imageDataElement, i_level);
	// Clearing it makes each Save emit its image data at most once.
	m_imageData = null;
    }

    /**
     * Produces a memory image source.
     * The image is not inverted.
     * <P>
     * This method only works for binary blobs.
     * <p>
     * @return  Returns the memory image source.
     */
    public MemoryImageSource getMemoryImageSource()
    {
	// Unpacked values 0 and 1 index the colour model, so an on bit shows white and an off bit
	// black. This needs a binary blob whose width and height match m_by_bytes.
	return new MemoryImageSource(m_i_width, m_i_height,
				     sm_binaryColorModel,
				     binaryGetUnpackedBytes(), 0, m_i_width);
    }

    public MemoryImageSource getInvertedMemoryImageSource()
    {
	// Swapping 0 and 1 makes on bits show black.
	byte []bytes = binaryGetUnpackedBytes();
	for (int i = 0; i < bytes.length; i++)
	    bytes[i] = (byte) (bytes[i] == 0 ? 0x01 : 0x00);
	return new MemoryImageSource(m_i_width, m_i_height,
				     sm_binaryColorModel,
				     bytes, 0, m_i_width);
    }

    /**
     * by_image holds one byte per pixel, row-major, and must be at least width * height long; any
     * nonzero byte sets the pixel. Size, depth and kind are overwritten and m_by_bytes is
     * replaced.
     */
    public void binarySetFromUnpackedBytes(byte []by_image,
					   int i_width, int i_height)
    {
	m_i_width = i_width;
	m_i_height = i_height;
	m_i_depth = 1;
	m_i_kind = sm_i_BINARY;
    
	int i_counter = 0;
	// Rows are padded to whole 32-bit words. Width 35 needs 2 words, which gives 8 bytes per row.
	int i_bytesPerRow = 4 * ((m_i_width + 31) / 32);
	// The fresh zeroed buffer leaves the row padding bits 0.
	m_by_bytes = new byte[i_bytesPerRow * i_height];
	for (int i_y = 0; i_y < i_height; i_y++) {
	    for (int i_x = 0; i_x < i_width; i_x++) {
		setBinaryImageBit(i_x, i_y, i_bytesPerRow, by_image[i_counter]);
		i_counter++;
	    }
	}
    }

    /**
     * Returns one byte per pixel, 0 or 1, row-major with no row padding. For example, 35 x 5 gives
     * 175 bytes from a 40-byte packed buffer.
     */
    public byte [] binaryGetUnpackedBytes()
    {
	byte []by_pixels = new byte[m_i_width * m_i_height];
	int i_bytesPerRow = 4 * ((m_i_width + 31) / 32);
	int i_index = 0;

	for (int i_y = 0; i_y < m_i_height; i_y++) {
	    for (int i_x = 0; i_x < m_i_width; i_x++) {
		by_pixels[i_index] = getBinaryImageBit(i_x, i_y, i_bytesPerRow);
		i_index++;
	    }
	}

	return by_pixels;
    }

    /**
     * Returns a particular row,column bit in the image.
     */
    public byte getBinaryImageBit(int i_x, int i_y)
    {
	int i_bytesPerRow = 4 * ((m_i_width + 31) / 32);
    
	return getBinaryImageBit(i_x, i_y, i_bytesPerRow);
    }

    // pulled this out to avoid recomputation of i_bytesPerRow
    public byte getBinaryImageBit(int i_x, int i_y, int i_bytesPerRow)
    {
	byte byteItIsIn;

	try {
	    // Pixel x lives in byte x / 8 of its row, most significant bit first.
	    byteItIsIn = m_by_bytes[i_y * i_bytesPerRow + i_x / 8];
	}
	catch(ArrayIndexOutOfBoundsException e) {
	    throw e;
	}
    
	// The shift binds tighter than &, moving bit (7 - x % 8) into the 0x80 position. The byte's
	// sign extension is masked off.
	if ((byteItIsIn << (i_x % 8) & 0x80) != 0)
	    return 1;
	else
	    return 0;
    }

    /**
     * The stride comes from the current m_i_width, so width must be set and m_by_bytes large
     * enough before calling.
     */
    public void setBinaryImageBit(int i_x, int i_y, int i_onOrOff)
    {
	int i_bytesPerRow = 4 * ((m_i_width + 31) / 32);
	setBinaryImageBit(i_x, i_y, i_bytesPerRow, i_onOrOff);
    }

    // pulled this out to avoid recomputation of i_bytesPerRow
    public void setBinaryImageBit(int i_x, int i_y, int i_bytesPerRow,
				  int i_onOrOff)
    {
	int i_indexOfByteItIsIn
	    = i_y * i_bytesPerRow + i_x / 8;

	// The cast keeps the low 8 bits of the inverted mask. For example, x % 8 == 2 gives mask 0x20,
	// which clears the bit with 0xDF.
	if (i_onOrOff == 0)
	    m_by_bytes[i_indexOfByteItIsIn] &= (byte) ~(0x80 >>> i_x % 8);
	else
	    m_by_bytes[i_indexOfByteItIsIn] |= (byte) (0x80 >>> i_x % 8);
    }

    /** Retrieves medium-independent width of image, in pixels. */
    public int getWidth()
    {
	return m_i_width;
    }

    public void setWidth(int i_width)
    {
	m_i_width = i_width;
    }

    /** Retrieves medium-independent height of image, in pixels. */
    public int getHeight()
    {
	return m_i_height;
    }

    public void setHeight(int i_height)
    {
	m_i_height = i_height;
    }

    /** Retrieves the pixel depth, in bits. */
    public int getDepth()
    {
	return m_i_depth;
    }

    public void setDepth(int i_depth)
    {
	m_i_depth = i_depth;
    }

    /** Retrieves the physical width of image (non-positive => not known). */
    public double getPhysicalWidth()
    {
	return m_d_physicalWidth;
    }

    public void setPhysicalWidth(double d_physicalWidth)
    {
	m_d_physicalWidth = d_physicalWidth;
    }

    /** Retrieves the physical height of image (non-positive => not known). */
    public double getPhysicalHeight()
    {
	return m_d_physicalHeight;
    }

    public void setPhysicalHeight(double d_physicalHeight)
    {
	m_d_physicalHeight = d_physicalHeight;
    }

    public int getKind()
    {
	return m_i_kind;
    }

    public void setKind(int i_kind)
    {
	m_i_kind = i_kind;
    }

    public byte [] getBytes()
    {
	// Returns the stored packed buffer itself, not a copy.
	return m_by_bytes;
    }

    public void setBytes(byte []by_bytes)
    {
	// The caller's array is kept, so later bit writes change it in place; main relies on this.
	m_by_bytes = by_bytes;
    }

    /** Medium independent width of image, in pixels. */
    protected int m_i_width = -1;

    /** Medium independent height of image, in pixels. */
    protected int m_i_height = -1;

    // To be used for multiple bytes per pixel.

    /** In bits. */
    protected int m_i_depth = -1;

    /** Physical width (non-positive => not known). */
    protected double m_d_physicalWidth = -1;

    /** Physical height (non-positive => not known). */
    protected double m_d_physicalHeight = -1;

    /**
     * One of sm_i_BINARY, sm_i_GREY, or sm_i_RGB.
     * RGB is suitable for the multi-byte depths above.
     */
    protected int m_i_kind = sm_i_BINARY;

    // Serialized save information.

    byte []m_by_bytes;

    /** For m_i_kind. */
    public static final int sm_i_BINARY = 0;

    /** For m_i_kind. */
    public static final int sm_i_GREY = 1;

    /** For m_i_kind. */
    public static final int sm_i_RGB = 2;

    /** Image data going out for save. */
    private RufImageData m_imageData;

    /* Image maps. */

    /** For creating binary images; index 0 is black, index 1 is white. */
    private static final byte []sm_b_reds =
    {
	0x00,
	(byte) 0xff
    };

    /** For creating binary images; index 0 is black, index 1 is white. */
    private static final byte []sm_b_greens =
    {
	0x00,
	(byte) 0xff
    };

    /** For creating binary images; index 0 is black, index 1 is white. */
    private static final byte []sm_b_blues =
    {
	0x00,
	(byte) 0xff
    };

    /**
     * For creating binary (black and white) color image models.
     */
    private static final IndexColorModel sm_binaryColorModel =
        new IndexColorModel(1, 2, sm_b_reds, sm_b_greens, sm_b_blues);

    static final long serialVersionUID = 7491330113797851016L;
    
} // class RufBlob
