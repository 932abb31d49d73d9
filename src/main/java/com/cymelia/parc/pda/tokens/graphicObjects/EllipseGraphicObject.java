/*
 * Wraps an Ellipse as a closed, atomic graphic token, with an optional Pose and a bounding box
 * kept alongside it. Geometric edits go to the ellipse first and then to the pose and box, while
 * distanceTo and testEllipseFitToPath defer to the ellipse's own routines. writeObjectToRufSpace
 * tries a related object of closer formality first, then a node already held for that formality,
 * and only then builds a RufEllipse. returnEnclosedObjects selects, from a set of candidates,
 * those the ellipse wholly or largely surrounds, skipping its own support atoms.
 */
package com.cymelia.parc.pda.tokens.graphicObjects;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.Ellipse;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.IBoundingBox;
import com.cymelia.parc.pda.geometry.OrientedPoint;
import com.cymelia.parc.pda.geometry.Path;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.geometry.Pose;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.ruf.RufEllipse;
import com.cymelia.parc.pda.ruf.RufSpace;
import com.cymelia.parc.pda.ruf.RufTreeNode;
import com.cymelia.parc.pda.tokens.ICurvilinearObject;
import com.cymelia.parc.pda.tokens.ICutCopy;
import com.cymelia.parc.pda.tokens.PenDot;
import com.cymelia.parc.pda.tokens.RufObject;
import com.cymelia.parc.pda.util.DebugOutput;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;

public class EllipseGraphicObject extends ClosedGraphicObject
{
  Ellipse m_ellipse;
  /**
   * This is compared against the fraction of path points inside. 10 in and 1 out gives 0.91 and
   * passes; 9 in and 1 out gives 0.9 and fails.
   */
  public static final double m_inside_points_to_be_considered_enclosed_threshold = 0.9;

  /**
   * This constructor and the float one set no pose, so the pose steps in translate and scale are
   * skipped for them.
   */
  public EllipseGraphicObject(Ellipse ellipse)
  {
    m_b_atomic = true;
    m_ellipse = ellipse;
  }

  public EllipseGraphicObject(Pose pose)
  {
    m_b_atomic = true;
    m_pose = pose;
    // The major radius is half the pose length, and the minor radius is that length times the
    // aspect ratio over two; length 20 and aspect 0.5 give radii 10 and 5.
    m_ellipse = new Ellipse(pose.getXf(), pose.getYf(), pose.getOr(), 
			    pose.getLength()/2, 
			    pose.getLength() * pose.getAspectRatio()/2);
    setBoundingBox(pose.getBoundingBox());
  }

  public EllipseGraphicObject(float x, float y, float orientation, 
			      float major_radius, 
			      float minor_radius)
  {
    m_b_atomic = true;
    m_ellipse = new Ellipse(x, y, orientation, major_radius, minor_radius);
  }

  @Override
  public void describe()
  {
    DebugOutput.println("EllipseGO "+toString()+" <"+m_ellipse.getCenterX()+", "+m_ellipse.getCenterY()+", "+m_ellipse.getOrientation()+", "+m_ellipse.getMajorRadius()+", "+m_ellipse.getMinorRadius()+">");
  }

  public Ellipse getEllipse()
  {
    return(m_ellipse);
  }

  @Override
  public String getXMLEncoding()
  {
    // The box uses the major radius along x and the minor along y whatever the orientation, and
    // the int casts truncate. Center (50,30) with radii 10 and 5 gives (40,25) to (60,35).
    int ul_x = 
      (int) (m_ellipse.getCenterX() - m_ellipse.getMajorRadius());
    int ul_y = 
      (int) (m_ellipse.getCenterY() - m_ellipse.getMinorRadius());
    int lr_x = 
      (int) (m_ellipse.getCenterX() + m_ellipse.getMajorRadius());
    int lr_y = 
      (int) (m_ellipse.getCenterY() + m_ellipse.getMinorRadius());
    String xml_encoding = new String
      ("<ul_x>"+ul_x+"</ul_x>\n"+
       "<ul_y>"+ul_y+"</ul_y>\n"+
       "<lr_x>"+lr_x+"</lr_x>\n"+
       "<lr_y>"+lr_y+"</lr_y>\n");
    return(xml_encoding);
  }

  @Override
  public String getTypeString()
  {
    return("ellipse");
  }

  @Override
  public void translate(float f_x, float f_y)
  {
    // SpatialObject override
    // GraphicObject override
    m_ellipse.translate(f_x, f_y);
    if (m_pose != null)
      {
	m_pose.translate(f_x, f_y);
      }
    m_bbox.translate(f_x, f_y);
  }

  @Override
  public void scale(float f_magFactor)
  {
    // SpatialObject override
    // GraphicObject override
    Point pivot = m_ellipse.getDefaultPivotCenter();
    m_ellipse.scale(f_magFactor, pivot);
    if (m_pose != null)
      {
	m_pose.scale(f_magFactor, new Point(m_ellipse.getCenterX(), 
					    m_ellipse.getCenterY()));
	syncBBoxAndLoc();
      }
    else
      {
	m_bbox.scale(f_magFactor, pivot);
      }
  }

  @Override
  public void scale(float f_magFactor, Point center)
  {
    // SpatialObject override
    // GraphicObject override
    m_ellipse.scale(f_magFactor, center);
    if (m_pose != null)
      {
	m_pose.scale(f_magFactor, center);
      }
    m_bbox.scale(f_magFactor, center);
  }

  @Override
  public float distanceTo(float i_x, float i_y)
  {
    // The distance is measured to an approximated nearest point, so it is only as exact as that
    // approximation.
    Point target_point = new Point(i_x, i_y);
    OrientedPoint nearest_point_on_ellipse = 
      m_ellipse.approximatePointOnEllipseNearestPoint(target_point);
    return(Geometry.twoPointDistance(target_point, nearest_point_on_ellipse));
  }

  public boolean testEllipseFitToPath(Path path)
  {
    Ellipse ellipse = m_ellipse;

    return(ellipse.testEllipseFitToPath(path));
  }

  // uses RufEllipse
  @Override
  public RufTreeNode writeObjectToRufSpace(RufSpace ruf_space, int target_formality)
  {
    RufObject closer_formality_related_object = null;

    int i = 0;

    DebugOutput.println("EllipseObject "+toString()+" writeObjectToRufSpace "+target_formality);

    // find closest formality related object
    closer_formality_related_object = 
      findCloserFormalityRelatedObject(target_formality);

    // If a related object of closer formality exists, it handles the whole write and its node is
    // returned instead of one for this ellipse.
    if (closer_formality_related_object != null)
      {
	DebugOutput.println("closer_formality_related_object "+closer_formality_related_object.toString());
	return(closer_formality_related_object.writeObjectToRufSpace
	       (ruf_space, target_formality));
      }

    // A node already held for this formality is reused. Only when there is none is a new
    // RufEllipse built from the center, the orientation and the two radii.
    RufTreeNode ruf_tree_node = getRufTreeNode(target_formality);
    if (ruf_tree_node != null)
      {
	return(ruf_tree_node);
      }
    else
      {
	DebugOutput.println("ok EllipseObject actually doing the work");
	RufEllipse ruf_ellipse = new RufEllipse();
	ruf_ellipse.setX (m_ellipse.getCenterX());
	ruf_ellipse.setY (m_ellipse.getCenterY());
	ruf_ellipse.setOrientation (m_ellipse.getOrientation());
	ruf_ellipse.setMajorAxis (m_ellipse.getMajorRadius());
	ruf_ellipse.setMinorAxis (m_ellipse.getMinorRadius());
	return(ruf_ellipse);
      }
  }

  @Override
  public HashSet returnEnclosedObjects(HashSet object_hs)
  {
    // tell is fixed at false, so every debug print in this method stays silent; the result is a
    // new set, and the input is only iterated.
    boolean tell = false;

    DList cpo_support_atoms = getSupportAtoms();
    HashSet enclosed_objects = new HashSet();
    Iterator object_iterator = object_hs.iterator();
    while (object_iterator.hasNext())
      {
	Object object = object_iterator.next();

	// don't add support atom, skip it
	if ((cpo_support_atoms==null) ||
	    (!cpo_support_atoms.contains(object)))
	  {
	    // Only objects exposing a bounding box are tested; any other kind is dropped without a
	    // message.
	    if (object instanceof IBoundingBox)
	      {
		IBoundingBox ibb = (IBoundingBox) object;

		// wholly enclosed
		if (m_ellipse.ellipseEnclosesBBox_p(ibb.getBoundingBox()))
		  {
		    enclosed_objects.add(ibb);
		    if (tell)
		      {
			DebugOutput.println("ok ibbox");
		      }
		  }
		else
		  {
		    // partially enclosed
		    if (((PPDRoot) ibb).isPartlyIn(m_ellipse.getBoundingBox()) != 0)
		      {
			// Reaching here needs the object's box to overlap the ellipse's box, tested through a
			// PPDRoot cast that throws ClassCastException for any other type. Curves are then
			// judged by the share of their path points that fall inside the ellipse.
			if (ibb instanceof ICurvilinearObject)
			  {
			    Path path = 
			      ((ICurvilinearObject) ibb).getPath();
			    Enumeration iterator = path.elements();
			    int num_pts_in = 0;
			    int num_pts_out = 0;
			    while (iterator.hasMoreElements())
			      {
				Point point = (Point) iterator.nextElement();
				if (m_ellipse.ellipseEnclosesPoint_p(point))
				  {
				    num_pts_in++;
				  }
				else
				  {
				    num_pts_out++;
				  }
			      }
			    if (tell)
			      {
				DebugOutput.println("num_pts_in: "+num_pts_in+" num_pts_out: "+num_pts_out);
			      }
			    // With no points outside, the ratio is 1 and the object is accepted. With
			    // an empty path it is NaN, and the comparison fails.
			    if (((double) num_pts_in/(num_pts_in + num_pts_out)) > 
				m_inside_points_to_be_considered_enclosed_threshold)
			      {
				enclosed_objects.add(ibb);
			      }

			  }
			else
			  {
			    // A pen dot is kept only if its single point lies inside the ellipse.
			    if (ibb instanceof PenDot)
			      {
				Point point = ((PenDot) ibb).getPoint();
				if (m_ellipse.ellipseEnclosesPoint_p(point))
				  {
				    enclosed_objects.add(ibb);
				  }
			      }
			    else
			      {
				// Cut-copy objects and other graphic objects are accepted on bounding-box overlap
				// alone, with no point test.
				if (ibb instanceof ICutCopy)
				  {
				    enclosed_objects.add(ibb);
				  }
				else
				  {
				    if (ibb instanceof GraphicObject)
				      {
					enclosed_objects.add(ibb);
				      }
				    else
				      {
					if (tell)
					  {
					    DebugOutput.println(" failed to get accepted");
					  }
				      }
				  }
			      }
			  }
		      }
		  }
	      }
	  }
	else
	  {
	    if (tell)
	      {
		DebugOutput.println("continue1");
	      }
	  }
      }
    return(enclosed_objects);
  }
}
