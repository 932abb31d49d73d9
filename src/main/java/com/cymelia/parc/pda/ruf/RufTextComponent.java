package com.cymelia.parc.pda.ruf;

import com.cymelia.parc.pda.ruf.exception.LoadingException;
import com.cymelia.parc.pda.ruf.exception.SavingException;
import com.cymelia.parc.pda.util.DebugOutput;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.dom.ElementImpl;
import org.w3c.dom.Element;

public class RufTextComponent extends RufText {
  // serialVersionUID for serialization
  static final long serialVersionUID = -4086808141900813822L;

  /**
   * main: test examples.
   */
  public static void main(String[] str_xmldocFiles) {
    // Accepts zero or one argument. With none, the output goes to a fixed Windows path.
    if (str_xmldocFiles == null || str_xmldocFiles.length > 1) {
      DebugOutput.println("Usage: [outputfile]");
      return;
    }
    try {
      // Builds a single text component with sample geometry, user data and belief, placed in a
      // 640x480 space, to exercise Save.
      RufTextComponent textComp = new RufTextComponent();
      textComp.setWidth(100);
      textComp.setHeight(20);
      textComp.setX(30.5);
      textComp.setY(52.7);
      textComp.setOrientation(0.0);
      textComp.setScaleLoc(1.0);
      textComp.setUserData("This is my TextComponent");
      textComp.setBelief(0.75);
      RufSpace aSpace = new RufSpace();
      aSpace.setOriginalImageWidth(640);
      aSpace.setOriginalImageHeight(480);
      aSpace.addMolecule(textComp);
      if (str_xmldocFiles.length == 1) {
        aSpace.Save(null, str_xmldocFiles[0], true);
      } else {
        aSpace.Save(null, System.getProperty("ruf.textcomp.out", "c:\\temp\\textcomp.xml"), true);
      }
    } catch (Exception e) {
      DebugOutput.println("RufTextComponent: main exception: " + e);
      e.printStackTrace();
    } catch (Error e) {
      DebugOutput.println("RufTextComponent: main error: " + e);
      e.printStackTrace();
    }
  }

  /**
   * Create a RufTextComponent
   *
   * The object itself is empty by default, so we only allocate the object
   * and let inherited constructors call themselves.
   */
  public RufTextComponent() {
    super();
  }

  /**
   * Create a RufTextComponent from XML format
   *
   * @param domElement Root XML (DOM-) element to read from
   * @exception LoadingException if something went wrong
   * @see RufSpace.Load
   */
  public RufTextComponent(Element domElement, RufLoaderMap loaderMap)
      throws LoadingException {
    // All state comes from Load. Its data lives in the Text child, which in turn wraps the
    // Molecule child.
    Load(domElement, null, loaderMap);
  }

  public void resolveIds(Element domElement, RufLoaderMap loaderMap)
      throws LoadingException {
    super.resolveIds(DomUtil.getChild(domElement, "Text", true), loaderMap);
  }

  public void Load(Element domElement, Element mostSpecificElement, RufLoaderMap loaderMap)
      throws LoadingException
  {
    // The outermost element is passed on as mostSpecificElement unless a caller already supplied
    // one.
    super.Load(DomUtil.getChild(domElement, "Text", true),
               mostSpecificElement == null ? domElement : mostSpecificElement, loaderMap);
  }

  /**
   Store ourself into XML format, adding to DOM-element "partOfElement".
   @param theDocImpl Destination XML (DOM-) document
   @param partOfElement DOM-Element to add the information to
   @param i_level Recursion level, used to indent the XML output
   @exception SavingException if something went wrong
   @see RufSpace.Save
  */
  protected void Save(DocumentImpl theDocImpl, Element partOfElement, int i_level)
      throws SavingException {

    Element textCompElement = new ElementImpl(theDocImpl, "TextComponent");
    partOfElement.appendChild(textCompElement);
    super.Save(theDocImpl, textCompElement, i_level+1);
  }
}
