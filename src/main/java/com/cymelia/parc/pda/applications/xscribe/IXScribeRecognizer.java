package com.cymelia.parc.pda.applications.xscribe;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.PenPath;
import com.cymelia.parc.pda.geometry.Point;

/**
 * Extends Runnable so a recognizer can be handed to a Thread; run() is redeclared here without
 * change.
 */
public interface IXScribeRecognizer  extends Runnable {
	
	public void run(); 
	
	/**
	 * Returns DList of objects selected at point and associated info.
	 * @param tap_point
	 * @return DList	 */
	public DList selectTap(Point tap_point, boolean b_last_operation_was_select_objects);
	
	/**
	 * Returns DList of objects scratched out by the given path.
	 * @param scratchout_path
	 * @return DList	 */
	public DList scratchOut(PenPath scratchout_path);
	
	/**
	 * Returns affine transformed PenPath[] instances.
	 * @param stroke_ids
	 * @param transform_matrix
	 * @return PenPath[]
	 */
	public PenPath[] affineTransform(int[] stroke_ids, float[] transform_matrix);
	
	
	public void preInterpretPenPathsInInputQueue();
	
}
