package com.cymelia.parc.pda.tokens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.cymelia.parc.pda.geometry.CurveArray;
import com.cymelia.parc.pda.relations.AlignmentAssertionLink;

import org.junit.Test;

public class ChainGroupTest {

    /** A straight curve of 10 points along y = row, from x0 to x0 + 9. */
    private static CurvilinearObject curve(float x0, float row) {
        float[] xs = new float[10];
        float[] ys = new float[10];
        for (int i = 0; i < 10; i++) {
            xs[i] = x0 + i;
            ys[i] = row;
        }
        return new CurvilinearObject(new CurveArray(xs, ys, 0));
    }

    private static void link(EndToken from, EndToken to) {
        new AlignmentAssertionLink((SimpleEndToken) from, (SimpleEndToken) to, 1f).registerSelfWithSubjectToken();
    }

    @Test
    public void addingAtTheHeadLeavesTheUnlinkedEndFree() {
        CurvilinearObject seed = curve(0, 0);
        CurvilinearObject next = curve(20, 0);
        // the chain's head end links to next's head end, so next's tail end is the free one
        link(seed.getHeadEnd(), next.getHeadEnd());
        ChainGroup group = new ChainGroup(ChainGroup.unambiguous_dipole_alignment_grouping_group_spec);
        group.setSeed(seed);
        group.addHead(next);
        assertSame(next.getTailEnd(), group.getHeadEnd());
        assertSame(seed.getTailEnd(), group.getTailEnd());
    }

    @Test
    public void theFirstTokenAddedAtTheTailGivesBothFreeEnds() {
        CurvilinearObject first = curve(0, 0);
        ChainGroup group = new ChainGroup(ChainGroup.unambiguous_dipole_alignment_grouping_group_spec);
        group.addTail(first);
        assertSame(first.getHeadEnd(), group.getHeadEnd());
        assertSame(first.getTailEnd(), group.getTailEnd());
    }

    @Test
    public void aFreeEndThatLinksToTheOtherFreeEndClosesTheChain() {
        CurvilinearObject seed = curve(0, 0);
        CurvilinearObject next = curve(0, 20);
        link(seed.getTailEnd(), next.getHeadEnd());
        // next's free tail end links back to the chain's head end: a loop
        link(next.getTailEnd(), seed.getHeadEnd());
        ChainGroup group = new ChainGroup(ChainGroup.unambiguous_dipole_alignment_grouping_group_spec);
        group.setSeed(seed);
        group.addTail(next, next.getTailEnd());
        assertTrue(group.m_closed_p);
        // the same loop met from the head side: seed's free head end links to the chain's tail end
        link(seed.getHeadEnd(), next.getTailEnd());
        ChainGroup fromHead = new ChainGroup(ChainGroup.unambiguous_dipole_alignment_grouping_group_spec);
        fromHead.setSeed(next);
        fromHead.addHead(seed, seed.getHeadEnd());
        assertTrue(fromHead.m_closed_p);
    }

    @Test
    public void aChainStartedWithATokenHoldsItOnce() {
        CurvilinearObject first = curve(0, 0);
        ChainGroup group = new ChainGroup(ChainGroup.unambiguous_dipole_alignment_grouping_group_spec, first);
        assertEquals(1, group.size());
    }
}
