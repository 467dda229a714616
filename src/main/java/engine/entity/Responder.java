/*
 * Declares damage computation against a Mobile and gaining experience.
 */
package engine.entity;

public interface Responder {
    int computeDamage(Mobile target);

    void addExperience(int experience);
}
