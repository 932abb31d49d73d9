/*
 * Shows a frame with a content component above a done button and an exit button, and the
 * constructor makes it visible. Only the exit button is wired here: it disposes the frame and
 * wakes any thread waiting on the frame's monitor. Callers fetch the done button through
 * getDoneButton to attach their own action.
 */
package com.lanbetix.pda.swingUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;

public class TwoButtonDialogFrame extends JFrame implements ActionListener {
	private JButton exitButton;
	private JButton doneButton;
	private JFrame frame;

	private static final long serialVersionUID = -8173014644318929565L;

	public TwoButtonDialogFrame(String title, JComponent content, String ok, String ex) {
		super(title);
		doneButton = new JButton(ok);
		exitButton = new JButton(ex);
		exitButton.addActionListener(this);
		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setAutoCreateGaps(true);
		layout.setAutoCreateContainerGaps(false);
		
		// Add the contents to the frame
		GroupLayout.SequentialGroup hGroup = layout.createSequentialGroup();
		GroupLayout.SequentialGroup vGroup = layout.createSequentialGroup();
	
		
		hGroup.addGroup(layout.createParallelGroup()
				.addComponent(content)
				.addComponent(doneButton));
		hGroup.addGroup(layout.createParallelGroup().addComponent(exitButton));
		layout.setHorizontalGroup(hGroup);
		vGroup.addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
				.addComponent(content));
		vGroup.addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
				.addComponent(doneButton)
				.addComponent(exitButton));
		layout.setVerticalGroup(vGroup);
		pack();
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setVisible(true);
		this.frame = this;
	}
	
    /**
     * Disposing before notifyAll means a thread waiting on this frame resumes only after the
     * window is gone. The synchronized block is required because notifyAll must hold the monitor.
     */
    public void actionPerformed(ActionEvent e) {
    		frame.dispose();
    		synchronized (this) {
    			this.notifyAll();
    		}
    }

	public JButton getDoneButton() {
		return doneButton;
	}
	public JButton getExButton() {
		return exitButton;
	}

}
