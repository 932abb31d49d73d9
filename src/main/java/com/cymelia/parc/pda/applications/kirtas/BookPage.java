/*
 * Holds the four corner points of a book page, along with its spine position, difficulty,
 * orientation and two confidence scores, and moves that record in and out of files. There are two
 * file forms. Whole-object serialization goes through XStreamSerialization in toXML and fromXML. A
 * line-based tag format is written by writePseudoXMLToFile and parsed back by
 * readBookPageFromFile. The integer codes for spine position and difficulty also serve as indices
 * into the name arrays used when printing and writing, so they must stay within 0..2. Other
 * helpers compare two pages by their farthest-apart corner pair and draw the corners as circles
 * scaled down by the detector's shrink factor.
 */
package com.cymelia.parc.pda.applications.kirtas;

import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.serialization.XStreamSerialization;
import com.cymelia.parc.pda.tokens.graphicObjects.CircleGraphicObject;
import com.cymelia.parc.pda.tokens.s;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.StringTokenizer;

public class BookPage extends PPDRoot
{

	/**
	 * FRONT shares 0 with UNKNOWN_SPINE, and BACK below shares 2 with BOTTOM_SPINE, so an int
	 * alone does not tell which set a value came from.
	 */
	static transient public int FRONT = 0;
	/**
	 * Spine codes 0..2 index BookCornerDetect.m_spine_position_string_array in describe and
	 * writePseudoXMLToFile, and readBookPageFromFile maps names back to these same numbers.
	 */
	static transient public int UNKNOWN_SPINE = 0;
	static transient public int TOP_SPINE = 1;
	static transient public int BOTTOM_SPINE = 2;
	
	static transient public int BACK = 2;
	static transient public int LANDSCAPE = 0;
	static transient public int PORTRAIT = 1; 
	
	/**
	 * UNKNOWN is 0 like UNKNOWN_DIFFICULTY; the difficulty codes 0, 1 and 2 are positions in
	 * m_difficulty_string_array below, so that array's order must match them.
	 */
	static transient public int UNKNOWN = 0;
	static transient public int UNKNOWN_DIFFICULTY = 0;
	static transient public int CLEAN = 1;
	static transient public int DIFFICULT = 2;

	/**
	 * Both printed and written difficulty use these names, and readBookPageFromFile compares
	 * against the same spellings, so renaming an entry breaks reading files already written.
	 */
	final static transient public String[] m_difficulty_string_array = {"UNKNOWN_DIFFICULTY",
		"CLEAN", "DIFFICULT"};

	/**
	 * Corner points, printed by describe as ul, ur, ll and lr; most methods read all four without
	 * a null check.
	 */
	public Point m_ulc;
	public Point m_urc;
	public Point m_llc;
	public Point m_lrc;
	
	public int m_difficulty = UNKNOWN_DIFFICULTY;
	
	public int m_orientation = LANDSCAPE;
	public int m_spine_position = UNKNOWN_SPINE;
	/**
	 * Confidences start at 0, which is also the value readBookPageFromFile uses when a file has no
	 * such tag.
	 */
	public  double m_spine_confidence = 0d;
	public  double m_free_edge_confidence = 0d;
	

	/**
	 * Places all four corners at (20,20), so a fresh page is a collapsed quadrilateral until its
	 * corners are set.
	 */
	public BookPage()
	{
		m_ulc = new Point(20,20);
		m_urc = new Point(20,20);
		m_llc = new Point(20,20);
		m_lrc = new Point(20,20);
	}

    /**
     * Stores the given Point objects themselves rather than copies; orientation and difficulty
     * keep their defaults, LANDSCAPE and UNKNOWN_DIFFICULTY.
     */
    public BookPage(int spine_position,
    								Point ulc, Point urc,
                    Point llc, Point lrc,
                    double spine_confidence, double free_edge_confidence)
	{
		m_spine_position = spine_position;
		m_ulc = ulc;
		m_urc = urc;
		m_llc = llc;
		m_lrc = lrc;
    m_spine_confidence = spine_confidence;    
    m_free_edge_confidence = free_edge_confidence;    
	}

	
	/**
	 * Shares the reference page's Point objects, so any change made to one of those objects shows
	 * in both pages; orientation is not copied and stays LANDSCAPE.
	 */
	public BookPage(BookPage ref_bp)
	{
		m_spine_position = ref_bp.getSpinePosition();
		m_ulc = ref_bp.getUlc();
		m_urc = ref_bp.getUrc();
		m_llc = ref_bp.getLlc();
		m_lrc = ref_bp.getLrc();
		m_difficulty = ref_bp.getDifficulty();
		m_spine_confidence = ref_bp.getSpineConfidence();    
    m_free_edge_confidence = ref_bp.getFreeEdgeConfidence();    	

	}
	
	
	
	@Override
	public void describe()
	{
		// Only m_ulc is checked for null; the other corners are dereferenced once it is set, and a
		// spine position or difficulty outside 0..2 throws ArrayIndexOutOfBoundsException on the
		// array lookups.
		if(m_ulc == null)
		{
			DebugOutput.println(this.toString() + " with null corners");
		}
		else
		{
			DebugOutput.println(this.toString() + 
					"  ul: (" + m_ulc.getXf() + ", " + m_ulc.getYf() + ") " +
					"ur: (" + m_urc.getXf() + ", " + m_urc.getYf() + ") " +
					"ll: (" + m_llc.getXf() + ", " + m_llc.getYf() + ") " +
					"lr: (" + m_lrc.getXf() + ", " + m_lrc.getYf() + ") " +
					"sp: " + BookCornerDetect.m_spine_position_string_array[m_spine_position] +
					" diff: " + m_difficulty_string_array[m_difficulty] +
					" spine_conf: " + Util.truncateDoubleString(m_spine_confidence,3) +
					" free_edge_conf: " + Util.truncateDoubleString(m_free_edge_confidence,3)
					);
		}
	}


	
	public Point getLlc()
	{
		return m_llc;
	}


	public void setLlc(Point m_llc)
	{
		this.m_llc = m_llc;
	}


	public Point getLrc()
	{
		return m_lrc;
	}


	public void setLrc(Point m_lrc)
	{
		this.m_lrc = m_lrc;
	}



	public int getSpinePosition()
	{
		return m_spine_position;
	}


	public void setSpinePosition(int m_spine_position)
	{
		this.m_spine_position = m_spine_position;
	}


	public Point getUlc()
	{
		return m_ulc;
	}


	public void setUlc(Point m_ulc)
	{
		this.m_ulc = m_ulc;
	}


	public Point getUrc()
	{
		return m_urc;
	}


	public void setUrc(Point m_urc)
	{
		this.m_urc = m_urc;
	}
	
	
	public int getOrientation()
	{
		return m_orientation;
	}


	public void setOrientation(int m_orientation)
	{
		this.m_orientation = m_orientation;
	}
	
	public int getDifficulty()
	{
		return m_difficulty;
	}

	public void setDifficulty(int val)
	{
		m_difficulty = val;
	}
	

	/**
	 * Any text other than "clean" in any letter case, including "unknown" or an empty string,
	 * yields DIFFICULT; a null argument throws NullPointerException.
	 */
	public void setDifficulty(String difficulty)
	{
		if(difficulty.equalsIgnoreCase ("clean"))
		{
			m_difficulty = CLEAN;
		}
		else
		{
			m_difficulty = DIFFICULT;
		}
	}
	public double getSpineConfidence()
	{
		return m_spine_confidence;
	}

	public void setSpineConfidence(double val)
	{
		m_spine_confidence = val;
	}

	public double getFreeEdgeConfidence()
	{
		return m_free_edge_confidence;
	}

	public void setFreeEdgeConfidence(double val)
	{
		m_free_edge_confidence = val;
	}


  /**
   * Returns the largest of the four same-corner distances (ul to ul, ur to ur and so on); e.g.
   * corner distances 5, 1, 2 and 3 give 5. Both pages need all four corners non-null.
   */
  public static double maxCornerDistBetweenBPs(BookPage bp1, BookPage bp2)
  {
    double ul_dist = Geometry.twoPointDistance(bp1.getUlc().getXf(),bp1.getUlc().getYf(),
        bp2.getUlc().getXf(),bp2.getUlc().getYf());
    double ur_dist = Geometry.twoPointDistance(bp1.getUrc().getXf(),bp1.getUrc().getYf(),
        bp2.getUrc().getXf(),bp2.getUrc().getYf());
    double ll_dist = Geometry.twoPointDistance(bp1.getLlc().getXf(),bp1.getLlc().getYf(),
        bp2.getLlc().getXf(),bp2.getLlc().getYf());
    double lr_dist = Geometry.twoPointDistance(bp1.getLrc().getXf(),bp1.getLrc().getYf(),
        bp2.getLrc().getXf(),bp2.getLrc().getYf());

    double max_dist = Fmath.max(ul_dist,Fmath.max(ur_dist,Fmath.max(ll_dist,lr_dist)));

    return max_dist;
  }


  /**
   * An IOException from the serializer is only printed, so the caller cannot tell whether the file
   * was written.
   */
  public void toXML(String filename)
  {
  	try
  	{
  		XStreamSerialization.toXML(this, filename);
  	}
  	catch(IOException e)
  	{
  		e.printStackTrace();
  	}
  }
  
  /**
   * Any exception, including a failed cast when the file holds another type, is printed and null
   * is returned.
   */
  public static BookPage fromXML(String file_name)
  {
  	BookPage bp = null;
  	try
  	{
  		bp = (BookPage)XStreamSerialization.fromXML(file_name);
  	}
  	catch(Exception e)
  	{
  		e.printStackTrace();
  	}
  	return bp;
  	
  }

  
  
  /**
   * Writes one tag per line in the form readBookPageFromFile parses, e.g. <ulc x= "12" y= "34" >
   * </ulc>; the spaces around each value matter because the reader splits on whitespace.
   */
  public boolean writePseudoXMLToFile(String gt_filename)
  {
    File f = new File(gt_filename);

    BufferedWriter bw = null;
    try
    {
      bw = new BufferedWriter(new FileWriter(gt_filename));
      bw.write("<spine_position> " +
          "\"" + BookCornerDetect.m_spine_position_string_array[m_spine_position] 
          + "\" </spine_position>");
      bw.newLine();
      // Coordinates are cast to int, dropping the fraction: a corner at (12.7, 34.2) is written as
      // 12 and 34, so writing and reading back does not restore fractional positions.
      bw.write("<ulc x= \"" + (int)m_ulc.getXf() + "\" y= \"" + 
      		(int)m_ulc.getYf() +"\" > </ulc>");
      bw.newLine();
      bw.write("<urc x= \"" + (int)m_urc.getXf() + "\" y= \"" + 
      		(int)m_urc.getYf() +"\" > </urc>");
      bw.newLine();
      bw.write("<llc x= \"" + (int)m_llc.getXf() + "\" y= \"" + 
      		(int)m_llc.getYf() +"\" > </llc>");
      bw.newLine();
      bw.write("<lrc x= \"" + (int)m_lrc.getXf() + "\" y= \"" + 
      		(int)m_lrc.getYf() +"\" > </lrc>");
      bw.newLine();
      // Difficulty is written by name from m_difficulty_string_array, and spine position by name
      // from BookCornerDetect's array, which is the form the reader's name matching expects.
      bw.write("<difficulty> " + "\"" + m_difficulty_string_array[m_difficulty] 
      	+ "\" </difficulty>");

      bw.newLine();
      bw.write("<spine_confidence> " + "\"" + Util.truncateDoubleString(m_spine_confidence,3) +
      		"\" </spine_confidence>");
      bw.newLine();

      bw.write("<free_edge_confidence> " + "\"" + Util.truncateDoubleString(m_free_edge_confidence,3) +
      		"\" </free_edge_confidence>");
      bw.newLine();

      
      bw.close();
    

    }
    catch(Exception e)
    {
    	// Any failure, including an out-of-range index or a null corner, lands here and returns
    	// false; the finally block still closes the writer.
    	DebugOutput.println("!!!!!!!!!!!!!!!!!exception in writePseudoXMLToFile " + gt_filename +
    		" $!!!!!!!!!!!!!!!!!!!!!!!!!");
    	s.pause();
      return false;
    }
    finally
    {
      if(bw != null)
      {
        try
        {
          bw.close();
        }
        catch(IOException e)
        {
        }
      }
    }

    return true;
  }

  /**
   * Returns null without reading when the file is missing or empty; I/O errors propagate as
   * IOException, and a non-numeric coordinate or confidence throws NumberFormatException.
   */
  public static BookPage readBookPageFromFile(String filename) throws IOException
  {
    BookPage bp = new BookPage();
    String str_token;
    String str_data_token;
    String str_spine_position = null;
    String str_difficulty = null;
    String str_spine_confidence = null;
    String str_free_edge_confidence = null;
    File f;

    
    int ulx, urx, llx, lrx, uly, ury, lly, lry;
    ulx = urx = llx = lrx = uly = ury = lly = lry = 0;
    String str_line = null;

    f = new File(filename);

    if(f.exists() && (f.length()> 0))
    {

      BufferedReader br = new BufferedReader(new FileReader(filename));
      try
      {
      str_line = br.readLine();
      while  (str_line != null)
      {
       str_line = str_line.trim();
        // Tokens are split on whitespace, so each tag and each quoted value must be separated by
        // spaces, as writePseudoXMLToFile writes them.
        StringTokenizer st = new StringTokenizer(str_line);
        while (st.hasMoreElements()) 
        {
           str_token = (String)st.nextElement();
           // Each value tag takes the very next token and strips its quotes; e.g. <difficulty>
           // "CLEAN" </difficulty> yields CLEAN. A tag at the end of a line with no value token
           // makes nextToken throw NoSuchElementException.
           if(str_token.equals("<side>")) // sometimes the tag is <side>
            {
              str_spine_position = st.nextToken().trim();

              str_spine_position = str_spine_position.replaceAll("\"", "");
            }
            else if(str_token.equals("<spine_position>"))
            {
              str_spine_position = st.nextToken().trim();
              
              str_spine_position = str_spine_position.replaceAll("\"", "");              

            }
            else if(str_token.equals("<difficulty>"))
            {

              str_difficulty = st.nextToken().trim();

              str_difficulty = str_difficulty.replaceAll("\"", "");
              
            }
            else if(str_token.equals("<confidence>"))
            {

              // <confidence> is read as the spine confidence, the same as <spine_confidence>; when
              // both appear, the later one in the file wins.
              str_spine_confidence = st.nextToken().trim();

              str_spine_confidence = str_spine_confidence.replaceAll("\"", "");
              
            }

            else if(str_token.equals("<spine_confidence>"))
            {

              str_spine_confidence = st.nextToken().trim();

              str_spine_confidence = str_spine_confidence.replaceAll("\"", "");
              
            }

            else if(str_token.equals("<free_edge_confidence>"))
            {

              str_free_edge_confidence = st.nextToken().trim();

              str_free_edge_confidence = str_free_edge_confidence.replaceAll("\"", "");
              
            }


             else if(str_token.equals("<ulc"))
             {

               // Consumes the rest of the line. After x= the next token, e.g. "12", loses its
               // quotes and is parsed. After y= a trailing > glued to the value, as in "34">, is
               // also removed.
               while(st.hasMoreElements())
               {
                 str_token = st.nextToken().trim();
                 str_token = str_token = str_token.replaceAll("\"", "");

                 if((str_token.equals("x=")) || (str_token.equals("x =")))
                 {
                   str_data_token = st.nextToken().trim();
                   str_data_token = str_data_token.replaceAll("\"", "");
                   ulx = (Integer.valueOf(str_data_token)).intValue();
                 }
                 else if((str_token.equals("y=")) || (str_token.equals("y =")))
                 {
                   str_data_token = st.nextToken().trim();
                   str_data_token = str_data_token.replaceAll("\"", "");
                   str_data_token = str_data_token.replaceAll(">", "");

                   uly = (Integer.valueOf(str_data_token)).intValue();
                 }
               }
             }
             else if(str_token.equals("<urc"))
             {

               while(st.hasMoreElements())
               {
                 str_token = st.nextToken().trim();
                 str_token = str_token.replaceAll("\"", "");

                 if((str_token.equals("x=")) || (str_token.equals("x =")))
                 {
                   str_data_token = st.nextToken().trim();
                   str_data_token = str_data_token.replaceAll("\"", "");
                   urx = (Integer.valueOf(str_data_token)).intValue();
                 }
                 else if((str_token.equals("y=")) || (str_token.equals("y =")))
                 {
                   str_data_token = st.nextToken().trim();
                   str_data_token = str_data_token.replaceAll("\"", "");
                   str_data_token = str_data_token.replaceAll(">", "");

                   ury = (Integer.valueOf(str_data_token)).intValue();
                 }
               }
             }

             else if(str_token.equals("<llc"))
             {

               while(st.hasMoreElements())
               {
                 str_token = st.nextToken().trim();
                 str_token = str_token.replaceAll("\"", "");

                 if((str_token.equals("x=")) || (str_token.equals("x =")))
                 {
                   str_data_token = st.nextToken().trim();
                   str_data_token = str_data_token.replaceAll("\"", "");
                   llx = (Integer.valueOf(str_data_token)).intValue();
                 }
                 else if((str_token.equals("y=")) || (str_token.equals("y =")))
                 {
                   str_data_token = st.nextToken().trim();
                   str_data_token = str_data_token.replaceAll("\"", "");
                   str_data_token = str_data_token.replaceAll(">", "");

                   lly = (Integer.valueOf(str_data_token)).intValue();
                 }
               }
             }
            else if(str_token.equals("<lrc"))
             {

               while(st.hasMoreElements())
               {
                 str_token = st.nextToken().trim();
                 str_token = str_token.replaceAll("\"", "");

                 if((str_token.equals("x=")) || (str_token.equals("x =")))
                 {
                   str_data_token = st.nextToken().trim();
                   str_data_token = str_data_token.replaceAll("\"", "");
                   lrx = (Integer.valueOf(str_data_token)).intValue();
                 }
                 else if((str_token.equals("y=")) || (str_token.equals("y =")))
                 {
                   str_data_token = st.nextToken().trim();
                   str_data_token = str_data_token.replaceAll("\"", "");
                   str_data_token = str_data_token.replaceAll(">", "");

                   lry = (Integer.valueOf(str_data_token)).intValue();
                 }
               }
             }
        }
        str_line = br.readLine();
      }
      }
      finally
      {
      br.close();
      }
      
      // set up the BookPage bp
      
      bp.setLlc(new Point(llx, lly));
      // Corners whose tags were absent end up at (0,0) rather than the constructor's (20,20),
      // since these setters replace all four.
      bp.setLrc(new Point(lrx, lry));
      bp.setUlc(new Point(ulx, uly));
      bp.setUrc(new Point(urx, ury));

      // Orientation is not stored in the file, so every page read is LANDSCAPE.
      bp.setOrientation(LANDSCAPE);

      // Missing or unrecognised names give 0 (UNKNOWN_SPINE); matching is case-sensitive, with
      // lowercase "bottom" accepted alongside BOTTOM_SPINE.
      if (str_spine_position == null)
      {
       
        bp.setSpinePosition (0);
      }
      else if ((str_spine_position.equals("UNKNOWN")) ||
      				(str_spine_position.equals("UNKNOWN_SPINE")))
      {
      	bp.setSpinePosition (0);
      }
      else if(str_spine_position.equals("TOP_SPINE"))
      {    	
        bp.setSpinePosition (1);
      }
      else if(str_spine_position.equals("BOTTOM_SPINE"))
      {    	
        bp.setSpinePosition (2);
      }
      else if(str_spine_position.equals("bottom"))
      {    	
        bp.setSpinePosition (2);
      }
      else
      {
        bp.setSpinePosition(0);
      }

      
      // Matching is exact and case-sensitive, unlike setDifficulty(String); e.g. "clean" here
      // falls to UNKNOWN_DIFFICULTY, while setDifficulty("clean") would give CLEAN.
      if (str_difficulty == null)
      {
      	bp.setDifficulty(UNKNOWN_DIFFICULTY);
      }
      else if ((str_difficulty.equals("UNKNOWN")) ||
      				(str_difficulty.equals("UNKNOWN_DIFFICULTY")))
      {
      	bp.setDifficulty(UNKNOWN_DIFFICULTY);
      }
      else if(str_difficulty.equals("CLEAN"))
      {    	
        bp.setDifficulty(CLEAN);
      }
      else if(str_difficulty.equals("DIFFICULT"))
      {    	
        bp.setDifficulty(DIFFICULT);
      }            
      else
      {
        bp.setDifficulty(UNKNOWN_DIFFICULTY);
      }
      
      // Confidences missing from the file become 0; a present value goes through
      // Double.parseDouble, e.g. "0.875" gives 0.875.
      if (str_spine_confidence == null)
      {
      	bp.setSpineConfidence(0d);
      }
      else
      {
      	double spine_confidence = Double.parseDouble(str_spine_confidence); 
      	bp.setSpineConfidence(spine_confidence);
      }
      if (str_free_edge_confidence == null)
      {
      	bp.setFreeEdgeConfidence(0d);
      }
      else
      {
      	double free_edge_confidence = Double.parseDouble(str_free_edge_confidence); 
      	bp.setFreeEdgeConfidence(free_edge_confidence);
      }            
      

      
      return (bp);
    }
    else
    {
      DebugOutput.println("could not read ground truth data file " + filename);
      
      return null;
    }
  
  }


  /**
   * Divides each corner by the detector's integer shrink factor to place it on the reduced image,
   * then shows a circle of the given radius there; e.g. a corner at (400, 200) with factor 4 is
   * drawn at (100, 50).
   */
  public void displayBookPageCorners(int radius, long color_mode)
  {
		int shrink_factor = BookCornerDetect.m_shrunk_from_orig_factor;

		CircleGraphicObject ulc_shrunk = new CircleGraphicObject(
				getUlc().getXf()/shrink_factor,
				getUlc().getYf()/shrink_factor, radius);
		CircleGraphicObject urc_shrunk = new CircleGraphicObject(
				getUrc().getXf()/shrink_factor,
				getUrc().getYf()/shrink_factor, radius);
		CircleGraphicObject llc_shrunk = new CircleGraphicObject(
				getLlc().getXf()/shrink_factor,
				getLlc().getYf()/shrink_factor, radius);
		CircleGraphicObject lrc_shrunk = new CircleGraphicObject(
				getLrc().getXf()/shrink_factor,
				getLrc().getYf()/shrink_factor, radius);
		
		ulc_shrunk.view(0L, color_mode);
		urc_shrunk.view(0L, color_mode);
		llc_shrunk.view(0L, color_mode);
		lrc_shrunk.view(0L, color_mode);
		
	}

  
  
} // end of class BookPage
