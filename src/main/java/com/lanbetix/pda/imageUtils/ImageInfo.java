/*
 * Mutable record of one classification: the true label, the assigned label and a score, set by the
 * constructor or one at a time.
 */
package com.lanbetix.pda.imageUtils;

public class ImageInfo implements IImageInfo
{
    private String trueLabel;

    private String assignedLabel;

    private double score;

    /**
     * Leaves both labels null and the score 0 until the setters are called.
     */
    public ImageInfo()
    {
    }

    public ImageInfo(String trueLabel,String assignedLabel,double score)
    {
        setTrueLabel(trueLabel);
        setAssignedLabel(assignedLabel);
        setScore(score);
    }


    public String getTrueLabel()
    {
        return trueLabel;
    }

    public void setTrueLabel(String trueLabel)
    {
        this.trueLabel = trueLabel;
    }


    public String getAssignedLabel()
    {
        return assignedLabel;
    }

    public void setAssignedLabel(String assignedLabel)
    {
        this.assignedLabel = assignedLabel;
    }

    public double getScore()
    {
        return score;
    }

    public void setScore(double score)
    {
        this.score = score;
    }
}
