/*
 * Checks that TypeMap files each instance under its own class and under every superclass up to the
 * root class given to its constructor. Removing by class or by instance prunes the sets that empty
 * out, and a copy made with the copy constructor changes on its own.
 */
package com.cymelia.parc.pda.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Test;

public class TypeMapTest {

    @Test
    public void instancesAreFiledUpToTheRootAndRemovedByClassOrInstance() {
        TypeMap map = new TypeMap(Number.class);
        Integer one = 1, two = 2;
        Double half = 0.5;
        map.put(one);
        map.put(two);
        map.put(half);
        // Putting the same instance again adds no second entry, so Integer still holds two and
        // Number three.
        map.put(one);
        assertEquals(2, map.get(Integer.class).size());
        assertEquals(3, map.get(Number.class).size());
        // Object lies above the Number root, so nothing is filed under it.
        assertNull(map.get(Object.class));

        // Removing a class drops its key and pares the superclass sets.
        map.remove(Integer.class);
        assertNull(map.get(Integer.class));
        // Only the Double instance is left under Number, read here as a one-element list through
        // elements().
        assertEquals(Collections.singletonList(half), Collections.list(map.get(Number.class).elements()));

        // Removing the last instance drops the emptied sets.
        map.remove(half);
        assertNull(map.get(Double.class));
        assertNull(map.get(Number.class));
        assertTrue(map.getAllMappedElements().isEmpty());
    }

    /** A copy (as RelationsTeller keeps for undo) changes without changing its original. */
    @Test
    public void aCopyChangesApartFromItsOriginal() {
        TypeMap map = new TypeMap(Number.class);
        Integer one = 1, two = 2;
        map.put(one);
        // The copy is changed both ways, one instance added and one removed, so sets shared with
        // the original would show in the asserts below.
        TypeMap copy = new TypeMap(map);
        copy.put(two);
        copy.remove(one);
        // The original still has one under both Integer and Number, while the copy's Number set
        // holds only two.
        assertEquals(Collections.singletonList(one), Collections.list(map.get(Integer.class).elements()));
        assertEquals(Collections.singletonList(one), Collections.list(map.get(Number.class).elements()));
        assertEquals(Collections.singletonList(two), Collections.list(copy.get(Number.class).elements()));
    }
}
