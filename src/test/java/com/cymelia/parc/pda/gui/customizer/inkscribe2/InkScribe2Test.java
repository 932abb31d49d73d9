package com.cymelia.parc.pda.gui.customizer.inkscribe2;

import static org.junit.Assert.*;

import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.gui.customizer.InkWindow;
import com.cymelia.parc.pda.tokens.PenDot;
import com.cymelia.parc.pda.tokens.PenStroke;

import java.awt.GraphicsEnvironment;
import java.util.Collections;

import org.junit.*;
import org.junit.rules.TemporaryFolder;

/** The InkScribe2 mode engaged from Developer's Execution menu: its pen states driven by pen events under Xvfb. */
public class InkScribe2Test {
    @ClassRule public static TemporaryFolder home = new TemporaryFolder();
    private static String oldHome;
    @BeforeClass public static void setHome() { oldHome = System.getProperty("user.home"); System.setProperty("user.home", home.getRoot().getPath()); }
    @AfterClass public static void restoreHome() { System.setProperty("user.home", oldHome); }

    private InkWindow k;
    private InteractionPane p;
    private is2_Controller c;
    private is2_DisplayPanelMouseListener pen;

    @Before
    public void setUp() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        k = new InkWindow();
        p = k.p;
        k.click("Execution", "InkScribe2");
        is2_Customizer mode = (is2_Customizer) k.w.getCustomizers().at(1);
        c = (is2_Controller) p.getController();
        pen = mode.m_mouse_listener;
    }

    @After
    public void tearDown() throws Exception { if (k != null) k.dispose(); }

    @Test
    public void openStrokeIsInkALoopRoundItOffersSelectAndTheSelectionMovesWithThePen() throws Exception {
        k.drag(50, 50, 60, 55, 70, 60, 80, 65, 90, 70);
        assertEquals(is2_Controller.ms_PEN_UP_STATE, c.getActionState());
        PenStroke s = (PenStroke) c.getPrimaryObjects().at(0);
        assertTrue(p.getDisplayObjects().contains(s));

        // a closed path round ink waits for the user's choice: the "Select?" popup
        k.loop(30, 40, 110, 80);
        assertEquals(is2_Controller.ms_PEN_UP_SELECT_CHOICE_STATE, c.getActionState());
        assertTrue(pen.m_select_popup_menu.isVisible());
        InkWindow.edt(() -> pen.m_popup_Select_menuitem.doClick(0));
        assertEquals(Collections.singletonList(s), Collections.list(c.getSelectedObjects().elements()));
        assertEquals(1, c.getPrimaryObjects().size());   // the loop was a gesture, not ink

        // pen down on the selection moves it
        k.drag(70, 60, 80, 70, 90, 80);
        assertEquals(is2_Controller.ms_PEN_UP_STATE, c.getActionState());
        assertEquals(70, ((Point) s.getPath().at(0)).getXf(), 0.5f);

        // a tap on empty paper deselects, a tap on the stroke selects it again
        k.tap(300, 300);
        assertEquals(0, c.getSelectedObjects().size());
        Thread.sleep(600);
        k.tap(80, 70);
        assertEquals(Collections.singletonList(s), Collections.list(c.getSelectedObjects().elements()));

        k.press("Clear");
        assertEquals(0, p.getDisplayObjects().size());
        assertEquals(0, c.getPrimaryObjects().size());
    }

    @Test
    public void penDownWhileSelectIsOfferedKeepsTheLoopAsInkAndAQuickDotIsInk() throws Exception {
        k.drag(50, 50, 60, 55, 70, 60, 80, 65, 90, 70);
        k.loop(30, 40, 110, 80);
        assertEquals(is2_Controller.ms_PEN_UP_SELECT_CHOICE_STATE, c.getActionState());
        // the user ignores the popup and writes on: the loop stays as ink, a dot right after is ink too
        k.tap(200, 200);
        assertFalse(pen.m_select_popup_menu.isVisible());
        assertEquals(is2_Controller.ms_PEN_UP_STATE, c.getActionState());
        assertEquals(0, c.getSelectedObjects().size());
        assertEquals(3, c.getPrimaryObjects().size());
        assertTrue(c.getPrimaryObjects().back() instanceof PenDot);
    }
}
