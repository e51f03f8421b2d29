package common;

/**
 * A failed exchange with the device; the optional code is the device's status or id.
 */
public class CommunicationError extends Exception {
    int code = 0;

    public CommunicationError(String msg) {
        super(msg);
    }

    public CommunicationError(String msg, int code) {
        super(msg);
        this.code = code;
    }

    public String toString() {
        if (code == 0) return getMessage();
        return getMessage() + " (0x" + Integer.toHexString(code) + ")";
    }
}
