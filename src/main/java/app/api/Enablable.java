/*
 * Single-method contract reporting whether the implementing object is currently enabled.
 */
package app.api;

public interface Enablable {
	public boolean isEnabled();
}
