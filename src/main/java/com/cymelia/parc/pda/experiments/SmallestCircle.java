package com.cymelia.parc.pda.experiments;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.Circle;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.Path;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.math.NChooseK;
import com.cymelia.parc.pda.tokens.s;
import com.cymelia.parc.pda.util.Util;
import com.cymelia.parc.pda.viewer.GraphicsViewerInternal;

import java.util.Random;

public class SmallestCircle
{

	public static Circle findSmallestEnclosingCircle(DList orig_point_list)
	{
		Circle best_circle=null;
		// Sentinel far above any radius of on-screen points, so the first enclosing candidate
		// always replaces it.
		float best_radius=10000000000.0f;
		Point best_p1=null,best_p2=null,best_p3=null;

		long start_time=System.currentTimeMillis();
		
		// Working on the hull alone is enough, since a circle holding every hull vertex holds the
		// whole convex hull and so every original point.
		Path convex_hull=Geometry.figureConvexHullOfPoints(orig_point_list);
		//Iterate over all triples and pairs of points on the convex hull
		DList point_list=convex_hull.getPoints();
		// For h hull points this gives h(h-1)(h-2)/6 triples and h(h-1)/2 pairs, e.g. 120 and 45
		// for h = 10. Each candidate is checked against up to h points, so cost grows roughly as
		// h^4.
		DList point_triples=NChooseK.returnListOfAllNChooseKCombinations(point_list,3);
		DList point_doubles=NChooseK.returnListOfAllNChooseKCombinations(point_list,2);
		System.out.println("number of points in convex hull: "+point_list.size());
		System.out.println("number of doubles: "+point_doubles.size());
		System.out.println("number of triples: "+point_triples.size());

		//consider each triple of points to see if they define a possible bounding circle
		for(int triple_i=0;triple_i<point_triples.size();++triple_i)
		{
			DList point_triple=(DList)(point_triples.at(triple_i));

			Point p1=(Point)point_triple.at(0);
			Point p2=(Point)point_triple.at(1);
			Point p3=(Point)point_triple.at(2);

			Circle this_circle=Geometry.fitCircleToThreePoints(p1,p2,p3);
			if (this_circle==null)
			{
				System.out.println("null circle from ("+p1.getXf()+", "+p1.getYf()+") ("+p2.getXf()+", "+p2.getYf()+") ("+p3.getXf()+", "+p3.getYf()+")");
				continue;
			}
			float this_circle_radius=this_circle.getRadius();
			
			// Only strictly larger radii are rejected, so a later candidate with an equal radius
			// that also encloses everything replaces the current best.
			if (this_circle_radius>best_radius) continue;
			
			boolean this_circle_ok_p=true; 
			DList other_points=Util.setDifference(point_list,point_triple);
			for(int other_point_i=0;other_point_i<other_points.size();++other_point_i)
			{
				Point other_point=(Point)other_points.at(other_point_i);
				float distance=Geometry.twoPointDistance(this_circle,other_point);
				// The strict comparison lets points lying exactly on the circle count as inside.
				if (distance>this_circle_radius)
				{
					this_circle_ok_p=false;
					break;
				}
			}
			if (!this_circle_ok_p) continue;
			best_circle=this_circle;
			best_radius=this_circle_radius;
			best_p1=p1; best_p2=p2; best_p3=p3;
		}
		//consider each pair of points
		for(int double_i=0;double_i<point_doubles.size();++double_i)
		{
			DList point_double=(DList)(point_doubles.at(double_i));

			Point p1=(Point)point_double.at(0);
			Point p2=(Point)point_double.at(1);

			// The pair is a diameter: for (0,0) and (6,8) the center is (3,4) and the radius is 5.
			float radius=Geometry.twoPointDistance(p1,p2)/2.0f;
			Point p_center=new Point((p1.getXf()+p2.getXf())/2.0f,(p1.getYf()+p2.getYf())/2.0f);
			Circle this_circle=new Circle(p_center,radius);
			if (this_circle==null)
			{
				System.out.println("null circle from ("+p1.getXf()+", "+p1.getYf()+") ("+p2.getXf()+", "+p2.getYf()+")");
				continue;
			}
			float this_circle_radius=this_circle.getRadius();
			
			if (this_circle_radius>best_radius) continue;
			
			boolean this_circle_ok_p=true; 
			DList other_points=Util.setDifference(point_list,point_double);
			for(int other_point_i=0;other_point_i<other_points.size();++other_point_i)
			{
				Point other_point=(Point)other_points.at(other_point_i);
				float distance=Geometry.twoPointDistance(this_circle,other_point);
				if (distance>this_circle_radius)
				{
					this_circle_ok_p=false;
					break;
				}
			}
			if (!this_circle_ok_p) continue;
			best_circle=this_circle;
			best_radius=this_circle_radius;
			// A null third point marks a two-point circle, so the drawing below shows only two
			// defining points.
			best_p1=p1; best_p2=p2; best_p3=null;
		}
		long stop_time=System.currentTimeMillis();
		System.out.println("num_points: "+orig_point_list.size()+" convex_hull pts: "+point_list.size()+
				"\ntime to find smallest enclosing circle: "+((stop_time-start_time)/1000.0f)+" seconds");
		best_p1.view(0,s.red);
		best_p2.view(0,s.red);
		if (best_p3!=null) best_p3.view(0,s.red);
		// The defining points are drawn once at the current point radius, then again at radius 4,
		// then the radius is set to 2.
		GraphicsViewerInternal.setPointViewRadius(4);
		best_p1.view(0,s.red);
		best_p2.view(0,s.red);
		if (best_p3!=null) best_p3.view(0,s.red);
		GraphicsViewerInternal.setPointViewRadius(2);
		
		convex_hull.view(0,s.magenta);
		best_circle.view(0,s.blue);
		return best_circle;
	}
	
	/**
	 * Uniform integer points with x in [100,500) and y in [100,300); how_many of 0 gives an empty
	 * list.
	 */
	public static DList generateRandomPoints(int how_many)
	{
		int x_min=100,y_min=100,x_max=500,y_max=300;
		DList point_list=new DList();
		Random random=new Random();
		for(int i=0;i<how_many;++i)
		{
			int x=x_min+random.nextInt(x_max-x_min);
			int y=y_min+random.nextInt(y_max-y_min);
			Point point=new Point(x,y);
			point_list.add(point);
		}
		return point_list;
	}
	
	public static DList generateRandomPointsWithinCircle(int how_many)
	{
		int x_min=100,y_min=100,x_max=500,y_max=500;
		float x_center=300.0f,y_center=300.0f,radius=200.0f;
		DList point_list=new DList();
		Point center_point=new Point(x_center,y_center);
		Random random=new Random();
		// Rejection sampling: the counter advances only when a point falls strictly within 200 of
		// (300,300), so exactly how_many points come back. About pi/4 of the draws are accepted.
		for(int i=0;i<how_many;)
		{
			int x=x_min+random.nextInt(x_max-x_min);
			int y=y_min+random.nextInt(y_max-y_min);
			Point point=new Point(x,y);
			if (Geometry.twoPointDistance(point, center_point)<radius)
			{
				point_list.add(point);
				++i;
			}
		}
		return point_list;
	}

}
