package com.cymelia.parc.pda.applications.pictureFrameFinder;

import static org.junit.Assert.assertEquals;

import com.cymelia.parc.pda.geometry.HoughLinePPD;
import com.cymelia.parc.pda.geometry.HoughTransformPPD;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.util.Util;
import com.objectspace.jgl.DList;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The best candidate frame of a photo of a framed picture on a wall is the frame's outer edge. */
public class FrameFinderCandidatesTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void bestCandidateIsThePictureFrame() throws Exception {
        BufferedImage photo = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = photo.createGraphics();
        g.setColor(new Color(200, 200, 190));
        g.fillRect(0, 0, 800, 600);
        g.setColor(new Color(60, 40, 20));
        g.fillRect(100, 80, 600, 440);
        g.setColor(new Color(150, 170, 200));
        g.fillRect(130, 110, 540, 380);
        g.dispose();
        File file = new File(tmp.getRoot(), "photo.png");
        ImageIO.write(photo, "png", file);

        FrameFinder ff = FrameFinder.findCandidateFrames(file.getPath(), 60, 10.0);
        // the whole photo comes first, then the strongest detected frame
        ArrayList<Frame> best = ff.getTopNOriginalFrameList(2, 0.05);

        assertEquals(2, best.size());
        List<Point> corners = best.get(1).getCorners();
        assertEquals(100f, corners.get(0).getXf(), 2f);
        assertEquals(80f, corners.get(0).getYf(), 2f);
        assertEquals(699f, corners.get(2).getXf(), 2f);
        assertEquals(519f, corners.get(2).getYf(), 2f);
    }

    @Test
    public void houghLinesClusterAroundTheStrongestLine() {
        // a full row at y 50 between two shorter rows 10 pixels above and below it: each short
        // row is near the full row but too far from the other short row
        List<Point> points = new ArrayList<Point>();
        for (int x = 0; x < 200; x++) {
            points.add(new Point(x, 50));
            if (x < 120) {
                points.add(new Point(x, 40));
                points.add(new Point(x, 60));
            }
        }
        HoughTransformPPD<FrameLine> ht = new HoughTransformPPD<FrameLine>(200, 200);
        ht.accumulateVotesFromPoints(points);
        DList hough_lines = ht.extractLinesFromAccumulator(new FrameLineCreator(), 100);
        DList clustered = ht.clusterHoughLines(new FrameLineCreator(), hough_lines);

        assertEquals(3, hough_lines.size());
        assertEquals(200.0, ((HoughLinePPD) hough_lines.front()).getLineStrength(), 0.0);
        assertEquals(1, clustered.size());
        assertEquals(440, ((HoughLinePPD) clustered.front()).getPointList().size());
    }

    @Test
    public void theTwoBestDistinctFramesAreBothReturned() throws Exception {
        BufferedImage photo = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = photo.createGraphics();
        g.setColor(new Color(200, 200, 190));
        g.fillRect(0, 0, 800, 600);
        g.setColor(new Color(60, 40, 20));
        g.fillRect(100, 80, 600, 440);
        g.setColor(new Color(150, 170, 200));
        g.fillRect(200, 180, 400, 240);
        g.dispose();

        // the whole photo, the frame's outer edge and the next distinct candidate
        ArrayList<Frame> best = FrameFinder.basicFindNBestFrames(Util.awtImageToBitmap(photo), 2);

        assertEquals(3, best.size());
    }
}
