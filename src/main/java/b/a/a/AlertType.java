/*
 * Three kinds of alert, told apart by identity alone; the private constructor allows no others.
 */
package b.a.a;

public final class AlertType {
    public static final AlertType WARNING = new AlertType();
    public static final AlertType CONFIRMATION = new AlertType();
    public static final AlertType INFO = new AlertType();

    private AlertType() {
    }
}
