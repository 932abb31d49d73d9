/*
 * Holds one page's size in two linked forms, whole pixels and a print size in inches, centimetres
 * or points, and runs the modal "Page Setup" dialog that edits them. The pixel fields, the
 * print-size fields, the dots-per-inch value and the unit code are kept consistent by the setters:
 * each one writes its own value and then recomputes the matching form from the others. The width
 * and height setters can also rescale the other dimension through the stored aspect ratio.
 * menuEdit builds the dialog's widgets, saves a copy of the current values and fills the fields
 * through refreshDisplay. Listener objects made from this instance handle the dialog's events.
 */
package com.cymelia.parc.pda.gui;

import com.cymelia.parc.pda.math.Fmath;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class PageSetupParams
{
    /**
     * Source of the display panel, whose float-image-size flag decides whether the size fields are
     * editable, and of the window used as the dialog's parent.
     */
    public InteractionPane m_interaction_pane;

    /**
     * Canvas size in whole pixels; the print size is derived from it and m_f_dpi, or it is derived
     * back from the print size in the print-size setters.
     */
    public int m_i_image_width_pixels;
    public int m_i_image_height_pixels;

    /**
     * Print size expressed in whatever unit m_i_xunits currently names, so the same page reads 2.0
     * in inches and 5.08 in cm.
     */
    public float m_f_page_width_xunits;
    public float m_f_page_height_xunits;

    /**
     * One of the PSP_units_* codes; every unit branch in this class tests the raw numbers 0x0,
     * 0x1, 0x2 and 0xa rather than the constant names.
     */
    public int m_i_xunits;

    /**
     * Dots per inch, the divisor in every pixel-to-print-size conversion; a zero value gives
     * Infinity or NaN in the float fields rather than an exception.
     */
    public float m_f_dpi;

    // store values in case need to revert
    public int m_image_width_pixels_storage;
    public int m_image_height_pixels_storage;
    public int m_xunits_storage;
    public float m_dpi_storage;


    /**
     * Set true only at the end of menuEdit, once every widget field has been created.
     */
    public boolean  b_initialized;

    // Whether or not we try to preserve proportions between 
    // width and height.
    public boolean m_b_yoke_height_width = true;

    public float m_f_aspect_ratio; // scaling ratio between width and height;

    /**
     * Codes 0 to 2 double as item indexes in the print-unit combo boxes, where the items are added
     * in the order inches, cm, points; the pixels code 0xa has no combo entry.
     */
    public static final int PSP_units_INCHES = 0x0;
    public static final int PSP_units_CM = 0x1;
    public static final int PSP_units_POINTS = 0x2;
    public static final int PSP_units_PIXELS = 0xa;


    // GUI bits
public JCheckBox float_image_size_checkbox;
public JCheckBox yoke_height_width_checkbox;
    /**
     * The modal dialog is recreated on every call to menuEdit, so this field always refers to the
     * most recently built one.
     */
    public JDialog page_setup_menu;
    public JDialog gridBagWindow;
    public JTextField jtf_width;
    public JTextField jtf_width_units;
    public JTextField jtf_height;
    public JTextField jtf_height_units;
    public JTextField jtf_print_width;
    public JTextField jtf_print_height;
    public JTextField jtf_resolution;
    public JLabel jl_width;
    public JLabel jl_height;
    public JLabel jl_pixel_dimensions;
    public JLabel jl_print_size;
    public JLabel jl_print_width;
    public JLabel jl_print_height;
    public JLabel jl_resolution;
    public JComboBox jcb_units_wmenu;
    public JComboBox jcb_units_hmenu;
    public JComboBox jcb_print_units_wmenu;
    public JComboBox jcb_print_units_hmenu;
    public JComboBox jcb_resolution;

    public JButton jb_ok;
    public JButton jb_restore;
    public JButton jb_cancel;
    
    /**
     * Padding applied to every grid cell of the dialog, set in menuEdit.
     */
    public Insets insets;


    /**
     * Stores present page parameters
     */
    public PageSetupParams( InteractionPane interaction_pane,  int width_pixels, int height_pixels, float dpi )
    {
	m_interaction_pane = interaction_pane;
	m_i_image_width_pixels = width_pixels;
	m_i_image_height_pixels = height_pixels;
      // The ratio is width over height in float arithmetic, so a zero height gives Infinity or NaN
      // instead of throwing.
      m_f_aspect_ratio = (float)width_pixels / (float)height_pixels;
	m_f_dpi = dpi;

	// By setting xunits to 0, we can just 
	// divide directly by dpi to get the xunits param.
	m_i_xunits = 0x0; // xunits = inches

	// Unit code 0 is inches, so pixels over dpi is the page size, e.g. 300 by 150 pixels at 150
	// dpi gives 2.0 by 1.0 inches.
	m_f_page_width_xunits = width_pixels / dpi;
	m_f_page_height_xunits = height_pixels / dpi;
    }

    public PageSetupParams( InteractionPane interaction_pane, int width_pixels, int height_pixels,
			    float dpi, int xunits_spec )
    {
	m_interaction_pane = interaction_pane;
	m_i_image_width_pixels = width_pixels;
	m_i_image_height_pixels = height_pixels;
 	// The ratio comes from the pixel sizes and stays fixed until a setter recomputes it, so later
 	// yoked edits keep this proportion.
 	m_f_aspect_ratio = (float)width_pixels / (float)height_pixels;
	m_f_dpi = dpi;
	m_i_xunits = xunits_spec;

	// Only codes 0x0, 0xa, 0x1 and 0x2 set the page size; any other code leaves both page fields
	// at their default 0.0.
	if ( xunits_spec == 0x0 )
	{
	    // inches
	    m_f_page_width_xunits = width_pixels / dpi;
	    m_f_page_height_xunits = height_pixels / dpi;
	}
	else if ( xunits_spec == 0xa )
	{
	    // pixels
	    m_f_page_width_xunits = (float)width_pixels;
	    m_f_page_height_xunits = (float)height_pixels;
	}
	else if ( xunits_spec == 0x1)
	{
	    // cm
	    m_f_page_width_xunits = 2.54F * width_pixels / dpi;
	    // One inch is 2.54 cm, so 300 pixels at 150 dpi become 2.54 * 300 / 150 = 5.08 cm.
	    m_f_page_height_xunits = 2.54F * height_pixels / dpi;
	}
	else if ( xunits_spec == 0x2)
	{
	    // points
	    m_f_page_width_xunits = 72F * width_pixels / dpi;
	    // One inch is 72 points, so 300 pixels at 150 dpi become 72 * 300 / 150 = 144 points.
	    m_f_page_height_xunits = 72F * height_pixels / dpi;
	}
    }


    /**
     * Reinitialises an existing instance with the same arithmetic as the five-argument
     * constructor. It writes only the data fields, so an open dialog keeps its old text until
     * refreshDisplay rewrites it.
     */
    public void setPageSetupParams( int width_pixels, int height_pixels,
				    float dpi, int xunits_spec )
    {
	m_i_image_width_pixels = width_pixels;
	m_i_image_height_pixels = height_pixels;
 	m_f_aspect_ratio = (float)width_pixels / (float)height_pixels;
	m_f_dpi = dpi;
	m_i_xunits = xunits_spec;

	if ( xunits_spec == 0x0 )
	{
	    // inches
	    m_f_page_width_xunits = width_pixels / dpi;
	    m_f_page_height_xunits = height_pixels / dpi;
	}
	else if ( xunits_spec == 0xa )
	{
	    // pixels
	    m_f_page_width_xunits = (float)width_pixels;
	    m_f_page_height_xunits = (float)height_pixels;
	}
	else if ( xunits_spec == 0x1)
	{
	    // cm
	    m_f_page_width_xunits = 2.54F * width_pixels / dpi;
	    m_f_page_height_xunits = 2.54F * height_pixels / dpi;
	}
	else if ( xunits_spec == 0x2)
	{
	    // points
	    m_f_page_width_xunits = 72F * width_pixels / dpi;
	    m_f_page_height_xunits = 72F * height_pixels / dpi;
	}

    }


    // Public accessors

    public int getImageWidthPixels()
    {
	return m_i_image_width_pixels;
    }

    public int getImageHeightPixels()
    {
	return m_i_image_height_pixels;
    }

    public float getPageWidthXUnits()
    {
	return m_f_page_width_xunits;
    }

    public float getPageHeightXUnits()
    {
	return m_f_page_height_xunits;
    }

    public float getDotsPerInch()
    {
	return m_f_dpi;
    }

    public int getXUnits()
    {
	return m_i_xunits;
    }

    public boolean getCanEditValues()
    {
	// Values are editable only when the display panel is not floating the image size;
	// refreshDisplay uses this to enable or grey out the labels.
	return !(m_interaction_pane.getDisplayPanel().getFloatImageSize());
    }

    public boolean getFloatImageSize()
    {
	return m_interaction_pane.getDisplayPanel().getFloatImageSize();
    }

    public void setFloatImageSize( boolean val )
    {
	// The flag lives on the display panel, not in this object, so the change reaches everything
	// that reads the panel.
	m_interaction_pane.getDisplayPanel().setFloatImageSize( val );
    }

    public void setYokeHeightWidth( boolean val )
    {
	m_b_yoke_height_width = val;
    }

    public boolean getYokeHeightWidth()
    {
	return m_b_yoke_height_width;
    }

    // Public Setters

    public void setImageWidthPixels( int val, boolean yoke_height )
    {
	// Setting pixels keeps dpi fixed and recomputes the print width from them; with unit code 0xa
	// none of the branches match and the print width keeps its earlier value.
	m_i_image_width_pixels = val;

	// Recompute the page width in the current units.
	if ( m_i_xunits == 0x0 ) 
	{
	    // inches
       	    m_f_page_width_xunits = (float)m_i_image_width_pixels / m_f_dpi;
	}
	else if ( m_i_xunits == 0x1 ) 
	{
	    // cm
       	    m_f_page_width_xunits = 
	      ( 2.54F * m_i_image_width_pixels ) / m_f_dpi;
	}
	else if ( m_i_xunits == 0x2 ) 
	{
	    // pt
       	    m_f_page_width_xunits = 
     	      ( 72F * m_i_image_width_pixels ) / m_f_dpi;
	}

	// When yoked, the height follows from the unchanged ratio and the call passes false so the two
	// setters do not call each other in a loop. For example, 200 by 100 pixels (ratio 2) set to
	// width 300 gives height Fmath.round(300 / 2) = 150. That call then recomputes the ratio as
	// 300 / 150 = 2. Without yoking, the ratio is refreshed from the new pair so a later yoked
	// edit keeps the new proportion.
	if ( yoke_height )
	{
	    int target_height = Fmath.round((float)m_i_image_width_pixels / 
					      m_f_aspect_ratio);
	    setImageHeightPixels( target_height, false );
	}
	else
	{
	  // update ratio in case yoke gets flipped on.
	  m_f_aspect_ratio = (float) m_i_image_width_pixels /
	    (float)m_i_image_height_pixels;
	}
    }

    public void setImageHeightPixels( int val, boolean yoke_width )
    {
	// Mirror of setImageWidthPixels: the new height updates the print height at the current dpi
	// and units.
	m_i_image_height_pixels = val;

	// Recompute the page height in the current units.
	if ( m_i_xunits == 0x0 ) 
	{
	    // inches
       	    m_f_page_height_xunits = (float)m_i_image_height_pixels / m_f_dpi;
	}
	else if ( m_i_xunits == 0x1 ) 
	{
	    // cm
       	    m_f_page_height_xunits = 
     	      ( 2.54F * m_i_image_height_pixels ) / m_f_dpi;
	}
	else if ( m_i_xunits == 0x2 ) 
	{
	    // pt
       	    m_f_page_height_xunits = 
     	      ( 72F * m_i_image_height_pixels ) / m_f_dpi;
	}


	// Proportionally adjust width
	if ( yoke_width )
	{
	    // The width is height times the ratio, e.g. ratio 2 and height 120 give width 240. The
	    // non-yoked call into setImageWidthPixels then refreshes the ratio from 240 by 120.
	    int target_width = Fmath.round((float)m_i_image_height_pixels * 
					     m_f_aspect_ratio);

	    setImageWidthPixels( target_width, false );
	}
	else
	{
	  // update ratio in case yoke gets flipped on.
	  m_f_aspect_ratio = (float)m_i_image_width_pixels /
	    (float)m_i_image_height_pixels;
	}
    }

    public void setPageWidthXUnits( float val, boolean yoke_height )
    {
	// The print width is primary here and the pixel width is derived from it via Fmath.ceil. For
	// example, 2 inches at 72 dpi gives 144 pixels, and 5.08 cm at 150 dpi gives 150 * 2 = 300
	// pixels. The pixel height is untouched unless yoked.
	m_f_page_width_xunits = val;

	// Recompute the width in pixels.
	if ( m_i_xunits == 0x0 ) 
	{
	    // inches
       	    m_i_image_width_pixels = Fmath.ceil( m_f_dpi * m_f_page_width_xunits );
	}
	else if ( m_i_xunits == 0x1 ) 
	{
	    // cm
       	    m_i_image_width_pixels = 
	      Fmath.ceil( m_f_dpi * ( m_f_page_width_xunits / 2.54F ) );
	}
	else if ( m_i_xunits == 0x2 ) 
	{
	    // pt
       	    m_i_image_width_pixels = 
	      Fmath.ceil( m_f_dpi * ( m_f_page_width_xunits / 72F ) );
	}

	// Proportionally adjust height
	if ( yoke_height )
	{
	    // The ratio is applied to print units directly, which matches the pixel ratio because both
	    // dimensions share one dpi and unit; e.g. 4 inches wide at ratio 2 gives 2 inches high.
	    float target_height = m_f_page_width_xunits / m_f_aspect_ratio;
	    setPageHeightXUnits( target_height, false );
	}
	else
	{
	  // update ratio in case yoke gets flipped on.
	  m_f_aspect_ratio = m_f_page_width_xunits / m_f_page_height_xunits;
	}
    }

    /**
     * Mirror of setPageWidthXUnits: the print height is stored as given and the pixel height is
     * derived back through dpi and the unit factor.
     */
    public void setPageHeightXUnits( float val, boolean yoke_width )
    {
	m_f_page_height_xunits = val;
	// Recompute the height in pixels.
	if ( m_i_xunits == 0x0 ) 
	{
	    // inches
       	    m_i_image_height_pixels = Fmath.ceil( m_f_dpi * m_f_page_height_xunits );

	}
	else if ( m_i_xunits == 0x1 ) 
	{
	    // cm
       	    m_i_image_height_pixels = Fmath.ceil( m_f_dpi * (m_f_page_height_xunits / 2.54F ) );
	}
	else if ( m_i_xunits == 0x2 ) 
	{
	    // pt
       	    m_i_image_height_pixels = Fmath.ceil( m_f_dpi * (m_f_page_height_xunits / 72F ) );
	}

	// Proportionally adjust width
	if ( yoke_width )
	{
	    // Width is height times the ratio; passing false makes setPageWidthXUnits refresh the
	    // ratio instead of calling back here.
	    float target_width = m_f_page_height_xunits * m_f_aspect_ratio;
	    setPageWidthXUnits( target_width, false );
	}
	else 
	{
	  // The ratio is taken from the print sizes, so a zero print height yields Infinity or NaN.
	  m_f_aspect_ratio = m_f_page_width_xunits / m_f_page_height_xunits;
	}
    }

    public void setDotsPerInch( float val )
    {
	// Changing dpi keeps the pixel counts and rescales the print size, e.g. 300 pixels go from 2
	// inches at 150 dpi to 1 inch at 300 dpi.
	m_f_dpi = val;

	// Recompute the page size from the pixel values.
	if ( m_i_xunits == 0x0 ) 
	{
 	    // inches
       	    m_f_page_width_xunits = (float)m_i_image_width_pixels / m_f_dpi;
       	    m_f_page_height_xunits = (float)m_i_image_height_pixels / m_f_dpi;
	}
	else if ( m_i_xunits == 0x1 ) 
	{
	    // cm
       	    m_f_page_width_xunits = 2.54F * (float)m_i_image_width_pixels / m_f_dpi;
       	    m_f_page_height_xunits = 2.54F * (float)m_i_image_height_pixels / m_f_dpi;
	}
	else if ( m_i_xunits == 0x2 ) 
	{
	    // pt
       	    m_f_page_width_xunits = 72F * (float)m_i_image_width_pixels / m_f_dpi;
       	    m_f_page_height_xunits = 72F * (float)m_i_image_height_pixels / m_f_dpi;
	}
    }



    /*
     * setXUnits
     * NOTE: setXUnits should be called AFTER calls to 
     *  setImageWidthPixels or setImageHeightPixels; otherwise, the
     *  page_x_units values will be wrong.
     */
    public void setXUnits(int val)
    {
	// Only the print-size fields are recomputed, from the stored pixels and dpi, which is why
	// pixel edits must come first as the note above says. With code 0xa the page fields keep their
	// previous values.
	m_i_xunits = val;

	if ( m_i_xunits == 0x0 ) 
	{
 	    // inches
     	    m_f_page_width_xunits = (float)m_i_image_width_pixels / m_f_dpi;
     	    m_f_page_height_xunits = (float)m_i_image_height_pixels / m_f_dpi;
	}
	else if ( m_i_xunits == 0x1 ) 
	{
	    // cm
     	    m_f_page_width_xunits = 2.54F * (float)m_i_image_width_pixels / m_f_dpi;
     	    m_f_page_height_xunits = 2.54F * (float)m_i_image_height_pixels / m_f_dpi;
	}
	else if ( m_i_xunits == 0x2 ) 
	{
	    // pt
     	    m_f_page_width_xunits = 72F * (float)m_i_image_width_pixels / m_f_dpi;
     	    m_f_page_height_xunits = 72F * (float)m_i_image_height_pixels / m_f_dpi;
	}
    }


    /**
     * Builds a fresh modal dialog on each call and blocks in setVisible until the user closes it,
     * because a modal dialog's setVisible(true) does not return before then.
     */
    public void menuEdit()
    {
	    IInteractionWindow iw_parent = m_interaction_pane.getInteractionWindow();
	    // The dialog is parented to the interaction window only when that window is an AWT Frame;
	    // otherwise it is created without an owner.
	    if ( iw_parent instanceof Frame )
	    {
		page_setup_menu = new JDialog((Frame)iw_parent);
	    }
	    else
	    {
		page_setup_menu = new JDialog();
	    }
            page_setup_menu.setTitle("Page Setup");
	    page_setup_menu.setModal( true );
 	    Container content_pane = page_setup_menu.getContentPane();

	    insets = new Insets(5,5,5,5);

	    // copy values in case we need to revert.
	    m_image_width_pixels_storage = m_i_image_width_pixels;
	    m_image_height_pixels_storage = m_i_image_height_pixels;
	    m_xunits_storage = m_i_xunits;
	    m_dpi_storage = m_f_dpi;


	    // All three listeners receive this instance, so event handling reads and writes the same
	    // fields and widgets that this method builds.
	    PSPActionListener psp_action_listener = new PSPActionListener( this );
	    PSPWindowListener psp_window_listener = new PSPWindowListener( this );
	    PSPFocusListener psp_focus_listener = new PSPFocusListener( this );
	    page_setup_menu.addWindowListener( psp_window_listener );
	    page_setup_menu.setSize( 400, 400 );
	    page_setup_menu.setLocation( 400, 400 );

	    GridBagLayout gridBag = new GridBagLayout();
	    // One constraints object is reused for every widget. GridBagLayout.setConstraints stores a
	    // copy, so each row must reset gridwidth, fill and anchor or it inherits the previous
	    // row's settings.
	    GridBagConstraints c = new GridBagConstraints();
	    content_pane.setLayout( gridBag );


	    // first row
	    c.gridwidth = 1; // one column wide
	    c.gridheight = 1; // one row high
	    c.insets = insets;
	    c.fill = GridBagConstraints.NONE;
	    // The checkbox starts from the display panel's current float-image-size flag.
	    float_image_size_checkbox = 
	      new JCheckBox("Float Size with Image Content", getFloatImageSize());
	    
	    float_image_size_checkbox.setToolTipText("Height and Width automatically adjust to image objects");
	    float_image_size_checkbox.addActionListener( psp_action_listener );
	    // Full-width rows span columns 0 to 2 and fill their cell; the separators below use the
	    // same settings.
	    c.gridx = 0; c.gridy = 0; c.gridwidth=3;
	    c.fill = GridBagConstraints.BOTH;
	    gridBag.setConstraints( float_image_size_checkbox, c );
	    content_pane.add( float_image_size_checkbox );

	    // second row
	    c.gridwidth = 1;
	    c.fill = GridBagConstraints.NONE;
	    yoke_height_width_checkbox = 
	      new JCheckBox("Canvas width and height preserve aspect ratio",
			    m_b_yoke_height_width);

	    yoke_height_width_checkbox.setToolTipText("Changes to height or width values change both to preserve aspect ratio.");
	    yoke_height_width_checkbox.addActionListener( psp_action_listener );
	    c.gridx = 0; c.gridy = 1; c.gridwidth = 3;
	    c.fill = GridBagConstraints.BOTH;
	    gridBag.setConstraints( yoke_height_width_checkbox, c );
	    content_pane.add( yoke_height_width_checkbox );

	    // Third row
	    c.gridwidth = 1;
	    c.fill = GridBagConstraints.NONE;

	    JSeparator js = new JSeparator(SwingConstants.HORIZONTAL);
	    c.gridx = 0; c.gridy = 2; c.gridwidth = 3;
	    c.fill = GridBagConstraints.BOTH;
	    gridBag.setConstraints( js, c );
	    content_pane.add( js );

	    // Fourth row
	    c.gridwidth = 1;
	    c.fill = GridBagConstraints.NONE;
	    // The label text is fixed when the dialog is built; refreshDisplay does not update it.
	    jl_pixel_dimensions= new JLabel( new String("Pixel Dimensions: " + 
					       m_i_image_width_pixels * m_i_image_height_pixels) );
	    c.gridx = 0; c.gridy = 3; c.gridwidth = 2;
	    // The WEST anchor persists in the shared constraints until the next row sets it back to
	    // CENTER.
	    c.anchor = GridBagConstraints.WEST;
	    gridBag.setConstraints( jl_pixel_dimensions, c );
	    content_pane.add( jl_pixel_dimensions );

	    // Fifth row
	    c.gridwidth = 1;
	    c.anchor = GridBagConstraints.CENTER;
	    jl_width = new JLabel("Width:");
	    c.gridx = 0; c.gridy = 4;
	    gridBag.setConstraints( jl_width, c );
	    content_pane.add( jl_width );

	    jtf_width = new JTextField(8);
	    jtf_width.addActionListener( psp_action_listener );
	    jtf_width.addFocusListener( psp_focus_listener );
	    c.gridx = 1; c.gridy = 4;
	    gridBag.setConstraints( jtf_width, c );
	    content_pane.add( jtf_width );

	    // The pixel unit menus hold a single fixed "pixels" entry and get no listener, unlike the
	    // print unit menus.
	    jcb_units_wmenu = new JComboBox();
	    jcb_units_wmenu.setEditable( false );
	    jcb_units_wmenu.addItem( "pixels" );
	    c.gridx = 2; c.gridy = 4;
	    gridBag.setConstraints( jcb_units_wmenu, c );
	    content_pane.add( jcb_units_wmenu );

	    // 6th row
	    jl_height = new JLabel("Height:");
	    c.gridx = 0; c.gridy = 5;
	    gridBag.setConstraints( jl_height, c );
	    content_pane.add( jl_height );

	    jtf_height = new JTextField(8);
	    jtf_height.addActionListener( psp_action_listener );
	    jtf_height.addFocusListener( psp_focus_listener );
	    c.gridx = 1; c.gridy = 5;
	    gridBag.setConstraints( jtf_height, c );
	    content_pane.add( jtf_height );

	    jcb_units_hmenu = new JComboBox();
	    jcb_units_hmenu.setEditable( false );
	    jcb_units_hmenu.addItem( "pixels" );
	    c.gridx = 2; c.gridy = 5;
	    gridBag.setConstraints( jcb_units_hmenu, c );
	    content_pane.add( jcb_units_hmenu );



	    // 7th row
		js = new JSeparator(SwingConstants.HORIZONTAL);
		c.gridx = 0; c.gridy = 6; c.gridwidth = 3;
		c.fill = GridBagConstraints.BOTH;
		gridBag.setConstraints( js, c );
		content_pane.add( js );

	    // 8th row
	    c.gridwidth = 1;
	    c.fill = GridBagConstraints.NONE;
	    jl_print_size = new JLabel( new String("Print Size"));
	    c.gridx = 0; c.gridy = 7;
	    c.anchor = GridBagConstraints.WEST;
	    c.gridwidth = 2;
	    gridBag.setConstraints( jl_print_size, c );
	    content_pane.add( jl_print_size );

	    // 9th row
	    c.gridwidth = 1;
	    c.anchor = GridBagConstraints.CENTER;
	    jl_print_width = new JLabel("Width:");
	    c.gridx = 0; c.gridy = 8;
	    gridBag.setConstraints( jl_print_width, c );
	    content_pane.add( jl_print_width );

	    jtf_print_width = new JTextField(8);
	    jtf_print_width.addActionListener( psp_action_listener );
	    jtf_print_width.addFocusListener( psp_focus_listener );
	    c.gridx = 1; c.gridy = 8;
	    gridBag.setConstraints( jtf_print_width, c );
	    content_pane.add( jtf_print_width );

	    jcb_print_units_wmenu = new JComboBox();
	    jcb_print_units_wmenu.addActionListener( psp_action_listener );
	    jcb_print_units_wmenu.setEditable( false );
	    jcb_print_units_wmenu.addItem( "inches" );
	    jcb_print_units_wmenu.addItem( "cm" );
	    jcb_print_units_wmenu.addItem( "points" );
	    // The selected index is the unit code itself, which lines up with the item order only for
	    // codes 0 to 2.
	    jcb_print_units_wmenu.setSelectedIndex( m_i_xunits );
	    c.gridx = 2; c.gridy = 8;
	    gridBag.setConstraints( jcb_print_units_wmenu, c );
	    content_pane.add( jcb_print_units_wmenu );

	    // 10th row
	    jl_print_height = new JLabel("Height:");
	    c.gridx = 0; c.gridy = 9;
	    gridBag.setConstraints( jl_print_height, c );
	    content_pane.add( jl_print_height );

	    jtf_print_height = new JTextField(8);
	    jtf_print_height.addActionListener( psp_action_listener );
	    jtf_print_height.addFocusListener( psp_focus_listener );
	    c.gridx = 1; c.gridy = 9;
	    gridBag.setConstraints( jtf_print_height, c );
	    content_pane.add( jtf_print_height );

	    jcb_print_units_hmenu = new JComboBox();
	    jcb_print_units_hmenu.addActionListener( psp_action_listener );
	    jcb_print_units_hmenu.setEditable( false );
	    jcb_print_units_hmenu.addItem( "inches" );
	    jcb_print_units_hmenu.addItem( "cm" );
	    jcb_print_units_hmenu.addItem( "points" );
	    jcb_print_units_wmenu.setSelectedIndex( m_i_xunits );
	    c.gridx = 2; c.gridy = 9;
	    gridBag.setConstraints( jcb_print_units_hmenu, c );
	    content_pane.add( jcb_print_units_hmenu );


	    // 11th row
		js = new JSeparator(SwingConstants.HORIZONTAL);
		c.gridx = 0; c.gridy = 10; c.gridwidth = 3;
		c.fill = GridBagConstraints.BOTH;
		gridBag.setConstraints( js, c );
		content_pane.add( js );


	    // 12th row
	    c.gridwidth = 1;
	    c.fill = GridBagConstraints.NONE;
	    jl_resolution = new JLabel( new String("Resolution"));
	    c.gridx = 0; c.gridy = 11;
	    gridBag.setConstraints( jl_resolution, c );
	    content_pane.add( jl_resolution );

	    jtf_resolution = new JTextField(8);
	    jtf_resolution.addActionListener( psp_action_listener );
	    jtf_resolution.addFocusListener( psp_focus_listener );
	    c.gridx = 1; c.gridy = 11;
	    gridBag.setConstraints( jtf_resolution, c );
	    content_pane.add( jtf_resolution );

	    jcb_resolution = new JComboBox();
	    jcb_resolution.addActionListener( psp_action_listener );
	    jcb_resolution.setEditable( false );
	    jcb_resolution.addItem( "dots/inch" );
	    c.gridx = 2; c.gridy = 11;
	    gridBag.setConstraints( jcb_resolution, c );
	    content_pane.add( jcb_resolution );

	    // 13th row
		js = new JSeparator(SwingConstants.HORIZONTAL);
		c.gridx = 0; c.gridy = 12; c.gridwidth = 3;
		c.fill = GridBagConstraints.BOTH;
		gridBag.setConstraints( js, c );
		content_pane.add( js );

	     // last row
	    c.gridwidth = 1;
	    c.fill = GridBagConstraints.NONE;
	    jb_ok = new JButton("OK");
	    jb_ok.addActionListener( psp_action_listener );
	    // The buttons sit in columns 1 to 3, so the OK, Restore and Cancel row extends one column
	    // beyond the three-column span used by the separators.
	    c.gridx = 1; c.gridy = 13;
	    gridBag.setConstraints( jb_ok, c );
	    content_pane.add( jb_ok );

	    jb_restore = new JButton("Restore");
	    jb_restore.setToolTipText("Restore values from before this dialog.");
	    jb_restore.addActionListener( psp_action_listener );
	    c.gridx = 2; c.gridy = 13;
	    gridBag.setConstraints( jb_restore, c );
	    content_pane.add( jb_restore );

	    jb_cancel = new JButton("Cancel");
	    jb_cancel.setToolTipText("Cancel editing page dimensions.");
	    jb_cancel.addActionListener( psp_action_listener );
	    c.gridx = 3; c.gridy = 13;
	    gridBag.setConstraints( jb_cancel, c );
	    content_pane.add( jb_cancel );


	    // Validating after all additions lays out the grid once with every widget in place.
	    page_setup_menu.getContentPane().validate();
	    b_initialized = true;

	    // The fields exist only after the widgets above are created, so refreshDisplay must run
	    // after them and before the blocking setVisible call, or the dialog would open with empty
	    // fields.
	    refreshDisplay();

	    // NOTE: setVisible() must happen AFTER refreshDisplay, rather than
	    // vice versa.
	    page_setup_menu.setVisible( true );
    }

    /**
     * Enables the checkbox and the size labels as a group; called from refreshDisplay when values
     * are editable.
     */
    public void enableShowLabels()
    {
      yoke_height_width_checkbox.setEnabled( true );
      jl_width.setEnabled( true );
      jl_height.setEnabled( true );
      jl_pixel_dimensions.setEnabled( true );
      jl_print_size.setEnabled( true); 
      jl_print_width.setEnabled( true);
      jl_print_height.setEnabled( true); 
    }

    /**
     * Greys out the same widgets that enableShowLabels turns on; called when the image size floats
     * with the content.
     */
    public void disableShowLabels()
    {
      yoke_height_width_checkbox.setEnabled( false );
      jl_width.setEnabled( false );
      jl_height.setEnabled( false );
      jl_pixel_dimensions.setEnabled( false );
      jl_print_size.setEnabled( false); 
      jl_print_width.setEnabled( false);
      jl_print_height.setEnabled( false); 
    }

    /**
     * Refresh text fields with current values
     */
    public void refreshDisplay()
    {
	// Writes every stored value back into the dialog, so it relies on menuEdit having created the
	// widgets; before that the fields are null.
	Integer ijd = new Integer(m_i_image_width_pixels);
	jtf_width.setText( ijd.toString() );
	ijd = new Integer(m_i_image_height_pixels);
	jtf_height.setText( ijd.toString() );
	Float fjd = new Float(m_f_page_width_xunits);
	jtf_print_width.setText( fjd.toString() );
	fjd = new Float(m_f_page_height_xunits);
	jtf_print_height.setText( fjd.toString() );
	// Both print unit menus show the same unit because only one unit code is stored for width and
	// height.
	jcb_print_units_wmenu.setSelectedIndex( m_i_xunits );
	jcb_print_units_hmenu.setSelectedIndex( m_i_xunits );
	fjd = new Float(m_f_dpi);
	jtf_resolution.setText( fjd.toString() );

	// The editable state is read from the display panel on each refresh, so toggling float size
	// takes effect the next time this runs.
	if ( getCanEditValues() )
	{
	    enableShowLabels();
	}
	else
	{
	    disableShowLabels();
	}


    }
}
