/*
 * Stores a graph of junction nodes as parallel arrays: one type per node and, for each node, slot
 * pairs giving the partner node and partner end of every end, with -1 meaning no link. Nodes come
 * from a count, from a ModelJunctionDataGraph, or from the text format that
 * writeGraphLatticeNodeToFile emits and readGraphLatticeNodeFromFile reads back through
 * parseNodeStringStuffGLNData. The degree of each type, looked up in
 * MatchableJunctionObject.junction_type_to_degree_array, sets how many ends are written, parsed
 * and mapped. mapExtensions walks the stored extensions and turns each elaboration whose new end
 * fits a free end of the matched subject junction into a GraphNodeMapping.
 */
package com.cymelia.parc.pda.graphlattice03;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.matching2.aor.ModelJunction;
import com.cymelia.parc.pda.math.ArrayUtils;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.tokens.MatchableJunctionObject;
import com.cymelia.parc.pda.tokens.RufObject;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.NumberParser;
import com.cymelia.parc.pda.util.Util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Enumeration;

/**
 * Node indices are row numbers, so link slots refer to other rows of the same arrays, and
 * reordering rows would need every link slot that names them rewritten.
 */
public class GraphLatticeNode extends RufObject {
    /**
     * Node count; the count constructor sizes both arrays by it, and the print and write loops use
     * it as their node bound.
     */
    public int m_i_num_mj_nodes = 0;
    /**
     * Read only by printLinkArray in name mode, to label columns and partner nodes; none of the
     * constructors shown assign it.
     */
    public ModelJunction[] m_mj_array;
    public int[] m_junction_type_array;
    public int[][] m_link_array;
    
    /**
     * mapExtensions casts every element to GraphLatticeNodeExtension, so any other object added
     * here makes that cast throw ClassCastException.
     */
    public DList m_extensions = new DList();
    
    /**
     * Leaves the count at zero and every array null until the fields are assigned.
     */
    public GraphLatticeNode() {
        
    }
    
    /**
     * Every type entry starts at 0 and every link entry at -1, and the file reader fills only the
     * slots for each node's ends. m_mj_array stays unset, so printing with names needs it assigned first.
     */
    public GraphLatticeNode(int num_nodes) {
        m_i_num_mj_nodes = num_nodes;
        m_junction_type_array = new int[num_nodes];
        // Rows are sized for the largest supported degree at two slots per end, whatever the
        // node's own type; a supported maximum of 4, for example, gives 8 slots per row.
        m_link_array = new int[num_nodes][2*(ModelJunctionDataGraph.m_i_max_junction_degree_supported)];
        for (int i = 0; i < num_nodes; i++)
            ArrayUtils.setArrayValues(m_link_array[i], -1);
    }
    
    /**
     * Takes the count and arrays from an existing ModelJunctionDataGraph through the ArrayUtils
     * helpers; m_mj_array stays unset.
     */
    public GraphLatticeNode(ModelJunctionDataGraph mjdg) {
        this.m_i_num_mj_nodes = mjdg.getNumMJNodes();
        this.m_junction_type_array = ArrayUtils.copy1dArray(mjdg.getJunctionTypeArray());
        this.m_link_array = ArrayUtils.copy2dArray(mjdg.getLinkArray());
    }
    
    public GraphLatticeNode(DList rco_list) {
        // temp: why make a MJDG just to lose it?
        ModelJunctionDataGraph mjdg = new ModelJunctionDataGraph (rco_list);
        this.m_i_num_mj_nodes = mjdg.getNumMJNodes();
        this.m_junction_type_array = ArrayUtils.copy1dArray(mjdg.getJunctionTypeArray());
        this.m_link_array = ArrayUtils.copy2dArray(mjdg.getLinkArray());
    }
    
    public int getNumMJNodes() {
        return m_i_num_mj_nodes;
    }
    public ModelJunction[] getModelJunctionArray() {
        return m_mj_array;
    }
    public int[] getJunctionTypeArray() {
        return m_junction_type_array;
    }
    public int[][] getLinkArray() {
        return m_link_array;
    }
    
    @Override
    public void describe() {
        DebugOutput.println(toString() + " num nodes: " + m_i_num_mj_nodes);
    }
    
    public void printLinkArray() {
        // The billion cap only feeds the min in the three-argument form, so in practice every node
        // gets a column.
        printLinkArray(false, 1000000000);
    }
    
    public void printLinkArray(boolean b_print_names) {
        printLinkArray(b_print_names, 1000000000);
    }
    
    public void printLinkArray(boolean b_print_names, int print_firstn) {
        int print_n = Fmath.min(m_i_num_mj_nodes, print_firstn);
        // assume 10 char view of names
        int names_field_width = 10;
        // Each column is the field width minus one plus a trailing space, so name columns take 10
        // characters and index columns take 4.
        int no_names_field_width = 4;
        
        DebugOutput.print("index: ");
        int i;
        // print out header with node indices
        for (i = 0; i < print_n; i++) {
            if (b_print_names)
                DebugOutput.print(Util.formatStringForNSpaces(m_mj_array[i].toString(), names_field_width-1) + " ");
            else 
                DebugOutput.print(Util.formatIntForNSpaces(i, no_names_field_width-1) + " ");
        }
        DebugOutput.println(" ");
        DebugOutput.print("type:  ");
        for (i = 0; i < print_n; i++) {
            if (b_print_names) {
                DebugOutput.print(Util.formatIntForNSpaces(m_junction_type_array[i], names_field_width-1) + " ");
            }
            else {
                DebugOutput.print(Util.formatIntForNSpaces(m_junction_type_array[i], no_names_field_width-1) + " ");
            }
        }
        DebugOutput.println(" ");
        DebugOutput.print("------------------");
        // Loops over both slots of every end up to the supported maximum, not the node's degree,
        // so ends a type lacks show their -1 fill; even j prints the partner-node row labelled
        // endN and odd j prints the partner-end row beneath it.
        for (int j = 0; j < ModelJunctionDataGraph.m_i_max_junction_degree_supported*2; j++) {
            DebugOutput.println(" ");
            if (j % 2 == 0) {
                DebugOutput.print("end" + (j/2) + ":  ");
                for (i = 0; i < print_n; i++) {
                    if (b_print_names) {
                        // An empty slot passes null at the full width with no trailing space,
                        // matching the width minus one plus a space used for a filled column.
                        if (m_link_array[i][j] == -1)
                        DebugOutput.print(Util.formatStringForNSpaces(null, names_field_width));
                        else 
                        DebugOutput.print(Util.formatStringForNSpaces(m_mj_array[m_link_array[i][j]].toString(), names_field_width-1) + " ");
                    }
                    else { 
                        if (m_link_array[i][j] == -1)
                            DebugOutput.print(Util.formatStringForNSpaces(null, no_names_field_width));    
                        else 
                        DebugOutput.print(Util.formatIntForNSpaces(m_link_array[i][j], no_names_field_width-1) + " ");
                    }
                }
            }
            else if (j % 2 != 0){
                DebugOutput.print("       ");
                for (i = 0; i < print_n; i++) {
                    // Partner end indices print as numbers even in name mode, widened to the name
                    // column so the rows stay aligned.
                    if (b_print_names) {
                        if (m_link_array[i][j] == -1)
                            DebugOutput.print(Util.formatStringForNSpaces(null, names_field_width));
                        else
                        DebugOutput.print(Util.formatIntForNSpaces(m_link_array[i][j], names_field_width-1) + " ");
                    }
                    else {
                        if (m_link_array[i][j] == -1)
                            DebugOutput.print(Util.formatStringForNSpaces(null, no_names_field_width));
                        else
                        DebugOutput.print(Util.formatIntForNSpaces(m_link_array[i][j], no_names_field_width-1) + " ");
                    }
                }
            }
        }
        DebugOutput.println(" ");
    }
    // ******************************************************************
    // File I/O methods
    // ******************************************************************
    public boolean writeGraphLatticeNodeToFile(String str_filename, String comment_string) {
        return GraphLatticeNode.writeGraphLatticeNodeToFile(this, str_filename, comment_string);
    }
    
    /**
     * Writes three # header lines, then the count, then one line per node with as many [node end]
     * pairs as its type's degree; failing to open or to close the writers logs a message and
     * returns false.
     */
    public static boolean writeGraphLatticeNodeToFile(GraphLatticeNode gln, String str_filename, String comment_string) {
        File file;
        BufferedWriter buffered_file_writer;
        PrintWriter print_writer;
        FileWriter file_writer;
        file = new File(str_filename);
        
        try {
            file_writer = new FileWriter(file); 
            buffered_file_writer = new BufferedWriter(file_writer);
            print_writer = new PrintWriter(buffered_file_writer);
            
        }
        catch (Exception e) {
            DebugOutput.println("unable to open file writer for " + str_filename + " : " + e.getMessage());
            return false;
        }
            
        print_writer.println("# GraphLatticeNode ");
        print_writer.println("# Node index, type, [end0_partner_node_index end0_partner_end_index][end1_partner_node_index... ]...");
        // The comment is prefixed with # so the reader skips it, which holds only if
        // comment_string contains no line break.
        print_writer.println("#" + comment_string);
        print_writer.println(gln.getNumMJNodes());
        for (int mj_index = 0; mj_index < gln.getNumMJNodes(); mj_index++) {
            String string = new String(mj_index + " " + gln.getJunctionTypeArray()[mj_index] + " ");
            // The degree table is indexed by type, so a type outside its range throws
            // ArrayIndexOutOfBoundsException here.
            int this_mj_node_degree = MatchableJunctionObject.junction_type_to_degree_array[gln.getJunctionTypeArray()[mj_index]];
            for (int end_index = 0; end_index < this_mj_node_degree; end_index++) {
                // Slots beyond the degree are never written, so after a reload they hold the -1
                // fill from the count constructor.
                string = new String(string + "[" + gln.getLinkArray()[mj_index][end_index*2] + " " + gln.getLinkArray()[mj_index][end_index*2+1] + "]"); 
            }
            print_writer.println(string);
        }
        
        // Flushing pushes the buffered text to the file before closing; a later close failure
        // still returns false even though the lines went out.
        print_writer.flush();
    
        try {
            print_writer.close();
            buffered_file_writer.close();
            file_writer.close();
        }
        catch (Exception e) { 
            DebugOutput.println("Exception 2 in closing files: " + e.getMessage());
            return false;
        }
        return true;
    }
    
    /**
     * Returns null when the file can't be opened or read, when the count line won't parse, when
     * closing fails, or when the file has no line outside # comments; a bad node line instead
     * returns the partly filled node.
     */
    public static GraphLatticeNode readGraphLatticeNodeFromFile(String str_filename) {
        File file;
        BufferedReader buffered_file_reader;
        FileReader file_reader;
        String string;
        // One-element array through which NumberParser hands back each parsed value.
        int[] int_passer = new int[1];
        
        // -1 marks that the count hasn't been read yet; the first line not starting with # sets
        // it, and every later such line is treated as a node line.
        int num_nodes = -1;
        GraphLatticeNode gln = null;
        boolean b_parsed_successfully;
        
        file = new File(str_filename);
        try {
            file_reader = new FileReader(file); 
            buffered_file_reader = new BufferedReader(file_reader);
        }
        catch (Exception e) {
            DebugOutput.println("unable to open file reader for " + str_filename + " : " + e.getMessage());
            return null;
        }
            
        try {
            string = buffered_file_reader.readLine();
        }
        catch (Exception e) {
            DebugOutput.println("unable to read line ");
            closeReader(buffered_file_reader);
            return null;
        }
        
        while (string != null) {
            // Every line, comments included, is echoed to debug output.
            DebugOutput.println(string);
            if (!string.startsWith("#")) {
                if (num_nodes < 0) {
                    // read num_nodes
                    b_parsed_successfully = NumberParser.parseIntString(string, int_passer);
                    if (!b_parsed_successfully) {
                        DebugOutput.println("failed to parse num_nodes when reading a GraphLatticeNode from the file " + str_filename);
                        closeReader(buffered_file_reader);
                        return null;
                    }
                    else {
                        num_nodes = int_passer[0];
                        DebugOutput.println("num_nodes: " + num_nodes);
                        // A fresh node here has all types 0 and all links -1, so any node the file
                        // never lists keeps those values.
                        gln = new GraphLatticeNode(num_nodes);
                    }
                }
                else {
                    // parse this node string
                    b_parsed_successfully = GraphLatticeNode.parseNodeStringStuffGLNData(string, gln);
                    if (!b_parsed_successfully) {
                        DebugOutput.println("failed to parse a line when reading a GraphLatticeNode from the file " + str_filename);
                        closeReader(buffered_file_reader);
                        // Node lines before the bad one stay applied, and the caller gets this
                        // partial node rather than null.
                        return gln;
                    }
                }
            }
            
            try {
                string = buffered_file_reader.readLine();
            }
            catch (Exception e) {
                DebugOutput.println("unable to read line ");
                closeReader(buffered_file_reader);
                return null;
            }
        }
            
        try {
            buffered_file_reader.close();
            file_reader.close();
        }
        catch (Exception e) { 
            DebugOutput.println("Exception 2 in closing files: " + e.getMessage());
            return null;
        }
        return gln;
    }
    
    /**
     * Parses one node line of the form "index type [node end][node end]...", with one bracket pair
     * per end of the type's degree. For "3 T [5 0][1 2]", with T of degree 2, it sets type[3] = T
     * and then writes 5, 0, 1, 2 into slots 0 to 3 of row 3. Fields must be separated by single
     * spaces; a line with no space returns false, and other missing separators make indexOf
     * return -1 and substring throw.
     */
    public static boolean parseNodeStringStuffGLNData(String string, GraphLatticeNode gln) {
        int node_index;
        int node_type;
        int junction_degree;
        
        int link_to_node_index;
        int link_to_node_end;
        // substring indices
        int prev_index;
        int next_index;
        
        int[] int_passer = new int[1];
        // Node lines write straight into this array, fetched once; the bounds test below compares
        // partner indices against its row count.
        int[][] gln_link_array = gln.getLinkArray();
        int_passer[0] = -1;
        String substring;
        
        int end_index;
        boolean b_parsed_successfully;
        
        DebugOutput.println("parseNodeString: " + string);
        
        // get node index
        next_index = string.indexOf(" ");
        if (next_index < 0)
            return false;
        substring = string.substring(0, next_index);
        b_parsed_successfully = NumberParser.parseIntString(substring,  int_passer);
        DebugOutput.println("A next_index: " + next_index + " substring: " + substring + " int_passer[0]: " + int_passer[0]);
        node_index = int_passer[0];
        // get node type
        // next_index now points to the next space after the node_type index
        prev_index = next_index + 1;
        next_index = string.indexOf(" ", prev_index);
        substring = string.substring(prev_index, next_index);
        b_parsed_successfully = NumberParser.parseIntString(substring,  int_passer);
        DebugOutput.println("B prev_index: " + prev_index + " next_index: " + next_index + " substring: " + substring + " int_passer[0]: " + int_passer[0]);
        node_type = int_passer[0];
        // The type is stored before any end is read, so a later failure leaves the type set with
        // some ends still unfilled.
        gln.getJunctionTypeArray()[node_index] = node_type;
        // return junction degree
        junction_degree = MatchableJunctionObject.junction_type_to_degree_array[node_type];
        // Each pass finds the next '[' after the last search point, reads up to the following
        // space as the partner node, then up to ']' as the partner end; prev_index then sits
        // inside the current bracket, so the next search lands on the following pair.
        for (end_index = 0; end_index < junction_degree; end_index++) {
            next_index = string.indexOf("[", prev_index);
            prev_index = next_index+1;
            next_index = string.indexOf(" ", prev_index);
            substring = string.substring(prev_index, next_index);
            b_parsed_successfully = NumberParser.parseIntString(substring,  int_passer);
            if (!b_parsed_successfully) {
                return false;
            }
            link_to_node_index = int_passer[0];
            DebugOutput.println("C" + end_index + " prev_index: " + prev_index + " next_index: " + next_index + " substring: " + substring + " int_passer[0]: " + int_passer[0]);
            // -1 passes as an unlinked end, and any other value must be a row of this node, for
            // example 0 to 4 when there are five nodes.
            if (link_to_node_index < -1 || link_to_node_index >= gln_link_array.length) {
                DebugOutput.println(" link_to_node_index " + link_to_node_index + " out of bounds 0 - " + gln_link_array.length);
                return false;
            }
            gln_link_array[node_index][end_index*2] = link_to_node_index;
            
            prev_index = next_index+1;
            next_index = string.indexOf("]", prev_index);
            substring = string.substring(prev_index, next_index);
            b_parsed_successfully = NumberParser.parseIntString(substring,  int_passer);
            if (!b_parsed_successfully) {
                DebugOutput.println(" failed to parse link_to_node_end from substring " + substring);
                return false;
            }
            link_to_node_end = int_passer[0];
            gln_link_array[node_index][end_index*2+1] = link_to_node_end;
        }
            
        return true;
    }

    /**
     * Used on the error paths, which already return failure, so any exception from closing is
     * dropped.
     */
    private static void closeReader(BufferedReader reader) {
        try {
            reader.close();
        }
        catch (Exception e) {
        }
    }

    // ******************************************************************
    // Extension methods
    // ******************************************************************
    // returns a list of GraphNodeMappings, one for each elaboration extension that fits the MJDG subject.
    public DList mapExtensions(GraphNodeMapping base_gn_mapping, ModelJunctionDataGraph mjdg) {
        // iterate through extensions, and build new m_node_mapping_array and m_end_mapping_array for each one that fits
        DList valid_extension_mappings = new DList();
        Enumeration iterator = m_extensions.elements(); 
        base_gn_mapping.getGraphLatticeNode(); 
                        
        int base_mj_index;
        int base_mj_degree;
        int extension_mj_type;
        int extension_degree;
        int mjdg_subject_index;
        int mjdg_subject_jo_type;
        int mjdg_subject_jo_degree;
        int mjdg_subject_end_cwi;
        int mjdg_subject_end_ccwi;
        int extension_end_ccw_to_leftoveri;
        int extension_end_cw_to_leftoveri;
        int leftover_extension_endi;
        
        int mjdg_subject_endi;
        int extension_endi;
        // Scratch arrays sized for the largest degree and shared by every extension; the second
        // maps each extension end to a subject end, with -1 while that end is unmapped.
        boolean[] b_mjdg_subject_available_ends = new boolean[ModelJunctionDataGraph.m_i_max_junction_degree_supported];
        int[] extension_mj_mapping_to_mdjg_subject = new int[ModelJunctionDataGraph.m_i_max_junction_degree_supported];
        while (iterator.hasMoreElements()) {
            GraphLatticeNodeExtension glne = (GraphLatticeNodeExtension)iterator.nextElement();
            if (glne.getType() == GraphLatticeNodeExtension.EXTENSION_TYPE_ELABORATION) {
                // check to see if an elaboration might fit into the mjdg subject
                GraphLatticeNode extension_gln = glne.getExtensionGLN();
                // m_extension_mj_extended_index is used here as a node index into the extension
                // graph's type array.
                extension_mj_type = extension_gln.m_junction_type_array[glne.m_extension_mj_extended_index];
                extension_degree = MatchableJunctionObject.junction_type_to_degree_array[extension_mj_type];
                
                // The subject is the ModelJunctionDataGraph node that the base mapping already
                // assigns to the base junction this extension grows.
                mjdg_subject_index = base_gn_mapping.m_node_mapping_array[glne.m_base_mj_extended_index];
                mjdg_subject_jo_type = mjdg.m_junction_type_array[mjdg_subject_index];
                mjdg_subject_jo_degree = MatchableJunctionObject.junction_type_to_degree_array[mjdg_subject_jo_type];
                // if the extension has fewer ends than the MJDG subject, then forget it.
                if (extension_degree < mjdg_subject_jo_degree) {
                } else  { 
                    // iterate over the m_mapping_to_extension_end arrays, 
                    //    set mjdg_subject array values to false for each used end, and map extension ends to mjdg_subject ends
                    base_mj_index = glne.m_base_mj_extended_index;
                    base_mj_degree = MatchableJunctionObject.junction_type_to_degree_array[base_gn_mapping.getGraphLatticeNode().m_junction_type_array[base_mj_index]];
                    // Both arrays are reset for each extension so that entries from the previous
                    // pass can't appear as mapped or used ends.
                    ArrayUtils.setArrayValues(b_mjdg_subject_available_ends, true);
                    ArrayUtils.setArrayValues(extension_mj_mapping_to_mdjg_subject, -1);

                    // Each base end has the subject end it matched and the extension end it
                    // became, and chaining the two maps extension end to subject end. For example,
                    // base ends 0 and 1 that matched subject ends 0 and 2 and became extension
                    // ends 0 and 2 give extension-to-subject 0→0 and 2→2.
                    for (int base_endi = 0; base_endi < base_mj_degree; base_endi++) {
                        mjdg_subject_endi = base_gn_mapping.m_end_mapping_array[base_mj_index][base_endi];
                        extension_endi = glne.m_mapping_to_extension_end[base_mj_index][base_endi]; 
                        extension_mj_mapping_to_mdjg_subject[extension_endi] = mjdg_subject_endi;
                        b_mjdg_subject_available_ends[mjdg_subject_endi] = false;
                    }
                    
                    leftover_extension_endi = -1;
                    // The extension end that no base end reached is the new one; if several are
                    // unmapped, a warning prints and the last one wins.
                    for (extension_endi = 0; extension_endi < extension_degree; extension_endi++) {
                        if (extension_mj_mapping_to_mdjg_subject[extension_endi] == -1) {
                            if (leftover_extension_endi != -1) {
                                DebugOutput.println("Problem in mapExtensions, more than one unused extension end");
                                DebugOutput.println(" base_gn_mapping " + base_gn_mapping.toString() + " mjdg: " + mjdg.toString() + " glne: " + glne.toString());
                                ArrayUtils.print1dArray(b_mjdg_subject_available_ends);
                                ArrayUtils.print1dArray(extension_mj_mapping_to_mdjg_subject);
                            }
                            leftover_extension_endi = extension_endi;
                        }
                    }
                    // look at the extension ends on either side of the leftover end.
                    // the MJDG subject ends they map to must have a free end between them;
                    // if so, map the leftover end to it and add the new GraphNodeMapping to the result.
                    
                    extension_end_ccw_to_leftoveri = leftover_extension_endi - 1;
                    // Neighbours wrap around the junction: with degree 3, leftover end 0 has
                    // counter-clockwise neighbour 2 and clockwise neighbour 1.
                    if (extension_end_ccw_to_leftoveri < 0)
                        extension_end_ccw_to_leftoveri = extension_degree - 1;
                    extension_end_cw_to_leftoveri = leftover_extension_endi + 1;
                    if (extension_end_cw_to_leftoveri >= extension_degree)
                        extension_end_cw_to_leftoveri = extension_end_cw_to_leftoveri - extension_degree;
                    mjdg_subject_end_ccwi = extension_mj_mapping_to_mdjg_subject[extension_end_ccw_to_leftoveri]; 
                    // In the example above, leftover end 1 has neighbours 0 and 2 mapping to
                    // subject ends 0 and 2, a gap of 2. If instead they mapped to subject ends 2
                    // and 0 on a degree-3 subject, the clockwise end would unwrap to 3, the gap
                    // would be 1, and the extension would be skipped.
                    mjdg_subject_end_cwi = extension_mj_mapping_to_mdjg_subject[extension_end_cw_to_leftoveri];
                    // unwrap so that the cw end comes after the ccw end
                    if (mjdg_subject_end_ccwi > mjdg_subject_end_cwi)
                            mjdg_subject_end_cwi = mjdg_subject_end_cwi + mjdg_subject_jo_degree;
                    // adjacent subject ends leave no room for the extra end
                    if (mjdg_subject_end_cwi - mjdg_subject_end_ccwi == 1)
                            continue;
                    // recompute an extra end
                    int sei = mjdg_subject_end_ccwi + 1;
                    // With the gap of 2, the new end goes to subject end 0 + 1 = 1; the wrap
                    // returns it to 0 when the counter-clockwise end is the subject's last end.
                    if (sei >= mjdg_subject_jo_degree)
                        sei -= mjdg_subject_jo_degree;
                    extension_mj_mapping_to_mdjg_subject[leftover_extension_endi] = sei;
                    
                    int[] extension_node_mapping_array = new int[base_gn_mapping.m_node_mapping_array.length];
                    // The new arrays take the base mapping's sizes, and the second dimension comes
                    // from row 0, so the base end mapping must have at least one row.
                    int[][] extension_end_mapping_array = new int[base_gn_mapping.m_end_mapping_array.length][base_gn_mapping.m_end_mapping_array[0].length];
                            
                    // Re-indexes the base node and end matches by extension node and end, then the
                    // loop overwrites the extended junction's row with the full end map, including
                    // the new end.
                    glne.transferMappingArraysForExtension(base_gn_mapping, extension_node_mapping_array, extension_end_mapping_array);
                    for (extension_endi = 0; extension_endi < extension_degree; extension_endi++) {
                            extension_end_mapping_array[glne.m_extension_mj_extended_index][extension_endi] = extension_mj_mapping_to_mdjg_subject[extension_endi]; 
                    }
                    // The new mapping ties the extension graph, not this node, to the same subject
                    // graph.
                    GraphNodeMapping extension_gn_mapping = new GraphNodeMapping(extension_gln, mjdg, extension_node_mapping_array, extension_end_mapping_array);
                    valid_extension_mappings.add(extension_gn_mapping);

                }
            }
            else if (glne.getType() == GraphLatticeNodeExtension.EXTENSION_TYPE_EXPANSION) {
                // expansions are not mapped
            }
        }
        // The list is empty when there are no extensions, when every extension is an expansion, or
        // when no elaboration fits.
        return valid_extension_mappings;
    }
}
