package b.a.a;

/**
 * A titled message shown as a dialog; a timeout of -2 (FOREVER) keeps it until closed.
 */
public class Alert extends Screen {
    private final String title;
    private final AlertType type;
    private final int timeout;

    public Alert(String title, AlertType type, int timeout) {
        this.title = title;
        this.type = type;
        this.timeout = timeout;
    }

    /**
     * In milliseconds. The value is the same whatever this alert's own timeout is.
     */
    public static int getDefaultTimeout() {
        return 2000;
    }

    @Override
    public int getKind() {
        // Kind 5 marks an Alert. Display sends it no input because it is not a StatefulBase.
        return 5;
    }

    public String getTitle() {
        return title;
    }

    public AlertType getType() {
        return type;
    }

    public int getTimeout() {
        return timeout;
    }
}
