package com.cymelia.parc.pda.util;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

/**
 * Class at keep track of the top <i>N</i> obejcts and the associated
 * <i>scores</i>.
 *
 * The class is built over a periodic log mechanism.  The constructor
 * arguments control the log file base name, the log frequency, the number of
 * kept entries and the title written in each log.
 *
 * The user has not direct access to the actual logging function with the
 * purpose to hide from him the actual writting mechanism.  He is rather asked
 * to simply enter the scored entries (via the <code>enter</code> method) and
 * the class will do all actual logging when periodically enterring the
 * entries.
 *
 */

public
class TopN
{
  //--- Exports

  public TopN(String str_logFileBaseName,
              int i_logFreq,
              int i_N,
              String str_title) {
    m_str_logFileBaseName = str_logFileBaseName;
    // Both values are kept at least 1. A frequency of 0 would make the modulo in enter throw
    // ArithmeticException.
    m_i_logFreq = (i_logFreq < 1)? 1 : i_logFreq;
    m_i_N = (i_N > 0)? i_N : 1;
    m_entries = new Entry[m_i_N];
    for (int i = 0; i < m_i_N; i++) {
      // Every slot starts as the shared negative-infinity entry, so any finite score beats an
      // empty slot, and log stops at the first such slot.
      m_entries[i] = sm_negInfinityEntry;
    }
    m_l_enters = 0;
    m_i_logs = 0;
    m_str_title = str_title;
  }

  /**
   * registers the arrival of a new entry and to, eventually, log the current
   * top, if it is time.
   *
   * @param d_score - the double score associated with the entry
   * @param o_data - the data associated with the entry
   */
  public void enter(double d_score, Object o_data)
    throws IOException
  {
    // Entries are kept in descending order. A score must strictly beat the smallest one, so a tie
    // with it, or a NaN score, never enters.
    if (d_score > m_entries[m_i_N - 1].m_d_score) {
      Entry entry = new Entry(d_score, o_data);
      // The new entry overwrites the smallest and then moves up one slot at a time. With [9, 5, 2]
      // and 6 entering: [9, 5, 6], then [9, 6, 5].
      m_entries[m_i_N - 1] = entry;

      // Equal scores stop the climb, so an earlier entry stays ahead of a later one with the same
      // score.
      for (int i = m_i_N - 2;
           (i >= 0) && (d_score > m_entries[i].m_d_score);
           i--) {
        m_entries[i + 1] = m_entries[i];
        m_entries[i] = entry;
      }
    }
    m_l_enters++;
    // Every call counts, whether or not it entered. With a frequency of 100, logs are written
    // after the 100th, 200th and later calls.
    if (m_l_enters % m_i_logFreq == 0) {
      log();
    }
  }

  /**
   * answers if a proposed score would enter into the top N.
   *
   * @param d_score - the score to be checked
   */
  public boolean wouldEnter(double d_score,
                            boolean b_incCount)
    throws IOException
  {
    boolean b_return = false; // assume not

    for (int i = m_i_N - 1;
         i >= 0;
         i--) {
      // Scanning from the smallest entry, the first comparison decides the answer, because the
      // array is in descending order.
      if (d_score > m_entries[i].m_d_score) {
        b_return = true; // would make it
        break; // from for loop - no need to look further
      }
    }

    // if told to act as if we are adding the line
    if (b_incCount) {
      //spelled out for parallelism with enter
      if (!b_return) {
        m_l_enters++;
        if (m_l_enters % m_i_logFreq == 0) {
          log();
        }
      }
    }

    return b_return;
  }

  public void log()
    throws IOException
  {
    log(null);
  }

  /**
   * writes the entries in the current top to a log file.  It uses the base
   * distributed in the constructor and appends the current number of logs.
   * Also prepends the str_prefix to the log data.
   *
   * @param str_prefix - simple string prepended to the log
   */
  public void log(String str_prefix)
    throws IOException
  {
    // For example, base "C:/temp/topntest" on the third log gives "C:/temp/topntest_2.log". An
    // existing file with that name is overwritten.
    String str_filename = m_str_logFileBaseName
      + "_"
      + Integer.toString(m_i_logs)
      + ".log";
    PrintWriter logfile = new PrintWriter(new BufferedOutputStream(new FileOutputStream(str_filename)));

    if (str_prefix != null) {
      // println plus "\n" leaves a blank line after the prefix.
      logfile.println(str_prefix + "\n");
    }

    if (m_str_title != null) {
      logfile.println(m_str_title + "\n");
    }


    logfile.println("Top " + Integer.toString(m_i_N) +
                    " out of " + m_l_enters + " as of " + new Date());

    for (int i = 0; i < m_i_N; i++) {
      // Stops at the first empty slot, so with fewer than N entries only the filled ones are
      // written.
      if (m_entries[i].m_d_score == Double.NEGATIVE_INFINITY) {
        break;
      }
      logfile.println(TopN.sm_str_divLine);
      logfile.println(m_entries[i]);
    }
    logfile.println(TopN.sm_str_divLine);
    logfile.println("Log end");
    logfile.println(TopN.sm_str_divLine);

    logfile.close();
    // The count only advances after the file was written, so a failed open reuses the same number
    // next time.
    m_i_logs++;
  }

  /**
   * simple unit test of this class
   */
  public static void main(String [] args)
  {
    // With 350 entries and a frequency of 100, logs _0 to _2 are written during the loop and _3 by
    // the final log call.
    TopN topn = new TopN(System.getProperty("TopNTestBase", "C:/temp/topntest"), 100, 10, "TopN Test");
    try {
      for (int i = 0; i < 350; i++) {
        topn.enter(Math.random(), "Entry " + Integer.toString(i));
      }
      topn.log();
    } catch (IOException e) {
      DebugOutput.println(e.toString());
      e.printStackTrace();
    }
  }


  //--- Implementation --------------------------------------------------------
  public static final String sm_str_divLine = "-----------------------------------";

  public String m_str_logFileBaseName; // base name for writing log files

  public String m_str_title; // can write a little "intro" in logs

  public int m_i_logFreq; // frequency of logs


  public int m_i_N; // maximum number of top entries

  protected Entry [] m_entries; // array where the entries (objects and scores) are kept

  public long m_l_enters;

  public int m_i_logs;

  protected static final Entry sm_negInfinityEntry = new Entry(Double.NEGATIVE_INFINITY, null);


}
