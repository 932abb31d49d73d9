/*
 * Checks three things on attributed text: the OCR score over letters and digits, that clone copies
 * the per-character attributes, and that a text read back through Java serialization can still be
 * cloned.
 */
package com.cymelia.parc.pda.tokens;

import static org.junit.Assert.assertEquals;

import com.cymelia.parc.pda.geometry.BoundingBox;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

public class AttributedTextTest {

    /**
     * Gives each confidence a one-character attribute over [i, i + 1) with a box 8 wide, starting
     * at x = 10i. The attribute font size is 11.5 against the text's default of 11, so a copy that
     * mixes the two up shows in the asserts.
     */
    private static AttributedText ocrText(String text, double... confidences) {
        AttributedText at = new AttributedText(text, "Serif", 11);
        for (int i = 0; i < confidences.length; i++)
            at.m_attributes.add(new AttributedText.TextAttribute(i, i + 1, "Serif", 11.5f, false, false, false, 0,
                    new BoundingBox(10f * i, 0f, 10f * i + 8, 12f), confidences[i]));
        return at;
    }

    /** Title-block OCR scores: punctuation, even in first place, leaves the score of the letters. */
    @Test
    public void ocrScoreLeavesOutPunctuation() {
        // '.' carries 4 and 'a' carries 9. The expected 0.9 follows from the letter alone; taking
        // in the full stop's 4 would pull the score away from it.
        assertEquals(0.9, ocrText(".a", 4, 9).getOCRScoreForAlphaNumericChars(), 1e-6);
    }

    /** Cutting a text bitmap object clones its text for each piece. */
    @Test
    public void cloneKeepsConfidencesBoxesAndFont() {
        AttributedText at = ocrText("ab", 4, 9);
        AttributedText copy = (AttributedText) at.clone();

        assertEquals(at.getConfidence(), copy.getConfidence(), 1e-9);
        assertEquals(at.getBBoxOfConstituentAttributes().rectangle(), copy.getBBoxOfConstituentAttributes().rectangle());
        assertEquals(11.5f, ((AttributedText.TextAttribute) copy.m_attributes.at(0)).m_fontSize, 0f);
        assertEquals("Serif", copy.getFontFamily());
        assertEquals(11, copy.getFontSize());
    }

    @Test
    public void aDeserializedTextCanBeCloned() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        // The text is built from a string alone, with no attributes, and goes through an in-memory
        // object stream.
        out.writeObject(new AttributedText("ab"));
        out.close();
        AttributedText back = (AttributedText) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();

        // The clone happens only after deserialization, so it works on whatever state readObject
        // restores.
        AttributedText copy = (AttributedText) back.clone();

        assertEquals("ab", copy.getText());
        assertEquals(back.getDefaultFontSize(), copy.getDefaultFontSize());
    }
}
