/*
 * An enemy sprite that paces left and right along one row of GameScreen.levelMap. Each move call
 * either steps one tile or turns around. It steps only when the tile ahead is neither ground nor
 * ladder and the tile under it is ground or ladder. animate cycles frames on a countdown, holds
 * longer on frame 0, and resets the collision box height for each frame. start must run to place
 * the sprite and make it visible.
 */
import javax.microedition.lcdui.Image;

public class Walker extends Sprite {
    public int direction = 1;//1=right, 2=left
    public int tileIndex = 452;
    public int lastFrame = 0;
    /**
     * frameTimer and holdLeft are set from the field defaults 4 and 5 before the constructor
     * changes frameTime, so the first countdown starts from 4.
     */
    public byte frameTime = 4, frameHoldTime = 5, frameTimer = frameTime, holdLeft = frameHoldTime;
    public int stepSize = 4;
    public byte frameCount, leftFrame, rightFrame;
    public int currentFrame = 0;
    public boolean paused = false;
    /**
     * Collision heights for frames 0 to 3, chosen by currentFrame in animate.
     */
    public int[] frameLengths = {6, 15, 20, 15};

    public Walker(int startTile, int x, int y, int dir, int tx, int ty, int frames, Image img, byte frameTime) throws Exception {
        super(img, frames);
        tileIndex = startTile;
        posX = x;
        posY = y;
        direction = dir;
        this.frameTime = frameTime;

        currentFrame = 0;
        paused = false;

        frameCount = (byte) frames;
        leftFrame = 0;
        // The first half of the frames face left and the second half face right. Example: 8 frames
        // gives left 0 to 3 and right 4 to 7.
        rightFrame = (byte) (frames / 2);
        lastFrame = frames - 1;
    }

    public final void start() {
        try {
            super.setPosition(posX, posY);
            super.setVisible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        currentFrame = 1;
    }

    public final void move() {
        if (direction == 1) {
            // walk on while the next tile is free and has floor beneath it
            if (GameScreen.levelMap[tileIndex + 3] != GameScreen.TILE_GROUND && GameScreen.levelMap[tileIndex + 3] != GameScreen.TILE_LADDER &&

                    (GameScreen.levelMap[tileIndex + 3 + GameScreen.mapRowWidth] == GameScreen.TILE_GROUND || GameScreen.levelMap[tileIndex + 3 + GameScreen.mapRowWidth] == GameScreen.TILE_LADDER)

                    ) {
                tileIndex++;

                // One tile step moves the sprite stepSize (4) pixels.
                super.setPosition(super.getPosX() + stepSize, super.getPosY());


                // Right frames cycle from frameCount/2 to frameCount-1. Example with 8 frames: 4,
                // 5, 6, 7, 4.
                if (rightFrame < frameCount - 1) {
                    rightFrame++;
                } else {
                    rightFrame = (byte) (frameCount / 2);
                }

                currentFrame = rightFrame;


            } else {
                // When the way is blocked, this call only turns around and takes no step.
                direction = 2;
            }

        } else if (direction == 2) {
            if (GameScreen.levelMap[tileIndex - 1] != GameScreen.TILE_GROUND && GameScreen.levelMap[tileIndex - 1] != GameScreen.TILE_LADDER &&
                    (GameScreen.levelMap[tileIndex - 1 + GameScreen.mapRowWidth] == GameScreen.TILE_GROUND || GameScreen.levelMap[tileIndex - 1 + GameScreen.mapRowWidth] == GameScreen.TILE_LADDER)
                    ) {

                tileIndex--;

                super.setPosition(super.getPosX() - stepSize, super.getPosY());

                // Left frames cycle from 0 to frameCount/2-1.
                if (leftFrame < (frameCount / 2) - 1) {
                    leftFrame++;
                } else {
                    leftFrame = 0;
                }

                currentFrame = leftFrame;

            } else {
                direction = 1;
            }
        }
        // Runs on every call, including the turning call, which keeps the last frame.
        super.setFrame(currentFrame);
    }

    public final void setFrameTimes(byte fT, byte fHT) {
        frameTime = fT;
        frameHoldTime = fHT;
    }

    /**
     * Acts once frameTimer reaches 0. With frameTime 4 the counts go 4, 3, 2, 1, 0, so it acts
     * every fifth call. Frame 0 stays up for frameHoldTime extra actions, and the frame wraps to 0
     * after lastFrame.
     */
    public final void animate() {

        if (frameTimer <= 0) {
            // The box height is taken for the current frame before the frame advances.
            super.setCollisionBox(0, 0, 7, frameLengths[currentFrame]);


            super.setFrame(currentFrame);

            if (currentFrame == 0 && holdLeft > 0) {
                holdLeft--;

            } else {
                currentFrame++;
                holdLeft = frameHoldTime;
            }

            if (currentFrame > lastFrame) {
                currentFrame = 0;
            }
            frameTimer = frameTime;
        } else {
            frameTimer--;
        }
    }
}
