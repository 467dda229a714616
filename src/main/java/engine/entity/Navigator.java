/*
 * Walks one unit toward a target point, one step for each advance call. The x axis is closed
 * first, then the y axis. The walk ends when the unit arrives or after four failed moves; the unit
 * then goes to anim state 1 and the stored idle direction. start must run before advance. Flag
 * 2048 on the unit marks a walk in progress, and a static count tracks how many units carry it.
 */
package engine.entity;

public final class Navigator {
   /**
    * Shared by all navigators. It rises only when start sets flag 2048 on a unit and falls only
    * when advance clears that flag.
    */
   public static byte activeCount;
   public short targetX;
   public short targetY;
   public short idleFrame;
   /**
    * Counts every failed tryMove since start, not only consecutive ones.
    */
   public int stuckCount;
   private Unit unit;

   public Navigator(Unit unit) {
      this.unit = unit;
   }

   public final void advance() {

      int direction;
      // X is closed before y. For example, a unit at (10,5) heading to (20,0) picks 1 (+x) until x
      // reaches 20, then 2 (−y).
      if(unit.getPosX() < (int)targetX)
         direction = 1;
      else if(unit.getPosX() > (int)targetX)
         direction = 0;
      else if(unit.getPosY() < (int)targetY)
         direction = 3;
      else if(unit.getPosY() > (int)targetY)
         direction = 2;
      else
         direction = 1;

      if((short)direction != unit.attrs[15])
         unit.setMode((short)direction);

      unit.setDirection((short)direction);

      if(!unit.tryMove(unit.attrs[15], unit.getMoveStep(), unit.getMoveStep()))
         ++stuckCount;

      // Pulls an overshoot back onto the target. A unit at x=16 stepping 8 toward 20 lands on 24
      // and is reset to 20.
      switch(unit.attrs[15]) {
      case 0:
         if(unit.getPosX() < (int)targetX)
            unit.setX((int)targetX);
         break;
      case 1:
         if(unit.getPosX() > (int)targetX)
            unit.setX((int)targetX);
         break;
      case 2:
         if(unit.getPosY() < (int)targetY)
            unit.setY((int)targetY);
         break;
      case 3:
         if(unit.getPosY() > (int)targetY)
            unit.setY((int)targetY);
      }

      if(stuckCount >= 4 || unit.getPosX() == (int)targetX && unit.getPosY() == (int)targetY) {
         unit.setAnimState((short)1);
         unit.setMode(idleFrame);
         unit.setDirection(idleFrame);
         
         if(unit.getFlagSet().hasFlag(2048)) {
            unit.getFlagSet().removeFlags(2048);
            --activeCount;
         }
      }
   }

   public final void start(int tx, int ty, int direction, short animation) {
      targetX = (short)tx;
      targetY = (short)ty;
      idleFrame = (short)direction;
      stuckCount = 0;
      unit.setAnimState((short)0);
      unit.setAnimation(animation);
      if(!unit.getFlagSet().hasFlag(2048)) {
         unit.getFlagSet().addFlags(2048);
         ++activeCount;
      }
   }
}
