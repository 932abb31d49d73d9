/*
 * Turns an image-file element into an ImageInfo by copying its ImageName, ImagePath, ImageType,
 * Zoneoffset and Overlayoffset attributes, as strings, into the matching fields. Child values are
 * ignored, and getObject returns that ImageInfo.
 */
package com.cymelia.parc.pda.formsparsing.deser;

import com.cymelia.parc.pda.formsparsing.ImageInfo;
import com.cymelia.parc.pda.serialization.BaseDeserializer;

import org.xml.sax.Attributes;

public class ImageFileDeser extends BaseDeserializer {

	ImageInfo imagefile;

	@Override
	public void startElement(String namespaceURI, String sName, String qName,
			Attributes attrs) {
		// A fresh ImageInfo is made for each element, so attributes left out stay at ImageInfo's
		// defaults rather than carrying over from an earlier element.
		imagefile = new ImageInfo();
		if (attrs != null) {
			for (int i = 0; i < attrs.getLength(); i++) {
				String name = attrs.getQName(i);

				if (name.equals(DeserConsts.sImageName))
					imagefile.m_filename = attrs.getValue(i);
				if (name.equals(DeserConsts.sImagePath))
					imagefile.m_filepath = attrs.getValue(i);
				else if (name.equals(DeserConsts.sImageType))
					imagefile.m_imagetype = attrs.getValue(i);
				else if (name.equals("Zoneoffset"))
					imagefile.m_zoneOffset = attrs.getValue(i);
				else if (name.equals("Overlayoffset"))
					imagefile.m_overlayOffset = attrs.getValue(i);
			}
		}
		super.startElement(namespaceURI, sName, qName, attrs);
	}

	@Override
	public void setValue(String token, Object value) {

	}

	@Override
	public Object getObject() {
		return imagefile;
	}

}
