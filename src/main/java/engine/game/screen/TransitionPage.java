/*
 * Pans the camera from its current position to a target and then returns to the previous screen.
 * The camera is tracked as cameraPos offset by (200, 120) and converted back on every update,
 * which also refreshes visibility, the tile viewport and the visible set. The static mode picks a
 * constant-speed pan (0) or an easing pan (1). Camera state is pushed on enter and popped when the
 * pan finishes.
 */
package engine.game.screen;

import engine.GameLoop;
import engine.battle.SkillAction;
import engine.camera.CameraManager;
import engine.state.GameScreen;
import engine.state.ScreenManager;
import app.render.Renderer;

public final class TransitionPage extends GameScreen {
   /**
    * Static, so it is shared by every TransitionPage and read on enter and on every update. Any
    * value other than 0 or 1 never finishes the pan.
    */
   public static byte mode;
   public int cameraX;
   public int cameraY;
   public int targetX;
   public int targetY;
   public int speed;
   /**
    * Frames left in mode 0. Mode 1 does not use it.
    */
   public int remaining;

   public TransitionPage(int targetX, int targetY, int speed) {
      this.targetX = targetX;
      this.targetY = targetY;
      this.speed = speed;
      this.remaining = 0;
   }

   @Override
   protected final void onEnter() {
      this.cameraX = CameraManager.getInstance().cameraPos.x + 200;
      this.cameraY = CameraManager.getInstance().cameraPos.y + 120;
      CameraManager.getInstance().pushState();
      if (mode == 0) {
         // The frame count is the X distance divided by speed, with the sign flipped so speed
         // points toward the target. For example, cameraX 100, targetX 40 and speed 20 give -3,
         // which becomes speed -20 with 3 frames. If the distance is under one step, the count is
         // 0 and the first update ends the pan without moving.
         this.remaining = (this.targetX - this.cameraX) / this.speed;
         if (this.remaining < 0) {
            this.speed = -this.speed;
            this.remaining = -this.remaining;
         }
      }

      SkillAction.questMarkersShown = false;
   }

   @Override
   protected final void onUpdate() {
      boolean done = true;
      int step;
      switch(mode) {
      case 0:
         if (this.remaining > 0) {
            this.cameraX += this.speed;
            // Y moves an equal share of what is left, so it arrives with X.
            this.cameraY += (this.targetY - this.cameraY) / this.remaining;
            --this.remaining;
            // The last frame snaps to the exact target so integer rounding leaves no gap.
            if (this.remaining == 0) {
               this.cameraX = this.targetX;
               this.cameraY = this.targetY;
            }
         }
         break;
      case 1:
         // Each axis moves 1/speed of its remaining distance and snaps once the step rounds to 0.
         // For example, with speed 4 and distance 10 the gaps go 10, 8, 6, 5, 4, 3, and then it
         // snaps.
         step = (this.targetX - this.cameraX) / this.speed;
         this.cameraX += step;
         if (step == 0) {
            this.cameraX = this.targetX;
         }

         step = (this.targetY - this.cameraY) / this.speed;
         this.cameraY += step;
         if (step == 0) {
            this.cameraY = this.targetY;
         }
      }

      // Converts back from the tracked position to the camera origin before updating the viewport
      // and visibility.
      CameraManager.getInstance().updateCamera(this.cameraX - 200, this.cameraY - 120);
      GameLoop.gameState.computeVisibility();
      GameLoop.gameState.tileMap.updateViewport(CameraManager.getInstance().cameraPos, false);
      GameLoop.gameState.collectVisible();
      switch(mode) {
      case 0:
         done = this.remaining <= 0;
         break;
      case 1:
         // Mode 1 finishes once both coordinates are at or past the target.
         done = this.cameraX >= this.targetX && this.cameraY >= this.targetY;
         break;
      default:
         done = false;
      }

      if (done) {
         // The camera state pushed in onEnter is popped before the previous screen returns.
         CameraManager.getInstance().popState();
         ScreenManager.getInstance().restorePrevious();
      }

   }

   @Override
   protected final void onRender(Renderer renderer) {
      GameLoop.gameState.renderAll(renderer);
   }

   @Override
   protected final void onExit() {
      SkillAction.questMarkersShown = true;
   }
}
