// Stand-in for Ptolemy's ptolemy.plot.Histogram: a Swing component that bins the values it is given
// (20 equal bins over the range of all values) and draws a bar per data set and bin.
package ptolemy.plot;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Histogram extends PlotBox {
    private static final int BINS = 20;
    private final Map<Integer, List<Double>> values = new TreeMap<>();

    public synchronized void addPoint(int dataset, double value) {
        values.computeIfAbsent(dataset, k -> new ArrayList<>()).add(value);
        repaint();
    }

    /** {min, bin width} over all values, or null when there are none. */
    private double[] range() {
        double min = Double.POSITIVE_INFINITY, max = Double.NEGATIVE_INFINITY;
        for (List<Double> set : values.values())
            for (double v : set) { min = Math.min(min, v); max = Math.max(max, v); }
        if (min > max) return null;
        return new double[] { min, max > min ? (max - min) / BINS : 1 };
    }

    /** Counts per bin of one data set. */
    private int[] counts(List<Double> set, double[] r) {
        int[] c = new int[BINS];
        for (double v : set) c[Math.min(BINS - 1, (int) ((v - r[0]) / r[1]))]++;
        return c;
    }

    protected synchronized double[] dataBounds() {
        double[] r = range();
        if (r == null) return null;
        int most = 0;
        for (List<Double> set : values.values())
            for (int c : counts(set, r)) most = Math.max(most, c);
        return new double[] { r[0], r[0] + BINS * r[1], 0, most };
    }

    protected synchronized void paintData(Graphics2D g) {
        double[] r = range();
        int n = values.size(), i = 0;
        for (Map.Entry<Integer, List<Double>> e : values.entrySet()) {
            int[] c = counts(e.getValue(), r);
            g.setColor(colorOf(e.getKey()));
            for (int bin = 0; bin < BINS; bin++) {
                if (c[bin] == 0) continue;
                int x0 = toX(r[0] + (bin + (double) i / n) * r[1]), x1 = toX(r[0] + (bin + (i + 1.0) / n) * r[1]);
                g.fillRect(x0, toY(c[bin]), Math.max(1, x1 - x0), toY(0) - toY(c[bin]));
            }
            i++;
        }
    }
}
