/*
 * Labels each text field of a title block descriptor with one of the five categories named in the
 * label arrays, by scoring candidate labelings with an energy and keeping the lowest ones, then
 * measures the results against groundtruth labelings. Each TitleBlockBN takes its text field items
 * and one observation vector per field from a TitleBlockDescriptor.
 * exhaustivelySearchForNBestLabelings enumerates assignments in which each non-IRREL label goes to
 * at most one field, scores each one with energyOfHypothesisTextAndProximity1 and keeps the best
 * in a BestLabelingStruct. The energy adds a per-combination prior, per-field label priors,
 * quantized confusion energies per observation feature and, for complete title or number pairs, a
 * spatial proximity term. Priors, the confusion energy matrix and search settings are static, so
 * every instance scores with the same model and each setter changes it for all of them.
 */
package com.cymelia.parc.pda.applications.titleblock;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.math.ArrayUtils;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.math.Fplot;
import com.cymelia.parc.pda.math.NChooseK;
import com.cymelia.parc.pda.tokens.RufObject;
import com.cymelia.parc.pda.tokens.s;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.util.Enumeration;

/**
 * Treats one descriptor's text fields as the state vector of the labeling problem: each field
 * takes one label, and the instance supplies the observations that the shared static scoring model
 * reads.
 */
public class TitleBlockBN extends RufObject
{
  /**
   * Descriptor whose text fields are labeled; ensureTBDBitmapDisplayable may swap it for a
   * reloaded copy.
   */
  public TitleBlockDescriptor m_host_tbd;
  /**
   * Text field items of the host descriptor; position i here is field i in every hypothesis array
   * and row i of m_f_observation_vectors.
   */
  public DList m_text_field_descriptor_items;

  /**
   * Number of text fields, fixed at construction; the search builds hypothesis arrays of this
   * length and the energy loops run over it.
   */
  public int m_i_state_vector_length;
  public static int ms_i_label_set_length = TitleBlockDescriptor.TBDI_LABEL_SET_LENGTH;
  /**
   * Number of observation features per field, taken from TitleBlockDescriptor; it sizes the second
   * dimension of the default confusion energy matrix.
   */
  public int m_i_observation_vector_length;
  public int [] m_i_hypothesis;

  /**
   * chooseBestLabelingForObservationVector scores labels 0 through this value inclusive, so its
   * last label is IRREL at index 4.
   */
  public static int m_i_default_num_categories = 4;
  public static int m_i_default_observation_vector_length = 4;

  /**
   * Array index is the label value used in hypotheses: 0 DTI, 1 DT, 2 DNI, 3 DN, 4 IRREL.
   */
  public static String [] m_s_category_label_array_long =
                                            { "DrawingTitleIndicator",
                                              "DrawingTitle",
		                              "DrawingNumberIndicator",
				  	      "DrawingNumber",
		                              "Irrelevant"
	                                    };
  
  public static String [] m_s_category_label_array_abbrev =
                                            { "DTI", "DT", "DNI", "DN", "IRREL"
	                                    };
  
  /**
   * Observation feature k scores how much a field looks like label k, which is why the search
   * reads entry [field][label] to judge a label's plausibility.
   */
  public static String [] m_s_obs_criteria_label_array_long =
                                            { "LooksLikeDrawingTitleIndicator",
                                              "LooksLikeDrawingTitle",
		                              "LooksLikeDrawingNumberIndicator",
				  	      "LooksLikeDrawingNumber",
	                                    };
  
  public static String [] m_s_obs_criteria_label_array_abbrev =
                                            { "LL_DTI", "LL_DT", "LL_DNI", "LL_DN"
	                                    };

  /**
   * Label every field starts with during the search and returns to after each try; its count limit
   * is practically unbounded.
   */
  public static int m_i_IRREL_label_index = 4;

  /**
   * BIG_ENERGY1 is returned for a hypothesis that breaks a per-label count limit and BIG_ENERGY2
   * is added for each out-of-range observation on a non-IRREL field; BIG_ENERGY1 is above the
   * 1000000 placeholder in BestLabelingStruct, so such a hypothesis is never kept.
   */
  public static float BIG_ENERGY = 10000000.0f;
  public static float BIG_ENERGY1 = 10000001.0f;
  public static float BIG_ENERGY2 = 10000002.0f;
  public static float BIG_ENERGY3 = 10000003.0f;


  /**
   * Reads the field list and observation vectors from the descriptor. The confusion energy matrix
   * is static, so only the first instance built while it is null creates the default one, sized by
   * that instance's observation length; later instances share it, and a matrix installed through
   * setConfusionEnergyMatrix is left as it is.
   */
  public TitleBlockBN (TitleBlockDescriptor tbd)
  {
    m_host_tbd = tbd;
    m_text_field_descriptor_items = tbd.getDescriptorItemsOfTypeTextField ();
    m_i_state_vector_length = m_text_field_descriptor_items.size();
    m_i_observation_vector_length = TitleBlockDescriptor.m_text_feature_vector_length;
    if (m_ii_confusion_energy_matrix == null)
    {
      m_ii_confusion_energy_matrix = createDefaultConfusionEnergyMatrix (ms_i_label_set_length, m_i_observation_vector_length);
    }
    // Row i is the observation vector of text field i in m_text_field_descriptor_items; the
    // search, the energy methods and printObservationVectors all depend on that alignment.
    m_f_observation_vectors = tbd.deliverTextFeaturesAsArrayOfObservationVectors ();

  }

  /**
   * Builds one TitleBlockBN per descriptor, keeping list order.
   */
  public static DList tbdsToTBBNs (DList tbd_list)
  {
    DList tbbn_list = new DList ();
    Enumeration iterator;

    for (iterator = tbd_list.elements(); iterator.hasMoreElements(); )
    {
      TitleBlockDescriptor tbd = (TitleBlockDescriptor) iterator.nextElement();
      TitleBlockBN tbbn = new TitleBlockBN (tbd);
      tbbn_list.add (tbbn);
    }
    return tbbn_list;
  }

  /**
   * Descriptors that throw or come back null are logged and skipped, so the result can be shorter
   * than base_name_array and its positions need not match the names.
   */
  public static DList loadTbdsCreateTBBNs (String dir, String [] base_name_array, boolean load_bitmap)
  {
    DList tbd_list = new DList ();
    TitleBlockDescriptor tbd;

    for (int i = 0; i < base_name_array.length; i++)
    {
      String base_name = base_name_array [i];
      tbd = null;
      try
      {
        tbd = TitleBlockDescriptor.readXMLData (dir, base_name, load_bitmap);

      }
      catch (Exception e)
      {
        DebugOutput.println ("unable to read file " + base_name + " in indir " + dir);
      }

        // A null return without an exception is logged with a B prefix, which tells it apart from
        // the exception message above.
        if (tbd == null)
        {
          DebugOutput.println ("B unable to read file " + base_name + " in indir " + dir);
        }
        else
        {
          tbd_list.add (tbd);
        }
    }
    DList tbbn_list = tbdsToTBBNs (tbd_list);
    return tbbn_list;
  }

  /**
   * Reloads the host descriptor with its bitmap only when the current one has none; a failed read
   * logs and keeps the old descriptor. After a reload the text field items are refetched and every
   * text line and item has its shown position reset to its true upper-left corner.
   * m_f_observation_vectors is not recomputed, so it stays the one read from the descriptor given
   * at construction.
   */
  public void ensureTBDBitmapDisplayable (String tbd_directory)
  {
    if (m_host_tbd.m_orig_side_bitmap == null)
    {
      DebugOutput.println ("reloading TitleBlockDescriptor " +  m_host_tbd.m_base_name + " from the " + tbd_directory + " directory");
      try
      {
        TitleBlockDescriptor reloaded_tbd = TitleBlockDescriptor.readXMLData (tbd_directory, m_host_tbd.m_base_name, true);
        if (reloaded_tbd == null)
        {
          DebugOutput.println ("B unable to read file " + m_host_tbd.m_base_name + " in indir " + tbd_directory);
          return;
        }
        // The swap comes after the null check, so a failed reload leaves m_host_tbd untouched.
        m_host_tbd = reloaded_tbd;

      }
      catch (Exception e)
      {
        DebugOutput.println ("unable to read file " + m_host_tbd.m_base_name + " in indir " + tbd_directory);
        return;
      }
      // Refetched because the old list belongs to the replaced descriptor; showBestLabelings views
      // items from this list.
      m_text_field_descriptor_items = m_host_tbd.getDescriptorItemsOfTypeTextField ();
      Enumeration iterator;
      for (iterator = m_host_tbd.getTextLines ().elements(); iterator.hasMoreElements(); )
      {
	TitleBlockDescriptorTextLine aTBDTL = (TitleBlockDescriptorTextLine) iterator.nextElement();
	aTBDTL.setShowULLoc (aTBDTL.m_true_ul_x, aTBDTL.m_true_ul_y);
      }
        
      for (iterator = m_host_tbd.getDescriptorItems ().elements(); iterator.hasMoreElements(); )
      {
	TitleBlockDescriptorItem aTBDI = (TitleBlockDescriptorItem) iterator.nextElement();
	aTBDI.setShowULLoc (aTBDI.m_true_ul_x, aTBDI.m_true_ul_y);
      }
    }
  }
  
  /**
   * Each base name is processed on its own; a read failure for one is logged inside and does not
   * stop the rest.
   */
  public static void labelTBDsByTBBNMethodWriteToXMLFiles (String input_xml_dir, String output_xml_dir, String [] base_name_array)
  {
    for (int i = 0; i < base_name_array.length; i++)
    {
      String base_name = base_name_array [i];
      labelTBDByTBBNMethodWriteToXMLFile (input_xml_dir, output_xml_dir, base_name);
    }
  }
  
  /**
   * Loads with load_bitmap false, since the search reads only observation vectors and field items,
   * then searches and writes the best labeling to output_xml_dir; read failures log and return
   * without writing.
   */
  public static void labelTBDByTBBNMethodWriteToXMLFile (String input_xml_dir, String output_xml_dir, String base_name)
  {
    TitleBlockDescriptor tbd;

    tbd = null;

    try
    {
      tbd = TitleBlockDescriptor.readXMLData (input_xml_dir, base_name, false);
    }
    catch (Exception e)
    {
      DebugOutput.println ("unable to read file " + base_name + " in indir " + input_xml_dir);
      return;
    }
    if (tbd == null)
    {
      DebugOutput.println ("B unable to read file " + base_name + " in indir " + input_xml_dir);
      return;
    }

    TitleBlockBN tbbn = new TitleBlockBN (tbd);
    BestLabelingStruct bls = tbbn.exhaustivelySearchForNBestLabelings ();
    writeTBBNLabelingToFile (bls, output_xml_dir);
  }

  /**
   * Runs the full search for each network in order, printing a dot per item as progress; the
   * result list is aligned with tbbn_list.
   */
  public static DList computeTBBNsBestLabelings (DList tbbn_list)
  {
    DList bls_list = new DList();
    Enumeration iterator;

    for (iterator = tbbn_list.elements(); iterator.hasMoreElements(); )
    {
      TitleBlockBN tbbn = (TitleBlockBN) iterator.nextElement();
      DebugOutput.print (".");
      BestLabelingStruct bls = tbbn.exhaustivelySearchForNBestLabelings ();
      bls_list.add (bls);
    }
    return bls_list;
  }

  public static void writeTBBNLabelingsToFiles (DList bls_list, String outdir)
  {
    Enumeration iterator;

    for (iterator = bls_list.elements(); iterator.hasMoreElements(); )
    {
      BestLabelingStruct bls = (BestLabelingStruct) iterator.nextElement();
      writeTBBNLabelingToFile (bls, outdir);
    }
  }

  /**
   * Puts the lowest-energy labeling (slot 0) onto the descriptor, writes its XML, then restores
   * the groundtruth labeling if there was one. With an empty groundtruth the best labeling stays
   * on the descriptor afterwards. After exhaustivelySearchForNBestLabelings slot 0 is never null.
   */
  public static void writeTBBNLabelingToFile (BestLabelingStruct bls, String outdir)
  {
    TitleBlockBN tbbn = bls.m_host_tbbn;
    // Saved before the overwrite so it can be put back after writing.
    int [] groundtruth_labeling = bls.m_host_tbbn.m_host_tbd.returnGroundtruthTextFieldLabeling ();
    bls.m_host_tbbn.m_host_tbd.setTextFieldLabeling (bls.m_best_labeling_array [0]);
    TitleBlockDescriptor tbd =  tbbn.m_host_tbd;
    tbd.outputXMLFile (outdir);
    if (groundtruth_labeling.length > 0)
    {
      tbbn.m_host_tbd.setTextFieldLabeling (groundtruth_labeling);
    }
  }

  public void describe ()
  {
    printObservationVectors ();
  }

  /**
   * Prints each text field next to its observation vector, pairing the i-th item with row i.
   */
  public void printObservationVectors ()
  {
    Enumeration iterator;
    TitleBlockDescriptorItem tbdi;
    float [] obs_vector;
    int i = 0;

    for (iterator = m_text_field_descriptor_items.elements(); iterator.hasMoreElements(); )
    {
      tbdi = (TitleBlockDescriptorItem) iterator.nextElement();
      obs_vector =  m_f_observation_vectors [i];
      i++;
      DebugOutput.print (tbdi.toString() + " ");
      ArrayUtils.print1dArray (obs_vector);
    }
  }

  /**
   * Interactive walk through the fields: for each one it prints the index, OCR text and
   * observation vector, clears the interaction pane, views the field and calls s.pause before the
   * next.
   */
  public void runThroughObservationVectors ()
  {
    Enumeration iterator;
    TitleBlockDescriptorItem tbdi;
    float [] obs_vector;
    int i = 0;
    InteractionPane iw = s.getInteractionPane();

    for (iterator = m_text_field_descriptor_items.elements(); iterator.hasMoreElements(); )
    {
      tbdi = (TitleBlockDescriptorItem) iterator.nextElement();
      obs_vector =  m_f_observation_vectors [i];
      {
        DebugOutput.print (tbdi.toString() + " " + i + ":     ");
        DebugOutput.print (tbdi.assembleOCRTextString ());
        DebugOutput.print ("     ");
        ArrayUtils.print1dArray (obs_vector);
        iw.clearDisplayObjects();
        tbdi.view ();
        s.pause ();
      }
      i++;
    }
  }

  /**
   * Upper bound on fields per label, indexed by label: labels 0 to 3 may appear once and IRREL
   * practically without limit. Both energy methods return BIG_ENERGY1 as soon as a hypothesis
   * exceeds any bound.
   */
  public static int [] m_i_max_permissible_counts_per_label = { 1, 1, 1, 1, 10000000 };

  public static int [] m_i_countsPerLabelCombinationFrequencyTable;

  /**
   * Estimated prior probabilities per label-combination mask, normalized to sum to one in the
   * static block; the static block installs the uniform table instead of this one.
   */
  public static float [] m_f_default_est_probPerLabelCombinationTable =
                                 {
                                   0.010f, 0.010f, 0.001f, 0.001f, 0.001f, 0.001f, 0.001f, 0.001f, 0.001f,
                                   0.001f, 0.001f, 0.001f, 0.001f, 0.001f, 0.001f,

                                   0.050f, 0.001f, 0.001f, 0.001f, 0.001f, 0.001f, 0.001f, 0.001f, 0.001f, 0.001f,
                                   0.001f, 0.001f, 0.050f, 0.001f, 0.001f, 0.001f,

                                   0.90f
                                 };

  /**
   * Equal probabilities per label-combination mask, normalized in the static block and installed
   * as the active table, so the combination prior adds the same energy to every hypothesis and
   * does not change their ranking.
   */
  public static float [] m_f_uniform_probPerLabelCombinationTable =
                                 {

                                   0.010f, 0.010f, 0.010f, 0.010f, 0.010f, 0.010f, 0.010f, 0.010f, 0.010f, 0.010f,
                                   0.010f, 0.010f, 0.010f, 0.010f, 0.010f, 0.010f, 0.010f, 0.010f, 0.010f, 0.010f,
                                   0.010f, 0.010f, 0.010f, 0.010f, 0.010f, 0.010f, 0.010f, 0.010f, 0.010f, 0.010f,
                                   0.010f, 0.010f,
                                 };

  
  /**
   * Active per-combination tables, indexed by the mask from
   * convertLabelCountVectorToPerLabelCombinationTableIndex. The energy table is derived once in
   * the static block; setprobPerLabelCombinationTable does not update it, so a new probability
   * table needs a matching setEnergyPerLabelCombinationTable call.
   */
  public static float [] m_f_probPerLabelCombinationTable;
  public static float [] m_f_energyPerLabelCombinationTable;

  /**
   * Exclusive upper limits of the text-field-count bins; six entries give six bins, one per row of
   * the label prior tables.
   */
  public static int [] m_i_text_field_count_bin_def = { 10, 30, 100, 300, 1000, 10000000 };

  /**
   * Label prior tables indexed [count bin][label]; scoring reads only the energy form.
   */
  public static float [][] m_f_label_prior_prob_table;
                                                                          
  public static float [][] m_f_label_prior_energy_table;

  public static float [][] m_f_default_label_prior_prob_table;
                                                                        
  /**
   * Number of bins each observation value in [0, 1] is quantized into; it is the third dimension
   * of the confusion energy matrix.
   */
  public static int m_i_observation_quantization = 10;

  /**
   * Indexed [label][observation feature][quantization bin]; shared by all instances and null until
   * the first constructor or setConfusionEnergyMatrix fills it.
   */
  public static float [][][] m_ii_confusion_energy_matrix;

  /**
   * Bin probabilities for a feature that matches the label, rising from bin 0 to bin 9; features
   * that do not match use them reversed.
   */
  public static float [] m_i_default_observation_distribution = { 0.02f, 0.03f, 0.05f, 0.07f, 0.10f, 0.15f, 0.20f, 0.30f, 0.45f, 0.70f };

  /**
   * One row per text field, one column per observation feature; values above 1.0 are not quantized
   * but handled as a separate case by the energy methods.
   */
  public float [][] m_f_observation_vectors;
    
  public static int m_plot_display_page_width = 1000;
  public static int m_plot_display_page_height = 600;

  /**
   * Targets for the DTI/DT and DNI/DN pairs: entries 0 and 1 are the target offset, entries 2 and
   * 3 the scales spatialProximityEnergy divides by.
   */
  public static float [] m_f_dti_proximity_data = { 0, 0, 10000, 10000 };
  public static float [] m_f_dni_proximity_data = { 0, 0, 10000, 10000 };

  /**
   * Runs after the field initializers above, in text order, so the tables it normalizes already
   * exist. It installs the uniform combination table, builds both label prior tables from an
   * all-0.20 default and clears the confusion matrix so the first constructor builds it.
   */
  static
  {
    ArrayUtils.normalizeArraySumToOne (m_f_default_est_probPerLabelCombinationTable);
    ArrayUtils.normalizeArraySumToOne (m_f_uniform_probPerLabelCombinationTable);
    m_f_probPerLabelCombinationTable = m_f_uniform_probPerLabelCombinationTable;
    // Derived once here; later probability-table setters leave it as is.
    m_f_energyPerLabelCombinationTable = ArrayUtils.probToEnergy (m_f_probPerLabelCombinationTable);
    m_i_text_field_count_bin_def = new int [] { 10, 30, 100, 300, 1000, 10000000 };
                                                                              // "DrawingTitleIndicator", "DrawingTitle", "DrawingNumberIndicator", "DrawingNumber", "Irrelevant"

    m_f_default_label_prior_prob_table = new float [][] 
                                                                            { { 0.20f, 0.20f, 0.20f, 0.20f, 0.20f },
                                                                              { 0.20f, 0.20f, 0.20f, 0.20f, 0.20f },
                                                                              { 0.20f, 0.20f, 0.20f, 0.20f, 0.20f },
                                                                              { 0.20f, 0.20f, 0.20f, 0.20f, 0.20f },
                                                                              { 0.20f, 0.20f, 0.20f, 0.20f, 0.20f },
                                                                              { 0.20f, 0.20f, 0.20f, 0.20f, 0.20f }
                                                                            };
                                                                          
    // With every entry 0.20, each field adds the same prior energy whatever its label, so this
    // prior does not change the ranking of hypotheses on one block.
    setLabelPriorProbTable (m_f_default_label_prior_prob_table);
    // labelPriorProbTableToLabelPriorEnergyTable sizes its result from
    // m_i_text_field_count_bin_def, which is why the bin definition is set above this call.
    setLabelPriorEnergyTable (labelPriorProbTableToLabelPriorEnergyTable (m_f_default_label_prior_prob_table));

    m_i_observation_quantization = 10;

    // Left null so the first TitleBlockBN constructed builds the default matrix with its own
    // observation length.
    m_ii_confusion_energy_matrix = null;

    m_i_default_observation_distribution = new float [] { 0.02f, 0.03f, 0.05f, 0.07f, 0.10f, 0.15f, 0.20f, 0.30f, 0.45f, 0.70f };

    m_plot_display_page_width = 1000;
    m_plot_display_page_height = 600;

    m_f_dti_proximity_data = new float [] { 0, 0, 10000, 10000 };
    m_f_dni_proximity_data = new float [] { 0, 0, 10000, 10000 };
  }

  /**
   * Replaces only the probability table; the energy table used in scoring is set separately.
   */
  public static void setprobPerLabelCombinationTable (float [] table)
  {
    m_f_probPerLabelCombinationTable = table;
  }

  public static void setEnergyPerLabelCombinationTable (float [] table)
  {
    m_f_energyPerLabelCombinationTable = table;
  }

  /**
   * Builds a bit mask of which labels occur at least once, with label 0 in the highest bit. With
   * five labels and counts {1, 0, 0, 1, 3}, index runs 1, 2, 4, 9, 19, so the result is 19 (binary
   * 10011). A count above one sets the same bit as one, so only presence matters.
   */
  public static int convertLabelCountVectorToPerLabelCombinationTableIndex (int [] label_count_vector)
  {
    int label_index, index = 0;

    for (label_index = 0; label_index < ms_i_label_set_length; label_index++)
    {
      index <<= 1;
      if (label_count_vector [label_index] > 0) index |= 1;
    }
    return index;
  }

  /**
   * Returns the first bin whose limit exceeds the count: 5 fields give bin 0, 25 give bin 1, and
   * 300 give bin 4 because the test is strict. Counts at or above the last limit fall into the
   * last bin instead of running past the end.
   */
  public static int textFieldCountToBinIndex (int text_field_count)
  {
    int bin_index;

    for (bin_index = 0; bin_index < m_i_text_field_count_bin_def.length; bin_index++)
    {
      if (text_field_count < m_i_text_field_count_bin_def [bin_index])
      {
        return bin_index;
      }
    }
    return m_i_text_field_count_bin_def.length - 1;
  } 
  
  public static void setLabelPriorProbTable (float [][] table)
  {
    m_f_label_prior_prob_table = table;
  }

  public static void setLabelPriorEnergyTable (float [][] table)
  {
    m_f_label_prior_energy_table = table;
  }
  
  /**
   * Converts each bin's row with ArrayUtils.probToEnergy; the input needs at least as many rows as
   * there are bins, and extra rows are ignored.
   */
  public static float [][] labelPriorProbTableToLabelPriorEnergyTable (float [][] label_prior_prob_table)
  {
    int bin_index;

    int n_bins = m_i_text_field_count_bin_def.length;
    float [][] label_prior_energy_table = new float [n_bins][];

    for (bin_index = 0; bin_index < n_bins; bin_index++)
    {
      label_prior_energy_table [bin_index] = ArrayUtils.probToEnergy (label_prior_prob_table [bin_index]);
    }
    return label_prior_energy_table;
  }
  
  public static void setConfusionEnergyMatrix (float [][][] confusion_energy_matrix)
  {
    m_ii_confusion_energy_matrix = confusion_energy_matrix;
  }

  /**
   * Element-wise conversion of a probability confusion matrix to energies. The feature count is
   * taken from row 1, so the input needs at least two labels with equal feature counts, and every
   * feature row needs at least m_i_observation_quantization bins.
   */
  public static float [][][] probConfusionMatrixToConfusionEnergyMatrix (float [][][] confusion_matrix)
  {
    int label_index, obs_index, obs_qindex;

    int n_labels = confusion_matrix.length;
    int n_observation_features = confusion_matrix [1].length;

    float [][][] confusion_energy_matrix = new float [n_labels][n_observation_features][m_i_observation_quantization];

    for (label_index = 0; label_index < n_labels; label_index++)
    {
      for (obs_index = 0; obs_index < n_observation_features; obs_index++)
      {
        for (obs_qindex = 0; obs_qindex < m_i_observation_quantization; obs_qindex++)
	{
	  confusion_energy_matrix [label_index][obs_index][obs_qindex] = Fmath.probToEnergy (confusion_matrix [label_index][obs_index][obs_qindex]);
	        
	}
      }
    }
    return confusion_energy_matrix;
  }

  /**
   * Builds the default matrix: where label equals feature the bins follow
   * m_i_default_observation_distribution in order, otherwise in reverse, so bin 9 uses 0.70 for a
   * matching feature and 0.02 for any other. A label with no feature of the same index, such as
   * IRREL at 4 with four features, gets the reversed distribution for every feature.
   */
  public static float [][][] createDefaultConfusionEnergyMatrix (int label_set_length, int observation_vector_length)
  {
    int label_index, obs_index, obs_qindex;

    float [][][] confusion_energy_matrix = new float [label_set_length][observation_vector_length][m_i_observation_quantization];

    for (label_index = 0; label_index < label_set_length; label_index++)
    {
      for (obs_index = 0; obs_index < observation_vector_length; obs_index++)
      {
        if (label_index == obs_index)
	{
          for (obs_qindex = 0; obs_qindex < m_i_observation_quantization; obs_qindex++)
	  {
	    confusion_energy_matrix [label_index][obs_index][obs_qindex] = Fmath.probToEnergy (m_i_default_observation_distribution [obs_qindex]);
                    
	  }
	}
	else
	{
	  for (obs_qindex = 0; obs_qindex < m_i_observation_quantization; obs_qindex++)
	  {
	    // Reversed index: obs_qindex 0 reads entry 9 and obs_qindex 9 reads entry 0.
	    confusion_energy_matrix [label_index][obs_index][obs_qindex] = Fmath.probToEnergy (m_i_default_observation_distribution [m_i_observation_quantization - obs_qindex - 1]);
                    
	  }
	}
      }
    }
    return confusion_energy_matrix;
  }

  public static void  setPlotDisplayPageSize (int width, int height)
  {
    m_plot_display_page_width = width;
    m_plot_display_page_height = height;
  }

  /**
   * Lays out one small plot per label and feature, labels as rows and features as columns, with
   * graph size derived from the page. With five labels on a 1000 by 600 page and spacing 20, each
   * graph is (1000 - 80) / 5 = 184 wide and (600 - 100) / 5 = 100 high, and rows sit at y = 110,
   * 230, 350 and so on. The value range passed is 0.0 to 1.0, the range of probabilities.
   */
  public static void plotConfusionMatrix (float [][][] confusion_matrix)
  {
    int label_index, obs_index;
  
    int n_labels = confusion_matrix.length;
    // Feature count comes from row 1, so at least two labels are needed.
    int n_observation_features = confusion_matrix [1].length;

    int h_spacing = 20;
    int graph_width = (m_plot_display_page_width - (n_labels - 1) * h_spacing) / n_labels;
    int graph_height = (m_plot_display_page_height - (n_labels * h_spacing)) / n_labels;

    Fplot.setGraphSize (graph_width, graph_height);

    int plot_ul_x = 0;
    int plot_ll_y = graph_height + h_spacing / 2;

    for (label_index = 0; label_index < n_labels; label_index++)
    {
      Fplot.setPlotLocation (plot_ul_x, plot_ll_y);
      for (obs_index = 0; obs_index < n_observation_features; obs_index++)
      {
        Fplot.setPlotLocation (plot_ul_x, plot_ll_y);
        Fplot.fplot (confusion_matrix [label_index][obs_index], 0, 9, 0.0f, 1.0f, true);
        plot_ul_x += graph_width + h_spacing;
      }
      plot_ul_x = 0;
      plot_ll_y += (graph_height + h_spacing);
    }
  }

  /**
   * Indicator 0 sets the target for the DTI/DT pair and 2 for the DNI/DN pair, matching the first
   * label of each pair; any other value changes nothing.
   */
  public static void setPairwiseSpatialProximityEnergyTable (int field_pair_indicator, float [] proximity_stat)
  {
    if (field_pair_indicator == 0) m_f_dti_proximity_data = proximity_stat;
    else if (field_pair_indicator == 2) m_f_dni_proximity_data = proximity_stat;
  }

  /**
   * Capacity of each BestLabelingStruct, and the energy window above the best result that counts
   * as top tier in evaluation.
   */
  public static int m_n_best_to_keep = 50;
  public static float m_energy_tol_for_n_best_to_keep = 0.5f;

  /**
   * Struct arrays are sized from this value at construction while their loops read the static, so
   * it is expected to equal their length for as long as structs built earlier are in use.
   */
  public static void setNBestToKeep (int val)
  {
    m_n_best_to_keep = val;
  }
  
  public static void setNBestToKeepEnergyTol (float val)
  {
    m_energy_tol_for_n_best_to_keep = val;
  }
  
  /**
   * Fixed-capacity list of the lowest-energy labelings found for one TitleBlockBN, kept sorted by
   * rising energy; unused slots hold a null labeling and the placeholder energy 1000000.
   */
  public static class BestLabelingStruct extends RufObject
  {
    public int [][] m_best_labeling_array;
    public float [] m_best_energy_array;
    public TitleBlockBN m_host_tbbn;
    
    public BestLabelingStruct (TitleBlockBN host_tbbn)
    {
      m_host_tbbn = host_tbbn;
      m_best_labeling_array = new int [m_n_best_to_keep][];
      m_best_energy_array = new float [m_n_best_to_keep];
      // Placeholder energy: an empty slot accepts any energy below it, and describe uses it to
      // tell filled slots from empty ones.
      ArrayUtils.setArrayValues (m_best_energy_array, 1000000.0f);
    }
    
    /**
     * Inserts before the first slot holding a strictly higher energy, shifting later entries down
     * one and dropping the last; an equal energy goes after existing ones, so earlier finds win
     * ties. The labeling is copied because the search passes the same working array each time and
     * changes it afterwards. Example with capacity 3 and energies {2, 5, 9}: energy 4 lands in
     * slot 1, giving {2, 4, 5}, and energy 9 is rejected with false.
     */
    public boolean evaluateNewLabeling (int [] labeling, float energy)
    {
      int i, ib;
      
      for (i = 0; i < m_n_best_to_keep; i++)
      {
        if (energy < m_best_energy_array [i])
	{
	  for (ib = m_n_best_to_keep - 1; ib > i; ib--)
	  {
	    m_best_energy_array [ib] = m_best_energy_array [ib - 1];
            m_best_labeling_array [ib] = m_best_labeling_array [ib - 1];
	  }
	  m_best_energy_array [i] = energy;
          m_best_labeling_array [i] = ArrayUtils.copy1dArray (labeling);
	  return true;
	}
      }
      return false;
    }
    
    public void describe ()
    {
      int i;
      
      for (i = 0; i < m_n_best_to_keep; i++)
      {
        // Empty slots still hold the placeholder, so only filled ones print.
        if (m_best_energy_array [i] < 1000000.0f)
	{
	  DebugOutput.println ("nth " + (i + 1) + " best energy: " + m_best_energy_array [i]);
          ArrayUtils.print1dArray (m_best_labeling_array [i]);
	}
      }
    }

    /**
     * Checks whether the groundtruth is in the top tier, the slots whose energy is at most the
     * best plus m_energy_tol_for_n_best_to_keep. A negative which_label compares whole labelings;
     * otherwise only the field index holding which_label is compared. Returns the tier size when
     * found and -1 when not; if every slot is within the tier the size is m_n_best_to_keep.
     * Example with tolerance 0.5 and energies {12.0, 12.3, 12.4, 13.1}: slot 3 is first above
     * 12.5, so a match in slots 0 to 2 returns 3.
     */
    public int evaluateForGroundtruthLabeling (int which_label)
    {
      float top_tier_cost = m_best_energy_array [0];

      boolean b_in_top_tier = false;

      TitleBlockDescriptor tbd = m_host_tbbn.m_host_tbd;
      int [] groundtruth_labeling = tbd.returnGroundtruthTextFieldLabeling ();

      for (int i = 0; i < m_n_best_to_keep; i++)
      {
	// Energies are sorted, so the first slot above the window ends both the tier and the scan.
	if (m_best_energy_array [i] > (top_tier_cost + m_energy_tol_for_n_best_to_keep))
        {
	  if (b_in_top_tier)
	  {
	    return i;
	  }
	  else
	  {
	    return -1;
	  }
	}
	else
	{
	  if (which_label < 0)
	  {
	    if (ArrayUtils.testArraysIdentical (groundtruth_labeling, m_best_labeling_array [i]))
	    {
	      b_in_top_tier = true;
	    }
	  }
	  else
	  {
	    // In the per-label path an empty slot inside the tier prints a marker and counts as not
	    // found.
	    if (m_best_labeling_array [i] == null)
	    {
	      DebugOutput.print (" !");
	      return -1;
	    }
	    int gt_index_of_label = ArrayUtils.returnIndexOfArrayEntry (groundtruth_labeling, which_label);
	    int this_labeling_index_of_label = ArrayUtils.returnIndexOfArrayEntry (m_best_labeling_array [i], which_label);

	    if (gt_index_of_label == this_labeling_index_of_label)
	    {
	      b_in_top_tier = true;
	    }
	  }
	}
      }
      if (b_in_top_tier)
      {
        return m_n_best_to_keep;
      }
      return -1;
    }

    /**
     * Directory showBestLabelings reloads descriptors from when their bitmap is missing.
     */
    public static String m_tbd_xml_dir = "xmls";

    public static void setTBDXMLDir (String val)
    {
      m_tbd_xml_dir = val;
    }
    
    /**
     * Shows kept labelings one at a time: prints each energy, marks an exact groundtruth match
     * with "* ", puts the labeling on the descriptor, views every non-IRREL field and calls
     * energyOfHypothesisTextAndProximity1, whose result is dropped and which prints its breakdown
     * only while m_tell_energy is set. The labeling read at the start is put back at the end.
     */
    public void showBestLabelings ()
    {
      int i, ib;
      InteractionPane iw = s.getInteractionPane();

      int groundtruth_labeling [] = m_host_tbbn.m_host_tbd.returnGroundtruthTextFieldLabeling ();
      float best_energy = m_best_energy_array [0];

      // Runs before any viewing; it may replace m_host_tbbn.m_host_tbd, so the descriptor is read
      // through the network after this point.
      m_host_tbbn.ensureTBDBitmapDisplayable (m_tbd_xml_dir);
      DebugOutput.println (" tbbn: " + m_host_tbbn.toString() + " tbd: " + m_host_tbbn.m_host_tbd.toString() + "  " + m_host_tbbn.m_host_tbd.m_base_name);
      ArrayUtils.print1dArray (groundtruth_labeling);

      for (i = 0; i < m_n_best_to_keep; i++)
      {
        // This display window is 10 wider than the top tier used by
        // evaluateForGroundtruthLabeling.
        if (m_best_energy_array [i] < (best_energy + m_energy_tol_for_n_best_to_keep + 10))
	{
	  DebugOutput.println (" nth = " + i + " best  score: " + m_best_energy_array [i]);
          int labeling [] = m_best_labeling_array [i];
          if (ArrayUtils.testArraysIdentical (labeling, groundtruth_labeling))
          {
            DebugOutput.print ("* ");
          }
	  
	  if (labeling == null)
	  {
	    DebugOutput.println ("TBBN labeling is null");
	  }
	  else
	  {
	    ArrayUtils.print1dArray (labeling);
	    m_host_tbbn.m_host_tbd.setTextFieldLabeling (labeling);
	    for (ib = 0; ib < m_host_tbbn.m_i_state_vector_length; ib++)
	    {
	      if (labeling [ib] != m_i_IRREL_label_index)
	      { 
	        TitleBlockDescriptorItem tbdi = (TitleBlockDescriptorItem) m_host_tbbn.m_text_field_descriptor_items.at (ib);
                tbdi.view ();
	      }
	    }
	    m_host_tbbn.energyOfHypothesisTextAndProximity1 (labeling);
	    s.pause ();
	    iw.clearDisplayObjects ();
	  }
	}
      }
     m_host_tbbn.m_host_tbd.setTextFieldLabeling (groundtruth_labeling);
    }
  }

  /**
   * Scratch hypothesis shared by the recursion, reset to all IRREL at the start of each search and
   * changed in place.
   */
  public int [] m_working_hypothesis;

  /**
   * Runs the recursive search once per combination of non-IRREL labels and returns the kept best
   * labelings. If nothing was kept, slot 0 gets a new int array, all zeros, so callers such as
   * writeTBBNLabelingToFile always find a labeling there.
   */
  public BestLabelingStruct exhaustivelySearchForNBestLabelings ()
  {
    BestLabelingStruct best_labeling_struct = new BestLabelingStruct (this);

    // each label other than IRREL occurs at most once in a title block, so the labels present
    // form an N choose K object; each combination is searched exhaustively over the text fields,
    // with IRREL as the default label of every field not otherwise assigned
    DList label_index_list = Util.makeListOfNumbers_dl (0, ms_i_label_set_length - 2); // don't take into account IRREL category -- empty set

    m_working_hypothesis = new int [m_i_state_vector_length];
    // The recursion assigns labels only to IRREL fields and resets each one after its try, so the
    // array is all IRREL again between combinations.
    ArrayUtils.setArrayValues (m_working_hypothesis, m_i_IRREL_label_index);

    // Each combination lists distinct labels, each to be placed on exactly one field, so any
    // assignment with at most one field per non-IRREL label is reached through the combination of
    // labels it uses.
    DList label_occurrence_combinations_list = NChooseK.returnListOfAllNChooseKCombinationsKUpToKMax (label_index_list, ms_i_label_set_length - 1);

    // Prints the field count as progress; k labels over n fields try up to n!/(n-k)! placements,
    // for example 20 * 19 * 18 * 17 = 116280 for 4 labels over 20 fields.
    DebugOutput.print (" " + m_i_state_vector_length);
    for (Enumeration iterator = label_occurrence_combinations_list.elements(); iterator.hasMoreElements(); )
    {
      DList label_occurrence_combination = (DList) iterator.nextElement();
      exhaustivelySearchForBestLabelingsAmongSpecifiedOccurrences (label_occurrence_combination,
 	                                                           m_working_hypothesis,
			                                           best_labeling_struct);
    }
    if (best_labeling_struct.m_best_labeling_array [0] == null)
    {
      best_labeling_struct.m_best_labeling_array [0] = new int [m_i_state_vector_length];
    }

    return best_labeling_struct;
  }

  /**
   * Places the first label of the combination on each IRREL field whose observation for that label
   * exceeds the threshold, recurses on the remaining labels, then resets the field to IRREL so the
   * caller's array is unchanged on return. Labels go only onto IRREL fields, so no field gets two
   * labels, each label appears once and the count limits hold.
   */
  public void exhaustivelySearchForBestLabelingsAmongSpecifiedOccurrences (DList label_occurrence_combinations,
                                                                           int [] working_hypothesis,
									   BestLabelingStruct best_labeling_struct)
  {
    // fields whose observation for the label is not above this threshold are not tried for it
    float prob_plausibility_threshold = 0.1f;

    // Reached only for an empty combination at top level, where the all-IRREL hypothesis is
    // scored, since the size-1 case below scores its hypotheses itself.
    if (label_occurrence_combinations.size() == 0)
    {
      // we reached a complete working hypothesis
      float this_energy = energyOfHypothesisTextAndProximity1 (working_hypothesis);
      best_labeling_struct.evaluateNewLabeling (working_hypothesis, this_energy);
      return;
    }

    // Gives the same result as recursing into an empty list, scoring each placement of the last
    // label directly.
    if (label_occurrence_combinations.size() == 1)
    {
      // last label: evaluate the final hypotheses directly instead of recursing
      int working_on_label = ((Integer) label_occurrence_combinations.at (0)).intValue();

      for (int hstate_index = 0; hstate_index < m_i_state_vector_length; hstate_index++)
      {
        if (working_hypothesis [hstate_index] == m_i_IRREL_label_index)
        {
  	  // Observation feature index equals the label index, so this reads how much the field looks
  	  // like working_on_label.
  	  float observation_value = m_f_observation_vectors [hstate_index][working_on_label];
          if (observation_value > prob_plausibility_threshold)
          {
            working_hypothesis [hstate_index] = working_on_label;
            float this_energy = energyOfHypothesisTextAndProximity1 (working_hypothesis);
            best_labeling_struct.evaluateNewLabeling (working_hypothesis, this_energy);
            working_hypothesis [hstate_index] = m_i_IRREL_label_index;
          }
        }
      }
      return;
    }

    int working_on_label = ((Integer) label_occurrence_combinations.at (0)).intValue();
    DList dup_label_occurrence_combinations;


    // Cloned once per call, outside the loop, since every iteration recurses on the same remaining
    // labels; the clone leaves the caller's list intact.
    dup_label_occurrence_combinations = (DList) label_occurrence_combinations.clone();
    dup_label_occurrence_combinations.remove (0);

    for (int hstate_index = 0; hstate_index < m_i_state_vector_length; hstate_index++)
    {
      if (working_hypothesis [hstate_index] == m_i_IRREL_label_index)
      {
        float observation_value = m_f_observation_vectors [hstate_index][working_on_label];
        if (observation_value > prob_plausibility_threshold)
        {
          working_hypothesis [hstate_index] = working_on_label;
          // recursive call...
	  exhaustivelySearchForBestLabelingsAmongSpecifiedOccurrences (dup_label_occurrence_combinations,
	                                                               working_hypothesis,
			                                               best_labeling_struct);
          // Undo before the next field; without it later tries would keep this label on an extra
          // field.
          working_hypothesis [hstate_index] = m_i_IRREL_label_index;
	}
      }
    }
  }
  
  /**
   * When set, both energy methods print a per-field breakdown and the proximity version also
   * prints each pair term.
   */
  public static boolean m_tell_energy = false;

  public static void setTellEnergy (boolean val)
  {
    m_tell_energy = val;
  }

  /**
   * When a scored hypothesis equals this vector, the energy methods print it, which traces one
   * labeling through a search.
   */
  public static int [] test_state_vector;

  /**
   * Set to each struct in turn by the per-label loop of tallyGroundtruthEvaluationScores, so it
   * holds the last one examined.
   */
  public static BestLabelingStruct debug_bls;

  public static void setTestStateVector (int [] val)
  {
    test_state_vector = val;
  }

  /**
   * Energy of one hypothesis without the spatial term: the combination prior for the set of labels
   * present, plus for each field its label prior in the count bin and one confusion energy per
   * observation feature. A hypothesis with more fields on a label than
   * m_i_max_permissible_counts_per_label allows returns BIG_ENERGY1 before any other term.
   */
  public float energyOfHypothesisTextOnly (int [] hypothesis_state_vector)
  {
    int hstate_index, obs_index;
    float e_state_vector;
    float e_conditional_observation = 0.0f;
    float label_prior = 0.0f;
    float label_combo_prior;

    int [] label_count = new int [ms_i_label_set_length];
    int label_count_bin_index, state_perLabelCombination_table_index, observation_value_index;

    // The bin is chosen from the hypothesis length, which is the number of text fields on the
    // block.
    label_count_bin_index = textFieldCountToBinIndex (hypothesis_state_vector.length);

    float this_state_energy;
    int this_state_label;

    int obi = 0;
    float observation_value;

    if (ArrayUtils.testArraysIdentical (hypothesis_state_vector, test_state_vector))
    {
      DebugOutput.println ("saw vector: ");
      ArrayUtils.print1dArray (test_state_vector);
    }
    
    for (hstate_index = 0; hstate_index < m_i_state_vector_length; hstate_index++)
    {
      // Hypothesis values are used as array indices, so each must be a valid label index.
      label_count [hypothesis_state_vector [hstate_index]]++;
    }

    for (int label_index = 0; label_index < ms_i_label_set_length; label_index++)
    {
      if (label_count [label_index] > m_i_max_permissible_counts_per_label [label_index])
      {
        return BIG_ENERGY1;
      }
    }
    
    state_perLabelCombination_table_index = convertLabelCountVectorToPerLabelCombinationTableIndex (label_count);
    label_combo_prior = m_f_energyPerLabelCombinationTable [state_perLabelCombination_table_index];

    if (m_tell_energy)
    {
      DebugOutput.println (" tbd: " + m_host_tbd.toString() + " " + m_host_tbd.m_base_name +
	                   " label_combo_prior: " + Util.truncateFloatString (label_combo_prior, 3) +
		           " combo index: " + state_perLabelCombination_table_index + " label_count: ");
      ArrayUtils.print1dArray (label_count);
    }
        
    for (hstate_index = 0; hstate_index < m_i_state_vector_length; hstate_index++)
    {
      {
        this_state_label = hypothesis_state_vector [hstate_index];
        label_prior = m_f_label_prior_energy_table [label_count_bin_index][this_state_label];
        this_state_energy = label_prior;

        e_conditional_observation += label_prior;
        for (obs_index = 0; obs_index < m_i_observation_vector_length; obs_index++)
        {
	  observation_value = m_f_observation_vectors [hstate_index][obs_index];
	  // Values above 1.0 are not quantized: an IRREL field adds nothing for that feature, any
	  // other label adds BIG_ENERGY2.
	  if (observation_value > 1.0f)
	  {
	    if (this_state_label == m_i_IRREL_label_index)
	    {
	      e_conditional_observation += 0.0f;
	    }
	    else
	    {
	      // something horrible is in there
	      e_conditional_observation += BIG_ENERGY2;
	    }
	  }
	  else
	  {
	    // Quantizes [0, 1] into bins 0 to 9: 0.55 gives (int) 4.95 = 4 and 1.0 gives 9.
	    observation_value_index = (int) (observation_value * (m_i_observation_quantization - 1));
	    obi = observation_value_index;
	    e_conditional_observation += m_ii_confusion_energy_matrix [hypothesis_state_vector [hstate_index]][obs_index][observation_value_index];
	    this_state_energy += m_ii_confusion_energy_matrix [hypothesis_state_vector [hstate_index]][obs_index][observation_value_index];
	  }
        }
	// Debug line for features 0 to 3, binned with 9.0f, which matches the quantization above while
	// m_i_observation_quantization is 10.
	if (m_tell_energy)
	{
          DebugOutput.println ("    " + hstate_index + " " + this_state_label + " : " +
	                       " label_prior: " + Util.truncateFloatString (label_prior, 3) + " " +
			       Util.truncateFloatString (this_state_energy, 3) + "    " +
                               ((TitleBlockDescriptorItem) m_host_tbd.getDescriptorItemsOfTypeTextField ().at (hstate_index)).assembleOCRTextString() + " " +
		               "(" + Util.truncateFloatString (m_f_observation_vectors [hstate_index][0], 3) + "/" + Util.truncateFloatString (m_ii_confusion_energy_matrix [this_state_label][0][(int)(9.0f * m_f_observation_vectors [hstate_index][0])], 3) + ", " +
		               Util.truncateFloatString (m_f_observation_vectors [hstate_index][1], 3) + "/" + Util.truncateFloatString (m_ii_confusion_energy_matrix [this_state_label][1][(int)(9.0f * m_f_observation_vectors [hstate_index][1])], 3) + ", " +
		               Util.truncateFloatString (m_f_observation_vectors [hstate_index][2], 3) + "/" + Util.truncateFloatString (m_ii_confusion_energy_matrix [this_state_label][2][(int)(9.0f * m_f_observation_vectors [hstate_index][2])], 3) + ", " +
		               Util.truncateFloatString (m_f_observation_vectors [hstate_index][3], 3) + "/" + Util.truncateFloatString (m_ii_confusion_energy_matrix [this_state_label][3][(int)(9.0f * m_f_observation_vectors [hstate_index][3])], 3) + 
			       ")");
	}
      }
    }
    // The per-field label priors and confusion terms were summed together in
    // e_conditional_observation.
    e_state_vector = e_conditional_observation + label_combo_prior;
    return e_state_vector;
  }

  /**
   * Same text energy as energyOfHypothesisTextOnly plus a spatial term for each complete pair, DTI
   * with DT and DNI with DN. It records which field holds each of labels 0 to 3; the count check
   * runs first, so when both labels of a pair have count 1 those indices are the only fields
   * carrying them.
   */
  public float energyOfHypothesisTextAndProximity1 (int [] hypothesis_state_vector)
  {
    int hstate_index, obs_index;
    float e_state_vector, e_dt, e_dn;
    float e_conditional_observation = 0.0f;
    float label_prior = 0.0f;
    float label_combo_prior;

    int [] label_count = new int [ms_i_label_set_length];

    int label_count_bin_index, state_perLabelCombination_table_index, observation_value_index;

    int label_0_hsv_index = -1;
    int label_1_hsv_index = -1;
    int label_2_hsv_index = -1;
    int label_3_hsv_index = -1;

    label_count_bin_index = textFieldCountToBinIndex (hypothesis_state_vector.length);

    float this_state_energy;
    int this_state_label;

    // Fetched from the host descriptor on every call and shadows the field of the same name, so
    // pair lookups use the current descriptor's item list.
    DList m_text_field_descriptor_items = m_host_tbd.getDescriptorItemsOfTypeTextField ();

    int obi = 0;
    float observation_value;

    if (ArrayUtils.testArraysIdentical (hypothesis_state_vector, test_state_vector))
    {
      DebugOutput.println ("saw vector: ");
      ArrayUtils.print1dArray (test_state_vector);
    }
    
    for (hstate_index = 0; hstate_index < m_i_state_vector_length; hstate_index++)
    {
      label_count [hypothesis_state_vector [hstate_index]]++;
      if (hypothesis_state_vector [hstate_index] == 0)
      {
        label_0_hsv_index = hstate_index;
      }
      else if (hypothesis_state_vector [hstate_index] == 1)
      {
        label_1_hsv_index = hstate_index;
      }
      else if (hypothesis_state_vector [hstate_index] == 2)
      {
        label_2_hsv_index = hstate_index;
      }
      else if (hypothesis_state_vector [hstate_index] == 3)
      {
        label_3_hsv_index = hstate_index;
      }
    }

    for (int label_index = 0; label_index < ms_i_label_set_length; label_index++)
    {
      if (label_count [label_index] > m_i_max_permissible_counts_per_label [label_index])
      {
        return BIG_ENERGY1;
      }
    }
    
    state_perLabelCombination_table_index = convertLabelCountVectorToPerLabelCombinationTableIndex (label_count);
    label_combo_prior = m_f_energyPerLabelCombinationTable [state_perLabelCombination_table_index];

    if (m_tell_energy)
    {
      DebugOutput.println (" tbd: " + m_host_tbd.toString() + " " + m_host_tbd.m_base_name +
	                   " label_combo_prior: " + Util.truncateFloatString (label_combo_prior, 3) +
		           " combo index: " + state_perLabelCombination_table_index + " label_count: ");
      ArrayUtils.print1dArray (label_count);
    }
        
    for (hstate_index = 0; hstate_index < m_i_state_vector_length; hstate_index++)
    {
      {
        this_state_label = hypothesis_state_vector [hstate_index];
        label_prior = m_f_label_prior_energy_table [label_count_bin_index][this_state_label];
        this_state_energy = label_prior;

        e_conditional_observation += label_prior;
        for (obs_index = 0; obs_index < m_i_observation_vector_length; obs_index++)
        {
	  observation_value = m_f_observation_vectors [hstate_index][obs_index];
	  if (observation_value > 1.0f)
	  {
	    if (this_state_label == m_i_IRREL_label_index)
	    {
	      e_conditional_observation += 0.0f;
	    }
	    else
	    {
	      // something horrible is in there
	      e_conditional_observation += BIG_ENERGY2;
	    }
	  }
	  else
	  {
	    observation_value_index = (int) (observation_value * (m_i_observation_quantization - 1));
	    obi = observation_value_index;
	    e_conditional_observation += m_ii_confusion_energy_matrix [hypothesis_state_vector [hstate_index]][obs_index][observation_value_index];
	    this_state_energy += m_ii_confusion_energy_matrix [hypothesis_state_vector [hstate_index]][obs_index][observation_value_index];
	  }
        }
	if (m_tell_energy)
	{
          DebugOutput.println ("    " + hstate_index + " " + this_state_label + " : " +
	                       " label_prior: " + Util.truncateFloatString (label_prior, 3) + " " +
			       Util.truncateFloatString (this_state_energy, 3) + "    " +
                               ((TitleBlockDescriptorItem) m_host_tbd.getDescriptorItemsOfTypeTextField ().at (hstate_index)).assembleOCRTextString() + " " +
		               "(" + Util.truncateFloatString (m_f_observation_vectors [hstate_index][0], 3) + "/" + Util.truncateFloatString (m_ii_confusion_energy_matrix [this_state_label][0][(int)(9.0f * m_f_observation_vectors [hstate_index][0])], 3) + ", " +
		               Util.truncateFloatString (m_f_observation_vectors [hstate_index][1], 3) + "/" + Util.truncateFloatString (m_ii_confusion_energy_matrix [this_state_label][1][(int)(9.0f * m_f_observation_vectors [hstate_index][1])], 3) + ", " +
		               Util.truncateFloatString (m_f_observation_vectors [hstate_index][2], 3) + "/" + Util.truncateFloatString (m_ii_confusion_energy_matrix [this_state_label][2][(int)(9.0f * m_f_observation_vectors [hstate_index][2])], 3) + ", " +
		               Util.truncateFloatString (m_f_observation_vectors [hstate_index][3], 3) + "/" + Util.truncateFloatString (m_ii_confusion_energy_matrix [this_state_label][3][(int)(9.0f * m_f_observation_vectors [hstate_index][3])], 3) + 
			       ")");
	}
      }
    }

    e_dt = e_dn = 0.0f;
    // A pair term is added only when both labels of the pair are present; with either missing it
    // stays 0.
    if (label_count [0] == 1 && label_count [1] == 1)
    {
      // means title indicator and title zones
      TitleBlockDescriptorItem tbdi_a = (TitleBlockDescriptorItem) m_text_field_descriptor_items.at (label_0_hsv_index);
      TitleBlockDescriptorItem tbdi_b = (TitleBlockDescriptorItem) m_text_field_descriptor_items.at (label_1_hsv_index);
      e_dt = spatialProximityEnergy (tbdi_a, tbdi_b, m_f_dti_proximity_data);
    }
    if (label_count [2] == 1 && label_count [3] == 1)
    {
      // means number indicator and number zones
      TitleBlockDescriptorItem tbdi_a = (TitleBlockDescriptorItem) m_text_field_descriptor_items.at (label_2_hsv_index);
      TitleBlockDescriptorItem tbdi_b = (TitleBlockDescriptorItem) m_text_field_descriptor_items.at (label_3_hsv_index);
      e_dn = spatialProximityEnergy (tbdi_a, tbdi_b, m_f_dni_proximity_data);
    }

    // Recomputes the proximity vectors only to print them next to the target offset and the pair
    // energy.
    if (m_tell_energy)
    {
      if (label_count [0] == 1 && label_count [1] == 1)
      {
        TitleBlockDescriptorItem tbdi_a = (TitleBlockDescriptorItem) m_text_field_descriptor_items.at (label_0_hsv_index);
        TitleBlockDescriptorItem tbdi_b = (TitleBlockDescriptorItem) m_text_field_descriptor_items.at (label_1_hsv_index);
        
	TitleBlockDescriptorTextLine tbditl_a = (TitleBlockDescriptorTextLine) tbdi_a.getTextLines().at (0);
        TitleBlockDescriptorTextLine tbditl_b = (TitleBlockDescriptorTextLine) tbdi_b.getTextLines().at (0);
        
	float [] proximity_vector = TitleBlockDescriptorItem.figureSpatialProximityVector (tbdi_a, tbdi_b);
	float [] target_proximity_vector = m_f_dti_proximity_data;
        DebugOutput.println ("TITLE field 0: " + label_0_hsv_index + " " + tbditl_a.getOCRText() + " " +
	                                 "field 1: " + label_1_hsv_index + " " + tbditl_b.getOCRText() + " " +
		                         "proximity: (" + proximity_vector [0] + ", " + proximity_vector [1] + ")" +
		                         " target_proximity: (" + target_proximity_vector [0]  + ", " + target_proximity_vector [1] + ")" +
			                 " field proximity energy: " + e_dt);
      }
      if (label_count [2] == 1 && label_count [3] == 1)
      {
        TitleBlockDescriptorItem tbdi_a = (TitleBlockDescriptorItem) m_text_field_descriptor_items.at (label_2_hsv_index);
        TitleBlockDescriptorItem tbdi_b = (TitleBlockDescriptorItem) m_text_field_descriptor_items.at (label_3_hsv_index);
        
	TitleBlockDescriptorTextLine tbditl_a = (TitleBlockDescriptorTextLine) tbdi_a.getTextLines().at (0);
        TitleBlockDescriptorTextLine tbditl_b = (TitleBlockDescriptorTextLine) tbdi_b.getTextLines().at (0);
        
	float [] proximity_vector = TitleBlockDescriptorItem.figureSpatialProximityVector (tbdi_a, tbdi_b);
	float [] target_proximity_vector = m_f_dni_proximity_data;
        DebugOutput.println ("NUMBER field 2: " + label_2_hsv_index + " " + tbditl_a.getOCRText() + " " +
	                                   "field 3: " + label_3_hsv_index + " " + tbditl_b.getOCRText() + " " +
		                           "proximity: (" + proximity_vector [0] + ", " + proximity_vector [1] + ")" +
		                           " target_proximity: (" + target_proximity_vector [0]  + ", " + target_proximity_vector [1] + ")" +
			                   " field proximity energy: " + e_dn);
      }
    }
    // All terms are plain sums, so lower totals are better and BestLabelingStruct keeps the
    // smallest.
    e_state_vector = e_conditional_observation + label_combo_prior + e_dt + e_dn;

    return e_state_vector;
  }
  
  
  /**
   * Squared distance between the measured proximity vector of the two items and the target offset,
   * each axis divided by its scale. With the default target {0, 0, 10000, 10000} and a proximity
   * of (300, -400), dxi = 0.03, dyi = -0.04 and the energy is 0.0009 + 0.0016 = 0.0025. A zero
   * scale gives infinity or NaN under float division rather than an exception.
   */
  public static float spatialProximityEnergy (TitleBlockDescriptorItem tbdi_a, TitleBlockDescriptorItem tbdi_b, float [] target_proximity_vector)
  {
    float [] proximity_vector = TitleBlockDescriptorItem.figureSpatialProximityVector (tbdi_a, tbdi_b);
    float dxi = (proximity_vector [0] - target_proximity_vector [0]) / target_proximity_vector [2];
    float dyi = (proximity_vector [1] - target_proximity_vector [1]) / target_proximity_vector [3];
    float energy = dxi * dxi + dyi * dyi;
    return energy;
  }
  
  /**
   * Picks the single label with the lowest summed confusion energy for one observation vector,
   * ignoring priors and proximity, and prints every term. The static confusion matrix must already
   * exist, which holds after the first TitleBlockBN is built or setConfusionEnergyMatrix is
   * called. Here a value above 1.0 adds BIG_ENERGY2 for every label, IRREL included. Ties keep the
   * lower label because the comparison is strict.
   */
  public static int chooseBestLabelingForObservationVector (float [] obs_vector)
  {
    int obs_vector_length = obs_vector.length;
    int [] state_vector = new int [1];
    int best_label = -1;
    float best_energy = 10000000.0f;
    int label, obs_index;

    for (label = 0; label < m_i_default_num_categories + 1; label++)
    {
      float energy = 0.0f;
      for (obs_index = 0; obs_index < obs_vector_length; obs_index++)
      {
        float observation_value = obs_vector [obs_index];
        int observation_value_index;

        if (observation_value > 1.0f)
	{
	  energy += BIG_ENERGY2;
	}
	else
	{
	  observation_value_index = (int) (observation_value * (m_i_observation_quantization - 1));
	  energy += m_ii_confusion_energy_matrix [label][obs_index][observation_value_index];
	  DebugOutput.println ("label: " + label + " obs_index: " + obs_index +
	                       " obs_value: " + observation_value + " obs_value_index: " + observation_value_index + " conf_mat: " +
                               m_ii_confusion_energy_matrix [label][obs_index][observation_value_index]);
	}
      }
      DebugOutput.println ("label: " + label + " " + m_s_category_label_array_abbrev [label] + " energy: " + energy);
      // best_label < 0 makes the first label the initial choice whatever its energy.
      if (best_label < 0 || energy < best_energy)
      {
	best_label = label;
	best_energy = energy;
      }
    }  
    DebugOutput.println(" best label : " + best_label + " " + m_s_category_label_array_abbrev [best_label] + " energy: " + best_energy);
    return best_label;
  }

  /**
   * Scores a batch of results against groundtruth, first by whole labeling, then per non-IRREL
   * label. Per pass, correct_top_tier_score is the fraction of structs whose groundtruth lies in
   * the top tier and top_tier_precision_score the mean tier size over those successes, so lower
   * precision means a smaller tier; with no successes it is 0 / 0 in float, which is NaN. res
   * holds score pairs: overall at 0 and 1, label k at 2k + 2 and 2k + 3. Returns two lists:
   * structs that succeeded in the whole-labeling pass, then those that failed.
   */
  public static DList tallyGroundtruthEvaluationScores (DList bls_list)
  {
    Enumeration iterator;
    BestLabelingStruct bls;
    int evaluation_result;

    int some_success_count = 0;
    int precision_sum = 0;
    
    float correct_top_tier_score; 
    float top_tier_precision_score;
    float res [] = new float [2 + (ms_i_label_set_length - 1) * 2];

    DList correct_blss = new DList ();
    DList incorrect_blss = new DList ();

    DebugOutput.println (" overall ");
    for (iterator = bls_list.elements(); iterator.hasMoreElements(); )
    {
      bls = (BestLabelingStruct) iterator.nextElement();

      // Any negative argument selects whole-labeling comparison.
      evaluation_result = bls.evaluateForGroundtruthLabeling (-10);
      // With a non-negative tolerance a success returns a tier size of at least 1 and a failure
      // returns -1.
      if (evaluation_result > 0)
      {
        correct_blss.add (bls);
        some_success_count++;
        precision_sum += evaluation_result;
      }
      else
      {
        incorrect_blss.add (bls);
      }
    }
    // The fraction divides by the whole list size, failures included; the precision score divides
    // only by the successes.
    correct_top_tier_score = ((float) some_success_count) / bls_list.size();
    top_tier_precision_score = ((float) precision_sum) / some_success_count;
    DebugOutput.println ("overall correct_top_tier_score: " + correct_top_tier_score +
                         " overall top_tier_precision_score: " + top_tier_precision_score);
    res [0] = correct_top_tier_score;
    res [1] = top_tier_precision_score;
    
    for (int label_index = 0; label_index < ms_i_label_set_length - 1; label_index++)
    {
      DebugOutput.println (" label_index " + label_index);
      some_success_count = 0;
      precision_sum = 0;
      for (iterator = bls_list.elements(); iterator.hasMoreElements(); )
      {
        bls = (BestLabelingStruct) iterator.nextElement();
	debug_bls = bls;

        evaluation_result = bls.evaluateForGroundtruthLabeling (label_index);
        if (evaluation_result > 0)
        {
          some_success_count++;
          precision_sum += evaluation_result;
        }
      }
      correct_top_tier_score = ((float) some_success_count) / bls_list.size();
      top_tier_precision_score = ((float) precision_sum) / some_success_count;
      DebugOutput.println ("label " + label_index + " correct_top_tier_score: " + correct_top_tier_score +
                           " top_tier_precision_score: " + top_tier_precision_score);
      res [label_index * 2 + 2] = correct_top_tier_score;
      res [label_index * 2 + 3] = top_tier_precision_score;
    }
    DList final_answer = new DList ();
    final_answer.add (correct_blss);
    final_answer.add (incorrect_blss);
    return final_answer;
  }

/**
 * Compares the failures of two runs, d and c, matched by descriptor base name. The first list
 * returned holds c's failures whose base name is absent from d's failures, the second holds d's
 * failures absent from c's.
 */
public static DList rightDButWrongC (DList wrongsd, DList wrongsc)
{
  BestLabelingStruct bls_c, bls_d;
  Enumeration iterator;
  DList right_d_wrong_c_list = new DList ();
  DList right_c_wrong_d_list = new DList ();
  String base_name_c, base_name_d;

  for (iterator = wrongsc.elements(); iterator.hasMoreElements(); )
  {
    bls_c = (BestLabelingStruct) iterator.nextElement();
    base_name_c = bls_c.m_host_tbbn.m_host_tbd.m_base_name;
    
    if (baseNameInBLSList (base_name_c, wrongsd) == false)
    {
      right_d_wrong_c_list.add (bls_c);
    }
  }
  
  for (iterator = wrongsd.elements(); iterator.hasMoreElements(); )
  {
    bls_d = (BestLabelingStruct) iterator.nextElement();
    base_name_d = bls_d.m_host_tbbn.m_host_tbd.m_base_name;
    
    if (baseNameInBLSList (base_name_d, wrongsc) == false)
    {
      right_c_wrong_d_list.add (bls_d);
    }
  }
  DList res = new DList ();
  res.add (right_d_wrong_c_list);
  res.add (right_c_wrong_d_list);
  return res;
}

/**
 * Linear scan by descriptor base name; true on the first match.
 */
public static boolean baseNameInBLSList (String base_name, DList bls_list)
{
  BestLabelingStruct bls;
  Enumeration iterator;
  
  for (iterator = bls_list.elements(); iterator.hasMoreElements(); )
  {
    bls = (BestLabelingStruct) iterator.nextElement();
    if (base_name.equals (bls.m_host_tbbn.m_host_tbd.m_base_name))
    {
      return true;
    }
  }
  return false;
}

/**
 * Returns the first element whose descriptor base name matches, accepting networks, best-labeling
 * structs and descriptors in the same list, or null if none does. Every element must be a
 * RufObject for the cast; other RufObject types are skipped.
 */
public static RufObject returnObjectForBaseName (String base_name, DList bls_or_tbbn_or_tbd_list)
{
  RufObject ro;
  BestLabelingStruct bls;
  TitleBlockBN tbbn;
  TitleBlockDescriptor tbd; 
  Enumeration iterator;

  for (iterator = bls_or_tbbn_or_tbd_list.elements(); iterator.hasMoreElements(); )
  {
    ro = (RufObject) iterator.nextElement();
    if (ro instanceof TitleBlockBN)
    {
      tbbn = (TitleBlockBN) ro;
      if (base_name.equals (tbbn.m_host_tbd.m_base_name))
      {
        return ro;
      }
    }
    else if (ro instanceof BestLabelingStruct)
    {
      bls = (BestLabelingStruct) ro;
      if (base_name.equals (bls.m_host_tbbn.m_host_tbd.m_base_name))
      {
        return ro;
      }
    }
    else if (ro instanceof TitleBlockDescriptor)
    {
      tbd = (TitleBlockDescriptor) ro;
      if (base_name.equals (tbd.m_base_name))
      {
        return ro;
      }
    }
  }
  return null;
}

}
