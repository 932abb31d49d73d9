package com.cymelia.parc.pda.applications.tableparsing;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.applications.tableparsing.TableGridStructure.AlignmentType;
import com.cymelia.parc.pda.geometry.BoundingBox;

import java.util.ArrayList;
import java.util.Enumeration;

public class Textline
{
	public DList m_atoms;
	public BoundingBox m_bbox;
	public int m_colIdx;
	public int m_rowIdx;
	public TableGridStructure.AlignmentType m_tlAlignmentType;
	public double m_score;
	private double m_avgY;
	private double m_stdY;
	private double[] m_horizontalGaps;
	public double[] m_avgAtomSize;
	
	public Textline()
	{
		m_colIdx = -1;
		m_rowIdx = -1;
		m_tlAlignmentType = null;
	}
	
	public Textline( DList atoms )
	{
		m_colIdx = -1;
		m_rowIdx = -1;
		m_tlAlignmentType = null;
		m_atoms = atoms;
		computeBBox();
		sortAtomsFromLeft2Right();
	}

	public Textline( DList atoms, int rowIdx, int colIdx )
	{
		m_colIdx = colIdx;
		m_rowIdx = rowIdx;
		m_tlAlignmentType = null;
		m_atoms = atoms;
		computeBBox();
		sortAtomsFromLeft2Right();
	}

	public Textline( DList atoms, int rowIdx, int colIdx, AlignmentType at )
	{
		m_colIdx = colIdx;
		m_rowIdx = rowIdx;
		m_atoms = atoms;
		m_tlAlignmentType = at;
		// The bounding box is computed before sorting. Sorting must precede the score because the
		// gaps use adjacent positions.
		computeBBox();
		sortAtomsFromLeft2Right();
		computeAlignmentScore();
	}

	public DList getAtoms()
	{
		return m_atoms;
	}
	
	public void setAtoms( DList atoms )
	{
		m_atoms = atoms;
		computeBBox();
		sortAtomsFromLeft2Right();
	}
	
	public BoundingBox getBBox()
	{
		return m_bbox;
	}
		
	public void setBBox( BoundingBox bbox )
	{
		m_bbox = bbox;
	}
	
	public BoundingBox computeBBox()
	{
		m_bbox = BoundingBox.unionObjectsBoundingBoxes( Utils.getAtomsBBoxes( m_atoms ) );
		return m_bbox;
	}
	
	public void setAlignmentType( AlignmentType at )
	{
		m_tlAlignmentType = at;
	}
	
	public double getScore()
	{
		return m_score;
	}
		
	private void computeAverageAtomSize()
	{
		m_avgAtomSize = Utils.computeAverageAtomSize( m_atoms );
	}
	
	private void computeAtomVerticalAlignment()
	{
		// Compute mean value of "y" coordinate of all atoms
		m_avgY = 0;
		for( Enumeration iter = m_atoms.elements(); iter.hasMoreElements(); )
		{
			m_avgY += ((Atom)iter.nextElement()).m_atom_loc.getYf();
		} // end of for-loop
		// This is the population mean and deviation (dividing by n). An empty atom list gives NaN.
		m_avgY /= m_atoms.size();
		
		// Compute standard deviation of "y" coordinate of all atoms
		m_stdY = 0;
		for( Enumeration iter = m_atoms.elements(); iter.hasMoreElements(); )
		{
			Atom atom = (Atom) iter.nextElement();
			double y = atom.getLoc().getYf();
			m_stdY += ( y - m_avgY ) * ( y - m_avgY );
		} // end of for-loop	
		m_stdY /= m_atoms.size();
		m_stdY = Math.sqrt( m_stdY );
	}
	
	private void computeAtomHorizontalGaps()
	{
		int nNumAtom = m_atoms.size();
		// With fewer than two atoms, there are no gaps and m_horizontalGaps is null.
		if( nNumAtom < 2 )
		{
			m_horizontalGaps = null;
			return;
		}
		double[] gaps = new double[nNumAtom-1];
		for( int i = 0; i < nNumAtom-1; i++ )
		{
			double x1 = ((Atom)m_atoms.at( i )).getBBox().getLR_X();
			double x2 = ((Atom)m_atoms.at( i+1 )).getBBox().getUL_X();
			// Taking the absolute value makes overlapping neighbours count as a positive gap. The
			// atoms must already be sorted left to right.
			gaps[i] = Math.abs( x2 - x1 );
		}
		if( nNumAtom == 2 )
		{
			m_horizontalGaps = new double[1];
			m_horizontalGaps[0] = gaps[0];
			return;
		}
		QuickSort qs = new QuickSort( gaps );
		qs.sortAscending();
		if( m_avgAtomSize == null || m_avgAtomSize[0] == 0 )
		{
			computeAverageAtomSize();
		}
		// Gaps closer than half the average atom width to the last kept gap merge into it. For
		// example, with width 4, sorted gaps [2,3,10,12] give [12,3].
		double clusterThre = m_avgAtomSize[0] / 2.0;
		int nNumGaps = gaps.length;
		double pregap = gaps[nNumGaps-1];
		DList gapclusters = new DList();
		gapclusters.add( pregap );
		// Walks from the largest gap down, so m_horizontalGaps ends up in descending order and [0]
		// is the widest gap.
		for( int i = nNumGaps - 2; i >= 0; i-- )
		{
			double curgap = gaps[i];
			if( pregap - curgap > clusterThre )
			{
				gapclusters.add( curgap );
				pregap = curgap;
			}
		}
		
		nNumGaps = gapclusters.size();
		m_horizontalGaps = new double[nNumGaps];
		for( int i = 0; i < nNumGaps; i++ )
		{
			m_horizontalGaps[i] = (Double) gapclusters.at(i);
		}
	}
	
	public double computeAlignmentScore()
	{
		// Check if alignment type is know. If not, dont' compute score
		// and throw an exception
		if( m_tlAlignmentType == null )
		{
			throw new IllegalStateException( "Without knowing alignment type, score cannot be computed!" );
		} // end of if(...)
		
		// Compute atom vertical alignment according to "y" coordinate: m_avgY and m_stdY
		// Also compute horizontal gaps between atoms
		computeAtomVerticalAlignment();
		computeAtomHorizontalGaps();

		// Compute average atoms size---[0]. horizontal width and [1]. Vertical height of bbox.
		// Both are not allowed to be zeros. If they are, re-computed them here
		if( m_avgAtomSize == null || m_avgAtomSize[0] == 0 || m_avgAtomSize[1] == 0 )
		{
			m_avgAtomSize = Utils.computeAverageAtomSize( m_atoms );
		} // end of if(...)

		// Check atom vertical alignment
		double score;
		double thre1 = m_avgAtomSize[1] / 2.0;
		if( m_stdY < thre1 )
		{
			score = 1;
		} 
		else if( m_stdY >= thre1 && m_stdY < m_avgAtomSize[1] )
		{
			// Compute theta from average atom height
			double theta = -Math.log( Parameters.m_atomVerticalAlignmentInTextline ) / m_avgAtomSize[1];
			// Re-normalize exponential distribution exp(-theta*x)
			score = Math.exp( (-theta) * m_stdY );
		}
		else
		{
			score = 0.1;
		} // end of if(...)
		
		// Check horizontal gaps between atoms
		if( m_horizontalGaps == null )
		{
			m_score = score;
			return score;
		} // end of if(..)

		double thre3 = m_avgAtomSize[1] / 4.0;
		// If even the second-widest gap cluster is about a word wide, the line may span several
		// cells. Uneven wide gaps return 0.05.
		if( m_horizontalGaps.length >= 2 )
		{
			double thre2 = m_avgAtomSize[0] * 0.9;
			if( m_horizontalGaps[1] >= thre2 )
			{
				ArrayList<Double> data = new ArrayList<Double>();
				for( int i = 0; i < m_horizontalGaps.length; i++ )
				{
					if( m_horizontalGaps[i] >= thre2 )
					{
						data.add( m_horizontalGaps[i] );
					}
					else
					{
						break;
					}
				}
				double std = Utils.computeSTD( data );
				
				if( std > thre3 )
				{
					// Every return path stores its score in m_score.
					m_score = 0.05;
					return 0.05;
				}
			}
		}
		
		double dh = m_horizontalGaps[0] - m_avgAtomSize[0];
		// A largest gap wider than an atom lowers the score exponentially. When dh equals one atom
		// width, the factor is the parameter. JUSTIFY lines are exempt.
		if( dh > 0 && m_tlAlignmentType != AlignmentType.JUSTIFY )
		{
			double theta = -Math.log( Parameters.m_atomHorizontalGapInTextline ) / m_avgAtomSize[0];
			score *= Math.exp( ( -theta ) * dh );
		} // end of if(...)
		m_score = score;
		return score;
	}
	
	public double computeAlignmentScore( AlignmentType tlAlignmentType )
	{
		if( tlAlignmentType == null )
		{
			throw new IllegalStateException( "Without knowing alignment type, score cannot be computed!" );
		} // end of if(...)
		// Stores the type permanently before scoring.
		m_tlAlignmentType = tlAlignmentType;
		return computeAlignmentScore();
	}
	
	private void sortAtomsFromLeft2Right()
	{
		// This method sort the atoms inside a textline 
		// according to their x-coordinates from left to 
		// right.
		int nNumAtoms = m_atoms.size();
		double[] x = new double[nNumAtoms];
		for( int i = 0; i < nNumAtoms; i++ )
		{
			Atom atom = (Atom) m_atoms.at(i);
			x[i] = atom.getLoc().getXf();
		} // end of for-loop
		
		QuickSort qs = new QuickSort( x );
		qs.sortAscending();
		DList atoms = new DList();
		for( int i = 0; i < nNumAtoms; i++ )
		{
			// Builds a new list, so the DList passed in is not reordered.
			atoms.add( m_atoms.at( qs.getSortIndex()[i] ) );
		} // end of for-loop
		
		m_atoms = atoms;
	}
	
	public Textline clone()
	{
		Textline aclone = new Textline();
		// Deep-copies atoms, box and arrays so the clone can be changed independently.
		aclone.m_atoms = Utils.cloneAtomDList( m_atoms );
		aclone.m_bbox = new BoundingBox();
		BoundingBox.copyBoundingBoxDelegate( m_bbox, aclone.m_bbox );
		aclone.m_colIdx = m_colIdx;
		aclone.m_rowIdx = m_rowIdx;
		aclone.m_score = m_score;
		aclone.m_tlAlignmentType = m_tlAlignmentType;
		
		aclone.m_avgY = m_avgY;
		aclone.m_stdY = m_stdY;
		if( m_horizontalGaps != null )
		{
			aclone.m_horizontalGaps = (double[]) m_horizontalGaps.clone();
		}
		if( m_avgAtomSize != null )
		{
			aclone.m_avgAtomSize = (double[]) m_avgAtomSize.clone();
		}
		return aclone;
	}
}
