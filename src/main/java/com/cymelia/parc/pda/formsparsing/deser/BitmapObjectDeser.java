/*
 * Rebuilds a BitmapObject from deserialized child values. setValue keeps the bounding box and
 * decodes the base64 PNG into an image. getObject then wraps that image in a Bitmap placed at the
 * box's upper-left corner.
 */
package com.cymelia.parc.pda.formsparsing.deser;

import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.serialization.BaseDeserializer;
import com.cymelia.parc.pda.serialization.PdaSAXHandler;
import com.cymelia.parc.pda.tokens.BitmapObject;
import com.cymelia.parc.pda.util.PNGCodec;

import java.awt.image.BufferedImage;

import org.xml.sax.Attributes;

public class BitmapObjectDeser extends BaseDeserializer {

	BufferedImage image;
	BoundingBox bb;

	@Override
	public void startElement(String namespaceURI, String sName, String qName,
			Attributes attrs) {

		super.startElement(namespaceURI, sName, qName, attrs);
	}

	@Override
	public void setValue(String token, Object value) {
		if (token.equals(PdaSAXHandler.sBoundingBox))
			bb = (BoundingBox) value;
		else if (token.equals(PdaSAXHandler.sPNG)) {
			String base_64_string = (String) value;
			image = PNGCodec.getImageFromBase64SerializedPNG(base_64_string);
		}

	}

	@Override
	public Object getObject() {
		// Only the box's upper-left corner places the bitmap, and bb must already have been set
		// through setValue.
		return new BitmapObject(new Bitmap(image, bb.getUL_X(), bb.getUL_Y()));
	}

}
