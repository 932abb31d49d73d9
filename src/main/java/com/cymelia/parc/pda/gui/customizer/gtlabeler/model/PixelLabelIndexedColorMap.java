/*
 * Keeps an image's labeling as a flat row-major array of label indexes, alongside parallel arrays
 * of label names and 24-bit colors; a pixel's index picks its name and color by position. Labels
 * come in from a picture through setLabelData(BufferedImage), from single setLabel calls, from an
 * array handed to the constructor, or from a GT XML file through loadNewMap. They go out as a
 * drawn image through getImage or as XML through saveCurrentMap. Every pixel lookup computes y *
 * width + x, so the width and height must match the label array. The edit history list is written
 * and read together with the labels.
 */
package com.cymelia.parc.pda.gui.customizer.gtlabeler.model;

import com.cymelia.parc.pda.svg.Base64;

import java.awt.Image;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.NoSuchElementException;
import java.util.zip.DeflaterOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A pixel label map: one label index per pixel (an unsigned short) together with the name and
 * the color of each label. Index 0 is the background and index 1 unassigned pixels.
 * <p>
 * On disk it is an XML element PixelLabelCDataPixelMap with attributes Labels, Colors and
 * SourceImageFile and children Width, Height, EditMode, NextLabel, LabelData (the label array,
 * Java-serialized, deflated and Base64 encoded) and one EditMetaData per edit; GTSaxHandler
 * reads it back.
 */
public class PixelLabelIndexedColorMap implements IPixelLabelMap, IEditHistory {

	private static final long serialVersionUID = 1L;

	private File m_dataFile;
	private File m_sourceImageFile;
	private String[] m_labelMapping = new String[0];
	private int[] m_colorMapping = new int[0];
	/**
	 * Row-major, one entry per pixel, read back unsigned with & 0xFFFF; null until data is loaded,
	 * set or first written by setLabel.
	 */
	private short[] m_labelData;
	private int m_width;
	private int m_height;
	private double m_xOffset;
	private double m_yOffset;
	private String m_editMode = "Standard";
	private int m_nextLabel = -1;
	private ArrayList<EditInfo> m_editHistory = new ArrayList<EditInfo>();

	/**
	 * @param gtFile the file the map was opened from (image or GT XML file)
	 * @param imageFile the image that is labeled
	 */
	public PixelLabelIndexedColorMap(File gtFile, File imageFile, LinkedHashMap<String, Integer> labelColorMap) {
		// Null when the map is built by either of the other constructors.
		m_dataFile = gtFile;
		m_sourceImageFile = imageFile;
		setLabelColorMap(labelColorMap);
	}

	public PixelLabelIndexedColorMap(File imageFile, LinkedHashMap<String, Integer> labelColorMap) {
		this(null, imageFile, labelColorMap);
	}

	/**
	 * The array is kept as given, not copied; its length is expected to be width * height.
	 */
	public PixelLabelIndexedColorMap(short[] labels, int width, int height, LinkedHashMap<String, Integer> labelColorMap) {
		this(null, null, labelColorMap);
		m_labelData = labels;
		m_width = width;
		m_height = height;
	}

	private void setLabelColorMap(LinkedHashMap<String, Integer> labelColorMap) {
		if (labelColorMap == null) {
			return;
		}
		// Insertion order of the LinkedHashMap fixes each label's index: the first key gets index
		// 0, the second index 1, and so on. A null map leaves both arrays empty.
		m_labelMapping = labelColorMap.keySet().toArray(new String[0]);
		m_colorMapping = new int[m_labelMapping.length];
		int i = 0;
		for (Integer color : labelColorMap.values()) {
			// The alpha byte is dropped, so 0xFFFF0000 is stored as 0xFF0000.
			m_colorMapping[i++] = color.intValue() & 0x00FFFFFF;
		}
	}

	public LinkedHashMap<String, Integer> getLabelColorMap() {
		LinkedHashMap<String, Integer> map = new LinkedHashMap<String, Integer>();
		// The setters can make the two arrays differ in length, so only the indexes both cover are
		// paired.
		for (int i = 0; i < m_labelMapping.length && i < m_colorMapping.length; i++) {
			map.put(m_labelMapping[i], m_colorMapping[i]);
		}
		return map;
	}

	public File getDataFile() {
		return m_dataFile;
	}

	public File getSourceImageID() {
		return m_sourceImageFile;
	}

	public void setSourceImageFile(File imageFile) {
		m_sourceImageFile = imageFile;
	}

	public String getEditMode() {
		return m_editMode;
	}

	public void setEditMode(String editMode) {
		m_editMode = editMode;
	}

	/** The label color to select after loading, or -1 for none. */
	public int getNextLabel() {
		return m_nextLabel;
	}

	public void setNextLabel(int nextLabel) {
		m_nextLabel = nextLabel;
	}

	public int getWidth() {
		return m_width;
	}

	public void setWidth(int width) {
		m_width = width;
	}

	public int getHeight() {
		return m_height;
	}

	public void setHeight(int height) {
		m_height = height;
	}

	public double getXOffset() {
		return m_xOffset;
	}

	public double getYOffset() {
		return m_yOffset;
	}

	public void setXOffset(double dd) {
		m_xOffset = dd;
	}

	public void setYOffset(double dd) {
		m_yOffset = dd;
	}

	public int[] getColorMapping() {
		return m_colorMapping;
	}

	public void setColorMapping(int[] mapping) {
		m_colorMapping = mapping;
	}

	public String[] getLabelMapping() {
		return m_labelMapping;
	}

	public void setLabelMapping(String[] label_mapping) {
		m_labelMapping = label_mapping;
	}

	public short[] getLabelData() {
		return m_labelData;
	}

	public void setLabelData(short[] label_data) {
		m_labelData = label_data;
	}

	/** Drops the pixel labels; the labels, colors and history stay. */
	public void clearData() {
		m_labelData = null;
	}

	/**
	 * Reads the labels from a picture of the labeled image: a pixel of a label's color gets that
	 * label, a transparent or white pixel the background and any other pixel is unassigned.
	 */
	public void setLabelData(BufferedImage image) {
		m_width = image.getWidth();
		m_height = image.getHeight();
		HashMap<Integer, Integer> index_of_color = new HashMap<Integer, Integer>();
		// Filling from the highest index down means a color shared by several labels ends up
		// mapped to the lowest of them. For example, red at indexes 2 and 5 maps to 2.
		for (int i = m_colorMapping.length - 1; i >= 0; i--) {
			index_of_color.put(m_colorMapping[i] & 0x00FFFFFF, i);
		}
		short[] data = new short[m_width * m_height];
		for (int y = 0; y < m_height; y++) {
			for (int x = 0; x < m_width; x++) {
				int argb = image.getRGB(x, y);
				int rgb = argb & 0x00FFFFFF;
				Integer index = index_of_color.get(rgb);
				int label;
				// A fully transparent pixel is treated as background even when its RGB matches a
				// label color.
				if ((argb & 0xFF000000) == 0) {
					label = BACKGROUND;
				} else if (index != null) {
					label = index;
				} else if (rgb == 0x00FFFFFF) {
					label = BACKGROUND;
				} else {
					label = UNASSIGNED;
				}
				// Indexes above 32767 wrap to negative shorts; every reader masks with 0xFFFF to
				// restore them.
				data[y * m_width + x] = (short) label;
			}
		}
		m_labelData = data;
	}

	/** The labels drawn in their colors; a label without a color is drawn as unassigned. */
	public Image getImage() {
		// No image is produced without data or with a non-positive size.
		if (m_labelData == null || m_width <= 0 || m_height <= 0) {
			return null;
		}
		BufferedImage image = new BufferedImage(m_width, m_height, BufferedImage.TYPE_INT_RGB);
		// The unassigned color comes from the mapping when it covers index UNASSIGNED, otherwise
		// from GTLabel.UNASSIGNEDCOLOR.
		int unassigned = m_colorMapping.length > UNASSIGNED ? m_colorMapping[UNASSIGNED] : GTLabel.UNASSIGNEDCOLOR;
		for (int y = 0; y < m_height; y++) {
			for (int x = 0; x < m_width; x++) {
				// The mask undoes sign extension: a stored (short) -1 reads as 65535.
				int label = m_labelData[y * m_width + x] & 0xFFFF;
				int color = label < m_colorMapping.length ? m_colorMapping[label] : unassigned;
				image.setRGB(x, y, color & 0x00FFFFFF);
			}
		}
		return image;
	}

	/**
	 * Extends the labels to howMany, naming the new ones "Segment i" and giving each a color no
	 * other label has (never white or black).
	 */
	public void generateManyLabels(int howMany) {
		// Entries past the shorter of the two arrays are dropped. Asking for no more than that
		// count changes nothing.
		int old = Math.min(m_labelMapping.length, m_colorMapping.length);
		if (howMany <= old) {
			return;
		}
		String[] labels = new String[howMany];
		int[] colors = new int[howMany];
		HashSet<Integer> used = new HashSet<Integer>();
		for (int i = 0; i < old; i++) {
			labels[i] = m_labelMapping[i];
			colors[i] = m_colorMapping[i];
			used.add(colors[i]);
		}
		// New colors are searched upward from 0x800000 and wrap within 24 bits. If 0x800000 is
		// already used, the first new label gets 0x800001; white and black are skipped.
		int color = 0x800000;
		for (int i = old; i < howMany; i++) {
			while (used.contains(color) || color == 0xFFFFFF || color == 0) {
				color = (color + 1) & 0x00FFFFFF;
			}
			// The name carries the label's index, so with two existing labels the first new one is
			// "Segment 2".
			labels[i] = "Segment " + i;
			colors[i] = color;
			used.add(color);
		}
		m_labelMapping = labels;
		m_colorMapping = colors;
	}

	/**
	 * Replaces each label index i by indexMap[i] (indexes beyond the map stay) and takes over the
	 * labels and colors of the given map.
	 */
	public void remap(int[] indexMap, IPixelLabelMap map) {
		if (m_labelData != null) {
			for (int i = 0; i < m_labelData.length; i++) {
				int label = m_labelData[i] & 0xFFFF;
				// Example with indexMap {0, 1, 3}: a pixel labeled 2 becomes 3, and a pixel
				// labeled 5 is left as 5.
				if (label < indexMap.length) {
					m_labelData[i] = (short) indexMap[label];
				}
			}
		}
		// The name and color arrays are taken from map as it returns them.
		m_labelMapping = map.getLabelMapping();
		m_colorMapping = map.getColorMapping();
	}

	public int getLabel(int x, int y) throws NoSuchElementException {
		// Out-of-range coordinates and missing data both throw rather than return a default.
		if (m_labelData == null || x < 0 || y < 0 || x >= m_width || y >= m_height) {
			throw new NoSuchElementException("no label at " + x + "," + y);
		}
		return m_labelData[y * m_width + x] & 0xFFFF;
	}

	/**
	 * Callers must pass coordinates inside width and height, since they are not checked here.
	 */
	public IPixLabelMap setLabel(int x, int y, int label) {
		if (m_labelData == null) {
			// The first write allocates a zeroed array, so every other pixel starts as background
			// (index 0).
			m_labelData = new short[m_width * m_height];
		}
		m_labelData[y * m_width + x] = (short) label;
		return this;
	}

	public Point[] getPixelsWithLabelIndex(int label_index) throws NoSuchElementException {
		if (m_labelData == null) {
			throw new NoSuchElementException("no label data");
		}
		ArrayList<Point> points = new ArrayList<Point>();
		for (int i = 0; i < m_labelData.length; i++) {
			if ((m_labelData[i] & 0xFFFF) == label_index) {
				// The flat index is split back into coordinates: i = 7 with width 5 gives (2, 1).
				points.add(new Point(i % m_width, i / m_width));
			}
		}
		return points.toArray(new Point[0]);
	}

	public int getNumLabels() {
		return m_labelMapping.length;
	}

	public int getMaxLabels() {
		// 65536, the number of distinct values an unsigned short index can hold.
		return 0x10000;
	}

	/** Reads a map written by saveCurrentMap into this one. */
	public void loadNewMap(File xml_file) throws Exception {
		GTSaxHandler handler = new GTSaxHandler();
		SAXParserFactory.newInstance().newSAXParser().parse(xml_file, handler);
		// Only the parsed map's fields are copied in; this object's data file and offsets are
		// kept.
		PixelLabelIndexedColorMap read = (PixelLabelIndexedColorMap) handler.getObject();
		m_labelMapping = read.m_labelMapping;
		m_colorMapping = read.m_colorMapping;
		m_labelData = read.m_labelData;
		m_width = read.m_width;
		m_height = read.m_height;
		m_editMode = read.m_editMode;
		m_nextLabel = read.m_nextLabel;
		m_editHistory = read.m_editHistory;
		// A file that names no source image leaves the current one in place.
		if (read.m_sourceImageFile != null) {
			m_sourceImageFile = read.m_sourceImageFile;
		}
	}

	public void saveCurrentMap(File xml_file) throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = doc.createElement(GTSaxHandler.PixelLabelCDataPixelMap);
		doc.appendChild(root);
		// Label names are joined with ", ", and colors are written the same way as decimal ints.
		root.setAttribute("Labels", String.join(", ", m_labelMapping));
		StringBuilder colors = new StringBuilder();
		for (int i = 0; i < m_colorMapping.length; i++) {
			if (i > 0) {
				colors.append(", ");
			}
			colors.append(m_colorMapping[i]);
		}
		root.setAttribute("Colors", colors.toString());
		if (m_sourceImageFile != null) {
			root.setAttribute("SourceImageFile", m_sourceImageFile.getPath());
		}
		appendChild(root, "Width", String.valueOf(m_width));
		appendChild(root, "Height", String.valueOf(m_height));
		appendChild(root, "EditMode", m_editMode);
		appendChild(root, "NextLabel", String.valueOf(m_nextLabel));
		// When there is no pixel data, the LabelData element is left out.
		if (m_labelData != null) {
			appendChild(root, GTSaxHandler.LabelData, encodeLabelData(m_labelData));
		}
		for (EditInfo info : m_editHistory) {
			Element e = doc.createElement(GTSaxHandler.EditMetaData);
			// A null user or time stamp is written as an empty attribute.
			e.setAttribute("User", info.getUser() == null ? "" : info.getUser());
			e.setAttribute("TimeStamp", info.getTimeStamp() == null ? "" : info.getTimeStamp());
			appendChild(e, "Notes", info.getNotes());
			root.appendChild(e);
		}
		Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.INDENT, "yes");
		OutputStream out = new FileOutputStream(xml_file);
		// The finally block closes the stream even when the transform throws.
		try {
			t.transform(new DOMSource(doc), new StreamResult(out));
		} finally {
			out.close();
		}
	}

	private static void appendChild(Element parent, String name, String text) {
		Element e = parent.getOwnerDocument().createElement(name);
		e.setTextContent(text == null ? "" : text);
		parent.appendChild(e);
	}

	private static String encodeLabelData(short[] data) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The array is Java-serialized into a deflater that writes to the byte buffer.
		ObjectOutputStream oo = new ObjectOutputStream(new DeflaterOutputStream(bytes));
		oo.writeObject(data);
		// Closing before toByteArray is needed: it flushes the deflater's final block, and without
		// it the bytes would be cut short.
		oo.close();
		return Base64.encodeBytes(bytes.toByteArray());
	}

	public ArrayList<EditInfo> getEditHistory() {
		// The live list is returned, so a caller's changes show up in the next save.
		return m_editHistory;
	}

	public EditInfo getLastEditInfo() {
		// Returns null when no edit has been recorded.
		return m_editHistory.isEmpty() ? null : m_editHistory.get(m_editHistory.size() - 1);
	}

	public void resetEditInfo(EditInfo info, int index) {
		// index must already exist in the history; this replaces that entry and never appends.
		m_editHistory.set(index, info);
	}

	public void addEditInfo(EditInfo info) {
		m_editHistory.add(info);
	}
}
