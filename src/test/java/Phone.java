/*
 * Runs the game once, headless in MicroEmulator, and works it for the tests. It chooses commands
 * on the current screen, presses keys and soft buttons and reads the display's pixels. By
 * reflection it reads and sets game fields and calls game methods. Class names are resolved
 * through type, in the MIDlet's class loader, and find and invoke walk superclasses and open
 * private members. Record-store helpers open existing stores only; these and the reflection
 * helpers report failure as an AssertionError, and waits poll every 20 ms for at most 30 seconds.
 */
import java.awt.image.BufferedImage;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * The phone of the tests: starts Quest headless in MicroEmulator as the README does, and works it
 * as a user does, with the commands of the current screen and the keys of the game canvas. The
 * game's classes are reached through the class loader that the emulator loaded the MIDlet with.
 */
public class Phone {
    /**
     * The emulator core held by a Headless instance; restart calls initMIDlet on it again.
     */
    public final Common emulator;

    /** On the device stand-in, with the phone's screen and its soft keys' codes, -21 and -20. */
    public Phone() {
        // Headless keeps the emulator in a private field, read through reflection.
        emulator = (Common) get(new Headless(), "emulator");
        // Device file, in-memory record stores, the compiled game classes and the MIDlet class to
        // run.
        ArrayList<String> args = new ArrayList<>(Arrays.asList("--device", "org/microemu/device/default/quest.xml", "--rms", "memory", "--appclasspath", "target/classes", "Quest"));
        emulator.initParams(args, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        // Returns without waiting for a screen, so callers wait for a title or the menu.
        emulator.initMIDlet(true);
    }

    /** Starts Quest and answers YES to the licence agreement; returns when the menu shows. */
    public static Phone started() {
        Phone phone = new Phone();
        phone.waitForTitle("User Agreement");
        phone.command("YES");
        phone.waitForMenu();
        return phone;
    }

    /** Starts the MIDlet again on the same phone, with the record stores it left. */
    public void restart() {
        emulator.initMIDlet(true);
    }

    public MIDlet midlet() {
        return MIDletBridge.getCurrentMIDlet();
    }

    public DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    public Displayable screen() {
        return display().getCurrent();
    }

    public void waitForTitle(String title) {
        // Titles are trimmed before comparing; a screen or title still null just keeps the wait
        // going.
        waitUntil(() -> screen() != null && screen().getTitle() != null && title.equals(screen().getTitle().trim()), "the screen " + title);
    }

    public void waitForMenu() {
        // An identity check against the menu object the MIDlet holds.
        waitUntil(() -> screen() != null && screen() == menu(), "the menu");
    }

    /** The text a user reads on the current form or alert. */
    public String text() {
        Displayable d = screen();
        // Alerts give their string directly; any other screen is cast to Form, and its string
        // items are joined with no separator, other items skipped.
        if (d instanceof Alert) {
            return ((Alert) d).getString();
        }
        StringBuilder sb = new StringBuilder();
        Form f = (Form) d;
        for (int i = 0; i < f.size(); i++) {
            if (f.get(i) instanceof StringItem) {
                sb.append(((StringItem) f.get(i)).getText());
            }
        }
        return sb.toString();
    }

    /** Dismisses the alert on the screen. */
    public void dismiss() {
        display().commandAction(Alert.DISMISS_COMMAND, screen());
    }

    private BufferedImage displayImage() {
        // The device display's off-screen image, which the emulator paints the phone's screen
        // into.
        J2SEMutableImage image = (J2SEMutableImage) ((J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay()).getDisplayImage();
        return (BufferedImage) image.getImage();
    }

    /** The colour of a pixel on the phone's display. */
    public int pixel(int x, int y) {
        // Drops the alpha byte so colours compare as 24-bit RGB.
        return displayImage().getRGB(x, y) & 0xffffff;
    }

    /** Whether any pixel of the phone's display has this colour. */
    public boolean shows(int colour) {
        BufferedImage image = displayImage();
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                if ((image.getRGB(x, y) & 0xffffff) == colour) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Chooses the command with this label on the current screen. */
    public void command(String label) {
        Displayable d = screen();
        // A missing label fails naming the screen, instead of silently doing nothing.
        Command c = find(d, label);
        if (c == null) {
            throw new AssertionError("no command " + label + " on " + d.getTitle());
        }
        // Sent through the display, so the screen's own listener handles it as a user's choice.
        display().commandAction(c, d);
    }

    public boolean hasCommand(String label) {
        return find(screen(), label) != null;
    }

    private Command find(Displayable d, String label) {
        // getCommands is reached by reflection; labels are trimmed, and the first match wins.
        for (Object c : (Vector<?>) call(d, "getCommands")) {
            if (((Command) c).getLabel().trim().equals(label)) {
                return (Command) c;
            }
        }
        return null;
    }

    /** Holds a key on the game canvas for ms milliseconds. */
    public void key(int code, int ms) {
        display().keyPressed(code);
        sleep(ms);
        display().keyReleased(code);
        // The pause after release lets the game see it before the next key.
        sleep(60);
    }

    /** Holds a key on the game canvas until the condition holds. */
    public void holdUntil(int code, BooleanSupplier condition, String what) {
        display().keyPressed(code);
        try {
            waitUntil(condition, what);
        } finally {
            display().keyReleased(code);
            sleep(60);
        }
    }

    public Object menu() {
        return get(midlet(), "menu");
    }

    public Object game() {
        return get(menu(), "game");
    }

    public int integer(String className, String field) {
        return ((Number) get(className, field)).intValue();
    }

    public int hero(String field) {
        // A field of the hero object held in GameScreen's static player.
        return ((Number) get(get("GameScreen", "player"), field)).intValue();
    }

    public boolean gem() {
        return (Boolean) get(get("GameScreen", "player"), "hasGem");
    }

    public void waitForGame() {
        waitUntil(() -> screen() == game(), "the game");
    }

    public static byte[] record(String store, int id) {
        try {
            // Opened without creating it, so a missing store, or a missing record id, fails as an
            // AssertionError.
            RecordStore rs = RecordStore.openRecordStore(store, false);
            byte[] data = rs.getRecord(id);
            rs.closeRecordStore();
            return data;
        } catch (RecordStoreException e) {
            throw new AssertionError(e);
        }
    }

    public static int records(String store) {
        try {
            RecordStore rs = RecordStore.openRecordStore(store, false);
            int records = rs.getNumRecords();
            rs.closeRecordStore();
            return records;
        } catch (RecordStoreException e) {
            throw new AssertionError(e);
        }
    }

    public static void setRecord(String store, int id, byte[] data) {
        try {
            RecordStore rs = RecordStore.openRecordStore(store, false);
            // Replaces a record whose id must already exist.
            rs.setRecord(id, data, 0, data.length);
            rs.closeRecordStore();
        } catch (RecordStoreException e) {
            throw new AssertionError(e);
        }
    }

    /** Presses the device's soft button SOFT1 (left) or SOFT2 (right). */
    public void softKey(String name) {
        // Finds the soft button by its name in the device definition and holds its key code for 60
        // ms.
        for (Object b : DeviceFactory.getDevice().getSoftButtons()) {
            if (((J2SEButton) b).getName().equals(name)) {
                key(((J2SEButton) b).getKeyCode(), 60);
                return;
            }
        }
        throw new AssertionError("no soft button " + name);
    }

    public Class<?> type(String name) {
        try {
            // The class is initialised on loading, so its static fields are ready to read.
            return Class.forName(name, true, midlet().getClass().getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** A static field of a game class. */
    public Object get(String className, String field) {
        return read(type(className), null, field);
    }

    public void set(String className, String field, Object value) {
        try {
            // Only public fields are found here, unlike the instance set below, which also opens
            // private ones.
            type(className).getField(field).set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A new object of a game class, by the constructor that takes as many arguments. */
    public Object make(String className, Object... args) {
        // The first public constructor with the right parameter count is used, so overloads of one
        // length are told apart only by order; arguments must box to the parameter types, hence
        // the byte casts in RulesTest.
        for (Constructor<?> c : type(className).getConstructors()) {
            if (c.getParameterCount() == args.length) {
                try {
                    return c.newInstance(args);
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            }
        }
        throw new AssertionError("no constructor of " + className);
    }

    /** A static method of a game class. */
    public Object callStatic(String className, String method, Object... args) {
        return invoke(type(className), null, method, args);
    }

    public static Object get(Object target, String field) {
        return read(target.getClass(), target, field);
    }

    public static void set(Object target, String field, Object value) {
        try {
            find(target.getClass(), field).set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static Object call(Object target, String method, Object... args) {
        return invoke(target.getClass(), target, method, args);
    }

    private static Object read(Class<?> c, Object target, String field) {
        try {
            return find(c, field).get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Field find(Class<?> c, String field) throws NoSuchFieldException {
        // From the class up through its superclasses, the first field of the name is taken and
        // opened even if private.
        for (Class<?> k = c; k != null; k = k.getSuperclass()) {
            try {
                Field f = k.getDeclaredField(field);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
            }
        }
        throw new NoSuchFieldException(field);
    }

    private static Object invoke(Class<?> c, Object target, String method, Object[] args) {
        for (Class<?> k = c; k != null; k = k.getSuperclass()) {
            for (Method m : k.getDeclaredMethods()) {
                // Matches on name and parameter count only; an exception thrown inside the method
                // arrives wrapped and fails the test.
                if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                    try {
                        m.setAccessible(true);
                        return m.invoke(target, args);
                    } catch (ReflectiveOperationException e) {
                        throw new AssertionError(e);
                    }
                }
            }
        }
        throw new AssertionError("no method " + method);
    }

    public static void waitUntil(BooleanSupplier condition, String what) {
        // A condition already true returns at once; otherwise it is polled every 20 ms until 30
        // seconds have passed.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            sleep(20);
        }
    }

    public static void sleep(int ms) {
        try {
            // An interrupt cuts the sleep short and is ignored.
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }
}
