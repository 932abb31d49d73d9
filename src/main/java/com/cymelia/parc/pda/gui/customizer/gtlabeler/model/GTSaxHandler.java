/*
 * Reads ground-truth label-map XML through SAX by tying element names to custom deserializers. The
 * constructor registers PixelLabelIndexedColorMapDeser under two element names and EditInfoDeser
 * under EditMetaData in the inherited deserializer context. The map deserializer builds a
 * PixelLabelIndexedColorMap from the element's attributes in startElement, then fills it from
 * tokens passed to setValue: Base64 PNG or compressed label arrays, color and label lists, size,
 * edit mode and edit records. EditInfoDeser builds one EditInfo from attributes, and the handler's
 * getObject returns what the current deserializer built.
 */
package com.cymelia.parc.pda.gui.customizer.gtlabeler.model;

import com.cymelia.parc.pda.serialization.BaseDeserializer;
import com.cymelia.parc.pda.serialization.PdaSAXHandler;
import com.cymelia.parc.pda.svg.Base64;
import com.cymelia.parc.pda.util.PNGCodec;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Scanner;
import java.util.zip.InflaterInputStream;

import org.xml.sax.Attributes;

/**
 * One of the key functions of this class is to 
 * register a custom PixelLabelIndexedColorMapDeser Deserializer
 * for the PixelLabelCDataPixelMap that has Base64 encoded Data and
 * uses this to load a GTData file
 */
public class GTSaxHandler extends PdaSAXHandler {
	
	/**
	 * Element and token names used both for registration and in the setValue dispatch; they are
	 * public static but not final, so reassigning one changes which names match.
	 */
	public static String EditMetaData = "EditMetaData";
	public static String PixelLabelCDataPixelMap = "PixelLabelCDataPixelMap";
	public static String LabelData = "LabelData";
	
	public GTSaxHandler() {
		dserCtx.registerDeserializer(PixelLabelCDataPixelMap,PixelLabelIndexedColorMapDeser.class);
		// The literal "PixelLabelMap" element is read with the same deserializer as the
		// PixelLabelCDataPixelMap form.
		dserCtx.registerDeserializer("PixelLabelMap",PixelLabelIndexedColorMapDeser.class);
		dserCtx.registerDeserializer(EditMetaData,EditInfoDeser.class);
	}
	
	public static class PixelLabelIndexedColorMapDeser extends BaseDeserializer {
		/**
		 * Created anew by each startElement call; setValue dereferences it, so a setValue before
		 * any startElement throws NullPointerException.
		 */
		PixelLabelIndexedColorMap pixMap;
		public void startElement(String namespaceURI,
							 String sName, // simple name
							 String qName, // qualified name
							 Attributes attrs) {
		
			ArrayList<Integer> colors = new ArrayList<Integer>();
			ArrayList<String> labels = new ArrayList<String>();
			
			File imageFile = null;
			LinkedHashMap<String, Integer> labelColorMap = new LinkedHashMap<String, Integer>();
		
			if (attrs != null) {
				for (int i = 0; i < attrs.getLength(); i++) {
					String name = attrs.getQName(i);
					if( name.equals("Labels")) {
						String ls = attrs.getValue(i);
						// Splits on a comma followed by any number of spaces, so "road, sky,tree"
						// yields road, sky and tree.
						Scanner s = new Scanner(ls).useDelimiter(", *");
						while( s.hasNext()) {
							String label = s.next();
							labels.add(label);
						}
					} else if( name.equals("SourceImageFile")) {
						imageFile = new File(attrs.getValue(i));
					} else if( name.equals("Colors")) {
						String cs = attrs.getValue(i);
						Scanner s = new Scanner(cs).useDelimiter(", *");
						while( s.hasNext()) {
							// nextInt throws InputMismatchException on any non-integer token, and
							// that propagates out of startElement.
							int color = s.nextInt();
							colors.add(color);
						}
					}
				}//for
			}//if
			// convert the labels and colors into a map.
			for (String label : labels) {
				// Pairs each label with the color at its position: Labels "bg, car" and Colors "0,
				// 255" give {bg=0, car=255} in label order. A repeated label finds its first
				// index, and more labels than colors makes colors.get throw
				// IndexOutOfBoundsException.
				labelColorMap.put(label, colors.get(labels.indexOf(label)));
			}
			// Without a SourceImageFile attribute the map is built with a null file.
			pixMap = new PixelLabelIndexedColorMap(imageFile, labelColorMap);
			super.startElement(namespaceURI, sName, qName, attrs);
		}
		
		/**
		 * Dispatches on the token name; unmatched tokens are ignored, and each branch writes into
		 * the pixMap made by the latest startElement.
		 */
		public void setValue(String token, Object value) {
			ArrayList<Integer> colors = new ArrayList<Integer>();
			ArrayList<String> labels = new ArrayList<String>();

			File imageFile = null;	
			LinkedHashMap<String, Integer> labelColorMap = new LinkedHashMap<String, Integer>();
			if( token.equals("PNG")) {
				String base_64_string = (String) value;
				m_debug_string = base_64_string;
				// Width and height are taken from the decoded PNG before it goes to setLabelData;
				// a later Width or Height token would overwrite them.
				BufferedImage buffered_image = PNGCodec.getImageFromBase64SerializedPNG(base_64_string);
				pixMap.setWidth(buffered_image.getWidth());
				pixMap.setHeight(buffered_image.getHeight());
				pixMap.setLabelData(buffered_image);
			} else if( token.equals(LabelData)) {
				String base_64_string = (String) value;
				m_debug_string = base_64_string;
				// The payload is Base64 of a zlib-compressed Java serialization stream holding one
				// short array: decoded here, inflated by InflaterInputStream, then read by
				// ObjectInputStream.
				byte[] data = Base64.decode(base_64_string);
				short[] label_data = (short[]) null;
				ByteArrayInputStream input_stream = new ByteArrayInputStream(data);
				ObjectInputStream oi = null;
				try {
					oi = new ObjectInputStream(new InflaterInputStream(input_stream)) {
						@Override
						protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
							// Rejects every class descriptor except the short-array type, so a
							// stream naming any other class fails with InvalidClassException
							// before that class is loaded.
							if (!"[S".equals(desc.getName())) {
								throw new InvalidClassException(desc.getName(), "unexpected class in label data");
							}
							return super.resolveClass(desc);
						}
					};
					label_data = (short[]) oi.readObject();
					oi.close();
				} catch (IOException e) {
					// Read and class failures propagate unchecked out of setValue instead of
					// leaving the label data unset.
					throw new IllegalStateException("Could not read label data", e);
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException("Could not read label data", e);
				}
				pixMap.setLabelData(label_data);				
			} else if( token.equals(EditMetaData)) {
				// The cast requires an EditInfo, the object EditInfoDeser.getObject returns for
				// EditMetaData elements; each one is passed to addEditInfo.
				EditInfo info = (EditInfo)value;
				pixMap.addEditInfo(info);
			}
			else if( token.equals("Colors")) {
				String cs = (String) value;
				
				// Unlike the attribute form, all whitespace is stripped before splitting on
				// commas, so " 0, 255,\n65280 " gives 0, 255 and 65280; an empty token gives a
				// zero-length array.
				cs = cs.replaceAll("[\\s]", "");
				Scanner s = new Scanner(cs).useDelimiter(",");
				while( s.hasNext()) {
					int color = s.nextInt();
					colors.add(color);
				}
				int[] coloris = new int[colors.size()];
				for( int i = 0; i < colors.size(); i++) { 
					coloris[i] = colors.get(i); 
				}
				pixMap.setColorMapping(coloris);
				return;
			} else if( token.equals("Labels")) {
				String ls = (String) value;
				// Same stripping as Colors, so whitespace inside a label is removed too: "red car,
				// sky" yields redcar and sky.
				ls = ls.replaceAll("[\\s]","");
				Scanner s = new Scanner(ls).useDelimiter(",");
				while( s.hasNext()) {
					String label = s.next();
					labels.add(label);
				}
				pixMap.setLabelMapping(labels.toArray(new String[]{}));
				return;
			} else if( token.equals("SourceImageFile")) {
				imageFile = new File((String)value);
				pixMap.setSourceImageFile(imageFile);			
			} else if( token.equals("Width")) {
				// These tokens are not trimmed, so padded or non-numeric text makes
				// Integer.parseInt throw NumberFormatException.
				pixMap.setWidth(Integer.parseInt((String)value));
			} else if( token.equals("Height")) {
				pixMap.setHeight(Integer.parseInt((String)value));
			} else if( token.equals("EditMode")) {
				pixMap.setEditMode((String)value);
			} else if (token.equals("NextLabel")) {
				pixMap.setNextLabel(Integer.parseInt((String)value));				
			}
		}

		/**
		 * Returns the map built so far, or null if startElement never ran.
		 */
		public Object getObject() {
			return(pixMap);
		}
	}
	
	/**
	 * Builds one EditInfo per element from the User, TimeStamp and Notes attributes; other
	 * attributes are ignored.
	 */
	public static class EditInfoDeser extends BaseDeserializer {
		EditInfo edit_info;
		
		public void startElement(String namespaceURI,
				 String sName, // simple name
				 String qName, // qualified name
				 Attributes attrs) {
	
			edit_info = new EditInfo();
			
			if (attrs != null) {
				for (int i = 0; i < attrs.getLength(); i++) {
					String name = attrs.getQName(i);
					if( name.equals("User")) {
						edit_info.setUser(attrs.getValue(i));
					} else if( name.equals("TimeStamp")) {
						edit_info.setTimeStamp(attrs.getValue(i));			
					} else if( name.equals("Notes")) {
						edit_info.setNotes(attrs.getValue(i));
					}
				}
			}
			super.startElement(namespaceURI, sName, qName, attrs);
		}
		/**
		 * A Notes token replaces any Notes attribute read in startElement; other tokens are
		 * ignored.
		 */
		public void setValue( String token, Object value) {
			if (token.equals("Notes")) {
				edit_info.setNotes((String)value);
			}
		}
		
		public Object getObject() { return edit_info; }
	}

	/**
	 * Delegates to the deserializer returned by getCurDser, so the result is whatever that
	 * deserializer built.
	 */
	public Object getObject() {
		return (this.getCurDser().getObject());
	}
	
	/**
	 * Static, so shared by every handler: holds the most recent Base64 string seen by a PNG or
	 * LabelData token.
	 */
	public static String m_debug_string;
}
