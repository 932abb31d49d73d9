/*
 * Groups atoms into one text line, keeps them ordered left to right with a union bounding box, and
 * scores how well they fit a table alignment type. Every constructor that takes atoms, and
 * setAtoms, computes the box first and then reorders the atoms by x. The four-argument constructor
 * also scores at once. computeAlignmentScore combines the vertical spread of atom y positions with
 * clustered horizontal gaps and caches the result in m_score, so the alignment type must be set
 * before it is called.
 */
package com.cymelia.parc.pda.applications.tableparsing_old;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.BoundingBox;

import java.util.ArrayList;
import java.util.Enumeration;

public class Textline {
	public DList m_atoms;
	public BoundingBox m_bbox;
	public int m_colIdx;
	public int m_rowIdx;
	// alignment scores
	private double m_avgY;
	/**
	 * Mean and population standard deviation of atom y positions, filled by
	 * computeAtomVerticalAlignment on each scoring.
	 */
	private double m_stdY;
	private double[] m_horizontalGaps;
	/**
	 * Cached average atom size, recomputed when null or zero; index 0 is compared with horizontal
	 * gaps and index 1 with vertical spread.
	 */
	public double[] m_avgAtomSize;
	public TableGridStructure.AlignmentType m_tlAlignmentType;
	public double m_score;
	
	/**
	 * Leaves m_atoms and m_bbox null; clone fills them in afterwards.
	 */
	public Textline() {
		m_colIdx = -1;
		m_rowIdx = -1;
		m_tlAlignmentType = null;
	}
	
	public Textline(DList atoms) {
		m_colIdx = -1;
		m_rowIdx = -1;
		m_tlAlignmentType = null;
		m_atoms = atoms;
		computeBBox();
		sortAtomsFromLeft2Right();
	}
	
	public Textline(DList atoms, int rowIdx, int colIdx) {
		m_colIdx = colIdx;
		m_rowIdx = rowIdx;
		m_tlAlignmentType = null;
		m_atoms = atoms;
		computeBBox();
		sortAtomsFromLeft2Right();
	}
	
	public Textline(DList atoms, int rowIdx, int colIdx, TableGridStructure.AlignmentType at) {
		m_colIdx = colIdx;
		m_rowIdx = rowIdx;
		m_atoms = atoms;
		m_tlAlignmentType = at;
		computeBBox();
		sortAtomsFromLeft2Right();
		computeAlignmentScore();
	}
	
	public DList getAtoms() {
		return m_atoms;
	}
	
	public void setAtoms(DList atoms) {
		m_atoms = atoms;
		computeBBox();
		sortAtomsFromLeft2Right();
	}
	
	public BoundingBox getBBox() {
		return m_bbox;
	}
	
	public void setBBox(BoundingBox bbox) {
		m_bbox = bbox;
	}
	
	public BoundingBox computeBBox() {
		// A union box does not depend on atom order, so computing it before sorting gives the same
		// result.
		m_bbox = BoundingBox.unionObjectsBoundingBoxes(Utils.getAtomsBBoxes(m_atoms));
		return m_bbox;
	}
	
	public void setAlignmentType(TableGridStructure.AlignmentType at) {
		m_tlAlignmentType = at;
	}
	
	public double getScore() {
		return m_score;
	}
	
	private void computeAverageAtomSize() {
		m_avgAtomSize = Utils.computeAverageAtomSize(m_atoms);
	}
	
	private void computeAtomVerticalAlignment() {
		m_avgY = 0.0;
		
		Enumeration iter = m_atoms.elements();
		while (iter.hasMoreElements())
			m_avgY += ((Atom)iter.nextElement()).m_atom_loc.getYf();
		// With no atoms this double division yields NaN, and so does the deviation below.
		m_avgY /= (double)(m_atoms.size());
		
		m_stdY = 0.0;
		iter = m_atoms.elements();
		while (iter.hasMoreElements()) {
			final Atom atom = (Atom)iter.nextElement();
			double y = atom.getLoc().getYf();
			m_stdY += (y - m_avgY) * (y - m_avgY);
		}
		m_stdY /= (double)(m_atoms.size());
		m_stdY = Math.sqrt(m_stdY);
	}
	
	/**
	 * Fills m_horizontalGaps with one representative per gap cluster, largest first. With fewer
	 * than two atoms there are no gaps and m_horizontalGaps is null.
	 */
	private void computeAtomHorizontalGaps() {
		int nNumAtom = m_atoms.size();
		if (nNumAtom < 2) {
			m_horizontalGaps = null;
			return;
		}
		
		double [] gaps = new double[nNumAtom - 1];
		for (int i = 0; i < nNumAtom - 1; i++) {
			// This relies on left-to-right order: it measures from the right edge of atom i to the
			// left edge of atom i+1, and abs turns overlaps into positive gaps.
			double x1 = ((Atom)m_atoms.at(i)).getBBox().getLR_X();
			double x2 = ((Atom)m_atoms.at(i+1)).getBBox().getUL_X();
			gaps[i] = Math.abs(x2 - x1);
		}
		
		if (nNumAtom == 2) {
			m_horizontalGaps = new double[1];
			m_horizontalGaps[0] = gaps[0];
			return;
		}
		
		QuickSort qs = new QuickSort(gaps);
		qs.sortAscending();
		
		// cluster gaps
		if (m_avgAtomSize == null || m_avgAtomSize[0] == 0.0)
			computeAverageAtomSize();
		double clusterThre = m_avgAtomSize[0] / 2.0;
		int nNumGaps = gaps.length;
		double pregap = gaps[nNumGaps-1];
		DList gapclusters = new DList();
		gapclusters.add(pregap);
		// Walks from the largest gap down and starts a new cluster only when a gap falls more than
		// clusterThre below the current cluster's first value. Example: atom width 10 gives
		// threshold 5, and gaps [2,3,12,14] give [14,3], largest first.
		for (int i = nNumGaps - 2; i >= 0; i--) {
			double curgap = gaps[i];
			if (pregap - curgap > clusterThre) {
				gapclusters.add(curgap);
				pregap = curgap;
			}
		}
		nNumGaps = gapclusters.size();
		m_horizontalGaps = new double[nNumGaps];
		for (int i = 0; i < nNumGaps; i++) {
			m_horizontalGaps[i] = ((Double)gapclusters.at(i)).doubleValue();
		}
	}
	
	// compute to what degree the Textline is aligned as tlAlignmentType
	public double computeAlignmentScore() {
		if (m_tlAlignmentType == null)
			throw new IllegalStateException("Without knowing alignment type, score cannot be computed!");
		
		computeAtomVerticalAlignment();
		computeAtomHorizontalGaps();
		
		if (m_avgAtomSize == null || m_avgAtomSize[0] == 0.0 || m_avgAtomSize[1] == 0.0) {
			m_avgAtomSize =  Utils.computeAverageAtomSize(m_atoms);
		}
		double thre1 = m_avgAtomSize[1] / 2.0;
		double score;
		// Three tiers: a spread under half the atom height scores 1, a spread up to a full height
		// decays exponentially, and anything larger scores 0.1. Theta makes the score equal
		// Parameters.m_atomVerticalAlignmentInTextline when the spread equals the height.
		if (m_stdY < thre1) {
			score = 1.0;
		} else if (m_stdY >= thre1 && m_stdY < m_avgAtomSize[1]) {
			double theta = -Math.log(Parameters.m_atomVerticalAlignmentInTextline) / m_avgAtomSize[1];
			score = Math.exp(-theta * m_stdY);
		} else {
			score = 0.1;
		}
		
		// A line with fewer than two atoms has no gaps, so only the vertical part counts.
		if (m_horizontalGaps == null) {			
			m_score = score;
			return score;
		}
		
		// horizontal gap part
		double thre3 = m_avgAtomSize[1] / 4.0;
		// gaps with one space
		if (m_horizontalGaps.length >= 2) {
			double thre2 = m_avgAtomSize[0] * 0.9;
			if (m_horizontalGaps[1] >= thre2) {
				// find the longest one-space gap and associated variance
				ArrayList<Double> data = new ArrayList<Double>();
				for (int i = 0; i < m_horizontalGaps.length; i++) {
					if (m_horizontalGaps[i] >= thre2) {
						data.add(m_horizontalGaps[i]);
					} else
						break;
				}
				double std = Utils.computeSTD(data);
				if (std > thre3) {
					m_score = 0.05;
					return 0.05;
				}
			}
		}
		
		// use the largest gap cluster to determine
		// if there are more than one space between atoms in the textline.
		double dh = m_horizontalGaps[0] - m_avgAtomSize[0];
		if (dh > 0 && m_tlAlignmentType != TableGridStructure.AlignmentType.JUSTIFY) {
			double theta = -Math.log(Parameters.m_atomHorizontalGapInTextline) / m_avgAtomSize[0];
			score *= Math.exp(-theta * dh);
		}
		
		m_score = score;
		return score;
	}
	
	// reset alignment type and recompute score
	public double computeAlignmentScore(TableGridStructure.AlignmentType tlAlignmentType) {
		if (tlAlignmentType == null)
			throw new IllegalStateException("Without knowing alignment type, score cannot be computed!");
		
		// The new type is stored on the line, so later calls without an argument reuse it.
		m_tlAlignmentType = tlAlignmentType;
		return computeAlignmentScore();
	}
	
	// sort atoms from left to right
	private void sortAtomsFromLeft2Right() {
		// Builds a new DList in x order from the sort indices, so the list that was passed in
		// keeps its own order.
		int nNumAtoms = m_atoms.size();
		double[] x = new double[nNumAtoms];
		for (int i = 0; i < nNumAtoms; i++) {
			Atom atom = (Atom)m_atoms.at(i);
			x[i] = atom.getLoc().getXf();
		}
		
		QuickSort qs = new QuickSort(x);
		qs.sortAscending();
		
		DList atoms = new DList();
		for (int i = 0; i < nNumAtoms; i++) {
			atoms.add(m_atoms.at(qs.getSortIndex()[i]));
		}
		m_atoms = atoms;
	}
	
	@Override
	public Textline clone() {
		// Copies the atoms through Utils.cloneAtomDList and the box into a fresh BoundingBox, and
		// clones both arrays, so rescoring the copy does not touch this line's arrays.
		Textline aclone = new Textline();
		
		aclone.m_atoms = Utils.cloneAtomDList(m_atoms);
		aclone.m_bbox = new BoundingBox();
		BoundingBox.copyBoundingBoxDelegate(m_bbox, aclone.m_bbox);
		aclone.m_colIdx = m_colIdx;
		aclone.m_rowIdx = m_rowIdx;
		aclone.m_score = m_score;
		aclone.m_tlAlignmentType = m_tlAlignmentType;
		aclone.m_avgY = m_avgY;
		aclone.m_stdY = m_stdY;
		if (m_horizontalGaps != null)
			aclone.m_horizontalGaps = m_horizontalGaps.clone();
		if (m_avgAtomSize != null)
			aclone.m_avgAtomSize = m_avgAtomSize.clone();
		
		return aclone;
	}
}
