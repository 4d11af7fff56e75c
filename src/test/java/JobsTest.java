/*
 * Drives the whole game through the emulator as a player would. Each test starts a fresh Phone,
 * chooses menu commands and holds keys on the game canvas until a condition on the game's static
 * state holds. It then checks that state, the record stores or pixels of the display. The helpers
 * above the tests bundle moves several tests repeat: reaching the game, finishing a level,
 * climbing to the walker's floor. Every wait uses Phone's thirty-second limit, so a move that
 * never reaches its goal fails naming that goal instead of hanging.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/** One test a job of ../shared/jobs.md, each driving Quest in the emulator as a user does. */
public class JobsTest {
    /**
     * The codes of the number keys 2, 4, 5, 6 and 8, equal to Canvas.KEY_NUM2 to KEY_NUM8; the
     * game takes them as up, left, fire, right and down.
     */
    static final int UP = 50, LEFT = 52, FIRE = 53, RIGHT = 54, DOWN = 56;
    /**
     * Colours as 24-bit RGB, the form Phone.pixel returns; the first two are looked for at the
     * point (88, 100), HUD marks the status row and LIFE the life icons in it.
     */
    static final int LEVEL_DONE = 15715977, GAME_OVER = 15714953, HUD = 0xE6E6C8, LIFE = 0xC82828;

    /**
     * Returns only once the game canvas is the current screen, so key presses made next reach the
     * game.
     */
    static Phone playing() {
        Phone phone = Phone.started();
        phone.command("Play");
        phone.waitForGame();
        return phone;
    }

    static int level(Phone phone) {
        return phone.integer("GameScreen", "level");
    }

    /** Walks to the gem and then to the key: on level 1 the key lies behind the gem. */
    static void completeLevel(Phone phone) {
        // The starting level is captured once, so the lambda below compares the live level with
        // it; after level 1, the key is reached by holding right.
        int level = level(phone);
        if (level == 1) {
            phone.holdUntil(RIGHT, phone::gem, "the gem");
        }
        phone.holdUntil(level == 1 ? LEFT : RIGHT, () -> level(phone) != level, "the key of level " + level);
        // Without this wait, the next call could press keys or read the level while the next map
        // is still loading.
        Phone.waitUntil(() -> !(Boolean) phone.get("GameScreen", "transitioning"), "the next level to load");
    }

    /** Climbs the ladder beside the start of level 1 to the walker's floor. */
    static void climb(Phone phone) {
        // Tile indexes are row × 50 + column, so tile / 50 is the row: the start tile 1802 is on
        // row 36, and UP is held until row 26.
        phone.holdUntil(UP, () -> phone.hero("tileIndex") / 50 == 26, "the upper floor");
    }

    static void waitForColour(Phone phone, int colour, String what) {
        Phone.waitUntil(() -> phone.pixel(88, 100) == colour, what);
    }

    /**
     * Each value becomes a 4-byte big-endian int, the layout of the progress record: ints(2, 3,
     * 19, 1) is 16 bytes holding level, lives, score and bombs in that order.
     */
    static byte[] ints(int... values) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (int v : values) {
            out.writeInt(v);
        }
        return bytes.toByteArray();
    }

    /** The game is on screen at this level, with these lives, score and bombs, the hero on this tile. */
    static void assertPlaying(Phone phone, int level, int lives, int score, int bombs, int tile) {
        phone.waitForGame();
        assertEquals(level, level(phone));
        assertEquals(lives, phone.integer("Player", "lives"));
        assertEquals(score, phone.integer("Player", "score"));
        assertEquals(bombs, phone.integer("Player", "bombs"));
        assertEquals(tile, phone.hero("tileIndex"));
    }

    static boolean menuHas(Phone phone, String command) {
        // The menu's command fields, such as playCommand, are looked up by name and checked
        // against the commands the menu carries now, which tells Play from Resume.
        return ((Vector<?>) Phone.call(phone.menu(), "getCommands")).contains(Phone.get(phone.menu(), command));
    }

    /** The life icons in the HUD row, counted on the phone's display. */
    static int lifeIcons(Phone phone) {
        // Finds the first row from the top, giving up at 200, where column 100 has the HUD colour.
        int y = 0;
        while (y < 200 && phone.pixel(100, y) != HUD) {
            y++;
        }
        int icons = 0;
        for (int x = 1; x < 45; x++) {
            // Counts rising edges along the row five pixels below it: each icon adds one where a
            // LIFE pixel follows a non-LIFE one, so three separate icons read as 3 whatever their
            // width.
            if (phone.pixel(x, y + 5) == LIFE && phone.pixel(x - 1, y + 5) != LIFE) {
                icons++;
            }
        }
        return icons;
    }

    @Test
    public void licenceYesIsStoredAndALaterStartSkipsItWhileNoEndsTheMidlet() {
        Phone phone = new Phone();
        phone.waitForTitle("User Agreement");
        phone.command("YES");
        phone.waitForMenu();
        // Choosing YES writes the agreement record as these five bytes, and the restarted MIDlet
        // must then skip the agreement.
        assertArrayEquals(new byte[] {0, 0, 0, 100, 1}, Phone.record("License Agreement", 1));
        phone.restart();
        Phone.sleep(500);
        assertNotEquals("User Agreement", phone.screen().getTitle());
        phone.waitForMenu();

        // A second Phone starts a new emulator that shows the agreement again; NO ends the MIDlet,
        // seen as the current MIDlet no longer being the same object.
        Phone other = new Phone();
        other.waitForTitle("User Agreement");
        Object quest = other.midlet();
        other.command("NO");
        Phone.waitUntil(() -> other.midlet() != quest, "the MIDlet to end");
    }

    @Test
    public void firstLaunchWritesItsRecordsAndThirtyDaysLaterTheGameIsTerminated() throws IOException {
        Phone phone = Phone.started();
        // On first launch record 3 holds the starting progress: level 1, 3 lives, score 0 and no
        // bombs.
        assertArrayEquals(new byte[] {1, 0}, Phone.record("gamedata", 1));
        assertArrayEquals(ints(1, 3, 0, 0), Phone.record("gamedata", 3));
        byte[] time = Phone.record("gamedata", 2);
        // Record 2 holds the first-launch time as eight bytes, least significant first: the loop
        // starts at byte 7 and shifts each earlier byte in below it.
        long first = 0;
        for (int i = 7; i >= 0; i--) {
            first = first << 8 | (time[i] & 0xff);
        }
        assertTrue(Math.abs(System.currentTimeMillis() - first) < 60000);
        assertEquals(false, phone.get("Quest", "gameTerminated"));

        // The L keeps the product long, since 31 × 86400000 = 2678400000 is beyond the int range;
        // the bytes go back least significant first, as read.
        first -= 31L * 86400000;
        for (int i = 0; i < 8; i++) {
            time[i] = (byte) (first >> 8 * i);
        }
        Phone.setRecord("gamedata", 2, time);
        phone.restart();
        phone.waitForMenu();
        // A start more than thirty days after the first launch sets gameTerminated, and the next
        // start finds record 1's second byte set to 1.
        assertEquals(true, phone.get("Quest", "gameTerminated"));
        phone.restart();
        assertArrayEquals(new byte[] {1, 1}, Phone.record("gamedata", 1));
    }

    @Test
    public void theSplashShowsForThreeSecondsThenTheMenu() {
        Phone phone = new Phone();
        phone.waitForTitle("User Agreement");
        phone.command("YES");
        // Timed from YES: the splash shows on the game canvas with loadState 0, and the menu may
        // appear no sooner than 2.9 s later, leaving slack for polling.
        long start = System.currentTimeMillis();
        phone.waitForGame();
        assertEquals(0, ((Number) Phone.get(phone.game(), "loadState")).intValue());
        phone.waitForMenu();
        assertTrue(System.currentTimeMillis() - start >= 2900);
        for (String label : new String[] {"Play", "Support", "About", "The story", "Options", "Load game", "Save", "Help"}) {
            assertTrue(label, phone.hasCommand(label));
        }
    }

    @Test
    public void playStartsTheGameAndIsSwappedForResumeAndRestart() {
        Phone phone = playing();
        Object thread = Phone.get(phone.game(), "gameThread");
        assertEquals(false, Phone.get(thread, "paused"));
        // From the start tile 1802, passing 1803 means the hero moved at least two tiles right
        // before the menu opens.
        phone.holdUntil(RIGHT, () -> phone.hero("tileIndex") > 1803, "a step");
        phone.softKey("SOFT1");
        phone.waitForMenu();
        assertFalse(phone.hasCommand("Play"));
        assertTrue(phone.hasCommand("Restart"));
        // The tile at pause time must survive the menu, and a further step after Resume shows the
        // keys reach the game again.
        int tile = phone.hero("tileIndex");
        phone.command("Resume");
        phone.waitForGame();
        assertEquals(false, Phone.get(thread, "paused"));
        assertEquals(tile, phone.hero("tileIndex"));
        phone.holdUntil(RIGHT, () -> phone.hero("tileIndex") > tile, "a step after Resume");
    }

    @Test
    public void restartGoesBackToLevelOneWithThreeLivesNoScoreAndNoBombs() {
        Phone phone = playing();
        completeLevel(phone);
        phone.softKey("SOFT2");
        phone.waitForMenu();
        phone.command("Restart");
        // Even after level 1 was completed, Restart gives level 1, 3 lives, score 0, no bombs and
        // the start tile 1802.
        assertPlaying(phone, 1, 3, 0, 0, 1802);
    }

    @Test
    public void keysMoveTheHeroByTheMapAndTheViewScrolls() {
        Phone phone = playing();
        // Left and down from the start do not move the hero off 1802.
        phone.key(LEFT, 200);
        phone.key(DOWN, 200);
        assertEquals(1802, phone.hero("tileIndex"));
        climb(phone);
        assertEquals(92, phone.hero("posY"));
        phone.holdUntil(DOWN, () -> phone.hero("tileIndex") / 50 == 36, "the bottom floor");
        assertEquals(52, phone.integer("GameScreen", "platformY"));
        // The canvas's own code for the RIGHT game action, so the arrow keys are tested besides
        // the number keys.
        int arrow = ((Canvas) phone.game()).getKeyCode(Canvas.RIGHT);
        phone.holdUntil(arrow, () -> phone.hero("posX") == 184, "the end of the floor");
        // Holding on at the floor's end leaves the hero on tile 1846 (row 36, column 46) at x 184,
        // with the view stopped at 90.
        phone.key(arrow, 300);
        assertEquals(1846, phone.hero("tileIndex"));
        assertEquals(184, phone.hero("posX"));
        assertEquals(90, phone.integer("GameScreen", "platformX"));
        phone.holdUntil(LEFT, () -> phone.hero("posX") < 184, "a step back");
    }

    @Test
    public void pickupsScoreAndTheKeyOpensOnlyAfterTheGem() {
        Phone phone = playing();
        phone.holdUntil(RIGHT, phone::gem, "the gem");
        assertEquals(1, level(phone));
        // The pickups before the gem give 1 + 2 + 3 + 5 + 3 = 14 and one bomb; the key adds 5,
        // making 19.
        assertEquals(1 + 2 + 3 + 5 + 3, phone.integer("Player", "score"));
        assertEquals(1, phone.integer("Player", "bombs"));
        phone.holdUntil(LEFT, () -> level(phone) == 2, "the key");
        assertEquals(14 + 5, phone.integer("Player", "score"));
    }

    @Test
    public void bombsAreCappedAtThreeAndADroppedOneBlastsTheSpikeAndTheHeroInIt() {
        Phone phone = playing();
        // With three bombs already held, passing the bomb at x 68 must not raise the count, and
        // one entry of kind 5 stays in the bullets list.
        phone.set("Player", "bombs", 3);
        phone.holdUntil(RIGHT, () -> phone.hero("posX") >= 68, "past the bomb");
        assertEquals(3, phone.integer("Player", "bombs"));
        long idle = ((Vector<?>) phone.get("GameScreen", "bullets")).stream().filter(b -> ((Number) Phone.get(b, "kind")).intValue() == 5).count();
        assertEquals(1, idle);
        phone.holdUntil(LEFT, () -> phone.hero("tileIndex") == 1802, "the start");
        // The live enemies vector is kept, so waiting on its size sees the blast take the spike
        // out of the two.
        Vector<?> enemies = (Vector<?>) phone.get("GameScreen", "enemies");
        assertEquals(2, enemies.size());
        // A 60 ms press of fire drops a bomb at the start; the hero standing in its blast loses a
        // life.
        phone.key(FIRE, 60);
        assertEquals(2, phone.integer("Player", "bombs"));
        Phone.waitUntil(() -> enemies.size() == 1, "the blast to remove the spike");
        Phone.waitUntil(() -> phone.integer("Player", "lives") == 2, "the blast to cost a life");
    }

    @Test
    public void anEnemyCostsALifeThenGraceAndTheHudShowsIt() {
        Phone phone = playing();
        Phone.waitUntil(() -> lifeIcons(phone) == 3, "three life icons");
        climb(phone);
        Phone.waitUntil(() -> phone.integer("Player", "lives") == 2, "the walker");
        // Right after the hit the grace counter is above 10, and 150 ms later the walker has taken
        // no second life.
        assertTrue(phone.hero("graceFrames") > 10);
        Phone.sleep(150);
        assertEquals(2, phone.integer("Player", "lives"));
        Phone.waitUntil(() -> lifeIcons(phone) == 2, "two life icons");
    }

    @Test
    public void aCompletedLevelShowsTheLoadingScreenAndLoadsTheNextOne() {
        Phone phone = playing();
        phone.holdUntil(RIGHT, phone::gem, "the gem");
        // Pressed by hand rather than with holdUntil, so the loop below can sample the display
        // without sleeping and catch a brief overlay.
        phone.display().keyPressed(LEFT);
        boolean overlay = false;
        long end = System.currentTimeMillis() + 30000;
        // Spins until the saved level changes or 30 seconds pass, noting whether the level-done
        // colour ever showed at (88, 100).
        while (phone.integer("GameScreen", "savedLevel") == 1 && System.currentTimeMillis() < end) {
            overlay |= phone.pixel(88, 100) == LEVEL_DONE;
        }
        phone.display().keyReleased(LEFT);
        assertTrue(overlay);
        assertEquals(2, level(phone));
        // Level 2 starts on tile 1553, and the saved values hold level 2, score 19, 3 lives and 1
        // bomb.
        assertEquals(1553, phone.hero("tileIndex"));
        assertEquals(2, phone.integer("GameScreen", "savedLevel"));
        assertEquals(19, phone.integer("GameScreen", "savedScore"));
        assertEquals(3, phone.integer("GameScreen", "savedLives"));
        assertEquals(1, phone.integer("GameScreen", "savedAmmo"));
        Phone.waitUntil(() -> !phone.shows(LEVEL_DONE), "the loading screen to be painted over");
    }

    @Test
    public void theLastLevelEndsWithTheStoryAndTheHiscoreForm() {
        Phone phone = playing();
        // Completing the tenth level leads to the closing story instead of an eleventh level.
        for (int n = 1; n <= 10; n++) {
            assertEquals(n, level(phone));
            completeLevel(phone);
        }
        Phone.waitUntil(() -> phone.screen() instanceof Alert, "the closing story");
        assertTrue(phone.text().startsWith("After a long journey"));
        // Dismissing the story brings the Top score form, with the level already back at 1 and
        // Play, not Resume, in the menu.
        phone.dismiss();
        phone.waitForTitle("Top score");
        assertEquals(1, level(phone));
        assertTrue(menuHas(phone, "playCommand"));
        assertFalse(menuHas(phone, "resumeCommand"));
    }

    @Test
    public void withNoLivesLeftGameOverShowsThenTheHiscoreTableAndTheSoftKeysWorkAgain() {
        Phone phone = Phone.started();
        // Five entries of 6 to 10 fill the table, so a final score of 0 does not qualify and game
        // over shows the table instead of the Top score form.
        for (int score = 6; score <= 10; score++) {
            phone.callStatic("HiscoreForm", "addEntry", "p" + score, score);
        }
        phone.command("Play");
        phone.waitForGame();
        climb(phone);
        waitForColour(phone, GAME_OVER, "the game-over screen");
        phone.waitForTitle("Game over");
        // text() joins the form's string items without a separator, so the score line runs
        // straight into the first rank.
        assertEquals("your score ... 0" + "1. p10 ... 10\n2. p9 ... 9\n3. p8 ... 8\n4. p7 ... 7\n5. p6 ... 6\n", phone.text());
        assertEquals(1, level(phone));
        assertEquals(3, phone.integer("Player", "lives"));
        assertTrue(menuHas(phone, "playCommand"));
        // After OK a new game must still answer SOFT2 by pausing and offering Resume.
        phone.command("OK");
        phone.waitForMenu();
        phone.command("Play");
        phone.waitForGame();
        phone.softKey("SOFT2");
        phone.waitForMenu();
        assertTrue(phone.hasCommand("Resume"));
    }

    @Test
    public void aQualifyingScoreIsNamedAndRankedInTheBestFive() {
        Phone phone = Phone.started();
        // A full table of five; a score of 6 beats 5 and 1, so it ranks fourth and 1 drops out.
        for (int score : new int[] {30, 20, 10, 5, 1}) {
            phone.callStatic("HiscoreForm", "addEntry", "p=" + score, score);
        }
        phone.command("Play");
        phone.waitForGame();
        // Coin, big coin and star give 1 + 2 + 3 = 6; the hero then returns to climb to the walker
        // and lose all lives.
        phone.holdUntil(RIGHT, () -> phone.integer("Player", "score") == 6, "coin, big coin and star");
        phone.holdUntil(LEFT, () -> phone.hero("tileIndex") == 1802, "the start");
        climb(phone);
        phone.waitForTitle("Top score");
        // Cancel asks first; No returns to the form, which must still take a name.
        phone.command("Cancel");
        phone.waitForTitle("Warning !");
        assertEquals("Continue without saving High Scores? ", phone.text());
        phone.command("No");
        phone.waitForTitle("Top score");
        ((TextField) ((Form) phone.screen()).get(1)).setString("J\u00f6rg");
        // Item 1 of the form is the name field; the name set there holds a non-ASCII letter, which
        // must survive storing and reading back.
        phone.command("Save");
        phone.waitForTitle("Hiscores");
        String table = "1. p=30 ... 30\n2. p=20 ... 20\n3. p=10 ... 10\n4. J\u00f6rg ... 6\n5. p=5 ... 5\n";
        assertEquals(table, phone.text());
        // One record per ranked entry, and after a restart Options shows the same table read back
        // from the store.
        assertEquals(5, Phone.records("tsbase"));
        phone.restart();
        phone.waitForMenu();
        phone.command("Options");
        phone.waitForTitle("Hiscores");
        assertEquals(table, phone.text());
    }

    @Test
    public void optionsShowTheHiscoresAndResetDeletesThemAfterAsking() {
        Phone phone = Phone.started();
        phone.callStatic("HiscoreForm", "addEntry", "ann", 12);
        phone.command("Options");
        phone.waitForTitle("Hiscores");
        assertEquals("1. ann ... 12\n", phone.text());
        phone.command("Reset");
        phone.waitForTitle("Warning !");
        assertEquals("Are you sure you wan't to delete all hiscores?", phone.text());
        phone.command("Yes");
        phone.waitForTitle("Hiscores");
        assertEquals("", phone.text());
        assertEquals(0, Phone.records("tsbase"));
        phone.command("Back");
        phone.waitForMenu();
    }

    @Test
    public void saveWritesTheRecordedProgress() throws IOException {
        Phone phone = playing();
        // After level 1, Save writes record 3 as level 2, 3 lives, score 19 and 1 bomb.
        completeLevel(phone);
        phone.softKey("SOFT1");
        phone.waitForMenu();
        phone.command("Save");
        phone.waitForTitle("Save");
        assertEquals("Game saved.", phone.text());
        assertArrayEquals(ints(2, 3, 19, 1), Phone.record("gamedata", 3));
        phone.dismiss();
        phone.waitForMenu();
    }

    @Test
    public void loadPlaysFromTheSavedLevelLivesScoreAndBombs() throws IOException {
        Phone phone = Phone.started();
        // Load game must start from the replaced record: level 3, 2 lives, score 42, 2 bombs, on
        // tile 1075.
        Phone.setRecord("gamedata", 3, ints(3, 2, 42, 2));
        phone.command("Load game");
        assertPlaying(phone, 3, 2, 42, 2, 1075);
        assertTrue(menuHas(phone, "resumeCommand"));
    }

    @Test
    public void supportAboutAndTheStoryAreAlertsThatReturnToTheMenu() {
        Phone phone = Phone.started();
        String[][] alerts = {{"Support", "eMail: support@studio.example"}, {"About", "ver:1.6.13 18.12.2002"},
                {"The story", "A long time ago in the year 1773"}};
        // Each command opens an alert titled like the command whose text contains the fragment;
        // dismissing it returns to the menu.
        for (String[] alert : alerts) {
            phone.command(alert[0]);
            phone.waitForTitle(alert[0]);
            assertTrue(phone.text(), phone.text().contains(alert[1]));
            phone.dismiss();
            phone.waitForMenu();
        }
    }

    @Test
    public void helpShowsTheControlsWithBackAndExit() {
        Phone phone = Phone.started();
        phone.command("Help");
        phone.waitForTitle("Help");
        assertTrue(phone.text().startsWith("Use navigation keys or 2, 4, 6, 8"));
        phone.command("Back");
        phone.waitForMenu();
        phone.command("Help");
        phone.waitForTitle("Help");
        // The static pendingReset is cleared before Exit, and after the MIDlet ends record 1 reads
        // two zero bytes.
        phone.set("GameScreen", "pendingReset", false);
        Object quest = phone.midlet();
        phone.command("Exit");
        Phone.waitUntil(() -> phone.midlet() != quest, "the MIDlet to end");
        assertArrayEquals(new byte[] {0, 0}, Phone.record("gamedata", 1));
    }

    @Test
    public void eitherSoftKeyPausesThePlayAndShowsTheMenu() {
        Phone phone = playing();
        Object thread = Phone.get(phone.game(), "gameThread");
        // Both soft keys in turn pause the same game thread and show the menu; Resume returns to
        // the game before the next key.
        for (String key : new String[] {"SOFT1", "SOFT2"}) {
            phone.softKey(key);
            phone.waitForMenu();
            assertEquals(true, Phone.get(thread, "paused"));
            phone.command("Resume");
            phone.waitForGame();
        }
    }

    @Test
    public void thePhonesPauseShowsTheMenuAndTheNextStartGoesOn() throws Exception {
        Phone phone = new Phone();
        phone.waitForTitle("User Agreement");
        MIDletAccess access = MIDletBridge.getMIDletAccess();
        // The lifecycle calls the phone itself would make: a pause and start during the agreement
        // leave it on screen.
        access.pauseApp();
        access.startApp();
        assertEquals("User Agreement", phone.screen().getTitle());
        phone.command("YES");
        phone.waitForMenu();
        phone.command("Play");
        phone.waitForGame();
        Object game = phone.game();
        // A pause in play shows the menu and pauses the thread; the start after it keeps the same
        // canvas and clears the MIDlet's paused flag.
        access.pauseApp();
        phone.waitForMenu();
        assertEquals(true, Phone.get(Phone.get(game, "gameThread"), "paused"));
        access.startApp();
        assertSame(game, phone.game());
        assertEquals(false, Phone.get(phone.midlet(), "paused"));
        phone.command("Resume");
        phone.waitForGame();
    }
}
