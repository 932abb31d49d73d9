/*
 * Checks several numeric routines: Ridders root finding, index-returning quicksorts that do or do
 * not reorder their input, stack depth on all-equal keys, and IntRangeIterable stepping. It also
 * checks the DynamicProgramming cheapest path through a score grid, and SparseVector dot products
 * that survive an XStream round trip.
 */
package com.lanbetix.numerics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.lanbetix.pda.util.XMLGenFactory;
import com.thoughtworks.xstream.XStream;

import java.util.concurrent.FutureTask;

import org.junit.Test;

public class NumericsTest {

    @Test
    public void riddersZeroFinderFindsTheRootInTheBracket() {
        // x² − 2 changes sign between 0 and 2, so the root found must be √2 to within 1e-6.
        assertEquals(Math.sqrt(2), RiddersZeroFinder.findZero(x -> x * x - 2, 0, 2), 1e-6);
    }

    @Test
    public void quicksortSortsKeysAndCarriesTheIndex() {
        double[] x = {4, 2, 3, 7, 1};
        // sortIndex(false, x) returns indices by descending key and leaves x unchanged: 7 at 3, 4
        // at 0, 3 at 2, 2 at 1, then 1 at 4.
        assertArrayEquals(new int[] {3, 0, 2, 1, 4}, ArrayUtils.sortIndex(false, x));
        assertArrayEquals(new double[] {4, 2, 3, 7, 1}, x, 0);

        // sortReturnIndex(true, x) sorts x itself into ascending order and returns each slot's
        // original index, so 1 came from 4, 2 from 1, and so on.
        assertArrayEquals(new int[] {4, 1, 2, 0, 3}, ArrayUtils.sortReturnIndex(true, x));
        assertArrayEquals(new double[] {1, 2, 3, 4, 7}, x, 0);
    }

    @Test
    public void quicksortOfManyEqualKeysKeepsTheStackShallow() throws Exception {
        // A small stack, so that recursion as deep as the array is long overflows it.
        FutureTask<int[]> sorts = new FutureTask<>(() -> {
            QuickSortWikiPedia.sort(false, new double[20000], new double[20000]);
            ArrayUtils.sortIndex(false, new double[20000]);
            return ArrayUtils.sortIndex(true, new double[20000]);
        });
        // 1 << 17 requests a 128 KiB stack for the sorting thread.
        Thread thread = new Thread(null, sorts, "sort", 1 << 17);
        thread.start();
        // A StackOverflowError inside the task makes get throw an ExecutionException, which fails
        // the test.
        assertEquals(20000, sorts.get().length);
    }

    @Test
    public void intRangeIterableStepsBothWaysAndStopsOnNegativeCount() {
        // The expected arrays read the arguments as start, step and count: three values from -10
        // going up by 1, then from 5 going down by 2.
        assertArrayEquals(new int[] {-10, -9, -8}, new IntRangeIterable(-10, 1, 3).rangeArray());
        assertArrayEquals(new int[] {5, 3, 1}, new IntRangeIterable(5, -2, 3).rangeArray());
        // A negative count gives an empty array, not an error.
        assertEquals(0, new IntRangeIterable(10, 1, -10).rangeArray().length);
    }

    @Test
    public void dynamicProgrammingFollowsTheCheapestRow() {
        // Row 1 is cheap everywhere except at x=1, where row 2 is cheaper, but leaving row 1
        // costs more than it saves.
        float[][] scores = {{5, 1, 5}, {5, 3, 2}, {5, 1, 5}};
        DynamicProgramming dp = new DynamicProgramming(3, 3, scores, 0, 3, 2f, 2f, 0f);
        dp.computePaths(null);
        DynamicProgramming.Path best = dp.getPath(0);
        // Each scores[x] lists the row costs at position x, and bestCut gives the row chosen at
        // each x. Row 1 throughout costs 1 + 3 + 1 = 5, while moving to row 2 at x=1 would save 1
        // but pay for the moves.
        assertArrayEquals(new int[] {1, 1, 1}, best.bestCut);
        assertEquals(5f, best.cost, 0f);
    }

    @Test
    public void dynamicProgrammingTracebackCountsTransitionCosts() {
        // Row 2 is cheaper at x=0, but moving from it to row 1 costs 2, so the path stays in row 1.
        float[][] scores = {{9, 1, 0}, {9, 0, 9}};
        DynamicProgramming dp = new DynamicProgramming(2, 3, scores, 0, 3, 2f, 2f, 0f);
        dp.computePaths(null);
        DynamicProgramming.Path best = dp.getPath(0);
        // Row 1 throughout costs 1 + 0 = 1. Starting in row 2 costs 0 + 0 plus 2 for the move,
        // which is 2.
        assertEquals(1f, best.cost, 0f);
        assertArrayEquals(new int[] {1, 1}, best.bestCut);
    }

    @Test
    public void sparseVectorDotProductAndXmlRoundTrip() {
        SparseVector v1 = new SparseVector(100000, 1.0, new double[][] {{1, 2}, {23, 2}, {1116, 2}, {25633, 2}, {25699, 2}});
        SparseVector v2 = new SparseVector(100000, 0.0, new double[][] {{0, 30}, {23, 3}, {1117, 3}, {25633, 3}, {29000, 3}});
        // Entries not listed take the vector's default, so v1 counts 1 wherever it has no entry.
        // That gives 30·1 at 0, 3·2 at 23, 3·1 at 1117, 3·2 at 25633 and 3·1 at 29000, which sum
        // to 48, and v2's default 0 cancels every other index.
        assertEquals(48.0, v1.dotProduct(v2), 1e-9);
        assertEquals(48.0, v2.dotProduct(v1), 1e-9);

        XStream xstream = XMLGenFactory.getGenerator();
        String xml = xstream.toXML(v1);
        SparseVector back = (SparseVector) xstream.fromXML(xml);
        assertEquals(48.0, back.dotProduct(v2), 1e-9);
        // Serialising the read-back vector yields the same XML, so the round trip keeps every
        // field XStream writes.
        assertEquals(xml, xstream.toXML(back));
    }
}
