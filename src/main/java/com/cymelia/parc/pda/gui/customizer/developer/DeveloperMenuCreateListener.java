package com.cymelia.parc.pda.gui.customizer.developer;

import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.gui.IInteractionWindow;
import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.gui.TextEntry;
import com.cymelia.parc.pda.util.DebugOutput;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.JFrame;

/**
  * Create Menu Action Listener

 */
public class DeveloperMenuCreateListener  implements ActionListener
{

/**
 * Basic constructor - takes away our interaction pane
 */
public DeveloperMenuCreateListener(InteractionPane interactionPane)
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
   String str_command = ev.getActionCommand();
   // Command strings must match the menu labels exactly. Two commands are handled directly, and
   // all others go through the mode table.
   if (str_command.equals("Text Bitmap"))
   {
      IInteractionWindow iw = m_interactionPane.getInteractionWindow();
      // The text dialog needs a JFrame owner. If the interaction window is not one, this command
      // does nothing.
      if (iw instanceof JFrame)
      {
         TextEntry entry = new TextEntry("Text For Bitmap",(JFrame)iw,true,null);
         entry.show();
         if (!entry.wasOkClose()) return;
         Bitmap bm = entry.getBitmap();
         // A cancelled dialog, a missing bitmap, or one with zero height or width adds nothing to
         // the display.
         if ((bm == null) || (bm.getHeight() < 1) || (bm.getWidth() < 1))
         {
            return;
         }
         m_interactionPane.addDisplayObject(bm);
      }
   }
   else if (str_command.equals("Binary Bitmap from Scan"))
   {
      Bitmap binBitmap = Bitmap.binFromScanner();
      // A null result from the scanner is ignored.
      if (binBitmap != null)
      {
         binBitmap.view();
      }
   }
   else // lookup the mode in the hash table of modes
   {
      // An unknown command only prints a debug message, and the action mode stays as it was.
      Integer i_mode = (Integer)sm_hash_mode.get(str_command);
      if (i_mode != null)
         m_interactionPane.getDisplayPanel().setActionMode(i_mode.intValue());
      else
        DebugOutput.println("Unknown creation value");
   }
}

/** InteractionPane to which we refer. */
protected InteractionPane m_interactionPane;

/**
 * Hash table for mode names to ints that are passed to DisplayPanel
 */
private static Hashtable sm_hash_mode = new Hashtable();
/**
 * Values are DisplayPanel action modes. Modes 1, 2 and 6 are among the path-drawing modes handled
 * in DeveloperDisplayPanelMouseMotionListener.mouseDragged.
 */
static
{
   sm_hash_mode.put("CurveArray", new Integer( 1 ));
   sm_hash_mode.put("Path (Drag)", new Integer( 2 ));
   sm_hash_mode.put("Path (Click)", new Integer( 3 ));
   sm_hash_mode.put("Point", new Integer( 4 ));
   sm_hash_mode.put("BasicToken", new Integer( 5 ));
   sm_hash_mode.put("CurvilinearObject", new Integer( 6 ));
}


}
