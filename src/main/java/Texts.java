/*
 * Holds the game's interface strings in one array, reached through byte index constants and
 * getText. It also holds a version string, a release-date string and static image slots. Nothing
 * in this class assigns the image slots, so they start as null.
 */
import javax.microedition.lcdui.Image;

public class Texts {

    public static String version = "1.6.13";
    public static String releaseDate = "18.12.2002";

    /**
     * These image slots are static and shared by all users of this class. Any code that draws from
     * them needs them assigned first.
     */
    public static Image enemy1Image = null;

    public static Image enemy2Image = null;

    public static Image enemy3Image = null;
    public static Image keyImage = null;
    public static Image enemy8Image = null;
    public static Image enemy4Image = null;
    public static Image enemy5Image = null;
    public static Image spikeImage = null;
    public static Image enemy7Image = null;

    public static Image starImage = null;
    public static Image coinImage = null;
    public static Image bigCoinImage = null;


    public static Image gemImage = null;
    public static Image torchImage = null;
    public static Image heroImage = null;
    public static Image bombImage = null;
    public static Image chestImage = null;


    /**
     * The position of each string is its index, and the byte constants below must match those
     * positions. Inserting a string shifts every later index. Several strings end with a space or
     * " ... " because callers append a value, as HiscoreForm does with "Score: " + score.
     */
    public static String[] texts = {
            "About", //0
            "Resume", //1
            "Restart", //2
            "Hiscores", //3
            "Help ", //4
            "Sound: ", //5
            "Vibra: ", //6
            "Load game", //7
            "Save game", //8
            "Exit ", //9
            "Play ", //10
            "Use navigation keys or 2, 4, 6, 8 to move the hero. Find a key to open a door to the next level. Walking over the bombs automatically picks them up. To detonate bombs use the '5' key. LEFT SOFTKEY or RIGHT SOFTKEY - back to menu.", //11
            "Game saved.", //12
            "Level ", //13
            "Loading...", //14
            "Save ", //15
            "Cancel ", //16
            "OK ", //17
            "Score: ", //18
            "Name:", //19
            "your score ... ", //20

            "After a long journey from the dangerous castle you can spend some time on nice island full of beautiful native girls. But keep in mind that you need to go further, back to the kingdom. See you in the next episode, captain James!", //21
            "Top score", //22
            "Game over", //23
            "A long time ago in the year 1773 a king's ship was bringing treasures to the island far from the kingdom. Close to the end of voyage it was attacked by the pirates, they killed the crew on the ship and only captain James survived, but he was captured and thrown into the jail in castle full of monsters on lonely island. The treasure was saved in the rooms of the same castle. His mission is to collect the treasure and escape from the castle to freedom and save the honor of the king's best captain.", //24
            "Error", //25
            "Licence has expired. Please download the game again.", //26
            " completed", //27
            "on", //28
            "off", //29
            "Ok", //30
            "Options ", //31
            "The story", //32
            "Warning !", //33
            "Are you sure you wan't to exit?", //34
            "Continue without saving High Scores? ", //35
            "Yes ", //36
            "No ", //37
            "Reset ", //38
            "Are you sure you wan't to delete all hiscores?", //39
            "Back ", //40
            "Support", //41
            "For help with the game contact us:\n", //42
    };


    /**
     * Indices 5, 6, 25, 26 and 28 to 30 have no named constant in this class.
     */
    public static byte aboutLabel = 0;
    /**
     * These constants are public, static and not final, so code can reassign them. Any value
     * passed on to getText must stay within 0 to 42.
     */
    public static byte resumeLabel = 1;
    public static byte restartLabel = 2;
    public static byte hiscoresLabel = 3;
    public static byte helpLabel = 4;
    public static byte loadGameLabel = 7;
    public static byte saveGameLabel = 8;
    public static byte exitLabel = 9;
    public static byte playLabel = 10;

    public static byte navigationHelpText = 11;
    public static byte gameSavedText = 12;
    public static byte levelText = 13;
    public static byte loadingText = 14;
    /**
     * Index 15 is a different string from saveGameLabel (8). HiscoreForm uses this one for its
     * save command.
     */
    public static byte saveLabel = 15;
    public static byte cancelLabel = 16;
    public static byte okLabel = 17;
    public static byte scoreLabel = 18;
    public static byte nameLabel = 19;
    /**
     * HiscoreForm puts this in front of the player's score in mode 1.
     */
    public static byte yourScoreText = 20;
    public static byte afterStoryText = 21;
    public static byte topScoreLabel = 22;
    public static byte gameOverText = 23;
    public static byte storyIntroText = 24;
    public static byte completedText = 27;
    public static byte optionsLabel = 31;
    public static byte storyTitle = 32;
    /**
     * The title, questions and yes/no labels at 33 to 39 are used by HiscoreForm's confirmation
     * dialogs.
     */
    public static byte warningTitle = 33;
    public static byte exitQuestion = 34;
    public static byte continueQuestion = 35;
    public static byte yesLabel = 36;
    public static byte noLabel = 37;
    public static byte resetLabel = 38;
    public static byte deleteQuestion = 39;
    public static byte backLabel = 40;
    public static byte supportLabel = 41;
    public static byte supportText = 42;


    /**
     * No bounds check: an index outside 0..42 throws ArrayIndexOutOfBoundsException.
     */
    public static String getText(int i) {
        return texts[i];
    }
}
