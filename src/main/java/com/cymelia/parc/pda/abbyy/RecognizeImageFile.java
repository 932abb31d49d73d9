/*
 * A JNI bridge to the native library RecognizeImageFileImpl, which the static initializer loads
 * when the class is first used. The static native methods load an engine, recognize one image file
 * into an output file using a TextType code and a FileExportFormat code, and unload the engine.
 * The tests in this package call them in that order.
 */
package com.cymelia.parc.pda.abbyy;

public class RecognizeImageFile {
	 
	static {
		// If the library cannot be found on java.library.path, this throws UnsatisfiedLinkError
		// and the class fails to initialize, so every method here becomes unusable.
		System.loadLibrary("RecognizeImageFileImpl");
	}
	
	public static native void LoadEngine();
	public static native void UnLoadEngine();
	private native String get_EnginePath();
	
	// Text Types ---------------------------------------
	
	public static class TextType {
		public static final int TT_Normal = 0;
		public static final int TT_Typewriter = 1;
		public static final int TT_Matrix = 2;
		public static final int TT_Index = 3;
		public static final int TT_Handprinted = 4;
		public static final int TT_OCR_A = 5;
		public static final int TT_OCR_B = 6;
		public static final int TT_MICR_E13B = 7;
		public static final int TT_Gothic = 8;
		public static final int TT_ToBeDetected = 9;
	}
	
	// Export Formats --------------------------------------------------
	
	public static class FileExportFormat {
		public static final int FEF_RTF = 0;
		public static final int FEF_HTML = 1;
		public static final int FEF_XLS = 2;
		public static final int FEF_PDF = 3;
		public static final int FEF_DBF = 4;
		public static final int FEF_Text = 5;
		public static final int FEF_XML = 6;
	};
	
	/**
	 * Both codes are plain ints, so the Java side passes any value through to native code without
	 * checking it.
	 */
	public static native void RecognizeImageFile(String image_file_path, int text_type, int export_format, String output_file_path);
	
}
