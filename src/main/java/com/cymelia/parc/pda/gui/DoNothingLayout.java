package com.cymelia.parc.pda.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Point;

/**
 * This is a simple extension of the layout interface that simply
 * keeps components in the same place that they are set in the parent.
 *   
 */
public class DoNothingLayout implements LayoutManager 
	{

     /**
     * Does nothing.
     */
    public void addLayoutComponent(String name, Component comp)
    	{
    	}
    
    /**
     * Does nothing.
     */
    public void removeLayoutComponent(Component comp)
    	{
    	}
    
    /**
     * Return the preferred dimensions determined by each component's
     * preferred size.
     */
    public Dimension preferredLayoutSize(Container parent) 
    	{
	    // Preferred size is the furthest right and bottom edge of any component at its preferred
	    // size: a component at (10, 20) with a preferred size of 30 x 40 gives 40 x 60.
	    synchronized( parent.getTreeLock() ) 
		    {
		    // Compute the preferred size
		    Dimension dim = new Dimension(0, 0);
		    int i_components = parent.getComponentCount();
		    // An empty container gives 0 x 0.
		    if (i_components == 0)
		        return dim;
		    
		    // Starting at MIN_VALUE lets the first component set the maximum; if every component
		    // lies at negative positions, the result is negative.
		    int i_maxX = Integer.MIN_VALUE;
		    int i_maxY = Integer.MIN_VALUE;
		    
		    for (int i = 0; i < i_components; i++) 
			    {
			    Component comp = parent.getComponent(i);
			    Point location = comp.getLocation();
			    Dimension dimcomp = comp.getPreferredSize();
			    i_maxX = Math.max(i_maxX, (location.x + dimcomp.width));
			    i_maxY = Math.max(i_maxY, (location.y + dimcomp.height));
			    }
		    // Return the dimension so computed.
		    dim.width = i_maxX;
		    dim.height = i_maxY;

		    return dim;
	    	}
    	}
    
    /**
     * Return the minimum dimensions determined by each component's
     * minimum size.
     */
    public Dimension minimumLayoutSize(Container parent) 
    	{
	    // Same as the preferred size, but using each component's minimum size.
	    synchronized( parent.getTreeLock() ) 
		    {
		    // Compute the minimum size
		    Dimension dim = new Dimension(0, 0);
		    int i_components = parent.getComponentCount();
		    if (i_components == 0)
		        return dim;
		    int i_maxX = Integer.MIN_VALUE;
		    int i_maxY = Integer.MIN_VALUE;
		    
		    for (int i = 0; i < i_components; i++) 
			    {
			    Component comp = parent.getComponent(i);
			    Point location = comp.getLocation();
			    Dimension dimcomp = comp.getMinimumSize();
			    i_maxX = Math.max(i_maxX, (location.x + dimcomp.width));
			    i_maxY = Math.max(i_maxY, (location.y + dimcomp.height));
			    }
		    // Return the dimension so computed.
		    dim.width = i_maxX;
		    dim.height = i_maxY;

		    return dim;
	    	}
    	}
    
    /**
     * Do the actual layout of components within the parent based
     * on their preferred sizes.
     */
    public void layoutContainer(Container parent) 
    	{
        // Keeps each component's location and only resizes it to its preferred size.
        synchronized( parent.getTreeLock() ) 
	        {
	        // Check if we can lay out
	        int i_components = parent.getComponentCount();
	        if (i_components == 0)
	            return;

	        for (int i = 0; i < i_components; i++) 
			    {
	            Component comp = parent.getComponent(i);
			    Point location = comp.getLocation();
			    Dimension dimcomp = comp.getPreferredSize();
			    comp.setBounds(location.x, location.y, dimcomp.width, dimcomp.height);
	            }
	        }
    	}
    }
