/*
 * Builds and scores a candidate grid of rows, columns and cells for a table, starting from its
 * connected components (atoms), X and Y projection profiles and line or whitespace separators.
 * Preprocessing turns a binarized image into atoms, builds Gaussian-kernel projection histograms,
 * an atom graph and the shared separator list, then derives candidate row and column separators
 * from profile minima and ruling lines. Each candidate carries an on/off status; eval applies a
 * status vector, rebuilds rows and columns from the switched-on separators, reassigns atoms to
 * rows, columns and cells and returns a weighted score. Image, table box, atoms, profiles,
 * separators and atom graph are static, so all instances share them and the next preprocessing or
 * initForBOs call replaces them, while rows, columns, cells and the row/col separator lists belong
 * to each instance.
 */
package com.cymelia.parc.pda.applications.tableparsing_old;

import com.objectspace.jgl.DList;
import com.lanbetix.pda.imageUtils.ImageUtils;
import com.lanbetix.pda.imageUtils.MatrixInt2D;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.LineSegment;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.tokens.BitmapObject;
import com.cymelia.parc.pda.tokens.RufConcreteObject;
import com.cymelia.parc.pda.tokens.s;
import com.cymelia.parc.pda.util.Util;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Enumeration;

/** 
 * 
 * This class represents a concrete table structure made of rows, columns, cells
 * and row/col separators, built from the atoms of a table image.
 *
 */
public class TableGridStructure extends RufConcreteObject{
	
	/**
	 * Reset to 0 and then set by computeTableParsingScore, and copied across by clone.
	 */
	public double m_tableParsingScore = 0;
     
    public DList m_rows;    // Dlist of Row in this table structure
    public DList m_cols;    // DList of cols in this table structure
    public DList m_cells;   // DList of cells in this table structure
    
    /**
     * Both candidate lists are filled by collectRCSeparators in ascending delimiter order; status
     * arrays given to eval, compared by isRowColSeparatorStateEqual2 or filled by
     * setFixedRowColSeparatorStatus are matched to them by position.
     */
    public DList m_row_separators; // DList of RowColSeparator in this table structure
    public DList m_col_separators; // DList of RowColSeparator in this table structure
	
    /**
     * Static, so it is replaced by each image-taking constructor and by setTableImage;
     * preprocessing reads its width and height to size the profiles.
     */
    public static BufferedImage m_tableImg;   // Cached image being parsed
    /**
     * Union of all atom boxes, set by initForBOs; row, column and separator boxes are all
     * stretched across it, and initRowsByDefault and initColsByDefault throw when it is null or
     * invalid.
     */
    public static BoundingBox   m_bbox;       // BBox of the concerned table (object)
    public static double        m_bbox_oriX;  // Left X Pos of table(object) bbox
    public static double        m_bbox_oriY;  // Top Y Pos of table(object) bbox

    /**
     * One Atom per input bitmap object, in input order, kept parallel to m_atombbox_dlist so
     * position i in both lists refers to the same component.
     */
    public static DList         m_atom_dlist;
    public static DList         m_atombbox_dlist; // bbox of token objects
    /**
     * Average component extent; index 0 sizes the X profile kernel and index 1 the Y profile
     * kernel in preprocessing.
     */
    public static double[]      m_avgccsize;
    public static int           m_num_atoms;
    
    /**
     * Handed empty to buildAtomGraph and read afterwards by collectRCSeparators and every distance
     * method; the distance methods stop at the first separator crossed, so list order affects
     * their results.
     */
    public static DList         m_separators; // DList of Separators with Types (Line seg or white space)
    public static DList         m_separator_bboxes; // BBoxes of separators
    // Projection profiles
    public static KernelHistogram1D m_xProjProfile; // X axis Projection histogram
    public static KernelHistogram1D m_yProjProfile; // Y axis Projection histogram
    
    /**
     * Built during preprocessing and passed to every cell, row and column score in
     * computeTableParsingScore.
     */
    public static AtomGraph       m_atom_graph;

    public enum AlignmentType {
        LEFT, CENTER, RIGHT, JUSTIFY, TOP, BOTTOM, NOT_ALIGNED, UNCLEAR
    };    
  
    /**
     * Leaves every instance field null or 0; clone starts from it and fills the instance fields,
     * while the static table data stays as it is.
     */
    public TableGridStructure() {  
    	super();
    }
    
    
    //******** Initialization & Preprocessing related  functions
    
    public TableGridStructure(DList bos) {
        // Rebuilds the shared atom data from the given objects; rows, columns and separators stay
        // null until an init or construct method runs.
        super();
        initForBOs(bos);
    }  
    
    /** Initialization of the big frame of this structure */
    public static void initForBOs(DList bos) {
        // Static and destructive: the shared atom lists are replaced from scratch, so any
        // structure built earlier now refers to the new atoms. Each bitmap object adds one Atom
        // and its box at the same position in the two lists.
        m_atom_dlist = new DList();
        m_atombbox_dlist = new DList();
        Enumeration iterator = bos.elements();
        
        while (iterator.hasMoreElements()) {
            BitmapObject bo = (BitmapObject) iterator.nextElement();            
            Atom atom = new Atom(bo);
            m_atom_dlist.add(atom);
            m_atombbox_dlist.add(bo.getBBox());
        }
        // The table box is the union of every input box, and its upper-left corner is cached in
        // the two origin fields.
        m_bbox = BoundingBox.unionObjectsBoundingBoxes(bos);
        m_bbox_oriX = m_bbox.getUL_X();
        m_bbox_oriY = m_bbox.getUL_Y();
        
        // Count taken after the loop, so it equals the number of objects enumerated.
        m_num_atoms = m_atom_dlist.size();
    }
    

    public TableGridStructure(DList bos, int num_row, int num_col) {
        // Lays an even grid of num_row by num_col over the union box and tags every atom with the
        // row and column holding its location; either count below 1 throws from the init methods.
        super();
        initForBOs(bos);

        initRowsByDefault(num_row);
        initColsByDefault(num_col);
        assignAtomsToCellsByRowColParams_IfInCell();
    }
  
    public TableGridStructure(String imageFilename) throws IOException {
        // Reads the file into the shared image, converts it to a Bitmap and binarizes it with a
        // fixed threshold of 10 before preprocessing.
        super();
        loadTableImage(imageFilename);      
        Bitmap bitmap = Util.awtImageToBitmap(m_tableImg);
        Bitmap binaryImg = bitmap.thresholdBitmap(10);
        preprocessing(binaryImg);
    }

    public TableGridStructure(Bitmap img) {
    	// Same pipeline as the file constructor, but the shared image comes from the given bitmap
    	// and the binarization threshold from Parameters.
    	super();
    	m_tableImg = img.getAwtImage2();
    	Bitmap binaryImg = img.thresholdBitmap(Parameters.m_imageBinarizationThre);
    	preprocessing(binaryImg);
    }
    
    public void loadTableImage(String filename) throws IOException {
        m_tableImg = Util.loadBufferedImage(filename);
    }    
    
    public void setTableImage(BufferedImage tableImg) {
        // Replaces only the shared image; atoms, profiles and separators built from an earlier
        // image are left untouched.
        m_tableImg = tableImg;
    }
    
    public BufferedImage getTableImage() {
    	return m_tableImg;
    }

    @Override
    public BoundingBox getBBox() {
        // Returns the shared static box, so every instance reports the same table box.
        return m_bbox;
    }
    
    public DList collectRowColBBoxes() {
    	// Returns every row box followed by every column box in list order, so with 3 rows and 2
    	// columns positions 0 to 2 are rows and 3 to 4 columns. Throws first if the grid no longer
    	// agrees with the switched-on separators.
    	if (!checkRowColConsistencyWithRCSeparatorStatus()){
            throw new IllegalStateException("The row or column is not consistent " +
                            "with row/col separator status!");
    	}
    	DList listRowColBBoxes = new DList();
    	
    	Enumeration iter = m_rows.elements();
    	while (iter.hasMoreElements()){
    		BoundingBox bbox = ((RowDescriptor)iter.nextElement()).getBBox();
    		listRowColBBoxes.add(bbox);
    	}
    	iter = m_cols.elements();
    	while (iter.hasMoreElements()){
    		BoundingBox bbox = ((ColDescriptor)iter.nextElement()).getBBox();
    		listRowColBBoxes.add(bbox);
    	}
    	
    	return listRowColBBoxes;
    }
    
    /** This method is used as a debug check! */
    public boolean checkRowColConsistencyWithRCSeparatorStatus() {
    	// Rows must number one more than the switched-on row separators, and the k-th switched-on
    	// separator's lower y must equal the k-th row's bottom, compared as exact doubles; columns
    	// are checked the same way with lower x and right edge. Statuses on, off, on need 3 rows,
    	// with row 0 ending at the first separator and row 1 at the third; the last row's bottom
    	// is not compared.
    	int nNumOn = 0;
   	
    	//Check the consistency of rows (big numbers and detail coordinates) with row separator status 
    	// First, check the big number
    	int nNumRCSeps = m_row_separators.size();
    	for (int i = 0; i < nNumRCSeps; i++){
    		if (((RowColSeparator)m_row_separators.at(i)).getStatus()){
    			nNumOn++;
    		}
    	}
    	if (m_rows.size() != nNumOn + 1){
    		return false;
    	}
      	// Second, check each row delimeter
    	int j = 0;
    	// j advances only on switched-on separators, so switched-off ones are skipped without
    	// consuming a row.
    	for (int i = 0; i < nNumRCSeps; i++){
    		RowColSeparator asep = (RowColSeparator)m_row_separators.at(i);
    		if (asep.getStatus()){
    			double c = asep.getBBox().getLR_Y();
    			RowDescriptor arow = (RowDescriptor)m_rows.at(j);
    			if ( arow.getBottomY() != c){
    				return false;
    			}
    			j++;    			
    		}
    	}
    	
    	
    	// Counter reset before the same two checks are repeated for columns against their right
    	// edges.
    	nNumOn = 0;
    	//Check the consistency of columns (big numbers and detail coordinates) with col separator status 
    	// First, check the big number
    	nNumRCSeps = m_col_separators.size();
    	for (int i = 0; i < nNumRCSeps; i++){
    		if (((RowColSeparator)m_col_separators.at(i)).getStatus()){
    			nNumOn++;
    		}
    	}
    	if (m_cols.size() != nNumOn + 1){
    		return false;
    	}
    	// Second, check each col delimeter
    	j = 0;
    	for (int i = 0; i < nNumRCSeps; i++){
    		RowColSeparator asep = (RowColSeparator)m_col_separators.at(i);
    		if (asep.getStatus()){
    			double c = asep.getBBox().getLR_X();
    			ColDescriptor acol = (ColDescriptor)m_cols.at(j);
    			if ( acol.getRightX() != c){
    				return false;
    			}
    			j++;
    		}
    	}
    	
    	return true;
    }
      
    
    /** Preprocessing work including graph unit segmentation, graph construction, 
     * separator collection, column/row params creation/extraction ...
     */
    public void preprocessing(Bitmap tableImg) {
    	// Only bmps[0] feeds the atoms, while the whole array goes to the atom graph. Order
    	// matters: initForBOs must fill the atom boxes and table box before the profiles are
    	// filled, and the graph must fill m_separators before collectRCSeparators reads it.
    	Bitmap[] bmps = s.linesNolinesSeparation(tableImg, Parameters.m_lineSeparatorRunLengthThre);
    	DList bos = Utils.computeBitmapObjectsFromATableImage(bmps[0]);        
        initForBOs(bos);
        
        // Debug: temporarily view all the tokens/atoms
        s.viewTokens(m_atombbox_dlist, 0, s.red);  
        
        // Index 0 later drives the X kernel and index 1 the Y kernel.
        m_avgccsize = Utils.computeAverageConnectedComponentSize(bos);
        // Both profiles span the full image, from 0 to width or height, with that extent as their
        // size; the kernel size is a fifth of the average component extent, but never below the
        // configured minimum, so an average width of 40 gives 8 and a minimum of 10 would win.
        m_xProjProfile = new KernelHistogram1D(
        				"Projection onto X Axis",
        				m_tableImg.getWidth(),
        				0,
        				m_tableImg.getWidth(),
        				KernelHistogram1D.KernelType.GAUSSIAN,
        				Math.max((int)m_avgccsize[0]/5,Parameters.m_histogramSmoothingKernelSize));
        m_yProjProfile = new KernelHistogram1D(
			    		"Projection onto Y Axis",
			    		m_tableImg.getHeight(),
			    		0,
			    		m_tableImg.getHeight(),
			    		KernelHistogram1D.KernelType.GAUSSIAN,
			    		Math.max((int)m_avgccsize[1]/5,Parameters.m_histogramSmoothingKernelSize));
        // Filled from atom boxes only, not from pixel values; see
        // computeXYProjectionProfilesOfPixels for the pixel-based variant.
        computeXYProjectionProfilesOfConnectComponentBBoxes(m_atombbox_dlist, m_xProjProfile, m_yProjProfile);
        // These bin boxes only feed the debug views below and are not kept.
        DList xbins = m_xProjProfile.generateBinBBoxes4VisualizationInDeveloper(1, m_tableImg.getHeight());
        s.viewTokens(xbins, 0, s.blue);
        DList ybins = m_yProjProfile.generateBinBBoxes4VisualizationInDeveloper(0, m_tableImg.getWidth());
        s.viewTokens(ybins, 0, s.blue);
        
        // Simple graph construction        
        m_separators = new DList();
        // m_separators starts empty and is passed to buildAtomGraph along with the image array,
        // atoms, component size and both profiles; the steps below read what it holds afterwards.
        m_atom_graph = new AtomGraph();
        m_atom_graph.buildAtomGraph(bmps, bos, m_separators, m_avgccsize, m_xProjProfile, m_yProjProfile );
        // Debug: temporarily view nearest node link 
        DList nnlinklist = m_atom_graph.getNeighborNodePairs();
        s.viewTokens(nnlinklist, 0, s.green);
        
        m_separator_bboxes = collectSeparatorBBoxes(m_separators);
        // Row candidates come from the Y profile and column candidates from the X profile; each
        // one starts switched on.
        m_row_separators = collectRCSeparators(RowColSeparator.RCSeparatorType.ROWSEPARATOR, m_yProjProfile);
    	m_col_separators = collectRCSeparators(RowColSeparator.RCSeparatorType.COLSEPARATOR, m_xProjProfile);
    }

    /**  
     * Use both projection profile and separators to initialize the row descriptor dlist 
     */    
    public void initRowsByProjectionProfileAndSeparators() {
        // Recollecting resets every row status to on, so rows are then rebuilt with one row per
        // candidate plus a last row ending at the table bottom.
        m_row_separators = collectRCSeparators(RowColSeparator.RCSeparatorType.ROWSEPARATOR, m_yProjProfile);       
        constructRowsBySeparators(m_row_separators);
    }
    
    
    /** Prune local minima according to the global maximal value
     * minimaTrue is a subset of minima */
    public static DList pruneProjectProfileLocalMinima(KernelHistogram1D projProfile, DList minima, 
    							DList maxima, double dThre1){
    	// A minimum survives only if it is below dThre1 times the global maximum and clearly below
    	// nearby maxima: before the first or after the last maximum it must be under half that
    	// maximum; between two maxima under half the lower one, or under 0.7 of it when that lower
    	// maximum exceeds half the global maximum. Maxima are treated as ordered by position and
    	// must not be empty.
    	double bThre = dThre1; //a local minimum should be far more smaller than the global maximum
    	double dThre2 = 0.5; //a local minimum should be far more smaller than the local maxima around
    	double dThre31 = 0.70; //a local minimum should be more smaller than the local maxima around
    	double dThre32 = 0.5; // the minimum part of the enclosed maximum  should be large enough 
    	DList minimaTrue = new DList();
    	
    	double maxBinH = projProfile.findBinHeightMaximum();
    	int nNumMaxima = maxima.size();
    	double pos_first_max = ((Double)maxima.at(0)).doubleValue();
    	double pos_last_max  = ((Double)maxima.at(nNumMaxima-1)).doubleValue();
    	// Check local minimum globally
    	Enumeration iter = minima.elements(); 	    	
    	while(iter.hasMoreElements()){
    		double pos_min = ((Double)(iter.nextElement())).doubleValue();
    		double binH = projProfile.binHeightAtX(pos_min);
    		double ratio1 = binH/maxBinH;

    		if (ratio1 < bThre) { // if it's a local minimum 
    			if (pos_min < pos_first_max ){ //on the left side of first local maximum
    				double ratio2 = binH / projProfile.binHeightAtX(pos_first_max);
    				if (ratio2 < dThre2){
    					minimaTrue.add(pos_min);
    				}
    			} else if (pos_min > pos_last_max) { //on the right side of last local maximum
    				double ratio2 = binH / projProfile.binHeightAtX(pos_last_max);
    				if (ratio2 < dThre2){
    					minimaTrue.add(pos_min);
    				}
    			} else {
    				// With global maximum 100 and dThre1 0.3, a minimum of 20 between maxima of 60
    				// and 80 gives ratio2 20/60 = 0.33 and is kept; one of 25 between maxima of 40
    				// and 90 gives ratio2 0.625 under 0.7, but ratio3 0.4 is not above 0.5, so it
    				// is dropped.
    				for (int i = 0; i < nNumMaxima - 1; i ++) {
    					double pos_l_max = ((Double)maxima.at(i)).doubleValue();
        				double pos_r_max = ((Double)maxima.at(i + 1)).doubleValue();
           				if (pos_l_max < pos_min && pos_r_max > pos_min) { //in between 
           					double minmaxbinH = Math.min(projProfile.binHeightAtX(pos_l_max),
           							 projProfile.binHeightAtX(pos_r_max));
           					double ratio2 = binH / minmaxbinH; // ratio2 > 0
           					double ratio3 = minmaxbinH / maxBinH; // ratio3 > 0

               				if (ratio2 < dThre2){ // it's must smaller than local maxima around
               					minimaTrue.add(pos_min);
               				} else if ( (ratio2 < dThre31) && (ratio3 > dThre32) ){
               					// it's smaller than local maxima around and the minimum
               					// part of the local maximum is large enough (ratio3 above dThre32)
               					minimaTrue.add(pos_min);
               				} 
           				}
           			}
    			}
    		} 
    	}
    	return minimaTrue;
	}
    
    
    /** Check whether no atom lies between the top/bottom boundary and the delimiter */
    public static boolean isTopOrBottomBoundaryDelimiter (double delimiter, boolean bIsTop){
    	// Builds a full-width strip between the delimiter and the chosen table edge, ordering the
    	// two y values so the strip is valid on either side, and returns true only when no atom
    	// centre lies in it; with the top at 10 and a delimiter at 25 the strip covers y 10 to 25.
    	double topy = 0; // top y value of the gap bbox
    	double boty = 0; // bot y value of the gap bbox
    	if (bIsTop) {
    		topy = Math.min(m_bbox.getUL_Y(), delimiter);
    		boty = Math.max(m_bbox.getUL_Y(), delimiter);
    	} 
    	else{
    		topy = Math.min(m_bbox.getLR_Y(), delimiter);
    		boty = Math.max(m_bbox.getLR_Y(), delimiter);
    	}
    	double leftx = m_bbox.getUL_X();
    	double rightx = m_bbox.getLR_X();    	
    	BoundingBox gapbbox = new BoundingBox(leftx, topy, rightx, boty);
    	
    	// Only centres are tested, so an atom that straddles the delimiter with its centre outside
    	// the strip does not block it.
    	Enumeration iter = m_atombbox_dlist.elements();
    	boolean atomInGap = false;
    	while (iter.hasMoreElements()) {
    		BoundingBox bbox = ((BoundingBox)iter.nextElement());
    		Point atomctr = bbox.getCenter();
    		if (gapbbox.containsPoint(atomctr)){
    			atomInGap  = true;
    			break;
    		}
    	}
    	
    	if (atomInGap){
    		return false;
    	}
    	return true;
    }

    /** Construct m_rows by m_row_separators */ 
    public void constructRowsBySeparators(DList row_separators){
    	// Each switched-on separator contributes its box's lower y as a row bottom, in list order,
    	// and the table bottom closes the last row, with each top set to the previous bottom. With
    	// the table from y 0 to 120 and on separators at 40 and 80, rows are 0 to 40, 40 to 80 and
    	// 80 to 120; the list must be ascending for rows to have positive height.
    	DList rowdelimiter = new DList();
    	Enumeration iter = row_separators.elements();
    	while (iter.hasMoreElements()){
    		RowColSeparator rowsep = (RowColSeparator)(iter.nextElement());
    		if (rowsep.getStatus()) {
    			double y = rowsep.getBBox().getBoundingBoxLowerRightY();
    			rowdelimiter.add(y);
    		}
    	}
    	rowdelimiter.add((double)m_bbox.getLR_Y());
    	
    	// The existing DList object is reused when present, so any holder of the same reference
    	// sees the new rows.
    	if (m_rows != null) {
			m_rows.clear();
    	} 
		else {
			m_rows = new DList();
		}
    	
		double topy = m_bbox.getUL_Y();
		double leftx = m_bbox.getUL_X();
		double rightx = m_bbox.getLR_X();
		int nNumDelimiter = rowdelimiter.size();
		for ( int i = 0; i < nNumDelimiter; i++){
			double boty = ((Double)rowdelimiter.at(i)).doubleValue();
			RowDescriptor row = new RowDescriptor();
			row.setIdx(i);
			row.m_bbox = new BoundingBox(leftx, topy, rightx, boty);
			// Every rebuilt row starts with an empty atom list; assignAtomsByRowColParams or
			// assignAtomsToRowsAndColsByRCParams fill it later.
			row.m_atom_list = new DList();
			m_rows.add(row);
			topy = boty;			
		}
    }
    
    
    /** Use both projection profile and separators to initialize the column describe dlist */
    public void initColsByProjectionProfileAndSeparators(){
    	// Recollecting resets every column status to on before columns are rebuilt from them.
    	m_col_separators = collectRCSeparators(RowColSeparator.RCSeparatorType.COLSEPARATOR, m_xProjProfile);
    	constructColsBySeparators(m_col_separators);
    }

    /** Check whether no atom lies between the left/right boundary and the delimiter */
    public static boolean isLeftOrRightBoundaryDelimiter (double delimiter, boolean bIsLeft){
    	// Column counterpart of isTopOrBottomBoundaryDelimiter: a full-height strip between the
    	// delimiter and the left or right edge, true only when no atom centre falls inside it.
    	double leftx = 0; // left x value of the gap bbox
    	double rightx = 0; // right x value of the gap bbox
    	if (bIsLeft) {
    		leftx = Math.min(m_bbox.getUL_X(), delimiter);
    		rightx = Math.max(m_bbox.getUL_X(), delimiter);
    	} 
    	else{
    		leftx = Math.min(m_bbox.getLR_X(), delimiter);
    		rightx = Math.max(m_bbox.getLR_X(), delimiter);
    	}
    	double topy = m_bbox.getUL_Y();    	
    	double boty = m_bbox.getLR_Y();
    	BoundingBox gapbbox = new BoundingBox(leftx, topy, rightx, boty);
    	
    	Enumeration iter = m_atombbox_dlist.elements();
    	boolean atomInGap = false;
    	while (iter.hasMoreElements()) {
    		BoundingBox bbox = ((BoundingBox)iter.nextElement());
    		Point atomctr = bbox.getCenter();
    		if (gapbbox.containsPoint(atomctr)){
    			atomInGap  = true;
    			break;
    		}
    	}
    	
    	if (atomInGap){
    		return false;
    	}
    	
    	return true;
    }
    
    
    /** Construct m_cols by m_col_separators */
    public void constructColsBySeparators(DList col_separators){
    	// Same chaining on the x axis: each switched-on column separator's lower-right x ends a
    	// column and the table right edge closes the last one. With the table from x 0 to 300 and
    	// on separators at 100 and 220, columns are 0 to 100, 100 to 220 and 220 to 300.
    	DList coldelimiter = new DList();
    	Enumeration iter = m_col_separators.elements();
    	while (iter.hasMoreElements()){
    		RowColSeparator colsep = (RowColSeparator)iter.nextElement();
    		if (colsep.getStatus()) {
    			double x = colsep.getBBox().getBoundingBoxLowerRightX();
    			coldelimiter.add(x);
    		}
    	}
    	coldelimiter.add((double)m_bbox.getLR_X());
    	if (m_cols != null) {
			m_cols.clear();
    	} 
		else {
			m_cols = new DList();
		}
		double leftx = m_bbox.getUL_X();
		double topy = m_bbox.getUL_Y();
		double boty = m_bbox.getLR_Y();
		int nNumDelimiter = coldelimiter.size();
		for ( int i = 0; i < nNumDelimiter; i++){
			double rightx = ((Double)coldelimiter.at(i)).doubleValue();
			ColDescriptor col = new ColDescriptor();
			col.setIdx(i);
			col.m_bbox = new BoundingBox(leftx, topy, rightx, boty);
			col.m_atom_list = new DList();
			m_cols.add(col);
			leftx = rightx;
		}
    }
    
    
    /**
	 * Simply remove those peaks in one gap between two local maxima, instead of checking 
	 * the (min, max) value of a gap globally
	 */
    private static DList pruneDuplicateDelimitersByMinMaxValues(double[] delimiters, DList peaks, 
    						DList lnseps){
		// Works gap by gap between consecutive peaks and keeps at most one delimiter per gap: the
		// first line delimiter in it if there is one, otherwise the first delimiter. Delimiters
		// must be sorted ascending, because the inner scan stops at the first value past the gap
		// end.
		DList dels = new DList();
   		
    	int nNumPeaks = peaks.size();
    	int nNumDels = delimiters.length;
    	
    	boolean[] pruneflag = new boolean[nNumDels];
    	for (int j = 0; j < nNumDels; j++) {
    		pruneflag[j] = false;
    	}
 
    	// Peaks 0, 50 and 100 with delimiters 20 (whitespace), 30 (line), 35 (whitespace) and 70:
    	// in gap 0 to 50 the line at 30 flags 20 and 35, leaving 30 and 70.
    	for (int i = 0; i < nNumPeaks - 1; i++) {
    		double gapstart = ((Double)peaks.at(i)).doubleValue();
    		double gapend = ((Double)peaks.at(i + 1)).doubleValue();
    		for (int j = 0; j < nNumDels - 1; j++) {
    			if ( (delimiters[j] >= gapstart)
    					&& (delimiters[j] <= gapend) ) {
    				// Find the start point of the dels in the current gap
    				boolean hasLineSep = false;
    				for (int k = j + 1; k < nNumDels; k++) {

    					if ( delimiters[k] > gapend){
    						break;
    					} 

    					// If the gap's first delimiter is a line, every later one in the gap is
    					// flagged; otherwise later whitespace is flagged, the first later line
    					// flags the opening delimiter and survives, and everything after that line
    					// is flagged.
    					if (lnseps.contains(delimiters[j])) {
    						// Remove other dels
    						pruneflag[k] = true;
        				} else if (hasLineSep){
    						pruneflag[k] = true; 							
    					} else if (lnseps.contains(delimiters[k])) {
    						hasLineSep = true;
    						pruneflag[j] = true;						 
    					} else {
    						pruneflag[k] = true; 							
    					}  					
    				}
    				// Only the first delimiter found inside the gap opens a group; the search then
    				// moves on to the next gap.
    				break;
    			}
    		}
    	}
    	// Unflagged delimiters are copied out in their sorted order.
    	for (int j = 0; j < nNumDels; j++) {
    		if (!pruneflag[j]) {
    			dels.add(delimiters[j]);
    		}
    	}
    	
    	return dels;
	}

    /** Initialization of dlist m_row according to specified number of rows. Be aware
     * that the rows can only be initialized after m_bbox is initialized.
     * It mainly creates row lines and row structure
     */
    public void initRowsByDefault(int num_rows) {
        // Splits the table height evenly: a box from y 10 to 110 with 4 rows gives rows 10 to 35,
        // 35 to 60, 60 to 85 and 85 to 110. Rows get indices 0 to num_rows-1 from top to bottom,
        // which getRowAt lookups rely on.
        if (m_bbox == null || !m_bbox.bboxIsValid()) {
            throw new RuntimeException("The table bounding box is not initialized " +
                                        "properly!");
        }
        if (num_rows < 1) {
            throw new IllegalArgumentException(" The number of rows must be greater " +
                                                "than 0!");
        }
        
        double dRowHeight = m_bbox.getHeight() / num_rows;
        double dRowLeftX = m_bbox.getUL_X();            
        double dRowRightX = m_bbox.getLR_X();
        
        if (m_rows != null) { 
        	m_rows.clear();
        } 
        else {
        	m_rows = new DList();
        }
        
        for (int i = 0; i < num_rows; i++) {
            double dRowUpperY = m_bbox.getUL_Y() + dRowHeight * i;
            RowDescriptor row = new RowDescriptor();
            row.setIdx(i);
            row.m_bbox = new BoundingBox(dRowLeftX, dRowUpperY, dRowRightX, 
            		dRowUpperY + dRowHeight);
            row.m_atom_list = new DList();
            m_rows.add(row);
        }   
    }
    
    /** Initialization of dlist m_col according to specified number of columns. Be aware
    	* that the columns can only be initialized after m_bbox is initialized.
    	* It mainly creates column structure and column lines
    	*/
    public void initColsByDefault(int num_cols) {
    	if (m_bbox == null || !m_bbox.bboxIsValid()) {
    		throw new RuntimeException("The table bounding box is not initialized " +
    				"properly!");
    	}
    	if (num_cols < 1) {
    		throw new IllegalArgumentException(" The number of columns must be greater " +
    				"than 0!");
        }

        // Even split on x: a box from x 0 to 300 with 3 columns gives columns 0 to 100, 100 to 200
        // and 200 to 300, indexed left to right.
        double dColWidth = m_bbox.getWidth() / num_cols;
        double dColTopY = m_bbox.getUL_Y();            
        double dColBotY = m_bbox.getLR_Y();

        if (m_cols != null) { 
        	m_cols.clear();
        } 
        else { 
        	m_cols = new DList();
        }

        for (int i = 0; i < num_cols; i++) {
            double dColLeftX = m_bbox.getUL_X() + dColWidth * i;
            ColDescriptor col = new ColDescriptor();
            col.setIdx(i);
            col.m_bbox = new BoundingBox(dColLeftX, dColTopY,
                                         dColLeftX + dColWidth, dColBotY);
            col.m_atom_list = new DList();
            m_cols.add(col);
        }
    }

    
    public void assignAtomsToCellsByRowColParams_IfInCell(){
    	// Tags each atom with the row and column containing its bitmap object's location; row and
    	// column atom lists are not touched, and a location outside the grid throws from
    	// getRowColIdxFromAPoint.
    	Enumeration iterator = m_atom_dlist.elements();    	
    	while (iterator.hasMoreElements()){
    		Atom atom = (Atom)iterator.nextElement();
    		Point pt = atom.m_bo.getLoc();
    		// Atom-RowCol assignment
    		int[] row_col_idx = getRowColIdxFromAPoint( pt );
    		atom.m_rowIdx = row_col_idx[ 0 ];
    		atom.m_colIdx = row_col_idx[ 1 ];
    	}
    }
    
    public int[] getRowColIdxFromAPoint( int nX, int nY ) {
        // Rows and columns are scanned in list order and the first whose closed interval holds the
        // coordinate wins, so a point on a shared boundary goes to the upper row or left column.
        if ( nX < 0 || nX > m_bbox.getLR_X() ||
             nY < 0 || nY > m_bbox.getLR_Y() ) {
            throw new RuntimeException("The point is not in the grid!");
        } else if (m_rows.size() == 0 || m_cols.size() == 0) {
            throw new RuntimeException("The grid has not been initialized!");
        } else {            
            int[] row_col_idx = new int[2];
            Enumeration iterator = m_rows.elements();
            while(iterator.hasMoreElements()) {
                RowDescriptor arow = (RowDescriptor) iterator.nextElement();
                double dRowTopY = arow.getTopY();
                double dRowBotY = arow.getBottomY();
                if ( nY >= dRowTopY && nY <= dRowBotY ) {
                    row_col_idx[0] = arow.getIdx();
                    break;
                }
            }
            iterator = m_cols.elements();
            while ( iterator.hasMoreElements() ) {
                ColDescriptor acol = (ColDescriptor) iterator.nextElement();
                double dColLftX = acol.getLeftX();
                double dColRitX = acol.getRightX();
                if ( nX >= dColLftX && nX <= dColRitX ) {
                    row_col_idx[1] = acol.getIdx();
                    break;
                }
            }
            return row_col_idx;
        }
    }
        
    public int[] getRowColIdxFromAPoint(Point pt){
    	// Coordinates are truncated to int before the lookup, so x 12.9 is tested as 12.
    	int[] row_col_idx = getRowColIdxFromAPoint( (int)pt.getXf(), (int)pt.getYf() ); 
    	return row_col_idx;
    }
   
    
    public RowDescriptor getRowAt( int rowIdx ) {
        // Linear search by the stored index, not list position; returns null when no row carries
        // that index.
        Enumeration iterator = m_rows.elements();
        while ( iterator.hasMoreElements() ) {
            RowDescriptor arow = (RowDescriptor)iterator.nextElement();
            if ( arow.getIdx() == rowIdx ) {
                return arow;
            }
        }
        return null;
    }
    
    public ColDescriptor getColAt( int colIdx ) {
        // Same stored-index search for columns, returning null when nothing matches.
        Enumeration iterator = m_cols.elements();
        while ( iterator.hasMoreElements() ) {
            ColDescriptor acol = (ColDescriptor)iterator.nextElement();
            if ( acol.getIdx() == colIdx ) {
                return acol;
            }
        }
        return null;
    }
    
  
   public BoundingBox getCellBoundingBoxByRowColIndex(int rowIdx, int colIdx ) {
       // Range-checks against list sizes, then looks the row and column up by index and truncates
       // their edges to int: a row from 12.7 to 40.2 gives a cell from 12 to 40.
       if ( rowIdx < 0 || rowIdx >= m_rows.size() ||
            colIdx < 0 || colIdx >= m_cols.size() ) {
           throw new RuntimeException("The cell is not in the grid!"); 
       }
       RowDescriptor row = getRowAt(rowIdx);
       ColDescriptor col = getColAt(colIdx);
       int nTop = (int)row.getTopY();
       int nBot = (int)row.getBottomY();
       int nLft = (int)col.getLeftX();
       int nRit = (int)col.getRightX();
       BoundingBox cellbbox = new BoundingBox(nLft, nTop, nRit, nBot);
       return cellbbox;
   }
   
   public DList getAtomsInARow(int nRowIdx) {
       // Scans all atoms and throws as soon as any atom, in any row, still has row index -1, so
       // every atom must be assigned before calling.
       DList atomsInARow = new DList();
       Enumeration iterator = m_atom_dlist.elements();
       int atom_i = 0;
       while ( iterator.hasMoreElements() ) {
           Atom atom = (Atom)iterator.nextElement();
           // Debug
           if (atom.m_rowIdx == -1) {
               throw new RuntimeException("The atom has not been assigned to any row.");
           }
           if (atom.m_rowIdx == nRowIdx) {
               atomsInARow.add(atom);
           }
           atom_i++;         
       }
       return atomsInARow;
   }
   
   public DList getAtomsInACol(int nColIdx) {
       // Same rule as getAtomsInARow for columns: one unassigned atom anywhere makes it throw.
       DList atomsInACol = new DList();
       Enumeration iterator = m_atom_dlist.elements();
       int atom_i = 0;
       while ( iterator.hasMoreElements() ) {
           Atom atom = (Atom)iterator.nextElement();
           // Debug
           if (atom.m_colIdx == -1) {
               throw new RuntimeException("The atom has not been assigned to any col.");
           }
           if (atom.m_colIdx == nColIdx) {
               atomsInACol.add(atom);
           }
           atom_i++;         
       }
       return atomsInACol;
   }
   
   public int computeSeperatorOf2Cols(DList atom_in_col1, DList atom_in_col2) {
       // Places the boundary halfway between the rightmost atom edge of the first column and the
       // leftmost atom edge of the second, rounded down: edges 120 and 131 give floor(125.5) =
       // 125. Both lists need atoms, since the edges come from their union boxes.
       DList atombboxes_in_col1 = Utils.getAtomsBBoxes( atom_in_col1 );
       DList atombboxes_in_col2 = Utils.getAtomsBBoxes( atom_in_col2 );
       
       BoundingBox bbox = 
           BoundingBox.unionObjectsBoundingBoxes( atombboxes_in_col1 );
       int nLeftXOfCol1 = (int)bbox.getUL_X();
       int nRightXOfCol1 = (int)bbox.getLR_X();
       
       bbox = BoundingBox.unionObjectsBoundingBoxes( atombboxes_in_col2 );
       int nLeftXOfCol2 = (int)bbox.getUL_X();
       int nSeparatorX = 0;
       nSeparatorX = (int) Math.floor((double) (nRightXOfCol1 + nLeftXOfCol2)/2);       
       return nSeparatorX;
   }
       
   public int computeSeperatorOf2Cols(int nColIdx1, int nColIdx2) {
       // check first if the input two cols are adjacent
       int nSep = nColIdx1 - nColIdx2;
       if ( nSep != -1)  {
           throw new RuntimeException("The input two columns are not adjacent!");           
       } else {
           
           DList atom_in_col1 = this.getAtomsInACol(nColIdx1);
           DList atom_in_col2 = this.getAtomsInACol(nColIdx2);
           return computeSeperatorOf2Cols(atom_in_col1, atom_in_col2);
           
       }
   }
   
   public int computeSeperatorOf2Rows(DList atom_in_row1, DList atom_in_row2) {
       // Same midpoint rule on y: a bottom of 80 in the first row and a top of 95 in the second
       // give floor(87.5) = 87.
       DList atombboxes_in_row1 = Utils.getAtomsBBoxes( atom_in_row1 );      
       BoundingBox bbox =  BoundingBox.unionObjectsBoundingBoxes( atombboxes_in_row1 );
       int nTopYOfRow1 = (int)bbox.getUL_Y();
       int nBottomYOfRow1 = (int)bbox.getLR_Y();
               
       DList atombboxes_in_row2 = Utils.getAtomsBBoxes( atom_in_row2 );
       bbox =  BoundingBox.unionObjectsBoundingBoxes( atombboxes_in_row2 );
       int nTopYOfRow2 = (int)bbox.getUL_Y();        
       int nSeparatorY = 0;
       nSeparatorY = (int) Math.floor((double) (nBottomYOfRow1 + nTopYOfRow2)/2);       
       return nSeparatorY;
   }
       
   
    public int computeSeperatorOf2Rows(int nRowIdx1, int nRowIdx2) {
        // check first if the input two rows are adjacent
        int nSep = nRowIdx1 - nRowIdx2;
        if ( nSep != -1)  {
            throw new RuntimeException("The input two rows are not adjacent!");           
        }
        else {           
            DList atom_in_row1 = this.getAtomsInARow(nRowIdx1);
            DList atom_in_row2 = this.getAtomsInARow(nRowIdx2);
            return computeSeperatorOf2Rows(atom_in_row1, atom_in_row2);     
        }
    }
   
    /** Compute number of rows from atoms in the grid */
    public int computeNumOfRowsFromAtomIndecies() {
        // Returns the largest assigned row index plus one, so indices 0, 2 and 4 give 5 even if no
        // atom has 1 or 3. Throws on any atom still at -1.
        int nNumOfRows = -10;
        Enumeration iterator = m_atom_dlist.elements();     
        int atom_i = 0;
        while ( iterator.hasMoreElements() ) {
            Atom atom = (Atom)iterator.nextElement();
            // Debug
            if (atom.m_rowIdx == -1) {
                throw new RuntimeException("The atom has not been assigned to any row.");
            }
            if (atom.m_rowIdx > nNumOfRows ) {
                nNumOfRows = atom.m_rowIdx;
            }
            atom_i++;
            
        }
        return nNumOfRows + 1;
    }
    
    /** Compute number of columns from atoms in the grid */
    public int computeNumOfColssFromAtomIndecies() {
        // Largest assigned column index plus one, with the same -1 check as the row version.
        int nNumOfCols = -10;
        Enumeration iterator = m_atom_dlist.elements();     
        int atom_i = 0;
        while ( iterator.hasMoreElements() ) {
            Atom atom = (Atom)iterator.nextElement();
            // Debug
            if (atom.m_colIdx == -1) {
                throw new RuntimeException("The atom has not been assigned to any col.");
            }
            if (atom.m_colIdx > nNumOfCols ) {
                nNumOfCols = atom.m_colIdx;
            }
            atom_i++;            
        }
        return nNumOfCols + 1;
    }

    public int getNumOfRows() {
        // Counts the built rows, which can differ from the number derived from atom indices.
        return m_rows.size();
    }
    
    public int getNumOfCols() {
        return m_cols.size();
    }

    /** Get the distance between one atom and one cell */
    public static double computeDistanceBetweenAnAtomAndACell(Atom atom, CellDescriptor cell){
    	// Separators are tried in list order and the first one the atom-to-cell segment crosses
    	// sets the result: a line separator gives 1,000,000 and a whitespace one ten times its
    	// height (vertical pass) or width (horizontal pass), so whitespace 8 high costs 80. Only
    	// when none is crossed is the plain segment length returned.
    	double dDist = 100000.0;
    	LineSegment atom2cellLnSeg = new LineSegment(atom.getLoc(), cell.getLoc());
    	
    	boolean bNoSepFromAtom2Cell = true;    	
    	Enumeration iter = m_separators.elements();
    	while (iter.hasMoreElements()) {
    		Separator sep = (Separator)iter.nextElement();
    		BoundingBox sepbbox = sep.getBBox();
    		if (sepbbox.isPassThroughWithLineSegmentVertically(atom2cellLnSeg)){
    			bNoSepFromAtom2Cell = false;
    			return computeDistancePassThroughASeparator(sep.getType(), sepbbox.getHeight());
    		}
    		else if (sepbbox.isPassThroughWithLineSegmentHorizontally(atom2cellLnSeg)){
    			bNoSepFromAtom2Cell = false;
    			return computeDistancePassThroughASeparator(sep.getType(), sepbbox.getWidth());
    		} 
    	}
    	
    	if (bNoSepFromAtom2Cell){
    		dDist = atom2cellLnSeg.computeLength();
    	}

    	return dDist;
    }
    
    
    /** Get the distance between one atom to one row */
    public static double computeVerticalDistanceFromAnAtomToARow(Atom atom, RowDescriptor rowAt){
    	double dDist = 100000.0;
    	// The segment runs straight up or down from the atom to the row's centre height, so only
    	// vertical crossings are tested; with none the result is the y difference, e.g. an atom at
    	// y 52 and a row centre at 40 give 12.
    	LineSegment atom2rowLnSeg = new LineSegment(atom.getLoc(), 
    												new Point (atom.getLoc().getXf(), 
    												rowAt.getBBox().getCenter().getYf() ));
    	
    	boolean bNoSepFromAtom2Row = true;    	
    	Enumeration iter = m_separators.elements();
    	while(iter.hasMoreElements()){
    		Separator sep = (Separator)iter.nextElement();
    		BoundingBox sepbbox = sep.getBBox();
    		if (sepbbox.isPassThroughWithLineSegmentVertically(atom2rowLnSeg)){
    			bNoSepFromAtom2Row = false;
    			return computeDistancePassThroughASeparator(sep.getType(), sepbbox.getHeight());
    		}
    	}
    	if (bNoSepFromAtom2Row){    		
    		dDist = Math.abs (atom.getLoc().getYf() - rowAt.getBBox().getCenter().getYf() ); 
    	}
    	return dDist;
    }

    /** Get the distance between one atom to one col */
    public static double computeHorizontalDistanceFromAnAtomToACol(Atom atom, ColDescriptor colAt){
    	double dDist = 100000.0;
    	// The segment runs horizontally from the atom to the column's centre x, so only horizontal
    	// crossings are tested; with none the result is the x difference.
    	LineSegment atom2colLnSeg = new LineSegment( atom.getLoc(), 
    												 new Point ( colAt.getBBox().getCenter().getXf(), 
    												 atom.getLoc().getYf()) );
    	
    	boolean bNoSepFromAtom2Col = true;    	
    	Enumeration iter = m_separators.elements();
    	while(iter.hasMoreElements()){
    		Separator sep = (Separator)iter.nextElement();
    		BoundingBox sepbbox = sep.getBBox();
    		if (sepbbox.isPassThroughWithLineSegmentHorizontally(atom2colLnSeg)){
    			bNoSepFromAtom2Col = false;
    			return computeDistancePassThroughASeparator(sep.getType(), sepbbox.getWidth());
    		}
    	}
    	
    	if (bNoSepFromAtom2Col){    		
    		dDist = Math.abs (atom.getLoc().getXf() - colAt.getBBox().getCenter().getXf() ); 
    	}
    	return dDist;
    }

    /** Compute the distance when the traversing one specific separator */
    public static double computeDistancePassThroughASeparator(Separator.SEPARATORTYPE eType, float dist){
    	// The dist argument is ignored for line separators, which cost 1,000,000 each; whitespace
    	// cost scales the crossed extent by 10.
    	if (eType == Separator.SEPARATORTYPE.LINE){
        	return 1000000;
    	}
    	else {
    		return dist * 10;
    	}
    }

    
    /** Compute projection profile only from bounding box */
    public static void computeXYProjectionProfilesOfConnectComponentBBoxes(
    		DList atombbox_dlist,
    		KernelHistogram1D xProjection, 
    		KernelHistogram1D yProjection){
    	// Each box casts its area: every column x in its span gets one fill per unit of height,
    	// and every row y one fill per unit of width. A box 3 wide and 2 tall at x 5 adds two
    	// fills at each of x 5, 6 and 7; the loops compare ints with double extents, so a height
    	// of 2.5 counts 3.
    	int hh = 0;
    	int ww = 0;
    	
    	Enumeration iter = atombbox_dlist.elements();
        while (iter.hasMoreElements()) {
        	BoundingBox bbox = ((BoundingBox)iter.nextElement());
        	double height = bbox.getHeight();
        	double width = bbox.getWidth();
        	int ulX = (int)bbox.getUL_X();
        	int ulY = (int)bbox.getUL_Y();
        	
        	for (hh = 0; hh < height; hh++){
        		for (ww = 0; ww < width; ww++){
        			int xx = ww + ulX;
        			xProjection.fillCenterAt(xx);
        		}
            }

            for (ww = 0; ww < width; ww++){
            	for (hh = 0; hh < height; hh++){
            		int yy = hh + ulY;
            		yProjection.fillCenterAt(yy);
            	}
            }
        }
    }
    
    /**  Compute projection profile only from pixels inside bounding boxes */
    public static void computeXYProjectionProfilesOfPixels(DList atom_dlist, 
    		KernelHistogram1D xProjection, 
    		KernelHistogram1D yProjection){
    	int hh = 0;
    	int ww = 0;
    	int xx = 0;
    	int yy = 0;
    	
    	// Reads the shared image, so atom boxes must be in its pixel coordinates; only pixels
    	// whose grabbed value is below 10 add to either profile.
    	MatrixInt2D pix = ImageUtils.grabPixels(m_tableImg, null, 1, true);

    	
    	Enumeration iter = atom_dlist.elements();
        while (iter.hasMoreElements()) {
        	BoundingBox bbox = ((Atom)iter.nextElement()).m_bo.getBBox();
        	double height = bbox.getHeight();
        	double width = bbox.getWidth();
        	int ulX = (int)bbox.getUL_X();
        	int ulY = (int)bbox.getUL_Y();
        	
        	for (hh = 0; hh < height; hh++){
        		for (ww = 0; ww < width; ww++){
        			xx = ww + ulX;
       				yy = hh + ulY;
       				if (pix.get(xx, yy) < 10) {
       				xProjection.fillCenterAt(xx);
       				}
        		}
            }

            for (ww = 0; ww < width; ww++){
            	for (hh = 0; hh < height; hh++){
           			xx = ww + ulX;
           			yy = hh + ulY;
           			if (pix.get(xx, yy) < 10) {
           			yProjection.fillCenterAt(yy);
           			}
            	}
            }   
        }    	
    }
    
      
    
   /** 
    * Projection profile (coverage) of bbox for vertical&horizontal separator
    * Use both coverage of separator bbox and local min of hist bin on the projecion profiles 
    */
    public DList collectRCSeparators(RowColSeparator.RCSeparatorType rctype,
    					KernelHistogram1D projProfile){
    	// Combines two candidate sources, centres of ruling lines with the matching orientation
    	// and profile minima that survive pruning, then merges and sorts them, keeps one per gap
    	// between maxima, drops edge delimiters with only blank space beyond them, and turns the
    	// rest into switched-on separators spanning the table.
    	DList rcseps = new DList();

    	// Line separators
    	DList lseps = new DList();
    	Enumeration iter = m_separators.elements();
    	while (iter.hasMoreElements()) {
    		Separator sep = (Separator)iter.nextElement();
    		if (rctype == RowColSeparator.RCSeparatorType.ROWSEPARATOR 
   					&& sep.getType() == Separator.SEPARATORTYPE.LINE 
    				&& sep.isHorizontal()){
    			// Line positions are box centres; these same values are looked up again below to
    			// label each delimiter as line or whitespace.
    			double s = sep.getBBox().getCenter().getYf();
    			lseps.add(s);
    		}
    		if (rctype == RowColSeparator.RCSeparatorType.COLSEPARATOR 
    				&& sep.getType() == Separator.SEPARATORTYPE.LINE 
    				&& sep.isVertical()){
    			double s = sep.getBBox().getCenter().getXf();
    			lseps.add(s);
    		}
    	}
    	
    	// Local min of hist bin on the projecion profiles
    	DList binhmins = projProfile.findBinHeightLocalMinima();
    	// Profile maxima bound the gaps used for duplicate pruning.
    	DList binhmaxs = projProfile.findBinHeightLocalMaxima();
    	DList minsTrue;
    	if (rctype == RowColSeparator.RCSeparatorType.ROWSEPARATOR) {
    		minsTrue = pruneProjectProfileLocalMinima(
    				projProfile, binhmins, binhmaxs, 
    				 Parameters.m_ratioLocalMinimumBinHeightToRowGlobalMaxBinHeight);
    		// The table edges are added to the maxima only after pruning, so they bound the first
    		// and last gaps without affecting which minima survive.
    		binhmaxs.insert(0, Double.valueOf(m_bbox.getUL_Y()));
    		binhmaxs.add(((double)m_bbox.getLR_Y()));
    	} else {
    		minsTrue = pruneProjectProfileLocalMinima(
    				projProfile, binhmins, binhmaxs, 
    				 Parameters.m_ratioLocalMinimumBinHeightToColGlobalMaxBinHeight);
    		binhmaxs.insert(0, Double.valueOf(m_bbox.getUL_X()));
    		binhmaxs.add(((double)m_bbox.getLR_X()));
    	}
    	
    	// Merge all the delimiters with sorting
    	int nNumSep = lseps.size();
    	int nNumMin = minsTrue.size();
    	double[] delimiters = new double[nNumSep + nNumMin];
    	for (int i = 0; i < nNumSep; i++){
    		delimiters[i] = ((Double)lseps.at(i)).doubleValue();
    	}
    	for (int i = 0; i < nNumMin; i++){
    		delimiters[i + nNumSep] = ((Double)minsTrue.at(i)).doubleValue();
    	}    	
    	// Sorting is needed by the duplicate pruning, which scans forward and stops at the first
    	// value past a gap.
    	QuickSort qs = new QuickSort(delimiters);
    	qs.sortAscending(); 	
    	delimiters = qs.getData();
    	
    	DList delimiterTrue = pruneDuplicateDelimitersByMinMaxValues(delimiters, binhmaxs, lseps);

    	int nNumTrueDelimiters;
    	// Check the top&bottom delimiters
    	if (rctype == RowColSeparator.RCSeparatorType.ROWSEPARATOR) {
    		// The first and last delimiters are removed when only blank space separates them from
    		// the table edge, since they would split off an empty row or column. Each check is
    		// skipped when no delimiter remains.
    		if (delimiterTrue.size() > 0
    				&& isTopOrBottomBoundaryDelimiter(((Double)delimiterTrue.at(0)).doubleValue(), true)){
    			delimiterTrue.remove(0);
    		}
    		int nNumTrueDelimiters1 = delimiterTrue.size();
    		if (nNumTrueDelimiters1 > 0 && isTopOrBottomBoundaryDelimiter(
    				((Double)delimiterTrue.at(nNumTrueDelimiters1 - 1)).doubleValue(), false)){
    			delimiterTrue.remove(nNumTrueDelimiters1 - 1);    	
    		}  
    	} 
    	else {
    		if (delimiterTrue.size() > 0 && isLeftOrRightBoundaryDelimiter(
    				((Double)delimiterTrue.at(0)).doubleValue(), true)){
    			delimiterTrue.remove(0);
    		}
    		nNumTrueDelimiters = delimiterTrue.size();
    		if (nNumTrueDelimiters > 0 && isLeftOrRightBoundaryDelimiter(
    				((Double)delimiterTrue.at(nNumTrueDelimiters - 1)).doubleValue(), false)){
    			delimiterTrue.remove(nNumTrueDelimiters - 1);    	
    		}    	
    	}
    	
    	
    	// Counted again after any edge removal.
    	nNumTrueDelimiters = delimiterTrue.size();
    	for (int i = 0; i < nNumTrueDelimiters ; i ++){
    		double delimiter = ((Double)delimiterTrue.at(i)).doubleValue();    	    
    	    
    		BoundingBox sepbbox;
    		if (rctype == RowColSeparator.RCSeparatorType.ROWSEPARATOR) {
    			// Each separator box is degenerate: for rows a zero-height line across the table
    			// at the delimiter, so its lower y equals the value constructRowsBySeparators
    			// reads back; columns get a zero-width line.
    			sepbbox = new BoundingBox (
    					m_bbox.getBoundingBoxUpperLeftX(), delimiter,
    					m_bbox.getBoundingBoxLowerRightX(), delimiter);
    		} 
    		else {
    			sepbbox = new BoundingBox (
    					delimiter, m_bbox.getBoundingBoxUpperLeftY(), 
    					delimiter, m_bbox.getBoundingBoxLowerRightY());
    		}
    		
    		Separator.SEPARATORTYPE septype;
    		// A delimiter counts as a line only if its value matches a ruling-line centre;
    		// surviving minima become whitespace.
    		if (lseps.contains(delimiter)) {
    			septype = Separator.SEPARATORTYPE.LINE;
    		}
    		else {
    			septype = Separator.SEPARATORTYPE.WHITESPACE;
    		}
    		
    		// Compute the probality/possibility of the separator
    		double binH = projProfile.binHeightAtX(delimiter);
    		double maxBinH = projProfile.findBinHeightMaximum();
    		double prob = 1-(binH/maxBinH);
    		RowColSeparator rcsep = 
    			new RowColSeparator(septype, sepbbox, rctype, prob );
    		// Every new candidate starts on, which is the layout EMParsing scores.
    		rcsep.setStatus(true); // set state on
    		rcseps.add(rcsep);
    	}    		    	
    	return rcseps;
    }

    
    // Debug views
    public void viewRowBBoxesInDeveloper(){
    	// Draws every row box for inspection without changing any state.
    	Enumeration iter = m_rows.elements();
    	while(iter.hasMoreElements()){
    		RowDescriptor arow = (RowDescriptor)iter.nextElement();
    		BoundingBox bbox = arow.getBBox();
    		bbox.view(0, s.gray);
    	}
    }
    
    public void viewColBBoxesInDeveloper(){
    	// Draws every column box the same way.
    	Enumeration iter = m_cols.elements();
    	while(iter.hasMoreElements()){
    		ColDescriptor acol = (ColDescriptor)iter.nextElement();
    		BoundingBox bbox = acol.getBBox();
    		bbox.view(0, s.gray);
    	}
    }
    
    public void viewAtomBBoxesInRows(){
    	// Shows only the atoms held in each row's own atom list, so atoms never added to a row do
    	// not appear.
    	Enumeration iter = m_rows.elements();
    	while(iter.hasMoreElements()){
    		RowDescriptor arow = (RowDescriptor)iter.nextElement();
    		DList bboxes = arow.getAtomListBBoxes();
    		s.viewTokens(bboxes, 0, s.red);
    	}
    }
    
    public void viewAtomBBoxesInCols(){
    	// Shows each column's own atom list.
    	Enumeration iter = m_cols.elements();
    	while(iter.hasMoreElements()){
    		ColDescriptor acol = (ColDescriptor)iter.nextElement();
    		DList bboxes = acol.getAtomListBBoxes();
    		s.viewTokens(bboxes, 0, s.pink);
    	}
    }
    
    /** Compute cell weights from the text area of each cell; returns null when all areas are 0.*/
    public double[] computeCellWeights(){
    	// Each cell's text area is divided by the total: areas 2, 6, 0 and 2 give 0.2, 0.6, 0 and
    	// 0.2. m_cells must already exist, as built by assignAtomsByRowColParams.
    	int nNumCell = m_cells.size();
    	double w[] = new double[nNumCell];
    	
    	for (int i = 0; i < nNumCell; i ++){
    		CellDescriptor acell = (CellDescriptor)m_cells.at(i);
    		w[i] = acell.computeTextArea();
    	}
    	//Normalize weights to sum of 1
    	double sum = 0;
    	for (int i = 0; i < nNumCell; i++) {
    		sum += w[i];
    	}
	
    	// A total of zero returns null rather than dividing, so callers must check for null.
    	if (sum == 0) {
    		return null;
    	} 
    	else {
    		for (int i = 0; i < nNumCell; i++ ){
    			w[i] /= sum;
    		}
    	}
    	
    	return w;
    }


    /** Table parsing with EM algorithm */
    public Solution[] EMParsing() {
        // Recollecting both candidate lists switches every one on, so the status arrays read next
        // hold only true, and the single returned solution scores that all-on layout.
        initRowsByProjectionProfileAndSeparators();
        initColsByProjectionProfileAndSeparators();        
        
        boolean[] rowSepStatus = collectRowSeparatorStatus();
        boolean[] colSepStatus = collectColSeparatorStatus();

        // eval reapplies these statuses, rebuilds the grid, reassigns atoms and scores it.
        double score = eval(rowSepStatus, colSepStatus);
        
        Solution[] solutions = new Solution[1];
        solutions[0] = new Solution( score, rowSepStatus, colSepStatus);

        return solutions;
    }

    
    /** Recompute row/col size from m_atom_dlist, i.e., atom-row/col assignments) */
    public void computeRowColParametersGivenAtomAssignments(){        
    	// Moves each shared boundary between neighbouring rows and columns to the midpoint of
    	// their atoms' extents, writing the same value to one box's lower edge and the next box's
    	// upper edge; outer table edges stay. Every atom must carry indices, and both neighbours
    	// need atoms.
    	int nNumOfRows = m_rows.size();
    	int nNumOfCols = m_cols.size();
    	
    	// Compute rows size
    	double dRowBotY = 0;
    	for (int r = 0; r < nNumOfRows - 1; r++ ){
    		// Rows are taken by list position here but by stored index inside
    		// computeSeperatorOf2Rows; both agree after the init and construct methods.
    		dRowBotY = computeSeperatorOf2Rows(r, r + 1);
    		RowDescriptor arow = (RowDescriptor)m_rows.at(r);
    		arow.getBBox().setBoundingBoxLowerRightY((float)dRowBotY);
    		arow = (RowDescriptor)m_rows.at(r + 1);
    		arow.getBBox().setBoundingBoxUpperLeftY((float)dRowBotY);
    	}
    	
    	// Compute cols size
    	double dColRitX = 0;
    	for (int c = 0; c < nNumOfCols - 1; c++ ){
    		dColRitX = computeSeperatorOf2Cols(c, c + 1);
    		ColDescriptor acol = (ColDescriptor)m_cols.at(c);
    		acol.getBBox().setBoundingBoxLowerRightX((float)dColRitX);
    		acol = (ColDescriptor)m_cols.at(c + 1);
    		acol.getBBox().setBoundingBoxUpperLeftX((float)dColRitX);
    	}
    }
    
    /** Compute the distance between each atom and each row and assign atom to its 
     * closest row or col */
    public boolean assignAtomsToRowsAndColsByRCParams(){
    	// An atom with neither index set gets a full search over all rows and columns; any other
    	// atom is compared only with its current row or column and those on either side, e.g. row
    	// 3 of 6 checks rows 2, 3 and 4. A move needs a strictly smaller distance than the one
    	// stored on the atom. Returns true if any atom changed row or column.
    	boolean bAtomIdxChanged = false;
    	int nNumMaxCol = this.getNumOfCols();
    	int nNumMaxRow = this.getNumOfRows();
    	
    	Enumeration iterator = m_atom_dlist.elements();
    	while ( iterator.hasMoreElements() ) {
    		Atom atom = (Atom)iterator.nextElement();
    		int nRowIdx = atom.m_rowIdx;
    		int nColIdx = atom.m_colIdx;
    		int nPreRowIdx = nRowIdx;
    	  	int nPreColIdx = nColIdx;
 	    	
    		if (nRowIdx < 0 && nColIdx < 0){
    			
    			// First, Compute and set nearest row idx
    			atom.m_dist2RowAxis = + 10000000;
    			// The 10,000,000 start exceeds the 1,000,000 charged for crossing a line, so a row
    			// behind a ruling line is still chosen when it is the only reachable one.
    			for (int r = 0; r < nNumMaxRow; r++ ){
    				double dDist = computeVerticalDistanceFromAnAtomToARow(
    						atom, getRowAt(r));
    				if (dDist < atom.m_dist2RowAxis ){
    					atom.m_rowIdx = r;
    					atom.m_dist2RowAxis = dDist;
    				}    				
    			}
    			
    			// Second, Compute and set nearest col idx
    			atom.m_dist2ColAxis = +10000000;
    			for (int c = 0; c < nNumMaxCol; c++ ){
    				double dDist = computeHorizontalDistanceFromAnAtomToACol(
    						atom, getColAt(c));
    				if (dDist < atom.m_dist2ColAxis ){
    					atom.m_colIdx = c;
    					atom.m_dist2ColAxis = dDist;
    				}    				
    			}
    		}
    		else{
    			// Only the neighboring rows are checked
    			for (int r = Math.max(0, nRowIdx - 1); 
    					 r <= Math.min(nNumMaxRow - 1, nRowIdx + 1); r++ ){
    				double dDist = computeVerticalDistanceFromAnAtomToARow(
    						atom, getRowAt(r));
    				// Compared with the distance stored on an earlier pass, so a neighbour wins
    				// only if it beats that stored value.
    				if (dDist < atom.m_dist2RowAxis ){
    					atom.m_rowIdx = r;
    					atom.m_dist2RowAxis = dDist;
    				}    				
    			}
    			
    			// Second, Compute and set nearest col idx
    			for (int c = Math.max(0, nColIdx - 1); 
    					 c <= Math.min(nNumMaxCol - 1, nColIdx + 1); c++ ){
    				double dDist = computeHorizontalDistanceFromAnAtomToACol(
    						atom, getColAt(c));
    				if (dDist < atom.m_dist2ColAxis ){
    					atom.m_colIdx = c;
    					atom.m_dist2ColAxis = dDist;
    				}    				
    			}
    		}
    		

 			// Rebuild the atom list in related row
    		if (nPreRowIdx != atom.m_rowIdx) {
    			// Keeps row atom lists in step with the index: the atom leaves its old row when it
    			// had one and joins the new row, which must not already hold it.
    			bAtomIdxChanged = true;
    			if (nPreRowIdx >= 0) {
    				getRowAt(nPreRowIdx).removeAtom(atom);
    			}
        		if (getRowAt(atom.m_rowIdx).getAtomList().contains(atom) == true){
        			throw new IllegalStateException ("The atom has been assigned to this row!");
        		}
        		getRowAt(atom.m_rowIdx).addAtom(atom);
    		}
    		
    		if (nPreColIdx != atom.m_colIdx) {
    			// Same bookkeeping for columns, with the same duplicate check before adding.
    			bAtomIdxChanged =true;
    			if (nPreColIdx >= 0) {
    				getColAt(nPreColIdx).removeAtom(atom);
    			}
        		if (getColAt(atom.m_colIdx).getAtomList().contains(atom) == true){
        			throw new IllegalStateException ("The atom has been assigned to this column!");
        		}    			
        		getColAt(atom.m_colIdx).addAtom(atom);
    		}
    	}
    	
    	return bAtomIdxChanged;
    }
    
    
    public void assignAtomsByRowColParams() {
    	// Construct cells 
    	int nNumMaxCol = this.getNumOfCols();
    	int nNumMaxRow = this.getNumOfRows();
    	m_cells = new DList();
    	for (int i = 0; i < nNumMaxRow; i ++ ) {
    		RowDescriptor arow = (RowDescriptor)m_rows.at(i);
    		for (int j = 0; j < nNumMaxCol; j ++){
    			ColDescriptor acol = (ColDescriptor)m_cols.at(j);
    			CellDescriptor acell = new CellDescriptor(arow, acol);
    			m_cells.add(acell);
    			arow.m_cells.add(acell);
    			acol.m_cells.add(acell);
    		}    			
    	}

    	// Clear atom list in rows and cols;
    	for (int i = 0; i < nNumMaxRow; i ++){
    		RowDescriptor arow = (RowDescriptor)m_rows.at(i);    		
    		arow.clearAtomList();
    	}
    	for (int j = 0; j < nNumMaxCol; j++){
			ColDescriptor acol = (ColDescriptor)m_cols.at(j);
    		acol.clearAtomList();
    	}
    	
    	// Re-assign atoms to row/col/cells
    	Enumeration iterator = m_atom_dlist.elements();
        while ( iterator.hasMoreElements() ) {
            // The cell index is row times column count plus column: with 3 columns, row 1 and
            // column 2 give cell 5, matching the row-major order built above.
            Atom atom = (Atom) iterator.nextElement();
            // Which row
            for (int r = 0; r < nNumMaxRow; r++) {      
                if (atom.getLoc().getYf() > getRowAt(r).getTopY()
                    && atom.getLoc().getYf() <= getRowAt(r).getBottomY()) {
                    atom.m_rowIdx = r;
                    getRowAt(r).addAtom(atom);
                    break;
                }
            }
            // Which col
            for (int c = 0; c < nNumMaxCol; c++) {      
                if (atom.getLoc().getXf() > getColAt(c).getLeftX()
                        && atom.getLoc().getXf() <= getColAt(c).getRightX()) {
                    atom.m_colIdx = c;
                    getColAt(c).addAtom(atom);
                    break;
                 }
            }
            // Which cell
            int cellIdx = atom.m_rowIdx * nNumMaxCol + atom.m_colIdx;
            ((CellDescriptor)m_cells.at(cellIdx)).addAtom(atom);
        }
    }


    /** The score is computed by row/col information and atom neighbor information.
     * score = average(score of each cell) * m_cellScoreWeight + 
     * average(score of each row) * penalty(number of rows) * m_rowScoreWeight +
     * average(score of each col) * penalty(number of cols) * m_colScoreWeight.
     */
   public double computeTableParsingScore() {
        // Each part is an average over cells, rows or columns; row and column averages are then
        // damped by exp(-penalty × count), so a penalty of 0.1 with 5 rows multiplies the row
        // average by about 0.61. Needs m_cells from assignAtomsByRowColParams and the atom graph
        // from preprocessing.
        m_tableParsingScore = 0;
      
        // First, compute the cell score
        int nNumCells = m_cells.size();
        double cellScore = 0;
        for (int i =0; i < nNumCells; i++){
        	CellDescriptor acell = (CellDescriptor)m_cells.at(i);
        	double tmp = acell.computeScore(m_atom_graph);
        	cellScore += tmp;
        }
        cellScore = cellScore / (double)nNumCells;
        
       // Second, compute row score
        double rowScore = 0;
        int nNumRow = m_rows.size();
        for(int i = 0; i < nNumRow; i ++){
        	RowDescriptor arow = (RowDescriptor)m_rows.at(i);
        	// Rows are scored with true and columns below with false, each against the shared atom
        	// graph.
        	double tmp = arow.computeScore(true, m_atom_graph);
        	rowScore += tmp;
        }
        rowScore = rowScore / (double)nNumRow;
        rowScore = rowScore * Math.exp( -Parameters.m_penaltyOfNumOfRows * nNumRow);
        
        // Third, compute col score
        int nNumCol = m_cols.size();
        double colScore = 0;
        for(int i = 0; i < nNumCol; i ++){
        	ColDescriptor acol = (ColDescriptor)m_cols.at(i);
        	double tmp = acol.computeScore(false, m_atom_graph);
        	colScore += tmp;
        }  
        colScore = colScore / (double)nNumCol;
        colScore = colScore * Math.exp( -Parameters.m_penaltyOfNumOfCol * nNumCol);

        m_tableParsingScore = cellScore * Parameters.m_cellScoreWeight
                + rowScore * Parameters.m_rowScoreWeight
                + colScore * Parameters.m_colScoreWeight;
        
        return m_tableParsingScore;
    }

    /** Evaluate the current row/col structure by computing the score */
    public double eval(boolean[] rowSepStatus, boolean[] colSepStatus) {
    	// Set status to each separator
    	int nNumRow = rowSepStatus.length;
    	// Array lengths must match the candidate lists, and statuses are applied by position. The
    	// new statuses, rows, columns, cells and atom assignments stay in place afterwards, so the
    	// structure reflects the last vector evaluated.
    	int nNumCol = colSepStatus.length;
    	if ((nNumRow != m_row_separators.size()) || (nNumCol != m_col_separators.size())) {
    		throw new IllegalStateException ("The given row/col status do not match the " +
    				"table structure!");
    	}
    	
    	for (int i = 0; i < nNumRow; i++) {
    		((RowColSeparator)m_row_separators.at(i)).setStatus(rowSepStatus[i]);
    	}
    	for (int i = 0; i < nNumCol; i++) {
    		((RowColSeparator)m_col_separators.at(i)).setStatus(colSepStatus[i]);
    	}
    	
    	// Construct rows/cols and then assign atoms
    	constructRowsBySeparators(m_row_separators);
    	constructColsBySeparators(m_col_separators);
        assignAtomsByRowColParams();
        double score = computeTableParsingScore();
        return score;
    }
    
    
    /** collect separators from descriptor structure */
    public static DList collectSeparatorBBoxes(DList listSeps){
    	// Boxes are collected in separator order, one per separator.
    	DList sepbboxes = new DList();
    	Enumeration iterSep = listSeps.elements();
    	while (iterSep.hasMoreElements()){
    		BoundingBox bbox = ((Separator)(iterSep.nextElement())).getBBox();
    		sepbboxes.add(bbox);
    	}
    	return sepbboxes;
    }


	/** Clone the current structure */
	@Override
	public TableGridStructure clone() {
		// Copies only the instance state through the Utils clone helpers; the static image, atoms,
		// profiles, separators and graph stay shared with the original.
		TableGridStructure aclone = new TableGridStructure();

		aclone.m_tableParsingScore = m_tableParsingScore;
		aclone.m_rows = Utils.cloneBasicRCDescriptorDList(this.m_rows);
		aclone.m_cols = Utils.cloneBasicRCDescriptorDList(this.m_cols);
		aclone.m_cells = Utils.cloneCellDescriptorDList(this.m_cells);
		
		aclone.m_row_separators = Utils.cloneRowColSeparatorDList(this.m_row_separators);		
		aclone.m_col_separators = Utils.cloneRowColSeparatorDList(this.m_col_separators);
 		
		return aclone;
	}
	
	
    public boolean isRowColSeparatorStateEqual2(boolean[] rowSepStatus, boolean[] colSepStatus) {
    	// Throws rather than returning false when an array length differs from its candidate list;
    	// otherwise true only when every status matches by position.
    	int nNumRow = rowSepStatus.length;
    	int nNumCol = colSepStatus.length;
    	if ((nNumRow != m_row_separators.size()) || (nNumCol != m_col_separators.size())) {
    		throw new IllegalStateException ("The given row/col status do not match the " +
    				"table structure!");
    	}
    	
    	for (int i = 0; i < nNumRow; i++) {
    		if (((RowColSeparator)m_row_separators.at(i)).getStatus() != rowSepStatus[i]) {
    			return false;
    		}    		
    	}
    	
    	for (int i = 0; i < nNumCol; i++) {
    		if (((RowColSeparator)m_col_separators.at(i)).getStatus() != colSepStatus[i]) {
    			return false;
    		}    		
    	}
    	
    	return true;
    }

	
	public boolean[] collectRowSeparatorStatus() {
		// Status order follows m_row_separators, so the array can go back into eval or
		// isRowColSeparatorStateEqual2 unchanged.
		int nNumSep = m_row_separators.size();
		boolean[] status = new boolean[nNumSep];
		for (int i = 0; i < nNumSep; i++) {
			status[i] = ((RowColSeparator)m_row_separators.at(i)).getStatus();
		}		
		return status;
	}
	
	public boolean[] collectColSeparatorStatus() {
		// Column statuses in m_col_separators order, usable the same way as the row array.
		int nNumSep = m_col_separators.size();
		boolean[] status  = new boolean[nNumSep];
		for (int i = 0; i < nNumSep; i++) {
			status[i] = ((RowColSeparator)m_col_separators.at(i)).getStatus();
		}		
		return status;
	}
	
	/** Fill the given status arrays: only line separators are switched on */
	public void setFixedRowColSeparatorStatus(boolean[] rowSepStatus, boolean[] colSepStatus){
		// Writes into the caller's arrays, which must be at least as long as the candidate lists;
		// line candidates become true and whitespace ones false, while the separators themselves
		// keep their current status.
		int nNumSeps = m_row_separators.size();
		for (int i = 0; i < nNumSeps; i++){
			RowColSeparator asep = (RowColSeparator)m_row_separators.at(i);
			if (asep.m_eType == Separator.SEPARATORTYPE.LINE) {
				rowSepStatus[i] = true;
			} else {
				rowSepStatus[i] = false;
			}
		}
		
		nNumSeps = m_col_separators.size();
		for (int i = 0; i < nNumSeps; i++){
			RowColSeparator asep = (RowColSeparator)m_col_separators.at(i);
			if (asep.m_eType == Separator.SEPARATORTYPE.LINE) {
				colSepStatus[i] = true;
			} else {
				colSepStatus[i] = false;
			}
		}
	}
}
