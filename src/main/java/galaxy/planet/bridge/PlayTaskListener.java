package galaxy.planet.bridge;

import com.google.android.play.core.tasks.RuntimeExecutionException;

import me.zennovex.galaxy.activities.AcGalaxyPlanet;

import playtasks.CompleteListener;
import playtasks.PlayTask;

public final class PlayTaskListener implements CompleteListener {
   public final PlayTask task;

   public PlayTaskListener(PlayTask task) {
      this.task = task;
   }

   @Override
   public final void onComplete(PlayTask completed) {
      String tag = AcGalaxyPlanet.TAG;
      // On failure, the stored task's exception must be a RuntimeExecutionException; null or
      // another type throws.
      if (!completed.isSuccessful()) {
         ((RuntimeExecutionException)this.task.getException()).getClass();
      }

   }
}
