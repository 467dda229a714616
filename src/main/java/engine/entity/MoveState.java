/*
 * Mutable record of an owning unit, a step count and four rectangle edges.
 */
package engine.entity;

public final class MoveState {
   public Unit owner;
   public short step;
   public int left;
   public int top;
   public int right;
   public int bottom;
}
