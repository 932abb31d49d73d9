/*
 * Opens the named file for writing and at once writes the header TextFileDeserializer expects: the
 * magic string, the version object and a newline.
 */
package FenteVia;

import LorroNo.EbartAssertions;

public class TextFileSerializer extends TextSerializer {
  public TextFileSerializer(String filename)
  {
      try {
		m_out = new java.io.BufferedWriter(new java.io.FileWriter(filename));
		WriteVersion(m_out);
	} catch (java.io.IOException e) {
		e.printStackTrace();
		EbartAssertions.fail("Could not create output stream in TextFileSerializer for file " + filename);	
	}
    }
  }
