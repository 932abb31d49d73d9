/*
 * Declares a public class with no fields or methods.
 */
package com.cymelia.parc.pda.gui;

public class SelectionDragStretchRectangle {

}
