/*
 * Pairs an editable text field with a Browse button for picking a directory or file path; the
 * caller lays out both components itself, as main shows. Pressing Enter in the field, or approving
 * a choice in the file dialog, sends an ActionEvent carrying the current command string to every
 * registered listener. Browsing starts the dialog at the nearest existing ancestor of the typed
 * path. It may create a missing directory and may append the filter's first extension before
 * writing the path back to the field. Any edit to the field's text sets the dirty flag, which only
 * setDirty clears.
 */
package com.lanbetix.pda.swingUtils;

import com.lanbetix.pda.util.FileIO;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileNameExtensionFilter;

public class DirectoryOrFileChooser implements ActionListener {
	private JTextField m_textField;
	private JButton m_browseButton;
	private JFileChooser m_dirChooser;
	private ArrayList<ActionListener> m_actionListeners;
	private boolean m_directory_only = true;
	private FileNameExtensionFilter m_file_filter = null;
	private String m_command = "DirectoryNameChange"; 
	private boolean m_dirty = false;
	private File m_defaultFile = new File("");

	
	

	
	public DirectoryOrFileChooser(File startDir) {
		initialize( startDir);		
	}
	
	public DirectoryOrFileChooser(File startDir, boolean directory_only) {
		m_directory_only = directory_only;
		initialize( startDir);		
	}
	
	void initialize (File startDir) {
		m_actionListeners = new ArrayList<ActionListener>();
		
		String textFieldValue = startDir.getAbsolutePath();
		
		// A start path that does not exist or is empty falls back to the default file's path,
		// which here is still the field's initial value because setDefaultFile cannot run before
		// the constructor.
		if (!startDir.exists() ||startDir.toString().equals(""))
			textFieldValue = m_defaultFile.getPath();
		
		m_textField = new JTextField(textFieldValue){
			
			private static final long serialVersionUID = 3645717812790581672L;
			
			@Override
			public void setText(String text) {
				super.setText(text);
			}				
		};
		m_textField.setEditable(true);
		m_textField.setPreferredSize(new Dimension(200,20));
		
		m_browseButton = new JButton("Browse");
		m_browseButton.addActionListener(this);
		m_textField.addActionListener(this);
		// Every insert, removal or attribute change marks the chooser dirty, programmatic setText
		// calls included.
		m_textField.getDocument().addDocumentListener(new DocumentListener() {
			public void changedUpdate(DocumentEvent e) {
				setDirty(true);
			}
			public void insertUpdate(DocumentEvent e) {
				setDirty(true);
			}
			public void removeUpdate(DocumentEvent e) {
				setDirty(true);
			}	
		});
		
		
	}
	
	public void addActionListener(ActionListener listener) {
		m_actionListeners.add(listener);
	}
	
	protected void removeActionListener(ActionListener listener) {
		m_actionListeners.remove(listener);
	}
	
	/**
	 * Each listener gets its own event with this chooser as source, id 0 and the current command.
	 */
	protected void fireActionEvent() {
		for (ActionListener listener : m_actionListeners) {
			listener.actionPerformed(new ActionEvent( this,0, m_command));	
		}
	}
	
	public void actionPerformed (ActionEvent e) {
		if (e.getSource() == m_textField) { 
			fireActionEvent();
		}
		if (e.getSource() == m_browseButton) {
			File startFile = new File(getDirectoryName());
			
			// Climbs parents until one exists. For example, "/data/run7/out" where only "/data"
			// exists starts the dialog in "/data". A path with no existing ancestor runs out of
			// parents and uses the default file.
			while (!startFile.exists()) {
				startFile = startFile.getParentFile();
				if (startFile==null) {
					startFile = getDefaultFile();
					break;
				}
			}
			
			m_dirChooser = new JFileChooser(startFile);
			
			if (m_file_filter != null) {
				m_dirChooser.setAcceptAllFileFilterUsed(false);
				m_dirChooser.setFileFilter(m_file_filter);
				//the filter check must come before the directory-only check
				m_dirChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
			}
			else if (m_directory_only)
				m_dirChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);	
			else
				m_dirChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
			
			// Both controls stay disabled while the modal dialog is open and are re-enabled
			// whether or not a choice was approved.
			m_browseButton.setEnabled(false);
			m_textField.setEnabled(false);
			int returnVal = m_dirChooser.showDialog(m_browseButton, "Select");
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				File file = m_dirChooser.getSelectedFile();
				// In directory-only mode a missing selection is created as a directory. In file
				// mode only a missing parent is created, and only one level deep since mkdir makes
				// no intermediate directories.
				if (!file.exists()) {
					if (m_directory_only)
						file.mkdir();
					else if (! file.getParentFile().exists()) {
						file.getParentFile().mkdir();
					}
				}
				// With a filter whose first extension is "csv", a selection whose extension, as
				// FileIO reports it, differs ignoring case gets ".csv" appended. The event below
				// fires even if the setter rejects the path.
				if (m_directory_only)
					setDirectoryName(file.getAbsolutePath());
				else if (m_file_filter != null && !FileIO.getExtension(file).equalsIgnoreCase(getFileFilter().getExtensions()[0])) 
					setFileName(file.getAbsolutePath() + "." + getFileFilter().getExtensions()[0]); 
				else
					setFileName(file.getAbsolutePath());
				fireActionEvent();
			}
			m_textField.setEnabled(true);
			m_browseButton.setEnabled(true);
		}
	}
	
	public JButton getBrowseButton() {
		return m_browseButton;
	}

	public JTextField getTextField() {
		return m_textField;
	}

	public String getDirectoryName() {
		return m_textField.getText();
	}

	/**
	 * Returns false and leaves the field untouched for null, or for a non-directory path in
	 * directory-only mode after a beep; an empty name is first replaced by the absolute path
	 * java.io.File gives it.
	 */
	public boolean setDirectoryName(String directoryName) {
		if (directoryName == null)
			return false;
		if (directoryName.equals("") )
			directoryName = (new File(directoryName)).getAbsolutePath();
		if (! (new File (directoryName)).isDirectory () && m_directory_only) {
			Toolkit.getDefaultToolkit().beep();
			return false;
		}
		m_textField.setText(""); //to trigger change in value.
		m_textField.setText(directoryName);
		return true;
	}
	
	public boolean setFileName(String fileName) {
		// Runs the same checks as setDirectoryName, so in directory-only mode a plain file path is
		// rejected.
		return setDirectoryName(fileName);
	}

	public void setDefaultFile (File f)
	{
		// Paths that do not exist are ignored and the previous default is kept.
		if (f.exists())
			this.m_defaultFile = f;
	}
	
	public File getDefaultFile ()
	{
		return m_defaultFile;
	}
	
	public FileNameExtensionFilter getFileFilter() {
		return m_file_filter;
	}

	public void setFileFilter(FileNameExtensionFilter file_filter) {
		this.m_file_filter = file_filter;
	}



	public String getCommand() {
		return m_command;
	}

	public void setCommand(String command) {
		this.m_command = command;
	}



	/**
	 * Demo that shows the chooser started at the relative path "data".
	 */
	public static void main(String[] args) {
		JFrame frame = new JFrame();
		JPanel panel = new JPanel(new BorderLayout());
		DirectoryOrFileChooser dc = new DirectoryOrFileChooser(new File("data"));
		panel.add(dc.getTextField(), BorderLayout.CENTER);
		panel.add(dc.getBrowseButton(), BorderLayout.EAST);
		frame.setContentPane(panel);
		frame.pack();
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.setPreferredSize(new Dimension(100,100));
		frame.setVisible(true);
	}




	public boolean isDirectoryOnly() {
		return m_directory_only;
	}




	public void setDirectoryOnly(boolean directory_only) {
		this.m_directory_only = directory_only;
	}




	public String getFileName() {
		return m_textField.getText();
	}
	
	
	/////////////////////
	//// Dirty update track


	public boolean isDirty() {
		return m_dirty;
	}


	public void setDirty(boolean dirty) {
		this.m_dirty = dirty;
	}


}
