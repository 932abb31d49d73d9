// Stand-in for Ptolemy's ptolemy.plot.Plot: a Swing component drawing the (x, y) points it is given, one
// colour per data set, as marks ("none", "points", "dots", or "various": a shape per set), joined by
// lines when the plot is connected and a point asks to be joined to the one before it in its set.
package ptolemy.plot;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Plot extends PlotBox {
    private final Map<Integer, List<double[]>> points = new TreeMap<>();
    private String marks = "none";
    private boolean connected = true;

    public void setMarksStyle(String style) { marks = style; repaint(); }
    public void setConnected(boolean on) { connected = on; repaint(); }

    public synchronized void addPoint(int dataset, double x, double y, boolean connect) {
        points.computeIfAbsent(dataset, k -> new ArrayList<>()).add(new double[] { x, y, connect ? 1 : 0 });
        repaint();
    }

    protected synchronized double[] dataBounds() {
        double[] b = null;
        for (List<double[]> set : points.values())
            for (double[] p : set) {
                if (b == null) b = new double[] { p[0], p[0], p[1], p[1] };
                b[0] = Math.min(b[0], p[0]); b[1] = Math.max(b[1], p[0]);
                b[2] = Math.min(b[2], p[1]); b[3] = Math.max(b[3], p[1]);
            }
        return b;
    }

    protected synchronized void paintData(Graphics2D g) {
        for (Map.Entry<Integer, List<double[]>> e : points.entrySet()) {
            g.setColor(colorOf(e.getKey()));
            int px = 0, py = 0;
            boolean first = true;
            for (double[] p : e.getValue()) {
                int x = toX(p[0]), y = toY(p[1]);
                if (connected && p[2] != 0 && !first) g.drawLine(px, py, x, y);
                mark(g, e.getKey(), x, y);
                px = x; py = y; first = false;
            }
        }
    }

    private void mark(Graphics2D g, int dataset, int x, int y) {
        if ("points".equals(marks)) g.fillRect(x - 1, y - 1, 3, 3);
        else if ("dots".equals(marks)) g.fillOval(x - 3, y - 3, 6, 6);
        else if ("various".equals(marks)) {
            switch (Math.floorMod(dataset, 4)) {
                case 0: g.fillOval(x - 3, y - 3, 6, 6); break;
                case 1: g.drawRect(x - 3, y - 3, 6, 6); break;
                case 2: g.drawLine(x - 3, y - 3, x + 3, y + 3); g.drawLine(x - 3, y + 3, x + 3, y - 3); break;
                default: g.fillPolygon(new int[] { x, x - 4, x + 4 }, new int[] { y - 4, y + 3, y + 3 }, 3);
            }
        }
    }
}
