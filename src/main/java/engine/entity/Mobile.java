/*
 * Declares a hittable target's reactions to hits and misses, and its combat values.
 */
package engine.entity;

public interface Mobile {
   void onMiss(Unit attacker);

   void onHit(Unit attacker, int stateOffset);

   boolean isActive();

   int getDefence();

   int getEvasion();
}
