import javax.microedition.lcdui.Command;

final class MenuCommand extends Command {
    private final String hint = null;
    private final String commandId;
    private final String alternateId;

    /**
     * cmdSpec is not used. The hint argument becomes the command id and id the alternate id.
     * getHint always returns null.
     */
    public MenuCommand(String cmdSpec, int type, int priority, String hint, String id, String label) {
        super(label, type, priority);
        this.commandId = hint;
        this.alternateId = id;
    }

    /**
     * The hint becomes the command id, with no alternate id.
     */
    public MenuCommand(String hint, String label, int type, int priority) {
        this(null, type, priority, hint, null, label);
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
