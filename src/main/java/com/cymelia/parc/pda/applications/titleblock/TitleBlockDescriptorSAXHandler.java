/*
 * Rebuilds title-block descriptors, their text lines and their descriptor items from XML through
 * SAX. The constructor registers one deserializer class per element name with the inherited
 * context. Each deserializer creates its object in startElement from the element's attributes,
 * fills it through setValue(token, value) calls, and returns it from getObject. A descriptor's
 * setValue receives finished text-line and item objects, attaches them and sets itself as their
 * parent. The two static helpers split whitespace-separated numbers for bounding boxes, feature
 * vectors and id lists.
 */
package com.cymelia.parc.pda.applications.titleblock;

import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.serialization.BaseDeserializer;
import com.cymelia.parc.pda.serialization.PdaSAXHandler;

import java.util.StringTokenizer;

import org.xml.sax.Attributes;

public class TitleBlockDescriptorSAXHandler extends PdaSAXHandler {
	// /////////////////////////////////////////////////////////////////////////////////////
	// Class: DescriptorDeser
	// /////////////////////////////////////////////////////////////////////////////////////

	public static class DescriptorDeser extends BaseDeserializer {

		/**
		 * Descriptor under construction; replaced on every startElement, so startElement must run
		 * before setValue or getObject.
		 */
		TitleBlockDescriptor tbd;

		public void startElement(String namespaceURI, String sName, // simple
																	// name
				String qName, // qualified name
				Attributes attrs) {

			// Defaults for absent attributes: side index 0, while -1 and -10000 mean "not given"
			// and are filtered by the >= 0 and > 0 checks below.
			int drawing_side_index = 0;
			int true_drawing_side_index = -1;
			String base_name = "";
			String true_field_type = "";
			int orig_side_bitmap_width = -10000;
			int orig_side_bitmap_height = -10000;

			if (attrs != null) {
				for (int i = 0; i < attrs.getLength(); i++) {
					String name = attrs.getQName(i);
					// Attribute names are matched case-insensitively and unknown names are
					// ignored; this value is not trimmed, so surrounding spaces make parseInt
					// throw NumberFormatException.
					if (name.toLowerCase().equals("drawingsideindex")) {
						drawing_side_index = Integer.parseInt(attrs
								.getValue(i));

					} else if (name.toLowerCase().equals("name")) {
						base_name = attrs.getValue(i);

					} else if (name.toLowerCase()
							.equals("truedrawingsideindex")) {
						true_drawing_side_index = Integer.parseInt(attrs
								.getValue(i));
						
					} else if (name.toLowerCase().equals("truefieldtype")) {
						true_field_type = attrs.getValue(i).trim();
					}
					else if (name.toLowerCase().equals("origsidebitmapheight")) {
						orig_side_bitmap_height = Integer.parseInt(attrs
								.getValue(i).trim());
					}
					else if (name.toLowerCase().equals("origsidebitmapwidth")) {
						orig_side_bitmap_width = Integer.parseInt(attrs
								.getValue(i).trim());
					}

				}

			}

			// Optional values are applied only after the descriptor exists and only when they pass
			// their checks.
			tbd = new TitleBlockDescriptor(base_name, drawing_side_index, null);
			if (true_drawing_side_index >= 0)
				tbd.setTrueDrawingSideIndex(true_drawing_side_index);
			// Only the exact strings "known" or "unknown" (case-sensitive, after trimming) are
			// kept; any other value leaves the descriptor's own default.
			if (true_field_type.equals("known") ||
					true_field_type.equals("unknown"))
				tbd.setTrueFieldType(true_field_type);
			
			if (true_drawing_side_index >= 0)
				tbd.setTrueDrawingSideIndex(true_drawing_side_index);
			
			// Zero, negative or missing sizes leave whatever the constructor set.
			if (orig_side_bitmap_width > 0)
				tbd.m_orig_side_bitmap_width = orig_side_bitmap_width;
			
			if (orig_side_bitmap_height > 0)
				tbd.m_orig_side_bitmap_height = orig_side_bitmap_height;
			
			// The base handler is called only after tbd exists.
			super.startElement(namespaceURI, sName, qName, attrs);

		}

		/**
		 * Tokens are compared case-insensitively, and each child gets a back-link to this
		 * descriptor; any other token is ignored.
		 */
		public void setValue(String token, Object value) {
			if (token.toLowerCase().equals("textline")) {
				TitleBlockDescriptorTextLine tbdtl = (TitleBlockDescriptorTextLine) value;
				tbd.addTextLine(tbdtl);
				tbdtl.setParentTBD(tbd);
			} else if (token.toLowerCase().equals("descriptoritem")) {
				TitleBlockDescriptorItem tbdi = (TitleBlockDescriptorItem) value;
				tbd.addDescriptorItemWithoutChecking(tbdi);
				tbdi.setParentTBD(tbd);
			}
		}

		public Object getObject() {
			return tbd;
		}

	} // end DescriptorDeser

	// /////////////////////////////////////////////////////////////////////////////////////
	// Class: TextLineDeser
	// /////////////////////////////////////////////////////////////////////////////////////

	public static class TextLineDeser extends BaseDeserializer {

		TitleBlockDescriptorTextLine tbdtl;

		public void startElement(String namespaceURI, String sName, // simple
																	// name
				String qName, // qualified name
				Attributes attrs) {

			// -1 when the element has no ID attribute, the same value the text line uses when no
			// id is set.
			int id = -1;

			int orientation = 0;
			BoundingBox boundingBox = null;

			if (attrs != null) {

				for (int i = 0; i < attrs.getLength(); i++) {
					String name = attrs.getQName(i);

					if (name.toLowerCase().equals("id")) {
						id = Integer.parseInt(attrs.getValue(i));

					} else if (name.toLowerCase().equals("orientation")) {
						orientation = Integer.parseInt(attrs.getValue(i));

					} else if (name.toLowerCase().equals("boundingbox")) {
						// Expects "ulx uly lrx lry"; any other token count leaves boundingBox
						// null.
						float[] data = parseStringLinetoFloatArray(attrs
								.getValue(i));
						if (data != null && data.length == 4) {
							boundingBox = new BoundingBox(data[0], data[1],
									data[2], data[3]);
						}
					}

				}

			}
			
			// No parent descriptor yet, so the box is not trimmed and no bitmap clip is cut;
			// setParentTBD later only stores the reference.
			tbdtl = new TitleBlockDescriptorTextLine(null, boundingBox,
					orientation);
			
			tbdtl.setTextId(id);
			super.startElement(namespaceURI, sName, qName, attrs);
		}

		public void setValue(String token, Object value) {
			if (token.toLowerCase().equals("ocrtext")) {
				// The value is cast to String, so the OCRText child must deliver text.
				tbdtl.setOCRText(((String) value).trim());
			}

		}

		public Object getObject() {
			return tbdtl;
		}

	} // end TextLineDeser

	// /////////////////////////////////////////////////////////////////////////////////////
	// Class: DescriptorItemDeser
	// /////////////////////////////////////////////////////////////////////////////////////

	public static class DescriptorItemDeser extends BaseDeserializer {

		TitleBlockDescriptorItem tbdi;

		public void startElement(String namespaceURI, String sName, // simple
																	// name
				String qName, // qualified name
				Attributes attrs) {

			int fieldType = 0;

			int orientation = 0;
			BoundingBox boundingBox = null;

			if (attrs != null) {
				for (int i = 0; i < attrs.getLength(); i++) {
					String name = attrs.getQName(i);

					if (name.toLowerCase().equals("fieldtype")) {
						fieldType = Integer.parseInt(attrs.getValue(i));

					} else if (name.toLowerCase().equals("orientation")) {
						orientation = Integer.parseInt(attrs.getValue(i));
					}
				}
			}

			// Built without a TitleBlockItem; fieldType and orientation default to 0 when absent.
			tbdi = new TitleBlockDescriptorItem(null,// TitleBlockItem
					fieldType, orientation);

			super.startElement(namespaceURI, sName, qName, attrs);

		}

		public void setValue(String token, Object rawValue) {
			float[] textFeatures = null;
			int[] refTextLineIds = null;

			// Every token's value is cast to String and trimmed, even for tokens that are then
			// ignored.
			String value = ((String) rawValue).trim();

			if (token.toLowerCase().equals("groundtruthtext")) {
				tbdi.setGroundTruthText(value);

			} else if (token.toLowerCase().equals("textfeatures")) {
				// Empty text gives null here rather than an empty array.
				textFeatures = parseStringLinetoFloatArray(value);
				tbdi.setTextFeatureVector(textFeatures);

			} else if (token.toLowerCase().equals("reftextlineids")) {
				// For example "3 7 12" gives {3, 7, 12}; empty text gives a length-0 array.
				refTextLineIds = parseStringLineToIntArray(value);
				tbdi.setRefTextLineIds(refTextLineIds);
			}

			else if (token.toLowerCase().equals("fieldlabel")) {
				tbdi.setTextFieldLabel(value);
			}

		}

		public Object getObject() {
			return tbdi;
		}

	} // end DescriptorItemDeser

	// /////////////////////////////////////////////////////////////////////////////////////
	// TitleBlockDescriptorSAXHandler
	// /////////////////////////////////////////////////////////////////////////////////////

	public TitleBlockDescriptorSAXHandler() {
		// Register our deserializer with the current context
		dserCtx.registerDeserializer("Descriptor", DescriptorDeser.class);
		dserCtx.registerDeserializer("TextLine", TextLineDeser.class);
		dserCtx.registerDeserializer("DescriptorItem",
				DescriptorItemDeser.class);

	}

	public Object getObject() {
		// Hands back whatever object the current deserializer holds.
		return getCurDser().getObject();
	}

	/**
	 * Splits on StringTokenizer's default whitespace; the array is sized by countTokens, so empty
	 * input yields a length-0 array, and any non-integer token throws NumberFormatException.
	 */
	public static int[] parseStringLineToIntArray(String input) {
		input = input.trim();
		StringTokenizer st = new StringTokenizer(input);

		int num_tokens = st.countTokens();

		int[] data = new int[num_tokens];

		int i = 0;
		while (st.hasMoreTokens()) {
			String token = st.nextToken();

			data[i] = Integer.parseInt(token);
			i++;
		}

		return data;

	}

	public static float[] parseStringLinetoFloatArray(String input) {
		input = input.trim();
		StringTokenizer st = new StringTokenizer(input);

		int num_tokens = st.countTokens();

		float[] data = null;

		// Unlike the int version, no tokens returns null, which the bounding-box check in
		// TextLineDeser relies on.
		if (num_tokens == 0)
			return null;

		data = new float[num_tokens];

		int i = 0;
		while (st.hasMoreTokens()) {
			String token = st.nextToken();

			// For example "10 20 110 45.5" gives {10.0, 20.0, 110.0, 45.5}.
			data[i] = Float.parseFloat(token);
			i++;
		}

		return data;

	}

}
