/*
 * Filters, tags and routes debug text to a file, a print stream, or both. A print call may carry a
 * bit set of flags, and the text is dropped unless those flags share at least one bit with the
 * instance's mask; calls without flags always print. Before output, the text is prefixed with the
 * current time in milliseconds and the thread name when those options are on. It then goes to the
 * open file writer if there is one, is echoed to the stream when the both option is set, and goes
 * to the stream alone when no file is open. Static methods forward to one replaceable default
 * instance and do nothing when it is null; every method is synchronized, so tagging and writing
 * happen as one step per call.
 */
package com.cymelia.parc.pda.util;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * A simple dumb debug output class
 */
public class DebugOutput
{
    ////////////////////////////////////////////////////////////////////////////////
    // Debug Flags
    ////////////////////////////////////////////////////////////////////////////////
    public static final long smf_l_DEBUG_ALL		            = 0xFFFFFFFFFFFFFFFFL;
    /**
     * Zero shares no bit with any mask, so a message flagged with it never prints; used as the
     * mask, it suppresses every flagged message while unflagged calls still print.
     */
    public static final long smf_l_DEBUG_NONE		        	= 0;
    /**
     * Each flag below is a single distinct bit, so flags can be combined with | and a message
     * passes when any one of its bits is also set in the mask.
     */
    public static final long smf_l_DEBUG_IP                     = 1;
    public static final long smf_l_DEBUG_DP                     = 2;
    public static final long smf_l_DEBUG_INITIALIZATION         = 4;
    public static final long smf_l_DEBUG_LOOP                   = 8;
    public static final long smf_l_DEBUG_IO                     = 0x10;
    public static final long smf_l_CONNECTED_FIGURE             = 0x20;

    ////////////////////////////////////////////////////////////////////////////////
    // Fields
    ////////////////////////////////////////////////////////////////////////////////
    protected String		m_str_debugFilename;
    protected boolean		m_b_threadTag;
    protected boolean		m_b_timeTag;
    /**
     * Starts with every bit set, so every flagged message prints until the mask is narrowed with
     * the set or remove methods.
     */
    protected long			m_l_debugFlags = smf_l_DEBUG_ALL;
    /**
     * Non-null only while a file is open; setDebugOutputFilenameImp opens and closes it, and
     * printImp uses it to choose between file and stream output.
     */
    protected PrintWriter   m_printWriter;

    /**
     * Only consulted when a file writer is open; with no file, output goes to the stream
     * regardless of this value.
     */
    protected boolean       m_b_both = false;
    /**
     * Target of all static methods; replacing it redirects them, and setting it to null turns them
     * into no-ops whose getters return false, 0 or null.
     */
    protected static DebugOutput sm_defaultDebugOutput = new DebugOutput();

    /**
     * Console destination, used alone when no file is open and as the echo target when the both
     * option is set.
     */
    protected PrintStream		m_printStream = System.err;

    ////////////////////////////////////////////////////////////////////////////////
    // Methods
    ////////////////////////////////////////////////////////////////////////////////

    public synchronized void printlnImp(String str_debugOutput)
    {
        // The newline is appended before tagging, so the prefix appears once at the start of the
        // line; this variant ignores the mask.
        printImp(str_debugOutput + "\n");
    }

    public synchronized void printlnImp(long l_flags, String str_debugOutput)
    {
        // if l_flags don't have any overlap with m_l_debugFlags, don't print
        if ( (l_flags & m_l_debugFlags) == 0 )
        {
            return;
        }
        printImp(str_debugOutput + "\n");
    }

    public synchronized void printImp(long l_flags, String str_debugOutput)
    {
        // if l_flags don't have any overlap with m_l_debugFlags, don't print
        if ( (l_flags & m_l_debugFlags) == 0 )
        {
            return;
        }

        printImp(str_debugOutput);
    }

    public synchronized void printImp(String str_debugOutput)
    {
        // Prefix order is time, then thread name, each followed by a comma and space, e.g.
        // "1700000000000, main, text".
        if ( m_b_timeTag )
        {
            // need both
            if ( m_b_threadTag )
            {
                str_debugOutput
                        = Long.toString(System.currentTimeMillis())
                        + ", "
                        + Thread.currentThread().getName()
                        + ", "
                        + str_debugOutput;
            }
            // need only time, but not thread
            else
            {
                str_debugOutput
                        = Long.toString(System.currentTimeMillis()) + ", "
                        + str_debugOutput;
            }
        }
        else
        {
            // need only thread, but not time
            if ( m_b_threadTag )
            {
                str_debugOutput = Thread.currentThread().getName() + ", "
                                  + str_debugOutput;
            }
        }

        // output goes to the file, and also to the print stream if requested
        if ( m_printWriter != null )
        {
            m_printWriter.print(str_debugOutput);
            // Flushed on every call, not just on println, so partial lines from print reach the
            // file immediately.
            m_printWriter.flush();
            if ( m_b_both )
            {
                m_printStream.print(str_debugOutput);
                m_printStream.flush();
            }
        }
        // no output to file
        else
        {
            // The stream is flushed on each call as well, so output is not left buffered when the
            // stream is the only target.
            m_printStream.print(str_debugOutput);
            m_printStream.flush();
        }
    }

    public synchronized void setDebugOutputFilenameImp(String str_debugFilename)
            throws IOException
    {
        // The name is stored before the file is opened, so if opening throws, the getter reports
        // the new name while output falls back to the stream; an existing file at that path is
        // truncated when opened.
        m_str_debugFilename = str_debugFilename;

        // The previous file is closed first so switching files or passing null never leaves an old
        // writer open.
        if ( m_printWriter != null )
        {
            m_printWriter.close();
            m_printWriter = null;
        }

        // no specified output file -- will send all output to the print stream
        if ( str_debugFilename == null )
        {
            return;
        }

        // create PrintWriter with autoflush
        m_printWriter
                = new PrintWriter(new FileOutputStream(str_debugFilename), true);
    }

    public synchronized String getDebugOutputFilenameImp()
    {
        return m_str_debugFilename;
    }

    public synchronized void setThreadTaggingImp(boolean b_threadTag)
    {
        m_b_threadTag = b_threadTag;
    }

    public synchronized boolean getThreadTaggingImp()
    {
        return m_b_threadTag;
    }

    public synchronized void setTimeTaggingImp(boolean b_timeTag)
    {
        m_b_timeTag = b_timeTag;
    }

    public synchronized boolean getTimeTaggingImp()
    {
        return m_b_timeTag;
    }

    /**
     * Bitwise OR adds bits without touching others; e.g. mask 1 plus 4 gives 5.
     */
    public synchronized void addDebugFlagsImp(long l_debugFlags)
    {
        m_l_debugFlags |= l_debugFlags;
    }

    public synchronized void removeDebugFlagsImp(long l_debugFlags)
    {
        // Clears only the given bits; e.g. mask 7 minus 2 gives 5.
        m_l_debugFlags &= ~l_debugFlags;
    }

    public synchronized void setDebugFlagsImp(long l_debugFlags)
    {
        m_l_debugFlags = l_debugFlags;
    }

    public synchronized long getDebugFlagsImp()
    {
        return m_l_debugFlags;
    }

    public synchronized void setDebugOutputBothImp(boolean b_both)
    {
        m_b_both = b_both;
    }

    public synchronized boolean getDebugOutputBothImp()
    {
        return m_b_both;
    }

    /**
     * Applies the same overlap test as the flagged print methods, without printing, so a caller
     * can check before building a message.
     */
    public synchronized boolean wouldOutputImp(long l_flags)
    {
        // if l_flags don't have any overlap with m_l_debugFlags, don't print
        if ( (l_flags & m_l_debugFlags) == 0 )
        {
            return false;
        }

        return true;
    }

    public synchronized PrintStream getPrintStreamImp()
    {
        return m_printStream;
    }


    public synchronized void setPrintStreamImp(PrintStream aStream)
    {
        m_printStream = aStream;
    }

    /**
     * Closes any open file writer when the instance is garbage collected.
     */
    protected void finalize()
    {
        if ( m_printWriter != null )
        {
            m_printWriter.close();
        }
    }

    ////////////////////////////////////////////////////////////////////////////////
    // Static methods
    ////////////////////////////////////////////////////////////////////////////////
    public synchronized static void println(String str_debugOutput)
    {
        // A static synchronized method locks the class and then the instance method locks the
        // instance, so static calls are serialized with each other as well.
        if ( sm_defaultDebugOutput != null )
            sm_defaultDebugOutput.printlnImp(str_debugOutput);
    }

    public synchronized static void println(long l_flags,
                                            String str_debugOutput)
    {
        if ( sm_defaultDebugOutput != null )
            sm_defaultDebugOutput.printlnImp(l_flags, str_debugOutput);
    }

    public synchronized static void print(long l_flags,
                                          String str_debugOutput)
    {
        if ( sm_defaultDebugOutput != null )
            sm_defaultDebugOutput.printImp(l_flags, str_debugOutput);
    }

    public synchronized static void print(String str_debugOutput)
    {
        if ( sm_defaultDebugOutput != null )
            sm_defaultDebugOutput.printImp(str_debugOutput);
    }

    public synchronized static void setDebugOutputFilename(String str_debugFilename)
            throws IOException
    {
        if ( sm_defaultDebugOutput != null )
            sm_defaultDebugOutput.setDebugOutputFilenameImp(str_debugFilename);
    }

    public synchronized static String getDebugOutputFilename()
    {
        if ( sm_defaultDebugOutput != null )
            return sm_defaultDebugOutput.getDebugOutputFilenameImp();
        else
            return null;
    }

    public synchronized static void setThreadTagging(boolean b_threadTag)
    {
        if ( sm_defaultDebugOutput != null )
            sm_defaultDebugOutput.setThreadTaggingImp(b_threadTag);
    }

    public synchronized static boolean getThreadTagging()
    {
        if ( sm_defaultDebugOutput != null )
            return sm_defaultDebugOutput.getThreadTaggingImp();
        else
            return false;
    }

    public synchronized static void setTimeTagging(boolean b_timeTag)
    {
        if ( sm_defaultDebugOutput != null )
            sm_defaultDebugOutput.setTimeTaggingImp(b_timeTag);
    }

    public synchronized static boolean getTimeTagging()
    {
        if ( sm_defaultDebugOutput != null )
            return sm_defaultDebugOutput.getTimeTaggingImp();
        else
            return false;
    }

    public synchronized static void addDebugFlags(long l_debugFlags)
    {
        if ( sm_defaultDebugOutput != null )
            sm_defaultDebugOutput.addDebugFlagsImp(l_debugFlags);
    }

    public synchronized static void removeDebugFlags(long l_debugFlags)
    {
        if ( sm_defaultDebugOutput != null )
            sm_defaultDebugOutput.removeDebugFlagsImp(l_debugFlags);
    }

    public synchronized static void setDebugFlags(long l_debugFlags)
    {
        if ( sm_defaultDebugOutput != null )
            sm_defaultDebugOutput.setDebugFlagsImp(l_debugFlags);
    }

    public synchronized static long getDebugFlags()
    {
        if ( sm_defaultDebugOutput != null )
            return sm_defaultDebugOutput.getDebugFlagsImp();
        else
            return 0;
    }

    public synchronized static boolean wouldOutput(long l_flags)
    {
        if ( sm_defaultDebugOutput != null )
            return sm_defaultDebugOutput.wouldOutputImp(l_flags);
        else
            return false;
    }

    public synchronized static PrintStream getPrintStream()
    {
        if ( sm_defaultDebugOutput != null )
            return sm_defaultDebugOutput.getPrintStreamImp();
        else
            return null;
    }

    public synchronized static void setPrintStream(PrintStream aStream)
    {
        if ( sm_defaultDebugOutput != null )
            sm_defaultDebugOutput.setPrintStreamImp(aStream);
    }

    public synchronized static void setDebugOutputBoth(boolean b_both)
    {

        if ( sm_defaultDebugOutput != null )
            sm_defaultDebugOutput.setDebugOutputBothImp(b_both);
    }

    public synchronized static boolean getDebugOutputBoth()
    {

        if ( sm_defaultDebugOutput != null )
            return sm_defaultDebugOutput.getDebugOutputBothImp();
        else
            return false;
    }

    /**
     * Installing another instance moves all static output and settings to it; the previous
     * instance keeps its own open file.
     */
    public synchronized static void
    setDefaultDebugOutput(DebugOutput defaultDebugOutput)
    {
        sm_defaultDebugOutput = defaultDebugOutput;
    }

    public synchronized static DebugOutput
    getDefaultDebugOutput()
    {
        return sm_defaultDebugOutput;
    }

    ////////////////////////////////////////////////////////////////////////////////
    // main
    ////////////////////////////////////////////////////////////////////////////////
    public static void main(String[] args)
    {
        try {
            DebugOutput.println("Hello");

            DebugOutput.setThreadTagging(true);
            DebugOutput.println("With ThreadName");

            DebugOutput.setTimeTagging(true);
            DebugOutput.println("With Time and ThreadName");

            DebugOutput.setDebugOutputBoth(true);

            // The log path comes from the DebugLogFile system property, falling back to a fixed
            // path; because the both option was set first, the next line goes to the file and to
            // the stream.
            DebugOutput.setDebugOutputFilename(System.getProperty("DebugLogFile", "c:/temp/debuglog.txt"));
            DebugOutput.println("With Time and ThreadName");

            DebugOutput.setTimeTagging(false);
            DebugOutput.println("With ThreadName");

            // With the both option off and the file still open, "Goodbye" is written only to the
            // file.
            DebugOutput.setThreadTagging(false);
            DebugOutput.setDebugOutputBoth(false);
            DebugOutput.println("Goodbye");

            // Closing the file sends later output to the stream, here switched to standard output.
            DebugOutput.setDebugOutputFilename(null);
            DebugOutput.setPrintStream(System.out);
            // Mask becomes bit 1 only: the flag 1 line prints, the flag 2 line is dropped, and the
            // flag 3 line prints because 3 & 1 = 1.
            DebugOutput.setDebugFlags(smf_l_DEBUG_IP);
            DebugOutput.println("Should always come out");
            DebugOutput.println(smf_l_DEBUG_IP, "Should come out because of flags 1");
            DebugOutput.println(smf_l_DEBUG_DP, "Should not come out because of flags 2");
            DebugOutput.println(smf_l_DEBUG_IP | smf_l_DEBUG_DP, "Should come out because of flags 3");
            // Flags 7 overlap mask 1, so this prints "Would Output"; on the next line, flags 8 & 1
            // = 0 gives "Would not Output".
            DebugOutput.println("Would " + (wouldOutput(smf_l_DEBUG_IP | smf_l_DEBUG_DP | smf_l_DEBUG_INITIALIZATION ) ? "" : "not ") + "Output at level 7");
            DebugOutput.println("Would " + (wouldOutput(smf_l_DEBUG_LOOP ) ? "" : "not ") + "Output at level 8");
            DebugOutput.println("Done");

        } catch (Exception e) {
            // Reached mainly when opening the log file throws an IOException.
            DebugOutput.println("Exception" + e);
            e.printStackTrace();
        }
    }
}
