package com.cymelia.parc.pda.geometry;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.tokens.ICutCopy;
import com.cymelia.parc.pda.tokens.s;
import com.cymelia.parc.pda.util.DebugOutput;
import java.awt.Image;

import jigl.image.BinaryImage;

public class Bitmap extends GeometryDataObject implements IBoundingBox,ICutCopy,IStretch {
    /** these bitmaps are pixel data using jigl.image package. 
	*/
    
    public static Bitmap binaryBitmapHelper (Bitmap bm1, Bitmap bm2, int op) {
	final String preamble="Attempting a binary image operation, but... ";
	if (bm1 == null) {
	    DebugOutput.println("binaryBitmapHelper finds null bm1");
	    return null;
	}
	if (bm2 == null) {
	    DebugOutput.println("binaryBitmapHelper finds null bm2");
	    return null;
	}
	// Both inputs must hold a BinaryImage. Otherwise the call logs and returns null.
	if (! (bm1.getJiglImage() instanceof BinaryImage)) {
	    DebugOutput.println(preamble+bm1.toString()+" is not a jigl.image.BinaryImage");
	    return null;
	}
	if (! (bm2.getJiglImage() instanceof BinaryImage)) {
	    DebugOutput.println(preamble+bm2.toString()+" is not a jigl.image.BinaryImage");
	    return null;
	}
	// Disjoint boxes return null. Boxes that only touch edges pass these tests but give a
	// zero-width or zero-height result.
	if (bm1.getX()+bm1.getWidth() < bm2.getX())
	    return null;
	if (bm2.getX()+bm2.getWidth() < bm1.getX())
	    return null;
	if (bm1.getY()+bm1.getHeight() < bm2.getY())
	    return null;
	if (bm2.getY()+bm2.getHeight() < bm1.getY())
	    return null;

	int xres,yres,x1,x2,y1,y2;
	int x1_start,y1_start,x2_start,y2_start;
	int xres_start,xres_stop,yres_start,yres_stop;


	if (bm1.getX() == bm2.getX()) {
	    x1_start = 0;
	    x2_start = 0;
	    xres_start = 0;
	    xres_stop = Fmath.min(bm1.getWidth(),bm2.getWidth());
	}
	else if (bm1.getX() < bm2.getX()) {
	    // This is where bm2 starts inside bm1. Example: bm1 at x=10 with width 20 and bm2 at x=15
	    // with width 30 give x1_start=5 and xres_stop=min(30-15,30)=15, so the result spans x
	    // 15..29.
	    x1_start = (int)(bm2.getX() - bm1.getX());
	    x2_start = 0;
	    xres_start = 0;
	    xres_stop = (int)Fmath.min((bm1.getX()+bm1.getWidth())-bm2.getX(),bm2.getWidth());
	}
	else {
	    x2_start = (int)(bm1.getX() - bm2.getX());
	    x1_start = 0;
	    xres_start = 0;
	    xres_stop = (int)Fmath.min((bm2.getX()+bm2.getWidth())-bm1.getX(),bm1.getWidth());
	}

	if (bm1.getY() == bm2.getY()) {
	    y1_start = 0;
	    y2_start = 0;
	    yres_start = 0;
	    yres_stop = Fmath.min(bm1.getHeight(),bm2.getHeight());
	}
	else if (bm1.getY() < bm2.getY()) {
	    y1_start = (int)(bm2.getY() - bm1.getY());
	    y2_start = 0;
	    yres_start = 0;
	    yres_stop = (int)Fmath.min((bm1.getY()+bm1.getHeight())-bm2.getY(),bm2.getHeight());
	}
	else {
	    y2_start = (int)(bm1.getY() - bm2.getY());
	    y1_start = 0;
	    yres_start = 0;
	    yres_stop = (int)Fmath.min((bm2.getY()+bm2.getHeight())-bm1.getY(),bm1.getHeight());
	}

	int width = xres_stop-xres_start;
	int height = yres_stop-yres_start;
	// The result's origin is the upper-left corner of the overlap.
	float res_x_offset = Fmath.max(bm1.getX(),bm2.getX());
	float res_y_offset = Fmath.max(bm1.getY(),bm2.getY());

	BinaryImage bm1_jigl_image = (BinaryImage)bm1.getJiglImage();
	BinaryImage bm2_jigl_image = (BinaryImage)bm2.getJiglImage();
	byte[][] bm1_data = bm1_jigl_image.getData();
	byte[][] bm2_data = bm2_jigl_image.getData();
	// Pixel arrays are indexed [row][column] here, as with getData.
	byte[][] result_data = new byte[height][width];

	for (y1 = y1_start, y2 = y2_start, yres = yres_start; yres<yres_stop; yres++, y1++, y2++) {
	    for (x1 = x1_start, x2 = x2_start, xres = xres_start; xres<xres_stop; xres++, x1++, x2++) {
		// Op codes: 1 is OR, 2 and 4 set a pixel only where both inputs are 1, 3 is NAND, 5 copies
		// bm1, 6 inverts bm1, 7 is XOR, 8 clears everything, 9 is bm1 AND NOT bm2. Tests compare
		// against 1, so any other byte value counts as unset.
		switch (op) {
		case 1:
		    if (bm1_data[y1][x1] == 1 || bm2_data[y2][x2] == 1) {
			result_data[yres][xres] = 1;
		    }
		    else {
			result_data[yres][xres] = 0;
		    }
		    break;
		case 2:
		    if (bm1_data[y1][x1] == 1 && bm2_data[y2][x2] == 1) {
			result_data[yres][xres] = 1;
		    }
		    else {
			result_data[yres][xres] = 0;
		    }
		    break;
		case 3:
		    if (bm1_data[y1][x1] == 1 && bm2_data[y2][x2] == 1) {
			result_data[yres][xres] = 0;
		    }
		    else {
			result_data[yres][xres] = 1;
		    }
		    break;
		case 4:
		    if (bm1_data[y1][x1] == 1 && bm2_data[y2][x2] == 1) {
			result_data[yres][xres] = 1;
		    }
		    else {
			result_data[yres][xres] = 0;
		    }
		    break;
		case 5:
		    result_data[yres][xres] = bm1_data[y1][x1];
		    break;
		case 6:
		    if (bm1_data[y1][x1] == 1)
			result_data[yres][xres] = 0;
		    else
			result_data[yres][xres] = 1;
		    break;
		case 7:
		    if (bm1_data[y1][x1] == bm2_data[y2][x2])
			result_data[yres][xres] = 0;
		    else
			result_data[yres][xres] = 1;
		    break;
		case 8:
		    result_data[yres][xres] = 0; // this might be bogus, and really want a "nul" image of given size?
		    break;
		case 9:
		    if (bm1_data[y1][x1] == 1 && bm2_data[y2][x2] == 0)
			result_data[yres][xres] = 1;
		    else
			result_data[yres][xres] = 0;
		    break;
		// An unknown op leaves the result all zeros, because new byte arrays start at 0.
		default:
		    break;
		}
	    }
	}
	BinaryImage result_binary_jigl_image = new BinaryImage(width,height,result_data);
	Bitmap result_bitmap = new Bitmap(result_binary_jigl_image,res_x_offset,res_y_offset);
	return result_bitmap;
    }

    /**
     * A set pixel is an edge when any of its four neighbours is 0. Loops skip the outermost rows
     * and columns so the neighbour reads stay in bounds, and those cells keep 0.
     */
    public Bitmap binaryEdges () {
	if (! (getJiglImage() instanceof BinaryImage)) {
	    DebugOutput.println("attempting to call binaryEdges on a Bitmap "+this.toString()+
			       " which is not a jigl.image.BinaryImage");
	    return null;
	}
	BinaryImage binary_jigl_image = (BinaryImage)getJiglImage();
	byte[][] binary_data = binary_jigl_image.getData();
	int w = binary_jigl_image.X();
	int h = binary_jigl_image.Y();
	int x,y;
	byte[][] result_data = new byte[h][w];
	for (y=1; y<h-1; y++) {
	    for (x=1; x<w-1; x++) {
		if (binary_data[y][x] == 1) {
		    if (binary_data[y][x-1] == 0 ||
			binary_data[y-1][x] == 0 || 
			binary_data[y][x+1] == 0 ||
			binary_data[y+1][x] == 0) {
			result_data[y][x] = 1;
		    }
		    else {
			result_data[y][x] = 0;
		    }
		}
		else {
		    result_data[y][x] = 0;
		}
	    }
	}
	BinaryImage result_binary_jigl_image = new BinaryImage(w,h,result_data);
	result_binary_jigl_image.whitenBorder();
	Bitmap result_bitmap = new Bitmap(result_binary_jigl_image,getX(),getY());
	return result_bitmap;
    }

    /**
     * Only the pixels above and below are tested, so this marks top and bottom boundaries of
     * regions.
     */
    public Bitmap binaryHorizEdges () {
	if (! (getJiglImage() instanceof BinaryImage)) {
	    DebugOutput.println("attempting to call binaryHorizEdges on a Bitmap "+this.toString()+
			       " which is not a jigl.image.BinaryImage");
	    return null;
	}
	BinaryImage binary_jigl_image = (BinaryImage)getJiglImage();
	byte[][] binary_data = binary_jigl_image.getData();
	int w = binary_jigl_image.X();
	int h = binary_jigl_image.Y();
	int x,y;
	byte[][] result_data = new byte[h][w];
	// rows above and below are examined, so the first and last rows are skipped
	for (y=1; y<h-1; y++) {
	    for (x=1; x<w-1; x++) {
		if (binary_data[y][x] == 1) {
		    if (binary_data[y-1][x] == 0 || binary_data[y+1][x] == 0) {
			result_data[y][x] = 1;
		    }
		    else {
			result_data[y][x] = 0;
		    }
		}
		else {
		    result_data[y][x] = 0;
		}
	    }
	}
	BinaryImage result_binary_jigl_image = new BinaryImage(w,h,result_data);
	result_binary_jigl_image.whitenBorder();
	Bitmap result_bitmap = new Bitmap(result_binary_jigl_image,getX(),getY());
	return result_bitmap;
    }

    /**
     * Only left and right neighbours are tested, so every row can be scanned. Only the first and
     * last columns are skipped.
     */
    public Bitmap binaryVertEdges () {
	if (! (getJiglImage() instanceof BinaryImage)) {
	    DebugOutput.println("attempting to call binaryVertEdges on a Bitmap "+this.toString()+
			       " which is not a jigl.image.BinaryImage");
	    return null;
	}
	BinaryImage binary_jigl_image = (BinaryImage)getJiglImage();
	byte[][] binary_data = binary_jigl_image.getData();
	int w = binary_jigl_image.X();
	int h = binary_jigl_image.Y();
	int x,y;
	byte[][] result_data = new byte[h][w];
	for (y=0; y<h; y++) {
	    for (x=1; x<w-1; x++) {
		if (binary_data[y][x] == 1) {
		    if (binary_data[y][x-1] == 0 ||binary_data[y][x+1] == 0) {
			result_data[y][x] = 1;
		    }
		    else {
			result_data[y][x] = 0;
		    }
		}
		else {
		    result_data[y][x] = 0;
		}
	    }
	}
	BinaryImage result_binary_jigl_image = new BinaryImage(w,h,result_data);
	result_binary_jigl_image.whitenBorder();
	Bitmap result_bitmap = new Bitmap(result_binary_jigl_image,getX(),getY());
	return result_bitmap;
    }

    /**
     * Box-average each row over target_window_length pixels. The length must be at least 1,
     * because zero divides by zero, and it must not exceed the width.
     */
    public Bitmap horizGrayWindowAverage (int target_window_length) {
	int x,y,xl,xr,index,v_index,val_sum;
	int w = getWidth();
	int h = getHeight();
	// This is read row-major, with pixel (x,y) at y*w+x.
	byte[] grey_data = this.returnIntensityDataFromBitmapImage();
	byte[][] result_data = new byte[h][w];
	for (y=0; y<h; y++) {
	    val_sum = 0;
	    index = y*w;
	    for (x=0; x<target_window_length; x++) {
		// The mask reads each byte as unsigned 0..255. Without it, bright pixels would subtract
		// from the sum.
		val_sum += (grey_data[index] & 0xff);
		index++;
	    }
	    // Example: a window of 5 stores the average of columns 0..4 at column 2.
	    result_data[y][target_window_length/2] = (byte)(val_sum/target_window_length);

	    v_index = y*w;

	    // subtract out of val_sum the oldest value leaving the current window,
	    // and add in to val_sum the newest value entering the current window
	    // record result_data at the center of the window
	    for (xl=0, xr=target_window_length, x=target_window_length/2; xr<w; xl++, x++, xr++) {
		val_sum -= (grey_data[v_index+xl] & 0xff);
		val_sum += (grey_data[v_index+xr] & 0xff);
		result_data[y][x] = (byte)((val_sum/target_window_length));
	    }
	    // put a -1 in the unfilled area at the ends
	    for (xl=0; xl<target_window_length/2; xl++) {
		result_data[y][xl] = -1;
	    }
	    // Example: with w=20 and a window of 5, columns 0..1 and 17..19 get -1.
	    for (xr=w-target_window_length/2-1; xr<w; xr++) {
		result_data[y][xr] = -1;
	    }
	}
	GrayImage2 result_grey_jigl_image = new GrayImage2(result_data);
	result_grey_jigl_image.whitenBorder();
	Bitmap result_bitmap = new Bitmap(result_grey_jigl_image,getX(),getY());
	return result_bitmap;
    }

    /**
     * Same as horizGrayWindowAverage, but down each column. The window length must be between 1
     * and the height.
     */
    public Bitmap vertGrayWindowAverage (int target_window_length) {
	int x,y,yl,yr,index,v_index,val_sum;
	int w = getWidth();
	int h = getHeight();
	byte[] grey_data = this.returnIntensityDataFromBitmapImage();
	byte[][] result_data = new byte[h][w];
	for (x=0; x<w; x++) {
	    val_sum = 0;
	    index = x;
	    for (y=0; y<target_window_length; y++) {
		val_sum += (grey_data[index] & 0xff);
		index+=w;
	    }
	    // Example: a window of 5 stores the average of rows 0..4 at row 2.
	    result_data[target_window_length/2][x] = (byte)(val_sum/target_window_length);

	    v_index = x;

	    // subtract out of val_sum the oldest value leaving the current window,
	    // and add in to val_sum the newest value entering the current window
	    // record result_data at the center of the window
	    for (yl=0, yr=target_window_length, y=target_window_length/2; yr<h; yl++, y++, yr++) {
		val_sum -= (grey_data[x+(yl*w)] & 0xff);
		val_sum += (grey_data[x+(yr*w)] & 0xff);
		result_data[y][x] = (byte)(val_sum/target_window_length);
	    }
	    // put a -1 in the unfilled area at the ends
	    for (yl=0; yl<target_window_length/2; yl++) {
		result_data[yl][x] = -1;
	    }
	    // Example: with h=20 and a window of 5, rows 17..19 get -1.
	    for (yr=h-target_window_length/2-1; yr<h; yr++) {
		result_data[yr][x] = -1;
	    }
	}
	GrayImage2 result_grey_jigl_image = new GrayImage2(result_data);
	result_grey_jigl_image.whitenBorder();
	Bitmap result_bitmap = new Bitmap(result_grey_jigl_image,getX(),getY());
	return result_bitmap;
    }

    /**
     * Values outside min_val..max_val, inclusive, become 0 in a new bitmap. This bitmap is not
     * written. Columns 0 and w-1 of the result stay 0.
     */
    public Bitmap bracketGrayValues (int min_val, int max_val) {
	if (! (getJiglImage() instanceof GrayImage2)) {
	    DebugOutput.println("attempting to call bracketGrayValues on a Bitmap "+this.toString()+
			       " which is not a GrayImage2");
	    return null;
	}
	GrayImage2 gi2_image = (GrayImage2)getJiglImage();
	byte[][] grey_data = gi2_image.getData();
	int w = gi2_image.X();
	int h = gi2_image.Y();
	int x,y,val;
	byte[][] result_data = new byte[h][w];
	for (y=0; y<h; y++) {
	    for (x=1; x<w-1; x++) {
		val = grey_data[y][x] & 0xff;
		if (val < min_val || val > max_val) {
		    result_data[y][x] = 0;
		}
		else {
		    result_data[y][x] = grey_data[y][x];
		}
	    }
	}
	GrayImage2 result_grey_jigl_image = new GrayImage2(result_data);
	Bitmap result_bitmap = new Bitmap(result_grey_jigl_image,getX(),getY());
	return result_bitmap;
    }

    /**
     * Same test as bracketGrayValues, but it writes 0 into the array getData returns.
     */
    public void bracketGrayValuesModify (int min_val, int max_val) {
	if (! (getJiglImage() instanceof GrayImage2)) {
	    DebugOutput.println("attempting to call bracketGrayValuesModify on a Bitmap "+this.toString()+
			       " which is not a GrayImage2");
	    return;
	}
	GrayImage2 gi2_image = (GrayImage2)getJiglImage();
	byte[][] grey_data = gi2_image.getData();
	int w = gi2_image.X();
	int h = gi2_image.Y();
	int x,y,val;
	for (y=0; y<h; y++) {
	    for (x=1; x<w-1; x++) {
		val = grey_data[y][x] & 0xff;
		if (val < min_val || val > max_val) {
		    grey_data[y][x] = 0;
		}
	    }
	}
    }

    public void scaleGrayValuesInPlace (float factor) {
	if (! (getJiglImage() instanceof GrayImage2)) {
	    DebugOutput.println("attempting to call scaleGrayValuesModify on a Bitmap "+this.toString()+
			       " which is not a GrayImage2");
	    return;
	}
	GrayImage2 gi2_image = (GrayImage2)getJiglImage();
	gi2_image.multiply(factor);
    }

    public void scaleGrayValuesFrom255InPlace (float factor) {
	if (! (getJiglImage() instanceof GrayImage2)) {
	    DebugOutput.println("attempting to call scaleGrayValuesModify on a Bitmap "+this.toString()+
			       " which is not a GrayImage2");
	    return;
	}
	GrayImage2 gi2_image = (GrayImage2)getJiglImage();
	gi2_image.multiplyFrom255(factor);
    }


	
    /**
     * border_width must not exceed the height or the width. Otherwise yb or xr goes negative and
     * indexing throws.
     */
    public void whitenBorder (int border_width) {
	if (! (getJiglImage() instanceof BinaryImage)) {
	    DebugOutput.println("attempting to call whitenBorder on a Bitmap "+this.toString()+
			       " which is not a jigl.image.BinaryImage");
	    return;
	}
	BinaryImage binary_jigl_image = (BinaryImage)getJiglImage();
	byte[][] binary_data = binary_jigl_image.getData();
	int w = binary_jigl_image.X();
	int h = binary_jigl_image.Y();
	int x,xr,y,yb;
	for (y=0, yb=h-1; y<border_width; y++, yb--) {
	    for (x=0; x<w; x++) {
		binary_data[y][x] = 0;
		binary_data[yb][x] = 0;
	    }
	}
	for (x=0, xr=w-1; x<border_width; x++, xr--) {
	    for (y=0; y<h; y++) {
		binary_data[y][x] = 0;
		binary_data[y][xr] = 0;
	    }
	}
	// The cleared array is wrapped in a new BinaryImage and set as this bitmap's image.
	BinaryImage result_binary_jigl_image = new BinaryImage(w,h,binary_data);
	setImage(result_binary_jigl_image);
    }

    public void whitenRegion (int ul_x, int ul_y, int lr_x, int lr_y) {
	if (! (getJiglImage() instanceof BinaryImage)) {
	    DebugOutput.println("attempting to call whitenRegion on a Bitmap "+this.toString()+
			       " which is not a jigl.image.BinaryImage");
	    return;
	}
	BinaryImage binary_jigl_image = (BinaryImage)getJiglImage();
	byte[][] binary_data = binary_jigl_image.getData();
	int w = binary_jigl_image.X();
	int h = binary_jigl_image.Y();
	int x,y;
	// The rectangle is clamped to the image. Rows run ul_y..lr_y inclusive and columns run
	// ul_x..lr_x-1. An inverted rectangle clears nothing.
	ul_x = Fmath.max(0,ul_x);
	ul_y = Fmath.max(0,ul_y);
	lr_x = Fmath.min(lr_x,w-1);
	lr_y = Fmath.min(lr_y,h-1);
	for (y=ul_y; y<=lr_y; y++) {
	    for (x=ul_x; x<lr_x; x++) {
		binary_data[y][x] = 0;
	    }
	}
    }
	
    public static Bitmap normalizedGreyscaleCorrelation (Bitmap source_greyscale_bitmap, Bitmap pattern_greyscale_bitmap) {
	// The default region is the whole source, starting at 0,0 in its own pixel coordinates.
	BoundingBox bbox = new BoundingBox(0,0,source_greyscale_bitmap.getWidth(),source_greyscale_bitmap.getHeight());
	return normalizedGreyscaleCorrelation(source_greyscale_bitmap,pattern_greyscale_bitmap,bbox);
    }

    public static Bitmap normalizedGreyscaleCorrelation (Bitmap source_greyscale_bitmap, Bitmap template_greyscale_bitmap,
							 BoundingBox region) {
	// Only image depths 1 and 3 pass. Any other depth logs and returns null.
	if (source_greyscale_bitmap.getImageDepth()!=(byte)1 &&
	    source_greyscale_bitmap.getImageDepth()!=(byte)3) {
	    DebugOutput.println("cannot do normalizedGreyscaleCorrelation on non-greyscale Bitmap "+
			       source_greyscale_bitmap.toString());
	    return null;
	}
	if (template_greyscale_bitmap.getImageDepth()!=(byte)1 &&
	    template_greyscale_bitmap.getImageDepth()!=(byte)3) {
	    DebugOutput.println("cannot do normalizedGreyscaleCorrelation on non-greyscale Bitmap "+
			       template_greyscale_bitmap.toString());
	    return null;
	}
	GrayImage2 source_gi2 = (GrayImage2)source_greyscale_bitmap.getJiglImage();
	GrayImage2 template_gi2 = (GrayImage2)template_greyscale_bitmap.getJiglImage();
	GrayImage2 result_gi2 = GrayImage2.normalizedCorrelation(source_gi2,template_gi2,region);
	// The result is placed at half the template's width and height, not at the source's position.
	Bitmap result_bitmap = new Bitmap(result_gi2,template_greyscale_bitmap.getWidth()/2.0f,template_greyscale_bitmap.getHeight()/2.0f);
	return result_bitmap;
    }


    ////////////////////////////////////////////////////////////////////////////////
    // operations
    ////////////////////////////////////////////////////////////////////////////////
    public void showGI2Peaks (int level_threshold) {
	showGI2Peaks(level_threshold,0,0);
    }
    public void showGI2Peaks (int level_threshold, int x_offset, int y_offset) {
	// Circles are drawn at pixel position plus bitmap origin minus one, plus the given offsets.
	int ul_x = (int)getX()-1;
	int ul_y = (int)getY()-1;
	int num_peaks = 0;
	int peak_count_threshold = 500;
	jigl.image.Image image = getJiglImage();
	if (! (image instanceof GrayImage2)) {
	    DebugOutput.println("showPeaks applies only to Bitmaps that have a GrayImage2 image");
	    return;
	}
	final GrayImage2 gi2 = (GrayImage2)image;
	final int w = gi2.getWidth();
	final int h = gi2.getHeight();
	int x,y;
	// count how many points to be displayed
	for (y=0; y<h; y++) {
	    for (x=0; x<w; x++) {
		if (gi2.get(x,y) >= level_threshold) {
		    num_peaks++;
		}
	    }
	}
	// More than 500 pixels at or above the threshold draws nothing at all.
	if (num_peaks > peak_count_threshold) {
	    DebugOutput.println(" num_peaks: "+num_peaks+" is too many to display");
	    return;
	}
	for (y=0; y<h; y++) {
	    for (x=0; x<w; x++) {
		if (gi2.get(x,y) >= level_threshold) {
		    s.viewCircle(x+ul_x+x_offset,y+ul_y+y_offset,1.0f,s.green);
		}
	    }
	}
    }
    /**
     * set the pixel values of this bitmap to the binary bitmapses b2
     * passed in as appropriate
     * @param offsetX
     * @param offsetY
     * @param b2 bitmaps that has to be set
     */
    public void setBinaryBitmaps(int offsetX, int offsetY,
				 Bitmap b2){
	// Copies b2 into this bitmap with b2's (0,0) at (offsetX,offsetY). Both must hold a
	// BinaryImage or the casts throw. b2 must fit inside this bitmap or indexing throws.
	int width = b2.getWidth();
	int height = b2.getHeight();
	byte[][] data2 = ((BinaryImage)b2.getJiglImage()).getData();
	byte[][] data = ((BinaryImage)getJiglImage()).getData();

	for (int i=0; i<height; i++){
	    for (int j=0; j<width; j++){
		data[i+offsetY][j+offsetX]=data2[i][j];
	    }
	}
	((BinaryImage)getJiglImage()).setData(data);

    }
}
