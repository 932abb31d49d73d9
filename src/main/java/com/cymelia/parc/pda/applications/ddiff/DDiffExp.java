/*
 * Compares two scanned documents word by word: pages are loaded and thresholded to binary, then
 * OCRed into text objects, and each text object of the first document is paired with one of the
 * second through a weighted bipartite matching over a cost matrix. State lives in public fields,
 * so calls must run in order: loadImagesSinglePage then doOCRSinglePage, or loadImages then doOCR
 * (setTestTOs can replace both), then buildCostMatrix, performMatch and viewMatches. The cost
 * matrix is square, padded with slack rows and columns so that any word may stay unmatched.
 */
package com.cymelia.parc.pda.applications.ddiff;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.graph.weightedmatching.WeightedBipartiteGraphImpl;
import com.cymelia.parc.pda.graph.weightedmatching.WeightedBipartiteMatching;
import com.cymelia.parc.pda.ocrutils.GeneralOCRFacility;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.tokens.TextObject;
import com.cymelia.parc.pda.tokens.s;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;

/**
 * experiments for figuring out how to do document diffs.
 */

public class DDiffExp extends PPDRoot {
    public String m_file1;
    public String m_file2;
    /**
     * Thresholded pages of the first and second document in page order, filled by loadImages and
     * read by doOCR.
     */
    public ArrayList<Bitmap> m_images1;   
    public ArrayList<Bitmap> m_images2;
    public Bitmap m_b1;
    public Bitmap m_b2;
    public DList m_dl_tos1;
    public DList m_dl_tos2;
    /**
     * Indexable copies of the OCR results; row i of the cost matrix refers to m_tos1.get(i), and
     * column j, for j below m_tos2.size(), refers to m_tos2.get(j).
     */
    public ArrayList<TextObject> m_tos1;
    public ArrayList<TextObject> m_tos2;
    /**
     * Square matrix whose side is m_tos1.size()+m_tos2.size(); entries past the real rows or
     * columns are slack cells that let a word go unmatched.
     */
    public long [][] m_cost_matrix;
    public int m_slack1_index;
    public int m_slack2_index;
    /**
     * Cost of leaving one word unmatched by pairing it with a slack row or column; at 200 each,
     * dropping two unequal words costs 400, while pairing them costs 1000.
     */
    public long m_slack_cost = 200;
    /**
     * Cost of pairing two slack cells with each other; it fills the bottom-right block, so every
     * slack row still has a column to take.
     */
    public long m_slack_slack_cost = 200;
    public WeightedBipartiteGraphImpl m_wg;
    public WeightedBipartiteMatching m_wbm;
    /**
     * Mate array from the matcher; viewMatches reads entry i (left side) minus the side length as
     * a column index, and entry dim+j (right side) as a row index.
     */
    public int [] m_mates;
	
    public void loadImagesSinglePage(String file1, String file2){
        /*
         * Load both image files and threshold them to binary.
         */ 
        Bitmap b1 = Util.loadImageReturnBitmap(file1);
        Bitmap b2 = Util.loadImageReturnBitmap(file2);
        b1.setImageProcessingType(Bitmap.SIMPLE_THRESHOLD);
        b2.setImageProcessingType(Bitmap.SIMPLE_THRESHOLD);	
        // Both pages go through the same threshold of 128; doOCRSinglePage then reads m_b1 and
        // m_b2.
        m_b1 = b1.thresholdBitmap(128);
        m_b2 = b2.thresholdBitmap(128);
    }
    
    /**
     * Fills m_images1 and m_images2 for doOCR; a path that is not a directory yields an empty
     * list, and so an empty text-object list later.
     */
    public void loadImages(String dir1, String dir2){
        m_images1 = loadImagesForDir(dir1);
        m_images2 = loadImagesForDir(dir2);
    }
        
    /**
     * Loads p1.png through pN.png, where N is the number of directory entries named like a page
     * image; an empty list is returned if dirpath is not a directory.
     */
    public ArrayList<Bitmap> loadImagesForDir(String dirpath){
        ArrayList<Bitmap> bitmap_list = new ArrayList<Bitmap>();
        int file_i = 0;
        int page_number = 1;
        
        /*
         * Pages are expected to be named p1.png, p2.png, ... in the given directory;
         * as many pages are loaded as the directory has such page entries.
         */
        DebugOutput.println("Loading images...");
        
        /*
         * Read each page into memory, performing binary thresholding on it.
         */
        File dir = new File(dirpath);
        String [] filenames = dir.list();
        // File.list returns null when the path is not a directory or cannot be read, so an empty
        // list is returned instead of failing in the loop.
        if(filenames == null){
            return bitmap_list;
        }
        for(file_i=0; file_i<filenames.length; file_i++){
            // Entries are only counted here; names such as notes.txt or p1.jpg are skipped and do
            // not advance the page counter.
            if(!filenames[file_i].matches("p[0-9]+\\.png")){
                continue;
            }
            // The path comes from the counter, not the entry name, so pages load in numeric order
            // p1, p2 and so on, whatever order dir.list() gives.
            String filepath = dirpath + File.separator + "p" + page_number + ".png"; 
            DebugOutput.println(filepath+" ");
            Bitmap bitmap = Util.loadImageReturnBitmap(filepath);
            page_number++;
            bitmap.setImageProcessingType(Bitmap.SIMPLE_THRESHOLD);
            Bitmap bitmap_th = bitmap.thresholdBitmap(128);
            bitmap_list.add(bitmap_th);

        }
        return bitmap_list;
    }
    

    
    /**
     * Single-page path: OCRs the bitmaps from loadImagesSinglePage and copies each DList into an
     * ArrayList so buildCostMatrix can index it.
     */
    public void doOCRSinglePage(){
        m_dl_tos1 = GeneralOCRFacility.performOCROnBitmapReturnTextObjects(m_b1);
        m_dl_tos2 = GeneralOCRFacility.performOCROnBitmapReturnTextObjects(m_b2);
        
        m_tos1 = new ArrayList<TextObject>(m_dl_tos1.size());
        Enumeration iterator = m_dl_tos1.elements();
        while(iterator.hasMoreElements()){
            TextObject to = (TextObject)iterator.nextElement();
            m_tos1.add(to);
        }
        m_tos2 = new ArrayList<TextObject>(m_dl_tos2.size());
        iterator = m_dl_tos2.elements();
        while(iterator.hasMoreElements()){
            TextObject to = (TextObject)iterator.nextElement();
            m_tos2.add(to);
        }
    }
    
    public void doOCR(){
        /*
         * Take our images which will have been loaded with 
         * loadImages, and OCR them.
         */
        m_dl_tos1 = OCRPages(m_images1);
        m_dl_tos2 = OCRPages(m_images2);
        m_tos1 = Util.dListToArrayList(m_dl_tos1);
        m_tos2 = Util.dListToArrayList(m_dl_tos2);
    }
    
	
    /**
     * OCRs each page and puts all results into one coordinate space, so a multi-page document can
     * be compared as one tall page.
     */
    public DList OCRPages(ArrayList<Bitmap> bitmap_array){
        DList all_tos = new DList();
        int page_y_offset = 0;
        for(int i=0; i<bitmap_array.size(); i++){
            Bitmap bitmap = bitmap_array.get(i);
            DebugOutput.println("OCRing page "+(i+1));
            DList this_bitmap_tos = GeneralOCRFacility.performOCROnBitmapReturnTextObjects(bitmap);
            // Shifts this page's objects down by the total height of earlier pages; with two pages
            // 3300 high, the second page's words get y increased by 3300.
            Geometry.translateObjects(0.0F, page_y_offset, this_bitmap_tos);
            page_y_offset+=bitmap.getHeight();
            all_tos = Util.nappend(this_bitmap_tos, all_tos);
        }
        return all_tos;
    }
    
    
    /**
     * Two identical two-word lists; buildCostMatrix then gives 80 plus the distance term on the
     * diagonal, where one neighbour pair matches, and 1000 off it.
     */
    public void setTestTOs(){
        TextObject to11 = new TextObject("one");
        TextObject to12 = new TextObject("two");
	        
        TextObject to21 = new TextObject("one");
        TextObject to22 = new TextObject("two");
	        
        m_tos1 = new ArrayList<TextObject>();
        m_tos1.add(to11);
        m_tos1.add(to12);
	        
        m_tos2 = new ArrayList<TextObject>();
        m_tos2.add(to21);
        m_tos2.add(to22);    
    }
    
    
    public double m_distance_cost_factor = 0.01;
    
    /**
     * Requires m_tos1 and m_tos2 to be set; with 3 and 2 words the matrix is 5 by 5: a 3x2 word
     * block, a 3x3 slack block to its right, a 2x2 slack block below and a 2x3 slack-slack block
     * in the corner.
     */
    public void buildCostMatrix(){
        int dim1 = m_tos1.size();
        int dim2 = m_tos2.size();
        int dim = dim1+dim2;
        m_cost_matrix = new long[dim][dim]; 
        int i;
        
        for(i=0; i<dim1; i++){
            TextObject to1 = m_tos1.get(i);  
            String to1_text = to1.getText();
            int j;
            for(j=0; j<dim2; j++){
                TextObject to2 = m_tos2.get(j);
                if(!to1_text.equals(to2.getText())){
                    m_cost_matrix[i][j] = 1000; // not equal to each other.
                }
                else{
                    // Equal texts start at 100 and drop by 20 for each matching neighbour pair;
                    // for example, both neighbours matching and a distance of 500 gives
                    // 100-40+5=65.
                    long cost = 100;
                        
                    //if the left or right neighbor match, reduce the cost by 20 
                    if(i>0 && j>0){
                        TextObject to1_neighbor = m_tos1.get(i-1);
                        TextObject to2_neighbor = m_tos2.get(j-1);
                        if(to1_neighbor.getText().equals(to2_neighbor.getText())){
                            cost-=20;
                        }
                    }
                        
                    // The bounds checks keep the first and last words from reading past either
                    // list, so those words get at most one 20-point neighbour bonus.
                    if(i<m_tos1.size()-1 && j<m_tos2.size()-1){	
                        TextObject to1_neighbor = m_tos1.get(i+1);	
                        TextObject to2_neighbor = m_tos2.get(j+1);
                        if(to1_neighbor.getText().equals(to2_neighbor.getText())){
                            cost-=20;
                        }
                    }
                    // With the factor 0.01, a distance of 450 adds 4.5, which the cast truncates
                    // to 4.
                    cost+=(long)(m_distance_cost_factor*Geometry.twoPointDistance(to1.getXLoc(), to1.getYLoc(), to2.getXLoc(), to2.getYLoc()));
                    m_cost_matrix[i][j] = cost;
                }
            }
            // Each doc1 word may be left unmatched by taking any of the dim1 slack columns at
            // m_slack_cost.
            for(j=dim2; j<dim; j++){
                m_cost_matrix[i][j] = m_slack_cost;
            }
        }
        
        // Slack rows, one per doc2 word, let each doc2 word go unmatched; pairing two slack cells
        // costs m_slack_slack_cost.
        for(i=dim1; i<dim; i++){
            int j;
            for(j=0; j<dim2; j++){
                m_cost_matrix[i][j] = m_slack_cost;
            }
            for(j=dim2; j<dim; j++){
                m_cost_matrix[i][j] = m_slack_slack_cost;
            }
        }
    }
    
    
    /**
     * Must follow buildCostMatrix on the same lists, because dim is recomputed here from the list
     * sizes and has to equal the matrix size.
     */
    public void performMatch(){
        long missing = -1;
        int dim1 = m_tos1.size();
        int dim2 = m_tos2.size();
        int dim = dim1+dim2;
        WeightedBipartiteGraphImpl wg = new WeightedBipartiteGraphImpl();
        wg.setGraph(dim, dim, "matching", m_cost_matrix, missing);
        WeightedBipartiteMatching wbm = new WeightedBipartiteMatching(wg);
        wbm.computeMatching();
        m_wg = wg;
        m_wbm = wbm;
        // The graph, the matcher and the mate array are kept in fields for viewMatches and later
        // inspection.
        m_mates = wbm.getMatching();	
    }
    
    /**
     * Shifts every doc2 object right by d_x; run before buildCostMatrix this changes the distance
     * term, run after it only changes what viewMatches draws.
     */
    public void displaceTOS2(int d_x){
        for(int i=0; i<m_tos2.size(); i++){
            TextObject to = m_tos2.get(i);
            to.translate(d_x, 0.0F);
        }
    }
    
    
	
    /**
     * Draws a blue segment from each matched doc1 word to its doc2 partner and a red circle of
     * radius 8 on each doc1 word that went to a slack column; requires performMatch first.
     */
    public void viewMatches(){
        int dim1 = m_tos1.size();
        int dim2 = m_tos2.size();
        int dim = dim1+dim2;
	        
        for(int i=0; i<dim1; i++){
            TextObject to1= m_tos1.get(i);
            // Right-side vertices are numbered from dim, so subtracting dim gives a column; with
            // dim 5 and dim2 2, mate 6 is doc2 word 1 and mate 8 is slack column 3.
            int to2_index = m_mates[i]-dim;
            if(to2_index>=dim2){
                s.viewCircle(to1.getXLoc(), to1.getYLoc(), 8.0F, s.red);
                
            }
            else{
                TextObject to2 = m_tos2.get(to2_index);
                s.viewLineSegment(to1.getXLoc(), to1.getYLoc(), to2.getXLoc(), to2.getYLoc(), s.blue);	
            } 
        }
	        
        for(int j=0; j<dim2; j++){
            TextObject to2 = m_tos2.get(j);
            // Reads the mate of right vertex dim+j; a value of dim1 or more is a slack row, so
            // this doc2 word is circled in red as unmatched.
            int to1_index = m_mates[j+dim];
            if(to1_index >= dim1){
                s.viewCircle(to2.getXLoc(), to2.getYLoc(), 8.0F, s.red);
                
            }
            else{
                TextObject to1 = m_tos1.get(to1_index);	
                
            }
        }
    }

}
