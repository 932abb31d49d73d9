/*
 * A dialog for entering styled text: a scrollable JTextPane sits above Ok and Cancel buttons, with
 * Edit, Style, Font, Size and Color menus, Emacs-like key bindings, and undo/redo fed by document
 * edits. Each constructor ends in TextEntryInit, which creates the text pane before the menu and
 * keymap builders look up actions on it. Each instance lazily builds one StyleContext, and its
 * default style is seeded from the static sm_ defaults. The menu actions and
 * makeDefaultStyledDocument change that one shared style. The contents can be read out as a
 * rendered Bitmap or as AttributedText (runs plus concatenated characters), and
 * makeDefaultStyledDocument(AttributedText) rebuilds a document from the latter.
 */
package com.cymelia.parc.pda.gui;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.AlphaColorImage2;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.tokens.AttributedText;
import com.cymelia.parc.pda.util.DebugOutput;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.Keymap;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;
import javax.swing.text.StyledEditorKit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

public class TextEntry extends JDialog {


  /**
   * Passes the owner, title and modality to JDialog. A null styledDoc makes TextEntryInit build an
   * empty document on this instance's default style context.
   */
  public TextEntry(String str_title, Frame owner, boolean b_modal,
      DefaultStyledDocument styledDoc) {

    super(owner, str_title, b_modal);
    TextEntryInit(str_title, styledDoc);
  }

  /**
   * Creates an unowned, non-modal dialog holding a new empty document built on this instance's
   * default style context.
   */
  public TextEntry(String str_title) {

    DefaultStyledDocument styledDoc = new DefaultStyledDocument(getDefaultStyleContext());
    TextEntryInit(str_title, styledDoc);
  }

  // Convenience constructor
  public TextEntry(String str_title, DefaultStyledDocument styledDoc) {

    TextEntryInit(str_title, styledDoc);
  }


  /**
   * Order matters here. m_textPane must exist before setUpMenuBar and addKeymapBindings, because
   * both fetch actions through getNamedAction on the pane. m_undoMgr and the undo/redo actions
   * must exist before the undo listener is attached, because the listener uses all three.
   */
  protected void TextEntryInit(String str_title, DefaultStyledDocument styledDoc) {

    // A null title falls back to the fixed "Text Entry".
    setTitle((str_title == null) ? "Text Entry" : str_title);

    if (styledDoc == null) {
      styledDoc = new DefaultStyledDocument(getDefaultStyleContext());
    }
    // The pane is a PaintableTextPanel so that getBitmap can call its paintComponent directly.
    m_textPane = new PaintableTextPanel(styledDoc);
    JScrollPane scrollPane = new JScrollPane(m_textPane);
    scrollPane.setPreferredSize(new Dimension(400,200));

    // Set up the default contents for the window.
    JPanel contentPane = new JPanel(new BorderLayout());
    contentPane.add(scrollPane, BorderLayout.CENTER);
    JPanel buttonPane = new JPanel(new BorderLayout());
    JButton okButton = new JButton("Ok");
    JButton cancelButton = new JButton("Cancel");
    buttonPane.add(okButton, BorderLayout.WEST);
    buttonPane.add(cancelButton, BorderLayout.EAST);
    contentPane.add(buttonPane, BorderLayout.SOUTH);

    // Set up the listeners for the ok/cancel buttons
    okCancelListener okCancel = new okCancelListener(this);

    // One listener instance, which holds this dialog, serves both buttons.
    okButton.addActionListener(okCancel);
    cancelButton.addActionListener(okCancel);

    setContentPane(contentPane);

    m_undoMgr = new UndoManager();
    setUpMenuBar();
    addKeymapBindings();

    // Every edit from here on is recorded for undo. Text already in styledDoc before this point
    // cannot be undone.
    styledDoc.addUndoableEditListener(new TextEntryUndoableEditListener());

    this.addWindowListener(new TextEntryWindowListener(this));

    // Sizes the dialog from its children's preferred sizes, including the 400x200 scroll pane.
    this.pack();
  }


  /**
   * Builds the toolbar the same way makeStyleMenu builds its menu. It reuses a pane action already
   * carrying the display name, or else creates one bound to the default style.
   */
  protected JToolBar makeToolBar() {
    JToolBar toolbar = new JToolBar();
    Style defaultStyle = getDefaultStyle();
    Action action;

    action = getNamedAction("Bold");
    if (action == null) action = new TextEntryBoldAction(defaultStyle);
    action.putValue(Action.NAME, "Bold");
    toolbar.add(action);

    action = getNamedAction("Italic");
    if (action == null) action = new TextEntryItalicAction(defaultStyle);
    action.putValue(Action.NAME, "Italic");
    toolbar.add(action);

    action = getNamedAction("Underline");
    if (action == null) action = new TextEntryUnderlineAction(defaultStyle);
    action.putValue(Action.NAME, "Underline");
    toolbar.add(action);

    return toolbar;
  }


  /**
   * Menus appear left to right in the order they are added. makeEditMenu also creates m_undoAct
   * and m_redoAct, which the undo listener needs.
   */
  protected void setUpMenuBar() {

    JMenuBar menubar = new JMenuBar();

    // Define and add the edit menu.  (Undo, redo, cut, copy, paste, select all)
    JMenu editMenu = makeEditMenu();
    menubar.add(editMenu);

    JMenu styleMenu = makeStyleMenu();
    menubar.add(styleMenu);

    JMenu fontMenu = makeFontMenu();
    menubar.add(fontMenu);

    JMenu sizeMenu = makeSizeMenu();
    menubar.add(sizeMenu);

    JMenu colorMenu = makeColorMenu();
    menubar.add(colorMenu);

    setJMenuBar(menubar);
  }


  // Creates the Edit menu.
  protected JMenu makeEditMenu() {

    JMenu menu = new JMenu("Edit");
    menu.setMnemonic('E');

    // Add the undo/redo items
    m_undoAct = new UndoAction();
    // Both actions start disabled and are enabled by the undo listener once an edit arrives.
    menu.add(m_undoAct);
    m_redoAct = new RedoAction();
    menu.add(m_redoAct);

    menu.addSeparator();

    // Add the cut/copy/paste items
    Action anAct;
    // The display name is tried first because the putValue below renames the very action object
    // the pane returned. Once that object has been renamed, the DefaultEditorKit name no longer
    // matches it.
    anAct = getNamedAction("Cut");
    if (anAct == null) anAct = getNamedAction(DefaultEditorKit.cutAction);
    anAct.putValue(Action.NAME, "Cut");
    menu.add(anAct);

    anAct = getNamedAction("Copy");
    if (anAct == null) anAct = getNamedAction(DefaultEditorKit.copyAction);
    anAct.putValue(Action.NAME, "Copy");
    menu.add(anAct);

    anAct = getNamedAction("Paste");
    if (anAct == null) anAct = getNamedAction(DefaultEditorKit.pasteAction);
    anAct.putValue(Action.NAME, "Paste");
    menu.add(anAct);

    menu.addSeparator();

    anAct = getNamedAction("Select All");
    if (anAct == null) anAct = getNamedAction(DefaultEditorKit.selectAllAction);
    anAct.putValue(Action.NAME, "Select All");
    menu.add(anAct);

    return menu;
  }


  protected JMenu makeStyleMenu() {

    JMenu menu = new JMenu("Style");
    menu.setMnemonic('S');

    // The three actions share this one Style object, so each of them changes the style that
    // documents on this dialog's context resolve through.
    Style defaultStyle = getDefaultStyle();
    Action action = null;

    // The TextEntryBoldAction, TextEntryItalicAction, and TextEntryUnderlineAction
    // actions apply the style to the selection and, when nothing is selected,
    // also update the defaultStyle passed in.
    action = getNamedAction("Bold");
    if (action == null) action = new TextEntryBoldAction(defaultStyle);
    action.putValue(Action.NAME, "Bold");
    menu.add(action);

    action = getNamedAction("Italic");
    if (action == null) action = new TextEntryItalicAction(defaultStyle);
    action.putValue(Action.NAME, "Italic");
    menu.add(action);

    action = getNamedAction("Underline");
    if (action == null) action = new TextEntryUnderlineAction(defaultStyle);
    action.putValue(Action.NAME, "Underline");
    menu.add(action);

    return menu;
  }


  protected JMenu makeFontMenu() {
    JMenu menu = new JMenu("Font");
    menu.setMnemonic('o');

    Style defaultStyle = getDefaultStyle();

    // Each font name becomes both the menu label and the family that item applies, giving one item
    // per name returned.
    String[] str_fonts = Toolkit.getDefaultToolkit().getFontList();
    for (int i = 0; i < str_fonts.length; ++i) {
      menu.add(new TextEntryFontFamilyAction(str_fonts[i], str_fonts[i], defaultStyle));
    }
    return menu;
  }


  protected JMenu makeSizeMenu() {
    JMenu menu = new JMenu("Size");
    menu.setMnemonic('z');

    // Sixteen preset point sizes, listed after the Custom Size entry.
    int[] i_defaultSizes = {
      8,9,10,11,12,14,16,18,20,22,24,26,28,36,48,72
    };
    Style defaultStyle = getDefaultStyle();
    menu.add(new ChooseForegroundSize("Custom Size", defaultStyle));
    for (int i = 0; i < i_defaultSizes.length; ++i) {
      menu.add(new TextEntryFontSizeAction(Integer.toString(i_defaultSizes[i]),
          i_defaultSizes[i], defaultStyle));
    }
    return menu;
  }


  protected JMenu makeColorMenu () {
    JMenu menu = new JMenu("Color");
    menu.setMnemonic('l');

    Style defaultStyle = getDefaultStyle();

    // The fixed colours are java.awt.Color constants, and each action also receives the shared
    // default style.
    menu.add(new TextEntryForegroundAction("Red", Color.red, defaultStyle));
    menu.add(new TextEntryForegroundAction("Green", Color.green, defaultStyle));
    menu.add(new TextEntryForegroundAction("Blue", Color.blue, defaultStyle));
    menu.add(new TextEntryForegroundAction("Black", Color.black, defaultStyle));
    menu.add(new ChooseForegroundAction("Custom Color", defaultStyle));
    return menu;
  }

  // Add some emacs style bindings...
  protected void addKeymapBindings() {

    //Create a keymap whose parent is the text pane's current keymap.
    Keymap aKeymap = JTextComponent.addKeymap("EmacsBindings", // name
                         m_textPane.getKeymap()); // parent

    //Grab the appropriate actions.
        Action anAction = getNamedAction(DefaultEditorKit.beginLineAction);

    //Ctrl+A moves to the beginning of the line.
    KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_A,
                         KeyEvent.CTRL_MASK);

    //Point that keyboard binding to the action.
        aKeymap.addActionForKeyStroke(keyStroke, anAction);

    //Rinse and repeat.
    anAction = getNamedAction(DefaultEditorKit.backwardAction);
    // aKeymap is searched before its parent. These bindings therefore take precedence over any
    // binding the pane's original keymap has for the same keys, and keys not bound here still fall
    // through to that parent.
    keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_B, KeyEvent.CTRL_MASK);
    aKeymap.addActionForKeyStroke(keyStroke, anAction);

    anAction = getNamedAction(DefaultEditorKit.endLineAction);
    keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_E, KeyEvent.CTRL_MASK);
    aKeymap.addActionForKeyStroke(keyStroke, anAction);

    anAction = getNamedAction(DefaultEditorKit.forwardAction);
    keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F, KeyEvent.CTRL_MASK);
    aKeymap.addActionForKeyStroke(keyStroke, anAction);

    anAction = getNamedAction(DefaultEditorKit.downAction);
    keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_N, KeyEvent.CTRL_MASK);
    aKeymap.addActionForKeyStroke(keyStroke, anAction);

    anAction = getNamedAction(DefaultEditorKit.upAction);
    keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_P, KeyEvent.CTRL_MASK);
    aKeymap.addActionForKeyStroke(keyStroke, anAction);

    // Ctrl+Enter, End and Insert close with OK
    OKCloseAction okclose_action = new OKCloseAction(this);
    keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, KeyEvent.CTRL_MASK);
    aKeymap.addActionForKeyStroke(keyStroke, okclose_action);
    keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_END, 0);
    aKeymap.addActionForKeyStroke(keyStroke, okclose_action);
    keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0);
    aKeymap.addActionForKeyStroke(keyStroke, okclose_action);


    // Escape and Ctrl+C close with cancel
    CancelCloseAction cancelclose_action = new CancelCloseAction(this);
    keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
    aKeymap.addActionForKeyStroke(keyStroke, cancelclose_action);
    keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.CTRL_MASK);
    aKeymap.addActionForKeyStroke(keyStroke, cancelclose_action);

    //Set the JTextComponent to look in the keymap as well.
    m_textPane.setKeymap(aKeymap);
  }


  // Given an action name, return the corresponding action.
  protected Action getNamedAction(String name) {
    // Scans the pane's editor-kit actions linearly by Action.NAME and returns the first match, or
    // null if none matches. Callers rename the actions they fetch, so the same object can later be
    // found under its new name.
    Action[] actions = m_textPane.getActions();
    for (int i = 0; i < actions.length; ++i) {
      Action anAction = actions[i];
      if (((String)anAction.getValue(Action.NAME)).equals(name)) {
    return anAction;
      }
    }
    return null;
  }


  // Convenience class
  protected class TextEntryUndoableEditListener implements UndoableEditListener {
    /**
     * Records the edit, then refreshes both items. A new edit makes undo possible, and UndoManager
     * drops any redoable edits when a new one is added, which disables Redo.
     */
    public void undoableEditHappened(UndoableEditEvent e) {
      m_undoMgr.addEdit(e.getEdit());
      m_undoAct.updateUndoState();
      m_redoAct.updateRedoState();
    }
  }

  class UndoAction extends AbstractAction {
    public UndoAction() {
      super("Undo");
      setEnabled(false);
    }

    /**
     * A failed undo is only logged. Both actions are refreshed either way, so their enabled state
     * and labels follow the manager.
     */
    public void actionPerformed(ActionEvent e) {
      try {
        m_undoMgr.undo();
      } catch (CannotUndoException ex) {
    DebugOutput.println("Can't undo: " + ex);
      }
      updateUndoState();
      m_redoAct.updateRedoState();
    }

    /**
     * While undo is possible, the item is enabled and labelled with the manager's presentation
     * name for the next undo. Otherwise it is disabled and reverts to plain "Undo".
     */
    protected void updateUndoState() {
      if (m_undoMgr.canUndo()) {
        setEnabled(true);
        putValue(Action.NAME, m_undoMgr.getUndoPresentationName());
      } else {
        setEnabled(false);
        putValue(Action.NAME, "Undo");
      }
    }
    }

    class RedoAction extends AbstractAction {
    public RedoAction() {
      super("Redo");
      setEnabled(false);
    }

      public void actionPerformed(ActionEvent e) {
    try {
      m_undoMgr.redo();
    } catch (CannotRedoException ex) {
      DebugOutput.println("Unable to redo: " + ex);
    }
    updateRedoState();
    m_undoAct.updateUndoState();
      }

      /**
       * Mirrors updateUndoState, using the manager's redo presentation name.
       */
      protected void updateRedoState() {
    if (m_undoMgr.canRedo()) {
      setEnabled(true);
      putValue(Action.NAME, m_undoMgr.getRedoPresentationName());
    } else {
      setEnabled(false);
      putValue(Action.NAME, "Redo");
    }
      }
    }


  // Return the contents of the entry window as a Bitmap with the foreground
  // the same size as the bitmap.
  public Bitmap getBitmap() {

    // Defaults to a transparent background, cropped to the foreground pixels.
    return getBitmap(true, true);
  }


  // Return a bitmap of the contents of the entry window.
  // If b_transparentBackground is set, make the background of the bitmap transparent.
  // If b_shrinkToForeground is set, shrink the bitmap to the region covered by
  // foreground pixels.
  public Bitmap getBitmap(boolean b_transparentBackground, boolean b_shrinkToForeground) {

    // Empty text yields null, so callers must handle a null bitmap.
    if (m_textPane.getText().length() <= 0) {
      // Nothing to draw when there is no text.
      return null;
    }

    // Collapse the selection so selected regions aren't drawn highlighted.
    m_textPane.setSelectionEnd(m_textPane.getSelectionStart());

    // The selection stays collapsed after this method returns; only the caret's visibility is
    // restored afterwards.
    Caret currentCaret = m_textPane.getCaret();
    boolean b_caretVisible = currentCaret.isVisible();

    currentCaret.setVisible(false); // Turn off the caret so it isn't drawn into the image.

    // Renders at the pane's current on-screen size. For example, a 400x200 pane gives a 400x200
    // image; the clip below paints only 399x199 of it, leaving the last row and column untouched.
    int i_width = m_textPane.getWidth();
    int i_height = m_textPane.getHeight();

    Image imgOffScreen = m_textPane.createImage(i_width, i_height);
    Graphics g = imgOffScreen.getGraphics();

    // Clip off the last pixel row and column.
    g.setClip(0,0, i_width - 1, i_height - 1);

    // Calls the public override in PaintableTextPanel, which paints the component itself but not
    // its border or children.
    m_textPane.paintComponent(g);
    g.dispose();

    currentCaret.setVisible(b_caretVisible);

    Bitmap bmap = new Bitmap(imgOffScreen, (byte)2,
                                       (float)0.0, (float)0.0);

    if (b_transparentBackground) bmap.makeBackgroundTransparent();

    if (b_shrinkToForeground) {

      // The cast assumes a Bitmap built from an Image holds an AlphaColorImage2; otherwise it
      // throws ClassCastException. The region covering the foreground pixels is copied into a new,
      // smaller image. With b_shrinkToForeground set, the result is marked transparent whatever
      // b_transparentBackground was.
      AlphaColorImage2 colorImage = (AlphaColorImage2)bmap.getJiglImage();
      AlphaColorImage2 shrunkImage =
      (AlphaColorImage2)colorImage.copy(colorImage.returnROIofForegroundPixels());
      Bitmap bm_return = new Bitmap(shrunkImage, (float)0.0, (float)0.0);

      // Mark the background as transparent so the alpha values are used
      // when the image is composited.
      bm_return.setBackgroundTransparent(true);
      return bm_return;
    }
    return bmap;
  }


  /**
   * Starts from an empty run list and an empty string. getAttributedTextAux then appends one
   * TextAttribute per leaf element in document order, so each run's offsets index into
   * m_str_chars.
   */
  public AttributedText getAttributedText() {

    AttributedText attrText = new AttributedText();
    attrText.m_attributes = new DList();
    attrText.m_str_chars = "";
    DefaultStyledDocument doc = (DefaultStyledDocument)getDocument();
    Element root = doc.getDefaultRootElement();

    getAttributedTextAux(attrText, root, doc);

    return attrText;
  }


  // Walks the element tree, appending the attributes and text of each leaf.
  protected void getAttributedTextAux(AttributedText attrText, Element elem,
      DefaultStyledDocument doc) {

    // Leaf elements (no children) are character runs. Branch elements such as paragraphs are only
    // recursed into, depth first, which keeps the text in order.
    int i_numChildren = elem.getElementCount();
    if (i_numChildren == 0) {

      AttributeSet attrSet = elem.getAttributes();
      Enumeration enumerator = attrSet.getAttributeNames();
      // Logs every attribute of the leaf through DebugOutput; the result does not depend on this
      // loop.
      while (enumerator.hasMoreElements()) {
    Object name = enumerator.nextElement();
    DebugOutput.println("" + name + " = " +
            attrSet.getAttribute(name));
      }

      String str_family = StyleConstants.getFontFamily(attrSet);
      int i_size = StyleConstants.getFontSize(attrSet);
      boolean b_bold = StyleConstants.isBold(attrSet);
      boolean b_italic = StyleConstants.isItalic(attrSet);
      boolean b_underline = StyleConstants.isUnderline(attrSet);
      // The StyleConstants getters return defaults when an attribute is absent, so every run gets
      // a complete set of values.
      Color tempColor = StyleConstants.getForeground(attrSet);
      int i_color = tempColor.getRGB();
      int i_start = elem.getStartOffset();
      // The last leaf ends one past getLength() because of the document's implicit trailing
      // newline, and the clamp drops it. For example, with text "ab\ncd" the leaves are [0,3) and
      // [3,6); the second is clamped to [3,5), and m_str_chars becomes "ab\ncd".
      int i_end = Math.min(elem.getEndOffset(), doc.getLength());
      attrText.m_attributes.add(new AttributedText.TextAttribute(
                i_start, i_end,
                str_family, i_size, b_bold, b_italic, b_underline,
                i_color));
      try {
    String m_str_chars = attrText.m_str_chars;
    // Appending keeps string positions equal to document offsets, because leaves are visited in
    // order and cover the document without gaps.
    attrText.m_str_chars = m_str_chars + doc.getText(i_start, i_end - i_start);
      } catch (BadLocationException e) {
    DebugOutput.println("Exception: " + e);
      }

      return;
    }

    for (int i = 0; i < i_numChildren; ++i) {
      getAttributedTextAux(attrText, elem.getElement(i), doc);
    }
  }


  // Makes a document holding c_initialChar, unless it is 0xFFFF.
  // A positive i_initialSize sets the default font size.
  public DefaultStyledDocument makeDefaultStyledDocument(char c_initialChar,
      int i_initialSize) {

    DefaultStyledDocument doc = new DefaultStyledDocument(getDefaultStyleContext());

    // The size is written into the shared default style. It therefore also changes the default for
    // any other document built on this instance's style context.
    Style theStyle = getDefaultStyle();
    if (i_initialSize > 0) {
      StyleConstants.setFontSize(theStyle, i_initialSize);
    }

    if (c_initialChar == (char)0xFFFF) {
      return doc;
    }
    Character C_xfer = new Character(c_initialChar);
    try {
      // Passing null means the inserted character carries no character-level attributes of its
      // own.
      doc.insertString(0, new String(C_xfer.toString()), null);
    } catch (BadLocationException e) {
      DebugOutput.println("Exception: " + e);
    }
    return doc;
  }


  public void setCaretPosition(int i_position) {

    m_textPane.setCaretPosition(i_position);
  }


  /**
   * The inverse of getAttributedText. Each run's substring is inserted at its start offset, with
   * an attribute set holding only the values that run carries. Inserting at m_i_startIndex appends
   * only while runs are ascending and contiguous, as getAttributedText produces them. For example,
   * runs [0,3) then [3,5) are inserted at offset 0 into an empty document and then at offset 3
   * into a document of length 3.
   */
  public DefaultStyledDocument makeDefaultStyledDocument(AttributedText attrText) {

    DefaultStyledDocument doc = new DefaultStyledDocument(getDefaultStyleContext());
    DList dl_textAttrs = attrText.m_attributes;
    String str_text = attrText.m_str_chars;
    for (int i = 0; i < dl_textAttrs.size(); ++i) {

      AttributedText.TextAttribute attr =
    (AttributedText.TextAttribute)dl_textAttrs.at(i);
      MutableAttributeSet aSet = new SimpleAttributeSet();
      if (attr.m_str_font != null) {
    StyleConstants.setFontFamily(aSet, attr.m_str_font);
      }
      // Rounds the float size by adding 0.5 and truncating, so 11.6 becomes 12.
      if ((int)(attr.m_fontSize + 0.5) != -1) {
    StyleConstants.setFontSize(aSet, (int)(attr.m_fontSize + 0.5));
      }
      if (attr.m_b_bold) {
    StyleConstants.setBold(aSet, true);
      }
      if (attr.m_b_italic) {
    StyleConstants.setItalic(aSet, true);
      }
      if (attr.m_b_underline) {
    StyleConstants.setUnderline(aSet, true);
      }
      // A colour int of 0 counts as unset. new Color(int) keeps only the red, green and blue bits,
      // so the rebuilt colour is opaque.
      if (attr.m_i_color != 0) {
    StyleConstants.setForeground(aSet, new Color(attr.m_i_color));
      }
      try {
    // A BadLocationException only logs and skips this run; the later runs are still inserted.
    doc.insertString(attr.m_i_startIndex,
             str_text.substring(attr.m_i_startIndex, attr.m_i_endIndex),
             aSet);
      } catch (BadLocationException e) {
    DebugOutput.println("Exception: " + e);
      }
    }
    return doc;
  }


  /**
   * Overrides paintComponent as public so that getBitmap can paint the pane into an offscreen
   * Graphics. TextEntry is neither a JComponent subclass nor in javax.swing, so the inherited
   * protected method is out of its reach. The body only delegates.
   */
  protected class PaintableTextPanel extends JTextPane {
    PaintableTextPanel(StyledDocument doc) {
      super(doc);
    }

    public void paintComponent(Graphics g) {

      super.paintComponent(g);
    }
  }


  public String getText() {

    return m_textPane.getText();
  }


  public void setText(String str_text) {

    m_textPane.setText(str_text);
  }


  public StyledDocument getDocument() {

    return m_textPane.getStyledDocument();
  }


  public void setDocument(Document doc) {

    m_textPane.setDocument(doc);
  }


  /**
   * Changes the editor kit's input attributes, which apply to the next text typed at the caret.
   * Existing text and the default style are left as they are.
   */
  public void setFontSize(int i_size) {

    MutableAttributeSet inputAttributes =
      ((StyledEditorKit)m_textPane.getEditorKit()).getInputAttributes();
    StyleConstants.setFontSize(inputAttributes, i_size);
  }


  protected PaintableTextPanel m_textPane;
  /**
   * Shared by the undo listener and both undo/redo actions.
   */
  protected UndoManager m_undoMgr;
  protected UndoAction m_undoAct;
  protected RedoAction m_redoAct;

  /**
   * These static defaults are copied into an instance's default style the first time
   * getDefaultStyleContext runs. Later changes reach only instances whose context has not been
   * built yet. A null family leaves StyleContext's own family in place.
   */
  protected static String sm_str_defaultFamily = null;
  protected static int sm_i_defaultSize = 12;
  protected static boolean sm_b_defaultBold = false;
  protected static boolean sm_b_defaultItalic = false;
  protected static boolean sm_b_defaultUnderline = false;
  /**
   * Stored as the ARGB int from getRGB and turned back into a Color when the style is seeded.
   */
  protected static int sm_i_defaultColor = Color.black.getRGB();
  /**
   * Reset to false by show and read by wasOkClose.
   */
  protected boolean m_b_okOrCancel;

  /**
   * getAStyle returns a new unnamed NamedStyle on each call.
   */
  protected static class TextEntryStyleContext extends StyleContext {
    // Returns a new unnamed style.
    public Style getAStyle() {
      return new NamedStyle();
    }
  }

  protected StyleContext m_defaultStyleContext;
  /**
   * Built lazily and cached, so every document and menu action of one dialog shares a single
   * default style object.
   */
  protected StyleContext getDefaultStyleContext() {

    if (m_defaultStyleContext != null) return m_defaultStyleContext;

    m_defaultStyleContext = new StyleContext();
    Style defaultStyle = m_defaultStyleContext.getStyle(StyleContext.DEFAULT_STYLE);

    if (sm_str_defaultFamily != null) {
      StyleConstants.setFontFamily(defaultStyle, sm_str_defaultFamily);
    }
    StyleConstants.setFontSize(defaultStyle, sm_i_defaultSize);
    StyleConstants.setBold(defaultStyle, sm_b_defaultBold);
    StyleConstants.setItalic(defaultStyle, sm_b_defaultItalic);
    StyleConstants.setUnderline(defaultStyle, sm_b_defaultUnderline);
    StyleConstants.setForeground(defaultStyle, new Color(sm_i_defaultColor));

    return m_defaultStyleContext;
  }

  /**
   * Returns the same Style object on every call, so changes made to it persist for this instance.
   */
  public Style getDefaultStyle() {

    return getDefaultStyleContext().getStyle(StyleContext.DEFAULT_STYLE);
  }


  /**
   * Clears the flag before showing. For a modal dialog, super.show blocks until the dialog is
   * hidden, after which wasOkClose can be read.
   */
  public void show() {

    m_b_okOrCancel = false;
    super.show();
  }

  public void setVisible(boolean b) {
    super.setVisible(b);
  }

  public boolean wasOkClose() {
    return m_b_okOrCancel;
  }


  /**
   * Runs the dialog on its own with the system look and feel. Closing it exits the JVM, and each
   * activation moves keyboard focus into the text pane.
   */
  public static void main(String[] args) {

    try {
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
      final TextEntry frame = new TextEntry(null);
      frame.addWindowListener(new WindowAdapter() {
              public void windowClosing(WindowEvent e) { System.exit(0); }
              public void windowActivated(WindowEvent e) {
                frame.m_textPane.requestFocus();
              }
      });
      frame.pack();
      frame.setVisible(true);

    } catch (Exception e) {
      System.err.println("Exception " + e);
      e.printStackTrace(System.err);
    }
  }

}
