/*
 * Runs GenerateDelegation's main on two geometry interfaces, writing each time into the same
 * temporary file, and checks the generated Java source by substring. The expected lines show the
 * pattern: each interface method becomes a one-line method that forwards to a field named m_, then
 * the interface name without its leading I, then Delegate. That field is constructed with this,
 * and interface constants reappear as public static final fields.
 */
package com.cymelia.parc.pda.javaReflection;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** GenerateDelegation className outFile: forwarding methods, the delegate member and the fields. */
public class GenerateDelegationTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void writesForwardingSourceForAnInterface() throws Exception {
        File out = new File(tmp.getRoot(), "Delegation.java");
        // Arguments: the fully qualified interface name, then the output path.
        GenerateDelegation.main(new String[] {"com.cymelia.parc.pda.geometry.IPointSeqIterator", out.getPath()});
        String src = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);

        // The whole generated source is the failure message, so a mismatch shows what was actually
        // written.
        assertTrue(src, src.contains("public IPoint getMidPoint() { return m_PointSeqIteratorDelegate.getMidPoint();}"));
        assertTrue(src, src.contains("public void positionAtEndObject() { m_PointSeqIteratorDelegate.positionAtEndObject();}"));
        assertTrue(src, src.contains("public boolean hasMoreElements() { return m_PointSeqIteratorDelegate.hasMoreElements();}"));
        assertTrue(src, src.contains(
            "private PointSeqIteratorDelegate m_PointSeqIteratorDelegate = new PointSeqIteratorDelegate(this);"));
        assertTrue(src, src.contains("public static final int CLOSED = 1;"));

        // The second run overwrites the same file; parameters come out named arg0, arg1 and so on.
        GenerateDelegation.main(new String[] {"com.cymelia.parc.pda.geometry.IPointSequence", out.getPath()});
        src = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
        assertTrue(src, src.contains("public float[] getAngles(boolean arg0) { return m_PointSequenceDelegate.getAngles(arg0);}"));
    }
}
