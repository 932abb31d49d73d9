/*
 * Combines an ImageChooser and an ImagePreviewPanel into one panel. The chooser's scroll pane and
 * the preview sit side by side in a split pane, with the chooser's button below and an optional
 * message above, and the panel is handed to a DialogFrame. The preview starts on the first file
 * from getChoicesSatisfying(true, true), then follows the chooser's last selection through an
 * action listener. main takes a directory or a list of files from its arguments, waits for the
 * dialog to close and prints the selections.
 */
package com.lanbetix.pda.swingUtils;

import com.lanbetix.pda.imageUtils.ImageUtils;
import com.lanbetix.pda.util.FileIO;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingConstants;

/**
 * @brief: Displays a dialog window and shows the selected preview image
 */
public class ImageChooserDialogWithPreview {
	
	ImageChooser m_chooser;
	private ImagePreviewPanel m_previewPanel;
	private JPanel m_displayPanel;
	private DialogFrame m_dialogFrame;

	/**
	 * Leaves every field null.
	 */
	ImageChooserDialogWithPreview() {
	}
	
	public ImageChooserDialogWithPreview( File imageDirectory) {
        this( imageDirectory.listFiles( ImageUtils.loadableImageFileFilter) );
    }
    
	public ImageChooserDialogWithPreview( File[] imageFiles) {
        this( Arrays.asList(imageFiles));       
    }
    
	public ImageChooserDialogWithPreview( List<File> imageFiles) {
        m_chooser = new ImageChooser( imageFiles);
        // Builds the scroll pane with its drag listeners here, so getDisplayComponent's later call
        // with forceCreate false reuses it.
        m_chooser.getScrollingPanel(true);
        m_previewPanel = new ImagePreviewPanel();
        //Resizes the preview panel
        m_previewPanel.setPreferredSize( new Dimension( 400, 400));
        m_previewPanel.setMinimumSize( new Dimension( 100, 100));

        //Makes the initial preview
        TreeSet<File> selections = m_chooser.getChoicesSatisfying( true, true);
        // A null or empty result clears the preview; the Image cast picks that overload of
        // setPreviewImage rather than the String one.
        if( selections != null && selections.size() > 0) {
            File previewImageFile = selections.first();
            m_previewPanel.setPreviewImage( previewImageFile);
        }
        else {
            m_previewPanel.setPreviewImage( (Image)null);
        }
        

        //Updates the preview with the last selection
        m_chooser.addActionListener( new ActionListener(){
            // On each chooser action, shows the file that the chooser last recorded as selected.
            public void actionPerformed( ActionEvent e) {
                File previewImageFile = 
                       m_chooser.getLastSelection();
                setPreviewIcon( previewImageFile.getAbsolutePath());
                
            }
        });
    } 
    
    /**
     * Resets the icon on the preview panel
     *  
     * @param iconFileName The name of the icon file
     */     
    public void setPreviewIcon( String iconFileName) {
        m_previewPanel.setPreviewImage( iconFileName);
        // Revalidates so the layout adjusts to the new image.
        m_previewPanel.revalidate();
    }       


    /**
	 * Returns the preview panel where images will be displayed
	 * 
	 * @return The preview panel
	 */
	public ImagePreviewPanel getPreviewPanel() { return m_previewPanel; }
	
	/**
	 * Returns the chooser.
	 * 
	 * @return The image chooser
	 */
	public ImageChooser getChooser() { return m_chooser; }
	
	public JComponent getDisplayComponent( String message, boolean forceCreate) {
        // Builds the panel once and caches it; forceCreate true rebuilds it around the same
        // chooser and preview.
        if ( forceCreate || m_displayPanel == null ) {
            
            //Puts the preview and chooser in a split screen
            JScrollPane chooserScrollPane = m_chooser.getScrollingPanel( false);
            chooserScrollPane.setPreferredSize( new Dimension( 400, 400));
            JSplitPane chooserAndPreviewPane =
                new JSplitPane( JSplitPane.HORIZONTAL_SPLIT,
                    chooserScrollPane, m_previewPanel);
            chooserAndPreviewPane.setOneTouchExpandable( true);
            // A resize weight of 1.0 gives all extra width to the chooser side, so the preview
            // keeps its size when the window grows.
            chooserAndPreviewPane.setResizeWeight( 1.0);
                        
            JPanel buttonPanel = new JPanel( new FlowLayout(FlowLayout.TRAILING));
            buttonPanel.add( m_chooser.getButton());
            
            JPanel completePanel = new JPanel( new BorderLayout());
            completePanel.add( chooserAndPreviewPane, BorderLayout.CENTER);
            completePanel.add( buttonPanel, BorderLayout.SOUTH);
            completePanel.setBorder( 
                    BorderFactory.createEmptyBorder(10, 10, 10, 10));
            
            if ( message != null ) {
                completePanel.add( 
                    new JLabel( message, SwingConstants.LEFT), BorderLayout.NORTH);
            }
                
            m_displayPanel = completePanel;
        }
        return m_displayPanel;
	}
	
	public void showDialog( String title, String message, String okButtonLabel) {
	    // Always rebuilds the display panel; the frame is kept so that getDialogFrame can reach
	    // it.
	    m_dialogFrame =
		    new DialogFrame( title, getDisplayComponent( message, true), okButtonLabel);
	}
	
	public TreeSet<File> getSelections() {
	    return m_chooser.getSelections();
	}
	
	public static void main( String[] args) {
	    // Requires at least one argument; when the first is not a directory, every argument is
	    // treated as an image file.
	    File dir = new File( args[0]);
	    
	    ImageChooserDialogWithPreview chooser;
	    if ( dir.isDirectory() ) {
	        chooser =
	            new ImageChooserDialogWithPreview( dir);
	    } else {
	        chooser =
                new ImageChooserDialogWithPreview( FileIO.toFileArray(args));
	    }
	    
	    chooser.showDialog( "ImageChooser", "Choose some images", "done");
	    // Blocks until the dialog closes, so the printed selections are the final ones.
	    chooser.getDialogFrame().waitTillClose();
	    System.out.println( chooser.getSelections());
	}

	public DialogFrame getDialogFrame() {
		return m_dialogFrame;
	}

	public void setDialogFrame(DialogFrame dialogFrame) {
		m_dialogFrame = dialogFrame;
	}
}
