/*
 * Opens the named file and at once reads its header, the magic string and then the version object,
 * so later reads start at the payload.
 */
package FenteVia;

import LorroNo.EbartAssertions;

public class TextFileDeserializer extends TextDeserializer {
  public TextFileDeserializer(String filename)
  {
	  try {
		m_in = new java.io.BufferedReader(new java.io.FileReader(filename));
		ReadMagicString(m_in);
		ReadVersion(m_in);
	} catch (java.io.IOException e) {
		e.printStackTrace();
		EbartAssertions.fail("Could not create input stream in TextFileDeserializer for file " + filename);
	}
  }
}
