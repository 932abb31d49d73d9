/*
 * Maps the colour names in color_name_list to the java.awt.Color constants at the same index in
 * color_list and back, and prints ARGB components for debugging. Lookups scan both arrays linearly
 * and fall back to black when nothing matches.
 */
package com.cymelia.parc.pda.util;

import java.awt.Color;

public class ColorUtils {

	public static final String color_name_list[] = {
	"Black", "Blue",  "Green", "Red", "Pink", "Magenta", "Orange", "Cyan", "Yellow",
	"Light Gray", "Gray", "Dark Gray", "White"
	};

	public static final Color color_list[] = {
	Color.black, Color.blue, Color.green, Color.red, Color.pink, Color.magenta, Color.orange, Color.cyan, Color.yellow,
	Color.lightGray, Color.gray, Color.darkGray, Color.white
	};

	/**
	 * The match is exact and case-sensitive, so "blue" or "LightGray" yields Color.black.
	 */
	public static Color stringColorToColor(String str_color) {
	int n_colors = color_list.length;

	for ( int i=0; i < n_colors; i++ ) {
	if ( str_color.equals(color_name_list[i]) ) {
	return color_list[i];
	}
	}

	return Color.black;
	}
	
	public static String getStringForRGBColor(int i_color) {
	int n_colors = color_list.length;

	for ( int i=0; i < n_colors; i++ ) {
	// getRGB includes alpha 0xff, so only opaque values match. For example, 0xFF0000FF gives
	// "Blue", while 0x0000FF gives "Black".
	if ( i_color == color_list[i].getRGB() ) {
	return color_name_list[i];
	}
	}

	return "Black";
	}
	
	public static String getStringForColor(Color color) {
	int n_colors = color_list.length;

	for ( int i=0; i < n_colors; i++ ) {
	if ( color.getRGB() == color_list[i].getRGB() ) {
	return color_name_list[i];
	}
	}

	return "Black";
	}
		
		//// a way to tell what a color is (for debugging)
		public static void tellARGB( int argb ) {
	tellARGBComponents(argb);
		}
		
		public static void tellARGBComponents( int argb ) {
			// Masks each byte of the packed ARGB int and shifts it down. For example, 0xFF336699
			// gives r 51, g 102 and b 153.
			int a = (0xff000000 & argb ) >> 24;
	int r = (0x00ff0000 & argb ) >> 16;
	int g = (0x0000ff00 & argb ) >> 8;
	int b = (0x000000ff & argb );
	DebugOutput.println("("+a+", "+r+", "+g+", "+b+")");
		}
		
		//// a way to tell what a color is (for debugging)
		public static void tellARGB( String print_string, int argb ) {
	tellARGBComponents(print_string,argb);
		}
		
		public static void tellARGBComponents( String print_string, int argb ) {
			int a = (0xff000000 & argb ) >> 24;
	int r = (0x00ff0000 & argb ) >> 16;
	int g = (0x0000ff00 & argb ) >> 8;
	int b = (0x000000ff & argb );
	DebugOutput.println(print_string+": ("+a+", "+r+", "+g+", "+b+")");
		}

}
