package com.cymelia.parc.pda.optimization.DPwithBFLS;

import com.objectspace.jgl.DList;
import com.lanbetix.pda.imageUtils.ImageUtils;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.structureLocator.RecordMatch;
import com.cymelia.parc.pda.tokens.ITextField;
import com.cymelia.parc.pda.tokens.s;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.ListIterator;

/**
 * The class conditions multi page documents for DP-based search algorithms
 * In specific, offsets the coordinates so that the index of the page is implicitly encoded
 */
public class MultiPageDoc
{
	private String m_dir;
	private String m_extension;
	private ArrayList<String> m_imageNames;
	private BufferedImage[] m_images;
	private ArrayList<ArrayList<ITextField>> m_allTosPerPage;
	private float[] m_pageStartOffsets;

	/**
	 * @param dir
	 * @param extension 
	 */
	public MultiPageDoc(String dir, String extension)
	{
		m_dir = dir;
		m_extension = extension;
		m_allTosPerPage = null;
		readDirContents();
	}

	/**
	 * read the image names from the directory
	 */
	private void readDirContents()
	{
		// m_imageNames is set only when m_dir is a directory. Otherwise it stays null.
		File dirFile = new File(m_dir);
		if(dirFile.isDirectory())
		{
			File[]	imageFiles = dirFile.listFiles();
			m_imageNames = new ArrayList<String>();
			for(int i = 0; i < imageFiles.length; i++)
			{
				if(imageFiles[i].isFile())
				{
					String fileName = imageFiles[i].getName();
					if(fileName.endsWith(m_extension))
					{
						m_imageNames.add(fileName);
					}
				}
			}
			// Page order is lexicographic by file name, so "p10.tif" sorts before "p2.tif".
			// Zero-padded names keep numeric order.
			Collections.sort(m_imageNames);
		}
	}

	/**
	 * read images from the file names
	 */
	public void readImages()
	{
		m_images = new BufferedImage[m_imageNames.size()];
		for(int i = 0; i < m_imageNames.size(); i++)
		{
			// If loading fails, the stack trace is printed and this page's image stays null.
			m_images[i] = null;
			try
			{
				BufferedImage bimg = ImageUtils.loadBufferedImage(m_dir + File.separator + m_imageNames.get(i));
				m_images[i] = bimg;
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * run TOCR for all images on the document
	 */
	public void runTOCRForAll()
	{
		// read the tos from the document
		m_allTosPerPage = new ArrayList<ArrayList<ITextField>>();
		for(int i = 0; i < m_images.length; i++)
		{
			Bitmap bitImage = new Bitmap(m_images[i], 0f, 0f);
			Bitmap bitThres = bitImage.thresholdBitmap();
			
			// TO-CR
			DList tos = s.runTOCR(bitThres, 300.0);
			ArrayList<ITextField> currTos = Convert.dList2ArrayList(tos);
			m_allTosPerPage.add(currTos);
		}
		
		// compute the page offsets
		computePageOffsets();
	}

	/**
	 * compute page offsets
	 */
	private void computePageOffsets()
	{
		m_pageStartOffsets = new float[m_allTosPerPage.size()];

		// iterator to go over pages
		ListIterator<ArrayList<ITextField>> iterPage = m_allTosPerPage.listIterator();
		// Page 0's offset stays 0, the default for a new float array. Expects
		// at least one page, since next() throws NoSuchElementException on an empty list.
		ArrayList<ITextField> textCurrPage = iterPage.next();
		
		// iterator to go over text on a page
		int index = 1;
		while(iterPage.hasNext())
		{
			ListIterator<ITextField> iterText = textCurrPage.listIterator();
			float maxY = 0f;
			while(iterText.hasNext())
			{
				ITextField current = iterText.next();
				float currLRY = current.getLR_Y();
				if(currLRY > maxY)
					maxY = currLRY;
			}
			
			// Each offset adds the previous offset, the largest LR_Y found and a 10-unit gap, so
			// offsets never decrease while pages have text.
			m_pageStartOffsets[index] = m_pageStartOffsets[index-1] + maxY + 10;
			textCurrPage = iterPage.next();
			index++;
		}
	}

	/**
	 * find out the page number corresponding to the token
	 * @param y
	 * @return
	 */
	private int getPageNumber(float y)
	{
		boolean found = false;
		int i = m_pageStartOffsets.length-1;
		// Scans from the last page down and returns the highest page whose offset is strictly
		// below y. With offsets {0, 1010}, y=1200 gives 1, y=500 gives 0, and y=0 matches nothing
		// and falls back to 0.
		while(i >= 0 && !found)
		{
			if(y > m_pageStartOffsets[i])
				found = true;
			i--;
		}
		
		return (i+1);
	}

	/**
	 * add page offset to the tos on each page
	 */
	public void translateTos()
	{
		// Mutates the shared ITextField objects, so every holder of these lists sees the shifted
		// coordinates.
		int index = 0;
		ListIterator<ArrayList<ITextField>> iterPage = m_allTosPerPage.listIterator();
		while(iterPage.hasNext())
		{
			float prevY = m_pageStartOffsets[index];
			ArrayList<ITextField> textCurrPage = iterPage.next();
			ListIterator<ITextField> iterText = textCurrPage.listIterator();
			while(iterText.hasNext())
			{
				ITextField current = iterText.next();
				current.setBoundingBoxUpperLeftY(prevY + current.getUL_Y());
				current.setBoundingBoxLowerRightY(prevY + current.getLR_Y());
			}
			index++;
		}
	}

	/**
	 * translate and concat the tos on each page into a simple ArrayList
	 * @param textPerPage
	 * @return corresponding ArrayList instance
	 */
	public ArrayList<ITextField> translateToSinglePage(ArrayList<ArrayList<ITextField>> textPerPage)
	{
		// Shifts in place like translateTos. Passing already-translated lists shifts them a second
		// time.
		ArrayList<ITextField> textSinglePage = new ArrayList<ITextField>();

		int index = 0;
		ListIterator<ArrayList<ITextField>> iterPage = textPerPage.listIterator();
		while(iterPage.hasNext())
		{
			float prevY = m_pageStartOffsets[index];
			ArrayList<ITextField> textCurrPage = iterPage.next();
			ListIterator<ITextField> iterText = textCurrPage.listIterator();
			while(iterText.hasNext())
			{
				ITextField current = iterText.next();
				current.setBoundingBoxUpperLeftY(prevY + current.getUL_Y());
				current.setBoundingBoxLowerRightY(prevY + current.getLR_Y());
			}

			index++;
			textSinglePage.addAll(textCurrPage);
		}
		
		return textSinglePage;
	}

	/**
	 * translate matches into a multiple immediate page representation
	 * @param matches
	 * @return corresponding multiple page representation for RecordMatch-es
	 */
	public ArrayList<ArrayList<RecordMatch>> translateToMultiPage_RM(ArrayList<RecordMatch> matches)
	{
		ArrayList<ArrayList<RecordMatch>> matchesPerPage = new ArrayList<ArrayList<RecordMatch>>();

		for(int i = 0; i < m_pageStartOffsets.length; i++)
		{
			ArrayList<RecordMatch> matchesSinglePage = new ArrayList<RecordMatch>();
			matchesPerPage.add(matchesSinglePage);
		}
	
		ListIterator<RecordMatch> iterMatches = matches.listIterator();
		while(iterMatches.hasNext())
		{
			RecordMatch currentMatch = iterMatches.next();
			ITextField[] fields = currentMatch.matchingRecord().fields();
			// The page is taken from the first field's top edge, and every field in the match is
			// moved back by that one page's offset.
			int pageNumber = getPageNumber(fields[0].getUL_Y());
			float offset = m_pageStartOffsets[pageNumber];
			for(int i = 0; i < fields.length; i++)
			{
				ITextField current = fields[i];
				current.setBoundingBoxUpperLeftY(current.getUL_Y()-offset);
				current.setBoundingBoxLowerRightY(current.getLR_Y()-offset);
			}
			// Assumes pageNumber is within range. It always is here, because getPageNumber returns
			// a value from 0 to the last offset index.
			matchesPerPage.get(pageNumber).add(currentMatch);
		}

		return matchesPerPage;
	}

	/**
	 * get all ITextFields on pages
	 * @return an array of ArrayList of ITextFields
	 */
	public ArrayList<ArrayList<ITextField>> getAllTosPerPage()
	{
		return m_allTosPerPage;
	}

	/**
	 * get all images 
	 * @return an array of Buffered Images
	 */
	public BufferedImage[] getAllImages()
	{
		return m_images;
	}
}
