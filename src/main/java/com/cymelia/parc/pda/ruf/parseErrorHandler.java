/*
 * Collects SAX parser diagnostics without throwing: each error or warning callback bumps its own
 * counter, fatalError sets a flag, and each prints the source, line, column and message unless
 * silenced. Callers read the counts and flag after a parse, and zeroCounts resets them before
 * reusing the handler.
 */
package com.cymelia.parc.pda.ruf;

import com.cymelia.parc.pda.util.DebugOutput;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXParseException;

class parseErrorHandler implements ErrorHandler
{
   @Override
   public void error(SAXParseException exception)
   {
      // Silencing only suppresses printing; the error count still grows.
      if (!m_b_silent)
         DebugOutput.println("Parse Error: " + exception.getSystemId()
                             + " Line " + exception.getLineNumber()
                             + ", column " + exception.getColumnNumber()
                             + "\n\t" + exception.getMessage() + "\n");

      ++m_i_numErrors;
   }

   @Override
   public void fatalError(SAXParseException exception)
   {
      if (!m_b_silent)
         DebugOutput.println("Parse FatalError: " + exception.getSystemId()
                             + " Line " + exception.getLineNumber()
                             + ", column " + exception.getColumnNumber()
                             + "\n\t" + exception.getMessage() + "\n");
      // A flag rather than a counter, so several fatal reports read the same as one.
      m_b_fatal = true;
   }

   @Override
   public void warning(SAXParseException exception)
   {
      if (!m_b_silent)
         DebugOutput.println("Parse Warning: " + exception.getSystemId()
                             + " Line " + exception.getLineNumber()
                             + ", column " + exception.getColumnNumber()
                             + "\n\t" + exception.getMessage() + "\n");
      ++m_i_numWarnings;
   }

   public int getErrorCount()
   {
      return m_i_numErrors;
   }

   public int getWarningCount()
   {
      return m_i_numWarnings;
   }

   public boolean getFatal()
   {
      return m_b_fatal;
   }

   public void setSilent(boolean b_value)
   {
      m_b_silent = b_value;
   }

   /**
    * The silent setting is left as it was, so a quiet handler stays quiet across parses.
    */
   public void zeroCounts()
   {
      m_i_numErrors = 0;
      m_i_numWarnings = 0;
      m_b_fatal = false;
   }

   private int m_i_numErrors = 0;
   private int m_i_numWarnings = 0;
   private boolean m_b_fatal = false;
   private boolean m_b_silent = false;
}
