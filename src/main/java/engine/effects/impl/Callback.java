/*
 * A single no-argument hook that NumberEffect runs once its sequence list empties.
 */
package engine.effects.impl;

public interface Callback {

    void run();
}
