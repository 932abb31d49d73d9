/*
 * Checks Util's union, intersection and difference on JGL DLists of Points, and that these leave
 * their inputs unchanged. It also checks that duplicate removal returns each Point once, ordered
 * by id.
 */
package com.cymelia.parc.pda.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cymelia.parc.pda.geometry.Point;
import com.objectspace.jgl.DList;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/** DList set algebra, and duplicate removal that sorts by PPD id with the project's BinaryPredicate. */
public class UtilDListSetsTest {

    /**
     * Builds a DList in argument order, duplicates included, so the expected orders below can be
     * read straight off the arguments.
     */
    private static DList dlist(Object... items) {
        DList list = new DList();
        for (Object item : items) list.add(item);
        return list;
    }

    private static List<Object> items(DList list) {
        return Collections.list(list.elements());
    }

    @Test
    public void setOperationsAndIdSortedDuplicateRemoval() {
        Point a = new Point(1f, 1f), b = new Point(2f, 2f), c = new Point(3f, 3f), d = new Point(4f, 4f);
        DList abc = dlist(a, b, c);
        DList bcd = dlist(b, c, d);

        // The expected union lists the second list first, then the first list's elements missing
        // from it: b, c, d, then a.
        assertEquals(Arrays.asList(b, c, d, a), items(Util.setUnion(abc, bcd)));
        assertEquals(Arrays.asList(b, c), items(Util.setIntersection(abc, bcd)));
        assertEquals(Arrays.asList(a), items(Util.setDifference(abc, bcd)));
        // abc still holds three elements after all three operations.
        assertEquals(3, abc.size());

        DList mixed = dlist(c, a, d, c, b, a, d);
        List<Object> unique = items(Util.removePPDRootDuplicates(mixed));
        assertEquals(Arrays.asList(a, b, c, d), unique);
        // The asserted ids rise from a to d, which is why the id-sorted result equals a, b, c, d.
        assertTrue(a.getId() < b.getId() && b.getId() < c.getId() && c.getId() < d.getId());
    }
}
