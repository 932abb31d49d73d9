/*
 * Holds one recognised drawing (strokes and blobs as atoms, molecules, interpretive alternatives
 * and the original image size) and moves it to and from its XML form. Loading parses a file or
 * byte array with a freshly configured Xerces DOMParser, reads the Header, then the optional
 * Interpretives, Atoms, Molecules and Data sections in that order, and only then resolves
 * cross-references through one shared RufLoaderMap. Saving builds the same sections under a Ruf
 * root, serialises them as UTF-8 and can load the file back as a check. The public load, save and
 * list methods are synchronized on the instance, so they do not interleave on the shared parser
 * and lists.
 */
package com.cymelia.parc.pda.ruf;

import com.cymelia.parc.pda.ruf.exception.LoadingException;
import com.cymelia.parc.pda.ruf.exception.SavingException;
import com.cymelia.parc.pda.util.DebugOutput;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.dom.ElementImpl;
import org.apache.xerces.parsers.DOMParser;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * This is the RufSpace class.  This contains the 
 * base class, the root of the entire document.
 */

public class RufSpace implements Serializable {

	//
	// static methods
	//
		public static void main(String str_xmldocFiles[]) {
			// Arguments are an input file or 'new', then an optional output file or 'novalidate',
			// then an optional 'novalidate'; for example {"in.xml", "novalidate"} saves to the
			// file named by the ruf.space.out property without the reload check, while {"new",
			// "out.xml"} writes one dummy stroke to out.xml and reloads it.
			try {
				if ((str_xmldocFiles == null) || (str_xmldocFiles.length < 1) ||
					(str_xmldocFiles.length > 3)) {
					DebugOutput.println("Usage: inputfile or new [outputfile [novalidate] ");
					return;
				}

				RufSpace aSpace = new RufSpace();
				Document theDocument;
			
				// image input is not supported
				if ((str_xmldocFiles[0].endsWith(".jpg")) || (str_xmldocFiles[0].endsWith(".tif"))) {
					DebugOutput.println("Strokify server currently disabled.");
					return;
				}

				// if we get 'new' as the input we just create
				// a new document with just one stroke
				if (!(str_xmldocFiles[0].equalsIgnoreCase("new"))) {
                    theDocument = aSpace.Load(str_xmldocFiles[0]);
			        DocumentType docType = theDocument.getDoctype(); 
			        if (docType != null) docType.getName(); 
                } else {
                    // create a dummy diagram
                    RufStroke aStroke = new RufStroke();
                    // Four values, 10, 10, 20, 20, handed to setAbsolute as the stroke's point
                    // data.
                    int   i_points[] = new int[4];
                    i_points[0] = 10;  i_points[1] = 10;
                    i_points[2] = 20;  i_points[3] = 20;
                    aStroke.setAbsolute(i_points);
                    aStroke.setWidth(1.0);
                    aStroke.setXStart(1);
                    aStroke.setYStart(1);
                    aStroke.setKind(RufStroke.sm_i_ABSOLUTE);
                    aSpace.addStroke(aStroke);
                }

				String str_saveFileName;
				// With only an input, or when the second argument is 'novalidate', the output name
				// comes from the ruf.space.out system property or its built-in default.
				if ((str_xmldocFiles.length < 2) ||
					(str_xmldocFiles[1].equalsIgnoreCase("novalidate"))) {
					str_saveFileName = System.getProperty("ruf.space.out", "c:\\temp\\foo.xml");
				} else {
					str_saveFileName = str_xmldocFiles[1];
				}
				boolean b_validate = true;
				// With three arguments, a 'novalidate' in second place picks the default output
				// file but leaves validation on; only the last argument turns it off.
				if (((str_xmldocFiles.length == 2) &&
				     (str_xmldocFiles[1].equalsIgnoreCase("novalidate"))) ||
					((str_xmldocFiles.length == 3) &&
					 (str_xmldocFiles[2].equalsIgnoreCase("novalidate")))
					) {
					b_validate = false;
				}
				// Null asks Save to build a fresh DOM document, even when a document was just
				// loaded from the input.
				aSpace.Save(null, str_saveFileName, b_validate);
			} catch (Exception e) {
				DebugOutput.println("main exception: " + e);
				e.printStackTrace();
			} catch (Error e) {
				DebugOutput.println("main error: " + e);
				e.printStackTrace();
			}
		}


	//
	// methods
	//
	public RufSpace() {
	}

    /**
     * Sets only the image size; the lists stay null until something is added or loaded.
     */
    public RufSpace (int image_width, int image_height) {
        m_i_originalImageWidth = image_width;
        m_i_originalImageHeight = image_height;
    }

	// load one ruf document specified by filename
	public synchronized Document Load(String str_rufFilename) 
		throws LoadingException {

		// Create an input source from file
		Document theDocument;
			// The string is taken as a system identifier, so the parser itself opens it.
			InputSource aFileSource = new InputSource(str_rufFilename);
		theDocument = getDocument(aFileSource);

		// Process it
		Load(theDocument);
		return theDocument;
	}

	// load one ruf document specified by byte array
	public synchronized Document Load(byte by_rufFileBytes[])
		throws LoadingException {
		Document theDocument;
		
  		// The stream reads the caller's array in place, so the array must not change while
  		// parsing.
  		ByteArrayInputStream istream = new ByteArrayInputStream(by_rufFileBytes);
		InputSource aStreamSource = new InputSource(istream);
		theDocument = getDocument(aStreamSource);

		// Process it
		Load(theDocument);
		return theDocument;
	}
	
	private Document getDocument(InputSource anInputSource)
		throws LoadingException {

		Document theDocument = null;
		try {
			// A new parser and error handler are made on every call, so the error counts checked
			// below cover only this parse.
			setUpParser();
			m_parser.parse(anInputSource);
			theDocument = m_parser.getDocument();
		} catch (Exception e) {
			throw new LoadingException("Parse failed: " + e);
		}
		// Errors the handler recorded without parse throwing still reject the document; one error
		// or a fatal flag is enough.
		if (m_parseEHandler.getFatal() || (m_parseEHandler.getErrorCount() > 0)) {
			throw new LoadingException("Parse failed with " + m_parseEHandler.getErrorCount() + " errors");
		}
		return theDocument;
	}



	protected void Load(Document theDocument )
		throws LoadingException {
		Element ruf = theDocument.getDocumentElement();

		ruf.getTagName();
		RufLoaderMap idElementMap = new RufLoaderMap();

		// Header is required and is read first, so a file whose major version is too new is
		// rejected before any object is built.
		Element anElement = DomUtil.getChild(ruf, "Header", true);
		LoadHeader(anElement);

		// Each optional section is loaded only when present; loading appends to lists already
		// held, so loading twice into one RufSpace accumulates objects.
		anElement = DomUtil.getChild(ruf, "Interpretives", false);
		if (anElement != null) {
			LoadInterpretives(anElement, idElementMap);
		}

		anElement = DomUtil.getChild(ruf, "Atoms", false);
		if (anElement != null) {
			LoadAtoms(anElement, idElementMap);
		}

		anElement = DomUtil.getChild(ruf, "Molecules", false);
		if (anElement != null) {
			LoadMolecules(anElement, idElementMap);
		}

		anElement = DomUtil.getChild(ruf, "Data", false);
		if (anElement != null) {
			LoadImageData(anElement, idElementMap);
		}

		// References are resolved only after every section has registered its objects, so an id
		// may refer to an object from a later section.
		idElementMap.resolveIds();
	}

	// save to a file: a given document gets its root replaced, null builds a new one. The DTD is
	// named in the DOCTYPE but is not at hand, so b_validate checks that the file loads back.
	public synchronized void Save(Document theDocument, String str_filename, boolean b_validate)
		throws SavingException {
		// A document passed in must be a Xerces DocumentImpl; its old root is removed so the new
		// Ruf element becomes the only root.
		DocumentImpl theDocImpl = (theDocument == null) ? new DocumentImpl() : (DocumentImpl) theDocument;
		if (theDocImpl.getDocumentElement() != null) {
			theDocImpl.removeChild(theDocImpl.getDocumentElement());
		}
		Element rootElement = new ElementImpl(theDocImpl, "Ruf");
		theDocImpl.appendChild(rootElement);
		// Header and Atoms are always written, Interpretives and Molecules only when their list
		// exists, and Data only when there are blobs to take image data from.
		SaveHeader(theDocImpl, rootElement, 1);
		if (m_interpretives != null) SaveInterpretives(theDocImpl, rootElement, 1);
		SaveAtoms(theDocImpl, rootElement, 1);
		if (m_molecules != null) SaveMolecules(theDocImpl, rootElement, 1);
		if (m_blobs != null) SaveImageData(theDocImpl, rootElement, 1);

		OutputFormat format = new OutputFormat(theDocImpl, "UTF-8", true);
		// Only a system id is placed in the DOCTYPE; no public id is given.
		format.setDoctype(null, m_str_RufSystemId);
		// try-with-resources closes the stream even if serialising fails, and only an IOException
		// is turned into a SavingException.
		try (OutputStream out = new FileOutputStream(str_filename)) {
			new XMLSerializer(out, format).serialize(theDocImpl);
		} catch (IOException e) {
			throw new SavingException("Cannot write " + str_filename + ": " + e);
		}
		if (b_validate) {
			try {
				// A separate RufSpace does the reload, so this object's lists are not doubled by
				// the check.
				new RufSpace().Load(str_filename);
			} catch (LoadingException e) {
				throw new SavingException("Saved file does not load back: " + e.getMessage());
			}
		}
	}

	// load header

    protected void LoadHeader(Element rufElement)
        throws LoadingException {
    	// Both image sizes are required and replace whatever the constructor set.
    	m_i_originalImageWidth = DomUtil.getInteger(rufElement ,"OriginalImageWidth", true);
    	m_i_originalImageHeight = DomUtil.getInteger(rufElement ,"OriginalImageHeight", true);
    
    	Element anElement = DomUtil.getChild(rufElement , "Version", true);
    	m_i_majorVersion = DomUtil.getInteger(anElement,"Major", true);
    	m_i_minorVersion = DomUtil.getInteger(anElement,"Minor", true);
    	// Example: Major 1 is rejected since 1 > 0, while Major 0 with Minor 3 loads with only a
    	// warning since 3 > 2; the file's numbers are kept and written back by SaveHeader.
    	if (m_i_majorVersion > sm_i_majorVersionSupported) {
    		throw new LoadingException("Version Mismatch", rufElement);
    	}
    	if (sm_i_minorVersionSupported < m_i_minorVersion) {
    		DebugOutput.println("Warning: Minor Version of file newer than what is supported");
    	}
    }


	protected void SaveHeader(DocumentImpl theDocImpl, Element rootElement, int i_level) { 
		Element newElement = new ElementImpl(theDocImpl, "Header");
		rootElement.appendChild(newElement);
		// The Date is the time of saving; LoadHeader does not read it back.
		newElement.setAttribute("Date", (new Date()).toString());
		newElement.setAttribute("OriginalImageWidth", Integer.toString(m_i_originalImageWidth));
		newElement.setAttribute("OriginalImageHeight", Integer.toString(m_i_originalImageHeight));
		Element anElement = new ElementImpl(theDocImpl, "Version");
		newElement.appendChild(anElement);
		anElement.setAttribute("Major", Integer.toString(m_i_majorVersion));
		anElement.setAttribute("Minor", Integer.toString(m_i_minorVersion));
	}

	// load interpretives (including alternatives)
	protected void LoadInterpretives(Element interpsElement, RufLoaderMap idElementMap)
		throws LoadingException {

		// Only children named Alternative are taken; the list is created only when there is at
		// least one, and with none the loop does not run, so a null list stays null.
		Vector alternatives = DomUtil.getNamedChildren(interpsElement, "Alternative");
		int i_numAlternatives = alternatives.size();

		if ((m_interpretives == null) && (i_numAlternatives > 0)) {
			m_interpretives = new Vector(i_numAlternatives);
		}

		for (int i_index = 0; i_index < i_numAlternatives; i_index++) {
			Element alternative = (Element) alternatives.elementAt(i_index);
			m_interpretives.addElement(new RufAlternative(alternative, idElementMap));
		}
	}

	// save interpretives
	protected void SaveInterpretives(DocumentImpl theDocImpl, Element rootElement, int i_level) 
		throws SavingException { 

		Element newElement = new ElementImpl(theDocImpl, "Interpretives");
		rootElement.appendChild(newElement);
		// Count records how many alternatives follow, and each one writes its own element under
		// Interpretives.
		newElement.setAttribute("Count", Integer.toString(m_interpretives.size()));

		for (Enumeration children = m_interpretives.elements() ; children.hasMoreElements() ; ) {
			RufRoot child = (RufRoot) children.nextElement();
			child.Save(theDocImpl, newElement, i_level+1);
		}
	}
	
	// load atoms (including strokes and blobs)
	protected void LoadAtoms(Element atomsElement, RufLoaderMap idElementMap)
		throws LoadingException {

		// getChildNodes also returns whitespace text and comments, which the type check below
		// skips.
		NodeList atoms = atomsElement.getChildNodes();

		int i_numAtoms = atoms.getLength();

		for (int i_index = 0; i_index < i_numAtoms; i_index++) {
			Node aChildNode = atoms.item(i_index);

			if (aChildNode.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}

			Element atom = (Element) aChildNode;
			String str_name = atom.getTagName();
			// Atoms are sorted by tag: Stroke and Blob go to their own lists, each created with
			// room for 128 on first use, and any other tag is logged and dropped.
			if (str_name.equals("Stroke")) {
				if (m_strokes == null) {
					m_strokes = new Vector(128);
				}
				m_strokes.addElement(new RufStroke(atom, idElementMap));
			} else if (str_name.equals("Blob")) {
				if (m_blobs == null) {
					m_blobs = new Vector(128);
				}
				m_blobs.addElement(new RufBlob(atom, idElementMap));
			} else {
				DebugOutput.println("Warning: Skipping Atom named " + str_name);
			}

		} 
	}

   protected void SaveAtoms(DocumentImpl theDocImpl, Element rootElement, int i_level) 
		throws SavingException { 

		Element newElement = new ElementImpl(theDocImpl, "Atoms");
		rootElement.appendChild(newElement);
		int i_numblobs;
		if (m_blobs == null) {
			i_numblobs = 0;
		} else {
			i_numblobs = m_blobs.size();
		}
		int i_numstrokes;
		if (m_strokes == null) {
			i_numstrokes = 0;
		} else {
			i_numstrokes = m_strokes.size();
		}
		// Count is the total of both kinds: with 2 blobs and 3 strokes it is 5, and it is 0 when
		// both lists are null.
		newElement.setAttribute("Count", Integer.toString(i_numblobs + i_numstrokes));

		// Blobs are written before strokes, whatever order the file had them in.
		if (m_blobs != null) {
			for (Enumeration children = m_blobs.elements() ; children.hasMoreElements() ; ) {
				RufBlob child = (RufBlob) children.nextElement();
				child.Save(theDocImpl, newElement, i_level+1);
			}
		}
		if (m_strokes != null) {
			for (Enumeration children = m_strokes.elements() ; children.hasMoreElements() ; ) {
				RufStroke child = (RufStroke) children.nextElement();
				child.Save(theDocImpl, newElement, i_level+1);
			}
		}
	}

	// load molecules for toplevel molecules
	protected void LoadMolecules(Element moleculesElement, RufLoaderMap idElementMap)
		throws LoadingException {

		NodeList molecules = moleculesElement.getChildNodes();

		int i_numMolecules = molecules.getLength();
		// The list is created when the element has any child node at all, so whitespace alone
		// yields an empty list that Save then writes as an empty Molecules element.
		if ((i_numMolecules > 0) && (m_molecules == null)) {
			m_molecules = new Vector(128);
		}

		for (int i_index = 0; i_index < i_numMolecules; i_index++) {
			Node aChildNode = molecules.item(i_index);

			if (aChildNode.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}

			Element molecule = (Element) aChildNode;
			String str_name = molecule.getTagName();
			// Each tag name maps to one class whose constructor loads the element; a tag not
			// listed here is logged and skipped.
			if (str_name.equals("Molecule")) {
				m_molecules.addElement(new RufMolecule(molecule, idElementMap));
			} else if (str_name.equals("OpenLine")) {
				m_molecules.addElement(new RufOpenLine(molecule, idElementMap));
			} else if (str_name.equals("OpenStrokePath")) {
				m_molecules.addElement(new RufOpenStrokePath(molecule,idElementMap));
			} else if (str_name.equals("OpenLineGraphic")) {
				m_molecules.addElement(new RufOpenLineGraphic(molecule,idElementMap));
			} else if (str_name.equals("StraightLine")) {
				m_molecules.addElement(new RufStraightLine(molecule,idElementMap));
			} else if (str_name.equals("PolyLine")) {
				m_molecules.addElement(new RufPolyLine(molecule,idElementMap));
			} else if (str_name.equals("ClosedLine")) {
				m_molecules.addElement(new RufClosedLine(molecule,idElementMap));
			} else if (str_name.equals("ClosedStrokePath")) {
				m_molecules.addElement(new RufClosedStrokePath(molecule,idElementMap));
			} else if (str_name.equals("ClosedLineGraphic")) {
				m_molecules.addElement(new RufClosedLineGraphic(molecule,idElementMap));
			} else if (str_name.equals("Rectangle")) {
				m_molecules.addElement(new RufRectangle(molecule,idElementMap));
			} else if (str_name.equals("Ellipse")) {
				m_molecules.addElement(new RufEllipse(molecule,idElementMap));
			} else if (str_name.equals("TextComponent")) {
				m_molecules.addElement(new RufTextComponent(molecule,idElementMap));
			} else if (str_name.equals("TextWord")) {
				m_molecules.addElement(new RufTextWord(molecule,idElementMap));
			} else if (str_name.equals("TextRun")) {
				m_molecules.addElement(new RufTextRun(molecule,idElementMap));
			} else if (str_name.equals("TextLine")) {
				m_molecules.addElement(new RufTextLine(molecule,idElementMap));
			} else if (str_name.equals("TextGroup")) {
				m_molecules.addElement(new RufTextGroup(molecule,idElementMap));
			} else if (str_name.equals("TextStack")) {
				m_molecules.addElement(new RufTextStack(molecule,idElementMap));
			} else if (str_name.equals("Arrow")) {
				m_molecules.addElement(new RufArrow(molecule,idElementMap));
			} else if (str_name.equals("Containment")) {
				m_molecules.addElement(new RufContainment(molecule,idElementMap));
			} else if (str_name.equals("Symbol")) {
				m_molecules.addElement(new RufSymbol(molecule,idElementMap));
			} else if (str_name.equals("Arrowhead")) {
				m_molecules.addElement(new RufArrowhead(molecule,idElementMap));
			} else {
				DebugOutput.println("Warning: Skipping Molecule named " +  str_name);
			}
		} 
	}

    protected void SaveMolecules(DocumentImpl theDocImpl, Element rootElement, int i_level) 
		throws SavingException { 

		Element newElement = new ElementImpl(theDocImpl, "Molecules");
		rootElement.appendChild(newElement);
		newElement.setAttribute("Count", Integer.toString(m_molecules.size()));
		for (Enumeration children = m_molecules.elements() ; children.hasMoreElements() ; ) {
			// Each molecule is saved through RufRoot.Save, so the subclass's override chooses the
			// element name.
			RufRoot child = (RufRoot) children.nextElement();
			child.Save(theDocImpl, newElement, i_level+1);
		}
	}

	// load image data
	protected void LoadImageData(Element imageElement, RufLoaderMap idElementMap)
		throws LoadingException {

		NodeList datas = imageElement.getChildNodes();

		int i_numDatas = datas.getLength();

		for (int i_index = 0; i_index < i_numDatas; i_index++) {
			Node aChildNode = datas.item(i_index);

			if (aChildNode.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}

			Element data = (Element) aChildNode;
			String str_name = data.getTagName();
			// Only ImageData children are read; other element tags are logged and skipped.
			if (str_name.equals("ImageData")) {
  				new RufImageData(data, idElementMap);
			} else {
				DebugOutput.println("Warning: Skipping ImageData named " + str_name);
			}

		} 
	}

	protected void SaveImageData(DocumentImpl theDocImpl, Element rootElement, int i_level) 
		throws SavingException { 
		
		Element newElement = new ElementImpl(theDocImpl, "Data");
		rootElement.appendChild(newElement);
		
		// Image data is written per blob, so the caller must ensure m_blobs is not null, as Save
		// does.
		for (Enumeration children = m_blobs.elements() ; children.hasMoreElements() ; ) {
			RufBlob child = (RufBlob) children.nextElement();

			// save the imagedata as well
			child.SaveImageData(theDocImpl, newElement, i_level+1);				
		}
	}

	// the DTD (m_str_RufSystemId, a Windows drive) is not loaded, so parsing does not validate
	protected void setUpParser() throws SAXException {
		m_parseEHandler = new parseErrorHandler();
		m_parser = new DOMParser();
		m_parser.setErrorHandler(m_parseEHandler);
		// External general and parameter entities are switched off, so entity references to
		// outside files are not resolved.
		m_parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
		m_parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		m_parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	}


	public int getMajorVersion() {
		return m_i_majorVersion;
	}

	public int getMinorVersion() {
		return m_i_minorVersion;
	}

	// properties
	public synchronized Vector getStrokes() {
		// Returns the live list, not a copy, and null until a stroke is added or loaded.
		return m_strokes;
	}
	public synchronized void addStroke(RufStroke aStroke) {
		if (m_strokes == null) {
			// Capacity 32, growing by 32 at a time; the other add methods use the same sizing.
			m_strokes = new Vector(32, 32);
		}
		m_strokes.addElement(aStroke);
	}
	public synchronized Vector getBlobs() {
		return m_blobs;
	}
	public synchronized void addBlob(RufBlob aBlob) {
		if (m_blobs == null) {
			m_blobs = new Vector(32, 32);
		}
		m_blobs.addElement(aBlob);
	}

	public synchronized Vector getInterpretives() {
		return m_interpretives;
	}
	public synchronized void addAlternative(RufAlternative anAlternative) {
		if (m_interpretives == null) {
			m_interpretives = new Vector(32, 32);
		}
		m_interpretives.addElement(anAlternative);
	}

	public synchronized Vector getMolecules() {
		return m_molecules;
	}

	public synchronized void addMolecule(RufMolecule aMolecule) {
		if (m_molecules == null) {
			m_molecules = new Vector(32, 32);
		}
		m_molecules.addElement(aMolecule);
	}

	public synchronized int getOriginalImageWidth() {
		return m_i_originalImageWidth;
	}
	public synchronized void setOriginalImageWidth(int i_originalImageWidth) {
		m_i_originalImageWidth = i_originalImageWidth;
	}

	public synchronized int getOriginalImageHeight() {
		return m_i_originalImageHeight;
	}
	public synchronized void setOriginalImageHeight(int i_originalImageHeight) {
		m_i_originalImageHeight = i_originalImageHeight;
	}


// fields
	private Vector m_strokes;

	private Vector m_blobs;

	private Vector m_interpretives;

	private Vector m_molecules;

	/**
	 * -1 marks an image size not set by the constructor, a setter or a loaded header.
	 */
	private int m_i_originalImageWidth = -1;

	private int m_i_originalImageHeight = -1;

	/**
	 * The defaults equal the supported version, so a space built in code saves as version 0.2.
	 */
	private int m_i_majorVersion = 0;
	private int m_i_minorVersion = 2;
	private static final int sm_i_majorVersionSupported = 0;
	private static final int sm_i_minorVersionSupported = 2;

	/**
	 * Transient, because setUpParser rebuilds both before every parse.
	 */
	private transient parseErrorHandler m_parseEHandler;
	private transient DOMParser m_parser;

	private final String m_str_RufDoctypeLine = "<!DOCTYPE Ruf SYSTEM \"file:///Y:/p/pda/doc/specs/ruf/ruf0_2.dtd\">";
	private final String m_str_RufSystemId = "file:///Y:/p/pda/doc/specs/ruf/ruf0_2.dtd";

	// serializable guarantee
	static final long serialVersionUID = -6218934866635757850L;

}
