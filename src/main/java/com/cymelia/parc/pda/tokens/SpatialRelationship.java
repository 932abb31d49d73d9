/*
 * Plain holder of six public float measures relating two tokens, with one method that prints them;
 * no constructor sets them, so each starts at 0.0f until a caller assigns it.
 */
package com.cymelia.parc.pda.tokens;

import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.util.DebugOutput;

public class SpatialRelationship 
{
	public float distance; 
	public float dtheta; 
	public float alpha1; 
	public float alpha2; 
	public float ndistance; 
	public float dscale; 
	
	/**
	 * Prints every field on one line; dtheta, alpha1 and alpha2 appear twice, raw and then passed
	 * through Fmath.rToD.
	 */
	public void describe()
	{
		DebugOutput.println( 
			"SpatialRelationship " + 
			"distance: " + distance + " " + 
			"dtheta: " + dtheta + " / " + Fmath.rToD(dtheta) + " " + 
			"alpha1: " + alpha1 + " / " + Fmath.rToD(alpha1) + " " + 
			"alpha2: " + alpha2 + " / " + Fmath.rToD(alpha2) + " " + 
			"ndistance: " + ndistance + " " + 
			"dscale: " + dscale 		
			); 
	}		
}
