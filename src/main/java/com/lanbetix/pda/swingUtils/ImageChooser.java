/*
 * Shows a set of image files as check boxes that carry thumbnails, built on CheckBoxMultiChooser.
 * Each thumbnail is loaded on a shared executor, and its result is handed back to the Swing event
 * thread. Each box has a red rounded border that is painted only while the box is selected. The
 * default action listener keeps that border and the Select All / Deselect All button text in step
 * with clicks. Dragging over the scroll pane's view panel draws a rectangle that selects every
 * visible box it touches, using the visible set captured on mouse press.
 */
package com.lanbetix.pda.swingUtils;

import com.lanbetix.pda.imageUtils.ImageUtils;
import com.lanbetix.pda.threadUtils.ThreadUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;

/**
 * @brief: A panel with a set of check boxes
 *  
 */
public class ImageChooser extends CheckBoxMultiChooser<File> {

    /**
     * Maximum thumbnail size passed to ImageUtils.loadThumbnail; the check box size below is 10
     * pixels larger in each direction.
     */
    protected Dimension m_iconMaxSize;
    protected Dimension m_checkBoxSize;
    
    /**
     * The default icon to show for blank check boxes
     */
    protected BufferedImage m_defaultIcon = null;
    
    /**
     * The default behavior when clicking on the check box
     */
    protected ActionListener m_defaultCheckBoxActionListener;
    
    /**
     * Shared executor fetched from ThreadUtils both here and per thumbnail load; getCheckBoxPanel
     * shuts it down once the parent has built the panel.
     */
    protected ExecutorService m_thumbnailLoader;
    
    //drag related
    protected ArrayList<JCheckBox> m_curSelectedList;
    /**
     * Snapshot of visible boxes, refilled on every mouse press and walked on every drag event.
     */
    protected TreeSet<ChoiceBox<File>> m_visibleBoxes = new TreeSet<ChoiceBox<File>>();
    /**
     * Drag start and current point, both in the view panel's coordinates.
     */
    protected Point m_startLoc;
    protected Point m_curLoc;
    
    /**
     * Added to each box by createCheckBox; it stays null until setDefaultKeyListener is called,
     * and AWT ignores a null key listener.
     */
    protected KeyListener m_checkBoxKeyListener;

    public ImageChooser(File imageDirectory) {
        this( imageDirectory.listFiles( ImageUtils.loadableImageFileFilter) );
    }
    
    public ImageChooser( File[] imageFiles) {
        this( Arrays.asList(imageFiles));       
    }
    
    /**
     * Creates a chooser offering the given image files.
     *  
     * @param imageFiles The image files out of which the user can choose
     */
    public ImageChooser(Iterable<File> imageFiles) {
        super( imageFiles, 0, 0);

        // Gaps are one eighth of the icon size, so 100 / 8 gives 12 pixels under integer division;
        // the cast requires the panel's layout to be a FlowLayout.
        Dimension d = new Dimension( 100, 100);
        setIconSize( d);
        setDefaultCheckBoxActionListener();

        JPanel chooserPanel = getCheckBoxPanel(false);
        FlowLayout layout = (FlowLayout) chooserPanel.getLayout();
        layout.setHgap( d.width/8);
        layout.setVgap( d.height/8);

    }

    /**
     * Same setup as the one-argument constructor, but passes the given row and column counts to
     * the parent.
     */
    public ImageChooser(Iterable<File> imageFiles, int nrow, int ncol) {
        super( imageFiles, nrow, ncol);

        Dimension d = new Dimension( 100, 100);
        setIconSize( d);
        setDefaultCheckBoxActionListener();

        JPanel chooserPanel = getCheckBoxPanel(false);
        FlowLayout layout = (FlowLayout) chooserPanel.getLayout();
        layout.setHgap( d.width/8);
        layout.setVgap( d.height/8);

    }
    
    /** 
     * Makes the check box panel on-demand
     */     
    public JPanel getCheckBoxPanel( boolean forceCreate) {
        // Takes the executor before the parent builds the panel; shutdown afterwards lets already
        // queued loads finish but refuses new tasks on that executor.
        m_thumbnailLoader = ThreadUtils.getCommonThreadExecutor();
        JPanel panel = super.getCheckBoxPanel(forceCreate);
        m_thumbnailLoader.shutdown();
        return panel;
    }

    public void setDefaultCheckBoxActionListener( ActionListener listener) {
        m_defaultCheckBoxActionListener = listener;
    }
    /**
     * Casts the event source to ImageCheckBox, so this listener only suits such boxes. It records
     * the box's file as the last selection. Unchecking a box turns "Deselect All" into "Select
     * All", and checking one does the reverse; any other button text is left alone.
     */
    protected void setDefaultCheckBoxActionListener() {
        m_defaultCheckBoxActionListener = new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                ImageCheckBox box = (ImageCheckBox) e.getSource();
                box.setBorderPainted( box.isSelected());
                setLastSelection( box.getChoice());;
                
                //change button name
                if( m_allButton.getText().equals( "Deselect All") && !box.isSelected())
                    m_allButton.setText( "Select All");
                else if( m_allButton.getText().equals( "Select All") && box.isSelected())
                    m_allButton.setText( "Deselect All");
               
                

            }
        };
    }


    /**
     * Creates the check boxes for display
     * 
     * @param file The image file associated with the check box
     */
    protected ImageCheckBox createCheckBox( 
            File file, boolean selected) {
        // The component is named by the file's absolute path.
        String imageName = file.getAbsolutePath();
        ImageCheckBox checkBox = new ImageCheckBox( file, selected);
        checkBox.setName( imageName);
        checkBox.setToolTipText();
        checkBox.setMaximumSize( m_checkBoxSize);
        checkBox.setPreferredSize( m_checkBoxSize);
        checkBox.setSize( m_checkBoxSize);
        // A 3-pixel rounded red border that acts as the selection mark, since it is painted only
        // while the box is selected.
        checkBox.setBorder(
                new LineBorder( Color.RED, 3, true));
        checkBox.setBorderPainted( checkBox.isSelected());
        checkBox.setHorizontalAlignment( SwingConstants.CENTER);
        // Adds the listener that is current at creation, so a later
        // setDefaultCheckBoxActionListener affects only boxes created afterwards.
        checkBox.addActionListener( getDefaultCheckBoxActionListener());
        checkBox.addKeyListener( getDefaultCheckBoxKeyListener());

        // Queues a load only when the box has no thumbnail yet; the method returns at once and the
        // icon arrives later.
        if( !checkBox.isThumbNailLoaded()) {
            loadThumbNailInThread( file, checkBox);
        }

        return checkBox;
    }

    public KeyListener getDefaultCheckBoxKeyListener() {
        return m_checkBoxKeyListener;
    }

    /**
     * Loads the thumbnail asynchronously in a thread
     */
    protected void loadThumbNailInThread(
            final File file, final ImageCheckBox checkBox) {
            
        // Fetches the shared executor again for each load.
        m_thumbnailLoader = ThreadUtils.getCommonThreadExecutor();
        m_thumbnailLoader.execute( new Runnable(){
            public void run() {
                //try a few times to load the image (to get around out-of-memory
                //problems -- see below)
                int retry = 5;

                // Makes up to five attempts, and only OutOfMemoryError leads to another try after
                // a 100 ms sleep. IOException or any other exception sets the text "No image" and
                // stops, while an interrupted sleep sets "No image loaded". If all five attempts
                // run out of memory, the box keeps no icon and its text is unchanged.
                while( retry > 0) {
                    try {
                        BufferedImage image = ImageUtils.loadThumbnail( 
                                file, m_iconMaxSize, true);
        
                        // make a special thumbnail for the OS
                        BufferedImage nativeImage = ImageUtils.getNativeOnscreenImage( image);
                        final ImageIcon icon = new ImageIcon( nativeImage);
                        
                        // The icon and the loaded flag are set on the event thread, because Swing
                        // components must be changed there.
                        SwingUtilities.invokeLater( new Runnable(){
                            public void run() {
                                checkBox.setIcon( icon);
                                checkBox.setThumbNailLoaded(true);
                            }
                        });
                        break;
                    } catch (IOException e) {
                        setTextLater( checkBox, "No image");
                        break;
                    } catch( OutOfMemoryError e) {
                        //No idea why this would happen, just making five
                        //attempts to load the image if it fails with an out of
                        //memory system error
                        try {
                            Thread.sleep(100);
                            retry--;
                        } catch (InterruptedException e1) {
                            setTextLater( checkBox, "No image loaded");
                            break;
                        }
                    } catch( Exception e) {
                        setTextLater( checkBox, "No image");
                        break;
                    }
                }

            } 
        });

    }


    /**
     * Posts a text change to the event thread so that it can be called from the loader thread.
     */
    private void setTextLater( final ImageCheckBox checkBox, final String text) {
        SwingUtilities.invokeLater( new Runnable(){
            public void run() {
                checkBox.setText( text);
            }
        });
    }

    protected ActionListener getDefaultCheckBoxActionListener() {
        return m_defaultCheckBoxActionListener;
    }

    /** 
     * Makes the scrolling panel of check boxes on-demand
     * 
     */       
    public JScrollPane getScrollingPanel( boolean forceCreate) {
        // The parent call builds m_scrollPane; the code then expects the viewport's first
        // component to be a JPanel.
        super.getScrollingPanel(forceCreate);
        
        //drag selection
        JPanel vp = (JPanel) m_scrollPane.getViewport().getComponent( 0);
        vp.addMouseListener( new MouseListener(){

            public void mouseClicked(MouseEvent e) {
            }

            public void mouseEntered(MouseEvent e) {
            }

            public void mouseExited(MouseEvent e) {
            }

            // Each press starts a new drag with an empty list of boxes selected by the drag and a
            // fresh snapshot of the visible boxes.
            public void mousePressed(MouseEvent e) {
                m_startLoc = e.getPoint();
                m_curSelectedList = new ArrayList<JCheckBox>();
                m_visibleBoxes = getVisibleBoxes();
            }

            // Only switches the button to "Deselect All" when something is selected; m_startLoc is
            // left as it was.
            public void mouseReleased(MouseEvent e) {
            	if ( isAnySelected() )
            	    m_allButton.setText( "Deselect All");
                m_curLoc = m_startLoc;
            }
            
        });
        vp.addMouseMotionListener( new MouseMotionListener(){
           
            // Builds the rectangle from the two corners in either direction. For example, a start
            // of (50,40) and a current point of (10,90) give x=10, y=40, width=40, height=50.
            public void mouseDragged(MouseEvent e) {
                m_curLoc = e.getPoint();
                int x = Math.min( m_startLoc.x, m_curLoc.x);
                int y = Math.min( m_startLoc.y, m_curLoc.y);
                int width = Math.abs( m_startLoc.x - m_curLoc.x);
                int height = Math.abs( m_startLoc.y - m_curLoc.y);
                Rectangle r = new Rectangle( x, y, width, height);
                
                // Boxes the rectangle touches are selected. Boxes outside it are unselected only
                // if this drag selected them, so selections made before the press survive.
                // setSelected fires no action event, so the border is set here directly.
                for ( JCheckBox box : m_visibleBoxes) {
                    Rectangle br = box.getBounds();
                    if ( r.intersects(br) ) {
                        box.setSelected( true);
                        box.setBorderPainted( true);
                        m_curSelectedList.add( box);
                    } else if ( m_curSelectedList.contains(box) ) {
                        m_curSelectedList.remove( box);
                        box.setSelected( false);
                        box.setBorderPainted( false);
                    }
                }
            }

            public void mouseMoved(MouseEvent e) {
            
            }
        });
        return m_scrollPane;
    }

    /**
     * Get the visible boxes.
     * 
     * @return The visible boxes
     */
    protected TreeSet<ChoiceBox<File>> getVisibleBoxes() {
        // Clears and refills the same set, so the method returns the field itself rather than a
        // new set.
        m_visibleBoxes.clear();
        for ( ChoiceBox<File> box : m_checkBoxes) {
            if ( box.isVisible() )
                m_visibleBoxes.add( box);
        }
        return m_visibleBoxes;
    }

    @SuppressWarnings("unused")
    private void setGaps( int hGap, int vGap) {
        JPanel chooserPanel = getCheckBoxPanel(false);
        FlowLayout layout = (FlowLayout) chooserPanel.getLayout();
        layout.setHgap( hGap);
        layout.setVgap( vGap);
    }


    /**
     * Sets the size of icon. This will be the max size and the scaling
     * will keep the aspect ratio.
     * 
     * @param d The maximum size of the icon
     */
    public void setIconSize( Dimension d) {
        // A 100x100 icon size gives 110x110 check boxes and a 100x100 RGB default image. Existing
        // boxes get the new maximum and preferred sizes, but their current size and thumbnails are
        // not redone.
        m_iconMaxSize = d;
        m_checkBoxSize = new Dimension( d.width+10, d.height+10);
        m_defaultIcon = new BufferedImage( d.width, d.height,
                                           BufferedImage.TYPE_INT_RGB);
        if( m_checkBoxes != null) {
            for( JCheckBox box: m_checkBoxes) {
                box.setMaximumSize( m_checkBoxSize);
                box.setPreferredSize( m_checkBoxSize);
            }
        }
    }

    /**
     * Name is the only sort method offered, and getComparator returns the name-based comparator
     * whatever method it is given.
     */
    public void addSortMethods(JComboBox comboBox) {
        comboBox.addItem( SwingUtils.SortMethod.Name);        
    }


    public Comparator<ChoiceBox<File>> getComparator(SwingUtils.SortMethod sortMethod) {
        return getNameBasedComparator();
    }
    
    /**
     * Keeps the drag snapshot in step: it holds all boxes when they are shown and is empty when
     * they are hidden.
     */
    @Override
    public void setVisibleAll( boolean state) {
        super.setVisibleAll( state);
        m_visibleBoxes.clear();
        if ( state == true )
            m_visibleBoxes.addAll( m_checkBoxes);
    }

    /**
     * Counts boxes in getCheckBoxes order, and both ends are inclusive: select(1,3) on five boxes
     * selects the second, third and fourth. Boxes outside the range are not deselected.
     */
    @Override
    public void select(int startIndex, int endIndex) {
        TreeSet<ChoiceBox<File>> boxes = getCheckBoxes();
        int index = 0;
        for ( ChoiceBox<File> b : boxes) {
            if ( index >= startIndex && index <= endIndex)
                ((ImageCheckBox)b).setSelected(true);
            index += 1;
        }
    }

    /**
     * Hides everything and empties the panel. It then re-adds only the files that have a box in
     * m_choices, in the order the given choices come; files with no box are skipped.
     */
    @Override
    public void showChoices( Iterable<File> choices, boolean state) {
        setVisibleAll( false);
        m_checkBoxPanel.removeAll();
        
        // When we have a lot of choices in the set, it is more efficient
        // to approach this from the choices standpoint
        for ( File f : choices ) {
            ImageCheckBox box = (ImageCheckBox) m_choices.get( f);
            if ( box != null ) {
                box.setVisible( state);
                m_visibleBoxes.add( box);
                m_checkBoxPanel.add( box);
            }
        } 
        // Repaints and resizes so the layout reflects the new set of boxes.
        m_checkBoxPanel.repaint();
        this.resetSize();
    }

    /**
     * Sets the default key listener. 
     * 
     * @param keyListener The key listener to be set
     */
    public void setDefaultKeyListener(KeyListener keyListener) {
        // Applies only to boxes created after this call, since createCheckBox reads the field when
        // it builds each box.
        m_checkBoxKeyListener = keyListener;
    }

 
    
}
