package com.cymelia.parc.pda.gui.customizer.aor;

import static org.junit.Assert.assertEquals;

import com.cymelia.parc.pda.gui.customizer.InkWindow;
import com.cymelia.parc.pda.tokens.CurvilinearObject;
import com.cymelia.parc.pda.tokens.MatchableJunctionObject;
import com.cymelia.parc.pda.tokens.graphicObjects.StringGraphicObject;
import com.objectspace.jgl.DList;

import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The Aor mode engaged from the Developer menu: curves drawn freeform, junctions formed, costs tallied. */
public class AorTest {
    @ClassRule public static TemporaryFolder home = new TemporaryFolder();
    private static String oldHome;
    @BeforeClass public static void setHome() { oldHome = System.getProperty("user.home"); System.setProperty("user.home", home.getRoot().getPath()); }
    @AfterClass public static void restoreHome() { System.setProperty("user.home", oldHome); }

    private InkWindow iw;

    @Before
    public void setUp() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        iw = new InkWindow();
    }

    @After
    public void tearDown() throws Exception {
        if (iw != null)
            iw.dispose();
    }

    private long count(Class<?> type) {
        return Collections.list(((AorController) iw.p.getController()).getPrimaryObjects().elements()).stream().filter(type::isInstance).count();
    }

    @Test
    public void drawnTJunctionIsRecognisedAndItsCostsTallied() throws Exception {
        iw.click("Execution", "Aor");
        AorController c = (AorController) iw.p.getController();
        iw.press("Freeform Draw");
        // a T: two bars meeting the stem's top end at (150,100)
        iw.drag(50, 100, 80, 100, 110, 100, 150, 100);
        iw.drag(150, 100, 190, 100, 220, 100, 250, 100);
        iw.drag(150, 100, 150, 140, 150, 170, 150, 200);
        assertEquals(3, count(CurvilinearObject.class));
        iw.press("Exit freeform drawing mode");

        iw.click("Edit", "Form JunctionObjects");
        // the T's meeting point and the three free ends
        assertEquals(4, count(MatchableJunctionObject.class));

        // junction labels are shown by default (View > View Localized Costs)
        iw.press("Tally");
        String tally = c.getCustomizer().getToolbarTallyTextField().getText();
        // the T is read as a three-way junction and costs the whole suspicious-relation sum; free ends cost nothing
        assertEquals("cd:0.0  sr:5.29  sc:0.0  :5.29", tally);
        List<String> labels = new ArrayList<String>();
        for (Object o : Collections.list(iw.p.getDisplayObjects().elements()))
            if (o instanceof StringGraphicObject)
                labels.add(((StringGraphicObject) o).getString());
        Collections.sort(labels);
        assertEquals(Arrays.asList("0.00 JPI_F1", "0.00 JPI_F1", "0.00 JPI_F1", "5.29 JPI_F1F2F3"), labels);
    }

    /** Five strokes drawn out from (150,100), and the junctions formed: the five-way meeting point and the five free ends. */
    private DList fiveWayJunction() throws Exception {
        iw.click("Execution", "Aor");
        iw.press("Freeform Draw");
        iw.drag(150, 100, 190, 100, 220, 100, 250, 100);
        iw.drag(150, 100, 180, 70, 200, 50, 220, 30);
        iw.drag(150, 100, 120, 70, 100, 50, 80, 30);
        iw.drag(150, 100, 110, 100, 80, 100, 50, 100);
        iw.drag(150, 100, 150, 140, 150, 170, 150, 200);
        iw.press("Exit freeform drawing mode");
        iw.click("Edit", "Form JunctionObjects");
        return ((AorController) iw.p.getController()).gatherMatchableJunctionObjects();
    }

    @Test
    public void aFiveWayJunctionIsCostedAndGetsNoModelJunction() throws Exception {
        DList junctions = fiveWayJunction();
        assertEquals(6, junctions.size());
        iw.press("Tally");
        assertEquals("cd:0.0  sr:11.14  sc:0.0  :11.14", ((AorController) iw.p.getController()).getCustomizer().getToolbarTallyTextField().getText());
        // the five free ends get their F; no model junction has five ends
        assertEquals(5, MatchableJunctionObject.assignBestSingleModelJunctions(junctions).size());
    }

    @Test
    public void theInterpretationsOfFreeEndsAndOfAFiveWayJunctionAreShown() throws Exception {
        for (Object o : Collections.list(fiveWayJunction().elements())) {
            MatchableJunctionObject jo = (MatchableJunctionObject) o;
            InkWindow.edt(() -> jo.showInterps(1000f, iw.p));
            if (jo.getDegree() == 1)   // no strokes are drawn for a free end, only its one interpretation's cost
                assertEquals(1, MatchableJunctionObject.m_uvw.m_object_list.size());
        }
    }
}
