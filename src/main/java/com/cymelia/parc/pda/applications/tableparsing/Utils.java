/*
 * Static helpers for a table-parsing stage. They turn a table image into size-filtered bitmap
 * objects, group atoms into text lines by repeatedly re-centring on the mean y of nearby atoms,
 * and measure lines: alignment spread, vertical gap statistics and average sizes. Other helpers
 * total the weights of AtomGraph edges crossed by a cutting segment and turn score arrays into
 * temperature-scaled probabilities for random or Metropolis choices. The rest filter white-space
 * boxes by shape, draw boxes or score traces, and copy lists element by element. The class has no
 * fields, so no call depends on another's state; lists are untyped JGL DLists whose elements are
 * cast where used.
 */
package com.cymelia.parc.pda.applications.tableparsing;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.LineSegment;
import com.cymelia.parc.pda.layout2.WhiteSpaceWrapper;
import com.cymelia.parc.pda.tokens.BitmapObject;
import com.cymelia.parc.pda.tokens.s;
import com.cymelia.parc.pda.util.Util;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.TreeSet;

public class Utils
{
/******************************************************************************************/
    public static DList computeBitmapObjectsFromATableImage(BufferedImage img)
    {
        // Converts the AWT image with Util.awtImageToBitmap and delegates to the Bitmap overload,
        // so both entry points apply the same pruning.
        Bitmap bitmap = Util.awtImageToBitmap(img);
        return computeBitmapObjectsFromATableImage(bitmap);
    }

    /**
     * The upper limits are half the bitmap size, truncated by the int cast: a 201 by 400 bitmap
     * gives maxHeight 100 and maxWidth 200, so any component spanning half the image or more in
     * either direction is dropped.
     */
    public static DList computeBitmapObjectsFromATableImage(Bitmap bitmap)
    {
        // extract bitmap objects (connected components)
        DList cclist = s.simpleCf2sToBOs(bitmap);

        // prune the connected components based on broad values
        // for height and width to eliminate totally erroneous
        // cc's such as horizontal or vertical lines
        cclist = pruneConnectedComponentsByBboxHeightWidth(cclist,
                                                           Parameters.m_connectComponentMinHeightThre,
                                                           Parameters.m_connectComponentMinWidthThre,
                                                           (int) (0.5 * bitmap.getHeight()),
                                                           (int) (0.5 * bitmap.getWidth()));

        return cclist;
    }

/******************************************************************************************/
    public static DList pruneConnectedComponentsByBboxHeightWidth(DList cclist,
                                                                  int minHeight,
                                                                  int minWidth,
                                                                  int maxHeight,
                                                                  int maxWidth)
    {
        // All four bounds are strict, so a box exactly minHeight tall or exactly maxWidth wide is
        // rejected. Kept objects stay in input order and the input list is left unchanged.
        DList prunedList = new DList();
        Enumeration Iterator = cclist.elements();
        while (Iterator.hasMoreElements())
        {
            BitmapObject bo = (BitmapObject) Iterator.nextElement();
            double hh = bo.m_bbox.getHeight();
            double ww = bo.m_bbox.getWidth();
            if ((hh > minHeight) && (hh < maxHeight) && (ww > minWidth) && (ww < maxWidth))
            {
                prunedList.add(bo);
            }
        }
        return prunedList;
    }

/******************************************************************************************/
    //
    //   Method that computes the average size of a connected components (BitmapObject)
    //   list.
    //   Input: DList -> that cotaints the BitmapObjects for
    //                   whom the average size will be computed
    //   Output: double[] -> outdata[0] : average width of the connected components
    //                       outdata[1] : average height of the connected components
    //
    public static double[] computeAverageConnectedComponentSize(DList bo_dlist)
    {

        double[] dAvgSize = new double[2];
        dAvgSize[1] = 0;
        dAvgSize[0] = 0;

        double dW = 0, dH = 0;

        Enumeration Iterator = bo_dlist.elements();

        while (Iterator.hasMoreElements())
        {
            BitmapObject bo = (BitmapObject) Iterator.nextElement();

            dW += bo.getBBox().getWidth();
            dH += bo.getBBox().getHeight();
        }

        // An empty list gives 0/0, so both averages come back NaN rather than zero.
        dAvgSize[0] = dW / (double) bo_dlist.size();
        dAvgSize[1] = dH / (double) bo_dlist.size();

        return dAvgSize;
    }

/*****************************************************************************************/
    public static TreeSet<BoundingBox> removeSpuriousWhiteSpace(TreeSet<BoundingBox> setWSBBox,
                                                                      int nWSType,
                                                                      double dMinW,
                                                                      double dMinH)
    {
       // The result is ordered by WhiteSpaceWrapper.BBComparator, and a TreeSet keeps only one of
       // any boxes that comparator reports as equal, so duplicates collapse.
       TreeSet<BoundingBox> setTrueWSBBox = new TreeSet<BoundingBox>(new WhiteSpaceWrapper.
                   BBComparator());

       Iterator<BoundingBox> I = setWSBBox.iterator();

       while (I.hasNext())
       {
           BoundingBox bbox = I.next();

           float fW = bbox.getWidth();
           float fH = bbox.getHeight();

           // remove white space with w or h less than dMinW or dMinH;
           if ( (fW<dMinW ) || (fH<dMinH))
               continue;

           // Type 0 keeps boxes wider than tall and type 1 keeps boxes taller than wide. A square
           // box passes neither test and is dropped by both, while type 2 keeps every box that
           // survived the size filter. Any other type prints a message and keeps nothing, so the
           // returned set is empty.
           switch (nWSType)
           {
           case 0 : // Vertical White Spaces
           {
               if (fW>fH)
                   setTrueWSBBox.add(bbox);
               break;
           }

           case 1 : // Horizontal White Spaces
               {
               if (fW<fH)
                   setTrueWSBBox.add(bbox);
               break;
           }

           case 2:    // Regular White Spaces
           {
               setTrueWSBBox.add(bbox);
               break;
           }

           default :
           {
               System.out.println("Invalid white space type.");
               break;
           }
           }
       }

       return setTrueWSBBox;
    }
/*******************************************************************/
    public static DList computeTextlinesFromGivenAtoms(DList atoms,
                                                       double[] avgsize)
    {
        // if no atoms are input --> return null
        if (atoms == null)
        {
            return null;
        }

        // threshold is half the average atom height
        double thresh = avgsize[1] / 2.0;

        // An iteration stops once the line's mean y moves less than this many pixels between
        // passes.
        double convergence_thresh = 0.1;

        DList textlineList = new DList();
        DList atomlistCloned = (DList) atoms.clone();
        boolean convergence = false;

        // while we have atoms to process
        while (atomlistCloned.size() > 0)
        {
            // select a seed atom
            Atom atom = (Atom) atomlistCloned.at(0);

            // get its location y
	   double y = atom.getLoc().getYf();

            // When the threshold is positive the seed atom always matches its own y, so the
            // compatible list is never empty. If the average height is zero, no atom can match and
            // computeTextlineParameters throws. Example: seed y 100, thresh 5, atoms at 98, 100
            // and 103 give a mean of 100.33. That moves by 0.33, so another pass runs at 100.33,
            // finds the same atoms and the same mean, and converges.
            while (!convergence)
            {
		// get compatible atoms
                DList compatibleAtoms = getHorizontalCompatibleAtoms(atomlistCloned, y, thresh);

		// compute textline parameters
              	double newy = computeTextlineParameters(compatibleAtoms);

                // Convergence is checked before y is updated, so the final pass uses the atom set
                // gathered at the previous y. Those atoms are removed from atomlistCloned, which
                // lets the outer loop advance to the next seed; the caller's atoms list is not
                // edited.
                if (Math.abs(newy - y) < convergence_thresh)
                {
                    convergence = true;
                }

                // if this is the last iteration
                if (convergence)
                {
                    // create a textline object and add
                    // the atoms in the textline
                    Textline textline = new Textline();
                    
		    textline.setAtoms(compatibleAtoms);

                    // add the textline in the textlinelist
                    textlineList.add(textline);

                    // remove the atoms of the textline from the
                    // atom list clone
                    Util.removeSubList(atomlistCloned, compatibleAtoms);
                }

                // set the y
                y = newy;
            }

            // set the convergence flag to false
            convergence = false;
        }
  

        textlineList =sortTextlinesTop2Bottom(textlineList) ;

        return textlineList;
    }

/**********************************************************************************************/
    //
    //  Method that sorts the textlines in the textlineList
    //  such as they are from top to the bottom with respect
    //  to Y-order.
    //
    public static DList sortTextlinesTop2Bottom(DList textlineList)
    {
        // Rebuilds the list in ascending order of each line's upper-left Y. The input list is read
        // but not modified.
        int nNumTls = textlineList.size();
	
	double[] y=new double[nNumTls];
	for(int i=0;i<nNumTls;i++){
	    Textline tl=(Textline)textlineList.at(i);
	    y[i]=tl.getBBox().getBoundingBoxUpperLeftY();
	}
	
	// The new order is taken from the index array that QuickSort reports after sorting, so entry i
	// of the result is the textline whose Y ranked i-th.
	QuickSort qs=new QuickSort(y);
	qs.sortAscending();
	
       
	DList tls=new DList();
	for(int i=0;i<nNumTls;i++){
	    tls.add(textlineList.at(qs.getSortIndex()[i]));
	}


	return tls;
    }

/*******************************************************************/
    //
    // Returns the average location y of the given atoms.
    //
    public static double computeTextlineParameters(DList compatibleList)
    {
        double y = 0;

        int nNumAtoms = compatibleList.size();

	// An empty list would otherwise divide by zero; the exception also stops
	// computeTextlinesFromGivenAtoms when no atom falls within the threshold.
	if(nNumAtoms==0){
        throw new IllegalStateException("No atoms found in a line.");

	}

        Atom atom;

        for (int i = 0; i < nNumAtoms; i++)
        {
            atom = (Atom) compatibleList.at(i);
	    y += atom.getLoc().getYf();
        }

        y /= nNumAtoms; // average

        return y;
    }

/******************************************************************/
    //
    // HACK !!!!!!!!!
    // RIGHT NOW I AM JUST TAKING ALL THE ATOMS THAT ARE COMPATIBLE
    // WITHOUT OTHER CHECK, WHICH MIGHT RESULT TO COMPATIBILITIES
    // PROPOGATION
    //
    // input:
    //       atomlist : list of all Atoms
    //       y        : location y of the current processing textline
    // output:
    //       DList : list of compatible atoms to the given y
    //
    public static DList getHorizontalCompatibleAtoms(DList atomlist,
                                                     double y,
                                                     double thresh)
    {
        DList compatibleList = new DList();
        Enumeration Iterator = atomlist.elements();

        while (Iterator.hasMoreElements())
        {
            Atom atom = (Atom) Iterator.nextElement();

          double yy = atom.getLoc().getYf();

            // The strict test means that with y 100 and thresh 5, an atom at 105 or 95 is excluded
            // while 104.9 is included.
            if (Math.abs(yy - y) < thresh)
            {
                compatibleList.add(atom);
            }
        }

        return compatibleList;
    }

/******************************************************************************************/
    public static double[] computeAverageAtomSize(DList atoms)
    {

        double[] dAvgSize = new double[2];
        dAvgSize[1] = 0;
        dAvgSize[0] = 0;

        double dW = 0, dH = 0;

        // A null list returns null, but an empty list divides 0 by 0 and yields NaN for both the
        // width and the height average.
        if (atoms == null)
        {
            return null;
        }

        Enumeration Iterator = atoms.elements();

        while (Iterator.hasMoreElements())
        {
            Atom atom = (Atom) Iterator.nextElement();

            dW += atom.getBBox().getWidth();
            dH += atom.getBBox().getHeight();
        }

        // Entry 0 is the mean width and entry 1 the mean height; computeTextlinesFromGivenAtoms
        // reads entry 1 as the average atom height.
        dAvgSize[0] = dW / (double) atoms.size();
        dAvgSize[1] = dH / (double) atoms.size();

        return dAvgSize;
    }

/*****************************************************************************************/
    // compute texline alignment:
    // input: textlines
    // return:\\ double[] array, size = 3: STD of [left_alignment center_alignment right_alignment]

    public static double[] computeTextlinesAlignment(DList textlines){
	double[] tlAlignment3STD= new double[3];
	tlAlignment3STD[2] = 0;
	tlAlignment3STD[1] = 0;
	tlAlignment3STD[0] = 0;      // initialize as 0

	//get number of textlines;
	int nNumTls = textlines.size();
	// A single line has zero spread on all three edges. An empty list is not caught here, and
	// computeSTD then gets zero-length arrays and returns NaN.
	if (nNumTls == 1) return tlAlignment3STD;


	// STEP 1. : one entry per textline for each of left, center, right
	double[] left   = new double[nNumTls];
	double[] center = new double[nNumTls];
	double[] right  = new double[nNumTls];

	for (int i = 0; i < nNumTls; i++)
	    { left[i] = 0;  center[i] = 0;  right[i] = 0; }

	// STEP 2.   update each col:
	for (int i = 0; i < nNumTls; i++){

	    Textline tl = (Textline) textlines.at(i);	   

	    // Each entry in the result is small when the lines share that edge. For example, lefts 10,
	    // 10 and 10 give a left STD of 0, while rights 50, 60 and 70 give about 8.16.
	    left[i]   = tl.getBBox().getUL_X();
	    center[i] = tl.getBBox().getCenter().getXf();
	    right[i]  = tl.getBBox().getLR_X();
	}

	// STEP 3. computeSTD of left, center, right columns;
	tlAlignment3STD[0] = computeSTD(left);
	tlAlignment3STD[1] = computeSTD(center);
	tlAlignment3STD[2] = computeSTD(right);
	
	return tlAlignment3STD;
    }
    
/************************************************************************************************/
    // Auxiliary function:
    // compute the population standard deviation of the data
    public static double computeSTD(double[] data){
	// Divides by n, not n-1, so data 1 and 3 give mean 2, variance 1 and STD 1. An empty array
	// gives NaN.
	double mean=0, std=0;
	int nNumOfData = data.length;

	for (int i = 0; i < nNumOfData; i++) {  mean += data[i]; }
	mean /= nNumOfData;
	
	for (int i = 0; i < nNumOfData; i++)
	    std += (data[i] - mean) * (data[i] - mean);
	
	// The variance is converted to a standard deviation here.
	std /= nNumOfData;
	std = Math.sqrt(std);
	
	return std;
    }
    /**
     * Each element must be a Double or the cast throws ClassCastException. The list is copied into
     * a primitive array and passed to the array overload.
     */
    public static double computeSTD(ArrayList data){
	int nNumData = data.size();
	double[] d = new double[nNumData];
	for(int i=0; i<nNumData; i++)
	    d[i] = ((Double)data.get(i)).doubleValue();
	double std = computeSTD(d);
	return std;
    }

/*****************************************************************************************/
    //  double[] data : The input of data will be searched for max/min
    //  boolean	: if true then look for maximum else for minimum
    //
    public static double[] findExtremumValueAndItsIndex(double[] data,
                                                        boolean bIsMaximum)
    {
        // Null or empty input returns value 0 and index -1, so callers must check index -1 before
        // trusting the value.
        double[] e = new double[2]; // Value, Index

        if (data == null)
        {
            e[1] = -1;

            return e;
        }

        int nNumData = data.length;

        if (nNumData == 0)
        {
            e[1] = -1;

            return e;
        }

        if (bIsMaximum)
        {
            e[0] = -Double.MAX_VALUE;
        }
        else
        {
            e[0] = Double.MAX_VALUE;
        }


        for (int i = 0; i < nNumData; i++)
        {
            if (bIsMaximum)
            {
                // Strict comparison keeps the first occurrence on ties, so data 3, 7, 7 with
                // bIsMaximum true returns value 7 at index 1.
                if (data[i] > e[0])
                {
                    e[0] = data[i];
                    e[1] = i;
                }
            }
            else
            {
                if (data[i] < e[0])
                {
                    e[0] = data[i];
                    e[1] = i;
                }

            }
        }

        return e;
    }

/**************************************************************************************************/
    //
    // double[] gapmeasure:  index=0 : mean of vertical gap among textlines
    //                       index=1 : variance of vertical gap
    //						    of consecutive textlines
    //
    public static double[] computeTextlinesVerticalGapSTD(DList textlines)
    {
    
        double[] gapmeasure = new double[2];

        int nNumTls = textlines.size();

        // Zero or one line returns both entries as 0.
        if (nNumTls < 2)
        {
            return gapmeasure;
        }

        if (nNumTls == 2)
        {
            Textline tl0 = (Textline) textlines.at(0);
            Textline tl1 = (Textline) textlines.at(1);

            // A gap is the next line's top minus the current line's bottom, so overlapping lines
            // give a negative gap. Gaps are taken between neighbours in list order, so the list
            // should already be in vertical order, such as sortTextlinesTop2Bottom produces.
            gapmeasure[0] = tl1.getBBox().getUL_Y() - tl0.getBBox().getLR_Y();
            gapmeasure[1] = 0;

            return gapmeasure;
        }

        double gapmean = 0, gapstd = 0;
        double[] gaps = new double[nNumTls - 1];

        int i;
        Textline tl0, tl1;

        for (i = 0; i < nNumTls - 1; i++)
        {
            tl0 = (Textline) textlines.at(i);
            tl1 = (Textline) textlines.at(i + 1);
            // Example: lines spanning 0 to 10, 15 to 25 and 32 to 42 give gaps 5 and 7, a mean of
            // 6 and a variance of 1.
            gaps[i] = tl1.getBBox().getUL_Y() - tl0.getBBox().getLR_Y();
            gapmean += gaps[i];
        }

	//Assume there are at least two textlines here, 

        gapmean /= (double) (nNumTls - 1);  //here is mean of the vertical gap
        //between textlines

        for (i = 0; i < nNumTls - 1; i++)
        {
            gapstd += ((gaps[i] - gapmean) * (gaps[i] - gapmean));
        }

        // Entry 1 is this variance as it stands; no square root is taken, unlike computeSTD.
        gapstd /= (nNumTls - 1); //here the variance over the nNumTls-1 gaps

        gapmeasure[0] = gapmean;
        gapmeasure[1] = gapstd;

        return gapmeasure;
    }

/************************************************************************************************/
    // returns the bbox of each atom
    public static DList getAtomsBBoxes(DList atoms)
    {
        DList bboxes = new DList();

        Enumeration iter = atoms.elements();

        while (iter.hasMoreElements())
        {
            BoundingBox bbox = ( (Atom) iter.nextElement()).getBBox();
            bboxes.add(bbox);
        }

        return bboxes;
    }

/************************************************************************************************/
    // return list of boundingboxes of textlines
    public static DList getTextlinesBBoxes(DList textlines)
    {
        DList bboxes = new DList();

        Enumeration iter = textlines.elements();

        while (iter.hasMoreElements())
        {
            BoundingBox bbox = ( (Textline) iter.nextElement()).getBBox();
            bboxes.add(bbox);
        }

        return bboxes;
    }

/*******************************************************************************************************/
    public static double[] computeTotalEdgeCuttingWeight(AtomGraph atom_graph,
                                                         LineSegment cuttingedge)
    {
        double weight = 0;

        // Crossing is tested by overlap of bounding boxes, not by segment geometry, so an edge
        // whose box overlaps the cutting box counts even if the segments themselves never meet.
        BoundingBox cuttingedgeBBox = cuttingedge.getBBox();

        DList edges = atom_graph.getEdgeLineSegments();
        DList edgeweights = atom_graph.getEdgeWeights();
        int nNumEdges = edges.size();
        BoundingBox intersectBBox;

        int nNumEdgeCut = 0;

        for (int i = 0; i < nNumEdges; i++)
        {
            LineSegment edge = (LineSegment) edges.at(i);
            intersectBBox = BoundingBox.intersectObjectsBoundingBoxes(edge.getBBox(),
                    cuttingedgeBBox);

            // Only an overlap with positive area counts, so boxes that merely touch along a side
            // are not cut. Weights are read by the same index i, so edgeweights must run parallel
            // to edges and hold Doubles.
            if ((intersectBBox != null) && (intersectBBox.getArea() > 0))
            {
                double w = ( (Double) edgeweights.at(i)).doubleValue();

                weight = weight + w;

                nNumEdgeCut++;
            }
        }

        // Entry 0 is the number of edges cut and entry 1 the sum of their weights.
        double[] edgecutting = new double[2];
        edgecutting[0] = nNumEdgeCut;
        edgecutting[1] = weight;

        return edgecutting;
    }

    /*******************************************************************************************************/
    public static double[] computeScoreProbabilitiesGivenTemperature(double[] scores, double T)
    {
        int nNumData = scores.length;
        double[] prob = new double[nNumData];

        // Shifting by the maximum score makes the best score contribute exp(0) = 1, which keeps
        // every exponent at or below zero and avoids overflow.
        double maxScore = -Double.MAX_VALUE;

        for (int i = 0; i < nNumData; i++)
        {
            if (maxScore < scores[i])
            {
                maxScore = scores[i];
            }
        }

        double sum = 0;

        for (int i = 0; i < nNumData; i++)
        {
            // to scale the scores before the exponentiation
            prob[i] = Math.exp(-(maxScore - scores[i]) / T);
            // Example: scores 2 and 1 with T 1 give terms 1 and 0.368, summing to 1.368, so the
            // probabilities are 0.731 and 0.269. A larger T brings them closer to equal; a smaller
            // T favours the top score.
            sum += prob[i];
        }

        // With finite scores the sum is at least 1, so this is reached when scores is empty.
        if (sum == 0)
        {
            throw new IllegalStateException(
                "Sum of energy cannot be 0!!!");
        }

        for (int i = 0; i < nNumData; i++)
        {
            prob[i] = prob[i] / sum;
        }

        return prob;
    }

/*******************************************************************************************************/
    // Sample some scores passed as inputs according to their weight
    public static int sampleScoresGivenTemperature(double[] scores, double T)
    {
        double[] prob = computeScoreProbabilitiesGivenTemperature(scores, T);

        // Inverse-CDF sampling: a uniform r in [0, 1) is compared with the running sum of the
        // probabilities, and the first index whose cumulative sum reaches r is returned.
        double r = Math.random();
        int nNumData = prob.length;
        double sum = 0;

        for (int i = 0; i < nNumData; i++)
        {

            sum += prob[i];

            if (r <= sum)
            {
                return i;
            }
        }

        // Reached only if rounding leaves the cumulative sum just below r, in which case index 0
        // is returned.
        return 0;
    }

/*******************************************************************************************************/
    public static int MetropolisSample2ScoresGivenTemperature(double[] scores, double T)
    {
        if (scores.length != 2)
        {
            throw new IllegalStateException(
                "The number of scores is not 2!!!!");
        }

        double[] prob = computeScoreProbabilitiesGivenTemperature(scores, T);

        if (prob[0] == 0)
        {
            return 1;
        }

        // The ratio equals exp((scores[1] - scores[0]) / T). Any score 1 at least as good as score
        // 0 is accepted outright; otherwise it is accepted with that probability. Example: scores
        // 2 and 1 with T 1 accept index 1 about 36.8 percent of the time.
        double ratio = prob[1] / prob[0];

        double acceptanceRatio = Math.min(1, ratio);

        double r = Math.random();

        // Returning 1 means the candidate at index 1 is accepted; 0 keeps index 0.
        if (r <= acceptanceRatio)
        {
            return 1;
        }
        else
        {
            return 0;
        }
    }

/*******************************************************************************************************/

    public static void viewBitmapObjectsBBoxes(DList bos)
    {
 	  DList bboxes = new DList();
 	  Enumeration Iterator = bos.elements();

 	  while (Iterator.hasMoreElements())
 	  {
 	     BitmapObject bo = (BitmapObject) Iterator.nextElement();
 	     // Boxes are read straight from the m_bbox field and gathered in list order before
 	     // display.
 	     BoundingBox bbox = bo.m_bbox;
 	     bboxes.add(bbox);
 	  }

 	  s.viewTokens(bboxes, 0L, s.red);
}
/*******************************************************************************************************/
    public static void visualizingTableParsingScores(DList scores, boolean bViewLastScore,
                                                     int width)
    {
        // Scores are drawn as a polyline one pixel apart in x. Every element of scores must be a
        // Double because of the casts below.
        int dx = 1;
        int yb = 500;
        int dy = 50;
        int yzoom = 10;
        int x1 = 0, x2, y1 = 0, y2;
        int i, k;
        int nNumData = scores.size();


        DList lns = new DList();

        if (!bViewLastScore)
        {
            for (i = 0; i < nNumData; i++)
            {
                x1 = i * dx;

                // k is the wrap row: once x passes width, the trace wraps to x 0 and is shifted
                // down by dy per row. With width 100, score i = 250 lands in row k = 2 at x 50,
                // drawn at y = 500 - score*10 + 100.
                k = (int)Math.floor( (double) x1 / (double) width);

                x1 = x1 - k * width;

                x2 = x1 + dx;
                y2 = (int) (yb - (Double) scores.at(i) * yzoom) + k * dy;

                // The first segment starts and ends at the same height because there is no earlier
                // score to join it to.
                if (i == 0)
                {
                    y1 = y2;
                }

                lns.add(new LineSegment(x1, y1, x2, y2));

                y1 = y2;
            }
        }
        else
        {
            // Only the newest segment is drawn, so repeated calls can extend a plot one score at a
            // time.
            x1 = (nNumData - 1) * dx;

            k = (int)Math.floor( (double) x1 / (double) width);
            x1 = x1 - k * width;

            x2 = x1 + dx;
            y2 = (int) (yb - (Double) scores.at(nNumData - 1) * yzoom) + k * dy;

            if (nNumData == 1)
            {
                y1 = y2;
            }
            else
            {
                // The previous score is offset with the current k, so when the last point starts a
                // new row its joining segment stays within that row.
                y1 = (int) (yb - (Double) scores.at(nNumData - 2) * yzoom) + k * dy;
            }

            lns.add(new LineSegment(x1, y1, x2, y2));
        }

        s.viewTokens(lns, 0L, s.magenta);
    }

    /*****************************************************************************************************/
    public static DList cloneAtomDList(DList alist)
    {
        // The copy holds what each element's own clone() returns, so later edits to the copies do
        // not go through the original list's element references. A null list returns null.
        if (alist == null)
        {
            return null;
        }

        DList aclone = new DList();

        int nNumElem = alist.size();

        for (int i = 0; i < nNumElem; i++)
        {
             Atom elem = ( (Atom) alist.at(i)).clone();

            aclone.add(elem);
        }

        return aclone;
    }
    /*****************************************************************************************************/
    public static DList cloneRowColSeparatorDList(DList alist)
    {
        // Same element-wise copying as cloneAtomDList, applied to RowColSeparator elements; every
        // element must be of that type or the cast throws.
        if (alist == null)
        {
            return null;
        }

        DList aclone = new DList();

        int nNumElem = alist.size();

        for (int i = 0; i < nNumElem; i++)
        {
             RowColSeparator elem = ( (RowColSeparator) alist.at(i)).clone();

            aclone.add(elem);
        }

        return aclone;
    }
    /*****************************************************************************************************/
    public static DList cloneCellDescriptorDList(DList alist)
    {
        // Same element-wise copying for CellDescriptor elements; a null list returns null and an
        // empty list gives an empty copy.
        if (alist == null)
        {
            return null;
        }

        DList aclone = new DList();

        int nNumElem = alist.size();

        for (int i = 0; i < nNumElem; i++)
        {
             CellDescriptor elem = ( (CellDescriptor) alist.at(i)).clone();

            aclone.add(elem);
        }

        return aclone;
    }
/*****************************************************************************************************/
    public static DList cloneTextlineDList(DList alist)
    {
        // Same element-wise copying for Textline elements, preserving list order.
        if (alist == null)
        {
            return null;
        }

        DList aclone = new DList();

        int nNumElem = alist.size();

        for (int i = 0; i < nNumElem; i++)
        {
             Textline elem = ( (Textline) alist.at(i)).clone();

            aclone.add(elem);
        }

        return aclone;
    }
    /*****************************************************************************************************/
    public static DList cloneBasicRCDescriptorDList(DList alist)
    {
        // Same element-wise copying for BasicRCDescriptor elements; a null list returns null.
        if (alist == null)
        {
            return null;
        }

        DList aclone = new DList();

        int nNumElem = alist.size();

        for (int i = 0; i < nNumElem; i++)
        {
             BasicRCDescriptor elem = ( (BasicRCDescriptor) alist.at(i)).clone();

            aclone.add(elem);
        }

        return aclone;
    }
/*****************************************************************************************************/

}
