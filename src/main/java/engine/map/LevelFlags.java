/*
 * Flag set that keeps a link to its LevelScene and starts with the level's flag word.
 */
package engine.map;

import app.render.FlagSet;

final class LevelFlags extends FlagSet {
  final LevelScene scene;

  public LevelFlags(LevelScene scene, int flags) {
    this.scene = scene;

    flags2 = flags;
  }
}
