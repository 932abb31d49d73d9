package com.cymelia.parc.pda.geometry;

import java.util.Comparator;

public class BboxComparatorByX implements Comparator<IBoundingBox> {

    public BboxComparatorByX() {
        super();
    }

    @Override
    public int compare(IBoundingBox b1, IBoundingBox b2) { // return negative
        // if b1 is to left
        // of b2; else if
        // the same 0; else
        // positive

        float f_ulx1 = b1.getBoundingBoxUpperLeftX();
        float f_ulx2 = b2.getBoundingBoxUpperLeftX();

        // Float.compare gives a total order, putting NaN after every number and -0 before 0, so
        // sorting stays consistent.
        return Float.compare(f_ulx1, f_ulx2);
    }

}
