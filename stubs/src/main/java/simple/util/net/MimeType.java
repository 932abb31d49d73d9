// Stand-in for Simple 3.x's simple.util.net.MimeType: a Content-Type value such as "application/zip".
package simple.util.net;

public class MimeType {
    private final String text;

    public MimeType(String text) {
        this.text = text.trim();
    }

    public String toString() {
        return text;
    }
}
