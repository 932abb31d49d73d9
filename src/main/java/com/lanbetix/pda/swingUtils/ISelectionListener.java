/*
 * Receives selection edits by point, rectangle or shape: remove, add or set a selection, or clear
 * all selections.
 */
package com.lanbetix.pda.swingUtils;

import java.awt.Shape;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public interface ISelectionListener {
	void removePoint(Point2D point);
	
	void removeRegion(Rectangle2D rect);
	
	void removeRegion(Shape shape);
	
	void addPoint(Point2D point);
	
	void addRegion(Rectangle2D rect);
	
	void addRegion(Shape shape);
	
	void setPoint(Point2D point);
	
	void setRegion(Rectangle2D rect);
	
	void setRegion(Shape shape);
	
	void clearSelections();
}
