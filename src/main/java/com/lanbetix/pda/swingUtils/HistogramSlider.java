/*
 * Shows a histogram of a double array with two sliders whose positions pick a lower and an upper
 * threshold, drawn as a shaded interval marker on the plot. Each slider tick in 0..500 maps
 * linearly onto the domain-axis bounds cached in m_x_minimum and m_x_maximum. Moving a slider
 * makes stateChanged rebuild the marker from both slider values, repaint the canvas and fire a
 * "threshold" property change carrying the new pair. The layout methods rebuild the panel for
 * horizontal or vertical sliders, then refresh the cached bounds and the marker. The mouse wheel
 * over the plot shifts the interval, or widens it with Ctrl, by going through setThresholds.
 */
package com.lanbetix.pda.swingUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.InputEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.AxisSpace;
import org.jfree.chart.plot.IntervalMarker;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.PlotRenderingInfo;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYBarRenderer;
import org.jfree.data.statistics.HistogramDataset;
import org.jfree.data.xy.IntervalXYDataset;
import org.jfree.ui.ApplicationFrame;
import org.jfree.ui.LengthAdjustmentType;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.RectangleInsets;

public class HistogramSlider extends JPanel implements ChangeListener {
    
    private static final long serialVersionUID = -5988616454136569333L;
    /**
     * Bin count used by the one-argument constructor.
     */
    private static int DEFAULT_NUM_BINS = 20;
    
    private double [] m_data;
    private XYPlot m_plot;
    private IntervalXYDataset m_dataset;
    /**
     * Either slider may end up the lower bound, because updateIntervalMarker swaps the two values
     * so the marker's start never exceeds its end.
     */
    private JSlider m_slider_left;
    private JSlider m_slider_right;
    private IntervalMarker m_interval_marker;
    /**
     * Records which layout method ran last; the constructor ends with the horizontal layout, so
     * this starting value matches it.
     */
    private int m_orientation = SwingConstants.HORIZONTAL;
    private JFreeChart m_chart;
    
    private PlotCanvas m_plotCanvas;
    /**
     * The canvas sits in this holder so every layout rebuild can re-add the same holder instead of
     * the canvas itself.
     */
    private JPanel m_plotCanvas_holder;
    
    /**
     * Fixed range-axis space, in pixels, for the horizontal layout; the same width is used as a
     * spacer before each slider so the slider tracks are offset like the plot's data area.
     */
    private static final int RANGE_AXIS_WIDTH = 27;
    private static final int RANGE_AXIS_HEIGHT = 15; 
    
    /**
     * Both sliders run 0..500, so a threshold can only move in steps of (axis max - axis min) /
     * 500.
     */
    private static final int SLIDER_NUM_TICKS = 500;        // For each of left and right
    
    /**
     * Plot canvas
     */
    private class PlotCanvas extends JPanel implements MouseWheelListener {

        private static final long serialVersionUID = 1076804648652215194L;
        /**
         * The same XYPlot object as the outer m_plot, passed in by the constructor.
         */
        private XYPlot m_plot;
        
        public PlotCanvas(XYPlot p) {
            super();
            m_plot = p;
            addMouseWheelListener(this);
        }
        
        @Override
        public void paint(Graphics g) {
            // Draws only the plot, not a whole chart, into the full component size, with fresh
            // rendering info on every paint.
            Graphics2D g2 = (Graphics2D) g;  
            PlotRenderingInfo pri = new PlotRenderingInfo(new ChartRenderingInfo());
            Rectangle2D dim = new Rectangle2D.Double(0, 0, (double)this.getSize().width, 
                                                     (double)this.getSize().height);
            m_plot.draw(g2, dim, new Point2D.Double(0,0), null, pri);
        }

        
        public void mouseWheelMoved(MouseWheelEvent e) {
        
            // Java reports negative rotation when the wheel rolls up or away from the user, so n
            // is positive for that direction.
            int n = -e.getWheelRotation();
            double [] dd = getThresholds();
            // The step is the larger of 1/200 of the axis range and 1/10 of the current interval
            // width. Example: axis 0..6 and thresholds 2..3 give max(0.03, 0.1) = 0.1 per notch.
            double delta = (double)n * Math.max((m_x_maximum - m_x_minimum) / 200.0, 
                                                    Math.abs(dd[1] - dd[0]) / 10.0);
            
            // With Ctrl each end moves outward by delta, so up widens and down narrows; otherwise
            // both ends shift by delta. The result is truncated to whole slider ticks in
            // setThresholds.
            if ( (e.getModifiersEx() & InputEvent.CTRL_DOWN_MASK) != 0 ) {
                setThresholds(dd[0] - delta, dd[1] + delta);
            }
            else {
                setThresholds(dd[0] + delta, dd[1] + delta);
            }
        }
    }

    /**
     * Domain-axis bounds used by both tick conversions; they stay 0 until cleanUpNewlyCreatedChart
     * runs at the end of the constructor.
     */
    private double m_x_minimum = 0.0;
    private double m_x_maximum = 0.0;
    
    public HistogramSlider(double [] data)
    {
        this (data, DEFAULT_NUM_BINS);
    }
        
    /**
     * Order matters: the sliders must exist before the layout call, because
     * cleanUpNewlyCreatedChart reads their values to build the first marker.
     */
    public HistogramSlider(double [] data, int numBins) {
        
        super();
        m_data = data;
        
        // Create the dataset
        m_dataset = createHistogram(m_data, numBins);
        
        // Slider panel.
        m_slider_left = new JSlider(0, SLIDER_NUM_TICKS);
        // Both sliders start at the top tick, so the initial interval has zero width at the axis
        // upper bound.
        m_slider_left.setValue(SLIDER_NUM_TICKS);
        m_slider_left.setMajorTickSpacing(1);
        m_slider_left.setPaintLabels(false);
        // The listener is added after setValue, so the initial value fires no change event while
        // the chart and canvas do not yet exist.
        m_slider_left.addChangeListener(this); 
        
        m_slider_right = new JSlider(0, SLIDER_NUM_TICKS);
        m_slider_right.setValue(SLIDER_NUM_TICKS);
        m_slider_right.setMajorTickSpacing(1);
        m_slider_right.setPaintLabels(false);
        m_slider_right.addChangeListener(this);
        
        // Create the chart.
        m_chart = createChart(m_dataset);
        m_plot = m_chart.getXYPlot();
            
        m_plotCanvas = new PlotCanvas(m_plot);
        
        m_plotCanvas_holder = new JPanel();
        m_plotCanvas_holder.setLayout(new BoxLayout(m_plotCanvas_holder, BoxLayout.PAGE_AXIS));
        m_plotCanvas_holder.add(m_plotCanvas);
        
        setLayoutHorizontally();
    }
        
    /** 
     * Sets the orientation of the two slides. 
     * 
     * @param orientation   Either SwingConstants.HORIZONTAL or SwingConstants.VERTICAL.
     */
    public void setOrientation(int orientation) {
        
        // Any other value is ignored and the current layout stays.
        if (orientation == SwingConstants.HORIZONTAL)
            setLayoutHorizontally();
        else if (orientation == SwingConstants.VERTICAL) 
            setLayoutVertically();
    }
    
    /**
     * Returns the orientation of the slides.
     * @return  Either SwingConstants.HORIZONTAL or SwingConstants.VERTICAL.
     */
    public int getOrientation() {
        return m_orientation;
    }
    
    /**
     *  Adds an interval marker and does some other housekeeping.
     */
    private void cleanUpNewlyCreatedChart() {
        
        // Tick/domain conversion reads these bounds, so they must be refreshed whenever the axis
        // may have changed, before the marker is built from them.
        m_x_minimum = m_plot.getDomainAxis().getLowerBound();
        m_x_maximum = m_plot.getDomainAxis().getUpperBound();
        
        // Clearing first keeps one marker on the plot; otherwise each layout switch would stack
        // another marker.
        m_plot.clearDomainMarkers();
        m_interval_marker = updateIntervalMarker();
        m_plot.addDomainMarker(m_interval_marker);
    }
    
    
    /**
     * Initializes the layout so that both slides are laid out in a horizontal fashion.
     */
    private void setLayoutHorizontally() {
        m_orientation = SwingConstants.HORIZONTAL;
        
        // Set the plot insets and range axis space.
        m_plot.setInsets(new RectangleInsets(4, 8, 4, 8));
        AxisSpace rangeAxis = new AxisSpace();
        rangeAxis.add(RANGE_AXIS_WIDTH, RectangleEdge.LEFT);
        m_plot.setFixedRangeAxisSpace(rangeAxis);
        
        // Bars stand vertically with the domain running left to right, the same direction as the
        // horizontal sliders.
        m_plot.setOrientation(PlotOrientation.VERTICAL);
        m_slider_left.setOrientation(JSlider.HORIZONTAL);
        m_slider_right.setOrientation(JSlider.HORIZONTAL);
            
        // The top row holds the left slider and the bottom row the right slider, each after a
        // spacer as wide as the range axis.
        JComponent slideHolderTop = new JPanel();
        JComponent slideHolderBottom = new JPanel();
            
        slideHolderTop.setLayout(new BoxLayout(slideHolderTop, BoxLayout.LINE_AXIS));
        slideHolderTop.add(Box.createRigidArea(new Dimension(RANGE_AXIS_WIDTH,1)));
        slideHolderTop.add(m_slider_left);
        
        slideHolderBottom.setLayout(new BoxLayout(slideHolderBottom, BoxLayout.LINE_AXIS));
        slideHolderBottom.add(Box.createRigidArea(new Dimension(RANGE_AXIS_WIDTH,1)));
        slideHolderBottom.add(m_slider_right);
              
        setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
        // Removing all children before re-adding keeps a layout switch from leaving the previous
        // holders in the panel.
        removeAll();
            
        add(slideHolderTop);
        add(slideHolderBottom);
        add(m_plotCanvas_holder); 
        
        cleanUpNewlyCreatedChart();
    }
    
    /**
     * To set the orientation so that the handles are laid out in a vertical fashion.
     */
    private void setLayoutVertically() {
        m_orientation = SwingConstants.VERTICAL;
        
        // Set the plot insets and range axis space.
        m_plot.setInsets(new RectangleInsets(8, 4, 8, 4));
        AxisSpace rangeAxis = new AxisSpace();
        rangeAxis.add(RANGE_AXIS_HEIGHT, RectangleEdge.BOTTOM);
        m_plot.setFixedRangeAxisSpace(rangeAxis);
        
        // Turns the plot so the domain runs vertically, the same direction as the vertical
        // sliders; each spacer matches the range-axis height at the bottom.
        m_plot.setOrientation(PlotOrientation.HORIZONTAL);
        m_slider_left.setOrientation(JSlider.VERTICAL);
        m_slider_right.setOrientation(JSlider.VERTICAL);
            
        JComponent slideHolderLeft = new JPanel();
        JComponent slideHolderRight = new JPanel();
            
        slideHolderLeft.setLayout(new BoxLayout(slideHolderLeft, BoxLayout.PAGE_AXIS));
        slideHolderLeft.add(m_slider_left);
        slideHolderLeft.add(Box.createRigidArea(new Dimension(1,RANGE_AXIS_HEIGHT)));
        
        
        slideHolderRight.setLayout(new BoxLayout(slideHolderRight, BoxLayout.PAGE_AXIS));
        slideHolderRight.add(m_slider_right);
        slideHolderRight.add(Box.createRigidArea(new Dimension(1,RANGE_AXIS_HEIGHT)));
        
        setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
        removeAll();
        
        add(m_plotCanvas_holder); 
        add(slideHolderLeft);
        add(slideHolderRight);
        
        cleanUpNewlyCreatedChart();
    }
    
    
    /**
     * Fire property change event so threshold change is tracked
     */
    private void firePropertyChangeEvent() {
        PropertyChangeEvent e;
        
        // The old value is null and the listeners are called directly on the current thread, so
        // every call reaches them. The new value is {start, end} with start <= end.
        e = new PropertyChangeEvent(this, "threshold", null, 
                new double [] {m_interval_marker.getStartValue(), 
                               m_interval_marker.getEndValue()});
        
        // Only listeners registered for the "threshold" property name are returned here.
        for (PropertyChangeListener p : getPropertyChangeListeners("threshold")) p.propertyChange(e);
    }
   
    /** Returns the thresholds in x (or domain) values.
     * @return  Returns a length 2 array (left and right thresholds).
     */
    public double [] getThresholds() {
        // A new array is returned on each call; start <= end because of the swap in
        // updateIntervalMarker.
        return new double [] {m_interval_marker.getStartValue(), 
                m_interval_marker.getEndValue()};
    }

    /** Sets the thresholds in x (or domain) values.
     * @param left Set's the left threshold.
     * @param right Set's the right threshold.
     */
    public void setThresholds(double left, double right) {
        
        // JSlider's model clamps values outside 0..500. Each setValue that changes a value fires
        // stateChanged, so one call can send two threshold events, and the first pairs the new
        // left value with the old right one.
        m_slider_left.setValue(convertDomainToTick(left));
        m_slider_right.setValue(convertDomainToTick(right));
    }
        
    /**
     * Convert tick to x
     */
    private double convertTickToDomain(int tick) {
        // The left slider's range is used for both sliders because the two share 0..500. Example:
        // tick 250 on axis 0..6 gives 250/500*6 + 0 = 3.0.
        JSlider src = m_slider_left;
        return ((double)tick-src.getMinimum()) / ((double)(src.getMaximum()-src.getMinimum())) * 
            (m_x_maximum - m_x_minimum) + m_x_minimum; 
    }
    
    /**
     * Convert a domain value to a slide/tick value
     */
    private int convertDomainToTick(double val) {
        JSlider src = m_slider_left;
        
        // The int cast truncates toward zero. Example: 3.3 on axis 0..6 gives 0.55*500 = 275, and
        // 3.29 gives 274.17, which truncates to 274.
        int ret = (int) (((val-m_x_minimum)/(m_x_maximum-m_x_minimum)) * 
            (src.getMaximum()-src.getMinimum()) + src.getMinimum());
        
        return ret;   
    }
    
    /**
     * Update IntervalMarkers with the slides positions
     */
    private IntervalMarker updateIntervalMarker() {
        
        JSlider src = m_slider_left;
        double vLeft = convertTickToDomain(src.getValue()); 
        src = m_slider_right;
        double vRight = convertTickToDomain(src.getValue());
        
        // The sliders may cross each other; swapping keeps the marker's interval ordered.
        if (vLeft > vRight) {
            double tmp = vLeft;
            vLeft = vRight;
            vRight = tmp;
        }
        return updateIntervalMarker(vLeft, vRight);
    }
    
    /** Returns an interval marker containing the right values.
     */
    private IntervalMarker updateIntervalMarker(double l, double r) {
        // A new marker is built on every update, so callers must replace the one on the plot.
        IntervalMarker ret = new IntervalMarker(l,r);
        ret.setLabelOffsetType(LengthAdjustmentType.EXPAND);
        ret.setPaint(new Color(150, 150, 255));
        return ret;
    }
    
    /**
     * Called when a slider is moved.  Updates the interval marker.
     */
    public void stateChanged(ChangeEvent e) {
        Object srcObject = e.getSource();
        // Only events from the two threshold sliders update the marker.
        if (!(srcObject instanceof JSlider))
            return;

        JSlider src = (JSlider) srcObject;
        if (src != m_slider_left && src != m_slider_right)
            return;

        m_interval_marker = updateIntervalMarker();
        m_plotCanvas.repaint();

        firePropertyChangeEvent();
        ((XYPlot) m_chart.getPlot()).clearDomainMarkers();
        ((XYPlot) m_chart.getPlot()).addDomainMarker(m_interval_marker);
    }
  
    /**
     * Creates a chart.
     * 
     * @param dataset  a dataset.
     * @return A chart.
     */
    private static JFreeChart createChart(IntervalXYDataset dataset) { 
        // The chart has no title, no axis labels, no legend, no tooltips and no URLs; only its
        // plot is drawn by the canvas.
        JFreeChart chart = ChartFactory.createHistogram( 
            null, 
            null, 
            null, 
            dataset, 
            PlotOrientation.VERTICAL, 
            false, 
            false, 
            false
        );
        XYPlot plot = (XYPlot) chart.getPlot();
        plot.setForegroundAlpha(0.85f);
        
        // ChartFactory.createHistogram installs an XYBarRenderer, which makes this cast valid.
        XYBarRenderer renderer = (XYBarRenderer) plot.getRenderer();        
        renderer.setDrawBarOutline(false);
        
        return chart; 
    }
    
    /**
     * Creates a histogram dataset.
     * @param data  The values to create a histogram out of.
     *
     */
    private static IntervalXYDataset createHistogram(double [] data, int numBins) {
        
        HistogramDataset dataset = new HistogramDataset(); 
        
        // Null or empty input is replaced by a single 0.0, so the dataset always gets at least one
        // value to bin.
        if (data == null || data.length == 0)
            data = new double [] {0.0};
        
        // The bins span the data's minimum to its maximum.
        dataset.addSeries("H1", data, numBins); 
        return dataset; 
    }
   
    /**
     * Shows a demo slider in a frame.
     */
    public static void main(String [] args) {
        
        double [] x = new double [] {1.0, 2.0, 3.0, 4.0, 2.0, 4.0, 3.0, 6.0, 0.0, 1.0, 3.0, 4.0, 4.0, 5.0, 5.0};
        HistogramSlider dm = new HistogramSlider(x);
        
        ApplicationFrame af = new ApplicationFrame("Hello");
        af.setContentPane(dm);
        af.pack();
        ApplicationFrame.setDefaultLookAndFeelDecorated(true);
        af.setVisible(true);
    }
}
