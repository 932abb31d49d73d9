/*
 * Each time the Edit menu is opened, decides whether paste should be enabled and reports the
 * answer to the interaction window. The decision combines the kind code returned for the system
 * clipboard with the shared internal cut buffer.
 */
package com.cymelia.parc.pda.gui.menu;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.gui.ChainListener.ChainedMenuListener;
import com.cymelia.parc.pda.gui.IInteractionWindow;
import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.util.PPDClipboard;

import javax.swing.event.MenuEvent;

class EditMenuPasteEnableListener
  extends ChainedMenuListener
{
    public EditMenuPasteEnableListener (IInteractionWindow iInteractionWindow)
    {
	m_iInteractionWindow = iInteractionWindow;
    }
    
    public boolean menuSelected (MenuEvent ev)
    {
	DList dl_cutBuffer      = InteractionPane.getCutBuffer();
	// Kinds 2, 4 and 5 enable paste without checking the cut buffer, while any code not tested
	// below, such as 3 or 6, leaves paste disabled.
	int   i_systemClip      = PPDClipboard.examineSystemClipboard();
	// Clipboard kinds 1 and <= 0 only allow pasting when the internal cut buffer has content
	boolean b_clipBoardHasContent = (i_systemClip == 2) ||
	                                (i_systemClip == 4) || 
	                                (i_systemClip == 5) ||
	                                ((i_systemClip == 1) && (dl_cutBuffer != null) && !dl_cutBuffer.isEmpty()) ||
	                                ((i_systemClip <= 0) && (dl_cutBuffer != null) && !dl_cutBuffer.isEmpty());
	m_iInteractionWindow.indicateEnablePaste(b_clipBoardHasContent);
	return false;
    }
    
    private IInteractionWindow m_iInteractionWindow;
}
