// Stand-in for the SK.gnome.twain library's TwainException: a failure of the (stand-in) scanner.
package SK.gnome.twain;

public class TwainException extends Exception {
    public TwainException(String message) {
        super(message);
    }
}
