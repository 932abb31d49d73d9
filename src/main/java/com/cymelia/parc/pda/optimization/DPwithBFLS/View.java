/*
 * Draws the fields of record matches on screen and removes that drawing, either for one match or
 * for a list. List elements that are not RecordMatch objects are skipped, as are fields that are
 * neither a TextBundle nor a TextObject, and a null match does nothing.
 */
package com.cymelia.parc.pda.optimization.DPwithBFLS;

import com.cymelia.parc.pda.structureLocator.RecordMatch;
import com.cymelia.parc.pda.tokens.ITextField;
import com.cymelia.parc.pda.tokens.TextBundle;
import com.cymelia.parc.pda.tokens.TextObject;
import com.cymelia.parc.pda.tokens.s;

import java.util.ArrayList;
import java.util.ListIterator;

public class View {
  
  public static void view(ArrayList<?> results) {
    ListIterator<?> iter = results.listIterator();
    while (iter.hasNext()) {
      Object obj =  iter.next();

      if (obj instanceof RecordMatch) {
        RecordMatch match = (RecordMatch)obj;

        View.view(match);
      }
    }
  }

  public static void view(RecordMatch match) {
    
    if (match == null) return;

    ITextField[] matchedFields =  match.matchingRecord().fields();


    for (int i=0; i<matchedFields.length; i++) {

      ITextField field = matchedFields[i];

      // Each field's own view method does the drawing; the TextBundle test comes first, so a field
      // that passes it is never handled by the TextObject branch.
      if (field instanceof TextBundle) { 
        ((TextBundle)field).view(0L, s.pink);
      } else if (field instanceof TextObject) {
        ((TextObject)field).view(0L, s.pink);
      } 
    }
  }

  public static void unView(ArrayList<?> results) {
    ListIterator<?> iter = results.listIterator();
    while (iter.hasNext()) {
      Object obj =  iter.next();

      if (obj instanceof RecordMatch) {
        RecordMatch match = (RecordMatch)obj;

        View.unView(match);
      }
    }
  }

  public static void unView(RecordMatch match) {
    
    if (match == null) return;

    ITextField[] matchedFields =  match.matchingRecord().fields();


    for (int i=0; i<matchedFields.length; i++) {

      ITextField field = matchedFields[i];

      // The type tests mirror those in view, so the same fields that were passed to view receive
      // unView.
      if (field instanceof TextBundle) { 
        ((TextBundle)field).unView();
      } else if (field instanceof TextObject) {
        ((TextObject)field).unView();
      } 
    }
  }

}
