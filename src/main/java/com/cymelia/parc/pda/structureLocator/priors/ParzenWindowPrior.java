/*
 * Prior that hands each example, positive or negative, to statistics.doubleParzenWindowInc with a
 * radius and sigma, by default 7 and 1.0.
 */
package com.cymelia.parc.pda.structureLocator.priors;

import LorroNo.statistics;

import java.util.ArrayList;

public class ParzenWindowPrior extends FeatureWeightPrior {

	/**
	 * class ParzenWindowPrior
	 * blurs each example over the neighbouring bins with a Parzen window
	 */

	private int m_radius;
	private double m_sigma;

	public ParzenWindowPrior()
	{
		super();
		m_radius = 7;
		m_sigma = 1.0;
	}

	/**
	 * Relies on the implicit super() call, so epsilon keeps its default value here.
	 */
	public ParzenWindowPrior(int radius, double sigma)
	{
		m_radius = radius;
		m_sigma = sigma;
	}

	public void addNegExToBin( ArrayList<Double> nNegGivenValue, int iBin )
	{
		statistics.doubleParzenWindowInc(nNegGivenValue, iBin, m_radius, m_sigma);
	}

	public void addPosExToBin( ArrayList<Double> nPosGivenValue, int iBin )
	{
		statistics.doubleParzenWindowInc(nPosGivenValue, iBin, m_radius, m_sigma);
	}

	/**
	 * Both example kinds are treated alike, so the opposite is a copy with the same radius and
	 * sigma.
	 */
	public FeatureWeightPrior opposite()
	{
		return new ParzenWindowPrior(m_radius, m_sigma);
	}

}
