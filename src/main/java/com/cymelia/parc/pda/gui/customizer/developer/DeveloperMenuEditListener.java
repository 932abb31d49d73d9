/*
 * Handles the developer Edit menu: it copies the current selection list into the interaction
 * pane's cut buffer, switches the display panel into the region or path copy and cut modes, or
 * opens the class colorizer. The mode switches only set a mode; the actual copying or cutting
 * happens later, when the display panel's drag listener acts in that mode. Each command runs with
 * this thread's priority raised, and the previous priority is put back afterwards.
 */
package com.cymelia.parc.pda.gui.customizer.developer;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.gui.ClassColorizer;
import com.cymelia.parc.pda.gui.DisplayPanel;
import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.util.Util;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
  * Edit Menu Action Listener

 */
public class DeveloperMenuEditListener  implements ActionListener
{
/**
 * Basic constructor - takes away our interaction pane
 */
public DeveloperMenuEditListener(InteractionPane interactionPane)
{
   m_interactionPane = interactionPane;
}
//--------------------------------------------------------------------
// ActionListener stuff
/**
 * If command matches string that comes from the menu item then
 *  set correct interaction mode.
 */
 public void actionPerformed (ActionEvent ev)
{
   String str_cmd = ev.getActionCommand();
   DisplayPanel panel_Display = m_interactionPane.getDisplayPanel();
   DList dl_selections = panel_Display.getSelections();
   // The earlier priority is saved here so that the finally block can restore it, even when a
   // command throws.
   int i_currentPriority = Util.maxOutThisThreadPriority();
   try {
     if (str_cmd.equals("Shallow Copy"))
     {
        // A null or empty selection leaves the existing cut buffer untouched.
        if ((dl_selections != null) && !(dl_selections.isEmpty()))
        {
           // A clone is stored so that the cut buffer and the panel's selections are separate list
           // objects and later selection changes do not change the buffer.
           m_interactionPane.setCutBuffer( ( DList ) dl_selections.clone() );
        }
     }
     else if (str_cmd.equals("CopyRectangle"))
     {
         // Only the mode changes here; the drag listener for region modes builds the rectangle
         // later.
         panel_Display.setActionMode(DisplayPanel.sm_i_REGION_COPY);

     }
     else if (str_cmd.equals("CutRectangle"))
     {
         panel_Display.setActionMode(DisplayPanel.sm_i_REGION_CUT);
     }
     else if (str_cmd.equals("CopyPath"))
     {
         // Path copy and path cut are path-drawing modes, so later drags add points to the path
         // held by the drag listener.
         panel_Display.setActionMode(DisplayPanel.sm_i_PATH_COPY);
     }
     else if (str_cmd.equals("CutPath"))
     {
         panel_Display.setActionMode(DisplayPanel.sm_i_PATH_CUT);
     }
     else if (str_cmd.equals("Class Color"))
     {
       Frame theframe = null;
       // When the pane's parent is not a Frame, the colorizer gets a null frame.
       if (m_interactionPane.getParent() instanceof Frame)
         theframe = (Frame)m_interactionPane.getParent();
       ClassColorizer.colorize(theframe, panel_Display.getGraphicsViewer());
       // The whole pane is repainted so that the new class colours show.
       m_interactionPane.repaint();
     }
   }
   finally {
     // The priority is restored on every path out of the try block.
     Util.setThisThreadPriority(i_currentPriority);
   }
}

/** InteractionPane to which we refer. */
protected InteractionPane m_interactionPane;
}
