/*
 * Runs the game screen: a canvas that holds most game state in static fields (the tile map, the
 * view offsets, the player, the four sprite lists and the saved checkpoint values) and owns the
 * GameThread that advances and draws each frame. Key presses are turned into keyAction, which the
 * thread passes to Player.update. Fire spawns a bomb Projectile. paint draws the splash, the HUD
 * and the game-over or level-complete overlays. Loading a level always follows the same order:
 * clearSprites, then MainMenu.loadLevel, then player.resetStats, then setLevelOffsets. The thread
 * reaches onLevelComplete through nextLevel, which either loads the next level or ends the game
 * with an alert and the hiscore form.
 */
import com.hellomoto.fullscreen.FullCn;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen extends FullCn {
	

    /**
     * Compared with level in paint and in the thread: below it a finished level shows the loading
     * overlay and loads at once, and at it the thread waits 2 s first.
     */
    public static int maxLevel = 10;
    //0 = unloaded, 1 = loaded
	public byte loadState = 0;
    //the transition state is either loading the next level or
    //Game Over
    public static boolean transitioning = false;
    
    public static boolean debugFlag = false;
    public static boolean pendingReset = false;
    public static boolean userThreadRunning = false;

    /**
     * Tile codes stored in levelMap and tested by Player.update: walls allow climbing and
     * descending, and a ground or ladder cell under the next column allows walking.
     */
    public static byte TILE_GROUND = 1;
    public static byte TILE_WALL = 2;
    public static byte TILE_LADDER = 3;

    //restart level
    public static int savedLevel = 1;
    /**
     * These saved values are rewritten on each level advance, on game over and in resetLevel.
     */
    public static int savedLives = 3;
    public static int savedScore = 0;
    public static int savedAmmo = 0;

    /**
     * The thread moves enemies only when frameCounter reaches this value, then resets the counter
     * to 0 and increments it to 1, so enemies update once every 3 frames.
     */
    public int shotCooldownMax = 3;
    /**
     * Pickup collisions are tested only when tick reaches this value. After a test, firstFrame
     * makes the thread reset tick to 0 and then increment it to 1, so while bullets exist the test
     * runs on every third frame.
     */
    public byte maxTicks = 3;
	public boolean firstFrame = true;
        
        /**
         * View offsets that Player.update shifts by moveStep as the hero nears an edge;
         * setLevelOffsets sets the starting pair for each level.
         */
        public static int platformX = 0, platformY = 83;
        /**
         * The bounds are checked with different comparisons: left with >= minPlatformX, right with
         * < maxPlatformX, up with > minPlatformY and down with <= maxPlatformY.
         */
        public static int minPlatformX = -9, maxPlatformX = 94, maxPlatformY= 53, minPlatformY = -18;
        
        /**
         * A flat grid of 40 rows of mapRowWidth (50) cells, addressed as row*50+column, so one row
         * up is -50 and one row down is +50.
         */
        public static byte[] levelMap = new byte[2000];
        public static int mapRowWidth = 50;
        
        //---------------- level state -------------------
        //the current level we're on
        public static int level = 1;
        //has the level been beaten?
        public boolean levelComplete = false;
        
        //the device screen width
        public static int screenWidth, screenHeight;
        
        public int frameCounter = 0;
        
        
        //MIDlet object reference
        public MainMenu screen;
        public Quest midlet;
        public GameThread gameThread;
        
        /**
         * smallFont draws the HUD numbers; bigFont draws the centred overlay text and is switched
         * back to smallFont afterwards.
         */
        public Font smallFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL), bigFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);

        //current key action
        public static int keyAction;
        //update tick for hit detection
        public byte tick = 0;
        
        //lives icon, ground icon, top bar, splash bottom
        public static Image[] images = new Image[4];
        
        public static Player player; 
        /**
         * Captured from the first paint call; the thread busy-waits until it is set and then draws
         * the background and every sprite into it directly.
         */
        public static Graphics graphics;
        
        public Projectile gameBullet;
        public Walker gameEnemy;
        public Sprite background;
        
        /**
         * Projectiles that are tested against the player each collision tick: coins, stars, gems,
         * keys, extras and bombs.
         */
        public static Vector bullets = new Vector();
        /**
         * Extras that have been collected; they keep animating and are painted, but they are no
         * longer tested for collisions.
         */
        public static Vector decorations = new Vector();
        public static Vector enemies = new Vector();
        /**
         * Bombs enter here when they switch to the falling phase; the thread removes any enemy
         * that overlaps one of them.
         */
        public static Vector pickups = new Vector();
        //reference to this screen used by the game thread
        public GameScreen self;

        /**
         * Reads the screen size, creates the shared player, loads the current level and places the
         * view; a failure while building the player is ignored.
         */
        public GameScreen(Quest midlet, MainMenu menu) {
            // getHeight is overridden below to return 160, so screenHeight is always 160.
            screenWidth = getWidth();
            screenHeight = getHeight();
        
            this.midlet = midlet;
            this.screen = menu;
            try{
                
                player = new Player();
            } catch (Exception e) {
            }

            MainMenu.loadLevel(this, level);

            Player.score = 0;
            setLevelOffsets();
            
            self = this;
        }
        
        /**
         * Creates a fresh thread on each call; paused is cleared before start so the first loop
         * pass does not block.
         */
        public final void startThread(){
            this.gameThread = new GameThread(this);
            this.gameThread.paused = false; 
            this.gameThread.start(); 
        }
        
        public final void pauseThread(){
            this.gameThread.pause();
        }
        
        public final void resumeThread(){
            this.gameThread.unpause();
        }
        
        /**
         * Drops the Texts image references and empties the sprite lists, then calls System.gc so
         * that memory can be reclaimed before the next level's images load.
         */
        public final void clearSprites(){
            this.background = null;
            Texts.enemy1Image = null;
            Texts.enemy2Image = null;
            Texts.enemy3Image = null;
            Texts.enemy4Image = null;
            Texts.enemy5Image = null;
            Texts.spikeImage = null;
            Texts.enemy7Image = null;
            Texts.enemy8Image = null;
            Texts.coinImage = null;
            Texts.bigCoinImage = null;
            Texts.starImage = null;
            Texts.gemImage = null;
            Texts.keyImage = null;
            Texts.torchImage = null; 
            Texts.bombImage = null;
            Texts.chestImage = null;
            
            this.enemies.removeAllElements();
            this.bullets.removeAllElements();
            this.decorations.removeAllElements();
            this.enemies.removeAllElements();
            this.pickups.removeAllElements();

            System.gc();
        }

        /**
         * Restarts from level 1 with fresh stats. The checkpoint takes Player.lives after
         * resetStats has set it to 3.
         */
        public final void resetLevel() {
            //this also clears game state!!
            clearSprites();
            
            level = 1;

            MainMenu.loadLevel(this, level);

            player.resetStats();
            setLevelOffsets();

            //restart level
            savedLevel = 1;
            savedLives = Player.lives;
            savedScore = 0;
            savedAmmo = 0;

            System.gc();
        }

        //position the platform for the current level
        public final void setLevelOffsets() {
            // Default offset (0, -15); any level outside 1..10 keeps it. Levels 1 and 5 share (-6,
            // 48).
            GameScreen.platformX = 0;
            GameScreen.platformY = -15;
            
            if(this.level == 1 || this.level == 5){

                GameScreen.platformX = -6;
                GameScreen.platformY = 48;
            }else if(this.level == 2){

                GameScreen.platformX = 3;
                GameScreen.platformY = 26;
                
            }else if(this.level == 3){
                
                GameScreen.platformX = 91;
                GameScreen.platformY = -15;
                
            }else if(this.level == 4){
                
                GameScreen.platformX = 51;
                GameScreen.platformY = -15;
                
            }else if(this.level == 6){
                
                GameScreen.platformX = 37;
                GameScreen.platformY = 21;
                
            }else if(this.level == 7){
                
                GameScreen.platformX = -6;
                GameScreen.platformY = -15;
                
            }else if(this.level == 8){
                
                GameScreen.platformX = 26;
                GameScreen.platformY = 13;
                
            }else if(this.level == 9){
                
                GameScreen.platformX = 39;
                GameScreen.platformY = 16;
                
            }else if(this.level == 10){
                
                GameScreen.platformX = 34;
                GameScreen.platformY = -7;
                
            }
        }
        
        /**
         * The parameter hides the static level field, so GameScreen.level is unchanged here, and
         * setLevelOffsets positions the view for the static field, not for the argument.
         */
        public final void loadLevel(int level){
            //clear existing sprites
            clearSprites();
            System.gc();
            
            MainMenu.loadLevel(this, level);
            //reset the player to the default state
            player.resetStats();
            //re-align the platform on the new background
            setLevelOffsets();
            System.gc();
        }
        
        /**
         * Called through nextLevel when a level is complete. It advances the level. When
         * MainMenu.loadLevel returns false for that level, it ends the game with the story alert
         * and the hiscore form instead.
         */
        private final void onLevelComplete(){

            // While this is set, the back keys in keyPressed are ignored.
            GameScreen.transitioning = true;

            // This runs on the game thread, so pause only sets the flag. The success branch clears
            // it again with unpause before the loop checks it. On game over it stays set, and
            // because resetStats restores lives to 3, the next loop pass waits for the menu to
            // call unpause.
            gameThread.pause();

            //advance to the next level
            level++;

            clearSprites();

            System.gc();
            //if there are no more levels, load the base level
               if(!MainMenu.loadLevel(this, level)){
                
                // savedLives below reads this 0, because resetStats restores the lives only
                // afterwards.
                Player.lives = 0;
                
                String textString = Texts.getText(Texts.afterStoryText);
                
                Alert completedAlert = new Alert(null, textString, null, null);
                completedAlert.setTimeout(Alert.FOREVER);
                
                //the game is over
                GameScreen.transitioning = true; 
                
                HiscoreForm hif;
                // A qualifying score opens the form with the top-score label and mode 0; otherwise
                // it opens with the game-over text and mode 1.
                if(HiscoreForm.qualifies(Player.score)){
                    hif = new HiscoreForm(midlet, screen, Texts.getText(Texts.topScoreLabel), 0, Player.score);
                }else{
                    hif = new HiscoreForm(midlet, screen, Texts.getText(Texts.gameOverText), 1, Player.score);
                }
                
                //we'll load the first level next time around
                level = 1;
                MainMenu.loadLevel(this, level);
                savedLevel = level;
                savedLives = Player.lives;
                savedScore = Player.score;
                savedAmmo = Player.bombs;

                player.resetStats();
                setLevelOffsets();

                System.gc();

                // Switches the menu back to a new-game state that offers only the play command.
                this.screen.firstTime = true;
                this.screen.addCommand(this.screen.playCommand);
                this.screen.removeCommand(this.screen.resumeCommand);
                this.screen.removeCommand(this.screen.newGameCommand);


                System.gc();
                // The alert has no timeout, so it stays until dismissed, and the hiscore form
                // shows after it.
                Quest.display.setCurrent(completedAlert, hif);

            }else{
                //if we have loaded so, do an appropriate save
                savedLevel = level;
                savedLives = Player.lives;
                savedScore = Player.score;
                savedAmmo = Player.bombs;

                //re-align the platform on the new background
                setLevelOffsets();
                
                // Clears paused so the loop goes on with the newly loaded level.
                gameThread.unpause();
            }
            
            GameScreen.transitioning = false;
        }
	
	/**
	 * The two negative codes open the menu and pause the game unless a transition is running.
	 * Other non-positive codes go through getGameAction. Positive codes are mapped from the number
	 * keys, and any other positive code leaves keyAction as it was.
	 */
	public final void keyPressed(int keyCode) {
            if((keyCode == -20 || keyCode == -21) && !GameScreen.transitioning){
                //pause the game on back
                gameThread.pause();
                Quest.display.setCurrent(screen);
                System.gc();
            }
            
            
            if(keyCode <= 0){
                keyAction = getGameAction(keyCode);
            }else{
                //map the number keys to game actions
                switch(keyCode){
                    //up
                    case 50:
                    keyAction=Canvas.UP; break;
                    //left
                    case 52:
                    keyAction=Canvas.LEFT; break;
                    //right
                    case 54:
                    keyAction=Canvas.RIGHT; break;
                    //down
                    case 56:
                    keyAction=Canvas.DOWN; break;
                    //fire
                    case 53:
                    keyAction=Canvas.FIRE; break;
                }
            }

            switch(keyAction){
                case Canvas.FIRE:
                    // Firing costs one bomb and drops it, lit, offset by (-4, -9) from the player.
                    // It is 24x24 with 6 frames and rises for 20 animation steps before it falls.
                    if(Player.bombs > 0){
                        // If building the bomb throws, no bomb is spent, because the decrement
                        // comes after addElement.
                        try{
                            gameBullet = new Projectile(player.posX - 4, player.posY - 9, 24, 24, 6, Texts.bombImage);
                            // A small box while the bomb rises; the thread widens it to the full
                            // 24x24 when the bomb starts to fall.
                            gameBullet.setCollisionBox(8,16,6,8);
                            gameBullet.kind = Projectile.TYPE_BOMB;
                            gameBullet.active = true;
                            gameBullet.setFrameDelays((byte)1, (byte)0);
                            gameBullet.phase = Projectile.PHASE_RISE;
                            gameBullet.timer = 20;
                            // Frame 1 starts the rising cycle: with 6 frames lastFrame is 5, so
                            // animatePingPong steps through frames 1 and 2 only.
                            gameBullet.frame = 1;
                            gameBullet.launch();
                            bullets.addElement(gameBullet);
                            Player.bombs--;
                        }catch(Exception e){
                        }
                    }
                break;
                default:
            }
	    
	}
	
        /**
         * A fixed height that all layout uses, whatever the device reports.
         */
        public final int getHeight(){
            return 160;
        }
        
        /**
         * Clearing the action stops movement, because the thread calls Player.update only while
         * keyAction is nonzero.
         */
        public final void keyReleased(int keyCode) {
            keyAction = 0;
	}

        /**
         * Synchronized on the screen. The first call stores g for the thread, and loadState 0
         * selects the splash instead of the HUD.
         */
        public final synchronized void paint(Graphics g){
            
            if(graphics == null){
                graphics = g;
            }
            
            if(loadState != 0){

                //draw the top bar
                g.drawImage(images[2], 0, 0, Graphics.LEFT|Graphics.TOP);    

                g.setFont(smallFont);
                g.setColor(0);

            //paint the score
            g.drawString(String.valueOf(Player.score), 53, 124, Graphics.LEFT|Graphics.TOP);

                // Life icons are drawn 11 px apart from x=1; with 3 lives they sit at x=1, 12 and
                // 23.
                int spacer = 1; 

                for(int i = 0; i < Player.lives; i++){
                    g.drawImage(images[0], spacer, 123, Graphics.LEFT|Graphics.TOP);
                    spacer+=11;
                }

                g.drawString(String.valueOf(Player.bombs), 108, 124, Graphics.LEFT|Graphics.TOP);
                if(this.player.hasGem){ g.drawImage(images[1], 78, 124, Graphics.LEFT|Graphics.TOP); }


                

                
                // The game-over panel covers the whole HUD and sets transitioning, which blocks
                // the back keys.
                if(Player.lives <= 0){
                    GameScreen.transitioning = true; 
                       
                    g.setFont(bigFont);

                    g.setColor(15714953);
                    //clear the background
                    g.fillRect(0,0,getWidth(), getHeight());

                    g.setColor(0);
                    g.drawRect(5,5,getWidth()-10,getHeight()-15);
                    // Text is centred as width/2 - stringWidth/2, and this line is drawn one font
                    // height above the middle.
                    g.drawString(Texts.getText(Texts.gameOverText), getWidth()/2 - bigFont.stringWidth(Texts.getText(Texts.gameOverText))/2, (getHeight()/2) - bigFont.getHeight(), Graphics.LEFT | Graphics.TOP);
                    g.setFont(smallFont);
                }

                // Shown only below maxLevel, while the thread loads the next level; the label
                // reads the level text followed by the level number.
                if(this.levelComplete && GameScreen.level < maxLevel){
                   g.setFont(bigFont);

                   g.setColor(15715977);
                    //clear the background
                    g.fillRect(0,0,getWidth(), getHeight());

                    g.setColor(0);
                    g.drawRect(5,5,getWidth()-10,getHeight()-15);
                    g.drawString(Texts.getText(Texts.levelText) + GameScreen.level, getWidth()/2 - bigFont.stringWidth(Texts.getText(Texts.levelText) + GameScreen.level)/2, (getHeight()/2) - (2*bigFont.getHeight()), Graphics.LEFT | Graphics.TOP);
                    g.drawString(Texts.getText(Texts.completedText), getWidth()/2 - bigFont.stringWidth(Texts.getText(Texts.completedText))/2, (getHeight()/2) - bigFont.getHeight(), Graphics.LEFT | Graphics.TOP);
                    g.drawString(Texts.getText(Texts.loadingText), getWidth()/2 - bigFont.stringWidth(Texts.getText(Texts.loadingText))/2, (getHeight()/2) + bigFont.getHeight(), Graphics.LEFT | Graphics.TOP);
                    g.setFont(smallFont);
                }else if(this.levelComplete && GameScreen.level == maxLevel){
                    //nothing extra to draw after the last level
                }
            }else{
                //draw the splash screen
                
                //clear the background
                g.setColor(4100322);
                g.fillRect(0, 0, getWidth(), getHeight());
                
                //draw the loading screen
                g.drawImage(MainMenu.splashImage, 0, 9, Graphics.LEFT | Graphics.TOP);
                // Anchored by its bottom edge at y=160, so it sits flush with the bottom of the
                // screen.
                g.drawImage(images[3], 0, getHeight(), Graphics.LEFT | Graphics.BOTTOM);
            }
        }
    

    /**
     * Static entry for GameThread to reach the private onLevelComplete.
     */
    public static void nextLevel(GameScreen game) { game.onLevelComplete(); }
}
