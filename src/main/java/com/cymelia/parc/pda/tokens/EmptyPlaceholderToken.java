/*
 * A text token with empty text and a zero-sized bounding box, written as a self-closing XML
 * element and rebuilt from XML without reading the node.
 */
package com.cymelia.parc.pda.tokens;

import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.util.Util;

import org.w3c.dom.Node;

public class EmptyPlaceholderToken extends TextBundle {

  public EmptyPlaceholderToken() {
    super("", new BoundingBox(0, 0, 0, 0));
  }

  public String constructXMLString(int indent) {
    String final_string = "";
    final_string = new String(Util.getNSpacesString(indent) + "<EmptyPlaceholderToken/>\n");
    return final_string;
  }



  ///////////////////////////////////////////////////////////////////
  /////////////////////  XML parsing    /////////////////////////////
  ///////////////////////////////////////////////////////////////////


  public static EmptyPlaceholderToken parseEmptyPlaceholderTokenFromDOMNode(Node ept_node) {

    // The node's contents are ignored, since the element carries no data, and each call returns a
    // new token.
    EmptyPlaceholderToken ept = new EmptyPlaceholderToken();

    return ept;

  }


}
