package com.cymelia.parc.pda.geometry.connectedfigureclassifier;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.ConnectedFigure2;
import com.cymelia.parc.pda.javaReflection.ObjectFieldOps;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.Enumeration;

import weka.classifiers.Classifier;
import weka.classifiers.meta.MetaCost;
import weka.core.Attribute;
import weka.core.Instance;
import weka.core.Instances;

/** This class encapsulates (and records static members regarding) the 
 * machine learning algorithmic classification of <code> ConnectedFigure2s </code>
 */
public class ConnectedFigure2Classifier {
 /** Constant with value 0, indicating that this method of recursively splitting a <code> ConnectedFigure2 </code>
	 * that may contain multiple figures/symbols will be used:
	 * <ul>
	 * <li> Junction Vertices identified, Figure 'fat-thined', radius splits ranging from large to small attempted.
	 * </ul>
	 */
	public static final int sm_i_ORIGINAL_JUNCTIONS_FATTHIN_RADIUS_RECONSTRUCT=0;
	/** Constant with value 1, indicating that this method of recursively splitting a <code> ConnectedFigure2 </code>
	 * that may contain multiple figures/symbols will be used:
	 * <ul>
	 * <li> Spinewalk performed, <code> m_cutEdges </code> scored and removed, Figure 'fat-thined', radius splits ranging from large to small attempted.
	 * </ul>
	 */	
	public static final int sm_i_SCORED_CUTEDGE_BITMAP_DRAW=1;
	/** Constant with value 2, indicating that this method of recursively splitting a <code> ConnectedFigure2 </code>
	 * that may contain multiple figures/symbols will be used:
	 * <ul>
	 * <li> Spinewalk performed, <code> m_cutEdges </code> removed, Figure 'fat-thined', radius splits ranging from large to small attempted.
	 * </ul>
	 */
	public static final int sm_i_SPINEWALK_BITMAP_DRAW=2;
	/** Constant with value 3, indicating that this method of recursively splitting a <code> ConnectedFigure2 </code>
	 * that may contain multiple figures/symbols will be used:
	 * <ul>
	 * <li> Spinewalk performed, <code> m_cutEdges </code> removed, Figure 'fat-thined', radius splits ranging from large to small attempted.
	 * <li> Then, contingent on the first method failing, <code> m_cutEdges </code> scored and removed, Figure 'fat-thined', radius splits ranging from large to small attempted 
	 * </ul>
	 */
	public static final int sm_i_SPINEWALK_SCORED_BITMAP_DRAW=3;
	/** The splitting approach that will be used.
	 * <li> <code> { sm_i_ORIGINAL_JUNCTIONS_FATTHIN_RADIUS_RECONSTRUCT | sm_i_SPINEWALK_BITMAP_DRAW | sm_i_SCORED_CUTEDGE_BITMAP_DRAW  | sm_i_SPINEWALK_SCORED_BITMAP_DRAW } </code>
	 */
	public static int sm_i_splitApproach=sm_i_SPINEWALK_BITMAP_DRAW;
	/** The <code> float </code> threshold employed to determine if an edge's score 
	 *  indicates whether or not it is to be considered a 'cut edge' to be removed
	 *  for subsequent separation and analysis of each connected component thus derived.
	 */
	public static float sm_f_cutEdgeScoreThreshold=0.8f; 
	/** accessor method
	 * @return the float threshold used to indicate if an edge's cut score is 'finished'
	 */
	public static float getCutEdgeScoreThreshold() { return sm_f_cutEdgeScoreThreshold; }
	/** accessor method
	 * @param f_cutEdgeScoreThreshold - the new float threshold used to indicate if an edge's cut score is 'finished'
	 */
	public static void setCutEdgeScoreThreshold(float f_cutEdgeScoreThreshold) { sm_f_cutEdgeScoreThreshold = f_cutEdgeScoreThreshold; }
	/** accessor method
	 * @return the method of splitting to be used.  Should be one of the
	 * <li> <code> { sm_i_ORIGINAL_JUNCTIONS_FATTHIN_RADIUS_RECONSTRUCT | sm_i_SPINEWALK_BITMAP_DRAW | sm_i_SCORED_CUTEDGE_BITMAP_DRAW   | sm_i_SPINEWALK_SCORED_BITMAP_DRAW } </code>
	 */
	public static int getSplitApproach() { return sm_i_splitApproach; }
	/** accessor method
	 * @param i_splittingApproach - the new method of splitting to be used.  It should have one of the values
	 * <li> <code> { sm_i_ORIGINAL_JUNCTIONS_FATTHIN_RADIUS_RECONSTRUCT | sm_i_SPINEWALK_BITMAP_DRAW | sm_i_SCORED_CUTEDGE_BITMAP_DRAW  | sm_i_SPINEWALK_SCORED_BITMAP_DRAW } </code>
	 */
	public static void setSplitApproach(int i_splittingApproach) 
	{
		// No range check is made here. An unknown value only surfaces when splitFigure runs and
		// throws a RuntimeException.
		sm_i_splitApproach = i_splittingApproach;
	}
  
  /** 
   * Classify and hierarchically split a given <code> ConnectedFigures2[] </code>.
   * This method returns a <code> DList </code> containing <code> ConnectedFigure2s </code>
   * of form 'smallest set of meaningful connected components.'
   * <br> 
   */
  public static DList classifyFigures(ConnectedFigure2[] figures, 
		  			int i_width, int i_height, int i_splitDepth) throws RuntimeException
  { 
	  // figfeatures runs parallel to figures. Null figures leave a null entry, which the
	  // classification loop below skips.
	  FigureFeatures[] figfeatures = new FigureFeatures[figures.length];  
	  for(int i=0; i < figures.length; i++) 
	  {
		  if (figures[i] == null) continue;
		  figfeatures[i] = new FigureFeatures();			
		  // fill takes height before width, the reverse of this method's parameter order.
		  figfeatures[i].fill(figures[i], i_height, i_width);
	  }
	    
	  int i_numFeatures = sm_str_featureNames.length;
	  Instances theInstances;
	  Attribute classAttribute;
	  try 
	  { 
		  theInstances = WekaRun.makeWekaInstances("",sm_str_featureNames,java.util.Arrays.copyOfRange(ConnectedFigure2.typeName, 3, ConnectedFigure2.NUM_TYPES),1 );
		  classAttribute = theInstances.classAttribute();
	  }
	  catch (Exception e)
	  { 
		  e.printStackTrace(); 
		  // Only the message is kept, so the original exception type is lost to callers.
		  throw new RuntimeException(e.getMessage());
	  }
	  DList dl_return = new DList();

	  // save a little memory if double[]s are reused throughout these operations
	  double[] d_values = new double[i_numFeatures + 1]; // extra for class feature

	  for (int i_figfeatureIndex=0; i_figfeatureIndex < figfeatures.length; i_figfeatureIndex++) 
	  { 
		  if (figfeatures[i_figfeatureIndex] == null) continue;
		  
		  ConnectedFigure2 theFigure = figures[i_figfeatureIndex];

		  // No distributions array is passed, so the index 0 is not used.
		  int i_type = classifyFigure(theFigure,figfeatures[i_figfeatureIndex],
				  						theInstances, classAttribute,
				  						d_values, null, 0);
		  
    	  // The type is set before any split, so a split parent keeps its own classified type.
    	  theFigure.setType(i_type);
    	  
		  // Only types 12 and 14 are sent for splitting; every other type is returned unchanged.
		  switch (i_type)
		  { case ConnectedFigure2.COMBINATION_TYPE: 
		  			//deliberately falling through
		    case ConnectedFigure2.MULTISTRK_TYPE: 
		    	
		    	DList dl_subFigures = splitFigure(theFigure, i_splitDepth);
		    	// A one-element list means no split was found; that element is theFigure itself.
		    	if (dl_subFigures.size() > 1) 
		    	{
		    		// The sub-figures are classified one level deeper and appended at the end,
		    		// taking the parent's place in the output order.
		    		dl_return.splice(dl_return.size(), 
		    				classifyFigures(dl_subFigures,i_width,i_height,i_splitDepth+1));
		    	}
		    	else //couldn't split, so decide what to do with it.
		    	{
		    		if (theFigure.getType() != ConnectedFigure2.UNCLASSIFIED_TYPE)
		    		{ 
		    			DebugOutput.println("Warning - Couldn't split "+ConnectedFigure2.getTypeName(i_type)+" "+theFigure);
		    			dl_return.add(theFigure);
		    		}
		    		else
		    		{
		    			dl_return.splice(dl_return.size(),
		    					classifyFigures(dl_subFigures,i_width,i_height,i_splitDepth+1));
		    		}
		    	}
		    	break;
		  
		    default: dl_return.add(theFigure); break;
		  }
	  }
	  return dl_return;
  }
  
  /** A version of this method that accepts a <code> DList </code> argument instead of an array.
   * @param dl_figures - a DList containing <code> ConnectedFigure2s </code>
   * @param i_width - the width of the image from which this <code> dl_figures </code> 
   *   and its constituent <code> ConnectedFigure2s </code> were all derived
   * @param i_height - the height of the image from which this <code> dl_figures </code>
   *   and its constituent <code> ConnectedFigure2s </code> were all derived
   * @param i_splitDepth - the depth in the recursive splitting of <code> ConnectedFigure2s</code>.
   */
  
  public static DList classifyFigures(DList dl_figures, int i_width, int i_height, int i_splitDepth) throws RuntimeException
  { int i=0;ConnectedFigure2[] figures = new ConnectedFigure2[dl_figures.size()];
    // The figures are copied into the array in enumeration order.
    Enumeration enumerator = dl_figures.elements();
    while (enumerator.hasMoreElements()) figures[i++] = (ConnectedFigure2) enumerator.nextElement();
    return classifyFigures(figures,i_width,i_height,i_splitDepth);
  }
  
  /** Split up a given <code> ConnectedFigure2</code>--probably containing a 
   * pair of symbols (a complex symbol) with a <code> FatThined</code> land
   * having some sort of joined character (for example, 'p', 'q', 'g,' 'h',
   * etc).  Uses those algorithms and splitting methods defined and selectable 
   * among the various definitions found in this class, as selected by
   * the <code> sm_i_splitApproach</code> value. 
   * <br>
   * @param theFigure - the <code> ConnectedFigure2</code>  to split up.
   * @param i_splitDepth - the number of times a similar type of splitting has
   *   been performed on this set ('garden') of figures 'upward' to this one's
   *   parent.	
   */
  public static DList splitFigure(ConnectedFigure2 theFigure, int i_splitDepth)
  { 
	  DList dl_return=null;
	  float f_currentRatio;
	  boolean b_hadSplit=false;

	  // The static strategy field is read on every call, so changing it affects all later splits.
	  switch (sm_i_splitApproach)
	  {
	  	case sm_i_SPINEWALK_SCORED_BITMAP_DRAW:
	    	// This strategy makes a single spinewalk attempt with no ratio argument, unlike the
	    	// ratio sweep in the next case.
	    	dl_return = theFigure.splitViaDrawnSpinewalkCutEdges();	
	  	 	if (dl_return.size() > 1) 
	  	 	{ 
	  	 		break;
	  	 	}
	    	// fall back on scored cut-edge splitting with successively lower thresholds
	    	for (float f_currentThreshold = getCutEdgeScoreThreshold();
	    					f_currentThreshold > 0.05f; 
	    					f_currentThreshold *= f_currentThreshold)
	    	{	
		  		// The threshold is squared on each pass; see the worked sequence in the scored
		  		// case below.
		  		dl_return = theFigure.splitViaDrawnScoredCutEdges(f_currentThreshold); 
		  		if (dl_return.size() > 1) 
		  		{ 
		  			b_hadSplit = true;
		  			break;
		  		}
	    	}
	    	if (b_hadSplit) break;

	    	// no split found, so the figure stands alone
	    	dl_return = new DList(); 
	  	    // Unsplit figures are returned as a one-element list holding the original figure.
	  	    dl_return.add(theFigure); 
	  		break;
	  	
	  	case sm_i_SPINEWALK_BITMAP_DRAW:
	  	    // The ratio descends by 1 while it is above 2: a default of 5.0 tries 5, 4 and 3. A
	  	    // default of 2.0 or less skips straight to scored splitting.
	  	    for (f_currentRatio = ConnectedFigure2.getDefaultSpineWalkStrokelikeRatio();
	  	    				f_currentRatio > 2.0f; 
	  	    				f_currentRatio -= 1.0f)
	  	    {	       
	  	       dl_return = theFigure.splitViaDrawnSpinewalkCutEdges(f_currentRatio);            
	  	       if (dl_return.size() > 1) 
	  	       { 
	  	          b_hadSplit = true;
	  	          break;
	  	       }
	  	    }
	  	    if (b_hadSplit) break;
	  	    // no spinewalk split, so fall through to scored cut-edge splitting
	    case sm_i_SCORED_CUTEDGE_BITMAP_DRAW: 
	    	// Squaring from 0.8 tries 0.8, 0.64, 0.4096 and about 0.168, then stops at about
	    	// 0.028. A threshold of 1.0 or more never falls below 0.05, so this loop needs a
	    	// starting value below 1.
	    	for (float f_currentThreshold = getCutEdgeScoreThreshold();
	    					f_currentThreshold > 0.05f; 
	    					f_currentThreshold *= f_currentThreshold)
	    	{	
		  		dl_return = theFigure.splitViaDrawnScoredCutEdges(f_currentThreshold); 
		  	
		  		if (dl_return.size() > 1) 
		  		{ 
		  			b_hadSplit = true;
		  			break;
		  		}
	    	}
	    	if (b_hadSplit) break;

	  	 	// no split found above, so the figure stands alone
	  	 dl_return = new DList(); 
	     dl_return.add(theFigure); 
	     break;
	  case sm_i_ORIGINAL_JUNCTIONS_FATTHIN_RADIUS_RECONSTRUCT: 
	  
	  	dl_return=theFigure.splitOriginal(); 
	  	break;  
	  // Reached for any value other than the four declared constants.
	  default: throw new RuntimeException("ConnectedFigure2Classifier.splitFigure - Unknown sm_i_splitApproach value"); 
    }
    
    // make the split figure the parent of each resulting sub-figure;
    // an unsplit figure returned as is gets no parent here
    for(Enumeration enumerator = dl_return.elements(); enumerator.hasMoreElements();) 
    { 
	  ConnectedFigure2 childElement = (ConnectedFigure2) enumerator.nextElement();
      if(childElement != theFigure) 
      {
    	  childElement.setParent(theFigure);
      }
    }
    
    return dl_return;
  }    

 /** Classification without splitting.  Paves the way for a more
   * managed mix of the two capabilities
  */
  public static void classifyFiguresNoSplit(DList dl_figures, int i_width, int i_height)
    throws RuntimeException
  { int i=0;ConnectedFigure2[] figures = new ConnectedFigure2[dl_figures.size()];
    Enumeration enumerator = dl_figures.elements();
    while (enumerator.hasMoreElements()) figures[i++] = (ConnectedFigure2) enumerator.nextElement();
    // Null features are computed from the figures, and a null distributions array means no
    // distributions are recorded.
    classifyFiguresNoSplit(figures, null, i_width, i_height, null);
  }

  /** DList version of the below; classifies when the figure features may already
   *  have been calculated.
   */
  public static void classifyFiguresNoSplit(DList dl_figures, FigureFeatures[] figfeatures,
			    int i_width, int i_height, double [][]d_distributions) 
		throws RuntimeException
  { int i=0;ConnectedFigure2[] figures = new ConnectedFigure2[dl_figures.size()];
    Enumeration enumerator = dl_figures.elements();
    while (enumerator.hasMoreElements()) figures[i++] = (ConnectedFigure2) enumerator.nextElement();
    classifyFiguresNoSplit(figures, figfeatures, i_width, i_height, d_distributions);
  }
  /** Classification without splitting.  Paves the way for a more
   * managed mix of the two capabilities.  If <code>figfeatures</code> is null,
   * the features are calculated from the figures.
  */
  public static void classifyFiguresNoSplit(ConnectedFigure2[] figures, FigureFeatures[] figfeatures,
			    int i_width, int i_height, double [][]d_distributions) 
  		throws RuntimeException
  {
	  // A supplied figfeatures array must be parallel to figures; the loop below indexes figures
	  // by figfeatures positions.
	  if (figfeatures==null)
	  {
		  figfeatures = new FigureFeatures[figures.length];  
		  for(int i=0; i < figures.length; i++) 
		  { if (figures[i] == null) continue;
		    figfeatures[i] = new FigureFeatures();			
			     figfeatures[i].fill(figures[i], i_height, i_width);
		  }
	  }
	  
	    int i_numFeatures = sm_str_featureNames.length; int i_figfeatureIndex = 0;
	    Instances theInstances;
	    Attribute classAttribute;
	    try 
	    {
	      theInstances = WekaRun.makeWekaInstances("",sm_str_featureNames,
						       java.util.Arrays.copyOfRange(ConnectedFigure2.typeName, 3, ConnectedFigure2.NUM_TYPES),
						       1 );
	      classAttribute = theInstances.classAttribute();
	    }
	    catch (Exception e) { e.printStackTrace(); throw new RuntimeException(e.getMessage());}

	    // save a little memory if double[]s are reused throughout these operations
	    double[] d_values = new double[i_numFeatures + 1]; // extra for class feature

	    // Figures with a null feature entry are skipped, and their type is left unchanged.
	    for (; i_figfeatureIndex < figfeatures.length; i_figfeatureIndex++) 
	    {   if (figfeatures[i_figfeatureIndex] == null) continue;
		      ConnectedFigure2 theFigure = figures[i_figfeatureIndex];

		      // A non-null d_distributions must have a row for every index in figfeatures; row i
		      // receives figure i's distribution.
		      int i_type = classifyFigure(theFigure,figfeatures[i_figfeatureIndex],theInstances,
						    classAttribute,d_values,
						    d_distributions,i_figfeatureIndex);

	        theFigure.setType(i_type);
	    }
  }

  
  /**
   * <p> Do the actual classification, using the <code>theInstances</code> in the arsenal
   * of Weka resources to do so.  Get the correct name from the relevant static members
   * of <code>ConnectedFigure2Classifier</code>, to accommodate both the
   * various models employed.<br>
   * This method also calculates the full distribution probability associated with 
   * each classification.
   * @param theFigure - the <code>ConnectedFigure2</code> to be classified.  Only refers to it 
   *   in order to set the 'filled in' classification distribution and to check its bounding box
   * @param figfeatures - the bag of cleverly derived stats associated with this <code>theFigure</code> 
   *   used to perform this classification.
   * @param theInstances - the dataset to which the new instance is attached for classification.
   * @param classAttribute - the class attribute used to map the class index to a type name
   * @param d_values - just tools to facilitate subsequent calculation--placed here to minimize program
   *   building-of-shifting-data.
   * <li> <code> d_values:</code> 'just' serves in this case to accelerate the
   *      creation of new <code>weka.core.Instance</code>s.
   * <li> d_distributionsArray[i_distribIndex] - just point it to the new, full classification distributions
   *   array as determined by the current classifier (which is specified as a static member of
   *   <code>ConnectedFigure2Classifier</code>)
   * </p>
   */
  protected static int classifyFigure(ConnectedFigure2 theFigure, FigureFeatures figfeatures, Instances theInstances, Attribute classAttribute,
				      double[] d_values, double[][] d_distributionsArray, int i_distribIndex)
  {
    // The caller must size d_values as the feature-name count plus 1.
    int i_numFeatures = d_values.length-1; // last slot is the class feature

    /*** fill 'instance, i.e. pump in the current doubles to the list 'to be typed' ***/
    for (int i_featureIndex = 0; i_featureIndex < i_numFeatures; i_featureIndex++)
    {
    	// Each feature is read reflectively by name. A non-Number value throws ClassCastException,
    	// and a null value throws NullPointerException.
    	Number num_value = (Number) ObjectFieldOps.getObjectAttribute(figfeatures,sm_str_featureNames[i_featureIndex]);
	    d_values[i_featureIndex] = num_value.doubleValue();
   }

   Classifier distribClassifier = null;

   // A MetaCost is unwrapped to its inner classifier to get a distribution. A null classifier
   // fails both tests and leaves distribClassifier null.
   if (sm_ConnectedFigure2Classifier instanceof MetaCost) 
     distribClassifier = ((MetaCost) sm_ConnectedFigure2Classifier).getClassifier();
   else if (sm_ConnectedFigure2Classifier instanceof Classifier) 
     distribClassifier = sm_ConnectedFigure2Classifier;

   int i_class;
	       
    try 
    {
	  // The instance has weight 1.0. setDataset attaches the attribute and class definitions
	  // needed by the classifier.
	  Instance theInstance = new Instance(1.0, d_values); // d_values all set, now
      theInstance.setDataset(theInstances);

      if (distribClassifier != null) 
      {
		 double[] d_distribution = 
		  	distribClassifier.distributionForInstance(theInstance);

		  // leave this result in the ConnectedFigure2
		  theFigure.setClassificationDistribution(d_distribution);
		  
		  // A distribution is stored only when an array is supplied, and i_distribIndex must be
		  // within its bounds.
		  if (d_distributionsArray != null) 
		    d_distributionsArray[i_distribIndex] = d_distribution;

		    i_class = selectBestFromDistribution(d_distribution,classAttribute);
      }
      else 
        i_class = (int) sm_ConnectedFigure2Classifier.classifyInstance(theInstance);
      
	  // The class index is turned into its attribute value name, and that name is then mapped to a
	  // figure type.
	  int i_type = ConnectedFigure2.getType(classAttribute.value(i_class));
      // figures no larger than 2x2 are always type 3
      if (theFigure.getBoundingBox().getHeight() <= 2 
	    	&& theFigure.getBoundingBox().getWidth() <= 2)
	      	return(ConnectedFigure2.DUST_TYPE);
      else return(i_type);
    }
    catch (Exception e)	  { e.printStackTrace();throw new RuntimeException(e.getMessage()); }
    
  }

  /** guess safest, simple choice, select top-ranked independent of likelihood check */
  protected static int selectTopFromDistribution(double[] d_distribution)
  {
    // for now, just pick the top score.  
    int i_class = 0;
    // An empty distribution throws ArrayIndexOutOfBoundsException. The strict > sends ties to the
    // lowest index: {0.2, 0.5, 0.5} gives 1.
    double d_max = d_distribution[0];
    for (int i=1; i < d_distribution.length; i++)
    {
      if (d_distribution[i] > d_max) 
      { 
    	  d_max = d_distribution[i]; 
    	  i_class = i; 
      }
    }
    return(i_class);
  }
  
  /** Select the 'best' class from a distribution.  The top-ranked class is chosen,
   *  unless it is a scan artifact or dust; then the second- or third-ranked class is
   *  preferred if it is neither and its probability reaches
   *  <code>sm_d_considerationThreshold</code>.
   * @param d_distribution - the class probability distribution
   * @param classAttribute - the class attribute used to look up the class names
   * @return the class index of the value that this should consider of 'best' classification choice
   */
  protected static int selectBestFromDistribution(double[] d_distribution, Attribute classAttribute)
  {
	  // Two classes: a tie goes to index 1. Arrays with fewer than two entries throw
	  // ArrayIndexOutOfBoundsException here.
	  if (d_distribution.length < 3) return ((d_distribution[0]>d_distribution[1]) ? 0 : 1);
	  final double d_NEGINF = Double.NEGATIVE_INFINITY;
	  double d_first=d_NEGINF;
	  double d_second=d_NEGINF;
	  double d_third=d_NEGINF;
	  final int ai_UNKNOWN = -1;
	  int i_first=ai_UNKNOWN;
	  int i_second=ai_UNKNOWN;
	  int i_third=ai_UNKNOWN;

	  /*** for(each value in the distribution)search for top three ***/
	  for (int i=d_distribution.length-1; i >= 0; i--)
	  {	  
		// Scanning from the last index with strict > sends ties to the higher index, the reverse
		// of selectTopFromDistribution. For example, {0.4, 0.4, 0.2} ranks first=1, second=0 and
		// third=2.
		double d_current = d_distribution[i];
		if (d_current > d_first)
		{
			// Shift third before second before first, so no value is overwritten before it moves
			// down.
			i_third = i_second;
			d_third = d_second;
			i_second = i_first;
			d_second = d_first;
			i_first = i;
			d_first = d_current;
			continue;
		}
		if (d_current > d_second)
		{
			i_third = i_second;
			d_third = d_second;
			i_second = i;
			d_second = d_current;
			continue;
		}
		if (d_current > d_third)
		{
			i_third = i;
			d_third = d_current;
		}
	  }
	  /*** finished choosing top, second, third ***/

	// now find out if the three candidates values are "real"
	String str_class = classAttribute.value(i_first);
	// Class names are matched as exact, case-sensitive strings.
	boolean b_IsScanArtifactOrDust = 
	  (str_class.equals("ScnArtfct") || str_class.equals("Dst")) ? true : false;
	// A top class that is not an artifact wins whatever its probability.
	if (!b_IsScanArtifactOrDust) return i_first;
    str_class = classAttribute.value(i_second);
    b_IsScanArtifactOrDust = 
      (str_class.equals("ScnArtfct") || str_class.equals("Dst")) ? true : false;
    // Example: {ScnArtfct 0.90, A 0.07, B 0.03} picks A. With A at 0.01, B is checked next.
    if (!b_IsScanArtifactOrDust && d_second >= sm_d_considerationThreshold) 
      return i_second;
    
    str_class = classAttribute.value(i_third);
    b_IsScanArtifactOrDust = 
      (str_class.equals("ScnArtfct") || str_class.equals("Dst")) ? true : false;
    if (!b_IsScanArtifactOrDust && d_third >= sm_d_considerationThreshold)
      return i_third;
    
    // all failed to meet conditions for consideration
    return i_first; // still claim the original top choice as the 'best' to make the determination.
  }
    
 /** What probability is required for a non-scan-artifact symbol
   *  to be entered for consideration, ahead of the primary 'scan artifact'?
   */ 
  public static double sm_d_considerationThreshold = 0.02;
  /** the names of features used for this ConnectedFigure classifier */
  public static String[] sm_str_featureNames = FigureFeatures.sm_str_allFeatureNames;
  /** the Weka classifier that classifies <code> ConnectedFigure2s </code>
   */ 
  public static  weka.classifiers.Classifier sm_ConnectedFigure2Classifier;
  static { ConnectedFigure2Classifier.initClassifier(null); }
  
  public static weka.classifiers.Classifier getConnectedFigure2Classifier() { return sm_ConnectedFigure2Classifier; }
  public static void setConnectedFigure2Classifier(weka.classifiers.Classifier connectedFigureClassifier) 
  {
	  // This replaces the classifier for every later classification. Setting null makes each
	  // classification fail with a RuntimeException.
	  sm_ConnectedFigure2Classifier = connectedFigureClassifier;
  }

  /** Load the classifier from the given serialized file or, if none is given,
   * from the <code>ConnectedFigureClassifier.jos</code> system resource.
   * @param str_classifierFileName - the file to load from, or null
   * @return the loaded classifier, or null if the resource could not be read
   */
  public static weka.classifiers.Classifier initClassifier(String str_classifierFileName)
  {
      if (str_classifierFileName != null)
      { 
          // The object is stored in the field before it is returned. A deserialized object that is
          // not a Classifier throws ClassCastException.
          sm_ConnectedFigure2Classifier = 
        	  (weka.classifiers.Classifier) Util.UnSerializeObject(str_classifierFileName);
          return(sm_ConnectedFigure2Classifier);
      }
      // Looked up through the system class loader by bare name.
      InputStream inStream = ClassLoader.getSystemResourceAsStream(smf_connectedFigureClassifierFileName);
      ObjectInputStream inputStream = null;

      // A missing resource, or a failed read below, leaves the previous classifier in the field
      // and returns null.
      if (inStream != null) 
      {
	    try
	    {
	      inputStream = new ObjectInputStream(inStream);
	      // The field is assigned only after readObject succeeds.
	      sm_ConnectedFigure2Classifier = 
		(weka.classifiers.Classifier) inputStream.readObject();
	      return(sm_ConnectedFigure2Classifier);
	    }
	    catch (java.io.IOException e) 
	    { 
            DebugOutput.println("IOException in ConnectedFigure2Classifier.initClassifier\n"+e); }
	    catch (ClassNotFoundException e) 
	    { 
            DebugOutput.println("ClassNotFoundException in ConnectedFigure2Classifier.initClassifier\n"+e);
	    }
	    finally
	    {
	        // Closing the ObjectInputStream also closes inStream. If its constructor failed,
	        // inputStream is null and the raw stream is closed directly.
	        try 
	        { if (inputStream != null) inputStream.close(); 
	        else inStream.close(); 
	        }	
	        catch (java.io.IOException e) 
            { 
	            DebugOutput.println("IOException on close in ConnectedFigure2Classifier.initClassifier\n"+e); }
		 }
	  }
      // Also reached after the read failures caught above, since those handlers do not return.
      DebugOutput.println("ConnectedFigure2Classifier.initClassifier - Classifier not found!\n");
      return(null);
   }
  /**
   * This must stay a compile-time constant. The static initializer above calls initClassifier
   * before this declaration is reached, so a non-constant value would still be null at that point.
   */
  protected static final String smf_connectedFigureClassifierFileName = "ConnectedFigureClassifier.jos";
}
