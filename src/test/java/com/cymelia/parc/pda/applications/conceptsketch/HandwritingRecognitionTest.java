/*
 * Builds a two-stroke pen drawing, wraps it as a TextObject and runs ConceptSketchRecognizer's
 * handwriting recognition on it, checking the text and the looks-like-text score that recognition
 * sets.
 */
package com.cymelia.parc.pda.applications.conceptsketch;

import static org.junit.Assert.assertEquals;

import com.cymelia.parc.pda.geometry.PenPath;
import com.cymelia.parc.pda.geometry.PenPoint;
import com.cymelia.parc.pda.tokens.PenStroke;
import com.cymelia.parc.pda.tokens.TextObject;
import com.objectspace.jgl.DList;

import org.junit.Test;

/** The recogniser library loads and a pen-stroke text object gets its text and score back. */
public class HandwritingRecognitionTest {

    /**
     * Eleven evenly spaced points, i/10 of the way from start to end for i = 0 to 10, with
     * timestamps t, t+10 ... t+100.
     */
    private static PenStroke stroke(float x0, float y0, float x1, float y1, long t) {
        DList points = new DList();
        for (int i = 0; i <= 10; i++)
            points.add(new PenPoint(x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, t + i * 10));
        return new PenStroke(new PenPath(points));
    }

    @Test
    public void penStrokeTextObjectIsRecognizedAndScored() {
        DList strokes = new DList();
        strokes.add(stroke(0, 0, 0, 40, 0));
        // A vertical stroke from (0,0) to (0,40), then 500 time units later a horizontal one
        // across its middle at y 20.
        strokes.add(stroke(0, 20, 20, 20, 500));
        TextObject to = new TextObject(strokes);
        // Starts at -1000 so the assert proves recognition overwrote the score.
        to.setLooksLikeTextScore(-1000);

        ConceptSketchRecognizer.performHandwritingRecognitionOnPenStrokeTextObject(to);

        // the stand-in recogniser reads nothing, with confidence Poor
        assertEquals("", to.getText());
        assertEquals(.01, to.getLooksLikeTextScore(), 1e-9);
    }
}
