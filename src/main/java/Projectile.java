/*
 * Animates a sprite for pickups and bombs. The caller sets kind, and retire marks it STATE_DONE
 * and zeroes its collision box so it no longer collides. Each of the three animation modes shows
 * the current frame when delayCounter reaches 0 and then reloads it from frameDelay, so a delay of
 * 1 advances every second call.
 */
import javax.microedition.lcdui.Image;

public class Projectile extends Sprite {

    /**
     * STATE_DONE shares this numbering with the types, so a retired projectile matches no pickup
     * branch in the thread.
     */
    public static byte TYPE_COIN = 0, TYPE_GEM = 1, TYPE_KEY = 2, TYPE_TORCH = 3, STATE_DONE = 4, TYPE_BOMB = 5, TYPE_BIG_COIN = 6, TYPE_STAR = 7, TYPE_EXTRA = 8;
    public byte frame = 0;
    public byte lastFrame = 2; //define the last frame and we can reuse this class based on framecount
    public byte frameDelay = 4;
    //empty frame delay
    public byte frameDelayReset = 5;
    public byte delayCounter = frameDelay;
    public byte loopCounter = frameDelayReset;
    
    public byte kind;
    public boolean active = false;
    public byte phase = PHASE_IDLE;
    public byte timer = 0;
    /**
     * PHASE_IDLE bombs can be picked up, PHASE_RISE bombs ping-pong, and PHASE_FALL bombs play
     * once and are then removed.
     */
    public static byte PHASE_IDLE = 0, PHASE_RISE = 1, PHASE_FALL = 3;
    
    public Projectile(int posX, int posY, int width, int height, int frames, Image animation) throws Exception {
        super(animation, frames);
        super.setCollisionBox(0, 0, width, height);
        // A 6-frame strip gives lastFrame 5, so a falling bomb that starts at frame 3 is removed
        // once frame passes 5.
        this.lastFrame = (byte)(frames-1);
        this.posX = posX;
        this.posY = posY;
     }

    public final void launch() {
       try{
           this.delayCounter = this.frameDelay; 
           super.setPosition(this.posX, this.posY);
           super.setFrame(this.frame);
           super.setVisible(true);
       }catch(Exception e){
           e.printStackTrace();
       }
    }
    
    public final void setFrameDelays(byte x, byte y){
        this.frameDelay = x;
        this.frameDelayReset = y;
    }
    
    public final void retire(){
        this.kind = STATE_DONE;
        super.setCollisionBox(0,0,0,0);
    }

    public final void animateOnce() {
        if(delayCounter <= 0){

            super.setFrame(this.frame);
            frame++;
            delayCounter = frameDelay;

        }else{
            delayCounter--;
        }
    }

    public final void animateLoop() {
        if(delayCounter <= 0){

            super.setFrame(this.frame);

            // Frame 0 is held for frameDelayReset extra steps before the loop moves on; with a
            // reset of 0 there is no hold.
            if(this.frame == 0 && loopCounter > 0){
                loopCounter--;
            }else{
                frame++;
                loopCounter = frameDelayReset;
            }
            
            if(frame > this.lastFrame){
                frame = 0;
            }
            delayCounter = frameDelay;

        }else{
            delayCounter--;
        }
    }
    
    public final void animatePingPong() {
        if(delayCounter <= 0){

            super.setFrame(this.frame);
            
            //cycle frames 1 to lastFrame - 3
            frame++;
            // Wraps back to 1 after lastFrame-3, so frame 0 and the last three frames are never
            // shown in this mode.
            if(frame > lastFrame - 3){
                frame = 1;
            }
            
            delayCounter = frameDelay;

        }else{
            delayCounter--;
        }
    }
}
