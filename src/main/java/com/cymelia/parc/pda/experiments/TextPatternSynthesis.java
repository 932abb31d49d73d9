/*
 * Generates a random page of word-like blobs arranged in text lines. Means and standard deviations
 * for line spacing, word spacing, vertical jitter, blob length, blob width and orientation come
 * from an 11-entry array or from the setters. composeRandomPattern walks down the page line by
 * line and across each line word by word, adding Gaussian noise to each quantity. It then emits
 * one FlowFieldObject per word.
 */
package com.cymelia.parc.pda.experiments;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.tokens.FlowFieldObject;
import com.cymelia.parc.pda.util.DebugOutput;

import java.util.Random;

public class TextPatternSynthesis
{
	public float m_interline_spacing;
	public float m_interline_spacing_sigma;
	public float m_interword_spacing;
	public float m_interword_spacing_sigma;
	public float m_vertical_position_sigma;
	public float m_protoword_length;
	public float m_protoword_length_sigma;
	public float m_protoword_width;
	public float m_protoword_width_sigma;
	public float m_protoword_or; // texts will be written almost, but not quite horizontally!
	public float m_protoword_or_sigma;
	
	/**
	 * Page rectangle, upper-left to lower-right corner, in which lines and words are placed.
	 */
	public float m_ul_x=100;
	public float m_ul_y=50;
	public float m_lr_x=1000;
	public float m_lr_y=1000;
	

	public Random rr;
	
	public TextPatternSynthesis()
	{
		rr=new Random();
		setParams(params1);
	}
	
	public DList composeRandomPattern()
	{
		// Line count is the page height divided by the line spacing, truncated; with params1,
		// (1000-50)/50 gives 19 lines. line_y starts one spacing above the top, so the first line
		// lands near m_ul_y.
		int n_lines=(int) ((m_lr_y-m_ul_y)/m_interline_spacing);
		float line_y=m_ul_y-m_interline_spacing;
		
		DList pword_list=new DList();
		for(int line_j=0;line_j<n_lines;++line_j)
		{
			line_y+=m_interline_spacing+(float)rr.nextGaussian()*m_interline_spacing_sigma;
			// Line starts are jittered five times more than word spacing, i.e. sigma 25 with
			// params1.
			float pword_x=m_ul_x+(float)rr.nextGaussian()*m_interword_spacing_sigma*5;
			// x advances before each word is created, so the last word on a line can sit at or
			// past m_lr_x.
			while(pword_x<m_lr_x)
			{
				pword_x+=m_interword_spacing+(float)rr.nextGaussian()*m_interword_spacing_sigma;
				float pword_y=line_y+(float)rr.nextGaussian()*m_vertical_position_sigma;
				float pword_or=m_protoword_or+(float)rr.nextGaussian()*m_protoword_or_sigma;
				// Width and length are clamped to at least 4, so Gaussian draws cannot give zero
				// or negative sizes.
				float pword_width=Fmath.max(4.0f,m_protoword_width+(float)rr.nextGaussian()*m_protoword_width_sigma);
				float pword_length=Fmath.max(4.0f,m_protoword_length+(float)rr.nextGaussian()*m_protoword_length_sigma);
				
				// The last argument is the width-to-length ratio, about 10/15 = 0.67 with
				// params1's means.
				FlowFieldObject ffo=new FlowFieldObject(pword_x,pword_y,pword_or,pword_length,pword_width/pword_length);
				pword_list.add(ffo);
			}
		}
		return pword_list;
	}

	public void setInterlineSpacing(float val){m_interline_spacing=val;}
	public void setInterlineSpacingSigma(float val){m_interline_spacing_sigma=val;}
	public void setInterwordSpacing(float val){m_interword_spacing=val;}
	public void setInterwordSpacingSigma(float val){m_interword_spacing_sigma=val;}
	public void setVerticalPositionSigma(float val){m_vertical_position_sigma=val;}
	public void setProtowordLength(float val){m_protoword_length=val;}
	public void setProtowordLengthSigma(float val){m_protoword_length_sigma=val;}
	public void setProtowordWidth(float val){m_protoword_width=val;}
	public void setProtowordWidthSigma(float val){m_protoword_width_sigma=val;}
	public void setProtowordOr(float val){m_protoword_or=val;}
	public void setProtowordOrSigma(float val){m_protoword_or_sigma=val;}

	/**
	 * The array needs at least 11 entries, in the order of the assignments below; mean and sigma
	 * alternate after the vertical sigma.
	 */
	public void setParams(float[] params)
	{
		m_interline_spacing=params[0];
		m_interline_spacing_sigma=params[1];
		m_interword_spacing=params[2];
		m_interword_spacing_sigma=params[3];
		m_vertical_position_sigma=params[4];
		m_protoword_length=params[5];
		m_protoword_length_sigma=params[6];
		m_protoword_width=params[7];
		m_protoword_width_sigma=params[8];
		m_protoword_or=params[9];
		m_protoword_or_sigma=params[10];
	}
	
	/**
	 * Line spacing 50 with no jitter, word spacing 50±5, vertical jitter 5, length 15±5, width
	 * 10±4, orientation 0±0.2.
	 */
	static public float[] params1={50,0,50,5,5,15,5,10,4,0,0.2f};
	public void printParameters()
	{
		DebugOutput.println("m_interline_spacing: "+m_interline_spacing+" m_interline_spacing_sigma: "+m_interline_spacing_sigma+" m_interword_spacing: "+m_interword_spacing+" m_interword_spacing_sigma: "+m_interword_spacing_sigma+
				"\n m_vertical_position_sigma: "+m_vertical_position_sigma+" m_protoword_length: "+m_protoword_length+" m_protoword_length_sigma: "+m_protoword_length_sigma+
				" m_protoword_width: "+m_protoword_width+"\n m_protoword_width_sigma: "+m_protoword_width_sigma+" m_protoword_or: "+m_protoword_or+" m_protoword_or_sigma: "+m_protoword_or_sigma);
	}
}
