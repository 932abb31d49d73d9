// Stand-in for the SK.gnome.twain library's TwainSource. A scanner is a device, so this source
// "scans" by producing the image of a file (see TwainManager); it is an ImageProducer, as the callers
// hand it to Toolkit.createImage.
package SK.gnome.twain;

import java.awt.image.BufferedImage;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.io.File;
import java.io.IOException;
import javax.imageio.ImageIO;

public class TwainSource implements ImageProducer {
    private final ImageProducer producer;

    TwainSource(File scan) throws TwainException {
        BufferedImage image;
        try {
            image = ImageIO.read(scan);
        } catch (IOException e) {
            throw new TwainException("cannot read scan " + scan + ": " + e.getMessage());
        }
        if (image == null) throw new TwainException("not a readable image: " + scan);
        producer = image.getSource();
    }

    public void addConsumer(ImageConsumer ic) { producer.addConsumer(ic); }
    public boolean isConsumer(ImageConsumer ic) { return producer.isConsumer(ic); }
    public void removeConsumer(ImageConsumer ic) { producer.removeConsumer(ic); }
    public void startProduction(ImageConsumer ic) { producer.startProduction(ic); }
    public void requestTopDownLeftRightResend(ImageConsumer ic) { producer.requestTopDownLeftRightResend(ic); }
}
