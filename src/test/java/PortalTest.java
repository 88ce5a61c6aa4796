/*
 * Drives the portal as the user would, through a headless emulator that Suite starts afresh before
 * each test. choose moves through the menu rows with the arrow and fire keys. loginForm fills the
 * form and presses OK, and the tests then wait for visible results: a Back command, an alert, a
 * new screen, an emulator message or the MIDlet's end. The save runs on its own thread, so no test
 * asserts on it until Back appears.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;
import org.microemu.device.impl.ButtonName;

/** The portal menus and their jobs, from the first start of WRAPPER. */
public class PortalTest {
    private WRAPPER midlet;

    @Before
    public void boot() {
        midlet = Suite.start();
    }

    /** Chooses a row of the portal menu on screen with the keys. */
    private static GameMenu choose(int row) {
        // Entry menu rows count from the top: 0 Start, 1 Login, 2 Help, 3 Community, 4 Exit.
        GameMenu menu = (GameMenu) Suite.current();
        for (int i = 0; i < 5; i++) {
            menu.keyPressed(Suite.UP);
        }
        for (int i = 0; i < row; i++) {
            menu.keyPressed(Suite.DOWN);
        }
        menu.keyPressed(Suite.FIRE);
        return menu;
    }

    /**
     * The fields are read by index because Portal appends the username first and the password
     * second; this returns right after OK without waiting for the save.
     */
    private static Portal loginForm(String username, String password) {
        choose(1);
        Suite.waitFor(() -> Suite.current() instanceof Portal);
        Portal form = (Portal) Suite.current();
        ((TextField) form.get(0)).setString(username);
        ((TextField) form.get(1)).setString(password);
        Suite.press("OK");
        return form;
    }

    @Test
    public void startOpensTheTitleMenu() {
        choose(0);
        Suite.waitFor(() -> Suite.current() instanceof MenuScreen);
    }

    @Test
    public void loginSavesTheAccountBeforeTheWayBackAndASecondLoginReplacesIt() {
        assertNull(AccountStore.getAccount());
        Portal form = loginForm("alice", "secret");
        // Back only returns after the save has ended, so its presence means the account is on
        // record.
        Suite.waitFor(() -> Suite.command(form, "Back") != null);
        assertArrayEquals(new String[] { "alice", "secret", "YOUR_APP_ID" }, AccountStore.getAccount());
        Suite.press("Back");
        Suite.waitFor(() -> Suite.current() instanceof GameMenu);

        // The Portal instance is reused: OK removed Back, so the same form has no Back until the
        // new save ends.
        loginForm("bob", "");
        Suite.waitFor(() -> Suite.command(form, "Back") != null);
        assertArrayEquals(new String[] { "bob", "", "YOUR_APP_ID" }, AccountStore.getAccount());
    }

    @Test
    public void anEmptyUsernameIsRefusedWithAnErrorAndNothingIsSaved() {
        loginForm("", "secret");
        Suite.waitFor(() -> Suite.current() instanceof Alert);
        // The message thrown for an empty username in the login task.
        assertEquals("Enter a username", ((Alert) Suite.current()).getString());
        assertNull(AccountStore.getAccount());
        // after the alert the menu has the keys again: select on Login opens the form
        Suite.press("OK");
        Suite.waitFor(() -> Suite.current() instanceof GameMenu);
        // The menu's cursor stays on the Login row, so the keypad's select opens the form again.
        Suite.key(ButtonName.SELECT);
        Suite.waitFor(() -> Suite.current() instanceof Portal);
    }

    @Test
    public void helpShowsTheTextAndBackReturnsToTheMenu() {
        GameMenu menu = choose(2);
        Suite.waitFor(() -> Suite.current() instanceof Form);
        Form help = (Form) Suite.current();
        assertEquals("Help", help.getTitle());
        assertTrue(((StringItem) help.get(0)).getText().startsWith("Start plays the game."));
        Suite.press("Back");
        // The help form's Back goes through Portal.commandAction and returns to the very same menu
        // object.
        Suite.waitFor(() -> Suite.current() == menu);
    }

    @Test
    public void communityAsksThePhoneToOpenTheCommunityUrlWithTheAppId() {
        List<String> messages = new Vector<>();
        // MicroEmulator reports a platformRequest as a message, which this listener captures.
        Message.addListener((level, title, text, throwable) -> messages.add(text));
        choose(3);
        Suite.waitFor(() -> messages.contains(
                "MIDlet requests that the device handle the following URL: http://localhost:8080/community?app=YOUR_APP_ID"));
    }

    @Test
    public void exitDestroysTheMidlet() {
        choose(4);
        // Exit calls the wrapper's quit, so the emulator drops this MIDlet.
        Suite.waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet);
    }

    @Test
    public void titleMenuExitOpensTheExitMenuWhoseStartAndExitWork() {
        choose(0);
        Suite.waitFor(() -> Suite.current() instanceof MenuScreen);
        // up from New game wraps round to Exit
        ((MenuScreen) Suite.current()).keyPressed(Suite.UP);
        ((MenuScreen) Suite.current()).keyPressed(Suite.FIRE);
        Suite.waitFor(() -> Suite.current() instanceof GameMenu);
        // The exit menu is showing and the MIDlet is still the one that was started.
        assertSame(midlet, MIDletBridge.getCurrentMIDlet());

        choose(0);
        Suite.waitFor(() -> Suite.current() instanceof MenuScreen);
        ((MenuScreen) Suite.current()).keyPressed(Suite.UP);
        ((MenuScreen) Suite.current()).keyPressed(Suite.FIRE);
        Suite.waitFor(() -> Suite.current() instanceof GameMenu);
        // Row 2 of the exit menu is Exit.
        choose(2);
        Suite.waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet);
    }
}
