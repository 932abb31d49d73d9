/*
 * Turns text into images in two ways. string2image looks up each character's small bitmap in
 * m_characters and joins them left to right with ImageUtils.hcat. string2imageColor renders the
 * string with an AWT font and converts the result to a CColorImage. Glyphs are built by image from
 * eight row strings, and characters with no glyph fall back to one shared placeholder.
 */
package AlriNex;

import LorroNo.EbartAssertions;
import LorroNo.EbartLogger;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;

public class TextToImageConverter {
    HashMap<Character, CImage> m_characters;

    public TextToImageConverter() {
        m_characters = new HashMap<Character, CImage>();
        m_characters.put(' ', image("00000000", "00000000", "00000000", "00000000", "00000000", "00000000", "00000000", "00000000"));
        m_characters.put('\n', image("00011110", "00000001", "00000001", "00110001", "01000001", "11111110", "01000000", "00110000"));
        m_characters.put('0', image("00011000", "00100100", "01000010", "01000010", "01000010", "01000010", "00100100", "00011000"));
    }

    /**
     * Field initializers run before the constructor body; char2image returns this same instance
     * for every unknown character.
     */
    CImage m_ImageForUnsupportedChar = image("00111000", "01000100", "00000100", "00011000", "00100000", "01000000", "00000000", "01000000");

    public CImage char2image(char c) {
        // The exact character is tried first, then its uppercase form, so lowercase letters can
        // use uppercase glyphs.
        if (!m_characters.containsKey(c))
            c = Character.toUpperCase(c);

        if (!m_characters.containsKey(c)) {
            EbartLogger.println("Outputting generic placeholder for unknown symbol '" + c + "'.");
            return m_ImageForUnsupportedChar;
        }
        return m_characters.get(c);

    }

    public CImage string2image(String s) {
        // Starts from a 0×0 image, which hcat replaces with the first glyph; NUL characters are
        // skipped, and an empty string yields the empty image.
        CImage ret = new CImage();
        for (int i = 0; i < s.length(); i++)
            if (s.charAt(i) != 0)
                ret = ImageUtils.hcat(ret, char2image(s.charAt(i)));
        return ret;
    }

    public static CColorImage string2imageColor(String s, int FontSize, Color FGColor) {
        // Each character gets FontSize pixels of width, and the text baseline sits 5 pixels above
        // the bottom edge.
        int width = FontSize * s.length();
        int height = FontSize;
        BufferedImage bimg = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = bimg.createGraphics();
        g.setFont(new Font("Monospaced", Font.BOLD, FontSize));
        // fill all the image with white
        g.setBackground(Color.white);
        g.setColor(FGColor);
        g.clearRect(0, 0, width, height);
        // render String to image.
        g.drawString(s, 0, height - 5);
        return new CColorImage(bimg);
    }

    private CImage image(String row1, String row2, String row3, String row4, String row5, String row6, String row7, String row8) {
        ArrayList<String> rows = new ArrayList<String>();
        rows.add(row1);
        rows.add(row2);
        rows.add(row3);
        rows.add(row4);
        rows.add(row5);
        rows.add(row6);
        rows.add(row7);
        rows.add(row8);
        // Starts all white (255) at the first row's width; each row must match that width, and
        // every character other than '0' turns its pixel black (0).
        CImage ret = new CImage(rows.size(), row1.length(), 255);
        for (int r = 0; r < rows.size(); r++) {
            EbartAssertions.eq(rows.get(r).length(), ret.nCols(), "");
            for (int c = 0; c < rows.get(r).length(); c++) {
                if (rows.get(r).charAt(c) != '0')
                    ret.set(r, c, 0);
            }
        }
        return ret;
    }

}
