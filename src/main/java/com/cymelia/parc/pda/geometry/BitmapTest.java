/*
 * JUnit 3 tests for Bitmap.getTextQor: each test method loads one sample TIFF by name from dir
 * with Util.loadImageReturnBitmap, then asserts that the code returned at fixed coordinates equals
 * Geometry.HORIZONTAL or Geometry.VERTICAL. The tests share only the directory fields, which are
 * set when each test instance is constructed, so they can run in any order. The first failing
 * assertion in a method ends that method, and its remaining points go unchecked.
 */
package com.cymelia.parc.pda.geometry;

import com.cymelia.parc.pda.util.Util;

import java.io.File;

import junit.framework.TestCase;

/**
 * Checks that getTextQor() reports horizontal (202) or vertical (101) text
 * at known points of sample images.
 */
public class BitmapTest extends TestCase {
    /**
     * Ends with a separator, so image file names are appended directly.
     */
    String defaultdir = File.separator + "project" + File.separator + "pda" + File.separator + "data" + File.separator + "xis" + File.separator + "plans1" + File.separator + "rightedge" + File.separator;
    /**
     * The XisPlans1Rightedge system property overrides the default directory. These tests fail
     * unless the sample images exist there.
     */
    String dir = System.getProperty("XisPlans1Rightedge", defaultdir);
    /**
     * Each test loads one sample image and checks getTextQor at fixed coordinates. The coordinates
     * belong to that image, so replacing the file invalidates the expected 202 and 101 results.
     */
    public void testGetTextQor4() {
	// The path is built by plain concatenation, so an override given through the system property
	// must also end with a separator, or the file name is glued onto the last directory name.
	Bitmap b = Util.loadImageReturnBitmap(dir + "r152.tif");
	// Each check compares int codes with ==, and the message names only the expected orientation,
	// not the point, so a failure is traced by which assertion threw.
	assertTrue("horizontal text", (b.getTextQor(606, 4130) == Geometry.HORIZONTAL));
	assertTrue("horizontal text", (b.getTextQor(603, 4195) == Geometry.HORIZONTAL));
	assertTrue("horizontal text", (b.getTextQor(691, 4367) == Geometry.HORIZONTAL));
	assertTrue("horizontal text", (b.getTextQor(788, 4383) == Geometry.HORIZONTAL));
	assertTrue("horizontal text", (b.getTextQor(617, 4388) == Geometry.HORIZONTAL));
    }
    /**
     * This image has both orientations, so each code is checked at several points.
     */
    public void testGetTextQor3() {
    // The horizontal and vertical points in r136 overlap in their second coordinate, so the
    // expected code depends on both coordinates and not only on a band of the image.
    Bitmap b = Util.loadImageReturnBitmap(dir + "r136.tif");
    assertTrue("horizontal text", (b.getTextQor(845, 3663) == Geometry.HORIZONTAL));
	assertTrue("horizontal text", (b.getTextQor(846, 3578) == Geometry.HORIZONTAL));
    assertTrue("horizontal text", (b.getTextQor(208, 3605) == Geometry.HORIZONTAL));
    assertTrue("horizontal text", (b.getTextQor(618, 3277) == Geometry.HORIZONTAL));
    assertTrue("horizontal text", (b.getTextQor(898, 1187) == Geometry.HORIZONTAL));
    assertTrue("horizontal text", (b.getTextQor(345, 3260) == Geometry.HORIZONTAL));
    // For example, (800, 3360) must read vertical, while (618, 3277) and (208, 3605) nearby must
    // read horizontal.
    assertTrue("vertical text", (b.getTextQor(901, 1865) == Geometry.VERTICAL));
	assertTrue("vertical text", (b.getTextQor(814, 1996) == Geometry.VERTICAL));
    assertTrue("vertical text", (b.getTextQor(684, 1024) == Geometry.VERTICAL));
	assertTrue("vertical text", (b.getTextQor(869, 3000) == Geometry.VERTICAL));
	assertTrue("vertical text", (b.getTextQor(800, 3360) == Geometry.VERTICAL));

    }
    /**
     * r167 gets only horizontal checks, spread over second coordinates from 470 to 4431, so a
     * result that wrongly reads vertical anywhere in that span fails here.
     */
    public void testGetTextQor2() {
	Bitmap b = Util.loadImageReturnBitmap(dir + "r167.tif");
	assertTrue("horizontal text", (b.getTextQor(714, 4431) == Geometry.HORIZONTAL));
	assertTrue("horizontal text", (b.getTextQor(123, 4275) == Geometry.HORIZONTAL));
	assertTrue("horizontal text", (b.getTextQor(123, 4275) == Geometry.HORIZONTAL));
	assertTrue("horizontal text", (b.getTextQor(793, 2524) == Geometry.HORIZONTAL));
	assertTrue("horizontal text", (b.getTextQor(310, 2352) == Geometry.HORIZONTAL));
	assertTrue("horizontal text", (b.getTextQor(416, 2218) == Geometry.HORIZONTAL));
	assertTrue("horizontal text", (b.getTextQor(279, 3866) == Geometry.HORIZONTAL));
	assertTrue("horizontal text", (b.getTextQor(1057, 4358) == Geometry.HORIZONTAL));
	assertTrue("horizontal text", (b.getTextQor(995, 4430) == Geometry.HORIZONTAL));
	assertTrue("horizontal text", (b.getTextQor(902, 470) == Geometry.HORIZONTAL));
    }
    /**
     * Covers points near the image edges, such as x = 7, as well as interior ones.
     */
    public void testGetTextQor1() {
	// r021 gets horizontal checks first and vertical ones after, so a horizontal failure hides
	// every vertical result in this image.
	Bitmap b = Util.loadImageReturnBitmap(dir + "r021.tif");
	assertTrue("horizontal text", (b.getTextQor(963, 204) == Geometry.HORIZONTAL));
	assertTrue("horizontal text", (b.getTextQor(972, 264) == Geometry.HORIZONTAL));
	assertTrue("horizontal text", (b.getTextQor(311, 1175) == Geometry.HORIZONTAL));
	assertTrue("horizontal text", (b.getTextQor(199, 1118) == Geometry.HORIZONTAL));
	assertTrue("horizontal text", (b.getTextQor(210, 2502) == Geometry.HORIZONTAL));
	assertTrue("horizontal text", (b.getTextQor(1017, 4450) == Geometry.HORIZONTAL));
	assertTrue("horizontal text", (b.getTextQor(1000, 4434) == Geometry.HORIZONTAL));
	assertTrue("horizontal text", (b.getTextQor(221, 4418) == Geometry.HORIZONTAL));
	assertTrue("horizontal text", (b.getTextQor(315, 857) == Geometry.HORIZONTAL));
	assertTrue("horizontal text", (b.getTextQor(233, 4419) == Geometry.HORIZONTAL));
	assertTrue("horizontal text", (b.getTextQor(190, 3295) == Geometry.HORIZONTAL));
    assertTrue("horizontal text", (b.getTextQor(1122, 4476) == Geometry.HORIZONTAL));
    // The first coordinate here is 7, so the point lies right at the image edge, where any
    // neighbourhood the method inspects is cut short.
    assertTrue("horizontal text", (b.getTextQor(7, 482) == Geometry.HORIZONTAL));
    assertTrue("horizontal text", (b.getTextQor(224, 3906) == Geometry.HORIZONTAL));
    assertTrue("horizontal text", (b.getTextQor(907, 267) == Geometry.HORIZONTAL));
    assertTrue("horizontal text", (b.getTextQor(949, 270) == Geometry.HORIZONTAL));
   
    // These vertical points share second coordinates with horizontal ones, such as 1448 and 1473
    // near the horizontal 1118 and 1175, so the checks separate the orientations by position
    // rather than by row.
    assertTrue("vertical text", (b.getTextQor(1104, 1448) == Geometry.VERTICAL));
	assertTrue("vertical text", (b.getTextQor(944, 1473) == Geometry.VERTICAL));
	assertTrue("vertical text", (b.getTextQor(1111, 2804) == Geometry.VERTICAL));
	assertTrue("vertical text", (b.getTextQor(776, 2907) == Geometry.VERTICAL));
	assertTrue("vertical text", (b.getTextQor(685, 318) == Geometry.VERTICAL));
	assertTrue("vertical text", (b.getTextQor(719, 3147) == Geometry.VERTICAL));
    // Small first coordinates such as 63 and 85 put these last two vertical checks near the same
    // edge as the point at 7.
    assertTrue("vertical text", (b.getTextQor(63, 3823) == Geometry.VERTICAL));
    assertTrue("vertical text", (b.getTextQor(85, 3605) == Geometry.VERTICAL));
    }
}
