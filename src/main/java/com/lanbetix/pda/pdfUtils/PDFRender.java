package com.lanbetix.pda.pdfUtils;

import com.lanbetix.numerics.ArrayUtils;
import com.lanbetix.pda.cacheUtils.DataCache;
import com.lanbetix.pda.imageUtils.ImageUtils;
import com.sun.pdfview.PDFFile;
import com.sun.pdfview.PDFPage;
import com.sun.pdfview.PDFRenderer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * Utilities to render pdf files
 */
public class PDFRender {

	/**
	 * Cache of pdffile objects read from files
	 */
	protected static DataCache < File, PDFFile > pdffileCache = new DataCache < File, PDFFile > (){
    	// DataCache.computeEntry cannot throw a checked exception, so a read failure reaches
    	// callers of get() as a RuntimeException that wraps the IOException.
    	@Override
    	public PDFFile computeEntry(File key){
			try {
				return readPDF(key);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
    	}
    };

	/**
	 * Cache of pdffile objects read from URLs
	 */
	protected static DataCache < URL, PDFFile > pdfurlCache = new DataCache < URL, PDFFile > (){
    	// Same as the file cache: an IOException is surfaced as a RuntimeException from get().
    	@Override
    	public PDFFile computeEntry(URL key){
    		try {
				return readPDF(key);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
    	}
    };

	/**
	 * Return number of pages of a pdf file stored in the given path
	 *
	 * @param pdf_filepath
	 * @return
	 * @throws FileNotFoundException
	 */
    public static int getNumPages(String pdf_filepath) throws FileNotFoundException{
    	// A File is created without checking that the path exists, so a bad path fails inside the
    	// cache.
    	File pdf_file = new File(pdf_filepath);
    	PDFFile pdffile = pdffileCache.get(pdf_file);
    	return pdffile.getNumPages();
    }

    /**
     * Return number of pages of a pdf file
     *
     * @param pdf_file
     * @return
     */
	public static int getNumPages(File pdf_file) {
    	PDFFile pdffile = pdffileCache.get(pdf_file);
    	return pdffile.getNumPages();
    }

    /**
     * Return number of pages of a pdf file
     *
     * @param pdf_url
     * @return
     */
    public static int getNumPages(URL pdf_url) {
    	PDFFile pdffile = pdfurlCache.get(pdf_url);
    	return pdffile.getNumPages();
    }

    /**
     * get sample pdf url
     *
     * @param key
     * @return
     */
    public static URL samplePDFUrl(String key) {
		URL url;
		if (key.equalsIgnoreCase("sample1")) {
			// A relative resource name resolves against this class's package directory.
			url = PDFRender.class.getResource("resources/samplePDF1.pdf");
		} else if (key.equalsIgnoreCase("sample2")) {
			url = PDFRender.class.getResource("resources/samplePDF2.pdf");
		} else if (key.equalsIgnoreCase("sampleForm")) {
			url = PDFRender.class.getResource("resources/samplePDFForm.pdf");
		} else {
			// Any unrecognised key falls back to the second sample. Matching ignores case, and a
			// null key throws.
			url = PDFRender.class.getResource("resources/samplePDF2.pdf");
		}
		return url;
	}

    /**
     * Return sample pdf files
     *
     * @param key
     * @return
     */
	protected static PDFFile samplePDF(String key) {
		URL url = samplePDFUrl(key);
		PDFFile result = pdfurlCache.get(url);
		return result;
	}

	/**
	 * Return a buffered image of one page of a sample PDF file.
     *
	 * @param key sample key
	 * @param bufferedImageType image type for the rendered page
	 * @param pageIndex page index to render
	 * @return
	 */
	public static BufferedImage samplePDFImage(String key, int bufferedImageType, int pageIndex)  {
		return renderPage(samplePDF(key), bufferedImageType, pageIndex);
	}

	/**
	 * Return a buffered image of one page of a sample PDF file.
     *
	 * @param key sample key
	 * @param dpi image resolution
	 * @param bufferedImageType image type for the rendered page
	 * @param pageIndex page index to render
	 * @return
	 */
	public static BufferedImage samplePDFImage(String key, float dpi, int bufferedImageType, int pageIndex) {
		return renderPage(samplePDF(key), dpi, bufferedImageType, pageIndex);
	}

	/**
	 * Cached generation of PDFFile reader
	 *
	 * @param f
	 * @return
	 */
    protected static PDFFile getPDFFile(File f){
    	return pdffileCache.get(f);
    }

    /**
     * Cached generation of PDFFile reader
     *
     * @param url
     * @return
     */
    protected static PDFFile getPDFFile(URL url){
    	return pdfurlCache.get(url);
    }

    /**
     * Return pdffile object
     *
     * @param url location the pdf file is read from
     * @return
     * @throws IOException
     */
    protected static PDFFile readPDF(URL url) throws IOException{

    	// The whole stream is buffered in memory, in 64 KiB reads, because PDFFile takes one
    	// ByteBuffer of the complete document.
    	InputStream is = url.openStream();
    	ByteArrayOutputStream baos = new ByteArrayOutputStream(65536);
    	try {

    	byte[] b = new byte[65536];
    	while (true){
    		int n = is.read(b);

    		// read(b) on a non-empty buffer returns at least one byte or -1, so only a negative
    		// count ends the loop.
    		if (n < 0)
    			break;

    		baos.write(b, 0, n);
    	}
    	} finally {
    		is.close();
    	}


    	//PDF file builder instance
    	PDFFile result = new PDFFile(ByteBuffer.wrap(baos.toByteArray()));
    	return result;
    }

    /**
     * Return pdffile object
     *
     * @param f file the pdf is read from
     * @return
     * @throws IOException
     */
    protected static PDFFile readPDF(File f) throws IOException{
		// The file is memory-mapped read-only rather than copied. The mapped length is fixed by
		// channel.size() at this moment.
		RandomAccessFile raf = new RandomAccessFile(f, "r");
		try {
		FileChannel channel = raf.getChannel();

		//get ByteBuffer from raf
		ByteBuffer buf = channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size());

		//PDF file builder instance
		PDFFile pdffile = new PDFFile(buf);

		return pdffile;
		} finally {
			// the mapped buffer stays valid after the file is closed
			raf.close();
		}
	}

    /**
     * Render pdf images
     *
     * @param f pdf input file
     * @param bufferedImageType  format of the output images
     * @param pages vector of page indices (starting by index zero)
     * @return
     */
    public static BufferedImage[] render(File f, int bufferedImageType, int ...pages){

    	PDFFile pdffile = getPDFFile(f);
    	return render(pdffile, bufferedImageType, pages);
    }

    /**
     * Render pdf images
     *
     * @param url pdf input url
     * @param bufferedImageType  format of the output images
     * @param pages vector of page indices (starting by index zero)
     * @return
     */
    public static BufferedImage[] render(URL url, int bufferedImageType, int ...pages){

    	PDFFile pdffile = getPDFFile(url);
    	return render(pdffile, bufferedImageType, pages);
    }

    /**
     * Compute BufferedImage[]
     *
     * @param pdffile pdf object file
     * @param bufferedImageType  format of the output images
     * @param pages vector of page indices (starting by index zero)
     * @return
     */
    protected static BufferedImage[] render(PDFFile pdffile, int bufferedImageType, int ...pages){

    	// With no page list, every page of the document is rendered.
    	if (pages == null || pages.length == 0)
    		pages = ArrayUtils.indexArray(pdffile.getNumPages());

    	// The result is parallel to pages. A repeated index is rendered again and appears twice.
    	BufferedImage[] imgArray = new BufferedImage[pages.length];

    	for (int i=0; i<pages.length; i++){
    		imgArray[i] = renderPage(pdffile, bufferedImageType, pages[i]);
    	}

    	return imgArray;
    }

    /**
     * Render pdf images
     *
     * @param f pdf input file
     * @param dpi image resolution
     * @param bufferedImageType  format of the output images
     * @param pages vector of page indices (starting by index zero)
     * @return
     */
    public static BufferedImage[] render(File f, float dpi, int bufferedImageType, int ...pages){
    	PDFFile pdffile = getPDFFile(f);
    	return render(pdffile, dpi, bufferedImageType, pages);
    }

    /**
     * Render pdf images
     *
     * @param url pdf input url
     * @param dpi image resolution
     * @param bufferedImageType  format of the output images
     * @param pages vector of page indices (starting by index zero)
     * @return
     */
    public static BufferedImage[] render(URL url, float dpi, int bufferedImageType, int ...pages){
    	PDFFile pdffile = getPDFFile(url);
    	return render(pdffile, dpi, bufferedImageType, pages);
    }

    /**
     * Compute BufferedImage[]
     *
     * @param pdffile pdf object file
     * @param dpi image resolution
     * @param bufferedImageType  format of the output images
     * @param pages vector of page indices (starting by index zero)
     * @return
     */
    protected static BufferedImage[] render(PDFFile pdffile, float dpi, int bufferedImageType, int ...pages){

    	// With no page list, every page of the document is rendered.
    	if (pages == null || pages.length == 0)
    		pages = ArrayUtils.indexArray(pdffile.getNumPages());

    	BufferedImage[] imgArray = new BufferedImage[pages.length];

    	for (int i=0; i<pages.length; i++){
    		imgArray[i] = renderPage(pdffile, dpi, bufferedImageType, pages[i]);
    	}

    	return imgArray;
    }

    /**
     * Rasterize a given pdffile page
     *
     * @param filepath
     * @param bufferedImageType
     * @param pageIndex
     * @return
     */
    public static BufferedImage renderPage(String filepath, int bufferedImageType, int pageIndex)   {
    	return renderPage(new File(filepath), bufferedImageType, pageIndex);
    }

    /**
     * Rasterize a given pdffile page
     *
     * @param filepath
     * @param dpi image resolution
     * @param bufferedImageType
     * @param pageIndex
     * @return
     */
    public static BufferedImage renderPage(String filepath, int dpi, int bufferedImageType, int pageIndex)   {
    	// The int dpi widens to float, which selects the dpi overload that takes a File.
    	return renderPage(new File(filepath), dpi, bufferedImageType, pageIndex);
    }

    /**
     * Rasterize a given pdffile page
     *
     * @param bufferedImageType
     * @param pageIndex
     * @return
     */
    public static BufferedImage renderPage(File f, int bufferedImageType, int pageIndex)   {
    	PDFFile pdffile = getPDFFile(f);
    	return renderPage(pdffile, bufferedImageType, pageIndex);
    }

    /**
     * Rasterize a given pdffile page
     *
     * @param bufferedImageType
     * @param pageIndex
     * @return
     */
    public static BufferedImage renderPage(URL url, int bufferedImageType, int pageIndex)   {
    	PDFFile pdffile = getPDFFile(url);
    	return renderPage(pdffile, bufferedImageType, pageIndex);
    }

    /**
     * Rasterize a pdf page at the page's own size
     */
    protected static BufferedImage renderPage(PDFFile pdffile, int bufferedImageType, int pageIndex)   {

		// get the pageIndex-th page
		PDFPage page = pdffile.getPage(pageIndex);

		// get the width and height for the doc at the default zoom
		Rectangle rect = new Rectangle(0,0,
		    (int) page.getBBox().getWidth(),
		    (int) page.getBBox().getHeight());

		// generate the image
		Image img = page.getImage(rect.width, rect.height, rect, null, true, true);

		// getImage was called with drawbg and wait both true, so img has a background and is
		// complete before it is converted. At the page's own size, one pixel maps to one PDF unit,
		// which is 72 dpi.
		BufferedImage bimg = ImageUtils.createBufferedImage(img, bufferedImageType);

		return bimg;
	}

    /**
     * Rasterize a given pdffile page
     *
     * @param dpi image resolution
     * @param bufferedImageType
     * @param pageIndex
     * @return
     */
    public static BufferedImage renderPage(File f, float dpi, int bufferedImageType, int pageIndex)   {
    	PDFFile pdffile = getPDFFile(f);
    	return renderPage(pdffile, dpi, bufferedImageType, pageIndex);
    }

    /**
     * Rasterize a given pdffile page
     *
     * @param dpi image resolution
     * @param bufferedImageType
     * @param pageIndex
     * @return
     */
    public static BufferedImage renderPage(URL url, float dpi, int bufferedImageType, int pageIndex)   {
    	PDFFile pdffile = getPDFFile(url);
    	return renderPage(pdffile, dpi, bufferedImageType, pageIndex);
    }

    /**
     * Rasterize a given pdffile page
     *
     * @param dpi image resolution
     * @param bufferedImageType
     * @param pageIndex
     * @return
     */
    protected static BufferedImage renderPage(PDFFile pdffile, float dpi, int bufferedImageType, int pageIndex)   {

		// get the pageIndex-th page
		PDFPage page = pdffile.getPage(pageIndex);

		int pageWidth = (int) page.getBBox().getWidth();
		int pageHeight = (int) page.getBBox().getHeight();
		// pdf user space is 72 units per inch
		float scaleFactor = dpi / 72f;

		// Sizes are truncated to whole pixels. For example, a 612 x 792 pt page at 300 dpi scales
		// by about 4.1667 and gives a 2550 x 3300 image.
		int imWidth = (int)(pageWidth * scaleFactor);
		int imHeight = (int)(pageHeight * scaleFactor);

		// BufferedImage rejects a zero width or height, so a dpi too low for the page size throws
		// here. bufferedImageType must be one of the predefined TYPE_ constants.
		BufferedImage bimg = new BufferedImage(imWidth, imHeight, bufferedImageType);
		Graphics2D g2d = bimg.createGraphics();
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		// The null clip and Color.WHITE make the renderer fill the whole image white before
		// drawing the page.
		PDFRenderer renderer = new PDFRenderer(
				page,
				g2d,
				new Rectangle(0, 0, imWidth, imHeight),
				null,
				Color.WHITE);

		try {
			// waitForFinish blocks until the page's commands are fully parsed, so the renderer
			// does not draw a partial page. An interrupt is rethrown as an unchecked exception.
			page.waitForFinish();
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}

		// run() paints on the calling thread, so bimg is fully drawn when it is returned.
		renderer.run();

		return bimg;
	}


	public static void main(String[] args) throws IOException {

		URL pdfurl = args.length > 0 ? new File(args[0]).toURI().toURL() : new URL("http://www.docs.example/content/attachments/sample-whitepaper.pdf");
		BufferedImage[] bimgArr = PDFRender.render(pdfurl, 300f, BufferedImage.TYPE_BYTE_GRAY, 0, 2, 3);

		// save it to a file.
		ImageUtils.saveImage(bimgArr[0], "png", new File(args.length > 1 ? args[1] : "/tmp/b.png"));

	}
}
