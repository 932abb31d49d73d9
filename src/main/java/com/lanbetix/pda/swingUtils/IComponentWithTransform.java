/*
 * Lets a component expose its display transform and that transform's inverse.
 */
package com.lanbetix.pda.swingUtils;

import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;

public interface IComponentWithTransform {

    AffineTransform getDisplayTransform();
    
    /**
     * Throws when the transform cannot be inverted, such as a zero scale.
     */
    AffineTransform getInverseDisplayTransform() throws NoninvertibleTransformException;
}
