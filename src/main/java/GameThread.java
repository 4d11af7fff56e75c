public class GameThread extends Thread{
    public final GameScreen game;
    
    public boolean paused;
    
    public GameThread(GameScreen game) {
        this.game = game;
    }
    
    public final void run() {
    
        // GameScreen.graphics is only assigned inside paint(), so the wait below forces paints
        // until a Graphics is captured. All drawing in this loop uses it.
        try {
            //if we're not ready, busy wait (no sleep!)
            while(GameScreen.graphics == null){ game.repaint(); game.serviceRepaints(); }
            
            // loadState starts at 0 on a new screen, so the splash is shown only once. Setting it
            // to 1 makes paint() draw the HUD instead.
            if(game.loadState == 0){
                //show the loading graphic
                game.repaint();
                game.serviceRepaints();
                
                //wait 3 seconds for loading
                try{ Thread.sleep(3000); } catch(Exception e){}

                //switch to menus
                game.loadState = 1;
                // While lives remain, the loop below now blocks in wait() until the menu calls
                // unpause().
                game.gameThread.pause();

                Quest.display.setCurrent(game.screen);

            }

            while(true){ // The Loop!
                
                // The pause flag is honoured only while lives remain. With none left, the
                // game-over branch runs even when paused.
                if(Player.lives > 0){
                    // wait() needs this monitor. unpause() is synchronized on the same object, so
                    // its notify cannot fall between the check and the wait.
                    synchronized(this){
                        while(this.paused){
                            try{ wait(); } catch(InterruptedException ie){}
                        }
                    }
                }else{
                    if(Player.lives <= 0){
                        // transitioning stops keyPressed from pausing on the back keys during the
                        // game-over sequence.
                        GameScreen.transitioning = true; 
                        game.repaint(); 
                        game.serviceRepaints();
                        
                        // resetStats below restores lives to 3, so after continue the next pass
                        // sees this flag and waits for unpause().
                        game.gameThread.pause();
                        
                        try{ Thread.sleep(500); } catch(Exception e){ }
                        
                        GameScreen.transitioning = true; 
                        game.clearSprites();

                        HiscoreForm hif = null;
                        // A qualifying score opens the form with the top-score label and mode 0;
                        // otherwise it gets the game-over text and mode 1.
                        if(HiscoreForm.qualifies(Player.score)){
                            hif = new HiscoreForm(game.midlet, game.screen, Texts.getText(Texts.topScoreLabel), 0, Player.score);
                        }else{
                            hif = new HiscoreForm(game.midlet, game.screen, Texts.getText(Texts.gameOverText), 1, Player.score);
                        }
                        
                        //reload the first level
                        GameScreen.level = 1;
                        MainMenu.loadLevel(game.self, GameScreen.level);
                        // Platform offsets depend on level, so they are set after level 1 is
                        // reloaded.
                        game.setLevelOffsets();

                        System.gc();

                        GameScreen.player.resetStats();
                        
                        MainMenu.firstTime = true;
                        game.screen.addCommand(game.screen.playCommand);
                        game.screen.removeCommand(game.screen.resumeCommand);
                        game.screen.removeCommand(game.screen.newGameCommand);

                        Quest.display.setCurrent(game.screen);

                        System.gc();
                        // The hiscore form is set last, so it is what ends up shown.
                        Quest.display.setCurrent(hif);
                        GameScreen.transitioning = false;
                        
                    }
                    continue;
                }


                if(Player.score < 0){ Player.score = 0; }

                //draw the background for this level
                game.background.setVisible(true);


                // graceFrames counts frames of grace after a hit (20 per hit). blinkHidden flips
                // each frame to blink the sprite, which is forced visible when the count reaches
                // 0.
                if(GameScreen.player.graceFrames > 0){

                    GameScreen.player.graceFrames--;

                    if(GameScreen.player.blinkHidden){
                        //flash the player after a hit
                        GameScreen.player.setVisible(false);
                    }else{
                        GameScreen.player.setVisible(true);
                    }

                    GameScreen.player.blinkHidden = !GameScreen.player.blinkHidden;
                    if(GameScreen.player.graceFrames == 0){ GameScreen.player.setVisible(true); }
                }

                // keyAction is 0 after any key release, so the player moves one step per frame
                // only while a key is held.
                if(GameScreen.keyAction != 0){
                  GameScreen.player.update();
                }

                game.background.paint(GameScreen.graphics);

                // Runs backwards so that removeElementAt(i) never shifts an element still to be
                // visited.
                for(int i = GameScreen.bullets.size() - 1; i >= 0; i--){
                    Projectile bullet = (Projectile)GameScreen.bullets.elementAt(i);

                    // Hits are tested only when tick reaches maxTicks (3). firstFrame then resets
                    // tick after this loop, so with bullets present this happens every third
                    // frame.
                    if(game.tick >= game.maxTicks){
                        game.firstFrame = true;
                        //check if the bullet hit the player
                        if(GameScreen.player.collidesWith(bullet)){
                            if(bullet.kind == Projectile.TYPE_COIN){
                                Player.score++; 
                                bullet.retire();
                                GameScreen.bullets.removeElementAt(i);
                            }else if(bullet.kind == Projectile.TYPE_BIG_COIN){
                                Player.score+=2;
                                bullet.retire();
                                GameScreen.bullets.removeElementAt(i);
                            }else if(bullet.kind == Projectile.TYPE_STAR){
                                Player.score+=3;
                                bullet.retire();
                                GameScreen.bullets.removeElementAt(i);
                            }else if(bullet.kind == Projectile.TYPE_EXTRA){
                                Player.score+=5;
                                // An extra is not retired: it moves to the decorations list, where it is
                                // animated and painted every frame.
                                bullet.setFrame(2);
                                GameScreen.decorations.addElement(bullet);
                                GameScreen.bullets.removeElementAt(i);
                            }else if(bullet.kind == Projectile.TYPE_GEM){
                                Player.score+=3;
                                bullet.retire();
                                // The gem sets hasGem, which the key requires and which shows
                                // the HUD icon.
                                GameScreen.player.hasGem = true;
                                GameScreen.bullets.removeElementAt(i);
                            }else if(bullet.kind == Projectile.TYPE_BOMB && bullet.phase == Projectile.PHASE_IDLE && Player.bombs < GameScreen.player.maxBombs){
                                //pick up the bomb
                                bullet.retire();
                                // An idle bomb is picked up as one bomb, but only while bombs are
                                // below maxBombs (3), which caps the stock.
                                Player.bombs++;
                                GameScreen.bullets.removeElementAt(i);
                            }else if(GameScreen.player.graceFrames == 0 && bullet.kind == Projectile.TYPE_BOMB && bullet.phase == Projectile.PHASE_FALL){
                                if(Player.lives > 0){
                                    Player.lives--;
                                    // Twenty frames of grace keep one contact from costing more
                                    // than one life.
                                    GameScreen.player.graceFrames = 20;
                                }
                            }else if(bullet.kind == Projectile.TYPE_KEY && GameScreen.player.hasGem){
                                Player.score+=5; 
                                // retire sets kind to STATE_DONE, so no branch here matches the
                                // key again. levelComplete is handled after painting.
                                bullet.retire();
                                game.levelComplete = true;
                            }
                        }
                    }

                    if(bullet.active){
                        if(bullet.kind == Projectile.TYPE_BOMB){
                            if(bullet.phase == Projectile.PHASE_RISE){
                                //animate the rising mine until its timer runs out
                                    bullet.animatePingPong();

                                    bullet.timer--;

                                    if(bullet.timer <= 0){
                                        // In the fall phase the box grows to 24x24 from frame 3.
                                        // Listing it in pickups lets it remove enemies in the
                                        // enemy update below.
                                        bullet.phase = Projectile.PHASE_FALL;
                                        bullet.frame = 3;
                                        bullet.setCollisionBox(0,0,24,24);
                                        bullet.timer = 10;
                                        bullet.setFrameDelays((byte)1, (byte)0);
                                        GameScreen.pickups.addElement(bullet);
                                    }
                                }else if(bullet.phase == Projectile.PHASE_FALL){
                                    // animateOnce does not wrap, so a frame past lastFrame (5 for
                                    // the 6-frame hazard fired in keyPressed) marks the end.
                                    if(bullet.frame > (bullet.lastFrame)){
                                        //remove from the pickup collision calcs
                                        GameScreen.pickups.removeElement(bullet);

                                        bullet.retire();
                                        GameScreen.bullets.removeElementAt(i);
                                    }else{
                                        bullet.animateOnce();
                                    }
                                }
                            }else{
                                bullet.animateLoop();
                            }
                    }

                    bullet.paint(GameScreen.graphics);

                }

                if(game.firstFrame){ game.tick = 0; game.firstFrame = false;}

                game.tick++;

                for(int i = GameScreen.decorations.size() - 1; i >= 0; i--){
                    Projectile bullet = (Projectile)GameScreen.decorations.elementAt(i);

                    if(bullet.active){
                        bullet.animateLoop();
                    }

                    bullet.paint(GameScreen.graphics);
                }

                for(int i = GameScreen.enemies.size() - 1; i >= 0; i--){
                    Walker enemy = (Walker)GameScreen.enemies.elementAt(i);
                    if(GameScreen.player.graceFrames == 0 && GameScreen.player.collidesWith(enemy) && Player.lives > 0){
                        Player.lives--; 
                        GameScreen.player.graceFrames = 20;
                    }
                    enemy.paint(GameScreen.graphics);
                }

                GameScreen.player.paint(GameScreen.graphics);
                 
                
                // A pause() during this pass skips the repaint, since the menu may already be on
                // screen.
                if(!paused){
                    game.repaint();
                    //render right away
                    game.serviceRepaints();
                }

                // Before the last level, the next one loads at once. After the last, a 2 s wait
                // leaves the final frame up first. Both paths go through nextLevel, which
                // advances the level.
                if(game.levelComplete && GameScreen.level < GameScreen.maxLevel){
                    game.levelComplete = false;
                    GameScreen.nextLevel(game);
                }else if(game.levelComplete && GameScreen.level == GameScreen.maxLevel){
                    try{ Thread.sleep(2000); System.gc();} catch(Exception e){ }
                    game.levelComplete = false;
                    GameScreen.nextLevel(game);
                }

                //update the enemies only every few frames
                if(game.frameCounter >= game.shotCooldownMax){

                    //check if this enemy was hit
                    for(int i = GameScreen.enemies.size() - 1; i >= 0; i--){
                        Walker enemy = (Walker)GameScreen.enemies.elementAt(i);
                        for(int e = 0; e < GameScreen.pickups.size(); e++){
                            if(enemy.collidesWith((Projectile)GameScreen.pickups.elementAt(e))){
                                // The hit enemy's box is emptied and it leaves the list. The
                                // backward loop keeps removal from skipping enemies.
                                enemy.setCollisionBox(0,0,0,0);
                                GameScreen.enemies.removeElement(enemy);
                            }
                        }
                        if(enemy.paused){ enemy.animate();  }else{ enemy.move(); }
                    }

                    // Enemies update once every shotCooldownMax (3) frames.
                    game.frameCounter = 0;
                }

                game.frameCounter++;

                // Fixed 20 ms per pass; time spent drawing is not subtracted.
                Thread.sleep(20L);
            } // The Loop!
        }catch(Exception e){ 
            // Any exception ends the loop, and the thread with it.
            e.printStackTrace();
        }//end of exception handler
    }
    
    /**
     * notify wakes the loop's wait() and needs this monitor, hence synchronized.
     */
    public final synchronized void unpause(){
        this.paused = false;
        this.notify();
    }
    
    
    /**
     * Only sets the flag. The loop stops at its next pass, while lives remain.
     */
    public final void pause(){
        this.paused = true;
    }
}
