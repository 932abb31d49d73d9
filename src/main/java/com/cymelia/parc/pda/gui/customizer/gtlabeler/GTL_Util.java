package com.cymelia.parc.pda.gui.customizer.gtlabeler;

import com.cymelia.parc.pda.geometry.AlphaColorImage2;
import com.cymelia.parc.pda.geometry.Bitmap;

import java.awt.Image;
import java.awt.image.BufferedImage;

/**
 * Helpers of the labeler.
 */
public class GTL_Util {

	/**
	 * A color bitmap of the image at (0,0) with its white background made transparent, so that
	 * only the foreground pixels take labels. Null for a null image.
	 */
	public static Bitmap convertBitmapFromAWTImage(Image image) {
		if (image == null)
			return null;
		AlphaColorImage2 aci2 = (image instanceof BufferedImage)
				? new AlphaColorImage2((BufferedImage) image) : new AlphaColorImage2(image);
		Bitmap bitmap = new Bitmap(aci2, 0, 0);
		bitmap.setBackgroundThresholdType(GTL_Controller.NO_PROCESSING);
		bitmap.makeBackgroundTransparent();
		return bitmap;
	}
}
