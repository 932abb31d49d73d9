package com.lanbetix.pda.imageUtils;

/**
 * Interface providing access to image clasification information.
 * 
 *
 */
public interface IImageInfo
{
    /**
     * Expected label, assigned label and score of one classification.
     */
    public String getTrueLabel();
    public String getAssignedLabel();
    public double getScore();
}
