package com.lanbetix.pda.stats;

import com.lanbetix.numerics.ArrayUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Arrays;

import javax.swing.JFrame;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartFrame;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.DatasetRenderingOrder;
import org.jfree.chart.plot.Marker;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYErrorRenderer;
import org.jfree.data.general.SeriesException;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYIntervalSeries;
import org.jfree.data.xy.XYIntervalSeriesCollection;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * This class represents one Receiver-Operating-Characteristic curve by maintaining an array a
 * false alarm rates and an array of hit rates, both of the same length, and corresponding to
 * each other. In addition it can maintain an array of a standard deviations for each point,
 * and an array of scalar thresholds used to compute the points.
 * 
 */
public class ROC
{
  /**
   * List of all thresholds used to compute the hit/false alarm rate points.
   * TODO : should we assume that the points are already sorted, and add a sort method that
   * modifies this (together with the points).
   */
  protected double [] m_threshold;
  
  /**
   * The false alarm rates, one for each threshold used to compute the curve.
   */
  protected double [] m_falseAlarmRate;
  
  /**
   * The hit rates corresponding to the points in {@link #m_falseAlarmRate}. 
   */
  protected double [] m_hitRate;
  
  /**
   * If the points are computed using a cross-validation method, this special case allows 
   * specifying standard deviations for each of these hit-rate/false-alarm rate independently
   * from all other parameters. These can be used for display.
   */
  protected double [] m_stdDev;
  
  /**
   * Create a new ROC curve given numeric lists of false alarm rates, hit rates, standard deviations
   * and thresholds. The thresholds array must be mandatorily non-null, and the false alarm rates
   * and hits must have the same number of elements. The standard deviations may be null.
   */
  public ROC(double [] falseAlarmRate, double[] hitRate, double[] stdDev, double[] thresholds) {
    // Arrays are copied so later changes by the caller do not alter this curve. The thresholds
    // must be non-null or the clone throws a NullPointerException, while stdDev alone may be null.
    m_falseAlarmRate = falseAlarmRate.clone();
    m_hitRate = hitRate.clone();
    if (stdDev != null)
      m_stdDev = stdDev.clone();
    m_threshold = thresholds.clone();
  }

  /**
   * Find the "best point" that maximizes x+(b/a)y, where a and b are provided as parameters,
   * and x is the hit rate, and y the false alarm rate. This is used in general
   * to find an optimal discriminant point on the ROC curve.
   * @return An array holding the best score, its false alarm rate, its hit rate and its threshold,
   * in this order.
   */
  public double [] getBestROCPoint(double a, double b) {
    int np = m_hitRate.length;
    // With a equal to zero beta becomes infinite or NaN. Example: a=1, b=-1 scores each point as
    // hit rate minus false alarm rate.
    double beta = b/a;
    double [] ret = new double[4];
    // The best score starts at 0, so only points scoring strictly above 0 are kept. If none does,
    // all four entries stay 0.
    ret[0] = 0;

    // This scans from the last index down, and the strict comparison keeps the highest index among
    // tied scores.
    for (int i=np;--i>=0;) {
      double q = m_hitRate[i]+beta*m_falseAlarmRate[i];
      if (q > ret[0]) {
        ret[0] = q;
        ret[1] = m_falseAlarmRate[i];
        ret[2] = m_hitRate[i];
        // m_threshold must have at least as many entries as m_hitRate.
        ret[3] = m_threshold[i];
      }
    }
    return ret;
  }
  
  /**
   * Obtain the list of thresholds used to obtain the points in this ROC. The points belong
   * to a finite number of hit-rate/false-alarm-rate sets, each characterized by a different
   * threshold.
   */
  public double [] getThresholds() {
    // This is the internal array, not a copy, so writing into it changes this curve.
    return m_threshold;
  }
  
  /**
   * Compute the area under this ROC by summing the areas of trapezoids below each segment
   * in the point list. The points must be ordered by decreasing false alarm rate for this
   * to work; points sharing a false alarm rate use the hit rate of the last of them.
   */
  public double getAreaUnderCurve() {
    double AUC=0;
    int s = 0;
    int np = m_hitRate.length;
    double h1 = 0, pMiss1 = 0;
    // With fewer than two points there is no segment and the area is 0. Each pass starts at the
    // first point of a group, and s ends on the first point of the next group.
    for (int p1=0;p1+1<np;p1 = s)
    {
      h1 = m_hitRate[p1];
      pMiss1 = m_falseAlarmRate[p1];
      // Consecutive points with exactly equal false alarm rate collapse into one, keeping the
      // hit rate of the last one, which adjoins the next point.
      for (s=p1+1;s<np && m_falseAlarmRate[s]==pMiss1;s++)
        h1 = m_hitRate[s];
      // If the group runs to the end of the arrays there is no next point to join to.
      if (s>=np) break;
      double h2 = m_hitRate[s];
      double pMiss2 = m_falseAlarmRate[s];
      // If false alarm rates increase along the arrays instead, each term, and so the area, is
      // negative. Example: points (FA,hit) = (1,1),(0.5,0.8),(0,0) give 0.5*1.8*0.5 + 0.5*0.8*0.5
      // = 0.45 + 0.2 = 0.65.
      AUC+= .5*(h1+h2)*(pMiss1-pMiss2);
    }
    return AUC;
  }

  /**
   * Writes all values on one line, each followed by a space. A write failure is only reported on
   * standard error and is not rethrown.
   */
  public static void WriteDoubleArrayToFile(double [] d,String FileName)
  {
    PrintWriter pw=null;
    try {
      pw = new PrintWriter(new BufferedWriter(new FileWriter(
          new File(FileName))));

      for (int j=0;j<d.length;j++)
        pw.print(d[j]+" ");
      pw.println();
    } catch (IOException e1) {
      System.err.println("Cannot write to "+FileName);
    } finally {
      if (pw != null)
        pw.close();
    }
  }
  
  public void WriteToFile(String ToDir)
  {
    // The directory must already exist. Otherwise each write only prints an error.
    WriteDoubleArrayToFile(m_falseAlarmRate,ToDir + File.separator + "FAs.txt");
    WriteDoubleArrayToFile(m_hitRate,ToDir + File.separator + "hits.txt");
  }
  
  /**
   * Write a two-column file of numbers that can be later plotted by Gnuplot,
   * first the FA rates, an then the hit rates.
   */
  public void writeRawPlotPointsToFile(File f) throws IOException
  {
    PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(f)));
    for (int o=0;o<m_falseAlarmRate.length;o++) {
      pw.println(m_falseAlarmRate[o]+" "+m_hitRate[o]);
    }
    pw.close();
  }

  /**
   * Draw the curve to a BufferedImage returned by the method.
   * @param title The title to display on the graph.
   * @return A reference to the returned image.
   */
  public BufferedImage drawCurveToImage(String title)
  {
    JFreeChart chart = getChartWithErrorBars(title);
    BufferedImage bimg = chart.createBufferedImage(400,300);
    return bimg;
  }
  
  /**
   * Show the curve on the screen.
   * @param title The title of the window and of the chart.
   * @return The frame displaying the chart.
   */
  public JFrame showOnScreen(String title)
  {
    JFreeChart chart = getChartWithErrorBars(title);
    ChartFrame fr = new ChartFrame(title,chart);
    fr.setSize(600,400);
    fr.setVisible(true);
    return fr;
  }

  /**
   * Return the chart for drawing this ROC, including error bars if present.
   * @param title The text to display as the title of the chart.
   * @return The chart.
   */
  public JFreeChart getChartWithErrorBars(String title)
  {
    // The series sorts by x and allows duplicate x values, so the line follows ascending false
    // alarm rate whatever the order of the arrays.
    XYSeries lineseries = new XYSeries("Precision-Recall",true,true);
    {
    int i=m_falseAlarmRate.length;
    while (--i>=0) 
      try { lineseries.add(m_falseAlarmRate[i],m_hitRate[i]);
      } catch (SeriesException e) { }
    }
    XYDataset linedataset = new XYSeriesCollection(lineseries);
    JFreeChart chart = ChartFactory.createXYLineChart(title,
        "False alarm rate", "Hit rate", linedataset, PlotOrientation.VERTICAL,
        false, true, true);
  
    // If the standard deviation values are available, use them in the plot.
    if (m_stdDev != null && m_stdDev.length == m_falseAlarmRate.length) {
      XYIntervalSeries errseries =
        new XYIntervalSeries(".");
      {
      int i=m_falseAlarmRate.length;
      while (--i>=0) {
        double fa = m_falseAlarmRate[i];
        double h = m_hitRate[i];
        double s = m_stdDev[i];
        // Each bar has zero width on the x axis and spans the hit rate plus or minus one standard
        // deviation.
        errseries.add(fa, fa, fa, h, h - s, h + s);
      }
      }
      XYIntervalSeriesCollection errDataset = new XYIntervalSeriesCollection();
      errDataset.addSeries(errseries);
  
      // get a reference to the plot for further customisation...
      XYPlot plot = chart.getXYPlot();
      plot.setDataset(1, errDataset);
      plot.setRenderer(1, new XYErrorRenderer());
      // FORWARD draws the line dataset (index 0) first, so the error bars are painted on top of
      // it.
      plot.setDatasetRenderingOrder(DatasetRenderingOrder.FORWARD);
    }
    // Four separate markers are created because the range and domain axes each get their own pair.
    Marker lim[] = new Marker[]{new ValueMarker(0.),new ValueMarker(1.),
        new ValueMarker(0.),new ValueMarker(1.)};
    for (Marker m : lim) {
      m.setPaint(Color.BLACK);
      m.setStroke(new BasicStroke(2));
    }
    XYPlot plot = chart.getXYPlot();
    plot.addRangeMarker(lim[0]);
    plot.addRangeMarker(lim[1]);
    plot.addDomainMarker(lim[2]);
    plot.addDomainMarker(lim[3]);
    // Both axes are fixed to [0,1] so the black marker lines frame the whole plot.
    plot.getDomainAxis().setRange(0.,1.);
    plot.getRangeAxis().setRange(0.,1.);
    return chart;
  }
  
  /**
   * Return the chart for plotting the ROC stored here, but do not display error bars
   * even if available.
   * @param title The title to display on the graph.
   * @return The object to plot.
   */
  public JFreeChart getChart(String title)
  {
    XYSeries series = new XYSeries("Precision-Recall",true,true);
    int i=m_falseAlarmRate.length;
    while (--i>=0) 
      try { series.add(m_falseAlarmRate[i],m_hitRate[i]);
      } catch (SeriesException e) { }
    XYDataset dataset = new XYSeriesCollection(series);
    JFreeChart chart = ChartFactory.createXYLineChart(title,
        "False alarm rate", "Hit rate", dataset, PlotOrientation.VERTICAL,
        false, true, true);
    return chart;
  }
  
  /**
   * Return one ROC for the set of positive and negative
   * values in a training set.
   *
   * For ascending thresholds, the ROC points go according to decreasing values of FA rates.
   *
   * @param positive The scores of all positive samples
   * @param negative The scores of all negative samples
   * @param thresholds The list of thresholds used to compute the values.
   * @return The ROC curve plotted by using the thresholds given to indicate positive
   * results.
   */
  public static ROC getSingleROCByThreshold(double [] positive,
      double [] negative,
      double [] thresholds) {

    // sort the data
    positive = positive.clone();
    // The copies are sorted so the caller's arrays are not reordered.
    negative = negative.clone();
    Arrays.sort(positive);
    Arrays.sort(negative);
    double FalseAlarmRate[] = new double[thresholds.length];
    double HitRate[] = new double[thresholds.length];

    // The entries beyond posStart, negStart have already been
    // included in the count of positives or negatives detected.

    int posStart = positive.length-1;
    int negStart = negative.length-1;
    int nposDetected = 0;
    int nnegDetected = 0;
    {
    int i=thresholds.length;
    while (--i >= 0) {
      double threshold = thresholds[i];
      // A score equal to the threshold counts as detected.
      while (posStart>=0 && positive[posStart] >= threshold)
      {
        posStart--;
        nposDetected++;
      }
      while (negStart>=0 && negative[negStart] >= threshold)
      {
        negStart--;
        nnegDetected++;
      }
      // An empty positive or negative array gives 0/0, so that rate is NaN. Example: positive
      // {1,3}, negative {2}, thresholds {1,2,3} give FA {1,1,0} and hits {1,0.5,0.5}.
      FalseAlarmRate[i] = nnegDetected/((double)(negative.length));
      HitRate[i] = nposDetected/((double)(positive.length));
    }
    }

    ROC ret = new ROC(FalseAlarmRate, HitRate, null, thresholds);
    return ret;
  }

  /**
   * Obtain one ROC for the set of positive and negative values.
   * The thresholds used to plot the values are automatically
   * chosen to match the current set of scores.
   * @param positive The scores of all positive samples
   * @param negative The scores of all negative samples
   * @return The ROC curve plotted by using all possible scores as thresholds.
   */
  public static ROC getSingleROCByThreshold(double [] positive, double [] negative) {
    double [] join = ArrayUtils.concatenate(positive, negative);
    // Sorting satisfies the ascending-threshold rule of the three-argument version.
    Arrays.sort(join);

    // Remove the equal values
    join = ArrayUtils.uniq(join);
    // The lowest threshold equals the smallest score, so the first point is always (1,1). At the
    // highest threshold at least one sample is still detected.
    return getSingleROCByThreshold(positive, negative, join);
  }

  public static void main(String [] args) {
    ROC roc = getSingleROCByThreshold(new double [] {1,2,3,4,5,6,5,6,6,7,8,9},
        new double [] {0,0,0,-1,-2,-3,-3,0,1,3,3,3,5});
    System.out.println(roc.getAreaUnderCurve());
    // With a=1 the three calls weight false alarms by -1, -0.1 and -10 relative to hits.
    System.out.println(Arrays.toString(roc.getBestROCPoint(1,-1)));
    System.out.println(Arrays.toString(roc.getBestROCPoint(1,-.1)));
    System.out.println(Arrays.toString(roc.getBestROCPoint(1,-10)));
  }
  
  /**
   * Compute one ROC curve each from n-fold cross validation, corresponding to a specific data set
   * and a specific task, and then average these ROC's, keeping the standard deviation of the
   * hit rates. 
   * @param trainpos The scores of all positive training samples in all n sets - outer index is the
   * cross-validation set number.
   * @param trainneg The scores of all negative training samples in all n sets - outer index is the
   * cross-validation set number.
   * @param thresholds The list of scores to use for each threshold.
   * @return An estimate of the true ROC curve as seen from this n-fold cross validation.
   */
  public static ROC getROCByThreshold(double[][] trainpos, double [][] trainneg,
      double [] thresholds) {
    // Zero folds gives 0/0 below, so every value is NaN. trainneg must have at least as many folds
    // as trainpos.
    int nexp = trainpos.length;
    double[]faRate = new double[thresholds.length];
    double[]Hits = new double[thresholds.length];
    double[]HitsVariance = new double[thresholds.length];

    int i=trainpos.length;
    while (--i>=0) {
      ROC tempROC =
        getSingleROCByThreshold(trainpos[i], trainneg[i], thresholds);
      {
      int j=thresholds.length;
      while (--j>=0) {
        faRate[j] += tempROC.m_falseAlarmRate[j];
        double hh = tempROC.m_hitRate[j];
        Hits[j] += hh;
        HitsVariance[j] += hh*hh;
      }
      }
    }

    {
    int j=thresholds.length;
    while (--j>=0) {
      faRate[j] /= nexp;
      Hits[j] /= nexp;
      // After this line the array holds the population standard deviation, sqrt(E[h^2] - E[h]^2).
      // Example: fold hit rates 0.6 and 0.8 give mean 0.7 and sqrt(0.5 - 0.49) = 0.1.
      HitsVariance[j] = Math.sqrt(Math.max(0., HitsVariance[j]/nexp-Hits[j]*Hits[j]));
    }
    }
    
    ROC result = new ROC(faRate, Hits, HitsVariance, thresholds);
    return result;
  }
}
