/*
 * Window listener that disposes the dialog passed to its constructor whenever a window it is
 * registered on starts closing.
 */
package com.cymelia.parc.pda.geometry.connectedfigureclassifier;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;

//Dialog disposer class
class DialogDisposer extends WindowAdapter
{ private JDialog m_dialog;
  public DialogDisposer(JDialog dialog)
  { m_dialog = dialog; }
  /**
   * Disposing releases the dialog's native window resources rather than merely hiding it; the
   * event's own source is not checked.
   */
  public void windowClosing(WindowEvent e) { m_dialog.dispose(); }
}
