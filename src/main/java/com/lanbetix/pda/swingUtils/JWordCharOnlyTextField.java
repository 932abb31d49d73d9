/*
 * Text field that keeps only word characters (letters, digits, underscore). setText strips
 * everything else, and pressing Enter passes the typed text back through setText.
 */
package com.lanbetix.pda.swingUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTextField;

public class JWordCharOnlyTextField extends JTextField
{
	private static final long serialVersionUID = -3657980243153516309L;

	public JWordCharOnlyTextField ()
	{
		super();
		setListener();
	}

	public JWordCharOnlyTextField (int columns)
	{
		super(columns);
		setListener();
	}

	public JWordCharOnlyTextField (String text)
	{
		super(text);
		setListener();
	}

	public JWordCharOnlyTextField (String text, int columns)
	{
		super(text, columns);
		setListener();
	}

	private void setListener ()
	{
		addActionListener(new ActionListener()
		{
			public void actionPerformed (ActionEvent e)
			{
				String text = getText();
				setText(text);
			}
		});
	}

	public void setText (String text)
	{
		// \\W matches any non-word character, so "a-b c!" becomes "abc"; a null text throws here.
		super.setText(text.replaceAll("\\W", ""));
	}
}
