/*
 * Stand-in for the PrimeOCR engine (Prime Recognition), which can't be had here. PrimeOCR watches
 * hot folders: the project drops an image there as <name>.tif (PrimOcrJobSubmission, and
 * GeneralOCRFacility.performPrimeOCR* in PrimeOCRServerDir), the engine deletes the image once done
 * and leaves <name>.pro beside it. This watcher does that hand-off on Debian's tesseract
 * (`tesseract IMAGE stdout tsv`, or $TESSERACT): one zone per tesseract block, one line per text
 * line, each word's box split evenly among its characters, in the 1/1200 inch units of a 300 dpi
 * scan that parseProOutputToTextFields reads. The .pro is complete before the .tif goes.
 * A <job>.job file in a watched directory (PrimOcrJobSubmission.createOcrJob) names an image
 * directory "<dir>*.tif"; images there also get <name>.txt, one text line per line, which
 * TitleBlockDescriptor.mergeInOcrResults reads.
 *
 * Start: java -cp ... primeocr.PrimeOCRWatcher [DIR...]   (no DIR: the directories set by
 * -DPrimeOCRServerDir, -DPrimeJobDir and -DPrimeImageDir); from a test: start(dirs...) / stop().
 */
package primeocr;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PrimeOCRWatcher implements Runnable {

    /** .pro units per pixel: 1/1200 inch, the scan taken as 300 dpi, as the parser assumes */
    static final int UNITS_PER_PIXEL = 4;

    private final String[] m_dirs;
    private volatile boolean m_running = true;
    private Thread m_thread;

    public PrimeOCRWatcher(String... dirs) {
        m_dirs = dirs;
    }

    /** Starts a watcher on its own thread over the given directories. */
    public static PrimeOCRWatcher start(String... dirs) {
        PrimeOCRWatcher w = new PrimeOCRWatcher(dirs);
        w.m_thread = new Thread(w, "PrimeOCRWatcher");
        w.m_thread.setDaemon(true);
        w.m_thread.start();
        return w;
    }

    public void stop() throws InterruptedException {
        m_running = false;
        m_thread.join();
    }

    public void run() {
        while (m_running) {
            try {
                scan();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** One pass: every .tif in the watched directories and in those named by their .job files. */
    void scan() throws IOException {
        Map<File, Boolean> dirs = new LinkedHashMap<File, Boolean>(); // directory -> also write .txt
        for (String d : m_dirs) {
            File[] jobs = new File(d).listFiles((f, n) -> n.endsWith(".job"));
            for (int i = 0; jobs != null && i < jobs.length; i++)
                for (String line : Files.readAllLines(jobs[i].toPath()))
                    if (line.endsWith("*.tif"))
                        dirs.put(new File(line.substring(0, line.length() - 5)).getAbsoluteFile(), true);
        }
        for (String d : m_dirs)
            dirs.putIfAbsent(new File(d).getAbsoluteFile(), false);
        for (Map.Entry<File, Boolean> e : dirs.entrySet()) {
            File[] tifs = e.getKey().listFiles((f, n) -> n.endsWith(".tif"));
            for (int i = 0; tifs != null && i < tifs.length; i++)
                // an image still being written in place is left for the next pass
                if (System.currentTimeMillis() - tifs[i].lastModified() > 500)
                    recognize(tifs[i], e.getValue());
        }
    }

    /** A text line: its words, each {left, top, right, bottom, confidence} in pixels, and text. */
    static class Line {
        List<int[]> boxes = new ArrayList<int[]>();
        List<String> words = new ArrayList<String>();
    }

    /** OCRs the image, writes <stem>.pro (and <stem>.txt), then deletes the image. */
    void recognize(File tif, boolean txt) throws IOException {
        String exe = System.getenv("TESSERACT");
        Process p = new ProcessBuilder(exe != null ? exe : "tesseract", tif.getPath(), "stdout", "tsv")
            .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        // zones by tesseract block, lines by block/paragraph/line, in reading order
        Map<String, Map<String, Line>> zones = new LinkedHashMap<String, Map<String, Line>>();
        BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8));
        for (String s; (s = r.readLine()) != null; ) {
            String[] f = s.split("\t");
            if (f.length < 12 || !f[0].equals("5") || f[11].trim().isEmpty())
                continue;
            Line line = zones.computeIfAbsent(f[2], k -> new LinkedHashMap<String, Line>())
                .computeIfAbsent(f[3] + "." + f[4], k -> new Line());
            int x = Integer.parseInt(f[6]), y = Integer.parseInt(f[7]);
            line.boxes.add(new int[] { x, y, x + Integer.parseInt(f[8]), y + Integer.parseInt(f[9]),
                                       (int) Math.max(0, Math.min(9, Float.parseFloat(f[10]) / 10)) });
            line.words.add(f[11].trim());
        }
        r.close();
        String stem = tif.getPath().substring(0, tif.getPath().length() - 4);
        File tmp = new File(stem + ".pro.part");
        PrintWriter pro = new PrintWriter(new FileWriter(tmp));
        PrintWriter text = txt ? new PrintWriter(new FileWriter(stem + ".txt")) : null;
        pro.println(zones.size() + " # of Zones");
        for (Map<String, Line> zone : zones.values()) {
            int[] zb = { Integer.MAX_VALUE, Integer.MAX_VALUE, 0, 0 };
            for (Line l : zone.values())
                for (int[] b : l.boxes) {
                    zb[0] = Math.min(zb[0], b[0]); zb[1] = Math.min(zb[1], b[1]);
                    zb[2] = Math.max(zb[2], b[2]); zb[3] = Math.max(zb[3], b[3]);
                }
            pro.println(units(zb[0]) + "," + units(zb[1]) + "," + units(zb[2]) + "," + units(zb[3]));
            pro.println(zone.size() + " # of Lines");
            for (Line l : zone.values())
                writeLine(pro, text, l);
        }
        pro.close();
        if (text != null)
            text.close();
        tmp.renameTo(new File(stem + ".pro"));
        tif.delete();
    }

    /** geometry, text, confidence digits, features, fonts, then x1, y1, x2, y2 per character */
    static void writeLine(PrintWriter pro, PrintWriter text, Line l) {
        StringBuilder t = new StringBuilder(), conf = new StringBuilder(), feat = new StringBuilder();
        List<Integer> font = new ArrayList<Integer>();
        List<int[]> chars = new ArrayList<int[]>();
        int top = Integer.MAX_VALUE, bottom = 0;
        for (int[] b : l.boxes) {
            top = Math.min(top, b[1]);
            bottom = Math.max(bottom, b[3]);
        }
        for (int i = 0; i < l.words.size(); i++) {
            String w = l.words.get(i);
            int[] b = l.boxes.get(i);
            if (i > 0) { // the space spans the gap to the previous word
                t.append(' '); conf.append('0'); feat.append('0'); font.add(0);
                chars.add(new int[] { l.boxes.get(i - 1)[2], top, b[0], bottom });
            }
            for (int k = 0; k < w.length(); k++) {
                t.append(w.charAt(k)); conf.append(b[4]); feat.append('0'); font.add(0);
                chars.add(new int[] { b[0] + (b[2] - b[0]) * k / w.length(), b[1],
                                      b[0] + (b[2] - b[0]) * (k + 1) / w.length(), b[3] });
            }
        }
        int[] first = l.boxes.get(0), last = l.boxes.get(l.boxes.size() - 1);
        pro.println(units(first[0]) + "," + units(top) + "," + units(last[2]) + "," + units(bottom));
        pro.println(t);
        pro.println(conf);
        pro.println(feat);
        pro.println(join(font));
        for (int c = 0; c < 4; c++) {
            List<Integer> v = new ArrayList<Integer>();
            for (int[] b : chars)
                v.add(units(b[c]));
            pro.println(join(v));
        }
        if (text != null)
            text.println(t);
    }

    static int units(int pixels) {
        return pixels * UNITS_PER_PIXEL;
    }

    static String join(List<Integer> v) {
        StringBuilder s = new StringBuilder();
        for (Integer i : v)
            s.append(s.length() > 0 ? "," : "").append(i);
        return s.toString();
    }

    public static void main(String[] args) throws InterruptedException {
        List<String> dirs = new ArrayList<String>(List.of(args));
        if (dirs.isEmpty())
            for (String key : new String[] { "PrimeOCRServerDir", "PrimeJobDir", "PrimeImageDir" })
                if (System.getProperty(key) != null)
                    dirs.add(System.getProperty(key));
        System.out.println("PrimeOCR stand-in watching " + dirs);
        start(dirs.toArray(new String[0])).m_thread.join();
    }
}
