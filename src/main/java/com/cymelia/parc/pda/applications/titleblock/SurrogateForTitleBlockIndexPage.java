/*
 * Extends the page surrogate with index-page data: number/title and coordinate tables,
 * batch-matching tables and flags, and links between columns. The dataonly constructor copies a
 * subset plus the ground-truth status. The regular constructor copies the name-format flags and
 * builds surrogates for the columns linked to each reading-order column. createTitleBlockIndexPage
 * builds the base page through the superclass, copies it into a new index page, restores these
 * fields and reattaches the rebuilt linked columns.
 */
package com.cymelia.parc.pda.applications.titleblock;

import com.objectspace.jgl.DList;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 ** A Surrogate Class for TitleBlockIndexPages, to handle XML'ized TitleBlockIndexPage.
 */


public class SurrogateForTitleBlockIndexPage extends SurrogateForTitleBlockPage {
    
    public String[][] m_num_title;
    public String[][] m_dtdn_xys = null;
	/**
	 * Both tables are shared by reference with the source page.
	 */
	public Hashtable m_match_with_batch_pages = null;
	public Hashtable m_match_with_batch_pages_by_dn = null;
    public double[][] m_match_with_batch_pages_matrix;
	public int m_num_batch_images = 0;
	public long[][] m_cost_matrix;
    public String[] m_batch_base_name_array = null;
    public int[] m_mates = null;
    public int m_batch_start;
    public int m_batch_end;
    public boolean m_matching_successful = false;
    public boolean m_dn_start_with_number = false;
    /**
     * The dataonly constructor leaves both of these flags at their default of true.
     */
    public boolean m_dn_afterdash_is_number = true; // if the dn_afterdash contains numbers only.
    public boolean m_dn_beforedot_is_number = true; // if the dn_beforedot contains numbers only.
    /**
     * Only the dataonly constructor copies the status; the regular one leaves it NOT_GRDTRUTHED.
     */
    public int m_grdtruth_process_status = TitleBlockIndexPage.NOT_GRDTRUTHED;

    /**
     * Conservative Surrogation, basically reduced to SurrogateForTitleBlockPage
     * plus the index page data.
     */
    public SurrogateForTitleBlockIndexPage(TitleBlockIndexPage tip, boolean dataonly) {
    	super(tip, dataonly);
        m_num_title = tip.m_dt_dns;
    	m_dtdn_xys = tip.m_dtdn_xys;
        m_match_with_batch_pages = tip.m_match_with_batch_pages;
        m_match_with_batch_pages_by_dn = tip.m_match_with_batch_pages_by_dn;
        m_matching_successful = tip.m_matching_successful;
        m_grdtruth_process_status = tip.getGrdTruthProcessStatus();
    }

    /**
     * regular surrogation
     */
    public SurrogateForTitleBlockIndexPage(TitleBlockIndexPage tip) {
    	super(tip);
        m_num_title = tip.m_dt_dns;
    	m_dtdn_xys = tip.m_dtdn_xys;
        
        m_match_with_batch_pages = tip.m_match_with_batch_pages;
        m_match_with_batch_pages_by_dn = tip.m_match_with_batch_pages_by_dn;
        m_matching_successful = tip.m_matching_successful;
        m_dn_start_with_number = tip.m_dn_start_with_number;
        m_dn_afterdash_is_number = tip.m_dn_afterdash_is_number;
        m_dn_beforedot_is_number = tip.m_dn_beforedot_is_number;

        // surrogate the columns linked to each reading-order column
    	DList stcs = m_readingorder_tcs;
    	// The casts require the superclass to have filled m_readingorder_tcs with
    	// SurrogateForTitleBlockTextColumn entries holding TitleBlockTextColumn objects.
    	if(stcs != null) {
    		Enumeration istc = stcs.elements();
    		while(istc.hasMoreElements()) {
    			SurrogateForTitleBlockTextColumn stc = (SurrogateForTitleBlockTextColumn)istc.nextElement();
    			TitleBlockTextColumn tc = (TitleBlockTextColumn) stc.m_tc;
    			DList linked_tcs = tc.m_linking_objects;
    			DList linked_stcs = new DList();
    			if(linked_tcs != null) {
    				Enumeration itc = linked_tcs.elements();
    				while(itc.hasMoreElements()) {
    	    			TitleBlockTextColumn tc2 = (TitleBlockTextColumn)itc.nextElement();
    	    			// A new surrogate is built for every link, so a column linked from two
    	    			// places is surrogated twice.
    	    			SurrogateForTitleBlockTextColumn stc2 = new SurrogateForTitleBlockTextColumn(tc2, null);
    	    			linked_stcs.add(stc2);
    				}
    			}
    			stc.m_linked_objects = linked_stcs;
    		}
    	}

    }

    public TitleBlockIndexPage createTitleBlockIndexPage(){ 
    	TitleBlockIndexPage tip = new TitleBlockIndexPage();
    	TitleBlockPage tbp = super.createTitleBlockPage();
    	// The base page is built first and then copied into the index page.
    	tip.copy(tbp);		
    	tip.m_dt_dns = m_num_title;
    	tip.m_dtdn_xys = m_dtdn_xys;
        // A null table is replaced by an empty one, both here and on the page.
        if(m_match_with_batch_pages == null) m_match_with_batch_pages = new Hashtable();
        tip.m_match_with_batch_pages = m_match_with_batch_pages;
        tip.m_match_with_batch_pages_by_dn = m_match_with_batch_pages_by_dn;
        tip.m_matching_successful = m_matching_successful;
        tip.m_dn_start_with_number = m_dn_start_with_number;
        tip.m_dn_afterdash_is_number = m_dn_afterdash_is_number;
        tip.m_dn_beforedot_is_number = m_dn_beforedot_is_number;
        tip.setGrdTruthProcessStatus(m_grdtruth_process_status);

        DList stcs = m_readingorder_tcs;
    	if(stcs != null) {
    		Enumeration istcs = stcs.elements();
    		while(istcs.hasMoreElements()) {
    			SurrogateForTitleBlockTextColumn stc = (SurrogateForTitleBlockTextColumn)istcs.nextElement();
    			TitleBlockTextColumn tc = (TitleBlockTextColumn) stc.m_tc;
    			DList tcs = new DList();
    			DList stcs2 = stc.m_linked_objects;
    			if(stcs2 != null) {
    				Enumeration istc2 = stcs2.elements();
    				while(istc2.hasMoreElements()) {
    	    			SurrogateForTitleBlockTextColumn stc2 = (SurrogateForTitleBlockTextColumn)istc2.nextElement();
    	    			// Each linked surrogate builds a new column, so the links point to new
    	    			// instances rather than to the reading-order columns.
    	    			TitleBlockTextColumn tc2 = stc2.createTextColumn();
    	    			tcs.add(tc2);
    				}
    			}
    			tc.m_linking_objects = tcs;
    		}
    	}
		return tip;
    }

}
