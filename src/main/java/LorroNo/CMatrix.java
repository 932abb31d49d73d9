/*
 * Stores a generic grid of values in one flat, row-major Object array, with access by row and
 * column, clipped copying of blocks in and out, and a clone with its own array. Every constructor
 * goes through reinit, which sets the dimensions, allocates the storage and fills each cell.
 */
package LorroNo;

/**
 * simple template for 2D matrix.
 */
public class CMatrix<T> implements Cloneable {
	/**
	 * Rejects negative sizes, then replaces any earlier contents; a size with zero rows or zero
	 * columns leaves the storage null.
	 */
	public void reinit(int nRows, int nCols, T val)
	{
		EbartAssertions.ge(nRows, 0, "");
		EbartAssertions.ge(nCols, 0, "");
		
		m_nRows = nRows;
		m_nCols = nCols;
		
		int nElements = m_nRows * m_nCols;
		if (nElements > 0) {
			// generic arrays can't be created, so elements are kept as Object[]
			m_data = new Object[nElements];
		} else {
			m_data = null;
		}
		
		// Fills through set, so each cell starts as the same val reference.
		for (int r = 0; r < m_nRows; r++) {
			for (int c = 0; c < m_nCols; c++) {
				set(r, c, val);
			}			
		}
	}
    
    public void reinit(int nRows, int nCols) {
    	reinit(nRows, nCols, null);
    }
    
	public CMatrix(int nRows, int nCols, T val) {
		reinit(nRows, nCols, val);
	}
	
	public CMatrix(int nRows, int nCols) {
		reinit(nRows, nCols, null);			
	}
	
	public CMatrix() {
		reinit(0, 0, null);		
	}
	
	public final int nRows() { return m_nRows; }
	public final int nCols() { return m_nCols; }
	
	/**
	 * Row-major index: in a matrix with 3 columns, cell (1,2) is slot 1*3+2 = 5.
	 */
	public void set(int r, int c, T val) {
		m_data[r * m_nCols + c] = val;
	}
	
	@SuppressWarnings("unchecked")
	public T get(int r, int c) {
		return (T) m_data[r * m_nCols + c];
	}

	public boolean empty() {
		if (m_nRows == 0 || m_nCols == 0)
			return true;
		return false;
	}
	
	/**
	 * Cells of mat that would land outside this matrix are skipped. With AtRow = -1 and a 2x2 mat,
	 * target row -1 is dropped and row 0 receives mat's row 1.
	 */
	public void PutSub(int AtRow, int AtCol, CMatrix<T> mat)
	{
		for (int i = AtRow; i <= AtRow + mat.nRows() - 1; i++) {
			if (i < 0 || i >= nRows())
				continue;
			for (int j = AtCol; j <= AtCol + mat.nCols() - 1; j++) {
				if (j < 0 || j >= nCols())
					continue;
				this.set(i, j, mat.get(i - AtRow, j - AtCol));
			}
		}
	}
	
	public CMatrix<T> GetSub(int inFromRow, int inFromCol, int inToRow, int inToCol) {
		// Clamps the requested corners to the matrix. In a 3x3 matrix, GetSub(-1,-1,1,5) becomes
		// rows 0..1 and columns 0..2, giving a 2x3 result.
		int FromRow = Math.max(0, inFromRow);
		int FromCol = Math.max(0, inFromCol);
		int ToRow = Math.min(inToRow, nRows()-1);
		int ToCol = Math.min(inToCol, nCols()-1);

		CMatrix<T> ret = new CMatrix<T>(ToRow - FromRow + 1, ToCol - FromCol + 1);
		for (int r = FromRow; r <= ToRow; r++) {
			for (int c = FromCol; c <= ToCol; c++) {
				ret.set(r - FromRow, c - FromCol, this.get(r, c));
			}
		}
		return ret;
	}
			
	
	@SuppressWarnings("unchecked")
	@Override
	public CMatrix<T> clone()
	{
		CMatrix<T> m = null;
		try {
			m = (CMatrix<T>) super.clone();
			m.m_nRows = m_nRows;
			m.m_nCols = m_nCols;
			// A fresh array keeps the clone from sharing storage with this matrix, while the
			// elements themselves are shared.
			m.m_data = new Object[m_nRows * m_nCols];
			if (this.m_data != null)
				System.arraycopy(this.m_data, 0, m.m_data, 0, this.m_data.length);
		}
		catch (CloneNotSupportedException e) {
			EbartAssertions.fail("in CMatrix<T>::clone");
		}
		return m;
	}
	
	public String SerializationID() {
		return "CMatrix";
	}
	
	/**
	 * Hands out the backing array itself, so writes through it change this matrix.
	 */
	Object[] getRawData() {
		return m_data;
	}

	private int m_nRows, m_nCols;
	private Object[] m_data;
}
