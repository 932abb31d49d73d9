/*
 * Assembles a TextBundle from child values. "Text" sets its text, a bounding box sets its box, and
 * a base64 PNG is decoded and held aside. getObject then attaches that image as a bitmap clip at
 * the box's upper-left corner.
 */
package com.cymelia.parc.pda.formsparsing.deser;

import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.serialization.BaseDeserializer;
import com.cymelia.parc.pda.serialization.PdaSAXHandler;
import com.cymelia.parc.pda.tokens.TextBundle;
import com.cymelia.parc.pda.util.PNGCodec;

import java.awt.image.BufferedImage;

import org.xml.sax.Attributes;

public class TextBundleDeser extends BaseDeserializer {

	TextBundle tb;
	BufferedImage image;

	@Override
	public void startElement(String namespaceURI, String sName, String qName,
			Attributes attrs) {
		tb = new TextBundle();
		// Cleared for each element so that a PNG from an earlier bundle is never attached to this
		// one.
		image = null;
		super.startElement(namespaceURI, sName, qName, attrs);
	}

	@Override
	public void setValue(String token, Object value) {

		if (token.equals("Text"))
			tb.setText((String) value);
		else if (token.equals(PdaSAXHandler.sBoundingBox))
			tb.setBoundingBox((BoundingBox) value);
		else if (token.equals(PdaSAXHandler.sPNG)) {
			String base_64_string = (String) value;
			image = PNGCodec.getImageFromBase64SerializedPNG(base_64_string);
		}

	}

	@Override
	public Object getObject() {
		// When a PNG was given, the bounding box must already be set so the clip can be placed.
		if (image != null)
			tb.setBitmapClip(new Bitmap(image, tb.getBBox().getUL_X(), tb
					.getBBox().getUL_Y()));
		
		return tb;
	}

}
