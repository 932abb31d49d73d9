package com.cymelia.parc.pda.tokens;

import com.cymelia.parc.pda.geometry.CurveArray;
import com.cymelia.parc.pda.geometry.IRigidPoseTransform;
import com.cymelia.parc.pda.geometry.Path;
import com.cymelia.parc.pda.math.IMatrixTransform;
import com.cymelia.parc.pda.ppd.IPPDRoot;

/* Implemented by RufObjects that are curves backed by a Path.
 */

public interface ICurvilinearObject extends IDipole, IRufConcreteObject, IRigidPoseTransform, IMatrixTransform, IPPDRoot {

	// FETCHERS, GETTERS

	public Path  getPath();
	public float  getCurveLength();
	/**
	 * True even when the ends do not meet exactly.
	 */
	public boolean 	curveIsEssentiallyClosedP();

	public CurveArray	getCurveArray();

	public float[] getPathOrientationArray();

	/**
	 * The sign gives turn direction: negative for clockwise corners, positive for
	 * counterclockwise, per clearCornerCW_p and clearCornerCCW_p.
	 */
	public float getTurnAmount();

	/** return true if  turnAmount is negative and the there is a significantly clear part of the
	 * orientationArray  */

	public boolean clearCornerCW_p();

	/** return true if  turnAmount is positive and the there is a 
	 * significantly clear part of the orientationArray */

	public boolean clearCornerCCW_p();

}
