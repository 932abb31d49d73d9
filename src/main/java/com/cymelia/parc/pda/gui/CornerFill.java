/*
 * Component that paints its whole area in one colour, either the colour given to its constructor
 * or a shared default.
 */
package com.cymelia.parc.pda.gui;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JComponent;

/**
 * Solid-fill corner component. 
 */
public class CornerFill extends JComponent
	{
    public CornerFill() 
    	{
        super();
    	}
    
    public CornerFill(Color fillColor) 
        {
      	super();
      	m_defaultColorFill = fillColor;
      	}

    /**
     * Fills the full bounds on every paint without calling super.paintComponent, so only the fill
     * is drawn.
     */
    public void paintComponent(Graphics g) 
    	{
        g.setColor(m_defaultColorFill);
        g.fillRect(0, 0, getWidth(), getHeight());
    	}
    
    /**
     * Instances built with the no-argument constructor use this shared colour.
     */
    protected static Color sm_defaultColorFill = new Color(0xf5f5f5);
    
    protected Color m_defaultColorFill = sm_defaultColorFill;
	}
