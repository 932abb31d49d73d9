package com.cymelia.parc.pda.math;

/**
 * An interface for an object which can use a Matrix to transform itself.
 * The intent is that you shouldn't have to expose internal data in order
 * to be transformable, and this also lets an object apply transformations
 * in a way that's most convenient, rather than as some exposed external
 * code might dictate.
 */
public interface IMatrixTransform
{
/**
 * Applies m to this object's own state, so callers need not reach its internal data.
 */
public void applyMatrixTransform(Matrix m);
} // IMatrixTransform
