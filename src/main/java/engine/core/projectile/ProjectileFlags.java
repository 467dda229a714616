package engine.core.projectile;

import app.render.FlagSet;

/**
 * <p>ProjectileFlags class.</p>
 */
public final class ProjectileFlags extends FlagSet {

    /**
     * <p>Constructor for ProjectileFlags.</p>
     */
    public ProjectileFlags() {
        // The flag bits used are 2 (ignore hits), 16 (keep moving), 64 (mirrored), 128 (crashed)
        // and 256 (removed).
        super();
    }

    /**
     * <p>Constructor for ProjectileFlags.</p>
     */
    public ProjectileFlags(int flags) {
        super(flags);
    }
}
