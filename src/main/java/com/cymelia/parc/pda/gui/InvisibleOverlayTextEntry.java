/*
 * A Swing styled text pane that takes typed text over a drawing, keeps an undo history, binds
 * Emacs-style movement and close keys, and builds style actions and menus that all share one
 * default Style. Font family, size and color changes go to that default Style or, in the Microsoft
 * model, through style actions fired on the pane. setFontFamily, setFontSize and the family and
 * size adjust methods refresh a cached FontMetrics. getTextDimensions uses that cached
 * FontMetrics, and both setupSize and getBitmap rely on getTextDimensions; getBitmap then paints
 * the pane offscreen into a transparent, optionally cropped Bitmap. getAttributedText walks the
 * document's leaf elements into an AttributedText, and makeDefaultStyledDocument rebuilds a
 * document from one.
 */
package com.cymelia.parc.pda.gui;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.AlphaColorImage2;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.tokens.AttributedText;
import com.cymelia.parc.pda.tokens.s;
import com.cymelia.parc.pda.util.DebugOutput;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Enumeration;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JTextPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Element;
import javax.swing.text.Keymap;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledEditorKit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

import jigl.image.ROI;

/**
 * A styled text pane used for entering text over the drawing surface.
 * Besides the usual editing support it can parse its text into separate
 * lines, figure the text's dimensions, and return a bitmap version of
 * the text.
 */
public class InvisibleOverlayTextEntry extends JTextPane
    implements ITextEntrySource {
  /**
   * Every document edit is recorded here by TextEntryUndoableEditListener; the undo and redo
   * actions query it to decide whether they are enabled and what label they show.
   */
  protected UndoManager m_undoMgr;
  protected UndoAction m_undoAct;
  protected RedoAction m_redoAct;
  protected boolean m_b_okOrCancel; //true if ok-close, false if cancel-close

  /**
   * Created lazily by getDefaultStyleContext and then reused, so every document this pane makes
   * shares one default Style, and changing that Style affects all of them at once.
   */
  protected StyleContext m_defaultStyleContext;

  //initial settings for the default style
  protected static String sm_str_defaultFamily;
  /**
   * These statics are read only when a pane first builds its style context, so changing them later
   * affects only panes whose context does not exist yet; a null family leaves the context's own
   * family in place.
   */
  protected static int sm_i_defaultSize = 12;
  protected static boolean sm_b_defaultBold = false;
  protected static boolean sm_b_defaultItalic = false;
  protected static boolean sm_b_defaultUnderline = false;
  protected static int sm_i_defaultColor = java.awt.Color.black.getRGB();

  /**
   * Passed to the ok and cancel close actions in addKeymapBindings and asked for the zoom in
   * getZoom; the no-argument constructor leaves it null.
   */
  public ITextEntryRecipient m_text_entry_recipient;
  public IOTextEntryMouseListener m_iote_mouse_listener;

  /**
   * Lower bounds for setSize(int,int,float) and the initial preferred size, applied before the
   * 10-pixel padding is added.
   */
  public static final int m_preferred_width = 100;
  public static final int m_preferred_height = 50;

  public static final int SIMPLE_STYLE_EDITING_MODEL = 0;
  public static final int MICROSOFT_STYLE_EDITING_MODEL = 1;
  /**
   * Static, so each constructor call sets the editing model for every instance; the family and
   * color adjust methods branch on it.
   */
  public static int m_style_editing_model;

  /**
   * Null until first requested; rebuilt from the default style's family and size by
   * updateCurrentFontMetrics.
   */
  public FontMetrics m_current_font_metrics = null;
  /**
   * Wraps the keymap's inherited default action; insertText also calls it directly after
   * inserting.
   */
  public ResizeAfterKeypressAction m_resize_after_keypress_action;


  public InvisibleOverlayTextEntry(
      ITextEntryRecipient text_entry_recipient,
      int style_editing_model
  )
  {
    // The recipient must be stored before addKeymapBindings runs, because the ok and cancel close
    // actions are built from it there.
    m_text_entry_recipient = text_entry_recipient;
    m_style_editing_model = style_editing_model;

    // The document uses the pane's own style context, so its default style is the one the menus
    // and font methods change.
    DefaultStyledDocument styledDoc =
        new DefaultStyledDocument(getDefaultStyleContext());
    setStyledDocument(styledDoc);
    setPreferredSize(new Dimension(m_preferred_width, m_preferred_height));

    // The undo manager and both actions must exist before the listener is registered, since the
    // listener calls all three on the first edit.
    m_undoMgr = new UndoManager();
    m_undoAct = new UndoAction();
    m_redoAct = new RedoAction();

    addKeymapBindings();

    styledDoc.addUndoableEditListener(new TextEntryUndoableEditListener());

    m_iote_mouse_listener =
        new IOTextEntryMouseListener(this);
    addMouseListener(m_iote_mouse_listener);

    // getKeymap now returns the Emacs keymap installed by addKeymapBindings; that child has no
    // default action of its own, so getDefaultAction falls back to the parent's, which inserts
    // typed characters. The resize action wraps it and replaces it, so typed characters pass
    // through resizing.
    ResizeAfterKeypressAction resize_action =
        new ResizeAfterKeypressAction(this, getKeymap().getDefaultAction());
    m_resize_after_keypress_action = resize_action;
    getKeymap().setDefaultAction(resize_action);
  } //end constructor


  /**
   * Sets up only the document and the preferred size: no undo manager, key bindings, mouse
   * listener or resize action. insertText and the location and pink-rectangle methods therefore
   * need the other constructor. This constructor also resets the static editing model to simple
   * for every instance.
   */
  public InvisibleOverlayTextEntry()
  {
    m_text_entry_recipient = null;
    m_style_editing_model = SIMPLE_STYLE_EDITING_MODEL;

    DefaultStyledDocument styledDoc =
        new DefaultStyledDocument(getDefaultStyleContext());
    setStyledDocument(styledDoc);
    setPreferredSize(new Dimension(m_preferred_width, m_preferred_height));
  } //end constructor



  /////////////////////////////////////////////////////////////////////////////////
  public DList makeActions()
  {
    // Builds the flat list of actions the menus offer, each tagged with a lookup NAME such as
    // "FontSize_12" or "ForegroundColor_red". Every action gets the same shared default Style.
    Style defaultStyle = getDefaultStyle();

    DList action_list = new DList();

    Action action;
    // If the editor kit already has an action named "Bold", that action is reused; otherwise a new
    // one is made. putValue sets the NAME on whichever action object results.
    action = getNamedAction("Bold");
    if (action == null)
      action = new IOTextEntryBoldAction(defaultStyle);
    action.putValue(Action.NAME, "Bold");
    action_list.add(action);

    action = getNamedAction("Italic");
    if (action == null)
      action = new IOTextEntryItalicAction(defaultStyle);
    action.putValue(Action.NAME, "Italic");
    action_list.add(action);

    action = getNamedAction("Underline");
    if (action == null)
      action = new IOTextEntryUnderlineAction(defaultStyle);
    action.putValue(Action.NAME, "Underline");
    action_list.add(action);

    // The same sixteen sizes as makeSizeMenu; each action's NAME becomes "FontSize_" plus the
    // size, e.g. "FontSize_14".
    int[] i_defaultSizes = {8, 9, 10, 11, 12, 14, 16, 18, 20, 22, 24, 26, 28, 36, 48, 72};
    for (int i=0; i<i_defaultSizes.length; i++) {
      action = new IOTextEntryFontSizeAction(Integer.toString(i_defaultSizes[i]), i_defaultSizes[i], defaultStyle);
      action.putValue(Action.NAME, new String("FontSize_" + i_defaultSizes[i]));
      action_list.add(action);
    } //end for

    // One action per family name the toolkit reports, each named "FontFamily_" plus that name.
    String[] str_fonts = Toolkit.getDefaultToolkit().getFontList();
    for (int i=0; i<str_fonts.length; i++) {
      action = new IOTextEntryFontFamilyAction(/* name = */str_fonts[i], /* str_font_family = */str_fonts[i], defaultStyle);
      action.putValue(Action.NAME, new String("FontFamily_" + str_fonts[i]));
      action_list.add(action);
    } //end for

    // Four fixed colors; the custom color chooser appears only in makeColorMenu.
    action = new IOTextEntryForegroundAction(/* name = */"Red", Color.red, defaultStyle);
    action.putValue(Action.NAME, new String("ForegroundColor_red"));
    action_list.add(action);

    action = new IOTextEntryForegroundAction("Green", Color.green, defaultStyle);
    action.putValue(Action.NAME, new String("ForegroundColor_green"));
    action_list.add(action);

    action = new IOTextEntryForegroundAction("Blue", Color.blue, defaultStyle);
    action.putValue(Action.NAME, new String("ForegroundColor_blue"));
    action_list.add(action);

    action = new IOTextEntryForegroundAction("Black", Color.black, defaultStyle);
    action.putValue(Action.NAME, new String("ForegroundColor_black"));
    action_list.add(action);

    return action_list;
  } //end makeActions



  /**
   * Holds only the bold, italic and underline actions, found or created the same way as in
   * makeActions.
   */
  protected JToolBar makeToolBar()
  {
    JToolBar toolbar = new JToolBar();

    Style defaultStyle = getDefaultStyle();

    Action action;
    action = getNamedAction("Bold");
    if (action == null)
      action = new IOTextEntryBoldAction(defaultStyle);
    action.putValue(Action.NAME, "Bold");
    toolbar.add(action);

    action = getNamedAction("Italic");
    if (action == null)
      action = new IOTextEntryItalicAction(defaultStyle);
    action.putValue(Action.NAME, "Italic");
    toolbar.add(action);

    action = getNamedAction("Underline");
    if (action == null)
      action = new IOTextEntryUnderlineAction(defaultStyle);
    action.putValue(Action.NAME, "Underline");
    toolbar.add(action);

    return toolbar;
  }




  /**
   * Builds a menu bar from the Edit, Style, Font, Size and Color menus, in that order.
   */
  protected void setUpMenuBar()
  {
    JMenuBar menubar = new JMenuBar();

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
  } //end setUpMenuBar



  protected JMenu makeEditMenu()
  {
    JMenu menu = new JMenu("Edit");

    menu.setMnemonic('E');

    // Replaces the undo and redo actions made in the constructor, so from then on the undo
    // listener refreshes these menu instances.
    m_undoAct = new UndoAction();
    menu.add(m_undoAct);

    m_redoAct = new RedoAction();
    menu.add(m_redoAct);

    menu.addSeparator();

    //Other actions are provided by the Swing text component;
    //look them up by alias first, then by their standard name.
    Action anAct;
    // The alias is tried first because putValue below renames the found action to "Cut", so after
    // the first call the lookup succeeds under the alias. The fallback names are the standard
    // DefaultEditorKit action names.
    anAct = getNamedAction("Cut");
    if (anAct == null)
      anAct = getNamedAction("cut-to-clipboard");
    anAct.putValue(Action.NAME, "Cut");
    menu.add(anAct);

    anAct = getNamedAction("Copy");
    if (anAct == null)
      anAct = getNamedAction("copy-to-clipboard");
    anAct.putValue(Action.NAME, "Copy");
    menu.add(anAct);

    anAct = getNamedAction("Paste");
    if (anAct == null)
      anAct = getNamedAction("paste-from-clipboard");
    anAct.putValue(Action.NAME, "Paste");
    menu.add(anAct);

    menu.addSeparator();

    anAct = getNamedAction("Select All");
    if (anAct == null)
      anAct = getNamedAction("select-all");
    anAct.putValue(Action.NAME, "Select All");
    menu.add(anAct);

    return menu;
  } //end makeEditMenu



  protected JMenu makeStyleMenu()
  {
    JMenu menu = new JMenu("Style");

    menu.setMnemonic('S');

    Style defaultStyle = getDefaultStyle();

    Action action;
    action = getNamedAction("Bold");
    if (action == null)
      action = new IOTextEntryBoldAction(defaultStyle);
    action.putValue(Action.NAME, "Bold");
    menu.add(action);

    action = getNamedAction("Italic");
    if (action == null)
      action = new IOTextEntryItalicAction(defaultStyle);
    action.putValue(Action.NAME, "Italic");
    menu.add(action);

    action = getNamedAction("Underline");
    if (action == null)
      action = new IOTextEntryUnderlineAction(defaultStyle);
    action.putValue(Action.NAME, "Underline");
    menu.add(action);

    return menu;
  }


  protected JMenu makeFontMenu()
  {
    JMenu menu = new JMenu("Font");

    menu.setMnemonic('o');

    Style defaultStyle = getDefaultStyle();

    String[] str_fonts = Toolkit.getDefaultToolkit().getFontList();
    for (int i=0; i<str_fonts.length; i++) {
      menu.add(new IOTextEntryFontFamilyAction(/* name = */str_fonts[i], /* str_font_family = */str_fonts[i], defaultStyle));
    } //end for

    return menu;
  } //end makeFontMenu



  protected JMenu makeSizeMenu()
  {
    JMenu menu = new JMenu("Size");

    menu.setMnemonic('z');

    int[] i_defaultSizes = {8, 9, 10, 11, 12, 14, 16, 18, 20, 22, 24, 26, 28, 36, 48, 72};

    Style defaultStyle = getDefaultStyle();
    // The custom-size entry comes first, followed by the sixteen fixed sizes.
    menu.add( new IOTEChooseForegroundSize("Custom Size", defaultStyle));
    for (int i=0; i<i_defaultSizes.length; i++) {
      menu.add(new IOTextEntryFontSizeAction(Integer.toString(i_defaultSizes[i]), i_defaultSizes[i], defaultStyle));
    } //end for

    return menu;
  } //end makeSizeMenu



  protected JMenu makeColorMenu()
  {
    JMenu menu = new JMenu("Color");

    menu.setMnemonic('l');

    Style defaultStyle = getDefaultStyle();

    menu.add(new IOTextEntryForegroundAction(/* name = */"Red", Color.red, defaultStyle));
    menu.add(new IOTextEntryForegroundAction("Green", Color.green, defaultStyle));
    menu.add(new IOTextEntryForegroundAction("Blue", Color.blue, defaultStyle));
    menu.add(new IOTextEntryForegroundAction("Black", Color.black, defaultStyle));
    menu.add(new IOTEChooseForegroundAction("Custom Color", defaultStyle));

    return menu;
  } //end makeColorMenu



  protected void addKeymapBindings()
  {
    // The new keymap has the current one as its parent, so any key not bound here still resolves
    // through the parent.
    Keymap aKeymap = addKeymap("EmacsBindings", getKeymap());

    //Emacs-style caret movement
    Action anAction;
    anAction = getNamedAction("caret-begin-line");
    KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_A, KeyEvent.CTRL_MASK);
    aKeymap.addActionForKeyStroke(keyStroke, anAction);
    anAction = getNamedAction("caret-backward");
    keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_B, KeyEvent.CTRL_MASK);
    aKeymap.addActionForKeyStroke(keyStroke, anAction);

    anAction = getNamedAction("caret-end-line");
    aKeymap.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_E, KeyEvent.CTRL_MASK), anAction);
    anAction = getNamedAction("caret-forward");
    aKeymap.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_F, KeyEvent.CTRL_MASK), anAction);

    anAction = getNamedAction("caret-down");
    aKeymap.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_N, KeyEvent.CTRL_MASK), anAction);

    anAction = getNamedAction("caret-up");
    aKeymap.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_P, KeyEvent.CTRL_MASK), anAction);

    // Ctrl+Enter, End and Insert all finish the entry as an ok close.
    IOTEOKCloseAction okclose_action =
        new IOTEOKCloseAction(this, m_text_entry_recipient);
    keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, KeyEvent.CTRL_MASK);
    aKeymap.addActionForKeyStroke(keyStroke, okclose_action);
    keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_END, 0);
    aKeymap.addActionForKeyStroke(keyStroke, okclose_action);
    keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0);
    aKeymap.addActionForKeyStroke(keyStroke, okclose_action);

    // Escape and Ctrl+C both finish the entry as a cancel close.
    IOTECancelCloseAction cancelclose_action =
        new IOTECancelCloseAction(this, m_text_entry_recipient);
    keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
    aKeymap.addActionForKeyStroke(keyStroke, cancelclose_action);
    keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.CTRL_MASK);
    aKeymap.addActionForKeyStroke(keyStroke, cancelclose_action);

    // Installing the child keymap makes these bindings take effect; the constructor reads its
    // default action right after this call.
    setKeymap(aKeymap);
  } //end addKeymapBindings



  /**
   * Linear search of the pane's editor-kit actions by their NAME value. Returns the first match,
   * or null if none matches. Each NAME is cast to String before comparing.
   */
  public Action getNamedAction(String name)
  {
    Action[] actions = getActions();
    for (int i=0; i < actions.length; i++) {
      Action anAction = actions[i];
      if (((String)anAction.getValue(Action.NAME)).equals(name)) {
        return anAction;
      }
    } //end for
    return null;
  } //end getNamedAction



  /* = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = */
  protected class TextEntryUndoableEditListener
      implements UndoableEditListener
  {
    /**
     * Every document edit goes into the undo manager. Both actions then refresh, so their enabled
     * state and labels track what can currently be undone or redone.
     */
    public void undoableEditHappened(UndoableEditEvent e)
    {
      //Remember the edit and update the menus
      m_undoMgr.addEdit(e.getEdit());
      m_undoAct.updateUndoState();
      m_redoAct.updateRedoState();
    }
  } //end inner class TextEntryUndoableEditListener



  /**
   * Starts disabled and labelled "Undo"; updateUndoState switches the label to the manager's
   * presentation name whenever an undo is possible.
   */
  class UndoAction
      extends AbstractAction
  {
    public UndoAction()
    {
      super("Undo");
      setEnabled(false);
    }

    public void actionPerformed(ActionEvent e)
    {
      // A failed undo is logged and swallowed; both actions refresh their state afterwards either
      // way.
      try {
        m_undoMgr.undo();
      }
      catch (CannotUndoException ex) {
        DebugOutput.println("Can't undo: " + ex);
      }
      updateUndoState();
      m_redoAct.updateRedoState();
    } //actionPerformed

    protected void updateUndoState()
    {
      if (m_undoMgr.canUndo()) {
        setEnabled(true);
        putValue(Action.NAME, m_undoMgr.getUndoPresentationName());
      }
      else {
        setEnabled(false);
        putValue(Action.NAME, "Undo");
      }
    } //end updateUndoState() method

  } //end inner class UndoAction extends AbstractAction


  /**
   * Mirrors UndoAction for redo, starting disabled and labelled "Redo".
   */
  class RedoAction
      extends AbstractAction
  {
    public RedoAction()
    {
      super("Redo");
      setEnabled(false);
    }

    public void actionPerformed(ActionEvent e)
    {
      try {
        m_undoMgr.redo();
      }
      catch (CannotRedoException ex) {
        DebugOutput.println("Unable to redo: " + ex);
      }
      updateRedoState();
      m_undoAct.updateUndoState();
    }

    protected void updateRedoState()
    {
      if (m_undoMgr.canRedo()) {
        setEnabled(true);
        putValue(Action.NAME, m_undoMgr.getRedoPresentationName());
      }
      else {
        setEnabled(false);
        putValue(Action.NAME, "Redo");
      }
    }
  } //end inner class RedoAction extends AbstractAction



  /**
   * @return a bitmap of the text as is, with transparent background,
   * shrunk to its foreground pixels.
   */
  public Bitmap getBitmap()
  {
      // Uses a transparent background and cropping; the crop offset is written into a Point that
      // is then discarded.
      return getBitmap(
          /*b_transparent_background*/ true,
          /*b_shrink_to_foreground*/ true,
          new Point()
      );
  } //end getBitmap()

  public
  Bitmap getBitmap(
      boolean b_transparentBackground,
      boolean b_shrinkToForeground, //make bitmap only fg pixels
      Point shrink_ul_offset
  )
  {
    // The background is filled with this probed value, not the preferred color, so that after the
    // round trip through the image the background pixels equal it exactly and can be replaced
    // below.
    int system_corrupted_color = getSystemCorruptedBackgroundColor();

    // Empty text yields null, so callers must handle a null bitmap.
    if (getText().length() <= 0)
      return null;

    // Collapsing the selection to its start keeps selection highlighting out of the painted image.
    setSelectionEnd(getSelectionStart());

    //hide the caret while painting into the offscreen image
    Caret currentCaret = getCaret();
    boolean b_caretVisible = currentCaret.isVisible();
    currentCaret.setVisible(false);

    // Example: text measuring 80x31 gives a 90x41 image, while the component is sized 100x51, so
    // the painted area covers the whole image.
    Dimension dim = getTextDimensions();
    int i_width = dim.width + 10;
    int i_height = dim.height + 10;
    setPreferredSize(new Dimension(i_width + 10, i_height + 10));
    setSize(i_width + 10, i_height + 10);

    // validate lays the pane out at its new size before it is painted.
    validate();

    // Component.createImage returns null for a component that is not displayable, so the pane must
    // be displayable before this is called.
    Image imgOffScreen = createImage(i_width, i_height);
    Graphics g = imgOffScreen.getGraphics();
    g.setClip(0, 0, i_width, i_height);

    //fill with the background color as it comes out of the system
    Color originalColor = g.getColor();
    g.setColor(new Color(system_corrupted_color));

    g.fillRect(0, 0, i_width, i_height);

    g.setColor(originalColor);

    paintComponent(g);
    g.dispose();

    // Restores the caret to whatever visibility it had before painting.
    currentCaret.setVisible(b_caretVisible);
    Bitmap bmap = new Bitmap(imgOffScreen, (byte) 2, 0.0F, 0.0F);

    s.utility_bitmap = bmap;
    jigl.image.Image jigl_image = bmap.getJiglImage();
    bmap.setImage(jigl_image);

    // The probed background value is replaced by 0x00FFFFFF, so background pixels end up with one
    // known value however the system altered the fill color.
    if (jigl_image instanceof AlphaColorImage2) {
      AlphaColorImage2 aci2_jigl_image = (AlphaColorImage2) jigl_image;
      aci2_jigl_image.replacePixelValueWithAnother(
          system_corrupted_color, 0x00FFFFFF
      );
    }

    //Now make the background pixels transparent
    bmap.setBackgroundThresholdType(Bitmap.SIMPLE_THRESHOLD);
    // With b_transparentBackground false, the threshold type is still set but the pixels stay
    // opaque.
    if (b_transparentBackground)
      bmap.makeBackgroundTransparent();

    // The offset is reset so a caller sees (0,0) when no cropping happens.
    shrink_ul_offset.setLoc(0.0F, 0.0F);

    // Cropping requires the image to be an AlphaColorImage2, since the cast below throws
    // otherwise. The offset receives the ROI's upper-left corner, e.g. text starting 5 pixels
    // right and 3 down gives (5,3), so the caller can place the cropped bitmap where the text sat.
    if (b_shrinkToForeground) {
      AlphaColorImage2 colorImage = (AlphaColorImage2) bmap.getJiglImage();

      ROI roi = colorImage.returnROIofForegroundPixels();
      AlphaColorImage2 shrunkImage = (AlphaColorImage2) colorImage.copy(roi);

      shrink_ul_offset.setLoc(roi.ux(), roi.uy());
      Bitmap bm_return = new Bitmap(shrunkImage, 0.0F, 0.0F);
      bm_return.setBackgroundThresholdType(
          bmap.getBackgroundThresholdType()
      );
      // The cropped bitmap is always marked transparent, even when b_transparentBackground was
      // false.
      bm_return.setBackgroundTransparent(true);


      return bm_return;
    } //end if( b_shrinkToForeground)
    return bmap;
  } //end getBitmap( boolean b_transparentBackground, boolean b_shrinkToForeground, Point shrink_ul_offset)



  /**
   * Static cache shared by all panes; -1 means the color has not been probed yet.
   */
  public static int si_system_corrupted_background_color = -1;

  public static final int sfi_preferred_background_color = 0x00C0C0C0;

  public int getSystemCorruptedBackgroundColor()
  {
    // The probe runs on the first call from any instance; later calls from every instance reuse
    // the cached value.
    if (si_system_corrupted_background_color == -1) {
      si_system_corrupted_background_color =
          getSystemCorruptedColor(sfi_preferred_background_color);
    }
    return si_system_corrupted_background_color;
  } //end getSystemCorruptedBackgroundColor()



  /**
   * Paints the given color into a small offscreen image and returns the
   * pixel value that actually comes back out of it.
   */
  public int getSystemCorruptedColor(int i_pristine_color)
  {
    // Fills a 4x4 image with the color and reads back pixel (2,2), so the result is whatever value
    // the image and Bitmap conversion turned the color into. If the image is not an
    // AlphaColorImage2, the input color is returned unchanged.
    Image imgOffScreen = createImage(4, 4);
    Graphics g = imgOffScreen.getGraphics();
    g.setClip(0, 0, 4, 4);
    g.setColor(new Color(i_pristine_color));

    g.fillRect(0, 0, 4, 4);
    g.dispose();

    Bitmap bmap = new Bitmap(imgOffScreen, (byte) 2, 0.0F, 0.0F);

    jigl.image.Image jigl_image = bmap.getJiglImage();
    bmap.setImage(jigl_image);
    if (jigl_image instanceof AlphaColorImage2) {
      AlphaColorImage2 aci2_jigl_image = (AlphaColorImage2) jigl_image;
      return aci2_jigl_image.get(2,2);
    }
    return i_pristine_color;
  } //end getSystemCorruptedColor()



  /**
   * Return an AttributedText object capturing the current text and its
   * attributes, along with the current default attributes.
   * @return AttributedText having captured the state of this text entry source
   */
  public AttributedText getAttributedText()
  {
    // m_str_chars starts empty so the recursive walk can append each leaf's text in document
    // order.
    AttributedText attrText = new AttributedText();
    attrText.m_attributes = new DList();
    attrText.m_str_chars = "";

    Style defaultStyle = getDefaultStyle();
    int default_font_size = StyleConstants.getFontSize(defaultStyle);
    String default_font_family = StyleConstants.getFontFamily(defaultStyle);
    int default_font_color = StyleConstants.getForeground(defaultStyle).getRGB();
    // The default record spans 0..0 and always stores bold, italic and underline as false,
    // whatever the default style holds.
    attrText.m_default_attributes
                             = new AttributedText.TextAttribute(
        true, 0, 0, default_font_family, default_font_size, false, false, false, default_font_color);

    DefaultStyledDocument doc = (DefaultStyledDocument)getDocument();
    Element root = doc.getDefaultRootElement();
    // The last leaf ends after the document's implied final newline, so the collected text ends
    // with a newline before stripOffTrailingNewlines runs.
    getAttributedTextAux(attrText, root, doc);
    attrText.stripOffTrailingNewlines();
    return attrText;


  } //end getAttributedText() method


  /**
   * Visits the leaves left to right, so each leaf's text is appended at a position equal to its
   * start offset and the recorded ranges index straight into m_str_chars. For example, a plain
   * leaf 0..2 followed by a bold leaf 2..5 gives text whose characters 2 through 4 are the bold
   * ones.
   */
  protected
  void getAttributedTextAux(
      AttributedText attrText, Element elem, DefaultStyledDocument doc
  )
  {
    int i_numChildren = elem.getElementCount();

    if (i_numChildren != 0) { //then need to call aux here for each one and return
      for (int i=0; i<i_numChildren; i++) {
        getAttributedTextAux(attrText, elem.getElement(i), doc);
      } //end for( int i)
      return;
    } //end if( elem not leaf )

    //otherwise is terminal
    AttributeSet attrSet = elem.getAttributes();
    // A leaf with no attributes of its own takes the default style, so it is recorded with
    // b_useDefaults set and placeholder font, size and color values.
    if (attrSet.getAttributeCount() == 0) {
      //use the defaults
      int i_start = elem.getStartOffset();
      int i_end = elem.getEndOffset();
      attrText.m_attributes.add( new AttributedText.TextAttribute(
          /* b_useDefaults = */ true,
          /* i_startIndex = */ i_start,
          /* i_endIndex = */ i_end,
          /* str_font = */ "use_default_please",
          /* fontSize = */ -3,
          /* b_bold = */ false,
          /* b_italic = */ false,
          /* b_underline = */ false,
          /* i_color = */ -5
      ));
      // A bad offset is logged and that leaf's text is skipped.
      try {
        String m_str_chars = attrText.m_str_chars;
        attrText.m_str_chars = m_str_chars + doc.getText(i_start, i_end - i_start);
      }
      catch (BadLocationException e)
      {
        DebugOutput.println("Exception: " + e);
      } //end catch(BadLocationException)
    }
    else {
      //use the element's own attributes
      String str_family = StyleConstants.getFontFamily(attrSet);
      int i_size = StyleConstants.getFontSize(attrSet);
      boolean b_bold = StyleConstants.isBold(attrSet);
      boolean b_italic = StyleConstants.isItalic(attrSet);
      boolean b_underline = StyleConstants.isUnderline(attrSet);
      int i_color = StyleConstants.getForeground(attrSet).getRGB();

      // The values above come from StyleConstants getters, which return their own fallbacks for
      // any attribute this leaf neither carries nor resolves through its parent.
      int i_start = elem.getStartOffset();
      int i_end = elem.getEndOffset();
      attrText.m_attributes.add( new AttributedText.TextAttribute(
          /* b_useDefaults = */ false,
          /* i_startIndex = */ i_start,
          /* i_endIndex = */ i_end,
          /* str_font = */ str_family,
          /* fontSize = */ i_size,
          /* b_bold = */ b_bold,
          /* b_italic = */ b_italic,
          /* b_underline = */ b_underline,
          /* i_color = */ i_color
      ));
      // As in the default branch, a bad offset is logged and that leaf's text is skipped.
      try {
        String m_str_chars = attrText.m_str_chars;
        attrText.m_str_chars = m_str_chars + doc.getText(i_start, i_end - i_start);
      }
      catch (BadLocationException e)
      {
        DebugOutput.println("Exception: " + e);
      } //end catch(BadLocationException)
    } //end if getAttributeCount else
  } //end getAttributedTextAux( method


  /** Makes a new document using the default style context, optionally
   * setting the default font size and inserting an initial character.
   * '\uffff' means no initial character.
   */
  public
  DefaultStyledDocument makeDefaultStyledDocument(
      char c_initialChar, int i_initialSize
  )
  {
    // The new document shares the pane's style context, and setFontSize below changes that shared
    // default style, so the pane's current text changes size too; metrics are not refreshed here.
    DefaultStyledDocument doc = new DefaultStyledDocument(getDefaultStyleContext());
    Style theStyle = getDefaultStyle();

    if (i_initialSize > 0)
      StyleConstants.setFontSize(theStyle, i_initialSize);

    if (c_initialChar == '\uffff') {
      return doc;
    }

    Character C_xfer = new Character(c_initialChar);
    try
    {
      // Inserted with null attributes, so the character takes the default style.
      doc.insertString(0, new String(C_xfer.toString()), null);
    }
    catch(Exception e) {
      DebugOutput.println("Exception: " + e);
    }
    return doc;
  } //end makeDefaultStyledDocument( char c_initialChar, int i_initialSize)


  /** Makes a new empty document using the default style context,
   * optionally setting the default font size.
   */
  public
  DefaultStyledDocument makeDefaultStyledDocument(
      int i_initialSize
  )
  {
    // The new document shares the default style whose size is changed below; metrics are not
    // refreshed here.
    DefaultStyledDocument doc = new DefaultStyledDocument(getDefaultStyleContext());
    if (i_initialSize > 0)
      StyleConstants.setFontSize(getDefaultStyle(), i_initialSize);

    return doc;
  } //end makeDefaultStyledDocument(int i_initialSize)


  /** Rebuilds a document from the given AttributedText.
   */
  public DefaultStyledDocument makeDefaultStyledDocument(AttributedText attrText)
  {
    return makeDefaultStyledDocument(attrText, '\uffff');
  } //end makeDefaultStyledDocument(AttributedText attrText)


  /** Rebuilds a document from the given AttributedText, appending the
   * given character to the last run unless it is '\uffff'.
   */
  public DefaultStyledDocument makeDefaultStyledDocument(
      AttributedText attrText, char c_charToAppend
  )
  {
    // Each run is reinserted at its own start index, so runs must be in order and contiguous from
    // 0. insertString throws BadLocationException for an offset past the current length, and that
    // exception is only logged.
    DList dl_textAttrs = attrText.m_attributes;
    String str_text = attrText.m_str_chars;

  if (c_charToAppend != '\uffff')
    str_text = str_text + c_charToAppend;

  DefaultStyledDocument doc = new DefaultStyledDocument(getDefaultStyleContext());
  Style defaultStyle = getDefaultStyle();
  // The shared default style takes the recorded defaults; bold is left as it was while italic and
  // underline are cleared. Metrics are refreshed because family and size changed.
  StyleConstants.setFontFamily(defaultStyle, attrText.getDefaultFontFamily());
  StyleConstants.setFontSize(defaultStyle, attrText.getDefaultFontSize());
  StyleConstants.setItalic(defaultStyle, false);
  StyleConstants.setUnderline(defaultStyle, false);
  StyleConstants.setForeground(defaultStyle, new Color(attrText.getDefaultFontColor()));
  updateCurrentFontMetrics();

  MutableAttributeSet aSet;

  for (int i=0; i<dl_textAttrs.size(); i++) {
    AttributedText.TextAttribute attr =
    (AttributedText.TextAttribute) dl_textAttrs.at(i);
    if (attr.m_b_useDefaults) {
      try {
        // Only the last run is extended by one character to take the appended char. Example: text
        // "hi" as one run 0..2 with '!' appended gives str_text "hi!" and substring(0,3).
        if ((i == dl_textAttrs.size() - 1) && (c_charToAppend != '\uffff'))
          doc.insertString(attr.m_i_startIndex, str_text.substring(attr.m_i_startIndex, attr.m_i_endIndex  + 1), null);
        else
          doc.insertString(attr.m_i_startIndex, str_text.substring(attr.m_i_startIndex, attr.m_i_endIndex), null);
      }
      catch(BadLocationException e) {
        DebugOutput.println("Exception: " + e);
      }
    } //end if
    else {
      aSet = new SimpleAttributeSet();

      if (attr.m_str_font != null) {
        StyleConstants.setFontFamily(aSet, attr.m_str_font);
      }
      // The size is rounded to the nearest int; a rounded value of -1 leaves the size unset, so it
      // resolves through the default style.
      if ((int)(attr.m_fontSize+.5) != -1) {
        StyleConstants.setFontSize(aSet, (int)(attr.m_fontSize+.5));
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
      // A color of 0 leaves the foreground unset.
      if ( attr.m_i_color != 0) {
        StyleConstants.setForeground(aSet, new Color(attr.m_i_color));
      }

      try {
        if ((i == dl_textAttrs.size() - 1) && (c_charToAppend != '\uffff'))
          doc.insertString(attr.m_i_startIndex, str_text.substring(attr.m_i_startIndex, attr.m_i_endIndex + 1), aSet);
        else
          doc.insertString(attr.m_i_startIndex, str_text.substring(attr.m_i_startIndex, attr.m_i_endIndex), aSet);
      }
      catch(BadLocationException e) {
        DebugOutput.println("Exception: " + e);
      }
    } //end if else
  } //end for

    return doc;
  } //end makeDefaultStyledDocument(AttributedText attrText, char c_charToAppend)


  /* = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = */
  /* these routines figure the size the text requires, using the
     metrics of the default font.
  */

  public FontMetrics getCurrentFontMetrics()
  {
    // Built on first request and reused until updateCurrentFontMetrics is called again.
    if (m_current_font_metrics == null) {
      updateCurrentFontMetrics();
    }
    return m_current_font_metrics;
  } //end getCurrentFontMetrics()

  public FontMetrics updateCurrentFontMetrics()
  {
    Style defaultStyle = getDefaultStyle();
    String font_family = StyleConstants.getFontFamily(defaultStyle);
    int font_size = StyleConstants.getFontSize(defaultStyle);
    // Only a plain font of the default family and size is measured; bold and per-run families or
    // sizes are not taken into account.
    Font font = new Font(font_family, Font.PLAIN, font_size);
    Toolkit toolkit = Toolkit.getDefaultToolkit();
    FontMetrics font_metrics = toolkit.getFontMetrics(font);
    m_current_font_metrics = font_metrics;

    return font_metrics;
  } //end updateCurrentFontMetrics()

  /**
   * Example: lines "ab" and "cde" with a 15-pixel line height, string widths 14 and 21 and a
   * 4-pixel space give width max(18,25)+1 = 26 and height 2*15+1 = 31.
   */
  public Dimension getTextDimensions()
  {
    String text_string = getText();
    DList text_line_list = parseTextIntoLines(text_string);

    FontMetrics current_font_metrics = getCurrentFontMetrics();

    //width of the longest line, height of all the lines
    int max_line_width = 0;
    for (Enumeration iterator = text_line_list.elements(); iterator.hasMoreElements(); ) {
      String this_line = ((String) iterator.nextElement());
      // Each line gets one space width of extra room.
      int this_line_width = current_font_metrics.stringWidth(this_line) + current_font_metrics.charWidth(' ');
      max_line_width = Fmath.max(max_line_width, this_line_width);
    } //end for

    int width = max_line_width;
    int height = text_line_list.size() * current_font_metrics.getHeight();
    return new Dimension(width + 1, height + 1);
  } //end getTextDimensions() method



  /**
   * Splits on '\n' only, and lines never include the newline. "a\nb\n" gives "a", "b" and "",
   * because a trailing newline yields an empty final line; "" gives one empty line.
   */
  public DList parseTextIntoLines(String text_string)
  {
    DList line_list = new DList();
    int last_newline = 0;
    int length = text_string.length();
    int next_newline = text_string.indexOf('\n');
    if (next_newline < 0) {
      //then there isn't a newline, return the text wholly
      String this_line = text_string.substring( 0, length);
      line_list.add( this_line);
    }
    else {
      // last_newline moves past each newline found; indexOf returns -1 when there are none left,
      // which ends the loop.
      for( ; next_newline>=0 && next_newline < length; ) {
        String this_line =
            text_string.substring(last_newline, next_newline);
        line_list.add( this_line);
        last_newline = next_newline + 1;
        next_newline = text_string.indexOf('\n', last_newline);
      } //end for( next_newline < length)
      //one last line for the chars after the last newline
      String this_line = text_string.substring( last_newline, length);
      line_list.add( this_line);
    } //end if( haven't found first newline)
    return line_list;
  } //end parseTextIntoLines()
  /* = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = */


  public void insertText(String str_visible)
  {
    // The text is inserted at the caret with null attributes, so it takes the default style. A
    // failed insert is only logged, and the resize action still runs with a synthetic event so the
    // pane grows as it would after a keystroke.
    DefaultStyledDocument doc = (DefaultStyledDocument)getDocument();
    int caret_position = getCaretPosition();
    try {
      doc.insertString(caret_position, str_visible, null);
    }
    catch(Exception e) {
      DebugOutput.println(
          "InvisibleOverlayTextEntry .insertText() unable to insert at caret position " + caret_position
      );
    }
    ActionEvent e =
               new ActionEvent(this, 0, " ");
    m_resize_after_keypress_action.actionPerformed( e);
  } //end insertText
  /* = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = */




  ////////////////////////////////////////////////
  public void setFontFamily(String str_font_family)
  {
    // Changes the shared default style, so all text without attributes of its own follows it;
    // metrics are refreshed because measurement uses the family.
    StyleConstants.setFontFamily(getDefaultStyle(), str_font_family);
    updateCurrentFontMetrics();
  }

  public void setFontSize(int i_size)
  {
    StyleConstants.setFontSize(getDefaultStyle(), i_size);
    updateCurrentFontMetrics();
  }

  public void setFontColor(Color c)
  {
    // No metrics refresh is needed, since color does not affect measurement.
    StyleConstants.setForeground(getDefaultStyle(), c);
  }



  ////////////////////////////////////////////////
  public void adjustFontFamilyOfExistingText(String new_font_family)
  {
    DebugOutput.println("adjustFontFamilyOfExistingText " + new_font_family);

    // In the simple model only the default style changes, which reaches only text that uses
    // defaults. In the Microsoft model a family action is fired with this pane as the event
    // source. With any other model value, only the metrics are refreshed.
    if (m_style_editing_model == SIMPLE_STYLE_EDITING_MODEL)
      StyleConstants.setFontFamily(getDefaultStyle(), new_font_family);
    else if (m_style_editing_model == MICROSOFT_STYLE_EDITING_MODEL) {
      StyledEditorKit.StyledTextAction action =
          new IOTextEntryFontFamilyAction("a_font_family_action", new_font_family, getDefaultStyle());
      ActionEvent action_event =
                 new ActionEvent(this, 0, "nixoid");
      action.actionPerformed(action_event);
    } //end else if MODEL == MICROSOFT_STYLE
    updateCurrentFontMetrics();
  } //end adjustFontFamilyOfExistingText



  ////////////////////////////////////////////////
  public void adjustFontSizeOfExistingText(int new_font_size)
  {
    // Ignores the editing model and always changes the default style.
    StyleConstants.setFontSize(getDefaultStyle(), new_font_size);
    updateCurrentFontMetrics();
  }

  ////////////////////////////////////////////////
  public void adjustFontColorOfExistingText(int i_RGB)
  {
    adjustFontColorOfExistingText(new Color(i_RGB));
  } //end adjustFontColorOfExistingText(int i_RGB)

  ////////////////////////////////////////////////
  public void adjustFontColorOfExistingText(Color new_font_color)
  {
    DebugOutput.println("adjustFontColorOfExistingText " + new_font_color);
    // Branches the same way as the family method: default style in the simple model, a fired
    // foreground action in the Microsoft model, and nothing for other values.
    if (m_style_editing_model == SIMPLE_STYLE_EDITING_MODEL)
      StyleConstants.setForeground(getDefaultStyle(), new_font_color);
    else if (m_style_editing_model == MICROSOFT_STYLE_EDITING_MODEL) {
      IOTextEntryForegroundAction action =
          new IOTextEntryForegroundAction("a_font_color_action", new_font_color, getDefaultStyle());
      ActionEvent action_event =
                 new ActionEvent(this, 0, (new Integer(new_font_color.getRGB())).toString());
      // The most recent color event and action are kept in these static fields.
      fjd_ae = action_event;
      fjd_iotefa = action;
      action.actionPerformed(action_event);
    } //end else if MODEL == MICROSOFT_STYLE
  } //end adjustFontColorOfExistingText(Color new_font_color)


  public static ActionEvent fjd_ae;
  public static IOTextEntryForegroundAction fjd_iotefa;



  /**
   * A StyleContext whose styles are plain StyleContext.NamedStyle objects.
   */
  protected static class TextEntryStyleContext extends StyleContext {
    /**
     * Each call returns a new NamedStyle with no name and no parent.
     */
    public Style getAStyle() {
      return new StyleContext.NamedStyle();
    }
  } //end inner class TextEntryStyleContext



  public StyleContext getDefaultStyleContext()
  {
    // Built once per pane and then reused.
    if (m_defaultStyleContext != null)
      return m_defaultStyleContext;

    m_defaultStyleContext = new StyleContext();

    // The context's built-in default style receives the static settings; the family is left alone
    // when sm_str_defaultFamily is null.
    Style defaultStyle = m_defaultStyleContext.getStyle(StyleContext.DEFAULT_STYLE);
    if (sm_str_defaultFamily != null)
      StyleConstants.setFontFamily(defaultStyle, sm_str_defaultFamily);
    StyleConstants.setFontSize(defaultStyle, sm_i_defaultSize);
    StyleConstants.setBold(defaultStyle, sm_b_defaultBold);
    StyleConstants.setItalic(defaultStyle, sm_b_defaultItalic);
    StyleConstants.setUnderline(defaultStyle, sm_b_defaultUnderline);
    StyleConstants.setForeground(defaultStyle, new Color(sm_i_defaultColor));

    return m_defaultStyleContext;
  } //end getDefaultStyleContext()



  /////////////////////////////////////////////////////////////
  public Style getDefaultStyle()
  {
    // Looks the style up by StyleContext.DEFAULT_STYLE each time, which yields the same Style
    // object for a given context.
    return getDefaultStyleContext().getStyle(StyleContext.DEFAULT_STYLE);
  } //end getDefaultStyle( )


  /////////////////////////////////////////////////////////////
  public void setVisible(boolean b)
  {
    super.setVisible(b);
  } //end setVisible(boolean b)



  /////////////////////////////////////////////////////////////
  /**
   * @return true if ok-close, false if cancel-close
   */
  public boolean wasOkClose()
  {
    return m_b_okOrCancel;
  } //end wasOkClose()



  /**
   * Sets the location of this widget and of the mouse listener, the
   * latter in unzoomed coordinates.
   * @param x x coordinate of the widget's upper left hand corner
   * @param y y coordinate of the widget's upper left hand corner
   */
  public void setLocation(int x, int y, float zoom_factor)
  {
    // The widget is placed in zoomed coordinates and the listener in unzoomed ones. Example: x
    // 200, y 120 at zoom 2 give a listener location of (100,60); the division truncates toward
    // zero.
    super.setLocation(x, y);
    m_iote_mouse_listener.setLocation( (int) (x/zoom_factor), (int) (y/zoom_factor));
  } //end setLocation(int x, int y, float zoom_factor)



  /**
   * Sets the location of this widget and of the mouse listener.
   * @param ul_x x coordinate of the widget's upper left hand corner
   * @param ul_y y coordinate of the widget's upper left hand corner
   */
  public void setImageLocation(float ul_x, float ul_y)
  {
    // The floats are truncated for the widget but passed to the listener unchanged.
    super.setLocation((int)ul_x, (int)ul_y);
    m_iote_mouse_listener.setLocation(ul_x, ul_y);
  } //end setImageLocation(float ul_x, float ul_y)



  /**
   * Sets the size of this widget, at least the preferred size, and the
   * pink rectangle size in unzoomed coordinates.
   * @param width target width of the widget
   * @param height target height of the widget
   */
  public void setSize(int width, int height, float zoom_factor)
  {
    // Example: width 40 and height 80 at zoom 2 give targets 100 and 80, a 110x90 component, and a
    // 20x40 pink rectangle built from the unclamped values.
    int target_width = Fmath.max( width, m_preferred_width);
    int target_height = Fmath.max( height, m_preferred_height);

    //10 pixels of padding so the text doesn't sit against the edge
    setPreferredSize(new Dimension(target_width + 10, target_height + 10));
    setSize(target_width + 10, target_height + 10);
    validate();

    if (m_iote_mouse_listener != null)
      m_iote_mouse_listener.setPinkRectangleSize(
          (int) (width/zoom_factor), (int) (height/zoom_factor)
      );
  } //end setSize(int width, int height, float zoom_factor)



  /**
   * Sizes this widget to fit its text.
   */
  public void setupSize(float zoom_factor) {
    // Uses the cached default-font metrics, so getTextDimensions adds its own one-pixel margin
    // before setSize clamps and pads.
    Dimension dim = getTextDimensions();
    setSize(dim.width, dim.height, zoom_factor);
  } //end setupSize(float zoom_factor)



  public void erasePinkRectangle()
  {
    // Requires the mouse listener, which only the recipient constructor creates.
    m_iote_mouse_listener.erasePinkRectangle();
  }


  public void showPinkRectangle()
  {
    m_iote_mouse_listener.showPinkRectangle();
  }



  /**
   * @return the recipient's current zoom factor, or 1 if there is no recipient.
   */
  public float getZoom()
  {
    // Without a recipient the pane is treated as unzoomed.
    if (m_text_entry_recipient == null)
      return 1;

    return m_text_entry_recipient.getZoom();
  } //end getZoom()



} //end class InvisibleOverlayTextEntry
