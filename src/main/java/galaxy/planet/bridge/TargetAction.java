/*
 * No-argument function chosen by kind. With 0 it restarts an AcAstral target; with any other kind
 * it hides a MiniInfoPanel target. Both return Unit.INSTANCE, and a target that does not match its
 * kind throws ClassCastException.
 */
package galaxy.planet.bridge;

import kotlin.Unit;

import functions.UnitAction;

import me.zennovex.galaxy.activities.AcAstral;

import ui.planet.MiniInfoPanel;

public final class TargetAction implements UnitAction {
   public final int kind;
   public final Object target;

   public TargetAction(int kind, Object target) {
      this.kind = kind;
      this.target = target;
   }

   @Override
   public final Object invoke() {
      switch(this.kind) {
         case 0:
            ((AcAstral)this.target).restart();
            return Unit.INSTANCE;
         default:
            ((MiniInfoPanel)this.target).hidePanel();
            return Unit.INSTANCE;
      }
   }
}
