package com.cymelia.parc.pda.util;

import com.sun.media.imageio.plugins.tiff.BaselineTIFFTagSet;
import com.sun.media.imageio.plugins.tiff.TIFFField;
import com.sun.media.imageio.plugins.tiff.TIFFImageWriteParam;
import com.sun.media.imageio.plugins.tiff.TIFFTag;
import com.sun.media.imageio.plugins.tiff.TIFFTagSet;
import com.sun.media.imageioimpl.plugins.tiff.TIFFFieldNode;
import com.sun.media.imageioimpl.plugins.tiff.TIFFImageMetadata;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Locale;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOInvalidTreeException;
import javax.imageio.stream.ImageOutputStream;

import org.w3c.dom.Node;

/**
 * This is a class that creates a binary TIFF with 
 * high-res printable image sizes (ie. other than 72 dpi)
 *
 */
public class  TIFFBilevelWrite {

    
    /** writes to the output filename, without resolution metadata */
    public static void writeBinaryBufferedImageAsTiffBiLevel(BufferedImage bi, String output_filename) {
        // A dpi of 0 skips all resolution metadata.
        writeBinaryBufferedImageAsTiffBiLevel(bi, output_filename, 0);
    }
    
    /** writes to the output filename, using image metadata and true points-per-inch sizes from dpi */
    public static void writeBinaryBufferedImageAsTiffBiLevel(BufferedImage bi, String output_filename, int dpi) {
        IIOImage iioImage;
        // Any dpi of 0 or below writes no resolution tags.
        if (dpi > 0) {
            TIFFImageMetadata imageMetadata = getBufferedImageMetadata(bi);
            TIFFTagSet base = BaselineTIFFTagSet.getInstance();
            // Fields are added to the native tree. Its first child is the IFD node that each new
            // field is appended to.
            Node root = imageMetadata.getAsTree(imageMetadata.getNativeMetadataFormatName());
            Node ifd = root.getChildNodes().item(0);
            
            //2-element array of longs for rationals is for
            //  numerator and denominator
            long[][] res_rational = new long[1][2];

            //add x resolution tag
            TIFFTag tag = base.getTag(282);
            res_rational[0][0] = (long) dpi;
            res_rational[0][1] = 1;
            TIFFField field = new TIFFField(tag, TIFFTag.TIFF_RATIONAL, 1, res_rational);
            TIFFFieldNode field_node = new TIFFFieldNode(field);
            ifd.appendChild(field_node);

            //add y resolution tag
            tag = base.getTag(283);
            res_rational[0][0] =  (long) dpi;
            res_rational[0][1] = 1;
            field = new TIFFField(tag, TIFFTag.TIFF_RATIONAL, 1, res_rational);
            field_node = new TIFFFieldNode(field);
            ifd.appendChild(field_node);

            // ResolutionUnit (tag 296) value 2 means inches, so the rationals above read as dots
            // per inch.
            int val = 2; //inches
            tag = base.getTag(296);
            field = new TIFFField(tag, val);
            field_node = new TIFFFieldNode(field);
            ifd.appendChild(field_node);

            //add software tag
            tag = base.getTag(305);
            String cov [] = {"Example Software"};//a string array represents the text
            field = new TIFFField(tag, TIFFTag.TIFF_ASCII, 1, cov);
            field_node = new TIFFFieldNode(field);
            ifd.appendChild(field_node);

            // Tag 262 is PhotometricInterpretation.
            tag = base.getTag(262);
            field = new TIFFField(tag, 0); //WhiteIsZero
            field_node = new TIFFFieldNode(field);
            ifd.appendChild(field_node);
          
            try {
                // The edited tree must be merged back, or the appended fields never reach the
                // written metadata. An invalid tree is ignored and writing goes on.
                imageMetadata.mergeTree(imageMetadata.getNativeMetadataFormatName(), root);
            } catch (IIOInvalidTreeException ex) {}
        
            iioImage = new IIOImage(bi, null, imageMetadata);
        } else {        
            iioImage = new IIOImage(bi, null, null);
        }


        // Obtain the TIFF ImageWriter. 
        Iterator writers = ImageIO.getImageWritersByFormatName("tiff");
        // jai-imageio's TIFF writer, whose metadata and write param classes are used here (the
        // first registered one is the JDK's own since Java 9).
        ImageWriter writer = new com.sun.media.imageioimpl.plugins.tiff.TIFFImageWriter(new com.sun.media.imageioimpl.plugins.tiff.TIFFImageWriterSpi());
        
        // Obtain the default TIFFImageWriteParam, and 
        // configure for bilevel output with CCITT T.6
        // compression.
        TIFFImageWriteParam writeParam = 
            (TIFFImageWriteParam) writer.getDefaultWriteParam();
        writeParam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        // CCITT T.6 compresses bilevel images only, so writing an image that is not one bit per
        // pixel fails and lands in the catch below.
        writeParam.setCompressionType("CCITT T.6");
        
        File f = new File(output_filename);

        try (ImageOutputStream ios = ImageIO.createImageOutputStream(f)) {
            writer.setOutput(ios);
            writer.write(null, iioImage, writeParam);
        }
        catch(Exception e) {
            // Failures are only logged, not rethrown, so the caller cannot tell that the file was
            // not written.
            DebugOutput.println("Exception in TIFFBilevelWrite.writeBinaryBufferedImageAsTiffBiLevel to " + 
                               output_filename + " "
                               + e.toString());
            DebugOutput.println("Make sure the image you are writing is actually binary. File->Save will not produce a binary image");
        }

    }

    /**
     * Gives callers the same shared baseline tag set used above.
     */
    public static BaselineTIFFTagSet getBaselineTIFFTagSet() {
        return(BaselineTIFFTagSet.getInstance());
    }

    /** gets a bufferedImage metadata object */
    private static TIFFImageMetadata getBufferedImageMetadata(BufferedImage bufimg) { 

        // Default metadata is built from the image's own type, so its fields match the image
        // layout before the resolution tags are added.
        ImageTypeSpecifier type_spec = new ImageTypeSpecifier(bufimg);
        TIFFImageWriteParam write_param = new TIFFImageWriteParam(Locale.getDefault());
	
        Iterator writers = ImageIO.getImageWritersByFormatName("tiff");
        ImageWriter writer = new com.sun.media.imageioimpl.plugins.tiff.TIFFImageWriter(new com.sun.media.imageioimpl.plugins.tiff.TIFFImageWriterSpi());
        TIFFImageMetadata tiff_image_metadata = (TIFFImageMetadata) writer.getDefaultImageMetadata(type_spec, write_param);
        return(tiff_image_metadata);
    }


    /** writes to the output_stream, using any set image metadata
	(ie. not points per inch) */
    public static void writeBinaryBufferedImageAsTiffBiLevel(BufferedImage bi, OutputStream output_stream) {
        
        // No metadata is passed, so no resolution tags are written.
        IIOImage iioImage = new IIOImage(bi, null, null);

        // Obtain the TIFF ImageWriter. 
        Iterator writers = ImageIO.getImageWritersByFormatName("tiff");
        ImageWriter writer = new com.sun.media.imageioimpl.plugins.tiff.TIFFImageWriter(new com.sun.media.imageioimpl.plugins.tiff.TIFFImageWriterSpi());
        
        // Obtain the default TIFFImageWriteParam, and 
        // configure for bilevel output with CCITT T.6
        // compression.
        TIFFImageWriteParam writeParam = 
            (TIFFImageWriteParam) writer.getDefaultWriteParam();
        writeParam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        writeParam.setCompressionType("CCITT T.6");
        
        try {
            ImageOutputStream ios = ImageIO.createImageOutputStream(output_stream);
            writer.setOutput(ios);
            writer.write(null, iioImage, writeParam);
            ios.close();
            // The caller's stream is closed here after a successful write and cannot be used
            // afterwards.
            output_stream.close();
        }
        catch(Exception e) {
            DebugOutput.println("Exception in TIFFBilevelWrite.writeBinaryBufferedImageAsTiffBiLevel to  "
                               + e.toString());
            DebugOutput.println("Make sure the image you are writing is actually binary. File->Save will not produce a binary image");
        }

    }

}
