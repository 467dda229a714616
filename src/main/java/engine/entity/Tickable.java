/*
 * Declares a single tick callback, which Unit leaves abstract.
 */
package engine.entity;

public interface Tickable {
   void tick();
}
