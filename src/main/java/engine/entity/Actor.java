/*
 * Declares what a drawable, positioned entity exposes to its callers.
 */
package engine.entity;

import app.render.Point;
import app.render.Renderer;

public interface Actor {
    void moveTo(Renderer renderer, Point position, boolean flag);
    Point getPosition();
    short getState();
    short getY();
}
