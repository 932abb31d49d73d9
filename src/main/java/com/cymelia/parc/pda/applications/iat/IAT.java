package com.cymelia.parc.pda.applications.iat;

import java.util.ArrayList;

/**
 * An image anchor template set as read by IAtSaxHandler: the template clips, each with the region
 * it is searched for in, and the logic text that combines their matches.
 */
public class IAT
{
	ArrayList<ITemplate> m_templates = new ArrayList<ITemplate>();
	String m_logic;

	public IAT()
	{
	}

	public void addTemplate(ITemplate template)
	{
		m_templates.add(template);
	}

	public ArrayList<ITemplate> getTemplates()
	{
		return m_templates;
	}

	public void setLogic(String logic)
	{
		m_logic = logic;
	}

	public String getLogic()
	{
		return m_logic;
	}
}
