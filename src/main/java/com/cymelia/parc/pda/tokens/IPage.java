package com.cymelia.parc.pda.tokens;

import com.cymelia.parc.pda.geometry.Bitmap;

import java.util.ArrayList;

/**
 * Interface of objects that serve as pages in Document objects.
 *
 */
public interface IPage {
    /**
     * A page gives access to its image, its text objects and fields, and its owning document.
     */
    public Bitmap getPageImage();
    public ArrayList<ITextObject> getTextObjects();
    public ArrayList<ITextField> getTextFields();
    public IDocument getOwningDocument();
}
