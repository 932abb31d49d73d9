/*
 * Exposes a template match's score, location, image file and template.
 */
package com.cymelia.parc.pda.applications.iat;

import com.cymelia.parc.pda.geometry.Point;

import java.io.File;

public interface IMatchingResult 
{
	double getScore();
	Point getLocation();
	File getImageFile();
	ITemplate getTemplate();

}
