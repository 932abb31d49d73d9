package com.cymelia.parc.pda.gui.customizer.scanscribe_05;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.applications.xscribe.XScribeRecognizer;
import com.cymelia.parc.pda.geometry.AlphaColorImage2;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.gui.Controller;
import com.cymelia.parc.pda.gui.DisplayPanel;
import com.cymelia.parc.pda.gui.ITextEntryRecipient;
import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.gui.customizer.scanscribe_05.operation.ApplyImageProcessingOperation;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.svg.SVGGenerator;
import com.cymelia.parc.pda.svg.SVGReaderSAXParser;
import com.cymelia.parc.pda.tokens.BitmapObject;
import com.cymelia.parc.pda.tokens.RufConcreteObject;
import com.cymelia.parc.pda.tokens.RufObject;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;
import com.cymelia.parc.pda.viewer.Viewer;
import java.awt.image.BufferedImage;
import java.util.Enumeration;

import jigl.image.BinaryImage;

public class ss05_Controller extends Controller implements ITextEntryRecipient {
    //------------------------------------------------------------------------------------

    public InteractionPane m_interaction_pane;
    public DisplayPanel m_display_panel;

    public ss05_Customizer m_customizer;

    public boolean m_b_applet_mode;

    public Runtime m_runtime = Runtime.getRuntime();

    // the XScribeRecognizer handles ink scribbling
    public XScribeRecognizer m_xs_recognizer;

    // schedules thumbnail updates for the surrounding javascript
    ThumbnailUpdater m_thumbnail_updater;

    //------------------------------------------------------------------------------------
    // which mode the application is in: 1 is scanscribe mode

    public int m_ss_or_ink_mode;

    //------------------------------------------------------------------------------------
    protected boolean m_b_maskOnLoad = false;       //if all bitmaps should undergo the mask operation
    protected boolean m_b_structureOnLoad = false;  //if asked to Structure on load
    public boolean m_b_automaticFGBGProcessingOnImageLoad = false;


    //------------------------------------------------------------------------------------
    // these are the window manager things -- all the various buffers with their names
    //
    /**
    list of all the window buffers for all the different images we are working on
     */
    public DList m_dl_window_buffer_list;
    /**
    the current window buffer's info
     */
    public WindowBuffer m_current_window_buffer;

    //------------------------------------------------------------------------------------
    // this is the output final drawing
    //

    /**
    this is the drawing - the RufObjects on the canvas
     */
    public DList m_dl_primary_object_list = null;

    //------------------------------------------------------------------------------------
    // the objects which are selected

    public DList m_dl_selected_objects_list = new DList();

    //-----------------------------------------------------------------------------------------------
    // some things have to do with the undo system
    //

    /**
    the undo/redo manager
     */
    public ss05_UndoEditAdmin m_UndoEditAdmin_myEditManager;



    //=================================================================================================================

    @Override
    public void acceptDisplayItems(String buffer_name, DList display_items) {
        // Applet mode keeps a single buffer, so loading discards the current contents instead of
        // adding a window.
        if (m_b_applet_mode) {
            acceptDisplayItemsAppletMode(buffer_name, display_items);
            return;
        }
        // catch the case that the list is larger than one (multiple items), or if it contains a single RufConcreteObject
        if (display_items.size() > 1 ||
            (display_items.size() == 1 && (display_items.at(0) instanceof RufConcreteObject))) {

            // if list is more than one or the single okay thing is a RufConcreteObject, then copy the list and save it with entries
            // for all the data which is loaded as supposed to be in as SVG

            DList new_primary_object_list = (DList) display_items.clone();

            m_interaction_pane.setZoomToFit(new_primary_object_list);
            // warn about anything that is not a RufConcreteObject

            Enumeration iterator = display_items.elements();

            // Items that are not RufConcreteObjects are only logged; they stay in the copied list.
            while (iterator.hasMoreElements()) {
                Object object = iterator.nextElement();
                if ((object instanceof RufConcreteObject) == false) {
                    // copy over and warn - things look weird
                    DebugOutput.println("puzzled in acceptDisplayItems, loading " +
                                                       display_items.size() + " items but this one is not a RufConcreteObject");
                }
            }

            // The outgoing buffer is stored while m_current_window_buffer still refers to it, so
            // this must come before swapInWindowBuffer.
            WindowBuffer new_window_buffer = new WindowBuffer(buffer_name,
                                                              new_primary_object_list);
            // position the contents in the upper left
            new_window_buffer.setZoomParams(m_interaction_pane.
                                            getZoomParamsForPositioningInUpperLeft(
                    1.0f));
            m_dl_window_buffer_list.add(new_window_buffer);
            m_customizer.addNewWindowMenuItem(buffer_name);
            storeCurrentValuesInOutgoingWindowBuffer(m_current_window_buffer);
            swapInWindowBuffer(new_window_buffer);
        }
        // if the list is zero, then replace with a blank page
        else if (display_items.size() == 0) {
            DList new_primary_object_list = new DList();
            WindowBuffer new_window_buffer = new WindowBuffer(buffer_name,
                    new_primary_object_list);
            m_dl_window_buffer_list.add(new_window_buffer);
            m_customizer.addNewWindowMenuItem(buffer_name);
            storeCurrentValuesInOutgoingWindowBuffer(m_current_window_buffer);
            swapInWindowBuffer(new_window_buffer);
        }
        // if the list contains just one thing which is a Bitmap, then wrap it in a BitmapObject
        else if (display_items.size() == 1 &&
                 display_items.at(0) instanceof Bitmap) {
            Bitmap bitmap = (Bitmap) display_items.at(0);
            BitmapObject bo;

              // Depth 0 is converted to an AlphaColorImage2 bitmap placed at 0,0, so the copy
              // below can be taken. If the image is not a BinaryImage, the code only logs and
              // keeps the original bitmap. Either way, no threshold type is set on this path.
              if (bitmap.getImageDepth() == 0) {
                // check if is noninverted packedbinaryimage
                if (!(bitmap.getJiglImage() instanceof BinaryImage)) {
                    DebugOutput.println(
                            "ss05_Controller expected a jigl.image.BinaryImage but instead found " +
                            bitmap.getJiglImage().toString());
                }
                else {
                    DebugOutput.print("replacing binary bitmap " + bitmap.toString());
                    BinaryImage jigl_binary_image = (BinaryImage)
                                                      bitmap.getJiglImage();
                    AlphaColorImage2 aci2 = AlphaColorImage2.
                      createAlphaColorImage2FromBinaryBytes(jigl_binary_image.
                      getData1d(false),
                      bitmap.getWidth(), bitmap.getHeight(),false);
                    bitmap = new Bitmap(aci2, 0.0f, 0.0f);
                    DebugOutput.println(" with new aci2 bitmap " + bitmap.toString());
                }

            }  else {
                // non-binary bitmap
                jigl.image.Image jigl_image = bitmap.getJiglImage();
                if (jigl_image instanceof AlphaColorImage2) {
                    AlphaColorImage2 aci2 = (AlphaColorImage2) jigl_image;
                    // An image that already has transparent pixels gets type 2, the same type
                    // applySpecifiedImageProcessing uses for NO_PROCESSING.
                    if (aci2.containsTransparentPixel())  {
                        bitmap.setBackgroundThresholdType(2);
                    } else {
                        // apply the standard automatic FG/BG routine, unless this is turned off
                        if (!m_b_automaticFGBGProcessingOnImageLoad) {
                            DebugOutput.println("bitmap.setBackgroundThresholdType(NO_PROCESSING) for "  + bitmap.toString());
                            // With automatic processing off, this matches what NO_PROCESSING does
                            // in applySpecifiedImageProcessing: type 2 plus
                            // conditionPhotographicWhite.
                            bitmap.setBackgroundThresholdType(2);
                            bitmap.conditionPhotographicWhite();
                        } else if (m_b_automaticFGBGProcessingOnImageLoad) {
                            bitmap.setBackgroundThresholdType(1);
                            DebugOutput.println("STANDARD processing for "  + bitmap.toString());
                            m_current_window_buffer.setDirty(true);
                        }
                    }
                } else {
                    // this default should be fine for getting unknown stuff to work as well
                    bitmap.setBackgroundThresholdType(1);
                    DebugOutput.println("unknown processing for "  + bitmap.toString() + " setting to STANDARD processing");
                }
             }


            // set state to allow the standard automatic FG/BG processing to be undone/redone by the specified BitmapObject
            m_str_last_loaded_window_buffer_name = buffer_name;

            // if this is an AlphaColorImage, then make a copy of its pixelarray
            jigl.image.Image jigl_image = bitmap.getJiglImage();
            if (jigl_image instanceof AlphaColorImage2) {
                // The copy is taken before makeBackgroundTransparent, so the pre-processing pixels
                // survive for applyFGBGImageProcessing to rebuild from. Non-AlphaColorImage2
                // images leave nothing to rebuild from.
                m_aci2_last_unprocessed_image = (AlphaColorImage2) jigl_image.copy();
            } else {
                 m_aci2_last_unprocessed_image = null;
            }


            // Priority is raised for the long transparency pass. The finally block restores it
            // even if the pass throws, but the progress flag is reset only on a normal return.
            int i_currentPriority = Util.maxOutThisThreadPriority();
            try {
              Bitmap.setShowBitmapProcessingProgress(true);
              bitmap.makeBackgroundTransparent();
              Bitmap.setShowBitmapProcessingProgress(false);
            } finally {
              Util.setThisThreadPriority(i_currentPriority);
            }

            // The object is not self-selectable; its selectables are the null object and itself.
            bo = new BitmapObject(bitmap);
            bo.setSelfSelectable(false);
            bo.addSelectable(RufObject.m_null_ruf_object);
            bo.addSelectable(bo);

            // Remembering this object lets applyFGBGImageProcessing reprocess it without the type
            // check.
            m_bo_associated_with_last_unprocessed_image = bo;   // the one which was last created

            DList new_primary_object_list = new DList();
            new_primary_object_list.add(bo);
            WindowBuffer new_window_buffer = new WindowBuffer(buffer_name,
                    new_primary_object_list);
            // A single bitmap is framed by its own extent, unlike the multi-item branch, which
            // positions contents in the upper left.
            new_window_buffer.setZoomParams(m_interaction_pane.
                                            returnZoomParamsToFrameObjects(
                    new_primary_object_list));
              float[] zp = new_window_buffer.m_zoom_params;
              DebugOutput.println("acceptDisplayItems setZoomParams: (" + zp[0] + ", " + zp[1] + ", " + zp[2] + ")");
            m_dl_window_buffer_list.add(new_window_buffer);
            m_customizer.addNewWindowMenuItem(buffer_name);
            storeCurrentValuesInOutgoingWindowBuffer(m_current_window_buffer);

            // The swap comes before structuring or masking so those operations run on the new
            // buffer's objects.
            swapInWindowBuffer(new_window_buffer);

            // Structure takes precedence over mask; only one runs. The selection is a clone, so
            // clearing it leaves the primary list intact.
            if (m_b_structureOnLoad) {
                m_dl_selected_objects_list = (DList) new_primary_object_list.clone();
                structureSelectedObjects();
                clearSelectedObjectsList();
                returnToNothingState();
            } else if (m_b_maskOnLoad) {
                //set object selected for mask operation
                m_dl_selected_objects_list = (DList) new_primary_object_list.clone();
                breakSelectedBitmapObjectsIntoConnectedComponents();
                clearSelectedObjectsList();
                returnToNothingState();
            }
        } else {
            // Any other input, such as a single object that is neither a RufConcreteObject nor a
            // Bitmap, is logged and no buffer is created.
            DebugOutput.println(
                    " Puzzling situation: display_items is not a set of RufObjects and not a single Bitmap");
            return;
        }
    }

    /**
     * acceptDisplayItems, except for only one buffer, so destructively removes buffer
     * and then swaps in
     *
     * @param buffer_name String
     * @param display_items DList
     */
    public void acceptDisplayItemsAppletMode(String buffer_name, DList display_items) {
        // catch the case that the list is larger than one (multiple items), or if it contains a single RufConcreteObject
        if (display_items.size() > 1 ||
            (display_items.size() == 1 && (display_items.at(0) instanceof RufConcreteObject))) {

            // if list is more than one, then copy the list and save it with entries
            // for all the data which is loaded as supposed to be in as SVG (which really means, as just RufObjects)

            DList new_primary_object_list = (DList) display_items.clone();

            Enumeration iterator = display_items.elements();

            while (iterator.hasMoreElements()) {
                Object object = iterator.nextElement();
                if ( (object instanceof RufConcreteObject) == false) {
                    DebugOutput.println("puzzled in acceptDisplayItems, loading " +
                                                       display_items.size() +
                                                       " items but this one is not a RufConcreteObject");
                }
            }

            // The old contents are dropped and the current buffer reference cleared before the new
            // buffer is built. Nothing is stored for the outgoing buffer, and no menu item or
            // buffer-list entry is added.
            totallyClearCurrentContents();
            m_current_window_buffer = null;
            // Two collections are requested so the discarded images can be reclaimed before the
            // new ones are allocated.
            m_runtime.gc(); // save the space for this new puppy
            m_runtime.gc();

            WindowBuffer new_window_buffer = new WindowBuffer(buffer_name,
                    new_primary_object_list);
            swapInWindowBuffer(new_window_buffer);

        }
        // if the list is zero, then clear out and replace with a blank page
        else if (display_items.size() == 0) {
            DList new_primary_object_list = new DList();

            totallyClearCurrentContents();

            m_current_window_buffer = null;
            m_runtime.gc(); // get all the space available to run this
            m_runtime.gc();

            WindowBuffer new_window_buffer = new WindowBuffer(buffer_name,
                    new_primary_object_list);
            swapInWindowBuffer(new_window_buffer);
        }
        // if the list contains just one thing which is a Bitmap, then wrap it in a BitmapObject
        else if (display_items.size() == 1 &&
                 display_items.at(0) instanceof Bitmap) {
            Bitmap bitmap = (Bitmap) display_items.at(0);
            BitmapObject bo;
            // Unlike the non-applet path, non-binary bitmaps get no threshold type here and
            // makeBackgroundTransparent is never called.
            if (bitmap.getImageDepth() == 0) {
                // check if is noninverted packedbinaryimage
                if (!(bitmap.getJiglImage() instanceof BinaryImage)) {
                    DebugOutput.println(
                            "ss05_Controller expected a jigl.image.BinaryImage but instead found " +
                            bitmap.getJiglImage().toString());
                }
                else {
                    DebugOutput.print("replacing binary bitmap " + bitmap.toString());
                    BinaryImage jigl_binary_image = (BinaryImage)
                                                      bitmap.getJiglImage();
                    AlphaColorImage2 aci2 = AlphaColorImage2.
                      createAlphaColorImage2FromBinaryBytes(jigl_binary_image.
                      getData1d(false),
                      bitmap.getWidth(), bitmap.getHeight(),false);
                    bitmap = new Bitmap(aci2, 0.0f, 0.0f);
                    DebugOutput.println(" with new aci2 bitmap " + bitmap.toString());
                }


            }
            m_str_last_loaded_window_buffer_name = buffer_name;

            // if this is an AlphaColorImage, then make a copy of its pixelarray
            jigl.image.Image jigl_image = bitmap.getJiglImage();
            if (jigl_image instanceof AlphaColorImage2) {
                m_aci2_last_unprocessed_image = (AlphaColorImage2) jigl_image.copy();
            } else {
                 m_aci2_last_unprocessed_image = null;
            }


            // the background is not cleared in this situation
            bo = new BitmapObject(bitmap);
            bo.setSelfSelectable(false);
            bo.addSelectable(RufObject.m_null_ruf_object);
            bo.addSelectable(bo);

            m_bo_associated_with_last_unprocessed_image = bo;

            DList new_primary_object_list = new DList();
            new_primary_object_list.add(bo);



            // Clearing comes after the BitmapObject is built; the new list still holds it, so it
            // survives the clear.
            totallyClearCurrentContents();

            m_current_window_buffer = null;
            m_runtime.gc(); // get all the space available to run this
            m_runtime.gc();



            WindowBuffer new_window_buffer = new WindowBuffer(buffer_name,
                    new_primary_object_list);
            // No zoom parameters are set on the buffer in applet mode.
            swapInWindowBuffer(new_window_buffer);


            if (m_b_structureOnLoad) {
                m_dl_selected_objects_list = (DList)new_primary_object_list.clone();
                structureSelectedObjects();
                clearSelectedObjectsList();
                returnToNothingState();
            } else if (m_b_maskOnLoad) {
                m_dl_selected_objects_list = (DList)new_primary_object_list.clone();
                breakSelectedBitmapObjectsIntoConnectedComponents();
                clearSelectedObjectsList();
                returnToNothingState();
            }


        } else {
            DebugOutput.println(
                    " Puzzling situation: display_items is not a set of RufObjects and not a single Bitmap");
            return;
        }
    }

    /**
     * clearSelectedObjectsList runs while the old selection is still in place. The lists are then
     * replaced with empty ones and the views and toolbar refreshed to match.
     */
    public void totallyClearCurrentContents() {
        clearSelectedObjectsList();
        m_dl_primary_object_list = new DList();
        m_dl_selected_objects_list = new DList();

        refreshSelectedObjectsViewObjects();
        m_interaction_pane.clearDisplayObjects();

        setToolbarPropertiesForSelectedItems();

    }

    /**
    returns an SVG serialization of the m_dl_primary_object_list
     */
    @Override
    public String returnSVGSerializationOfCanvasContent() {
        SVGGenerator svg_generator = new SVGGenerator();

        // Pending pen paths are interpreted and broken strokes replaced before the empty check, so
        // ink still in the queue reaches the list and can make it non-empty.
        m_xs_recognizer.preInterpretPenPathsInInputQueue();

        replaceBrokenUpStrokesOnCanvas();

        if (m_dl_primary_object_list.size() == 0) {
            return "";
        }

        try {
            String string = svg_generator.writeSVGToString(
                    m_dl_primary_object_list,
                    gatherCOsSupportedByRCOs(
                    m_dl_primary_object_list));
            return string;
        } catch (Exception e) {
            System.out.println("Exception in writeSVGToString " + e.toString());
            return "problem writing svg";
        }
    }

    int temp_val = 0;
    public static int m_thumbnail_width;
    public static int m_thumbnail_height;

    /**
    returns a base64 serialization of a snapshot of the canvas
     */
    public String returnBase64SerializationOfCanvasImage() {
        String string;

        // Unlike the thumbnail method, there is no empty-canvas check; an empty canvas is still
        // snapshotted.
        Bitmap bitmap = takeSnapshotImageOfObjectsOnCanvas();
        try {
            string = SVGGenerator.getBase64Encoding(bitmap);
            return string;
        } catch (Exception e) {
            DebugOutput.println("problem calling SVGGenerator." +
                                               "getBase64Encoding(" +
                                               bitmap.toString() + ")");
            return "something wrong not returning anything";
        }
    }



    /**
    returns a base64 serialization of a shrunken snapshot of the canvas
     */
    @Override
    public String returnBase64SerializationOfCanvasThumbnailImage(int max_width,
            int max_height) {
        String string;
        // An empty canvas returns "" without taking a snapshot.
        if (m_dl_primary_object_list.size() == 0) {
            return "";
        }

        Bitmap shrunken_bitmap = getBitmapOfCanvasShrunkenToDim(max_width,
                max_height);
        try {
            string = SVGGenerator.getBase64Encoding(shrunken_bitmap);
            return string;
        } catch (Exception e) {
            DebugOutput.println("problem calling SVGGenerator." +
                                               "getBase64Encoding(" +
                                               shrunken_bitmap.toString() +
                                               ")");
            return "something wrong not returning anything";
        }
    }

    public Bitmap getBitmapOfCanvasShrunkenToDim(int max_width, int max_height) {

        m_xs_recognizer.preInterpretPenPathsInInputQueue();

        replaceBrokenUpStrokesOnCanvas();

        Bitmap bitmap = takeSnapshotImageOfObjectsOnCanvas();

        // take the smaller of the width and height ratios
        float scale_factor = Fmath.min((float) max_width / bitmap.getWidth(),
                                       (float) max_height / bitmap.getHeight());
        // never enlarge
        scale_factor = Fmath.min(1.0f, scale_factor);
        Point zero_point = new Point(0.0f, 0.0f);
        Bitmap shrunk_bitmap = bitmap.shrinkCheaply(scale_factor);
        return shrunk_bitmap;
    }

    public Bitmap takeSnapshotImageOfObjectsOnCanvas() {
        // command the display to give you a buffered image,
        // with the display panel decorations pushed aside meanwhile

        pushDisplayPanelDecorations();

        System.out.println("calling m_display_panel.getBufferedImageOfDisplay();");

        BufferedImage bi = m_display_panel.getBufferedImageOfDisplay(true);

        AlphaColorImage2 aci2 = new AlphaColorImage2(bi);
        Bitmap bitmap = new Bitmap(aci2, 0.0f, 0.0f);

        popDisplayPanelDecorations();

        return bitmap;
    }

    /**
    puts the objects of the SVG serialization string onto the canvas;
    if the serialization string is null or "", just shows a blank page
     */
    @Override
    public void acceptSVGSerializationOfCanvasContent(
            String to_canvas_svg) {
        DList object_list;

        unShowBringUpCommandsPopupMenu();
        // Null or "" gives an empty list, which acceptDisplayItems turns into a blank page. Every
        // call uses the same buffer name.
        if (to_canvas_svg == null || to_canvas_svg.equals("")) {
            object_list = new DList();
        } else {
            SVGReaderSAXParser svg_reader = new SVGReaderSAXParser(true,
                    to_canvas_svg, m_display_panel);
            object_list = svg_reader.getObjectsFromString();
        }
        acceptDisplayItems("new buffer", object_list);

    }

    /**
     * Polls once a second. After scheduleThumbnailUpdate it waits at least 5 s, then tells the
     * page only when the controller is idle; otherwise it retries 5 s later. The loop never ends.
     */
    class ThumbnailUpdater implements Runnable {
        public boolean
                m_run_tell = false;
        public ss05_Controller m_controller;
        public long next_update_applet_thumbnail_time;

        public ThumbnailUpdater(ss05_Controller controller1) {
            m_controller = controller1;
        }

        public void run() {
            while (true) {
                long current_time = System.currentTimeMillis();
                if (m_run_tell && (current_time > next_update_applet_thumbnail_time)) {
                    // and if the executive part of the system is in the nothing state, then
                    // update the thumbnail image, otherwise try again later
                    if (((m_controller.m_ss_or_ink_mode == 1) &&
                         (m_controller.getActionState() == 0)) ||
                        ((m_controller.m_ss_or_ink_mode == 2) &&
                         (m_controller.getActionState() == 100))) {
                        tellSurroundingJavaScriptToUpdateAppletThumbnail();
                        // Cleared so each schedule produces at most one update.
                        m_run_tell = false;
                    } else {
                        next_update_applet_thumbnail_time = current_time +
                                5000;
                    }
                }
                try {
                    // An interrupt or other exception is only logged, and polling continues.
                    Thread.sleep(1000l);
                } catch (Exception e) {
                    System.out.println("ThumbnailUpdater exception " +
                                       e.toString());
                }
            }

        }

        public void scheduleThumbnailUpdate() {
            // Scheduling again while an update is pending pushes the deadline to 5 s from now.
            next_update_applet_thumbnail_time = System.currentTimeMillis() +
                    5000;
            m_run_tell = true;
        }
    }

    /**
     * Makes call to thumbnail updater
     *
     */
    public void scheduleThumbnailUpdate() {
        m_thumbnail_updater.scheduleThumbnailUpdate();
    }

    /**
    currently empty
     */
    public void tellSurroundingJavaScriptToUpdateAppletThumbnail() {
        String thumbnail_string = " test string";
        Object[] obj_passer = new Object[1];
    }

   //=====================================================================

    /**
    a pointer to the AlphaColorImage2 type image which was most recently loaded, before
    the standard automatic image processing was applied to it
     */
     public AlphaColorImage2 m_aci2_last_unprocessed_image = null;
     public String m_str_last_loaded_window_buffer_name = null;
     public BitmapObject m_bo_associated_with_last_unprocessed_image;

    public BitmapObject m_bo_to_process;
    /**
     * applySpecifiedImageProcessing checks for NO_PROCESSING and APPLY_PROCESSING; any other value
     * is treated like APPLY_PROCESSING.
     */
    public static final int NO_PROCESSING = 0;
    public static final int APPLY_PROCESSING = 1;
    public static final int REAPPLY_PROCESSING_OK = 1;
    public static final int APPLY_PROCESSING_OK = 2;



    //=============================================================
    public BitmapObject m_bo_to_unwarp;

    public BoundingBox m_clip_bbox;

    /**
     * b_create_apply_image_processing_op tells us whether to actually build the
     * ApplyImageProcessingOperation for the undo system
     * @param processing_type
     * @param b_create_apply_image_processing_op
     */
    public void applyFGBGImageProcessing(int processing_type, boolean b_create_apply_image_processing_op) {

        boolean b_ok_to_process = false;

        // m_bo_to_process must be set with setBOToProcess first; when it is null the call only
        // logs.
        if (m_bo_to_process == null) {
            DebugOutput.println("applyFGBGImageProcessing m_bo_to_process is null");
            return;
        }
        // if already match, we can go on to do new processing of this
        if (m_bo_to_process == m_bo_associated_with_last_unprocessed_image) {
            b_ok_to_process = true;
        } else {
            // only a bitmap which has not been processed can be taken over
            if (m_bo_to_process.getBitmap().getImageProcessingType() != 2) {
                // just return
                DebugOutput.println("Unable to apply image processing because bo " + m_bo_to_process.toString() + " is not the last bo whose image was processed " + m_bo_associated_with_last_unprocessed_image.toString());
                return;
            } else {
                // make the current bo the last unprocessed one and store its aci2,
                // provided the bitmap is an ACI2
                m_bo_associated_with_last_unprocessed_image = m_bo_to_process;
                jigl.image.Image jigl_image = m_bo_to_process.getBitmap().getJiglImage();
                // On this path tracking has already moved to m_bo_to_process. The stored image is
                // set to null, and the method returns without processing and without clearing
                // m_bo_to_process.
                if (!(jigl_image instanceof AlphaColorImage2)) {
                    m_aci2_last_unprocessed_image = null;
                    return;
                } else {
                    m_aci2_last_unprocessed_image = (AlphaColorImage2) jigl_image;
                }
                b_ok_to_process = true;
            }



        }

        // call op to replace bitmap with transparency adjusted one
        Bitmap prior_bitmap = m_bo_to_process.getBitmap();
        // work on a copy so the unprocessed image is kept
        AlphaColorImage2 aci2_copy = new AlphaColorImage2(m_aci2_last_unprocessed_image);
        // The processed bitmap keeps the x and y of the bitmap it replaces.
        Bitmap processed_bitmap = applySpecifiedImageProcessing(processing_type, aci2_copy, prior_bitmap.getX(), prior_bitmap.getY());

        m_current_window_buffer.setDirty(true);

        m_bo_to_process.setBitmap(processed_bitmap);

        // make the op corresponding to this action
        if (b_create_apply_image_processing_op) {
            ApplyImageProcessingOperation apply_image_processing_op = new
                    ApplyImageProcessingOperation(processing_type, this);
            m_UndoEditAdmin_myEditManager.addEditableOperation(apply_image_processing_op);
        }

        // Cleared after one use, so each call needs a fresh setBOToProcess.
        m_bo_to_process = null;

    }

    /**
     * Builds a new Bitmap from the given image at x,y. The activity indicator is hidden in the
     * finally block even if processing throws.
     */
    public Bitmap applySpecifiedImageProcessing( int processing_type, AlphaColorImage2 aci2, float x, float y) {


        try {
            Viewer.showActivityIndicator();
            Viewer.showActivity("Image Processing");
            Bitmap new_bitmap = new Bitmap(aci2, x, y);

            if (processing_type == NO_PROCESSING) {
                new_bitmap.setBackgroundThresholdType(2);
                new_bitmap.conditionPhotographicWhite();
            } else if (processing_type == APPLY_PROCESSING) {
                new_bitmap.setBackgroundThresholdType(1);
            } else {
                new_bitmap.setBackgroundThresholdType(1);
            }

            // Priority is raised only for the transparency pass and restored even on failure.
            int i_currentPriority = Util.maxOutThisThreadPriority();
            try {
              Bitmap.setShowBitmapProcessingProgress(true);
              new_bitmap.makeBackgroundTransparent();
              Bitmap.setShowBitmapProcessingProgress(false);
            } finally {
              Util.setThisThreadPriority(i_currentPriority);
            }
            return new_bitmap;
       }
                  finally {
               Viewer.hideActivityIndicator();
           }

    }

    public void setBOToProcess(BitmapObject bo) {
        m_bo_to_process = bo;
    }



}
