/*
 * Keeps only file names ending in JPG or jpg.
 */
package com.cymelia.parc.pda.applications.kirtas;

import java.io.File;
import java.io.FilenameFilter;

class JPEGFilenameFilter implements FilenameFilter
{

	public JPEGFilenameFilter()
	{
	}

	// accepts names ending in JPG or jpg
	@Override
	public boolean accept(File dir, String name)
	{
		// At least one character must precede the suffix; mixed case such as Jpg fails.
		if (name.matches(".+JPG$"))
		{
			return true;
		}
		else if (name.matches(".+jpg$"))
		{
			return true;
		}
	
		{
			return false;
		}
	}

}
