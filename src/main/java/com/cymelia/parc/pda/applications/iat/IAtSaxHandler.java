/*
 * Builds IAT objects from XML by registering one deserializer per element name. Each deserializer
 * creates a fresh object in startElement and fills it in setValue, so startElement must come
 * first. Values pass upward by type: IATDeser casts Clip values to RectangleTemplate, which
 * ClipDeser returns, and ClipDeser casts SearchRectangle values to Rectangle, which RectangleDeser
 * returns.
 */
package com.cymelia.parc.pda.applications.iat;

import com.cymelia.parc.pda.serialization.BaseDeserializer;
import com.cymelia.parc.pda.serialization.PdaSAXHandler;
import com.cymelia.parc.pda.util.PNGCodec;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import org.xml.sax.Attributes;

public class IAtSaxHandler extends PdaSAXHandler
{
	/**
	 * The element names are read from the static strings below when the handler is constructed.
	 */
	public IAtSaxHandler()
	{
		super();
		dserCtx.registerDeserializer(IAT, 
				IATDeser.class);
		dserCtx.registerDeserializer(RectangleTemplate, 
				ClipDeser.class);
		dserCtx.registerDeserializer(SearchRectangle, 
				RectangleDeser.class);
	}
	/**
	 * This is static, so every handler shares it; it holds the last PNG base64 string that
	 * ClipDeser decoded.
	 */
	static  public  String m_debug_string;
	static public String RectangleTemplate = "Clip";
	static public String IAT = "IAT";
	static public String SearchRectangle = "SearchRectangle";
	static public class IATDeser extends BaseDeserializer
	{
		IAT iat;

		public void startElement (String namespaceURI, String sName, String qName, 
				Attributes attrs) {
			iat = new IAT();
			super.startElement(namespaceURI, sName, qName, attrs);
		}

		/**
		 * Tokens other than Clip and LOGIC are ignored, and addTemplate is called once for each
		 * Clip value.
		 */
		public void setValue(String token, Object value)
		{
			if (token.equals(RectangleTemplate))
			{
				RectangleTemplate template = (RectangleTemplate)value;
				
				iat.addTemplate(template);
				
			}
			else if (token.equals("LOGIC"))
			{
				iat.setLogic((String)value);
			}
		}

		public Object getObject()
		{
			return iat;
		}
	}

	static public class ClipDeser extends BaseDeserializer
	{
		RectangleTemplate template;

		public void startElement (String namespaceURI, String sName, String qName, 
				Attributes attrs) {
			template = new RectangleTemplate();
			super.startElement(namespaceURI, sName, qName, attrs);
		}

		/**
		 * Tokens other than PNG and SearchRectangle are ignored, and a repeated token replaces the
		 * earlier image or region.
		 */
		public void setValue(String token, Object value)
		{
			if (token.equals("PNG"))
			{
				String  base_64_string = (String)value;
				  m_debug_string = base_64_string;
				BufferedImage buffered_image = 
				  PNGCodec.getImageFromBase64SerializedPNG(base_64_string);
				template.setImage(buffered_image);
			}
			else if (token.equals("SearchRectangle"))
			{
				template.setROI((Rectangle)value);
			}
		}
		public Object getObject()
		{
			return template;
		}

	}
	
	static public class RectangleDeser extends BaseDeserializer
	{
		Rectangle r;
		 
		public void startElement (String namespaceURI, String sName, String qName, 
					Attributes attrs) {
		 r = new Rectangle();
		 super.startElement(namespaceURI, sName, qName, attrs); }

		/**
		 * An empty string gives 0; otherwise parseInt runs, and a non-numeric value throws
		 * NumberFormatException. For x="10" and width="", x becomes 10 and width 0.
		 */
		public void setValue(String token, Object value)
		{
			if (token.equals("x"))
			{
				if (!"".equals(value))
					r.x = Integer.parseInt((String)value);
				else
					r.x = 0;
			}
			else if (token.equals("y"))
			{
				if (!"".equals(value))
					r.y = Integer.parseInt((String)value);
				else
					r.y = 0;
			}
			else if (token.equals("width"))
			{
				if (!"".equals(value))
					r.width = Integer.parseInt((String)value);
				else
					r.width = 0;
			}
			else if (token.equals("height"))
			{
				if (!"".equals(value))
					r.height = Integer.parseInt((String)value);
				else
					r.height = 0;
			}
		}
		public Object getObject()
		{
			return r;
		}
		
		}
	public Object getObject()
	{
		return getCurDser().getObject();
	}


}
