package com.cymelia.parc.pda.formsparsing;

//======================================================================
/**
 * A data class to hold information about an image file.
 */
public class ImageInfo {

    /** The path to the diretory containing the image file. */
    public String m_filepath;

    /** The name of the file containing the image. */
    public String m_filename;

    /** The type of the image. */
    public String m_imagetype;

    /** Offset of OCR results relative to the image. */
    public String m_zoneOffset;

    /** Offset of overlay relative to image and OCR results. */
    public String m_overlayOffset;

}
