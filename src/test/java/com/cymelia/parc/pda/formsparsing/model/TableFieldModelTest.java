/*
 * Builds a table field model with one row role and a text indicator heading above the rows, then
 * checks that its clone has a box reaching up to the heading and keeps the heading's text pattern.
 */
package com.cymelia.parc.pda.formsparsing.model;

import static org.junit.Assert.assertEquals;

import com.cymelia.parc.pda.geometry.BoundingBox;

import org.junit.Test;

public class TableFieldModelTest {

    @Test
    public void cloneKeepsTheIndicatorRoleAndItsRegion() {
        TableFieldModel table = new TableFieldModel(null, "items");
        TableRowFunctionalRole row = new TableRowFunctionalRole(table);
        // The row spans y 2 to 3 and the heading y 1 to 1.5, so a box covering both starts at 1.0
        // rather than the row's 2.0.
        row.setBoundingBox(new BoundingBox(1.0, 2.0, 5.0, 3.0));
        table.addRowRole(row);
        // the "ITEMS" heading above the rows
        TextIndicatorFunctionalRole heading = new TextIndicatorFunctionalRole(table);
        heading.setBoundingBox(new BoundingBox(1.0, 1.0, 3.0, 1.5));
        heading.setTextPattern("ITEMS");
        table.setIndicatorFunctionalRole(heading);

        // clone returns a TableFieldModel, so no cast is needed.
        TableFieldModel copy = table.clone();
        // the box reaches up to the heading
        assertEquals(1.0, copy.getBoundingBox().getUL_Y(), 1e-6);
        assertEquals("ITEMS", ((TextIndicatorFunctionalRole) copy.getIndicatorRole()).getTextPattern());
    }
}
