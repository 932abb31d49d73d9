package com.lanbetix.pda.swingUtils;

import com.lanbetix.numerics.ArrayUtils;
import com.lanbetix.pda.imageUtils.IObjectMarker;
import com.lanbetix.pda.imageUtils.ImageUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Displays an image in ZoomableImageInteractionComponent, and add a "threshold chooser"
 * of score values for the given collection of IObjectMarkers.  All markers with scores
 * in the current threshold range are marked by rings in the accessory color in the image
 * viewer (can override layout and marker rendering calls in derived classes to have it
 * work with different types of markers or objects
 * rendered in a different way).
 */
public class ZoomableImageDispayWithScoredMarkers extends JPanel {

	private static final long serialVersionUID = 1792115230953611710L;
	
	protected ZoomableImageInteractionComponent m_viewer;
	protected HistogramSlider m_thresholdChooser;
	protected IObjectMarker[] m_markers;
	protected List<IObjectMarker> m_visibleMarkers = new LinkedList<IObjectMarker>();
	protected ZoomableImageInteractionComponent.AccessoryPainter m_accessoryPainter;
	protected Color m_accessoryColor = Color.RED;
	

	
	public ZoomableImageDispayWithScoredMarkers(File imageFile, Iterable<? extends IObjectMarker> markers,
			Color accessoryColor) throws IOException {
		this(ImageUtils.loadBufferedImage(imageFile), markers, accessoryColor);
	}
	
	public ZoomableImageDispayWithScoredMarkers(BufferedImage bimg, Iterable<? extends IObjectMarker> markers,
			Color accessoryColor) {
		
		bimg = ImageUtils.getNativeOnscreenImage(bimg);
		// The Iterable is walked twice, so it must yield the same markers on both passes.
		addMarkers(markers);  // sets m_markers array
		// This must follow addMarkers because it reads m_markers.
		double[] markerConfidences = getMarkerConfidenceArray(m_markers);
		
		m_accessoryColor = accessoryColor;
		
		m_viewer = new ZoomableImageInteractionComponent(bimg);
	    m_accessoryPainter = new ZoomableImageInteractionComponent.AccessoryPainter() {
	    	public void paintAccessory(Graphics g) {
	    		g.setColor(m_accessoryColor);
	    	    for(IObjectMarker m : m_visibleMarkers) {
	    	    	int x = m.getX();
	    			int y = m.getY();
	    			// Each ring is a circle of diameter 6 centred on the marker. For example, a
	    			// marker at (50,40) gets the oval box (47,37,6,6).
	    			int size = 3;
	    			g.drawOval(x-size, y-size, 2*size, 2*size);
	    	    }
			}
	    };
		m_viewer.addAccessoryPainter(m_accessoryPainter);

		m_thresholdChooser = new HistogramSlider(markerConfidences, 100);
		// The listener is registered before the initial setThresholds call, so any "threshold"
		// change fired by that call reaches it.
		m_thresholdChooser.addPropertyChangeListener("threshold",
				new PropertyChangeListener() {
					@Override
					public void propertyChange(PropertyChangeEvent a_evt) {
					  // The new value is read as {low, high}, and both ends are inclusive. The
					  // visible list is rebuilt from scratch on every change.
					  double[] thresholds = (double[])a_evt.getNewValue();
					  m_visibleMarkers.clear();
					  for(IObjectMarker m : m_markers) {
					  	double conf =m.getConfidence();
						if(conf >=thresholds[0] && conf <= thresholds[1]) {
							m_visibleMarkers.add(m);
						}
					  }
					  m_viewer.repaint();
				}
		});
		
		// set initial thresholds
		if(markerConfidences == null || markerConfidences.length == 0) {
			m_thresholdChooser.setThresholds(0.0, 1.0);
		}
		else {
		  // The initial range spans the smallest to the largest confidence, so every marker falls
		  // inside it.
		  m_thresholdChooser.setThresholds(ArrayUtils.min(markerConfidences), 
						ArrayUtils.max(markerConfidences));
		}
		
		m_thresholdChooser.setOrientation(SwingConstants.VERTICAL);
		m_thresholdChooser.setPreferredSize(new Dimension(150, m_viewer.getPreferredSize().height));
		
		setLayout(new BorderLayout());
		add(m_thresholdChooser, BorderLayout.EAST);
		add(m_viewer, BorderLayout.CENTER);
		
		// The chooser sits east of the viewer, so their widths add while the height follows the
		// viewer.
		int w = m_viewer.getPreferredSize().width + m_thresholdChooser.getPreferredSize().width;
		int h = m_viewer.getPreferredSize().height;
		setPreferredSize(new Dimension(w, h));
		
	}
	
	private void addMarkers(Iterable<? extends IObjectMarker> markers) {
		int numMarkers = 0;
		for(IObjectMarker m : markers) numMarkers++;
		
		m_markers = new IObjectMarker[numMarkers];
		int i=0;
		for(IObjectMarker m : markers) {
			m_markers[i++] = m;
		}
		
	}
	
	private static double[] getMarkerConfidenceArray(IObjectMarker[] markers) {
		double[] result = new double[markers.length];
		// The loop counts down from the last index, so every slot is filled.
		for(int i= markers.length; --i>=0; ) {
			result[i] = markers[i].getConfidence();
		}
		return result;
	}
	/**
	 * Display an image file with a built-in threshold chooser in a dialog frame,
	 * marking the markers whose scores fall in the threshold.
	 * @param imageFile -- image to show
	 * @param objectName -- name of the marked objects, used in the window title
	 * @param markers -- markers to show
	 * @param accessoryColor -- color to draw the markers in
	 * @throws IOException
	 */
	public static void showMarkers(File imageFile, String objectName, 
			Iterable<? extends IObjectMarker> markers, Color accessoryColor) throws IOException {
		ZoomableImageDispayWithScoredMarkers dispPanel = new  ZoomableImageDispayWithScoredMarkers(
				imageFile, markers, accessoryColor);
		DialogFrame.showDialogFrame(objectName + ":" + imageFile, dispPanel, "Close");
	}

}
