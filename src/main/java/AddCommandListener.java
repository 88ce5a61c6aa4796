/*
 * Task listener that adds its command to the host once the task completes, shows the host's error
 * on failure, and ignores the start.
 */
import javax.microedition.lcdui.Command;

final class AddCommandListener implements TaskListener {
  private final Portal host;
  private final Command command;

  public AddCommandListener(Portal host, Command command) {
    this.host = host;
    this.command = command;
  }

  public void onStart() {}

  public void onComplete() { host.addCommand(command); }

  public void onError(Exception e) {
    host.showError(e);
  }
}
