/*
 * Wraps a 2-D point as the leaf of the clustering lattice: it answers the cluster queries with
 * fixed leaf values and keeps two lists of the clusters or groups it supports, and promoting an
 * entry moves it from the hypothesis list to the accepted list. A static helper numbers a list of
 * points by their position (the gindex) and returns the array that maps each number back to its
 * point; CurvilinearCluster uses that number as the slot in its boolean support arrays. Another
 * helper rewrites the numbers from the array. A third turns points, token locations and bounding
 * boxes into new points at their locations or centers.
 */
package com.cymelia.parc.pda.clustering;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.IBoundingBox;
import com.cymelia.parc.pda.geometry.IPoint;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.relations.SupportL;
import com.cymelia.parc.pda.tokens.Group;
import com.cymelia.parc.pda.tokens.ITokenLoc;
import com.cymelia.parc.pda.tokens.s;

import java.util.Enumeration;

public class ClusterablePoint 
extends Point implements ISimpleCluster, ILatticeCluster, IClusterablePoint {
    
    /**
     * Every constructor creates both support lists, because the add, remove and promote methods
     * use them without checking for null.
     */
    public ClusterablePoint() {
        super();
        m_supported_hypotheses = new DList();
        m_supported_accepteds = new DList();
    }
    
    public ClusterablePoint(float fx, float fy) {
        super(fx, fy);
        m_supported_hypotheses = new DList();
        m_supported_accepteds = new DList();
    }
    
    public ClusterablePoint(int ix, int iy) {
        super(ix, iy);
        m_supported_hypotheses = new DList();
        m_supported_accepteds = new DList();
    }
    
    public ClusterablePoint(Point a_point) {
        super(a_point);
        m_supported_hypotheses = new DList();
        m_supported_accepteds = new DList();
    }
    
    /**
     * These are leaf answers: the score is a fixed constant, the support size is 1, and the atom
     * lists are null, so code that walks support atoms meets nothing below a point.
     */
    public double getScore () {return 10000000.0;} 
    
    public int getSupportSize () {return 1;}
    
    public DList getSupportAtoms () {return null;}
    public DList getSortedSupportAtoms () {return null;}
    
    public SupportL getSupportAtomsSupportL() {return null;}
    
//    this doesn't really make sense at this level
    public Enumeration elements () {return null;}
    
    ISimpleCluster m_parent_cluster = null;
    public ISimpleCluster getParent () {return m_parent_cluster;}
    public void setParent(ISimpleCluster parent_cluster) {m_parent_cluster = parent_cluster;}
    
    public ISimpleCluster getChild1() {return null;}
    public ISimpleCluster getChild2() {return null;}
    
    public boolean leafLevel_p() {return true;}
    
//    trivial in this case
    public void setTopLevelSupportedCluster(ISimpleCluster isc) {}
    public ISimpleCluster getTopLevelSupportedCluster () {return null;}
    
//    this doesn't really have a specific meaning, since a point can't be a "hypothesis"
    public float getNodeStability () {return 1000000f;}
    
    DList m_supported_hypotheses;
    
    /**
     * Replaces the list rather than emptying it, so a list fetched earlier from
     * getSupportedHypotheses keeps its old entries; the fresh list is returned.
     */
    public DList clearSupportedHypotheses () {m_supported_hypotheses = new DList(); return m_supported_hypotheses;}
    
    public void addSupportedHypothesis(ISimpleCluster ic) {m_supported_hypotheses.add(ic);}
    
    public void removeSupportedHypothesis(ISimpleCluster ic) {m_supported_hypotheses.remove(ic);}
    
    public DList getSupportedHypotheses() {return m_supported_hypotheses;}
    
    DList m_supported_accepteds;

    public DList getSupportedAccepteds() {return m_supported_accepteds;}
    
    /**
     * The ISimpleCluster, ILatticeCluster and Group overloads all write to the same hypothesis
     * list; Java picks among them by the static type of the argument.
     */
    public void addSupportedHypothesis(ILatticeCluster ic) {m_supported_hypotheses.add(ic);}
    
    public void removeSupportedHypothesis(ILatticeCluster ic) {m_supported_hypotheses.remove(ic);}
    
    /**
     * Accepting a cluster means taking it out of the hypotheses and adding it to the accepteds
     * list.
     */
    public void promoteSupported(ILatticeCluster ic) {
        m_supported_hypotheses.remove(ic); m_supported_accepteds.add(ic);
    }
    
    public boolean[] getSupportArray () {return null;}
    
    public boolean subsumedBy (ILatticeCluster ic) {return false;}
    
    public void addSupportedHypothesis(Group global_group) {
        m_supported_hypotheses.add(global_group);
    }
    
    public void removeSupportedHypothesis(Group global_group) {
        m_supported_hypotheses.remove(global_group);
    }
    
    public void promoteSupported(Group global_group) {
        m_supported_hypotheses.remove(global_group); m_supported_accepteds.add(global_group);
    }
    
    /**
     * Position of this object in the array built by gindexClusterablePoints; CurvilinearCluster
     * reads it as the slot to set in a support array.
     */
    int m_gindex;
    public int getGindex () {return m_gindex;}
    public void setGindex(int gindex) {m_gindex = gindex;}
    
//    put indices in the clusterable points and build a table mapping the indices
//    onto the objects
    public static ILatticeCluster[] 
    gindexClusterablePoints(DList cp_list) {  //  NB have to preserve order to make this map work
        // Example: the list [a, b, c] gives the array {a, b, c} with gindices 0, 1 and 2, so
        // array[p.getGindex()] is p for every element, as long as nothing renumbers them.
        int index = 0;
        ILatticeCluster this_object;
        ILatticeCluster gindex_array[] = new ILatticeCluster[cp_list.size()];
        for (Enumeration iterator=cp_list.elements(); iterator.hasMoreElements();) {
            this_object = (ILatticeCluster)iterator.nextElement();
            gindex_array[index] = this_object;
            this_object.setGindex(index);
            ++index;
        }
        return gindex_array;
    }
    
//    bookkeeping after a clustering experiment
    public static void restoreGindices(ILatticeCluster[] gindex_array) {
        // Sets gindex i on array[i] again, so the index-to-object map holds once more after
        // indices were changed elsewhere.
        int length = gindex_array.length;
        ILatticeCluster this_object;
        for (int i=0; i<length; ++i) {
            this_object = gindex_array[i];
            this_object.setGindex(i);
        }
    }
      
//    debugging display
    public Object show(long perspective_choice, long mode) { // perspective unused at the moment
        // Draws a circle of radius 4 at the stored coordinates; unShow erases it with the same
        // center and radius.
        s.viewCircle(m_f_x, m_f_y, 4.0f, mode);
        return this;
    }
    
//    unshow -- don't recompute loc, just know it was fixed at creation
    public Object unShow(long perspective_choice) {
        s.unViewCircle(m_f_x, m_f_y, 4.0f);
        return this;
    }
    
    
//    make ClusterablePoints out of the center points of those objects that have
//    access to locs
    public static DList objectsLocsToClusterablePoints(DList object_list) {
        // Checks IPoint first, then ITokenLoc, then IBoundingBox. An object matching several uses
        // the first match, and an object matching none is skipped, so the result can be shorter
        // than the input.
        DList cp_list = new DList();
        Object object;
        ITokenLoc itoken_loc; IPoint ipoint; IBoundingBox ibbox;
        ClusterablePoint cp;
        Enumeration iterator = object_list.elements();
        while (iterator.hasMoreElements()) {
            object = iterator.nextElement();
            if (object instanceof IPoint) {
                ipoint = (IPoint)object;
                cp = new ClusterablePoint(ipoint.getXf(), ipoint.getYf());
                cp_list.add(cp);
            }
            else if (object instanceof ITokenLoc) {
                itoken_loc = (ITokenLoc)object;
                cp = new ClusterablePoint(itoken_loc.getXLoc(), itoken_loc.getYLoc());
                cp_list.add(cp);
            }
            else if (object instanceof IBoundingBox) {
                ibbox = (IBoundingBox)object;
                // The bounding-box center is the midpoint of its corners: corners (0,0) and (10,4)
                // give the point (5,2).
                cp = new ClusterablePoint((ibbox.getBoundingBoxUpperLeftX() + 
                                           ibbox.getBoundingBoxLowerRightX()) / 2f,
                                          (ibbox.getBoundingBoxUpperLeftY() + 
                                           ibbox.getBoundingBoxLowerRightY()) / 2f);
                cp_list.add(cp);
            }
        }
        return cp_list;
    }
    
}
