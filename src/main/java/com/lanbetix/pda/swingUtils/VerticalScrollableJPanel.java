package com.lanbetix.pda.swingUtils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.LayoutManager;

import javax.swing.JPanel;

public class VerticalScrollableJPanel extends JPanel {

	private static final long serialVersionUID = -5584690950327089878L;
	private FlowLayout m_layout;

	/**
	 * JPanel's own constructor sets a FlowLayout through this method, so m_layout is set once
	 * construction finishes.
	 */
	@Override
	public void setLayout(LayoutManager layout)
	{
	    if (layout instanceof FlowLayout) {
	        m_layout = (FlowLayout) layout;
	        super.setLayout(m_layout);
	    }
	    else throw new IllegalArgumentException("VerticalScrollableJPanel can only support FlowLayout");
	}

	/**
	 * Try to restrict scrollable panel width to avoid horizontal lateral
	 scroll
	 */
	public void restrictPreferredSizeToWidth(int width)
	{
		// Lay out at the target width first so the components wrap,
		// then use the bottom of the last component as the height
		this.setPreferredSize(new Dimension(width, 0));
		this.setSize(width, this.getHeight());
		getLayout().layoutContainer(this);
		// An empty panel keeps height 0.
		if (this.getComponentCount() == 0)
			return;
		Component lastComponent = this.getComponent(this.getComponentCount()
				- 1);
		// Adds one vertical gap below the last component: at y 40, height 20 and vgap 5 the height
		// is 65.
		int bottom = lastComponent.getY() + lastComponent.getHeight()
		+ m_layout.getVgap();
	    this.setPreferredSize(new Dimension(width, bottom));
	}
	
	
}
