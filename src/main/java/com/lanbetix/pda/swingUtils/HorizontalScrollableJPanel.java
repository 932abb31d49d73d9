package com.lanbetix.pda.swingUtils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * Panel restricted to FlowLayout so its preferred width can be fitted to its laid-out content.
 */
public class HorizontalScrollableJPanel extends JPanel {
    
    private static final long serialVersionUID = -5584690950327089878L;
    
    private FlowLayout m_layout;
    
    
    public void setLayout(LayoutManager layout) {
        if (!(layout instanceof FlowLayout)) {
            throw new IllegalArgumentException("HorizontalScrollableJPanel can only support FlowLayout");
        }
        // JPanel's constructor passes its FlowLayout through this method, so m_layout is set from
        // construction.
        m_layout = (FlowLayout) layout;
        super.setLayout(m_layout);
    } 
    
    /**
     * Lays out the components within the given height and sets the preferred 
     * width so that it just fits the last component.
     */
    public void restrictPreferredSizeToHeight(int height) {
        
        setPreferredSize(new Dimension(0, height));
        getLayout().layoutContainer(this);
        
        // An empty panel keeps width 0. Example: last component at x=300, width 80,
        // hgap 5 gives width 385.
        if (getComponentCount() == 0) {
            return;
        }
        Component lastComponent = getComponent(getComponentCount()-1);
        int right = lastComponent.getX() + lastComponent.getWidth() + m_layout.getHgap();
        
        setPreferredSize(new Dimension(right, height));
    }
}
