/*
 * Builds a Swing panel where the user picks a drawing label (a name with a color), a brush size
 * and a brush style, and locks labels, then reports each choice to registered listeners.
 * Selections flow from radio buttons through small listener objects into the current size, style
 * and color fields, and each change is announced through fireActionEvent with a short command
 * string such as "labelChanged" or "brushSizeChange". Right-clicking a label toggles its lock, and
 * getLockedColors collects the 24-bit colors of the locked ones. The panel can float in its own
 * frame via show and hide, and it also reacts to incoming commands that show or hide a tentative
 * color swatch.
 */
package com.cymelia.parc.pda.gui.customizer.gtlabeler.view;

import com.cymelia.parc.pda.gui.customizer.gtlabeler.model.GTLabel;
import com.cymelia.parc.pda.gui.customizer.gtlabeler.model.IListenerRegister;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Scanner;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * TODO: we should probably separate "locking" from this panel.
 */
public class LabelBrushPanel extends JPanel implements IListenerRegister, KeyListener, ActionListener {

	public static enum BrushStyle {
		Circle, FloodFill
	};

	/**
	 * Public and static, so it is shared by all instances and can be reassigned from outside.
	 */
	public static int MAXNUMLABELS = 30;
	// labels of how we draw stuff
	String m_currentLabel;
	/**
	 * Starts at 16 to match the "16" item the constructor preselects in the size menu.
	 */
	private int m_currentBurshSize = 16;

	private BrushStyle m_currentBrushStyle = BrushStyle.Circle;

	private int m_currentLabelcolor = GTLabel.gt_colors[0];
	protected ArrayList<ActionListener> m_registeredActionListeners = new ArrayList<ActionListener>();
	BrushStyle m_brushStyle = BrushStyle.Circle;
	private JPanel m_labelPanel;
	final JButton m_button_lock = new JButton("Lock All");
	private JButton m_button_new = new JButton("New Label");
	/**
	 * Snapshot of the current label color taken whenever the global lock flag is toggled.
	 */
	int m_locked_color = GTLabel.UNASSIGNEDCOLOR;
	private boolean m_locked = false;
	ArrayList<LockableRadioButton> m_labelItems = new ArrayList<LockableRadioButton>();
	/**
	 * Remembered so that a right-click, which also selects the clicked item, can restore the
	 * earlier selection.
	 */
	private LockableRadioButton m_current_selected_item;
	/**
	 * Starts disabled and hidden, and is shown only when actionPerformed receives a tentative
	 * color command.
	 */
	JButton m_tentative_label = new JButton("Tentative Color");

	/**
	 * 
	 * @param strings
	 * @param colors
	 */
	public LabelBrushPanel(final String[] strings, int[] colors) {
		// The listener fields are instance initializers, so they already exist here, before the
		// menus below attach them.
		super();
		setBackground(Color.LIGHT_GRAY);
		this.m_tentative_label.setBackground(Color.LIGHT_GRAY);
		this.m_tentative_label.setBorderPainted(false);
		this.m_tentative_label.setEnabled(false);
		this.m_tentative_label.setVisible(false);

		// With either array null the panel stays empty: no label list, no menus and no layout, and
		// the current label stays null.
		if (strings == null || colors == null) {
			return;
		}

		final JPanel label_panel = new JPanel();
		label_panel.setBackground(Color.LIGHT_GRAY);
		label_panel.setLayout(new GridLayout(0, 1));
		label_panel.setBorder(BorderFactory.createEtchedBorder());
		// Must be set before createLabelSubMenu, which fills this panel.
		m_labelPanel = label_panel;
		JScrollPane scroll_pane = new JScrollPane(m_labelPanel);
		scroll_pane.setPreferredSize(new Dimension(200, 50));

		final JPanel brush_panel = new JPanel();
		brush_panel.setLayout(new GridLayout(0, 1));
		brush_panel.setBorder(BorderFactory.createEtchedBorder());
		brush_panel.setBackground(Color.LIGHT_GRAY);

		// Expects at least three strings and a color for each string index; index 2 is read
		// directly, so shorter arrays throw.
		createLabelSubMenu(strings, colors);

		createBrushSubMenu(brush_panel, "16");
		createBrsuhStyleSubMenu(brush_panel, BrushStyle.Circle);
		// default to the first label of the list
		m_currentLabel = strings[2];
		m_currentLabelcolor = colors[2];

		// The button flips the panel-wide flag, relabels itself, and pushes the new state onto
		// every label item, overriding any per-item locks set by right-click.
		m_button_lock.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setLocked(!isLocked());
				if (isLocked()) {
					m_button_lock.setText("UnLock All");
				} else {
					m_button_lock.setText("Lock All");
				}
				lockAll(isLocked());
			}
		});

		// Two rows by two columns: the tentative swatch and lock button on top, the scrolling
		// label list and brush menus below.
		GroupLayout layout = new GroupLayout(this);
		setLayout(layout);
		layout.setAutoCreateGaps(true);
		layout.setAutoCreateContainerGaps(true);
		// Create a sequential group for the vertical axis
		// Alignment for each group depends on the type of component
		layout.setVerticalGroup(layout.createSequentialGroup().addGroup(
				layout.createParallelGroup().addComponent(m_tentative_label).addComponent(m_button_lock)).addGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(scroll_pane).addComponent(brush_panel)));

		layout.setHorizontalGroup(layout.createSequentialGroup().addGroup(
				layout.createParallelGroup().addComponent(m_tentative_label).addComponent(scroll_pane)).addGroup(
				layout.createParallelGroup().addComponent(m_button_lock).addComponent(brush_panel)));
		// Keys reach this listener only while the panel has focus, which show requests.
		addKeyListener(this);
	}

	protected void setLocked(boolean b) {
		m_locked = b;
		// Captures the color selected at the moment of toggling, whether locking or unlocking.
		m_locked_color = getCurrentLabelColor();

	}

	public ArrayList<Integer> getLockedColors()

	{
		ArrayList<Integer> locked_colors = new ArrayList<Integer>();

		for (LockableRadioButton item : m_labelItems) {
			if (item.isLocked()) {
				// Drops the alpha byte, so a stored 0xFFFF0000 is reported as 0x00FF0000; the
				// result is empty when no item is locked.
				locked_colors.add(item.getColor() & 0x00FFFFFF);
			}
		}
		return locked_colors;
	}

	protected boolean isLocked() {

		return m_locked;
	}

	protected void lockAll(boolean b) {

		for (LockableRadioButton item : m_labelItems) {
			item.setLocked(b);
		}

	}

	public void createLabelSubMenu(String strings[], int[] colors) {
		final JPanel label_submenu = m_labelPanel;
		// Clears the panel's components, while m_labelItems keeps whatever it held before.
		label_submenu.removeAll();

		ButtonGroup label_button_group = new ButtonGroup();
		JMenuItem j = new JMenuItem("Labels");
		j.setFont(new Font("Serif", Font.BOLD, 12));
		j.setBackground(Color.LIGHT_GRAY);
		label_submenu.add(j);
		// Entries from index 2 onward are listed first; entries 1 and then 0 are appended after
		// the loop, so the on-screen order is 2..n-1, 1, 0.
		for (int i = 2; i < strings.length; i++) {
			String label = strings[i];
			LockableRadioButton radio_button = new LockableRadioButton(colors[i]);
			radio_button.setText(label);
			radio_button.setActionCommand(label);
			radio_button.addMouseListener(m_lock_mouse_listener);
			radio_button.setForeground(new Color(colors[i]));
			radio_button.setBackground(Color.lightGray);
			// The first looped entry becomes the initial selection; during construction no
			// listeners are registered yet, so the "labelChanged" fired by setCurrentLabelColor
			// reaches nobody.
			if (i == 2) {
				radio_button.setSelected(true);
				m_current_selected_item = radio_button;
				setCurrentLabelColor(colors[i]);
			}
			label_submenu.add(radio_button);
			label_button_group.add(radio_button);
			m_labelItems.add(radio_button);
		}
		LockableRadioButton radio_button = new LockableRadioButton(colors[1]);
		radio_button.setText(strings[1]);
		radio_button.setActionCommand(strings[1]);
		radio_button.setForeground(new Color(colors[1]));
		radio_button.addMouseListener(m_lock_mouse_listener);
		radio_button.setBackground(Color.lightGray);
		label_submenu.add(radio_button);
		m_labelItems.add(radio_button);
		label_button_group.add(radio_button);
		radio_button = new LockableRadioButton(colors[0]);
		radio_button.setText(strings[0]);
		radio_button.setActionCommand(strings[0]);
		radio_button.setForeground(new Color(colors[0]));
		radio_button.setBackground(Color.lightGray);
		radio_button.addMouseListener(m_lock_mouse_listener);
		label_submenu.add(radio_button);
		m_labelItems.add(radio_button);
		label_button_group.add(radio_button);
	}

	/**
	 * Marks as selected whichever item's text equals the given style name; FloodFill is added
	 * disabled, so only Circle can be picked by the user.
	 */
	private void createBrsuhStyleSubMenu(JPanel brush_panel, BrushStyle brush_style) {
		final JMenuItem j2 = new JMenuItem("Brush Style");
		j2.setFont(new Font("Serif", Font.BOLD, 12));
		j2.setBackground(Color.lightGray);
		brush_panel.add(j2);

		ButtonGroup label_button_workerGroup = new ButtonGroup();
		final JRadioButtonMenuItem radiomenuItem1 = new JRadioButtonMenuItem(BrushStyle.Circle.toString());
		radiomenuItem1.addActionListener(m_actionListenerBrushStyle);
		radiomenuItem1.setBackground(Color.lightGray);
		radiomenuItem1.setSelected(false);
		// A JRadioButtonMenuItem's action command defaults to its text, so this compares the style
		// name.
		if (radiomenuItem1.getActionCommand().equals(brush_style.toString())) {
			radiomenuItem1.setSelected(true);
		}
		radiomenuItem1.setMnemonic(KeyEvent.VK_C);
		brush_panel.add(radiomenuItem1);
		label_button_workerGroup.add(radiomenuItem1);

		final JRadioButtonMenuItem radiomenuItem3 = new JRadioButtonMenuItem(BrushStyle.FloodFill.toString());
		radiomenuItem3.setSelected(false);
		radiomenuItem3.setEnabled(false);
		radiomenuItem3.setBackground(Color.lightGray);
		if (radiomenuItem3.getActionCommand().equals(brush_style.toString())) {
			radiomenuItem3.setSelected(true);
		}
		radiomenuItem3.addActionListener(m_actionListenerBrushStyle);
		radiomenuItem3.setMnemonic(KeyEvent.VK_F);
		brush_panel.add(radiomenuItem3);
		label_button_workerGroup.add(radiomenuItem3);
	}

	/**
	 * Adds fixed size options 2, 3, 4, 8, 16, 32 and 64 in one button group and preselects the one
	 * whose text equals brush_current_size; if none match, none is selected.
	 */
	private void createBrushSubMenu(JPanel brush_submenu, String brush_current_size) {
		final JMenuItem j3 = new JMenuItem("Brush Size");
		j3.setFont(new Font("Serif", Font.BOLD, 12));
		j3.setBackground(Color.lightGray);
		brush_submenu.add(j3);

		ButtonGroup brush_size_buttonGroup = new ButtonGroup();
		final JRadioButtonMenuItem radiomenuItemb1 = new JRadioButtonMenuItem("2");
		radiomenuItemb1.addActionListener(m_actionListenerBrushSize);
		radiomenuItemb1.setSelected(false);
		if (radiomenuItemb1.getActionCommand().equals(brush_current_size)) {
			radiomenuItemb1.setSelected(true);
		}
		radiomenuItemb1.setBackground(Color.lightGray);
		radiomenuItemb1.setMnemonic(KeyEvent.VK_1);
		brush_submenu.add(radiomenuItemb1);
		brush_size_buttonGroup.add(radiomenuItemb1);

		final JRadioButtonMenuItem radiomenuItemb0 = new JRadioButtonMenuItem("3");
		radiomenuItemb0.addActionListener(m_actionListenerBrushSize);
		radiomenuItemb0.setSelected(false);
		if (radiomenuItemb0.getActionCommand().equals(brush_current_size)) {
			radiomenuItemb0.setSelected(true);
		}
		radiomenuItemb0.setBackground(Color.lightGray);
		// Shares the VK_1 mnemonic with the "2" item above.
		radiomenuItemb0.setMnemonic(KeyEvent.VK_1);
		brush_submenu.add(radiomenuItemb0);
		brush_size_buttonGroup.add(radiomenuItemb0);

		final JRadioButtonMenuItem radiomenuItemb2 = new JRadioButtonMenuItem("4");
		radiomenuItemb2.setSelected(false);
		if (radiomenuItemb2.getActionCommand().equals(brush_current_size)) {
			radiomenuItemb2.setSelected(true);
		}
		radiomenuItemb2.setBackground(Color.lightGray);
		radiomenuItemb2.addActionListener(m_actionListenerBrushSize);
		radiomenuItemb2.setMnemonic(KeyEvent.VK_2);
		brush_submenu.add(radiomenuItemb2);
		brush_size_buttonGroup.add(radiomenuItemb2);

		final JRadioButtonMenuItem radiomenuItemb3 = new JRadioButtonMenuItem("8");
		radiomenuItemb3.setSelected(false);

		if (radiomenuItemb3.getActionCommand().equals(brush_current_size)) {
			radiomenuItemb3.setSelected(true);
		}
		radiomenuItemb3.setBackground(Color.lightGray);
		radiomenuItemb3.addActionListener(m_actionListenerBrushSize);
		radiomenuItemb3.setMnemonic(KeyEvent.VK_3);
		brush_submenu.add(radiomenuItemb3);
		brush_size_buttonGroup.add(radiomenuItemb3);

		final JRadioButtonMenuItem radiomenuItemb4 = new JRadioButtonMenuItem("16");
		radiomenuItemb4.setSelected(false);

		if (radiomenuItemb4.getActionCommand().equals(brush_current_size)) {
			radiomenuItemb4.setSelected(true);
		}
		radiomenuItemb4.setBackground(Color.lightGray);
		radiomenuItemb4.addActionListener(m_actionListenerBrushSize);
		radiomenuItemb4.setMnemonic(KeyEvent.VK_4);
		brush_size_buttonGroup.add(radiomenuItemb4);
		brush_submenu.add(radiomenuItemb4);

		final JRadioButtonMenuItem radiomenuItemb5 = new JRadioButtonMenuItem("32");
		radiomenuItemb5.setSelected(false);
		if (radiomenuItemb5.getActionCommand().equals(brush_current_size)) {
			radiomenuItemb5.setSelected(true);
		}
		radiomenuItemb5.setBackground(Color.lightGray);
		radiomenuItemb5.addActionListener(m_actionListenerBrushSize);
		radiomenuItemb5.setMnemonic(KeyEvent.VK_5);
		brush_size_buttonGroup.add(radiomenuItemb5);
		brush_submenu.add(radiomenuItemb5);

		final JRadioButtonMenuItem radiomenuItemb6 = new JRadioButtonMenuItem("64");

		radiomenuItemb6.setSelected(false);
		if (radiomenuItemb6.getActionCommand().equals(brush_current_size)) {
			radiomenuItemb6.setSelected(true);
		}
		radiomenuItemb6.setBackground(Color.lightGray);
		radiomenuItemb6.addActionListener(m_actionListenerBrushSize);
		radiomenuItemb6.setMnemonic(KeyEvent.VK_6);
		brush_size_buttonGroup.add(radiomenuItemb6);
		brush_submenu.add(radiomenuItemb6);
	}

	protected ActionListener m_actionListenerBrushSize = new ActionListener() {
		public void actionPerformed(ActionEvent actionEvent) {
			// The action command is the item text, for example "32" giving 32; only numeric texts
			// are attached to this listener, so parsing succeeds for them.
			int brush_size = Integer.valueOf(actionEvent.getActionCommand()).intValue();
			setCurrectBrushSize(brush_size);
			fireActionEvent("brushSizeChange");
		}
	};

	protected ActionListener m_actionListenerBrushStyle = new ActionListener() {
		public void actionPerformed(ActionEvent actionEvent) {
			// The action command is the enum name, which setCurrentBrushStyle maps back to a
			// constant.
			LabelBrushPanel.this.setCurrentBrushStyle(actionEvent.getActionCommand());
			fireActionEvent("brushStyleChange");
		}
	};

	/**
	 * Any string that matches neither style name leaves the current style unchanged.
	 */
	public void setCurrentBrushStyle(String brush) {
		if (brush.equals(BrushStyle.Circle.toString())) {
			m_currentBrushStyle = BrushStyle.Circle;
		}else if (brush.equals(BrushStyle.FloodFill.toString()))
		{
			m_currentBrushStyle = BrushStyle.FloodFill;
		}
	}

	public BrushStyle getCurrentBrushStyle() {
		return m_currentBrushStyle;
	}

	private void setCurrentLabel(String item) {
		this.m_currentLabel = item;
	}

	public String getLabel() {
		return m_currentLabel;
	}

	public int getCurrentLabelColor() {
		return m_currentLabelcolor;
	}

	/**
	 * Selects every label item whose stored color equals the given value by exact int comparison,
	 * then always fires "labelChanged", even if nothing matched.
	 */
	public void setCurrentLabelColor(int label_color) {
		this.m_currentLabelcolor = label_color;

		for (LockableRadioButton b : m_labelItems) {
			if (b.m_color == (m_currentLabelcolor)) {
				b.setSelected(true);
			}
		}
		fireActionEvent("labelChanged");
	}

	private void setCurrectBrushSize(int size) {
		m_currentBurshSize = size;
	}

	public int getCurrentBrushSize() {
		return m_currentBurshSize;
	}

	@Override
	public ArrayList<ActionListener> getActionListeners() {
		// Returns the live list, so changes made by the caller affect who is notified.
		return m_registeredActionListeners;
	}

	@Override
	public void addActionListeners(ArrayList<ActionListener> arrayList) {
		m_registeredActionListeners.addAll(arrayList);
	}

	@Override
	public void addActionListener(ActionListener actionListener) {
		m_registeredActionListeners.add(actionListener);
	}

	@Override
	public void removeActionListener(ActionListener actionListener) {
		m_registeredActionListeners.remove(actionListener);
	}

	@Override
	public void fireActionEvent(String event_name) {
		// Each listener receives a fresh event with this panel as source and id 0; listeners must
		// not add or remove listeners while being notified, because the loop walks the live list.
		for (ActionListener action_listener : m_registeredActionListeners) {
			action_listener.actionPerformed(new ActionEvent(this, 0, event_name));
		}

	}

	private JFrame m_frame;

	public void show(int x, int y) {
		// The frame is built once and reused; hiding on close keeps it alive for the next call.
		if (m_frame == null) {
			m_frame = new JFrame();
			m_frame.setContentPane(this);
			m_frame.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
			m_frame.pack();
		}
		m_frame.setLocation(x, y);
		m_frame.setVisible(true);
		// Focus is needed for the key listener registered in the constructor to receive events.
		this.requestFocus();
	}

	/**
	 * Overrides the inherited hide and acts on the frame, so it requires show to have run first;
	 * otherwise m_frame is null.
	 */
	public void hide() {
		m_frame.setVisible(false);

	}

	public static void main(String[] args) {
		// Three entries give exactly one looped label (index 2) plus the two appended ones.
		String[] test = new String[] { "test", "test1", "test11" };
		int[] test_colors = new int[] { Color.red.getRGB(), Color.green.getRGB(), Color.blue.getRGB() };
		LabelBrushPanel lbp = new LabelBrushPanel(test, test_colors);
		lbp.show(100, 100);
	}

	private MouseListener m_lock_mouse_listener = new MouseListener() {

		public void mouseClicked(MouseEvent e) {
		}

		public void mouseEntered(MouseEvent e) {
		}

		public void mouseExited(MouseEvent e) {
		}

		public void mousePressed(MouseEvent e) {
		}

		public void mouseReleased(MouseEvent e) {
			LockableRadioButton r = (LockableRadioButton) e.getSource();
			// right click toggles the lock, left click selects the label
			if (SwingUtilities.isRightMouseButton(e)) {
				r.setLocked(!r.isLocked());
				r.setSelected(false);
				m_current_selected_item.setSelected(true);

			} else {
				r.setSelected(true);
				setCurrentLabel(r.getText());
				// The color is read back from the foreground with the alpha byte masked off, so a
				// red item yields 0x00FF0000.
				setCurrentLabelColor(r.getForeground().getRGB() & 0x00ffffff);
				// Updated last, so later right-clicks restore this item.
				m_current_selected_item = r;
			}
		}
	};

	/**
	 * A radio menu item that carries a color and a lock flag; its line border in that color is
	 * painted only while locked, which is how locking is shown.
	 */
	static class LockableRadioButton extends JRadioButtonMenuItem {
		private boolean m_locked = false;
		private int m_color;

		public LockableRadioButton(int color_rgb) {
			super();
			this.m_color = color_rgb;
			// The border is created here but stays hidden until setLocked(true) turns painting on.
			setBorder(BorderFactory.createLineBorder(new Color(getColor())));
			setBorderPainted(false);
		}

		public boolean isLocked() {
			return m_locked;
		}

		public void setLocked(boolean locked) {
			this.m_locked = locked;
			setBorderPainted(isLocked());
		}

		public int getColor() {
			return m_color;
		}
	}

	public void keyPressed(KeyEvent e) {
		// Prints the raw key code to standard output with no separator or newline.
		System.out.print(e.getKeyCode());

	}

	public void keyReleased(KeyEvent e) {
		// Only releasing Shift is reported to listeners; all other keys are ignored.
		switch (e.getKeyCode()) {
		case KeyEvent.VK_SHIFT:
			fireActionEvent("VK_SHIFT Released");
			break;

		}
	}

	public void keyTyped(KeyEvent e) {
	}

	/**
	 * Shows or hides the tentative color indicator.
	 */
	public void actionPerformed(ActionEvent e) {
		// Expects "tentativeColor <int>": the Scanner skips the first whitespace-separated token
		// and reads the integer, so "tentativeColor 16711680" sets a red background; a missing or
		// non-integer second token makes the Scanner throw.
		if (e.getActionCommand().startsWith("tentativeColor")) {
			Scanner s = new Scanner(e.getActionCommand());
			s.next();
			int color = s.nextInt();
			m_tentative_label.setBackground(new Color(color));
			m_tentative_label.setVisible(true);
		} else if (e.getActionCommand().startsWith("noTentativeColor")) {
			// Hides the swatch without resetting its background color.
			m_tentative_label.setVisible(false);
		}

	}
}
