/*
 * Frame that shows one component above a row with Print and Close buttons, and makes itself
 * visible as soon as it is built. Print passes the same component to
 * PrintUtilities.printComponent, and Close hides and disposes the frame.
 */
package com.lanbetix.pda.swingUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * A small frame meant to contain a component to be printed.
 */
public class PrintableFrame extends JFrame
{

	private static final long serialVersionUID = -1624306958255354408L;
	
	private Component m_componentToPrint;
    private Container m_contentPane;
    private JButton m_doneButton;
    private JButton m_printButton;
    private JPanel m_buttonPanel;

	public PrintableFrame(Component componentToPrint, String title)
	{
		super(title);
		
        // Closing from the title bar disposes the frame just as the Close button does, so each
        // instance releases its window resources when it is closed.
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

        // create button controls
        
        m_doneButton = new JButton("Close");
        m_doneButton.addActionListener(new ActionListener()
        {
        	public void actionPerformed (ActionEvent e)
        	{
        		closeWindow();
        	}
        });

        m_printButton = new JButton("Print");
        m_printButton.addActionListener(new ActionListener()
        {
        	public void actionPerformed (ActionEvent e)
        	{
        		printWithDialog();
        	}
        });

        m_buttonPanel = new JPanel();
        m_buttonPanel.setLayout(new FlowLayout());
        
        m_buttonPanel.add(m_printButton);
        m_buttonPanel.add(m_doneButton);

        // fill up content pane
        
        m_componentToPrint = componentToPrint;
        m_contentPane = getContentPane();
        m_contentPane.setLayout(new BorderLayout());
        // Adding the component here removes it from any container it already belongs to, because
        // an AWT component has at most one parent.
        m_contentPane.add(m_componentToPrint, BorderLayout.CENTER);
        m_contentPane.add(m_buttonPanel, BorderLayout.SOUTH);
        
        // pack sizes the frame to the component's preferred size plus the button row before it is
        // shown.
        pack();
        setVisible(true);
    }

   /**
    * Prints the contained component.
    */
	private void printWithDialog ()
	{
		PrintUtilities.printComponent(m_componentToPrint);
	}

    /**
     * Closes the open frame.
     */
    private void closeWindow()
    {
        setVisible(false);
        dispose();
    }

}
