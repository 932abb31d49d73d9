/*
 * Builds nodes for bottom-up grouping of text lines into columns. Each leaf wraps one text field.
 * Each merged node wraps a TextColumn whose support lines are the union of both children's lines.
 * For each candidate pair, the nested rule picks a scoring path by whether each side is a leaf,
 * writes the pair's score into a one-element array, and returns the composite column for that
 * merge. Scores add a projection overlap-and-gap term, a character-height term and a line-spacing
 * term, each weighted by a static factor; a blocked pair gets a very large value. The clustering
 * direction and the weights are static and shared by every node and rule, so they must be set
 * before leaf nodes are built and clustering starts.
 */
package com.cymelia.parc.pda.clustering2;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.IBoundingBox;
import com.cymelia.parc.pda.geometry.IPoint;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.ppd.IPPDRoot;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.relations.SupportL;
import com.cymelia.parc.pda.tokens.ITextField;
import com.cymelia.parc.pda.tokens.TextColumn;
import com.cymelia.parc.pda.tokens.TextLine;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.util.ArrayList;

/**
 * A cluster node that also acts as a bounding box: every IBoundingBox method at the end of the
 * class delegates to m_bbox, so geometric code can treat a node like any other box.
 */
public class TextColumnClusterNode
    extends SimpleClusterNode
    implements IBoundingBox {

    ///////////
    // DATA
    ///////////

    public BoundingBox m_bbox;

    public final static double BOZO_NODE_STABILITY = -100001;
    public final static double UNDEFINABLY_HIGH_NODE_STABILITY = -1000;
    
    
    ///////////////////////////////////
    // CONSTRUCTORS
    ///////////////////////////////////

    /** create a new cluster node from a text field 
     *  For use in building leaf nodes  */
    public TextColumnClusterNode(ITextField itf) {
        // The cast requires the text field to also be a PPDRoot, or a ClassCastException is thrown
        // before the box is read. Each leaf built this way gets its own new TextColumnClusterRule
        // instead of sharing one.
        super((PPDRoot)itf,new TextColumnClusterRule());
        m_bbox = itf.getBoundingBox();
    }

    public TextColumnClusterNode(PPDRoot itf_ppdroot, ISimpleClusterRule rule) {
        super(itf_ppdroot, rule);
        // Mirror of the first constructor: the caller passes the PPDRoot and the rule, and the
        // same object must also be an ITextField for this cast to succeed.
        m_bbox = ((ITextField)itf_ppdroot).getBoundingBox();
    }


    /** a two-node cluster is being made */
    public TextColumnClusterNode( ISimpleCluster2 isc1, ISimpleCluster2 isc2,
                                  TextColumn cluster_object, double score) {
        super(isc1, isc2, cluster_object, score);
        
        // A merged node takes its box from the composite column rather than computing a union of
        // the children's boxes here, so it reflects whatever bounds TextColumn derives from its
        // lines.
        m_bbox = cluster_object.getBoundingBox();
    }


    /**
     * The location is recomputed from the cluster object's box on each call, not from m_bbox, so
     * after setBoundingBox or the box setters the two can differ.
     */
    public IPoint getLoc() {
        ITextField itf = (ITextField) getClusterObject();
        return itf.getBoundingBox().getCenter();
    }


    /** dist between this site and a point */
    public float distanceTo(float i_x, float i_y) {
        // getLoc is called twice here, so the center is computed twice for each distance.
        return Geometry.twoPointDistance(i_x,i_y,getLoc().getXf(), getLoc().getYf());
    }


    //////////////////////////////////
    // SELECT CLUSTERING DIRECTION
    /////////////////////////////////

    public static int m_column_clustering_direction = Geometry.HORIZONTAL;

    /**
     * Changes the direction for all nodes and rules at once, including nodes already built. Both
     * the scoring and every TextColumn constructor in the rule read it. Values other than
     * Geometry.HORIZONTAL or Geometry.VERTICAL make figureBBoxOverlapScore return
     * LARGE_SCORE_VALUE, and the spacing code falls back to its x-axis branch.
     */
    public static void setColumnClusteringDirection(int val) {
        m_column_clustering_direction=val;
    }

    public static int getColumnClusteringDirection() {
        return m_column_clustering_direction;
    }

    //////////////////////////////////////
    // STATIC METHOD TO CALL CLUSTERING
    //////////////////////////////////////
    

    /** to convert a list of text fields to an array list of leaf nodes */
    public static ArrayList<TextColumnClusterNode> convertITextFieldsToLeafNodes(DList itf_list) {
        // Each call builds its own rule and hands it to the base converter for every leaf it
        // creates; the DList is first copied into an ArrayList by Util.
        TextColumnClusterRule rule = new TextColumnClusterRule();
        // The double cast through a raw ArrayList only relabels the generic type. It relies on the
        // base converter producing nodes of the class the rule was built with.
        return (ArrayList<TextColumnClusterNode>) (ArrayList) SimpleClusterNode.convertObjectsToLeafNodes(Util.dListToArrayList(itf_list), rule);
    }

    /** to convert an array list of text fields to an array list of leaf nodes */
    public static ArrayList<TextColumnClusterNode> convertITextFieldsToLeafNodes(ArrayList<ITextField> itf_list) {
        TextColumnClusterRule rule = new TextColumnClusterRule();
        // The input list is relabelled the same way as ArrayList<IPPDRoot>, so each text field
        // must also be an IPPDRoot; a mismatch only shows up later as a ClassCastException.
        return (ArrayList<TextColumnClusterNode>) (ArrayList) SimpleClusterNode.convertObjectsToLeafNodes((ArrayList<IPPDRoot>) (ArrayList) itf_list, rule);
    }


    ///////////////////////////////////////
    // RULE FOR COLUMN CLUSTERING
    //////////////////////////////////////

    public static class TextColumnClusterRule
        extends ISimpleClusterRule.DefaultClusterRule {

        public TextColumnClusterRule() {
            // Passes this node class to the default rule; the converters above cast the resulting
            // list to TextColumnClusterNode on that basis.
            super(TextColumnClusterNode.class);
        }

        public void describe() {
            DebugOutput.println("TextColumnClusterRule");
        }
        

        /**
         * Leaves hold ITextField objects and merged nodes hold TextColumn objects, so each
         * leaf/non-leaf combination needs its own casts and scoring overload. When exactly one
         * side is a leaf, the arguments are reordered so the OneLeaf helper always gets the
         * non-leaf first. score_passer must have at least one element; slot 0 receives the score,
         * and the returned column is the composite for that merge.
         */
        public PPDRoot figureNewClusterScoreAndCompositeClusterObject(ISimpleCluster2 isc_1, ISimpleCluster2 isc_2,
                                                                      double[] score_passer) {
            // Both casts assume the nodes are of this class; any other ISimpleCluster2
            // implementation throws here.
            TextColumnClusterNode tccn_1 = (TextColumnClusterNode) isc_1;
            TextColumnClusterNode tccn_2 = (TextColumnClusterNode) isc_2;

            if ((tccn_1.getIsLeafNode()) && (tccn_2.getIsLeafNode())) {
                return figureNewClusterScoreAndCompositeClusterObject_TwoLeafs( tccn_1, tccn_2, score_passer);
            }
            else if ( tccn_2.getIsLeafNode()) {
                return figureNewClusterScoreAndCompositeClusterObject_OneLeaf( tccn_1, tccn_2, score_passer);
            }
            else if  (tccn_1.getIsLeafNode())  {
                return figureNewClusterScoreAndCompositeClusterObject_OneLeaf( tccn_2, tccn_1, score_passer);
            }
            else {
                return figureNewClusterScoreAndCompositeClusterObject_NoLeafs( tccn_1, tccn_2, score_passer);
            }
        }
        
        /** called when both clusters are non-leaf */
        public TextColumn  figureNewClusterScoreAndCompositeClusterObject_NoLeafs( TextColumnClusterNode tccn_1,
                                                                                   TextColumnClusterNode tccn_2,
                                                                                   double[] score_passer) {
            // Both nodes are merged nodes, so their cluster objects are TextColumns built by
            // earlier merges.
            TextColumn tc1 = (TextColumn) tccn_1.getClusterObject();
            TextColumn tc2 = (TextColumn) tccn_2.getClusterObject();
            
            // The score is computed from the two existing columns' statistics, before the merged
            // column exists.
            double score = figureNewClusterScore( tc1, tc2);
            score_passer[0]=score;
            
            // The first column's support lines seed the list and the second column's lines are
            // appended. The new column is laid out in the current static clustering direction.
            SupportL support_l = new SupportL( tc1.getSupportLines(), true);
            support_l.append(tc2.getSupportLines());
            TextColumn new_text_column = new TextColumn( support_l.getSupportObjects(), m_column_clustering_direction,false);
            
            return new_text_column;
        }


        /** called when one cluster is leaf and the other isn't */
        public TextColumn  figureNewClusterScoreAndCompositeClusterObject_OneLeaf(TextColumnClusterNode tccn_1,
                                                                                  TextColumnClusterNode tccn_2_leaf,
                                                                                  double[] score_passer) {

            // The dispatcher guarantees that the first argument is the non-leaf; passing them the
            // other way round would make these casts fail.
            TextColumn tc1 = (TextColumn) tccn_1.getClusterObject();
            ITextField itf2_leaf = (ITextField) tccn_2_leaf.getClusterObject();

            // The leaf goes first to match the (ITextField, TextColumn) overload.
            double score = figureNewClusterScore( itf2_leaf,  tc1);
            
            score_passer[0]=score;
            
            SupportL support_l = new SupportL( tc1.getSupportLines(), true);
            // The leaf's single text field joins the existing column's lines, so the new column
            // has one more line than tc1.
            support_l.add(itf2_leaf);
            TextColumn new_text_column = new TextColumn( support_l.getSupportObjects(), m_column_clustering_direction,false);
            
            return new_text_column;
        }

        /** both clusters are leafs */
        public TextColumn figureNewClusterScoreAndCompositeClusterObject_TwoLeafs( TextColumnClusterNode tccn_1_leaf,
                                                                                   TextColumnClusterNode tccn_2_leaf,
                                                                                   double[] score_passer) {
            
            // With two leaves, each cluster object is a single text field.
            ITextField itf1 = (ITextField) tccn_1_leaf.getClusterObject();
            ITextField itf2 = (ITextField) tccn_2_leaf.getClusterObject();

            double score = figureNewClusterScore( itf1, itf2);
            score_passer[0]=score;

            // The first field seeds the support list and the second is added, giving a two-line
            // column.
            SupportL support_l = new SupportL(itf1,true);
            support_l.add(itf2);
            TextColumn new_text_column = new TextColumn( support_l.getSupportObjects(), m_column_clustering_direction,false);

            return new_text_column;
        }

        //////////////////////////
        // NEW CLUSTER SCORE
        ////////////////////////////////

        public static boolean m_tell_score=false;
        /**
         * Turns on debug printing in all three scoring overloads; it does not change any returned
         * score.
         */
        public static void setTellScore(boolean val) {m_tell_score=val;}

        /**
         * The defaults give weights of 0.2 for projection overlap, 0.25 for line height and 0.5
         * for line spacing. They apply to every later score because they are static.
         */
        public static float m_proj_overlap_score_factor = 1.0f/5.0f;
        public static float m_line_height_score_factor = 0.75f/3.0f;
        public static float m_line_dist_score_factor  = 0.5f;

        /// handwriting variant
        public static float m_proj_overlap_score_factor_hw = 0.2f;
        /**
         * Compared with the printed-text defaults, only the height weight differs: 0.1 instead of
         * 0.25.
         */
        public static float m_line_height_score_factor_hw = 0.1f;
        public static float m_line_dist_score_factor_hw  = 0.5f;


        /**
         * Static setter; it affects every score computed afterwards, in all nodes.
         */
        public static void setProjOverlapScoreFactor(float val) {
            m_proj_overlap_score_factor = val;
        }

        public static void setLineHeightScoreFactor(float val) {
            m_line_height_score_factor = val;
        }

        public static void setLineDistScoreFactor(float val) {
            m_line_dist_score_factor = val;
        }

        /**
         * Copies the handwriting weights over the active ones. Nothing in this class restores the
         * original values afterwards, so a later printed-text run needs the three setters called
         * again.
         */
        public static void setColumnClusterParametersForHandwrittenText() {
            setProjOverlapScoreFactor(m_proj_overlap_score_factor_hw);
            setLineHeightScoreFactor(m_line_height_score_factor_hw);
            setLineDistScoreFactor(m_line_dist_score_factor_hw);
        }

        
        /** score for two text lines */
        public static float figureNewClusterScore( ITextField tl1, ITextField tl2) {
            // tau controls how fast the spacing term saturates. As excess spacing grows, the term
            // approaches m_line_dist_score_factor.
            float tau = 0.5f;

            // proj overlap score
            float proj_overlap_score = m_proj_overlap_score_factor*
                    twoBoundingBoxColumnClusterCompatibilityScore(tl1.getBoundingBox(),
                                                                  tl2.getBoundingBox(),
                                                                  m_column_clustering_direction);

            // line height score

            // cant do what we do for two words and assume a constant variance
            // so well assume that .5 \dot line_height should be a 1-stddev


            float line1_height_stddev = tl1.getCharHeight()/2;
            // Half the character height is taken as one standard deviation; for example, a height
            // of 12 gives a stddev of 6 and a variance of 36.
            float line2_height_stddev = tl2.getCharHeight()/2;

            float line1_height_variance = line1_height_stddev*line1_height_stddev;
            float line2_height_variance = line2_height_stddev*line2_height_stddev;

            // Each line counts as one sample, with the variance derived from its own height.
            float line_height_fdist = Fmath.fisherDistance( tl1.getCharHeight(), line1_height_variance, 1,
                                                            tl2.getCharHeight(), line2_height_variance, 1);
            float line_height_score =  m_line_height_score_factor * line_height_fdist;

            // line spacing score
            ITextField[] tls=TextLine.putTwoTextLinesInReadingOrder(tl1,tl2, m_column_clustering_direction);
            // Putting the two lines in reading order means the spacing is measured from the
            // earlier line's far edge to the later line's near edge, whatever order the arguments
            // came in.
            ITextField otl1 = tls[0];
            ITextField otl2 = tls[1];
                
            float line_spacing;

            if (m_column_clustering_direction == Geometry.HORIZONTAL) {
                // In HORIZONTAL direction this is the later top minus the earlier bottom. It is
                // negative when the two lines overlap vertically.
                line_spacing =  otl2.getBoundingBox().getUL_Y() - otl1.getBoundingBox().getLR_Y();
            }
            else {
                // Any other direction measures the horizontal gap, using the later left edge minus
                // the earlier right edge.
                line_spacing =  otl2.getBoundingBox().getUL_X() - otl1.getBoundingBox().getLR_X();
            }
            
            
            float mean_line_height = (tl1.getCharHeight() + tl2.getCharHeight())/2;
            // The target spacing is a third of the mean height; for example, heights of 12 and 12
            // give a mean of 12 and a target of 4.
            float target_line_spacing = mean_line_height/3;

            // we get a higher score the more the line spacing exceeds the target,
            // measured relative to the mean line height

            float normalized_line_excess_spacing = Fmath.max( 0, line_spacing - target_line_spacing)/mean_line_height;
            // Worked example: spacing 10, mean 12 and target 4 give an excess of 6/12 = 0.5. Then
            // 1 - exp(-0.25) ≈ 0.221, and times 0.5 that is about 0.11. Spacing at or below the
            // target, including overlap, is clamped to an excess of 0 and scores 0.
            float line_spacing_score =  m_line_dist_score_factor * ( 1 - Fmath.exp( - tau* normalized_line_excess_spacing));
            
                
            float total_score =  proj_overlap_score
                    + line_height_score + line_spacing_score;
           
            // NaN compares false with every other score. Mapping NaN and infinity to
            // Float.MAX_VALUE puts such a pair above any finite total.
            if ((Float.isNaN(total_score)) || (Float.isInfinite( total_score))) {
                total_score = Float.MAX_VALUE;
            }

            // Debug output only; the score is already final at this point.
            if (m_tell_score) {
                DebugOutput.println("TextColumnClusterScore for " +tl1.toString() + " and " +tl2.toString()
                                    + " dir: " +m_column_clustering_direction
                                    + " proj_overlap_score: "+proj_overlap_score
                                    + " line1_height: "+tl1.getCharHeight()+" var: "+line1_height_variance
                                    + " line2_height: "+tl2.getCharHeight()+" var: "+line2_height_variance
                                    + " line_height_score: "+line_height_score
                                    + " line_spacing: "+line_spacing
                                    + " mean_line_height: "+mean_line_height
                                    + " normalized_line_excess_spacing: "+normalized_line_excess_spacing
                                    + " line_spacing_score: "+line_spacing_score
                                    + " total_score: "+total_score);
            }
            
            return total_score;
        }

        /** this function gives us a score between an already formed column and a single ITextField */
        public static float figureNewClusterScore(ITextField tl1, TextColumn tc2) {
            
            BoundingBox tl1bbox =tl1.getBoundingBox();
            BoundingBox tc2bbox = tc2.getBoundingBox();

            float proj_overlap_score = m_proj_overlap_score_factor*
                    twoBoundingBoxColumnClusterCompatibilityScore(tl1bbox,
                                                                       tc2bbox,
                                                                       m_column_clustering_direction);

            // line height score

            // note for a column we use text height mean and variance
            // in addition, the fisherDistance parameter has upweighting for more samples in the column

            float line_height_stddev = tl1.getCharHeight()/2;
            // The single line's variance comes from its height, as in the two-line case. The
            // column supplies its measured height mean and variance, with its line count as the
            // sample size.
            float line_height_variance = line_height_stddev*line_height_stddev;
            
            float line_height_fdist =  Fmath.fisherDistance( tl1.getCharHeight(), line_height_variance, 1,
                                                             tc2.getTextHeightMean(), tc2.getTextHeightVariance(),
                                                             tc2.getTextLines().size());
            float line_height_score =  m_line_height_score_factor * line_height_fdist;
            
            // line spacing score

            // we get the spacing by looking at the distance between objects
            float line_spacing = getSpacingBetweenBBoxObjectsPerQor( tl1bbox, tc2bbox);

            // The single gap is one sample with zero variance, compared with the column's own
            // spacing mean and variance. Unlike the two-line case, no target spacing or
            // exponential is applied.
            float line_spacing_fdist =  Fmath.fisherDistance( line_spacing, 0, 1,
                                                             tc2.getLineSpacingMean(),
                                                             tc2.getLineSpacingVariance(),
                                                             tc2.getTextLines().size());

            // The same spacing weight as the two-line case, so both overloads can be changed
            // together with setLineDistScoreFactor.
            float line_spacing_score= m_line_dist_score_factor * line_spacing_fdist;
            
            
            float total_score = proj_overlap_score
                    + line_height_score + line_spacing_score;

            if ((Float.isNaN(total_score)) || (Float.isInfinite( total_score))) {
                total_score = Float.MAX_VALUE;
            }

            if (m_tell_score) {
                DebugOutput.println("TextColumnClusterScore for " +tl1.toString() + " and " +tc2.toString()
                                    + " dir: " +m_column_clustering_direction
                                    + " proj_overlap_score: "+proj_overlap_score
                                    + " line1_height: "+tl1.getCharHeight()+" var: "+line_height_variance
                                    + " col_line_height: "+tc2.getTextHeightMean()+" var: "+tc2.getTextHeightVariance()
                                    + " line_height_score: "+line_height_score
                                    + " line_spacing: "+line_spacing
                                    + " line_spacing_fdist: "+line_spacing_fdist
                                    + " line_spacing_score: "+line_spacing_score
                                    + " total_score: "+total_score
                                    );
            }
            
            return total_score;
        }

        /** for two columns */
        public static float figureNewClusterScore(TextColumn tc1, TextColumn tc2) {
            
            BoundingBox tc1bbox = tc1.getBoundingBox();
            BoundingBox tc2bbox = tc2.getBoundingBox();

            // Both column boxes go through the same overlap-and-gap measure used for single lines,
            // weighted by m_proj_overlap_score_factor.
            float proj_overlap_score = m_proj_overlap_score_factor*
                    twoBoundingBoxColumnClusterCompatibilityScore(tc1.getBoundingBox(),
                                                                       tc2.getBoundingBox(),
                                                                       m_column_clustering_direction);


            // line height score
            float line_height_score =  m_line_height_score_factor * Fmath.fisherDistance( tc1.getTextHeightMean(), tc1.getTextHeightVariance(),
                                                             tc1.getTextLines().size(),
                                                             tc2.getTextHeightMean(), tc2.getTextHeightVariance(),
                                                             tc2.getTextLines().size());
            
            // line spacing score

            // what is line spacing:
            //   both within column is high
            //   between column depends as well
            //   also if columns are very high, they might have large gap without belonging to the same column
            //   but if you have size-small characters


            // we get the spacing by looking at the distance between objects
            float line_spacing = getSpacingBetweenBBoxObjectsPerQor( tc1bbox, tc2bbox);

            // This compares the two columns' internal spacing statistics, each weighted by its
            // line count, regardless of how far apart the columns are.
            float between_cluster_line_spacing_fdist =  Fmath.fisherDistance( tc1.getLineSpacingMean(), tc1.getLineSpacingVariance(),
                                                                              tc1.getTextLines().size(),
                                                                              tc2.getLineSpacingMean(),
                                                                              tc2.getLineSpacingVariance(),
                                                                              tc2.getTextLines().size());
            
            float between_cluster_line_spacing_score= m_line_dist_score_factor * between_cluster_line_spacing_fdist;

            // gap score is the smaller of the gap's distances to the two columns' line spacing

            float gap_line_spacing_fdist1 =  Fmath.fisherDistance( line_spacing, 0, 1,
                                                                   tc1.getLineSpacingMean(),
                                                                   tc1.getLineSpacingVariance(),
                                                                   tc1.getTextLines().size());
            
            // The same gap is also tested against the second column's spacing, so the result does
            // not depend on argument order.
            float gap_line_spacing_fdist2 =  Fmath.fisherDistance( line_spacing, 0, 1,
                                                                   tc2.getLineSpacingMean(),
                                                                   tc2.getLineSpacingVariance(),
                                                                   tc2.getTextLines().size());

            // Taking the minimum means the gap only has to resemble the spacing of one of the two
            // columns; for example, distances of 3 and 0.5 give 0.5.
            float gap_line_spacing_fdist  = Fmath.min( gap_line_spacing_fdist1, gap_line_spacing_fdist2);
                                    
            float gap_line_spacing_score= m_line_dist_score_factor * gap_line_spacing_fdist;
            
            
            // This total has four terms. Line spacing contributes twice, both times weighted by
            // m_line_dist_score_factor, while the other overloads have three terms.
            float total_score = proj_overlap_score
                    + line_height_score + between_cluster_line_spacing_score + gap_line_spacing_score;

            if ((Float.isNaN(total_score)) || (Float.isInfinite( total_score))) {
                total_score = Float.MAX_VALUE;
            }

            if (m_tell_score) {
                DebugOutput.println("TextColumnClusterScore for " +tc1.toString() + " and " +tc2.toString()
                                    + " dir: " +m_column_clustering_direction
                                    + " proj_overlap_score: "+proj_overlap_score
                                    + " tc1_line_height: "+tc1.getTextHeightMean()+" var: "+tc1.getTextHeightVariance()
                                    + " tc2_line_height: "+tc2.getTextHeightMean()+" var: "+tc2.getTextHeightVariance()
                                    + " line_height_score: "+line_height_score
                                    + " line_spacing: "+line_spacing
                                    + " between_cluster_line_spacing_score: "+between_cluster_line_spacing_score
                                    + " gap_line_spacing_fdist1: "+gap_line_spacing_fdist1
                                    + " gap_line_spacing_fdist2: "+gap_line_spacing_fdist2
                                    + " gap_line_spacing_fdist: "+gap_line_spacing_fdist
                                    + " gap_line_spacing_score: "+gap_line_spacing_score
                                    + " total_score: "+total_score
                                    );
            }
            
            return total_score;
        }

        /**
         * Returns the positive gap along the reading axis, whichever box comes first. Example in
         * HORIZONTAL direction: box1 y 0..10 and box2 y 15..30 give 15 - 10 = 5, and swapping the
         * boxes reaches the same 5 through the second branch.
         */
        public static float getSpacingBetweenBBoxObjectsPerQor(IBoundingBox ibbox1, IBoundingBox ibbox2) {
            float line_spacing;
           if (m_column_clustering_direction == Geometry.HORIZONTAL) {

                // figure out the spacing per read direction
                if (ibbox1.getBoundingBoxLowerRightY() < ibbox2.getBoundingBoxUpperLeftY()) {
                    line_spacing = ibbox2.getBoundingBoxUpperLeftY() - ibbox1.getBoundingBoxLowerRightY();
                }
                else if (ibbox1.getBoundingBoxUpperLeftY() > ibbox2.getBoundingBoxLowerRightY()) {
                    line_spacing = ibbox1.getBoundingBoxUpperLeftY() - ibbox2.getBoundingBoxLowerRightY();
                }
                else { // there is overlap ; no line spacing defined
                    // Touching edges count as overlap too: when box1's bottom equals box2's top,
                    // both strict tests fail. The fixed 10000 then enters the Fisher comparisons
                    // as an ordinary spacing value.
                    line_spacing =  10000.0f;
                }
            }
            else {
                if (ibbox1.getBoundingBoxLowerRightX() < ibbox2.getBoundingBoxUpperLeftX()) {
                    line_spacing = ibbox2.getBoundingBoxUpperLeftX() - ibbox1.getBoundingBoxLowerRightX();
                }
                else if (ibbox1.getBoundingBoxUpperLeftX() > ibbox2.getBoundingBoxLowerRightX()) {
                    line_spacing = ibbox1.getBoundingBoxUpperLeftX() - ibbox2.getBoundingBoxLowerRightX();
                }
                else { // there is overlap ; no line spacing defined
                    // The same rule applies on the x axis for every direction other than
                    // HORIZONTAL.
                    line_spacing =  10000.0f;
                }
            }
            return line_spacing;
        }
        
        
        
        ///////////////////////
        // CALCULATE SCORES
        ///////////////////////
        

        public final static int NO_OVERLAP=1;
        public final static int SIMPLE_OVERLAP=2;
        public final static int COVERING_OVERLAP=3;
        /**
         * This value is both a returned score and a sentinel that is tested by exact equality in
         * the compatibility score, so changing it affects both uses.
         */
        public final static float LARGE_SCORE_VALUE=100000;

    


        /** compatibility score without debug output */
        public static float twoBoundingBoxColumnClusterCompatibilityScore(BoundingBox bbox1, BoundingBox bbox2,
                                                                          int column_clustering_direction) {

            // Same result as the four-argument form, without debug printing.
            return twoBoundingBoxColumnClusterCompatibilityScore( bbox1, bbox2,column_clustering_direction,false);
        }

        /** returns a fixed score when one bbox is totally enclosed in the other,
         *  otherwise the overlap score plus the gap score */
        public static float twoBoundingBoxColumnClusterCompatibilityScore(BoundingBox bbox1, BoundingBox bbox2,
                                                                          int column_clustering_direction,
                                                                          boolean tell) {
                
            int overlap_direction_passer[] = new int[1];
            overlap_direction_passer[0] = -1;
                
            
            // The gap score comes back through slot 0 of this array, filled in by
            // figureBBoxOverlapScore.
            float[] gap_score_passer = new float[1];
            float overlap_score;
            
            // Enclosure is checked in both directions before any overlap work. A box inside the
            // other gets a flat 10 with no overlap or gap terms. Identical boxes enclose each
            // other and also score 10.
            if (bboxEnclosesBBox(bbox1, bbox2)) {
                return 10;
            }
            else if (bboxEnclosesBBox(bbox2, bbox1)) {
                return 10;
            }
            else {

                overlap_score =  figureBBoxOverlapScore( bbox1, bbox2, column_clustering_direction, gap_score_passer,tell);
                
                // Exact float equality works here because figureBBoxOverlapScore returns this very
                // constant when it rejects a pair; in that case the gap slot was set to 0 and is
                // ignored.
                if (overlap_score == LARGE_SCORE_VALUE) {
                    return LARGE_SCORE_VALUE; // don't allow combination
                }
                else {

                    float gap_score = gap_score_passer[0];
                        
                    // For example, an overlap score of 2 plus a gap score of 0.33 gives 2.33. The
                    // caller then multiplies this by m_proj_overlap_score_factor, giving about
                    // 0.47 with the default 0.2.
                    float final_score = overlap_score+gap_score;
                        
                    if (tell) {
                        DebugOutput.println( " clustering directionr: "+column_clustering_direction
                                             +"bbox1: "+bbox1.toString()
                                             +" bbox2: "+bbox2.toString()
                                             +" overlap_score: "+overlap_score
                                             +" gap_score: "+gap_score
                                             +" final: "+final_score);

                    }
                    
                    return final_score;
                        
                    
                }
            }
                
        }

        public static boolean bboxEnclosesBBox(BoundingBox bbox1, BoundingBox bbox2) {
            // All four comparisons are inclusive, so a box that shares edges with the other still
            // counts as enclosed.
            if ((bbox1.getUL_X() <= bbox2.getUL_X())
                && (bbox1.getUL_Y() <= bbox2.getUL_Y())
                && (bbox1.getLR_X() >= bbox2.getLR_X())
                && (bbox1.getLR_Y() >= bbox2.getLR_Y())) {    

                return true;
            }
            else {
                return false;
            }
                
        }
            
            


        /** OVERLAP SCORE */

        /** overlap score using the current clustering direction */
        public static float figureBBoxOverlapScore(BoundingBox bbox1, BoundingBox bbox2,
                                                    boolean tell) {
            float[] gap_score_passer = new float[1];
            // Uses the static direction; the gap score is computed into a local array and
            // discarded.
            return figureBBoxOverlapScore(bbox1,bbox2, m_column_clustering_direction, gap_score_passer, tell);
        }
                                                

        public static float  figureBBoxOverlapScore(BoundingBox bbox1, BoundingBox bbox2,
                                                     int column_clustering_direction) {

            float[] gap_score_passer = new float[1];
            // An explicit direction with no debug output; again, only the overlap score is
            // returned.
            return figureBBoxOverlapScore(bbox1,bbox2, column_clustering_direction,gap_score_passer,false);
        }
        
        public static float  figureBBoxOverlapScore(BoundingBox bbox_a, BoundingBox bbox_b,
                                                     int column_clustering_direction,
                                              float[] gap_score_passer,
                                              boolean tell) 
        {
            // Both conditions start at -1 and are only ever set to NO_OVERLAP, so any other value
            // means the ranges meet on that axis.
            int horiz_overlap_condition = -1;
            int vert_overlap_condition = -1;

            // Two ranges overlap when the larger of their starts does not exceed the smaller of
            // their ends. These min/max values feed both that test and the span and gap sizes.
            float max_left = Fmath.max(bbox_a.getUL_X(), bbox_b.getUL_X());
            float min_left = Fmath.min(bbox_a.getUL_X(), bbox_b.getUL_X());

            float max_upper = Fmath.max(bbox_a.getUL_Y(), bbox_b.getUL_Y());
            float min_upper = Fmath.min(bbox_a.getUL_Y(), bbox_b.getUL_Y());

            float max_right = Fmath.max(bbox_a.getLR_X(), bbox_b.getLR_X());
            float min_right = Fmath.min(bbox_a.getLR_X(), bbox_b.getLR_X());

            float max_lower = Fmath.max(bbox_a.getLR_Y(), bbox_b.getLR_Y());
            float min_lower = Fmath.min(bbox_a.getLR_Y(), bbox_b.getLR_Y());

            float hspan;
            float vspan;
                
            if (tell) {
                DebugOutput.println("max_left: "+max_left+" min_left: "+min_left
                                    + "max_upper: "+max_upper+" min_upper: "+min_upper
                                    + "max_right: "+max_right+" min_right: "+min_right
                                    + "max_lower: "+max_lower+" min_lower: "+min_lower);
            }
                
                
            // Example: x ranges 0..10 and 20..30 give max_left 20 > min_right 10, so the ranges
            // are disjoint. Equal edges count as overlapping.
            if (max_left > min_right) {
                vert_overlap_condition = NO_OVERLAP;
            }
                
            // The same test on the y ranges, recorded in the horizontal condition.
            if (max_upper > min_lower) {
                horiz_overlap_condition = NO_OVERLAP;
            }

            //////////////////////////////////////////////////////////////////
            // horizontal dominance
            //////////////////////////////////////////////////////////////////
            if (column_clustering_direction == Geometry.VERTICAL) {
                // In VERTICAL direction, a pair whose y ranges are disjoint is rejected outright.
                // Separation in x is allowed and is only penalised through the gap score.
                if (horiz_overlap_condition == NO_OVERLAP) {
                    gap_score_passer[0]=0f; // indicate no overlap
                    return LARGE_SCORE_VALUE;
                }
                else {
                    // BoundingBox classifies how the two y ranges relate. Each branch below sets
                    // per-box fractions whose sum becomes the overlap score.
                    int overlap_condition  = BoundingBox.figureQualitativeHorizOverlap( bbox_a, bbox_b);

                    float overlap_score_a;
                    float overlap_score_b;

                    if (overlap_condition == BoundingBox.OVERLAP_CASE_1) {
                        overlap_score_a = 1;
                        overlap_score_b = 1;
                    }
                    else if (overlap_condition == BoundingBox.OVERLAP_CASE_2) {
                        // The fraction for a is b's top minus a's top over a's height; the
                        // fraction for b is b's bottom minus a's bottom over b's height. For a y
                        // 0..10 and b y 5..20 this gives 0.5 and 0.667, summing to about 1.17. A
                        // zero-height box divides by zero here; callers in this class turn a
                        // resulting NaN or infinite total into Float.MAX_VALUE.
                        overlap_score_a = (bbox_b.getUL_Y() - bbox_a.getUL_Y())/(bbox_a.getLR_Y() - bbox_a.getUL_Y()); 
                        overlap_score_b = (bbox_b.getLR_Y() - bbox_a.getLR_Y())/(bbox_b.getLR_Y() - bbox_b.getUL_Y()); 
                    }
                    else if (overlap_condition == BoundingBox.OVERLAP_CASE_3) {
                        // Sums the part of a's height lying outside b at both ends, over a's
                        // height; b gets 0. For a y 0..20 and b y 5..15: (20 - 15 + 5 - 0)/20 =
                        // 0.5.
                        overlap_score_a = (bbox_a.getLR_Y()-bbox_b.getLR_Y()+bbox_b.getUL_Y()-bbox_a.getUL_Y())
                                /(bbox_a.getLR_Y() - bbox_a.getUL_Y()); 
                        overlap_score_b = 0;
                    }
                    else if (overlap_condition == BoundingBox.OVERLAP_CASE_4) {
                        overlap_score_a = 0;
                        // Mirror of the previous case, with the roles of a and b swapped.
                        overlap_score_b = (bbox_b.getLR_Y() - bbox_a.getLR_Y()+bbox_a.getUL_Y()-bbox_b.getUL_Y())
                                /(bbox_b.getLR_Y() - bbox_b.getUL_Y()); 
                    }
                    else if (overlap_condition == BoundingBox.OVERLAP_CASE_5) {
                        // Uses the same pattern as the earlier partial case with a and b
                        // exchanged. For a y 5..20 and b y 0..10, this gives (20 - 10)/15 ≈ 0.667
                        // and (5 - 0)/10 = 0.5.
                        overlap_score_a = (bbox_a.getLR_Y() - bbox_b.getLR_Y())/(bbox_a.getLR_Y() - bbox_a.getUL_Y()); 
                        overlap_score_b = (bbox_a.getUL_Y() - bbox_b.getUL_Y())/(bbox_b.getLR_Y() - bbox_b.getUL_Y()); 
                    }
                    else if (overlap_condition == BoundingBox.OVERLAP_CASE_6) {
                        // score is 1 for both
                        // this could also be treated as a case of alignment, no 
                        overlap_score_a = 1; 
                        overlap_score_b = 1; 
                    }
                    else {
                        // An unrecognised case prints a message and sets both fractions to -1, so
                        // the overlap score becomes -2.
                        DebugOutput.println("overlap score shouldn't be herea");
                        overlap_score_a=-1;
                        overlap_score_b=-1;
                    }
                        
                    float overlap_score = overlap_score_a +overlap_score_b;

                    // get the gap score as a fraction of the horizontal span

                    hspan = max_right - min_left;
                    vspan = max_lower - min_upper;

                    // gap_dist is negative whenever the x ranges overlap, and the branch below
                    // turns that into a gap score of 0.
                    float gap_dist = max_left - min_right;
                    
                    float gap_score;
                    if (gap_dist < 0) {
                        gap_score = 0;
                    }
                    else {
                        // Example: a x 0..10 and b x 20..30 give gap 10 and hspan 30, so the gap
                        // score is about 0.333.
                        gap_score = gap_dist/hspan;
                    }
                    
                    gap_score_passer[0] = gap_score;
                    
                    if (tell) {
                        DebugOutput.println("aligned horizontally,  overlap_condition "+overlap_condition
                                            +" overlap_score_a: "+ overlap_score_a
                                            +" overlap_score_b: "+ overlap_score_b
                                            +" overlap_score: "+overlap_score
                                            + " hspan: "+hspan
                                            + " vspan: "+vspan
                                            + " gap_dist: "+gap_dist
                                            + " gap_score: "+gap_score);
                    }
                    // Only the overlap score is returned; the gap score travels back to the caller
                    // through gap_score_passer.
                    return overlap_score;
                }
            }
            ////////////////////////////////////////////////////////////////////////////
            // vertical dominance
            ///////////////////////////////////////////////////////////////////////

            else if (column_clustering_direction == Geometry.HORIZONTAL) {

                // In HORIZONTAL direction the roles flip: a pair whose x ranges are disjoint is
                // rejected, and separation in y is scored as a gap.
                if (vert_overlap_condition == NO_OVERLAP) {
                    gap_score_passer[0]=0f; // indicate no overlap
                    return LARGE_SCORE_VALUE;
                }
                else {

                    // The same case analysis as above, applied to the x ranges using BoundingBox's
                    // vertical-overlap classification.
                    int overlap_condition  = BoundingBox.figureQualitativeVertOverlap( bbox_a, bbox_b);
                    
                    float overlap_score_a;
                    float overlap_score_b;

                    if (overlap_condition == BoundingBox.OVERLAP_CASE_1) {
                        overlap_score_a = 1;
                        overlap_score_b = 1;
                    }
                    else if (overlap_condition == BoundingBox.OVERLAP_CASE_2) {
                        // The fraction for a is b's left minus a's left over a's width; the
                        // fraction for b is b's right minus a's right over b's width. For a x
                        // 0..10 and b x 5..20 this gives 0.5 + 0.667.
                        overlap_score_a = (bbox_b.getUL_X() - bbox_a.getUL_X())/(bbox_a.getLR_X() - bbox_a.getUL_X()); 
                        overlap_score_b = (bbox_b.getLR_X() - bbox_a.getLR_X())/(bbox_b.getLR_X() - bbox_b.getUL_X()); 
                    }
                    else if (overlap_condition == BoundingBox.OVERLAP_CASE_3) {
                        overlap_score_a = (bbox_a.getLR_X()-bbox_b.getLR_X()+bbox_b.getUL_X()-bbox_a.getUL_X())/(bbox_a.getLR_X() - bbox_a.getUL_X()); 
                        overlap_score_b = 0;
                    }
                    else if (overlap_condition == BoundingBox.OVERLAP_CASE_4) {
                        overlap_score_a = 0;
                        overlap_score_b = (bbox_b.getLR_X() - bbox_a.getLR_X()+bbox_a.getUL_X()-bbox_b.getUL_X())
                                /(bbox_b.getLR_X() - bbox_b.getUL_X()); 
                    }
                    else if (overlap_condition == BoundingBox.OVERLAP_CASE_5) {
                        overlap_score_a = (bbox_a.getLR_X() - bbox_b.getLR_X())/(bbox_a.getLR_X() - bbox_a.getUL_X()); 
                        overlap_score_b = (bbox_a.getUL_X() - bbox_b.getUL_X())/(bbox_b.getLR_X() - bbox_b.getUL_X()); 
                    }
                    else if (overlap_condition == BoundingBox.OVERLAP_CASE_6) {
                        // this could also be treated as a case of alignment, no 
                        overlap_score_a = 1; 
                        overlap_score_b = 1; 
                    }
                    else {
                        DebugOutput.println("overlap score shouldn't be herea");
                        overlap_score_a=-1;
                        overlap_score_b=-1;
                    }
                    
                    
                    
                    // The overlap sum for the two boxes, with the gap passed back separately.
                    float overlap_score = overlap_score_a +overlap_score_b;
                        
                    // get the gap score as a fraction of the vertical span
                        
                    hspan = max_right - min_left;
                    vspan = max_lower - min_upper;

                    // Example: y ranges 0..10 and 30..40 give a gap of 20 and a vspan of 40, so
                    // the gap score is 0.5. Overlapping y ranges make the gap negative, which is
                    // scored as 0.
                    float gap_dist = max_upper - min_lower;
                    
                    float gap_score;
                    if (gap_dist < 0) {
                        gap_score = 0;
                    }
                    else {
                        gap_score = gap_dist/vspan;
                    }
                    
                    gap_score_passer[0] = gap_score;
                    
                    if (tell) {
                        DebugOutput.println("aligned vertically  overlap_condition"+overlap_condition
                                            + " hspan: "+hspan +" vspan: "+vspan
                                            + " overlap_score_a: " + overlap_score_a
                                            + " overlap_score_b: " + overlap_score_b
                                            + " overlap_score: "+overlap_score
                                            + " gap_dist: "+ gap_dist
                                            + " gap_score: "+gap_score);

                    }
                    
                    
                    return overlap_score;
                }
            }
            else {
                // Any direction other than the two handled ones returns LARGE_SCORE_VALUE without
                // writing the gap slot. twoBoundingBoxColumnClusterCompatibilityScore then treats
                // the pair as blocked.
                DebugOutput.println(" figureBBoxOverlapScore doesn't expect to be here ");
                return LARGE_SCORE_VALUE;
            }
                    
        }

        
    }


    /**
     * Like the other box getters, this reads m_bbox, so it reflects the most recent
     * setBoundingBox.
     */
    public float getBoundingBoxUpperLeftX() { return m_bbox.getBoundingBoxUpperLeftX();}


    public float getBoundingBoxUpperLeftY() {return m_bbox.getBoundingBoxUpperLeftY(); }


    public float getBoundingBoxLowerRightX() {return m_bbox.getBoundingBoxLowerRightX(); }


    public float getBoundingBoxLowerRightY() { return m_bbox.getBoundingBoxLowerRightY(); }

    /**
     * The short-name getters return the same values as the long-name ones above.
     */
    public float getUL_X() {return m_bbox.getBoundingBoxUpperLeftX();}


    public float getUL_Y() {return m_bbox.getBoundingBoxUpperLeftY(); }


    public float getLR_X() {return m_bbox.getBoundingBoxLowerRightX(); }


    public float getLR_Y() { return m_bbox.getBoundingBoxLowerRightY(); }


    /**
     * The setters change the object that m_bbox refers to. If that object is shared with the
     * cluster object, the change is visible there too, including through getLoc.
     */
    public void setBoundingBoxUpperLeftX(float f_x) {  m_bbox.setBoundingBoxUpperLeftX( f_x); }

    public void setBoundingBoxUpperLeftY(float f_y) {m_bbox.setBoundingBoxUpperLeftY( f_y); }

    public void setBoundingBoxLowerRightX(float f_x) { m_bbox.setBoundingBoxLowerRightX( f_x); }

    public void setBoundingBoxLowerRightY(float f_y) {  m_bbox.setBoundingBoxLowerRightY( f_y);}


    public BoundingBox getBoundingBox() {
        return m_bbox;
    }


    public BoundingBox getBBox() {
        return m_bbox;
    }

    /**
     * Replaces only the reference held by this node. getLoc still reads the cluster object's own
     * box.
     */
    public BoundingBox setBoundingBox(BoundingBox bbox) {
        m_bbox = bbox;
        return bbox;
    }

    public boolean bboxIsValid() {
        // Validity is delegated to the box, so a node is valid exactly when m_bbox reports itself
        // valid.
        return m_bbox.bboxIsValid();
    }


    public boolean getIsValid() {
        return m_bbox.getIsValid();
    }


    public void setIsValid(boolean val) {
        // Writes the flag into the shared box object rather than into the node.
        m_bbox.setIsValid(val);
    }


    /**
     * Point tests delegate to m_bbox, so they use the node's stored box, not the cluster object's
     * box that getLoc reads.
     */
    public boolean containsPoint(float x, float y) { return m_bbox.containsPoint(x,y); }

    public boolean containsPoint(Point point) {return m_bbox.containsPoint( point);}

}
