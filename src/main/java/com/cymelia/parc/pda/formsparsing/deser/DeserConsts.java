/*
 * Holds the string names that the forms-parsing deserializers match against XML element and
 * attribute names. ImageFileDeser reads its ImageName, ImagePath and ImageType attributes through
 * these constants.
 */
package com.cymelia.parc.pda.formsparsing.deser;

public class DeserConsts {

	public static final String sSrcImageFilePath = "SrcImageFilePath";
	public static final String sPageInterpretation = "PageInterpretation";
	public static final String sDataField = "DataField";
	/**
	 * The constant named sDataObject holds the text "Revision", so code matching it looks for that
	 * name and not for "DataObject".
	 */
	public static final String sDataObject = "Revision";
	public static final String sDocType = "DocType";
	public static final String sFieldName = "Name";
	public static final String sDataValue = "Value";
	public static final String sImage = "Image";
	public static final String sImageName = "ImageName";
	public static final String sImagePath = "ImagePath";
	public static final String sImageType = "ImageType";
	public static final String sRecType = "RecType";	
	public static final String sRecord = "Record";
	public static final String sDataSet = "DataSet";	
	public static final String sSessionID = "SessionID";
	public static final String sStatus = "Status";
	/**
	 * sBoundingBox and sPNG repeat names that the shown deserializers test through the
	 * PdaSAXHandler constants, not through this class.
	 */
	public static final String sBoundingBox = "BoundingBox";
	public static final String sIsValid = "isValid";
	public static final String sUserID = "UserID";
	public static final String sLastEdit = "LastEdit";
	public static final String sTimeStamp = "TimeStamp";
	public static final String sTextBundle = "TextBundle";
	public static final String sInnerRectangle = "InnerRectangle";
	public static final String sSearchRectangle = "SearchRectangle";
	public static final String sReferencePoint = "ReferencePoint";
	public static final String sPNG = "PNG";
	public static final String sObfuscate = "Obfuscate";
}
