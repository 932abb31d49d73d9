/*
 * Draws num_dots circles of radius 3 at uniform random integer positions in a 2550x3300 area
 * through their view method. It prints a progress count every 1000 dots and returns null.
 */
package com.cymelia.parc.pda.experiments;

import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.tokens.graphicObjects.CircleGraphicObject;
import com.cymelia.parc.pda.util.DebugOutput;

import java.util.Random;

public class TextureSynthesis
{

	public static Bitmap synthesize1(int num_dots)
	{
		//pick a place to put a dot
		int width=2550,height=3300;
		Random random=new Random();
		for(int i=0;i<num_dots;++i)
		{
			int x=random.nextInt(width);
			int y=random.nextInt(height);
			CircleGraphicObject cgo=new CircleGraphicObject(x,y,3.0f);
			cgo.view(131072L,0L);
			if (i%1000==0) DebugOutput.print(" "+i);
		}
		return null;
	}

}
