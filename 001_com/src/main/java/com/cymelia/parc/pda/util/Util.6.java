package com.cymelia.parc.pda.util;

import com.iba.imageconversion.JPGEncoder;
import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.AlphaColorImage2;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.tokens.AttributedText;
import com.cymelia.parc.pda.tokens.BitmapObject;
import com.cymelia.parc.pda.tokens.MetadataObject;
import com.cymelia.parc.pda.tokens.PenStroke;
import com.cymelia.parc.pda.tokens.RufObject;
import com.cymelia.parc.pda.tokens.TextStringBitmapObject;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ImageProducer;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Enumeration;

/** A class of static utility calls.
 */
public
abstract
class Util
{
    /**
     * Written into the leading HTML comment of every index.html; it stays 0 until assigned.
     */
    public static int scanscribe_html_output_version_number;
    /**
     * Unlinked bitmap counts at or below this are written as separate images; larger counts are
     * merged into one.
     */
    public static int m_i_threshold_number_to_merge_bitmaps;
    public static DList test_dlist;

    /**
     * Writes index.html plus one file per written image into a new directory named by
     * str_dir_pathname. Returns false if the directory or index.html cannot be created, or if
     * closing the files fails.
     */
    public static boolean writeObjectsAsHTML(String str_dir_pathname, DList object_list )
    {
	// Shared by every branch, so file names stay unique across the page: a JPEG and then two GIFs
	// come out as img1.jpg, img2.gif, img3.gif.
	int image_count = 1;
	FileWriter html_file_writer;
	BufferedWriter html_buffered_file_writer;
	PrintWriter html_pw;

	boolean b_any_photographic = false;

	DList linked_and_non_bitmap_objects = new DList();
	DList unlinked_bos = new DList();

 	File dir_pathname_file = new File(str_dir_pathname);
 	try
 	    {
 		// File.mkdir creates only the last path element and returns false when the directory
 		// already exists. So the target must be new and its parent must exist; nothing is ever
 		// written into an existing directory.
 		boolean b_created_subdir = dir_pathname_file.mkdir();
 		if (!b_created_subdir)
 		    {
 			DebugOutput.println("unable to create subdirectory "+str_dir_pathname);
 			return false;
 		    }
 	    }
 	catch (Exception e)
 	    {
 		DebugOutput.println("Exception 1: "+e.getMessage());
 		return false;
 	    }

	String index_html_filename = new String(str_dir_pathname + "/" + "index.html");


	File html_file = new File(index_html_filename);
	try {
	    html_file_writer = new FileWriter(html_file);
	    html_buffered_file_writer = new BufferedWriter(html_file_writer);
	    html_pw = new PrintWriter(html_buffered_file_writer);
	}
	catch (Exception e)
	    {
		DebugOutput.println("unable to open html file writer for "+index_html_filename+" : "+e.getMessage());
		return false;
	    }


    
	html_pw.println("<HTML>");
	html_pw.println(new String("<!-- PARC ScanScribe HTML Output Version "+
				   scanscribe_html_output_version_number+
				   "-->"));
	html_pw.println(new String("<!-- This index.html file represents the layout of the document image,"+
				   str_dir_pathname+
				   "."));
	html_pw.println(new String("This index.html file and the accompanying image files should be kept"));
	html_pw.println(new String("together in the same file directory."));
	html_pw.println("-->");

	html_pw.println("<BODY bgcolor=\"ffffff\" text= " + "\"000000\" " +
			"link= " + "\"0000ff\" " +
			"vlink= " + "\"800080\" " +
			"alink=" + "\"ff0000\">");


	// Only unlinked, non-text bitmaps are candidates for merging. Everything else is written one
	// by one after them, so the separate or merged images come first in the page.
	b_any_photographic = Util.sortObjectsByLinkingAndType(
							       object_list,
							       unlinked_bos,
							       linked_and_non_bitmap_objects
							       );
	DebugOutput.println("object_list: "+object_list.size()+
			    " unlinked_bos: " + unlinked_bos.size()+
			    " linked_and_non_bitmap_objects: " + linked_and_non_bitmap_objects.size()+
			    " b_any_photographic: " + b_any_photographic
			    );

    // if only a few unlinked bos, output the images separately
	if (unlinked_bos.size() <= m_i_threshold_number_to_merge_bitmaps)
	    {
		Enumeration iterator = unlinked_bos.elements();
		while (iterator.hasMoreElements())
		    {
			BitmapObject bo = (BitmapObject)iterator.nextElement();
			Bitmap bitmap = bo.getBitmap();

		    int x_loc = (int)Fmath.round(bitmap.getX());
		    int y_loc = (int)Fmath.round(bitmap.getY());
		    int width = bitmap.getWidth();
		    int height = bitmap.getHeight();
		    String image_html_ref_string = null;
		    String image_filename = null;
	
			// background threshold type 2 marks photographic images
			if (bitmap.getBackgroundThresholdType() == 2)
			{
			    Image awt_image = bitmap.getAwtImage();
			    image_filename = new String("img"+image_count+".jpg");
			    String image_pathname = new String(str_dir_pathname + "/" + image_filename);
			    image_count++;
			    JPGEncoder jpg = new JPGEncoder();
			    jpg.setImage(awt_image);
			    jpg.setFilename(image_pathname);
			    jpg.triggerAction();
			}
		    else
			{
			    Image awt_image = null;
			    jigl.image.Image jigl_image = bitmap.getJiglImage();
			    if (! (jigl_image instanceof AlphaColorImage2))
				{
				    DebugOutput.println("Cannot write out non-color images at this time");
				}
			    AlphaColorImage2 aci2_image = (AlphaColorImage2)jigl_image; 
			    aci2_image.quantize(256); // each pixel stored in 8 bits
			    ImageProducer producer = aci2_image.getJavaImage();
			    awt_image = Toolkit.getDefaultToolkit().createImage(producer);
			    image_filename = new String("img"+image_count+".gif");
			    String image_pathname = new String(str_dir_pathname + "/" + image_filename);
			    image_count++;
			    writeNormalGIF(awt_image, image_pathname);
			}

		    // Absolute pixel placement from the bitmap's rounded origin and its size: a bitmap at
		    // x 12, y 40, 300 by 200 gives TOP:40px;LEFT:12px;WIDTH:300px;HEIGHT:200px. The src is
		    // a bare file name, so index.html must stay beside the images.
		    image_html_ref_string = new String("<img STYLE=\"position:absolute;TOP:"+
						       y_loc+"px;"+
						       "LEFT:"+x_loc+"px;"+
						       "WIDTH:"+width+"px;"+
						       "HEIGHT:"+height+"px"+
						       "\" src = "+"\""+image_filename+"\""+" border=\"0\">");
		    html_pw.println(image_html_ref_string);
		    }
	    }
	else // more than the threshold of unlinked bitmap objects, so output the images merged into a single image
	    {
		    Bitmap merge_bitmap = BitmapObject.unionBOsIntoContainingBitmap(unlinked_bos); // element of type BitmapObject
		    int x_loc = (int)Fmath.round(merge_bitmap.getX());
		    int y_loc = (int)Fmath.round(merge_bitmap.getY());
		    int width = merge_bitmap.getWidth();
		    int height = merge_bitmap.getHeight();
		    String image_html_ref_string = null;
		    String image_filename = null;
		    // One photographic member makes the whole merged bitmap a JPEG; only an all line-art
		    // union is written as a GIF.
		    if (b_any_photographic)
			{
			    Image awt_image = merge_bitmap.getAwtImage();
			    image_filename = new String("img"+image_count+".jpg");
			    String image_pathname = new String(str_dir_pathname + "/" + image_filename);
			    image_count++;
			    JPGEncoder jpg = new JPGEncoder();
			    jpg.setImage(awt_image);
			    jpg.setFilename(image_pathname);
			    jpg.triggerAction();
			}
		    else
			{
			    Image awt_image = null;
			    jigl.image.Image jigl_image = merge_bitmap.getJiglImage();
			    if (! (jigl_image instanceof AlphaColorImage2))
				{
				    DebugOutput.println("Cannot write out non-color images at this time");
				}
			    AlphaColorImage2 aci2_image = (AlphaColorImage2)jigl_image; 
			    aci2_image.quantize(256); // each pixel stored in 8 bits
			    ImageProducer producer = aci2_image.getJavaImage();
			    awt_image = Toolkit.getDefaultToolkit().createImage(producer);
			    image_filename = new String("img"+image_count+".gif");
			    String image_pathname = new String(str_dir_pathname + "/" + image_filename);
			    image_count++;
			    writeNormalGIF(awt_image, image_pathname);
			}
		    image_html_ref_string = new String("<img STYLE=\"position:absolute;TOP:"+
						       y_loc+"px;"+
						       "LEFT:"+x_loc+"px;"+
						       "WIDTH:"+width+"px;"+
						       "HEIGHT:"+height+"px"+
						       "\" src = "+"\""+image_filename+"\""+" border=\"0\">");
		    html_pw.println(image_html_ref_string);
	    }

    // Each call replaces this static field with that call's unlinked list.
    test_dlist = unlinked_bos;



	Enumeration iterator = linked_and_non_bitmap_objects.elements();
	while (iterator.hasMoreElements())
	    {
		PPDRoot ppdroot = (PPDRoot)iterator.nextElement();
		
		// Tested ahead of the BitmapObject branch, so an object that is both is written as
		// positioned text, not as an image.
		if (ppdroot instanceof TextStringBitmapObject)
		    {
			TextStringBitmapObject tsbo = (TextStringBitmapObject)ppdroot;
			
			Bitmap bitmap = tsbo.getBitmap();
			
			int x_loc = (int)Fmath.round(bitmap.getX());
			int y_loc = (int)Fmath.round(bitmap.getY());
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			String image_html_ref_string = null;

			AttributedText attxt = tsbo.getAttributedText();
			String font_family = mapFontNameForHtml(attxt.getDefaultFontFamily());
		        int font_size = attxt.getDefaultFontSize();
			String font_color = ColorUtils.getStringForRGBColor(attxt.getDefaultFontColor());
			String text_string = attxt.m_str_chars; // like "this is some text"


			// escapeHtmlAttribute passes null through, so the null checks below still mean "no
			// metadata"; an empty string is kept and gives an empty HREF.
			String hyperlink_text_string = escapeHtmlAttribute(MetadataObject.getHyperlinkTextString(tsbo));

			String text_tag_string = escapeHtmlAttribute(MetadataObject.getTextTagString(tsbo));
			if (text_tag_string != null)
			    {
				// The tag element goes out before the div or anchor it belongs to.
				image_html_ref_string = new String("<SCANSCRIBE_TEXT_TAG value = "+"\""+text_tag_string+"\">");
				html_pw.println(image_html_ref_string);
			    }


			// the style attribute is continued on the next line
			image_html_ref_string = new String("<div STYLE=\"position:absolute;TOP:"+
							   y_loc+"px;"+
							   "LEFT:"+x_loc+"px;"+
							   "WIDTH:"+( (int)(width*1.5f) )+"px;"+
							   "");
			html_pw.println(image_html_ref_string);
			image_html_ref_string = new String(" font-family: "+font_family+
							   "; font-size: "+font_size+
							   "; color: "+font_color+
							   ";"+
							   "\">");
			html_pw.println(image_html_ref_string);

			String strHref = null;
			// strHref is set only here, so the closing </A> below is written only when this
			// opening tag was.
			if (hyperlink_text_string != null)
				{
				    strHref = hyperlink_text_string;
				    image_html_ref_string = new String("<A HREF =" + "\"" + strHref + "\"" + ">");
				    html_pw.println(image_html_ref_string);
				}


			
			pourStringIntoPrintWriterAsHtml(text_string, html_pw); // see this in current file
			
			if (strHref != null)
				{
				    image_html_ref_string = new String("</A>");
				    html_pw.println(image_html_ref_string);
				}
			
			image_html_ref_string = new String("</div>");
			html_pw.println(image_html_ref_string);
		    }



		else if (ppdroot instanceof BitmapObject)
		    {
			BitmapObject bo = (BitmapObject)ppdroot;
			
			Bitmap bitmap = bo.getBitmap();
			
			int x_loc = (int)Fmath.round(bitmap.getX());
			int y_loc = (int)Fmath.round(bitmap.getY());
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			String image_html_ref_string = null;
			String image_filename = null;

			String hyperlink_text_string = escapeHtmlAttribute(MetadataObject.getHyperlinkTextString(bo));
			String text_tag_string = escapeHtmlAttribute(MetadataObject.getTextTagString(bo));
	
			
					
			if (bitmap.getBackgroundThresholdType() == 2)
			    {
				Image awt_image = bitmap.getAwtImage();
				image_filename = new String("img"+image_count+".jpg");
				String image_pathname = new String(str_dir_pathname + "/" + image_filename);
				image_count++;

				JPGEncoder jpg = new JPGEncoder();
				jpg.setImage(awt_image);
				jpg.setFilename(image_pathname);
				jpg.triggerAction();


			    // we may do a tag
				if (text_tag_string != null)
				    {
					image_html_ref_string = new String("<SCANSCRIBE_TEXT_TAG value = "+"\""+text_tag_string+"\">");
					html_pw.println(image_html_ref_string);
				    }

				String strHref = null;
				if (hyperlink_text_string != null)
				    {
					strHref = hyperlink_text_string;
					image_html_ref_string = new String("<A HREF =" + "\"" + strHref + "\"" + ">");
					html_pw.println(image_html_ref_string);
				    }

				image_html_ref_string = new String("<img STYLE=\"position:absolute;TOP:"+
								   y_loc+"px;"+
								   "LEFT:"+x_loc+"px;"+
								   "WIDTH:"+width+"px;"+
								   "HEIGHT:"+height+"px"+
								   "\" src = "+"\""+image_filename+"\""+" border=\"0\">");
				html_pw.println(image_html_ref_string);
				    
				if (strHref != null)
				    {
					image_html_ref_string = new String("</A>");
					html_pw.println(image_html_ref_string);
				    }
			    }
			else
			    {
				Image awt_image = null;
				jigl.image.Image jigl_image = bitmap.getJiglImage();
				if (! (jigl_image instanceof AlphaColorImage2))
				    {
					DebugOutput.println("Cannot write out non-color images at this time");
					break; // stops writing the remaining objects
				    }
				AlphaColorImage2 aci2_image = (AlphaColorImage2)jigl_image; 
				aci2_image.quantize(256); // each pixel stored in 8 bits
				ImageProducer producer = aci2_image.getJavaImage();
				awt_image = Toolkit.getDefaultToolkit().createImage(producer);
				image_filename = new String("img"+image_count+".gif");
				String image_pathname = new String(str_dir_pathname + "/" + image_filename);
				image_count++;
				writeNormalGIF(awt_image, image_pathname);


				// maybe we do a hyperlink
				String strHref = null;
				if (hyperlink_text_string != null)
				    {
					strHref = hyperlink_text_string;
					image_html_ref_string = new String("<A HREF =" + "\"" + strHref + "\"" + ">");
					html_pw.println(image_html_ref_string);
				    }
				
				image_html_ref_string = new String("<img STYLE=\"position:absolute;TOP:"+
								   y_loc+"px;"+
								   "LEFT:"+x_loc+"px;"+
								   "WIDTH:"+width+"px;"+
								   "HEIGHT:"+height+"px"+
								   "\" src = "+"\""+image_filename+"\""+" border=\"0\">");
				html_pw.println(image_html_ref_string);
	
				if (strHref != null)
				    {
					image_html_ref_string = new String("</A>");
					html_pw.println(image_html_ref_string);
				    }
			    }
			
		    }

		
		else if (ppdroot instanceof PenStroke)
		    {
			PenStroke ps = (PenStroke)ppdroot;
			
			// The stroke is rendered into a new color bitmap, and position and size come from that
			// bitmap rather than from the stroke.
			Bitmap bitmap = Bitmap.createAndRenderPathIntoColorBitmap(ps.getPath(),
										  ps.getColor().getRGB()
										  );

			int x_loc = (int)Fmath.round(bitmap.getX());
			int y_loc = (int)Fmath.round(bitmap.getY());
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			String image_html_ref_string = null;
			String image_filename = null;

			String hyperlink_text_string = escapeHtmlAttribute(MetadataObject.getHyperlinkTextString(ps));
			String text_tag_string = escapeHtmlAttribute(MetadataObject.getTextTagString(ps));
	
			
			Image awt_image = null;
			AlphaColorImage2 aci2_image = (AlphaColorImage2)bitmap.getJiglImage(); 
			ImageProducer producer = aci2_image.getJavaImage();
			awt_image = Toolkit.getDefaultToolkit().createImage(producer);

			image_filename = new String("img"+image_count+".gif");
			String image_pathname = new String(str_dir_pathname + "/" + image_filename);
			image_count++;
			writeNormalGIF(awt_image, image_pathname);


			// maybe we do a hyperlink
			String strHref = null;
			if (hyperlink_text_string != null)
			    {
				strHref = hyperlink_text_string;
				image_html_ref_string = new String("<A HREF =" + "\"" + strHref + "\"" + ">");
				html_pw.println(image_html_ref_string);
			    }



			image_html_ref_string = new String("<img STYLE=\"position:absolute;TOP:"+
							   y_loc+"px;"+
							   "LEFT:"+x_loc+"px;"+
							   "WIDTH:"+width+"px;"+
							   "HEIGHT:"+height+"px"+
							   "\" src = "+"\""+image_filename+"\""+" border=\"0\">");
			html_pw.println(image_html_ref_string);
			
			if (strHref != null)
			    {
				image_html_ref_string = new String("</A>");
				html_pw.println(image_html_ref_string);
			    }

		    }
	    }

	html_pw.println("</BODY>");
	html_pw.println("</HTML>");
	
	// PrintWriter never throws on write and reports errors only through checkError, so a true
	// result does not cover failed writes.
	html_pw.flush();
	try {
	    // Closing the PrintWriter also closes the writers it wraps; the two calls after it act on
	    // streams that are already closed.
	    html_pw.close();
	    html_buffered_file_writer.close();
	    html_file_writer.close();
	}
 	catch (Exception e)
 	    {
 		DebugOutput.println("Exception 2 in closing files: "+e.getMessage());
 		return false; 
	    }


	return true;

    }

    /**
     * Replaces &, <, >, double quote and single quote with entities, one character at a time, so
     * an existing "&amp;" becomes "&amp;amp;". Example: a"b<c becomes a&quot;b&lt;c. Null in gives
     * null out.
     */
    private static String escapeHtmlAttribute(String value)
    {
	if (value == null)
	    {
		return null;
	    }
	StringBuffer sb = new StringBuffer(value.length());
	for (int i = 0; i < value.length(); i++)
	    {
		char c = value.charAt(i);
		switch (c)
		    {
		    case '&': sb.append("&amp;"); break;
		    case '<': sb.append("&lt;"); break;
		    case '>': sb.append("&gt;"); break;
		    case '"': sb.append("&quot;"); break;
		    case '\'': sb.append("&#39;"); break;
		    default: sb.append(c);
		    }
	    }
	return sb.toString();
    }





    /**
     *
     * Sorting the objects into stacks as :
     * - non-linked photographic BitmapObject (to be merged)
     * - non-linked line art BitmapObject (to be merged)
     * - the rest
     * 
     * @param object_list The list of objects to scan
     * @param unlinked_photographic_bitmap_objects The list of unlinked photographic BO in this list
     * @param unlinked_transparent_bg_bitmap_objects The list of unlinked line art BO in this list
     * @param remaining_objects The remaining objects in this list
     * 
     * 
     */
    public static void sortObjectsByLinkingAndProcessing(DList object_list,
							 DList unlinked_photographic_bitmap_objects, // output
							 DList unlinked_transparent_bg_bitmap_objects, // output
							 DList remaining_objects // output
							 )
    {
	Enumeration iterator = object_list.elements();
	while (iterator.hasMoreElements())
	    {
		PPDRoot ppdroot = (PPDRoot)iterator.nextElement();

		if (ppdroot instanceof TextStringBitmapObject) // I am a Text
		    {
			remaining_objects.add(ppdroot);
		    }
		else if (ppdroot instanceof PenStroke) //I am a drawing 
		    { 
			remaining_objects.add(ppdroot);
		    }
		else if (ppdroot instanceof BitmapObject) // I am an image or scanscribe handwritting
		    {
			BitmapObject bo = (BitmapObject)ppdroot;
			Bitmap bitmap = bo.getBitmap();
			String hyperlink_text_string = MetadataObject.getHyperlinkTextString(bo);
			String text_tag_string = MetadataObject.getTextTagString(bo);
			// Any hyperlink or text tag keeps a bitmap out of both merge stacks, whatever its
			// background type.
			if (!(hyperlink_text_string == null && text_tag_string == null))
			    {
				remaining_objects.add(bo);
			    }
			else
			    {
				// background threshold type 2 marks photographic images
				if (bitmap.getBackgroundThresholdType() == 2)
				    {
					unlinked_photographic_bitmap_objects.add(bo);
				    }
				else
				    {
					unlinked_transparent_bg_bitmap_objects.add(bo);
				    }
			    }
		    }	
		else
		    {
			// Objects of any other type are only logged and appear in no output list.
			DebugOutput.println("Util.sortObjectsByLinkingAndProcessing encountered object "+
					     ppdroot.toString()+
					     " not of type TextStringBitmapObject, PenStroke, or BitmapObject");
		    }
	    }
    }










    /**
     *
     * Sorting the objects into stacks as :
     * - non-linked BitmapObject that are not text
     * - linked objects, text objects and other non-bitmap objects
     * 
     * @param object_list The list of objects to scan
     * @param unlinked_bos The list of unlinked non-text BO in this list
     * @param linked_and_non_bitmap_objects The remaining objects in this list
     * @return true if any of the unlinked BO is photographic
     * 
     */
    public static boolean sortObjectsByLinkingAndType(DList object_list,
						      DList unlinked_bos, // output
						      DList linked_and_non_bitmap_objects // output
						      )
    {
	// Results are appended to the caller's lists, which are not cleared first.
	boolean b_any_photographic = false;
	Enumeration iterator = object_list.elements();
	while (iterator.hasMoreElements())
	    {
		PPDRoot ppdroot = (PPDRoot)iterator.nextElement();

		// The order of tests decides the stack. A hyperlink or text tag is checked first, so a
		// linked photographic bitmap goes to the linked stack and does not set the returned flag.
		if (ppdroot instanceof RufObject)
		    {
			RufObject ruf_object = (RufObject) ppdroot;

			String hyperlink_text_string = MetadataObject.getHyperlinkTextString(ruf_object);
			String text_tag_string = MetadataObject.getTextTagString(ruf_object);
			if (!(hyperlink_text_string == null && text_tag_string == null))
			    {  // it has a hyperlink or a tag -- put it in the linked stack and proceed with the loop
				linked_and_non_bitmap_objects.add(ruf_object);
				continue;
			    }

			// if it came through the above conditional and made it this far, then we have no hyperlinks or text tags
			if (! ( ruf_object instanceof BitmapObject) )
			    {
				linked_and_non_bitmap_objects.add(ruf_object);
				continue;
			    }
			if (ruf_object instanceof TextStringBitmapObject)
			    {  // it is some kind of bitmap object, but really, it is image-ized text, so put it in my
				// text stack, and procede with the loop
				linked_and_non_bitmap_objects.add(ruf_object);
				continue;
			    }

			// if it came through the above conditional and made it this far, then we need to
			// decide whether it counts as a photographic image or not ...
			unlinked_bos.add(ruf_object);

			BitmapObject bo = (BitmapObject) ppdroot;
			Bitmap bitmap = bo.getBitmap();
			if (bitmap.getBackgroundThresholdType() == 2)
			    {
				// The flag covers only bitmaps that land in unlinked_bos, which is what the merge
				// branch of writeObjectsAsHTML uses to choose JPEG over GIF.
				b_any_photographic = true;
			    }
		    }
		else 
		    {
			DebugOutput.println("Util.sortObjectsByLinkingAndProcessing encountered object "+
					     ppdroot.toString()+
					     " not any kind of RufObject");
		    }
	    }

	return b_any_photographic;
    }



    /**
     * Returns every element that is an instance of the named class or a subclass, in list order.
     * The name must be fully qualified, e.g. "com.cymelia.parc.pda.tokens.PenStroke". An
     * unresolvable name gives null, not an empty list.
     */
    public static DList getObjectsOfClass(DList object_list, String class_name)
    {
	DList res = new DList();
	Enumeration iterator = object_list.elements();
	Class target_class;
	try {
	    // Class.forName also loads and initializes the named class.
	    target_class = Class.forName(class_name);
	}
	catch (Exception e)
	    {
		DebugOutput.println("A could not find class for name "+class_name);
		return null;
	    }

	if (target_class == null)
	    {
		DebugOutput.println("B could not find class for name "+class_name);
		return null;
	    }

	while (iterator.hasMoreElements())
	    {
		Object object = iterator.nextElement();
		if (target_class.isInstance(object))
		    {
			res.add(object);
		    }
	    }
	return res;
    }

}
