/*
 * Collects every recorded PenPath in one static DList shared by all callers. getPaths returns that
 * same list, and writeOutData does nothing.
 */
package com.cymelia.parc.pda.gui.customizer.PathTester;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.PenPath;

public class StrokeDataAnalysis {
	protected static DList m_DL_paths = new DList();
	public static void strokeValues(PenPath p) {
		m_DL_paths.add(p);
	}
	public static void writeOutData() {
		
	}
	public static DList getPaths() {
		return m_DL_paths;
	}	
}
