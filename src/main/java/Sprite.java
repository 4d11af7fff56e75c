/*
 * A game object drawn from one image that holds frameRows frames stacked vertically. paint turns
 * the position into screen coordinates by subtracting GameScreen.platformX and platformY, and
 * clips the draw so only the current frame shows. Collision uses a separate box at worldX, worldY,
 * which is the position plus an offset; setPosition and setCollisionBox keep that box in step with
 * the sprite.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite {

    public int posX, posY;
    public Image image;
    public int width, height;
    public int frameRows;
    public boolean visible;
    public int frame;
    public int worldX, worldY;
    public int boxWidth, boxHeight;
    public int offsetX = 0, offsetY = 0;

    public Sprite(Image image, int fr) {
        frameRows = fr;

        this.image = image;
        // Example: a 60-pixel-tall image with 4 rows gives 15-pixel frames. Integer division drops
        // any remainder.
        height = this.image.getHeight() / frameRows;
        width = this.image.getWidth();
        boxHeight = height;
        boxWidth = width;
        frame = 0;
        visible = false;
    }

    public Sprite(String file, int fr) {
        frameRows = fr;

        try {
            image = Image.createImage(file);
        } catch (IOException e) {
        }
        height = image.getHeight() / frameRows;
        width = image.getWidth();
        boxHeight = height;
        boxWidth = width;
        frame = 0;
        visible = false;

    }

    public final void paint(Graphics g) {
        if (visible) {

            int clipX = 0;
            int clipY = 0;
            int clipWidth = g.getClipWidth();
            int clipHeight = g.getClipHeight();

            // Screen position of the sprite relative to the scrolled view.
            clipX = posX - GameScreen.platformX;
            clipY = posY - GameScreen.platformY;

            int drawWidth = width;
            int drawHeight = height;

            // When the sprite starts left of the view, the clip shrinks by the overhang and starts
            // at 0. Example: clipX -3 with width 8 clips columns 0 to 4.
            if (clipX < 0) {
                drawWidth = drawWidth + clipX;
                clipX = 0;

            }

            if (clipY < 0) {
                drawHeight = drawHeight + clipY;
                clipY = 0;

            }

            // clip to a single frame of the vertical strip
            g.setClip(clipX, clipY, drawWidth, drawHeight);

            // The image is drawn height*frame pixels higher, so the chosen frame lands inside the
            // clip. Example: frame 2 with 15-pixel frames is shifted up 30.
            g.drawImage(image, posX - GameScreen.platformX, (posY - GameScreen.platformY) - (height * frame), Graphics.LEFT | Graphics.TOP);

            // Restores the clip to the saved width and height at origin 0,0.
            g.setClip(0, 0, clipWidth, clipHeight);

        }
    }

    public final void setPosition(int x, int y) {
        posX = x;
        posY = y;
        // Keeps the collision box at the offsets last set by setCollisionBox.
        worldX = posX + offsetX;
        worldY = posY + offsetY;
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    public final void setFrame(int frame) {
        this.frame = frame;
    }

    public final void setCollisionBox(int offX, int offY, int w, int h) {
        worldX = posX + offX;
        worldY = posY + offY;
        this.offsetX = offX;
        this.offsetY = offY;
        this.boxWidth = w;
        this.boxHeight = h;
    }

    /**
     * Uses strict comparisons, so boxes that only touch do not collide. Example: worldX 0 with
     * width 7 against worldX 7 gives 7 < 7, which is false.
     */
    public final boolean collidesWith(Sprite sprite) {
        if (((sprite.worldX + sprite.boxWidth) > worldX) &&
                ((sprite.worldY + sprite.boxHeight) > worldY) &&
                ((sprite.worldX) < (worldX + boxWidth)) &&
                ((sprite.worldY) < (worldY + boxHeight)))
            return true;
        return false;
    }

    public final int getPosX() {
        return posX;
    }

    public final int getPosY() {
        return posY;
    }
}
