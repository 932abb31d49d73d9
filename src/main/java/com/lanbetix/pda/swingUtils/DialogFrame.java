/*
 * Shows content in a frame with a single confirm button as soon as it is constructed, and lets
 * another thread block until the frame is gone. The dialog can end in two ways. The button sets
 * the graceful flag, disposes the frame and wakes waiters. Closing from the window decorations
 * disposes it too, and the windowClosed listener wakes waiters with the flag left false. m_closed
 * is guarded by the instance monitor, which both paths and waitTillClose share.
 */
package com.lanbetix.pda.swingUtils;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;

public class DialogFrame extends JFrame implements ActionListener {
	
	private static final long serialVersionUID = -5009730082620400296L;
	
	JFrame frame;
	JButton doneButton;
	private boolean m_gracefulExit = false;
	private boolean m_closed = false;
	
	public DialogFrame() {
		this("",new JLabel("Press OK to resume"),"OK");
	}
	
	public DialogFrame(JComponent content) {
		this("",content,"OK");
	}
	
	public DialogFrame(String title, JComponent content) {
		this(title,content,"OK");
	}
	
	public DialogFrame(String title, JComponent content, String okButtonLabel) {
		super(title);
		getContentPane().setLayout(new BorderLayout(10,10));
		getContentPane().add(content, BorderLayout.CENTER);
		doneButton = new JButton(okButtonLabel);
		doneButton.addActionListener(this);
		getContentPane().add(doneButton, BorderLayout.SOUTH);
		pack();
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		// The frame is already visible when any constructor returns, so callers need no setVisible
		// call.
		setVisible(true);
		
		frame = this;
		// Runs after any dispose, including the one from the close box under DISPOSE_ON_CLOSE, so
		// waiters are released whichever way the frame closes.
		this.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosed(WindowEvent e) {
				synchronized(DialogFrame.this) {
					m_closed = true;
					DialogFrame.this.notifyAll();
				}
			}
		});
	}

	/// 
	/// Returns when dialog is closed.
	/// 
	public void waitTillClose() {
		synchronized (this) {
			try {
				// The loop re-checks the flag after each wakeup. An interrupt ends the wait early,
				// and the method then returns even if the frame is still open. Calling this on the
				// Swing event thread would block the thread that delivers the close notifications.
				while (!m_closed) {
					this.wait();
				}
			} catch (InterruptedException e) {
				
			}
		}
	}
	
	///
	/// Grabs the button action. You want to disposed the panel's parent frame.
	///
	public void actionPerformed(ActionEvent e) {
		// Set before dispose, so the flag is already true by the time the close listeners run.
		m_gracefulExit = true;
		frame.dispose();	
		synchronized(this) {
			m_closed = true;
			this.notifyAll();
		}
	}
	
	public static void showDialogFrame(JComponent content) {
		showDialogFrame("",content,"OK");
	}
	
	public static void showDialogFrame(String title, JComponent content) {
		showDialogFrame(title, content,"OK");
	}
	
	public static void showDialogFrame(String title, JComponent content, String okButtonLabel) {
		// The new dialog is not returned, so callers of these helpers cannot wait on it or read
		// its exit flag.
		new DialogFrame(title,content,okButtonLabel);
	}

	
	///
	/// Basic information
	/// 
	public JButton getDoneButton() {
		return doneButton;
	}

	public void setDoneButton(JButton doneButton) {
		this.doneButton = doneButton;
	}
	
	
	
	// Signals if exit is graceful (e.g., success) and not from an error / abort
	
	
	public boolean wasExitGraceful()
	{		
		return m_gracefulExit;		
	}

	
}
