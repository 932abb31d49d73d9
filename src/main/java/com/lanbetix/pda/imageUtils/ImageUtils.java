package com.lanbetix.pda.imageUtils;

import com.lanbetix.numerics.ArrayUtils;
import com.lanbetix.pda.cacheUtils.DataCache;
import com.lanbetix.pda.swingUtils.SwingUtils;
import com.lanbetix.pda.threadUtils.ThreadUtils;
import com.lanbetix.pda.util.FileIO;
import com.lanbetix.pda.util.StopWatch;
import com.sun.media.jai.codec.SeekableStream;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.color.ColorSpace;
import java.awt.color.ICC_ColorSpace;
import java.awt.color.ICC_Profile;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.ColorConvertOp;
import java.awt.image.ColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferInt;
import java.awt.image.DataBufferUShort;
import java.awt.image.DirectColorModel;
import java.awt.image.ImageObserver;
import java.awt.image.IndexColorModel;
import java.awt.image.PixelGrabber;
import java.awt.image.PixelInterleavedSampleModel;
import java.awt.image.Raster;
import java.awt.image.SampleModel;
import java.awt.image.SinglePixelPackedSampleModel;
import java.awt.image.WritableRaster;
import java.awt.image.renderable.ParameterBlock;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.media.jai.JAI;
import javax.media.jai.OpImage;
import javax.media.jai.PlanarImage;
import javax.media.jai.RenderedOp;
import javax.media.jai.TileCache;
import javax.swing.ImageIcon;
import javax.swing.filechooser.FileNameExtensionFilter;

public class ImageUtils {
    /*************************************
     * Static Members
     ************************************/

    static private int trackerID = 0;
    private static Pattern loadableImageFileSuffixPattern;
    public static FileFilter loadableImageFileFilter;
    public static FilenameFilter loadableImageFileNameFilter;
    public static FileNameExtensionFilter loadableImageIOExtensionFilter;
    public static FileFilter loadableImageIOFileFilter;
    private static DataCache<String, BufferedImage> sampleImageCache;
    public static boolean m_haveJAICore; //Core classes that allow you to load images with JAI
    public static boolean m_haveJAICodecs; //Codec that allows you to load tiffs with JAI.
    public static boolean m_haveJAI; //Both conditions satisfied
    private static TileCache m_JAITileCache;
    public static ThumbnailMapper thumbnailMapper_InDirectory;
    public static ThumbnailMapper m_defaultThumbnailMapper;

    /*****************************************************************
     * Static methods
     **************************************************************/

    static {
        //Compute regex that matches the loadable image format suffixes
        StringBuffer suffixRegexString = new StringBuffer(1024);
        //Match everything before last dot; this will be the path to file
        suffixRegexString.append(".*\\.(");
        //Add the end of image file name patterns to the list
        for (String formatName : loadableImageFormats()) {
            // Format names go in as regex alternatives. With "png" and "tif" the pattern becomes
            // .*\.(png|tif)$, which, being case-insensitive, matches /a/B.PNG.
            suffixRegexString.append(formatName).append("|");
        }

        //Chop off last orphan "|"
        suffixRegexString.deleteCharAt(suffixRegexString.length() - 1);
        //Add the termination anchor
        suffixRegexString.append(")$");

        //Compile the pattern.
        loadableImageFileSuffixPattern =
                Pattern.compile(suffixRegexString.toString(), Pattern.CASE_INSENSITIVE);

        // Only existing, readable regular files pass, and the whole absolute path must end in a
        // dot and a listed suffix.
        loadableImageFileFilter = new FileFilter() {
            @Override
            public final boolean accept(File pathname) {
                if (pathname.isFile() && pathname.canRead()) {
                    Matcher matcher =
                            loadableImageFileSuffixPattern.matcher(pathname.getAbsolutePath());
                    return matcher.matches();
                }
                return false;
            }
        };

        // Unlike the FileFilter, this does not check that the file exists or is readable.
        loadableImageFileNameFilter = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                Matcher matcher =
                        loadableImageFileSuffixPattern.matcher(dir + File.separator + name);
                return matcher.matches();
            }
        };

        //Derive loadableImageExtensionFilter from the capabilities of Java
        String[] imageIOsuffixes = ImageIO.getReaderFileSuffixes();
        //Some of the suffixes may be blank; keep only the non-blank ones
        //for the FileNameExtensionFilter constructor.
        ArrayList<String> nonBlankList = new ArrayList<String>();
        // FileNameExtensionFilter rejects null or empty extensions with IllegalArgumentException,
        // so they are dropped first.
        for (String suff : imageIOsuffixes) {
            if (suff != null && !suff.isEmpty()) {
                nonBlankList.add(suff);
            }
        }

        //Create extension filter using the non-blank suffixes.
        loadableImageIOExtensionFilter =
                new FileNameExtensionFilter("Images loadable by ImageIO", nonBlankList.toArray(new String[0]));

        //Also convert the extension filter to a file filter.
        loadableImageIOFileFilter =
                SwingUtils.swingFileFilterToIOFileFilter(loadableImageIOExtensionFilter);

        sampleImageCache = new DataCache<String, BufferedImage>() {

            @Override
            public BufferedImage computeEntry(String key) {
                try {
                    URL url;
                    if (key.equals("sampleBW")) {
                        url = ImageUtils.class.getResource("resources/sampleBW.png");
                    } else if (key.equals("sampleGray")) {
                        url = ImageUtils.class.getResource("resources/sampleGray.png");
                    } else if (key.equals("sampleColor")) {
                        url = ImageUtils.class.getResource("resources/sampleColor.png");
                    } else {
                        // Unknown keys load the color sample.
                        url = ImageUtils.class.getResource("resources/sampleColor.png");
                    }

                    // A missing resource gives a null URL, which ImageIO.read rejects with
                    // IllegalArgumentException; only an IOException becomes a null result.
                    BufferedImage result = ImageIO.read(url);
                    return result;
                } catch (IOException e) {
                    return null;
                }
            }
        };

        //Detect whether JAI is available
        m_haveJAI = ImageUtils.findJAI();

        thumbnailMapper_InDirectory = new ThumbnailMapper() {
            public String mappedName(String filename, Dimension thumbnailSize) {
                // "img/a.png" at 64x48 maps to "img/a.png.thumb.64x48", beside the image.
                // loadThumbnail writes PNG there whatever the name ends in.
                return filename + ".thumb." + thumbnailSize.width + "x" + thumbnailSize.height;
            }
        };

        m_defaultThumbnailMapper = thumbnailMapper_InDirectory;
    }

    
    /**
     * A BufferedImage already holds its pixels and returns at once. Other images load through a
     * fresh MediaTracker, whose required component is an unused Container. An interrupt becomes a
     * RuntimeException.
     */
    public static void waitForImage(Image img) {
        
        if (img instanceof BufferedImage) return;

        // Loading the image ensures that we truly have a handle on it.
        trackerID++;
        MediaTracker tracker = new MediaTracker(new Container());

        tracker.addImage(img, trackerID);

        try {
            tracker.waitForID(trackerID);
        } catch (InterruptedException ex) {
            throw new RuntimeException("Image loading interrupted");
        }
    }

    public static ColorModel getColorModel(Image img) {

        if (img == null) {
            throw new NullPointerException("Cannot determing" +
                    " ColorModel of null");
        }

        //If the underlying image is a bufferedImage, we can read its
        //ColorModel directly
        if (img instanceof BufferedImage) {
            return ((BufferedImage) img).getColorModel();
        }

        // One pixel at the origin is enough for the producer to report its ColorModel. forceRGB
        // false keeps the image's own model rather than the default RGB one.
        PixelGrabber pg = new PixelGrabber(img, 0, 0, 1, 1, false);

        try {
            pg.grabPixels();
        } catch (InterruptedException ex) {
            throw new RuntimeException("Pixel Grabbing interrupted.");
        } catch (NullPointerException ex) {
            throw new RuntimeException("Cannot read pixels from image.");
        }

        if ((pg.getStatus() & ImageObserver.ABORT) != 0) {
            throw new RuntimeException("Attempt to identify color model aborted.");
        }

        return pg.getColorModel();
    }

    /**
     * Determine if image is binary, i.e. its color model uses one bit
     * per pixel.
     *
     * @param img The image that may be binary
     * @return Whether the image is binary
     */

    public static boolean isBinary(Image img) {
        // Only 1 bit per pixel counts; 2- and 4-bit packed images are not binary.
        ColorModel cm = getColorModel(img);

        //A binary image has one bit per pixel.
        return cm.getPixelSize() == 1;
    }

    /**
     * Determine if image is gray. This returns the correct answer
     * for images with a gray color space, but returns false
     * for other grayscale images (e.g. monochromatic images in
     * which an RGB colormodel is used).
     *
     * @param img The image that may be gray
     * @return Whether the image has a gray color space
     */

    public static boolean isGray(Image img) {
        ColorModel cm = getColorModel(img);

        if (cm.getColorSpace().getType() == ColorSpace.TYPE_GRAY) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns a BufferedImage (attempts to avoid copying)
     */

    public static BufferedImage extractBufferedImage(Image img) {
        if (img == null) {
            return null;
        }

        if (img instanceof BufferedImage) {
            // The argument itself is returned, so changes to the result change img.
            return (BufferedImage) img;
        }
        return createBufferedImage(img);
    }

    /**
     * Creates a BufferedImage. Always creates a copy of the original data.
     */

    public static BufferedImage createBufferedImage(Image img) {
        if (img == null) {
            return null;
        }

        //Increase the chance that we will have a full image, rather than a stub.
        img = new ImageIcon(img).getImage();

        // Binary is tested first, so 1-bit images keep one bit per pixel. Everything neither
        // binary nor gray gets ARGB, which keeps alpha.
        int imageType;
        if (isBinary(img)) {
            imageType = BufferedImage.TYPE_BYTE_BINARY;
        } else if (isGray(img)) {
            imageType = BufferedImage.TYPE_BYTE_GRAY;
        } else {
            imageType = BufferedImage.TYPE_INT_ARGB;
        }
        return createBufferedImage(img, imageType);
    }

    public static BufferedImage createBufferedImage(Image img, int type) {
        if (img == null) {
            return null;
        }

        int width = img.getWidth(null);

        //Force any pending loading to finish before trying again; an image that failed to load gives null
        while (width == -1) {
            ImageIcon icon = new ImageIcon(img);
            if (icon.getImageLoadStatus() == MediaTracker.ERRORED) {
                return null;
            }
            img = icon.getImage();
            width = img.getWidth(null);
        }

        int height = img.getHeight(null);

        BufferedImage bimg = new BufferedImage(width, height, type);
        Graphics2D g2 = (Graphics2D) bimg.getGraphics();
        // A null transform draws at the origin without scaling.
        g2.drawImage(img, null, null);
        return bimg;
    }

    public static BufferedImage extractBufferedImage(Image image, Rectangle region, int subsampleFactor,
                                                     boolean coerceToGray) {
        BufferedImage bimg = ImageUtils.extractBufferedImage(image);

        if (region != null) {
            // Cropping comes first, so region is in full-resolution pixels and must lie inside the
            // image, or RasterFormatException is thrown. getSubimage shares the source raster, so
            // unless a later step replaces bimg the result shares pixels with image.
            bimg = bimg.getSubimage(region.x, region.y, region.width, region.height);
        }

        // Factors of 1 or less, including 0 and negatives, skip subsampling here rather than
        // reaching subSample's check.
        if (subsampleFactor > 1) {
            bimg = ImageUtils.subSample(bimg, subsampleFactor);
        }
        if (coerceToGray) {
            bimg = ImageUtils.computeGrayImage(bimg);
        }

        return bimg;
    }

    /**
     * Determine whether a file is a loadable image
     *
     * @param f File to be tested
     * @return If file is loadable
     */

    public static boolean isLoadableImage(File f) {
        return loadableImageFileFilter.accept(f);
    }

    /**
     * Takes a directory and gets all the files therein whose names end in
     * a suffix loadable by this class. No recursion is performed.
     *
     * @param directory Directory to be searched
     * @return All files that end in particular extensions
     */

    public static List<File> findLoadableImageFiles(File directory) {
        // listFiles returns null when directory is not a readable directory, which surfaces here
        // as a NullPointerException. The list is a fixed-size view.
        return Arrays.asList(directory.listFiles(loadableImageFileFilter));
    }

    public static List<File> findLoadableImageFilesRecursive(File rootDirectory) {
        return FileIO.findFilesRecursive(rootDirectory, loadableImageFileFilter);
    }

    public static String[] loadableImageFormats() {
        //List format suffixes understood by j2d's ImageIO
        String[] imageIOFormats = (String[]) null;

        try {
            imageIOFormats = ImageIO.getReaderFormatNames();
        } catch (IllegalArgumentException e) {
            System.out.println("IllegalArgumentException in call to ImageIO.getReaderFormatNames(): " + e.toString());
        }

        //Format suffixes understood by JAI
        String[] jaiFormats = {"tif", "tiff", "pnm", "pbm", "pgm", "ppm",
                "bmp", "wbmp"};

        //Concatenate the two buffers
        String[] result = new String[imageIOFormats.length + jaiFormats.length];
        // ImageIO names come first, then the fixed JAI names. Duplicates such as "bmp" are kept,
        // which the regex tolerates.
        System.arraycopy(imageIOFormats, 0, result, 0, imageIOFormats.length);
        System.arraycopy(jaiFormats, 0, result, imageIOFormats.length, jaiFormats.length);

        return result;
    }

    public static BufferedImage loadBufferedImage(String filename)
            throws IOException {
        return loadBufferedImage(new File(filename));
    }

    public static BufferedImage loadBufferedImage(File file)
            throws IOException {
        return loadBufferedImage(file, true);
    }

    /**
     * Loads image, then optionally reformats it using a SinglePixelPackedSampleModel.
     * The attempt to repack takes additional time, so the caller can specify that
     * the repacking should not be done. If the repacking fails, the image is
     * returned as loaded.
     *
     * @param file                                    File to be loaded
     * @param tryConvertingToSinglePixelPackedSampleModel
     *                                                Whether to attempt conversion
     * @return The loaded image, repacked if possible and requested
     * @throws IOException
     *          Loading the file fails
     */

    public static BufferedImage loadBufferedImage(File file, boolean tryConvertingToSinglePixelPackedSampleModel)
            throws IOException {
        BufferedImage bimg;

        try {
            // ImageIO.read returns null when no reader recognizes the file, and only that null
            // leads to the JAICodecs attempt. An IOException from ImageIO is rethrown at once,
            // without trying JAICodecs.
            bimg = ImageIO.read(file);
        } catch (IOException fromImageIO) {
            throw new IOException("Failed to read " + file);
        }

        if (bimg == null) {
            // JAICodecs.load is consulted only after ImageIO returned null.
            bimg = JAICodecs.load(file.getAbsolutePath());
        }

        if (bimg == null) {
            throw new IOException("Image " + file + " could not be loaded by ImageIO or JAI.");
        }

        if (!tryConvertingToSinglePixelPackedSampleModel) {
            return bimg;
        }

        //Repack the image; if that fails, fall back to the image as loaded.
        try {
            // Passing false keeps the source color space in the repacked image.
            BufferedImage result = convertToSinglePixelPackedSampleModel(bimg, false);
            return result;
        } catch (Exception e) {
            return bimg;
        }
    }

    /**
     * Returns the bundled sample black and white image.
     */

    public static BufferedImage sampleBWImage() {
        return ImageUtils.sampleImageCache.get("sampleBW");
    }

    public static BufferedImage sampleGrayImage() {
        return ImageUtils.sampleImageCache.get("sampleGray");
    }

    public static BufferedImage sampleColorImage() {
        return ImageUtils.sampleImageCache.get("sampleColor");
    }

    /**
     * This uses the same key as sampleColorImage, so both ask the cache for the same entry.
     */
    public static BufferedImage sampleImage() {
        //For now this is just the color image.
        return ImageUtils.sampleImageCache.get("sampleColor");
    }

    /**
     * Read image, and create thumbnails, based off of maximum sizes
     * specified. The image's aspect ratio is preserved.
     *
     * @param fileName     Filename to be loaded
     * @param maxIconSize  One or more maximum sizes that the thumbnails
     *                     are not to exceed
     * @return Scaled icons, one per size
     * @throws IOException
     */

    public static BufferedImage[] loadThumbnails(String fileName, Dimension... maxIconSize) throws IOException {

        // All sizes share one loaded image. An empty size list still loads the file and returns an
        // empty array.
        BufferedImage[] results = new BufferedImage[maxIconSize.length];
        BufferedImage bimg = ImageUtils.loadBufferedImage(fileName);

        int i = maxIconSize.length;
        while (--i >= 0) {
            results[i] = getThumbnail(bimg, maxIconSize[i]);
        }

        return results;
    }

    /**
     * Return a thumbnail that is shrunk to fit maxIconSize
     * (the fullImage is returned unchanged if it fits within maxIconSize).
     *
     * @param fullImage    The image to be shrunk
     * @param maxIconSize  Size that the returned thumbnail must not exceed
     * @return A thumbnail consistent with maxIconSize (the full image is returned if it is
     *         smaller along both dimensions.)
     */

    public static BufferedImage getThumbnail(BufferedImage fullImage, Dimension maxIconSize) {
        // The scale is the smaller ratio, so both limits hold: 800x600 into 100x100 gives
        // min(100/600, 100/800) = 0.125 and a 100x75 result. A factor of 1 or more returns
        // fullImage itself.
        int imWidth = fullImage.getWidth();
        int imHeight = fullImage.getHeight();

//      Compute scale suitable for both width and height limits
        double scaleFactor = Math.min(
                maxIconSize.getHeight() / imHeight,
                maxIconSize.getWidth() / imWidth);

        if (scaleFactor >= 1) {
            return fullImage;
        }

        //Indexed images are converted to sRGB before scaling.
        if (ImageUtils.getColorModel(fullImage) instanceof IndexColorModel) {
            BufferedImage newImage = (new ColorConvertOp(ColorSpace.getInstance(ColorSpace.CS_sRGB), null)).
                    filter(fullImage, null);
            fullImage = newImage;
        }

        // Sizes truncate. A 1000x5 image into 100x100 gets height 0, and the BufferedImage
        // constructor then throws IllegalArgumentException.
        int imWidthNew = (int) (imWidth * scaleFactor);
        int imHeightNew = (int) (imHeight * scaleFactor);
        Image scaled = fullImage.getScaledInstance(imWidthNew, imHeightNew,
                Image.SCALE_SMOOTH);
        // getScaledInstance delivers pixels asynchronously; waiting first makes drawImage paint
        // the whole scaled image.
        ImageUtils.waitForImage(scaled);

        BufferedImage thumbnail =
                new BufferedImage(imWidthNew, imHeightNew, BufferedImage.TYPE_INT_ARGB);

        Graphics2D g2d = thumbnail.createGraphics();
        g2d.drawImage(scaled, 0, 0, null);
        ImageUtils.waitForImage(thumbnail);

        return thumbnail;
    }

    private static final boolean findJAI() {
        try {
            Class.forName("javax.media.jai.JAI");
            m_haveJAICore = true;
        } catch (ClassNotFoundException e) {
            m_haveJAICore = false;
        }

        try {

            Class.forName("com.sun.media.jai.codec.ImageCodec");
            m_haveJAICodecs = true;
        } catch (ClassNotFoundException e) {
            m_haveJAICodecs = false;
        }

        //Set up cache, default tile size to load JAI images lazily
        if (m_haveJAICore && m_JAITileCache == null) {
            JAI.setDefaultTileSize(new Dimension(512, 512));
            m_JAITileCache = JAI.getDefaultInstance().getTileCache();
        }

        if (m_haveJAICodecs && m_haveJAICore) {
            return true;
        }

        return false;
    }

    /**
     * Tell whether JAI classes are loadable
     *
     * @return Whether JAI is available on the classpath
     */

    public static final boolean haveJAI() {
        return m_haveJAI;
    }

    public static boolean haveJAICore() {
        return m_haveJAICore;
    }

    public static boolean haveJAICodecs() {
        return m_haveJAICodecs;
    }

    /**
     * loadThumbnail is called with writing enabled, so thumbnails also land on disk. A failed file
     * maps to null, and its exception is added to caughtExceptions when that list is given. Tasks
     * run concurrently, hence the locks on both collections.
     */
    public static HashMap<File,BufferedImage> loadImageThumbnailsInThreads(Iterable<File> files,
                                           final Dimension thumbnailSize, final ArrayList<Exception> caughtExceptions) {
        final HashMap<File,BufferedImage> result = new HashMap<File,BufferedImage>();

        ExecutorService threadRunner = ThreadUtils.getCommonThreadExecutor();

        for (final File file: files) {
            if (result.containsKey(file)) continue; //Why load twice?

            Runnable loader = new Runnable() {
                public void run() {
                    BufferedImage bimg = null;

                    try {
                        bimg = ImageUtils.loadThumbnail(file.getAbsolutePath(), thumbnailSize, true);
                    } catch (Exception e) {
                        if (caughtExceptions != null) {
                            synchronized (caughtExceptions) {
                                caughtExceptions.add(e);
                            }
                        }
                    }
                    
                    synchronized (result) {
                        result.put(file, bimg);
                    }
                }
            };

            threadRunner.execute(loader);
        }

        threadRunner.shutdown();
        try {
            // This waits up to 10000 seconds. An interrupt ends the wait silently, and the map
            // then holds only the files finished so far.
            threadRunner.awaitTermination(10000, TimeUnit.SECONDS);
        } catch (InterruptedException e) {}

        return result;
    }

    public static HashMap<File,BufferedImage> loadBufferedImagesInThreads(Iterable<File> files,
                                           final ArrayList<Exception> caughtExceptions) {
        final HashMap<File,BufferedImage> result = new HashMap<File,BufferedImage>();

        ExecutorService threadRunner = ThreadUtils.getCommonThreadExecutor();

        for (final File file: files) {
            if (result.containsKey(file)) continue; //Why load twice?

            Runnable loader = new Runnable() {
                public void run() {
                    BufferedImage bimg = null;
                    try{
                        // ImageIO.read returns null without an exception for formats it cannot
                        // read. That null is stored with no exception recorded, and unlike
                        // loadBufferedImage there is no JAI fallback.
                        bimg = ImageIO.read(file);
                    } catch (IOException e){
                        if (caughtExceptions != null) {
                            synchronized (caughtExceptions){
                                caughtExceptions.add(e);
                            }
                        }
                    }
                    synchronized(result){
                        result.put(file,bimg);
                    }

                }
            };

            threadRunner.execute(loader);
        }

        threadRunner.shutdown();
        try {
            threadRunner.awaitTermination(10000, TimeUnit.SECONDS);
        } catch (InterruptedException e) {}

        return result;
    }

    public static ThumbnailMapper getThumbnailMapper() {
        return m_defaultThumbnailMapper;
    }

    public static void setThumbnailMapper(ThumbnailMapper mapper) {
        // null restores the in-directory mapper, so getThumbnailMapper never returns null.
        if (mapper == null) {
            m_defaultThumbnailMapper = thumbnailMapper_InDirectory;
        } else {
            m_defaultThumbnailMapper = mapper;
        }
    }

    /**
     * Loads a thumbnail of the image located at a given path,
     * either by finding a cached version that is newer than the image
     * or by creating one. A newly created thumbnail is written
     * to disk (errors ignored) if writeThumbnailOnDisk is true.
     *
     * @param fileName            A path/filename of the underlying image
     * @param maxIconSize         The maximum size of the returned thumbnail
     * @param writeThumbnailOnDisk Whether to write any thumbnail that needs to be
     *                            generated
     * @return The requested thumbnail (either loaded or generated)
     * @throws IOException If the underlying image cannot be read
     */

    public static BufferedImage loadThumbnail(String fileName, Dimension maxIconSize, boolean writeThumbnailOnDisk) throws IOException {
        return loadThumbnail(new File(fileName), maxIconSize, writeThumbnailOnDisk);
    }

    /**
     * Loads a thumbnail of the image located at a given path,
     * either by finding a cached version that is newer than the image
     * or by creating one. A newly created thumbnail is written
     * to disk (errors ignored) if writeThumbnailOnDisk is true.
     *
     * @param file                A File object pointing at the underlying image
     * @param maxIconSize         The maximum size of the returned thumbnail
     * @param writeThumbnailOnDisk Whether to write any thumbnail that needs to be
     *                            generated
     * @return The requested thumbnail (either loaded or generated)
     * @throws IOException If the underlying image cannot be read
     */

    public static BufferedImage loadThumbnail(File file, Dimension maxIconSize,
                                              boolean writeThumbnailOnDisk) throws IOException {

        // The cache file is named by the current mapper from file.getPath() and maxIconSize, so
        // another size or mapper means another cache file.
        BufferedImage thumbnail;

        //Here, first look for a thumbnail
        String thumbnailName = ImageUtils.getThumbnailMapper().mappedName(file.getPath(), maxIconSize);
        File thumbnailFile = new File(thumbnailName);

        // lastModified is 0 for a missing file, so an existing thumbnail is still returned after
        // the image itself is gone. A thumbnail with an equal timestamp counts as stale.
        if (thumbnailFile.exists() && thumbnailFile.lastModified() > file.lastModified()) {
            //The cached thumbnail is used only if it is newer than the image

            try {
                // An unreadable cached thumbnail is ignored; a new one is generated and, if
                // requested, written over it.
                thumbnail = ImageUtils.loadBufferedImage(thumbnailName);

                return thumbnail;

            } catch (IOException e) {
            }
        }

        BufferedImage bimg;
        //Otherwise
        try {
            bimg = ImageUtils.loadBufferedImage(file);
            int imWidth = bimg.getWidth();
            int imHeight = bimg.getHeight();

            //Compute scale suitable for both width and height limits
            double scaleFactor = Math.min(
                    maxIconSize.getHeight() / imHeight,
                    maxIconSize.getWidth() / imWidth);

            //Don't bother scaling up
            if (scaleFactor >= 1) {
                // An image that already fits is used at full size, without copying.
                thumbnail = bimg;
            } else {
                int thumbWidth = (int) Math.floor(imWidth * scaleFactor);
                int thumbHeight = (int) Math.floor(imHeight * scaleFactor);

                //Step through the large image per thumbnail pixel, in 1/1024 pixel units
                int jump1024 = (int) Math.floor(1024 / scaleFactor);

                //This jump determines the size of chunks we average
                int jump = (int) Math.floor(1 / scaleFactor);

                int[] newrgb = new int[thumbWidth * thumbHeight];

                int a, r, g, b;

                //The size of the buffer to average
                int jumpsq = jump * jump;
                int[] tile = new int[jumpsq];
                int val;

                for (int x = 0; x < thumbWidth; x++) {
                    for (int y = 0; y < thumbHeight; y++) {
                        r = 0;
                        g = 0;
                        b = 0;
                        a = 0;

                        // Each thumbnail pixel averages a jump x jump block whose corner moves in
                        // 1/1024-pixel steps, so the blocks spread over the whole image even when
                        // 1/scaleFactor is not whole. Example: 1000x750 into 120x120 gives
                        // scaleFactor 0.12, a 120x90 thumbnail, jump1024 8533 and jump 8. Column
                        // 119 then starts at 119*8533/1024 = 991, where a plain stride of 8 would
                        // end at column 959. getRGB returns default ARGB for any image type.
                        bimg.getRGB(x * jump1024 / 1024, y * jump1024 / 1024, jump, jump, tile, 0, jump);

                        for (int val2 : tile) {
                            val = val2;
                            b += 0xFF & val;
                            val = val >> 8;
                            g += 0xFF & val;
                            val = val >> 8;
                            r += 0xFF & val;
                            val = val >> 8;
                            a += 0xFF & val;
                        }

                        // Integer division truncates each channel average; 64 samples summing to
                        // 8190 give 127.
                        a = a / jumpsq;
                        r = r / jumpsq;
                        g = g / jumpsq;
                        b = b / jumpsq;

                        val = a << 24 | r << 16 | g << 8 | b;

                        newrgb[x + y * thumbWidth] = val;
                    }
                }

                //The pixels are already scaled, so they are copied directly
                //into the thumbnail.

                thumbnail = new BufferedImage(thumbWidth, thumbHeight, BufferedImage.TYPE_INT_ARGB);

                thumbnail.setRGB(0, 0, thumbWidth, thumbHeight, newrgb, 0, thumbWidth);
            }
        } catch (IOException e) {
            // Reached when loadBufferedImage threw an IOException.
            if (ImageUtils.haveJAI()) {
                //ImageIO would have exhausted the stream
                InputStream is = new FileInputStream(file);
                //wrap it with a SeekableStream object
                SeekableStream s = SeekableStream.wrapInputStream(is, true);

                //create an image from that stream
                RenderedOp fullImage = JAI.create("stream", s);
                ((OpImage) fullImage.getRendering()).setTileCache(m_JAITileCache);

                int imWidth = fullImage.getWidth();
                int imHeight = fullImage.getHeight();

                // Compute scale suitable for both width and height limits
                double scaleFactor = Math.min(
                        maxIconSize.getHeight() / imHeight,
                        maxIconSize.getWidth() / imWidth);

                if (scaleFactor >= 1) {
                    thumbnail = fullImage.getAsBufferedImage();
                } else {
                    //Scale the image

                    // load up a parameter block setup the scale parameters
                    ParameterBlock pb = new ParameterBlock();
                    pb.addSource(fullImage);
                    // Setup scale parameters
                    pb.add(scaleFactor).add(scaleFactor);

                    // SubsampleAverage accepts scale factors in (0, 1]; this branch runs only with
                    // scaleFactor below 1.
                    PlanarImage scaled = JAI.create("SubsampleAverage", pb);
                    thumbnail = scaled.getAsBufferedImage();
                }

                // The JAI stream op reads tiles on demand, so the streams are closed only after
                // getAsBufferedImage has pulled every pixel.
                s.close();
                is.close();
            } else {
                //Fall back on the AWT toolkit

                Image image = Toolkit.getDefaultToolkit().createImage(file.getAbsolutePath());

                //Scale the image to the maximum height, keeping the aspect ratio
                image = image.getScaledInstance(-1, maxIconSize.height, Image.SCALE_AREA_AVERAGING);

                // The AWT path limits only the height. Width -1 keeps the aspect ratio, so a wide
                // image can exceed maxIconSize.width, and smaller images are scaled up.
                // extractBufferedImage waits until the scaled image has loaded.
                thumbnail = ImageUtils.extractBufferedImage(image);
            }
        }

        // The result is written as PNG at the mapped name whichever branch produced it, including
        // an unscaled full image that already fits. Write errors are ignored.
        if (writeThumbnailOnDisk) {
            try {
                ImageIO.write(thumbnail, "png", new File(thumbnailName));
            } catch (Exception dontCare) {
            }
        }

        return thumbnail;
    }

    /**
     * Returns a subsampled image from a region of an image loaded from file.
     *
     * @param file          File to be read
     * @param region        Defines the region from which the pixels are taken.
     *                      May be null.
     * @param subSampleFactor Amount to subsample
     * @param coerceToGray  Coerce the result to gray
     * @return BufferedImage The new image
     */

    public static BufferedImage loadBufferedImage(File file, Rectangle region, int subSampleFactor,
                                                  boolean coerceToGray) throws IOException {
        BufferedImage bimg = loadBufferedImage(file);
        return extractBufferedImage(bimg, region, subSampleFactor, coerceToGray);
    }

    /**
     * Loads an image file and grabs its pixels.
     *
     * @param file Identifies an image file
     * @return Color pixels values in an int matrix (RGB)
     * @throws IOException Does not find file
     */

    public static MatrixInt2D grabPixels(File file) throws IOException {
        //When reading the image we try conversion into a SinglePixelPackedSampleModel
        BufferedImage bimg = loadBufferedImage(file, true);
        return grabPixels(bimg);
    }

    public static MatrixInt2D grabPixels(File file, Rectangle region,
                                         int subSampleFactor, boolean coerceToGray)
            throws IOException {
        BufferedImage bimg = loadBufferedImage(file, region, subSampleFactor,
                coerceToGray);
        MatrixInt2D result = grabPixels(bimg);
        if (coerceToGray) {
            // The gray value is replicated in each channel; keep only
            // the lowest 8 bits.
            keepLast8BitsOnly(result);
        }
        return result;
    }

    public static MatrixInt2D grabPixels(Image img) {

        BufferedImage bimg = extractBufferedImage(img);
        int width = bimg.getWidth();
        int height = bimg.getHeight();
        int[] data;

        switch (bimg.getType()) {
            case BufferedImage.TYPE_INT_ARGB:
            case BufferedImage.TYPE_INT_RGB:
            case BufferedImage.TYPE_INT_ARGB_PRE:
                //getDataElements copies the image's own pixels, packed starting at
                //index 0, also for a subimage that shares its parent's buffer.
                data = (int[]) bimg.getRaster().getDataElements(0, 0, width, height, null);

                break;
            case BufferedImage.TYPE_BYTE_BINARY:
            case BufferedImage.TYPE_BYTE_GRAY:
                MatrixByte2D binaryData = grabGrayPixelsAsBytes(img);

                data = new int[width * height];
                byte[] grayData = binaryData.getData();
                int val;
                for (int i = grayData.length; --i >= 0;) {
                    val = grayData[i] & 0xFF; //unsigned
                    // The gray value fills the three low bytes and the alpha byte stays 0.
                    data[i] = val | (val << 8) | (val << 16);
                }

                break;
            default:
                data = new int[width * height];
                BufferedImage argb = bimg;
                PixelGrabber pg = new PixelGrabber(argb, 0, 0, -1, -1, true);

                try {
                    // If grabbing fails, data stays the zero-filled array.
                    if (pg.grabPixels()) {
                        data = (int[]) pg.getPixels();
                    }
                } catch (InterruptedException e) {
                    // unlikely...
                    throw new RuntimeException(e);
                }
        }
        return new MatrixInt2D(width, height, data);
    }

    public static MatrixInt2D grabPixels(Image img, Rectangle region,
                                         int subSampleFactor,
                                         boolean coerceToGray) {
        BufferedImage bimg = extractBufferedImage(img, region,
                subSampleFactor,
                coerceToGray);
        MatrixInt2D result = grabPixels(bimg);
        if (coerceToGray) {
            // The gray value is replicated in each channel; keep only
            // the lowest 8 bits.
            keepLast8BitsOnly(result);
        }
        return result;
    }

    /**
     * Get the binary pixels of an image file
     *
     * @param imageFileName image file to be loaded
     * @param oneIsBlack if true, then black pixels are 1, else white pixels are 1
     * @return the binary pixels as bytes
     * @see #grabGrayPixelsAsBytes
     */

    public static MatrixByte2D grabBinaryPixelsAsBytes(String imageFileName, boolean oneIsBlack)
            throws IOException {

        BufferedImage bimg = loadBufferedImage(imageFileName);
        return grabBinaryPixelsAsBytes(bimg, oneIsBlack);
    }

    public static MatrixByte2D grabBinaryPixelsAsBytes(Image img, boolean oneIsBlack) {
        MatrixByte2D result = grabGrayPixelsAsBytes(img);
        byte[] data = result.getData();

        // This rewrites the array from grabGrayPixelsAsBytes in place. Only an exact 0 counts as
        // black. With oneIsBlack, 0 becomes 1 and any other value 0. Without it, 0 stays 0 and any
        // other value becomes 1.
        for (int i = data.length; --i >= 0;) {
            //Correct invertedness of data
            data[i] = (data[i] == 0) ^ oneIsBlack ? (byte) 0x00 : (byte) 0x01;
        }

        return result;
    }


    public static MatrixInt2D grabGrayPixelsAsInts(File f)
            throws IOException {
        BufferedImage bimg = loadBufferedImage(f, true);
        return grabGrayPixelsAsInts(bimg);
    }

    public static MatrixInt2D grabGrayPixelsAsInts(Image img) {
        BufferedImage bimg = extractBufferedImage(img);

        //Convert to int representation

        switch (bimg.getType()) {
            //This case accepts both binary and gray images.
            case (BufferedImage.TYPE_BYTE_BINARY):
            case (BufferedImage.TYPE_BYTE_GRAY):
                MatrixByte2D gray = ImageUtils.grabGrayPixelsAsBytes(bimg);
                MatrixInt2D grayInts = new MatrixInt2D(gray.getWidth(), gray.getHeight(), ArrayUtils.unsignedByteToInts(gray.getData()));
                return grayInts;
            default:
                MatrixInt2D pixels = ImageUtils.grabPixels(bimg);
                // grabPixels returns a fresh array here, never the image's own buffer, so the
                // in-place luminance leaves bimg untouched.
                ImageUtils.computeLuminanceFromRGBInPlace(pixels);
                return pixels;
        }
    }

    public static MatrixByte2D grabGrayPixelsAsBytes(Image img) {
        BufferedImage bimg = extractBufferedImage(img);
        MatrixByte2D imageData;
        byte[] grayData;

        switch (bimg.getType()) {
            case (BufferedImage.TYPE_BYTE_GRAY):
            {
                // A copy of the image's own pixels: a subimage's raster shares its parent's
                // buffer, whose array starts at the parent's first pixel.
                byte[] data = (byte[]) bimg.getRaster().getDataElements(0, 0, bimg.getWidth(), bimg.getHeight(), null);

                imageData = new MatrixByte2D(bimg.getWidth(), bimg.getHeight(), data);
                break;
            }
            case (BufferedImage.TYPE_BYTE_BINARY):
                StopWatch sw = new StopWatch();

                sw.start();
                // Grab color map
                IndexColorModel icm = (IndexColorModel) bimg.getColorModel();
                byte[] colorMap = new byte[icm.getMapSize()];

                // Green components serve as gray levels; in a black-and-white palette all three
                // components are equal.
                icm.getGreens(colorMap);

                byte[] indexArray = null;

                //Grab pixels (color map indices)

                PixelGrabber pg = new PixelGrabber(bimg, 0, 0, -1, -1, false);

                try {
                    if (pg.grabPixels()) {
                        indexArray = (byte[]) pg.getPixels();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Map the indices to gray values
                grayData = new byte[ indexArray.length ];
                int i = indexArray.length;

                while (--i >= 0) {
                    grayData[i] = colorMap[indexArray[i]];
                }

                imageData = new MatrixByte2D(bimg.getWidth(), bimg.getHeight(), grayData);

                break;

            default:
                MatrixInt2D rgbArray = ImageUtils.grabPixels(bimg);
                computeLuminanceFromRGBInPlace(rgbArray);

                int[] rgbData = rgbArray.getData();
                grayData = new byte[ rgbData.length ];
                // i is the variable declared in the TYPE_BYTE_BINARY case. Switch cases share one
                // scope, so it is assigned again here.
                i = grayData.length;

                while (--i >= 0) {
                    // Luminance values run 0..255. The cast stores 128..255 as negative bytes,
                    // which are meant to be read as unsigned.
                    grayData[i] = (byte) rgbData[i];
                }

                imageData = new MatrixByte2D(bimg.getWidth(), bimg.getHeight(), grayData);

                break;
        }

        return imageData;
    }

    public static BufferedImage getBinaryBufferedImage(MatrixByte2D matrix, boolean oneIsBlack) {

        // The default TYPE_BYTE_BINARY palette maps 0 to black and 1 to white. With oneIsBlack the
        // values are inverted into a new array, leaving matrix unchanged, and any nonzero value
        // becomes 0.
        BufferedImage bimg =
                new BufferedImage(matrix.getWidth(),
                        matrix.getHeight(),
                        BufferedImage.TYPE_BYTE_BINARY);

        byte[] data = matrix.getData();

        if (oneIsBlack) {
            byte[] inverted = new byte[data.length];

            int i = data.length;
            while (--i >= 0) {
                inverted[i] = (data[i] == 0) ? (byte) 0x01 : (byte) 0;
            }

            data = inverted;
        }

        WritableRaster raster = bimg.getRaster();

        //Load the raw data, one element per pixel, through the raster
        raster.setDataElements(0, 0, matrix.getWidth(), matrix.getHeight(), data);

        return bimg;
    }

    public static BufferedImage getGrayBufferedImage(MatrixByte2D matrix) {
        BufferedImage bimg =
                new BufferedImage(matrix.getWidth(),
                        matrix.getHeight(),
                        BufferedImage.TYPE_BYTE_GRAY);
        WritableRaster raster = bimg.getRaster();
        raster.setDataElements(0, 0, matrix.getWidth(), matrix.getHeight(), matrix.getData());
        return bimg;
    }

    private static void keepLast8BitsOnly(MatrixInt2D m) {
        int[] data = m.getData();
        for (int i = data.length - 1; i >= 0; i--) {
            // With the gray value repeated in the low three bytes, the lowest byte is the gray:
            // 0x7F7F7F becomes 0x7F.
            data[i] = data[i] & 0x00ff;
        }
    }

    public static void computeLuminanceFromRGBInPlace(MatrixInt2D rgb) {
        int[] rgbPixels = rgb.getData();
        computeLuminanceFromRGBInPlace(rgbPixels);
    }

    public static void computeLuminanceFromRGBInPlace(int[] rgbPixels) {
        int b, g, r, color;

        // The weights sum to 1024, so three bytes of 255 give (1024*255)>>10 = 255. The pixel
        // becomes a 0..255 value and its alpha is discarded.
        for (int i = rgbPixels.length - 1; i >= 0; i--) {
            color = rgbPixels[i];
            b = color & 0x000000FF;
            color = color >> 8;
            g = color & 0x000000FF;
            color = color >> 8;
            r = color & 0x000000FF;

            //1024 = 2^8 * 2^2
            rgbPixels[i] = (306 * r + 601 * g + 117 * b) >> 10 & 0xFF;
        }
    }

    public static int[] computeLuminanceFromRGBPixels(int[] rgbPixels) {
        int[] result = new int[rgbPixels.length];

        // The conversion runs on a copy, leaving rgbPixels unchanged.
        System.arraycopy(rgbPixels, 0, result, 0, rgbPixels.length);
        computeLuminanceFromRGBInPlace(result);

        return result;
    }

    public static void convertToGrayInPlace(BufferedImage bimg) {
        //When the color space is already type gray we shouldn't reapply the conversion

        if (bimg.getColorModel().getColorSpace().getType() != ColorSpace.TYPE_GRAY) {
            // The op writes back into bimg, which keeps its color model and bands, so an RGB image
            // stays RGB with gray-equivalent values.
            ColorSpace cs = ColorSpace.getInstance(ColorSpace.CS_GRAY);
            ColorConvertOp op = new ColorConvertOp(cs, null);
            op.filter(bimg, bimg);
        }
    }

    public static BufferedImage computeGrayImage(Image img) {
        //Can't draw to the original image because it might need three color bands.
        //And because the image might be read-only.
        BufferedImage bimg = extractBufferedImage(img);

        //When the color space is already type gray we shouldn't reapply the conversion
        if (bimg.getColorModel().getColorSpace().getType() == ColorSpace.TYPE_GRAY) {
            // Gray input is returned as is, the same object when img is a BufferedImage. Other
            // input gets a new TYPE_BYTE_GRAY image.
            return bimg;
        }

        //Retrieve the gray values.
        MatrixByte2D gray = ImageUtils.grabGrayPixelsAsBytes(bimg);

        BufferedImage newbimg = ImageUtils.getGrayBufferedImage(gray);

        return newbimg;
    }

    public static BufferedImage scale(Image img, double scaleFactor) {
        return scale(img, scaleFactor, scaleFactor);
    }

    public static BufferedImage scale(Image img, double scaleX, double scaleY) {
        // StopWatch is reset and its timings are printed to stderr on every call.
        StopWatch.reset();

        // convert to BufferedImage
        BufferedImage original = ImageUtils.extractBufferedImage(img);

        StopWatch.printTimeToErr("extractBufferedImage: ");

        // Make scale transformation and apply to image.
        AffineTransform scaleTransform =
                AffineTransform.getScaleInstance(scaleX, scaleY);
        // With an IndexColorModel source and non-nearest-neighbor interpolation, AffineTransformOp
        // creates an ARGB destination, so palette images come back as direct color.
        AffineTransformOp op =
                new AffineTransformOp(scaleTransform,
                        AffineTransformOp.TYPE_BILINEAR);

        StopWatch.printTimeToErr("AffineTransformSetup: ");

        BufferedImage scaled = op.filter(original, null);
        StopWatch.printTimeToErr("scaling op: ");
        return scaled;
    }

    public static BufferedImage scale(Image img, Dimension size, boolean keepAspectRatio) {
        BufferedImage bimg = ImageUtils.extractBufferedImage(img);

        // Make scale transformation and apply to image.
        double scaleX = size.getWidth() / bimg.getWidth();
        double scaleY = size.getHeight() / bimg.getHeight();

        if (keepAspectRatio) {
            // The smaller factor is used on both axes: 400x200 into 100x100 gives 0.25 and 0.5, so
            // 0.25 and a 100x50 result.
            if (scaleX > scaleY) {
                scaleX = scaleY;
            }
            return scale(bimg, scaleX, scaleX);
        } else { // don't keep aspect ratio
            return scale(bimg, scaleX, scaleY);
        }
    }

    public static BufferedImage subSample(Image img, int subSampleFactor)
            throws IllegalArgumentException {
        // convert to BufferedImage
        BufferedImage original = ImageUtils.extractBufferedImage(img);

        // Verify that value is legal
        if (subSampleFactor < 1) {
            throw new IllegalArgumentException("subSampleFactor should be a " +
                    "positive integer. The value " +
                    subSampleFactor + " is illegal.");
        }

        if (subSampleFactor == 1) {
            // A factor of 1 returns the image without resampling.
            return original;
        }

        // Make scale transformation and apply to image.
        AffineTransform scaleTransform =
                AffineTransform.getScaleInstance(1 / (double) subSampleFactor,
                        1 / (double) subSampleFactor);
        // Nearest neighbor keeps the source color model, so binary and indexed images keep their
        // type.
        AffineTransformOp op =
                new AffineTransformOp(scaleTransform,
                        AffineTransformOp.TYPE_NEAREST_NEIGHBOR);
        BufferedImage scaled = op.filter(original, null);
        return scaled;
    }

    /** Set gray value
     * @param bimg BufferedImage modified in place. Must have TYPE_BYTE_GRAY or TYPE_INT_RGB.
     * @param grayVal pixel value set. 0 is black, -1 is white
     * @param x horizontal coordinate
     * @param y vertical coordinate
     */

    public static void setGray(BufferedImage bimg, byte grayVal, int x, int y) {

        // grayVal is signed, and both image types store only its low 8 bits, so -1 is stored as
        // 255, which is white. Bands 0..2 of TYPE_INT_RGB are red, green and blue.
        if (bimg.getType() == BufferedImage.TYPE_BYTE_GRAY) {
            (bimg.getRaster()).setSample(x, y, 0, grayVal);
        }
        else if (bimg.getType() == BufferedImage.TYPE_INT_RGB) {
            WritableRaster raster = bimg.getRaster();
            raster.setSample(x, y, 0, grayVal);
            raster.setSample(x, y, 1, grayVal);
            raster.setSample(x, y, 2, grayVal);
        }
        else {
            throw new IllegalArgumentException("Cannot set gray " +
                    "for types other than TYPE_BYTE_GRAY or TYPE_INT_RGB");
        }
    }

    /**
     * Draws the image into an image compatible with the default
     * configuration of the default screen device.
     *
     * @param img Image to be converted
     * @return A compatible (and presumably) onscreen image
     * @see #getNativeImage
     */

    public static BufferedImage getNativeOnscreenImage(Image img) {
        GraphicsEnvironment ge =
                GraphicsEnvironment.getLocalGraphicsEnvironment();
        // getDefaultScreenDevice throws HeadlessException in a headless environment.
        GraphicsDevice gdevice = ge.getDefaultScreenDevice();
        GraphicsConfiguration gc = gdevice.getDefaultConfiguration();

        return getNativeImage(img, gc);
    }

    /** Creates a BufferedImage backed by an INT_ARGB DataBuffer
     *
     * @param argbArray int array encoding data of a TYPE_INT_ARGB image
     * @param width image width
     * @param height image height
     * @return image whose data is backed by int array argbArray
     */

    public static BufferedImage getBufferedImageFromARGBArray(int[] argbArray, int width, int height) {
        // Create a ColorModel over the linear RGB color space with
        // 8 bit alpha, red, green and blue masks.

        DirectColorModel dcm =
                new DirectColorModel(ColorSpace.getInstance(ColorSpace.CS_LINEAR_RGB),
                        32, // Bits Per Pixel
                        0x00ff0000, // Red Mask
                        0x0000ff00, // Green Mask
                        0x000000ff, // Blue Mask
                        0xff000000,
                        false,
                        DataBuffer.TYPE_INT);

        // Create a SampleModel that has the bands that are in the correct
        //  order.
        SampleModel sm = dcm.createCompatibleSampleModel(width, height);

        // Create a DataBuffer as an integer array so that we can easily fill
        //  it with int values that encode rgb color information
        DataBuffer dbuf = new DataBufferInt(argbArray, width * height);

        // Create a Raster from the SampleModel and DataBuffer.
        WritableRaster raster =
                WritableRaster.createWritableRaster(sm, dbuf, new Point(0, 0));

        // Create a BufferedImage from the ColorModel and Raster.
        BufferedImage bimg = new BufferedImage(dcm, raster, false, null);

        // The image wraps argbArray without copying, so later writes to the array show in the
        // image. The array needs at least width*height entries. Colors are read as linear RGB with
        // alpha not premultiplied.
        return bimg;
    }

    /** Saves imageData in given file using given file format.
    */

    public static void saveARGBMatrixInd2DAsImage(MatrixInt2D data, String format, File file) throws IOException {
        saveARGBintArrayAsImage(data.getData(), data.getWidth(), data.getHeight(), format, file);
    }

    /** Saves imageData in given file using given file format.
    */

    public static void saveARGBintArrayAsImage(int[] argbArray, int width, int height, String format, File file) throws IOException {
        BufferedImage bimg = getBufferedImageFromARGBArray(argbArray, width, height);
        saveImage(bimg, format, file);
    }

    public static void saveImage(Image img, String format, File file) throws IOException {
        BufferedImage bimg = extractBufferedImage(img);
        ImageIO.write(bimg, format, file);
    }

    /**
     * Draws the image into an image created to be compatible with the
     * specified GraphicsConfiguration.
     *
     * @param img                Image to be converted
     * @param graphicsConfiguration GraphicsConfiguration of a Graphics Device
     * @return A compatible copy of the image
     * @see #getNativeOnscreenImage
     */

    public static BufferedImage getNativeImage(Image img,
                                               GraphicsConfiguration graphicsConfiguration) {
        // Force loading of the image
        ImageUtils.waitForImage(img);

        // waitForImage has finished loading, so width and height are known here.
        int width = img.getWidth(null);
        int height = img.getHeight(null);

        // Assumes defaults are OK for both of these
        BufferedImage nativeImg =
                graphicsConfiguration.createCompatibleImage(width, height);

        Graphics g = nativeImg.getGraphics();

        g.drawImage(img, 0, 0, null);
        g.dispose();

        return nativeImg;
    }

    /**
     * Converts image to packed RGB format (a color model packed into an integer).
     * <p/>
     * Interleaved data is slow to access, so repacking it into integers
     * speeds up later processing.
     *
     * @param rgbImage A BufferedImage (must have an RGB color space and
     *                 use a PixelInterleavedSampleModel)
     * @param forceLinearColorSpace Whether the result uses the linear RGB color space
     *                 instead of the source color space
     * @return the image converted to a color model that is packed into integers, with
     *         3 channels.
     */

    public static BufferedImage convertToSinglePixelPackedSampleModel(BufferedImage rgbImage,
                                                                      boolean forceLinearColorSpace) {
        WritableRaster sourceRaster = rgbImage.getRaster();
        SampleModel sourceSampleModel = sourceRaster.getSampleModel();
        ColorSpace sourceColorSpace = rgbImage.getColorModel().getColorSpace();

        // Each rejection below throws an unchecked exception. loadBufferedImage catches it and
        // keeps the image as loaded, so gray and already packed images pass through unchanged.
        if (!(sourceSampleModel instanceof PixelInterleavedSampleModel)) {
            throw new UnsupportedOperationException("The source sample model is not a PixelInterLeavedSampleModel");
        }

        // This conversion routine only handles RGB color spaces.
        if (sourceColorSpace.getType() != ColorSpace.TYPE_RGB) {
            throw new UnsupportedOperationException("Non RGB colorspace not yet supproted");
        }

        // Based on the datatype that matches our samplemodel
        DataBuffer sourceDataBuffer = sourceRaster.getDataBuffer();
        if (!(sourceDataBuffer instanceof DataBufferUShort) && !(sourceDataBuffer instanceof DataBufferByte)) {
            throw new UnsupportedOperationException(
                    "Unsupported DataBufferType " + sourceDataBuffer.getClass());
        }

        // Check to make sure there is enough free memory to make this transformation.
        Runtime rt = Runtime.getRuntime();
        long availableMemory = rt.maxMemory() - (rt.totalMemory() - rt.freeMemory());
        long numBytesNecessary = (long) (rgbImage.getHeight() * rgbImage.getWidth() * 4 * 1.5);

        // The estimate is 4 bytes per pixel times 1.5, and the check asks for 1.5 times that, i.e.
        // 9 bytes per pixel. A 4000x3000 image is estimated at 72,000,000 bytes and needs
        // 108,000,000 free. Available memory includes heap not yet allocated, because it is
        // maxMemory minus what is in use.
        if (availableMemory < numBytesNecessary * 1.5) {
            throw new RuntimeException(
                    "Insufficient memory for conversion (Estimated need, available) : ("
                            + numBytesNecessary + "," + availableMemory+ ")");
        }

        // Based on the properties of the samplemodel, we can create an equivalent pixel
        // stored as an integer in a Destination raster.
        PixelInterleavedSampleModel piSampleModel = (PixelInterleavedSampleModel) sourceSampleModel;
        // Red, green and blue sit in bits 16-23, 8-15 and 0-7. There is no alpha mask, so a source
        // alpha band is dropped.
        int bitMasks[] = {0xFF << 16, 0xFF << 8, 0xFF};

        SinglePixelPackedSampleModel destSampleModel =
                new SinglePixelPackedSampleModel(DataBuffer.TYPE_INT, rgbImage.getWidth(),
                        rgbImage.getHeight(), bitMasks);

        // Create the raster and data buffer that the new image will use.
        WritableRaster destRaster = Raster.createWritableRaster(destSampleModel, null);
        // A null location puts the raster at the origin with its own int buffer, filled row by row
        // with a stride equal to the width.
        DataBufferInt destDataBuffer = (DataBufferInt) destRaster.getDataBuffer();
        int destBuffer[] = destDataBuffer.getData();

        int bandOffsets[] = piSampleModel.getBandOffsets();

        // bandoffsets depend upon the translation in the source raster.  The following
        // correctly sets up the indices
        for (int i = 0; i < bandOffsets.length; i++) {
            // getBandOffsets returns a copy, so shifting it leaves the source sample model
            // untouched. The shift moves the offsets to a child raster's origin. A raster at (10,
            // 5) has translate (-10, -5), so with pixel stride 3 and scanline stride 300 each
            // offset grows by 30 + 1500 = 1530.
            bandOffsets[i] += -sourceRaster.getSampleModelTranslateX() * piSampleModel.getPixelStride() -
                    sourceRaster.getSampleModelTranslateY() * piSampleModel.getScanlineStride();
        }

        // The following conversion assumes a pixel interleaved sample model and
        // RGB color.
        if (sourceDataBuffer instanceof DataBufferUShort) {
            convertUShortDataBuffer(rgbImage, (DataBufferUShort) sourceDataBuffer,
                    piSampleModel, bandOffsets, destBuffer);
        } else if (sourceDataBuffer instanceof DataBufferByte) {
            convertByteDataBuffer(rgbImage, (DataBufferByte) sourceDataBuffer,
                    piSampleModel, bandOffsets, destBuffer);
        }

        //Create a packed color model with the chosen color space
        ColorSpace destColorSpace = forceLinearColorSpace ?
                new ICC_ColorSpace(ICC_Profile.getInstance(ColorSpace.CS_LINEAR_RGB)) :
                sourceColorSpace;

        ColorModel destColorModel =
                new DirectColorModel(destColorSpace, 24,
                        bitMasks[0], bitMasks[1],
                        bitMasks[2], 0, false,
                        DataBuffer.TYPE_INT);

        // Create the new image, without alpha premultiplication.
        rgbImage = new BufferedImage(destColorModel, destRaster, false, null);

        return rgbImage;
    }

    private static void convertUShortDataBuffer(BufferedImage image, DataBufferUShort sourceDataBuffer, PixelInterleavedSampleModel sourceSampleModel,
                                                int bandOffsets[], int destBuffer[]) {
        int base = 0;
        int i = 0;

        short sourceBuffer[] = sourceDataBuffer.getData();
        for (int y = 0; y < image.getHeight(); y++) {
            for (int j = base, x = 0; x < image.getWidth(); x++) {
                // Only the high byte of each 16-bit sample is kept: 0xABCD becomes 0xAB.
                int r = ((sourceBuffer[j + bandOffsets[0]] & 0xffff) >> 8),
                        g = ((sourceBuffer[j + bandOffsets[1]] & 0xffff) >> 8),
                        b = ((sourceBuffer[j + bandOffsets[2]] & 0xffff) >> 8);

                destBuffer[i++] = (r << 16) | (g << 8) | b;
                j += sourceSampleModel.getPixelStride();
            }

            base += sourceSampleModel.getScanlineStride();
        }
    }


    private static void convertByteDataBuffer(BufferedImage image, DataBufferByte sourceDataBuffer, PixelInterleavedSampleModel sourceSampleModel,
                                              int bandOffsets[], int destBuffer[]) {
        int base = 0;
        int i = 0;


        byte sourceBuffer[] = sourceDataBuffer.getData();
        int pixelStride = sourceSampleModel.getPixelStride();

        for (int y = 0; y < image.getHeight(); y++) {
            for (int j = base, x = 0; x < image.getWidth(); x++) {
                int r = sourceBuffer[j + bandOffsets[0]] & 0xFF,
                        g = sourceBuffer[j + bandOffsets[1]] & 0xFF,
                        b = sourceBuffer[j + bandOffsets[2]] & 0xFF;

                destBuffer[i++] = (r << 16) | (g << 8) | b;
                // Stepping by the pixel stride lets 4-sample pixels such as RGBA skip their extra
                // sample.
                j += pixelStride;
            }

            base += sourceSampleModel.getScanlineStride();
        }
    }


    /** Returns a simple BufferedImage cobbled together from an interpret color index MatrixByte2D containing indices into a colormap.
     * No check is made to determin if the matrix is really an index matrix, or if it is only a matrix whith values ranging to 256.
     * @param colorIndexData MatrixByte2D with color map indices
     * @param colorMap array with RGB entries that correlate with the index matrix values.
     * @return An indexed color image
     */

    public static BufferedImage createImage(MatrixByte2D colorIndexData, int[] colorMap) {
        //Map the data into an index color model
        IndexColorModel cm =
                new IndexColorModel(8, colorMap.length, colorMap, 0, true, 0, 0);

        // hasalpha true reads colorMap entries as ARGB. trans 0 makes pixel index 0 fully
        // transparent whatever its entry, and the last 0 is DataBuffer.TYPE_BYTE. colorMap may
        // hold at most 256 entries.
        WritableRaster wr =
                cm.createCompatibleWritableRaster(colorIndexData.getWidth(), colorIndexData.getHeight());

        //Populate the raster pixel by pixel.

        int y = colorIndexData.getHeight();
        while (--y >= 0) {
            int x = colorIndexData.getWidth();
            while (--x >= 0) {
                //Index matrix
                wr.setSample(x, y, 0, colorIndexData.get(x, y));
            }
        }

        BufferedImage bimg = new BufferedImage(cm, wr, false, null);
        return bimg;
    }

    /** Returns a simple indexed color image cobbled together from an interpret color index MatrixInt2D containing indices into a colormap.
     * No check is made to determin if the matrix is really an index matrix, or if it is only a matrix whith values ranging to 256.
     * @param colorIndexData MatrixInt2D with color map indices
     * @param colorMap array with RGB entries that correlate with the index matrix values.
     * @return An indexed color image
     */

    public static BufferedImage createImage(MatrixInt2D colorIndexData, int[] colorMap) {
        //Map the data into an index color model
        IndexColorModel cm =
                new IndexColorModel(8, colorMap.length, colorMap, 0, true, 0, 0);

        WritableRaster wr =
                cm.createCompatibleWritableRaster(colorIndexData.getWidth(), colorIndexData.getHeight());

        // setPixels copies the data in row-major order and needs at least width*height values.
        wr.setPixels(0, 0, colorIndexData.getWidth(), colorIndexData.getHeight(), colorIndexData.getData());

        BufferedImage bimg = new BufferedImage(cm, wr, false, null);
        return bimg;
    }

    /**
     * Return painted binary version of the image.
     *
     * @param orig Image to be rendered
     * @param scale Scaling to be applied (assume same for image and painting)
     * @return BufferedImage Bitmapped image with scaling applied to image and painting
     */

    public static BufferedImage paintToBinary(BufferedImage orig, double scale) {

        // Sizes truncate: a width of 101 at scale 0.5 gives 50, clipping the last source column.
        // Drawing into TYPE_BYTE_BINARY reduces every color to black or white.
        int newWidth = (int) (orig.getWidth() * scale);
        int newHeight = (int) (orig.getHeight() * scale);

        BufferedImage result =
                new BufferedImage(newWidth, newHeight, BufferedImage.TYPE_BYTE_BINARY);
        Graphics2D g2d = result.createGraphics();

        g2d.scale(scale, scale);
        g2d.drawImage(orig, null, 0, 0);
        return result;
    }

    /**
     * Return painted version of the image in argb format.
     *
     * @param orig Image to be rendered
     * @param scale Scaling to be applied (assume same for image and painting)
     * @return BufferedImage ARGB image with scaling applied to image and painting
     */

    public static BufferedImage paintToARGB(BufferedImage orig, double scale) {

        int newWidth = (int) (orig.getWidth() * scale);
        int newHeight = (int) (orig.getHeight() * scale);
        BufferedImage result =
                new BufferedImage(newWidth, newHeight, BufferedImage.TYPE_INT_ARGB);

        Graphics2D g2d = result.createGraphics();

        g2d.scale(scale, scale);
        g2d.drawImage(orig, null, 0, 0);

        return result;
    }

    /** If image is really binary, returns image.  If image is gray or RGB,
     * returns a binary painted version of the original.
     * SEE paintToBinary: Implementation
     * @param f File from which the image is loaded.
     * @return A binary buffered image.
     */

    public static BufferedImage loadBinaryImage(File f) throws IOException {
        BufferedImage bimg = ImageUtils.loadBufferedImage(f);
        // Only 1-bit images pass unchanged; any other image is redrawn at scale 1.0 into
        // TYPE_BYTE_BINARY.
        if (!ImageUtils.isBinary(bimg)) {
            //Make a binary image from something else
            System.err.println("Binarizing non-binary image.");
            bimg = ImageUtils.paintToBinary(bimg, 1.0);
        }
        return bimg;
    }

    /** Makes a copy of a file source at path dest, in the format given by dest's extension.
     * Creates directories as needed
     * @param source File to be copied
     * @param dest Target file
     * @param forceMakeDirs Create directory as needed to write file
     * @param overwrite Whether an existing dest may be replaced
     * @return true if the copy was made, false if it was not attempted or directories could not be created
     * @throws IOException Cannot do the copy
     */

    public static boolean copyImage(File source, File dest, boolean forceMakeDirs, boolean overwrite) throws IOException {
        // dest's extension serves as the ImageIO format name, so "copy.png" is written as PNG.
        return copyImage(source, dest, FileIO.getExtension(dest), forceMakeDirs, overwrite);
    }

    /** Makes a copy of source at dest in the given format
    */

    public static boolean copyImage(File source, File dest, String destFormat, boolean forceMakeDirs, boolean overwrite) throws IOException {

        //When the formats match, copy the file directly
        if (FileIO.getExtension(source).equalsIgnoreCase(destFormat)) {
            // Matching extensions copy the bytes without decoding, under FileIO.copyFile's own
            // overwrite and directory handling.
            return FileIO.copyFile(source, dest, forceMakeDirs, overwrite);
        }

        // This is checked before any directory is made, so a refused overwrite leaves the file
        // system unchanged.
        if (dest.exists() && !overwrite) {
            return false;
        }

        //Create the directory to hold the picture, if it isn't already yet there
        File parentDirectory = dest.getParentFile();
        if (parentDirectory != null && !parentDirectory.exists()) {
            if (!forceMakeDirs) {
                return false;
            }

            boolean directoryCreated = parentDirectory.mkdirs();
            if (!directoryCreated) {
                return false;
            }
        }

        // Repacking is skipped, and the image is re-encoded in the layout it was loaded in.
        BufferedImage bimg = ImageUtils.loadBufferedImage(source, false);

        ImageUtils.saveImage(bimg, destFormat, dest);

        return true;
    }

    /**
     * Maps an image file name and thumbnail size to the file name
     * of the cached thumbnail.
     */

    public interface ThumbnailMapper {
        /**
         * The returned path is used both to read and to write a PNG. loadThumbnail passes the
         * image's getPath() and the requested size.
         */
        public String mappedName(String filename, Dimension thumbnailSize);
    }

}
