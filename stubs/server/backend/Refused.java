// Stands in for the app's backend (which cannot be had here): a refused request, answered with a non-zero code.
package backend;

public class Refused extends RuntimeException {
    /** Code of a plain refusal; 101 means the token is unknown or expired. */
    public static final int REFUSED = 1;
    public static final int TOKEN = 101;

    public final int code;

    public Refused(int code, String message) {
        super(message);
        this.code = code;
    }

    public Refused(String message) {
        this(REFUSED, message);
    }
}
