/*
 * Builds the game's main menu and handles its commands, switching the display between the menu,
 * alerts, a help form, a hiscore form and the game screen. startGame creates the GameScreen that
 * the play, new game and load commands drive. Before it runs, game is null and those commands
 * would fail. saveGame and loadGame move four progress values (level, lives, score, ammo) between
 * GameScreen's static saved* fields and record 3 of a record store. loadLevel reads a level
 * resource into the map array, a background sprite and the shared enemy, bullet and decoration
 * vectors.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.rms.RecordStore;

/**
 * The form is its own command listener, and it also listens to the help form it creates, so one
 * commandAction dispatches every menu and help command by identity.
 */
public class MainMenu extends Form implements CommandListener {

  public Quest quest;
  /**
   * Assigned only in startGame, so it stays null until that has run.
   */
  public GameScreen game;
  public Command playCommand;
  public Command aboutCommand;
  public Command rulesCommand;
  public Command exitCommand;
  public Command backCommand;
  public Command optionsCommand;
  public Command saveCommand;
  public Command loadCommand;
  public Command resumeCommand;
  public Command newGameCommand;
  public Command supportCommand;
  public Command helpCommand;
  /**
   * Always this. Alerts pass it as the screen to return to once they are dismissed.
   */
  public MainMenu menuForm;
  /**
   * Static, so the switch from Play to Resume/New game happens once per run of the program, not
   * once per menu instance.
   */
  public static boolean firstTime=true;
  /**
   * Shared handle that saveGame and loadGame each reopen and close in turn.
   */
  public static RecordStore recordStore;
  /**
   * Read only in the constructor, so it must be set before the menu is built to appear on the
   * form.
   */
  public static Image splashImage=null;

  public MainMenu(Quest quest,GameScreen gameScreen,byte startMode)
  {
    super("ConQuest 1773");  
    this.quest = quest;
    
    // Help, exit and back are created here but not added to the menu: exit and back go to the help
    // form, while resume and new game are added on first play or load.
    helpCommand = new Command(Texts.getText(Texts.helpLabel),Command.SCREEN,10);
    playCommand = new Command(Texts.getText(Texts.playLabel),Command.SCREEN,1);
    supportCommand=new Command(Texts.getText(Texts.supportLabel),Command.SCREEN,4);
    resumeCommand = new Command(Texts.getText(Texts.resumeLabel),Command.SCREEN,2);
    newGameCommand = new Command(Texts.getText(Texts.restartLabel),Command.SCREEN,3);
    aboutCommand = new Command(Texts.getText(Texts.aboutLabel),Command.SCREEN,5);
    rulesCommand=new Command(Texts.getText(Texts.storyTitle),Command.SCREEN,6);
    optionsCommand=new Command(Texts.getText(Texts.optionsLabel),Command.SCREEN,7);
    saveCommand=new Command(Texts.getText(Texts.saveLabel),Command.SCREEN,8);
    loadCommand=new Command(Texts.getText(Texts.loadGameLabel),Command.SCREEN,9);
    exitCommand=new Command(Texts.getText(Texts.exitLabel),Command.SCREEN,2);
    backCommand=new Command(Texts.getText(Texts.backLabel),Command.SCREEN,1);
    menuForm = this;

    // The splash image is the form's only item. Everything else is reached through commands.
    append(new ImageItem(null, splashImage,ImageItem.LAYOUT_CENTER,null));    
    addCommand(playCommand);
    addCommand(supportCommand);
    addCommand(aboutCommand);
    addCommand(rulesCommand);
    addCommand(optionsCommand);
    addCommand(loadCommand);
    addCommand(saveCommand);
    addCommand(helpCommand); 
    setCommandListener(this);
  }
  
  public final void commandAction(Command c, Displayable s)
  {
	  // Help shows a MessageForm carrying exitCommand and backCommand; because its listener is
	  // this form, those two commands come back through the branches below.
	  if(c==helpCommand)
	  {
		  Displayable msg=new MessageForm(Texts.getText(Texts.helpLabel),Texts.getText(Texts.navigationHelpText),exitCommand,backCommand);
		  msg.setCommandListener(this);
		  Quest.display.setCurrent(msg);
	  }    
      else if (c == exitCommand)
          quest.exit();
      else if(c == backCommand)
    	  Quest.display.setCurrent(this);
      else if (c == playCommand||c==resumeCommand)
      {
    	  // On the first play or resume, Play is replaced by Resume and New game. The load branch
    	  // below does the same swap.
    	  if(firstTime)
    	  {
    		  removeCommand(playCommand);
    		  addCommand(resumeCommand);
    		  addCommand(newGameCommand);
    		  firstTime=false;
    	  }
    	  // The shared userThreadRunning flag is cleared before the game screen is shown and its
    	  // thread resumed.
    	  GameScreen.userThreadRunning=false;
          Quest.display.setCurrent(game);
          game.resumeThread();
          System.gc();
      }
      else if(c==newGameCommand)
      {
    	  GameScreen.userThreadRunning=false;
    	  // New game resets the level before showing the screen, so the player restarts rather
    	  // than continuing.
    	  game.resetLevel();
          Quest.display.setCurrent(game);
          game.resumeThread();
          System.gc();
      }
      else if(c== supportCommand)
      {
          // The localized support text is followed by fixed contact lines. The alert has no
          // timeout and returns to menuForm when dismissed.
          StringBuffer supportInfo = new StringBuffer();
          supportInfo.append( Texts.getText( Texts.supportText ) );
	  supportInfo.append(" eMail: support@studio.example\nURL: http://www.studio.example.");
	  Alert alrt=new Alert(Texts.getText(Texts.supportLabel),supportInfo.toString(),null,null);
	  alrt.setTimeout(Alert.FOREVER);
	  Quest.display.setCurrent(alrt,menuForm);
      }
      else if(c==aboutCommand)
      {
    	  // The about text is fixed lines plus the version and release strings from Texts.
    	  StringBuffer aboutInfo = new StringBuffer();
          aboutInfo.append("ConQuest 1773\n");
          aboutInfo.append("episode 1\n");
          aboutInfo.append("ver:"+Texts.version+" "+Texts.releaseDate+"\n");
          aboutInfo.append("Published by: Example Publisher\nDeveloped by: Example Developer\n");
          aboutInfo.append("Copyright by: Example Developer\nSupport: support@studio.example");
          Alert alrt = new Alert( Texts.getText( Texts.aboutLabel ), aboutInfo.toString( ), null, null);
          alrt.setTimeout( Alert.FOREVER );
          Quest.display.setCurrent( alrt, menuForm );
      }
      else if(c==rulesCommand)
      {
    	  // The rules command shows the localized story intro in a modal alert.
    	  String str = Texts.getText( Texts.storyIntroText );
          Alert alrt = new Alert( Texts.getText( Texts.storyTitle ), str, null, null );
          alrt.setTimeout( Alert.FOREVER );
          Quest.display.setCurrent( alrt, menuForm );

      }
      else if(c==optionsCommand)
      {
    	  // The options command opens a HiscoreForm titled with the hiscores label and given this
    	  // menu as its parent. The numeric arguments are passed as they are.
    	  HiscoreForm hiscoreForm = new HiscoreForm( quest, this, Texts.getText(Texts.hiscoresLabel), 2 , 0);
          Quest.display.setCurrent(hiscoreForm);
      }      
      else if(c==loadCommand)
      {
      	    GameScreen.userThreadRunning=false;
    	  
    	  //Load game...
    	  loadGame();
          // These lines run even when loadGame failed, in which case the previous saved* values
          // are applied. Player.bombs takes the saved ammo value.
          GameScreen.level=GameScreen.savedLevel;
          // The level is loaded before lives, score and bombs are copied from the saved values.
          game.loadLevel(GameScreen.level);
          Player.lives=GameScreen.savedLives;
          Player.score=GameScreen.savedScore;
          Player.bombs=GameScreen.savedAmmo;
          
          Quest.display.setCurrent(game);
          game.resumeThread();          
            System.gc();
      	    // The load path swaps the menu commands just as first play does, so after loading, the
      	    // menu offers Resume and New game.
      	    if(firstTime)
            {
              removeCommand(playCommand);
              addCommand(resumeCommand);
              addCommand(newGameCommand);
              firstTime=false;
            }
      }
      else if(c==saveCommand)
      {
    	  // saveGame stores the GameScreen.saved* fields, not the live Player values. The "saved"
    	  // alert appears whether or not the write succeeded, because saveGame catches its own
    	  // exceptions.
    	  saveGame();
          StringBuffer sb = new StringBuffer();
          sb.append(Texts.getText(Texts.gameSavedText));
          Alert alrt = new Alert(Texts.getText(Texts.saveLabel), sb.toString(), null, null);        
          alrt.setTimeout(Alert.FOREVER);
          Quest.display.setCurrent(alrt, this);
          System.gc();
      }
  }

  /**
   * Creates the game screen with this menu as its return target, then starts and immediately
   * pauses its thread, so the thread exists but stays idle until Play, New game or Load resumes
   * it.
   */
  public final void startGame()
  {
	// Replaces any earlier game screen, so calling startGame again discards the previous one.
	game=new GameScreen(quest,menuForm);
    System.gc();
    game.startThread();
    game.pauseThread();
    HiscoreForm.open( "tsbase", 5, (byte) 2 );
    System.gc();

  }
  /**
   * Writes level, lives, score and ammo as four big-endian ints, 16 bytes in that order, which is
   * the order loadGame reads them back.
   */
  public final void saveGame()
  {
	 try
     {
		 // Passing true creates the store if it is missing.
		 recordStore=RecordStore.openRecordStore("gamedata",true);
		 ByteArrayOutputStream baos = new ByteArrayOutputStream();
		 DataOutputStream dos = new DataOutputStream(baos);
		 dos.writeInt(GameScreen.savedLevel);
		 dos.writeInt(GameScreen.savedLives);
		 dos.writeInt(GameScreen.savedScore);
		 dos.writeInt(GameScreen.savedAmmo);
		 byte out[]=baos.toByteArray();
		 baos.close();
		 // setRecord only replaces an existing record 3. If the store has no such record, the call
		 // throws, the exception is printed and nothing is written.
		 recordStore.setRecord(3,out,0,out.length);
		 recordStore.closeRecordStore();
     }
     catch (Exception ee) {
        ee.printStackTrace();
	     }
  }
  /**
   * Static, so it can run without a menu instance. It only fills the GameScreen.saved* fields, and
   * the caller applies them.
   */
  public static void loadGame()
  {
	  try
      {
		recordStore=RecordStore.openRecordStore("gamedata",true);
      	// getRecord returns the whole record. The reads below consume its first 16 bytes.
      	byte[] output = recordStore.getRecord(3);
        ByteArrayInputStream bais = new ByteArrayInputStream(output);
        DataInputStream dis = new DataInputStream(bais);
        // Fields are assigned one by one, so a short record updates only part of them. With an
        // 8-byte record, level and lives are set, the third readInt throws, and score and ammo
        // keep their previous values.
        GameScreen.savedLevel=dis.readInt();
        GameScreen.savedLives=dis.readInt();
        GameScreen.savedScore=dis.readInt();
        GameScreen.savedAmmo=dis.readInt();
        dis.close();
        bais.close();
        recordStore.closeRecordStore();
      }
      catch (Exception ee) {
        ee.printStackTrace();
      }
  }
  /**
   * Reads resource "/l<i>": levelMap.length raw bytes of map, then an int length n, then n bytes
   * of object text. It then loads "/l<i>.png" as the background. For i=3 these are "/l3" and
   * "/l3.png". It returns true only when everything has been parsed. On any exception it prints
   * the trace, sets GameScreen.level to 1 and returns false. Objects added to the vectors before
   * the failure stay there.
   */
  public static boolean loadLevel(GameScreen game,int i)
  {  
	boolean loaded=false;
	int jj=0;
	  try
	  {                
		  // If the resource is missing, is is null, and the first readFully on the wrapping stream
		  // throws, which lands in the catch below.
		  InputStream is=new Object().getClass().getResourceAsStream("/l"+String.valueOf(i));
		  System.gc();
		  DataInputStream dis=new DataInputStream(is);
	//Read map
	  dis.readFully(GameScreen.levelMap,0,GameScreen.levelMap.length);
	//Read objects string
	  int size=dis.readInt();
	  // Each byte is widened to a char one to one, so the object text must be plain ASCII. A
	  // negative byte would become a char near the top of the char range.
	  byte[] array= new byte[size];
	  dis.readFully(array,0,size);
	  char[] charArray = new char[array.length]; 
	  for(int j=0;j<array.length;j++)
		  charArray[j]=(char)array[j];
	  String s=String.valueOf(charArray);
	  is.close();
	  System.gc();

	  // The background image name is the level resource name plus ".png".
	  game.background=new Sprite("/l"+String.valueOf(i)+".png",1);
	  game.background.setPosition(0,0);
	  game.background.setVisible(true);

	//Parse objects: each line is "type,x,y" or "type,x,y,z"
	  int jj1=0;
	  // These alternation counters start at 0 for every level load.
	  int bonusFlip=0;
	  int chestFlip=0;
	  int torchFlip=0;
	  int spikeFlip=0;
	  int a=0, b=0, c=0;
	  int len=s.length();
	  // Each record is a type number, a comma, then two or three comma-separated numbers ending in
	  // '\n'. For "2,40,96\n" the type is 2 and jj moves to 2, a=40 and jj moves to 5, b=96 and jj
	  // ends at 8, which equals len and ends the loop. Every line, the last included, needs its
	  // '\n', or indexOf returns -1 and substring throws. A type with no case leaves its remaining
	  // fields to be read as the next type.
	  while(jj<len)
	  {		  
		jj1=jj;
		jj=s.indexOf(",",jj1);
		int type=Integer.parseInt(s.substring(jj1,jj));
		jj++;
		switch(type)
		{
			// Three-field enemies (types 1, 6, 7, 8, 9, 12, 16, 17) pass a, b and c to Walker,
			// together with fixed per-type sizes and a type byte. Each image is cached in a static
			// Texts field, so it loads once and is reused on later levels.
			case 1:
			{
				jj1=jj;
				jj=s.indexOf(",",jj1);
				a=Integer.parseInt(s.substring(jj1,jj));
				jj++;
				jj1=jj;
				jj=s.indexOf(",",jj1);
				b=Integer.parseInt(s.substring(jj1,jj));
				jj++;
				jj1=jj;
				jj=s.indexOf("\n",jj1);
				c=Integer.parseInt(s.substring(jj1,jj));
				jj++;
			//Create sprite and add it to enemies
				if(Texts.enemy3Image==null)	  
				  Texts.enemy3Image=Image.createImage("/e3.png");
				game.gameEnemy=new Walker(a, b, c, 2, 16, 16, 4, Texts.enemy3Image, (byte) 3);
				game.gameEnemy.setCollisionBox(2,0,10,16);
				game.gameEnemy.start();
				GameScreen.enemies.addElement(game.gameEnemy);
				break;
			}
			// Two-field items (types 2, 3, 4, 10, 11, 13, 14, 15) become Projectiles at (a, b).
			// All except torches go into the bullets vector.
			case 2:
			{
				jj1=jj;
				jj=s.indexOf(",",jj1);
				a=Integer.parseInt(s.substring(jj1,jj));
				jj++;
				jj1=jj;
				jj=s.indexOf("\n",jj1);
				b=Integer.parseInt(s.substring(jj1,jj));
				jj++;
				if(Texts.coinImage==null)	  
					Texts.coinImage=Image.createImage("/bon1.png");
				game.gameBullet=new Projectile( a, b, 8, 8, 3, Texts.coinImage);
					// bonusFlip is shared by types 2, 13 and 14. Consecutive items of those types
					// alternate between frame 1 with times (4,5) and frame 2 with times (5,4),
					// whatever their type.
					if(bonusFlip!=0)
					{
						game.gameBullet.frame=1;
						game.gameBullet.setFrameDelays((byte)4,(byte)5);
					}
					else
					{
						game.gameBullet.frame=2;
						game.gameBullet.setFrameDelays((byte)5,(byte)4);
					}
					// Because bonusFlip starts at 0, the first bonus in a level gets frame 2. A
					// coin, then a star, then a big coin get frames 2, 1, 2.
					bonusFlip=bonusFlip==0?1:0;
					game.gameBullet.kind=Projectile.TYPE_COIN;
					game.gameBullet.active=true;
					game.gameBullet.launch();
					GameScreen.bullets.addElement(game.gameBullet);
				break;
			}
			case 3:
			{
				jj1=jj;
				jj=s.indexOf(",",jj1);
				a=Integer.parseInt(s.substring(jj1,jj));
				jj++;
				jj1=jj;
				jj=s.indexOf("\n",jj1);
				b=Integer.parseInt(s.substring(jj1,jj));
				jj++;
				if(Texts.gemImage==null)	  
					Texts.gemImage=Image.createImage("/key1.png");
				game.gameBullet=new Projectile( a, b, 8, 5, 1, Texts.gemImage);
				game.gameBullet.setCollisionBox(0,0,7,5);
				game.gameBullet.kind=Projectile.TYPE_GEM;
				game.gameBullet.launch();
				GameScreen.bullets.addElement(game.gameBullet);
				break;
			}
			case 4:
			{
				jj1=jj;
				jj=s.indexOf(",",jj1);
				a=Integer.parseInt(s.substring(jj1,jj));
				jj++;
				jj1=jj;
				jj=s.indexOf("\n",jj1);
				b=Integer.parseInt(s.substring(jj1,jj));
				jj++;
				if(Texts.keyImage==null)	  
					Texts.keyImage=Image.createImage("/door1.png");
				game.gameBullet=new Projectile( a, b, 16, 16, 1, Texts.keyImage);				
				game.gameBullet.kind=Projectile.TYPE_KEY;
				game.gameBullet.launch();
				GameScreen.bullets.addElement(game.gameBullet);
				break;
			}
			// Type 5 places the player rather than creating an object. The three values go
			// straight to setPosition, so a later type 5 line overrides an earlier one.
			case 5:
			{
				//Position player
				jj1=jj;
				jj=s.indexOf(",",jj1);
				a=Integer.parseInt(s.substring(jj1,jj));
				jj++;
				jj1=jj;
				jj=s.indexOf(",",jj1);
				b=Integer.parseInt(s.substring(jj1,jj));
				jj++;
				jj1=jj;
				jj=s.indexOf("\n",jj1);
				c=Integer.parseInt(s.substring(jj1,jj));
				jj++;
				GameScreen.player.setPosition(a,b,c);
				break;
			}
			case 6:
			{
				jj1=jj;
				jj=s.indexOf(",",jj1);
				a=Integer.parseInt(s.substring(jj1,jj));
				jj++;
				jj1=jj;
				jj=s.indexOf(",",jj1);
				b=Integer.parseInt(s.substring(jj1,jj));
				jj++;
				jj1=jj;
				jj=s.indexOf("\n",jj1);
				c=Integer.parseInt(s.substring(jj1,jj));
				jj++;
				if(Texts.enemy1Image==null)	  
					Texts.enemy1Image=Image.createImage("/e1.png");
				game.gameEnemy=new Walker(a, b, c, 2, 24, 30, 10, Texts.enemy1Image, (byte) 1);
				game.gameEnemy.setCollisionBox(2,0,19,30);
				game.gameEnemy.start();
				GameScreen.enemies.addElement(game.gameEnemy);
				break;
			}
			case 7:
			{
				jj1=jj;
				jj=s.indexOf(",",jj1);
				a=Integer.parseInt(s.substring(jj1,jj));
				jj++;
				jj1=jj;
				jj=s.indexOf(",",jj1);
				b=Integer.parseInt(s.substring(jj1,jj));
				jj++;
				jj1=jj;
				jj=s.indexOf("\n",jj1);
				c=Integer.parseInt(s.substring(jj1,jj));
				jj++;
				if(Texts.enemy2Image==null)	  
					Texts.enemy2Image=Image.createImage("/e2.png");
				game.gameEnemy=new Walker(a, b, c, 2, 24, 28, 8, Texts.enemy2Image, (byte) 2);
				game.gameEnemy.setCollisionBox(1,0,21,28);
				game.gameEnemy.start();
				GameScreen.enemies.addElement(game.gameEnemy);
				break;
			}
			case 8:
			{
				jj1=jj;
				jj=s.indexOf(",",jj1);
				a=Integer.parseInt(s.substring(jj1,jj));
				jj++;
				jj1=jj;
				jj=s.indexOf(",",jj1);
				b=Integer.parseInt(s.substring(jj1,jj));
				jj++;
				jj1=jj;
				jj=s.indexOf("\n",jj1);
				c=Integer.parseInt(s.substring(jj1,jj));
				jj++;
				if(Texts.enemy4Image==null)	  
					Texts.enemy4Image=Image.createImage("/e4.png");
				game.gameEnemy=new Walker(a, b, c, 1, 32, 20, 8, Texts.enemy4Image, (byte) 4);
				game.gameEnemy.setCollisionBox(2,0,26,20);
				game.gameEnemy.start();
				GameScreen.enemies.addElement(game.gameEnemy);
				break;
			}
			case 9:
			{
				jj1=jj;
				jj=s.indexOf(",",jj1);
				a=Integer.parseInt(s.substring(jj1,jj));
				jj++;
				jj1=jj;
				jj=s.indexOf(",",jj1);
				b=Integer.parseInt(s.substring(jj1,jj));
				jj++;
				jj1=jj;
				jj=s.indexOf("\n",jj1);
				c=Integer.parseInt(s.substring(jj1,jj));
				jj++;
				if(Texts.enemy5Image==null)	  
					Texts.enemy5Image=Image.createImage("/e5.png");
				game.gameEnemy=new Walker(a, b, c, 2, 24, 16, 8, Texts.enemy5Image, (byte) 5);
				game.gameEnemy.setCollisionBox(1,0,23,16);
				game.gameEnemy.start();
				GameScreen.enemies.addElement(game.gameEnemy);
				break;
			}
			case 10:
			{
				jj1=jj;
				jj=s.indexOf(",",jj1);
				a=Integer.parseInt(s.substring(jj1,jj));
				jj++;
				jj1=jj;
				jj=s.indexOf("\n",jj1);
				b=Integer.parseInt(s.substring(jj1,jj));
				jj++;
				if(Texts.torchImage==null)	  
					Texts.torchImage=Image.createImage("/torch1.png");
				game.gameBullet=new Projectile( a, b, 8, 8, 2, Texts.torchImage);
				game.gameBullet.kind=Projectile.TYPE_TORCH;
				// Torches alternate their start frame between 1 and 0. Unlike the other pickups
				// they go into the decorations vector, not bullets.
				if(torchFlip!=0)
				{
					game.gameBullet.frame=0;
					game.gameBullet.setFrameDelays((byte)2,(byte)0);
				}
				else
				{
					game.gameBullet.frame=1;
					game.gameBullet.setFrameDelays((byte)2,(byte)0);
				}
				// Because torchFlip starts at 0, the first torch starts on frame 1, the second on
				// 0 and the third on 1 again.
				torchFlip=torchFlip==0?1:0;
				game.gameBullet.active=true;
				game.gameBullet.launch();
				GameScreen.decorations.addElement(game.gameBullet);
				break;
			}
			case 11:
			{
				jj1=jj;
				jj=s.indexOf(",",jj1);
				a=Integer.parseInt(s.substring(jj1,jj));
				jj++;
				jj1=jj;
				jj=s.indexOf("\n",jj1);
				b=Integer.parseInt(s.substring(jj1,jj));
				jj++;
				if(Texts.bombImage==null)	  
					Texts.bombImage=Image.createImage("/bomb1.png");
				game.gameBullet=new Projectile( a, b, 24, 24, 6, Texts.bombImage);
				game.gameBullet.setCollisionBox(8,16,5,8);
				game.gameBullet.kind=Projectile.TYPE_BOMB;
				game.gameBullet.launch();
				GameScreen.bullets.addElement(game.gameBullet);
				break;
			}
			case 12:
			{
				jj1=jj;
				jj=s.indexOf(",",jj1);
				a=Integer.parseInt(s.substring(jj1,jj));
				jj++;
				jj1=jj;
				jj=s.indexOf(",",jj1);
				b=Integer.parseInt(s.substring(jj1,jj));
				jj++;
				jj1=jj;
				jj=s.indexOf("\n",jj1);
				c=Integer.parseInt(s.substring(jj1,jj));
				jj++;
				if(Texts.spikeImage==null)
					Texts.spikeImage=Image.createImage("/e6.png");
				// Spikes are the only enemy that is marked paused before start.
				game.gameEnemy=new Walker(a, b, c, 2, 8, 20, 4, Texts.spikeImage, (byte) 6);
				game.gameEnemy.setCollisionBox(0,0,7,7);
				game.gameEnemy.paused=true;
				game.gameEnemy.start();
				if(spikeFlip!=0)
				{
					game.gameEnemy.currentFrame=0;
				}
				else
				{
					game.gameEnemy.currentFrame=2;
				}
				// Spikes alternate frames starting from 2: the first spike gets frame 2, the
				// second 0 and the third 2.
				spikeFlip=spikeFlip==0?1:0;
				// Frame times for spikes are set after start and after the start frame is chosen.
				game.gameEnemy.setFrameTimes((byte)0,(byte)4);
				GameScreen.enemies.addElement(game.gameEnemy);
				break;
			}
			case 13:
			{
				jj1=jj;
				jj=s.indexOf(",",jj1);
				a=Integer.parseInt(s.substring(jj1,jj));
				jj++;
				jj1=jj;
				jj=s.indexOf("\n",jj1);
				b=Integer.parseInt(s.substring(jj1,jj));
				jj++;
				if(Texts.bigCoinImage==null)	  
					Texts.bigCoinImage=Image.createImage("/bon2.png");
				game.gameBullet=new Projectile( a, b, 8, 8, 4, Texts.bigCoinImage);
				game.gameBullet.setCollisionBox(0,0,8,8);
				if(bonusFlip!=0)
				{
					game.gameBullet.frame=1;
					game.gameBullet.setFrameDelays((byte)4,(byte)5);
				}
				else
				{
					game.gameBullet.frame=2;
					game.gameBullet.setFrameDelays((byte)5,(byte)4);
				}
				bonusFlip=bonusFlip==0?1:0;
				game.gameBullet.kind=Projectile.TYPE_BIG_COIN;
				game.gameBullet.active=true;
				game.gameBullet.launch();
				GameScreen.bullets.addElement(game.gameBullet);
				break;
			}
			case 14:
			{
				jj1=jj;
				jj=s.indexOf(",",jj1);
				a=Integer.parseInt(s.substring(jj1,jj));
				jj++;
				jj1=jj;
				jj=s.indexOf("\n",jj1);
				b=Integer.parseInt(s.substring(jj1,jj));
				jj++;
				if(Texts.starImage==null)	  
					Texts.starImage=Image.createImage("/bon3.png");
				game.gameBullet=new Projectile( a, b, 8, 8, 3, Texts.starImage);
				game.gameBullet.setCollisionBox(0,0,8,8);
				if(bonusFlip!=0)
				{
					game.gameBullet.frame=1;
					game.gameBullet.setFrameDelays((byte)4,(byte)5);
				}
				else
				{
					game.gameBullet.frame=2;
					game.gameBullet.setFrameDelays((byte)5,(byte)4);
				}
				bonusFlip=bonusFlip==0?1:0;
				game.gameBullet.kind=Projectile.TYPE_STAR;
				game.gameBullet.active=true;
				game.gameBullet.launch();
				GameScreen.bullets.addElement(game.gameBullet);
				break;
			}
			case 15:
			{
				jj1=jj;
				jj=s.indexOf(",",jj1);
				a=Integer.parseInt(s.substring(jj1,jj));
				jj++;
				jj1=jj;
				jj=s.indexOf("\n",jj1);
				b=Integer.parseInt(s.substring(jj1,jj));
				jj++;
				if(Texts.chestImage==null)	  
					Texts.chestImage=Image.createImage("/chest1.png");
				game.gameBullet=new Projectile( a, b, 24, 18, 3, Texts.chestImage);
				game.gameBullet.kind=Projectile.TYPE_EXTRA;
				game.gameBullet.setCollisionBox(0,0,8,8);
				// Chests alternate start frames, the first one in a level getting frame 1 and the
				// next 0.
				if(chestFlip!=0)
				{
					game.gameBullet.frame=0;
				}
				else
				{
					game.gameBullet.frame=1;
				}
				chestFlip=chestFlip==0?1:0;
				game.gameBullet.launch();
				GameScreen.bullets.addElement(game.gameBullet);
				break;
			}
			case 16:
			{
				jj1=jj;
				jj=s.indexOf(",",jj1);
				a=Integer.parseInt(s.substring(jj1,jj));
				jj++;
				jj1=jj;
				jj=s.indexOf(",",jj1);
				b=Integer.parseInt(s.substring(jj1,jj));
				jj++;
				jj1=jj;
				jj=s.indexOf("\n",jj1);
				c=Integer.parseInt(s.substring(jj1,jj));
				jj++;
				if(Texts.enemy7Image==null)	  
					Texts.enemy7Image=Image.createImage("/e7.png");
				game.gameEnemy=new Walker(a, b, c, 1, 32, 16, 4, Texts.enemy7Image, (byte) 7);
				game.gameEnemy.setCollisionBox(0,0,32,16);
				game.gameEnemy.start();
				GameScreen.enemies.addElement(game.gameEnemy);
				break;
			}
			case 17:
			{
				jj1=jj;
				jj=s.indexOf(",",jj1);
				a=Integer.parseInt(s.substring(jj1,jj));
				jj++;
				jj1=jj;
				jj=s.indexOf(",",jj1);
				b=Integer.parseInt(s.substring(jj1,jj));
				jj++;
				jj1=jj;
				jj=s.indexOf("\n",jj1);
				c=Integer.parseInt(s.substring(jj1,jj));
				jj++;
				if(Texts.enemy8Image==null)	  
					Texts.enemy8Image=Image.createImage("/e8.png");
				game.gameEnemy=new Walker(a, b, c, 1, 8, 8, 4, Texts.enemy8Image, (byte) 8);
				game.gameEnemy.setCollisionBox(0,0,8,8);
				game.gameEnemy.start();
				GameScreen.enemies.addElement(game.gameEnemy);
				break;
			}
		}
	  }
	  // Reached only after the whole object text has been parsed without an exception.
	  loaded=true;
      }  catch (Exception e) {
		e.printStackTrace();
		// A failed load resets the shared level number to 1, and the caller gets false.
		GameScreen.level=1;
	  }
	  return loaded;
  }
}
