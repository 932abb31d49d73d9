package com.cymelia.parc.pda.tokens;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.Path;

import java.awt.Component;

/** Implemented by RufObjects that can be used as inputs for cut-and-copy operations 
 */
public interface ICutCopy {
//	cut operations
	public DList cut(Path path);
	/**
	 * The Component overloads take a component alongside the path; each operation returns a DList
	 * of results.
	 */
	public DList cut(Path path, Component comp);
	public DList cut(Bitmap bitmap);
//	copy operations
	public DList copy(Path path);
	public DList copy(Path path, Component comp);
	public DList copy(Bitmap bitmap);
}
