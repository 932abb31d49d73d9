/*
 * Starts a service class's main in a child JVM and talks to it over HTTP, and also builds test
 * pages and parses point-and-click replies. The constructor blocks until the port accepts a
 * connection, so get can be called as soon as it returns, and stop must be called to end the
 * child. The child's output goes to service.log in the given folder, which the startup error
 * names.
 */
package com.cymelia.parc.pda.simple;

import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Runs a service's main in a child JVM, as a user starts it (this JVM's options and class path,
 * user.home and TOCRImageDir in the given directory), until stop().
 */
public class ServiceJvm {
    private final Process process;
    private final int port;

    public ServiceJvm(Class<?> main, int port, File dir, String... properties) throws Exception {
        this.port = port;
        List<String> cmd = new ArrayList<String>();
        cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
        // The test JVM's own options are passed on, so they also apply to the service.
        cmd.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
        // user.home is the given folder, and the service tests expect files outside it to be
        // refused.
        cmd.add("-Duser.home=" + dir);
        // The value is the folder with a separator appended at its end.
        cmd.add("-DTOCRImageDir=" + dir + File.separator);
        cmd.addAll(Arrays.asList(properties));
        cmd.addAll(Arrays.asList("-cp", System.getProperty("java.class.path"), main.getName()));
        File log = new File(dir, "service.log");
        process = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(log).start();
        // Polls every 200 ms for up to 60 s. A connection that opens is closed at once by
        // try-with-resources and ends the wait.
        for (long end = System.currentTimeMillis() + 60000; ; Thread.sleep(200)) {
            try (Socket s = new Socket("localhost", port)) {
                return;
            } catch (IOException not_yet) {
                // If the child has exited or time has run out, the child is ended and the error
                // names the log, so a dead process does not hold the wait for the full minute.
                if (!process.isAlive() || System.currentTimeMillis() > end) {
                    stop();
                    throw new IllegalStateException(main.getName() + " is not listening on " + port + ", see " + log);
                }
            }
        }
    }

    /** The body of a GET of http://localhost:port/?query, trimmed. */
    public String get(String query) throws IOException {
        try (InputStream in = new URL("http://localhost:" + port + "/?" + query).openStream()) {
            // The body is decoded as UTF-8 and trimmed, so a reply of only whitespace compares
            // equal to the empty string.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
        }
    }

    public void stop() throws InterruptedException {
        process.destroy();
        // waitFor blocks until the child has exited, so it is gone when stop returns.
        process.waitFor();
    }

    /** A white 1700x1100 page with the lines drawn black in a 60 point bold font, 300 pixels apart from y 300 on. */
    public static File page(File f, String... lines) throws IOException {
        BufferedImage im = new BufferedImage(1700, 1100, BufferedImage.TYPE_BYTE_GRAY);
        Graphics2D g = im.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 1700, 1100);
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 60));
        for (int i = 0; i < lines.length; i++)
            g.drawString(lines[i], 200, 300 + 300 * i);
        g.dispose();
        ImageIO.write(im, "png", f);
        return f;
    }

    /** The text of a point-and-click reply `n,x1,y1,...,xn,yn,text` whose polygon holds (x,y). */
    public static String clickedText(String reply, int x, int y) {
        // For the reply 4,0,0,10,0,10,10,0,10,TOTAL the count 4 comes before the first comma.
        // Splitting with limit 2n+2 = 10 then gives f[1..8] as coordinates and f[9] as the text,
        // which keeps any commas of its own.
        int n = Integer.parseInt(reply.substring(0, reply.indexOf(',')));
        String[] f = reply.split(",", 2 * n + 2);
        Polygon p = new Polygon();
        for (int i = 0; i < n; i++)
            p.addPoint(Integer.parseInt(f[1 + 2 * i]), Integer.parseInt(f[2 + 2 * i]));
        // The click point must lie inside the returned polygon, or the test fails with the reply
        // as its message.
        assertTrue(reply, p.contains(x, y));
        return f[2 * n + 1].trim();
    }
}
