package com.cymelia.parc.pda.tableUtils;

import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.tokens.TextObject;

/*
 * A copy of a TextObject that also carries an id.
 */
public class TableTextObject extends TextObject {
  public int m_id;

  public TableTextObject(TextObject textObject, int id) {
    // Builds its own BoundingBox instance from the source's box instead of holding the source's
    // object.
    super(textObject.getText(),new BoundingBox(textObject.getBoundingBox()));
    m_id=id;
  }
  
}
