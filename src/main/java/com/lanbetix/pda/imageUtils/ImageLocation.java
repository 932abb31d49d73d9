/*
 * Holds an image identifier and an x,y point, with equality over all three values. toString gives
 * XML, and two static mappers read and write a one-line text form, filename then x then y.
 */
package com.lanbetix.pda.imageUtils;

import com.lanbetix.pda.CollectionUtils.IMapper;
import com.lanbetix.pda.util.XMLGenFactory;

import java.io.Serializable;
import java.util.Scanner;

/**
 * Represents a single location in an image.  Offers view and edit
 * of string representation.
 * 
 *
 */
public class ImageLocation implements IImageLocation,
		Cloneable, Serializable
{
	private static final long serialVersionUID = 6655583222232935523L;
	public ImageLocation()
	{
	}
	
	/**
	 * Arguments come in the order x, y, filename, unlike the text form.
	 */
	public ImageLocation(int x,int y,String filename)	{
		
		setX(x);
		setY(y);
		setImageIdentifier(filename);
	}
	
	// coordinates of this location in the image
	protected int m_x,m_y;
	// this is the filename of the image containing this location
	protected String m_filename;
	public String getImageIdentifier()
	{
		return m_filename;
	}
	
	public int getX(){
		return m_x;
	}
	
	public int getY(){
		return m_y;
	}
	
	public void setImageIdentifier(String filename)
	{
		m_filename = filename;
	}
	
	public void setX(int x)
	{
		m_x = x;
	}
	
	public void setY(int y)
	{
		m_y = y;
	}
	
	public String toString(){
		return XMLGenFactory.getGenerator().toXML(this);
	}

	/**
	 * Coordinates must match exactly; identifiers compare with equals, and two null identifiers
	 * count as equal.
	 */
	public boolean equals(ImageLocation o){
		if(o == null){
			return false;
		}
		if(getX()==o.getX() && getY()==o.getY()
				&& (getImageIdentifier()==null ? o.getImageIdentifier()==null :
						getImageIdentifier().equals(o.getImageIdentifier())))
		{
			return true;
		}
		return false;
	}

	@Override
	public boolean equals(Object o){
		// Only ImageLocation instances can be equal here, so another IImageLocation with the same
		// values is not equal.
		return o instanceof ImageLocation && equals((ImageLocation) o);
	}

	public int hashCode(){
		// Sums the hashes of x, y and the identifier, with null counting 0, so equal locations
		// hash alike; an Integer hashes to its value, so (1,2) and (2,1) in one image get the same
		// hash.
		return (new Integer(getX())).hashCode()+(new Integer(getY())).hashCode()
				+(getImageIdentifier()==null ? 0 : (new String(getImageIdentifier())).hashCode());
	}
	
	public static final IMapper<String,ImageLocation> LineReader = new IMapper<String,ImageLocation>(){
		public ImageLocation map(String line)
		{
			Scanner scanner = new Scanner(line);
			// Tokens are split on runs of whitespace or on a '#' with optional spaces round it, so
			// "a.png#10#20" and "a.png 10 20" both give a.png, 10, 20; extra tokens are ignored
			// and a missing or non-numeric coordinate makes the Scanner throw.
			scanner.useDelimiter("\\s*#\\s*|\\s+");
			// format:  filename x y
			String currentFilename = scanner.next();
			int x = scanner.nextInt();
			int y = scanner.nextInt();
			scanner.close();
			
			ImageLocation location = new ImageLocation(x,y,currentFilename);
			return location;
		}
	};


	public static final IMapper<ImageLocation,String> LineWriter = new IMapper<ImageLocation,String>(){
		public String map(ImageLocation ir)
		{
			// format:  filename x y
			String delim = " ";
			StringBuilder sb = new StringBuilder(1024);
			// Reading the line back with LineReader gives the same location only when the
			// identifier has no whitespace or '#'; a null identifier is written as the text null.
			sb.append(ir.m_filename);
			sb.append(" ").append(ir.m_x);
			sb.append(" ").append(ir.m_y);
			return sb.toString();
		}
	};
	
    /**
     * Shallow copy through Object.clone; the fields are ints and an immutable String, so changing
     * the copy leaves this one unchanged.
     */
    public ImageLocation clone() throws CloneNotSupportedException
    {
    	return (ImageLocation) super.clone();
    }



}
