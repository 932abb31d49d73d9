/*
 * Encodes one BufferedImage as JPEG into the caller's stream, using the first ImageIO JPEG writer
 * and an explicit quality. The constructor only stores its arguments; compress does all the work.
 */
package com.cymelia.parc.pda.util;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/**
 * Writes an image as JPEG to a stream, at a quality from 0 to 100, through ImageIO.
 */
public class JpegEncoder
{
    private BufferedImage m_image;
    private int m_i_quality;
    private OutputStream m_out;

    public JpegEncoder(BufferedImage image, int quality, OutputStream out)
    {
        m_image = image;
        m_i_quality = quality;
        m_out = out;
    }

    public void compress() throws IOException
    {
        // next() throws NoSuchElementException if no JPEG writer is registered.
        ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
        ImageWriteParam param = writer.getDefaultWriteParam();
        // Explicit mode must be set first, or setCompressionQuality throws IllegalStateException.
        param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        // Quality is clamped to 0..100, then scaled to ImageIO's 0.0-1.0 range: 75 gives 0.75, and
        // 150 gives 1.0.
        param.setCompressionQuality(Math.max(0, Math.min(100, m_i_quality)) / 100.0f);
        try (ImageOutputStream ios = ImageIO.createImageOutputStream(m_out))
        {
            writer.setOutput(ios);
            writer.write(null, new IIOImage(m_image, null, null), param);
        }
        finally
        {
            // The writer is disposed whether or not the write succeeded.
            writer.dispose();
        }
    }
}
