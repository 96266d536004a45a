/*
 * Single-method callback that receives a Task; the implementations here decide what to dispatch
 * from it.
 */
package tasks;

import com.google.android.gms.tasks.Task;

interface TaskCompleteListener {
   void onComplete(Task task);
}
