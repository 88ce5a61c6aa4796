/**
 * Callbacks for a task's start, its success, and its failure.
 */
interface TaskListener {
  void onStart();

  void onComplete();

  void onError(Exception e);
}
