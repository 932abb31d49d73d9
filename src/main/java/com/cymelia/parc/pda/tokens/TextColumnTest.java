/*
 * Exercises text-column grouping on hand-made layouts. Each entry of
 * m_test_configurations_bbox_defs becomes a ColumnTestingConfiguration of TextLine objects, each
 * wrapped around a text-less TextObject with the given box. testAllConfigurations builds these and
 * passes them to testTextColumnGroupingConfigurations. That method runs
 * TextColumn.formCandidateColumnHypothesesBySimpleClustering2 with the default threshold on each
 * configuration and unions every line and computed column into one DList. With the display flag
 * set, each configuration is cleared, drawn, overlaid with its columns and paused on; otherwise
 * results go only to DebugOutput.
 */
package com.cymelia.parc.pda.tokens;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.IBoundingBox;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.util.Enumeration;

import junit.framework.TestCase;

public class TextColumnTest extends TestCase {


    // Users of the ColumnTestingConfiguration class (static nested class)
    // must appreciate the integrity of what they pass in as arguments.
    // No validation code in place to enforce general DList<TextLine>
    // class embedding as currently is expected.
    // TODO  Add list validity checkers.
    public static class ColumnTestingConfiguration {
        /**
         * Text lines to be grouped, held by reference.
         */
        public DList m_tl_list;
        /**
         * Expected columns for the configuration; buildAllConfigurations always passes null here.
         */
        public DList m_target_text_column_list;
        
        
        public ColumnTestingConfiguration(DList tl_list,
                                          DList target_text_column_list) {
            this.m_tl_list = tl_list;
            this.m_target_text_column_list = target_text_column_list;
        }
        
        public DList getTextLineList() {
            return m_tl_list;
        }
        
        public DList getTargetTextColumnList() {
            return m_target_text_column_list;
        }
        
    }
    
    
    public static int [][][] m_test_configurations_bbox_defs = {
        // simple test case configuration
        // TODO:  more convenient to read/write the bounding box defs
        // as text field String objects / file objects, etc.
        // column 1:
        {{100, 100, 200, 110},
            {100, 120, 200, 130},
            {100, 140, 200, 150},
            {100, 160, 200, 170}
        },
        
        // column 2:
        {{100, 100, 200, 110},
            {120, 120, 180, 130},
            {140, 140, 160, 150},
            {120, 160, 180, 170},
            {100, 180, 200, 190}
        },
        {
            {166,108, 262,135},
            {177,158, 249,170},
            {176,200, 262,221},
            {180,251, 270,262}
        },
        {
            {273,95, 467,112},
            {346,137, 480,149},
            {337,195, 466,213},
            {344,241, 460,250},
            {336,283, 468,295},
            {271,64, 457,81}
        },
        {
            {119,83, 260,119},
            {129,143, 253,165},
            {145,261, 262,277},
            {148,298, 262,319},
            {150,330, 261,350},
            {301,101, 409,107},
            {312,129, 405,136},
            {314,162, 419,167},
            {314,193, 503,197}
        },
    
    };

    
    
    public DList buildAllConfigurations() {
        return
            buildAllConfigurations(m_test_configurations_bbox_defs);
    }

    /**
     * Builds one configuration per outer entry and one TextLine per inner box, in the given order,
     * with bbox_spec[0..3] passed straight to the BoundingBox constructor. An empty outer array
     * yields an empty list.
     */
    public DList buildAllConfigurations(int [][][] configuration_bbox_def_array) {
        
        DList ctc_list = new DList();
        for (int configuration_index = 0; configuration_index < configuration_bbox_def_array.length;
             configuration_index++) {
            int [][] config_spec = configuration_bbox_def_array[configuration_index];
            int num_tls_in_configuration = config_spec.length;
            DList tl_list = new DList();
            for (int tl_index = 0; tl_index < num_tls_in_configuration; tl_index++) {
                int [] bbox_spec = config_spec[tl_index];
                BoundingBox bbox =
                    new BoundingBox(bbox_spec[0], bbox_spec[1],
                                    bbox_spec[2], bbox_spec[3]);
                // The TextObject carries no text, only its box, and is wrapped as a horizontal
                // TextLine.
                TextObject to = new TextObject(null, bbox);
                TextLine tl = new TextLine(to, Geometry.HORIZONTAL);
                tl_list.add(tl);
            }
            ColumnTestingConfiguration ctc =
                new ColumnTestingConfiguration(tl_list, null);
            ctc_list.add(ctc);
        }
        return ctc_list;
    }


    public DList testAllConfigurations() {
        return testAllConfigurations(false);
    }
    
    public DList testAllConfigurations(boolean b_refresh_and_display) {
        DList column_testing_configuration_list =
            buildAllConfigurations();
        return
            testTextColumnGroupingConfigurations(column_testing_configuration_list, b_refresh_and_display);
    }

    // run the column grouping on each configuration in the specified DList
    // and return the union of all text lines and computed text columns.
    public DList testTextColumnGroupingConfigurations(DList column_testing_configuration_list) {
        return testTextColumnGroupingConfigurations(column_testing_configuration_list, false);
    }
    /**
     * Configurations run in list order, and each result is merged into the running total with
     * Util.setUnion.
     */
    public DList testTextColumnGroupingConfigurations(DList column_testing_configuration_list, boolean b_refresh_and_display) {
        Enumeration iterator = column_testing_configuration_list.elements();
        DList everything = new DList();
        while (iterator.hasMoreElements()) {
            ColumnTestingConfiguration ctc =
                (ColumnTestingConfiguration) iterator.nextElement();
            DList this_list = testTextColumnGroupingConfiguration(ctc, b_refresh_and_display);
            everything = Util.setUnion(everything, this_list);
        }
        return everything;
    }

    public DList testTextColumnGroupingConfiguration(ColumnTestingConfiguration ctc) {
        return testTextColumnGroupingConfiguration(ctc, false);
    }
        
    /**
     * Returns the configuration's own lines together with the computed columns. The lines become
     * an ArrayList for the clustering call, and its result is turned back into a DList. With
     * b_refresh_and_display set, the display is cleared and the lines are drawn before clustering,
     * the columns are overlaid afterwards, and execution pauses after the debug output.
     */
    public DList testTextColumnGroupingConfiguration(ColumnTestingConfiguration ctc, boolean b_refresh_and_display) {
        
        DList everything = new DList();
        
        DList tl_list = ctc.getTextLineList();
        ctc.getTargetTextColumnList();
        if (b_refresh_and_display == true) {
            s.clearDisplay();
            s.viewTokens(tl_list);
        }
        everything = Util.setUnion(everything, tl_list);
        

        // TODO pass in/set the appropriate threshold, etc.
        DList computed_tcs =
            Util.arrayListToDList(TextColumn.formCandidateColumnHypothesesBySimpleClustering2(Util.dListToArrayList(tl_list), TextColumn.m_default_column_cluster_score_threshold));
        everything = Util.setUnion(everything, computed_tcs);

        if (b_refresh_and_display == true)
            s.viewTokens(computed_tcs, 0L, s.red);
        
        DebugOutput.println("text lines: " + tl_list.toString());
        DebugOutput.println("computed text columns: " + computed_tcs.toString());
        if (b_refresh_and_display == true) {
            s.pause();
        }

        return everything;
            
    }

    /**
     * Prints boxes in the brace-and-comma form of m_test_configurations_bbox_defs, casting each
     * coordinate to int so that 100.7 prints as 100. The first box is read before the loop so that
     * no comma precedes it, which means the list must hold at least one element.
     */
    public static void printBBoxStringFromIBBoxObjects(DList ibbox_list) {
        Enumeration iterator = ibbox_list.elements();
        DebugOutput.print("{");
        IBoundingBox ibbox = (IBoundingBox) iterator.nextElement();
        DebugOutput.print(" {" + (int) ibbox.getBoundingBoxUpperLeftX() + ", "
                + (int) ibbox.getBoundingBoxUpperLeftY() + ", "
                + (int) ibbox.getBoundingBoxLowerRightX() + ", "
                + (int) ibbox.getBoundingBoxLowerRightY() + "}");
        while (iterator.hasMoreElements()) {
            ibbox = (IBoundingBox) iterator.nextElement();
            DebugOutput.println(",");
            DebugOutput.print("  {" + (int) ibbox.getBoundingBoxUpperLeftX()
                               + ", "           + (int) ibbox.getBoundingBoxUpperLeftY()
                               + ", " + (int) ibbox.getBoundingBoxLowerRightX()
                               + ", " + (int) ibbox.getBoundingBoxLowerRightY()
                               + "}");
        }
        DebugOutput.println(" ");
        DebugOutput.println("}");
    }


}
