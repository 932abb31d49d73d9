/*
 * Builds a binary cluster tree by greedy merging, then offers ways to draw, print, filter and sort
 * its nodes. runTreeClustering keeps two lists: the forest of current clusters and a pool of
 * candidate pair hypotheses. Each round it takes the lowest-scoring hypothesis, removes that
 * hypothesis's two children from the forest, and drops every hypothesis that touches them. It then
 * asks the winner's rule for new pairings with the remaining forest and adds the winner back to
 * the forest. The static fields are shared by all callers: the score threshold feeds both the rule
 * and the bailout test, and the m_ lists expose the latest forest and pool. Parent links are
 * filled in only when clustering ends, and the static getNodeStability reads them.
 */
package com.cymelia.parc.pda.clustering2;

import com.cymelia.parc.pda.geometry.IPoint;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.tokens.s;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class HierarchicalClusteringStatic {

    //--------------------------------------------------------------
        public static boolean  tell_cluster = false;
        public static void setTellCluster( boolean val ){ tell_cluster = val; }

        //--- formats scores in the progress output ---
        public static DecimalFormat format = new DecimalFormat("#0.##");

        //--- used to dictate level of verbosity for tree clustering ---
        public static int  PRINT_EVERY_NTH_STEP = 1;
        /**
         * Must stay at least 1, because runTreeClustering takes step_count modulo this value: 0
         * makes the % throw ArithmeticException, and 10 prints progress on steps 0, 10, 20 and so
         * on.
         */
        public static void setPrintEveryNthStep( int val ){ PRINT_EVERY_NTH_STEP = val; }

        //--- keep this to save in case of a bailout ---
        public static ArrayList<ISimpleCluster2> m_bcluster_list    = null;
        /**
         * Together with m_bcluster_list above, this is overwritten at the start and after every
         * merge round. After a normal return or a bailout they hold the last hypothesis pool and
         * the last forest, and getClustersFormed hands back the forest.
         */
        public static ArrayList<ISimpleCluster2> m_hypothesis_list  = null;
        /**
         * Set to each round's winner before new hypotheses are built, so it holds the most recent
         * merge even when the loop ends early.
         */
        public static ISimpleCluster2 bbest_cluster     = null;

        //--- set this to see if the score is large beyond a threshold ---
        public static double m_score_threshold = -10.0D;
        /**
         * The threshold is passed to the rule whenever hypotheses are built, and it also ends
         * clustering early, but only when it is positive. The default of -10 therefore leaves only
         * the rule's use of it.
         */
        public static void   setScoreThreshold( double val ){ m_score_threshold = val; }

        //--- order these cluster in list, est of them will be >= clusters in list2
        public static ArrayList<ISimpleCluster2> m_cluster_list1 = null;
        public static ArrayList<ISimpleCluster2> m_cluster_list2 = null;

        //--------------------------------------------------------------
        //_    Return single best cluster
        public static ISimpleCluster2 runTreeClustering( ArrayList<ISimpleCluster2> isimplecluster_list ) {
            //--- need to build pairwise hypotheses here ---

            ISimpleCluster2 best_cluster = null;
            // With the pattern "#0.##" this forces exactly two decimals in the progress line: 1.5
            // prints as 1.50 and 1.234 as 1.23. It changes the shared formatter, so every later
            // use of format is affected too.
            format.setMinimumFractionDigits(2);
            int step_count = 0;

            // Shallow copy: removing and adding forest members below leaves the caller's list
            // intact, while the cluster objects themselves are shared. An empty input makes get(0)
            // throw IndexOutOfBoundsException, and the first element's rule is used for the whole
            // run.
            ArrayList cluster_list = (ArrayList)isimplecluster_list.clone();
            ISimpleCluster2 cc = (ISimpleCluster2)cluster_list.get(0);
            
            // The initial hypotheses are built from the caller's original list, not the copy,
            // using the current score threshold.
            ArrayList hypothesis_list = cc.getClusterRule().buildInitialPairwiseClusters( 
                                               isimplecluster_list, m_score_threshold );

            // Publish the starting state at once, so a caller can inspect it even if the loop body
            // never runs.
            m_hypothesis_list = hypothesis_list;
            m_bcluster_list = cluster_list;

            // Each round removes the winner's two children from the forest and adds the winner
            // back, so when both children are present the forest shrinks by one. A full run over n
            // leaves therefore takes n-1 merges; for example, 4 leaves need 3 rounds.
            while( cluster_list.size() > 1 ) {
                //--- find the best score ---
                best_cluster = findBestCluster( hypothesis_list );
                // An empty hypothesis pool yields null here. The loop then stops, and the previous
                // winner, if any, is linked and returned below.
                if( best_cluster == null ) break;
                                
                //\
                //\ make sure you can't make this cluster against these children again:
                //\ remove every hypothesis that shares a child with the chosen pair
                //\
                hypothesis_list = pruneClusterChildrenAndTheirAssociatesFromClusterList( best_cluster, hypothesis_list );
                // Removal happens in place on the copied forest. The winner is not yet in it, so
                // buildNewHypothesesWithCluster below never pairs it with itself.
                cluster_list    = pruneClusterChildrenFromClusterList( best_cluster, cluster_list );

                //--- debug ---
                bbest_cluster = best_cluster;

                //--- add clusters formed by combining with this clusters before re-adding ---
                ArrayList added_clusters = buildNewHypothesesWithCluster( best_cluster, cluster_list );

                //--- the new clusters need to be scored together ---
                hypothesis_list.addAll( added_clusters );
                //--- add this to the list ---
                cluster_list.add( best_cluster );

                //--- debug ---
                m_hypothesis_list = hypothesis_list;
                m_bcluster_list   = cluster_list;

                // An empty pool while two or more clusters remain means no further pair can be
                // formed. The tree under the latest winner gets its parent links and is returned,
                // while the rest of the forest stays readable through m_bcluster_list.
                if( hypothesis_list.size() == 0 && cluster_list.size() > 1 ) {
                    DebugOutput.println( "maybe a problem, cluster_list size is "+
                                          cluster_list.size() +
                                          " but hypothesis_list is empty.  Last best_cluster = "+
                                          best_cluster.toString() + " cluster_list: ");
                    Util.printRawList( cluster_list );
                    if( best_cluster != null ) {
                        setParentClusterRecursively( best_cluster );
                    }
                    return best_cluster;
                }
                
                //--- only print out every N'th time ---
                if( step_count % PRINT_EVERY_NTH_STEP == 0 ) {
                    // Progress line: a slash, the forest size, the pool size, two spaces, then the
                    // winner's score, for example "/7 12  1.50".
                    DebugOutput.print( "/" +
                            cluster_list.size() + " " +
                            hypothesis_list.size() + " " + " " + 
                            format.format( best_cluster.getScore() ) );
                }
                // Counted only after the print check, so step 0 always prints.
                step_count++;

                //--- bail out if score is really bad ---
                if( m_score_threshold > 0.0 && best_cluster.getScore() > m_score_threshold ) {
                    DebugOutput.println( "Hit score threshold of "+ m_score_threshold +
                                          " so bailing out ");
                    DebugOutput.println( "Find the clusters in SimpleCluster.m_bcluster_list" );
                    // The forest stored here already contains this round's winner, since it was
                    // added above.
                    m_bcluster_list = cluster_list;
                    //--- set parent cluster nodes for all -- 
                    setParentClustersRecursively( m_bcluster_list );
                    return null;
                }
            }

            //--- set parent cluster node ---
            if( best_cluster != null ) {
                // Parent links are set top-down from the final winner only; the static
                // getNodeStability depends on them.
                setParentClusterRecursively( best_cluster );
            }
            return best_cluster;
        }

        //--------------------------------------------------------------
        public static ArrayList<ISimpleCluster2> getClustersFormed( ){ return m_bcluster_list; }

        //--------------------------------------------------------------
        public static ISimpleCluster2 findBestCluster( ArrayList<ISimpleCluster2> cluster_list ) {
            ISimpleCluster2 best_cluster = null;
            // This start value acts as a ceiling: a hypothesis scoring 10,000,000 or more is never
            // chosen. An empty list, or one with only such scores, returns null.
            double best_score = 10000000.0D;
            for( Iterator cluster_iterator = cluster_list.iterator(); cluster_iterator.hasNext(); ) {
                ISimpleCluster2 this_cluster = (ISimpleCluster2)cluster_iterator.next();
                //--- need to get the score for each of the pairings ---
                double this_score = this_cluster.getScore();
                // Strict less-than keeps the earliest of tied scores: for scores 3.2, 1.5, 1.5 the
                // first 1.5 wins.
                if( this_score < best_score ) {
                    best_score = this_score;
                    best_cluster = this_cluster;
                }
            }
            return best_cluster;
        }

        //--------------------------------------------------------------
        public static ArrayList<ISimpleCluster2> returnClustersWithChild( ArrayList<ISimpleCluster2> cluster_list, int target_child_id ) {
            ArrayList ok_list = new ArrayList( );
            for( Iterator iterator = cluster_list.iterator(); iterator.hasNext(); ) {
                ISimpleCluster2 this_cluster = (ISimpleCluster2)iterator.next();
                // Children are matched by PPDRoot id, so both children of every hypothesis must be
                // PPDRoot instances, or the cast throws ClassCastException. The input list is not
                // changed.
                if( (((PPDRoot)this_cluster.getChild1()).getId() == target_child_id) ||
                    (((PPDRoot)this_cluster.getChild2()).getId() == target_child_id) ) {
                    ok_list.add( this_cluster );
                }
            }
            return ok_list;
        }

        /** remove the two children of isc from the list */
        public static ArrayList<ISimpleCluster2> pruneClusterChildrenFromClusterList( ISimpleCluster2 isc, ArrayList<ISimpleCluster2> cluster_list ) {
            // ArrayList.remove(Object) uses equals and removes only the first match; a child that
            // is not in the list is skipped silently. The list passed in is itself changed and
            // then returned.
            cluster_list.remove( isc.getChild1() );
            cluster_list.remove( isc.getChild2() );
            return cluster_list;
        }

        public static ArrayList<ISimpleCluster2> pruneClusterChildrenAndTheirAssociatesFromClusterList( ISimpleCluster2 isc, ArrayList<ISimpleCluster2> cluster_list ) {
            ISimpleCluster2 this_cluster = null;
            ArrayList isc2s_to_remove = new ArrayList( );
            for( Iterator iterator = cluster_list.iterator(); iterator.hasNext(); ) {
                this_cluster = (ISimpleCluster2)iterator.next();
                // These are reference comparisons. A hypothesis is dropped if it is one of the two
                // children or has either of them as its own child. For example, after merging A
                // and B, both (A,C) and (C,B) go, and so does (A,B) itself.
                if( this_cluster   == isc.getChild1() ||
                    this_cluster   == isc.getChild2() ||
                    this_cluster.getChild1() == isc.getChild1() ||
                    this_cluster.getChild1() == isc.getChild2() ||
                    this_cluster.getChild2() == isc.getChild1() ||
                    this_cluster.getChild2() == isc.getChild2() ) {
                    isc2s_to_remove.add( this_cluster );
                }
            }
            // The kept hypotheses come from Util.setDifference after the loop, rather than from
            // removal during iteration, which would throw ConcurrentModificationException on the
            // ArrayList iterator.
            ArrayList ok_isc2s = Util.setDifference( cluster_list, isc2s_to_remove );
            return ok_isc2s;
        }

        //--------------------------------------------------------------
        /** form new hypotheses pairing isc with each partner its rule proposes */
        public static ArrayList<ISimpleCluster2> buildNewHypothesesWithCluster( ISimpleCluster2 isc, ArrayList<ISimpleCluster2> cluster_list ) {
            ArrayList new_cluster_list = new ArrayList( );

            ISimpleCluster2 new_cluster = null;
            ArrayList new_cluster_partners = null;

            ISimpleClusterRule    cluster_rule = isc.getClusterRule();
            // The rule decides which forest members to pair with isc; each proposed partner is
            // then formed into a separate hypothesis using the shared threshold.
            new_cluster_partners = cluster_rule.getNewClusterPartners( isc, cluster_list );
            
            for( Iterator iterator = new_cluster_partners.iterator(); iterator.hasNext(); ) {
                ISimpleCluster2 icl = (ISimpleCluster2)iterator.next();
                new_cluster = cluster_rule.formNewClusterHypothesis( isc, icl, m_score_threshold );
                // A null result means the rule formed no hypothesis for that pair, so nothing is
                // added to the pool.
                if( new_cluster != null ) {
                    new_cluster_list.add( new_cluster );
                }
            }

            return new_cluster_list;
        }

        //--------------------------------------------------------------
        /** build the initial pair hypotheses through a static method of the first element's class */
        public static ArrayList<ISimpleCluster2> buildInitialPairwiseClusters( ArrayList<ISimpleCluster2> object_list ) 
            throws     IllegalArgumentException, IllegalAccessException,
                       InvocationTargetException, SecurityException,
                       NoSuchMethodException {
      
            // Returns null, not an empty list, for a null or empty input.
            if( object_list == null || object_list.size() == 0 ) return null;

            //--- first get an object in the list ---
            Object c = object_list.get(0);

            //--- now get method ---
            Class    []parameters = new Class[2];
            parameters[0] = ArrayList.class;
            // Double.TYPE is the primitive double, so the target method must be declared with
            // (ArrayList, double); one taking a boxed Double would not be found.
            parameters[1] = Double.TYPE;
            //--- arguments for the method call ---
            Object[]p = new Object[2];
            p[0]      = object_list;
            // Reflection unwraps this boxed value to fit the primitive parameter.
            p[1]      = new Double( m_score_threshold );

            // getMethod finds only public methods, including inherited ones, on the first
            // element's runtime class, and throws NoSuchMethodException if none matches.
            // runTreeClustering does not take this route; it asks the first cluster's rule
            // instead.
            Method   m   = c.getClass().getMethod( "returnInitialPairwiseSimpleClusterHypotheses", parameters );
            //--- static method, so the object passed as receiver is ignored ---
            return (ArrayList)m.invoke( c.getClass(), p );
        }


        //----------------------------------------------------------------------------------
        //-- recursive method
        public static void setParentClusterRecursively( ISimpleCluster2  isc ) {
            // Every non-null child gets isc as its parent, leaves included, but the walk descends
            // only into non-leaf children. Calling it again simply rewrites the same links.
            if( isc.getChild1() != null ) {
                ISimpleCluster2 child = isc.getChild1();
                child.setParent( isc );
                if( ! child.getIsLeafNode() ) setParentClusterRecursively( child );
            }
            if( isc.getChild2() != null ) {
                ISimpleCluster2 child = isc.getChild2();
                child.setParent( isc );
                if( ! child.getIsLeafNode() ) setParentClusterRecursively( child );
            }
        }
        /**
         * Applies the parent linking to each tree of a forest, as the bailout path does; elements
         * must be non-null, since getChild1 is called on each.
         */
        public static void setParentClustersRecursively( ArrayList<ISimpleCluster2> cluster_list ) {
            for( Iterator iterator = cluster_list.iterator(); iterator.hasNext(); ) {
                ISimpleCluster2 isc = (ISimpleCluster2)iterator.next();
                setParentClusterRecursively( isc );
            }
        }


        //--------------------------------------------------------------
        //-- Show/Unshow 
        public static long m_draw_tree_link_color = s.green;
        /**
         * These values are passed as the mode argument of the drawing calls in showRecursive; the
         * link value is also used for the depth-0 lines drawn to leaves.
         */
        public static void setDrawTreeLinkColor( long val ){ m_draw_tree_link_color = val; }
        public static long m_draw_tree_object_loc_color = s.blue;
        public static void setDrawTreeObjectLocColor( long val ){ m_draw_tree_object_loc_color = val; }

        //--------------------------------------------------------------
        public static void showRecursive( ISimpleCluster2 isc, int down_to_level ) {
            //--- draw the cluster by drawing from either child to me ---
            IPoint isc_loc = null;
            IPoint isc_child1_loc = null;
            IPoint isc_child2_loc = null;
            ISimpleCluster2 isc_child1 = isc.getChild1();
            ISimpleCluster2 isc_child2 = isc.getChild2();
            isc_loc = isc.getLoc();
      
            // Depth counts down by one per level, and at 0 a node is drawn as lines from each of
            // its leaves straight to it. showRecursive(root, 2) draws circles of radius 6 at the
            // root and 4 at its non-leaf children, links to each child, and at non-leaf
            // grandchildren draws lines from their leaves. A leaf, or a node without a location,
            // draws nothing above depth 0.
            if( down_to_level == 0 ){
                walkDownViewLineToLeaves( isc, m_draw_tree_link_color );
      
            }
            else if( isc              != null && 
                     isc.getIsLeafNode() == false &&
                     isc_loc          != null ) {
                //--- circle radius grows with the remaining depth: 2(d+1) ---
                s.viewCircle( isc_loc.getXf( ), isc_loc.getYf( ), 2*(down_to_level+1), m_draw_tree_object_loc_color );
           
                //--- Child 1 is a node to link to ---
                if( isc_child1 != null ) {
                    // A child without a location gets no link line, but it is still descended into
                    // if it is not a leaf.
                    isc_child1_loc = isc_child1.getLoc();
                    if( isc_child1_loc != null ){
                        s.viewLineSegment( isc_loc, isc_child1_loc, m_draw_tree_link_color );
                    }
                    //--- draw recursion ... ---
                    if( isc_child1.getIsLeafNode( ) == false ) {
                        showRecursive( isc_child1, down_to_level-1 );
                    }
                }
          
                //--- Child 2 is a node to link to ---
                if( isc_child2 != null ) {
                    isc_child2_loc = isc_child2.getLoc();
                    if( isc_child2_loc != null ){
                        s.viewLineSegment( isc_loc, isc_child2_loc, m_draw_tree_link_color );
                    }
                    //--- draw recursion ... ---
                    if( isc_child2.getIsLeafNode( ) == false ) {
                        showRecursive( isc_child2, down_to_level-1 );
                    }
                }
            }
        }


        //--------------------------------------------------------------
        public static void unShowRecursive( ISimpleCluster2 isc, int down_to_level ) {
            //--- remove the drawing from either child to me ---
            IPoint isc_loc = null;
            IPoint isc_child1_loc = null;
            IPoint isc_child2_loc = null;
            ISimpleCluster2 isc_child1 = isc.getChild1();
            ISimpleCluster2 isc_child2 = isc.getChild2();
            isc_loc = isc.getLoc();
      
            // Mirrors showRecursive step for step with the same radius formula, so calling it with
            // the same node and level as the matching show call addresses the same circles and
            // lines. No colour is passed for removal.
            if( down_to_level == 0 ){
                walkDownUnViewLineToLeaves( isc );
            }
            else if(    isc              != null && 
                        isc.getIsLeafNode() == false &&
                        isc_loc          != null ) {
                //--- circle radius grows with the remaining depth: 2(d+1) ---
                s.unViewCircle( isc_loc.getXf( ), isc_loc.getYf( ), 2*(down_to_level+1) );
        
                //--- Child 1 is a node to unlink ---
                if( isc_child1 != null ) {
                    isc_child1_loc = isc_child1.getLoc();
                    if( isc_child1_loc != null ){
                        s.unViewLineSegment( isc_loc, isc_child1_loc );
                    }
                    //--- recursion ... ---
                    if( isc_child1.getIsLeafNode( ) == false ) {
                        unShowRecursive( isc_child1, down_to_level-1 );
                    }
                }
          
                //--- Child 2 is a node to unlink ---
                if( isc_child2 != null ) {
                    isc_child2_loc = isc_child2.getLoc();
                    if( isc_child2_loc != null ){
                        s.unViewLineSegment( isc_loc, isc_child2_loc );
                    }
                    //--- recursion ... ---
                    if( isc_child2.getIsLeafNode( ) == false ) {
                        unShowRecursive( isc_child2, down_to_level-1 );
                    }
                }
            }
        }


        //////////////////////////////////////////////////////////////////////////////////
        //////////////////////////////////////////////////////////////////////////////////
        //_    Show/NoShow Tree clusters
    
        //--------------------------------------------------------------
        public static void walkDownViewLeaves( ISimpleCluster2 isc, long mode ) {
            //--- walk down and show the leaves ---
            ISimpleCluster2 child1 = isc.getChild1();
            ISimpleCluster2 child2 = isc.getChild2();
    
            // Only the leaves under isc are shown; isc itself and the inner nodes are not drawn. A
            // SimpleClusterNode leaf is shown through showObject; any other leaf must be a
            // PPDRoot, viewed with 0L as the first argument.
            if( child1 != null && child1.getIsLeafNode() == false ) {
                walkDownViewLeaves( child1, mode );
            }
            else if( child1 != null && child1.getIsLeafNode() == true ) {
                //--- if these are clusters, make them visible --
                if( child1 instanceof SimpleClusterNode ) {
                    ((SimpleClusterNode)child1).showObject( mode );
                }
                else {
                    //--- show actual object ---
                    ((PPDRoot)child1).view( 0L, mode );
                }
            }
            if( child2 != null && child2.getIsLeafNode() == false ) {
                walkDownViewLeaves( child2, mode );
            }
            else if( child2 != null && child2.getIsLeafNode() == true ) {
                //--- if these are clusters, make them visible --
                if( child2 instanceof SimpleClusterNode ){
                    ((SimpleClusterNode)child2).showObject( mode );
                }
                else {
                    //--- show actual object ---
                    ((PPDRoot)child2).view( 0L, mode );
                }
            }
        }

        //--------------------------------------------------------------
        public static void walkDownUnViewLeaves( ISimpleCluster2 isc ) {
            //--- walk down and hide the leaves ---
            ISimpleCluster2 child1 = isc.getChild1();
            ISimpleCluster2 child2 = isc.getChild2();

            // The same walk as walkDownViewLeaves, but hiding: SimpleClusterNode leaves through
            // unShowObject, and all other leaves as PPDRoot through unView(0L).
            if(    child1 != null &&
                   child1.getIsLeafNode() == false ) {
                walkDownUnViewLeaves( child1 );
            }
            else if(   child1 != null && 
                       child1.getIsLeafNode() == true ) {
                //--- if these are clusters, close it ---
                if( child1 instanceof SimpleClusterNode )
                    //--- no longer make this visible ---
                    ((SimpleClusterNode)child1).unShowObject( );
                else
                    ((PPDRoot)child1).unView( 0L );
            }
            if(    child2 != null &&
                   child2.getIsLeafNode() == false ) {
                walkDownUnViewLeaves( child2 );
            }
            else if(   child2 != null && 
                       child2.getIsLeafNode() == true ) {
                //--- if these are clusters, hide them ---
                if( child2 instanceof SimpleClusterNode )
                    ((SimpleClusterNode)child2).unShowObject( );
                else
                    ((PPDRoot)child2).unView( 0L );
            }
        }


        //--------------------------------------------------------------
        public static void walkDownViewLineToLeaves( ISimpleCluster2 isc, long mode ){
            //--- who is center? ---
            IPoint center_loc = isc.getLoc();
            // The top node's location is fixed here and passed unchanged down the recursion, so
            // every leaf is joined to this node, not to its own parent. A root over (A,(B,C)) gets
            // three lines, from A, B and C each to the root.
            walkDownViewLineToLeavesAux( isc, center_loc, mode );
        }

        //--------------------------------------------------------------
        //_    Draw a line to nodes/leaves
        public static void walkDownViewLineToLeavesAux( ISimpleCluster2 isc, IPoint center_loc, long mode ) {
            //--- walk down and draw lines from the leaves to the center ---
            ISimpleCluster2 child1 = isc.getChild1();
            ISimpleCluster2 child2 = isc.getChild2();
            IPoint child1_loc, child2_loc;
      
            if(    child1 != null &&
                   child1.getIsLeafNode() == false ) {
                walkDownViewLineToLeavesAux( child1, center_loc, mode );
            }
            else if(    child1 != null && 
                        child1.getIsLeafNode() == true ) {
                //--- draw this line to the center point --
                child1_loc = child1.getLoc();
                // Leaves without a location get no line; the walk still continues to the sibling.
                if( child1_loc != null ){
                    s.viewLineSegment( child1_loc, center_loc, mode );
                }
            }
            if(   child2 != null &&
                  child2.getIsLeafNode() == false ) {
                walkDownViewLineToLeavesAux( child2, center_loc, mode );
            }
            else if(   child2 != null && 
                       child2.getIsLeafNode() == true ) {
                //--- draw this line to the center point --
                child2_loc = child2.getLoc();
                if( child2_loc != null ){
                    s.viewLineSegment( child2_loc, center_loc, mode );
                }
            }
        }


        //--------------------------------------------------------------
        public static void walkDownUnViewLineToLeaves( ISimpleCluster2 isc ){
            //--- who is center? ---
            IPoint center_loc = isc.getLoc();
            // Removes what walkDownViewLineToLeaves drew for the same top node, since it
            // recomputes the same center and walks the same leaves.
            walkDownUnViewLineToLeavesAux( isc, center_loc );
        }

        //--------------------------------------------------------------
        //_    Remove the lines to nodes/leaves
        public static void walkDownUnViewLineToLeavesAux( ISimpleCluster2 isc, IPoint center_loc ) {
            //--- walk down and remove lines from the leaves to the center ---
            ISimpleCluster2 child1 = isc.getChild1();
            ISimpleCluster2 child2 = isc.getChild2();
            IPoint child1_loc, child2_loc;

            if(   child1 != null &&
                  child1.getIsLeafNode() == false ) {
                walkDownUnViewLineToLeavesAux( child1, center_loc );
            }
            else if(    child1 != null && 
                        child1.getIsLeafNode() == true ) {
                //--- remove this line to the center point --
                child1_loc = child1.getLoc();
                if( child1_loc != null ){
                    s.unViewLineSegment( child1_loc, center_loc );
                }
            }
            if(    child2 != null &&
                   child2.getIsLeafNode() == false ) {
                walkDownUnViewLineToLeavesAux( child2, center_loc );
            }
            else if(    child2 != null && 
                        child2.getIsLeafNode() == true ) {
                //--- remove this line to the center point --
                child2_loc = child2.getLoc();
                if( child2_loc != null ){
                    s.unViewLineSegment( child2_loc, center_loc );
                }
            }
        }

        //////////////////////////////////////////////////////////////////////////////////
        //////////////////////////////////////////////////////////////////////////////////
        //_    Show/unShow Clusters
        //--------------------------------------------------------------
        public static void showClusters( ArrayList<ISimpleCluster2> isc_cluster_list ) {
            // Uses the SimpleClusterNode.HIERARCHY perspective and s.green as the mode.
            // unShowClusters has no one-argument form, so callers pass that perspective themselves
            // when hiding.
            showClusters( isc_cluster_list, SimpleClusterNode.HIERARCHY, s.green );
        }

        //--------------------------------------------------------------
        public static void showClusters( ArrayList<ISimpleCluster2> cluster_list, long perspective, long mode ) {
            for( Iterator iterator = cluster_list.iterator(); iterator.hasNext(); ) {
                Object object = iterator.next();
                // Elements that do not implement IShowCluster2 are skipped without error, so a
                // mixed list is accepted.
                if( object instanceof IShowCluster2 ) {
                    IShowCluster2 iscluster = (IShowCluster2)object;
                    iscluster.show( perspective, mode );
                }
            }
        }

        //--------------------------------------------------------------
        public static void unShowClusters( ArrayList<ISimpleCluster2> cluster_list, long perspective ) {
            for( Iterator iterator = cluster_list.iterator(); iterator.hasNext(); ) {
                Object object = iterator.next();
                if( object instanceof IShowCluster2 ) {
                    IShowCluster2 iscluster = (IShowCluster2)object;
                    // Use the same perspective the clusters were shown with.
                    iscluster.unShow( perspective );
                }
            }
        }


        //////////////////////////////////////////////////////////////////////////////////
        //////////////////////////////////////////////////////////////////////////////////
        //_    Pruning Methods
        //--------------------------------------------------------------
        public static ArrayList<ISimpleCluster2> returnMostStableDescendants( ISimpleCluster2 isc, double stability_threshold  ) {
            //--- look at tree rooted at isc and prune everything that is < stability ---
            ArrayList descendants = collectNonleafDescendants( isc );
            // The candidates are isc itself and every non-leaf below it, in preorder; leaves are
            // never returned. A node is kept when its stability is at least the threshold: with
            // threshold 1.0, nodes at 1.0 and 2.5 stay and one at 0.8 goes.
            ArrayList stable_descendants = new ArrayList( );
            for( Iterator iterator = descendants.iterator(); iterator.hasNext(); ) {
                ISimpleCluster2 descendant_isc = (ISimpleCluster2) iterator.next();
                if( descendant_isc.getNodeStability() >= stability_threshold ) {
                    stable_descendants.add( descendant_isc );
                }
            }
            return stable_descendants;
        }

        //--------------------------------------------------------------
        public static ArrayList<ISimpleCluster2> returnBestScoringDescendants( ISimpleCluster2 isc, double score_cost_threshold ) {
            //--- look at tree rooted at isc and prune everything whose score is > threshold ---
            ArrayList descendants = collectNonleafDescendants( isc );
            // A lower score counts as better here, matching findBestCluster, so nodes at or below
            // the threshold are kept: threshold 2.0 keeps 1.5 and 2.0 and drops 2.1.
            ArrayList low_score_cost_descendants = new ArrayList( );
            for( Iterator iterator = descendants.iterator(); iterator.hasNext(); ) {
                ISimpleCluster2 descendant_isc = (ISimpleCluster2) iterator.next();
                if( descendant_isc.getScore() <= score_cost_threshold ) {
                    low_score_cost_descendants.add( descendant_isc );
                }
            }
            return low_score_cost_descendants;
        }

        //--------------------------------------------------------------
        public static ArrayList<ISimpleCluster2> returnDescendantsSortedByStability( ISimpleCluster2 isc, int n ) {
            // Sorts the preorder list of non-leaf nodes in place; the order itself is defined by
            // the stability comparator in BaseSimpleClusterNodeComparator.
            ArrayList descendants = collectNonleafDescendants( isc );
            descendants = sortISCsByStability( descendants );
            return descendants;
        }

        public static ArrayList<ISimpleCluster2> returnDescendantsSortedByScore( ISimpleCluster2 isc, int n ) {
            // Same as the stability variant, but with the score comparator.
            ArrayList descendants = collectNonleafDescendants( isc );
            descendants = sortISCsByScore( descendants );
            return descendants;
        }

        /**
         * Both wrappers pass an int comparator code to the factory overload below and return the
         * same list they were given, now reordered.
         */
        public static ArrayList<ISimpleCluster2> sortISCsByScore( ArrayList<ISimpleCluster2> isc_list ) { 
            //--- call sort with Comparator ---
            sortISCsByFunction( isc_list, BaseSimpleClusterNodeComparator.NODE_SCORE_COMPARATOR ); 
            return isc_list;
        }
        public static ArrayList<ISimpleCluster2> sortISCsByStability( ArrayList<ISimpleCluster2> isc_list ) { 
            //--- call sort with Comparator ---
            sortISCsByFunction( isc_list, BaseSimpleClusterNodeComparator.NODE_STABILITY_COMPARATOR ); 
            return isc_list;
        }
        public static ArrayList<ISimpleCluster2> sortISCsByFunction( ArrayList<ISimpleCluster2> isc_list, int comparator_type ) { 
            // The factory turns the code into a comparator. Collections.sort is stable, so nodes
            // that compare equal keep their preorder positions.
            BaseSimpleClusterNodeComparator comparator = BaseSimpleClusterNodeComparator.createSimpleClusterNodeCompartor( comparator_type );
            Collections.sort( isc_list, comparator );
            return isc_list;
        }

        public static ArrayList<ISimpleCluster2> sortISCsByFunction( ArrayList<ISimpleCluster2> isc_list, BaseSimpleClusterNodeComparator comparator ) { 
            Collections.sort( isc_list, comparator );
            return isc_list;
        }

        /** descend through tree and return a list of leaves */
        public static ArrayList<ISimpleCluster2> collectLeafDescendants( ISimpleCluster2 isc ) {
            ArrayList descendant_list = new ArrayList( );
            // Leaves are gathered left to right, child1 before child2; if isc is itself a leaf,
            // the list holds just isc.
            collectLeafDescendantsAux( isc, descendant_list );
            return descendant_list;
        }

        private static void collectLeafDescendantsAux( ISimpleCluster2 isc, ArrayList<ISimpleCluster2> descendant_list )
        {
            // There are no null checks: every non-leaf reached must have both children set, or the
            // recursive call on null throws NullPointerException.
            if ( isc.getIsLeafNode() ) {
                descendant_list.add( isc );
            } else {
                ISimpleCluster2 child1 = isc.getChild1();
                ISimpleCluster2 child2 = isc.getChild2();
                collectLeafDescendantsAux( child1, descendant_list );
                collectLeafDescendantsAux( child2, descendant_list );
            }            
        }

        /** descend through tree and return a list of its non-leaf nodes */
        public static ArrayList<ISimpleCluster2> collectNonleafDescendants( ISimpleCluster2 isc ) {
            ArrayList descendant_list = new ArrayList( );
            collectNonleafDescendantsAux( isc, descendant_list );
            return descendant_list;
        }

        /** this will collect nodes that are not leaves */
        private static void collectNonleafDescendantsAux( ISimpleCluster2 isc, ArrayList<ISimpleCluster2> descendant_list )
        {
            //--- for tree describing purposes, this method will not add leaf clusters to list ---
            ISimpleCluster2 child1 = isc.getChild1();
            ISimpleCluster2 child2 = isc.getChild2();
            // Preorder: a node is added before its subtrees, so the root comes first, and a leaf
            // passed in yields an empty list.
            if( ! isc.getIsLeafNode() ) {
                descendant_list.add( isc );

                //--- descend if non-null and meet conditions ---
                if( child1 != null && ! child1.getIsLeafNode() )
                    collectNonleafDescendantsAux( child1, descendant_list );
                if( child2 != null && ! child2.getIsLeafNode() )
                    collectNonleafDescendantsAux( child2, descendant_list );
            }            
        }


        /** collect the consituent nodes in this forest */
        public static ArrayList<ISimpleCluster2> collectNonleafDescendants( ArrayList<ISimpleCluster2> isc2_list )
        {
            ArrayList descendant_list = new ArrayList( );
            ArrayList this_root_and_descendants;
            ISimpleCluster2  root;

            for( Iterator root_iterator = isc2_list.iterator(); 
                 root_iterator.hasNext(); ) {
                root = (ISimpleCluster2)root_iterator.next();
                // Null roots are skipped. No duplicates are removed, so a node shared by two trees
                // would appear once per tree.
                if( root == null ) continue;

                //--- get all of the nodes, put into array list ---
                this_root_and_descendants = collectNonleafDescendants( root );
                descendant_list.addAll( this_root_and_descendants );
            }

            return descendant_list;
        }

        /** describe down to the given depth */
        public static void describeRecursive( ISimpleCluster2 isc, int down_to_level ) {
            // Passing the same value twice starts the indent at zero, since nlevels -
            // down_to_level is 0 at the top.
            describeRecursive( isc, down_to_level, down_to_level );
        }

        /** descend to limit but display nlevels */
        public static void describeRecursive( ISimpleCluster2 isc, int down_to_level, int nlevels ) {
            //--- maybe print out clusters one-at-a-time for now ---
            String child1_string = " ";
            String child2_string = " ";
      
            ISimpleCluster2 child1 = isc.getChild1();
            ISimpleCluster2 child2 = isc.getChild2();
            if( child1 != null ) child1_string = child1.toString( );
            if( child2 != null ) child2_string = child2.toString( );
      
            //--- depth limit reached: print nothing ---
            if( down_to_level == 0 ) {
                // The child strings are built before this check but unused at level 0, so a depth
                // of 0 prints nothing, not even the node itself.
                return;
            }

            // Three spaces per level below the start: with nlevels 3, the top prints at 0 spaces,
            // its children at 3 and grandchildren at 6, and leaf children print at indent+3.
            int indent = (nlevels-down_to_level)*3;
            indentN( indent );
            DebugOutput.println( isc.toString( ) + " " +
                                  isc.getSupportSize( ) + " " + 
                                  Util.truncateDoubleString(isc.getScore(),4) + " " + 
                                  child1_string + " " + 
                                  child2_string + " " + 
                                  "stab: " + Util.truncateDoubleString(isc.getNodeStability(), 4 ) );

            //--- descend if non-null ---
            if( child1 != null && ! child1.getIsLeafNode() ) {
                // At level 1, recursing into a non-leaf child passes 0, which prints nothing.
                // Inner nodes at the limit therefore vanish while leaf children still print:
                // describeRecursive(root, 1) shows the root line plus only its leaf children.
                describeRecursive( child1, down_to_level-1, nlevels );
            }
            else {
                indentN( indent+3 );
                // A null child prints a line holding a single space, because child1_string
                // defaults to " ".
                DebugOutput.println( child1_string );
            }
            //--- descend if non-null ---
            if( child2 != null && ! child2.getIsLeafNode() ) {
                describeRecursive( child2, down_to_level-1, nlevels );
            }
            else {
                indentN( indent+3 );
                DebugOutput.println( child2_string );
            }
        }

        /** describe the whole tree */
        public static void describeFull( ISimpleCluster2 isc ) {
            // Unlike describeRecursive there is no depth limit, so the whole subtree is printed,
            // with 3 extra spaces per level.
            describeFull( isc, 0 );
        }

        /** describe in entirety */
        private static void describeFull( ISimpleCluster2 isc, int indent ) {
            //--- maybe print out clusters one-at-a-time for now ---
            indentN( indent );

            String child1_string = " ";
            String child2_string = " ";
      
            ISimpleCluster2 child1 = isc.getChild1();
            ISimpleCluster2 child2 = isc.getChild2();
            if( child1 != null ) child1_string = child1.toString( );
            if( child2 != null ) child2_string = child2.toString( );

            // Line layout: node text, support size, score, both child strings, then stability.
            // Score and stability are formatted by Util.truncateDoubleString with 4.
            DebugOutput.println( isc.toString( ) + " " +
                                   isc.getSupportSize( ) + " " + 
                                   Util.truncateDoubleString(isc.getScore(),4) + " " + 
                                   child1_string + " " + 
                                   child2_string + " " + 
                                   "stab: " + Util.truncateDoubleString(isc.getNodeStability(), 4 ) );
      
            //--- descend if non-null ---
            if( child1 != null && ! child1.getIsLeafNode() ) {
                describeFull( child1, indent+3 );
            }
            else {
                indentN( indent+3 );
                DebugOutput.println( child1_string );
            }
            //--- descend if non-null ---
            if( child2 != null && ! child2.getIsLeafNode() ) {
                describeFull( child2, indent+3 );
            }
            else {
                indentN( indent+3 );
                DebugOutput.println( child2_string );
            }
        }

        public static void indentN( int indent ) {
            // A zero or negative indent prints nothing.
            for( int i=0; i<indent; i++ ) DebugOutput.print( " " );
        }

        /** filtering methods */
        //--------------------------------------------------------------
        public static ArrayList<ISimpleCluster2> pruneClustersBiggerThanThresholdSize( ArrayList<ISimpleCluster2> cluster_list, int size_threshold ) {
            ArrayList result = new ArrayList( );
            for( Iterator iterator = cluster_list.iterator(); iterator.hasNext(); ) {
                ISimpleCluster2 isc = (ISimpleCluster2)iterator.next();
                // Size comes from the support object list, which must be non-null, and clusters of
                // at most size_threshold objects are kept: threshold 5 keeps a cluster of 5 and
                // drops one of 6. The input list is left unchanged.
                if( isc.getSupportObjects().size() <= size_threshold ){
                    result.add( isc );
                }
            }
            return result;
        }
        //--------------------------------------------------------------
        //--- given a set of clusters, keep the ones whose score is at or below the threshold ---
        public static ArrayList<ISimpleCluster2> pruneClustersByScore( ArrayList<ISimpleCluster2> cluster_list, double score_threshold ) {
            ArrayList result = new ArrayList( );
            for( Iterator iterator = cluster_list.iterator(); iterator.hasNext(); ) {
                ISimpleCluster2 isc = (ISimpleCluster2)iterator.next();
                // Keeps scores at or below the threshold, in the same cost sense as
                // returnBestScoringDescendants, but over a flat list instead of a tree.
                if( isc.getScore() <= score_threshold ) result.add( isc );
            }
            return result;
        }
        //--------------------------------------------------------------
        //--- given a set of clusters, prune ones below some stability score ---
        public static ArrayList<ISimpleCluster2> pruneClustersByStability( ArrayList<ISimpleCluster2> cluster_list, double stability_threshold ) {
            ArrayList result = new ArrayList( );
            for( Iterator iterator = cluster_list.iterator(); iterator.hasNext(); ) {
                ISimpleCluster2 isc = (ISimpleCluster2)iterator.next();
                // Keeps stability at or above the threshold, preserving order; the input list is
                // not changed.
                if( isc.getNodeStability() >= stability_threshold ) {
                    result.add( isc );
                }
            }
            return result;
        }
        //--------------------------------------------------------------
        //--- ratio of the parent's score to this node's score ---
        public static double getNodeStability( ISimpleCluster2 isc ) {
            ISimpleCluster2 parent  = isc.getParent();
            double score = isc.getScore();
            // A node without a parent, such as the root of a finished tree or any node before
            // parent links are set, gets 0.0.
            if( parent == null ) return 0.0D;
            // The parent's score is divided by the value Fmath.max returns for 0.0001 and this
            // node's score, not by the raw score. With a positive divisor, a larger result means
            // the parent's merge cost more relative to this node.
            double stability = parent.getScore() / Fmath.max(0.0001,score);
            return stability;
        }


    
}
