package com.cymelia.parc.pda.gui.customizer.pointAndClickSelect;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.DListIterator;
import com.cymelia.parc.pda.applications.titleblock.TitleBlockSegmentation;
import com.cymelia.parc.pda.clustering2.TextColumnClusterNode;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.GrayImage2;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.geometry.Polygon;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.ocrutils.GeneralOCRFacility;
import com.cymelia.parc.pda.relations.VoronoiRidgeSegmentLink;
import com.cymelia.parc.pda.tokens.AttributedText;
import com.cymelia.parc.pda.tokens.BitmapObject;
import com.cymelia.parc.pda.tokens.PPDTextField;
import com.cymelia.parc.pda.tokens.RufObject;
import com.cymelia.parc.pda.tokens.TextColumn;
import com.cymelia.parc.pda.tokens.TextLine;
import com.cymelia.parc.pda.tokens.TextObject;
import com.cymelia.parc.pda.tokens.VoronoiRidgeSegment;
import com.cymelia.parc.pda.tokens.s;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.util.Enumeration;

/**
 * Finds the text fields around a mouse click in a binary page image, OCRs their TextObjects and
 * builds highlight polygons. The public static fields hold the intermediate bitmaps and lists of
 * the most recent analysis. Every call overwrites them, and they are shared by all callers.
 */
public class TextFieldPointAndClickImageAnalysis {
    public static double m_selection_region_inches_up_from_click = 0.5;
    public static double m_selection_region_inches_down_from_click = 0.5;
    public static double m_selection_region_inches_left_from_click = 1.0;
    public static double m_selection_region_inches_right_from_click = 1.0;
    /**
     * Used when auto detection is off, or when the width matches none of the known page widths.
     */
    public static double m_resolution_dpi = 300.0; /* default resolution for application */
    public static boolean m_auto_determine_resolution = false;

    public static Bitmap m_region_bitmap, m_region_bitmap2;
    public static Bitmap m_shrunk;
    public static Bitmap m_shrunk_smeared;
    public static DList m_tos;
    public static DList m_psl;
    public static DList m_bos;
    public static DList m_bosf;
    public static DList m_links;
    public static DList m_directed_links;
    public static DList m_tls;
    public static DList m_tosf;
    public static DList m_tcs;
    public static DList m_vrss;
    public static DList m_target_text_fields;
    public static DList m_result_candidates;



    static public void setResolutionDPI (double val) {
        m_resolution_dpi = val;
    }

    static public void setAutoDetermineResolution (boolean val) {
        m_auto_determine_resolution = val;
    }

    static public void setSelectionRegionInchesUpFromClick (double val) {
        m_selection_region_inches_up_from_click = val;
    }

    static public void setSelectionRegionInchesDownFromClick (double val) {
        m_selection_region_inches_down_from_click = val;
    }

    static public void setSelectionRegionInchesLeftFromClick (double val) {
        m_selection_region_inches_left_from_click = val;
    }

    static public void setSelectionRegionInchesRightFromClick (double val) {
        m_selection_region_inches_right_from_click = val;
    }


    /**
     * Returns one DList of TextObjects per text line or column whose box contains the click. Click
     * coordinates are in orig_bitmap pixels. A null or non-binary bitmap, or a click that no field
     * contains, gives an empty list, never null.
     */
    static public DList analyzeTextInNewRegion (Bitmap orig_bitmap, double mouse_image_x, double mouse_image_y, int qor_handling) {
        final int padding_width = 25;
        double dpi = 300.0; /* some nominal value: will hold the dpi we will use */
        int selection_region_pixels_up_from_click, selection_region_pixels_down_from_click;
        int selection_region_pixels_left_from_click, selection_region_pixels_right_from_click;
        
        DebugOutput.println("TextFieldPointAndClickImageAnalysis.analyzeTextInNewRegion");
        long analysis_began = System.currentTimeMillis();
        
        if (orig_bitmap == null) {
            return new DList();
        }
        // we have to figure out what resolution to use
        if (!m_auto_determine_resolution) {
            dpi = m_resolution_dpi;
        } else if (Fmath.abs(orig_bitmap.getWidth() - 1275) - 100 < 0) {
            // Each expected width is 8.5 times its dpi, e.g. 1275 = 8.5 * 150. The test is strict,
            // so a width of 1375 misses by exactly 100 and is not matched.
            dpi = 150.0;
        } else if (Fmath.abs(orig_bitmap.getWidth() - 2550) - 100 < 0) {
            dpi = 300.0;
        } else if (Fmath.abs(orig_bitmap.getWidth() - 3400) - 100 < 0) {
            dpi = 400.0;
        } else if (Fmath.abs(orig_bitmap.getWidth() - 5100) - 100 < 0) {
            dpi = 600.0;
        } else {
            dpi = m_resolution_dpi;
        } //else
        // we have the dpi now to use
        selection_region_pixels_up_from_click = (int)(dpi*m_selection_region_inches_up_from_click );
        // The cast truncates any fraction. With the defaults at 300 dpi these give 150 pixels up
        // and down and 300 left and right.
        selection_region_pixels_down_from_click = (int)(dpi*m_selection_region_inches_down_from_click);
        selection_region_pixels_left_from_click = (int)(dpi*m_selection_region_inches_left_from_click );
        selection_region_pixels_right_from_click = (int)(dpi*m_selection_region_inches_right_from_click);

        // Only depth 0 bitmaps are analysed; any other depth yields an empty list.
        if (orig_bitmap.getImageDepth() != Bitmap.sm_by_BINARY) {
            DebugOutput.println("this application currently works with Binary images only");
            return new DList();
        } // end if

        /* initially, we will select a fixed region surrounding the selection point */
        double region_bitmap_x_offset = Fmath.max(0, mouse_image_x - selection_region_pixels_left_from_click);
        // The offsets are clamped at 0 and the lower right corner at the last pixel, so a click
        // near an edge gives a smaller region rather than one outside the image. The same offsets
        // map shrunken boxes back to orig_bitmap coordinates later on.
        double region_bitmap_y_offset = Fmath.max(0, mouse_image_y - selection_region_pixels_up_from_click);
        BoundingBox copy_bbox = new BoundingBox(region_bitmap_x_offset, 
                                                region_bitmap_y_offset,
                                                Fmath.min(mouse_image_x + (double)selection_region_pixels_right_from_click,
                                                          orig_bitmap.getWidth()-1),
                                                Fmath.min(mouse_image_y + (double)selection_region_pixels_down_from_click,
                                                          orig_bitmap.getHeight()-1));
        // The copied bitmap is the first element of the returned list.
        DList copy_return = orig_bitmap.copySimple(copy_bbox);
        Bitmap region_bitmap = (Bitmap)copy_return.at(0);

        /* separate the horizontal and vertical lines from the rest of the region */
        region_bitmap = TitleBlockSegmentation.linesNolinesSeparationOnly(region_bitmap, 150);

        m_region_bitmap = region_bitmap;

        /* nominal font height and shrink factor used for analysis */
        int font_height = 20;
        // With a factor of 1 the shrunk image keeps its size. The mapping back to full size in the
        // line loop must use this same factor.
        int shrink_factor = 1;
        
        GrayImage2 bm_gi2 = new GrayImage2(region_bitmap.getWidth(), 
                            region_bitmap.getHeight(),
                            region_bitmap.returnIntensityDataFromBitmapImage());
        Bitmap bm_shrunk =new Bitmap(bm_gi2.shrinkCopyImageRegion(shrink_factor, 0, 1.0), 0.0f, 0.0f);
        m_shrunk = bm_shrunk;
       
        /* adjust point loc with smaller bitmap */
        double adjusted_mouse_x = (mouse_image_x - (region_bitmap_x_offset))/((double)shrink_factor);
        // The click in shrunken region coordinates, e.g. a click at x = 500 with an offset of 200
        // and a factor of 1 gives 300.
        double adjusted_mouse_y = (mouse_image_y - (region_bitmap_y_offset))/((double)shrink_factor);

        /* determine the text orientation: 101 and 202 are used as given, -1 asks the bitmap at the click point */
        int qor;
        if (qor_handling == Geometry.HORIZONTAL ||
                 qor_handling == Geometry.VERTICAL) {
            
            qor = qor_handling; // covered
        } else if (qor_handling == -1) {
            qor = bm_shrunk.getTextQor(adjusted_mouse_x, adjusted_mouse_y); // covered
            
        } else {// unexpected value
            DebugOutput.println("undefined value of " + qor_handling + " passed to analyzeTextInNewRegion, using -1");
            // Any other value is handled as -1.
            qor = bm_shrunk.getTextQor(adjusted_mouse_x, adjusted_mouse_y); // covered
        } // end if/else
        
        DebugOutput.println("qor: " + Geometry.returnQORDescriptionString(qor) + " adjusted_mouse (" + adjusted_mouse_x + ", " +
                adjusted_mouse_y + ")");
        
        
        /* smear out the individual text fields */
        int smear_amount = 5;
        Bitmap bm_shrunk_smeared;
        int cc_max_height, cc_max_width;
        int filter_min_width, filter_min_height;
        // 202 smears along x and caps components at 600 wide and 100 high (5 font heights of 20).
        // Every other value smears along y with the axes swapped.
        if (qor == Geometry.HORIZONTAL) {
            bm_shrunk_smeared  = bm_shrunk.horizGrayWindowAverage(smear_amount);
            cc_max_height = font_height*5;
            cc_max_width = 600;
            filter_min_width = 1 + 4 + (smear_amount - 1); // min width of 5 plus smear spread.
            filter_min_height = 7;

        } else {
            bm_shrunk_smeared = bm_shrunk.vertGrayWindowAverage(smear_amount);
            cc_max_height = 600;
            cc_max_width = font_height*5;
            filter_min_width = 7;
            filter_min_height = 1 + 4 + (smear_amount - 1); // min height of 5 plus smear spread.

        } // end if/else
        
        // The threshold of 240 turns the smeared gray image back into a binary one before
        // connected components are gathered.
        Bitmap bm_shrunk_smeared_thresholded = bm_shrunk_smeared.thresholdBitmap(240);

        m_shrunk_smeared = bm_shrunk_smeared_thresholded;

        DList bos = BitmapObject.gatherConnectedComponentBitmapObjects(bm_shrunk_smeared_thresholded);
        m_bos = bos;

        /* we need to size threshold the connected components to discard things that are too small
                or too big to be text.
         */

        bos = Geometry.thresholdPruneIBBoxObjectsByMinSize (bos,
                                                            filter_min_width, 
                                                            filter_min_height);
        
        bos = Geometry.thresholdPruneIBBoxObjectsByMaxSize (bos,
                                                            cc_max_width, 
                                                            cc_max_height);
        
        m_bosf = bos;
        DList tosf = TextObject.convertBitmapObjectsToTextObjects (bos,
                                                                   qor);
        m_tosf = tosf;
        
        // Order matters here. Old links are cleared, ridge segments are computed and then
        // consolidated into links, and only after that are the links read back from the
        // TextObjects.
        Util.updateListWithMethod (tosf, "clearVoronoiRidgeSegmentLinks", null, null);
        
        DList vrss = VoronoiRidgeSegment.dtRidgeSegmentsBetweenIVRSsBBoxMidpointLocs(tosf);
        Util.updateListWithMethod (tosf, "consolidateMidpointSampledVoronoiRidgeSegmentsIntoVRSLinks", null, null);
        DList links = RufObject.getRufObjectsRelationsOfTypeAsDList(tosf, "VoronoiRidgeSegmentLink");
        Util.updateListWithMethod (links, "figureLocalizedAffinity", null, null);
        m_vrss = vrss;
        m_links = links;
        DList directed_links = VoronoiRidgeSegmentLink.pruneVRSLsByDirection(links, qor, 0.5f); // this has to be handled differently for columns and rows.
        
        /* here we prune out the duplicated links, links that are stored twice, once as X->Y, and once as Y->X (and which 
         * therefore appear twice in the list.)
         */
        directed_links = VoronoiRidgeSegmentLink.removeDuplicatedVRSLinks(directed_links);
        
        m_directed_links = directed_links;

        DList to_shrunken_lines = TextLine.collectLinkedITextObjectsIntoGroupsOfTextObjectsResemblingTextLines(
                tosf, directed_links, qor, 3.0f);
        
        /* now build a full size TextLine for each of these groups of TextObjects
         */
        
        DList tls = new DList();
        DList line_tos;
        BoundingBox carve_bbox, this_carve_bbox;
        TextObject shrunken_to;
        Enumeration group_iterator, line_text_iterator;
        // Each group must be non-empty, because the first nextElement call below throws
        // NoSuchElementException on an empty one.
        for (group_iterator = to_shrunken_lines.elements(); group_iterator.hasMoreElements(); ) {
            line_tos = (DList)group_iterator.nextElement();
            
            DList full_size_line_tos = new DList();
            
            /* start the carve bbox with the first TextObject of the line, mapped to full size */
            line_text_iterator = line_tos.elements();
            shrunken_to = (TextObject)line_text_iterator.nextElement();
            // Seeds the box with the first TextObject, mapped back the same way as the rest:
            // scaled by shrink_factor and shifted by the region offset.
            carve_bbox = new BoundingBox(shrunken_to.getBoundingBoxUpperLeftX()*shrink_factor + region_bitmap_x_offset,
                                         shrunken_to.getBoundingBoxUpperLeftY()*shrink_factor + region_bitmap_y_offset,
                                         shrunken_to.getBoundingBoxLowerRightX()*shrink_factor + region_bitmap_x_offset,
                                         shrunken_to.getBoundingBoxLowerRightY()*shrink_factor + region_bitmap_y_offset);

            
            /* now, create the single TextObject from the full line */
            
            Bitmap carve_bitmap; 
            TextObject full_size_to;
            TextLine tl;
            for (;
                 line_text_iterator.hasMoreElements();) {
                shrunken_to = (TextObject)line_text_iterator.nextElement();
                /* map the TextObject bbox from the shrunken image back to the coordinates of the
                 * original bitmap: scale by the shrink factor and add the region offset.
                 */
                this_carve_bbox = new BoundingBox(shrunken_to.getBoundingBoxUpperLeftX()*shrink_factor + region_bitmap_x_offset,
                                                  shrunken_to.getBoundingBoxUpperLeftY()*shrink_factor + region_bitmap_y_offset,
                                                  shrunken_to.getBoundingBoxLowerRightX()*shrink_factor + region_bitmap_x_offset,
                                                  shrunken_to.getBoundingBoxLowerRightY()*shrink_factor + region_bitmap_y_offset);
                
                Geometry.union(carve_bbox, carve_bbox, this_carve_bbox);
                
            }

            /* OK, so now we should have our full coords bbox. put it in carve_bbox */
            copy_return = orig_bitmap.copySimple(carve_bbox);
            // The line is carved from orig_bitmap at full size, which is why every box carries the
            // region offset.
            carve_bitmap = (Bitmap)copy_return.at(0);
            
            /* now go ahead and select out the full size text object from the original bitmap.
             */
            
            full_size_to = new TextObject(carve_bitmap, qor);
            
            /* ok, so now we form the full TextLine  */
            tl = new TextLine(full_size_to, qor);
            
            tls.add(tl);
        } // for each line
        
        m_tls = tls;
        
        // The clustering direction is static state, so it must be set before columns are formed.
        TextColumnClusterNode.setColumnClusteringDirection (qor);
        DList tcs = TextColumn.formCandidateColumnHypothesesBySimpleClustering2(tls, TextColumn.m_default_column_cluster_score_threshold);
        m_tcs = tcs;
        // Lines and columns are both candidates, so one click can return a line and also the
        // column that holds it.
        DList tlsptcs = Util.append(tls, tcs);

        
         DebugOutput.println("text lines: " + tls);
         
        s.viewTokens(tls);
        
        /* now, let's find the lines and columns that contain mouse_image_x, mouse_image_y */
        DList target_text_fields;
        
        // The click is tested in orig_bitmap coordinates, matching the full-size boxes built
        // above.
        target_text_fields = BoundingBox.returnIBBoxesContainingPoint(
                mouse_image_x, mouse_image_y,
                tlsptcs);
        
        m_target_text_fields = target_text_fields;
        
        /* now we step through the TextObjects of the target text fields and OCR the ones without text.
         */
        
        DList result_candidates = new DList();
        
        s.viewTokens(target_text_fields, 32L, s.pink);
        PPDTextField ppdtf;
        for (group_iterator = target_text_fields.elements(); group_iterator.hasMoreElements();) {
            ppdtf = (PPDTextField)group_iterator.nextElement();
            DList text_objects = ppdtf.getTextObjectsDL();
            
            // A field without TextObjects is logged and left out of the result.
            if (text_objects == null) {
                DebugOutput.println(" ppdtf : " + ppdtf.toString() + " returned a null set of constituent_tos");
                continue;
            }
            DList constituent_tos = (DList)text_objects.clone();

            /* For each of the constituent TextObjects, if the TextObject does not already have AttributedText, go 
             * ahead and run an OCR pass to get that text here, before returning.
             */
            
            for (line_text_iterator = constituent_tos.elements(); 
                 line_text_iterator.hasMoreElements();) {
                TextObject full_size_to = (TextObject) line_text_iterator.nextElement();
                full_size_to.view(32L, s.orange);
                
                // Only TextObjects without text are OCR'd; text that is already set is kept.
                if (full_size_to.getText() == null) {
                    Bitmap upright_text_bitmap;
                    // For 101 the bitmap is rotated before OCR; for every other value it is passed
                    // as is.
                    if (qor == Geometry.VERTICAL) {
                        
                        // HERE'S A SERIOUS PROBLEM: CLOCKWISE or COUNTERCLOCKWISE?!!!
                        upright_text_bitmap = full_size_to.getBitmap().rotate90(0);
                    } else {
                        upright_text_bitmap = full_size_to.getBitmap();
                    }
                    DList ocr_ret = null;
                    
                    // For specialty values other than 0 and 1, ocr_ret stays null and no text is
                    // set.
                    if (PointAndClickStateMachine.getSpecialty() == PointAndClickStateMachine.TEXT_FIELD) {
                        ocr_ret = GeneralOCRFacility.performOCROnBitmapReturnTextObjects(upright_text_bitmap, dpi);
                    } else if (PointAndClickStateMachine.getSpecialty() == PointAndClickStateMachine.SENTENCE) {
                        ocr_ret = GeneralOCRFacility.performOCROnBitmapReturnTextObjects(upright_text_bitmap, dpi);
                    }

                    if (ocr_ret != null) {
                        
                        /* join the OCR'd words into one space-separated string */

                        String text_string = new String();
                        // Each word gets a leading space, so words A and B become " A B", with a
                        // space at the start.
                        for (Enumeration ocr_iterator = ocr_ret.elements();
                             ocr_iterator.hasMoreElements();) {
                            TextObject text_to = (TextObject)ocr_iterator.nextElement();
                            text_string = new String(text_string + " " + text_to.getAttributedText().getText());
                        } // end for each text obj
                        AttributedText at = new AttributedText(text_string);

                        full_size_to.setAttributedText(at);
                        
                        DebugOutput.println("adding attributed text: " + text_string);
                    }
                }
            } //for
            
            /* each TextField is returned as a DList with its constituent TextObjects in it.
             */
            result_candidates.add(constituent_tos);

        } // for result_candidates

        DebugOutput.println("returning " + result_candidates.size() + " result_candidates");
        // The list is empty when no field contains the click.
        m_result_candidates = result_candidates;
        return result_candidates;
        
    } /*analyzeTextInNewRegion*/

    /**
     * A null list gives a null polygon.
     */
    static public Polygon createHighlightDisplayPolygon (DList tos) {
        if (tos == null) {
            return null;
        }
        return createHighlightPolygonFromTextObjectBoundingBoxes (tos);
    }

    /**
     * Builds a polygon covering the bounding boxes of the List of
     * TextObjects passed. If the TextObjects form a single line, the
     * polygon is their union bounding box; otherwise it is a six-point
     * outline covering the upper lines and the last line of text.
     * 
     * @param tos
     * @return the polygon covering all of the bounding boxes
     * for the TextObject tos
     */
    static public Polygon createHighlightPolygonFromTextObjectBoundingBoxes (DList tos) {
        DList last_text_line = new DList();
        DList above_text_lines = new DList();
        
        // The two lists are filled only when the TextObjects split into more than one line.
        boolean b_multiple_lines = separateLastLineOfText (tos, last_text_line, above_text_lines);
        
        Polygon polygon;
        if (!b_multiple_lines) {
            // Single line: a rectangle listed upper left, lower left, lower right, upper right.
            BoundingBox above_bbox = Geometry.unionOfBoundingBoxes (tos);
            
            DList polygon_point_list = new DList();
            polygon_point_list.add(new Point(above_bbox.getUL_X(), above_bbox.getUL_Y()));
            polygon_point_list.add(new Point(above_bbox.getUL_X(), above_bbox.getLR_Y()));
            polygon_point_list.add(new Point(above_bbox.getLR_X(), above_bbox.getLR_Y()));
            polygon_point_list.add(new Point(above_bbox.getLR_X(), above_bbox.getUL_Y()));
            polygon = new Polygon(polygon_point_list);
        } else {
            BoundingBox above_bbox = Geometry.unionOfBoundingBoxes (above_text_lines);
            BoundingBox last_line_bbox = Geometry.unionOfBoundingBoxes (last_text_line);
            
            // Halfway between the top of the last line and the bottom of the upper lines, so 100
            // and 120 give 110. The right edge steps at this y from the last line's right side to
            // the upper lines' right side.
            double mid_y = (last_line_bbox.getUL_Y() + above_bbox.getLR_Y())/2.0;
            // The left edge reaches the leftmost of the two groups.
            double left_x = Fmath.min (above_bbox.getUL_X(),
                                       last_line_bbox.getUL_X());
            
            DList polygon_point_list = new DList();
            polygon_point_list.add(new Point(left_x, above_bbox.getUL_Y()));
            polygon_point_list.add(new Point(left_x, last_line_bbox.getLR_Y()));
            polygon_point_list.add(new Point(last_line_bbox.getLR_X(), last_line_bbox.getLR_Y()));
            polygon_point_list.add(new Point(last_line_bbox.getLR_X(), mid_y));
            polygon_point_list.add(new Point(above_bbox.getLR_X(), mid_y));
            polygon_point_list.add(new Point(above_bbox.getLR_X(), above_bbox.getUL_Y()));
            polygon = new Polygon(polygon_point_list);
        }
        
        return polygon;
    }
    
    /** 
     * This function looks for the y loc separating the last line of text
     * from the upper lines of text. Walking backwards from the end of the
     * list, it looks for the first TextObject whose y loc lies above the
     * topmost upper left y of all the TextObjects that follow it.
     * 
     * @param tos DList of TextObjects
     * @param last_text_line Output DList that will contain the last line of a
     *        selection. Written only if result is a return of true.
     * @param above_text_lines the lines above the last line of text.  Written
     *        only if the result is a return of true.
     * 
     * @return true if the DList can be split into two groups, and false if the 
     * DList is homogeneous for line y loc.
     */
    static public boolean separateLastLineOfText (DList tos, DList last_text_line, DList above_text_lines) {
        /* so, let's find the upper left-most corner of the lower line of text.
         */
        DListIterator iterator = tos.end();
        TextObject to;
        double upper_extent;

        
        // tos must be non-empty. Results are added to the caller's lists, which are not cleared
        // first. With a single element the loop never runs and false is returned.
        iterator.retreat();
        to = (TextObject)iterator.get();
        upper_extent = to.getBoundingBoxUpperLeftY();
                
        // upper_extent is the smallest upper left y among the elements after the current one.
        while (!iterator.atBegin()) {
            iterator.retreat();
            to = (TextObject)iterator.get();
            
            /* check whether the y loc lies above the top of the elements after it.
             */
            
            if (to.getYLoc() < upper_extent) {
                // if we are here, then we found our break point, now we need to create
                // our DList split from it.
                
                DListIterator above_iterator = tos.elements();
                // Copies the elements from the start up to the break element. The next add takes
                // the break element itself, so it is the last of the upper lines.
                while  (!above_iterator.equals(iterator)) {
                    above_text_lines.add(above_iterator.nextElement()); 
                }
                above_text_lines.add(above_iterator.nextElement()); // get last elt on above
                // Steps past the break element so the last line gets only the elements after it.
                iterator.advance();
                while (iterator.hasMoreElements()) {
                    last_text_line.add(iterator.nextElement());
                }
                
                return true;

            } // if y loc break found.
            // The test is strict, so an element whose y loc equals upper_extent stays with the
            // last line. For example, a last element with top 200 and a previous one at y 150
            // splits there.
            upper_extent = Fmath.min (upper_extent,
                                      to.getBoundingBoxUpperLeftY());
            
        } // while iterator not at begin
        return false;
    }

} /* class TextFieldPointAndClickImageAnalysis*/
