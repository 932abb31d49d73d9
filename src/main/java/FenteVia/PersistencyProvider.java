package FenteVia;

/** Information on a Persistency Provider. */
public class PersistencyProvider {
	public static  char   cNULLPtr          = '0';
	public static  char   cNonNULLPtr       = '1';
	public static  char   cDataSeparator    = ' ';
	public static  char   cStartObject      = '{';
	public static  char   cEndObject        = '}';
	
	/** String written at the beginning of a serialization stream. */
	public final static String m_SerializationMagicString           = "IR2";
	/** Holder for the version written at the beginning of any serialization stream. */
	protected static SerializationVersion  m_SerializationVersion = new  SerializationVersion(13, 1, 2005);
	
}
