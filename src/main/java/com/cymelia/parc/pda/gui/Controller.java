/*
 * Abstract base whose hooks all do nothing or return an empty string. Subclasses override only the
 * callbacks they need, covering display lists, pasting, exiting and SVG or thumbnail
 * serialisation.
 */
package com.cymelia.parc.pda.gui;

import com.objectspace.jgl.DList;

/**
 * Controller over a display list.
 */
public abstract class Controller
	{
    public void acceptDisplayItems(String filename, DList display_items) 
    	{    	
    	}

    public void exiting()
    	{
    	}
    
    public void acceptPastedItems(DList pasted_items)
		{
		}
    
    /**
     * An empty string is returned when a subclass supplies no SVG serialisation.
     */
    public String returnSVGSerializationOfCanvasContent()
		{
    	return "";
		}
    
    public String returnBase64SerializationOfCanvasThumbnailImage(int max_width, int max_height)
		{
    	return "";
		}
    
    public void acceptSVGSerializationOfCanvasContent(String to_canvas_svg)
		{
		}
	}
