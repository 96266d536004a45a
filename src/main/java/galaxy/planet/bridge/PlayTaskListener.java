/*
 * Completion listener for a Play services Task. A successful completion does nothing; on failure
 * it reads the exception of the task stored at construction, not of the task passed in.
 */
package galaxy.planet.bridge;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.RuntimeExecutionException;
import com.google.android.gms.tasks.Task;

import me.zennovex.galaxy.activities.AcGalaxyPlanet;

public final class PlayTaskListener implements OnCompleteListener {
   public final Task task;

   public PlayTaskListener(Task task) {
      this.task = task;
   }

   @Override
   public final void onComplete(Task completed) {
      String tag = AcGalaxyPlanet.TAG;
      // On failure, the stored task's exception must be a RuntimeExecutionException, or the cast
      // throws ClassCastException.
      if (!completed.isSuccessful()) {
         ((RuntimeExecutionException)this.task.getException()).getClass();
      }

   }
}
