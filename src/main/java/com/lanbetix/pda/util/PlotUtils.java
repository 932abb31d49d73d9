/*
 * Wraps JFreeChart to turn one or more arrays of samples into a histogram chart. It then hands
 * that chart back as a Swing panel, a frame or a fixed-size image. showHistogram and drawHistogram
 * chain histoGramChart with showInFrame or drawAsImage.
 */
package com.lanbetix.pda.util;

import java.awt.image.BufferedImage;

import javax.swing.JFrame;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartFrame;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.statistics.HistogramDataset;

public class PlotUtils
{
	public static JFreeChart histoGramChart(int numBins, double[][] data, String[] legends, String title, String xaxisLabel, String yaxisLabel) {
		// A zero or negative bin count falls back to 10 bins.
		if (numBins <= 0) numBins = 10;
		
		PlotOrientation orientation = PlotOrientation.VERTICAL;
		// This goes in the legend slot of createHistogram, so the chart has no legend even when
		// legends are given.
		boolean show = false;
		boolean toolTips = true;
		boolean urls = true;

		String seriesKey;
		HistogramDataset histoData = new HistogramDataset();
		for (int i=0; i<data.length; i++) {
			// Each row of data becomes one series. A non-null legends array needs at least as many
			// entries as data has rows.
			seriesKey = legends==null ? "" : legends[i];
			histoData.addSeries(seriesKey, data[i], numBins);
		}
		
		JFreeChart chart = ChartFactory.createHistogram(title, xaxisLabel, yaxisLabel, histoData, orientation, show, toolTips, urls);
		return chart;
	}
	
	public static ChartPanel getPanel(JFreeChart chart) {
		// The five flags turn on the properties, save, print and zoom popup options, plus
		// tooltips.
		ChartPanel cp = new ChartPanel(chart, true, true, true, true, true);
		return cp;
	}
	
	/**
	 * Renders at a fixed 400 by 300 pixels.
	 */
	public static BufferedImage drawAsImage(JFreeChart chart) {
		// TODO: Give width and height as input parameters
		BufferedImage bimg = chart.createBufferedImage(400, 300);
		return bimg;
	}
	
	public static ChartFrame showInFrame(String title, JFreeChart chart) {
		// The frame comes back without being packed or made visible; the caller does that.
		return new ChartFrame(title, chart);
	}
	
	/**
	 * title comes before legends here, the reverse of the order in histoGramChart.
	 */
	public static JFrame showHistogram(int numBins, double[][] data, String title, String[] legends, String xaxisLabel, String yaxisLabel) {
		JFreeChart chart = histoGramChart(numBins, data, legends, title, xaxisLabel, yaxisLabel);
		ChartFrame fr = showInFrame(title, chart);
		return fr;
	}
	
	public static BufferedImage drawHistogram(int numBins, double[][] data, String title, String[] legends, String xaxisLabel, String yaxisLabel) {
		JFreeChart chart = histoGramChart(numBins, data, legends, title, xaxisLabel, yaxisLabel);
		BufferedImage bimg = drawAsImage(chart);
		return bimg;
	}
	
}
