/*
 * Static helpers for parsing tables from OCR output. They estimate typical line and word gaps from
 * smoothed histograms of nearest-neighbour gaps between text boxes, run OCR on bitmaps, and
 * regroup tokens into lines, strings and word/character pairs. They also map indices to drawing
 * colours and build a CTableInPage grid from records. Images pass through runOCR (threshold, then
 * OCR, then a size filter), the resulting tokens feed averageTextHeight and the spacing
 * estimators, and records from MIFIs or record matches end in recordsToTable. The only shared
 * state is two static colour lists, filled lazily on the first call to their lookup method.
 */
package com.cymelia.parc.pda.tableUtils;

import AlriNex.CColor;
import AlriNex.CColorImage;

import LorroNo.CMatrix;
import LorroNo.CollectionUtils;
import LorroNo.EbartAssertions;
import LorroNo.Pair;
import LorroNo.statistics;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.formsparsing.MultiItemFieldInterpretation;
import com.cymelia.parc.pda.formsparsing.RoleFillment;
import com.cymelia.parc.pda.formsparsing.model.IFunctionalRole;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.ConnectedFigure2;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.IBoundingBox;
import com.cymelia.parc.pda.ocrutils.GeneralOCRFacility;
import com.cymelia.parc.pda.structureLocator.Record;
import com.cymelia.parc.pda.structureLocator.RecordMatch;
import com.cymelia.parc.pda.tokens.EmptyPlaceholderToken;
import com.cymelia.parc.pda.tokens.ITextField;
import com.cymelia.parc.pda.tokens.PPDTextField;
import com.cymelia.parc.pda.tokens.RufConcreteObject;
import com.cymelia.parc.pda.tokens.TextBundle;
import com.cymelia.parc.pda.tokens.TextColumn;
import com.cymelia.parc.pda.tokens.TextLine;
import com.cymelia.parc.pda.tokens.TextObject;
import com.cymelia.parc.pda.tokens.s;
import com.cymelia.parc.pda.util.DebugOutput;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class TableParsingUtils {


    /**
     * Takes a set of text objects, and identifies the peaks in the
     * histogram of distance to closest non-intersecting text
     * box above/below.
     *
     * @param TextBoxes
     * @return the earliest local maximum (other than 0) of the
     * histogram
     */
    public static int lineSpacing( ArrayList<ITextField> TextBoxes ) {

	// The histogram is filled in but thrown away; this overload exists for callers that only need
	// the spacing value.
	ArrayList<Float> CountForDistance = new ArrayList<Float>();

	return lineSpacing( TextBoxes, CountForDistance );
    }

    /**
     * Takes a set of text objects, and identifies the peaks in the
     * histogram of distance to closest non-intersecting text
     * box above/below.
     *
     * @param TextBoxes
     * @param CountForDistance an out-parameter to pass the histogram
     * back to the caller
     * @return the earliest local maximum (other than 0) of the
     * histogram
     */
    public static int lineSpacing( ArrayList<ITextField> TextBoxes,
				   ArrayList<Float> CountForDistance ) {

	// For an empty list the average is NaN, Math.round(NaN) gives 0, the histogram gets no bins,
	// and the method returns 1 without entering the scan loop.
	float TextHeight = averageTextHeight( TextBoxes );

	// The histogram covers gaps from 0 up to ten text heights, one bin per pixel; for example, an
	// average height of 12 gives 120 bins.
	int MaxDist = Math.round( 10* TextHeight );

	// Cleared first so that a reused out-parameter does not carry bins from an earlier call.
	CountForDistance.clear();

	for( int i = 0; i < MaxDist; ++i )
	    CountForDistance.add( Float.valueOf( 0.0f ) );

	// Every box is compared with every other box, so the cost grows with the square of the number
	// of boxes.
	for( int iTextBox = 0; iTextBox < TextBoxes.size(); ++ iTextBox ) {
	    float MinDistAbove = Float.MAX_VALUE;
	    float MinDistBelow = Float.MAX_VALUE;

	    boolean bMinDistAboveFound = false;
	    boolean bMinDistBelowFound = false;

	    for( int jTextBox = 0; jTextBox < TextBoxes.size(); ++ jTextBox ) {

		// Only boxes whose horizontal extents overlap by a positive amount count as lying above or
		// below; boxes in other columns are ignored.
		if( (iTextBox != jTextBox) && Geometry.intervalOverlap
		    ( TextBoxes.get( iTextBox ).getBoundingBoxUpperLeftX(), TextBoxes.get( iTextBox ).getBoundingBoxLowerRightX(),
		      TextBoxes.get( jTextBox ).getBoundingBoxUpperLeftX(), TextBoxes.get( jTextBox ).getBoundingBoxLowerRightX() ) > 0 ) {

		    // we have jTextBox lying above or below iTextBox

		    if( TextBoxes.get( jTextBox ).getBoundingBoxUpperLeftY() > TextBoxes.get( iTextBox ).getBoundingBoxLowerRightY() ) {
			// jTextBox is below iTextBox

			float d = TextBoxes.get( jTextBox ).getBoundingBoxUpperLeftY() - TextBoxes.get( iTextBox ).getBoundingBoxLowerRightY();

			// The strict comparisons mean a box that overlaps iTextBox vertically is neither above
			// nor below it and contributes nothing.
			if( d < MinDistBelow ) {
			    bMinDistBelowFound = true;
			    MinDistBelow = d;
			}
		    } else if( TextBoxes.get( jTextBox ).getBoundingBoxLowerRightY() < TextBoxes.get( iTextBox ).getBoundingBoxUpperLeftY() ) {
			// jTextBox is above iTextBox
			float d = TextBoxes.get( iTextBox ).getBoundingBoxUpperLeftY() - TextBoxes.get( jTextBox ).getBoundingBoxLowerRightY();

			if( d < MinDistAbove ) {
			    bMinDistAboveFound = true;
			    MinDistAbove = d;
			}
		    }
		}
	    }

	    // The flag guards against voting with Float.MAX_VALUE when no neighbour above was found.
	    // Each box casts at most one vote per side.
	    if( bMinDistAboveFound ) {
		int iBin = Math.round( MinDistAbove );
		// Gaps of ten text heights or more are clamped into the last bin rather than dropped.
		if( iBin >= CountForDistance.size() )
		    iBin = CountForDistance.size() - 1;

		// The vote is spread over neighbouring bins with a Parzen window centred on iBin, using
		// parameters derived from the text height, so nearby gap sizes reinforce one another.
		statistics.ParzenWindowInc( CountForDistance, iBin, Math.round( TextHeight / 2.0f ), TextHeight / 3.0 );
	    }

	    if( bMinDistBelowFound ) {
		int iBin = Math.round( MinDistBelow );

		if( iBin >= CountForDistance.size() )
		    iBin = CountForDistance.size() - 1;

		statistics.ParzenWindowInc( CountForDistance, iBin, Math.round( TextHeight / 2.0f ), TextHeight / 3.0 );
	    }
	}

	// return the earliest local maximum (other than 0)
	int ret = 1;

	// The scan starts at bin 1 so a peak at zero gap is never chosen. If no bin is a local
	// maximum, the histogram size (ten text heights) is returned.
	while( ( ret < CountForDistance.size() ) &&
	       ( !CollectionUtils.bIsLocalMax( CountForDistance, ret ) ) )
	    ++ ret;

	return ret;
    }

    /**
     * Mirrors lineSpacing along the horizontal axis, comparing boxes that share vertical extent.
     * Unlike lineSpacing, it also ignores weak peaks, and it does not return the histogram.
     */
    public static <T extends IBoundingBox> int wordSpacing( ArrayList<T> TextBoxes ) {
	float TextHeight = averageTextHeight( TextBoxes );

	int MaxDist = Math.round( 10* TextHeight );

	ArrayList<Float> CountForDistance = CollectionUtils.newArray( MaxDist, 0.0f );

	for( int iTextBox = 0; iTextBox < TextBoxes.size(); ++ iTextBox ) {
	    // NaN marks a side where no neighbour has been found yet, so a missing neighbour casts no
	    // vote.
	    Float MinDistLeft = Float.NaN;
	    Float MinDistRight = Float.NaN;

	    for( int jTextBox = 0; jTextBox < TextBoxes.size(); ++ jTextBox ) {

		// A positive vertical overlap means the two boxes sit on the same row, so their horizontal
		// gap is a candidate word gap.
		if( (iTextBox != jTextBox) && Geometry.intervalOverlap
		    ( TextBoxes.get( iTextBox ).getBoundingBoxUpperLeftY(), TextBoxes.get( iTextBox ).getBoundingBoxLowerRightY(),
		      TextBoxes.get( jTextBox ).getBoundingBoxUpperLeftY(), TextBoxes.get( jTextBox ).getBoundingBoxLowerRightY() ) > 0 ) {

		    // we have jTextBox lying left or right of iTextBox

		    if( TextBoxes.get( jTextBox ).getBoundingBoxUpperLeftX() > TextBoxes.get( iTextBox ).getBoundingBoxLowerRightX() ) {
			// jTextBox is right of iTextBox

			float d = TextBoxes.get( jTextBox ).getBoundingBoxUpperLeftX() - TextBoxes.get( iTextBox ).getBoundingBoxLowerRightX();

			if( MinDistRight.isNaN() || (d < MinDistRight) )
			    MinDistRight = d;
		    } else if( TextBoxes.get( jTextBox ).getBoundingBoxLowerRightX() < TextBoxes.get( iTextBox ).getBoundingBoxUpperLeftX() ) {
			// jTextBox is left of iTextBox
			float d = TextBoxes.get( iTextBox ).getBoundingBoxUpperLeftX() - TextBoxes.get( jTextBox ).getBoundingBoxLowerRightX();

			if( MinDistLeft.isNaN() || (d < MinDistLeft) )
			    MinDistLeft = d;
		    }
		}
	    }

	    if( !MinDistLeft.isNaN() ) {
		int iBin = Math.round( MinDistLeft );
		if( iBin >= CountForDistance.size() )
		    iBin = CountForDistance.size() - 1;

		statistics.ParzenWindowInc( CountForDistance, iBin, Math.round( TextHeight / 2.0f ), TextHeight / 3.0 );
	    }

	    if( !MinDistRight.isNaN() ) {
		int iBin = Math.round( MinDistRight );

		if( iBin >= CountForDistance.size() )
		    iBin = CountForDistance.size() - 1;

		statistics.ParzenWindowInc( CountForDistance, iBin, Math.round( TextHeight / 2.0f ), TextHeight / 3.0 );
	    }
	}

	// return the earliest local maximum that is sufficiently big
	float ThresholdVal = CountForDistance.isEmpty() ? 0.0f : Collections.max( CountForDistance ) / 10; // we're not interested in peaks that are too small in comparison to the highest peak

	// A peak must exceed a tenth of the highest bin. For example, with a value of 3 at bin 2 and a
	// peak of 40 at bin 8, the threshold is 4, so bin 2 is skipped and 8 is returned. If nothing
	// qualifies, the histogram size is returned.
	int ret = 1;

	while( ( ret < CountForDistance.size() ) &&
	       ( !((CountForDistance.get( ret ) > ThresholdVal) && CollectionUtils.bIsLocalMax( CountForDistance, ret )) ) )
	    ++ ret;

	return ret;
    }

    /**
     * Wraps the image at offset (0,0) and falls through to the 300 dpi default.
     */
    public static ArrayList<Pair<ITextField, ArrayList<ITextField>>> runOCRReturnBoth( BufferedImage bimg ) {
	Bitmap bmp = new Bitmap( bimg, 0, 0 );

	return runOCRReturnBoth( bmp );
    }

    public static ArrayList<Pair<ITextField, ArrayList<ITextField>>> runOCRReturnBoth( Bitmap bmp ) {
	return runOCRReturnBoth( bmp, 300 );
    }

    /** Here, bmp should already be thresholded */
    public static ArrayList<Pair<ITextField, ArrayList<ITextField>>> runOCRReturnBoth( Bitmap bmp, double dpi ) {
	// Each pair holds a recognised word and the character objects that make it up. The bitmap is
	// passed as given, without thresholding.
	ArrayList<Pair<TextObject, ArrayList<TextObject>>> tos = GeneralOCRFacility.performOCROnBitmapReturnWordsAndCharsAsPairs( bmp, dpi );

	// convert to the appropriate sort of ArrayList
	ArrayList<Pair<ITextField, ArrayList<ITextField>>> ret = new ArrayList<Pair<ITextField, ArrayList<ITextField>>>();

	// The lists are copied element by element because a list of TextObject cannot be used directly
	// as a list of ITextField.
	for( int i = 0; i < tos.size(); ++i ) {
	    ArrayList<ITextField> currChars = new ArrayList<ITextField>();
	    for( int j = 0; j < tos.get( i ).second.size(); ++ j )
		currChars.add( tos.get( i ).second.get( j ) );

	    ret.add( new Pair<ITextField, ArrayList<ITextField>>( tos.get( i ).first, currChars ) );
	}

	return ret;
    }

    public static ArrayList<ITextField> runOCRReturnChars( BufferedImage bimg ) {
	Bitmap bmp = new Bitmap( bimg, 0, 0 );

	return runOCRReturnChars( bmp );
    }

    public static ArrayList<ITextField> runOCRReturnChars( Bitmap bmp ) {
	return runOCRReturnChars( bmp, 300 );
    }

    public static ArrayList<ITextField> runOCRReturnChars( Bitmap bmp, double dpi ) {
	// Unlike runOCRReturnBoth, this method thresholds the bitmap itself before OCR.
	Bitmap BinaryBmp = bmp.thresholdBitmap();;

	DList TextBoxes = GeneralOCRFacility.performOCROnBitmapReturnChars( BinaryBmp, dpi );

	ArrayList<ITextField> ret = new ArrayList<ITextField>();

	for( int i = 0; i < TextBoxes.size(); ++i ) {
	    Object o = TextBoxes.at( i );

	    // Every OCR result is required to be a TextObject before the cast below.
	    EbartAssertions.isTrue( o instanceof TextObject, "" );

	    TextObject to = (TextObject) o;

	    ret.add( to );
	}

	return ret;
    }

    public static ArrayList<ITextField> runOCR( CColorImage cimg ) {
	Bitmap bmp = new Bitmap( cimg );

	return runOCR( bmp );
    }

    public static ArrayList<ITextField> runOCR( BufferedImage bimg ) {
	Bitmap bmp = new Bitmap( bimg, 0, 0 );

	return runOCR( bmp );
    }

    public static ArrayList<ITextField> runOCR( Bitmap bmp ) {
	return runOCR( bmp, 300 );
    }

    public static ArrayList<ITextField> runOCR( Bitmap bmp, double dpi ) {
	Bitmap BinaryBmp = bmp.thresholdBitmap();;

	DList TextBoxes = GeneralOCRFacility.performOCROnBitmapReturnTextObjects( BinaryBmp, dpi );

	ArrayList<ITextField> listTOs = new ArrayList<ITextField>();

	for( int i = 0; i < TextBoxes.size(); ++i ) {
	    Object o = TextBoxes.at( i );

	    EbartAssertions.isTrue( o instanceof TextObject, "" );

	    TextObject to = (TextObject) o;

	    listTOs.add( to );
	}

	// The average is taken over all OCR results, including the small specks that the filter below
	// then removes.
	float avgTextHeight = averageTextHeight( listTOs );

	ArrayList<ITextField> ret = new ArrayList<ITextField>();

	// drop TextObjects whose width and height are both at most a third of the average text height; these are unlikely to be actual "text"
	for( int i = 0; i < listTOs.size(); ++i ) {

	    BoundingBox bbox = listTOs.get( i ).getBoundingBox();

	    // A box survives if either dimension exceeds a third of the average height. For example,
	    // with an average of 30 the limit is 10: an 8x12 box is kept and an 8x9 box is dropped.
	    if( (bbox.getWidth() > avgTextHeight/3) ||
		(bbox.getHeight() > avgTextHeight/3) )
		ret.add( listTOs.get( i ) );
	}

	return ret;
    }

    /**
     * Returns the mean bounding-box height. An empty list gives 0/0, which is NaN in float
     * arithmetic, and that NaN propagates into callers' size calculations.
     */
    public static <T extends IBoundingBox> float averageTextHeight( ArrayList<T> TextBoxes ) {
	float SumHeights = 0.0f;
	int nBBoxes = 0;

	for( int i = 0; i < TextBoxes.size(); ++i ) {
	    SumHeights += TextBoxes.get( i ).getBoundingBox().getHeight();
	    ++ nBBoxes;
	}

	return SumHeights / nBBoxes;
    }

    /* For a line at coord in the dimension defined by dg, find the nearest tokens on each side of said line, and append their distances to arrDistSide1 (lower side) and arrDistSide2 (higher side) respectively.
     */
    public static <T extends IBoundingBox> void
	nearestTokenDistanceBothSides( float coord,
				       ArrayList<T> tokens,
				       ArrayList<Float> arrDistSide1,
				       ArrayList<Float> arrDistSide2,
				       DimensionGetter dg ) {

        // NaN means no token was found on that side; it stays NaN in the output if that remains
        // true.
        Float LowDist = Float.NaN;
        Float HiDist = Float.NaN;

        for (int i = 0; i < tokens.size(); ++i) {
            IBoundingBox bbox = tokens.get(i).getBBox();

            // Measures the distance between the token's span in the chosen dimension and the
            // single point coord.
            float d = Geometry.intervalDistance(dg.SmallerCoord(bbox),
                                                dg.LargerCoord(bbox),
                                                coord,
                                                coord);

            // A positive distance means the token lies wholly on one side. The side is decided by
            // whether the token's smaller coordinate is below coord.
            if (d > 0) {
                if (dg.SmallerCoord(bbox) < coord) {
                    if (LowDist.isNaN() || (d < LowDist))
                        LowDist = d;
                } else {
                    if (HiDist.isNaN() || (d < HiDist))
                        HiDist = d;
                }
            } else {
		// we have an overlapping cell, just add 0s to the stack
                LowDist = (float)0;
                HiDist = (float)0;
            }
	}

        // Once a token straddles coord, both sides become 0, and no later positive distance can
        // replace them. Each call appends exactly one entry to each list, which keeps the two
        // lists index-aligned across repeated calls.
        arrDistSide1.add( LowDist );
        arrDistSide2.add( HiDist );
    }

    /**
     * The list has eleven entries, filled on first use. Negative indices give white and indices
     * past the end give black.
     */
    public static long colorForIndex( int index ) {
	if( m_ColorForIndex.isEmpty() ) {
	    m_ColorForIndex.add( Long.valueOf( s.blue ) );
	    m_ColorForIndex.add( Long.valueOf( s.red ) );
	    m_ColorForIndex.add( Long.valueOf( s.green ) );
	    m_ColorForIndex.add( Long.valueOf( s.magenta ) );
	    m_ColorForIndex.add( Long.valueOf( s.lightGray ) );
	    m_ColorForIndex.add( Long.valueOf( s.gray ) );
	    m_ColorForIndex.add( Long.valueOf( s.darkGray ) );
	    m_ColorForIndex.add( Long.valueOf( s.pink ) );
	    m_ColorForIndex.add( Long.valueOf( s.orange ) );
	    m_ColorForIndex.add( Long.valueOf( s.yellow ) );
	    m_ColorForIndex.add( Long.valueOf( s.cyan ) );
	}

	if( index < 0 )
	    return s.white;

	if( index < m_ColorForIndex.size() )
	    return m_ColorForIndex.get( index );

	return s.black;
    }

    /**
     * The list has eight colours, with no greys. An in-range index returns the cached CColor
     * object itself, while white (for negative indices) and black (past the end) are freshly built
     * each time.
     */
    public static CColor cColorForIndex( int index ) {
	if( m_CColorForIndex.isEmpty() ) {
	    m_CColorForIndex.add( new CColor( Color.blue.getRed(), Color.blue.getGreen(), Color.blue.getBlue() ) );
	    m_CColorForIndex.add( new CColor( Color.red.getRed(), Color.red.getGreen(), Color.red.getBlue() ) );
	    m_CColorForIndex.add( new CColor( Color.green.getRed(), Color.green.getGreen(), Color.green.getBlue() ) );
	    m_CColorForIndex.add( new CColor( Color.magenta.getRed(), Color.magenta.getGreen(), Color.magenta.getBlue() ) );
	    m_CColorForIndex.add( new CColor( Color.pink.getRed(), Color.pink.getGreen(), Color.pink.getBlue() ) );
	    m_CColorForIndex.add( new CColor( Color.orange.getRed(), Color.orange.getGreen(), Color.orange.getBlue() ) );
	    m_CColorForIndex.add( new CColor( Color.yellow.getRed(), Color.yellow.getGreen(), Color.yellow.getBlue() ) );
	    m_CColorForIndex.add( new CColor( Color.cyan.getRed(), Color.cyan.getGreen(), Color.cyan.getBlue() ) );
	}

	if( index < 0 )
	    return new CColor( 255.0f, 255.0f, 255.0f );

	if( index < m_CColorForIndex.size() )
	    return m_CColorForIndex.get( index );

	return new CColor( 0.0f, 0.0f, 0.0f );
    }

    /**
     * Shared lazy caches, populated on the first call to colorForIndex and cColorForIndex
     * respectively.
     */
    static ArrayList<Long> m_ColorForIndex = new ArrayList<Long>();
    static ArrayList<CColor> m_CColorForIndex = new ArrayList<CColor>();


    // returns all of the given tokens that fall inside the given
    // rectangle. If fudgeLength > 0 then the rectangle is "grown" by
    // that amount in all directions.
    public static ArrayList<ITextField> tokensInRect( java.awt.Rectangle rect,
						      ArrayList<ITextField> tokens,
						      float fudgeLength ) {

	// The AWT rectangle is converted to a BoundingBox so both entry points share the same
	// containment logic.
	return tokensInBbox( new BoundingBox( rect ), tokens, fudgeLength );
    }

    // returns all of the given tokens that fall inside the given
    // rectangle. If fudgeLength > 0 then the rectangle is "grown" by
    // that amount in all directions.
    public static ArrayList<ITextField> tokensInBbox( IBoundingBox bbox,
						      ArrayList<? extends ITextField> tokens,
						      float fudgeLength ) {

 	// The box is copied so that growing it does not alter the caller's bbox.
 	BoundingBox LargerBbox = new BoundingBox( bbox );

	// A token is kept only if the grown box contains it, as reported by BoundingBox.contains.
	// Input order is preserved in the result.
	LargerBbox.grow( fudgeLength );

	ArrayList<ITextField> ret = new ArrayList<ITextField>();

	for( int i = 0; i < tokens.size(); ++i )
	    if( LargerBbox.contains( tokens.get( i ) ) )
		ret.add( tokens.get( i ) );

	return ret;
    }

    // averageTextHeight is not used
    public static String textObjectsToText( ArrayList<ITextField> tokens,
					    float averageTextHeight ) {

	// Composition of the text from the tokens is delegated entirely to PPDTextField.
	return PPDTextField.composeStringFromITextFields( tokens );
    }

    public static <T extends ITextField> ArrayList<ArrayList<ITextField>> tokensToLines( Collection<T> inputTokens ) {
	// The -1 is ignored by the overload it is passed to.
	return tokensToLines( inputTokens, -1 );
    }

    // dummy is not used
    public static <T extends ITextField> ArrayList<ArrayList<ITextField>> tokensToLines( Collection<T> inputTokens, float dummy ) {
	// The tokens are copied into an ArrayList because the line builder takes that type; the
	// caller's collection is not changed.
	ArrayList<ITextField> tokens = new ArrayList<ITextField>();
	tokens.addAll( inputTokens );

	ArrayList<ITextField> textLines = TextColumn.formFullWidthTextLinesFromITextFields( tokens, false );

	ArrayList<ArrayList<ITextField>> ret = new ArrayList<ArrayList<ITextField>>();

	for( int i = 0; i < textLines.size(); ++i ) {
	    ArrayList<ITextField> newLine = new ArrayList<ITextField>();

	    // Each line object exposes its tokens as a DList, which is unpacked into a typed list with
	    // a per-element check.
	    DList tos = textLines.get( i ).getTextObjectsDL();

	    for( int j = 0; j < tos.size(); ++j ) {
		Object to = tos.at( j );

		EbartAssertions.isTrue( to instanceof ITextField, "" );

		newLine.add( (ITextField) to );
	    }

	    ret.add( newLine );
	}

	return ret;
    }

    /**
     * Copies the elements into a DList in the same order.
     */
    public static <T> DList listToDList( List<T> in ) {
	DList ret = new DList();

	for( int i = 0; i < in.size(); ++i )
	    ret.add( in.get( i ) );

	return ret;
    }

    // concatenates the texts of consecutive tokens into one string as
    // long as the gap between them is less than half the word spacing

    public static ArrayList<String> sortedTokensToStrings( ArrayList<ITextField> tokens,
							   float wordSpacing ) {
	ArrayList<String> ret = new ArrayList<String>();

	// The tokens are expected to be in left-to-right order. Consecutive tokens are merged while
	// the gap from the previous token's right edge is under half the word spacing. For example,
	// with a spacing of 10, a token ending at x=50 merges with one starting at 53 but not with one
	// starting at 70.
	int iCurr = 0;


	while( iCurr < tokens.size() ) {
	    String s = new String();
	    float prevX;

	    // The do-while takes at least one token per string, so iCurr always advances and the loop
	    // ends. Overlapping tokens have a negative gap and are merged. An empty token list yields
	    // an empty result.
	    do {
		s += tokens.get( iCurr ).getText();
		prevX = tokens.get( iCurr ).getBoundingBoxLowerRightX();

		++ iCurr;
	    } while( (iCurr < tokens.size()) && (tokens.get( iCurr ).getBoundingBoxUpperLeftX() - prevX < wordSpacing / 2) );

	    ret.add( s );
	}

	return ret;
    }

    public static ArrayList<Pair<ITextField, ArrayList<ITextField>>> getPairsFromWordsAndChars( ArrayList<ITextField> words, ArrayList<ITextField> chars ) {
	// Each word collects the characters that fit inside its box grown by half the average word
	// height. A character near two words can be assigned to both.
	float averageTextHeight = averageTextHeight( words );

	ArrayList<Pair<ITextField, ArrayList<ITextField>>> textBoxes = new ArrayList<Pair<ITextField, ArrayList<ITextField>>>();
	for( int i = 0; i < words.size(); ++i ) {
	    ArrayList<ITextField> charsInCurrBox = tokensInBbox( words.get( i ).getBoundingBox(), chars, averageTextHeight/2 );
	    textBoxes.add( new Pair<ITextField, ArrayList<ITextField>>( words.get( i ), charsInCurrBox ) );
	}

	return textBoxes;
    }

    /**
     * Thresholds the image and keeps only the connected figures that the text extractor returns.
     * It then redraws them into a fresh bitmap with the same size and position, so anything not
     * returned is absent from the output.
     */
    public static BufferedImage denoiseImage( BufferedImage bimgNoisy ) {
	Bitmap bmpNoisy = new Bitmap( new CColorImage( bimgNoisy ) );

	Bitmap thresholded = bmpNoisy.thresholdBitmap();

	ArrayList<ConnectedFigure2> cf2s = TextLine.attemptToExtractTextFromNoisyDocImage( thresholded );

	// The new bitmap copies the thresholded bitmap's width, height and offset, so the rendered
	// figures keep their coordinates.
	Bitmap bmpDenoised = new Bitmap( 0, thresholded.getWidth(), thresholded.getHeight(), thresholded.getX(), thresholded.getY() );

	ConnectedFigure2.renderCF2sIntoBitmap( cf2s, bmpDenoised );

	return bmpDenoised.getBufferedImage();
    }

    public static CColorImage denoiseImage( CColorImage imgNoisy ) {
	Bitmap bmpNoisy = new Bitmap( imgNoisy );

	Bitmap thresholded = bmpNoisy.thresholdBitmap();

	ArrayList<ConnectedFigure2> cf2s = TextLine.attemptToExtractTextFromNoisyDocImage( thresholded );

	Bitmap bmpDenoised = new Bitmap( 0, thresholded.getWidth(), thresholded.getHeight(), thresholded.getX(), thresholded.getY() );

	ConnectedFigure2.renderCF2sIntoBitmap( cf2s, bmpDenoised );

	return bmpDenoised.getColorImage();
    }

    /**
     * The running maximum starts at 0, so an empty list gives 0 and negative coordinates never
     * raise it. Rounding up makes the result cover every box edge.
     */
    public static int maxCoord( ArrayList<? extends ITextField> textBoxes, DimensionGetter dg ) {
        float ret = 0;

        for (int i = 0; i < textBoxes.size(); ++i) {
            float curr = dg.LargerCoord(textBoxes.get(i));

            if (curr > ret)
                ret = curr;
        }

        return (int) Math.round(Math.ceil(ret));
    }

    /**
     * Rounding down makes the returned coordinate lie at or before every box's smaller edge.
     */
    public static int minCoord( ArrayList<? extends ITextField> textBoxes, DimensionGetter dg ) {
        float ret = Float.MAX_VALUE;

        for (int i = 0; i < textBoxes.size(); ++i) {
            float curr = dg.SmallerCoord(textBoxes.get(i));

            if (curr < ret)
                ret = curr;
        }

        return (int) Math.round(Math.floor(ret));
    }

    /**
     * Placeholders are recreated as placeholders. Every other field becomes a TextBundle with its
     * text and a copied box, so the original concrete type is not kept.
     */
    public static ITextField copyTextField( ITextField f ) {
        if( f instanceof EmptyPlaceholderToken )
            return ( new EmptyPlaceholderToken() );
        else {
            return ( new TextBundle( f.getText(), new BoundingBox( f.getBoundingBox() ) ) );
        }
    }

    /**
     * Sums token bounding-box areas per line; result index i corresponds to tokenLines index i.
     */
    public static ArrayList<Double> computeTextAreaPerLine( ArrayList<ArrayList<ITextField>> tokenLines ) {
	ArrayList<Double> textAreaPerLine = CollectionUtils.newArray( tokenLines.size(), 0.0 );

	for( int i = 0; i < tokenLines.size(); ++i )
	    for( int j = 0; j < tokenLines.get( i ).size(); ++j )
		textAreaPerLine.set( i, textAreaPerLine.get( i ) + tokenLines.get( i ).get( j ).getBoundingBox().getArea() );

	return textAreaPerLine;
    }

    /**
     * OCRs the whole page once. The column order comes from the functional roles of the first
     * MIFI, and each MIFI then becomes one record with a field per column. An empty MIFI list
     * still produces a table, built from zero records.
     */
    public static CTableInPage MIFIsToTable( java.util.ArrayList<MultiItemFieldInterpretation> mifis, Bitmap img, String imagePath ) {
	ArrayList<ITextField> allTokensOnPage = runOCR( img );

        java.util.ArrayList<Record> records = new ArrayList<Record>();

	if( !mifis.isEmpty() ) {
	    float textHeight = averageTextHeight( allTokensOnPage );

	    MultiItemFieldInterpretation baseMIFI = mifis.get( 0 );
	    java.util.ArrayList<String> fieldNames = new ArrayList<String>();
	    for( IFunctionalRole ifr : baseMIFI.getFRs() )
		fieldNames.add( ifr.getFRName() );

	    for( int iMIFI = 0; iMIFI < mifis.size(); ++iMIFI ) {

		ITextField[] fields = new ITextField[ fieldNames.size() ];
		String[] vecFieldNames = new String[ fieldNames.size() ];

		for( int iField = 0; iField < fieldNames.size(); ++iField ) {
		    java.util.ArrayList<RoleFillment> rfs = mifis.get( iMIFI ).getRoleMappings( fieldNames.get( iField ) );

		    // A column with no role fillment, or whose box contains no tokens, gets an
		    // EmptyPlaceholderToken so every record has the same number of fields.
		    if( rfs.isEmpty() ) {
			fields[ iField ] = new EmptyPlaceholderToken();
		    } else if( rfs.size() == 1 ) {
			RoleFillment rf = rfs.get( 0 );

			java.util.ArrayList<RufConcreteObject> objects = rf.getDataObjectOptions();

			EbartAssertions.eq( objects.size(), 1, "We expect there to be exactly one observed data link for each functional role's role fillmen." );

			IBoundingBox bbox = objects.get( 0 );

			// The tokens are gathered inside the fillment's object box grown by half the text
			// height. Their combined text and union box form the field.
			java.util.ArrayList<ITextField> currTokens = tokensInBbox( bbox, allTokensOnPage, textHeight/2 );

			if( currTokens.isEmpty() ) {
			    fields[ iField ] = new EmptyPlaceholderToken();
			} else {
			    String str = textObjectsToText( currTokens, textHeight );
			    // The raw ArrayList copy is cast to a list of IBoundingBox to fit the signature of
			    // unionObjectsBoundingBoxes.
			    fields[ iField ] = new TextBundle( str, BoundingBox.unionObjectsBoundingBoxes( (ArrayList<IBoundingBox>)(new ArrayList(currTokens)) ) );
			}
		    } else {
			EbartAssertions.fail( "We expect there to be zero or exactly one role fillmen per field name. The functional roles must all have distinct names, and only the names of the table columns are allowed." );
		    }

		    vecFieldNames[iField] = fieldNames.get( iField );
		}

		records.add( new Record( fields, vecFieldNames ) );
	    }
	}

	return recordsToTable( records, allTokensOnPage, img.getBufferedImage(), imagePath );
    }

    /**
     * Only the matched record of each match is used; the match data itself is discarded.
     */
    public static CTableInPage recordMatchesToTable( java.util.ArrayList<RecordMatch> recordMatches, java.util.ArrayList<ITextField> textBoxes, BufferedImage bimg, String imagePath ) {
	java.util.ArrayList<Record> records = new ArrayList<Record>();

	for( int i = 0; i < recordMatches.size(); ++i )
	    records.add( recordMatches.get( i ).matchingRecord() );

	return recordsToTable( records, textBoxes, bimg, imagePath );
    }

    /**
     * Wraps every token in a TableTextObject, then fills one cell per record field with the tokens
     * whose rectangles lie inside that field's rectangle. The table extent is computed only from
     * cells that received tokens.
     */
    public static CTableInPage recordsToTable( java.util.ArrayList<Record> records, java.util.ArrayList<ITextField> textBoxes, BufferedImage bimg, String imagePath ) {
	CTableInPage tableParsed = new CTableInPage();

	ImageParsingStructure ips = new ImageParsingStructure( textBoxes );

	// wrap each of the TextObjects stored in ips into a TableTextObject
	tableParsed.m_TextObjects = new ArrayList<TableTextObject>();

	for( int i = 0; i < ips.m_textBoxes.size(); ++i ) {
	    EbartAssertions.isTrue( ips.m_textBoxes.get( i ) instanceof TextObject, "" );

            // The token's position in ips.m_textBoxes becomes its index, so each TableTextObject
            // stays tied to its source token.
            TableTextObject tto = new TableTextObject((TextObject) ips.m_textBoxes.get(i), i);
            EbartAssertions.isTrue(tto.getText() != null, "");
            tableParsed.m_TextObjects.add(tto);
        }
	tableParsed.m_ips = ips;

	java.util.ArrayList<java.util.ArrayList<CTableCell>> cells = new ArrayList<java.util.ArrayList<CTableCell>>();

	// These start as sentinels. If no cell receives a token, the extent stays at Integer.MAX_VALUE
	// for the upper-left corner and 0 for the lower-right corner.
	int upperLeftX = Integer.MAX_VALUE, upperLeftY = Integer.MAX_VALUE, lowerRightX = 0, lowerRightY = 0, nCols = 0; // size of the resulting table in pixel coordinates

	for( int iRow = 0; iRow < records.size(); ++iRow ) {
	    Record r = records.get( iRow );

	    java.util.ArrayList<CTableCell> currRow = new ArrayList<CTableCell>();

	    for( int iField = 0; iField < r.nFields(); ++iField ) {
		Rectangle currCell = r.field( iField ).getBoundingBox().rectangle();

		java.util.ArrayList<TableTextObject> tokensForCurrCell = new ArrayList<TableTextObject>();

		// Containment is tested on whole rectangles, so a token straddling a cell border joins
		// neither cell. Where field boxes overlap, one token can join several cells.
		for( int i = 0; i < tableParsed.m_TextObjects.size(); ++i )
		    if( currCell.contains( tableParsed.m_TextObjects.get( i ).getBBox().rectangle() ) )
			tokensForCurrCell.add( tableParsed.m_TextObjects.get( i ) );

		if( !tokensForCurrCell.isEmpty() ) {
		    if( currCell.x < upperLeftX )
			upperLeftX = currCell.x;

		    if( currCell.y < upperLeftY )
			upperLeftY = currCell.y;

		    if( currCell.x + currCell.width > lowerRightX )
			lowerRightX = currCell.x + currCell.width;

		    if( currCell.y + currCell.height > lowerRightY )
			lowerRightY = currCell.y + currCell.height;
		} else {
		    DebugOutput.println( "Empty cell at row " + iRow + ", col " + iField );
		}

		// Every cell receives the page-wide average text height computed by ImageParsingStructure.
		CTableCell cell = new CTableCell( new BoundingBox( currCell ), tokensForCurrCell, ips.m_averageTextHeight );

		currRow.add( cell );
	    }

	    if( currRow.size() > nCols ) {
		nCols = currRow.size();
	    }

	    cells.add( currRow );
	}

	tableParsed.m_xFrom = upperLeftX;
	tableParsed.m_yFrom = upperLeftY;
	tableParsed.m_xTo = lowerRightX;
	tableParsed.m_yTo = lowerRightY;
	tableParsed.m_image = bimg;
	tableParsed.m_nRows = cells.size();
	tableParsed.m_nCols = nCols;
	tableParsed.m_source = imagePath;
	// The matrix is sized by row count and the widest row; the assertion below requires every row
	// to have exactly nCols cells.
	tableParsed.m_cells = new CMatrix( cells.size(), nCols );

	for( int ir = 0; ir < cells.size(); ++ir ) {
	    EbartAssertions.eq( cells.get( ir ).size(), nCols, "" );
	    for( int ic = 0; ic < nCols; ++ic ) {
		tableParsed.m_cells.set( ir, ic, cells.get( ir ).get( ic ) );
	    }
	}

	return tableParsed;
    }
}
