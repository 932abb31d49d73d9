// Stand-in for LizardWorks' lizard.tiff.Tiff (no artifact).
package lizard.tiff;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/** Reads every page of a (multi-page) TIFF stream with javax.imageio's TIFF reader. */
public class Tiff {
	private final List<BufferedImage> pages = new ArrayList<>();

	public void readInputStream(InputStream in) throws IOException {
		pages.clear();
		ImageInputStream iis = ImageIO.createImageInputStream(in);
		Iterator<ImageReader> it = ImageIO.getImageReaders(iis);
		if (!it.hasNext())
			throw new IOException("not a TIFF stream");
		ImageReader reader = it.next();
		try {
			reader.setInput(iis);
			for (int i = 0, n = reader.getNumImages(true); i < n; i++)
				pages.add(reader.read(i));
		} finally {
			reader.dispose();
			iis.close();
		}
	}

	public int getPageCount() {
		return pages.size();
	}

	public Image getImage(int page) {
		return pages.get(page);
	}
}
