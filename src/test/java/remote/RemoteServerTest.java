/*
 * Tests RemoteServer and its servants. The exchange test gives each of two sessions in one JVM an
 * InteractionPane holding a 40x30 image with one black dot at a different x, starts a name service
 * in a child JVM, connects the host and then the client, and checks that each side's remote bitmap
 * shows the other's dot. Two further tests check that a mouse release without a connection is
 * passed on, and that serialized bytes which do not decode to a bitmap leave the host's and
 * client's remote bitmaps null.
 */
package remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.gui.IInteractionWindow;
import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.tokens.BitmapObject;
import com.cymelia.parc.pda.util.Util;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JToolBar;

import org.junit.Assume;
import org.junit.Test;

/** A host and a client drawing session exchange their page images over CORBA on loopback. */
public class RemoteServerTest {

    /**
     * Each pane's frame is kept here so the finally block can dispose them.
     */
    List<JFrame> frames = new ArrayList<JFrame>();

    /**
     * The window is a proxy that answers every call returning a Dimension with 800x600 and any
     * other call with null, so the pane has a size without a real window.
     */
    InteractionPane pane(int x) {
        // a pane without its window frame
        IInteractionWindow window = (IInteractionWindow) Proxy.newProxyInstance(IInteractionWindow.class.getClassLoader(),
            new Class[] { IInteractionWindow.class }, (p, m, a) -> m.getReturnType() == Dimension.class ? new Dimension(800, 600) : null);
        InteractionPane pane = new InteractionPane(window, new JToolBar());
        // A transparent ARGB image whose only opaque pixel is the black dot at (x,5).
        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(x, 5, 0xff000000);
        pane.addDisplayObject(new BitmapObject(new Bitmap(image, 0f, 0f)));
        JFrame frame = new JFrame();   // the display renders its image only once displayable
        frame.add(pane);
        // pack makes the frame displayable without showing it.
        frame.pack();
        frames.add(frame);
        return pane;
    }

    @Test
    public void hostAndClientExchangeImages() throws Exception {
        // A JFrame cannot be created when headless, so the test is skipped there.
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        // Binds this JVM's ORB to loopback.
        System.setProperty("com.sun.corba.ee.ORBServerHost", "127.0.0.1");
        // The command that starts a transient name server in a child JVM with the same classpath,
        // also bound to loopback.
        System.setProperty("NameServiceCommand", System.getProperty("java.home") + File.separator + "bin" + File.separator
            + "java -Dcom.sun.corba.ee.ORBServerHost=127.0.0.1 -cp " + System.getProperty("java.class.path")
            + " com.sun.corba.ee.impl.naming.cosnaming.TransientNameServer");
        // The host's dot is at x=3 and the client's at x=7.
        RemoteServer host = new RemoteServer(new RemoteDrawAfterListener(), pane(3));
        RemoteServer client = new RemoteServer(new RemoteDrawAfterListener(), pane(7));
        try {
            // The host registers first, so the client finds it in the name service.
            host.registerWithNameServiceToHost();
            client.findNameServiceToCall();

            client.updateLocalImage();
            host.updateLocalImage();

            // each side shows the other's page (and not its own dot)
            BufferedImage at_host = (BufferedImage) host.getRemoteObjectsOnDisplay().getBitmap().getAwtImage2();
            BufferedImage at_client = (BufferedImage) client.getRemoteObjectsOnDisplay().getBitmap().getAwtImage2();
            // The client's dot at x=7 reaches the host.
            assertEquals(0xff000000, at_host.getRGB(7, 5));
            // The host's own dot at x=3 is not in the image it receives, which is white there.
            assertEquals(0xffffffff, at_host.getRGB(3, 5));
            // The host's dot at x=3 reaches the client.
            assertEquals(0xff000000, at_client.getRGB(3, 5));
        } finally {
            for (JFrame frame : frames)
                frame.dispose();
            // Ends the name service process so it does not outlive the test.
            if (host.m_nameServiceProcess != null)
                host.m_nameServiceProcess.destroy();
            // Removes the command property so other tests do not pick it up.
            System.clearProperty("NameServiceCommand");
        }
    }

    @Test
    public void aMouseReleaseWithoutAConnectionIsPassedOn() {
        // the listener is chained in even when the name service could not be reached
        MouseEvent release = new MouseEvent(new JPanel(), MouseEvent.MOUSE_RELEASED, 0L, 0, 5, 5, 1, false);
        assertFalse(new RemoteDrawAfterListener().mouseReleased(release));
    }

    @Test
    public void sentBytesOfAnythingButABitmapAreNotRead() {
        // A serialized HashMap, which byteArrayToObject returns as null.
        byte[] map = Util.objectToByteArray(new HashMap<String, String>());
        assertNull(Util.byteArrayToObject(map));
        DrawHostServant host = new DrawHostServant(new RemoteDrawAfterListener(), null);
        host.sendLocalImage(1, map);
        // The host ignores the bytes, so no remote bitmap is set.
        assertNull(host.getRemoteBitmap());
        DrawClientServant client = new DrawClientServant(new RemoteDrawAfterListener(), null);
        client.updateImage(map, -1);
        // The client ignores the same bytes.
        assertNull(client.getRemoteBitmap());
    }
}
