/*
 * A transparent Swing component that paints a list of AccessoryPainter objects on top of other
 * content, after applying a display transform that maps user coordinates to component pixels. The
 * transform and its inverse are stored together, so the coordinate helpers can convert both ways
 * without inverting on each call. Painting can be switched off with a flag.
 */
package com.lanbetix.pda.swingUtils;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

/**
 * A panel that serves as the top rendering component. It is transparent and is used to render custom
 * graphics or accessory data, such as selection shapes.
 */
public class AccessoryPane extends JComponent implements IComponentWithTransform
{
	private static final long serialVersionUID = -5676978310594557341L;
	protected List<AccessoryPainter> m_accessoryPainters = new ArrayList<AccessoryPainter>();
	protected boolean m_accessoriesHidden = false;
    protected AffineTransform m_displayTransform;
    protected AffineTransform m_inverseDisplayTransform;

	public AccessoryPane()
	{
		setBackground(new Color(0xFF, 0xFF, 0xFF, 0xFF));


        // The component is not opaque, so Swing does not expect it to fill its background, and the
        // components beneath it stay visible.
        setOpaque(false);

        // Make sure that the panel can receive the keyboard input.
		setFocusable(true);

        // Starts with the identity scale so that both transforms are set before the first paint.
        setDisplayScale(1.0);
	}


	public void setDisplayScale(double scale)
	{
	    setDisplayTransform(AffineTransform.getScaleInstance(scale, scale));
	}

	public void setDisplayTransform(AffineTransform t)
	{
	    // A null transform is replaced by the identity so that paintComponent never transforms
	    // with null.
	    if (t == null)    t = new AffineTransform();
	    m_displayTransform = t;
	    try
        {
	        m_inverseDisplayTransform = t.createInverse();
        }
        catch (NoninvertibleTransformException e)
        {
            // A singular transform, such as a scale of zero, keeps a null inverse, which
            // getInverseDisplayTransform reports by throwing.
            m_inverseDisplayTransform = null;
        }

	}

    public void setAccessoriesHidden(boolean hide) {
        m_accessoriesHidden = hide;
    }

    public boolean areAccessoriesHidden() {
        return m_accessoriesHidden;
    }

    public void paintComponent(Graphics g)
	{
	    if (!m_accessoriesHidden)
	    {
    	    Graphics2D g2d = (Graphics2D) g;
    	    // Painters are called in insertion order with the same Graphics object, already
    	    // transformed, so they draw in user coordinates.
    	    g2d.transform(m_displayTransform);
    	    for(AccessoryPainter p : m_accessoryPainters)
        		p.paintAccessories(g);
	    }
	}

	public void paintAccessories(Graphics g)
	{

	}

	public void addAccessoryPainter(AccessoryPainter p)
	{
		m_accessoryPainters.add(p);
	}

	public void removeAccessoryPainter(AccessoryPainter p)
	{
		m_accessoryPainters.remove(p);
	}



    public AffineTransform getDisplayTransform() {
        return m_displayTransform;
    }

    public AffineTransform getInverseDisplayTransform() throws NoninvertibleTransformException
    {
        if (m_inverseDisplayTransform == null)
            throw new NoninvertibleTransformException("");

        return m_inverseDisplayTransform;
    }



}
