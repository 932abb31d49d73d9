/*
 * Factory that lets generic Hough line code create empty FrameLine instances.
 */
package com.cymelia.parc.pda.applications.pictureFrameFinder;

import com.cymelia.parc.pda.geometry.IHoughLineCreater;

public class FrameLineCreator implements IHoughLineCreater<FrameLine> {

	@Override
	public FrameLine getNew() {
		return new FrameLine();
	}

}
