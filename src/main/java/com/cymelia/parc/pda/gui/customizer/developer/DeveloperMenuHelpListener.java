/*
 * Handles the developer Help menu. Memory shows the JVM's free, used and total heap and then asks
 * whether to run garbage collection. Beanshell shows a fixed text listing the shell's predefined
 * variables and where its startup file lives. Both dialogs are modal and centered on the
 * interaction pane.
 */
package com.cymelia.parc.pda.gui.customizer.developer;

import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.util.DebugOutput;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;

import javax.swing.JOptionPane;

/**
  * Help's Menu Action Listener

 */
public class DeveloperMenuHelpListener  implements ActionListener
{
   /**
    * Basic constructor - takes away our interaction pane
    */
   public DeveloperMenuHelpListener(InteractionPane interactionPane)
   {
      m_interactionPane = interactionPane;
   }
   //--------------------------------------------------------------------
   // ActionListener stuff
   /**
     * If command matches string that comes from the menu item then
     *  show the matching help dialog.
     */
    public void actionPerformed (ActionEvent ev)
   {
      // Commands other than Memory and Beanshell are ignored silently.
      String str_cmd = ev.getActionCommand();
      if (str_cmd.equals("Memory"))
      {
         Runtime runtime = Runtime.getRuntime();
         long l_free = runtime.freeMemory(),
              l_total = runtime.totalMemory();
         // The free share is floored to a whole percent; with 30,000,000 free of 120,000,000 total
         // this gives 25.
         int i_percent = (int)Math.floor((double)l_free/(double)l_total * 100);
         // The pattern groups digits in threes, so 1234567 is shown as 1,234,567.
         DecimalFormat decimal_format_with_commas = new DecimalFormat("###,###,###,###,###");
         // Used memory is derived as total minus free.
         String str_memory = "Free  Memory : " + decimal_format_with_commas.format(l_free) + " bytes" + '\n' +
                             "Used  Memory : " + decimal_format_with_commas.format(l_total - l_free) + " bytes" + '\n' +
                             "Total Memory : " + decimal_format_with_commas.format(l_total) + " bytes" + '\n' +
                             i_percent + "% Free" + '\n' + '\n' +
                             "Call gc() ?";
	 int i_result = JOptionPane.showConfirmDialog(m_interactionPane,
                                                      str_memory,
                                                      "About VM Memory",
                                                      JOptionPane.YES_NO_OPTION);
         // YES_OPTION is 0, so No or closing the dialog returns without collecting.
         if (i_result != 0)
         {
            return;
         }
         DebugOutput.println("Calling Runtime.gc()");
         // Runtime.gc() only asks the JVM to collect; the dialog does not refresh to show the
         // result.
         runtime.gc();
         return;
      }
      if (str_cmd.equals("Beanshell"))
      {
         JOptionPane.showMessageDialog(m_interactionPane,
	   	                       sm_str_ShellVars,
                                       "About BeanShell",
				       JOptionPane.INFORMATION_MESSAGE);
         return;
      }
   }
   /** InteractionPane to which we refer. */
   protected InteractionPane m_interactionPane;
   /**
    * Fixed help text shown by the Beanshell command; it is not generated from the shell's actual
    * variables, so it has to be edited by hand if those change.
    */
   private static final String sm_str_ShellVars =
      "disp        - DList of objects to display" + '\n' + 
      "iw          - the InteractionPane" + '\n' + 
      "$1 $2 $3 $4 - last 4 return values from the shell" + '\n' + 
      "s1 s2 s3 s4 - last 4 selected objects" + '\n' + '\n' + 
      "The file bshrc.bsh in your home directory is sourced on startup" + '\n' + 
      "On Windows 2000 home is c:\\Documents and Settings\\your_user_name" + '\n' + 
      "On Windows NT home is c:\\winnt\\Profiles\\your_user_name" + '\n' + 
      "Other systems home is c:\\";

}
