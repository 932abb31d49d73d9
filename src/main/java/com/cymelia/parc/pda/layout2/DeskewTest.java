/*
 * Exercises Deskew on sample images in a testdata folder below the working directory: one test
 * checks the detected skew angle of a page, one writes a deskewed copy for inspection, and one
 * rebuilds a zip of images.
 */
package com.cymelia.parc.pda.layout2;

import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import junit.framework.TestCase;

public class DeskewTest extends TestCase {
  Deskew deskew = new Deskew();
 String subpath = File.separator+"testdata"+File.separator;
 String inFile = subpath+"tibet.pnm";
 String outFile = subpath+"deskewed-tibet.png";
 
 public DeskewTest(){} // required by junit

  public void testGetSkewAngle() throws IOException {
  	String cwd = System.getProperty("user.dir");
  	Bitmap bitmap = Util.loadImageReturnBitmap(cwd+inFile);
  	double angle = Deskew.getSkewAngle(bitmap);	  
	// The angle must equal this value exactly as a double, so any change in thresholding or the
	// skew search breaks the test.
	assertTrue("see if angle detection works",angle == -0.022261947756790742); 
  }

  public void testDeskewBitmap(){
	String cwd = System.getProperty("user.dir");
	Bitmap bitmap = Util.loadImageReturnBitmap(cwd+inFile);
    Deskew.deskew(bitmap);
    // There is no assertion here; the saved image is checked by eye.
    Util.saveAwtImage(cwd+outFile,bitmap.getAwtImage());
    System.out.println("look at "+cwd+outFile);
  	
  }
  
  
  public void testDeskewZipArchive() throws IOException {
  	String cwd = System.getProperty("user.dir");
  	String infilename = cwd+subpath+"images1.zip";
  	String outfilename = cwd+subpath+"images1-out.zip";
  	
  	FileOutputStream out = new FileOutputStream(new File(outfilename));
  	FileInputStream in = new FileInputStream(new File(infilename));

  	Deskew.deskewZipArchive(in,out);
  	
  }

}
