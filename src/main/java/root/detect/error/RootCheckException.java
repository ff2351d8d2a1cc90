/*
 * Thrown by a RootCheck when it finds a sign of root.
 */
package root.detect.error;

public class RootCheckException extends Exception {
    public RootCheckException(String message) {
        super(message);
    }

}
