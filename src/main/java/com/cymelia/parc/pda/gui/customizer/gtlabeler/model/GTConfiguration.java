package com.cymelia.parc.pda.gui.customizer.gtlabeler.model;

import com.cymelia.parc.pda.gui.customizer.gtlabeler.GTL_Controller;
import com.cymelia.parc.pda.serialization.XStreamSerialization;
import com.thoughtworks.xstream.XStreamException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The labeler's settings, kept as XML written by XStream (element names set in GTXStreamSetup):
 * the labels with their colors (entries 0 and 1 are background and unassigned), the key that
 * must be held for each key function, and the class names of the pixel-label-map providers used
 * by Bootstrap.
 */
public class GTConfiguration {

	/** Name of the configuration file in the user's home directory and of the bundled resource. */
	public static String gtConfigurationFileName = "gtlabeler_configuration.xml";

	/** Keys that can be required for a function; NONE means no key is needed. */
	public enum KeyCode { NONE, S }

	public enum KeyFunction { MouseWheelZoom }

	private LinkedHashMap<String, Integer> labelColorMap;
	private LinkedHashMap<KeyFunction, KeyCode> functionKeys;
	private ArrayList<String> pixelLabelMapProviders;

	public static GTConfiguration createDefaultGTConfiguration() {
		GTConfiguration conf = new GTConfiguration();
		String[] names = { "Background", "Unassigned", "Text", "Graphics", "Handwriting", "Noise" };
		conf.labelColorMap = new LinkedHashMap<String, Integer>();
		for (int i = 0; i < names.length; i++) {
			conf.labelColorMap.put(names[i], GTLabel.gt_colors[i]);
		}
		conf.functionKeys = new LinkedHashMap<KeyFunction, KeyCode>();
		conf.functionKeys.put(KeyFunction.MouseWheelZoom, KeyCode.S);
		conf.pixelLabelMapProviders = new ArrayList<String>();
		return conf;
	}

	/**
	 * Reads the configuration file in the user's home directory. When there is none, the default
	 * configuration is written there first, so the user has a file to edit.
	 */
	public static GTConfiguration readInGTConfiguration() throws IOException {
		File file = new File(System.getProperty("user.home"), gtConfigurationFileName);
		if (!file.exists()) {
			GTConfiguration conf = createDefaultGTConfiguration();
			GTXStreamSetup.xmlOutputSetup();
			XStreamSerialization.toXMLUTF8(conf, file);
			return conf;
		}
		return readInGTConfiguration(file);
	}

	public static GTConfiguration readInGTConfiguration(File file) throws IOException {
		GTXStreamSetup.xmlOutputSetup();
		try {
			return (GTConfiguration) XStreamSerialization.fromXMLUTF8(file);
		} catch (XStreamException e) {
			throw new IOException("cannot read configuration " + file, e);
		} catch (ClassCastException e) {
			throw new IOException("not a configuration: " + file, e);
		}
	}

	/** The configuration bundled next to this class (used by the applet), else the default. */
	public static GTConfiguration readInDefaultGTConfigurationFromStream() throws IOException {
		InputStream is = GTConfiguration.class.getResourceAsStream(gtConfigurationFileName);
		if (is == null) {
			return createDefaultGTConfiguration();
		}
		GTXStreamSetup.xmlOutputSetup();
		try {
			return (GTConfiguration) XStreamSerialization.xstream.fromXML(is);
		} catch (XStreamException e) {
			throw new IOException("cannot read the bundled configuration", e);
		} finally {
			is.close();
		}
	}

	public LinkedHashMap<String, Integer> getLabelColorMap() {
		return labelColorMap;
	}

	/** The key configured for a function, or NONE when none is. */
	public KeyCode getFunctionKeyCode(KeyFunction function) {
		if (functionKeys == null || functionKeys.get(function) == null) {
			return KeyCode.NONE;
		}
		return functionKeys.get(function);
	}

	/**
	 * Creates the configured providers, through a constructor taking the controller when the
	 * class has one, else through the no-argument constructor. A class that cannot be made is
	 * reported and left out.
	 */
	public ArrayList<IPixLabelMapProvider> getPixelLabelMapProviders(GTL_Controller controller) {
		ArrayList<IPixLabelMapProvider> providers = new ArrayList<IPixLabelMapProvider>();
		if (pixelLabelMapProviders == null) {
			return providers;
		}
		for (String name : pixelLabelMapProviders) {
			try {
				Class<?> cls = Class.forName(name.trim());
				Object provider;
				try {
					Constructor<?> c = cls.getConstructor(GTL_Controller.class);
					provider = c.newInstance(controller);
				} catch (NoSuchMethodException e) {
					provider = cls.getConstructor().newInstance();
				}
				providers.add((IPixLabelMapProvider) provider);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return providers;
	}
}
