package com.cymelia.parc.pda.formsparsing;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.formsparsing.model.SingleItemFieldModel;
import com.cymelia.parc.pda.formsparsing.model.TableColumnFunctionalRole;
import com.cymelia.parc.pda.formsparsing.model.TableFieldModel;
import com.cymelia.parc.pda.geometry.AlphaColorImage2;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.ConnectedFigure2;
import com.cymelia.parc.pda.geometry.LineSegment;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.geometry.Vertex;
import com.cymelia.parc.pda.math.ArrayUtils;
import com.cymelia.parc.pda.math.LinearAlgebra;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.tokens.ITextField;
import com.cymelia.parc.pda.tokens.RufConcreteObject;
import com.cymelia.parc.pda.tokens.TableField;
import com.cymelia.parc.pda.tokens.s;
import com.cymelia.parc.pda.util.Util;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Template-based forms parser. The static ms_ fields hold the intermediate results of the most
 * recent reconstruction, and each run overwrites them.
 */
public class TemplateFormParser extends PPDRoot implements IFormsParser
{

	public Bitmap m_orig_bitmap;
	
	/**
	 * A zero translation is the identity, so an unset deskew leaves coordinates unchanged when it
	 * is concatenated.
	 */
	public AffineTransform m_deskew_transform = AffineTransform.getTranslateInstance(0.0, 0.0); // this just names the identity matrix
	
	// hand tuned: expected offset, in inches, between the extracted field data and the top-left of its idealized zone
	public double m_field_to_zone_tl_expected_dx_inches = 0.135;
	public double m_field_to_zone_tl_expected_dy_inches = -0.05;

	
	/**
	 * This must be assigned before renderTableFieldInterpretationDataAtIdealizedLocInBitmap runs,
	 * because that method only puts into it.
	 */
	public static HashMap<RufConcreteObject,Vertex> ms_to_displacement_hm;
	public static AffineTransform ms_deskew_transform;
	public static AffineTransform ms_field_placement_transform;
	public static AffineTransform ms_final_transform;
	public static float[][] ms_a_matrix;
	public static float[] ms_b_vector;
	public static float[] ms_x_vector;
	
	
    public static ArrayList<ITextField> renderTableFieldInterpretationDataAtIdealizedLocInBitmap(
            TableFieldInterpretation tfi, TableFieldModel idealized_field_model,
            Bitmap source_bitmap, Bitmap res_bitmap,
            double field_to_zone_dx, double tabular_line_spacing, double dpi)
    {
	// Declared outside the loop, so an alignment code other than 1, 2 or 3 reuses the previous
	// cell's value, or 0.0 for the first cell.
	double field_to_zone_dx_under_alignment = 0.0;
	RoleFillment [][] cell_fillment_matrix = tfi.getCellFillmentMatrix();
	
	final int num_text_lines_per_row = 2;
	
	int n_cols = cell_fillment_matrix.length;
	// The matrix is indexed [column][row] and needs at least one column.
	int n_rows = cell_fillment_matrix[0].length; 
	
	ArrayList<ITextField> itfs_copied = new ArrayList<ITextField>();
	// The first row's text starts half a line spacing below the model's top edge.
	int idealized_ul_row_y = (int)(idealized_field_model.getUL_Y() + 0.5*tabular_line_spacing);
	for (int row_i = 0; row_i < n_rows; row_i++)
	    {
		for (int col_i = 0; col_i < n_cols; col_i++)
		    {
			RoleFillment cell_role_fillment = cell_fillment_matrix[col_i][row_i];
			if (cell_role_fillment != null)
			    {
				RufConcreteObject rco = cell_role_fillment.getFirstDataObjectOption();
				itfs_copied.add((ITextField) rco);

				BoundingBox data_field_bbox = rco.getBoundingBox();
				// A one-pixel margin on each side keeps glyph edges from being clipped.
				data_field_bbox = new BoundingBox(data_field_bbox.getUL_X()-1, data_field_bbox.getUL_Y()-1, // hack to allow a bit more white space during copying
								  data_field_bbox.getLR_X()+1, data_field_bbox.getLR_Y()+1);

				DList copy_res = source_bitmap.copySimple(data_field_bbox);
				Bitmap clip_bitmap = (Bitmap) copy_res.at(0);
				
				TableColumnFunctionalRole tcfr = cell_role_fillment.getColumnFunctionalRole();
				String column_fr_name = tcfr.getFRName();
				TableColumnFunctionalRole idealized_tcfr = idealized_field_model.lookupTableColumnFunctionalRoleByName(column_fr_name);
				int row_line = idealized_tcfr.getRowLine();	
				// row_line is 1-based: line 1 sits at the row's top, and line 2 sits one spacing
				// lower.
				int idealized_ul_y = (int) (idealized_ul_row_y + tabular_line_spacing*(row_line-1));
				
				BoundingBox idealized_col_field_bbox = idealized_tcfr.getBoundingBox();							
				// This x is used only for the recorded displacement. The pixels are placed at the
				// alignment-based x below.
				int idealized_ul_x = (int) (idealized_col_field_bbox.getUL_X() + field_to_zone_dx);
				
				
				// Parameters of ideal placement of column text relative to standard bbox
				// controls from left edge of bbox, center or from right edge of bbox
				
				int ideal_placement_alignment = idealized_tcfr.getIdealPlacementAlignment();
				double ideal_placement_inches = idealized_tcfr.getIdealPlacementDistance();
				if (ideal_placement_alignment == 1) // left
				    {
					field_to_zone_dx_under_alignment = ideal_placement_inches * dpi;
				    }
				else if (ideal_placement_alignment == 2) // center
				    {
					// Centered: a zone 200 wide and a clip 120 wide give an offset of 40.
					field_to_zone_dx_under_alignment = (idealized_col_field_bbox.getWidth() - clip_bitmap.getWidth())/2.0;
				    }
				else if (ideal_placement_alignment == 3) // right
				    {
					// Right-aligned: a zone 200 wide, a clip 120 wide and 0.1 in at 300 dpi give
					// 200 - 120 - 30 = 50.
					field_to_zone_dx_under_alignment = idealized_col_field_bbox.getWidth() - clip_bitmap.getWidth() - ideal_placement_inches * dpi;
				    }
				int idealized_ul_x_under_alignment = (int) (idealized_col_field_bbox.getUL_X() + field_to_zone_dx_under_alignment);
					
				res_bitmap.overlayBitmap(clip_bitmap, idealized_ul_x_under_alignment, idealized_ul_y);				
				
				// keep track of where fields should be for later warping of bitmap
				float idealized_dx = (float)((float)idealized_ul_x - rco.getBoundingBox().getUL_X());
				float idealized_dy = (float)((float)idealized_ul_y - rco.getBoundingBox().getUL_Y());
				Vertex idealized_displacement_vertex = new Vertex(idealized_dx, idealized_dy);
				ms_to_displacement_hm.put(rco, idealized_displacement_vertex);
			    }
		    }
		// Each table row spans two text lines.
		idealized_ul_row_y = (int) (idealized_ul_row_y + 2.0*tabular_line_spacing);
	    }
        return itfs_copied;
    }
	
    
	public static Bitmap reconstructBitmapWithIdealFieldPlacements_WarpImage(PageInterpretation pi)
    {
	float x1 = (float) 2.0*73 + 21;
	float y1 = (float) 2.0*155 + 3;

	TemplateFormParser tfp = null;
	float[] B_vector = new float[6];
	float[][] A_matrix = new float[6][6];
	float[] x_vector = new float[6];
	Point topLeft = new Point();

	double dpi = pi.getDPI();

	pi.getPageModel();
	IFormsParser ifp = pi.getFormsParser();
	// The page must have been parsed by a TemplateFormParser, or this cast throws.
	tfp = (TemplateFormParser) ifp;
		
	TemplateFormParser ideal_tfp = new TemplateFormParser();
	// Ideal coordinates come from a fresh HCFA setup and not from the parser that read the page.
	ideal_tfp.setupForHCFA();
	
	AffineTransform deskew_transform = tfp.m_deskew_transform;
	// Inches to pixels: 0.135 in at 300 dpi is 40.5 px.
	double field_to_zone_dx = tfp.m_field_to_zone_tl_expected_dx_inches * dpi; /// hack
	double field_to_zone_dy = tfp.m_field_to_zone_tl_expected_dy_inches * dpi; /// hack
	ms_deskew_transform = deskew_transform;
	field_to_zone_dx = tfp.m_field_to_zone_tl_expected_dx_inches * dpi; /// hack
	field_to_zone_dy = tfp.m_field_to_zone_tl_expected_dy_inches * dpi; /// hack
		
        // PatName
        SingleItemFieldModel patname_sifm = (SingleItemFieldModel) ideal_tfp.getFieldModelOfName("PatName");
	SingleItemFieldInterpretation patname_sifi = (SingleItemFieldInterpretation) pi.getFieldInterpretation("PatName");
	float xm_patname = (float) (patname_sifm.getDataFieldRegionBBox().getUL_X() + field_to_zone_dx);
	float ym_patname = (float) (patname_sifm.getDataFieldRegionBBox().getLR_Y() + field_to_zone_dy);
	ArrayList<RufConcreteObject> data_objects = patname_sifi.getDataObjects();
	// Each anchor field needs at least one data object, or get(0) throws.
	RufConcreteObject rco = data_objects.get(0);
	float xz_patname = rco.getUL_X();
	float yz_patname = rco.getLR_Y();
        
        // FedID
        SingleItemFieldModel fedid_sifm = (SingleItemFieldModel) ideal_tfp.getFieldModelOfName("FedID");
	SingleItemFieldInterpretation fedid_sifi = (SingleItemFieldInterpretation) pi.getFieldInterpretation("FedID");
	float xm_fedid = (float) (fedid_sifm.getDataFieldRegionBBox().getUL_X() + field_to_zone_dx);
	float ym_fedid = (float) (fedid_sifm.getDataFieldRegionBBox().getLR_Y() + field_to_zone_dy);
	data_objects = fedid_sifi.getDataObjects();
	rco = data_objects.get(0);
	float xz_fedid = rco.getUL_X();
	float yz_fedid = rco.getLR_Y();
        
        // BalanceDue
        SingleItemFieldModel baldue_sifm = (SingleItemFieldModel) ideal_tfp.getFieldModelOfName("BalanceDue");
	SingleItemFieldInterpretation baldue_sifi = (SingleItemFieldInterpretation) pi.getFieldInterpretation("BalanceDue");
	// BalanceDue is anchored on its right edge, so the x offset is subtracted from the zone's
	// right side and matched with the data's LR_X.
	float xm_baldue = (float) (baldue_sifm.getDataFieldRegionBBox().getLR_X() - field_to_zone_dx);
	float ym_baldue = (float) (baldue_sifm.getDataFieldRegionBBox().getLR_Y() + field_to_zone_dy);
	data_objects = baldue_sifi.getDataObjects();
	rco = data_objects.get(0);
	float xz_baldue = rco.getLR_X();
	float yz_baldue = rco.getLR_Y();
        
	// Even rows hold the x equation and odd rows the y equation of one point pair. Three pairs
	// give exactly six equations for the six affine unknowns, so the three observed points must
	// not be collinear.
	A_matrix[0][0] = xz_patname;  A_matrix[0][1] = yz_patname;  A_matrix[0][2] = 1;
	A_matrix[1][3] = xz_patname;  A_matrix[1][4] = yz_patname;  A_matrix[1][5] = 1;
	A_matrix[2][0] = xz_fedid; A_matrix[2][1] = yz_fedid; A_matrix[2][2] = 1;
	A_matrix[3][3] = xz_fedid; A_matrix[3][4] = yz_fedid; A_matrix[3][5] = 1;
	A_matrix[4][0] = xz_baldue;       A_matrix[4][1] = yz_baldue;       A_matrix[4][2] = 1;
	A_matrix[5][3] = xz_baldue;       A_matrix[5][4] = yz_baldue;       A_matrix[5][5] = 1;
		
	ms_a_matrix = A_matrix;
        
	B_vector[0] = xm_patname; B_vector[1] = ym_patname; B_vector[2] = xm_fedid; B_vector[3] = ym_fedid;
	B_vector[4] = xm_baldue; B_vector[5] = ym_baldue;
        
	ms_b_vector = B_vector;
        
	ArrayUtils.print2dArray(A_matrix);
        
	Point pz_patname = new Point(xz_patname, yz_patname);
        Point pm_patname = new Point(xm_patname, ym_patname);
        Point pz_fedid = new Point(xz_fedid, yz_fedid);
        Point pm_fedid = new Point(xm_fedid, ym_fedid);
	Point pz_baldue = new Point(xz_baldue, yz_baldue);
	Point pm_baldue = new Point(xm_baldue, ym_baldue);
                
	pz_patname.view(0L, s.red);
	pz_fedid.view(0L, s.red);
	pz_baldue.view(0L, s.red);
        
	pm_patname.view(0L, s.magenta);
	pm_fedid.view(0L, s.magenta);
	pm_baldue.view(0L, s.magenta);
	        
	// Solves for the six coefficients that map observed anchor corners onto the ideal ones.
	x_vector = LinearAlgebra.solveLinearEquations(A_matrix,B_vector);
        
	ms_x_vector = x_vector;
	       
	// The constructor takes (m00, m10, m01, m11, m02, m12), so the solution [a,b,c,d,e,f] becomes
	// x' = a*x + b*y + c and y' = d*x + e*y + f.
	AffineTransform field_placement_transform = new AffineTransform(x_vector[0], x_vector[3], x_vector[1],
									x_vector[4], x_vector[2], x_vector[5]);
	ms_field_placement_transform = field_placement_transform;
	
	AffineTransform final_transform = (AffineTransform) field_placement_transform.clone();
	// After concatenate, a point is deskewed first and then field-placed.
	final_transform.concatenate(deskew_transform);
	ms_final_transform = final_transform;
        
	AlphaColorImage2 orig_aci2 = (AlphaColorImage2) tfp.m_orig_bitmap.getJiglImage();
		    
	// topLeft is then used as the origin of the new bitmap.
	AlphaColorImage2 transformed_aci2 = AlphaColorImage2.transformImage(orig_aci2, final_transform, topLeft, 254);
        
	Bitmap transformed_bitmap = new Bitmap(transformed_aci2, topLeft.getXf(), topLeft.getYf());
	transformed_bitmap.view();

	float[] p_from = new float[2];
	float[] p_to = new float[2];
        
	// re-render the tabular region
	TableField table_region = tfp.getMainTableRegion();
	Point tabular_region_ul = new Point (table_region.getUL_X(), table_region.getUL_Y());
	Point tabular_region_lr = new Point (table_region.getLR_X(), table_region.getLR_Y());
                
	p_from[0] = tabular_region_ul.getXf(); p_from[1] = tabular_region_ul.getYf(); 
	// The table corners are mapped with the field placement alone, not with the final transform.
	field_placement_transform.transform(p_from, 0, p_to, 0, 1);
	Point clip_ul = new Point (p_to[0], p_to[1]);
                
	p_from[0] = tabular_region_lr.getXf(); p_from[1] = tabular_region_lr.getYf(); 
	field_placement_transform.transform(p_from, 0, p_to, 0, 1);
	Point clip_lr = new Point(p_to[0], p_to[1]);
                
	BoundingBox clip_bbox = new BoundingBox(clip_ul.getXf(), clip_ul.getYf(), clip_lr.getXf(), clip_lr.getYf());
                
	clip_bbox.view(0L, s.blue);
	                
	DList copy_dl = transformed_bitmap.copySimple(clip_bbox);
	Bitmap clip_bitmap = (Bitmap) copy_dl.at(0);
		
	int white_pixel = 0xFFFFFFFF;
	// The table area is blanked to white so the copied table can be laid back at a shifted x
	// without leaving a double image.
	transformed_bitmap.renderIBoundingBoxIntoARGBBitmap(clip_bbox, true, white_pixel);
		
	double tabular_region_dx = determineHorizontalShiftForTabularRegion(pi, field_placement_transform, ideal_tfp);
	double new_tabular_region_x_placement = clip_bbox.getUL_X() + tabular_region_dx;
                
	// The offsets are relative to the transformed bitmap's own origin, which comes from topLeft
	// and need not be zero. Only x is shifted; y keeps the clip's top.
	int x_offset = (int) (new_tabular_region_x_placement - transformed_bitmap.getX());
	int y_offset = (int) (clip_bbox.getUL_Y()   - transformed_bitmap.getY());
				
	transformed_bitmap.overlayBitmap(clip_bitmap,x_offset,y_offset);
	
	return transformed_bitmap;       
    }
    
	
    public static double determineHorizontalShiftForTabularRegion(PageInterpretation pi, AffineTransform field_placement_transform, TemplateFormParser ideal_tfp)
    {
	TemplateFormParser tfp = null;
	// determine observed location of FromDate/ToDate boundary, map it into idealized rendering, then compute a dx
	double from_date_right_locs = 0.0;
	double to_date_left_locs = 0.0;
	int from_date_count = 0;
	int to_date_count = 0;
	
	float[] from_pt = new float[2];
	float[] to_pt = new float[2];
		
	double from_date_right_locs_sum = 0.0d;
	double to_date_left_locs_sum = 0.0d;

	IFormsParser ifp = pi.getFormsParser();
	tfp = (TemplateFormParser) ifp;
		
	TableFieldInterpretation tfi = (TableFieldInterpretation) pi.getFieldInterpretation("HCFA_TABLE_OF_LINE_ITEM_DETAILS");
	RoleFillment [][] cell_fillment_matrix = tfi.getCellFillmentMatrix();
	int n_cols = cell_fillment_matrix.length;
	int n_rows = cell_fillment_matrix[0].length; 
	for (int row_i = 0; row_i < n_rows; row_i++)
	    {
		for (int col_i = 0; col_i < n_cols; col_i++)
		    {
			RoleFillment cell_role_fillment = cell_fillment_matrix[col_i][row_i];
			if (cell_role_fillment != null)
			    {
				RufConcreteObject rco = cell_role_fillment.getFirstDataObjectOption();
				TableColumnFunctionalRole tcfr = cell_role_fillment.getColumnFunctionalRole();
				String column_fr_name = tcfr.getFRName();
				if (column_fr_name.equals("FromDate"))
				    {
					from_date_right_locs_sum += rco.getLR_X();
					from_date_count++;
				    }
				else if (column_fr_name.equals("ToDate"))
				    {
					to_date_left_locs_sum += rco.getUL_X();
					to_date_count++;
				    }
			    }
		    }
	    }
		
	if ( (from_date_count == 0) && (to_date_count == 0))
	    {
		// Sentinel returned when neither FromDate nor ToDate has any filled cell.
		return -100000;
	    } 

	double from_to_boundary_loc;
			
	if (from_date_count == 0)
	    {
		// from_to_boundary_loc is observed to the left of the average ToDate left loc
		double to_date_left_loc = to_date_left_locs_sum/to_date_count;	    	
		// With only ToDate seen, the boundary is taken 4 units left of its mean left edge. The
		// FromDate-only case mirrors this.
		from_to_boundary_loc = to_date_left_loc - 4.0;
	    }
	else if (to_date_count == 0)
	    {
		// from_to_boundary_loc is observed to the right of the average FromDate right loc
		double from_date_right_loc = from_date_right_locs_sum/from_date_count;
		from_to_boundary_loc = from_date_right_loc + 4.0; 
	    }
	else
	    {
		double to_date_left_loc = to_date_left_locs_sum/to_date_count;
		double from_date_right_loc = from_date_right_locs_sum/from_date_count;
		// Midpoint of the two means. For example, a FromDate right edge of 500 and a ToDate left
		// edge of 520 give a boundary at 510.
		from_to_boundary_loc = (to_date_left_loc + from_date_right_loc)/2.0;
	    }
		
	from_pt[0] = (float) from_to_boundary_loc; 
	// The transformed x also depends on this y through the b term, so a different y gives a
	// slightly different dx.
	from_pt[1] = 1500.0f;
	field_placement_transform.transform(from_pt,0,to_pt,0,1);

	double transformed_x = to_pt[0];
		
	TableFieldModel tfm = (TableFieldModel) ideal_tfp.getFieldModelOfName("HCFA_TABLE_OF_LINE_ITEM_DETAILS");
	TableColumnFunctionalRole from_date_tcfr = tfm.getColumnFunctionalRoleOfName("FromDate");
	TableColumnFunctionalRole to_date_tcfr = tfm.getColumnFunctionalRoleOfName("ToDate");

	double ideal_from_date_right_loc = from_date_tcfr.getBoundingBox().getLR_X();
	double ideal_to_date_left_loc = to_date_tcfr.getBoundingBox().getUL_X();
		
	double ideal_from_to_boundary_loc = (ideal_from_date_right_loc + ideal_to_date_left_loc)/2.0;
		
	// Markers for visual inspection only; they do not affect the result.
	LineSegment ls_obs = new LineSegment(from_to_boundary_loc, 1410.0, from_to_boundary_loc, 1430.0);
	LineSegment ls_ideal = new LineSegment(ideal_from_to_boundary_loc, 1410.0, ideal_from_to_boundary_loc, 1430.0);
	    
	ls_obs.view(0L, s.magenta);
	ls_ideal.view(0L, s.cyan);
	    
    
	// Positive when the mapped observed boundary lies left of the ideal one, which moves the table
	// right.
	double transformed_dx = ideal_from_to_boundary_loc - transformed_x;
		
	ls_obs = new LineSegment(transformed_x, 1420.0, transformed_x, 1430.0);
	ls_ideal = new LineSegment(ideal_from_to_boundary_loc, 1420.0, ideal_from_to_boundary_loc, 1430.0);
	    
	ls_obs.view(0L, s.magenta);
	ls_ideal.view(0L, s.cyan);
	    
	return transformed_dx;
    }
    
    
    public static String[] ms_fedid_field_names = { "FedID", "SSN", "EIN", "PatAcct", "AcceptAssignY", "AcceptAssignN", "AmtPaid", "BalanceDue", "TotalChg" };
	
    public static String[] ms_block313233_field_names = { "Block31", "Block31_Date", "Block32", "Line1_Block32", "Line2_Block32", "Line3_Block32", "Line4_Block32", "Block33", "Line1_Block33", 
							  "Line2_Block33", "Line3_Block33", "Line4_Block33", "PhoneBlock33" };

    public static Bitmap ms_lower_src_bitmap;

    public static int[][] ms_proj_profs;

    public static ArrayList<ConnectedFigure2> ms_ok_cf2s;
    public static Bitmap ms_crop2_ccs;
	
    // splits the interpretations into [0] upper, [1] FedID line and [2] lower block fields
    public static ArrayList<IFieldInterpretation>[] separateIFieldInterpretationsForFedIDLineAndLowerBlocks(ArrayList<IFieldInterpretation> ifield_interpretations)
    {
	ArrayList<IFieldInterpretation> upper_ifis = new ArrayList<IFieldInterpretation>();
	ArrayList<IFieldInterpretation> fedid_ifis = new ArrayList<IFieldInterpretation>();
	ArrayList<IFieldInterpretation> lower_ifis = new ArrayList<IFieldInterpretation>();

	ArrayList[] res = new ArrayList[3];
	res[0] = upper_ifis;
	res[1] = fedid_ifis;
	res[2] = lower_ifis;
	Iterator<IFieldInterpretation> ifi_iterator = ifield_interpretations.iterator();
	while (ifi_iterator.hasNext())
	    {
		IFieldInterpretation ifi = ifi_iterator.next();
		String ifi_name = ifi.getFieldName();
		if (Util.doesStringArrayContainString(ms_fedid_field_names, ifi_name))
		    {
			fedid_ifis.add(ifi);
		    }
		else if (Util.doesStringArrayContainString(ms_block313233_field_names, ifi_name))
		    {
			lower_ifis.add(ifi);
		    }
		else
		    {
			upper_ifis.add(ifi);
		    }
	    }
	return res;
    }
}
