package com.cymelia.parc.pda.geometry.connectedfigureclassifier;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.AlphaColorImage2;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.ConnectedFigure2;
import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.javaReflection.ObjectFieldOps;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.awt.Color;
import java.awt.Image;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

/** 
 * Class for Sets of Training Data for Recognizer
*/

public class TrainingSet2 implements Serializable {

	/**
	 * Builds one training set from an image file; every array below is indexed in parallel with
	 * m_figures.
	 */
	public TrainingSet2(String str_filename){
		
        Image awtImage; //The AWT version of theImage
		if ((awtImage = Util.loadAwtImage(str_filename)) != null) {
            AlphaColorImage2 acimage = new AlphaColorImage2(awtImage);

            //create the Bitmap for testing
            Bitmap theBitmap = new Bitmap (acimage,0.0f,0.0f);

            //important to recognize rgb images with binary transparency
            if (acimage.containsTransparentPixel()) {
                theBitmap.setImageProcessingType(Bitmap.NO_PROCESSING);
            }

            m_str_sourceImageFile=str_filename;
            m_i_width=theBitmap.getWidth();
            m_i_height=theBitmap.getHeight();
			
			/*create the array of ConnectedFigures*/
			m_figures = ConnectedFigure2.readoutFigures(theBitmap);
			// An image with no connected figures fails here rather than leaving an empty set that
			// would break scoring later.
			if (m_figures==null || m_figures.length<1){
				throw new RuntimeException("No Connected Figures found in image");
			}
            //create typing
            m_i_correctLocalClassifications =new int[m_figures.length];
            m_i_correctGlobalClassifications =new int[m_figures.length];
            for (int i=0; i<m_i_correctLocalClassifications.length; i++){
                    m_i_correctLocalClassifications[i]=ConnectedFigure2.UNCLASSIFIED_TYPE;
                    m_i_correctGlobalClassifications[i]=ConnectedFigure2.UNCLASSIFIED_TYPE;
            }
		}
		else throw new RuntimeException("Can't create TrainingSet2 from "+str_filename);
	}
	
	//DANGER:  only for internal use by newClassificationWithSplit and pack
	protected TrainingSet2(){
	}
	
	/*
		Throw out figures that aren't of the specified types
		(Good if you only want to train wrt. certain types.)
	*/	
	public void keepOnlyTypes(int[] i_types){
		
		int i_numTypes = i_types.length;
		
		//Iterate through m_figures
		for (int i=0; i<m_figures.length; i++){
			// Dropped figures are nulled in place, not compacted, so indices stay aligned with the
			// parallel arrays; an empty i_types drops every figure.
			if (m_figures[i]!=null) {
		 		
		 		int i_localType=m_i_correctLocalClassifications[i];;
		 		
		 		//Find out if we should keep the figure
				boolean b_keep=false; 
				for (int j=0; j<i_numTypes; j++){
					if ((i_localType==i_types[j])) {
						b_keep=true; break;
					}
				}
				
				//Remove the figure if necessary
				if (!b_keep){
					m_figures[i]=null;
					// Reset the label to the ignored default so the empty slot never counts.
					m_i_correctLocalClassifications[i]=ConnectedFigure2.UNCLASSIFIED_TYPE;
					m_i_correctGlobalClassifications[i]=ConnectedFigure2.UNCLASSIFIED_TYPE;
					if (m_features!=null) m_features[i] = null;
				}				
			}
		}		
	}
	
	//Changes every correct local classification of fromType to toType
	public void changeTypeToType(int fromType, int toType){
		for (int i=0; i<m_figures.length; i++){
			if (m_figures[i]!=null) {
		 		
		 		int i_localType=m_i_correctLocalClassifications[i];;
		 		
		 		//Find out if we should change the figure
				if (i_localType==fromType){
					m_i_correctLocalClassifications[i]=toType;
				}
			}
		}

	}
	
	//Resets the type of every figure
	public void resetClassifications(){
		// Only the figures' own types change; the correct local and global labels stay as they
		// are.
		for (int i=0; i<m_figures.length; i++){
			if (m_figures[i]!=null) {
		 		m_figures[i].setType(ConnectedFigure2.UNCLASSIFIED_TYPE);
			}
		}
	}

	/*
		Returns the local classification score for this TrainingSet2
	*/	
	public double getLocalScore(){
				
		//Get the % correctly classified within the target classes
		double d_numClassified=0.0;
		double d_numCorrect=0.0;
		for (int i=0; i<m_figures.length; i++){
			if (m_figures[i]!=null) {
		 		
		 		// Only figures whose correct label is 3 or above count; with no classifier, only
		 		// 3, 4 and 5 count.
		 		boolean b_inTargetClasses=true;
		 		
		 		int i_localType=m_i_correctLocalClassifications[i];;

				//not a target class... it's rejected in these tests
		 		switch (i_localType) {
		 			case 0:
		 			case 1:
					case 2:		b_inTargetClasses=false;
								break;
		 		}	
		 		
		 		//Only use types 3, 4 and 5 if the classifier is not around
		 		if (ConnectedFigure2Classifier.getConnectedFigure2Classifier()==null){
		 			switch (i_localType) {
		 				case 3:
		 				case 4:
		 				case 5:		break;
		 				default:	b_inTargetClasses=false;
		 							break;
		 			}
		 		}
		 			
		 		if (b_inTargetClasses){
				 	d_numClassified++;
				 	if (m_figures[i].getType()==m_i_correctLocalClassifications[i]) {
				 		d_numCorrect++;
				 	}
				}
			}
		}
		// Example: 3 counted, 2 matching gives 0.667; with nothing counted this is 0.0/0.0, which
		// is NaN.
		return d_numCorrect/(d_numClassified);		
	}
	
	public void initCorrectClassificationFromOriginal() {
		// originalClassification only prints a message, so the labels become whatever types the
		// figures carry right now.
		originalClassification();
		for (int i=0; i<m_figures.length; i++){
			if (m_figures[i]!=null) {
				m_i_correctLocalClassifications[i]=m_figures[i].getType();
				m_i_correctGlobalClassifications[i]=m_figures[i].getType();
			}
	}		
		// Must run after the copy above, or every label would become 1.
		resetClassifications();		
	}

	//Reclassifies the TrainingSet2
	public void newClassification(){
		//Fill in the FigureFeatures if we need to
		if (m_features==null) fillInFeatures();
		
		//Classify the figures
		m_d_distributions = new double[m_features.length][];
		ConnectedFigure2Classifier.classifyFiguresNoSplit(m_figures, m_features, m_i_width, m_i_height, m_d_distributions);
	}

	//Reclassifies the TrainingSet2, returning a new split one and storing distribution info
	public TrainingSet2 newClassificationWithSplit() {
		//Fill in the FigureFeatures if we need to
		if (m_features==null) fillInFeatures();
		
		//Classify the figures and get back the list of newly-split ones
		DList dl_figs = ConnectedFigure2Classifier.classifyFigures(m_figures, m_i_width, m_i_height, 0);

		//Set up the TrainingSet2 result
		TrainingSet2 result = new TrainingSet2();
		int i_numFigs=dl_figs.size();
		// Slot 0 of the result is left empty: figures fill 1..size, matching the layout pack
		// produces.
		int i=1;
		result.m_i_correctLocalClassifications =new int[i_numFigs+1];
		result.m_i_correctGlobalClassifications =new int[i_numFigs+1];	
		result.m_figures=new ConnectedFigure2[i_numFigs+1];	
		result.m_features=null;	//no point it filling these in as they will be wrong
		result.m_bitmapsToIndices=null;	
		result.m_indicesToBitmaps=null;
		
		result.m_d_distributions=new double[i_numFigs+1][];
		result.m_str_sourceImageFile=this.m_str_sourceImageFile;
		result.m_i_height=this.m_i_height;
		result.m_i_width=this.m_i_width;

		Enumeration enumerator=dl_figs.elements();
		while (enumerator.hasMoreElements()){
			result.m_figures[i]=(ConnectedFigure2) enumerator.nextElement();
			result.m_i_correctLocalClassifications [i]=1;
			result.m_i_correctGlobalClassifications [i]=1;
			// Uses the same offset 3 that printDistributions adds to each index.
			result.m_d_distributions[i]= result.m_figures[i].getClassificationDistributionAsDoubles(3);
			i++;
		}	

		return result;
	}
	
	/*
	*	Gets the double-valued distributions that were computed during the last classification
	*	ONLY WORKS IF YOU've CALLED newClassification()
	*/	
	public double[][] getDistributions(){
		return m_d_distributions;
	}
	
	/*
	*	Prints the distributions that were computed during the last classification
	*	ONLY WORKS IF YOU've CALLED newClassification()
	*	b_nonSingle is true if you only want to print the distributions which have
	*	more than one class with nontrivial probability
	*/	
	public void printDistributions(String str_prefix, boolean b_nonSingle){
		if (m_d_distributions==null) {
			return;
		}
		
		//Iterate through all figures
		int k=0;
		// Iterates over the stored distributions, one slot per figure.
		for (int i=0; i<m_d_distributions.length; i++){
			
			//Get the relevant distribution;
			double[] d_dist = m_d_distributions[i];
			
			//Skip if we don't have one, maybe b_nonSingle
			if (d_dist==null) continue;
			if (b_nonSingle){
				boolean b_gotNonSingle=false;
				for (int j=0; j<d_dist.length; j++){
					if (d_dist[j]>0.0 && d_dist[j]<1.0) {
						b_gotNonSingle=true; break;
					}
				}
				if (!b_gotNonSingle) continue;
			}
			
			// k counts printed rows only, so it is not the figure index.
			DebugOutput.print(k+" "+(str_prefix!=null?str_prefix:"")+" ");
		
			//Iterate through the classifications, distribution index j is type j+3
			for (int j=0; j<d_dist.length; j++){
				
				//If just print all
				if (!b_nonSingle && d_dist[j]>0.0){
					// Rounds to three places, e.g. 0.12345 -> 123.45 -> 123 -> 0.123; values under
					// 0.0005 round to 0 and are skipped.
					double d_trunc=(double) Math.round((d_dist[j])*1000.0)/1000.0;
					if (d_trunc>0.0)
						DebugOutput.print(ConnectedFigure2.getTypeName(j+3)+" "+d_trunc+" ");
				}
				
				//If just want non singles
				else if (b_nonSingle && d_dist[j]>0.0 && d_dist[j]<1.0){
					double d_trunc=(double) Math.round((d_dist[j])*1000.0)/1000.0;
					if (d_trunc>0.0)
						DebugOutput.print(ConnectedFigure2.getTypeName(j+3)+" "+d_trunc+" ");
				}
			}
			
			k++;
			DebugOutput.println("");
		}	
	}
	
	public void originalClassification(){
		DebugOutput.println("originalClassification unavailable with ConnectedFigure2's");
	}
	
	public void describe(PrintStream printout){
		describe(printout, "");
	}

    public int numberOfFigures(boolean b_includeIgnoredTypes) {
        int i_numFigures=0;

        if (b_includeIgnoredTypes) {
            for (int i=0; i<m_figures.length; i++){ if (m_figures[i]!=null) i_numFigures++ ; }
            return i_numFigures;
        } else {
            for (int i=0; i<m_figures.length; i++){
                // Counts only figures whose correct local label is not 0, 1 or 2.
                if (m_figures[i]!=null && !ignoreType(m_i_correctLocalClassifications[i]))
                    i_numFigures++ ;
            }
            return i_numFigures;
        }
    }

    public int numberOfNullFigures(){
        int i_numNulls=0;
        for (int i=0; i<m_figures.length; i++){ if (m_figures[i]==null) i_numNulls++ ; }
        return i_numNulls;
    }
	
	public void describe(PrintStream printout, String str_prefix){
		//check for initializations
		if (printout==null) printout=System.out;
		if (str_prefix==null) str_prefix="";
		
		printout.println(str_prefix+"------------------------------------------------");
		printout.println(str_prefix+"Training Set from "+m_str_sourceImageFile);
		int i_numtypes=ConnectedFigure2.getNumberOfTypes();
		int[] i_counts=new int[i_numtypes];
		
		/*How many figures are real?*/
		int i_numFigures=0;
        int i;
		for ( i=0; i<m_figures.length; i++){
			if (m_figures[i]!=null) {
				// Labels index i_counts directly, so each must lie in 0..getNumberOfTypes()-1.
				i_counts[m_i_correctLocalClassifications[i]]++;
				i_numFigures++;
			}
		}
		printout.println(str_prefix+i_numFigures+" ConnectedFigure2s");
		
		/*How many actual local classifications?*/
		printout.println(str_prefix+"Correct Local Classifications:");
		for ( i=0; i<i_numtypes; i++){
			printout.println(str_prefix+"\t"+i_counts[i]+" "+ConnectedFigure2.getTypeName(i));
			// Zeroed after printing so the same array can be reused for the next count.
			i_counts[i]=0;
		}

		/*How many actual global classifications?*/
		for ( i=0; i<m_figures.length; i++){
			if (m_figures[i]!=null) {
				i_counts[m_i_correctGlobalClassifications[i]]++;
			}
		}
		
		printout.println(str_prefix+"Correct Global Classifications:");
		for ( i=0; i<i_numtypes; i++){
			printout.println(str_prefix+"\t"+i_counts[i]+" "+ConnectedFigure2.getTypeName(i));
			i_counts[i]=0;
		}

		/*How many actual classifications?*/
		for ( i=0; i<m_figures.length; i++){
			if (m_figures[i]!=null) {
				i_counts[m_figures[i].getType()]++;
			}
		}
		printout.println(str_prefix+"Actual Classifications:");
		for ( i=0; i<i_numtypes; i++){
			printout.println(str_prefix+"\t"+i_counts[i]+" "+ConnectedFigure2.getTypeName(i));
			i_counts[i]=0;
		}
		
		/*What's the score?*/
		printout.println(str_prefix+"LocalScore = "+getLocalScore());
		printout.println(str_prefix+"------------------------------------------------");
	}

    /**
     * Rebuilds both lookups from scratch, so figures nulled since the last call drop out; each
     * bitmap is also viewed.
     */
    public void showBitmaps(){
        //create the translations
        m_bitmapsToIndices = new Hashtable();
        m_indicesToBitmaps = new Bitmap[m_figures.length];
        for (int i=0; i < m_figures.length; i++) {
            if (m_figures[i]!=null) {
                Bitmap bm = m_figures[i].getBitmap();
                m_bitmapsToIndices.put(bm, new Integer(i));
                m_indicesToBitmaps[i]=bm;
                bm.view();
            }
        }
    }
	
	//type==-1 			highlights all bitmaps whose type is different from the original type called correct
	//type==any other int 	highlights all bitmaps of that type
	//i_localFigureOrGlobal: 0 correct local, 1 actual, 2 correct global
	public void highlight(int i_localFigureOrGlobal, int i_type, InteractionPane pane){
		//check to see whether or not showBitmaps has been initialized
		if (m_indicesToBitmaps==null) showBitmaps();
	
		for (int i=0; i < m_figures.length; i++) {
			if (m_figures[i]!=null) {
				Bitmap bm = m_indicesToBitmaps[i];
				int i_typeToTest=-1;
                switch (i_localFigureOrGlobal) {
                    case 0:
                        i_typeToTest=m_i_correctLocalClassifications[i];
                        break;
                    case 1:
                        i_typeToTest=m_figures[i].getType();
                        break;
                    case 2:
                        i_typeToTest=m_i_correctGlobalClassifications[i];
                        break;
                    // An unknown mode returns at the first figure, before any bitmap is changed,
                    // and skips the repaint.
                    default: return;
                }
                
                //Find out if we should highlight
				if (
					(i_type==-1 && (i_typeToTest!=ConnectedFigure2.UNCLASSIFIED_TYPE
											 && i_typeToTest!=ConnectedFigure2.IGNORED_TYPE 
											 && i_typeToTest!=ConnectedFigure2.UNKNOWN_TYPE 						 
											 && i_typeToTest!=m_figures[i].getType()
											 )
					)
					||
					(i_typeToTest==i_type)
				){					
					pane.setViewSinglePerspectiveMode(bm,
													0l,
													0xC000000000000000l);
                }
				else {
					// Every figure that is not highlighted is explicitly reset, clearing any
					// earlier highlight.
					pane.setViewSinglePerspectiveMode(bm,0l,0l);
				}
			
			}
		}
		pane.repaint();	
	}
	
	//highlights all bitmaps whose type is one of i_types
	public void highlight(int i_localFigureOrGlobal, int[] i_types, InteractionPane pane){
		//check to see whether or not showBitmaps has been initialized
		if (m_indicesToBitmaps==null) showBitmaps();
	
		for (int i=0; i < m_figures.length; i++) {
			if (m_figures[i]!=null) {
				Bitmap bm = m_indicesToBitmaps[i];
				int i_typeToTest=-1;
				switch (i_localFigureOrGlobal) {
					case 0:
						i_typeToTest=m_i_correctLocalClassifications[i];
						break;
					case 1:
						i_typeToTest=m_figures[i].getType();
						break;
					case 2:
						i_typeToTest=m_i_correctGlobalClassifications[i];
						break;
					default: return;
				}
				
				//Ignored types are never highlighted
				if (i_typeToTest==ConnectedFigure2.UNCLASSIFIED_TYPE
					|| i_typeToTest==ConnectedFigure2.IGNORED_TYPE
					|| i_typeToTest==ConnectedFigure2.UNKNOWN_TYPE
				){
					pane.setViewSinglePerspectiveMode(bm,0l,0l);
					continue;
				}
				
				//Find out if we should highlight
				boolean b_highlight=false;
				for (int j=0; j<i_types.length; j++){
					if (i_typeToTest==i_types[j]) {
						b_highlight=true; break;
					}
				}
				
				//Now highlight/unhighlight as necessary
				if (b_highlight){
					pane.setViewSinglePerspectiveMode(bm,
													0l,
													0xC000000000000000l);
				}
				else {
					pane.setViewSinglePerspectiveMode(bm,0l,0l);
				}
			
			}
		}
		pane.repaint();	
	}
	
	//colors each bitmap with the color given for its type
	public void colorize(int i_localFigureOrGlobal, InteractionPane pane, Color[] typeColors){
	
		for (int i=0; i < m_figures.length; i++) {
			if (m_figures[i]!=null) {
				// Unlike highlight, this does not call showBitmaps, so it must already have been
				// called; typeColors needs an entry for every type used.
				Bitmap bm = m_indicesToBitmaps[i];
				int i_typeToColor=-1;
				switch (i_localFigureOrGlobal) {
					case 0:
						i_typeToColor=m_i_correctLocalClassifications[i];
						break;
					case 1:
						i_typeToColor=m_figures[i].getType();
						break;
					case 2:
						i_typeToColor=m_i_correctGlobalClassifications[i];
						break;
					default: return;
				}
				
				// getRGB is a signed ARGB int; the mask drops alpha and the sign-extended high
				// bits, e.g. opaque red 0xFFFF0000 becomes 0xFF0000, so the top flag bits below
				// stay intact.
				long l_modeColor = ((long) (typeColors[i_typeToColor].getRGB()))&0xffffff;
				pane.setViewSinglePerspectiveMode(bm,0l,0x2000000000000000l|l_modeColor);
			}
		}
		
		pane.repaint();
	}
	
	public void unColorize(InteractionPane pane){
		for (int i=0; i < m_figures.length; i++) {
			if (m_figures[i]!=null) {
				Bitmap bm = m_indicesToBitmaps[i];
				pane.setViewSinglePerspectiveMode(bm,0l,0l);
			}
		}
		pane.repaint();
	}
    
    public ConnectedFigure2 getFigureFromBitmap(Bitmap bm) {
        // m_bitmapsToIndices is only built by showBitmaps.
        Integer Index= (Integer)m_bitmapsToIndices.get(bm);
        if (Index==null) return null;
        return m_figures[Index.intValue()];
    }
    
    public int getFigureIndexFromBitmap(Bitmap bm) {
        Integer Index= (Integer)m_bitmapsToIndices.get(bm);
        if (Index==null) return -1;
        return Index.intValue();
    }
    
    public Bitmap getBitmapFromFigureIndex(int i_index){
        if (m_indicesToBitmaps==null) return null;
        Bitmap theBitmap = m_indicesToBitmaps[i_index] ;
         // Fills the slot lazily for a figure that was not yet mapped.
         if (theBitmap==null  && m_figures[i_index]!=null)
         {
            theBitmap = m_figures[i_index].getBitmap() ;
            m_indicesToBitmaps[i_index]=theBitmap;
        }
        return theBitmap;
        
    }
	
	public void save(String str_filename){
		//clear the distributions so they are not serialized
		float[][] f_distribs=new float [m_figures.length][];
		for (int i=0; i<m_figures.length; i++){
			if (m_figures[i]!=null){
				f_distribs[i]=m_figures[i].getClassificationDistribution();
				m_figures[i].setClassificationDistribution((double[]) null);
			}
		}
		
		
		//save
		Util.SerializeObject(this, str_filename);
	
		//restore the distributions
		for (int i=0; i<m_figures.length; i++){
			if (m_figures[i]!=null){
				m_figures[i].setClassificationDistribution(f_distribs[i]);
			}
		}
	}
    
    //removes any nulls in the ConnectedFigure list; the result starts at index 1
    public TrainingSet2 pack() {
        //Fill in the FigureFeatures if we need to
        if (m_features==null) fillInFeatures();
        
        //Set up the TrainingSet2 result
        
        TrainingSet2 result = new TrainingSet2();
        
        int j;
        int i;
        
        // Non-null figures plus one, because slot 0 stays empty; e.g. 5 slots with 2 nulls gives
        // length 4 with figures at 1..3.
        int i_numFigs=m_features.length - numberOfNullFigures() + 1;
        result.m_i_correctLocalClassifications =new int[i_numFigs];
        result.m_i_correctGlobalClassifications =new int[i_numFigs];
        result.m_figures=new ConnectedFigure2[i_numFigs];
        result.m_features=null;     //no point it filling these in as they will be wrong
        result.m_bitmapsToIndices=null;
        result.m_indicesToBitmaps=null;
        result.m_d_distributions= (m_d_distributions!=null ? new double[i_numFigs][] : null);
        result.m_str_sourceImageFile=m_str_sourceImageFile;
        result.m_i_height=m_i_height;
        result.m_i_width=m_i_width;
        
        for (j=0,i=1; i<i_numFigs; i++) {
            // Skips nulls in the source, copies the next figure, then advances to the next result
            // slot.
            while(j<m_figures.length)
            {
                if (m_figures[j] == null)
                    j++ ;
                else
                {
                    result.m_figures[i]=m_figures[j];
                    result.m_i_correctLocalClassifications[i] = m_i_correctLocalClassifications[j];
                    result.m_i_correctGlobalClassifications[i] = m_i_correctGlobalClassifications[j];
                    if (m_d_distributions!=null)
                        result.m_d_distributions[i] = m_d_distributions[j];
                    j++ ;
                    break;
                }
            }
        }
        return result;
    }
		
	public static TrainingSet2 load(String str_filename){
		// Reads what save() wrote; null when the file does not hold a TrainingSet2.
		Object obj = Util.UnSerializeObject(str_filename);
		return (obj instanceof TrainingSet2) ? (TrainingSet2) obj : null;
	}
	
	public DList getFiguresOfType(String str_typename){
		int i_type = ConnectedFigure2.getType(str_typename);
		// An unknown name gives a negative type and so null.
		if (i_type<0) return null;
		return getFiguresOfType(i_type);
	}
	
	public DList getFiguresOfType(int i_type){
		DList dl_figs = new DList();
		for (int i=0; i<m_figures.length; i++){
			if (m_figures[i]!=null && m_figures[i].getType()==i_type)
				dl_figs.add(m_figures[i]);
		}
		// Returns null, not an empty list, when no figure has this type.
		if (dl_figs.isEmpty()) return null;
		return dl_figs;
	}
	
	//non-static
	public void fillInFeatures(){
		// Features are filled only for non-null figures; the other slots stay null.
		m_features = new FigureFeatures[m_figures.length];
		for (int i=0; i<m_figures.length; i++){
			if (m_figures[i]!=null){
				m_features[i] = new FigureFeatures();
				m_features[i].fill(m_figures[i],m_i_height,m_i_width);
			}
		}	
	}		
	
	public void saveToARFF(String str_filename, DList dl_featureNames) throws IOException {
		if (dl_featureNames==null) dl_featureNames=FigureFeatures.getAllFeatureNamesAsDList();

		PrintStream pstream ;
        if (str_filename==null)
            pstream=System.out;
        else
            pstream = new PrintStream(new FileOutputStream(str_filename),true);
        // Header and body share one stream so they form a single ARFF file.
        saveARFFHeader(pstream, dl_featureNames);
        saveARFFBody(pstream, dl_featureNames);
        if (pstream!=System.out) pstream.close();
    }

	public void saveARFFHeader(PrintStream pstream, DList dl_featureNames) {
		if (dl_featureNames==null) dl_featureNames=FigureFeatures.getAllFeatureNamesAsDList();
		
		// The "%" prefix makes the summary ARFF comment lines.
		describe(pstream,"%");
		pstream.println("\n@relation ConnectedFigure2Classification\n");
		Enumeration enumerator = dl_featureNames.elements();
		while (enumerator.hasMoreElements()){
			String str_feature = (String) enumerator.nextElement();
			pstream.println("@attribute "+str_feature+" real");
		}

		//output the classes
		pstream.print("@attribute type {");
		int i_numtypes=ConnectedFigure2.getNumberOfTypes();
		for (int i=0; i<i_numtypes; i++){
			if (!ignoreType(i)){
				pstream.print(ConnectedFigure2.getTypeName(i));
				// A comma is left out only after the highest type index, so the list is only well
				// formed when that type is not ignored.
				if (i!=i_numtypes-1) pstream.print(",");
			}
		}
		pstream.println("}\n");
		pstream.println("@data\n");
	}

	public void saveARFFBody(PrintStream pstream, DList dl_featureNames) {
		if (dl_featureNames==null) dl_featureNames=FigureFeatures.getAllFeatureNamesAsDList();
		
		//Fill in the FigureFeatures if we need to
		if (m_features==null) fillInFeatures();
		
		int i_numFeatures=dl_featureNames.size();		

		//iterate through the ConnectedFigure2s
		for (int i=0; i<m_figures.length; i++){
			if (m_figures[i]!=null) {
				// Rows carry the correct local label, not the figure's current type.
				int i_type=m_i_correctLocalClassifications [i];
				
				//if this type is ignored, continue
				if (ignoreType(i_type)) continue;
				
		 		//output the features, from the FigureFeatures if possible, else from the figure
				Enumeration enumerator = dl_featureNames.elements();
				while (enumerator.hasMoreElements()){
					Object obj=null;
					String str_feature = (String) enumerator.nextElement();
					if (m_features!=null) {
						try {
							// Read from FigureFeatures first; a null value or RuntimeException
							// falls back to the figure's own attribute.
							obj = ObjectFieldOps.getObjectAttribute(m_features[i], str_feature);	
							if (obj!=null) {
								pstream.print(obj+",");
				    			continue;
			    			}
			    		}
						catch (RuntimeException e){
						}
					}
					obj = ObjectFieldOps.getObjectAttribute(m_figures[i], str_feature);					
					pstream.print(obj+",");
				}

				//always output the correct local
				pstream.println(ConnectedFigure2.getTypeName(m_i_correctLocalClassifications[i]));
			}
		}
		pstream.println("%------------------------------------------------");	
	}	
		
	//Types, which should always be ignored by the classifiers
	protected static boolean ignoreType(int i){
		// Types 0, 1 and 2 are left out of scoring, ARFF output and highlighting.
		if (i==0 || i==1
         || i==2){
			return true;
		}
		return false;
	}

	protected static boolean ignoreType(String str_typename){
		return ignoreType(ConnectedFigure2.getType(str_typename));	
	}
	
	/*
		Removes all types of this type from the TrainingSet2
	*/
	public void removeType(int i_type){
		for (int i=0; i<m_figures.length; i++){
			// Matches on the figure's current type, not its correct label, and leaves the parallel
			// label arrays as they are.
			if (m_figures[i]!=null && m_figures[i].getType()==i_type){
				m_figures[i]=null;
			}
		}	
	}
	
	/*
		Removes all of these types from the TrainingSet2
	*/
	public void removeTypes(int[] i_types){
		for (int i=0; i<i_types.length; i++){
			removeType(i_types[i]);
		}	
		// Rebuilds the bitmap lookups, which also views every remaining bitmap again.
		showBitmaps();		//necessary to take out the ones that are now null
	}
	
	public static int[] sm_i_textTypes={4,9,10,7,8}; 
	public static int[] sm_i_lineTypes={5,10}; 
	public static int[] sm_i_splitTypes={12,14}; 
	public static int[] sm_i_junkTypes={0,1,2,3,13}; 
	public String getSourceImageFile() {
		return m_str_sourceImageFile;
	}

	public int getWidth() {
		return m_i_width;
	}

	public int getHeight() {
		return m_i_height;
	}

	protected	String					m_str_sourceImageFile="Unknown";	//name of the source image file
	protected	ConnectedFigure2[]				m_figures;				//array of ConnectedFigure2s
	protected	FigureFeatures[]	m_features;	//parallel to m_figures
	protected	int[]						m_i_correctLocalClassifications;	//parallel to m_figures
	protected 	int[]						m_i_correctGlobalClassifications;	//parallel to m_figures
	/**
	 * Transient fields are not serialized, so after loading they are null until rebuilt.
	 */
	protected	transient Hashtable						m_bitmapsToIndices;					//used by showBitmaps
	protected   transient Bitmap[]						m_indicesToBitmaps;					//used by showBitmaps
	protected   transient double[][]	 				m_d_distributions;					//used for printing distributions
	protected 	int							m_i_width;
	protected 	int							m_i_height;
	
	final static String sfm_str_UNKNOWN = "Unknown"; 

	/**
	* Class version number
	*/
	static final long serialVersionUID = -7497838555717935960L;
}
