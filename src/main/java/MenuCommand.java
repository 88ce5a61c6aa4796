/*
 * Command that keeps a command id and an optional alternate id beside the label, type and priority
 * it hands to Command; GameMenu picks each row's icon from the command id.
 */
import javax.microedition.lcdui.Command;

final class MenuCommand extends Command {
    private final String hint = null;
    private final String commandId;
    private final String alternateId;

    /**
     * cmdSpec is not used. getHint always returns null.
     */
    public MenuCommand(String cmdSpec, int type, int priority, String commandId, String alternateId, String label) {
        super(label, type, priority);
        this.commandId = commandId;
        this.alternateId = alternateId;
    }

    /**
     * A command with no alternate id.
     */
    public MenuCommand(String commandId, String label, int type, int priority) {
        // Passes null as cmdSpec and puts the label last.
        this(null, type, priority, commandId, null, label);
    }

    public final String getHint() {
        return hint;
    }

    public final String getAlternateId() {
        return alternateId;
    }

    public final String getCommandId() {
        return commandId;
    }
}
