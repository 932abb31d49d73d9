/*
 * Parses an inline SVG path that uses relative moves and a three-digit hex colour. It checks for a
 * single red PenStroke whose points come out as absolute coordinates.
 */
package com.cymelia.parc.pda.svg;

import static org.junit.Assert.assertEquals;

import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.tokens.PenStroke;
import com.objectspace.jgl.DList;

import java.awt.Color;
import java.util.Enumeration;

import org.junit.Test;

public class SVGSAXHandlerTest {

    @Test
    public void relativeLinesAndShortHexColourAreRead() {
        String svg = "<svg><path d='M10 10 l20 0 v5 h-20' color='#f00'/></svg>";
        // The SVG text is passed directly as the second argument, with true and null for the
        // others.
        DList objects = new SVGReaderSAXParser(true, svg, null).getObjects();
        assertEquals(1, objects.size());
        PenStroke stroke = (PenStroke) objects.at(0);
        assertEquals(Color.red, stroke.getColor());
        StringBuilder points = new StringBuilder();
        for (Enumeration e = stroke.getPath().elements(); e.hasMoreElements();) {
            Point p = (Point) e.nextElement();
            // Coordinates are truncated to int for the comparison.
            points.append(" ").append((int) p.getXf()).append(",").append((int) p.getYf());
        }
        // M10 10 gives 10,10; l20 0 gives 30,10; v5 gives 30,15; h-20 gives 10,15. Separately,
        // #f00 expands to ff0000, which is Color.red.
        assertEquals(" 10,10 30,10 30,15 10,15", points.toString());
    }
}
