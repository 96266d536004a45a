package tasks;

/**
 * Callback that receives a task once it has completed.
 */
interface TaskCompleteListener {
   void onComplete(Task task);
}
