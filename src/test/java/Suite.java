import java.lang.reflect.Method;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.ButtonName;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Starts the suite in MicroEmulator without a window, the way the phone starts it (its manifest
 * read), and reaches its screens as the user does.
 */
final class Suite {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, RIGHT_SOFT = -7;

    /** Starts a new WRAPPER in a new emulator, with empty record stores. */
    static WRAPPER start() {
        return (WRAPPER) start("WRAPPER", GameMenu.class);
    }

    /** Starts a new MIDlet of this class in a new emulator and waits for its first screen. */
    static MIDlet start(String midlet, Class<?> firstScreen) {
        final MIDlet before = MIDletBridge.getCurrentMIDlet();
        Thread boot = new Thread(() -> Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system",
                "--resizableDevice", "240", "320", "--propertiesjad", "target/classes/META-INF/MANIFEST.MF", midlet }));
        boot.setDaemon(true);
        boot.start();
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != before && firstScreen.isInstance(current()));
        return MIDletBridge.getCurrentMIDlet();
    }

    /** The screen on show; unlike Display.getDisplay, it never makes the MIDlet's Display itself. */
    static Displayable current() {
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        MIDletAccess access = midlet == null ? null : MIDletBridge.getMIDletAccess(midlet);
        DisplayAccess display = access == null ? null : access.getDisplayAccess();
        return display == null ? null : display.getCurrent();
    }

    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting; current screen: " + current());
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The command with this label on the screen, or null. */
    static Command command(Displayable screen, String label) {
        try {
            Method commands = Displayable.class.getDeclaredMethod("getCommands");
            commands.setAccessible(true);
            for (Object c : (Vector<?>) commands.invoke(screen)) {
                if (((Command) c).getLabel().equals(label)) {
                    return (Command) c;
                }
            }
            return null;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Presses the soft key of the current screen's command with this label. */
    static void press(String label) {
        Displayable screen = current();
        Command c = command(screen, label);
        if (c == null) {
            throw new AssertionError("no " + label + " on " + screen);
        }
        MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(c, screen);
    }

    /** Presses and releases a key of the phone's keypad, the way the emulator's keyboard does. */
    static void key(ButtonName name) {
        J2SEInputMethod keypad = (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
        for (Object button : DeviceFactory.getDevice().getButtons()) {
            if (((J2SEButton) button).getFunctionalName() == name) {
                keypad.buttonPressed((J2SEButton) button, '\0');
                keypad.buttonReleased((J2SEButton) button, '\0');
                return;
            }
        }
        throw new AssertionError("no key " + name);
    }

    /** A private field of the game, read as the screen would show it. */
    static Object field(Object owner, String name) {
        try {
            java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
