/**
 * Runs doWork between the listener's onStart and onComplete; an Exception from any of the three
 * goes to onError, and with no listener set, doWork runs alone and exceptions are dropped.
 */
class CallbackTask implements Runnable {
  protected final Portal host;
  private TaskListener listener;

  public CallbackTask(Portal host) { this.host = host; }

  public final void run() {
    try {
      if (listener != null) {
        listener.onStart();
      }

      doWork();

      if (listener != null) {
        listener.onComplete();
      }
    } catch (Exception e) {
      if (listener != null) {
        listener.onError(e);
      }
    }
  }

  protected void doWork() {}

  public final void setListener(TaskListener newListener) {
    this.listener = newListener;
  }
}
