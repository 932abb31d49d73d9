package com.lanbetix.pda.imageUtils;

import java.io.Serializable;

/**
 * Interface to identify a location in an image, without holding the Image itself.
 * 
 *
 */
public interface IImageLocation extends Serializable,Cloneable
{

    /**
     * String handle necessary to reload the BufferedImage
     * containing this location.
     * @return
     */
    public String getImageIdentifier();
    public int getX();
    public int getY();
    /**
     * Covariant clone, so implementers return their own type and callers need no cast.
     */
    public IImageLocation clone() throws CloneNotSupportedException;
}
