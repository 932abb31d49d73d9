/*
 * Builds a BoundingBox in one of two ways: from the x, y, width and height attributes of an
 * element, or through parseValueReturnBB from a comma-separated string of labels and values. Both
 * give a box from (x, y) to (x + width, y + height), and any value not given stays 0.
 */
package com.cymelia.parc.pda.formsparsing.deser;

import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.serialization.BaseDeserializer;

import java.util.Locale;
import java.util.Scanner;

import org.xml.sax.Attributes;

public class BoundingBoxDeser extends BaseDeserializer {

	public BoundingBoxDeser() {
		super();
	}

	BoundingBox bb;
	
	@Override
	public void startElement(String namespaceURI, String sName, String qName,
			Attributes attrs) {
		bb = new BoundingBox();
		
		//x="44.1" y="147.4" width="589" height="37.8"
		float x=0;
		float y=0;
		float width=0;
		float height=0;
		if (attrs != null) {
			for (int i = 0; i < attrs.getLength(); i++) {
				String name = attrs.getQName(i);

				if (name.equals("x"))
					x = Float.parseFloat(attrs.getValue(i));
				else if (name.equals("y"))
					y = Float.parseFloat(attrs.getValue(i));
				else if (name.equals("width"))
					width = Float.parseFloat(attrs.getValue(i));
				if (name.equals("height"))
					height = Float.parseFloat(attrs.getValue(i));
			}
		}
		// Example: x=44.1 y=147.4 width=589 height=37.8 gives corners (44.1, 147.4) and (633.1,
		// 185.2), up to float rounding.
		bb = new BoundingBox(x, y, x + width, y + height);
		super.startElement(namespaceURI, sName, qName, attrs);
	}

	@Override
	public void setValue(String token, Object value) {
		//nothing
		
	}

	@Override
	public Object getObject() {
		
		return bb;
	}

	
	//special case, parse an attribute string instead
	public static BoundingBox parseValueReturnBB (String value) {
		// The delimiter is a comma with at most one space on each side, and Locale.ROOT makes
		// nextDouble expect a dot as the decimal point. So "x, 10, y, 20, width, 5, height, 8"
		// reads label then number in turn and gives the box (10, 20) to (15, 28).
		Scanner s = new Scanner(value).useDelimiter(" ?, ?").useLocale(Locale.ROOT);
		double x=0, y=0, width=0, height=0;
				
		while (s.hasNext()) {
			String label = s.next();
			if (label.equals("x"))
				x = s.nextDouble();
			else if (label.equals("y"))
				y = s.nextDouble();
			else if (label.equals("width"))
				width = s.nextDouble();
			else if (label.equals("height"))
				height = s.nextDouble();	
		}
				
		return new BoundingBox(x, y, x + width, y + height);
	}
	
}
