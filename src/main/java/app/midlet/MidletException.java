/*
 * Checked exception thrown by a MIDlet's startApp and destroyApp and propagated through its
 * engine.
 */
package app.midlet;

public final class MidletException extends Exception {

}
