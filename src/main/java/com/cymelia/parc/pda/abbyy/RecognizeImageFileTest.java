/*
 * JUnit 3 tests that each run one recognition pass. Each loads the engine, recognizes one TIFF
 * with a given text type into an XML file, and then unloads the engine. No test asserts anything,
 * so a test fails only if a native call throws. main runs just testABBYY, outside JUnit.
 */
package com.cymelia.parc.pda.abbyy;

import java.io.File;

import junit.framework.TestCase;

public class RecognizeImageFileTest extends TestCase {
	
	/**
	 * For example, with user.dir set to C:\work, the dot-matrix input resolves to
	 * C:\work\testdata\dotmatrix.tif and its output to C:\work\testdata\dotmatrix.xml.
	 */
	static String subpath = File.separator + "testdata" + File.separator;
	
	public static void testABBYY() {
		
		// A fixed absolute Windows path, so this test finds its input only on a machine with
		// exactly this directory layout.
		String sourceFile = "C:\\Program Files\\ABBYY FineReader Engine 7.1\\Samples\\SampleImages\\sample.tif";
		
		String targetFile = "C:\\Program Files\\ABBYY FineReader Engine 7.1\\Samples\\out_samp.xml";
		
		RecognizeImageFile.LoadEngine();
		
		RecognizeImageFile.RecognizeImageFile(sourceFile, RecognizeImageFile.TextType.TT_Normal, RecognizeImageFile.FileExportFormat.FEF_XML, targetFile);
		
		RecognizeImageFile.UnLoadEngine();
		
	}
	
	public static void testDotMatrix() {
		
		// The remaining tests resolve their files against the JVM working directory, so they must
		// be run from the folder that contains testdata.
		String cwd = System.getProperty("user.dir");
		
		String sourceFile = cwd + subpath + "dotmatrix.tif";
		
		String targetFile = cwd + subpath + "dotmatrix.xml";
		
		RecognizeImageFile.LoadEngine();
		
		RecognizeImageFile.RecognizeImageFile(sourceFile, RecognizeImageFile.TextType.TT_Matrix, RecognizeImageFile.FileExportFormat.FEF_XML, targetFile);
		
		RecognizeImageFile.UnLoadEngine();
		
	}
	
	public static void testGothic() {
		
		String cwd = System.getProperty("user.dir");
		
		String sourceFile = cwd + subpath + "gothic.tif";
		
		String targetFile = cwd + subpath + "gothic.xml";
		
		RecognizeImageFile.LoadEngine();
		
		RecognizeImageFile.RecognizeImageFile(sourceFile, RecognizeImageFile.TextType.TT_Gothic, RecognizeImageFile.FileExportFormat.FEF_XML, targetFile);
		
		RecognizeImageFile.UnLoadEngine();
		
	}
	
	public static void testHandprinted() {
		
		String cwd = System.getProperty("user.dir");
		
		String sourceFile = cwd + subpath + "PARC.tif";
		
		String targetFile = cwd + subpath + "PARC.xml";
		
		RecognizeImageFile.LoadEngine();
		
		RecognizeImageFile.RecognizeImageFile(sourceFile, RecognizeImageFile.TextType.TT_Handprinted, RecognizeImageFile.FileExportFormat.FEF_XML, targetFile);
		
		RecognizeImageFile.UnLoadEngine();
		
	}
	
	
	public static void main(String args[]) {
		
		testABBYY();
		
	}

}
