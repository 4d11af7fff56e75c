/*
 * Checks the rules behind the game's behaviour directly on its classes, in one emulator started
 * once for the class. Helpers set up a case, call a game method through Phone's reflection, and
 * read the result back from the game's fields. Before each test the live level map is saved and
 * zeroed, so a test lays out only the tiles it needs; afterwards the map and the pending key
 * action are restored. Tile indexes count rows of 50, and in the movement cases x is four times
 * the column.
 */
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The rules that the jobs rest on, through the game's own classes, with the game paused at the menu. */
public class RulesTest {
    static Phone phone;
    byte[] map;
    byte[] kept;

    @BeforeClass
    public static void start() {
        phone = Phone.started();
    }

    @Before
    public void clearTheMap() {
        // The game's own map array, so writes change what the hero and walkers see.
        map = (byte[]) phone.get("GameScreen", "levelMap");
        kept = map.clone();
        Arrays.fill(map, (byte) 0);
    }

    @After
    public void restoreTheMap() {
        System.arraycopy(kept, 0, map, 0, map.length);
        phone.set("GameScreen", "keyAction", 0);
    }

    boolean qualifies(int score) {
        return (Boolean) phone.callStatic("HiscoreForm", "qualifies", score);
    }

    List<String> scores() {
        List<String> scores = new ArrayList<>();
        for (Object entry : (Vector<?>) phone.get("HiscoreForm", "entries")) {
            // Entries are name=score strings; the part after the first '=' is the score.
            scores.add(((String) entry).substring(((String) entry).indexOf('=') + 1));
        }
        return scores;
    }

    /** Fills a table of three in the given order, then adds a tie; reopening reads the store back. */
    List<String> table(String store, int order, int... scores) {
        // A table of three in the given order; an empty table takes any score.
        phone.callStatic("HiscoreForm", "open", store, 3, (byte) order);
        assertTrue(qualifies(0));
        for (int i = 0; i < 3; i++) {
            phone.callStatic("HiscoreForm", "addEntry", "p" + i, scores[i]);
        }
        // A score equal to the lowest rank still qualifies; the next worse one does not.
        assertTrue(qualifies(scores[2]));
        assertFalse(qualifies(scores[3]));
        phone.callStatic("HiscoreForm", "addEntry", "tie", scores[1]);
        // Reopening reads the store back: the top score, then the tied score twice, with the third
        // place pushed out.
        List<String> added = new ArrayList<>((Vector<String>) phone.get("HiscoreForm", "entries"));
        phone.callStatic("HiscoreForm", "open", store, 3, (byte) order);
        assertEquals(scores(), Arrays.asList("" + scores[0], "" + scores[1], "" + scores[1]));
        return added;
    }

    @Test
    public void hiscoreTablesQualifyRankTiesFirstAndKeepTheirMaximumInBothOrders() {
        // Order 2 ranks higher first (50, 40, 30 take 30, refuse 29); order 1 ranks lower first
        // (5, 7, 9 take 9, refuse 10); either way the tie goes before the earlier equal entry.
        assertEquals(Arrays.asList("p0=50", "tie=40", "p1=40"), table("rules-down", 2, 50, 40, 30, 29));
        assertEquals(Arrays.asList("p0=5", "tie=7", "p1=7"), table("rules-up", 1, 5, 7, 9, 10));
        // Reopens the game's own table, five entries in order 2.
        phone.callStatic("HiscoreForm", "open", "tsbase", 5, (byte) 2);
    }

    int step(int action, int tile, int x, int y) {
        Object hero = phone.get("GameScreen", "player");
        Phone.call(hero, "setPosition", tile, x, y);
        phone.set("GameScreen", "keyAction", action);
        Phone.call(hero, "update");
        return phone.hero("tileIndex");
    }

    @Test
    public void theHeroWalksOnGroundOrLadderTopsAndClimbsWalls() {
        // Row 11 is floor from column 0 to 20 with a hole at 14; row 10 has value 3 at columns 1
        // and 46 and value 1 at 8; column 31 is value 2 on rows 5 to 12; 571 is value 3.
        for (int c = 0; c <= 20; c++) {
            map[550 + c] = 1;
        }
        map[564] = 0;
        map[571] = 3;
        map[508] = 1;
        map[501] = 3;
        for (int r = 5; r <= 12; r++) {
            map[r * 50 + 31] = 2;
        }
        map[546] = 3;
        // Right moves one tile from 509 and 518, not from 519 or 505; left moves from 505, not
        // from 502 or 515.
        assertEquals(510, step(Canvas.RIGHT, 509, 36, 28));
        assertEquals(519, step(Canvas.RIGHT, 518, 72, 28));
        assertEquals(519, step(Canvas.RIGHT, 519, 76, 28));
        assertEquals(505, step(Canvas.RIGHT, 505, 20, 28));
        assertEquals(504, step(Canvas.LEFT, 505, 20, 28));
        assertEquals(502, step(Canvas.LEFT, 502, 8, 28));
        assertEquals(515, step(Canvas.LEFT, 515, 60, 28));
        // Up from columns 29, 30 or 31 of row 10 all end on 480, row 9 column 30; from 545 on 495;
        // from 540 not at all.
        assertEquals(480, step(Canvas.UP, 530, 120, 28));
        assertEquals(480, step(Canvas.UP, 531, 124, 28));
        assertEquals(480, step(Canvas.UP, 529, 116, 28));
        assertEquals(495, step(Canvas.UP, 545, 180, 28));
        assertEquals(540, step(Canvas.UP, 540, 160, 28));
        // Down from 530 reaches 580 at y 28 but not at y 140.
        assertEquals(580, step(Canvas.DOWN, 530, 120, 28));
        assertEquals(530, step(Canvas.DOWN, 530, 120, 140));
        assertEquals(505, step(Canvas.DOWN, 505, 20, 28));
    }

    int scroll(String axis, int from, int action, int tile, int x, int y) {
        phone.set("GameScreen", axis, from);
        step(action, tile, x, y);
        return phone.integer("GameScreen", axis);
    }

    @Test
    public void theViewScrollsWithTheHeroWithinItsBounds() {
        for (int c = 0; c < 50; c++) {
            map[550 + c] = 1;
        }
        for (int r = 5; r <= 12; r++) {
            map[r * 50 + 31] = 2;
        }
        // The view moves 4 a step while inside its bounds and stops at them: -5 goes to -9 but -8
        // stays, 89 to 93 but 90 stays; vertically -13 to -17, 49 to 53, while -14 and 50 stay.
        assertEquals(-9, scroll("platformX", -5, Canvas.LEFT, 505, 20, 28));
        assertEquals(-8, scroll("platformX", -8, Canvas.LEFT, 505, 20, 28));
        assertEquals(93, scroll("platformX", 89, Canvas.RIGHT, 505, 220, 28));
        assertEquals(90, scroll("platformX", 90, Canvas.RIGHT, 505, 220, 28));
        assertEquals(-17, scroll("platformY", -13, Canvas.UP, 530, 120, 28));
        assertEquals(-14, scroll("platformY", -14, Canvas.UP, 530, 120, 28));
        assertEquals(53, scroll("platformY", 49, Canvas.DOWN, 530, 120, 120));
        assertEquals(50, scroll("platformY", 50, Canvas.DOWN, 530, 120, 120));
    }

    boolean collide(int x, int y, int offX) {
        Image image = Image.createImage(8, 8);
        Object a = phone.make("Sprite", image, 1);
        Object b = phone.make("Sprite", image, 1);
        Phone.call(b, "setCollisionBox", offX, 0, 8, 8);
        Phone.call(b, "setPosition", x, y);
        return (Boolean) Phone.call(a, "collidesWith", b);
    }

    @Test
    public void spritesCollideOnlyWhereTheirBoxesOverlap() {
        // One pixel of overlap collides, touching edges do not, and shifting b's box one pixel
        // left makes the touch at x 8 collide.
        assertTrue(collide(7, 7, 0));
        assertFalse(collide(8, 0, 0));
        assertFalse(collide(0, 8, 0));
        assertFalse(collide(-8, 0, 0));
        assertTrue(collide(8, 0, -1));
    }

    List<Integer> frames(Object projectile, String animation, int calls) {
        List<Integer> frames = new ArrayList<>();
        for (int i = 0; i < calls; i++) {
            Phone.call(projectile, animation);
            frames.add(((Number) Phone.get(projectile, "frame")).intValue());
        }
        return frames;
    }

    Object projectile(int frames, int frame, int delay) {
        // Counters are reset so each sequence starts from a known frame.
        Object p = phone.make("Projectile", 0, 0, 8, 8, frames, Image.createImage(8, 8 * frames));
        Phone.call(p, "setFrameDelays", (byte) delay, (byte) 1);
        Phone.set(p, "delayCounter", (byte) 0);
        Phone.set(p, "loopCounter", (byte) 1);
        Phone.set(p, "frame", (byte) frame);
        return p;
    }

    @Test
    public void projectilesLoopHoldingFrameZeroRunOnceAndPingPong() {
        // Looping three frames gives 0, 1, 2 then frame 0 twice; a delay of 2 holds each frame
        // three calls.
        assertEquals(Arrays.asList(0, 1, 2, 0, 0, 1), frames(projectile(3, 0, 0), "animateLoop", 6));
        assertEquals(Arrays.asList(0, 0, 0, 1, 1, 1), frames(projectile(3, 0, 2), "animateLoop", 6));
        assertEquals(Arrays.asList(4, 5, 6, 7), frames(projectile(6, 3, 0), "animateOnce", 4));
        assertEquals(Arrays.asList(2, 1, 2, 1), frames(projectile(6, 1, 0), "animatePingPong", 4));
    }

    @Test
    public void walkersTurnAtTheEndOfTheirFloorAndAtGround() {
        // Floor on row 11 under columns 2 to 9; the walker first moves right from 505.
        for (int c = 2; c <= 9; c++) {
            map[550 + c] = 1;
        }
        Object walker = phone.make("Walker", 505, 20, 20, 1, 8, 8, 4, Image.createImage(8, 32), (byte) 1);
        List<Integer> tiles = new ArrayList<>();
        for (int i = 0; i < 9; i++) {
            Phone.call(walker, "move");
            tiles.add(((Number) Phone.get(walker, "tileIndex")).intValue());
        }
        // It walks to 507, spends a call turning, walks back to 502, turns again, and ends at x 8.
        assertEquals(Arrays.asList(506, 507, 507, 506, 505, 504, 503, 502, 502), tiles);
        assertEquals(8, Phone.get(walker, "posX"));
        map[509] = 1;
        Phone.set(walker, "direction", 1);
        Phone.set(walker, "tileIndex", 506);
        Phone.call(walker, "move");
        assertEquals(2, Phone.get(walker, "direction"));
    }

    @Test
    public void aMissingSaveKeepsTheEarlierValuesAndAMissingLevelFallsBackToLevelOne() throws Exception {
        // With record 3 deleted loadGame has nothing to read, so the values set just before must
        // stay.
        RecordStore store = RecordStore.openRecordStore("gamedata", false);
        store.deleteRecord(3);
        store.closeRecordStore();
        phone.set("GameScreen", "savedLevel", 7);
        phone.set("GameScreen", "savedScore", 70);
        phone.callStatic("MainMenu", "loadGame");
        assertEquals(7, phone.integer("GameScreen", "savedLevel"));
        assertEquals(70, phone.integer("GameScreen", "savedScore"));
        phone.set("GameScreen", "level", 5);
        // Level 11 does not load: loadLevel returns false and the level falls back to 1.
        assertEquals(false, phone.callStatic("MainMenu", "loadLevel", phone.game(), 11));
        assertEquals(1, phone.integer("GameScreen", "level"));
    }
}
