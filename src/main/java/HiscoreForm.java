/*
 * Keeps a high-score table as "name=score" strings in a static Vector that mirrors a record store.
 * open sets the store name, capacity and sort order, then loads the records in ranking order.
 * Until open has run, entries is null, so qualifies, addEntry and buildText need it first. The
 * form works in three modes: mode 0 asks for a name and saves the score, mode 1 shows the player's
 * score with the table, and mode 2 shows the table with a reset. Cancel and reset go through a
 * yes/no MessageForm whose commands come back to this same listener.
 */
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class HiscoreForm extends Form implements CommandListener {

    public MainMenu parentScreen;
    public Command saveCommand = new Command(Texts.getText(Texts.saveLabel), Command.SCREEN, 1);
    public Command cancelCommand = new Command(Texts.getText(Texts.cancelLabel), Command.BACK, 1);
    public Command yesCommand = new Command(Texts.getText(Texts.yesLabel), Command.SCREEN, 2);
    public Command noCommand = new Command(Texts.getText(Texts.noLabel), Command.SCREEN, 1);
    public Command okCommand = new Command(Texts.getText(Texts.okLabel), Command.BACK, 1);
    public Command resetCommand = new Command(Texts.getText(Texts.resetLabel), Command.SCREEN, 1);
    public Command backCommand = new Command(Texts.getText(Texts.backLabel), Command.BACK, 1);
    public TextField nameField;
    public int score = 0;
    /**
     * Each static method opens and closes this itself, so it is not held open between calls.
     */
    public static RecordStore store;
    public static int maxEntries;
    public static String storeName;
    /**
     * A value of 1 ranks lower scores first, and any other value ranks higher scores first.
     * ScoreComparator reads this field as well.
     */
    public static byte sortOrder;
    /**
     * Kept in ranking order, with at most maxEntries strings after each addEntry.
     */
    public static Vector entries;

    public int mode;// 0-new, 1-show, 2-show with reset

    /**
     * Shared by all loads and deletes. It reads sortOrder each time it compares.
     */
    public static RecordComparator comparator = new ScoreComparator();

    public HiscoreForm(Quest myMIDlet, MainMenu menuScreen, String title, int mode, int score) {
        super(title);
        parentScreen = menuScreen;
        String nameString = "";
        this.score = score;
        this.mode = mode;

        if (this.mode == 0) {
            nameString = Texts.getText(Texts.nameLabel);
            append(Texts.getText(Texts.scoreLabel) + this.score);
            nameField = new TextField(nameString, " ", 5, TextField.ANY);


            // Item 0 is the score text and item 1 is the name field. The save path deletes both by
            // these indices.
            append(nameField);

            addCommand(saveCommand);
            addCommand(cancelCommand);

        }
        if (this.mode == 1) {
            append(Texts.getText(Texts.yourScoreText) + this.score);
            // In mode 1 the table text is item 1, after the score line.
            append(buildText());
            addCommand(okCommand);
        }
        if (this.mode == 2) {
            // In mode 2 the table is item 0, which the reset path deletes and rebuilds.
            append(buildText());
            addCommand(resetCommand);
            addCommand(backCommand);
        }

        this.setCommandListener(this);
    }

    public final void commandAction(Command c, Displayable s) {
        if (c == saveCommand) {
            String name = nameField.getString();

            // Names of six characters or more are cut to their first six.
            if (name.length() >= 6) {
                name = name.substring(0, 6);
            }

            // Inserts the score into the table and writes it to the store in one call.
            addEntry(name, score);

            removeCommand(saveCommand);
            removeCommand(cancelCommand);
            addCommand(okCommand);

            // Item 1 goes first, because deleting item 0 first would shift the name field down to
            // index 0.
            delete(1);
            delete(0);
            setTitle(Texts.getText(Texts.hiscoresLabel));
            append(buildText());
        }
        if (c == cancelCommand) {


            // Asks before leaving without saving. The dialog's yes and no commands are handled by
            // this same method.
            Displayable alert = new MessageForm(Texts.getText(Texts.warningTitle), Texts.getText(Texts.continueQuestion), yesCommand, noCommand);
            alert.setCommandListener(this);
            Quest.display.setCurrent(alert);
        }

        if (c == noCommand) {
            Quest.display.setCurrent(this);
        }

        // Both dialogs share yesCommand, so mode tells them apart: in mode 2 it confirms a reset,
        // otherwise it confirms leaving without saving.
        if (c == yesCommand) {

            if (mode == 2) {
                resetEntries();
                // The old table text is item 0 in mode 2, and it is replaced by the text of the
                // now empty table.
                delete(0);
                append(buildText());
                Quest.display.setCurrent(this);
            } else {
                Quest.display.setCurrent(parentScreen);
            }
        }

        if (c == backCommand) {
            Quest.display.setCurrent(parentScreen);
        }

        if (c == resetCommand) {


            Displayable alert = new MessageForm(Texts.getText(Texts.warningTitle), Texts.getText(Texts.deleteQuestion), yesCommand, noCommand);
            alert.setCommandListener(this);
            Quest.display.setCurrent(alert);
        }

        if (c == okCommand) {
            Quest.display.setCurrent(parentScreen);
        }
    }

    /**
     * Starts from a new empty Vector, so calling open again reloads the table rather than adding
     * duplicate rows.
     */
    public static void open(String recordName, int maxEntries, byte sortOrder) {
        HiscoreForm.storeName = recordName;
        HiscoreForm.maxEntries = maxEntries;
        HiscoreForm.sortOrder = sortOrder;
        HiscoreForm.entries = new Vector(maxEntries);

        loadEntries();
    }

    /**
     * Returns true while there is a free slot. When the table is full, it returns true only if t
     * ties or beats some entry. Example: sortOrder 2, maxEntries 5, scores 90, 80, 70, 60, 50:
     * t=50 qualifies because 50 >= 50, but t=40 does not.
     */
    public static boolean qualifies(int t) {
        int i = 0;
        if (entries.size() >= maxEntries) {
            // Check if the score beats an existing entry
            for (i = 0; i < entries.size(); i++) {
                String info = (String) entries.elementAt(i);
                // The score is read after the last '=', so a name containing '=' still parses.
                // Text that does not parse counts as 0.
                String scoreText = info.substring(info.lastIndexOf('=') + 1, info.length());
                int score = 0;

                try {
                    score = Integer.parseInt(scoreText);
                } catch (NumberFormatException n) {
                }
                if ((sortOrder == 1) ? (t <= score) : (t >= score)) {
                    break;
                }

            }

            if (i < entries.size()) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    public static void addEntry(String name, int t) {
        try {
            int i = 0;

            if (name == null) {
                name = "player";
            }

            // The stored form is the name, '=', then the decimal score, e.g. "bob=120".
            String info = name + "=" + t;

            // The new entry goes before the first entry it ties or beats, so it ranks ahead of
            // older equal scores. Example: sortOrder 2 with 80 and 60 stored; t=60 is inserted at
            // index 1, above the old 60.
            if (entries.size() != 0) {
                for (i = 0; i < entries.size(); i++) {
                    String entry = (String) entries.elementAt(i);
                    String scoreText = entry.substring(entry.lastIndexOf('=') + 1, entry.length());
                    int score = 0;

                    try {
                        score = Integer.parseInt(scoreText);
                    } catch (NumberFormatException n) {
                    }
                    if (sortOrder == 1) {
                        if (t <= score) {
                            entries.insertElementAt(info, i);
                            break;
                        }
                    } else {
                        if (t >= score) {
                            entries.insertElementAt(info, i);
                            break;
                        }
                    }
                }
                // Reached only when the loop ended without inserting, so the entry ranks last and
                // is appended.
                if (i == entries.size()) {
                    entries.addElement(info);
                }
            } else {
                entries.addElement(info);
            }
            HiscoreForm.store = RecordStore.openRecordStore(HiscoreForm.storeName, true);
            // drop the lowest entry once the table overflows
            if (entries.size() > maxEntries) {
                String s = (String) entries.elementAt(entries.size() - 1);
                entries.removeElementAt(entries.size() - 1);

                RecordEnumeration re = HiscoreForm.store.enumerateRecords(null, comparator, false);
                while (re.hasNextElement()) {
                    int id = re.nextRecordId();
                    byte[] bytes = HiscoreForm.store.getRecord(id);
                    String storedName = new String(bytes);

                    if (storedName.equals(s)) {
                        HiscoreForm.store.deleteRecord(id);
                        break;
                    }
                }
            }
            // getBytes here and new String in the loaders both use the platform default encoding.
            byte[] record = info.getBytes();
            HiscoreForm.store.addRecord(record, 0, record.length);
            HiscoreForm.store.closeRecordStore();
        } catch (Exception e) {
            try {
                HiscoreForm.store.closeRecordStore();
            } catch (Exception closed) {
            }
        }
    }

    private static void loadEntries() {
        try {
            HiscoreForm.store = RecordStore.openRecordStore(HiscoreForm.storeName, true);

            // Passing the comparator makes the enumeration return records in ranking order, so
            // entries loads already sorted.
            RecordEnumeration re = HiscoreForm.store.enumerateRecords(null, comparator, false);

            while (re.hasNextElement()) {
                byte[] bytes = re.nextRecord();
                String info = new String(bytes);
                entries.addElement(info);
            }
            HiscoreForm.store.closeRecordStore();
        } catch (Exception e) {
            try {
                HiscoreForm.store.closeRecordStore();
            } catch (Exception closed) {
            }
        }
    }

    /**
     * Deletes the whole store, then reopens with the fixed name "tsbase", capacity 5 and sort
     * order 2, not with the values given to the last open. Errors are ignored.
     */
    private static void resetEntries() {
        try {
            RecordStore.deleteRecordStore(HiscoreForm.storeName);
            open("tsbase", 5, (byte) 2);
        } catch (Exception e) {
        }
    }

    /**
     * Produces one line per entry, "1. name ... score", splitting at the last '='.
     */
    public static String buildText() {
        String info;
        StringBuffer showInfo = new StringBuffer();

        for (int i = 0; i < entries.size(); i++) {
            info = (String) entries.elementAt(i);
            showInfo.append((i + 1) + ". ");
            // Example: "bob=120" at index 0 becomes "1. bob ... 120".
            showInfo.append(info.substring(0, info.lastIndexOf('=')));
            showInfo.append(" ... ");
            showInfo.append(info.substring(info.lastIndexOf('=') + 1, info.length()));
            showInfo.append("\n");
        }
        System.gc();
        return showInfo.toString();
    }
}
