package com.lanbetix.pda.swingUtils;

import java.awt.Graphics;

/**
 * An implementor of this interface can paint sth. onto the screen.
*/
public interface AccessoryPainter
{

	/**
	 * Receives Graphics with the display transform applied, so drawing is in user coordinates.
	 */
	void paintAccessories(Graphics g);

}
