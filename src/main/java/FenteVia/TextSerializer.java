/*
 * Writes values as text tokens, each ended by a space, and objects as a type line, a brace line,
 * indented contents and a closing brace line. The writer, the nesting level and a first-on-line
 * flag are shared: a value write indents only when it is first on its line, and BeginObject,
 * EndObject and NextLine reset that flag. An object holding int 5 at level 0 becomes the id line,
 * a brace line, three spaces plus "5 ", then a closing brace line.
 */
package FenteVia;

import LorroNo.EbartAssertions;
import LorroNo.strings;

import java.io.Writer;

public class TextSerializer extends Serializer {
	/**
	 * Assigned by subclasses such as TextFileSerializer before any write; every method writes to
	 * it directly.
	 */
	protected Writer m_out;
	
	// how much space to drop for each nested object:
	private boolean m_bFirstDataOnLine = true;
	/**
	 * BeginObject increments it and EndObject decrements it; times the width it gives the indent
	 * in spaces, so level 2 gives 6.
	 */
	private int m_nIndentLevel = 0;
	private int m_nIndentWidth = 3;
	
	
	@Override
	public Serializer write(boolean v) {
		try {
			// Only the first value after a line break carries the indentation; later values follow
			// the previous separator.
			if (m_bFirstDataOnLine)
			{ m_out.write(strings.repChar(' ', m_nIndentLevel*m_nIndentWidth));
			m_bFirstDataOnLine = false;
			}
			if (v) m_out.write("1");
			else m_out.write("0");
			m_out.write(cDataSeparator);
		} catch (java.io.IOException e) {
			e.printStackTrace();
			EbartAssertions.fail("Bad output stream in TextSerializer.");
		}
		return this;
	}

	
    @Override
	public Serializer write(char v) {
		try {
			if (m_bFirstDataOnLine)
			{ m_out.write(strings.repChar(' ', m_nIndentLevel*m_nIndentWidth));
			m_bFirstDataOnLine = false;
			}
			// The reader skips separators and newlines, so these two are written as a unicode escape
			// (backslash, u, four hex digits).
			if (v == cDataSeparator || v == '\n') m_out.write(String.format("\\u%04x", (int) v));
			else m_out.write(Character.toString(v));
			m_out.write(cDataSeparator);
		} catch (java.io.IOException e) {
			e.printStackTrace();
			EbartAssertions.fail("Bad output stream in TextSerializer.");
		}
		return this;
	}

	
	@Override
	public Serializer write(int v) {
		try {
			if (m_bFirstDataOnLine)
			{ m_out.write(strings.repChar(' ', m_nIndentLevel*m_nIndentWidth));
			m_bFirstDataOnLine = false;
			}
			m_out.write(Integer.toString(v));
			m_out.write(cDataSeparator);
		} catch (java.io.IOException e) {
			e.printStackTrace();
			EbartAssertions.fail("Bad output stream in TextSerializer.");
		}
		return this;
	}

	
	@Override
	public Serializer write(float v) {
		try {
			if (m_bFirstDataOnLine)
			{ m_out.write(strings.repChar(' ', m_nIndentLevel*m_nIndentWidth));
			m_bFirstDataOnLine = false;
			}
			m_out.write(Float.toString(v));
			m_out.write(cDataSeparator);
		} catch (java.io.IOException e) {
			e.printStackTrace();
			EbartAssertions.fail("Bad output stream in TextSerializer.");
		}
		return this;
	}

	
	
	@Override
	public Serializer write(double v) {
		try {
			if (m_bFirstDataOnLine)
			{ m_out.write(strings.repChar(' ', m_nIndentLevel*m_nIndentWidth));
			m_bFirstDataOnLine = false;
			}
			m_out.write(Double.toString(v));
			m_out.write(cDataSeparator);
		} catch (java.io.IOException e) {
			e.printStackTrace();
			EbartAssertions.fail("Bad output stream in TextSerializer.");
		}
		return this;
	}

	
	@Override
	public Serializer write(String v) {
		try {
			if (m_bFirstDataOnLine)
			{ m_out.write(strings.repChar(' ', m_nIndentLevel*m_nIndentWidth));
			m_bFirstDataOnLine = false;
			}
			// The length goes first as its own token; indentation was already written here, so
			// write(int) adds none.
			write(v.length());
			// Written raw without escaping; readString reads exactly that many chars after the
			// length token, so spaces or braces inside do not split it.
			m_out.write(v);
			m_out.write(cDataSeparator);
		} catch (java.io.IOException e) {
			e.printStackTrace();
			EbartAssertions.fail("Bad output stream in TextSerializer.");
		}
		return this;
	}

	@Override
	public void DeclareObject(String sObjType)
	{
		try {
			m_out.write(strings.repChar(' ', m_nIndentLevel*m_nIndentWidth));
			m_out.write(sObjType);
			m_out.write('\n');
		} catch (java.io.IOException e) {
			e.printStackTrace();
			EbartAssertions.fail("Bad output stream in TextSerializer.");
		}
	}

	@Override
	public void BeginObject()
	{
		try {
			m_out.write(strings.repChar(' ', m_nIndentLevel*m_nIndentWidth));
			m_out.write(cStartObject);
			m_out.write('\n');
			// Raised after the brace is written, so the brace lines up with the type line and the
			// contents sit one level deeper.
			m_nIndentLevel++;
			m_bFirstDataOnLine = true;
		} catch (java.io.IOException e) {
			e.printStackTrace();
			EbartAssertions.fail("Bad output stream in TextSerializer.");
		}
	}

	@Override
	public void EndObject()
	{
		try {
			// Lowered before the brace is written, so it aligns with its opening brace.
			m_nIndentLevel--;
			m_out.write('\n');
			m_out.write(strings.repChar(' ', m_nIndentLevel*m_nIndentWidth));
			m_out.write(cEndObject);
			m_out.write('\n');
			m_bFirstDataOnLine = true;
		} catch (java.io.IOException e) {
			e.printStackTrace();
			EbartAssertions.fail("Bad output stream in TextSerializer.");
		} 
	}

	@Override
	public void
    NextLine(){
    	try {
			m_out.write('\n');
			m_bFirstDataOnLine = true;
		} catch (java.io.IOException e) {
			e.printStackTrace();
			EbartAssertions.fail("Bad output stream in TextSerializer.");
		}
    }

	@Override
	public void close() {
		try {
			m_out.close();
		} catch (java.io.IOException e) {
			e.printStackTrace();
			EbartAssertions.fail("Bad output stream in TextSerializer.");
		}
	}
    
    /**
     * Protected, so only subclasses create instances, and they must assign m_out.
     */
    protected TextSerializer() {super();}
}
