package com.cymelia.parc.pda.graphlattice11;

import com.lanbetix.pda.CollectionUtils.SortablePair;
import com.cymelia.parc.pda.formsparsing.FormEvaluation;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.tokens.RufConcreteObject;
import com.cymelia.parc.pda.tokens.s;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class GraphLattice extends RufConcreteObject
{

    /**
     * Keyed by data graph; each value holds that graph's junction normalized match count vector,
     * used as the model side in compareMRJDGToModel.
     */
    public HashMap<ModelRectilinearJunctionDataGraph,double[]> m_mrjdg_jnmcv_hm;

    public ArrayList<ArrayList<ModelRectilinearJunctionDataGraph>> m_mrjdg_cluster_list;
    public ArrayList<ModelRectilinearJunctionDataGraph> m_unknown_cluster_membership_mrjdgs;

    /**
     * The values index into m_mrjdg_cluster_list and into the vote tally in
     * compareMRJDGToModelsByVoting, so they must stay in 0..cluster count-1.
     */
    public HashMap<ModelRectilinearJunctionDataGraph,Integer> m_mrjdg_cluster_index_hm;
    public HashMap<ModelRectilinearJunctionDataGraph,String> m_mrjdg_cluster_name_hm;

    // config vars

    public double m_mapping_correspondence_score_threshold=0.01;

    /**
     * When true, a node's vote is divided among the other graphs mapped to it. When false, each
     * acceptable match adds 1.
     */
    public boolean m_weighted_voting_p=true;

    public double compareMRJDGToModel
        (ModelRectilinearJunctionDataGraph test_mrjdg,
         ModelRectilinearJunctionDataGraph model_mrjdg,
         final int from_level,
         final int to_level
        )
    {
        // does this need to be reified??
        matchMRJDGWithGLNodesSweepUpward(test_mrjdg);

        // The upward sweep above runs before the vector is read. Unlike the voting path, the test
        // graph's mappings are not cleared afterwards.
        double[] test_jnmcv=extractJunctionNormalizedMatchCountVectorForDataGraph
            (test_mrjdg,from_level,to_level);
        // The model's vector comes from the precomputed map, not from a fresh extraction.
        double[] model_jnmcv=m_mrjdg_jnmcv_hm.get(model_mrjdg);

        double norm_factor=figureNormFactor(test_mrjdg,model_mrjdg,from_level,to_level);

        double score=compareJunctionNormalizedMatchCountVectors
            (test_jnmcv,model_jnmcv,norm_factor);

        return score;
    }

    /**
     * Keeps order and scores, replacing each graph with its image filename.
     */
    public static ArrayList<SortablePair<Double,String>> convertMatchScoresToImageFilepaths
        (ArrayList<SortablePair<Double,ModelRectilinearJunctionDataGraph>> d_mrjdg_list)
    {
        ArrayList<SortablePair<Double,String>> d_s_list=
            new ArrayList<SortablePair<Double,String>>();
        Iterator<SortablePair<Double,ModelRectilinearJunctionDataGraph>> 
            d_mrjdg_iterator=d_mrjdg_list.iterator();
        while(d_mrjdg_iterator.hasNext())
        {
            SortablePair<Double,ModelRectilinearJunctionDataGraph> d_mrjdg=
                d_mrjdg_iterator.next();
            ModelRectilinearJunctionDataGraph mrjdg=d_mrjdg.value;
            String image_filepath=mrjdg.getImageFilename();
            SortablePair<Double,String> d_s=
                new SortablePair<Double,String>(d_mrjdg.sortKey,image_filepath);
            d_s_list.add(d_s);
        }
        return d_s_list;
    }

    public void printFirstNMRJDGClasses
        (final int n,
         ArrayList<SortablePair<Double,ModelRectilinearJunctionDataGraph>> pair_list
        )
    {
        // n must not exceed the list size, or get throws.
        for(int i=0;i<n;i++)
        {
            SortablePair<Double,ModelRectilinearJunctionDataGraph> sp=
                pair_list.get(i);
            Double the_double=sp.sortKey;
            double score=the_double.doubleValue();
            ModelRectilinearJunctionDataGraph mrjdg=sp.value;
            DebugOutput.println
                ("i: "+i+" "+Util.truncateDoubleString(score,4)+" "+mrjdg.getImageFilename());
        }
    }

    public boolean m_use_voting_similarity_comparison=true;

    public void setUseVotingSimilarityComparison(boolean val)
    {
        m_use_voting_similarity_comparison=val;
    }

    public int computeSimilaritiesToClustersWriteToXMLFiles
        (String mrjdg_filename_or_dirname,
         String xml_dest_base_dir,
         final int top_n,
         final int starting_n,
         final int max_number_to_process
        )
    {
        DebugOutput.println("reading max "+max_number_to_process+" mrjdgs from files...");
        // The end bound is starting_n+max_number_to_process, e.g. 100 and 50 give 150. The int sum
        // overflows near Integer.MAX_VALUE.
        ArrayList<ModelRectilinearJunctionDataGraph> mrjdg_list=
            ModelRectilinearJunctionDataGraph.readModelRectilinearJunctionDataGraphsFromFiles
            (mrjdg_filename_or_dirname,starting_n,starting_n+max_number_to_process);
        DebugOutput.println
            ("computing similarities for "+mrjdg_list.size()+" mrjdgs...");
        return computeSimilaritiesToClustersWriteToXMLFiles
            (mrjdg_list,xml_dest_base_dir,top_n);
    }

    public int computeSimilaritiesToClustersWriteToXMLFiles
        (String mrjdg_filename_or_dirname,
         String xml_dest_base_dir,
         final int top_n,
         final int max_number_to_process
        )
    {
        DebugOutput.println("reading max "+max_number_to_process+" mrjdgs from files...");
        ArrayList<ModelRectilinearJunctionDataGraph> mrjdg_list=
            ModelRectilinearJunctionDataGraph.readModelRectilinearJunctionDataGraphsFromFiles
            (mrjdg_filename_or_dirname,max_number_to_process);
        DebugOutput.println
            ("computing similarities for "+mrjdg_list.size()+" mrjdgs...");
        return computeSimilaritiesToClustersWriteToXMLFiles
            (mrjdg_list,xml_dest_base_dir,top_n);
    }

    /**
     * Returns how many XML files were written. Graphs that fail validation or whose write throws
     * are skipped and not counted.
     */
    public int computeSimilaritiesToClustersWriteToXMLFiles
        (ArrayList<ModelRectilinearJunctionDataGraph> mrjdg_list,
         String xml_dest_base_dir,
         final int top_n
        )
    {
        // for each mrjdg
        // 0 validate the mrjdg
        // 1 compute the top 'top_n' classes
        // 2 find out which batch and tiff file it's from
        // 3 find where xml file should be written to
        // 4 write xml file

        int processed_count=0;

        Iterator<ModelRectilinearJunctionDataGraph> mrjdg_iterator=mrjdg_list.iterator();
        while(mrjdg_iterator.hasNext())
        {
            ModelRectilinearJunctionDataGraph mrjdg=mrjdg_iterator.next();
            boolean validated_p=mrjdg.validate();
            if(validated_p == false)
            {
                continue;
            }
            String top_n_scores_xml_string=computeSimilaritiesToClustersProduceXMLString
                (mrjdg,top_n);

            String image_pathname=mrjdg.getImageFilename();
            String[] batch_and_dcn_name=FormEvaluation.pullOutBatchAndImageName2
                (image_pathname);
            // The helper must return at least three entries. A null third entry means there is no
            // image number, so the name has no ".number" part, e.g. "D1-topNScores.xml" rather
            // than "D1.3-topNScores.xml".
            String batch_name=batch_and_dcn_name[0];
            String dcn_name=batch_and_dcn_name[1];
            String image_number_name=batch_and_dcn_name[2];

            // Output goes to one subdirectory per batch under the base directory, created on
            // demand.
            String xml_dest_dir=xml_dest_base_dir+File.separator+batch_name;
            Util.createDirPathIfItDoesntExist(xml_dest_dir,false);
            String xml_dest_pathname;
            if(image_number_name == null)
                xml_dest_pathname=xml_dest_dir+File.separator+
                    dcn_name+"-topNScores.xml";
            else
                xml_dest_pathname=xml_dest_dir+File.separator+
                    dcn_name+"."+image_number_name+"-topNScores.xml";
            try
            {
                Util.writeStringToFile(xml_dest_pathname,top_n_scores_xml_string);
            }
            catch(Exception e)
            {
                // A failed write is logged and the loop moves on to the next graph, so one bad
                // path doesn't stop the run.
                DebugOutput.println
                    ("Exception in GraphLattice.computeSimilaritiesToClustersWriteToXMLFiles: "+
                     e.toString());
                s.pause();
                continue;
            }

            processed_count++;
            // One dot per written file, plus a line every 50.
            DebugOutput.print(".");
            if(processed_count%50==0)
                DebugOutput.println
                    (""+processed_count+" "+image_pathname);
        }
        return processed_count;
    }

    public String computeSimilaritiesToClustersProduceXMLString
        (ModelRectilinearJunctionDataGraph test_mrjdg,final int top_n)
    {
        ArrayList<SortablePair<Double,ModelRectilinearJunctionDataGraph>> similarity_pair_list;
        if(m_use_voting_similarity_comparison)
            similarity_pair_list=compareMRJDGToModelsByVoting(test_mrjdg);
        else
            similarity_pair_list=compareMRJDGToModels(test_mrjdg);

        String test_mrjdg_image_filename=test_mrjdg.getImageFilename();
        String string=
            "<?xml version=\"1.0\"?>\n"+
            "<!DOCTYPE DocPageFinderPPD_Similarity_Values[\n"+
            "]>\n";
        string+="<SimilarityValues>\n";
        string+="   <filename> "+test_mrjdg_image_filename+" </filename>\n";
        // This records top_n even when fewer entries follow because the list is shorter.
        string+="   <num_similarity_values>"+top_n+"</num_similarity_values>\n";
        // Entries are written in list order. The voting comparison puts the highest score first.
        for(int i=0;i<Fmath.min(top_n,similarity_pair_list.size());i++)
        {
            SortablePair<Double,ModelRectilinearJunctionDataGraph> sp=
                similarity_pair_list.get(i);
            Double the_double=sp.sortKey;
            double sim_value=the_double.doubleValue();
            ModelRectilinearJunctionDataGraph model_mrjdg=sp.value;
            String model_mrjdg_image_filepath=model_mrjdg.getImageFilename();
            string+="   <similarity file=\""+
                model_mrjdg_image_filepath+"\" val=\""+sim_value+"\"/>\n";
        }

        string+="</SimilarityValues>\n";
        return string;
    }

    public double m_gln_weight_threshold_for_tallying_votes=
        0.01;

    public void setGLNWeightThresholdForTallyingVotes(double val) { m_gln_weight_threshold_for_tallying_votes=val;}

    public HashSet<GraphLatticeNode> m_last_test_mapping_glns;

    public ModelRectilinearJunctionDataGraph m_ref_mrjdg;

    public void setRefMRJDG(ModelRectilinearJunctionDataGraph ref_mrjdg) { m_ref_mrjdg=ref_mrjdg; }

    public ArrayList<SortablePair<Double,ModelRectilinearJunctionDataGraph>> compareMRJDGToModelsByVoting
        (ModelRectilinearJunctionDataGraph test_mrjdg)
    {
        int n_categories=m_mrjdg_cluster_list.size();
        double[] vote_tally_array=new double[n_categories];

        m_last_test_mapping_glns=new HashSet<GraphLatticeNode>();

        GraphNodeMapping[] matching_gnm_passer=new GraphNodeMapping[2];
        GraphNodeMapping test_gnm=null;
        GraphNodeMapping ref_gnm=null;
        int c_count=0,x_count=0;

        matchMRJDGWithGLNodesSweepUpward(test_mrjdg);

        // run over all glns in lattice
        // if test_mrjdg is mapped, stash that test_gnms for later
        // if so, compare the test_gnms with the ref_gnms that is mapped with this gln
        // and add a vote for the cluster of each acceptable ref mrjdg

        HashSet<GraphLatticeNode> all_glns=getAllAcceptedNodes();
        {
            Iterator<GraphLatticeNode> gln_iterator=all_glns.iterator();
            while(gln_iterator.hasNext())
            {
                GraphLatticeNode gln=gln_iterator.next();
                GraphNodeMappingSet test_gnms=gln.getMappingSetForDataGraph(test_mrjdg);
                if(test_gnms == null)
                {
                    continue;
                }

                // the test graph itself is mapped to this gln, so leave it out of the count
                int ref_dgs_mapped_count=gln.getDataGraphsMappedToCount()-1;
                if(ref_dgs_mapped_count == 0)
                {
                    continue;
                }

                double weight=1.0D/ref_dgs_mapped_count;
                // This check always uses 1/count, even when unweighted voting later resets the
                // weight to 1. With the default 0.01 it skips nodes shared by more than 100 other
                // graphs.
                if(weight < m_gln_weight_threshold_for_tallying_votes)
                {
                    DebugOutput.println
                        ("GraphLattice.compareMRJDGToModelsByVoting() sees weight "+
                         weight+" Why is this, the glns should have been filtered by num mappings");
                    s.pause();
                    continue;
                }

                if(m_weighted_voting_p)
                    weight=1.0D/ref_dgs_mapped_count;
                else
                    weight=1.0D;

                HashMap<ModelRectilinearJunctionDataGraph,GraphNodeMappingSet> gnms_hm=
                    gln.getAllMappingSetsHM();
                Iterator<ModelRectilinearJunctionDataGraph> gnmshm_mrjdg_iterator=
                    gnms_hm.keySet().iterator();
                while(gnmshm_mrjdg_iterator.hasNext())
                {
                    ModelRectilinearJunctionDataGraph ref_mrjdg=gnmshm_mrjdg_iterator.next();
                    if(ref_mrjdg == test_mrjdg) continue;

                    GraphNodeMappingSet ref_gnms=gln.getMappingSetForDataGraph(ref_mrjdg);

                    boolean exists_acceptable_mapping_p=
                        GraphNodeMapping.doesThereExistAnAcceptableMapping
                        (test_gnms,ref_gnms,m_mapping_correspondence_score_threshold);
                    if(exists_acceptable_mapping_p)
                    {
                        // Every reference graph mapped to an accepted node must have an entry
                        // here, with an index below the cluster list size. Otherwise intValue or
                        // the array write throws.
                        Integer integer=m_mrjdg_cluster_index_hm.get(ref_mrjdg);
                        int ref_dg_index=integer.intValue();
                        vote_tally_array[ref_dg_index]+=weight;

                        // Only nodes where the test graph matches m_ref_mrjdg acceptably are kept.
                        // The set is rebuilt on every call, so it reflects the last test graph
                        // only.
                        if(ref_mrjdg == m_ref_mrjdg)
                            m_last_test_mapping_glns.add(gln);

                        c_count++;
                    }
                    else
                        x_count++;
                }
            }
        }

        ArrayList<SortablePair<Double,ModelRectilinearJunctionDataGraph>> mrjdg_vote_sp_al=
            new ArrayList<SortablePair<Double,ModelRectilinearJunctionDataGraph>>();
        for(int ref_dg_index=0;ref_dg_index<n_categories;ref_dg_index++)
        {
            // Each cluster is reported through its first member, so an empty cluster throws here.
            // Clusters that got no votes still appear, with score 0.
            ModelRectilinearJunctionDataGraph ref_mrjdg=
                m_mrjdg_cluster_list.get(ref_dg_index).get(0);
            double weighted_vote_sum=vote_tally_array[ref_dg_index];
            SortablePair<Double,ModelRectilinearJunctionDataGraph> mrjdg_vote_sp=
                new SortablePair<Double,ModelRectilinearJunctionDataGraph>
                (weighted_vote_sum,ref_mrjdg);
            mrjdg_vote_sp_al.add(mrjdg_vote_sp);
        }

        // This runs only after the tally, which reads the test graph's mapping sets on every node.
        clearAllMappingsForDataGraph(test_mrjdg);
        // Sorting and then reversing puts the highest vote total first.
        Collections.sort(mrjdg_vote_sp_al);
        Collections.reverse(mrjdg_vote_sp_al);
        return mrjdg_vote_sp_al;
    }

    public void compareClustersWithGroundtruth(String groundtruth_clusters_dccm_project_filename)
    {
        GraphLattice groundtruth_cluster_gl=
            readClustersFromDCCMProject(groundtruth_clusters_dccm_project_filename);
        compareGraphLatticeClustersWithGroundtruth(groundtruth_cluster_gl);
    }

    public static GraphLattice readClustersFromDCCMProject(String groundtruth_clusters_dccm_project_filename)
    {
        DCCMProjectSAXHandlerForClusters dccm_project_sax_handler_for_clusters=
            new DCCMProjectSAXHandlerForClusters();

        // External entities and external DTD loading are turned off where the parser allows it. A
        // parser that rejects a feature throws, and parsing then goes ahead with its defaults.
        SAXParserFactory factory = SAXParserFactory.newInstance();
        // don't resolve external entities or external DTDs
        try
        {
            factory.setFeature("http://xml.org/sax/features/external-general-entities",false);
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities",false);
            factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd",false);
        }
        catch(Exception feature_exception)
        {
            // parser doesn't support these features; parse with its defaults
        }
        SAXParser saxParser;

        File file = new File(groundtruth_clusters_dccm_project_filename);
        try
        {
            saxParser = factory.newSAXParser();
            saxParser.parse(file,dccm_project_sax_handler_for_clusters);
        }
        catch(Throwable t)
        {
            t.printStackTrace();
        }

        GraphLattice gl=dccm_project_sax_handler_for_clusters.getGraphLattice();

        return gl;
    }

    /**
     * This prints correct and wrong assignment counts, the oversegmentation number and unassigned
     * graphs. Edit cost = wrong + max(0, oversegmented) + unassigned.
     */
    public void compareGraphLatticeClustersWithGroundtruth(GraphLattice groundtruth_cluster_gl)
    {
        int correct_count=0,wrong_count=0,
            oversegmented_cluster_count=0;

        // find mappings to groundtruth, for each in our cluster, tally which
        // groundtruth class it is most highly overlapping with

        ArrayList<String> cluster_index_to_gt_cluster_name_mapping=
            findMappingsToGroundtruth(groundtruth_cluster_gl);

        // build hm from mrjdg filename to cluster index in this lattice

        HashMap<String,Integer> mrjdg_name_to_cluster_index_hm=
            buildMRJDGFilenameToClusterIndexHashMap();

        // build hm from mrjdg filename to groundtruth cluster name

        HashMap<String,String> mrjdg_filename_to_gt_cluster_name_hm=
            buildMRJDGFilenameToGTClusterNameHashMap
            (groundtruth_cluster_gl.m_mrjdg_cluster_name_hm);

        // compute oversegmentation number- cluster_index_to_gt_cluster_name_mapping.size() -
        // number of groundtruth clusters
        // unassigned: m_unknown_cluster_membership_mrjdgs.size()

        oversegmented_cluster_count=
            cluster_index_to_gt_cluster_name_mapping.size()-
            groundtruth_cluster_gl.m_mrjdg_cluster_list.size();

        // for each mrjdg in our clusters, see if groundtruth cluster of our_mapped_cluster equals
        // gt_cluster of mrjdg (for this cluster)
        {
            Iterator<String> mrjdg_filename_iterator=mrjdg_name_to_cluster_index_hm.keySet().iterator();
            while(mrjdg_filename_iterator.hasNext())
            {
                String mrjdg_filename_key=mrjdg_filename_iterator.next();
                Integer integer=mrjdg_name_to_cluster_index_hm.get(mrjdg_filename_key);
                int this_gl_assigned_cluster_index=integer.intValue();
                String this_gl_assigned_gt_cluster_name=
                    cluster_index_to_gt_cluster_name_mapping.get(this_gl_assigned_cluster_index);
                String gt_cluster_name=mrjdg_filename_to_gt_cluster_name_hm.get(mrjdg_filename_key);
                // A filename with no groundtruth entry gives a null name, and it counts as wrong.
                if(this_gl_assigned_gt_cluster_name.equals(gt_cluster_name))
                    correct_count++;
                else
                {
                    DebugOutput.println(mrjdg_filename_key+" assigned to "+
                                        this_gl_assigned_cluster_index+" "+this_gl_assigned_gt_cluster_name+
                                        " but groundtruth says "+gt_cluster_name);
                    wrong_count++;
                }
            }
        }

        DebugOutput.println
            ("correct: "+correct_count+"   wrong: "+wrong_count+
             " oversegmented clusters:"+oversegmented_cluster_count+
             " unassigned: "+m_unknown_cluster_membership_mrjdgs.size()+"  cluster edit cost: "+
             (wrong_count+Fmath.max(0,oversegmented_cluster_count)+m_unknown_cluster_membership_mrjdgs.size()));
    }
    
    /**
     * Returns one name per cluster, in m_mrjdg_cluster_list order, so list positions match cluster
     * indices.
     */
    public ArrayList<String> findMappingsToGroundtruth(GraphLattice groundtruth_cluster_gl)
    {
        int cluster_index=0;
        ArrayList<String> gt_cluster_name_mapping_al=
            new ArrayList<String>();
        // build HM from mrjdgs in groundtruth to determine groundtruth
        HashMap<String,String> mrjdg_filename_to_gt_cluster_name_hm=
            new HashMap<String,String>();
        mrjdg_filename_to_gt_cluster_name_hm=
            buildMRJDGFilenameToGTClusterNameHashMap
            (groundtruth_cluster_gl.m_mrjdg_cluster_name_hm);
        Iterator<ArrayList<ModelRectilinearJunctionDataGraph>> cluster_iterator=
            m_mrjdg_cluster_list.iterator();
        while(cluster_iterator.hasNext())
        {
            ArrayList<ModelRectilinearJunctionDataGraph> mrjdg_cluster=cluster_iterator.next();
            String best_matching_groundtruth_cluster_name=
                findBestMatchingGroundtruthCluster
                (mrjdg_cluster,groundtruth_cluster_gl,
                 mrjdg_filename_to_gt_cluster_name_hm);
            gt_cluster_name_mapping_al.add(best_matching_groundtruth_cluster_name);
            cluster_index++;
        }
        return gt_cluster_name_mapping_al;
    }

    /**
     * Two graphs with the same image filename collapse into one key. Whichever the map iteration
     * reaches last wins.
     */
    public static HashMap<String,String> buildMRJDGFilenameToGTClusterNameHashMap
        (HashMap<ModelRectilinearJunctionDataGraph,String> mrjdg_to_gt_cluster_name_hm)
    {
        HashMap<String,String> mrjdg_name_to_cluster_name_hm=
            new HashMap<String,String>();
        Iterator<ModelRectilinearJunctionDataGraph> mrjdg_to_gt_cluster_name_hm_iterator=
            mrjdg_to_gt_cluster_name_hm.keySet().iterator();
        while(mrjdg_to_gt_cluster_name_hm_iterator.hasNext())
        {
            ModelRectilinearJunctionDataGraph mrjdg=mrjdg_to_gt_cluster_name_hm_iterator.next();
            String filename=mrjdg.getImageFilename();
            String cluster_name=mrjdg_to_gt_cluster_name_hm.get(mrjdg);
            mrjdg_name_to_cluster_name_hm.put(filename,cluster_name);
        }
        return mrjdg_name_to_cluster_name_hm;
    }
}
