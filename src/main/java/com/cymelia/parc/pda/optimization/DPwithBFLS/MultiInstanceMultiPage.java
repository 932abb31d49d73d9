package com.cymelia.parc.pda.optimization.DPwithBFLS;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.structureLocator.RecordMatch;
import com.cymelia.parc.pda.structureLocator.oneShot.OneShotRecordModelParams;
import com.cymelia.parc.pda.tokens.ITextField;
import com.cymelia.parc.pda.util.DebugOutput;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.ListIterator;

/**
 * The class does a DP-based multiple instance finding in a multi page document
 * We assume multi page document is directly considered as a one big page with all text objects
 */
public class MultiInstanceMultiPage
{
	private String m_dir;
	private MultiPageDoc m_multiPageDoc;
	private ArrayList<RecordMatch> m_candidateMatches;

	/**
	 * @param dir
	 * @param extension 
	 */
	public MultiInstanceMultiPage(String dir, String extension)
	{
		m_dir = dir;
		m_multiPageDoc = new MultiPageDoc(m_dir, extension);

		// Order matters: runTOCRForAll needs m_images loaded, and it also computes the page
		// offsets that later translations use.
		m_multiPageDoc.readImages();
		m_multiPageDoc.runTOCRForAll();
		m_candidateMatches = null;
	}

	/**
	 * do naive Bayes match on each page of a multipage document
	 * @param refFields
	 * @param params
	 */
	public void findCandidateMatches(DList refFields, OneShotRecordModelParams params)
	{
		ArrayList<ArrayList<RecordMatch>> candidatesPerPage = new ArrayList<ArrayList<RecordMatch>>();
		
		// translate the top left and bottom right y coordinates of tos on each page to get the page-indep. tos
		m_multiPageDoc.translateTos();
		
		// get the array of ArrayList of ITextFields in the page
		ArrayList<ArrayList<ITextField>> allTosPerPage = m_multiPageDoc.getAllTosPerPage();
		BufferedImage[] images = m_multiPageDoc.getAllImages();
			
		int index = 0;
		ListIterator<ArrayList<ITextField>> iterator = allTosPerPage.listIterator();
		while(iterator.hasNext())
		{
			ArrayList<ITextField> singlePageTos = iterator.next();
			// images[index] belongs to this page because images and text lists both follow the
			// same sorted file-name order.
			NaiveBayesMatch nbm = new NaiveBayesMatch(images[index], singlePageTos, params);

			ArrayList<RecordMatch> candidates = nbm.findBestMatch(refFields);
			candidatesPerPage.add(candidates);
			DebugOutput.println("Found candidates for page "+(index));
			index++;
		}
		
		// Candidates from all pages go into one list, in page order, in concatenated coordinates.
		m_candidateMatches = Convert.collapseRecordMatch(candidatesPerPage);
	}

	/**
	 * find the multiple best instances of a multipage document
	 * @param refFields
	 * @param params
	 * @return an array list of multiple matches each is an arraylist of RecordMatch-es
	 */
	public ArrayList<ArrayList<RecordMatch>> findBestMultipleMatches(DList refFields, OneShotRecordModelParams params)
	{
		findCandidateMatches(refFields, params);

		// These text objects were already shifted by findCandidateMatches, so they share the
		// candidates' coordinate space.
		ArrayList<ITextField> tos = Convert.collapseITextField(m_multiPageDoc.getAllTosPerPage());
		MultipleInstanceFinder_RecordMatch multiFinder = new MultipleInstanceFinder_RecordMatch(m_candidateMatches, Convert.dList2ArrayList(refFields), tos);
		ArrayList<RecordMatch> matches = multiFinder.findBestMultipleMatches();

		// translate best matches computed for concatenated page to a multiple immediate page based representation
		ArrayList<ArrayList<RecordMatch>> matchesPerPage = m_multiPageDoc.translateToMultiPage_RM(matches);
		
		return matchesPerPage;
	}

	/**
	 * return the candidate matches found
	 * @return the candidate matches found
	 */
	public ArrayList<RecordMatch> getCandidateMatches()
	{
		// Null until findCandidateMatches has run.
		return m_candidateMatches;
	}

	/**
	 * get the multi page document
	 * @return the multi page document
	 */
	public MultiPageDoc getMultiPageDoc()
	{
		return m_multiPageDoc;
	}
}
