package com.lanbetix.pda.imageUtils;

/**
 * Interface to an area of an image defined without use of Java Geometry structures.
 * 
 *
 */
public interface IImageRegion extends IImageLocation
{
    public float getOrientation();
    public float getAspect();
    public float getScale();
    /**
     * Narrows clone so a copy is still an IImageRegion.
     */
    public IImageRegion clone() throws CloneNotSupportedException;
}
