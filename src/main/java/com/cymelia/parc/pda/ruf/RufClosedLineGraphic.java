/*
 * Maps a closed line graphic to and from a ClosedLineGraphic DOM element that wraps a ClosedLine
 * child and adds no data of its own. Load and resolveIds each unwrap that child and hand it to
 * RufClosedLine, which reads the LineData and Molecule below it. Save writes the wrapper element
 * and lets the parent fill it.
 */
package com.cymelia.parc.pda.ruf;

import com.cymelia.parc.pda.ruf.exception.LoadingException;
import com.cymelia.parc.pda.ruf.exception.SavingException;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.dom.ElementImpl;
import org.w3c.dom.Element;

/**
 * @see RufRoot
 */

public class RufClosedLineGraphic extends RufClosedLine {
    public RufClosedLineGraphic() {
    }

    public RufClosedLineGraphic(Element domElement, RufLoaderMap loaderMap)
            throws LoadingException {
        Load(domElement, null, loaderMap);
    }

    // method from RufRoot, called by loading code after object is made
    public void resolveIds(Element domElement, RufLoaderMap loaderMap)
            throws LoadingException {
        super.resolveIds(DomUtil.getChild(domElement, "ClosedLine", true), loaderMap);
    }


    // method from RufRoot, called to initialize from the dom
    public void Load(Element domElement, Element mostSpecificElement,
                     RufLoaderMap loaderMap)
            throws LoadingException {
        // Passes this element as the most specific one unless a subclass already supplied its own,
        // so the outermost element is the one kept.
        super.Load(DomUtil.getChild(domElement, "ClosedLine", true),
                mostSpecificElement != null ?
                        mostSpecificElement : domElement, loaderMap);
    }

    // method from RufRoot, called when saving the dom
    protected void Save(DocumentImpl theDocImpl,
                        Element partOfElement,
                        int i_level)
            throws SavingException {
        Element closedLineGElement = new ElementImpl(theDocImpl, "ClosedLineGraphic");
        partOfElement.appendChild(closedLineGElement);

        // Writes the ClosedLine element, with its molecule and line data, inside the wrapper,
        // matching the nesting that Load unwraps.
        super.Save(theDocImpl, closedLineGElement, i_level + 1);
    }


  static final long serialVersionUID = 8790780686600441252L;
}
