/* Stand-in for the danmaku renderer library (master.flame.danmaku), which no registry serves: only the members the app calls. */
package master.flame.danmaku.danmaku.loader;

public class IllegalDataException extends Exception {
    public IllegalDataException(String message) {
        super(message);
    }

    public IllegalDataException(Throwable cause) {
        super(cause);
    }
}
