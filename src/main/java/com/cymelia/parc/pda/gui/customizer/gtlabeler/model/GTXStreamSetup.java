/*
 * Registers XML aliases for the ground-truth configuration and pixel-map classes on the shared
 * XStreamSerialization.xstream instance.
 */
package com.cymelia.parc.pda.gui.customizer.gtlabeler.model;

import com.cymelia.parc.pda.serialization.XStreamSerialization;

public class GTXStreamSetup {
	
	private static boolean is_set = false;
	
	public static void xmlOutputSetup() {
		createAliases();
	}
	
	static void createAliases() {
		// The static flag turns every later call into a no-op, so the aliases are registered only
		// once.
		if(is_set) { return; }
		is_set = true;
		XStreamSerialization.xstream.alias("GTConfiguration", GTConfiguration.class);
		XStreamSerialization.xstream.alias("KeyCode", GTConfiguration.KeyCode.class);
		XStreamSerialization.xstream.alias("KeyFunction", GTConfiguration.KeyFunction.class);
		XStreamSerialization.xstream.alias("PixelLabelMap", PixelLabelRGBMap.class);
	}

	public static void main(String[] args) {
		String s = "<![CDATA[ &test ]]>";
	}
}
