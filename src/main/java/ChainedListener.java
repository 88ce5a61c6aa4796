/**
 * Listener wrapper that shows the host's busy state on start and hides it on completion or error
 * before forwarding to the next listener; without one, errors go to host.handleTaskError.
 */
final class ChainedListener implements TaskListener {
  private final Portal host;
  private final TaskListener next;

  public ChainedListener(Portal host, TaskListener next) {
    this.host = host;
    this.next = next;
  }

  public void onStart() {
    host.showBusy();
    if (next != null)
      next.onStart();
  }

  public void onComplete() {
    host.hideBusy();
    if (next != null)
      next.onComplete();
  }

  public void onError(Exception e) {
    host.hideBusy();
    if (next != null) {
      next.onError(e);
    } else {
      host.handleTaskError(e);
    }
  }
}
