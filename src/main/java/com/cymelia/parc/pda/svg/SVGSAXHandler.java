/*
 * Builds a PDA's display objects (pen strokes, bitmap objects, text-string bitmap objects and
 * composite groups) from SVG by reacting to SAX callbacks, and hands them out through
 * getObjectsToDisplay. startElement records the open tag, inherited font and color attributes, the
 * id and x/y, and starts the object for paths, images and typed groups. characters gathers text
 * and metadata content, and endElement finishes each object, links any metadata read before it,
 * and stores it by id. A later use element inside a composite group looks up that id to add the
 * object, so referenced objects must come earlier in the document. All state lives in instance
 * fields shared across callbacks, with m_currentPoint serving as both the x/y position and the
 * path-drawing cursor.
 */
package com.cymelia.parc.pda.svg;

import com.objectspace.jgl.DList;
import com.sixlegs.png.PngImage;
import com.sun.image.codec.jpeg.ImageFormatException;
import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGImageDecoder;
import com.cymelia.parc.pda.geometry.AlphaColorImage2;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.Path;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.gui.DisplayPanel;
import com.cymelia.parc.pda.gui.InvisibleOverlayTextEntry;
import com.cymelia.parc.pda.relations.MetadataLink;
import com.cymelia.parc.pda.tokens.AttributedText;
import com.cymelia.parc.pda.tokens.BitmapObject;
import com.cymelia.parc.pda.tokens.CompositeObject;
import com.cymelia.parc.pda.tokens.MetadataObject;
import com.cymelia.parc.pda.tokens.PenStroke;
import com.cymelia.parc.pda.tokens.RufConcreteObject;
import com.cymelia.parc.pda.tokens.RufObject;
import com.cymelia.parc.pda.tokens.TextStringBitmapObject;
import com.cymelia.parc.pda.util.ColorUtils;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.awt.Color;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jigl.image.BinaryImage;

import org.apache.batik.dom.AbstractDocument;
import org.apache.batik.dom.svg.SVGDOMImplementation;
import org.apache.batik.dom.svg.SVGOMPathElement;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.svg.SVGPathSeg;
import org.w3c.dom.svg.SVGPathSegCurvetoCubicAbs;
import org.w3c.dom.svg.SVGPathSegCurvetoCubicSmoothAbs;
import org.w3c.dom.svg.SVGPathSegLinetoAbs;
import org.w3c.dom.svg.SVGPathSegLinetoHorizontalAbs;
import org.w3c.dom.svg.SVGPathSegLinetoVerticalAbs;
import org.w3c.dom.svg.SVGPathSegLinetoHorizontalRel;
import org.w3c.dom.svg.SVGPathSegLinetoRel;
import org.w3c.dom.svg.SVGPathSegLinetoVerticalRel;
import org.w3c.dom.svg.SVGPathSegList;
import org.w3c.dom.svg.SVGPathSegMovetoAbs;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Works as a single-pass state machine, so one instance should parse one document; the fields are
 * not reset between parses except the current point in startDocument.
 */
public class SVGSAXHandler extends DefaultHandler {
	/**
	 * Gets the same objects as m_dl_objects in the same order, but getObjectsToDisplay returns
	 * only m_dl_objects.
	 */
	Vector m_objectsToDisplay;
	/**
	 * Finished objects in the order their closing tags were seen; composite objects themselves are
	 * not added here by this handler.
	 */
	DList m_dl_objects;
	/**
	 * Empty outside a typed group, "tsbo" inside a formatted-text g, "composite_object" inside a
	 * composite g; a matching g closing tag clears it, so these groups are handled one level at a
	 * time.
	 */
	String m_group_type;
	/**
	 * Set when an image opens; closed on its own as a BitmapObject, or kept until a formatted-text
	 * group closes and wraps it.
	 */
	Bitmap m_current_bitmap;
	/**
	 * Created at the path's opening tag and only added to the output at its closing tag, so
	 * metadata in between can be linked.
	 */
	PenStroke m_current_penstroke;
	/**
	 * Non-null only between the opening and closing tags of a composite g; use elements add their
	 * targets to it.
	 */
	CompositeObject m_current_co;
	DList m_current_ro_metadata_objects;  //this list aggregates all the input metadata linked to a RufObject
	/**
	 * Trimmed text chunks joined without separators, plus a newline after each tspan; cleared when
	 * the text object is built.
	 */
	String m_current_text;
	String m_current_metadata_text;  //used to construct the metadata content into a metadataObject
	String m_current_tag; //will be "metadata", "tspan", "text", etc.
	String m_current_use_id;  //only relevant when the current tag is an SVG USE.
	/**
	 * Directory tried as a prefix when an image href does not load as given.
	 */
	String m_file_parent_path;
	String m_metadata_type; //can be "link", "tag", etc.
	/**
	 * Last id attribute seen on any element; an image opening re-reads it so an image without id
	 * gets null, not an earlier id.
	 */
	String m_current_id_str;
	/**
	 * Id of the open formatted-text group, registered and cleared when that group closes.
	 */
	String m_current_tsbo_id_str;
	String m_color;
	String m_default_color = "Black";
	/**
	 * Index 0 is font family, 1 font size, 2 color; values carry over from any element to later
	 * text until a standalone text element closes.
	 */
	String[] fontInfos;
	/**
	 * Index 0 is x, 1 is y; written by x/y attributes and by every path segment, so a path's
	 * relative and H/V segments start from whatever point was last set.
	 */
	float[] m_currentPoint;
	Hashtable m_metadata;
	/**
	 * Maps id strings to the pen strokes, bitmap objects and text objects built so far, for lookup
	 * by use elements.
	 */
	Hashtable m_id_mapping;
	float m_x_text, m_y_text;
	/**
	 * Batik SVG document used only as the owner of temporary path elements, so Batik can parse a
	 * path's d attribute.
	 */
	Document m_doc;


	/**
	 * Panel that temporarily hosts the text entry used to render standalone text into a bitmap.
	 */
	DisplayPanel m_display_panel;

	public SVGSAXHandler(String file_parent_path, DisplayPanel dp){

		m_objectsToDisplay = new Vector();
		m_dl_objects = new DList();
		m_group_type = "";
		m_current_tag = "";
		m_current_use_id = "";
		m_file_parent_path = file_parent_path;
		m_metadata_type = "";
		m_current_ro_metadata_objects = null;  // only use when reading metadata
		m_current_id_str = null;
		m_current_tsbo_id_str = null;
		m_color ="";
		fontInfos = new String[3];
		m_current_text ="";
		m_current_metadata_text = "";
		m_current_bitmap = null;
		m_current_co = null;
		m_current_penstroke = null;
		m_metadata = new Hashtable();
		m_id_mapping = new Hashtable();
		m_currentPoint = new float[2];
		m_display_panel = dp;

		// A Batik SVG document is needed because SVGOMPathElement requires an AbstractDocument
		// owner.
		DOMImplementation impl = SVGDOMImplementation.getDOMImplementation();
		String svgNS = "http://www.w3.org/2000/svg";
		m_doc = ((SVGDOMImplementation)impl).createDocument(svgNS, "svg:svg", null);
	}

	/** Just before parsing begins, it calls this function with no parameters. Here the parser
	 *  should just do any required initialization. Notice that it does not pass any information
	 *  yet to someone about what it read.
	 * @throws SAXException
	 */
   public void startDocument() throws SAXException {
		// Start the cursor at the origin, so a document whose first path has no moveto draws from
		// (0,0).
		m_currentPoint[0] = 0;
		m_currentPoint[1] = 0;
   }

  /**
    * Just after parsing ends, it calls this function with no parameters. Finalize processing.
    **/
   public void endDocument() throws SAXException {
   }

 /**
    * This is called just after processing an opening tag.
    * In particular, here handles the following:
    * - opening SVG tags (ie <svg:g type="composite">)
    * - attributes (id, x, y, type, font info)
    *
    * @param namespaceURI
    * @param sName         The local name (if namespace processing is performed)
    * @param qName         The qualified name (if namespace processing is not performed)
    * @param attrs
    */
  public void startElement(String namespaceURI, String sName, String qName, Attributes attrs) throws SAXException {
      // Kept after the element closes, so characters() routes text by the most recently opened
      // tag.
      m_current_tag = qName;

     //general attributes for all objects
      if (attrs.getValue("font-family") != null) {
       fontInfos[0] = attrs.getValue("font-family");
      }
      if (attrs.getValue("font-size") != null) {
       fontInfos[1] = attrs.getValue("font-size");
      }

      // An explicit color wins; the stroke attribute is only used when color is absent.
      if (attrs.getValue("color") != null) {
          fontInfos[2] = attrs.getValue("color");
      }else {
         if (attrs.getValue("stroke") != null) {
             fontInfos[2] = attrs.getValue("stroke");
         }
      }

      if (attrs.getValue("id") != null) {
         m_current_id_str = attrs.getValue("id");
      }

      // A non-numeric x or y makes parseFloat throw NumberFormatException, which escapes this
      // callback and stops the parse.
      if (attrs.getValue("x") != null) {
         m_currentPoint[0] = Float.parseFloat(attrs.getValue("x"));
      }

      if (attrs.getValue("y") != null) {
         m_currentPoint[1] = Float.parseFloat(attrs.getValue("y"));
      }


      // The stroke is built from the opening tag alone, since all path data is in its attributes.
      if (qName.equalsIgnoreCase("svg:path") || qName.equalsIgnoreCase("path")) {
         m_current_penstroke = parseSVGPathAttributesIntoPenStroke(attrs);
      } else if (qName.equalsIgnoreCase("svg:image") || qName.equalsIgnoreCase("image")) {
         // Re-read even if null, so the image's own id (or none) is what gets registered when it
         // closes.
         m_current_id_str = attrs.getValue("id");
         try {
            // On a read failure the bitmap stays null; the image closing tag then only logs a
            // message.
            m_current_bitmap = parseSVGImageAttributesIntoBitmap(attrs);
         } catch (IOException e) {
            e.printStackTrace();
            m_current_bitmap = null;
         }
      } else if (qName.equalsIgnoreCase("svg:g") && (attrs.getValue("type") != null)) {    //this is only for SVG g elements created by PDA
         if (attrs.getValue("type").equalsIgnoreCase("formatted-text")) {
            m_group_type = "tsbo";
            if (attrs.getValue("id") != null) {
               m_current_tsbo_id_str = attrs.getValue("id");
            }
            // Text from earlier elements is dropped so the group holds only its own text.
            m_current_text ="";
         } else if (attrs.getValue("type").equalsIgnoreCase("composite")) {
            m_group_type="composite_object";
            // The composite starts with an empty list; its members arrive later through use
            // elements.
            CompositeObject co = new CompositeObject(new DList(), true);
            co.setSelfSelectable(true);
            // @todo also the id should be stored with the co if any (later)
            m_current_co = co;
         } else {
            // An unknown type leaves m_group_type unchanged.
            DebugOutput.println(" unknown svg:g group type " + attrs.getValue("type") + " in SVGSAXHandler");
         }

      } else if (qName.equalsIgnoreCase("svg:text") || qName.equalsIgnoreCase("text") ||
              qName.equalsIgnoreCase("svg:tspan") || qName.equalsIgnoreCase("tspan")) {
         // Fill missing font values with defaults before text content arrives.
         setUpFontInformations();
         DebugOutput.println(fontInfos[0] + " " + fontInfos[1] + " " + fontInfos[2]);

      } else if (qName.equalsIgnoreCase("svg:metadata") || qName.equalsIgnoreCase("metadata")) {
         // A fresh list per metadata element; its entries are linked to whichever path, image or
         // formatted-text object closes next.
         m_current_ro_metadata_objects = new DList();   // now ready to accumulate the metadata objects for this ruf object
      } else if (qName.equalsIgnoreCase("sssvg:link"))  {
         m_metadata_type = "link";
         m_current_metadata_text =  "";
      } else if (qName.equalsIgnoreCase("sssvg:tag")) {
         m_metadata_type = "tag";
         m_current_metadata_text =  "";
      } else if (qName.equalsIgnoreCase("svg:use") || qName.equalsIgnoreCase("use")) {
         // Drops the leading '#', so href "#p3" gives the id "p3".
         m_current_use_id = attrs.getValue("xlink:href").substring(1);
      }
   }

	/**
	 * Replaces only null or empty entries: family "Monospaced", size "12", color "black"; values
	 * already set are kept.
	 */
	private void setUpFontInformations() {
		if (fontInfos[0] == null || fontInfos[0].equalsIgnoreCase("")) {
         fontInfos[0] = "Monospaced";
      }
		if (fontInfos[1] == null || fontInfos[1].equalsIgnoreCase("")) {
         fontInfos[1] = "12";
      }
		if (fontInfos[2] == null || fontInfos[2].equalsIgnoreCase("")) {
         fontInfos[2]  = "black";
      }
	}

   /**
    * Parses "translate(a,b)" or "scale(a,b)" by slicing between the parentheses;
    * "translate(10,20)" gives "10,20", moving the point by (10,20). Both values must be present
    * and comma-separated, or indexing the split result fails.
    */
   private void setTransformCurrentPoint(String transform) {
      if (transform.startsWith("translate")) {
         String coordinates = transform.substring(10, transform.length()- 1);
         m_currentPoint[0] += Float.parseFloat((coordinates.split(","))[0]);
         m_currentPoint[1] += Float.parseFloat((coordinates.split(","))[1]);
      } else if ( transform.startsWith("scale")) {
        String coordinates = transform.substring(6, transform.length()- 1);
         m_currentPoint[0] *= Float.parseFloat((coordinates.split(","))[0]);
         m_currentPoint[1] *= Float.parseFloat((coordinates.split(","))[1]);
      }
   }

		/**this is called just after processing a closing tag.
	 * After this, the parser moves on to the next XML object
	 * at the same level; if there are no more at the same level, the
	 * parser moves up one level to its parent and hence to 'endDocument'
	 * and stops.
	 *
	 * @param namespaceURI
	 * @param sName        The local name (without prefix), or the empty
	 *                     string if Namespace processing is not being performed.
	 * @param qName        The qualified name (with prefix), or the
	 *                     empty string if qualified names are not available. *
	 */
	public void endElement(String namespaceURI, String sName, String qName) throws SAXException {
         // A composite group is finished once all its use children have been added, so its
         // selection and bounding box are set here.
         if (qName.equalsIgnoreCase("g") || qName.equalsIgnoreCase("svg:g")) {
            if (m_group_type.equals("composite_object")) {
               if (m_current_co != null) {
                  m_current_co.promoteRufObjectSelectionToItsConstituents(1);
                  m_current_co.resizeBBoxForCurrentSupport();
               }
               m_current_co = null;
               m_group_type  = "";
            } else if (m_group_type.equals("tsbo")) {
               // Missing pieces are only logged; the object is still built with them.
               if (m_current_bitmap == null) {
                  DebugOutput.println("problem in SVGSAXHandler: trying to create a TSBO but m_current_bitmap is null");
               }
               if (m_current_text.length()==0) {
                  DebugOutput.println("problem in SVGSAXHandler: trying to create a TSBO but m_current_text is of length 0");
               }
               // Default font family, size and color come from the attributes inherited so far.
               AttributedText attr_text = new AttributedText(m_current_text);
               attr_text.setDefaultFontFamily(getFontFamilyFromAttribute(fontInfos[0]));
               attr_text.setDefaultFontSize(getFontSizeFromAttribute(fontInfos[1]));
               attr_text.setDefaultFontColor(getColorFromAttribute(fontInfos[2]));
               TextStringBitmapObject tsbo = new TextStringBitmapObject(m_current_bitmap, attr_text);
               m_objectsToDisplay.add(tsbo);
               m_dl_objects.add(tsbo);
               tsbo.setSelfSelectable(true);
               // Same selectable setup as for paths and images: the shared null object first, then
               // the object itself.
               tsbo.addSelectable(RufObject.m_null_ruf_object);
               tsbo.addSelectable(tsbo);

               // Metadata read inside the group is linked, then the list is dropped so it does not
               // attach to the next object.
               addAnyMetadataRelations(tsbo);
               m_current_ro_metadata_objects = null;
               if (m_current_tsbo_id_str != null) {
                  m_id_mapping.put(m_current_tsbo_id_str, tsbo);
                  m_current_tsbo_id_str = null;
               }
               // Reset so the next group starts with no text or bitmap.
               m_current_text ="";
               m_current_bitmap = null;
               m_group_type  = "";
            }
         } else if (qName.equalsIgnoreCase("svg:image") || qName.equalsIgnoreCase("image")) {
            if (m_current_bitmap == null) {
               DebugOutput.println("problem in SVGSAXHandler: trying to close an image tag but m_current_bitmap is null");
            }
            // Inside a formatted-text group the bitmap is left for the group's closing tag to wrap
            // in a text object.
            if (m_current_bitmap != null && !m_group_type.equals("tsbo")) { //otherwise bitmap is used in later processing stages // @todo consider using a variable like m_b_enclosed_in_g_tags = false
               BitmapObject bo = new BitmapObject(m_current_bitmap);
               m_objectsToDisplay.add(bo);
               m_dl_objects.add(bo);
               bo.setSelfSelectable(true);
               bo.addSelectable(RufObject.m_null_ruf_object);
               bo.addSelectable(bo);
               // Registration lets a later use element add this bitmap to a composite object.
               if (m_current_id_str != null) {
                  m_id_mapping.put(m_current_id_str, bo);
               }
               addAnyMetadataRelations(bo);
               m_current_ro_metadata_objects = null;
               m_current_bitmap = null;
            }
         } else if (qName.equalsIgnoreCase("svg:path") ||qName.equalsIgnoreCase("path")) {
            if (m_current_penstroke == null) {
               DebugOutput.println("problem in SVGSAXHandler: trying to close a path tag but m_current_penstroke is null");
            } else {
               addAnyMetadataRelations(m_current_penstroke);
               m_objectsToDisplay.add(m_current_penstroke);
               m_dl_objects.add(m_current_penstroke);
            }
            // Cleared even when no stroke was built, so metadata never carries over to the next
            // element.
            m_current_ro_metadata_objects = null;
            m_current_penstroke = null;
         } else if (qName.equalsIgnoreCase("svg:text") || qName.equalsIgnoreCase("text")) {
               // Text inside a typed group is left to accumulate for that group; only text outside
               // any group becomes its own object here.
               if (m_group_type.equals("")) {
               setUpFontInformations();
               DebugOutput.println(fontInfos[0] + " " + fontInfos[1] + " " + fontInfos[2]);
               TextStringBitmapObject tsbo = convertSVGTextToTSBO(fontInfos, m_current_text, m_display_panel);
               m_objectsToDisplay.add(tsbo);
               m_dl_objects.add(tsbo);
               // Cleared so the next text element does not inherit these fonts;
               // setUpFontInformations restores defaults if nothing new is set.
               fontInfos[0]  = fontInfos[1] = fontInfos[2] = "";
               m_current_text = "";
			}
         } else if ((qName.equalsIgnoreCase("sssvg:tag")) || (qName.equalsIgnoreCase("tag")))  {
            // Tags are stored with kind 0 and links with kind 1, each holding the text read
            // between the tags.
            MetadataObject mdo = new MetadataObject(0, m_current_metadata_text);
            m_current_ro_metadata_objects.add(mdo);
            m_metadata_type = "";
         } else if ((qName.equalsIgnoreCase("sssvg:link")) || (qName.equalsIgnoreCase("link")))  {
            MetadataObject mdo = new MetadataObject(1, m_current_metadata_text);
            m_current_ro_metadata_objects.add(mdo);
            m_metadata_type = "";
         } else if ((qName.equalsIgnoreCase("svg:use")) || (qName.equalsIgnoreCase("use"))) {
            // If the current tag is composite_object and the current tag is USE, then the object with id matching
            //    m_current_use_id will be added to the composite object.
            //    Objects should all be found already in the mapping because either they are bitmaps or TSBOs that appeared
            //    before the USE tag, so they were in the SVG file before that point.
            //    Actually I think that PathObjects might also appear as supports. Later we should add ClosedPaths.
            if (m_current_co != null) {
               addCurrentUseObjectIntoCurrentCompositeObject();
            }
            // Cleared after each use so the id is not reused by a later one.
            m_current_use_id = null;
         } else if ((qName.equalsIgnoreCase("svg:tspan")) || (qName.equalsIgnoreCase("tspan"))) {
            // each tspan is a line of the text
            m_current_text += "\n";
         }

	}

	/**
	 * Renders the text into a bitmap with an invisible text entry added to the panel, then hides
	 * the entry; the object is placed at m_currentPoint, the last x/y seen.
	 */
	private TextStringBitmapObject convertSVGTextToTSBO(String[] fontInfos, String text, DisplayPanel dp) {
      InvisibleOverlayTextEntry iote = new InvisibleOverlayTextEntry();
      iote.setText(text);
      // The entry is added to the panel and given its font before the bitmap is taken from it.
      dp.add(iote);
      iote.setFontFamily(fontInfos[0]);
      iote.setFontSize(getFontSizeFromAttribute(fontInfos[1]));
      Bitmap bmp = iote.getBitmap();
      iote.setVisible(false);
		TextStringBitmapObject tsbo = new TextStringBitmapObject(bmp, text);
		tsbo.setLocation(m_currentPoint[0], m_currentPoint[1]);
		// Font size goes through the same parsing as elsewhere, so "14px" becomes 14.
		tsbo.setFontProperties(fontInfos[0],getFontSizeFromAttribute(fontInfos[1]),fontInfos[2]);
      tsbo.setSelfSelectable(true);
      tsbo.addSelectable(RufObject.m_null_ruf_object);
      tsbo.addSelectable(tsbo);
		return tsbo;
	}

	/**
	 * Receive notification of character data.
	 *
	 * @param buf
	 * @param offset
	 * @param len
	 */
	public void characters(char buf[], int offset, int len) throws SAXException {
         // Chunks are trimmed and whitespace-only chunks ignored, so indentation between tags adds
         // nothing.
         String s = new String(buf, offset, len);
         s =s.trim();
         if (s.length() == 0) {
            return;
         }

         if (m_current_tag.equalsIgnoreCase("svg:text") || m_current_tag.equalsIgnoreCase("text")) {
            m_current_text += s;
         } else if (m_current_tag.equalsIgnoreCase("svg:tspan") || m_current_tag.equalsIgnoreCase("tspan")) {
           m_current_text += s;
         } else if (m_metadata_type.equalsIgnoreCase("link")) {
            m_current_metadata_text = s;
         } else  if (m_metadata_type.equalsIgnoreCase("tag")) {
             m_current_metadata_text = s;
		 }
	}

	/**
	 * Returns the live list; objects built after this call still appear in it.
	 */
	public DList getObjectsToDisplay() {
		return m_dl_objects;
	}

	/** Takes the attributes of an XML path tag and returns a PenStroke, or null if the path has no points.
	 *
	 * @return
	 */
	private PenStroke parseSVGPathAttributesIntoPenStroke(Attributes attrs) {
		// Null is returned when the path yields no points, and then no id is registered.
		PenStroke pen_stroke = null;
		SVGOMPathElement path = new SVGOMPathElement("svg", (AbstractDocument)m_doc);
		for (int index =0; index < attrs.getLength(); index++) {
			// Copying every attribute, including d, onto the Batik element lets its segment list
			// be parsed.
			path.setAttribute(attrs.getQName(index), attrs.getValue(index));
		}

		DList points = getDLPointsFromSVGPath(path);

		if ( points.size() > 0) {
			pen_stroke = new PenStroke(new Path(points));
			// Only the color attribute sets the stroke color; without it the default "black" is
			// used.
			String color_attr_string = attrs.getValue("color");
			Color color;
			if (color_attr_string != null) {
				int int_color = getColorFromAttribute(color_attr_string);
				color = new Color( int_color);
			}else {
				color = ColorUtils.stringColorToColor(m_lame_default_color_str);
			}
			pen_stroke.setColor(color);
			// Width defaults to 1.0 when absent; a non-numeric value throws NumberFormatException.
			if (attrs.getValue("width") != null) {
				double width = Double.parseDouble(attrs.getValue("width"));
				pen_stroke.setWidth(width);
			}
			else {
				pen_stroke.setWidth(1.0);
			}
			pen_stroke.setSelfSelectable(true);
			pen_stroke.addSelectable(RufObject.m_null_ruf_object);
			pen_stroke.addSelectable(pen_stroke);

			// Registered at the opening tag, so a use element anywhere after it can find the
			// stroke.
			String id_str = attrs.getValue("id");
			if (id_str != null) {
				m_id_mapping.put(id_str, pen_stroke);
			}
		}


		return pen_stroke;
	}

	/**
	 * Returns its input as it is; a null family stays null.
	 */
	public String getFontFamilyFromAttribute(String font_family_string) {
		return font_family_string;
	}

	/**
	 * Cuts the string at its first character that is not a digit or dot, then truncates: "12px"
	 * gives 12, "10.7pt" gives 10. Null, "-5" or "abc" cut to nothing or fail to parse, and the
	 * default 16 is returned.
	 */
	public int getFontSizeFromAttribute(String font_size_string) {
		Integer i = null;
		try {
			if (font_size_string != null) {
				i = new Integer((int) Double.parseDouble(font_size_string.trim().replaceAll("[^0-9.].*$", "")));
			}
		} catch (NumberFormatException e) {
			i = null;
		}
		if(i == null) {
			return m_lame_default_font_size;
		}
		else {
			return i.intValue();
		}
	}

	/**
	 * Fallback size used when a font-size value cannot be parsed.
	 */
	public static int m_lame_default_font_size = 16;

	/** INPUT: a string like "blue" or "#0000ff"
	 * OUTPUT: int for this color.
	 *
	 * @param color_str
	 * @return
	 */
	public int getColorFromAttribute(String color_str) {
      Color color = null;
      if (color_str.startsWith("#")) {
         color = convertHexaToColor(color_str);
      } else {
         color =  ColorUtils.stringColorToColor(color_str);
      }

      if (color == null) {
			color = ColorUtils.stringColorToColor(m_lame_default_color_str);
		}
		return color.getRGB();
	}
   private Color convertHexaToColor(String hexaColor) {
      // Short form is widened by doubling each digit, so "#f0a" becomes "#ff00aa".
      if (hexaColor.length() == 4) {
         hexaColor = "#" + hexaColor.charAt(1) + hexaColor.charAt(1) + hexaColor.charAt(2) + hexaColor.charAt(2) + hexaColor.charAt(3) + hexaColor.charAt(3);
      }
      String red = hexaColor.substring(1,3);
      String green = hexaColor.substring(3,5);
      String blue = hexaColor.substring(5,7);
      int redValue = 0, greenValue = 0, blueValue = 0;

      // Two digits per channel, most significant first: "c8" gives 12*16+8 = 200.
      for ( int i = 0; i<=1; i++) {
         redValue = redValue * 16 + convertCharHexaIntoInt(red.substring(i,i+1));
         greenValue = greenValue * 16 + convertCharHexaIntoInt(green.substring(i,i+1));
         blueValue = blueValue * 16 + convertCharHexaIntoInt(blue.substring(i,i+1));
      }
      return new Color (redValue, greenValue, blueValue);
   }

   /**
    * Digits return their value, a-f in either case return 10 to 15, and any other character
    * returns 0.
    */
   private int convertCharHexaIntoInt(String hexaString) {
      char hexa = hexaString.toCharArray()[0];
      switch (hexa) {
         case '1' :
         case '2' :
         case '3' :
         case '4' :
         case '5' :
         case '6' :
         case '7' :
         case '8' :
         case '9' :
         case '0' :
            return Integer.parseInt(hexaString);
         case 'A' :
         case 'a' :
            return 10;
         case 'B' :
         case 'b' :
            return 11;
         case 'C' :
         case 'c' :
            return 12;
         case 'D' :
         case 'd' :
            return 13;
         case 'E' :
         case 'e' :
            return 14;
         case 'F' :
         case 'f' :
            return 15;
         default: return 0;
       }
   }

   /** Takes an XML img tag and returns a Bitmap.
    *
    * @param attrs
    * @return
    */
   public Bitmap parseSVGImageAttributesIntoBitmap(Attributes attrs) throws IOException {
      // Handles three href forms: a base64 PNG data URI, a base64 JPEG data URI, or a file path
      // tried first as given and then under m_file_parent_path. Images from files are placed at
      // (0,0), while data URIs use the x and y attributes.
      Bitmap bitmap = null;
      String imageData = attrs.getValue("xlink:href");
      String png_base64Pattern ="data:image/png;base64,.*";
      String jpg_base64Pattern ="data:image/jpe?g;base64,.*";
		if (imageData.matches(png_base64Pattern)){
         // Base64 text contains no commas, so the second part of the split is the whole payload.
         String[] temp = imageData.split(",");
         String base64Image = temp[1];

         byte[] data = Base64.decode(base64Image);
         ByteArrayInputStream input_stream = new ByteArrayInputStream(data);
         PngImage png_image_decoder = new PngImage();
         BufferedImage img = png_image_decoder.read(input_stream, true);
         AlphaColorImage2 aci2 = new AlphaColorImage2(img);
         // A data-URI image without x or y makes parseFloat throw, since the attribute value is
         // null.
         float x = Float.parseFloat(attrs.getValue("x"));
         float y = Float.parseFloat(attrs.getValue("y"));
         bitmap =  new Bitmap(aci2, x, y);

      } else  if (imageData.matches(jpg_base64Pattern)) {
           String[] temp = imageData.split(",");
           String base64Image = temp[1];

           byte[] data = Base64.decode(base64Image);
           ByteArrayInputStream input_stream = new ByteArrayInputStream(data);
           // JPEG decode errors return null, and this branch returns early with NO_PROCESSING,
           // skipping the transparency check below.
           JPEGImageDecoder decoder = JPEGCodec.createJPEGDecoder(input_stream);
           BufferedImage img;
           try {
           img = decoder.decodeAsBufferedImage();
           } catch (ImageFormatException e) {
              DebugOutput.println("ImageFormatException in getBitmapFromBase64SerializedJPEG: " + e.toString());
              return null;
           } catch (IOException e) {
              DebugOutput.println("IOException in getBitmapFromBase64SerializedJPEG: " + e.toString());
              return null;
           }
           AlphaColorImage2 aci2 = new AlphaColorImage2(img);
           float x = Float.parseFloat(attrs.getValue("x"));
           float y = Float.parseFloat(attrs.getValue("y"));
           bitmap =  new Bitmap(aci2, x, y);
           bitmap.setImageProcessingType(Bitmap.NO_PROCESSING);
           DebugOutput.println("Decoding as jpg image " + bitmap.toString() + " pr type: " + bitmap.getImageProcessingType());

           return bitmap;
      } else {
         String filename = imageData;
         Image awtImage = Util.loadAwtImage(filename);
         // A failed load is retried relative to the directory given to the constructor.
         if (awtImage ==null) { // try again assuming we've been given a relative path
            awtImage = Util.loadAwtImage(m_file_parent_path + "/" + filename);
         }
         if (awtImage != null) {
            // Format code 0 is built as a jigl BinaryImage; every other code is kept as color with
            // alpha.
            byte image_format = Bitmap.determineAwtImageFormat(awtImage);
            if (image_format == 0) {
               BinaryImage jigl_binary_image = new BinaryImage(awtImage);
               bitmap = new Bitmap(jigl_binary_image, 0f, 0f);

            } else { //Assume color and use alphacolorimage as core representation
               AlphaColorImage2 acimage = new AlphaColorImage2(awtImage);
               bitmap = new Bitmap(acimage, 0f, 0f);
            }
         }
      }

      // Reached with null only when the file could not be loaded.
      if (bitmap == null) {
         return null;
      }

      //Now that we have a bitmap with either a grayscale or colorimage
      boolean b_contains_transparent_pixels = false;
      // Only color images are checked for transparency; a binary image always gets NO_PROCESSING.
      if (bitmap.getJiglImage() instanceof AlphaColorImage2) {
         AlphaColorImage2 aci2 = (AlphaColorImage2)bitmap.getJiglImage();
         if (aci2.containsTransparentPixel()) {
            b_contains_transparent_pixels = true;
         }
      }
      DebugOutput.println("SVGSAXHandler sees transparent pixels? : " + b_contains_transparent_pixels);
      // Images with transparent pixels get STANDARD processing, others NO_PROCESSING; the
      // background is set transparent either way.
      if (b_contains_transparent_pixels) {
         bitmap.setImageProcessingType(Bitmap.STANDARD);
      } else {
         bitmap.setImageProcessingType(Bitmap.NO_PROCESSING);
      }
      bitmap.setBackgroundTransparent(true);
      DebugOutput.println("Decoding as png image " + bitmap.toString() + " transp: " + b_contains_transparent_pixels + " pr type: " + bitmap.getImageProcessingType());
      return bitmap;
   }

	 /**
	  * Converts path segments to integer points, moving m_currentPoint as a cursor; curves
	  * contribute only their end points. "M10 20 L30 40 h5" gives (10,20), (30,40), (35,40),
	  * leaving the cursor at (35,40) for the next path.
	  */
	 private DList getDLPointsFromSVGPath(SVGOMPathElement path) {
		 DList result = new DList();
		 SVGPathSegList seglist = path.getPathSegList();
		 for (int index = 0; index < seglist.getNumberOfItems(); index++) {
			 SVGPathSeg seg = seglist.getItem(index);
			 char type = seg.getPathSegTypeAsLetter().toCharArray()[0];
			 switch (type) {
				 // Horizontal line: new x, y kept from the cursor.
				 case 'H': {
					 float x = ((SVGPathSegLinetoHorizontalAbs) seg).getX();
					 float y = m_currentPoint[1];
					 m_currentPoint[0] = x;
					 m_currentPoint[1] = y;
					 Point point = new Point((int) x, (int) y);
					 result.add(point);
					 break;
				 }

				 case 'L': {
					 float x = ((SVGPathSegLinetoAbs) seg).getX();
					 float y = ((SVGPathSegLinetoAbs) seg).getY();
					 m_currentPoint[0] = x;
					 m_currentPoint[1] = y;
					 Point point = new Point((int) x, (int) y);
					 result.add(point);
					 break;
				 }
				 // Vertical line: x kept from the cursor, new y.
				 case 'V': {
					 float x = m_currentPoint[0];
					 float y = ((SVGPathSegLinetoVerticalAbs) seg).getY();
					 Point point = new Point((int) x, (int) y);
					 m_currentPoint[0] = x;
					 m_currentPoint[1] = y;
					 result.add(point);
					 break;
				 }
				 // Relative segments add their offsets to the cursor, so the cursor must already
				 // hold the previous end point.
				 case 'h': {
					 float x = m_currentPoint[0] + ((SVGPathSegLinetoHorizontalRel) seg).getX();
					 float y = m_currentPoint[1];
					 m_currentPoint[0] = x;
					 m_currentPoint[1] = y;
					 Point point = new Point((int) x, (int) y);
					 result.add(point);
					 break;
				 }
				 case 'l': {
					 float x = m_currentPoint[0] + ((SVGPathSegLinetoRel) seg).getX();
					 float y = m_currentPoint[1] + ((SVGPathSegLinetoRel) seg).getY();
					 m_currentPoint[0] = x;
					 m_currentPoint[1] = y;
					 Point point = new Point((int) x, (int) y);
					 result.add(point);
					 break;
				 }
				 case 'v': {
					 float x = m_currentPoint[0];
					 float y = m_currentPoint[1] + ((SVGPathSegLinetoVerticalRel) seg).getY();
					 Point point = new Point((int) x, (int) y);
					 m_currentPoint[0] = x;
					 m_currentPoint[1] = y;
					 result.add(point);
					 break;
				 }

				 // Close path adds the first segment's coordinates again, so the polyline ends
				 // where it began.
				 case 'z': {
					 float x = ((SVGPathSegLinetoAbs) seglist.getItem(0)).getX();
					 float y = ((SVGPathSegLinetoAbs) seglist.getItem(0)).getY();
					 m_currentPoint[0] = x;
					 m_currentPoint[1] = y;
					 Point point = new Point((int) x, (int) y);
					 result.add(point);
					 break;
				 }

				 default: {
					 // other segments only contribute their end point when followed by a line segment
					 // (a moveto also before a relative, horizontal or vertical one, which start from it)
					 if ((index + 1) < seglist.getNumberOfItems()) {
						 SVGPathSeg nextSeg = seglist.getItem(index + 1);
						 char nextType = nextSeg.getPathSegTypeAsLetter().toCharArray()[0];
						 // "M5 5 v10" adds (5,5) because v starts from it, then (5,15); "M5 5
						 // C..." adds nothing for the moveto.
						 if (nextType == 'L' || (type == 'M' && "lhvHV".indexOf(nextType) >= 0)) {
							 switch (type) {
								 case 'M': {
									 float x = ((SVGPathSegMovetoAbs) seg).getX();
									 float y = ((SVGPathSegMovetoAbs) seg).getY();
									 m_currentPoint[0] = x;
									 m_currentPoint[1] = y;
									 Point point = new Point((int) x, (int) y);
									 result.add(point);
									 break;
								 }
								 // For cubic curves the end point becomes the polyline vertex and
								 // the control points are dropped.
								 case 'S': {
									 float x = ((SVGPathSegCurvetoCubicSmoothAbs) seg).getX();
									 float y = ((SVGPathSegCurvetoCubicSmoothAbs) seg).getY();
									 m_currentPoint[0] = x;
									 m_currentPoint[1] = y;
									 Point point = new Point((int) x, (int) y);
									 result.add(point);
									 break;
								 }
								 case 's': {
									 float x = ((SVGPathSegCurvetoCubicSmoothAbs) seg).getX();
									 float y = ((SVGPathSegCurvetoCubicSmoothAbs) seg).getY();
									 m_currentPoint[0] += x;
									 m_currentPoint[1] += y;
									 Point point = new Point((int) x, (int) y);
									 result.add(point);
									 break;
								 }
								 case 'c': {
									 float x = ((SVGPathSegCurvetoCubicAbs) seg).getX();
									 float y = ((SVGPathSegCurvetoCubicAbs) seg).getY();
									 m_currentPoint[0] += x;
									 m_currentPoint[1] += y;
									 Point point = new Point((int) x, (int) y);
									 result.add(point);
									 break;
								 }
								 case 'C': {
									 float x = ((SVGPathSegCurvetoCubicAbs) seg).getX();
									 float y = ((SVGPathSegCurvetoCubicAbs) seg).getY();
									 m_currentPoint[0] = x;
									 m_currentPoint[1] = y;
									 Point point = new Point((int) x, (int) y);
									 result.add(point);
									 break;
								 }
								 // Other types, such as quadratic curves, arcs or a relative
								 // moveto, add no point and leave the cursor unchanged.
								 default: {
									 break;
								 }

							 }


						 }
					 }
				 }
			 }
		 }
		 return result;

	 }

	 /**
	  * Default color name used when a path has no color attribute or a color value cannot be
	  * resolved.
	  */
	 public static String m_lame_default_color_str = "black";

	/**
	 * Adds one MetadataLink per collected metadata object to the given object; does nothing when
	 * no list is open or it is empty. The list is not cleared here, so callers set it to null
	 * after the call.
	 */
	public void addAnyMetadataRelations(RufObject ro) {
		if ((m_current_ro_metadata_objects != null) && (m_current_ro_metadata_objects.size() > 0)) {
			Enumeration iterator = m_current_ro_metadata_objects.elements();
			while (iterator.hasMoreElements()) {
				MetadataObject mdo = (MetadataObject)iterator.nextElement();
				MetadataLink metadata_link = new MetadataLink(ro, mdo);
				ro.addRelation(metadata_link);
			}
		}
	}

   /** Adds the object referenced by m_current_use_id as a support atom of the current composite object.
    *
    */
   private void addCurrentUseObjectIntoCurrentCompositeObject() {
      if (m_current_use_id != "") {
         // Resolves ids registered by earlier paths, images and formatted-text groups; an id that
         // appears only later in the document is not found and is just logged.
         RufConcreteObject rco = (RufConcreteObject)m_id_mapping.get(m_current_use_id);
         if (rco != null) {
            m_current_co.addSupportAtomDealWithSupportRole(rco);
         } else {
            DebugOutput.println("wanted to add support atom to m_current_co " + m_current_co.toString() + " but couldn't find an object for m_current_use_id " + m_current_use_id);
         }
      }
   }

}
