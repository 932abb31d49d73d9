package com.cymelia.parc.pda.tokens;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.algorithms.Sorting;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.IBoundingBox;
import com.cymelia.parc.pda.util.Util;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * serialVersionUID must stay fixed to read stored instances.
 */
public class Separator extends RufConcreteObject{
    private static final long serialVersionUID = 5720722498746806360L;
    
    //For each separator, record the separators horizontally overlapping it
    //that are not blocked by a taller separator in between.
    public static void findPairsInSeparators(DList separators){
	// Sorts the caller's list in place. The last separator gets no partners of its own but can
	// still be one.
	Sorting.sort(separators, new RufConcreteObject.HorizontalColumnComparator(0.5));
	
	for(int i = 0; i < separators.size() - 1; i++){
	    Separator s = (Separator)separators.at(i);
	    BoundingBox bb = ((IBoundingBox)separators.at(i)).getBoundingBox();
	    
	    for(int j = i; j < separators.size(); j++){
		BoundingBox bb2 = ((IBoundingBox)separators.at(j)).getBoundingBox();
		if(BoundingBox.figureHorizOverlapProportion(bb, bb2) > 0){
		    BoundingBox bb_merged = BoundingBox.unionBoundingBoxesWithVerticalOverlappedPortion(bb, bb2);
		    
		    
		    boolean blocked = false;
		    // Starts at q = i, so s itself can count as a blocker when it is at least as tall as
		    // the merged box.
		    for(int q = i; q < j; q++){
			BoundingBox bb3 = ((IBoundingBox)separators.at(q)).getBoundingBox();
			if((BoundingBox.intersectBoundingBoxes(bb_merged, bb3) != null) &&
			   (bb3.getHeight() >= bb_merged.getHeight())){
			
			    blocked = true;
			    break;
			}
		    }
		    if(!blocked){
			 s.m_paired_separators.add((Separator)separators.at(j));
		    }
		    
		}
	    }
	}
    }

    //1. given the separators, get their mean horizontal vertical regions to get some thing like following
	//SeperatorRegion Seperator1 | Seperator2
	//TextColumn1                | TextColumn2
    //2. find the supported TextLines of each column region.
    List<Separator> m_paired_separators = new ArrayList<Separator>();
    
    /**
     * Needs m_paired_separators filled by findPairsInSeparators; otherwise no columns result. Also
     * re-sorts the caller's list.
     */
    public static DList findTextColumnsInBetweenSeparatorPairs(DList separators, DList tls){
	Sorting.sort(separators, new RufConcreteObject.HorizontalObjComparator());
	
	DList tcs = new DList();
	for(int i = 0; i < separators.size(); i++){
	    DList tcs_start_from_one_separator = new DList();
	    Separator s = (Separator)(separators.at(i));
	    List<Separator> paired_separators = s.m_paired_separators;
	    BoundingBox unionbb;
	    //	for i, s = separator.elementAt(i);
	    //     for j, sp = paired separators
	    //        - get union bbox, in region, bb
	    //        - in region. test the TLs are not completely inside anyother seperator bb.
	    //          this can be done by only check those belong to the s's paired seperators.
	    //        - if the region(bb) is not null, add as a new region.
	    for(Separator sp: paired_separators){
		unionbb = BoundingBox.unionBoundingBoxesWithHorizontalOverlappedPortion(s.getBoundingBox(), sp.getBoundingBox());
		if(unionbb == null){
		    continue;
		}
		
		// Cuts away any part of the union that another partner of s covers, so a column never
		// spans a separator in between.
		DList splitedbbs = new DList();
		splitedbbs.add(unionbb);
		for(Separator othersp: paired_separators){
		    if(othersp.equals(sp) || othersp.equals(s))
			continue;
		    splitedbbs = BoundingBox.splitBoundingBoxesToRemoveHorizontalOverLapping(splitedbbs, othersp.getBoundingBox());
		}
		
		
		//for each bbox, find contained TLs
		TextColumn tc = new TextColumn();
		DList tctls = new DList();
		for(int k = 0; k < splitedbbs.size(); k++){
		    unionbb = (BoundingBox)splitedbbs.at(k);
		    for(int j = 0; j < tls.size(); j++){
			TextLine tl = (TextLine)tls.at(j);
			BoundingBox tlbb = tl.getBoundingBox();
			// A line counts only when it lies wholly inside one split box; straddling lines are
			// left out.
			if(tlbb.isInside(unionbb)){
			    tctls.add(tl);
			}
		    }

		}
		
		// A column with no text lines is dropped.
		if(tctls.size() > 0){
		    tc.addSupportTextLines(tctls);
		    
		    
		    tcs_start_from_one_separator.add(tc);
		}
		
	    }
	    
	    
	    Sorting.sort(tcs_start_from_one_separator, new RufConcreteObject.HorizontalObjComparator());
	    //remove the contained TCs regions
	    for(int  k =0; k < tcs_start_from_one_separator.size(); k++){
		TextColumn tc = (TextColumn)tcs_start_from_one_separator.at(k);
		for(int j = 0; j < tcs_start_from_one_separator.size(); j++){
		    if(j == k)
			continue;
		    TextColumn tc2 = (TextColumn)tcs_start_from_one_separator.at(j);
		    if(tc2.getBoundingBox().isInside(tc.getBoundingBox())){
			TextColumn.mergeTCs(tc, tc2);
			tcs_start_from_one_separator.remove(tc2);
			if(j < k)
			    k--;
			j--;
		    }
		}
	    }
	    
	    // Columns from all separators are collected, so one line can end up in columns of several
	    // separators.
	    tcs = Util.append(tcs, tcs_start_from_one_separator);
	}
	return tcs;
    }
    
    
    
    //1. merge all the potential seperators, i.e. white spaces.
    //2. fill the valid region(white space) in each column until they get larger textlines.
    //--------------------------------------------------------
    public static DList mergeSpacesIntoSpeparators(DList spaces, DList tls){
	DList separators = new DList();
	Sorting.sort(spaces, new RufConcreteObject.HorizontalColumnComparator(0.2));
	for(int i = 0; i < spaces.size(); i++){
	    BoundingBox bb = (BoundingBox)spaces.at(i);
	    
	    boolean used = false;
	    for(int k = 0 ; k < separators.size(); k++){
		Separator sp = (Separator)separators.at(k);
		// A space touching an existing separator was already absorbed when that separator grew, so
		// it is skipped.
		if(BoundingBox.intersectBoundingBoxes(bb, sp.getBoundingBox()) != null){
			used = true;
			break;
		    }
	    }
	    if(used){
		continue;
	    }
	    
	    BoundingBox bbnew = bb;
	    bb.view(0, Color.blue);
	    for(int j = 0 ; j < spaces.size(); j++){
		BoundingBox bb2 = (BoundingBox)spaces.at(j);
		// Grows the separator by every space overlapping it vertically by more than 0.1, including
		// the space itself.
		if(BoundingBox.figureVertOverlapProportion(bbnew, bb2) > 0.1){
		    bbnew = BoundingBox.unionBoundingBoxesWithVerticalOverlappedPortion(bb2, bbnew);
		    bbnew.view(0, Color.blue);
		}	
	    }
	    
	    
	    Separator sp = new Separator();
	    if(bbnew.bboxIsValid()){
		// Narrows by one unit per side, e.g. X 100..120 becomes 101..119. An invalid grown box
		// falls back to the original space.
		sp.setBoundingBox(new BoundingBox(bbnew.getUL_X()  + 1 , bbnew.getUL_Y(),
						  bbnew.getLR_X() - 1, bbnew.getLR_Y()));
	    }else{
		sp.setBoundingBox(bb);
	    }
	    
	    sp.getBoundingBox().view(0, Color.red);
	    separators.add(sp);
	}

	
	BoundingBox bb = BoundingBox.findLeftMostBB(tls);
	float leftx = bb.getUL_X();
	bb = BoundingBox.findRightMostBB(tls);
	float rightx = bb.getLR_X();

	//find top and bottom of the document.
	Sorting.sort(tls, new RufConcreteObject.HorizontalObjComparator());	
	// topy and bottomy come from the first and last line after this sort.
	float topy = ((IBoundingBox) tls.at(0)).getBoundingBoxUpperLeftY();
	float bottomy = ((IBoundingBox) tls.at(tls.size()-1)).getBoundingBoxLowerRightY();
	
	//For each seperator, find valid region above and below.
	for(Enumeration it_sep = separators.elements(); it_sep.hasMoreElements();){
	    Separator sp = (Separator)it_sep.nextElement();
	    bb = sp.getBoundingBox();
	    
	    Enumeration it = tls.elements();
	    DList overlapped_tls_above = new DList();
	    DList overlapped_tls_below = new DList();
	    while(it.hasMoreElements()){
		RufConcreteObject tl = (RufConcreteObject)it.nextElement();
		
		BoundingBox tlbb = tl.getBoundingBox();
		//line covers the whole seperator.
		if(BoundingBox.figureVertOverlapProportion(tlbb, bb) == 1){
		    // A line at least as wide as the separator bounds it and does not shrink it.
		    if(tlbb.getWidth() >= bb.getWidth()){
			if(tlbb.getLR_Y() <= bb.getUL_Y()){
			    overlapped_tls_above.add(tl);
			}
			if(tlbb.getUL_Y() >= bb.getLR_Y()){
			    overlapped_tls_below.add(tl);
			}
			
			continue;
		    }
		    
		    //shrink the separator to remove the overlap with the line.
		    BoundingBox bbnew = BoundingBox.removeVerticalOverLapping(bb, tlbb);
		    if(bbnew.bboxIsValid()){
			sp.setBoundingBox(bbnew);
			bb = bbnew;
			bb.view(0, Color.darkGray);
		    }else{
			if(tlbb.getLR_Y() <= bb.getUL_Y()){
			    overlapped_tls_above.add(tl);
			}
			if(tlbb.getUL_Y() >= bb.getLR_Y()){
			    overlapped_tls_below.add(tl);
			}
		    }	
		}
	    }
	    
	    float ulx = bb.getUL_X();
	    float uly = topy;
	    float lrx = bb.getLR_X();
	    float lry = bottomy;
	    if(overlapped_tls_above.size() > 0){
		// Relies on tls order: the last line above and the first line below set the vertical
		// extent; otherwise it spans topy to bottomy.
		uly = ((IBoundingBox)overlapped_tls_above.at(overlapped_tls_above.size()-1)).getBoundingBoxLowerRightY();   
	    }
	    
	    if(overlapped_tls_below.size() > 0){
		lry = ((IBoundingBox)overlapped_tls_below.at(0)).getBoundingBoxUpperLeftY();
	    }
	    // Changes the box in place, so any holder of this box object sees the new values.
	    bb.setValues(ulx, uly, lrx, lry);
	    sp.setBoundingBox(bb);
	    bb.view(0, Color.yellow);
	}
	
	//-----------------document boundary where there are separators. 
	if(leftx <= 3){
	    System.out.println("Error! there should be white space arround the page !");
	}
	Separator sp = new Separator();
	// Border separators: left is two units wide (leftx 50 gives 47..49), right is four (rightx 200
	// gives 201..205).
	sp.setBoundingBox(new BoundingBox(leftx - 3f, topy, leftx-1f, bottomy));
	separators.add(sp);
	
	sp = new Separator();
	sp.setBoundingBox(new BoundingBox(rightx + 1f, topy, rightx + 5f, bottomy));
	separators.add(sp);
	
	return separators;
    }

    

	
}
