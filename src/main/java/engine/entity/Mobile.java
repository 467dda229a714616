package engine.entity;

public interface Mobile {
   void setUnit(Unit owner);

   void setUnitAt(Unit unit, int index);

   boolean isActive();

   int getSpeed();

   int getRange();
}
