/*
 * Moves the hero over levelMap one cell at a time: tileIndex tracks its cell in the 50-wide grid,
 * and each accepted move changes tileIndex and the pixel position together by one cell and
 * moveStep pixels. Moves may also scroll the shared platform offsets within their bounds. Each
 * direction alternates between two frames through flip. lives, bombs and score are static, so
 * resetStats resets the copies that GameThread and the HUD read.
 */
import javax.microedition.lcdui.Canvas;

public class Player extends Sprite {

    /**
     * Pixels per accepted move; one map column or row matches one step.
     */
    public int moveStep = 4;
    /**
     * Starts at row 38, column 2 (38*50+2 = 1902). The hero spans columns tileIndex to
     * tileIndex+2, which is why the move checks look at -1 and +3.
     */
    public int tileIndex = 38*50+2;
    /**
     * lives, bombs and score are static and shared with GameThread and the HUD.
     */
    public static int lives = 3;
    /**
     * DOWN is refused once posY reaches 138.
     */
    public int maxDescentY = 138;
    /**
     * Caps how many bombs the hero can carry from picking up idle ones.
     */
    public byte maxBombs = 3;
    public boolean hasGem = false;
    public static int bombs = 0;
    public static int score = 0;
    /**
     * Frame index: 1 and 2 walking right, 3 and 4 walking left, 5 and 6 climbing; setFrame shows
     * it at the end of each update.
     */
    public int facing;
    public int graceFrames = 0;
    //toggles the flashing after a hit
    public boolean blinkHidden = false;
    public boolean flip = false;

    /**
     * 7 animation frames from the hero image, with a 13x16 collision box inset 2 px from the left.
     */
    public Player() throws Exception {
        super(Texts.heroImage, 7);
        super.setCollisionBox(2,0,13,16);
    }

    /**
     * Places the hero and clears hasGem, so after each placement the key cannot be taken until a
     * gem is collected again.
     */
    public final void setPosition(int index, int x, int y){
        this.posX = x;
        this.posY = y;
        this.tileIndex = index;

        try{
             super.setPosition(posX, posY);
             super.setVisible(true); 
        }catch(Exception e){
            e.printStackTrace();
        }

        this.facing = 1;
        this.hasGem = false;
    }
    
    /**
     * hasGem is left as it is here; setPosition clears it instead.
     */
    public final void resetStats() {
        this.lives = 3;
        this.bombs = 0;
        this.score = 0;
        this.graceFrames = 0;
    }

    public final void update() {
        switch (GameScreen.keyAction) {
            // Climbing needs a wall in any of the three hero columns of the current row, or ground
            // or a ladder under the middle column.
            case Canvas.UP:
                //climb up when a wall tile is beside or under the player
                if (GameScreen.levelMap[tileIndex + 1] == GameScreen.TILE_WALL || GameScreen.levelMap[tileIndex] == GameScreen.TILE_WALL || GameScreen.levelMap[tileIndex + 2] == GameScreen.TILE_WALL
                        || GameScreen.levelMap[tileIndex + 1] == GameScreen.TILE_GROUND || GameScreen.levelMap[tileIndex + 1] == GameScreen.TILE_LADDER) {

                    // Scrolls only while platformY is within 50 px of posY and stays above -18;
                    // from -15, -15-4 = -19 fails.
                    if(Math.abs(GameScreen.platformY - posY) < 50 && GameScreen.platformY - this.moveStep > GameScreen.minPlatformY){
                        GameScreen.platformY-=this.moveStep;
                    }

                    // A wall under a side column nudges the hero one column toward it, so the
                    // climb stays aligned with the wall.
                    if (GameScreen.levelMap[tileIndex] == GameScreen.TILE_WALL) {
                        tileIndex--;
                        super.setPosition(super.getPosX()-moveStep, super.getPosY());
                    }

                    if (GameScreen.levelMap[tileIndex + 2] == GameScreen.TILE_WALL) {
                        tileIndex++;
                        super.setPosition(super.getPosX()+moveStep, super.getPosY());
                    }

                    // Steps one row up; the pixel move follows on the next line.
                    tileIndex-=GameScreen.mapRowWidth;

                    super.setPosition(super.getPosX(), super.getPosY()-moveStep);

                    if(flip){
                        this.facing = 5;
                    }else{
                        this.facing = 6;
                    }

                    flip = !flip;
                }
                break;

            // Walking left needs ground or a ladder below the column to the left, and that column
            // itself must not be ground or a ladder.
            case Canvas.LEFT:
                //facing left, walking
                if ((GameScreen.levelMap[tileIndex - 1 + GameScreen.mapRowWidth] == GameScreen.TILE_GROUND || GameScreen.levelMap[tileIndex - 1 + GameScreen.mapRowWidth] == GameScreen.TILE_LADDER)
                        && GameScreen.levelMap[tileIndex - 1] != GameScreen.TILE_GROUND && GameScreen.levelMap[tileIndex - 1] != GameScreen.TILE_LADDER) {

                    //adjust the platform if the player is at the end walking left
                    if(Math.abs(GameScreen.platformX - posX) < 55 && GameScreen.platformX - this.moveStep >= GameScreen.minPlatformX){
                        // The scroll bound is inclusive: from -6, -6-4 = -10 is below -9, so the
                        // view stays put.
                        GameScreen.platformX-=this.moveStep;
                    }
                    tileIndex--;
                    super.setPosition(super.getPosX()-moveStep, super.getPosY());

                    if(flip){
                        this.facing = 3;
                    }else{
                        this.facing = 4;
                    }

                    flip = !flip;
                }
                break;

            // The same test as left, on column tileIndex+3, the first cell past the hero's right
            // edge.
            case Canvas.RIGHT:
                //facing right, walking
                if ((GameScreen.levelMap[tileIndex + 3 + GameScreen.mapRowWidth] == GameScreen.TILE_GROUND || GameScreen.levelMap[tileIndex + 3 + GameScreen.mapRowWidth] == GameScreen.TILE_LADDER)
                        && GameScreen.levelMap[tileIndex + 3] != GameScreen.TILE_GROUND && GameScreen.levelMap[tileIndex + 3] != GameScreen.TILE_LADDER) {

                    //adjust the platform if the player is at the end walking right
                    if(Math.abs(GameScreen.platformX + GameScreen.screenWidth - posX) < 70 && GameScreen.platformX + this.moveStep < GameScreen.maxPlatformX){
                        // Scrolls only while the right screen edge is within 70 px of posX and the
                        // new offset stays under 94.
                        GameScreen.platformX+=this.moveStep;
                    }
                    tileIndex++;

                    super.setPosition(super.getPosX()+moveStep, super.getPosY());
                    
                    if(flip){
                        this.facing = 1;
                    }else{
                        this.facing = 2;
                    }

                    flip = !flip;
                }
                break;

            case Canvas.DOWN:

                // Descending also needs posY under maxDescentY (138). It also needs a wall below
                // the middle column in the next two rows, or anywhere in the row two below.
                if (tileIndex + GameScreen.mapRowWidth < GameScreen.levelMap.length) {
                    if (this.posY < this.maxDescentY && ((GameScreen.levelMap[tileIndex + 1] == GameScreen.TILE_WALL && GameScreen.levelMap[tileIndex + 1 + GameScreen.mapRowWidth] == GameScreen.TILE_WALL) || 
                            (GameScreen.levelMap[tileIndex + 1 + (2*GameScreen.mapRowWidth)] == GameScreen.TILE_WALL || GameScreen.levelMap[tileIndex + (2*GameScreen.mapRowWidth)] == GameScreen.TILE_WALL || GameScreen.levelMap[tileIndex + 2 + (2*GameScreen.mapRowWidth)] == GameScreen.TILE_WALL))) {

                        // Scrolls while within 100 px of the bottom edge and the new offset stays
                        // at most 53.
                        if(Math.abs(GameScreen.platformY + GameScreen.screenHeight - posY) < 100 && GameScreen.platformY + this.moveStep <= GameScreen.maxPlatformY){
                            GameScreen.platformY+=this.moveStep;
                        }

                        //check right if we're on a wall, keep landing smooth
                        if (GameScreen.levelMap[tileIndex + (GameScreen.mapRowWidth * 2)] == GameScreen.TILE_WALL) {
                            tileIndex-=1;
                            super.setPosition(super.getPosX()-moveStep, super.getPosY());
                        }
                        
                        if(GameScreen.levelMap[tileIndex + 2 + (GameScreen.mapRowWidth * 2)] == GameScreen.TILE_WALL){
                            tileIndex+=1;
                            super.setPosition(super.getPosX()+moveStep, super.getPosY());
                        }
                        
                        // Steps one row down; the pixel move follows on the next line.
                        tileIndex+=GameScreen.mapRowWidth;
                        
                        super.setPosition(super.getPosX(), this.getPosY()+moveStep);
                        
                        if(flip){
                            this.facing = 5;
                        }else{
                            this.facing = 6;
                        }
                        
                        flip = !flip;
                    }
                }
                break;
            default:
        }
        
        // Runs for every call, so a key that does not move the hero still shows its current facing
        // frame.
        super.setFrame(this.facing);
    }
}
