package FenteVia;

import LorroNo.EbartAssertions;
import LorroNo.strings;

/* ATTENTION: Uses only token with objects. */
  public class TextDeserializer extends Deserializer {

	  
	  protected java.io.Reader  m_in;
   @Override
   public boolean readBoolean() { //"0" for false, "1" for true
	  String c = nextToken();
      if (c.equals("0")) return false;
      else if (c.equals("1")) return true;
      else   EbartAssertions.fail("unknown bool read: " + c);
      throw new RuntimeException();
   }

   @Override
   public char readChar() {
	   String c = nextToken();
	   if (c.length() == 1) return c.charAt(0);
	   // a separator or newline, which TextSerializer writes as a unicode escape (backslash, u, four hex digits)
	   if (c.length() == 6 && c.startsWith("\\u")) return (char) Integer.parseInt(c.substring(2), 16);
	   EbartAssertions.fail("unknown char read: " + c);
	   throw new RuntimeException();
   }

   @Override
   public int readInt() {
	   String c = nextToken();
	   try {
		   return Integer.parseInt(c);
	   } catch (NumberFormatException e) {
		   EbartAssertions.fail("unknown integer read: " + c);
		   throw new RuntimeException();
	   }
   }

   @Override
   public float readFloat() {
	   String c = nextToken();
	   try {
		   return Float.parseFloat(c);
	   } catch (NumberFormatException e) {
		   EbartAssertions.fail("unknown float read: " + c);
		   throw new RuntimeException();
	   }
   }

   @Override
   public double readDouble() {
	   String c = nextToken();
	   try {
		   return Double.parseDouble(c);
	   } catch (NumberFormatException e) {
		   EbartAssertions.fail("unknown double read: " + c);
		   throw new RuntimeException();
	   }
   }

   @Override
   public String readString() {
	   int len = readInt();
	   if (len < 0) {
		   EbartAssertions.fail("unknown string length read: " + len);
		   throw new RuntimeException();
	   }
	   char[] buf = new char[Math.min(len, 4096)];
	   StringBuilder data = new StringBuilder(buf.length);
	   try {
		   int remaining = len;
		   while (remaining > 0) {
			   int n = m_in.read(buf, 0, Math.min(remaining, buf.length));
			   if (n == -1) break;
			   data.append(buf, 0, n);
			   remaining -= n;
		   }
	   } catch (java.io.IOException e) {
		   e.printStackTrace();
		   EbartAssertions.fail("Bad input stream in TextDeserializer.");
		   throw new RuntimeException();
	   }
      return data.toString();
   }
@Override
     public void DeclareObject(String sObjType)
     {// ToDo: exception handling?!
	  
	  String token = nextToken();
	  EbartAssertions.isTrue(token.equals(sObjType),
					"Wrong token in DeclareObject: expected " + sObjType + ", found " + token);
     }

@Override
		  public void BeginObject()
		  {
			  String token = nextToken(); 
			  EbartAssertions.isTrue(token.equals(strings.repChar(cStartObject,1)),
						"Wrong token in BeginObject: expected " + cStartObject + ", found " + token);
		  }

@Override
		  public void EndObject()
		  {
			  String token = nextToken();
			  EbartAssertions.isTrue(token.equals(strings.repChar(cEndObject,1)),
						"Wrong token in EndObject: expected " + cEndObject + ", found " + token);
		  }

  /** Read next data entry from stream and move read pointer accordingly.
   * Returns extracted data as a string.
   * A data entry consists of any chars from the stream up to but excluding
   * a separation char as white space, newline or other
   * stream object chars (e.g. '{' '}'). The separation char is consumed.
   */
  protected String nextToken()
  {  String ret = skipWhitespace();
     try {
	int c;
	while (true) {
	  c = m_in.read();

	  if (c == -1 || c=='\n' || c==cDataSeparator || c==cStartObject|| c==cEndObject)
	  {  break;
	  }
	  else
	  {  ret = ret.concat(Character.toString((char)c));
	  }
	}
     } catch (java.io.EOFException e) {
     } catch (java.io.IOException e) {
		e.printStackTrace();
		EbartAssertions.fail("Bad input stream in TextDeserializer.");
		throw new RuntimeException();
     }
     return ret;
  }

  /** Returns next char (!= newline and cDataSeparator) from input stream,
   * or an empty string at the end of the stream.
   */
  protected String skipWhitespace()
  {
     try {
	int c;
	while (true) {
	  c=m_in.read();
	  if (c != '\n' && c != cDataSeparator) {
	      break;
	  }
	}
	if (c == -1) {
	    return new String();
	}
	return Character.toString((char)c);
     } catch (java.io.EOFException e) {
    	 return  new String();
     }catch (java.io.IOException e) {
 		e.printStackTrace();
 		EbartAssertions.fail("Bad input stream in TextDeserializer.");
 		throw new RuntimeException();
      }
  }

  @Override
  public void close() {
	try {
		m_in.close();
	} catch (java.io.IOException e) {
		e.printStackTrace();
		EbartAssertions.fail("Bad output stream in TextDeserializer.");
	}
	
  }
}
