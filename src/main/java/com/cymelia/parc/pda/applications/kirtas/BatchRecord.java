/*
 * Holds the settings of one batch test run, given to the constructor, and its outcome counts,
 * which are set afterwards through the four setters. describe() prints both groups through
 * DebugOutput and shows each count as a percentage of the tabulated total. writeToXMLFile() writes
 * the same values as tagged lines. Both read the test condition's label from KirtasTest's static
 * description array, and any count not set beforehand is reported as 0.
 */
package com.cymelia.parc.pda.applications.kirtas;

import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.tokens.s;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

/**
 * Settings and outcome counts for one batch test run, reported by describe() or written to a file.
 */
class BatchRecord extends PPDRoot
{
	/**
	 * The caller's array is stored as given, not copied. A null listing makes describe() throw,
	 * and makes writeToXMLFile() stop after its opening tag.
	 */
	public String[] m_dir_listing;
	public int m_test_condition;
	public int m_clean_or_difficult;
	public double m_confidence_threshold;
	public double m_loc_distance_tol;

	/**
	 * These start at 0 until their setters run, and m_num_tabulated is the denominator for every
	 * percentage in describe().
	 */
	public int m_num_tabulated, m_correct_count, m_reject_count, m_error_count;

	public BatchRecord(String[] dir_listing, int test_condition, int clean_or_difficult, double confidence_threshold, double loc_distance_tol)
	{
		m_dir_listing = dir_listing;
		m_test_condition = test_condition;
		m_clean_or_difficult = clean_or_difficult;
		m_confidence_threshold = confidence_threshold;
		m_loc_distance_tol = loc_distance_tol;
	}

	public void setNumTabulated(int val)
	{
		m_num_tabulated = val;
	}

	public void setCorrectCount(int val)
	{
		m_correct_count = val;
	}

	public void setRejectCount(int val)
	{
		m_reject_count = val;
	}

	public void setErrorCount(int val)
	{
		m_error_count = val;
	}
		
	public void describe()
	{
		// m_test_condition indexes KirtasTest's description array, so it must be a valid index
		// there.
		DebugOutput.println(toString() +" num_dirs: "+m_dir_listing.length+" test_condition: "+
				KirtasTest.m_current_output_test_condition_description_strings[m_test_condition]
				+ " clean_or_difficult: "+m_clean_or_difficult
				+ " confidence_threshold: "+ Util.truncateDoubleString(m_confidence_threshold,2)	
				+" loc_distance_tol: "+m_loc_distance_tol);

		// Each percentage is count*100/num_tabulated, e.g. 45 of 50 gives 90.0. With num_tabulated
		// 0, double division yields NaN or Infinity instead of throwing.
		DebugOutput.println("num_tabulated: "+m_num_tabulated+
				"  correct: "+m_correct_count+"/"+Util.truncateDoubleString((double)m_correct_count * 100.0/(double)m_num_tabulated,1)+"%"+
				"   rejected: "+m_reject_count+"/"+Util.truncateDoubleString((double)m_reject_count * 100.0/(double)m_num_tabulated,1)+"%"+
				"   errors: "+m_error_count+"/"+ Util.truncateDoubleString((double)m_error_count * 100.0/(double)m_num_tabulated,1)+"%");
	}

	public void 	writeToXMLFile(String filename)
	{
		File output_file = new File(filename);

		// Try-with-resources closes and flushes the writer even when a write throws. FileWriter
		// replaces any existing file of that name.
		try(BufferedWriter bw = new BufferedWriter(new FileWriter(filename))){
			bw.write("<book_dir_listing>");	bw.newLine();
			// Directory entries are written raw, one per line, with no quoting.
			for (int dir_i = 0; dir_i < m_dir_listing.length; dir_i++)
			{
				bw.write(m_dir_listing[dir_i]);	bw.newLine();
			}
			bw.write("</book_dir_listing>"); bw.newLine();

			// Scalar values are written in double quotes inside their tags, one per line.
			bw.write("<test_condition> \""+KirtasTest.m_current_output_test_condition_description_strings[m_test_condition]+"\" </test_condition>"); bw.newLine();
			// The int is widened to double so it goes through the same formatting call as the
			// threshold.
			bw.write("<clean_or_difficult> \""+Util.truncateDoubleString(m_clean_or_difficult,2)+"\" </clean_or_difficult>"); bw.newLine();
			bw.write("<confidence_threshold> \""+Util.truncateDoubleString(m_confidence_threshold,2)+"\" </confidence_threshold>"); bw.newLine();
			// The tolerance uses Java's default double text, e.g. 5.0, and the extra newline
			// leaves a blank line between the settings and the counts.
			bw.write("<loc_distance_tol> \""+m_loc_distance_tol+"\" </loc_distance_tol>"); bw.newLine();bw.newLine();

			bw.write("<num_tabulated> \""+m_num_tabulated+"\" </num_tabulated>"); bw.newLine();
			bw.write("<correct_count> \""+m_correct_count+"\" </correct_count>"); bw.newLine();
			bw.write("<reject_count> \""+m_reject_count+"\" </reject_count>"); bw.newLine();
			bw.write("<error_count> \""+m_error_count+"\" </error_count>"); bw.newLine();
		}
		catch(Exception e)
		{
			// Any failure, including a bad test condition index or an I/O error, is only reported
			// here and not rethrown, so callers cannot tell that the file is incomplete.
			DebugOutput.println("!!!!!!!!!!!!!!!!!exception in writeBatchRecord.writeToXMLFile "+filename+" $!!!!!!!!!!!!!!!!!!!!!!!!!");
			s.pause();
		}
	}

}
