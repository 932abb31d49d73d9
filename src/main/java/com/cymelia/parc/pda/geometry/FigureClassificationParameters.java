/*
 * Holds tunable thresholds and factors for segmenting glyphs and strokes and classifying figures,
 * as mutable public instance fields that can be serialized with their values.
 */
package com.cymelia.parc.pda.geometry;

import java.io.Serializable;

public class FigureClassificationParameters implements Serializable
{
	public float ALPHA = (float)0.125;
	/**
	 * Holds 1 − ALPHA, but only as a separate literal, so changing ALPHA does not update it.
	 */
	public float ONE_MINUS_ALPHA = (float)0.875;

	// Glyph segmentation
	public int BINARIZATION_THRESHOLD = 200;

	public float SMALLEST_FEATURE_SIZE = 4;

	// Outer stroke segmentation
	public int N_THINNING_PASSES = 10;

	public float WIGGLINESS_THRESHOLD = (float)0.5;
	public float PERIMETER_AREA_THRESHOLD = (float)3.0;

	public float BBOX_WIDTH_THRESHOLD_FACTOR = 25F;
	public float BBOX_HEIGHT_THRESHOLD_FACTOR = 30F;
	public float DUST_WIDTH_THRESHOLD_FACTOR = 2F;
	public float DUST_HEIGHT_THRESHOLD_FACTOR = 2F;

	public float MIN_STROKE_LENGTH_FACTOR = 2; 

	public int MIN_OBJECT_WIDTH = 0;
	public int MIN_OBJECT_HEIGHT = 0;

	// Derived from the factors above and SMALLEST_FEATURE_SIZE
	public float BBOX_WIDTH_THRESHOLD = BBOX_WIDTH_THRESHOLD_FACTOR * SMALLEST_FEATURE_SIZE;
	/**
	 * Both derived thresholds are computed once when an instance is created: 25·4 = 100 and 30·4 =
	 * 120 with the defaults. Later changes to a factor or to SMALLEST_FEATURE_SIZE do not update
	 * them.
	 */
	public float BBOX_HEIGHT_THRESHOLD = BBOX_HEIGHT_THRESHOLD_FACTOR * SMALLEST_FEATURE_SIZE;
	public int MIN_CURVE_LENGTH = 10;
	public int MIN_SPINE_LENGTH = 5;
	public boolean BREAK_BY_WIDTH = true;
	public boolean BREAK_AT_CORNERS = true;

	static final long serialVersionUID = -2776908563209503099L;
}
