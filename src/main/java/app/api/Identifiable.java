/*
 * Single-method contract exposing an integer identifier for the implementing object.
 */
package app.api;

public interface Identifiable {
	public int getId();
}
