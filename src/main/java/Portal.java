/*
 * Keeps the portal's screens on one Display and routes the user's choices between them. showEntry
 * and showExit build a GameMenu from MenuCommand items and store it in menu; handleCommand then
 * dispatches on each item's id string, and Back, the help form and every error alert lead back to
 * that stored menu. The Form itself is the login: OK runs a CallbackTask on a new thread that
 * checks the username, starts a RecordSaveThread, waits for it and turns any failure into an
 * exception. setMidlet has to be called before Start or Exit is chosen, and setAppId before Login
 * or Community, or those paths get null.
 */
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Ticker;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The portal around the game: the entry and exit menus (GameMenu), the help text, the community
 * page and, as this Form itself, the login that saves the account read by AccountStore.
 */
public final class Portal extends Form implements CommandListener {
    /**
     * Record store name shared with AccountStore and the tests; the login's RecordSaveThread
     * writes the account into it.
     */
    static final String ACCOUNT_STORE = "PortalAccount";

    private static final String HELP_TEXT = "Start plays the game. Login saves your username and password"
            + " on this phone. Community opens the community page. Exit closes the game.\n"
            + "Up and down (or 2 and 8) move through the menu, fire (or 5) chooses.";

    private final MIDlet midlet;
    private final Display display;
    /**
     * Start and Exit call through this, so it must be set before either menu item is chosen.
     */
    private WRAPPER wrapper;
    /**
     * Appended to the community URL and passed to the save; the tests expect YOUR_APP_ID here.
     */
    private String appId;
    /**
     * The menu last built by showMenu; Back and showError return to it, so it is null until a menu
     * has been shown.
     */
    private GameMenu menu;
    private final TextField username = new TextField("Username", "", 32, TextField.ANY);
    private final TextField password = new TextField("Password", "", 32, TextField.PASSWORD);
    private final Command ok = new Command("OK", Command.OK, 1);
    private final Command back = new Command("Back", Command.BACK, 2);

    /**
     * The form starts with OK only; Back is added each time Login is chosen.
     */
    public Portal(MIDlet midlet) {
        super("Login");
        this.midlet = midlet;
        this.display = Display.getDisplay(midlet);
        append(username);
        append(password);
        addCommand(ok);
        setCommandListener(this);
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setMidlet(WRAPPER wrapper) {
        this.wrapper = wrapper;
    }

    public void showEntry() {
        showMenu(new MenuCommand[] { new MenuCommand("cmd:start", "Start", Command.SCREEN, 1),
                new MenuCommand("cmd:login", "Login", Command.SCREEN, 2),
                new MenuCommand("cmd:help", "Help", Command.HELP, 3),
                new MenuCommand("cmd:community", "Community", Command.SCREEN, 4),
                new MenuCommand("cmd:exit", "Exit", Command.EXIT, 5) });
    }

    public void showExit() {
        // The exit menu leaves out Login and Help, so Start, Community and Exit sit at rows 0, 1
        // and 2.
        showMenu(new MenuCommand[] { new MenuCommand("cmd:start", "Start", Command.SCREEN, 1),
                new MenuCommand("cmd:community", "Community", Command.SCREEN, 2),
                new MenuCommand("cmd:exit", "Exit", Command.EXIT, 3) });
    }

    private void showMenu(MenuCommand[] items) {
        // Each call replaces the menu that Back and errors return to.
        menu = new GameMenu(this, items);
        display.setCurrent(menu);
    }

    /**
     * Ids outside the five handled here do nothing.
     */
    public void handleCommand(MenuCommand cmd) {
        String id = cmd.getCommandId();
        if ("cmd:start".equals(id)) {
            wrapper.init();
        } else if ("cmd:login".equals(id)) {
            addCommand(back);
            display.setCurrent(this);
        } else if ("cmd:help".equals(id)) {
            Form help = new Form("Help");
            help.append(HELP_TEXT);
            help.addCommand(back);
            // The help form shares the same back Command, so commandAction takes it back to the
            // menu.
            help.setCommandListener(this);
            display.setCurrent(help);
        } else if ("cmd:community".equals(id)) {
            try {
                midlet.platformRequest(midlet.getAppProperty("Community-URL") + "?app=" + appId);
            } catch (ConnectionNotFoundException e) {
                showError(e);
            }
        } else if ("cmd:exit".equals(id)) {
            wrapper.quit();
        }
    }

    public void commandAction(Command c, Displayable d) {
        if (c == back) {
            display.setCurrent(menu);
        } else if (c == ok) {
            // The way back returns only once the account is saved; an error leads to the menu.
            removeCommand(back);
            // Runs on the thread started below; the message of each RuntimeException thrown here
            // is the text the error alert shows.
            CallbackTask login = new CallbackTask(this) {
                protected void doWork() {
                    if (username.getString().length() == 0) {
                        throw new RuntimeException("Enter a username");
                    }
                    // Store name, community URL, the two fields and the app id; AccountStore later
                    // reads the last three back from records 2 to 4.
                    RecordSaveThread save = new RecordSaveThread(ACCOUNT_STORE, midlet.getAppProperty("Community-URL"),
                            username.getString(), password.getString(), appId, "", "", new byte[0]);
                    save.start();
                    try {
                        // join keeps doWork from returning before the save thread ends, so
                        // getFailure is read only after the save has finished.
                        save.join();
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e.toString());
                    }
                    if (save.getFailure() != null) {
                        throw new RuntimeException(save.getFailure().toString());
                    }
                }
            };
            login.setListener(new ChainedListener(this, new AddCommandListener(this, back)));
            // Off the event thread, so commandAction returns at once while the save runs.
            new Thread(login).start();
        }
    }

    public void showBusy() {
        // The ticker shows while the save runs and hideBusy removes it.
        setTicker(new Ticker("Saving..."));
    }

    public void hideBusy() {
        setTicker(null);
    }

    public void handleTaskError(Exception e) {
        showError(e);
    }

    public void showError(Exception e) {
        Alert alert = new Alert("Error", e.getMessage(), null, AlertType.ERROR);
        alert.setTimeout(Alert.FOREVER);
        // The menu first, so that the login form is hidden and lets go of the keys; the alert
        // then returns to the menu.
        display.setCurrent(menu);
        display.setCurrent(alert);
    }

    /**
     * Accepts null from a store that never opened and swallows close errors, so a finally block
     * can always call it.
     */
    static void closeStore(RecordStore store) {
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }
}
