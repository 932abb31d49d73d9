/*
 * Text-entry dialog with a scrolling text area, Ok and Cancel buttons, an Edit menu built from the
 * text area's own actions, Emacs-style keys and undo tracking. The Ok button, Ctrl-Enter, End and
 * Insert hide the dialog and set m_b_okOrCancel true. The Cancel button, Escape and Ctrl-C hide it
 * and set the flag false. show() resets the flag to false first, so a close from the window frame
 * counts as a cancel. Callers show the dialog and, once it is hidden, read wasOkClose and getText.
 */
package com.cymelia.parc.pda.gui;

import com.cymelia.parc.pda.util.DebugOutput;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.text.Keymap;
import javax.swing.text.PlainDocument;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

public class SimpleTextEntry extends JDialog {
	protected UndoManager m_undoMgr;
	protected UndoAction m_undoAct;
	protected RedoAction m_redoAct;
	/**
	 * Holds the result of the last close: true for Ok, false for cancel. The close actions and the
	 * listener in this package write it, and show() resets it.
	 */
	protected boolean m_b_okOrCancel;

	public JTextArea m_textPane;

	/**
	 * JDialog's no-argument form gives a modeless dialog; the title is applied later by the shared
	 * initializer.
	 */
	public SimpleTextEntry(String str_title)
	{
		super();
		PlainDocument pDoc = new PlainDocument();
		SimpleTextEntryInit(str_title, "", pDoc);
	}

	public SimpleTextEntry(String str_title, String str_content)
	{
		super();
		PlainDocument pDoc = new PlainDocument();
		SimpleTextEntryInit(str_title, str_content, pDoc);
	}

	/**
	 * Passes a null owner frame; b_modal decides whether showing blocks the caller until the
	 * dialog hides.
	 */
	public SimpleTextEntry(String str_title, boolean b_modal)
	{
		super((Frame)null, str_title, b_modal);

		PlainDocument pDoc = new PlainDocument();
		SimpleTextEntryInit(str_title, "", pDoc);
	}

	public SimpleTextEntry(String str_title, boolean b_modal, String str_content)
	{
		super((Frame)null, str_title, b_modal);

		PlainDocument pDoc = new PlainDocument();
		SimpleTextEntryInit(str_title, str_content, pDoc);
	}

	/**
	 * Each constructor calls this once with a fresh PlainDocument, which becomes the text area's
	 * model and the only document the undo history follows.
	 */
	protected void SimpleTextEntryInit(String str_title, String str_content,
			PlainDocument pDoc)
	{

		// A null title, as in main, falls back to this default.
		if (str_title == null)
			str_title = "Text Entry";

		setTitle(str_title);

		m_textPane = new JTextArea(pDoc);
		// The content is set before the undo listener is attached below, so it is not an undoable
		// edit and Undo starts disabled.
		m_textPane.setText(str_content);
		JScrollPane scrollPane = new JScrollPane(m_textPane);
		scrollPane.setPreferredSize(new Dimension(400, 200));

		JPanel contentPane = new JPanel(new BorderLayout());
		contentPane.add(scrollPane, BorderLayout.CENTER);

		JPanel buttonPane = new JPanel(new BorderLayout());
		JButton okButton = new JButton("Ok");
		JButton cancelButton = new JButton("Cancel");
		buttonPane.add(okButton, BorderLayout.WEST);
		buttonPane.add(cancelButton, BorderLayout.EAST);
		contentPane.add(buttonPane, BorderLayout.SOUTH);

		STEokCancelListener okCancel = new STEokCancelListener(this);
		okButton.addActionListener(okCancel);
		cancelButton.addActionListener(okCancel);

		setContentPane(contentPane);

		// The manager and both actions must exist before the edit listener is added, since that
		// listener uses all three on the first edit.
		m_undoMgr = new UndoManager();
		m_undoAct = new UndoAction();
		m_redoAct = new RedoAction();

		setUpMenuBar();

		addKeymapBindings();

		pDoc.addUndoableEditListener(new SimpleTextEntryUndoableEditListener());

		addWindowListener(new SimpleTextEntryWindowListener(this));

		pack();
	}

	protected void setUpMenuBar() {
		JMenuBar menubar = new JMenuBar();
		JMenu editMenu = makeEditMenu();
		menubar.add(editMenu);
		setJMenuBar(menubar);
	}

	protected JMenu makeEditMenu() {
		JMenu menu = new JMenu("Edit");
		menu.setMnemonic('E');
		// Each entry tries the short name first, then the editor-kit name, and renames the action
		// found so the menu shows a short label. One of the two names must be found.
		Action anAct = getNamedAction("Cut");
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
	}

	/**
	 * Creates a keymap named EmacsBindings whose parent is the text area's current keymap. Keys
	 * bound here take precedence, and all others resolve through the parent. Nothing takes effect
	 * until the setKeymap call at the end.
	 */
	protected void addKeymapBindings() {
		// build a keymap based on emacs bindings,
		// starting from the text pane's default key bindings
		Keymap aKeymap = JTextComponent.addKeymap("EmacsBindings", m_textPane
				.getKeymap());

		// ctrl-a == beginning of line
		Action anAction = getNamedAction("caret-begin-line");
		KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_A,
				InputEvent.CTRL_MASK);
		aKeymap.addActionForKeyStroke(keyStroke, anAction);

		// ctrl-b == backward char
		anAction = getNamedAction("caret-backward");
		keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_B,
				InputEvent.CTRL_MASK);
		aKeymap.addActionForKeyStroke(keyStroke, anAction);

		// ctrl-e == end of line
		anAction = getNamedAction("caret-end-line");
		keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_E,
				InputEvent.CTRL_MASK);
		aKeymap.addActionForKeyStroke(keyStroke, anAction);

		// ctrl-f == forward char
		anAction = getNamedAction("caret-forward");
		keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F,
				InputEvent.CTRL_MASK);
		aKeymap.addActionForKeyStroke(keyStroke, anAction);

		// ctrl-n == next line
		anAction = getNamedAction("caret-down");
		keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_N,
				InputEvent.CTRL_MASK);
		aKeymap.addActionForKeyStroke(keyStroke, anAction);

		// ctrl-p == previous line
		anAction = getNamedAction("caret-up");
		keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_P,
				InputEvent.CTRL_MASK);
		aKeymap.addActionForKeyStroke(keyStroke, anAction);

		STEOKCloseAction okclose_action = new STEOKCloseAction(this);
		// ctrl-enter, end and insert == ok
		keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,
				InputEvent.CTRL_MASK);
		aKeymap.addActionForKeyStroke(keyStroke, okclose_action);
		keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_END,
				0);
		aKeymap.addActionForKeyStroke(keyStroke, okclose_action);
		keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_INSERT,
				0);
		aKeymap.addActionForKeyStroke(keyStroke, okclose_action);

		// Escape and Ctrl-C both close as a cancel. Ctrl-C is bound to cancel here rather than to
		// copy, while the Edit menu still offers Copy.
		STECancelCloseAction cancelclose_action = new STECancelCloseAction(this);

		// escape and ctrl-c == cancel action
		keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,
				0);
		aKeymap.addActionForKeyStroke(keyStroke, cancelclose_action);
		keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_C,
				InputEvent.CTRL_MASK);
		aKeymap.addActionForKeyStroke(keyStroke, cancelclose_action);

		// finally set the keymap
		m_textPane.setKeymap(aKeymap);
	}

	/**
	 * Searches the text area's actions one by one by their NAME value and returns the first match,
	 * or null when none matches. The menu and keymap setup both call it, so m_textPane must
	 * already exist.
	 */
	protected Action getNamedAction(String name) {
		Action[] actions = m_textPane.getActions();
		for (int i = 0; i < actions.length; i++) {
			Action anAction = actions[i];
			if (((String) anAction.getValue(Action.NAME)).equals(name))
				return anAction;
		}
		return null;
	}


	/**
	 * Records each edit from the construction-time document, then refreshes both actions. A new
	 * edit enables Undo, and the manager drops any redo history.
	 */
	protected class SimpleTextEntryUndoableEditListener implements
			UndoableEditListener {
		@Override
		public void undoableEditHappened(UndoableEditEvent e) {
			m_undoMgr.addEdit(e.getEdit());
			m_undoAct.updateUndoState();
			m_redoAct.updateRedoState();
		}
	}

	/**
	 * Undoes through the shared manager; a failed undo is only logged. Redo is refreshed too,
	 * since an undone edit becomes redoable.
	 */
	class UndoAction extends AbstractAction {
		public UndoAction() {
			super("Undo");
			setEnabled(false);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			try {
				m_undoMgr.undo();
			}
			catch (CannotUndoException ex) {
				DebugOutput.println("Can't undo: " + ex);
			}
			updateUndoState();
			m_redoAct.updateRedoState();
		}

		/**
		 * While an edit can be undone, the action is enabled and takes the manager's presentation
		 * name. Otherwise it is disabled and goes back to plain Undo.
		 */
		protected void updateUndoState() {
			if (m_undoMgr.canUndo()) {
				setEnabled(true);
				putValue(Action.NAME, m_undoMgr.getUndoPresentationName());
			}
			else {
				setEnabled(false);
				putValue(Action.NAME, "Undo");
			}
		}
	}

	/**
	 * Works like UndoAction but for redo; afterwards it refreshes Undo, since the redone edit can
	 * be undone again.
	 */
	class RedoAction extends AbstractAction {
		public RedoAction() {
			super("Redo");
			setEnabled(false);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			try {
				m_undoMgr.redo();
			}
			catch (CannotRedoException ex) {
				DebugOutput.println("Unable to redo: " + ex);
			}
			updateRedoState();
			m_undoAct.updateUndoState();
		}

		protected void updateRedoState() {
			if (m_undoMgr.canRedo()) {
				setEnabled(true);
				putValue(Action.NAME, m_undoMgr.getRedoPresentationName());
			}
			else {
				setEnabled(false);
				putValue(Action.NAME, "Redo");
			}
		}
	}

	/** Returns the text in the SimpleTextEntry. */
	public String getText() {
		return m_textPane.getText();
	}

	public void setText(String str_text) {
		m_textPane.setText(str_text);
	}

	public Document getDocument() {
		return m_textPane.getDocument();
	}

	/**
	 * Only the text area's model changes. The undo listener stays on the document made at
	 * construction, so edits to a document set here are not recorded.
	 */
	public void setDocument(Document doc) {
		m_textPane.setDocument(doc);
	}

	/**
	 * Shows the STE.
	 */
	@Override
	public void show() {
		// Component.setVisible(true) also reaches this method, so every showing starts from the
		// cancel state until an Ok path sets the flag.
		m_b_okOrCancel = false; // assume cancel close (in case closed via the box).
		super.show();
	}

	@Override
	public void setVisible(boolean b) {
		super.setVisible(b);
	}

	/**
	 * Returns whether a close is an Ok or a Cancel.
	 */

	public boolean wasOkClose() {
		return m_b_okOrCancel;
	}

	/**
	 * A main method to test this SimpleTextEntry.
	 */
	public static void main(String[] args) {
		try {
			// Set System L&F
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());

			// The null title exercises the default title. This dialog is modeless, so setVisible
			// returns at once, and the added listener ends the program on close.
			SimpleTextEntry frame = new SimpleTextEntry(null);
			frame.addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosing(WindowEvent e) {
					System.exit(0);
				}

				@Override
				public void windowActivated(WindowEvent e) {
					frame.m_textPane.requestFocus();
				}
			});

			frame.pack();
			frame.setVisible(true);
		}
		catch (Exception e) {
			System.err.println("Exception " + e);
			e.printStackTrace(System.err);
		}
	}
}
