/*
 * Turns an ABBYY FineReader XML result into a list of word tokens. The file is parsed with
 * XmlBeans and walked page by page and block by block; text blocks and the text of table cells
 * pass their paragraphs to parseTextBlocksToTos, which goes down through lines and formatting runs
 * to the character arrays. parseCharsToTos groups those characters into words using the wordStart
 * flag and appends one TextObject per word to a single shared list. Once all pages are walked,
 * every token is shifted by the given offsets.
 */
package com.cymelia.parc.pda.ocrutils.abbyyocr;

import com.abbyy.fineReaderXml.fineReader6SchemaV1.BlockType;
import com.abbyy.fineReaderXml.fineReader6SchemaV1.CharParamsType;
import com.abbyy.fineReaderXml.fineReader6SchemaV1.DocumentDocument;
import com.abbyy.fineReaderXml.fineReader6SchemaV1.FormattingType;
import com.abbyy.fineReaderXml.fineReader6SchemaV1.LineType;
import com.abbyy.fineReaderXml.fineReader6SchemaV1.ParagraphType;
import com.abbyy.fineReaderXml.fineReader6SchemaV1.TableRowType;
import com.abbyy.fineReaderXml.fineReader6SchemaV1.TextType;
import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.tokens.AttributedText;
import com.cymelia.parc.pda.tokens.TextObject;
import com.cymelia.parc.pda.util.DebugOutput;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.util.Enumeration;

import org.apache.xmlbeans.XmlException;

/** class that parses the XML result of a run of
 * the ABBYY OCR
 */
public class ABBYYOcrXMLParser {

    /** opens an abbyy xml output file,
   * parses it and creates a list of TextObjects.

   * Parameters:
   * @param xmlfile : the absolute dos file name of the abbyy XML output file
   * @param x_offset : the x offset in abbyy coordinate space to apply
   * @param y_offset : the y offset in abbyy coordinate space to apply

   * @return  DList of tokens
     */
      public static DList getTosFromAbbyyXMLFile( String xmlfile,
                                                  float x_offset, float y_offset,
                                                  boolean process_rotation)
                             throws XmlException, IOException {

        /**
         * declare all the variables:
         * general/input/return
         */
        DocumentDocument abbyyOutputDocument = null;
        // Single accumulator that both helpers append to, so token order follows page, block,
        // paragraph, line and run order.
        DList tos = new DList();

        /**
         * parse the XML file
         */
        try{
          abbyyOutputDocument =
               DocumentDocument.Factory.parse(new File(xmlfile));
        }
        catch (Exception e) {
          DebugOutput.println(" error in Abbyy xml parsing of " + xmlfile +
                              ", may be okay anyway");
          // Parse and read errors reach the caller with their own type; only other exceptions fall
          // through to the empty-list path.
          if (e instanceof XmlException)
            throw (XmlException) e;
          if (e instanceof IOException)
            throw (IOException) e;
          // Reached only for other errors from parse, so the document is still null here and an
          // empty list is returned.
          if (abbyyOutputDocument == null) {
            DebugOutput.println(" problem: abbyyOutputDocument is null");
            return new DList();
          }
        }
        /**
         * now, walk the tree and lay out the word --> text object translation info
         */
        DocumentDocument.Document abbyyOutput = abbyyOutputDocument.getDocument();
        DocumentDocument.Document.Page[] pages = abbyyOutput.getPageArray();

        for (int i = 0; i < pages.length; i++)  {
          BlockType[] blocks = pages[i].getBlockArray();

            for (int j = 0; j < blocks.length; j++) {
              // Only TEXT and TABLE blocks yield tokens; any other block type is skipped.
              if (blocks[j].getBlockType() == BlockType.BlockType2.TEXT) {
                ParagraphType[] paragraphs = blocks[j].getText().getParArray();
                parseTextBlocksToTos(paragraphs, tos);
              }
              else if (blocks[j].getBlockType() == BlockType.BlockType2.TABLE) {
                TableRowType[] rows = blocks[j].getRowArray();
                for (int k = 0; k < rows.length; k++) {
                  TableRowType row = rows[k];
                  TableRowType.Cell[] cells = row.getCellArray();
                  for (int m = 0; m < cells.length; m++ ) {
                     TableRowType.Cell cell = cells[m];
                     TextType[] texts = cell.getTextArray();
                     for (int n = 0; n < texts.length; n++ ) {
                       TextType.Orientation.Enum orientation =
                                               texts[n].getOrientation();
                       ParagraphType[] paragraphs = texts[n].getParArray();
                       // With process_rotation false, a cell's text is parsed only when its
                       // orientation is NORMAL, so rotated cell text is dropped; plain text blocks
                       // are parsed whatever this flag is.
                       if (process_rotation)
                         parseTextBlocksToTos(paragraphs, tos);
                       else {
                         if (orientation == TextType.Orientation.NORMAL)
                           parseTextBlocksToTos(paragraphs, tos);
                       }
                     }
                  }
                }
              }
            }
        }
        /**
         * finally, apply the x_offset and the y_offset to the tokens in tos
         */
        Enumeration e = tos.elements();
        // The offsets are applied once, after every block is collected; callers passing 0,0 get
        // the coordinates exactly as ABBYY reported them.
        while (e.hasMoreElements()) {
            TextObject to = (TextObject)e.nextElement();
            to.translate(x_offset, y_offset);
        }
        return tos;
    }



    /**
     * Each formatting run is handed to parseCharsToTos separately, and that method starts with
     * fresh word state, so a word that carries over into the next run without a new wordStart
     * becomes a second token.
     */
    private static void parseTextBlocksToTos(ParagraphType[] paragraphs, DList tos) {

            for (int k = 0; k < paragraphs.length; k++) {
                LineType[] lines = paragraphs[k].getLineArray();
                for (int m = 0; m < lines.length; m++) {
                    FormattingType[] formats = lines[m].getFormattingArray();
                    for (int n = 0; n < formats.length; n++) {
                        CharParamsType[] characters = formats[n].getCharParamsArray();
                        parseCharsToTos(characters,tos);
                    }
                }
            }
    }

    /**
     * Walks one run's characters, building the current word's text, per-character attributes and
     * bounding box, and emits a TextObject whenever the run ends or the next character starts a
     * word.
     */
    private static void parseCharsToTos(CharParamsType[] characters, DList tos){
                String wordText = "";
                int cindex = 0;
                BoundingBox wordbb = null;
                DList text_att_list = new DList();
                AttributedText att_text = null;
                boolean word_from_dictionary = false;

                for (int p = 0; p < characters.length; p++) {
                    CharParamsType character = characters[p];

                    // A wordStart character clears the text, the character index, the attribute
                    // list and the box; characters before the first wordStart still form a word.
                    if (character.getWordStart()) {
                        cindex = 0;
                        wordText = "";
                        text_att_list = new DList();
                        word_from_dictionary = false;

                        // The dictionary flag is read only from the word's starting character.
                        if (character.getWordFromDictionary()) {
                            word_from_dictionary = true;
                        }

                        wordbb = null;
                    }

                    // Box for this character from its l, t, r and b values, used both in its
                    // attribute and in the word box.
                    BoundingBox bb = new BoundingBox();

                    bb.setBoundingBoxUpperLeftX(characters[p].getL().intValue());
                    bb.setBoundingBoxUpperLeftY(characters[p].getT().intValue());
                    bb.setBoundingBoxLowerRightX(characters[p].getR().intValue());
                    bb.setBoundingBoxLowerRightY(characters[p].getB().intValue());
                    BigInteger confidence = character.getCharConfidence();
                    // A character without charConfidence adds no text, attribute or box area to
                    // the word.
                    if (confidence != null) {
                        wordText = wordText +
                                   character.getDomNode().getFirstChild().getNodeValue();
                        // scale the character confidence to the attribute range
                        int adjusted_conf = (int) (confidence.intValue() / 55.0 * 10.0);
                        // Covers the span from cindex to cindex + 1 of the word text, one
                        // attribute for each character node that was appended.
                        text_att_list.add(new AttributedText.TextAttribute(cindex, cindex + 1,
                                                                           null, 0, false, false, false,
                                                                           0, bb, adjusted_conf));
                        cindex++;

                        // The first confident character's box seeds the word box; the union then
                        // grows it with each later box.
                        if (wordbb == null) {
                            wordbb = new BoundingBox();
                            BoundingBox.copyBoundingBoxDelegate(bb, wordbb);
                        }
                        Geometry.union(wordbb, wordbb, bb);
                    }

                    // True at the end of the array or when the next character starts a word, so
                    // each word is closed exactly once.
                    if (p+1 == characters.length || characters[p+1].getWordStart()) {
                        // Because the empty literal is interned, this skips a word only when no
                        // confident character was appended to it.
                        if (wordText != "") {
                            att_text = new AttributedText(wordText, null, 0);
                            att_text.setAttributes(text_att_list);
                            TextObject to = new TextObject(att_text);
                            to.setBoundingBox(wordbb);
                            to.setWordFromDictionary(word_from_dictionary);
                            tos.add(to);
                        }
                    }
                }
    }
}
