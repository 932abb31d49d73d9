/*
 * Wraps a Bitmap as a token whose bounding box and Pose come from the bitmap's extent, with an
 * optional polygonal perimeter, convex hull and cached bbox edge midpoints built from its traced
 * outer contour. Static helpers turn lists of bitmaps or connected figures into such objects,
 * filter them by size, union them, and measure perimeter-vertex distances, including a static
 * distance table indexed by each object's gindex. A link sequence first groups this object's
 * external Voronoi ridge segments per neighbour into BitmapObjectVoronoiRidgeSegmentLink
 * relations, then weighs those links to choose at most one headward and one tailward partner.
 * Transform, cut and copy operations act on the bitmap and then call syncBBoxAndLoc, which
 * refreshes the bbox and pose centre but not the pose orientation, length or aspect. Poses can
 * also be written to a text file, a RufSpace blob or an XML element that carries the bitmap as
 * base64 PNG.
 */
package com.cymelia.parc.pda.tokens;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.DListIterator;
import com.objectspace.jgl.OrderedSet;
import com.cymelia.parc.pda.clustering.ILatticeCluster;
import com.cymelia.parc.pda.clustering.ISimpleCluster;
import com.cymelia.parc.pda.clustering.SimpleBitmapObjectProximityCluster;
import com.cymelia.parc.pda.geometry.AlphaColorImage2;
import com.cymelia.parc.pda.geometry.AlphaGrayImage;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.ConnectedFigure2;
import com.cymelia.parc.pda.geometry.CurveArray;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.IBoundingBox;
import com.cymelia.parc.pda.geometry.IPoint;
import com.cymelia.parc.pda.geometry.IRigidPoseTransform;
import com.cymelia.parc.pda.geometry.IStretch;
import com.cymelia.parc.pda.geometry.Path;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.geometry.PointSequenceAuxClass;
import com.cymelia.parc.pda.geometry.Polygon;
import com.cymelia.parc.pda.geometry.Pose;
import com.cymelia.parc.pda.math.ArrayUtils;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.relations.BitmapObjectVoronoiRidgeSegmentLink;
import com.cymelia.parc.pda.relations.LSegmentTokenCounterpartRelation;
import com.cymelia.parc.pda.relations.MetadataLink;
import com.cymelia.parc.pda.relations.Relation;
import com.cymelia.parc.pda.ruf.RufBlob;
import com.cymelia.parc.pda.ruf.RufSpace;
import com.cymelia.parc.pda.ruf.RufTreeNode;
import com.cymelia.parc.pda.serialization.PdaSAXHandler;
import com.cymelia.parc.pda.util.DOMUtils;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.PNGCodec;
import com.cymelia.parc.pda.util.Util;

import java.awt.Component;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Formatter;
import java.util.Iterator;

import jigl.image.BinaryImage;
import jigl.image.GrayImage;
import jigl.image.Image;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Besides being a token, an instance acts as a leaf cluster: the ILatticeCluster and
 * ISimpleCluster methods report it as a single atom with no children and fixed high score and
 * stability, while its parent, top-level cluster and supported hypothesis lists are kept in
 * fields.
 */
public class BitmapObject extends RufConcreteObject implements ITokenPose, IPoint, ILatticeCluster, ICutCopy,
      IRigidPoseTransform, ISimpleCluster, IStretch
{
   /**
    * Pixel data the object stands on; the bbox and pose centre are derived from it by
    * setBBoxAndPose and syncBBoxAndLoc, so any code that swaps it must resync, as setBitmap does.
    */
   protected Bitmap m_bitmap;

   /**
    * Outer contour traced by the fitting paths; it is transient, so Java serialization does not
    * keep it, and it stays null until a fit runs.
    */
   transient CurveArray m_outer_curve_array = null;
   /**
    * Fitted lazily by getPerimeterApproximation, with its points marked as owned by this object.
    * Once gap filling has run, it holds the gap-filled polygon rather than the raw split-and-merge
    * result.
    */
   Polygon m_perimeter_approximation = null;
  
   /**
    * Counter-clockwise hull of the raw approximation, taken before gap filling; a fit that yields
    * fewer than 5 vertices leaves it as it was.
    */
   Polygon m_convex_hull = null;

   public transient DList m_fg_vr_list;
   public transient DList m_bg_vr_list;

   /**
    * Reset to 0 by clearVoronoiRidgeSegmentLinks; transient, so it is not serialized.
    */
   public transient float m_spine_length_sum;


   // ICluster
   public ISimpleCluster m_top_level_supported_cluster;

   // histograms of voronoi ridge segment source-neighbor distances
   public float m_complete_vrs_sndist_histogram[];
   /**
    * Sum-to-one copy of the histogram above, written into a fresh 50-entry array by
    * figureCompleteVRSSNDistanceHistogram.
    */
   public float m_normalized_complete_vrs_sndist_histogram[];

   /**
    * Held as a plain field, whereas the LSegmentToken counterpart is looked up through relations
    * in getLSegmentTokenCounterpart.
    */
   public CurvilinearObject m_crvo_counterpart = null;


   /**
    * Leaves bitmap, bbox and pose null, so methods that read the pose or bitmap, such as
    * syncBBoxAndLoc, describe and show, need these set first.
    */
   public BitmapObject()
   {
      m_b_atomic = true;
      m_bitmap = null;
      m_bbox = null;
      m_pose = null;
   }

   public BitmapObject(Bitmap bitmap)
   {
      m_b_atomic = true;
      m_bitmap = bitmap;
      setBBoxAndPose();
   }

   /**
    * Shares the source's Bitmap instance, since getBitmap returns the field itself, while pose and
    * bbox are new objects built from the source's; the perimeter approximation, hull and relations
    * are not carried over.
    */
   public BitmapObject(BitmapObject bo)
   {
      m_b_atomic = true;
      m_bitmap = bo.getBitmap();
      m_pose = new Pose(bo.getPose());
      m_bbox = new BoundingBox(bo.getBoundingBox());
   }
   

   /**
    * Hands the connected figure to the superclass constructor before deriving bbox and pose from
    * the bitmap.
    */
   public BitmapObject(Bitmap bitmap, ConnectedFigure2 cf2)
   {
      super(cf2);
      m_b_atomic = true;
      m_bitmap = bitmap;
      setBBoxAndPose();
   }

   /**
    * Builds the bbox from the bitmap's corners and an axis-aligned pose: the box centre,
    * orientation 0 when the box is wider than tall and π/2 otherwise, length the longer side and
    * aspect ratio shorter over longer. Example: corners (10,20) and (50,30) give centre (30,25),
    * width 40 > height 10, so orientation 0, length 40 and aspect 0.25. A square box takes the π/2
    * branch because the comparison is strict.
    */
   public void setBBoxAndPose()
   {
      m_bbox = new BoundingBox(m_bitmap.getBoundingBoxUpperLeftX(), m_bitmap.getBoundingBoxUpperLeftY(),
            m_bitmap.getBoundingBoxLowerRightX(), m_bitmap.getBoundingBoxLowerRightY());

      float or;
      float pose_length;
      float pose_width;

      float x_loc = (getBoundingBoxUpperLeftX() + getBoundingBoxLowerRightX()) / 2.0f;
      float y_loc = (getBoundingBoxUpperLeftY() + getBoundingBoxLowerRightY()) / 2.0f;

      if ((getBoundingBoxLowerRightX() - getBoundingBoxUpperLeftX()) > (getBoundingBoxLowerRightY() - getBoundingBoxUpperLeftY()))
      {
         or = 0.0f;
         pose_length = getBoundingBoxLowerRightX() - getBoundingBoxUpperLeftX();
         pose_width = getBoundingBoxLowerRightY() - getBoundingBoxUpperLeftY();
      }
      else
      {
         or = 1.5707964f;
         pose_length = getBoundingBoxLowerRightY() - getBoundingBoxUpperLeftY();
         pose_width = getBoundingBoxLowerRightX() - getBoundingBoxUpperLeftX();
      }

      // Only a warning: construction goes on, and float division by zero then gives an aspect of
      // Infinity, or NaN when the width is also 0.
      if (pose_length == 0.0f)
      {
         DebugOutput.println("problem, creating a BitmapObject with 0.0 pose_length");
      }
         
      m_pose = new Pose(x_loc, y_loc, or, pose_length, (pose_width / pose_length));
   }

   /**
    * The fit is called with false, so the pose stays the axis-aligned one from the bitmap-only
    * constructor rather than one fitted to the polygon.
    */
   public BitmapObject(Bitmap bitmap, boolean fit_polygonal_approximation_p)
   {
      this(bitmap);
      m_b_atomic = true;
      if (fit_polygonal_approximation_p)
      {
         fitPerimeterApproximation(false);
      }
   }

   /**
    * Unlike fitPerimeterApproximation this uses a 2.0 split-and-merge tolerance and always
    * replaces the pose with one fitted to the gap-filled polygon. The hull and gap-filling steps
    * dereference m_perimeter_approximation whatever the flags are, so this relies on
    * fit_polygonal_approximation_p being true.
    */
   public BitmapObject(Bitmap bitmap, boolean fit_polygonal_approximation_p, boolean convex_hull_p)
   {
      this(bitmap);
      m_b_atomic = true;
      if (fit_polygonal_approximation_p)
      {
         m_outer_curve_array = m_bitmap.traceOuterContour();
         m_perimeter_approximation = new Polygon(m_outer_curve_array.splitAndMergeApproximate(2.0f));
         m_perimeter_approximation.setPointsOwningObject(this);
      }

      if (convex_hull_p)
      {
         m_convex_hull = m_perimeter_approximation.figureCCWPathConvexHull();
         m_convex_hull.setPointsOwningObject(this);
      }

      // Gap filling runs after the hull step, so the hull is built on the raw vertex set.
      m_perimeter_approximation = (Polygon) (m_perimeter_approximation.fillGapsToEnsureMinPointDistance(5.0f));
      m_pose = m_perimeter_approximation.fitPose();
   }

   /**
    * Samples the traced contour at the given spacing instead of split-and-merge, computes no hull,
    * and fits the pose to the sampled polygon.
    */
   public BitmapObject(Bitmap bitmap, int point_sampling_distance)
   {
      this(bitmap);
      m_b_atomic = true;
      m_outer_curve_array = m_bitmap.traceOuterContour();
      m_perimeter_approximation = new Polygon(m_outer_curve_array.sampleCAPoints(point_sampling_distance));
      m_perimeter_approximation.setPointsOwningObject(this);
      m_pose = m_perimeter_approximation.fitPose();
   }


   /**
    * The clone is built from m_bitmap.copy(), so its bbox and pose are re-derived axis-aligned
    * rather than copied. Of the relations, only the text tag and hyperlink metadata are
    * re-created, each as a new MetadataObject linked to the clone.
    */
   public Object clone()
   {
      BitmapObject my_clone;
      String metadata_text = null;

      if (m_bitmap != null)
      {
         my_clone = new BitmapObject(m_bitmap.copy());
      }
      else
      {
         my_clone = new BitmapObject();
      }

      // carry over text tag and hyperlink metadata to the clone
      metadata_text = MetadataObject.getTextTagString(this);
      if (metadata_text != null)
      {
         MetadataObject new_mdo = new MetadataObject(0, metadata_text);
         MetadataLink mdl = new MetadataLink(my_clone, new_mdo);
         my_clone.addRelation(mdl);
      }

      metadata_text = MetadataObject.getHyperlinkTextString(this);
      if (metadata_text != null)
      {
         MetadataObject new_mdo = new MetadataObject(1, metadata_text);
         MetadataLink mdl = new MetadataLink(my_clone, new_mdo);
         my_clone.addRelation(mdl);
      }

      return my_clone;
   }

   /**
    * Concatenates every object's perimeter approximation vertices, fitting any object not yet
    * fitted, with each point's owning object set so it leads back to its object.
    */
   public static DList gatherBOsPerimeterPoints(DList bo_list)
   {
      DList result_list = new DList();
      Path perimeter_approx;

      for (Enumeration iterator = bo_list.elements(); iterator.hasMoreElements();)
      {
         BitmapObject bo = (BitmapObject) (iterator.nextElement());

         perimeter_approx = bo.getPerimeterApproximation();
         DList polygon_point_list = getPathPoints(perimeter_approx, bo);
         Util.nappend(result_list, polygon_point_list);
      }
      return result_list;
   }

   /**
    * The list is new, but its points are the path's own instances and setting the owner changes
    * them in place; a point shared by two paths ends up owned by whichever call ran last.
    */
   public static DList getPathPoints(Path path, Object object)
   {
      Point point;
      DList new_point_list = new DList();

      for (Enumeration iterator = path.elements(); iterator.hasMoreElements();)
      {
         point = (Point) (iterator.nextElement());
         point.setOwningObject(object);
         new_point_list.add(point);
      }
      return new_point_list;
   }

   /**
    * One fresh point per object at its location, with its owner set, in list order.
    */
   public static DList gatherBOsLocPoints(DList bo_list)
   {
      DList result_list = new DList();
      for (Enumeration iterator = bo_list.elements(); iterator.hasMoreElements();)
      {
         BitmapObject bo = (BitmapObject) (iterator.nextElement());
         Point point = new Point(bo.getXLoc(), bo.getYLoc());
         point.setOwningObject(bo);
         result_list.add(point);
      }
      return result_list;
   }

   /**
    * Cache of the four bbox edge midpoints, filled on first use by getMidpointLocPoints;
    * syncBBoxAndLoc does not touch it, so call stuffMidpointLocPoints again after a transform.
    */
   public Point[] m_midpoint_loc_points = null;
   double m_score;
   int m_support_size;
   DList m_supported_hypotheses;
   DList m_supported_accepteds;

   // builds a list of the edge midpoints of the BitmapObject's bounding box
   // side effect is to stuff local array m_midpoint_loc_points[] 
   public DList getMidpointLocPoints()
   {
      // The returned list is new but holds the cached Point objects, in the order top, left,
      // right, bottom.
      DList list = new DList();
      if (m_midpoint_loc_points == null)
      {
         stuffMidpointLocPoints();
      }
      
      list.add(m_midpoint_loc_points[0]);
      list.add(m_midpoint_loc_points[1]);
      list.add(m_midpoint_loc_points[2]);
      list.add(m_midpoint_loc_points[3]);

      return list;
   }

   /**
    * Example: bbox (0,0)-(10,20) gives (5,0.01), (0.01,10), (9.99,10) and (5,19.99). An existing
    * array is reused with new Point objects in its slots, so points handed out earlier keep their
    * old coordinates.
    */
   public void stuffMidpointLocPoints()
   {
      Point point;
      BoundingBox bbox = getBoundingBox();
      float mid_x = (bbox.getUL_X() + bbox.getLR_X()) / 2.0f;
      float mid_y = (bbox.getUL_Y() + bbox.getLR_Y()) / 2.0f;

      if (m_midpoint_loc_points == null)
      {
         m_midpoint_loc_points = new Point[4];
      }
      
      // points are offset slightly inward from the bounding box edges
      point = new Point(mid_x, bbox.getUL_Y() + 0.01f);
      point.setOwningObject(this);
      m_midpoint_loc_points[0] = point;

      point = new Point(bbox.getUL_X() + 0.01f, mid_y);
      point.setOwningObject(this);
      m_midpoint_loc_points[1] = point;

      point = new Point(bbox.getLR_X() - 0.01f, mid_y);
      point.setOwningObject(this);
      m_midpoint_loc_points[2] = point;

      point = new Point(mid_x, bbox.getLR_Y() - 0.01f);
      point.setOwningObject(this);
      m_midpoint_loc_points[3] = point;
   }
   
   /**
    * Four points per object, object after object; the result is reassigned from nappend's return
    * value.
    */
   public static DList gatherBOsBBoxMidpointLocPoints(DList bo_list)
   {
      DList result_list = new DList();
      for (Enumeration iterator = bo_list.elements(); iterator.hasMoreElements();)
      {
         BitmapObject bo = (BitmapObject) (iterator.nextElement());
         DList this_bo_midpoints = bo.getMidpointLocPoints();
         result_list = Util.nappend(result_list, this_bo_midpoints);
      }
      return result_list;
   }

   /**
    * Traces the outer contour, approximates it with split-and-merge at tolerance 1.5, then builds
    * the hull and fills gaps to a 5.0 point distance. The pose is refitted only when update_pose
    * is true; getPerimeterApproximation passes false, so lazy fitting never changes the pose.
    */
   public void fitPerimeterApproximation(boolean update_pose)
   {
      m_outer_curve_array = m_bitmap.traceOuterContour();
      m_perimeter_approximation = new Polygon(m_outer_curve_array.splitAndMergeApproximate(1.5f));
      // With fewer than 5 vertices, the approximation is kept as traced, without gap filling, and
      // the hull and pose are left untouched.
      if (m_perimeter_approximation.size() < 5)
      {
         m_perimeter_approximation.setPointsOwningObject(this);
         return;
      }
      m_perimeter_approximation.setPointsOwningObject(this);

      // The hull comes from the raw approximation, before gap filling replaces it.
      m_convex_hull = m_perimeter_approximation.figureCCWPathConvexHull();
      m_convex_hull.setPointsOwningObject(this);

      m_perimeter_approximation = (Polygon) (m_perimeter_approximation.fillGapsToEnsureMinPointDistance(5.0f));
      if (update_pose)
      {
         m_pose = m_perimeter_approximation.fitPose();
      }
   }

   public BoundingBox getBoundingBox()
   {
      return m_bbox;
   }

   public Bitmap getBitmap()
   {
      return m_bitmap;
   }

   /**
    * syncBBoxAndLoc writes into m_pose, so a pose must already exist; only its centre follows the
    * new bitmap, while the old orientation, length and aspect are kept.
    */
   public void setBitmap(Bitmap bm)
   {
      m_bitmap = bm;
      syncBBoxAndLoc();
   }

   public void describe()
   {
      DebugOutput.println(toString() + "(" + m_pose.getXf() + " ," + m_pose.getYf() + ")" + " l:" + m_pose.getLength()
            + " w: " + m_pose.getWidth());
   }

   public CurveArray getOuterContourCurveArray()
   {
      return m_outer_curve_array;
   }

   /**
    * The approximation is fitted lazily; for small shapes it has fewer than 5 vertices, see
    * fitPerimeterApproximation.
    */
   public Polygon getPerimeterApproximation()
   {
      if (m_perimeter_approximation == null)
      {
         fitPerimeterApproximation(false);
      }
      return m_perimeter_approximation;
   }

   public CurvilinearObject getCurvilinearObjectCounterpart()
   {
      return m_crvo_counterpart;
   }

   public void setCurvilinearObjectCounterpart(CurvilinearObject crvo)
   {
      m_crvo_counterpart = crvo;
   }


   /**
    * Takes the first relation of that type from the ordered set and returns its target; returns
    * null when there are no relations of that type.
    */
   public LSegmentToken getLSegmentTokenCounterpart()
   {
      OrderedSet relations;
      LSegmentTokenCounterpartRelation lstcr;

      relations = getRelationsOfType("LSegmentTokenCounterpartRelation");
      if (relations == null)
         return null;

      lstcr = (LSegmentTokenCounterpartRelation)relations.elements().nextElement();
      if (lstcr == null)
         return null;
      return (LSegmentToken)(lstcr.getRelatedToObject());
   }

   /**
    * Distance to the bounding box, not to the foreground pixels or the perimeter.
    */
   public float distanceTo(float i_x, float i_y)
   {
      return (m_bbox.distanceTo(i_x, i_y));
   }

   /**
    * Defaults are polygon fitting on and min size 1, which rejects only bitmaps whose width and
    * height extents are both 0.
    */
   public static DList convertBitmapsToBitmapObjects(DList bitmap_list)
   {
      return (convertBitmapsToBitmapObjects(bitmap_list, true, 1));
   }

   public static ArrayList<BitmapObject> convertBitmapsToBitmapObjects(Iterable<Bitmap> bitmap_list)
   {
      return (convertBitmapsToBitmapObjects(bitmap_list, true, 1));
   }

   public static DList convertBitmapsToBitmapObjects(DList bitmap_list, boolean fit_polygonal_approximation_p)
   {
      return (convertBitmapsToBitmapObjects(bitmap_list, fit_polygonal_approximation_p, 1));
   }

   /**
    * A bitmap is dropped only when both extents fall below the threshold, so with threshold 5 a
    * 2×40 strip is kept and a 3×4 speck is dropped. Kept bitmaps go through the fitting
    * constructor, and the input list is left as it is.
    */
   public static DList convertBitmapsToBitmapObjects(DList bitmap_list, boolean fit_polygonal_approximation_p,
         int min_size_threshold)
   {
      Bitmap bitmap;
      BitmapObject bo;
      int reject_count = 0;
      Enumeration iterator = bitmap_list.elements();
      DList bo_list = new DList();
      while (iterator.hasMoreElements())
      {
         bitmap = (Bitmap) (iterator.nextElement());
         if ((bitmap.getBoundingBoxLowerRightX() - bitmap.getBoundingBoxUpperLeftX()) < min_size_threshold
               && (bitmap.getBoundingBoxLowerRightY() - bitmap.getBoundingBoxUpperLeftY()) < min_size_threshold)
         {
            ++reject_count;
            continue;
         }
         bo = new BitmapObject(bitmap, fit_polygonal_approximation_p);
         bo_list.add(bo);
      }

      if (reject_count > 0)
      {
         DebugOutput.println("rejected " + reject_count + " too small bitmaps.");
      }
      return bo_list;
   }

   public static ArrayList<BitmapObject> convertBitmapsToBitmapObjects(Iterable<Bitmap> bitmap_list,
         boolean fit_polygonal_approximation_p)
   {
      return (convertBitmapsToBitmapObjects(bitmap_list, fit_polygonal_approximation_p, 1));
   }

   /**
    * Same rule as the DList variant with these arguments, for any Iterable, returning an
    * ArrayList.
    */
   public static ArrayList<BitmapObject> convertBitmapsToBitmapObjects(Iterable<Bitmap> bitmap_list,
         boolean fit_polygonal_approximation_p, int min_size_threshold)
   {
      Bitmap bitmap;
      BitmapObject bo;
      int reject_count = 0;
      Iterator<Bitmap> iterator = bitmap_list.iterator();
      ArrayList<BitmapObject> bo_list = new ArrayList<BitmapObject>();
      while (iterator.hasNext())
      {
         bitmap = iterator.next();
         if ((bitmap.getBoundingBoxLowerRightX() - bitmap.getBoundingBoxUpperLeftX()) < min_size_threshold
               && (bitmap.getBoundingBoxLowerRightY() - bitmap.getBoundingBoxUpperLeftY()) < min_size_threshold)
         {
            ++reject_count;
            continue;
         }
         bo = new BitmapObject(bitmap, fit_polygonal_approximation_p);
         bo_list.add(bo);
      }

      if (reject_count > 0)
      {
         DebugOutput.println("rejected " + reject_count + " too small bitmaps.");
      }
      return bo_list;
   }

   /**
    * Also drops bitmaps whose width and height both reach max_size_threshold; with min 2 and max
    * 100, a 150×50 bitmap is kept and a 120×110 one dropped. Both kinds of rejection go into the
    * one logged count.
    */
   public static DList convertBitmapsToBitmapObjects(DList bitmap_list, boolean fit_polygonal_approximation_p,
         int min_size_threshold, int max_size_threshold)
   {
      Bitmap bitmap;
      BitmapObject bo;
      int reject_count = 0;
      Enumeration iterator = bitmap_list.elements();
      DList bo_list = new DList();
      while (iterator.hasMoreElements())
      {
         bitmap = (Bitmap) (iterator.nextElement());
         if (((bitmap.getBoundingBoxLowerRightX() - bitmap.getBoundingBoxUpperLeftX()) < min_size_threshold && (bitmap
               .getBoundingBoxLowerRightY()
               - bitmap.getBoundingBoxUpperLeftY()) < min_size_threshold)
               || ((bitmap.getBoundingBoxLowerRightX() - bitmap.getBoundingBoxUpperLeftX()) >= max_size_threshold && (bitmap
                     .getBoundingBoxLowerRightY()
                     - bitmap.getBoundingBoxUpperLeftY()) >= max_size_threshold))
         {
            ++reject_count;
            continue;
         }
         bo = new BitmapObject(bitmap, fit_polygonal_approximation_p);
         bo_list.add(bo);
      }

      if (reject_count > 0)
      {
         DebugOutput.println("rejected " + reject_count + " too small bitmaps.");
      }
      return bo_list;
   }

   /**
    * Here every bound applies per dimension and all must hold: width within [min_width, max_width]
    * and height within [min_height, max_height], inclusive. Rejected bitmaps are neither counted
    * nor logged.
    */
   public static DList convertBitmapsToBitmapObjects(DList bitmap_list, boolean fit_polygonal_approximation_p,
         int min_width_threhold, int min_height_threshold, int max_width_threshold, int max_height_threshold)
   {
      Bitmap bitmap;
      BitmapObject bo;
      Enumeration iterator = bitmap_list.elements();
      DList bo_list = new DList();
      while (iterator.hasMoreElements())
      {
         bitmap = (Bitmap) (iterator.nextElement());
         if ((bitmap.getBoundingBoxLowerRightX() - bitmap.getBoundingBoxUpperLeftX()) >= min_width_threhold
               && (bitmap.getBoundingBoxLowerRightY() - bitmap.getBoundingBoxUpperLeftY()) >= min_height_threshold
               && (bitmap.getBoundingBoxLowerRightX() - bitmap.getBoundingBoxUpperLeftX()) <= max_width_threshold
               && (bitmap.getBoundingBoxLowerRightY() - bitmap.getBoundingBoxUpperLeftY()) <= max_height_threshold)
         {
            bo = new BitmapObject(bitmap, fit_polygonal_approximation_p);
            bo_list.add(bo);
         }
      }
      return bo_list;
   }

   /**
    * Returns the bitmaps themselves, in list order.
    */
   public static DList collectBitmapsFromBitmapObjects(DList bo_list)
   {
      Bitmap bitmap;
      BitmapObject bo;
      Enumeration iterator = bo_list.elements();
      DList bitmap_list = new DList();
      while (iterator.hasMoreElements())
      {
         bo = (BitmapObject) (iterator.nextElement());
         bitmap = bo.getBitmap();
         bitmap_list.add(bitmap);
      }
      return bitmap_list;
   }

   /**
    * Keeps objects whose bbox width and height are both at least min_bbox_dim, the stricter of the
    * two rules, since the converters keep a bitmap when one side alone is large enough.
    */
   public static DList filterDinkyBOs(DList bo_list, int min_bbox_dim)
   {
      DList ok_bo_list = new DList();
      for (Enumeration iterator = bo_list.elements(); iterator.hasMoreElements();)
      {
         BitmapObject bo = (BitmapObject) (iterator.nextElement());
         if ((bo.getBoundingBox().getHeight() >= min_bbox_dim) && (bo.getBoundingBox().getWidth() >= min_bbox_dim))
         {
            ok_bo_list.add(bo);
         }
      }
      return ok_bo_list;
   }

   /**
    * Drops objects whose bbox width or height reaches the mean plus three population standard
    * deviations, computed in one pass from sums and sums of squares. Example widths 10, 10, 10,
    * 50: sum 80, sum of squares 2800, n 4, variance (4·2800 − 6400)/16 = 300, stddev ≈ 17.3,
    * threshold ≈ 72, so all four pass on width. If every width is equal, stddev is 0, the
    * threshold equals that width, and the strict comparison drops every object.
    */
   public static DList filterOutlierSizeBitmapObjects(DList bo_list)
   {
      float width_sum = 0.0f;
      float height_sum = 0.0f;
      float width_squared_sum = 0.0f;
      float height_squared_sum = 0.0f;

      float width_threshold;
      float height_threshold;
      BitmapObject bo;
      DList ok_bo_list = new DList();
      for (Enumeration iterator = bo_list.elements(); iterator.hasMoreElements();)
      {
         bo = (BitmapObject) (iterator.nextElement());
         width_sum += bo.getBoundingBox().getWidth();
         height_sum += bo.getBoundingBox().getHeight();
         width_squared_sum += (bo.getBoundingBox().getWidth() * bo.getBoundingBox().getWidth());
         height_squared_sum += (bo.getBoundingBox().getHeight() * bo.getBoundingBox().getHeight());
      }

      float n = bo_list.size();

      float width_mean = width_sum / n;
      // Population variance (nΣx² − (Σx)²)/n², equal to the mean of squares minus the squared
      // mean.
      float width_var = ((n * width_squared_sum) - (width_sum * width_sum)) / (n * n);
      float width_stddev = Fmath.sqrt(width_var);

      float height_mean = height_sum / n;
      float height_var = ((n * height_squared_sum) - (height_sum * height_sum)) / (n * n);
      float height_stddev = Fmath.sqrt(height_var);

      width_threshold = width_mean + (3.0f * width_stddev);
      height_threshold = height_mean + (3.0f * height_stddev);

      DebugOutput.println("width_sum: " + width_sum + " width_threshold: " + width_threshold);
      DebugOutput.println("height_sum: " + height_sum + " height_threshold: " + height_threshold);

      
      for (Enumeration iterator = bo_list.elements(); iterator.hasMoreElements();)
      {
         bo = (BitmapObject) (iterator.nextElement());
         if ((bo.getBoundingBox().getWidth() < width_threshold)
               && (bo.getBoundingBox().getHeight() < height_threshold))
         {
            ok_bo_list.add(bo);
         }
      }
      DebugOutput.println("filtered " + (bo_list.size() - ok_bo_list.size()) + " outlier size bitmap objects");
      return ok_bo_list;
   }

   /**
    * Null input yields null rather than an empty list. Each component from
    * connectedFiguresMaskReturnBitmaps(2) is made background-transparent if it is not already,
    * then wrapped by the bitmap-only constructor, so no polygon is fitted.
    */
   public static DList breakBackgroundBitmapIntoBitmapObjects(Bitmap background_bitmap)
   {
      DList bo_list = new DList();
      if (background_bitmap == null)
      {
         return null;
      }

      DList connected_component_bitmaps = background_bitmap.connectedFiguresMaskReturnBitmaps(2);
      
      for (Enumeration iterator = connected_component_bitmaps.elements(); iterator.hasMoreElements();)
      {
         Bitmap bitmap = (Bitmap) (iterator.nextElement());
         if (bitmap.m_b_backgroundTransparent == false)
         {
            bitmap.makeBackgroundTransparent();
         }
         BitmapObject bo = new BitmapObject(bitmap);
         bo_list.add(bo);
      }
      return (bo_list);
   }
   
   /**
    * Same split as above, but each object goes through the fitting constructor, which fits a
    * polygon when fit_polygonal_approximation_p is true.
    */
   public static DList breakBackgroundBitmapIntoBitmapObjects(Bitmap background_bitmap,
         boolean fit_polygonal_approximation_p)
   {
      DList bo_list = new DList();
      if (background_bitmap == null)
      {
         return null;
      }

      DebugOutput.println("getting individual Bitmaps...");
      DList cc_bitmaps = background_bitmap.connectedFiguresMaskReturnBitmaps(2);
      
      for (Enumeration iterator = cc_bitmaps.elements(); iterator.hasMoreElements();)
      {
         Bitmap cc_bitmap = (Bitmap) (iterator.nextElement());
         if (cc_bitmap.m_b_backgroundTransparent == false)
         {
            cc_bitmap.makeBackgroundTransparent();
         }
         BitmapObject bo = new BitmapObject(cc_bitmap, fit_polygonal_approximation_p);
         bo_list.add(bo);
      }

      return (bo_list);
   }


   /**
    * Uses the contours-only readout of ConnectedFigure2; each figure is also handed to the
    * object's superclass.
    */
   public static DList gatherConnectedComponentBitmapObjectsSimple(Bitmap bitmap, int connectivity)
   {
      DList bo_list = new DList();

      DList cf2_list = ConnectedFigure2.readoutFiguresContoursOnlyAsDList(bitmap, connectivity);
      for (Enumeration iterator = cf2_list.elements(); iterator.hasMoreElements();)
      {
         ConnectedFigure2 cf2 = (ConnectedFigure2) (iterator.nextElement());
         BitmapObject bo = new BitmapObject(cf2.getBitmap(), cf2);
         bo_list.add(bo);
      }
      return (bo_list);
   }



   /**
    * Uses ConnectedFigure2.m_default_connectivity.
    */
   public static DList gatherConnectedComponentBitmapObjects(Bitmap bitmap)
   {
      return (gatherConnectedComponentBitmapObjects(bitmap, ConnectedFigure2.m_default_connectivity));
   }

   public static DList gatherConnectedComponentBitmapObjects(Bitmap bitmap, int connectivity)
   {
      DList bo_list = new DList();
      ConnectedFigure2 cf2;

      DList cf2_list = ConnectedFigure2.readoutFiguresAsDList(bitmap, connectivity);
      for (Enumeration iterator = cf2_list.elements(); iterator.hasMoreElements();)
      {
         cf2 = (ConnectedFigure2) (iterator.nextElement());
         BitmapObject bo = new BitmapObject(cf2.getBitmap(), cf2);
         bo_list.add(bo);
      }
      return (bo_list);
   }

   /**
    * Wraps figures already read out; every entry must be a ConnectedFigure2 for the cast to
    * succeed.
    */
   public static DList cf2sToBOs(DList cf2_list)
   {
      DList bo_list = new DList();
      for (Enumeration iterator = cf2_list.elements(); iterator.hasMoreElements();)
      {
         ConnectedFigure2 cf2 = (ConnectedFigure2) (iterator.nextElement());
         BitmapObject bo = new BitmapObject(cf2.getBitmap(), cf2);
         bo_list.add(bo);
      }
      return (bo_list);
   }

   /**
    * Fixed leaf values, score 1e7 and support size 1, whatever the bitmap holds.
    */
   public double getScore()
   {
      return (1.0e7);
   }

   public int getSupportSize()
   {
      return (1);
   }

   /**
    * A leaf has no sorted atoms, element enumeration or support array; callers get null for each.
    */
   public DList getSortedSupportAtoms()
   {
      return (null);
   }

   public java.util.Enumeration elements()
   {
      return (null);
   }

   /**
    * m_supported_hypotheses stays null until clearSupportedHypotheses assigns a list, so the add
    * and remove methods need that call first.
    */
   public DList getSupportedHypotheses()
   {
      return (m_supported_hypotheses);
   }

   public DList getSupportedAccepteds()
   {
      return (m_supported_accepteds);
   }

   public void addSupportedHypothesis(ILatticeCluster ic)
   {
      m_supported_hypotheses.add(ic);
   }

   public void removeSupportedHypothesis(ILatticeCluster ic)
   {
      m_supported_hypotheses.remove(ic);
   }
   
   /**
    * Moves a cluster from hypotheses to accepteds; m_supported_accepteds is dereferenced here, so
    * it must hold a list before promotion.
    */
   public void promoteSupported(ILatticeCluster ic)
   {
      m_supported_hypotheses.remove(ic);
      m_supported_accepteds.add(ic);
   }

   public boolean[] getSupportArray()
   {
      return (null);
   }

   public boolean subsumedBy(ILatticeCluster ic)
   {
      return (false);
   }

   /**
    * Uses the pose centre and a fixed 4.0 radius; unShow passes the same values, so the pose
    * centre must stay put between show and unShow for the two to match.
    */
   public java.lang.Object show(long perspective, long mode)
   {
      s.viewCircle(m_pose.getXf(), m_pose.getYf(), 4.0f, mode);
      return (this);
   }

   public java.lang.Object unShow(long perspective)
   {
      s.unViewCircle(m_pose.getXf(), m_pose.getYf(), 4.0f);
      return (this);
   }

   
// ---------- ICluster interface -------------
   
   ISimpleCluster m_parent_cluster = null;
   public static final float INTERNAL_EDGE_LENGTH_SUM_SPINE_LENGTH_SUM_RATIO_THRESHOLD = 0.2f;
   public static final float ASPECT_RATIO_THRESHOLD_FOR_INTERNAL_LINKS_SUFFICIENT = 0.5f;

   public ISimpleCluster getParent()
   {
      return m_parent_cluster;
   }

   public void setParent(ISimpleCluster parent_cluster)
   {
      m_parent_cluster = parent_cluster;
   }


   public ISimpleCluster getChild1()
   {
      return null;
   }

   public ISimpleCluster getChild2()
   {
      return null;
   }

   public boolean leafLevel_p()
   {
      return true;
   }

   public void setTopLevelSupportedCluster(ISimpleCluster isc)
   {
      m_top_level_supported_cluster = isc;
   }

   public ISimpleCluster getTopLevelSupportedCluster()
   {
      return m_top_level_supported_cluster;
   }

   /**
    * Fixed stability of 1e6 for a leaf.
    */
   public float getNodeStability()
   {
      return 1.0e6f;
   }
   
   /**
    * Assigns a fresh empty list and returns it, discarding earlier hypotheses.
    */
   public DList clearSupportedHypotheses()
   {
      return m_supported_hypotheses = new DList();
   }


   public void addSupportedHypothesis(ISimpleCluster ic)
   {
      m_supported_hypotheses.add(ic);
   }
   

   public void removeSupportedHypothesis(ISimpleCluster ic)
   {
      m_supported_hypotheses.remove(ic);
   }
   

   public float[] getCompleteVRSSNDistHistogram()
   {
      return m_complete_vrs_sndist_histogram;
   }

   public float[] getNormalizedCompleteVRSSNDistHistogram()
   {
      return m_normalized_complete_vrs_sndist_histogram;
   }

   /**
    * Concatenates the inherited internal and external Voronoi ridge segment lists, compiles their
    * source-neighbour distance histogram, and stores a sum-to-one copy in a new 50-entry array. It
    * logs and returns with nothing changed when either list is null or both are empty.
    */
   public void figureCompleteVRSSNDistanceHistogram()
   {
      VoronoiRidgeSegment shortest_vrs = null;
      float min_dist = 10000000.0f;

      DList complete_vrs_list = Util.append(m_internal_vrs_list, m_external_vrs_list);
      
      if ((m_internal_vrs_list == null) || (m_external_vrs_list == null))
      {
         DebugOutput.println("cannot setupInternalVRSSNDistHistogram for " + toString()
               + " until voronoi links have been established");
         return;
      }

      if ((m_internal_vrs_list.size() == 0) && (m_external_vrs_list.size() == 0))
      {
         DebugOutput.println("trying to setupInternalVRSSNDistHistogram for " + toString()
               + " but there are no voronoi links ");
         return;
      }
      
      m_complete_vrs_sndist_histogram = VoronoiRidgeSegment.compileVRSSNDistanceHistogram(complete_vrs_list);
      
      m_normalized_complete_vrs_sndist_histogram = new float[50];
      
      ArrayUtils.normalizeArraySumToOne(m_complete_vrs_sndist_histogram, m_normalized_complete_vrs_sndist_histogram);
   }
   

// ICutCopy

   public DList cut(Path cutPath)
   {
      // Returns null when the bitmap cut does. A single piece that is m_bitmap itself means no
      // topology change, and this object is returned; otherwise each piece becomes a new
      // axis-aligned object without this object's relations.
      DList bitmap_list = m_bitmap.cut(cutPath);
      if (bitmap_list == null)
         return null;
      
      DList bo_list = new DList();
      // if there is no topological change.
      if ((bitmap_list.size() == 1) && (bitmap_list.at(0) == m_bitmap)) {
         bo_list.add(this);
      } else {
         for (Enumeration iterator = bitmap_list.elements(); iterator.hasMoreElements();)
         {
            bo_list.add(new BitmapObject((Bitmap)(iterator.nextElement())));
         }
      }
      return bo_list; 
   }
   
   
   public DList cut(Bitmap bm_cutMask)
   {
      DList bitmap_list = m_bitmap.cut(bm_cutMask);
      // The resync runs before the null check, so bbox and pose centre follow m_bitmap even when
      // no piece list comes back.
      syncBBoxAndLoc();
      if (bitmap_list == null)
         return null;
      
      DList bo_list = new DList();
      // if there is no topological change.
      if ((bitmap_list.size() == 1) && (bitmap_list.at(0) == m_bitmap)) {
         bo_list.add(this);
      } else {
         for (Enumeration iterator = bitmap_list.elements(); iterator.hasMoreElements();)
         {
            bo_list.add(new BitmapObject((Bitmap)(iterator.nextElement())));
         }
      }
      return bo_list; 
   }

   
   /**
    * Same flow as cut(Bitmap), with the path cut carried out against the given component.
    */
   public DList cut(Path cutPath, Component comp)
   {
      DList bitmap_list = m_bitmap.cut(cutPath, comp);
      syncBBoxAndLoc();
      if (bitmap_list == null)
         return null;
      
      DList bo_list = new DList();
      // if there is no topological change.
      if ((bitmap_list.size() == 1) && (bitmap_list.at(0) == m_bitmap)) {
         bo_list.add(this);
      } else {
         for (Enumeration iterator = bitmap_list.elements(); iterator.hasMoreElements();)
         {
            bo_list.add(new BitmapObject((Bitmap)(iterator.nextElement())));
         }
      }
      return bo_list; 
   }
   

   /**
    * Copying never reuses this object: every piece, even a single one, becomes a new object.
    */
   public DList copy(Path copyPath)
   {
      DList bitmap_list = m_bitmap.copy(copyPath);
      if (bitmap_list == null)
         return null;
      
      DList bo_list = new DList();
      for (Enumeration iterator = bitmap_list.elements(); iterator.hasMoreElements();)
      {
         bo_list.add(new BitmapObject((Bitmap)(iterator.nextElement())));
      }
      return bo_list;
   }
   
   
   public DList copy(Bitmap bm_copyMask)
   {
      DList bitmap_list = m_bitmap.copy(bm_copyMask);
      if (bitmap_list == null)
         return null;
      
      DList bo_list = new DList();
      for (Enumeration iterator = bitmap_list.elements(); iterator.hasMoreElements();)
      {
         bo_list.add(new BitmapObject((Bitmap)(iterator.nextElement())));
      }
      return bo_list;
   }


   public DList copy(Path copyPath, Component comp)
   {
      DList bitmap_list = m_bitmap.copy(copyPath, comp);
      if (bitmap_list == null)
         return null;
      
      DList bo_list = new DList();
      for (Enumeration iterator = bitmap_list.elements(); iterator.hasMoreElements();)
      {
         bo_list.add(new BitmapObject((Bitmap)(iterator.nextElement())));
      }
      return bo_list;
   }

   
   /**
    * Replaces this object's bitmap with the union of the others' bitmaps and its own, which is
    * added last; the other objects keep their bitmaps. Only bbox and pose centre are refreshed;
    * the perimeter approximation, hull and midpoint cache are not refitted.
    */
   public void unionWithOtherBitmapObjects(DList bo_list)
   {
      BitmapObject bo;
      Bitmap bitmap;
      DList bitmap_list = new DList();

      for (Enumeration iterator = bo_list.elements(); iterator.hasMoreElements();)
      {
         bo = (BitmapObject) (iterator.nextElement());
         bitmap = bo.getBitmap();
         bitmap_list.add(bitmap);
      }
      bitmap_list.add(m_bitmap);

      m_bitmap = Bitmap.union(bitmap_list);
         
      DebugOutput.println("union for " + toString() + " resulted in Bitmap " + m_bitmap.toString()
            + " transparent_p: " + m_bitmap.isBackgroundTransparent());

      syncBBoxAndLoc();
   }
   
   /**
    * Convex hull over all perimeter approximation vertices of the objects, fitting any unfitted
    * object first.
    */
   public static Polygon convexHullOfBOsOld(DList bitmap_object_list)
   {
      BitmapObject bo;
      Polygon convex_hull;
      DList total_point_list = new DList();
      DList this_point_list;
      Enumeration bo_iterator;

      for (bo_iterator = bitmap_object_list.elements(); bo_iterator.hasMoreElements();)
      {
         bo = (BitmapObject) (bo_iterator.nextElement());
         this_point_list = bo.getPerimeterApproximation().getPoints();

         Util.nappend(total_point_list, this_point_list);
      }

      convex_hull = Geometry.figureConvexHullOfPoints(total_point_list);

      return convex_hull;
   }

   /**
    * Same steps as convexHullOfBOsOld: gathers every object's approximation vertices and takes
    * their hull.
    */
   public static Polygon convexHullOfBOs(DList bitmap_object_list)
   {
      BitmapObject bo;
      Polygon convex_hull;
      DList total_point_list = new DList();
      DList this_point_list;
      Enumeration bo_iterator;

      for (bo_iterator = bitmap_object_list.elements(); bo_iterator.hasMoreElements();)
      {
         bo = (BitmapObject) (bo_iterator.nextElement());
         this_point_list = bo.getPerimeterApproximation().getPoints();
         Util.nappend(total_point_list, this_point_list);
      }

      convex_hull = Geometry.figureConvexHullOfPoints(total_point_list);

      return convex_hull;
   }

   /**
    * Bitmap-level union of all the objects' bitmaps; the objects themselves are not changed.
    */
   public static Bitmap unionBOsIntoContainingBitmap(DList bitmap_object_list)
   {
      BitmapObject bo;
      Bitmap bitmap;
      Bitmap union_bitmap;
      DList bitmap_list = new DList();
      Enumeration bo_iterator; 

      for (bo_iterator = bitmap_object_list.elements(); bo_iterator.hasMoreElements();)
      {
         bo = (BitmapObject) (bo_iterator.nextElement());
         bitmap = bo.getBitmap();
         bitmap_list.add(bitmap);
      }

      union_bitmap = Bitmap.union(bitmap_list);

      return union_bitmap;
   }

   public static BitmapObject unionBOsIntoContainingBO(Iterable<BitmapObject> boCollection)
   {
      DList boList = Util.toDList(boCollection);
      Bitmap unionBitmap = unionBOsIntoContainingBitmap(boList);
      return new BitmapObject(unionBitmap);
   }

   public static BitmapObject unionBOsIntoContainingBO(BitmapObject... bitmapObjects)
   {
      // A single argument is returned as it is, not as a new union, so the caller then holds that
      // same instance.
      if (bitmapObjects.length == 1)
         return bitmapObjects[0];
      
      return unionBOsIntoContainingBO(Arrays.asList(bitmapObjects));
   }

   
   /**
    * Brute-force minimum over every pair of perimeter-approximation vertices, comparing squared
    * distances and taking one square root at the end; being vertex-to-vertex, it can exceed the
    * true gap between edges. Example: closest vertices (0,0) and (3,4) give 25, returned as 5.
    * Both approximations are fitted lazily when needed.
    */
   public static float twoBOsDistance(BitmapObject bo1, BitmapObject bo2, boolean tell)
   {
      float this_dist;
      Point best_p1 = null;
      Point best_p2 = null;
      float min_dist = 10000000.0f;

      Enumeration iterator1, iterator2;
      Point p1, p2;

      iterator1 = bo1.getPerimeterApproximation().elements();
      while (iterator1.hasMoreElements())
      {
         p1 = (Point) (iterator1.nextElement());
         iterator2 = bo2.getPerimeterApproximation().elements();
         while (iterator2.hasMoreElements())
         {
            p2 = (Point) (iterator2.nextElement());
            this_dist = ((p1.getXf() - p2.getXf()) * (p1.getXf() - p2.getXf()))
                  + ((p1.getYf() - p2.getYf()) * (p1.getYf() - p2.getYf()));
            if (tell) // only track the closest points when they are to be displayed
            {
               if (this_dist < min_dist)
               {
                  best_p1 = p1;
                  best_p2 = p2;
               }
            }
            min_dist = Fmath.min(min_dist, this_dist);
         }
      }
      if (tell)
      {
         s.viewLineSegment(best_p1, best_p2, s.green);
      }
      return Fmath.sqrt(min_dist);
   }

   /**
    * Reads the static table, so stuffBitmapObjectDistanceTable must have run on a list holding
    * both objects, and their gindex values must not have changed since.
    */
   public static float twoBOsDistanceCached(BitmapObject bo1, BitmapObject bo2)
   {
      return BitmapObjectDistanceTable[bo1.getGindex()][bo2.getGindex()];
   }

   /**
    * Shared by all instances and replaced wholesale by each stuffBitmapObjectDistanceTable call.
    */
   static float[][] BitmapObjectDistanceTable;

   // calculates and stuffs bo-bo distances into the distance table for fast distance queries.
   public static void stuffBitmapObjectDistanceTable(DList bo_list)
   {
      float dist;
      BitmapObject bo1, bo2;
      Enumeration bo_iterator = bo_list.elements();
      Enumeration bo_iterator2;

      BitmapObjectDistanceTable = new float[bo_list.size()][bo_list.size()];

      // The table is indexed by gindex, so gindexTokens must give these objects indices within
      // 0..n−1.
      RufObject.gindexTokens(bo_list);
      
      while (bo_iterator.hasMoreElements())
      {
         bo1 = (BitmapObject) (bo_iterator.nextElement());
         // Cloning the enumeration after bo1 was taken starts the inner loop at the next element,
         // so each unordered pair is measured once and written to both cells; the diagonal keeps
         // Java's default 0.
         bo_iterator2 = (Enumeration)(((DListIterator)bo_iterator).clone());
         while (bo_iterator2.hasMoreElements())
         {
            bo2 = (BitmapObject) (bo_iterator2.nextElement());
            dist = twoBOsDistance(bo1, bo2, false);
            BitmapObjectDistanceTable[bo1.getGindex()][bo2.getGindex()] = dist;
            BitmapObjectDistanceTable[bo2.getGindex()][bo1.getGindex()] = dist;
         }
      }
   }

   /**
    * Returns the first object in list order whose bitmap box contains the point and whose pixel
    * there counts as foreground. Entries must be IBoundingBox; those that are not BitmapObjects
    * are skipped. A null list gives null.
    */
   public static BitmapObject getBitmapObjectUnderLoc(float image_x, float image_y, DList bo_list)
   {
      float ul_x, ul_y, lr_x, lr_y;
      ul_x = ul_y = lr_x = lr_y = 0.0f;

      if (bo_list == null)
      {
         return null;
      }

      for (Enumeration iterator = bo_list.elements(); iterator.hasMoreElements();)
      {
         IBoundingBox ibb = (IBoundingBox) (iterator.nextElement());
         if (ibb instanceof BitmapObject)
         {
            BitmapObject bo = (BitmapObject) ibb;
            Bitmap bitmap = bo.getBitmap();

            ul_x = bitmap.getBoundingBoxUpperLeftX();
            ul_y = bitmap.getBoundingBoxUpperLeftY();
            lr_x = bitmap.getBoundingBoxLowerRightX();
            lr_y = bitmap.getBoundingBoxLowerRightY();

            // The lower-right corner is reduced by 1 before the containment test, so the point
            // must land on a pixel inside the box. Example: UL (100,50) and query (103.7,52.2)
            // sample pixel (3,2).
            if (Geometry.rectContainsPoint(ul_x, ul_y, (lr_x - 1.0f), (lr_y - 1.0f), image_x, image_y))
            {
               Image jigl_image = bitmap.getJiglImage();

               // Foreground test per image kind as written: colour alpha not 0, binary value not
               // 1, gray alpha not 1; any other image kind never matches.
               if (jigl_image instanceof AlphaColorImage2)
               {
                  if (((AlphaColorImage2) jigl_image).getAlpha((int) (image_x - ul_x), (int) (image_y - ul_y)) != 0)
                  {
                     return bo;
                  }
               }
               else if (jigl_image instanceof BinaryImage)
               {
                  if (((BinaryImage) jigl_image).get((int) (image_x - ul_x), (int) (image_y - ul_y)) != 1)
                  {
                     return bo;
                  }
               }
               else if (jigl_image instanceof AlphaGrayImage)
               {
                  if (((AlphaGrayImage) jigl_image).getAlpha((int) (image_x - ul_x), (int) (image_y - ul_y)) != 1)
                  {
                     return bo;
                  }
               }
            }
         }
      }
      return null;
   }
 

   /**
    * After the inherited links are cleared, the object again counts as its own top-level cluster
    * and its spine length sum restarts at 0.
    */
   public void clearVoronoiRidgeSegmentLinks()
   {
      super.clearVoronoiRidgeSegmentLinks();
      m_top_level_supported_cluster = this;
      m_spine_length_sum = 0.0f;
   }

   public static void consolidateBOsVoronoiRidgeSegmentsIntoBOLinks(DList bo_list)
   {
      for (Enumeration iterator = bo_list.elements(); iterator.hasMoreElements();)
      {
         BitmapObject bo = (BitmapObject) (iterator.nextElement());
         bo.consolidateVoronoiRidgeSegmentsIntoBOLinks();
      }
   }

   /**
    * Static, so turning it on affects every instance; besides logging, it turns on display of
    * projection points and poses and the removal of old links in the link methods.
    */
   public static boolean m_explain_bo_links = false;

   public float m_BOVRS_link_affinity_magnitude;
   public float m_BOVRS_link_affinity_orientation;

   public static void setExplainBOLinks(boolean val)
   {
      m_explain_bo_links = val;
   }

   /**
    * Groups this object's external Voronoi ridge segments by neighbour and adds one averaged link
    * relation per neighbour. The first segment met for a neighbour starts its group; a cloned
    * enumeration then scans only later segments and adds any whose either end is that neighbour.
    * Link distance is the mean segment link length, and orientation the mean of segment
    * orientations aligned to the centre-to-centre direction. Example: lengths 4 and 6 with aligned
    * orientations 0.1 and 0.3 give distance 5 and orientation 0.2. Segment ends must be
    * BitmapObjects for the casts to succeed.
    */
   public void consolidateVoronoiRidgeSegmentsIntoBOLinks()
   {
      BitmapObject partner_bo;
      BitmapObject partner_bo2 = null;
      DList partner_bos_covered_already = new DList();
      float distance_sum = 0.0f;
      float orientation_sum = 0.0f;
      float n = 0.0f;
      VoronoiRidgeSegment vrs;
      VoronoiRidgeSegment vrs2;
      float this_orientation;
      float ref_orientation;
      float link_orientation;
      float link_distance;
      DList vrs_list = new DList();
      Enumeration vrs_iterator;
      Enumeration vrs_iterator2;

      // Earlier links of this type are removed only in explain mode.
      if (m_explain_bo_links)
      {
         removeRelationsOfType("BitmapObjectVoronoiRidgeSegmentLink");
      }

      // collect the voronoi ridge segments which link this bo to each external neighbor bo
      for (vrs_iterator = m_external_vrs_list.elements(); vrs_iterator.hasMoreElements();)
      {
         vrs = (VoronoiRidgeSegment) (vrs_iterator.nextElement());
         if (vrs.m_rco1 == this)
         {
            partner_bo = (BitmapObject) (vrs.m_rco2);
         }
         else
         {
            partner_bo = (BitmapObject) (vrs.m_rco1);
         }

         if (partner_bos_covered_already.contains(partner_bo) == false)
         // we haven't done this combination yet (there can be multiple voronoi links to same bo)
         {
            partner_bos_covered_already.add(partner_bo);
            vrs_list = new DList();

            // add this one
            vrs_list.add(vrs);
            distance_sum = vrs.m_del_link_length;

            // Direction from this centre to the partner's, with the y difference taken as this
            // minus partner, so a partner straight above (smaller y) gives π/2.
            ref_orientation = Fmath.atan2(getYLoc() - partner_bo.getYLoc(), partner_bo.getXLoc() - getXLoc());

            // align segment orientations to the direction from this bo to the partner bo
            orientation_sum = Geometry.jiveOrientation_180(vrs.m_del_link_orientation, ref_orientation);
            if (m_explain_bo_links)
               DebugOutput.println("\n starting to " + partner_bo.toString() + " vrs: " + vrs.toString()
                     + " ref_orientation: " + ref_orientation + " starting_distance: " + distance_sum);
            n = 1.0f;

            vrs_iterator2 = (Enumeration)(((DListIterator) vrs_iterator).clone());

            while (vrs_iterator2.hasMoreElements())
            {
               partner_bo2 = null;
               vrs2 = (VoronoiRidgeSegment) (vrs_iterator2.nextElement());
               if (vrs2.m_rco1 == partner_bo)
               {
                  partner_bo2 = (BitmapObject) (vrs2.m_rco1);
               }
               if (vrs2.m_rco2 == partner_bo)
               {
                  partner_bo2 = (BitmapObject) (vrs2.m_rco2);
               }

               if (partner_bo2 != null)
               {
                  // add to this one
                  distance_sum += vrs2.m_del_link_length;

                  this_orientation = Geometry.jiveOrientation_180(vrs2.m_del_link_orientation, ref_orientation);

                  if (m_explain_bo_links)
                     DebugOutput.println("  next vrs " + vrs2.toString() + " or: " + this_orientation + " distance: "
                           + vrs2.m_del_link_length);

                  orientation_sum += this_orientation;
                  n += 1.0f;
                  vrs_list.add(vrs2);
               }
            }
            link_distance = distance_sum / n;
            link_orientation = Fmath.within_180_Bounds(orientation_sum / n);
            if (m_explain_bo_links)
               DebugOutput.println(" finally, orientation_sum: " + orientation_sum + " link_orientation: "
                     + link_orientation + " distance_sum: " + distance_sum + " link_distance: " + link_distance);

            // The link goes into this object's relations only, whereas the midpoint-sampled
            // variant registers its link with both objects.
            BitmapObjectVoronoiRidgeSegmentLink bovrs_link = new BitmapObjectVoronoiRidgeSegmentLink(this, partner_bo,
                  link_distance, link_orientation, vrs_list);
            addRelation(bovrs_link);
         }
      }
   }

      
   public void printBOVRSLinks()
   {
      BitmapObjectVoronoiRidgeSegmentLink link;

      OrderedSet links = getRelationsOfType("BitmapObjectVoronoiRidgeSegmentLink");

      for (Enumeration iterator = links.elements(); iterator.hasMoreElements();)
      {
         link = (BitmapObjectVoronoiRidgeSegmentLink) (iterator.nextElement());
         link.describe();
      }

   }

   public void describeBOVRS() {
      describeBOVRS("", true);
   }

   /**
    * Logs the chosen headward and tailward partners; with recursive_p true it goes exactly one
    * level deeper, since partners are described with recursive_p false. Logs nothing when neither
    * link is set.
    */
   public void describeBOVRS(String indentation, boolean recursive_p) {
      if ((m_headward_affinity_link != null) && (m_tailward_affinity_link != null)) {
         DebugOutput.println(indentation + toString() + " headward_link: " + m_headward_affinity_link.toString() + " " +
                             m_headward_affinity_link.getLinkedToToken(this).toString() + 
                             "  tailward_link: " + m_tailward_affinity_link.toString() + " " + 
                             m_tailward_affinity_link.getLinkedToToken(this).toString());
         if (recursive_p)
            ((BitmapObject)m_headward_affinity_link.getLinkedToToken(this)).describeBOVRS("    ", false);
         if (recursive_p)
            ((BitmapObject)m_tailward_affinity_link.getLinkedToToken(this)).describeBOVRS("    ", false);
      } else if (m_headward_affinity_link != null) {
         DebugOutput.println(indentation + toString() + " headward_link: " + m_headward_affinity_link.toString() + " " +
               m_headward_affinity_link.getLinkedToToken(this).toString() +
               "  tailward_link: null");
         if (recursive_p)
            ((BitmapObject)m_headward_affinity_link.getLinkedToToken(this)).describeBOVRS("    ", false);
      } else if (m_tailward_affinity_link != null) {
         DebugOutput.println(indentation + toString() + " headward_link: null" +
               " tailward_link: " + m_tailward_affinity_link.toString() + " " +
               m_tailward_affinity_link.getLinkedToToken(this).toString());
         if (recursive_p)
            ((BitmapObject)m_tailward_affinity_link.getLinkedToToken(this)).describeBOVRS("    ", false);
      }
   }

   /**
    * Runs the head/tail choice on each object; consolidation must have built the link relations
    * first, since objects without any are skipped.
    */
   public static void figureBOVRSLinkPropensities(DList bo_list)
   {
      for (Enumeration iterator = bo_list.elements(); iterator.hasMoreElements();)
      {
         BitmapObject bo = (BitmapObject) (iterator.nextElement());
         bo.figureBOVRSLinkAffinityGroupPropensity();
      }
   }
   
   
   // scale factor applied to the link affinity projections
   public static float show_affinity_factor = 500.0f;

   public static void setShowAffinityFactor(float val)
   {
      show_affinity_factor = val;
   }

   // tolerance factor on the pose width when choosing headward and tailward links
   public static final float POSE_WIDTH_FACTOR = 1.25f;
   
   
   /**
    * Capacity of the per-object projection buffers below; figureBOVRSLinkAffinityGroupPropensity
    * doubles it when full, and the larger size stays with the object for later calls.
    */
   public int PROJ_STORAGE_ARRAY_SIZE = 30;
   float[] affinity_proj_x_storage = new float[PROJ_STORAGE_ARRAY_SIZE];
   float[] affinity_proj_y_storage = new float[PROJ_STORAGE_ARRAY_SIZE];
   BitmapObjectVoronoiRidgeSegmentLink[] affinity_link_storage = new BitmapObjectVoronoiRidgeSegmentLink[PROJ_STORAGE_ARRAY_SIZE];

   
   /**
    * Partners chosen by the last propensity run; a run with no links or a non-elongated spread
    * leaves earlier choices in place.
    */
   public BitmapObjectVoronoiRidgeSegmentLink m_headward_affinity_link;
   public BitmapObjectVoronoiRidgeSegmentLink m_tailward_affinity_link;

   static final long serialVersionUID = -5615125040363195465L;


   /**
    * Turns each link into an affinity vector, finds the main axis of those vectors, and takes the
    * links reaching farthest forward and backward along it as headward and tailward candidates.
    * Affinity is 1/(1+d²), so distance 0 gives 1 and distance 3 gives 0.1; the vector has length
    * show_affinity_factor times affinity in the link's orientation. The choice is applied only
    * when the projected spread is more than twice as long as wide, through cases A to D.
    */
   public void figureBOVRSLinkAffinityGroupPropensity()
   {
      BitmapObjectVoronoiRidgeSegmentLink link;
      OrderedSet links = getRelationsOfType("BitmapObjectVoronoiRidgeSegmentLink");
      if (links == null)
      {
         return;
      }

      Enumeration iterator = links.elements(); 

      float affinity_proj_x_sum, affinity_proj_y_sum, xx, xy, yy;
      affinity_proj_x_sum = affinity_proj_y_sum = 0.0f;
      xx = xy = yy = 0.0f;
      
      int proj_storage_i = 0;
      
      float proj_x_min = 9999999.0f;
      float proj_x_max = -9999999.0f;
      float proj_y_min = 9999999.0f;
      float proj_y_max = -9999999.0f;
      
      float most_preferred_headward_proj_x = -9999999.0f;
      float most_preferred_headward_proj_y = 0.0f;
      BitmapObjectVoronoiRidgeSegmentLink most_preferred_headward_link = null;

      float most_preferred_tailward_proj_x = 9999999.0f;
      float most_preferred_tailward_proj_y = 0.0f;
      BitmapObjectVoronoiRidgeSegmentLink most_preferred_tailward_link = null;

      
      
      float affinity;
      float affinity_proj_x, affinity_proj_y;
      Point temp_pt;

      while (iterator.hasMoreElements())
      {
         link = (BitmapObjectVoronoiRidgeSegmentLink) (iterator.nextElement());

         // The value is stored on the link, where the max_affinity step below reads it back.
         affinity = 1.0f / (1.0f + link.getDistance() * link.getDistance());
         link.setLocalizedAffinity(affinity);
         affinity_proj_x = show_affinity_factor * affinity * Fmath.cos(link.getOrientation());
         affinity_proj_y = show_affinity_factor * affinity * Fmath.sin(link.getOrientation());

         // overall tensor
         xx += affinity_proj_x * affinity_proj_x;
         xy += affinity_proj_x * affinity_proj_y;
         yy += affinity_proj_y * affinity_proj_y;

         affinity_proj_x_storage[proj_storage_i] = affinity_proj_x;
         affinity_proj_y_storage[proj_storage_i] = affinity_proj_y;
         affinity_link_storage[proj_storage_i] = link;

         if (m_explain_bo_links)
         {
            DebugOutput.println("to BO: " + link.getLinkedToToken(this).toString() + " distance: " + link.getDistance()
                  + " affinity: " + affinity + " or: " + link.getOrientation() + " proj_x: " + affinity_proj_x
                  + " proj_y: " + affinity_proj_y);
            Point dispt = new Point(getXLoc() + affinity_proj_x, getYLoc() - affinity_proj_y);
            dispt.view(0L, s.cyan);
         }
         proj_storage_i++;

         // The buffers double when full, copying the filled entries, so any number of links fits;
         // storing the 30th link grows the size from 30 to 60.
         if (proj_storage_i >= PROJ_STORAGE_ARRAY_SIZE)
         {
            float[] new_affinity_proj_x_storage = new float[PROJ_STORAGE_ARRAY_SIZE*2];
            float[] new_affinity_proj_y_storage = new float[PROJ_STORAGE_ARRAY_SIZE*2];
            BitmapObjectVoronoiRidgeSegmentLink[] new_affinity_link_storage = 
               new BitmapObjectVoronoiRidgeSegmentLink[PROJ_STORAGE_ARRAY_SIZE*2];
            
            for (int i = 0; i < PROJ_STORAGE_ARRAY_SIZE; i++)
            {
               new_affinity_proj_x_storage[i] = affinity_proj_x_storage[i];
               new_affinity_proj_y_storage[i] = affinity_proj_y_storage[i];
               new_affinity_link_storage[i] = affinity_link_storage[i];
            }
            affinity_proj_x_storage = new_affinity_proj_x_storage;
            affinity_proj_y_storage = new_affinity_proj_y_storage;
            affinity_link_storage = new_affinity_link_storage;
            
            PROJ_STORAGE_ARRAY_SIZE *= 2;
         }
      }
      int nlinks = proj_storage_i;
      // With no links there is no axis to fit, so the head and tail fields keep their earlier
      // values.
      if (nlinks == 0)
      {
         return;
      }
      
      // Main axis orientation of the second-moment tensor; flipping a vector's sign leaves xx, xy
      // and yy unchanged, so links on opposite sides fall on the same axis.
      float pose_or = PointSequenceAuxClass.orFromMainTwoDEigenvectors(xx, xy, yy);
      
      float sin_or = Fmath.sin(pose_or);
      float cos_or = Fmath.cos(pose_or);
      
      temp_pt = new Point();
      Point project_to_pt = new Point(0.0f, 0.0f);
      
      
      for (proj_storage_i = 0; proj_storage_i < nlinks; proj_storage_i++) {
         affinity_proj_x = affinity_proj_x_storage[proj_storage_i];
         affinity_proj_y = affinity_proj_y_storage[proj_storage_i];

         // The y component is negated before projection; temp_pt's x is then used as the position
         // along the axis and its y as the offset across it.
         Geometry.projectPointOntoAxis(0.0f, 0.0f, 
                                       sin_or, cos_or, 
                                       affinity_proj_x, -affinity_proj_y, 
                                       temp_pt);

         proj_x_min = Fmath.min(proj_x_min, temp_pt.getXf());
         proj_x_max = Fmath.max(proj_x_max, temp_pt.getXf());
         proj_y_min = Fmath.min(proj_y_min, temp_pt.getYf());
         proj_y_max = Fmath.max(proj_y_max, temp_pt.getYf());
         
         // The largest along-axis position gives the headward candidate and the smallest the
         // tailward one; with a single link both are the same link.
         if (temp_pt.getXf() > most_preferred_headward_proj_x) {
            most_preferred_headward_proj_x = temp_pt.getXf();
            most_preferred_headward_proj_y = temp_pt.getYf();
            most_preferred_headward_link = affinity_link_storage[proj_storage_i];
         }

         if (temp_pt.getXf() < most_preferred_tailward_proj_x) {
            most_preferred_tailward_proj_x = temp_pt.getXf();
            most_preferred_tailward_proj_y = temp_pt.getYf();
            most_preferred_tailward_link = affinity_link_storage[proj_storage_i];
         }
      }
      
      // At least one link is present here, since the method returns early when there are none, so
      // both chosen links are set.
      float pose_length = proj_x_max - proj_x_min;
      float pose_width = proj_y_max - proj_y_min;
      float max_affinity = Fmath.max(most_preferred_headward_link.getLocalizedAffinity(), 
                                     most_preferred_tailward_link.getLocalizedAffinity()); 
      
      if (m_explain_bo_links) {
         Pose ppose = new Pose(getXLoc(), getYLoc(), pose_or, pose_length, pose_width/pose_length);
         DebugOutput.println("xx: " + xx + " xy: " + xy + " yy: " + yy + 
                             " pose_or: " + pose_or + 
                             " pose_length: " + pose_length + " pose_width: " + pose_width +
                             " aspect_ratio: " + (pose_width / pose_length) +
                             " max_affinity: " + max_affinity + " dor: " + 
                             Fmath.within_180_Bounds(most_preferred_tailward_link.getOrientation() - 
                                                     most_preferred_headward_link.getOrientation() - 3.1415927f));
         ppose.view();
      }

      // Only an elongated spread is acted on. With a single link both extents are 0, 0 > 0 fails,
      // and the fields stay unchanged.
      if (pose_length > (pose_width * 2.0f)) {

         // Thresholds are 1.25 times the spread width. Case A: the headward candidate reaches
         // beyond it while the tailward one stays within, so only the headward link is kept; case
         // B is the mirror image.
         if ( (Fmath.abs(most_preferred_headward_proj_x) > pose_width * POSE_WIDTH_FACTOR) &&
              (Fmath.abs(most_preferred_tailward_proj_x) < pose_width * POSE_WIDTH_FACTOR) ) {

            if (m_explain_bo_links)
               DebugOutput.println("case A");
            m_headward_affinity_link = most_preferred_headward_link;
            m_tailward_affinity_link = null;
         } else if ( (Fmath.abs(most_preferred_tailward_proj_x) > pose_width * POSE_WIDTH_FACTOR) &&
              (Fmath.abs(most_preferred_headward_proj_x) < pose_width * POSE_WIDTH_FACTOR) ) {
            if (m_explain_bo_links)
               DebugOutput.println("case B");
            m_headward_affinity_link = null;
            m_tailward_affinity_link = most_preferred_tailward_link;
         }
         else if ( ( Fmath.abs(most_preferred_headward_proj_x) > pose_width * POSE_WIDTH_FACTOR) &&
               ( Fmath.abs(most_preferred_tailward_proj_x) > pose_width * POSE_WIDTH_FACTOR) && 
                    ( ( Fmath.abs( Fmath.within_180_Bounds(most_preferred_tailward_link.getOrientation() - 
                                       most_preferred_headward_link.getOrientation() - 3.1415927f)) ) < 
                        (0.78539f )))
         {
            // Case C needs both candidates beyond the threshold and their orientations nearly
            // opposite: the difference minus π, wrapped, within 0.78539 rad, about π/4. Example:
            // width 10 gives threshold 12.5; projections 40 and −35 with orientations 0.1 and 3.2
            // give |3.2 − 0.1 − π| ≈ 0.04, so both links are kept.
            if (m_explain_bo_links)
               DebugOutput.println("case C");
            m_headward_affinity_link = most_preferred_headward_link;
            m_tailward_affinity_link = most_preferred_tailward_link;
         } else  {
            if (m_explain_bo_links)
               DebugOutput.println("case D  mp_headward_proj_x: " + most_preferred_headward_proj_x +
            		   " mp_tailward_proj_x: " + most_preferred_tailward_proj_x + " fabs dor: " + 
            		   Fmath.abs(Fmath.within_180_Bounds(most_preferred_tailward_link.getOrientation() - 
                           most_preferred_headward_link.getOrientation() - 3.1415927f)) + 
                        " < 30 degrees: " + (Fmath.abs(Fmath.within_180_Bounds(most_preferred_tailward_link.getOrientation() 
                                                 - most_preferred_headward_link.getOrientation() 
                                                 - 3.1415927f)) 
                              < (0.78539f )));
            // Case D, neither one-sided nor opposed, clears both choices.
            m_headward_affinity_link = null;
            m_tailward_affinity_link = null;
         }
      }

      if (m_explain_bo_links)
      {
         describeBOVRS();
      }
   }
   
   public static void showBOVRSLinkAffinityLinkos(DList bo_list)
   {
      for (Enumeration iterator = bo_list.elements(); iterator.hasMoreElements();)
      {
         BitmapObject bo = (BitmapObject) (iterator.nextElement());
         bo.showBOVRSLinkAffinityLinkos();
      }
   }
  
   /**
    * For each chosen link, the centre-to-centre segment is passed with orange, and again with pink
    * when the partner's own headward or tailward link leads back here, marking a mutual choice.
    */
   public void showBOVRSLinkAffinityLinkos()
   {
      BitmapObject partner_bo;

      if (m_headward_affinity_link != null)
      {
         partner_bo = (BitmapObject)((m_headward_affinity_link.getLinkedToToken(this)));

         s.M_viewLineSegment(getXLoc(), getYLoc(), partner_bo.getXLoc(), partner_bo.getYLoc(), s.orange);

         if ( ((partner_bo.m_headward_affinity_link != null) && 
               (partner_bo.m_headward_affinity_link.getLinkedToToken(this) == this))
               || (partner_bo.m_tailward_affinity_link != null) && 
               ((partner_bo.m_tailward_affinity_link.getLinkedToToken(this) == this)) )
         {
            s.M_viewLineSegment(getXLoc(), getYLoc(), partner_bo.getXLoc(), partner_bo.getYLoc(), s.pink);
         }
      }

      if (m_tailward_affinity_link != null)
      {
         partner_bo = (BitmapObject)((m_tailward_affinity_link.getLinkedToToken(this)));

         s.M_viewLineSegment(getXLoc(), getYLoc(), partner_bo.getXLoc(), partner_bo.getYLoc(), s.orange);

         if ( ((partner_bo.m_headward_affinity_link != null) && 
               (partner_bo.m_headward_affinity_link.getLinkedToToken(this) == this))
               || (partner_bo.m_tailward_affinity_link != null) && 
               ((partner_bo.m_tailward_affinity_link.getLinkedToToken(this) == this)) )
         {
            s.M_viewLineSegment(getXLoc(), getYLoc(), partner_bo.getXLoc(), partner_bo.getYLoc(), s.pink);
         }
      }
   }

   
   
   
   public static void consolidateMidpointSampledBOsVoronoiRidgeSegmentsIntoBOVRSLinks(DList bo_list)
   {
      for (Enumeration iterator = bo_list.elements(); iterator.hasMoreElements();)
      {
         BitmapObject bo = (BitmapObject) (iterator.nextElement());
         bo.consolidateMidpointSampledBOVoronoiRidgeSegmentsIntoBOVRSLinks();
      }
   }



   // this variant takes the minimum distance segment as the link length
   public void consolidateMidpointSampledBOVoronoiRidgeSegmentsIntoBOVRSLinks()
   {
      // Groups segments per neighbour as consolidateVoronoiRidgeSegmentsIntoBOLinks does, but link
      // distance is the shortest segment length (lengths 4 and 6 give 4) and orientation is the
      // centre-to-centre direction, whatever the segment orientations are.
      BitmapObject partner_bo;
      BitmapObject partner_bo2 = null;
      DList partner_bos_covered_already = new DList();
      float min_dist;
      VoronoiRidgeSegment vrs;
      VoronoiRidgeSegment vrs2;
      float link_orientation;
      float link_distance;
      DList vrs_list = new DList();
      Enumeration vrs_iterator;
      Enumeration vrs_iterator2;

      // collect the voronoi ridge segments which link this bo to each external neighbor bo
      for (vrs_iterator = m_external_vrs_list.elements(); vrs_iterator.hasMoreElements();)
      {
         vrs = (VoronoiRidgeSegment) (vrs_iterator.nextElement());
         if (vrs.m_rco1 == this)
         {
            partner_bo = (BitmapObject) (vrs.m_rco2);
         }
         else
         {
            partner_bo = (BitmapObject) (vrs.m_rco1);
         }

         if (partner_bos_covered_already.contains(partner_bo) == false)
         // we haven't done this combination yet (there can be multiple voronoi links to same bo)
         {
            partner_bos_covered_already.add(partner_bo);
            vrs_list = new DList();

            // add this one
            vrs_list.add(vrs);
            min_dist = vrs.m_del_link_length;
            link_orientation = Fmath.atan2(getYLoc() - partner_bo.getYLoc(), partner_bo.getXLoc() - getXLoc());

            if (m_explain_bo_links)
               DebugOutput.println("\n starting to " + partner_bo.toString() + " vrs: " + vrs.toString()
                     + " starting_distance: " + min_dist);

            vrs_iterator2 = (Enumeration)(((DListIterator) vrs_iterator).clone());
            while (vrs_iterator2.hasMoreElements())
            {
               partner_bo2 = null;
               vrs2 = (VoronoiRidgeSegment) (vrs_iterator2.nextElement());
               if (vrs2.m_rco1 == partner_bo)
               {
                  partner_bo2 = (BitmapObject) (vrs2.m_rco1);
               }
               if (vrs2.m_rco2 == partner_bo)
               {
                  partner_bo2 = (BitmapObject) (vrs2.m_rco2);
               }

               if (partner_bo2 != null)
               {
                  if (vrs2.m_del_link_length < min_dist)
                     min_dist = vrs2.m_del_link_length;

                  if (m_explain_bo_links)
                     DebugOutput.println("  next vrs " + vrs2.toString() + " or: " + vrs2.m_del_link_orientation
                           + " distance: " + vrs2.m_del_link_length);

                  vrs_list.add(vrs2);
               }
            }
            link_distance = min_dist;
            if (m_explain_bo_links)
               DebugOutput.println(" finally, link_orientation: "
                     + link_orientation + " link_distance: " + link_distance);

            //we determine each bi-directional link only once
            if (getId() < partner_bo.getId())
            {
            	// The link registers itself with both objects, so the object with the larger id
            	// receives this same link without building its own; equal ids would build none.
            	BitmapObjectVoronoiRidgeSegmentLink bovrs_link = new BitmapObjectVoronoiRidgeSegmentLink(this, partner_bo,
                        link_distance, link_orientation, vrs_list);
            	bovrs_link.registerSelfWithLinkedObjects();
            }
         }
      }
   }

   /**
    * Linear scan over this object's link relations for one whose other end is target_bo; null when
    * none matches.
    */
   public BitmapObjectVoronoiRidgeSegmentLink getBOVRSLinkWithBO(BitmapObject target_bo)
   {
      BitmapObjectVoronoiRidgeSegmentLink bovrsl;

      OrderedSet bovrs_links = getRelationsOfType("BitmapObjectVoronoiRidgeSegmentLink");

      for (Enumeration iterator = bovrs_links.elements(); iterator.hasMoreElements();)
      {
         bovrsl = (BitmapObjectVoronoiRidgeSegmentLink) (iterator.nextElement());
         if (bovrsl.getLinkedToToken(this) == target_bo)
         {
            return bovrsl;
         }
      }
      return null;
   }

   public void figureBOVRSLinkAffinitiesGivenLocalOrientationFieldDirection(float local_environment_or)
   {
   }

   public void printLinksOfType(String relation_type)
   {
      Relation role;

      OrderedSet roles = getRelationsOfType(relation_type);

      // With no relations of the type, nothing is logged.
      if (roles == null)
         return;

      for (Enumeration iterator = roles.elements(); iterator.hasMoreElements();)
      {
         role = (Relation) (iterator.nextElement());
         role.describe();
      }
   }

   public float getXf()
   {
      return getXLoc();
   }
   
   public float getYf()
   {
      return getYLoc();
   }
   
   /**
    * for an image token the loc point is the upper left, whereas the pose point is the centroid
    * this makes the loc and pose behave the same when dealing with the center
    */
   public void setLocation(float x, float y)
   {
      // Example: a 20×10 bitmap placed at (100,50) gets its upper-left at (90,45).
      m_bitmap.setX(x - (m_bitmap.getWidth()/2.0f));
      m_bitmap.setY(y - (m_bitmap.getHeight()/2.0f));
      syncBBoxAndLoc();
   }
   
   
   public void translate(float f_x, float f_y) {
      if (m_bitmap!=null) m_bitmap.translate(f_x,f_y);
      syncBBoxAndLoc();
   }
   
   /**
    * Pivots about the current location; only the bbox and pose centre are resynced, so the pose
    * orientation does not turn with the bitmap.
    */
   public void rotate(float f_dorientation) 
   {
       m_bitmap.rotate(f_dorientation, new Point(getXLoc(), getYLoc()));
       syncBBoxAndLoc();
   }

   public void rotate(float f_dorientation, Point pivot)
   {
      m_bitmap.rotate(f_dorientation, pivot);
      syncBBoxAndLoc();
   }

   /**
    * Scales about the current location; the resync does not rescale the pose length.
    */
   public void scale(float f_magFactor) {
      m_bitmap.scale(f_magFactor, new Point(getXLoc(), getYLoc()));
      syncBBoxAndLoc();
   }
   
   public void scale(float f_magFactor, Point center) {
       m_bitmap.scale(f_magFactor, center);
       syncBBoxAndLoc();
   }
   
   public void stretchX(float x_scale_factor, Point center) {
      stretch (x_scale_factor, 1.0f, center);
   }

   public void stretchY(float y_scale_factor, Point center) {
      stretch (1.0f, y_scale_factor, center);
   }

   /**
    * Separate x and y factors about center; stretchX and stretchY pass 1.0 for the other axis.
    */
   public void stretch(float xsf,float ysf, Point center) {
      m_bitmap.stretch(xsf,ysf, center);
      syncBBoxAndLoc();
   }

   public void getDefaultPivotCenter(Point pivot)
   {
      m_bbox.getDefaultPivotCenter(pivot);
   }

   public Point getDefaultPivotCenter()
   {
      return (m_bbox.getDefaultPivotCenter());
   }
   
   
   /**
    * Copies the bitmap's corners into the bbox and sets the pose centre to the box centre;
    * orientation, length and aspect ratio keep their values, and the perimeter, hull and midpoint
    * caches are left as they are.
    */
   public void syncBBoxAndLoc()
   {
      setBoundingBoxUpperLeftX(m_bitmap.getBoundingBoxUpperLeftX());
      setBoundingBoxUpperLeftY(m_bitmap.getBoundingBoxUpperLeftY());
      setBoundingBoxLowerRightX(m_bitmap.getBoundingBoxLowerRightX());
      setBoundingBoxLowerRightY(m_bitmap.getBoundingBoxLowerRightY());

      m_pose.setX((getBoundingBoxUpperLeftX() + getBoundingBoxLowerRightX()) / 2.0f);
      m_pose.setY((getBoundingBoxUpperLeftY() + getBoundingBoxLowerRightY()) / 2.0f);      
   }
   

   /**
    * The blob sits at the object's location with the bitmap's kind, width and height, a fixed
    * orientation of 0 and a scale of 4.0; it is added to the space and returned as the tree node.
    */
   public RufTreeNode writeObjectToRufSpace(RufSpace ruf_space, int target_formality)
   {
      RufBlob ruf_blob = new RufBlob();
      ruf_blob.setX(getXLoc());
      ruf_blob.setY(getYLoc());
      ruf_blob.setKind(getBitmap().getImageKind());
      ruf_blob.setWidth(getBitmap().getWidth());
      ruf_blob.setHeight(getBitmap().getHeight());
      ruf_blob.setOrientation(0.0);
      ruf_blob.setScaleLoc(4.0);
      ruf_space.addBlob(ruf_blob);

      return ruf_blob;
   }
   
   
   /**
    * Writes one line per object, "x y orientation length aspect", and echoes it to the debug
    * output. Returns false if the file cannot be opened or a close throws; PrintWriter does not
    * throw on write errors, so those are not reported.
    */
   public static boolean writeBOsPosesToFile(String str_filename, DList bo_list)
   {
      FileWriter file_writer;
      BufferedWriter buffered_file_writer;
      PrintWriter print_writer;
      File file = new File(str_filename);

      // create a print writer to output to file
      try
      {
         file_writer = new FileWriter(file);
         buffered_file_writer = new BufferedWriter(file_writer);
         print_writer = new PrintWriter(buffered_file_writer);
      }
      catch (Exception e)
      {
         DebugOutput.println("unable to open file writer for " + str_filename + " : " + e.getMessage());
         return false;
      }

      BitmapObject bo;
      String pose_string;

      for (Enumeration iterator = bo_list.elements(); iterator.hasMoreElements();)
      {
         bo = (BitmapObject) (iterator.nextElement());
         Pose pose = bo.getPose();
         pose_string = new String(pose.getXf() + " " + pose.getYf() + " " + pose.getOr() + " " + pose.getLength()
               + " " + pose.getAspectRatio());
         
         DebugOutput.println(pose_string);
         print_writer.println(pose_string);
      }

      print_writer.flush();
      try
      {
         print_writer.close();
         buffered_file_writer.close();
         file_writer.close();
      }
      catch (Exception e)
      {
         DebugOutput.println("Exception 2 in closing files: " + e.getMessage());
         return false;
      }
      return true;
   }

   
   /**
    * Walks from the immediate parent up to the root, logging each cluster's support size, score
    * and stability. The parent must not be null, and it and every ancestor must be a
    * SimpleBitmapObjectProximityCluster.
    */
   public DList gatherAncestors()
   {
      SimpleBitmapObjectProximityCluster sbopc;
      DList list = new DList();
      
      sbopc = (SimpleBitmapObjectProximityCluster) getParent();
      list.add(sbopc);
      DebugOutput.println(sbopc.toString() + " " + sbopc.getSupportAtoms().size() + " " + sbopc.getScore() 
    		  + " " + sbopc.getNodeStability());
      
      while (sbopc.getParent() != null)
      {
    	  sbopc = (SimpleBitmapObjectProximityCluster) sbopc.getParent();
    	  list.add(sbopc);
          DebugOutput.println(sbopc.toString() + " " + sbopc.getSupportAtoms().size() + " " + sbopc.getScore() 
        		  + " " + sbopc.getNodeStability());
      }

      return list;
   }
   
   /**
    * Appends a BitmapObject element to root, with a bounding box whose corner is shifted by offset
    * while its size is not, plus the bitmap as base64 PNG in CDATA; the returned string holds that
    * element only. Formatter without a Locale uses the default locale, so the decimal separator
    * follows it.
    */
   public String toXML(Document doc, Element root, Point offset) {
	   
	   Element bo_element = doc.createElement(PdaSAXHandler.sBitmapObject);
	   root.appendChild(bo_element);
	   
	   Element bb_element = doc.createElement(PdaSAXHandler.sBoundingBox);
	   bo_element.appendChild(bb_element);
	   bb_element.setAttribute("x", new Formatter().format("%.2f", getBBox().getUL_X() + offset.getXf()).toString());
	   bb_element.setAttribute("y", new Formatter().format("%.2f", getBBox().getUL_Y() + offset.getYf()).toString());
	   bb_element.setAttribute("width", new Formatter().format("%.2f", getBBox().getWidth()).toString());
	   bb_element.setAttribute("height", new Formatter().format("%.2f", getBBox().getHeight()).toString());
	   
	   if (getBitmap() != null) {
		   Element item = doc.createElement(PdaSAXHandler.sPNG);
		   
		   try {
			    // The PNG element is attached only after encoding succeeds; on IOException the
			    // trace is printed and the output has no image data.
			    String pngDataStream = PNGCodec.getBase64PngEncoding(getBitmap());
				item.appendChild(doc.createCDATASection(pngDataStream));
				bo_element.appendChild(item);
			} catch (IOException e) {
				e.printStackTrace();
			}
	   }
		   
	   return DOMUtils.elementToXMLString(bo_element);
	}
}
