package galvivia.edge;

/**
 * Pixels are stored as chars, row-major over x_ by y_. Grey images use one value per pixel, color
 * images three interleaved R, G, B values.
 */
public class BgImage
{
public BgImage(){ colorIm_ = false; im_ = null; }
public BgImage( int x, int y, boolean colorIm )
{
	colorIm_ = colorIm;
	if( !colorIm_ )
	{
		im_ = new char[x*y];
	}
	else
	{
		im_ = new char[x*y*3];
	}

	x_ = x;
	y_ = y;
}
char im_[] = null; // either gray or color
boolean colorIm_;
int x_, y_; // typically width, height
/* constant to calculate gray from rgb */
static final double RED_WEIGHT = 0.299;
static final double GREEN_WEIGHT = 0.587;
static final double BLUE_WEIGHT = 0.114;

/* Clean all the data */
void CleanData()
{
	// Fields are reset only when data was held.
	if( im_ != null )
	{
		im_ = null;
		y_ = x_ = 0;
		colorIm_ = false;
	}
}

/* Zero image */
void zeroImage()
{
	for( int i=0; i<im_.length; i++ )
		im_[i] = 0;
}

/* fill image with a value */
public void fillImage( int value )
{
	for( int i=0; i<im_.length; i++ )
		im_[i] = (char)value;
}


/* set image */
void SetImage( char im[], int x, int y, boolean colorIm )
{
	// Always reallocates, unlike PrivateResize. im must hold at least x*y values, or three times
	// that for color.
	CleanData();
	colorIm_ = colorIm;
	int size;
	if( !colorIm_ ) size = x*y;
	else size = x*y*3;
	im_ = new char[size];
	x_ = x; y_ = y;
	for( int i=0; i<size; i++  ) im_[i] = im[i];
}
public void SetImage( byte im[], int x, int y, boolean colorIm )
{
	CleanData();
	colorIm_ = colorIm;
	int size;
	if( !colorIm_ )size = x*y;
	else size = x*y*3;
	im_ = new char[size];
	x_ = x; y_ = y;
	for( int i=0; i<size; i++ ) im_[i] = (char)( im[i] & 0xFF );
}
public void SetImage( short im[], int x, int y, boolean colorIm )
{
	CleanData();
	colorIm_ = colorIm;
	int size;
	if( !colorIm_ )size = x*y;
	else size = x*y*3;
	im_ = new char[size];
	x_ = x; y_ = y;
	for( int i=0; i<size; i++ ) im_[i] = (char)im[i];
}
/* Set image data from RGB 3 channel image */
void SetImageFromRGB( char im[], int x, int y, boolean colorIm )
{
	// Reallocates only when size or color setting changed. For grey, the input is still read as
	// RGB triples and converted.
	PrivateResize( x, y, colorIm );
	if( !colorIm_ )
	{
		int i, j;
		for( i=0, j=0; i<x*y; i++, j+=3 )
			im_[i] = (char)( im[j]*RED_WEIGHT + im[j+1]*GREEN_WEIGHT + im[j+2]*BLUE_WEIGHT );
	}
	else
	{
		int i;
		for( i=0; i<x*y*3; i++ )
			im_[i] = im[i];
	}
}
/* Set image data, but the size and color setting is the same as the previous one */
void SetSameImageFromRGB( char im[] )
{
	// Assumes im_ is already allocated for the current size and color setting; nothing is
	// reallocated here.
	if( !colorIm_ )
	{
		int i, j;
		for( i=0, j=0; i<x_*y_; i++, j+=3 )
			im_[i] = (char)( im[j]*RED_WEIGHT + im[j+1]*GREEN_WEIGHT + im[j+2]*BLUE_WEIGHT );
	}
	else
	{
		for( int i=0; i<x_*y_*3; i++ )
			im_[i] = im[i];
	}
}


/**
 * Values are cut to their low 8 bits, so 255 comes out as byte -1. im must hold x_*y_ values, or
 * three times that for color.
 */
public void GetImage( byte im[] )
{
	if( !colorIm_ )
	{	for( int i=0; i<x_*y_; i++ ) im[i] = (byte)im_[i]; }
	else
	{	for( int i=0; i<x_*y_*3; i++ ) im[i] = (byte)im_[i]; }
}
/**
 * Get image data as stored: one channel for grey-level images,
 * three channels for color images.
 */
public void GetImage( short im[] )
{
	if( !colorIm_ )
	{	for( int i=0; i<x_*y_; i++ ) im[i] = (short)im_[i]; }
	else
	{	for( int i=0; i<x_*y_*3; i++ ) im[i] = (short)im_[i]; }
}
void GetImage( char im[] )
{
	if( !colorIm_ )
	{	for( int i=0; i<x_*y_; i++ ) im[i] = im_[i]; }
	else
	{	for( int i=0; i<x_*y_*3; i++ ) im[i] = im_[i]; }
}

/**
 * Get color image (3 channels image). For gray-level image,
 * return three times value
 */
void GetImageColor( char im[] )
{
	// im must hold x_*y_*3 entries; grey values are copied into all three channels.
	if( !colorIm_ )
	{
		for( int i=0, j=0; i<x_*y_; i++, j+=3 )
		{ im[j] = im_[i]; im[j+1] = im_[i]; im[j+2] = im_[i]; }
	}
	else
	{	for( int i=0; i<x_*y_*3; i++ ) im[i] = im_[i]; }
}

/**
 * Get color image (3 channels image). For gray-level image,
 * return three times value
 */
public void GetImageColor( byte im[] )
{
	if( !colorIm_ )
	{
		for( int i=0, j=0; i<x_*y_; i++, j+=3 )
		{ im[j] = (byte)im_[i]; im[j+1] = (byte)im_[i]; im[j+2] = (byte)im_[i]; }
	}
	else
	{	for( int i=0; i<x_*y_*3; i++ ) im[i] = (byte)im_[i]; }
}

/**
 * Color images are converted to grey with the same weights as on input.
 */
void GetImageBW( char im[] )
{
	if( !colorIm_ )
	{	for( int i=0; i<x_*y_; i++ ) im[i] = im_[i]; }
	else
	{
		for( int i=0, j=0; i<x_*y_; i++, j+=3 )
		{ im[i] = (char)( im_[j]*RED_WEIGHT + im_[j+1]*GREEN_WEIGHT + im_[j+2]*BLUE_WEIGHT ); }
	}
}

/**
 * For grey images the R, G and B extracts all return the grey channel itself.
 */
void GetImageR( char im[] )
{
	if( !colorIm_ )
	{	for( int i=0; i<x_*y_; i++ ) im[i] = im_[i]; }
	else
	{		for( int i=0, j=0; i<x_*y_; i++, j+=3 ) im[i] = im_[j]; }
}


void GetImageG( char im[] )
{
	if( !colorIm_ )
	{	for( int i=0; i<x_*y_; i++ ) im[i] = im_[i]; }
	else
	{	for( int i=0, j=1; i<x_*y_; i++, j+=3 ) im[i] = im_[j]; }
}


void GetImageB( char im[] )
{
	if( !colorIm_ )
	{	for( int i=0; i<x_*y_; i++ ) im[i] = im_[i]; }
	else
	{	for( int i=0, j=2; i<x_*y_; i++, j+=3 ) im[i] = im_[j]; }
}
/* resize only need to reallocate data. Do not copy data from previous Image */
void PrivateResize( int x, int y, boolean colorIm )
{
	// The existing buffer is reused when size and color match, so its old pixels stay in place.
	if( im_ == null || x != x_ || y != y_ || colorIm != colorIm_ )
	{
		CleanData();
		x_ = x; y_ = y;
		colorIm_ = colorIm;
		if( !colorIm_ )
		{	im_ = new char[x_*y_];
		}
		else
		{	im_ = new char[x_*y_*3]; }
	}
}
/* Resize BgImage. the data in image will be gone */
void Resize( int x, int y, boolean colorIm )
{
	PrivateResize( x, y, colorIm );
}
}
