/*
 * Runs the game as a MIDlet: startApp checks a stored licence flag and either shows an agreement
 * screen or calls startAppEULA, which loads images, reads or seeds the "gamedata" record store and
 * hands the display to the menu's game thread. The two flag bytes in record 1,
 * GameScreen.pendingReset and gameTerminated, are read at start and written back by destroyApp.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;

public class Quest extends MIDlet {

    public static Display display;
    public static int width;
    public static int height;
    public static int fontHeight;
    /**
     * Set by pauseApp so the next startAppEULA only clears it instead of rebuilding the menu.
     */
    public boolean paused;
    public MainMenu menu;
    public static boolean gameTerminated = false;
    public boolean started = false;

    public void originalConstructorEULA() {
        this.paused = false;
    }

    public void startAppEULA() {
        if (this.paused) {
            this.paused = false;
        } else {
            loadImages();
            display = Display.getDisplay(this);
            // Runs before the menu is created, so the flags are already loaded from the store when
            // it starts.
            checkExpiration();
            menu = new MainMenu(this, null, (byte) 0);
            menu.startGame();
            display.setCurrent(menu.game);
            menu.game.resumeThread();
        }
    }

    public void checkExpiration() {
        ByteArrayOutputStream bytes = null;
        try {
            RecordStore recordStore = RecordStore.openRecordStore("gamedata",
                    true);
            // Record 1 holds the two flag bytes, record 2 the first-run timestamp.
            if (recordStore.getNumRecords() > 0) {
                byte[] b = recordStore.getRecord(1);
                if (b[0] == 0) {
                    GameScreen.pendingReset = false;
                } else {
                    GameScreen.pendingReset = true;
                }
                if (b[1] == 1) {
                    gameTerminated = true;
                }
                b = recordStore.getRecord(2);
                long a = 0;
                // Rebuilds the timestamp little-endian: byte i supplies bits 8*i to 8*i+7,
                // mirroring the write loop below.
                for (int i = 7; i >= 0; i--) {
                    a = a | ((b[i] & (0xffL)) << (8 * i));
                }
                // Once more than 2592000000 ms have passed since the stored first run, the game is
                // marked terminated; nothing here clears it again.
                if ((System.currentTimeMillis() - a) > 2592000000L) {
                    gameTerminated = true;
                }
            } else {
                // First run: the first two bytes of this buffer become record 1 (reset on, not
                // terminated), then the buffer is overwritten with the timestamp for record 2.
                byte[] newRecord = new byte[8];
                newRecord[0] = 1;
                newRecord[1] = 0;
                recordStore.addRecord(newRecord, 0, 2);
                long ms = System.currentTimeMillis();
                long mask = 0xff;
                for (int i = 0; i < 8; i++) {
                    // The mask selects byte i and the shift moves it low, e.g. ms 0x1234 gives
                    // byte 0 = 0x34 and byte 1 = 0x12.
                    newRecord[i] = (byte) ((ms & mask) >> (i * 8));
                    mask = mask << 8;
                }
                recordStore.addRecord(newRecord, 0, 8);
                GameScreen.pendingReset = true;
                DataOutputStream out = null;
                bytes = new ByteArrayOutputStream();
                out = new DataOutputStream(bytes);
                // Record 3 holds four big-endian ints; this class never reads it back.
                out.writeInt(1);
                out.writeInt(3);
                out.writeInt(0);
                out.writeInt(0);
                byte[] record = bytes.toByteArray();
                bytes.close();
                recordStore.addRecord(record, 0, record.length);
            }
            recordStore.closeRecordStore();
        } catch (Exception e) {
        }
        bytes = null;
        System.gc();
    }

    public void pauseApp() {
        this.paused = true;
        // Before the licence agreement is accepted there is no game to pause.
        if (menu != null) {
            menu.game.pauseThread();
            display.setCurrent(menu);
        }
    }

    public void destroyApp(boolean unconditional) {
        try {
            byte[] newRecord = new byte[2];
            // setRecord throws if record 1 does not exist, and that case is only printed.
            if (GameScreen.pendingReset) {
                newRecord[0] = 1;
            } else {
                newRecord[0] = 0;
            }
            if (gameTerminated) {
                newRecord[1] = 1;
            } else {
                newRecord[1] = 0;
            }
            RecordStore recordStore = RecordStore.openRecordStore("gamedata",
                    true);
            recordStore.setRecord(1, newRecord, 0, 2);
            recordStore.closeRecordStore();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void exit() {
        // Flags are saved first because notifyDestroyed does not call destroyApp.
        this.destroyApp(false);
        super.notifyDestroyed();
    }

    public static void loadImages() {
        try {
            Texts.heroImage = Image.createImage("/player.png");
            GameScreen.images[0] = Image.createImage("/life.png");
            GameScreen.images[1] = Image.createImage("/key.png");
            GameScreen.images[2] = Image.createImage("/viewport.png");
            GameScreen.images[3] = Image.createImage("/tira.png");
            MainMenu.splashImage = Image.createImage("/intro.png");
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    public void startApp() throws MIDletStateChangeException {
        // The first call runs the licence check; later calls, after a pause, go straight to
        // startAppEULA.
        if (!started) {
            started = true;
            SettingsStore ss = new SettingsStore("License Agreement");
            if (ss.eulaAccepted) {
                System.out.println("Eula was accepted");
                originalConstructorEULA();
                startAppEULA();
            } else {
                System.out.println("Eula not accepted yet");
                new EulaScreen(this, this, ss)
                        .showAgreement("Prior to commencing this application, please confirm that you have read, and accepted, "
                                + "the terms of the end-user license agreement located at www.gamestudio.example");
            }
        } else {
            startAppEULA();
        }
    }
}
