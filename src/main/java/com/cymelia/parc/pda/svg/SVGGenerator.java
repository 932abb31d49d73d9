/*
 * Converts lists of page objects (bitmaps, pen strokes and text-string bitmaps) plus composite
 * groupings into an SVG DOM and serializes it to a file, an HTML file, a string or two HTTP POST
 * requests. The constructor creates the Batik document and root element. A build method
 * (buildSVGDOM or buildSVGDOMForHTML) then appends one element per object to that root, and a
 * writer walks the finished tree through SVGUtil using m_prefix. The build methods only append, so
 * repeated builds on one instance accumulate elements under the same root. The static Base64
 * helpers turn a bitmap into a PNG or JPEG data URI that is embedded in image elements.
 */
package com.cymelia.parc.pda.svg;

import com.objectplanet.image.PngEncoder;
import com.objectspace.jgl.DList;
import com.sun.media.jai.codec.ImageCodec;
import com.sun.media.jai.codec.ImageEncodeParam;
import com.sun.media.jai.codec.ImageEncoder;
import com.sun.media.jai.codec.PNGEncodeParam;
import com.cymelia.parc.pda.geometry.AlphaColorImage2;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.gui.DisplayPanel;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.tokens.BitmapObject;
import com.cymelia.parc.pda.tokens.CompositeObject;
import com.cymelia.parc.pda.tokens.MetadataObject;
import com.cymelia.parc.pda.tokens.PenStroke;
import com.cymelia.parc.pda.tokens.RufConcreteObject;
import com.cymelia.parc.pda.tokens.TextStringBitmapObject;
import com.cymelia.parc.pda.util.ColorUtils;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.JpegEncoder;
import com.cymelia.parc.pda.util.Util;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import javax.media.jai.JAI;
import javax.media.jai.RenderedOp;

import org.apache.batik.dom.AbstractDocument;
import org.apache.batik.dom.svg.SVGDOMImplementation;
import org.apache.batik.dom.svg.SVGOMAElement;
import org.apache.batik.dom.svg.SVGOMDefsElement;
import org.apache.batik.dom.svg.SVGOMGElement;
import org.apache.batik.dom.svg.SVGOMImageElement;
import org.apache.batik.dom.svg.SVGOMMetadataElement;
import org.apache.batik.dom.svg.SVGOMPathElement;
import org.apache.batik.dom.svg.SVGOMSymbolElement;
import org.apache.batik.dom.svg.SVGOMTSpanElement;
import org.apache.batik.dom.svg.SVGOMTextElement;
import org.apache.batik.dom.svg.SVGOMUseElement;
import org.w3c.dom.DOMException;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SVGGenerator {
	/**
	 * Document that owns every element created here; each Batik element constructor receives it
	 * cast to AbstractDocument so the element can be appended into this tree.
	 */
	Document m_doc;
	/**
	 * Root svg element of m_doc; it gets the width/height attributes, the symbol or flat content,
	 * and the namespace declarations.
	 */
	Element m_root;

	/**
	 * Any exception while creating the document is only logged, which leaves m_doc and m_root
	 * null, so later build or write calls would throw NullPointerException.
	 */
	public SVGGenerator() {
		
		try {
			DebugOutput.println("inside SVGGenerator");
			DOMImplementation impl = SVGDOMImplementation.getDOMImplementation();
			DebugOutput.println("SVGGenerator: DOMimpl");
			String svgNS = "http://www.w3.org/2000/svg";
			// The qualified name "svg:svg" makes the root prefixed, which is why the serializers
			// receive a prefix (m_prefix) when printing.
			Document document = ((SVGDOMImplementation)impl).createDocument(svgNS,
					"svg:svg", null);
			DebugOutput.println("SVGGenerator: Document created");
			m_doc = document;
			Element svgRoot = m_doc.getDocumentElement();
			m_root = svgRoot;
			// The prefix bindings are set as plain attributes so they appear in serialized output;
			// the second one binds the prefix used by the tag and link elements that setMetadata
			// creates.
			m_root.setAttribute("xmlns:svg", svgNS);
	        m_root.setAttribute("xmlns:sssvg", "http://www.scanscribe.example/scanscribesvg");
		} catch (Exception exc) {
			DebugOutput.println(exc.toString());
		}
	}
	
	/**
	 * Prefix handed to SVGUtil when printing the tree; setPrefix must be called before a write
	 * method to change it.
	 */
	public String m_prefix = "svg";
	
	public void setPrefix(String prefix) {
		m_prefix = prefix;
	}
	
	public Element getSVGRootElement() { 
		return m_root; 
	}
	
	/**
	 * Only the lower-right corner of the union box is used, so the canvas starts at the origin and
	 * extends 10 px past the furthest object, e.g. LR_X 412.7 gives (int)412.7 + 10 = 422 and
	 * width "422px".
	 */
	public void setRootAttributes(DList objectsList) {
		BoundingBox bbAll = BoundingBox.unionObjectsBoundingBoxes(objectsList);
		int width = (int) bbAll.getLR_X() + 10;
		int height = (int) bbAll.getLR_Y() + 10;
		m_root.setAttribute("width", Integer.toString(width) + "px");
		m_root.setAttribute("height", Integer.toString(height) + "px");
	}
	
	/**
	 * Builds the symbol/use form of the DOM and then writes the XML declaration, a generator
	 * comment and the tree. FileWriter uses the platform default encoding, and the finally block
	 * closes the writer on the failure path too.
	 */
	public void writeSVG(DList objects, DList compositeObjects, String filename) 
			throws DOMException, IOException {
		buildSVGDOM(objects, compositeObjects);
		FileWriter dest = null;
		try {
			dest = new FileWriter(new File(filename));
			dest.write(getXMLDeclaration());
			dest.flush();
			dest.write(getScanScribeDeclaration());
			dest.flush();
			dest.flush();
			SVGUtil.printDomTree(this.m_root, "", dest, this.m_prefix);
			dest.close();
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (dest != null) {
				dest.close();
			}
		}
	}
	
	/**
	 * Uses the flat HTML build, so objects appear directly under the root, wrapped in links where
	 * they have one. title_string is written verbatim between the XML declaration and <BODY>, so
	 * the caller supplies any head markup it wants.
	 */
	public void writeSVGIntoHTMLFile(DList objects, DList compositeObjects, String filepath, String title_string) 
			throws DOMException, IOException {
		buildSVGDOMForHTML(objects, compositeObjects);
		FileWriter dest = null;
		try {
			dest = new FileWriter(new File(filepath));
			dest.write(getXMLDeclaration()); 
			dest.flush();
			dest.write(title_string);
			dest.flush();
			dest.write("<BODY>\n");
			dest.flush();
			dest.flush();
			SVGUtil.printDomTree(this.m_root, "", dest, this.m_prefix);
			dest.write("</BODY>\n");
			dest.close();
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (dest != null) {
				dest.close();
			}
		}
	}
	
	public String writeSVGToString(DList objects, DList compositeObjects)
			throws DOMException, IOException {
		return writeSVGToString(objects, compositeObjects, false);
	}
	
	/**
	 * Same layout as writeSVG but returned as a string; when b_include_dtd_extensions is true the
	 * DOCTYPE with the internal subset for the g "type" attribute is inserted before the tree.
	 */
	public String writeSVGToString(DList objects, DList compositeObjects,
			boolean b_include_dtd_extensions) 
			throws DOMException, IOException {
		buildSVGDOM(objects, compositeObjects);
		String svg_data = "";
		svg_data += getXMLDeclaration();
		svg_data += getScanScribeDeclaration();
		if (b_include_dtd_extensions)
			svg_data += getDTDExtensions();
		SVGUtil.initSVGUtil();
		svg_data += SVGUtil.printDomTreeToString(this.m_root, "", this.m_prefix);
		return svg_data;
	}
	
	/**
	 * Sends the document in two POST requests. The first is a form-encoded body with the SVG text,
	 * user, imgid and an empty imgdata field. The second carries a PNG thumbnail of img as Base64
	 * text, with user and imgid in the query string. IOExceptions from either request are logged
	 * and rethrown.
	 */
	public void writeSVGforHTTP(DList objects, DList compositeObjects, Image img, 
					String user, int imgid, DisplayPanel dp) 		
				throws DOMException, IOException{
		buildSVGDOM(objects, compositeObjects);
		try {
			URL url = new URL("http://uploads.example/scanscribe3/getdata.php");
			URLConnection uc = url.openConnection();
			HttpURLConnection conn = (HttpURLConnection) uc;
			
			conn.setDoOutput(true);
			conn.setDoInput(true);

			conn.setRequestMethod("POST");
			String svg_data = "";
			svg_data += getXMLDeclaration();
			svg_data += getScanScribeDeclaration();
			svg_data += getDTDExtensions();
			SVGUtil.initSVGUtil();
			svg_data += SVGUtil.printDomTreeForHTTP(this.m_root, "", this.m_prefix);
			// URLEncoder output is ASCII only, so content.length() counts chars that equal the
			// bytes sent through the UTF-8 writer below.
			String content = "svg=" + URLEncoder.encode(svg_data) + "&" + 
							"user=" + URLEncoder.encode(user) + "&" +
							"imgid=" + URLEncoder.encode(String.valueOf(imgid)) + "&" +
							"imgdata=";
			
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");

			conn.setRequestProperty("Content-Length",
					String.valueOf(content.length()));

			OutputStreamWriter wr = new OutputStreamWriter(
					conn.getOutputStream(), "UTF-8");

			DebugOutput.println("user: " + user);
			wr.write(content);
			wr.flush();
			wr.close();
			DebugOutput.println("POST sent"); 
			DebugOutput.println(content);

			// The response body is read line by line and discarded; reading it completes the first
			// exchange before the image request is opened.
			DataInputStream input = new DataInputStream(conn.getInputStream());
			
			for (String line; (line = input.readLine()) != null;) {
			} 
			
			
			
			input.close();
			
			
			RenderedOp rendOp = null;

			ByteArrayOutputStream oStream = null;

			ImageEncodeParam encParam = null;

			String strEncodeType = null;
			try {
				int img_height = img.getHeight(null);
				int img_width = img.getWidth(null);
				
				DebugOutput.println("img_width=" + img_width + ", img_height=" + img_height);
				
				// Any side over 300 scales the image to exactly 300x300 without keeping the aspect
				// ratio, e.g. 640x480 becomes 300x300, while 200x150 is encoded at its own size.
				if (img_width > 300 || img_height > 300) {
	                Image new_img = img.getScaledInstance(300, 300, Image.SCALE_SMOOTH);
					rendOp = JAI.create("AWTImage", new_img);
				}
				else {
					rendOp = JAI.create("AWTImage", img);
				}
				oStream = new ByteArrayOutputStream();

				encParam = new PNGEncodeParam.RGB();
				// Marks pure white as the transparent colour in the PNG, so a white page
				// background becomes see-through.
				int[] white_rgb = {255,255,255};
				((PNGEncodeParam.RGB)encParam).setTransparentRGB(white_rgb);
				

				strEncodeType = "PNG";

				ImageEncoder imgEncoder = ImageCodec.createImageEncoder(
						strEncodeType, oStream, encParam);
				imgEncoder.encode(rendOp);

			} catch (Exception e) {
				e.printStackTrace();
				// Clearing the stream signals the finally block that encoding failed, where it is
				// turned into an IOException that the outer catch logs and rethrows.
				oStream = null;
			} finally {
				try {
					if (oStream != null) {
						oStream.close();
					}
					// A ByteArrayOutputStream can still return its bytes after close, so the check
					// only guards the failed-encoding case.
					if (oStream == null) {
						throw new IOException("PNG image could not be encoded");
					}
					
					byte[] png_stream = oStream.toByteArray();
					
					URL png_url = new URL("http://uploads.example/scanscribe3/getpng.php?user=" + URLEncoder.encode(user) +
							"&imgid=" + imgid + "&");
					URLConnection png_uc =  png_url.openConnection();
					HttpURLConnection png_conn = (HttpURLConnection) png_uc;
					
					png_conn.setDoOutput(true);
					png_conn.setDoInput(true);
					png_conn.setRequestMethod("POST");
					
					png_conn.setRequestProperty("Content-Type", "image/png");						
					png_conn.setRequestProperty("Content-Length", String.valueOf(png_stream.length));
					OutputStream png_os = png_conn.getOutputStream();
				
					OutputStreamWriter png_wr = 
						new OutputStreamWriter(png_os);
					
					// The body is the Base64 text of the PNG bytes, not the raw bytes, and is
					// written with the platform default charset.
					String png_content = Base64.encodeBytes(png_stream); 
					png_wr.write(png_content);
					png_wr.flush();
					
					DebugOutput.println(png_content);
					
					png_wr.close();
					
					// The status is only logged. For a 4xx or 5xx status, getInputStream below
					// throws IOException, so that failure still reaches the caller.
					int code = png_conn.getResponseCode();
					if (code == 200)
						DebugOutput.println("SVGGen: PNG successfully sent");
					else
						DebugOutput.println("SVGGen: PNG sending failed");
					
					DataInputStream png_input = new DataInputStream(png_conn.getInputStream());
					
					for (String png_str; (png_str = png_input.readLine()) != null;) {
					}
					
					png_input.close();
					
				} catch (IOException e) {
					e.printStackTrace();
					throw e;
				}
			}
			
		} catch (IOException e) {
			DebugOutput.println("Error in HTTP");
			e.printStackTrace();
			throw e;
		}
		
	}
	
	/**
	 * Produces the DOCTYPE with an internal subset that declares an optional "type" attribute on
	 * g, the attribute set by mapCOIntoSVG and mapTSBOIntoSVG. Without it a validating parser
	 * would reject that attribute. The public identifier line ends with a newline before the
	 * opening bracket.
	 */
	private String getDTDExtensions() {
		String DTDdeclaration = "<!DOCTYPE svg PUBLIC '-//W3C//DTD SVG 20010904//EN' " + 
				"'http://www.w3.org/Graphics/SVG/1.1/DTD/svg11.dtd'\n";
		String groupExtension = "[<!ATTLIST g type CDATA #IMPLIED >\n"; 
		return DTDdeclaration + groupExtension + "]>\n";
	}
	/**
	 * Puts every rendered object into a single symbol, which is not drawn by itself, and then adds
	 * one use per object, in list order, that points at the object's id. Type dispatch compares
	 * exact class names, so a subclass of a listed type gets no element in the symbol. The second
	 * loop still emits a use for every object, casting each to PPDRoot for its id.
	 */
	public void buildSVGDOM(DList objects, DList compositeObjects)
			throws DOMException, IOException {
		// root attributes (width & height)
		setRootAttributes(objects);

		// One big symbol & uses.
		{

			SVGOMSymbolElement symbol = new SVGOMSymbolElement("svg", (AbstractDocument) m_doc);
			for (int i = 0; i < objects.size(); i++) {
				Object obj = objects.at(i);
				if (obj.getClass().getName().equalsIgnoreCase(
						"com.cymelia.parc.pda.tokens.BitmapObject")) {
					BitmapObject bo = (BitmapObject) obj;
					Bitmap bitmap = bo.getBitmap();
					SVGOMImageElement svg_image_element = mapBitmapIntoSVGImageElement(bitmap);
					// Replaces the bitmap id set by mapBitmapIntoSVGImageElement with the object's
					// id, so the use created later in this method for this object refers to this
					// element.
					svg_image_element.setAttribute("id", bo.getIdString());
					setMetadata(svg_image_element, bo);
					symbol.appendChild(svg_image_element);
				} else if (obj.getClass().getName().equalsIgnoreCase(
						"com.cymelia.parc.pda.tokens.PenStroke")) {
					SVGOMPathElement svg_path_element = mapPenStrokeIntoSVG( (PenStroke) obj);
					symbol.appendChild(svg_path_element);
				} else if (obj.getClass().getName().equalsIgnoreCase(
						"com.cymelia.parc.pda.tokens.TextStringBitmapObject")) {
					SVGOMGElement svg_tsbo_element = mapTSBOIntoSVG( (TextStringBitmapObject)obj);
					symbol.appendChild(svg_tsbo_element);
				}
			}
			
			// Composite groups go into the symbol after the atoms and are not referenced from the
			// root; they only point at atoms by id.
			if (compositeObjects != null && compositeObjects.size() > 0) {
				for (int i = 0; i < compositeObjects.size(); i++) {
					CompositeObject co = (CompositeObject) compositeObjects.at(i);
					SVGOMGElement svg_group_element = mapCOIntoSVG(co);
					symbol.appendChild(svg_group_element);
				}	
			}
			
			m_root.appendChild(symbol);
			for (int i = 0; i < objects.size(); i++) {
				Object obj = objects.at(i);
				// Every entry of objects must be a PPDRoot, otherwise this cast throws
				// ClassCastException.
				String id = ((PPDRoot) obj).getIdString();

				SVGOMUseElement use = new SVGOMUseElement("svg",
						(AbstractDocument) m_doc);
				use.setAttribute("xlink:href", "#" + id);
				m_root.appendChild(use);
			}
		}
	}

	/**
	 * Builds a g marked type="composite" whose children are uses pointing at each support atom's
	 * id. The atoms themselves are placed in the symbol by buildSVGDOM, so the references resolve
	 * within the same document. A composite with no support atoms yields an empty group.
	 */
	private SVGOMGElement mapCOIntoSVG(CompositeObject co) {
		DList support = co.getSupportAtoms();
		SVGOMGElement svg_group_element = 
			new SVGOMGElement("svg", (AbstractDocument) m_doc);
		svg_group_element.setAttribute("type", "composite");
		svg_group_element.setAttribute("id", co.getIdString());
		for (int i = 0; i < support.size(); i++) {
			SVGOMUseElement use = new SVGOMUseElement("svg", (AbstractDocument) m_doc);
			use.setAttribute("xlink:href", "#" + ((PPDRoot)support.at(i)).getIdString());
			svg_group_element.appendChild(use);
		}
		return svg_group_element;
	}
	
	/**
	 * Builds a path element for a stroke: id, length, colour, width and a d string of absolute
	 * move/line commands. Both a style attribute and presentation attributes are set; in SVG the
	 * style property wins, so the drawn stroke width is the stroke's own width rather than the
	 * 0.5px attribute.
	 */
	private SVGOMPathElement mapPenStrokeIntoSVG(PenStroke stroke) {
		SVGOMPathElement svg_path_element = new SVGOMPathElement("svg",
				(AbstractDocument) m_doc);
		svg_path_element.setAttribute("id", stroke.getIdString());
		// pathLength attribute:
		float length = stroke.getPath().getPathLength();
		svg_path_element.setAttribute("pathLength", Float.toString(length));

		// color attribute:
		svg_path_element.setAttribute("color", ColorUtils.getStringForColor(stroke.getColor()));

		svg_path_element.setAttribute("width", Util.truncateDoubleString(stroke.getWidth(), 2));

		svg_path_element.setAttribute("opacity", "1.0");

		svg_path_element.setAttribute("style",
				"fill:none; " + "stroke:" + ColorUtils.getStringForColor(stroke.getColor()) + "; " + 
				"stroke-width:" + Util.truncateDoubleString(stroke.getWidth(), 2) + "px; " + 
				"fill-opacity:0.75000000");
		svg_path_element.setAttribute("fill", "none");
		svg_path_element.setAttribute("stroke", ColorUtils.getStringForColor(stroke.getColor()));
		svg_path_element.setAttribute("stroke-width", "0.5px");
		svg_path_element.setAttribute("fill-opacity", "0.75000000");

		// Coordinates are cut to integers by the cast, e.g. points (10.7, 20.2) and (15.9, 25.5)
		// give d = "M 10 20 L 15 25". The first point is read unconditionally, so the path is
		// expected to hold at least one point.
		DList points = stroke.getPath().getPoints();
		String x0 = Integer.toString((int) ((Point) points.at(0)).getXf());
		String y0 = Integer.toString((int) ((Point) points.at(0)).getYf());
		String d = "M " + x0 + " " + y0;
		for (int i = 1; i < points.size(); i++) {
			String x1 = Integer.toString((int) ((Point) points.at(i)).getXf());
			String y1 = Integer.toString((int) ((Point) points.at(i)).getYf());
			d += " L " + x1 + " " + y1 + "";
		}
		svg_path_element.setAttribute("d", d);

		setMetadata(svg_path_element, stroke);
		return svg_path_element;
	}
	
	/**
	 * Builds a g marked type="formatted-text" holding a defs with the text element and the bitmap
	 * image, followed by a use that points only at the text. The image therefore travels with the
	 * group but is not drawn through it. Metadata is attached to the group, not to the text.
	 */
	private SVGOMGElement mapTSBOIntoSVG(TextStringBitmapObject tsbo) 
			throws DOMException, IOException {
		SVGOMGElement svg_group_element = 
			new SVGOMGElement("svg", (AbstractDocument) m_doc);
		svg_group_element.setAttribute("type", "formatted-text");
		svg_group_element.setAttribute("id", tsbo.getIdString());
		
		SVGOMDefsElement defs = new SVGOMDefsElement("svg", (AbstractDocument) m_doc);
		
		SVGOMImageElement svg_image_element = mapBitmapIntoSVGImageElement(tsbo.getBitmap());
		
		BoundingBox bb = tsbo.getBoundingBox();
		String x = Float.toString(bb.getUL_X());
		String y = Float.toString(bb.getUL_Y());
		
		SVGOMTextElement svg_text_element = new SVGOMTextElement("svg", (AbstractDocument) m_doc);
		String textValue = tsbo.getAttributedText().getText();
		int fontSize = tsbo.getAttributedText().getDefaultFontSize();
		String fontFamily = tsbo.getAttributedText().getDefaultFontFamily();
		String fontColor = ColorUtils.getStringForRGBColor(tsbo.getAttributedText().getDefaultFontColor());
		// Line positions start one font size below the box top, e.g. UL_Y 100 and fontSize 12 put
		// the first tspan at y=112 and the next at y=124.
		int newX   = new Integer((int)bb.getUL_X());
		int newY = new Integer((int)bb.getUL_Y());
		newY += fontSize;
		// The dot does not match line terminators, so the pattern accepts only text that contains
		// a line break, or the empty string. "ab" goes to the else branch, while "ab\ncd" splits
		// into two tspans.
		if (textValue.matches("(.*[\n\r]+.*)*")) {
			// Splitting on a single \n or \r turns "a\r\nb" into "a", "" and "b", giving an empty
			// middle tspan that still advances y. Trailing breaks are dropped by split, so "a\n"
			// yields one tspan.
			String[] spans = textValue.split("[\n\r]"); // "\n" or "\r"
				for (int i=0; i<spans.length; i++) {
					String span = spans[i];
					SVGOMTSpanElement tspan = new SVGOMTSpanElement("svg", (AbstractDocument) m_doc);
					tspan.appendChild(m_doc.createTextNode(span));
					tspan.setAttribute("x", Integer.toString(newX));
					tspan.setAttribute("y", Integer.toString(newY));
					newY += fontSize;
					svg_text_element.appendChild(tspan);
				}
		} else {
			svg_text_element.appendChild(m_doc.createTextNode(textValue));
		}	
		// The "t" prefix keeps the text id distinct from the group id, which is the object's own
		// id.
		String text_id_string = "t" + tsbo.getIdString();
		svg_text_element.setAttribute("id", text_id_string);
		// The text element keeps the float box position (e.g. "100.0"), while the tspans carry
		// integer positions that include the font-size offset.
		svg_text_element.setAttribute("x", x);
		svg_text_element.setAttribute("y", y);
		svg_text_element.setAttribute("font-family", fontFamily);
		svg_text_element.setAttribute("font-size",  Integer.toString(fontSize));
		svg_text_element.setAttribute("color", fontColor);
		svg_text_element.setAttribute("fill", fontColor);
		
		setMetadata(svg_group_element, tsbo);
		
		defs.appendChild(svg_text_element);
		defs.appendChild(svg_image_element);
		
		SVGOMUseElement use = new SVGOMUseElement("svg", (AbstractDocument) m_doc);
		use.setAttribute("xlink:href", "#" + text_id_string);
		svg_group_element.appendChild(defs);
		svg_group_element.appendChild(use);
		
		return svg_group_element;
	}
	
	/**
	 * Builds a flat DOM without symbol or uses: each element is appended directly to the root, in
	 * list order. Objects with a hyperlink are wrapped in an a element whose xlink:href is that
	 * link. Text-string bitmaps are emitted only as their bitmap image, with no text, and objects
	 * of other classes are skipped.
	 */
	public void buildSVGDOMForHTML(DList objects, DList compositeObjects)
			throws DOMException, IOException {
		// root attributes (width & height)
		setRootAttributes(objects);

		{
			for (int i = 0; i < objects.size(); i++) {
				Object obj = objects.at(i);
				if (obj.getClass().getName().equalsIgnoreCase(
						"com.cymelia.parc.pda.tokens.BitmapObject")) {
					BitmapObject bo = (BitmapObject) obj;
					Bitmap bitmap = bo.getBitmap();
					SVGOMImageElement svg_image_element = mapBitmapIntoSVGImageElement(bitmap);
					svg_image_element.setAttribute("id", bo.getIdString());
					String link = MetadataObject.getHyperlinkTextString(bo); 
					if (link == null )
						m_root.appendChild(svg_image_element);
					else {
						SVGOMAElement svg_a_element  = 
							new SVGOMAElement("xlink", (AbstractDocument) m_doc);
						svg_a_element.setAttribute("xlink:href", link);
						svg_a_element.appendChild(svg_image_element);
						m_root.appendChild(svg_a_element);
					}
				} else if (obj.getClass().getName().equalsIgnoreCase("com.cymelia.parc.pda.tokens.PenStroke")) {
					PenStroke pen_stroke = (PenStroke)obj;
					SVGOMPathElement svg_path_element = mapPenStrokeIntoSVG(pen_stroke);
					String link = MetadataObject.getHyperlinkTextString(pen_stroke);
					if (link == null)
						m_root.appendChild(svg_path_element);
					else {
						SVGOMAElement svg_a_element  = 
							new SVGOMAElement("xlink", (AbstractDocument) m_doc);
						svg_a_element.setAttribute("xlink:href", link);
						svg_a_element.appendChild(svg_path_element);
						m_root.appendChild(svg_a_element);
					}
				} else if (obj.getClass().getName().equalsIgnoreCase(
						"com.cymelia.parc.pda.tokens.TextStringBitmapObject")) {
					TextStringBitmapObject tsbo = (TextStringBitmapObject) obj;
					SVGOMImageElement svg_image_element = mapBitmapIntoSVGImageElement(tsbo.getBitmap());
					String link = MetadataObject.getHyperlinkTextString(tsbo); 
					if (link == null )
						m_root.appendChild(svg_image_element);
					else {
						SVGOMAElement svg_a_element  = 
							new SVGOMAElement("xlink", (AbstractDocument) m_doc);
						svg_a_element.setAttribute("xlink:href", link);
						svg_a_element.appendChild(svg_image_element);
						m_root.appendChild(svg_a_element);
					}
				}
			}
		}
	}

	/**
	 * Produces the same path element as mapPenStrokeIntoSVG, attribute for attribute, including
	 * the metadata child.
	 */
	private SVGOMPathElement mapPenStrokeIntoSVGForHTML(PenStroke stroke) {
		SVGOMPathElement svg_path_element = new SVGOMPathElement("svg",
				(AbstractDocument) m_doc);
		svg_path_element.setAttribute("id", stroke.getIdString());
		// pathLength attribute:
		float length = stroke.getPath().getPathLength();
		svg_path_element.setAttribute("pathLength", Float.toString(length));

		// color attribute:
		svg_path_element.setAttribute("color", ColorUtils.getStringForColor(stroke.getColor()));

		svg_path_element.setAttribute("width", Util.truncateDoubleString(stroke.getWidth(), 2));

		svg_path_element.setAttribute("opacity", "1.0");

		svg_path_element.setAttribute("style",
				"fill:none; " + "stroke:" + ColorUtils.getStringForColor(stroke.getColor()) + "; " + 
				"stroke-width:" + Util.truncateDoubleString(stroke.getWidth(), 2) + "px; " + 
				"fill-opacity:0.75000000");
		svg_path_element.setAttribute("fill", "none");
		svg_path_element.setAttribute("stroke", ColorUtils.getStringForColor(stroke.getColor()));
		svg_path_element.setAttribute("stroke-width", "0.5px");
		svg_path_element.setAttribute("fill-opacity", "0.75000000");

		DList points = stroke.getPath().getPoints();
		String x0 = Integer.toString((int) ((Point) points.at(0)).getXf());
		String y0 = Integer.toString((int) ((Point) points.at(0)).getYf());
		String d = "M " + x0 + " " + y0;
		for (int i = 1; i < points.size(); i++) {
			String x1 = Integer.toString((int) ((Point) points.at(i)).getXf());
			String y1 = Integer.toString((int) ((Point) points.at(i)).getYf());
			d += " L " + x1 + " " + y1 + "";
		}
		svg_path_element.setAttribute("d", d);

		setMetadata(svg_path_element, stroke);
		return svg_path_element;
	}
	
	/**
	 * Produces the same formatted-text group as mapTSBOIntoSVG: defs with text and image, plus a
	 * use pointing at the "t"-prefixed text id.
	 */
	private SVGOMGElement mapTSBOIntoSVGForHTML(TextStringBitmapObject tsbo) 
			throws DOMException, IOException {
		SVGOMGElement svg_group_element = 
			new SVGOMGElement("svg", (AbstractDocument) m_doc);
		svg_group_element.setAttribute("type", "formatted-text");
		svg_group_element.setAttribute("id", tsbo.getIdString());
		
		SVGOMDefsElement defs = new SVGOMDefsElement("svg", (AbstractDocument) m_doc);
		
		SVGOMImageElement svg_image_element = mapBitmapIntoSVGImageElement(tsbo.getBitmap());
		
		BoundingBox bb = tsbo.getBoundingBox();
		String x = Float.toString(bb.getUL_X());
		String y = Float.toString(bb.getUL_Y());
		
		SVGOMTextElement svg_text_element = new SVGOMTextElement("svg", (AbstractDocument) m_doc);
		String textValue = tsbo.getAttributedText().getText();
		int fontSize = tsbo.getAttributedText().getDefaultFontSize();
		String fontFamily = tsbo.getAttributedText().getDefaultFontFamily();
		String fontColor = ColorUtils.getStringForRGBColor(tsbo.getAttributedText().getDefaultFontColor());
		int newX   = new Integer((int)bb.getUL_X());
		int newY = new Integer((int)bb.getUL_Y());
		newY += fontSize;
		if (textValue.matches("(.*[\n\r]+.*)*")) {
			String[] spans = textValue.split("[\n\r]"); // "\n" or "\r"
				for (int i=0; i<spans.length; i++) {
					String span = spans[i];
					SVGOMTSpanElement tspan = new SVGOMTSpanElement("svg", (AbstractDocument) m_doc);
					tspan.appendChild(m_doc.createTextNode(span));
					tspan.setAttribute("x", Integer.toString(newX));
					tspan.setAttribute("y", Integer.toString(newY));
					newY += fontSize;
					svg_text_element.appendChild(tspan);
				}
		} else {
			svg_text_element.appendChild(m_doc.createTextNode(textValue));
		}	
		String text_id_string = "t" + tsbo.getIdString();
		svg_text_element.setAttribute("id", text_id_string);
		svg_text_element.setAttribute("x", x);
		svg_text_element.setAttribute("y", y);
		svg_text_element.setAttribute("font-family", fontFamily);
		svg_text_element.setAttribute("font-size",  Integer.toString(fontSize));
		svg_text_element.setAttribute("color", fontColor);
		svg_text_element.setAttribute("fill", fontColor);
		
		setMetadata(svg_group_element, tsbo);
		
		defs.appendChild(svg_text_element);
		defs.appendChild(svg_image_element);
		
		SVGOMUseElement use = new SVGOMUseElement("svg", (AbstractDocument) m_doc);
		use.setAttribute("xlink:href", "#" + text_id_string);
		svg_group_element.appendChild(defs);
		svg_group_element.appendChild(use);
		
		return svg_group_element;
	}

	/**
	 * The id comes from the bitmap; callers that need the owning object's id overwrite it. The
	 * image data is inlined as a data URI chosen by the static getBase64Encoding(Bitmap). Size and
	 * position come from the bitmap's bounding box as float strings such as "12.0".
	 */
	private SVGOMImageElement mapBitmapIntoSVGImageElement(Bitmap bitmap)
			throws DOMException, IOException {

		SVGOMImageElement svg_image_element = new SVGOMImageElement("svg",
				(AbstractDocument) m_doc);
		svg_image_element.setAttribute("id", bitmap.getIdString());

		svg_image_element.setAttribute("xlink:href", getBase64Encoding(bitmap));

		BoundingBox bb = bitmap.getBoundingBox();
		float width = bb.getWidth();
		float height = bb.getHeight();
		float x = bb.getUL_X();
		float y = bb.getUL_Y();
		DebugOutput.println("y=" + y);
		svg_image_element.setAttribute("width", Float.toString(width));
		svg_image_element.setAttribute("height", Float.toString(height));
		svg_image_element.setAttribute("x", Float.toString(x));
		svg_image_element.setAttribute("y", Float.toString(y));

		return svg_image_element;
	}

	/**
	 * Always produces PNG, unlike the static Bitmap overload, which picks PNG or JPEG by
	 * transparency.
	 */
	public String getBase64Encoding(BitmapObject bitmapObject) throws IOException {
		Bitmap bitmap = bitmapObject.getBitmap();
		return getBase64PngEncoding(bitmap);
	}
	
	//try to figure out if image contains transparency information or
	//not
	public static String getBase64Encoding(Bitmap bitmap) throws IOException {
		// PNG keeps transparency; bitmaps with no transparent pixel use JPEG at quality 85, which
		// has no alpha channel.
		if (bitmap.containsTransparentPixel()) {
			DebugOutput.println("getBase64Encoding of " + bitmap.toString() + " using png");
			return getBase64PngEncoding(bitmap);
		} else {
			DebugOutput.println("getBase64Encoding of " + bitmap.toString() + " using jpeg");
			return getBase64JpegEncoding(bitmap, 85);
		}
	}
	
	//PNG and JPEG encoding of Bitmap for SVG

	public static String getBase64PngEncoding(Bitmap bitmap) throws IOException {
		// Returns a data URI of the form "data:image/png;base64," followed by the encoded bytes;
		// the whole image is held in memory twice, as bytes and as Base64 text.
		ByteArrayOutputStream byte_array_output_stream = new ByteArrayOutputStream();
		PngEncoder png_encoder = new PngEncoder(6, 1);
		jigl.image.Image jigl_image = bitmap.getJiglImage(); 
		BufferedImage bi;
		// Images with an alpha channel are converted to ARGB so their transparency survives into
		// the PNG; other images come straight from the bitmap's AWT form.
		if (jigl_image instanceof AlphaColorImage2) {
		       AlphaColorImage2 aci2 = (AlphaColorImage2) jigl_image;
		       bi = aci2.getBufferedImageOfType(BufferedImage.TYPE_INT_ARGB);
		} else {
			   bi = bitmap.getAwtImage2();
		}
		png_encoder.encode(bi, byte_array_output_stream);
		
		byte_array_output_stream.close();
	
		byte[] pngImageBytes = byte_array_output_stream.toByteArray();
		String base64Result = "data:image/png;base64,"
				+ Base64.encodeBytes(pngImageBytes);
		return base64Result;
	}
	
	public static String getBase64JpegEncoding(Bitmap bitmap, int quality) throws IOException {
		ByteArrayOutputStream byte_array_output_stream = new ByteArrayOutputStream();
		jigl.image.Image jigl_image = bitmap.getJiglImage(); 
		BufferedImage bi;
		// Alpha images are flattened to plain RGB here because JPEG cannot store an alpha channel.
		if (jigl_image instanceof AlphaColorImage2) {
		       AlphaColorImage2 aci2 = (AlphaColorImage2) jigl_image;
		       bi = aci2.getBufferedImageOfType(BufferedImage.TYPE_INT_RGB);
		} else {
			   bi = bitmap.getAwtImage2();
		}
		JpegEncoder jpeg_encoder = new JpegEncoder(bi, quality, byte_array_output_stream);
		jpeg_encoder.compress();
		
		byte_array_output_stream.close();
	
		byte[] jpeg_image_bytes = byte_array_output_stream.toByteArray();
		String base64Result = "data:image/jpg;base64,"
				+ Base64.encodeBytes(jpeg_image_bytes);
		return base64Result;
	}

	private String getXMLDeclaration() {
		return "<?xml version='1.0' standalone='no'?>\n";
	}

	/**
	 * Written right after the XML declaration by writeSVG, writeSVGToString and writeSVGforHTTP,
	 * but not in the HTML output.
	 */
	private String getScanScribeDeclaration() {
		return "<!-- Generated by ScanScribe. Example Research Lab (ERL) -->\n";
	}

	/**
	 * Linear search through every composite's support atoms using equals; compositeObjects must be
	 * non-null, and an empty list returns false.
	 */
	public boolean isInCO(Object obj, DList compositeObjects) {
		for (int i = 0; i < compositeObjects.size(); i++) {
			CompositeObject co = (CompositeObject) compositeObjects.at(i);
			DList support = co.getSupportAtoms();
			for (int j = 0; j < support.size(); j++) {
				if (support.at(j).equals(obj))
					return true;
			}
		}
		return false;
	}

	/**
	 * Adds a metadata child only when the object has a text tag, a hyperlink or both, so objects
	 * with neither gain no extra element. The tag and link elements are created without a
	 * namespace, by qualified name; their prefix is resolved by the xmlns declaration the
	 * constructor puts on the root.
	 */
	private void setMetadata(Element elt, RufConcreteObject rco) {
		String tag = MetadataObject.getTextTagString(rco);
		String link = MetadataObject.getHyperlinkTextString(rco);
		SVGOMMetadataElement svg_metadata_element = 
					new SVGOMMetadataElement("svg", (AbstractDocument) m_doc); 
		boolean flag = false;
		if (tag != null) {
			Element tagE = m_doc.createElement("sssvg:tag");
			tagE.appendChild(m_doc.createTextNode(tag));
			svg_metadata_element.appendChild(tagE);
			flag = true;
		}
		if (link != null) {
			Element linkE = m_doc.createElement("sssvg:link");
			linkE.appendChild(m_doc.createTextNode(link));
			svg_metadata_element.appendChild(linkE);
			flag = true;
		}
		if (flag)
			elt.appendChild(svg_metadata_element);
	}

	
}
