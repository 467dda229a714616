package b.a.a;

/**
 * A Displayable shown through its own Android view (kinds 2-4).
 */
public abstract class Screen extends Displayable {
}
