// Stand-in for Ptolemy's ptolemy.plot.PlotBox: the Swing frame of a plot (title, axis labels with
// numeric ticks, named y ticks, a legend per data set). Plot and Histogram draw their data inside it.
package ptolemy.plot;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import javax.swing.JPanel;

/**
 * Abstract in this stub, so only subclasses that supply dataBounds and paintData can be created,
 * unlike Ptolemy, whose PlotBox is a concrete class that can be created directly.
 */
public abstract class PlotBox extends JPanel {
    private static final Color[] COLORS = { Color.red, Color.blue, Color.green.darker(), Color.magenta,
        Color.orange, Color.cyan.darker(), Color.pink, Color.gray, Color.black, Color.yellow.darker() };
    private String title = "", xLabel = "", yLabel = "";
    private final Map<Integer, String> legends = new TreeMap<>();
    private final List<String> yTickNames = new ArrayList<>();
    private final List<Double> yTickValues = new ArrayList<>();
    /** Data bounds {xmin, xmax, ymin, ymax} and the plot area, valid while painting. */
    private double[] b;
    private int left, top, width, height;

    public PlotBox() {
        setBackground(Color.white);
        setPreferredSize(new Dimension(500, 350));
    }

    public void setTitle(String title) { this.title = title; repaint(); }
    public void setXLabel(String label) { xLabel = label; repaint(); }
    public void setYLabel(String label) { yLabel = label; repaint(); }
    public void addLegend(int dataset, String legend) { legends.put(dataset, legend); repaint(); }

    public void addYTick(String name, double position) {
        yTickNames.add(name);
        yTickValues.add(position);
        repaint();
    }

    /** {xmin, xmax, ymin, ymax} of the data, or null when there is none. */
    protected abstract double[] dataBounds();

    protected abstract void paintData(Graphics2D g);

    protected static Color colorOf(int dataset) {
        return COLORS[Math.floorMod(dataset, COLORS.length)];
    }

    protected int toX(double x) { return left + (int) Math.round((x - b[0]) / (b[1] - b[0]) * width); }
    protected int toY(double y) { return top + height - (int) Math.round((y - b[2]) / (b[3] - b[2]) * height); }

    protected void paintComponent(Graphics graphics) {
        super.paintComponent(graphics);
        Graphics2D g = (Graphics2D) graphics;
        FontMetrics fm = g.getFontMetrics();
        int line = fm.getHeight();
        int legendWidth = 0;
        for (String s : legends.values()) legendWidth = Math.max(legendWidth, fm.stringWidth(s) + 20);
        int tickWidth = fm.stringWidth("-0.000e+00");
        for (String s : yTickNames) tickWidth = Math.max(tickWidth, fm.stringWidth(s));
        left = tickWidth + line + 10;
        top = 2 * line;
        width = Math.max(10, getWidth() - left - legendWidth - 20);
        height = Math.max(10, getHeight() - top - 3 * line);
        g.setColor(Color.black);
        g.drawString(title, (getWidth() - fm.stringWidth(title)) / 2, line);
        g.drawString(xLabel, left + (width - fm.stringWidth(xLabel)) / 2, top + height + 2 * line + 4);
        g.drawString(yLabel, 4, top - 4);
        g.drawRect(left, top, width, height);
        double[] d = dataBounds();
        if (d == null) return;
        for (double v : yTickValues) { d[2] = Math.min(d[2], v); d[3] = Math.max(d[3], v); }
        for (int i = 0; i < 4; i += 2)
            if (d[i + 1] - d[i] < 1e-12) { d[i] -= 0.5; d[i + 1] += 0.5; }
        b = d;
        for (int i = 0; i <= 4; i++) {
            double x = b[0] + i * (b[1] - b[0]) / 4;
            String s = label(x);
            g.drawLine(toX(x), top + height, toX(x), top + height - 4);
            g.drawString(s, toX(x) - fm.stringWidth(s) / 2, top + height + line);
            if (!yTickNames.isEmpty()) continue;
            double y = b[2] + i * (b[3] - b[2]) / 4;
            g.drawLine(left, toY(y), left + 4, toY(y));
            g.drawString(label(y), left - fm.stringWidth(label(y)) - 4, toY(y) + fm.getAscent() / 2);
        }
        for (int i = 0; i < yTickNames.size(); i++) {
            int y = toY(yTickValues.get(i));
            g.drawLine(left, y, left + 4, y);
            g.drawString(yTickNames.get(i), left - fm.stringWidth(yTickNames.get(i)) - 4, y + fm.getAscent() / 2);
        }
        int ly = top;
        for (Map.Entry<Integer, String> e : legends.entrySet()) {
            g.setColor(colorOf(e.getKey()));
            g.fillRect(left + width + 10, ly + 4, 8, 8);
            g.setColor(Color.black);
            g.drawString(e.getValue(), left + width + 22, ly + fm.getAscent());
            ly += line;
        }
        g.clipRect(left, top, width + 1, height + 1);
        paintData(g);
    }

    private static String label(double v) {
        return Math.abs(v) >= 1e4 || (Math.abs(v) < 1e-2 && v != 0) ? String.format("%.3e", v) : String.format("%.3g", v);
    }
}
