/*
 * Static helpers for Swing desktop work: modal file and directory choosers, colour palettes,
 * conversion between the two FileFilter kinds, frame display, off-screen rendering of components,
 * rectangle-fitting transforms and forwarding of AWT events between components. The file-chooser
 * methods share one pattern: build a JFileChooser, optionally attach the message as a read-only
 * text accessory, set the selection mode and filter, and return null unless the approve button was
 * used. The preset palette is the only shared state. The static block turns the m_colorArray table
 * into m_colorMap when the class loads, and getPresetHighlightColorMap hands out that list.
 * computeTransform fits one rectangle inside another, and registerEventDispatcher installs a
 * Toolkit-wide listener that copies one component's events to others.
 */
package com.lanbetix.pda.swingUtils;

import com.lanbetix.numerics.ArrayUtils;
import com.lanbetix.pda.imageUtils.ImageUtils;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

public class SwingUtils {

	
	public enum SortMethod {
		Name,
		Label,
		Score,
		
	}
    
    /**
     * Shows dialog prompting user for a directory. Pressing ESC returns null.
     * @param message		Message to display.
     * @param initDir		Initial directory to show.
     * @param approveButtonText
     */
    public static File askForDirectory(String message, String initDir, String approveButtonText)
	{	
    	// The message is only printed to standard output; unlike the other choosers, this one
    	// attaches no accessory text to the dialog.
    	System.out.println(message);
    	
	    JFileChooser chooser = new JFileChooser(initDir);
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        int returnVal = chooser.showDialog(null, approveButtonText);

        if (returnVal == JFileChooser.APPROVE_OPTION) 
        {
            return chooser.getSelectedFile();
        }
        
        return null;
	}
    
    
    /**
     * Shows dialog prompting user for a "file". Pressing ESC returns null.
     * @param message		Message to display in the dialog box.
     * @param initDir		Initial directory to show.
     * @param approveButtonText
     */
    public static File askForFile(String message, String initDir, String approveButtonText)
	{	
        // A null filter makes the four-argument overload skip setFileFilter, so every file is
        // offered.
        return askForFile(message,initDir,approveButtonText,null);
	}

    /**
     * Shows dialog prompting user for a "file" or directory. Pressing ESC returns null.
     * @param message		Message to display in the dialog box.
     * @param initDir		Initial directory to show.
     * @param approveButtonText
     */
    public static File askForFileOrDirectory(String message, String initDir, String approveButtonText)
    {   
        return askForFileOrDirectory(message,initDir,approveButtonText,null);
    }

    /**
     * Shows dialog prompting user for a "file" or directory. Pressing ESC returns null.
     * @param message       Message to display in the dialog box.
     * @param initDir       Initial directory to show.
     * @param approveButtonText
     * @param filter        Extensions to filter on.  Null = no filter
     */
    public static File askForFileOrDirectory(String message, String initDir, String approveButtonText, FileNameExtensionFilter filter)
    {   
        JFileChooser chooser = new JFileChooser(initDir);
     
        // With a null message no accessory is added and the chooser keeps its default layout.
        if( message != null )
        {
            JTextArea jta = new JTextArea(message);
            jta.setPreferredSize(new Dimension(150,150));
            jta.setLineWrap(true);
            jta.setWrapStyleWord(true);
            jta.setEditable(false);
            jta.setOpaque(false);
            jta.setFont(new Font("SansSerif", Font.BOLD, 12));
            jta.setMargin(new Insets(10,10,10,10));
            jta.setAlignmentX(Component.CENTER_ALIGNMENT);
            chooser.setAccessory(jta);
        }
        
        // FILES_AND_DIRECTORIES lets the approve button return a folder, which is why the suffix
        // step below checks isDirectory.
        chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        if(filter != null)
        {
            chooser.setFileFilter(filter);
        }
            
        int returnVal = chooser.showDialog(null, approveButtonText);
        if (returnVal == JFileChooser.APPROVE_OPTION) 
        {
            String filename = chooser.getSelectedFile().getPath();
            
            // if not extant, add the suffix of the first extension in this list
            if( filter != null && filter.getExtensions().length > 0)
            {
            	// The comparison is case-insensitive and uses only the first extension. With
            	// extensions {csv, txt}, "data" becomes "data.csv", "DATA.CSV" is unchanged, and
            	// "a.txt" becomes "a.txt.csv".
            	if( ! chooser.getSelectedFile().isDirectory() && ! filename.toLowerCase(Locale.ENGLISH).endsWith("." + filter.getExtensions()[0].toLowerCase(Locale.ENGLISH)) )
            	{
                    filename += "." + filter.getExtensions()[0];
            	}
            }
                    
            // A new File is built from the possibly extended path, so the result need not exist on
            // disk.
            return new File(filename);
        }
        
        return null;
    }

    
    /**
     * Shows dialog prompting user for a "file" to write. Pressing ESC returns null.
     * @param message		Message to display in the dialog box.
     * @param initDir		Initial directory to show.
     * @param approveButtonText
     * @param filter		Extensions to filter on.  Null = no filter
     */
    public static File askForFileToWrite(String message, String initDir, String approveButtonText,FileNameExtensionFilter filter)
	{	
        JFileChooser chooser = new JFileChooser(initDir);
     
        if( message != null )
        {
        	JTextArea jta = new JTextArea(message);
        	jta.setPreferredSize(new Dimension(150,150));
	        jta.setLineWrap(true);
	        jta.setWrapStyleWord(true);
	        jta.setEditable(false);
	        jta.setOpaque(false);
	        jta.setFont(new Font("SansSerif", Font.BOLD, 12));
	        jta.setMargin(new Insets(10,10,10,10));
	        jta.setAlignmentX(Component.CENTER_ALIGNMENT);
	        chooser.setAccessory(jta);
        }
        
        // FILES_ONLY means the selection is never meant to be a directory, so, unlike
        // askForFileOrDirectory, no isDirectory check guards the suffix step below.
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        if(filter != null)
        {
        	chooser.setFileFilter(filter);
        }
        
        int returnVal = chooser.showDialog(null, approveButtonText);
        if (returnVal == JFileChooser.APPROVE_OPTION) 
        {
            String filename = chooser.getSelectedFile().getPath();
         // if not extant, add the suffix of the first extension in this list
            if( filter != null && filter.getExtensions().length > 0)
            {
                // With filter {png}, "plot" returns "plot.png" and "Plot.PNG" is left alone; only
                // the first extension is ever appended.
                if( ! filename.toLowerCase(Locale.ENGLISH).endsWith("." + filter.getExtensions()[0].toLowerCase(Locale.ENGLISH)) )
                {
                    filename += "." + filter.getExtensions()[0];
                }
            }
            return new File(filename);
        }
        
        return null;
	}
    
    /**
     * Shows dialog prompting user for a "file". Pressing ESC returns null.
     * @param message		Message to display in the dialog box.
     * @param initDir		Initial directory to show.
     * @param approveButtonText
     * @param filter		Filter to apply.  Null = no filter
     */
    public static File askForFile(String message, String initDir, String approveButtonText,FileFilter filter)
	{	
	    JFileChooser chooser = new JFileChooser(initDir);
	 
	    if( message != null )
	    {
	    	JTextArea jta = new JTextArea(message);
	    	jta.setPreferredSize(new Dimension(150,150));
	        jta.setLineWrap(true);
	        jta.setWrapStyleWord(true);
	        jta.setEditable(false);
	        jta.setOpaque(false);
	        jta.setFont(new Font("SansSerif", Font.BOLD, 12));
	        jta.setMargin(new Insets(10,10,10,10));
	        jta.setAlignmentX(Component.CENTER_ALIGNMENT);
	        chooser.setAccessory(jta);
	    }
	    
	    // Unlike the writing variants, the chosen file is returned exactly as selected, with no
	    // extension added, since any FileFilter may be supplied here, not only an extension
	    // filter.
	    chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
	    if(filter != null)
	    {
            chooser.setFileFilter(filter);
	    }
	        
        int returnVal = chooser.showDialog(null, approveButtonText);
        if (returnVal == JFileChooser.APPROVE_OPTION) 
        {
            return chooser.getSelectedFile();
        }
	    
	    return null;
	}
    
    /**
     * Holds null only until the static block below runs. After that it holds the list built from
     * m_colorArray, and each createColorMap call replaces it with a new list.
     */
    static ArrayList<Color> m_colorMap = null;

    /**
     * Maps each row of m_colorArray, read as red, green and blue, to a Color in the same order.
     * The result is assigned to the field only after it is complete.
     */
    public static void createColorMap()
    {
        ArrayList<Color> colorMap = new ArrayList<Color>();

        for (int i = 0; i < m_colorArray.length; i++) {
        	int r = m_colorArray[i][0];
        	int g = m_colorArray[i][1];
        	int b = m_colorArray[i][2];

			Color newColor = new Color(r,g,b);
            colorMap.add(newColor);
		}
        
        m_colorMap = colorMap;
    }

    /**
     * Returns the shared list itself, not a copy, so changes made by one caller are seen by every
     * later caller.
     */
    public static ArrayList<Color> getPresetHighlightColorMap() {
		return m_colorMap;
	}
    
    /**
     * The i-th colour combines the i-th entries of three independent arrays from
     * ArrayUtils.shuffle(256), so size must not exceed the length of those arrays.
     */
    public static ArrayList<Color> GenerateRandomColorMap(int size)
    {
        ArrayList<Color> colorMap = new ArrayList<Color>();
        
        int[] r = ArrayUtils.shuffle(256);
        int[] g = ArrayUtils.shuffle(256);
        int[] b = ArrayUtils.shuffle(256);
        for (int i = 0; i < size; i++) 
        {
            colorMap.add(new Color(r[i],g[i],b[i]));
            // Prints each colour as "{r, g, b},", the same row format used in m_colorArray.
            System.out.println("{"+r[i]+", "+g[i]+", "+b[i]+"},");
        }
        return colorMap;
    }

    /**
     * Gives each category a random colour that no earlier category already has. A repeated
     * category name keeps the colour from its last occurrence, and the map then has fewer entries
     * than the list.
     */
    public static HashMap<String,Color> generateRandomLabelColorMap(ArrayList<String> categories)
    {
    	HashMap<String,Color> colorMap = new HashMap<String,Color>();
        
        for (int i = 0; i < categories.size(); i++) 
        {
        		// Math.random() is below 1, so each channel lies in 0..254 and 255 is never
        		// produced.
        		int r = (int)(Math.random()*255);
        		int g = (int)(Math.random()*255);
        		int b = (int)(Math.random()*255);

    	  		Color newColor = new Color(r,g,b);

				// no duplicates!
				if(colorMap.containsValue(newColor) == false) {
					colorMap.put(categories.get(i),newColor);
				}
				else {
					// Stepping i back makes the loop draw a new colour for the same category after
					// a collision, so colours within one map are distinct.
					i--;
				}		
        }
        return colorMap;
    }


    /**
     * Each row is read by createColorMap as red, green and blue in that order, and row order
     * becomes palette order.
     */
    static int[][] m_colorArray = {
		{197,91,135},
		{29,158,225},
		{167,170,35},
		{89,62,18},
		{185,251,186},
		{215,238,67},
		{129,163,205},
		{68,127,40},
		{1,33,71},
		{2,93,66},
		{153,95,48},
		{22,171,28},
		{28,135,210},
		{55,79,86},
		{159,126,133},
		{132,17,97},
		{98,96,55},
		{62,65,149},
		{32,124,106},
		{51,243,209},
		{42,113,1},
		{104,202,224},
		{85,249,128},
		{164,226,171},
		{23,8,202},
		{147,167,79},
		{247,207,109},
		{31,106,98},
		{57,24,64},
		{106,156,137},
		{233,122,188},
		{188,117,148},
		{3,174,29},
		{219,182,242},
		{172,145,190},
		{155,111,246},
		{128,12,206},
		{119,89,140},
		{76,189,230},
		{157,239,192},
		{248,52,15},
		{34,245,157},
		{64,137,96},
		{38,193,70},
		{40,60,238},
		{240,240,185},
		{242,39,25},
		{112,14,235},
		{160,94,253},
		{94,114,251},
		{134,153,61},
		{139,25,218},
		{231,31,84},
		{171,76,8},
		{235,34,117},
		{200,66,154},
		{75,162,232},
		{225,86,142},
		{130,0,13},
		{213,200,194},
		{250,51,156},
		{17,230,212},
		{11,120,82},
		{191,246,182},
		{49,220,166},
		{120,248,52},
		{244,22,9},
		{151,224,76},
		{60,234,80},
		{74,10,121},
		{199,217,174},
		{174,131,59},
		{65,5,99},
		{90,78,51},
		{14,204,54},
		{80,250,34},
		{136,177,14},
		{48,105,43},
		{166,70,123},
		{146,201,107},
		{88,73,178},
		{5,212,248},
		{78,32,41},
		{67,197,47},
		{243,214,223},
		{156,119,181},
		{114,140,130},
		{66,110,46},
		{87,7,89},
		{154,102,42},
		{184,85,10},
		{238,82,83},
		{163,59,183},
		{133,133,172},
		{99,190,63},
		{21,168,146},
		{0,213,214},
		{84,116,170},
		{124,159,240},
		{216,235,88},
		{110,157,199},
		{135,180,184},
		{117,44,112},
		{126,253,77},
		{7,165,33},
		{201,40,245},
		{177,209,138},
		{222,185,145},
		{24,236,193},
		{187,97,231},
		{204,57,217},
		{181,210,102},
		{81,2,131},
		{86,55,68},
		{77,144,239},
		{192,4,56},
		{251,134,220},
		{127,23,216},
		{221,146,50},
		{137,30,73},
		{150,194,151},
		{37,242,7},
		{45,172,226},
		{203,36,141},
		{10,16,208},
		{111,169,250},
		{180,67,122},
		{13,45,136},
		{15,53,233},
		{6,160,219},
		{183,154,113},
		{189,178,22},
		{218,37,254},
		{190,151,104},
		{9,101,179},
		{168,100,211},
		{83,21,26},
		{56,27,143},
		{246,54,155},
		{109,68,78},
		{125,75,37},
		{91,181,159},
		{118,80,100},
		{25,148,110},
		{121,229,118},
		{152,206,213},
		{141,26,168},
		{140,63,81},
		{210,175,115},
		{30,218,114},
		{54,161,45},
		{161,99,243},
		{241,130,87},
		{195,118,75},
		{211,47,19},
		{178,50,21},
		{149,18,58},
		{105,81,177},
		{39,225,237},
		{131,123,124},
		{95,198,111},
		{223,244,221},
		{202,188,152},
		{107,64,6},
		{148,49,44},
		{71,227,204},
		{122,232,129},
		{194,152,92},
		{226,191,62},
		{173,164,57},
		{70,150,17},
		{69,241,105},
		{35,58,103},
		{217,149,195},
		{254,199,4},
		{101,38,91},
		{239,184,203},
		{12,215,198},
		{16,176,163},
		{43,11,150},
		{44,166,30},
		{236,121,11},
		{33,254,108},
		{224,128,90},
		{19,115,165},
		{158,208,85},
		{92,138,39},
		{144,20,23},
		{193,142,201},
		{232,195,119},
		{26,43,134},
		{142,186,72},
		{113,46,169},
		{143,237,2},
		{170,173,196},
		{82,92,241},
		{162,15,158},
		{8,48,161},
		{46,61,127},
		{207,247,173},
		{116,69,120},
		{212,109,207},
		{253,252,249},
		{182,13,60},
		{96,3,94},
		{20,228,69},
		{245,9,153},
		{169,19,247},
		{176,125,16},
		{165,77,187},
		{53,196,167},
		{50,139,74},
		{138,42,95},
		{249,83,5},
		{214,129,132},
		{186,143,164},
		{58,192,139},
		{179,223,215},
		{237,88,162},
		{252,222,228},
		{102,28,189},
		{234,233,197},
		{108,84,236},
		{208,56,176},
		{196,98,229},
		{4,211,38},
		{206,103,0},
		{103,219,191},
		{115,136,3},
		{175,205,93},
		{73,108,222},
		{79,141,20},
		{123,1,31},
		{228,187,125},
		{198,104,36},
		{230,71,126},
		{220,203,200},
		{27,231,27},
		{41,179,160},
		{36,107,227},
		{72,41,175},
		{59,72,147},
		{209,35,24},
		{52,132,49},
		{100,29,101},
		{205,74,12},
		{229,90,252},
		{145,87,116},
		{63,221,244},
		{227,216,180},
		{18,155,65},
		{93,183,144},
		{97,147,32},
		{47,112,53},
		{61,6,234}};

    // build the preset color map once the color array is initialized
    static {
        // Static initialisers run in textual order, so this block must stay below the m_colorArray
        // declaration. Placed earlier, it would see a null table and fail when the class loads.
        createColorMap();
    }

    
    /**
     * This method converts a version of the FileFilter class that takes in a javax.swing.filechooser.FileFilter,
     * (used by SwingUtils.askForFile()) into a java.io.FileFilter, used by java.io.File.listFiles().
     *  @param filter   The FileNameExtensionFilter to be converted.
     * @return          The converted FileFilter;
     */
    public static java.io.FileFilter swingFileFilterToIOFileFilter(final FileNameExtensionFilter filter)
    {
        // The filter is matched by extension alone. Directories are judged by name like files, so
        // File.listFiles with this filter returns a subdirectory only if its name ends in a listed
        // extension.
        return new java.io.FileFilter()
        {
            @Override
            public boolean accept(File f)
            {
                String fileName = f.getName();
                int i = fileName.lastIndexOf('.');
                // i > 0 rejects names starting with their only dot, such as ".cfg", and the upper
                // bound rejects a trailing dot. For "scan.TIF" the tested extension is "tif".
                if (i > 0 && i < fileName.length() - 1) 
                {
                    String desiredExtension = fileName.substring(i + 1).toLowerCase(Locale.ENGLISH);
                    // Both sides are lower-cased with Locale.ENGLISH, so the match ignores case
                    // and does not depend on the default locale.
                    for (String extension : filter.getExtensions()) 
                    {
                        if (desiredExtension.equals(extension.toLowerCase(Locale.ENGLISH)))
                        {
                              return true;
                        }
                    }
                }            
                return false;            
            }
        };
    }
    /**
     * This method converts a version of the FileFilter class that takes in a java.io.FileFilter,
     * (used by java.io.File.listFiles())
     * into a javax.swing.filechooser.FileFilter, used by JFileChooser and SwingUtils.askForFile().
     *  @param f   The FileFilter (java.io version) to be converted.
     * @param description   The description to be used for the GUI
     * @return          The converted FileFilter;
     */
    public static javax.swing.filechooser.FileFilter ioFileFilterToSwingFileFilter(final java.io.FileFilter f, final String description)
    {     
        // Acceptance is delegated unchanged, so a JFileChooser shows a directory only if the
        // wrapped java.io filter accepts it.
        return new javax.swing.filechooser.FileFilter()
        {

            @Override
            public boolean accept(File pathname) {
                return f.accept(pathname);
            }

            @Override
            public String getDescription() 
            {
                return description;
            }  
                          
        };
    }
    
    
    /**
     * Swaps between the two labels. A button whose text matches neither is left unchanged, and
     * label1 is checked first when both are equal.
     */
    public static void toggleButtonText(JButton button,String label1,String label2)
    {
        if(button.getText().equals(label1))
        {
            button.setText(label2);
        }
        else if(button.getText().equals(label2))
        {
            button.setText(label1);
        }
    }

    public static JFrame showComponentInFrame(JComponent c)
    {
        return showComponentInFrame("", c);
    }
    public static JFrame showComponentInFrame(String frameTitle, JComponent c)
    {
    	return showComponentInFrame(null,frameTitle,c);
    }
    /**
     * Passing an existing frame reuses it. Its content pane is emptied and refilled, and
     * frameTitle is ignored because the title is only set when a new frame is created.
     */
    public static JFrame showComponentInFrame(JFrame fr,String frameTitle, JComponent c)
    {
        // show the frame
        if(fr == null)
    	{
        	fr = new JFrame(frameTitle);
    	}
        else
        {
        	fr.getContentPane().removeAll();
        }
		
        // The layout is set on every call, so a reused frame gets BorderLayout even if it had
        // another layout before, and c alone fills the centre.
        fr.getContentPane().setLayout(new java.awt.BorderLayout());
        fr.getContentPane().add(c,BorderLayout.CENTER);
		fr.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		// pack sizes the frame to c's preferred size before it is shown; closing the frame
		// disposes it without ending the application.
		fr.pack();
		fr.setVisible(true);
		
		return fr;
    }

    public static BufferedImage renderComponentToImage(Component c) {
		// The image size comes from the preferred size, not the current on-screen size. A zero
		// width or height makes the BufferedImage constructor throw IllegalArgumentException.
		Dimension size = c.getPreferredSize();
		// ARGB keeps the alpha channel, so areas the component does not paint stay transparent in
		// the output.
		BufferedImage bimg = new BufferedImage(size.width,size.height,BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d = bimg.createGraphics();
		c.paint(g2d);
		g2d.dispose();
		return bimg;
	}

	public static void renderComponentToFile(File outputFile,Component c) throws IOException {
		
		// The image is passed to ImageUtils.saveImage with the format name "png", whatever
		// extension outputFile has.
		BufferedImage bimg = renderComponentToImage(c);
		ImageUtils.saveImage(bimg, "png", outputFile);
	}
	
	
	/**
	 * Demonstrates computeTransform with the rectangles from its worked example and prints each
	 * point that AWTUtils.getPoints2DfromPolygonPath yields for the transformed rectangle.
	 */
	public static void main(String[] args) {
        Rectangle r1 = new Rectangle(-22,-53,200,100);
        Rectangle r2 = new Rectangle(0,0,100,200);

        AffineTransform tx = SwingUtils.computeTransform(r1,r2);
		Shape s2 = tx.createTransformedShape(r1);
        for( Point2D p : AWTUtils.getPoints2DfromPolygonPath(s2,null) )
        {
            System.out.println(p);
        }
    }
	
	public static double computeScale(Dimension currentDimension, Dimension targetMaxDimension)
	{
		// Uses the smaller ratio so both sides fit while keeping the aspect ratio. For 400x200
		// into 100x100, the ratios are 0.25 and 0.5, and the method returns 0.25.
		return Math.min((double)targetMaxDimension.width/currentDimension.width, (double)targetMaxDimension.height/currentDimension.height);
	}

	public static AffineTransform computeTransform(Rectangle current,Rectangle target) {
		// Same uniform fit as computeScale. The result is anchored at target's top-left corner, so
		// any spare room is left at the right or bottom, not centred.
		double scale = Math.min((double)target.width/current.width, (double)target.height/current.height);
        
		AffineTransform result = AffineTransform.getTranslateInstance(target.x,target.y);
		result.scale(scale,scale);
		// The last translate acts first and in unscaled units: p maps to
		// target + scale*(p - current). For current (-22,-53,200,100) and target (0,0,100,200):
		// scale=min(0.5,2)=0.5, and (-22,-53) maps to (0,0) while (178,47) maps to (100,50).
		result.translate(-current.x,-current.y);
		return result;
	}


	/**
	 * p is in c's own coordinate space, so the origin is c's top-left corner and the far edges are
	 * excluded. For a 100x50 component, (99,49) is inside and (100,0) is not.
	 */
	public static boolean contains(Component c, Point p) {
		Dimension d = c.getSize();
		if (p.x >= 0 && p.y >= 0 && p.x < d.width && p.y < d.height)
			return true;
		else
			return false;
	}


	/**
	 * The listener is added to the default Toolkit, so it sees events of the selected mask from
	 * every component in the application and must filter by source itself.
	 */
	public static void registerEventDispatcher(final Component source, long eventMask, final Component... recipients) {
		Toolkit.getDefaultToolkit().addAWTEventListener(new AWTEventListener() {
			// This flag belongs to this one listener. It is set only while events are being
			// forwarded, so any event reaching the listener during a recipient's dispatchEvent
			// call is ignored instead of being forwarded again.
			private boolean dispatching = false;
			
			public void eventDispatched(AWTEvent awtEvent) {

				if(dispatching == true)
					return;
				
				try {
					// The source test comes before the flag is set, so events from other
					// components return at once and do not block forwarding.
					if(awtEvent.getSource() != source)
						return;
					dispatching = true;
					
					if(awtEvent instanceof MouseEvent) {						
						for(Component recipient : recipients) {
							if(recipient != source) {
								// A converted copy carries the point in the recipient's
								// coordinates, since each recipient may sit at a different place
								// from the source.
								MouseEvent dispatchEvent = SwingUtilities.convertMouseEvent(source,(MouseEvent)awtEvent, recipient);
								// The copy is delivered only when the converted point lies inside
								// the recipient's own bounds, so a recipient only gets clicks and
								// moves over its area.
								if(SwingUtils.contains(recipient, dispatchEvent.getPoint()))
									recipient.dispatchEvent(dispatchEvent);
							}
						}					
					}
					else {
						// Non-mouse events are forwarded as the same object, so recipients see the
						// original source and no coordinate conversion takes place.
						for(Component recipient : recipients) {
							if(recipient != source)
								recipient.dispatchEvent(awtEvent);
						}					
					}
				} finally {
					// Resetting the flag in finally means an exception in a recipient does not
					// leave the listener permanently ignoring later events.
					dispatching = false;
				}
			}
			
		} , eventMask);
	}


	
}
