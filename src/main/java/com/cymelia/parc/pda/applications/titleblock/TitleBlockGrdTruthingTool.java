/*
 * Runs an interactive ground-truthing session over a folder of reduced-resolution page images,
 * where a user tags pages as the start, end or index page of a drawing set and marks index-table
 * corners. All session state lives in static fields shared by the mouse handler, the display
 * helpers and the persistence methods. tagDrawingSet installs the mouse handler and calls
 * initialSetup, which loads every saved drawing-set record from XML, picks the one covering the
 * page, syncs the toggles from it and shows the page. On each page change the toggles are first
 * written back into the current record and saved, then the next page's record is looked up and
 * displayed. reduceResolution builds the reduced folder beforehand and yields the scale factor
 * used to map clicks back to original coordinates.
 */
package com.cymelia.parc.pda.applications.titleblock;

import com.objectspace.jgl.BinaryFunction;
import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.tokens.graphicObjects.CircleGraphicObject;
import com.cymelia.parc.pda.tokens.graphicObjects.StringGraphicObject;
import com.cymelia.parc.pda.tokens.s;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.image.renderable.ParameterBlock;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;

import javax.media.jai.InterpolationNearest;
import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.RenderedOp;

public class TitleBlockGrdTruthingTool{
	
	/**
	 * Page number of the displayed image, taken from the digits in its file name; stays -1 until
	 * tagDrawingSet sets it.
	 */
	static int m_current_page_index = -1;

	// current skip page count
	static int m_skip_page_count = 1;

	// current page has been tagged as
	// start	
	static boolean m_start_page = false;  
	// end
	static boolean m_end_page = false;  
	// index
	static boolean m_index_page = false;  
	/**
	 * Drawing-name/drawing-title layout for the current index page; the relation button cycles it
	 * through four values.
	 */
	static TitleBlockDrawingSetInfo.DN_DT_RELATION m_dn_dt_relation = TitleBlockDrawingSetInfo.DN_DT_RELATION.DN_LEFT;  

	// click count for index table corner selection
	static int  m_click_count = 0;
	/**
	 * Directory recorded into each record as its drawing-set directory; it is not read from for
	 * display.
	 */
	static String m_src_top_image_dir = "";
	/**
	 * Root for both the reduced image folder and the XML result folder; every path lookup is built
	 * from it.
	 */
	static String m_dest_top_dir = "";
	static String m_drawing_dir = "";
	/**
	 * Two corner points in original-image coordinates: slot 0 is saved as the upper-left corner,
	 * slot 1 as the lower-left corner.
	 */
	static float  m_corners[][] = new float[2][2];
	/**
	 * Record for the drawing set covering the current page; it is one of the loaded records in
	 * m_tbds_set once saved, or a fresh record otherwise.
	 */
	static TitleBlockDrawingSetInfo  m_tbdsi = new TitleBlockDrawingSetInfo();
	/**
	 * Page image currently shown; null when the file for the page is missing or fails to load, in
	 * which case only buttons are drawn.
	 */
	static Bitmap m_bitmap = null;

	/**
	 * Accepts plain files whose lower-cased name ends in "xml"; no dot is required before the
	 * suffix.
	 */
	static public class XMLFilter implements FilenameFilter 
	{
	  
	  public boolean accept(File dir, String name) 
	  {
	  	if ((new File(dir, name)).isDirectory()) 
	  	{
	  		return false;
	  	}
	  	
	  	name = name.toLowerCase();
	  	
	    return name.endsWith("xml");
	  }
	}


	/**
	 * Accepts plain files ending in ".tif" in any case; ".tiff" names are not matched.
	 */
	static public class TIFFilter implements FilenameFilter
	{
	
	  public boolean accept(File dir, String name) 
	  {
	  	if ((new File(dir, name)).isDirectory()) 
	  	{
	  		return false;
	  	}
	  	
	  	name = name.toLowerCase();
	  	
	    return name.endsWith(".tif");
	  }
	}

	/**
	 * Y position of the button row, and also the target image height in reduceResolution, so
	 * reduced pages end just above the buttons.
	 */
	private static float m_button_y = 650;
	
	/**
	 * Buttons sit in one row at 100-pixel steps; clicks are matched against their bounding boxes
	 * in the mouse handler.
	 */
	public static StringGraphicObject m_toggle_index_page_button = new StringGraphicObject(30.0f,
			m_button_y,
			"Index Page");
	
	public static StringGraphicObject m_toggle_start_page_button = new StringGraphicObject(130.0f,
			m_button_y,
			"Start Page");
	
	public static StringGraphicObject m_toggle_end_page_button = new StringGraphicObject(230.0f,
			m_button_y,
			"End page");
	
	public static StringGraphicObject m_advance_page_button = new StringGraphicObject(330.0f,
			m_button_y,
			"Advance page");
	
	public static StringGraphicObject m_backward_page_button = new StringGraphicObject(430.0f,
			m_button_y,
			"Backward page");
	
	public static StringGraphicObject m_skip_page_i_button = new StringGraphicObject(530.0f,
			m_button_y,
			"Skip page_+ ");
	
	public static StringGraphicObject m_skip_page_d_button = new StringGraphicObject(630.0f,
			m_button_y,
			"Skip page_- ");
	
	public static StringGraphicObject m_dn_dt_relation_button = new StringGraphicObject(730.0f,
			m_button_y,
			"" + m_dn_dt_relation );
	
	/**
	 * Ratio of original to reduced image size; multiplying a click position by it gives
	 * original-image coordinates for the corners.
	 */
	public static int m_shrunk_from_orig_factor = 4;
	
	/**
	 * Every drawing-set record loaded from or saved to the result folder; findRelatedTBDSI
	 * searches it by page range.
	 */
	public static HashSet<TitleBlockDrawingSetInfo> m_tbds_set = new HashSet<TitleBlockDrawingSetInfo>();
	
		
	/**
	 * Labels are reset from the current state before drawing, so each redraw shows the latest
	 * toggle values and skip count.
	 */
	public static void drawToggleGTValuesButtons()
	{
		m_toggle_index_page_button.setString("Index Page " + m_index_page);
			
		m_toggle_index_page_button.view(0, s.red);
		m_toggle_index_page_button.getBoundingBox().view(0, s.blue);

		m_toggle_start_page_button.setString("Start Page " + m_start_page);
			
		m_toggle_start_page_button.view(0, s.red);
		m_toggle_start_page_button.getBoundingBox().view(0, s.blue);
				
		m_toggle_end_page_button.setString("End Page " + m_end_page);
			
		m_toggle_end_page_button.view(0, s.red);
		m_toggle_end_page_button.getBoundingBox().view(0, s.blue);


		m_advance_page_button.view(0, s.red);
		m_advance_page_button.getBoundingBox().view(0, s.blue);
			
		m_backward_page_button.view(0, s.red);
		m_backward_page_button.getBoundingBox().view();
		
		m_skip_page_i_button.setString("Skip Page + " + m_skip_page_count);
				
		m_skip_page_i_button.view(0, s.red);
		m_skip_page_i_button.getBoundingBox().view(0, s.blue);
		
		m_skip_page_d_button.setString("Skip Page - " + m_skip_page_count);
				
		m_skip_page_d_button.view(0, s.red);
		m_skip_page_d_button.getBoundingBox().view(0, s.blue);
		
		m_dn_dt_relation_button.setString("" + m_dn_dt_relation );
		
		m_dn_dt_relation_button.view(0, s.red);
		m_dn_dt_relation_button.getBoundingBox().view(0, s.blue);
	}
	
	/**
	 * Marks a chosen corner on screen; the circle is not kept, so the next redraw removes it.
	 */
	public static void displaySelectionPointWithCircle(float x, float y, int radius,long color_mode)
	{
		CircleGraphicObject c = new CircleGraphicObject(x, y, radius);
	
		c.view(0, color_mode);
	}

	/**
	 * Mouse handler. If the selection's first element is a Bitmap, the click is treated as a
	 * corner pick; otherwise it is tested against the buttons. Page moves save state and return at
	 * once, while every other button press falls through to a redraw.
	 */
	public static BinaryFunction mousePerformGroundtruthingFunction = new BinaryFunction()
	{
		public Object execute(Object dl_selections_object, Object ev_object)
		{ 
	
			MouseEvent ev = (MouseEvent) ev_object;
	
			Point  mouse_click_point = new Point(ev.getX(), ev.getY());
			
			InteractionPane iw = s.getInteractionPane();
			double zoom_factor = iw.getZoom();
			
			// Copied at click time, so a later reduceResolution call affects only subsequent
			// clicks.
			int shrink_factor = m_shrunk_from_orig_factor;
			
			if(dl_selections_object != null && dl_selections_object instanceof DList)
			{
				DList dl_selections = (DList) dl_selections_object;
				
				if(dl_selections.size() >= 1 && dl_selections.at(0) instanceof Bitmap)
				{
					
			        m_bitmap = (Bitmap) dl_selections.at(0);

					//corner selection
					{
			        	// Odd clicks fill slot 0 and even clicks fill slot 1, so clicks alternate
			        	// between the two corners: click 1 to slot 0, click 2 to slot 1, click 3
			        	// back to slot 0.
			        	m_click_count ++;
						System.out.println("Click count " + m_click_count);
												
						//mouse click position
						double im_mouse_x = ev.getX()*zoom_factor;
						double im_mouse_y = ev.getY()*zoom_factor;

						// Redraws before drawing the circle so only the newest pick is marked.
						reDisplay();
						
						displaySelectionPointWithCircle((float)(im_mouse_x),(float)(im_mouse_y),2, s.red);
						// Example: a click at x 100 with zoom 1 and shrink factor 4 stores 400 as
						// the corner x in original pixels.
						m_corners[(m_click_count-1)%2][0] = (float) (shrink_factor*im_mouse_x);
						m_corners[(m_click_count-1)%2][1] = (float) (shrink_factor*im_mouse_y);
					}

				}
				else{
			       
			        
					// advance slide show manually
					if(m_advance_page_button.getBoundingBox().contains(mouse_click_point) ||
					   m_backward_page_button.getBoundingBox().contains(mouse_click_point))
					{
						
						try{
							
							// The current page's toggles must be written into its record before
							// m_current_page_index moves, or they would be applied to the wrong
							// page.
							updateTBDSIAndSaveToXML(m_current_page_index, true);
							
			        		
							int current_page_index = m_current_page_index;
			        		
			        		if(m_advance_page_button.getBoundingBox().contains(mouse_click_point))
			        		{
			        			current_page_index += m_skip_page_count;
			        		}
			        		else
			        		{
			        			current_page_index -= m_skip_page_count;		        			
			        		}
			        		
			    	        // The target is clamped to the first and last page numbers present, so
			    	        // stepping past either end lands on that end page.
			    	        int returned_index = validatePageIndex(m_dest_top_dir, TitleBlockDrawingSetInfo.reduced_image_dir, current_page_index);
	
			    	        if(returned_index == -1)
			    	        {
			    		        System.out.println("invalid page index " +current_page_index);
			    		        System.out.println("Current Index " +m_current_page_index);
			    		        return null;
			    	        }
			    	        
			    	        m_current_page_index = returned_index;
	
			    	        System.out.println("Current Index " +m_current_page_index);
							
					        // A page outside every loaded range gets a fresh record whose naming
					        // fields come from the first reduced image.
					        m_tbdsi = findRelatedTBDSI(m_current_page_index);
	
					        if(m_tbdsi == null)
					        {
					        	m_tbdsi = new TitleBlockDrawingSetInfo();
					        	analyzeAndSetDrawingNameParameters(m_dest_top_dir, TitleBlockDrawingSetInfo.reduced_image_dir, m_tbdsi);
					        }
					        
					        setCurrentStatusFromTBDSI();
					        
					        loadAndDisplayPage();

					        return null;
		
						}
						catch(Exception e){
							e.printStackTrace();
							return null;
						}

					}

					if(m_skip_page_i_button.getBoundingBox().contains(mouse_click_point))
					{
						m_skip_page_count ++; 
					}
					
					// The decrement is ignored at 1, so the step never drops below one page.
					if(m_skip_page_d_button.getBoundingBox().contains(mouse_click_point) && m_skip_page_count > 1)
					{
						m_skip_page_count --;
					}


					if(m_toggle_start_page_button.getBoundingBox().contains(mouse_click_point))
					{
						m_start_page = !m_start_page;
					
					
					}

					if(m_toggle_end_page_button.getBoundingBox().contains(mouse_click_point))
					{
						m_end_page = !m_end_page;
						
					}
					
					if(m_toggle_index_page_button.getBoundingBox().contains(mouse_click_point))
					{
						m_index_page = !m_index_page;
						
					}

					if(m_dn_dt_relation_button.getBoundingBox().contains(mouse_click_point))
					{
						// Cycle order: DN_LEFT, DN_RIGHT, DN_2_LEFT, DN_2_RIGHT, then back to
						// DN_LEFT.
						if( m_dn_dt_relation == TitleBlockDrawingSetInfo.DN_DT_RELATION.DN_LEFT)
							m_dn_dt_relation = TitleBlockDrawingSetInfo.DN_DT_RELATION.DN_RIGHT;
						else 
							if(m_dn_dt_relation == TitleBlockDrawingSetInfo.DN_DT_RELATION.DN_RIGHT)
								m_dn_dt_relation = TitleBlockDrawingSetInfo.DN_DT_RELATION.DN_2_LEFT;
							else
								if(m_dn_dt_relation == TitleBlockDrawingSetInfo.DN_DT_RELATION.DN_2_LEFT)
									m_dn_dt_relation = TitleBlockDrawingSetInfo.DN_DT_RELATION.DN_2_RIGHT;
					            else
								    if(m_dn_dt_relation == TitleBlockDrawingSetInfo.DN_DT_RELATION.DN_2_RIGHT)
									    m_dn_dt_relation = TitleBlockDrawingSetInfo.DN_DT_RELATION.DN_LEFT;

					}

					reDisplay();
					
				}

			}
	
			return null;

		}

	};

	//check if current page index is valid, make correction if possible     
	public static int validatePageIndex(String top_dir, String image_dir, int page_index)
	{
        
		File  full_image_dir = new File(top_dir + File.separator + image_dir);
        
        if(!full_image_dir.isDirectory()) 
        {    	
        	return -1;
        }
        
	    File[]  files  = full_image_dir.listFiles(new TIFFilter());
	        
	    if(files != null && files.length != 0)
	    {
    		// first and last images give the valid page range
    		Arrays.sort(files);
    		String name1 = files[0].getName();
    		String name2 = files[files.length-1].getName();
    		    
    		int int1 = getPageNumberFromName(name1);
    		int int2 = getPageNumberFromName(name2);
    		
    		if(page_index < int1)
    		{
    			return int1;
    		}
    		else
    		{
    			if(page_index  > int2)
    			{
        			return int2;    				
    			}
    			else
    			{
    				return page_index;    				
    			}
    		}
	    	
	    }
	    else
	    {
	    	
	    	if(files == null)
	    	{
	    		System.out.println("invalid page index,  " + "full_image_dir: " + full_image_dir + " " + "files == null");
	    	}
	    	else
	    	{
				System.out.println("invalid page index,  " + "full_image_dir: " + full_image_dir + " " + "files.length = " + files.length);

	    	}

	        return -1;    	
	    }
	}
	
	public static int getPageNumberFromName(String name1)
	{
		String name = name1;
		
		// strip off folder, if any.
		if(name1.contains(File.separator))
		{
			name = name1.substring(name1.lastIndexOf(File.separator), name1.length());
		}
		
		int dot_index = name.lastIndexOf(".");
		
		if(dot_index < 0)
		{
			return  -1;
		}
		
		int number_index = dot_index;
		
		while(number_index > 0 && Character.isDigit(name.charAt(number_index - 1)))
		{
			number_index--;
		}
		
		if(number_index == dot_index)
		{
			return  -1;
		}
		
		// The page number is the run of digits just before the last dot, so "sheet0042.tif" gives 42.
		// A name with no dot or no digits before it gives -1.
		return Integer.parseInt(name.substring(number_index, dot_index));
	
	}
	
	/**
	 * Clears the canvas and draws the page and buttons again; any corner circles drawn earlier are
	 * lost.
	 */
	public static void reDisplay()
	{
		s.clearDisplay();
		if(m_bitmap != null)
		{
			m_bitmap.view();
		}
		
		drawToggleGTValuesButtons();
	}
	
	/**
	 * Rebuilds the toggles for the current page from the record: start and end are set when the
	 * page equals the recorded indexes, and an index-table entry for the page restores the corners
	 * and layout. A null record leaves the previous state in place.
	 */
	public static void setCurrentStatusFromTBDSI()
	{
		if(m_tbdsi == null)
		{
			return;
		}

		// reset
		m_click_count = 0;
		m_start_page = false;
		m_end_page = false;
		m_index_page = false;
        m_dn_dt_relation = TitleBlockDrawingSetInfo.DN_DT_RELATION.DN_LEFT;
		// A new array keeps the previous page's corners from carrying over to a page with no
		// entry.
		m_corners = new float[2][2];
		
		if(m_current_page_index == m_tbdsi.drawing_set_start_index)
		{
			m_start_page = true;
		}
		
		if(m_current_page_index == m_tbdsi.drawing_set_end_index)
		{
			m_end_page = true;
		}

		if(m_tbdsi.index_sheet_info_list == null)
		{
			return;
		}
		
		// No break, so when several entries share the page number the last one wins.
		for(TitleBlockDrawingSetInfo.IndexTableInfo tbdsi_iti : m_tbdsi.index_sheet_info_list)
		{
			if(m_current_page_index == tbdsi_iti.page_number)
			{
				m_dn_dt_relation = tbdsi_iti.dn_dt_relation;
				m_index_page = true;
				m_corners[0][0] = tbdsi_iti.ulx;
				m_corners[0][1] = tbdsi_iti.uly;
				m_corners[1][0] = tbdsi_iti.llx;
				m_corners[1][1] = tbdsi_iti.lly;
			}

		}
		
		
	}
	
	/**
	 * Clears the toggles and click count like setCurrentStatusFromTBDSI but leaves m_corners
	 * untouched.
	 */
	public static void resetCurrentStatus()
	{
		m_click_count = 0;
		m_start_page = false;
		m_end_page = false;
		m_index_page = false;
		m_dn_dt_relation = TitleBlockDrawingSetInfo.DN_DT_RELATION.DN_LEFT;
		
	}

	/**
	 * Writes the toggle state for page_index into m_tbdsi and saves it. Turning start on moves the
	 * set start here; turning it off on the recorded start page deletes the XML file, drops the
	 * record from the set and sets start to -1. End works the same way, with -1 meaning no upper
	 * bound. Index-table entries for the page are removed, updated or appended to match the index
	 * toggle.
	 */
	public static void updateTBDSIAndSaveToXML(int page_index, boolean update_corner) throws Exception
	{
		if(m_tbdsi == null)
		{
			return;
		}

		m_tbdsi.drawing_set_directory = m_src_top_image_dir;

		if(m_tbdsi.drawing_set_start_index != page_index && m_start_page)
		{
			m_tbdsi.drawing_set_start_index = page_index;			
		}
		else
		{
			if(m_tbdsi.drawing_set_start_index == page_index && !m_start_page)
			{
				// remove this one file
	        	File f= new File(m_tbdsi.getDrawingSetDefaultOutputXMLName(m_dest_top_dir));

	        	if(f.exists())
	        	{
	        		// remove from the file system
	        		f.delete();
	        	}

	        	m_tbds_set.remove(m_tbdsi);
	        	m_tbdsi.drawing_set_start_index = -1;
			}			
		}

		if(m_tbdsi.drawing_set_end_index != page_index && m_end_page)
		{
			m_tbdsi.drawing_set_end_index = page_index;
		}
		else
		{
			if(m_tbdsi.drawing_set_end_index == page_index && !m_end_page)
			{
				m_tbdsi.drawing_set_end_index = -1;
			}
		}

		if(m_tbdsi.index_sheet_info_list != null)
		{
			boolean found = false;
			
			for(TitleBlockDrawingSetInfo.IndexTableInfo tbdsi_iti : m_tbdsi.index_sheet_info_list)
			{
				// Removing inside the loop is followed at once by break, so iteration does not
				// continue over the changed list.
				if(!m_index_page && page_index == tbdsi_iti.page_number)
				{

					m_tbdsi.index_sheet_info_list.remove(tbdsi_iti);
					// if we found the page number in list, we remove it from the list
					break;
				}
				else
				{

					if(m_index_page && page_index == tbdsi_iti.page_number)
					{
						found = true;

						// With update_corner false an existing entry keeps its saved corners and
						// only its layout is refreshed.
						if(update_corner)
						{
							tbdsi_iti.ulx = (int) m_corners[0][0];
							tbdsi_iti.uly = (int) m_corners[0][1];
							tbdsi_iti.llx = (int) m_corners[1][0];
							tbdsi_iti.lly = (int) m_corners[1][1];
						}
						
						tbdsi_iti.dn_dt_relation = m_dn_dt_relation;
						break;
							
					}
				}

			}

			if(!found && m_index_page)
			{
				TitleBlockDrawingSetInfo.IndexTableInfo  tbdsi_iti = new TitleBlockDrawingSetInfo.IndexTableInfo(m_current_page_index);
				
				tbdsi_iti.ulx = (int) m_corners[0][0];
				tbdsi_iti.uly = (int) m_corners[0][1];
				tbdsi_iti.llx = (int) m_corners[1][0];
				tbdsi_iti.lly = (int) m_corners[1][1];
				tbdsi_iti.dn_dt_relation = m_dn_dt_relation;
					
			 	m_tbdsi.index_sheet_info_list.add(tbdsi_iti);

			}

		}
		
		// Only records with a positive start are saved and kept, so a record whose start was just
		// cleared to -1 is not written back.
		if(m_tbdsi.drawing_set_start_index > 0)
		{
			// save to xml format
			m_tbdsi.toXMLWithDefaultName(m_dest_top_dir);

			if(!m_tbds_set.contains(m_tbdsi))
			{
				m_tbds_set.add(m_tbdsi);
			}
		}
		

	}

	/**
	 * Entry point for a session. The directories and factor are stored before initialSetup because
	 * it reads m_dest_top_dir to find both image and XML folders.
	 */
	public static void tagDrawingSet(String src_image_dir, String dest_top_dir, int page_index, int factor)
	{
        InteractionPane iw = s.getInteractionPane();
        
        iw.setMouseFunction(mousePerformGroundtruthingFunction);
       
        m_shrunk_from_orig_factor = factor;
        
        m_current_page_index = page_index;

        m_dest_top_dir = dest_top_dir;

        m_src_top_image_dir = src_image_dir;

        initialSetup(m_dest_top_dir, TitleBlockDrawingSetInfo.reduced_image_dir, page_index);

	}

	/**
	 * Validates the page, reloads every saved record, selects or creates the record for the page,
	 * then syncs state and shows the page; any exception is printed and ends setup.
	 */
	public static void initialSetup(String top_image_dir, 
										 String sub_image_dir, 
										 int      page_index
										) 
	{
					
		try{

	        int returned_index = validatePageIndex(top_image_dir, sub_image_dir, page_index);

	        if(returned_index == -1)
	        {
		        System.out.println("invalid page index " +page_index);
		        return;
	        }
         
	        // Reassigns m_tbds_set to the object returned, which is the same set that
	        // loadTBDSSFromXML clears and refills.
	        m_tbds_set = loadTBDSSFromXML(m_dest_top_dir, TitleBlockDrawingSetInfo.drawing_set_result_dir);

	        m_tbdsi = findRelatedTBDSI(returned_index);

	        if(m_tbdsi == null)
	        {
	        	m_tbdsi = new TitleBlockDrawingSetInfo();
	        	analyzeAndSetDrawingNameParameters(m_dest_top_dir, TitleBlockDrawingSetInfo.reduced_image_dir, m_tbdsi);
	        }

	        setCurrentStatusFromTBDSI();
	        
	        loadAndDisplayPage();

		}
		catch(Exception e){
			e.printStackTrace();
		}
		
	}

	
	
	// Assume only one folder (level), not recursively go down to a deeper level
	public static TitleBlockDrawingSetInfo loadRelatedTBDSIFromXML(String  dest_top_dir, 
														String  result_dir, 
														int 	page_index) throws IOException
	{
		String tbdsi_dir = dest_top_dir + File.separator + result_dir;
		
		File tbdsi_path = new File(tbdsi_dir);
		
		File[] tbdsi_files;

		TitleBlockDrawingSetInfo tbdsi = null;
		
		if(tbdsi_path.isDirectory())
		{
			tbdsi_files = tbdsi_path.listFiles();
			
			for(int i = 0; i < tbdsi_files.length; i++)
			{
				tbdsi = TitleBlockDrawingSetInfo.fromXML(tbdsi_files[i].getAbsolutePath());
				
				if(tbdsi.drawing_set_start_index <= page_index && (tbdsi.drawing_set_end_index >= page_index || tbdsi.drawing_set_end_index == -1))
				{				
					return tbdsi;				
				}
			}

			
			return null;
		}
		else
		{
			return null;
		}

	}

	// find the loaded drawing set whose page range contains page_index
	public static TitleBlockDrawingSetInfo findRelatedTBDSI( int 	page_index) throws IOException
	{
		TitleBlockDrawingSetInfo tbdsi = null;
		
		// HashSet order is not defined, so when ranges overlap which matching record is returned
		// is not fixed.
		Iterator it = m_tbds_set.iterator();
		
		while(it.hasNext())
		{			
			tbdsi = (TitleBlockDrawingSetInfo) it.next();
			
			if(tbdsi.drawing_set_start_index <= page_index && (tbdsi.drawing_set_end_index >= page_index || tbdsi.drawing_set_end_index == -1))
			{				
				return tbdsi;				
			}						
		}
		
		return null;

	}
	
		// Assume only one folder (level), not recursively go down to a deeper level
		public static HashSet<TitleBlockDrawingSetInfo> loadTBDSSFromXML(String  dest_top_dir, 
															String  result_dir) throws IOException
		{
			String tbdsi_dir = dest_top_dir + File.separator + result_dir;
			
			File tbdsi_path = new File(tbdsi_dir);
			
			File[] tbdsi_files;
	
			TitleBlockDrawingSetInfo tbdsi = null;
			
	        m_tbds_set.clear();
			
			if(tbdsi_path.isDirectory())
			{
				tbdsi_files = tbdsi_path.listFiles(new XMLFilter());
				
				for(int i = 0; i < tbdsi_files.length; i++)
				{
					tbdsi = TitleBlockDrawingSetInfo.fromXML(tbdsi_files[i].getAbsolutePath());
					
					m_tbds_set.add(tbdsi);	
				}
	
		        return m_tbds_set;
			}
			else
			{
				return m_tbds_set;
			}
	
		}


	/**
	 * Reads each .tif under dest_top_dir/src_image_dir, scales it down with nearest-neighbour
	 * sampling and writes it under the same name in the reduced folder, which must already exist.
	 * Returns the factor of the last image processed, or 0 when the folder is missing or empty.
	 */
	public static int  reduceResolution(String src_image_dir, String dest_top_dir) throws IOException
	{
		System.out.println("reduce image resolutions...");
		String orig_dir=  dest_top_dir + File.separator + src_image_dir;
		String reduced_dir = dest_top_dir + File.separator + TitleBlockDrawingSetInfo.reduced_image_dir;
		
		int factor = 0;
		
		File  path = new File(orig_dir);

		if(path.isDirectory()) 
		{    	
		    File[]        files  = path.listFiles(new TIFFilter());
		    
		    // (Iterate thru the directory)
		    for(int i = 0; i < files.length; i++) 
		    {
		    	String full_name = files[i].getAbsolutePath();
		    	String name = files[i].getName();
	    					            	
		        // scale down to the display height and save to the reduced folder
		    	System.out.println("scale " + name);
		    	
		    	long t1 = TitleBlockTraining.getTime();
		    	
		        PlanarImage    plImage = JAI.create("fileload", full_name);

		        BufferedImage image = plImage.getAsBufferedImage();
		            
		        float height = image.getHeight();
		        
		        // The factor is recomputed for each image, and the last one is returned and kept.
		        // For example, height 5200 gives 5200/650 = 8, scaling the image to 650 pixels
		        // tall. Images shorter than 650 pixels use factor 1 and keep their size.
		        factor = (int) (height/m_button_y);
		        if(factor < 1)
		        {
		        	factor = 1;
		        }
		                        		                            
			    // The shared factor is overwritten on every image, so after the loop it matches
			    // the last image only.
			    m_shrunk_from_orig_factor = factor;

		        long t2 = TitleBlockTraining.getTime();
		        
		        float d = t2 - t1;
		        
		        System.out.println("loading time seconds: " + (d/1000));
		        
		        ParameterBlock params = new ParameterBlock();
		        
		        params.addSource(image);
		        
				// The x scale factor.
		        params.add((float)((double)1/(float)factor));
				// The y scale factor.
		        params.add(1.0f/factor);
				
		        // The x translate.
		        params.add(0.0f);				
		        // The y translate.
		        params.add(0.0f);
		        params.add(new InterpolationNearest());
		        RenderedOp  result_scale  = JAI.create("scale", params);
		            
		        long t3 = TitleBlockTraining.getTime();
		        
		        d = t3 - t2;
		        
		        System.out.println("scale time seconds: " + (d/1000f));
		        
		        FileOutputStream  os  = new FileOutputStream(reduced_dir + File.separator + name);
		         
		        JAI.create("encode", result_scale.getAsBufferedImage(), os, "TIFF", null);
		            
		        os.close();            
		    }
		        
	    }
		
		return factor;

	}


	// load the current page from the reduced image folder and show it
	public static void loadAndDisplayPage()
	{
		    
	     String  full_image_dir = m_dest_top_dir + File.separator + TitleBlockDrawingSetInfo.reduced_image_dir + File.separator;

	     String   name = m_tbdsi.getBaseName(m_current_page_index) + m_tbdsi.drawing_set_name_extension; // ".tif"

	     String  page_name = full_image_dir + name;

	 	
	     File f =  new File(page_name);
	 	
	     // A missing file is not an error here: the bitmap becomes null and only the buttons are
	     // drawn.
	     if(!f.exists())
	     {
	     	m_bitmap = null;
	     }
	     else
	     {
		    	m_bitmap = Util.loadImageReturnBitmap(page_name);
	     }

			
			if(m_bitmap == null)
			{
					DebugOutput.println("unable to load image " + page_name);
			}

	        s.clearDisplay();
	        
	        if(m_bitmap != null)
	        {
	        	m_bitmap.view();
	        }
	              
	        drawToggleGTValuesButtons();
		        
	}
	
	/**
	 * Derives the file naming scheme from the first .tif listed: the prefix is everything before
	 * the first '0' character, the extension is from the last dot, and the digit count is the span
	 * between. For example, "sheet0042.tif" gives prefix "sheet", extension ".tif" and 4 digits.
	 */
	public static void analyzeAndSetDrawingNameParameters(String top_dir, String image_dir, TitleBlockDrawingSetInfo tbdsi)
	{
        
		File  full_image_dir = new File(top_dir + File.separator + image_dir);
        
        if(!full_image_dir.isDirectory()) 
        {    	
        	return;
        }
        
	    File[]  files  = full_image_dir.listFiles(new TIFFilter());
	        
	    if(files != null && files.length != 0)
	    {
    		String name = files[0].getName();
            
    		int dot_index = name.lastIndexOf(".");
    		
    		int number_index = name.indexOf("0");
    		
    		tbdsi.drawing_set_name_prefix = name.substring(0, number_index);
    		
    		tbdsi.drawing_set_name_extension = name.substring(dot_index);
    		
    		tbdsi.drawing_set_numof_digits = dot_index - number_index;    		
    		
	    }
	    else
	    {
	    	return;
	    }

	}	

}
