/*
 * Static helpers that lay text out in fixed-width columns. getWidth finds the longest entry, and
 * the justify methods use it to pad every list entry in place with leftAlign, rightAlign or
 * centerAlign, then wrap each one in a prefix and suffix. appendStringColumn left-justifies one
 * list and then glues rows of another onto it, building side-by-side columns. Null strings count
 * as empty, and padding only adds spaces, so entries longer than the target width pass through
 * unchanged.
 */
package com.lanbetix.pda.util;

import java.util.ArrayList;
import java.util.Collection;

public   class StringUtilities {

    public static String repeat(String s, int num) {
	return repeat(new StringBuffer(),s, num).toString();
    }

    /**
     * Appends the string num times to the buffer and returns the buffer, creating a new buffer if
     * it is null; a null string returns the buffer untouched, even when that buffer is null, and a
     * zero or negative count appends nothing.
     */
    public static StringBuffer repeat(StringBuffer buffer, String stringToRepaeat, int num) {
	if (stringToRepaeat==null)
	    return buffer;
	
	if (buffer==null) {
	    buffer = new StringBuffer();
	}
	    
	for (;num>0;num--) {
	    buffer.append(stringToRepaeat);
	}
	return buffer;
    }
    
    /**
     * This method finds and returns the length of the longest string in a 
     * given list of strings.
     * @param input
     * @return
     */
    public static int getWidth (Collection<String> input) { 
        
        int width = 0;
        
        // Null entries are skipped, and an empty collection gives a width of 0.
        for(String s : input) {
            
            if (s == null) {
                continue;
            }
            
            int w = s.length();
            
            if (width < w) {
                width = w;
            }
            
        }
        
        return width;
    }
    
    /**
     * Rewrites every entry in place as prefix + right-aligned text + suffix and returns the full
     * column width; e.g. ["a","abc"] with "|" on both sides becomes ["|  a|","|abc|"] and returns
     * 5.
     */
    public static int justifyRight (ArrayList<String> input,String columnPrefix,String columnSuffix) {
        
        //find the right margin
        int contentWidth = getWidth(input);
        
        if( columnPrefix == null ) columnPrefix="";
        if( columnSuffix == null ) columnSuffix="";
        
        for (int i = input.size()-1; i >=0 ; i--) {
            
            String orig = input.get(i);
            input.set(i, columnPrefix+rightAlign(orig, contentWidth)+columnSuffix);
           
        }
        
        return contentWidth + columnPrefix.length() + columnSuffix.length();
    }
    public static int justifyLeft (ArrayList<String> input,String columnPrefix,String columnSuffix) {
     
        //find the right margin
        int contentWidth = getWidth(input);
        
        if( columnPrefix == null ) columnPrefix="";
        if( columnSuffix == null ) columnSuffix="";
        
        for (int i = input.size()-1; i >=0 ; i--) {
            
            String orig = input.get(i);
            input.set(i, columnPrefix+leftAlign(orig, contentWidth)+columnSuffix);
           
        }
        
        return contentWidth + columnPrefix.length() + columnSuffix.length();
    }
    
    
    public static int justifyCenter (ArrayList<String> input,String columnPrefix,String columnSuffix) {
        
        //find the right margin
        int contentWidth = getWidth(input);
        
        if( columnPrefix == null ) columnPrefix="";
        if( columnSuffix == null ) columnSuffix="";
        
        for (int i = input.size()-1; i >=0 ; i--) {
            
            String orig = input.get(i);
            
           input.set(i, columnPrefix + centerAlign(orig, contentWidth)+columnSuffix);
           
        }
        
        return contentWidth + columnPrefix.length() + columnSuffix.length();
    }
    
    public static int justifyRight (ArrayList<String> input) {
        return justifyRight(input,null,null);
    }
    
    public static int justifyLeft (ArrayList<String> input) {
        return justifyLeft(input,null,null);
    }
    
    public static int justifyCenter (ArrayList<String> input) {
        return justifyCenter(input,null,null);
    }

    public static String leftAlign(String orig, int finalLength) {
        if (orig == null) orig = "";
	
        StringBuffer replacement = new StringBuffer(orig);

        for(int j = finalLength - orig.length(); j > 0; j--) {
            
            replacement.append(" ");
            
        }
        
        return replacement.toString();
        
    }
    
    public static String rightAlign(String orig, int finalLength) {
        if (orig == null) orig = "";
        
        StringBuffer replacement = new StringBuffer();

        // The loop runs only while orig is shorter than finalLength, so longer text is returned
        // without truncation.
        for(int j = finalLength - orig.length(); j > 0; j--) {
            
            replacement.append(" ");
        
        }
        
        replacement.append(orig);
        
        return replacement.toString();
        
    }
    
    public static String centerAlign(String orig,int finalLength) {
        if (orig == null) orig = "";
        
        StringBuffer replacement = new StringBuffer();
        // A negative difference skips both loops and returns orig as is; an odd leftover goes to
        // the right, so "ab" at width 7 gets 2 spaces before and 3 after.
        int lengthDiff = finalLength - orig.length();
        
        for(int j = lengthDiff / 2; j > 0; j--) {
            
            replacement.append(" ");
        
        }
        
        replacement.append(orig);

        for(int j = lengthDiff - lengthDiff /2; j > 0; j--) {
            
            replacement.append(" ");
        
        }
        
        return replacement.toString();
    }
    
    /**
     * Pastes numRows rows of src, starting at srcRow, onto the ends of dest rows starting at
     * destRow, after padding dest so the pasted text lines up in one column; e.g. dest ["ab","c"]
     * and src ["X","Y"] from row 0 give ["abX","c Y"].
     */
    public static void appendStringColumn (ArrayList<String> src, int srcRow, ArrayList<String> dest, int destRow, int numRows) {
        
        // 0. Make sure destination array has enough room.
        
        String addString;
        
        if (destRow + numRows > dest.size()) {
            for(int i = dest.size(); i < destRow + numRows; i++) {
                dest.add(i, "");
            }
        }
        
        // A negative destRow prepends that many empty rows, so the target rows then start at index
        // 0.
        if (destRow < 0) {
            for(int i = destRow; i < 0 ; i++) {
                dest.add(0,"");
            }
            destRow = 0;
        }
        
        // 1. justify the entries in left.
              
        justifyLeft(dest);
        
        // 2. Iterate through appropriate source rows
        
        for(int i = srcRow; i < srcRow + numRows; i++) {
            
            // Source rows past the end of src are pasted as empty strings, so the matching dest
            // rows keep only their padding.
            try {
                addString = src.get(i);
            } catch (IndexOutOfBoundsException e) {
                addString = "";
            }
            
            // Source and destination rows advance together, offset by destRow - srcRow.
            int desti = i - srcRow + destRow;
            
            dest.set(desti, ""+dest.get(desti) + addString);
        }
        
    }
}
