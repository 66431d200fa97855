/*
 * Runs the screens of a whack-the-enemy game on a fixed 130 by 130 canvas: loading, menu, help,
 * about, high score, a code screen, the game itself, a quit prompt, a result box and an exit
 * splash. run acts as a frame loop. Each call first advances the current state in tick, then
 * repaints, then applies any state change that key handlers or tick requested in nextGameState. It
 * then sleeps and requeues itself through callSerially. Static backgrounds are drawn once into the
 * offscreen image buf when a state is entered, and paint copies buf before it draws the parts that
 * change.
 */
package dalbelio.syslik;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The implemented interfaces supply the constants used unqualified here: key codes PM_*, string
 * ids STRING_*, enemy types and states, and soft key sizes and rows.
 */
public class MainCanvas extends Canvas implements Runnable, KeyCodeInterface, StringParamInterface, FontParamInterface, EnemyParamInterface, SoftKeyParam{
		
	private static final int MENU_BG_COLOR = 0x9b3a2a;

	public static int SCREEN_W = 0, SCREEN_H = 0;
	/**
	 * Key passed to megaCryptoArmor when the code screen is entered.
	 */
	private final int keyGen = 1111;
	
	/**
	 * Values held by gameState and nextGameState; the switch statements in paint, keyPressed, tick
	 * and switchState branch on them.
	 */
	private static final int
		GS_MAIN_LOAD = 0,
		GS_MAIN_MENU = 1,
		GS_ABOUT = 2,
		GS_HELP =  3,
		GS_GAME =  4,
		GS_EXIT = 5,
		GS_HISCORE = 6,
		GS_FAILE = 7,
		GS_SHOW_TOTAL_SCORE = 8,
		GS_MENU_QUIT = 9,
		GS_KONKURS = 10;
	
	/**
	 * Frame delays in milliseconds for Thread.sleep in run; loading step 1 replaces both with
	 * values from the config file.
	 */
	private static int 
		TM_GAME = 200,
		TM_ANY = 5;
	
	/**
	 * Set by getPressedKey on each key event so that keyPressed can switch on a logical key rather
	 * than a device code.
	 */
	private int currKey;
	public boolean keyPress;
	/**
	 * Highlighted main menu row, kept in 0..4 and wrapping at both ends; rows map to game, high
	 * score, help, about and exit.
	 */
	int selectedMenuItem = 0;
	
	/**
	 * The loading screen and the exit splash both count loadingStep up to this value, one step per
	 * tick; only steps 0 to 4 of loading do work, and the rest only move the bar.
	 */
	private static final int loadingStepsCount = 20 ;
	private int loadingStep = 0;

	private Image url, bg, spl, soft;
	/**
	 * Offscreen image, drawn through bugGraphics, that holds each screen's static layer; paint
	 * copies it first in every state.
	 */
	private Image buf;
	private Graphics bugGraphics;
	
	private Image hand;
	

	/**
	 * handX and handY hold the coordinates of the last hole hit, and drawHand draws relative to
	 * them; handFrame picks the column of the hand strip and is advanced by tick until it returns
	 * to HAND_DEF_FRAME.
	 */
	private int
		handFrame = HAND_DEF_FRAME,
		handX = 0,
		handY = 0,
		cursorOffset = 0,
		helpPageID = 0;


	private int 
		level = 0;
	
	private static final int MAX_LEVEL_COUNT = 4;
	public static int MAX_LEVEL_AVAILABLE = 0;
	
	private Image enemyImg;  //enemy.png
	
	private Image arrImg;
	private Image enemyArr; //arrays.png
	
	/**
	 * Four-digit value shown interleaved with the high score on the code screen; it is recomputed
	 * each time that screen is entered.
	 */
	private int secretCode  = 0;
		
	/**
	 * Shared, mutable state for the nine holes, laid out as a 3 by 3 grid whose rows map to keys 1
	 * to 9. Column 3 is the sprite column drawEnemys draws. Rows persist between games and are
	 * reset only in switchState.
	 */
	private static final int[][] HOLES = 
		{
			//x, y, enemy type (-1 = free), frame / delay, state, hit animation counter
		  {4  , 20 , -1 , 0, 0, 0},
		  {48 , 20 , -1 , 0, 0, 0},
		  {89 , 17 , -1 , 0, 0, 0},
		  //2-nd line
		  {2  , 50 , -1 , 0, 0, 0},
		  {46 , 53 , -1 , 0, 0, 0},
		  {86 , 50 , -1 , 0, 0, 0},
		  //3-rd line
		  {4  , 83 , -1 , 0, 0, 0},
		  {47 , 82 , -1 , 0, 0, 0},
		  {88 , 79 , -1 , 0, 0, 0}
	  }; 
	/**
	 * Three groups of four values, used during the first hit phase: source x in arrays.png, clip
	 * width, then x and y offsets from the hole. Hit counter values 3, 4 and 5 select groups 0, 1
	 * and 2.
	 */
	private static final int[] arrows = {	0, 32, 3, -23,
											32, 50, -5, -28,
											82, 63, -13, -21};
	private int score = 0,
				addScoreStringIndex = 0,
				killsCounter=0;
	
	
	/**
	 * enemyEnable is the value passed to getRnd to pick an enemy type and rises with kills;
	 * enemyOnScreen caps live enemies and enemyOnScreenNow counts them. Both enemy counts are
	 * bytes, and missHits fits too, because the game ends at 51 misses.
	 */
	private byte enemyEnable = 1,
		 enemyOnScreen = 0,
		enemyOnScreenNow = 0,
		missHits = 0;
	
	public static int HISCORE = 0;
		
	long startTime;
	/**
	 * Handlers only write nextGameState. gameState changes in switchState, after the frame for the
	 * old state has been painted.
	 */
	private int gameState = 0, nextGameState = 0;
	private int timerRate = 0;

	private static final int
		MAIN_MENU_WIDTH = 160,
		MAIN_MENU_X	= 1;

	private static final int ARROWS_HEIGHT = 32;

	private int
		// moving about screen
		mAboutCurrentStringId,
		ABOUT_TEXT_LINES_COUNT = 26,
		mAboutTextPositionY,
		mAboutSitringVerticalDistance = 20;

	// about screen
	private int 
		mAboutLogoPositionY;


	private Image jbLogo;
	
	private int nextHoleIndex;


	/**
	 * Draws an outlined bar along the bottom edge whose filled part grows with loadingStep.
	 */
	private void drawProgressBar(Graphics g) {
		int x = 10;
		int width = SCREEN_W-(2*x);
		int height = 10;
		// With SCREEN_W at 130 the bar is 110 wide. Step 10 gives 110*10/19 = 57, and step 19
		// gives the full 110, filled as 107 inside the frame.
		int progressWidth = (width * loadingStep)/(loadingStepsCount-1);

		// рамка
		g.setColor(Globals.PROGRESS_BAR_COLOR);
		g.drawRect(x, SCREEN_H - height - 4, width, height);
		// прогресс
		g.fillRect(x + 2, SCREEN_H - height - 2, progressWidth - 3, height - 3);
	}

	protected void paint(Graphics g) {
		
		
		// Layout uses fixed coordinates for a 130 pixel square, so drawing is clipped to that area
		// before the background is cleared.
		g.setClip(0, 0, 130, 130);
		g.setColor(MENU_BG_COLOR);
    	g.fillRect(0, 0, SCREEN_W, SCREEN_H);
		
		switch( gameState ){
			case GS_MAIN_LOAD:
				g.setColor(0xFFFFFF);
				g.fillRect(0, 0, SCREEN_W, SCREEN_H);
				// buf is null only until load step 0 has run in tick.
				if(buf!=null){
					g.setClip(0, 0, SCREEN_W, SCREEN_H);
					g.drawImage(buf, 0, 0, 0);
				}
				drawProgressBar(g);
				break;
			
			case GS_MAIN_MENU:			
				g.drawImage(buf, 0, 0, 0);
				g.setColor(MENU_BG_COLOR);
				g.fillRect(3, 45, 119, 78);
				// Draws the five entries from STRING_MENU1 onward, 14 px apart and centred. The
				// selected row gets a black bar, and the clip is widened so the bar is not cut
				// off.
				for (int i = 0, str = STRING_MENU1; i < 5; i++, str++ ){
					int x = (SCREEN_W - Globals.getStringWidth(str, 0))/2;
					int y = 49 + i*14;
					if( i == selectedMenuItem ) {
						g.setColor(0);
						g.setClip(0, 0, SCREEN_W, SCREEN_H);
						g.fillRect(8, y + 2 - 1, 114, 14);
					}
					Globals.drawString(g, x, y, str, 0);
				}
				g.setClip(0, 0, SCREEN_W, SCREEN_H);
				g.drawImage(spl, 1, 1, 0);
									
				drawLeftSoftKey(SK_OK, g);
				
				break;

			
			case GS_ABOUT:
				g.drawImage(buf, 0, 0, 0);

				
				g.setColor(MENU_BG_COLOR);
				g.fillRect(3, 45, 119, 78);
				
				int x = 0;
				int y = 42;
				y = y - 7;
				// Four consecutive about strings, each centred and 14 px below the last, with
				// url.png centred below the final line.
				for( int i = 0, string = STRING_ABOUT0; i < 4; i++, string++ ){
					x = (SCREEN_W - Globals.getStringWidth( string, 0) ) / 2;
					y = y + 14;
					Globals.drawString(g, x, y, string, 0);
				}
				
				g.setClip(0, 0, SCREEN_W, SCREEN_H);
				x = (SCREEN_W - url.getWidth())/2;
				y = y + 13;
				g.drawImage(url, x, y, 0);
				
				g.drawImage(spl, 1, 1, 0);
				
				drawLeftSoftKey(SK_BACK, g);
				
				break;

			case GS_HELP:
				g.drawImage(buf, 0, 0, 0);
				int strID = 0;
				switch(helpPageID)
				{
					case 0: strID = STRING_MAINHELP;
							break;
					case 1: strID = STRING_MAINHELP_1;
							break;
							
				}
				// Help text is drawn straight onto the screen; buf holds only the background and
				// soft keys that switchState painted for help.
				Globals.drawTextPage( g, 0, 0,strID, 0, 0);
				// The 7 by 8 clip shows a single arrow from arrows.png, and the x shift by
				// helpPageID*7 picks which arrow shows on that page.
				g.setClip(61, 114, 7, 8);
				g.drawImage(arrImg, 61-helpPageID*7, 114, 0);
				break;
			
			case GS_GAME:
				// Score and misses are redrawn every frame over the labels that switchState wrote
				// into buf on entering the game.
				g.drawImage(buf, 0, 0, 0);	
				Globals.drawInteger(g, 35,3,score);
				Globals.drawInteger(g, 115, 3, missHits);
				drawEnemys(g);
				g.setClip(0, 0, SCREEN_W, SCREEN_H);
				drawHand(g);
				break;
			
			case GS_EXIT:
				g.drawImage(buf, 0, 0, 0);
				break;
				
			case GS_HISCORE:
				g.drawImage(buf, 0, 0, 0);
				
				
				g.setColor(MENU_BG_COLOR);
				g.fillRect(3, 45, 119, 78);
				
				
				y = 49;
				int strId = STRING_MENU2;
				x = (SCREEN_W - Globals.getStringWidth(strId, 0) )/ 2;
				y += 14;
				Globals.drawString(g, x, y, strId, 0);
				// Splits the score into four digits drawn 7 px apart, so 1234 gives hi 12 and low
				// 34, drawn as 1, 2, 3 and 4.
				int hi = HISCORE / 100;
				int low = HISCORE % 100;
				y += 28;
				
				x = (SCREEN_W - 28) / 2;
				
				Globals.drawInteger(g, x, y, hi/10);
				x += 7;				
				Globals.drawInteger(g, x, y, hi%10);
				x += 7;
				Globals.drawInteger(g, x, y, low/10);
				x += 7;
				Globals.drawInteger(g, x, y, low%10);
				g.setClip(0, 0, SCREEN_W, SCREEN_H);
				g.drawImage(spl, 1, 1, 0);
				
				drawLeftSoftKey(SK_MENU, g);				
				// The code option is shown only when a high score exists and the midlet's IS_SMS
				// flag is 1, matching the check in keyPressed.
				if( HISCORE > 0 && Midlet.instance.IS_SMS == 1 )
					drawRightSoftKey(SK_KONKURS, g);
				break;
				
			
			case GS_FAILE:
				g.drawImage(buf, 0, 0, 0);
				strId = STRING_RESULT;
				// Centres the label and the score as one run of text, then draws the number just
				// right of the label.
				x = (SCREEN_W - (Globals.getStringWidth(strId, 0) + Globals.getIntWidth(score)))/2;
				y = (SCREEN_H - 14)/2;
				Globals.drawInteger(g, x + Globals.getStringWidth(strId, 0), y, score);
				Globals.drawString(g, x, y, strId, 0);
				Globals.drawInteger(g, 35, 3, score);
				break;

			case GS_MENU_QUIT:
				g.drawImage(buf, 0, 0, 0);
				strId = STRING_MENU_QUIT;
				
				x = (SCREEN_W - Globals.getStringWidth(strId, 0))/2;
				y = (SCREEN_H - 14)/2;
				Globals.drawString(g, x, y, strId, 0);
				Globals.drawInteger(g, 35, 3, score);				
				
				
				break;
			
			case GS_KONKURS:
				g.drawImage(buf, 0, 0, 0);
				g.setColor(MENU_BG_COLOR);
				g.fillRect(3, 45, 119, 78);
				y = 49;
				 x = 12;
				 
				 // Draws six string entries, ids 17 through 22, 11 px apart, starting at y 49.
				 for(int i = 17; i < 23; i++)	{
					 Globals.drawString(g, x, y, i, -1);
					 y += 11;
				 }
				 x = 12;
				 y = 82;
				 // Eight digits are drawn in this order: the two high digits of HISCORE, the four
				 // digits of secretCode, then the two low digits. HISCORE 1234 with code 9675
				 // shows 12967534.
				 hi = HISCORE / 100;
				 low = HISCORE % 100;
				 int hic = secretCode / 100;
				 int lowc = secretCode % 100;
				 Globals.drawInteger(g, x, y, hi/10);
				 x += 6;				
				 Globals.drawInteger(g, x, y, hi%10);
				 x += 6;
				 Globals.drawInteger(g, x, y, hic/10);
				 x += 6;				
				 Globals.drawInteger(g, x, y, hic%10);
				 x += 6;
				 Globals.drawInteger(g, x, y, lowc/10);
				 x += 6;				
				 Globals.drawInteger(g, x, y, lowc%10);
				 x += 6;
				 Globals.drawInteger(g, x, y, low/10);
				 x += 6;				
				 Globals.drawInteger(g, x, y, low%10);
				 
				 g.setClip(0, 0, SCREEN_W, SCREEN_H);
				 g.drawImage(spl, 1, 1, 0);
				 drawRightSoftKey(SK_BACK, g);
				 drawLeftSoftKey(SK_MENU, g);
				 
				 break;
		}				
	}
	
	
	
	

	/**
	 * Clips to one frame of the horizontal hand strip and shifts the image left by handFrame frame
	 * widths. The hand is lifted by half its height plus 23 px above the hole point.
	 */
	private void drawHand(Graphics g)
	{
		int x = handX + 3,
			y = handY - cursorOffset - 23;
		g.setClip( x, y, HAND_WIDTH, HAND_HEIGHT );
		g.drawImage( hand, x - HAND_WIDTH * handFrame, y, 0);
	}
	
	
	/**
	 * Maps the key with getPressedKey first, then reacts by state; most branches only set
	 * nextGameState, and run applies the change later.
	 */
	protected void keyPressed( int keyCode ){
		getPressedKey(keyCode);
		switch( gameState ){
				case GS_MAIN_LOAD:
					break;
				
				case GS_MAIN_MENU:
					switch(currKey){
						case PM_UP: 
							selectedMenuItem--;	
							if(selectedMenuItem < 0)
								selectedMenuItem = 4;
							break;
						case PM_DOWN:
							selectedMenuItem++;
							if(selectedMenuItem > 4)
								selectedMenuItem = 0;
							break;
						case PM_SOFT1:
						case PM_FIRE:
							switch(selectedMenuItem)
							{
								case 0:
										nextGameState = GS_GAME;
										break;
								case 1: 
										nextGameState = GS_HISCORE;
										break;
								case 2:
										nextGameState = GS_HELP;
										break;
								case 3:
										nextGameState = GS_ABOUT;
										break;
								case 4:
										nextGameState = GS_EXIT;
										break;
							}
							break;
					}
					break;
					
				case GS_ABOUT:
					switch(currKey){
						case PM_SOFT1:
								nextGameState = GS_MAIN_MENU;
								break;
					}
					
					break;
					
				case GS_HELP:
					switch(currKey){
						case PM_SOFT1:
							nextGameState = GS_MAIN_MENU;
							break;
							
						case PM_UP: // up
								if( helpPageID == 1 )
									helpPageID = 0;
								break;
						
						case PM_DOWN: // down
								if( helpPageID == 0 )
									helpPageID = 1;
								break;
					}
					break;
					
				case GS_GAME:
					switch(currKey){
						case PM_SOFT1:
							nextGameState = GS_MENU_QUIT;
							break;
			
						default:
							// Keys '1' to '9' map to rows 0 to 8, for example '5' (code 53) gives
							// 53-48-1 = 4, the centre hole; any other key gives 10, meaning no
							// hole.
							int holeNum = ((keyCode >= '1') & (keyCode <= '9') )? keyCode - '0'-1: 10;
							if(holeNum < 10)
							{
								handX = HOLES[holeNum][0];
								handY = HOLES[holeNum][1];
								handFrame = -1;
								if(HOLES[holeNum][2] != ENEMY_TYPE_CLEAR )
								{
									// An enemy already in either hit state is skipped, so it is
									// scored only once. Otherwise the hit animation starts from
									// frame 1, and the kill is counted at once.
									if(HOLES[holeNum][4] != ENEMY_MOVE_DIR_HIT && HOLES[holeNum][4] != ENEMY_MOVE_DIR_FHIT)
									{
										HOLES[holeNum][4] = ENEMY_MOVE_DIR_FHIT;
										HOLES[holeNum][3] = 1;
										killEnemyEvent(HOLES[holeNum][2]);
									}
								}
							}
							break;
					}
					break;
				
				case GS_EXIT:
					break;
					
				case GS_HISCORE:
					switch(currKey){
						case PM_SOFT1:
							nextGameState = GS_MAIN_MENU;
							break;
						case PM_SOFT2: 
							if(HISCORE > 0 && Midlet.instance.IS_SMS == 1)
								nextGameState = GS_KONKURS;
							break;
					}
					break;
					
				case GS_FAILE:
					nextGameState = GS_MAIN_MENU;
					break;

				case GS_MENU_QUIT:
					switch(currKey){
						case PM_SOFT1:
							nextGameState = GS_MAIN_MENU;
							break;
						case PM_SOFT2:
							nextGameState = GS_GAME;
							break;
					}
					break;
					
				case GS_KONKURS:
					switch(currKey){
						case PM_SOFT1:
							nextGameState = GS_MAIN_MENU;
							break;
						case PM_SOFT2:
							nextGameState = GS_HISCORE;
					}
					break;
					
		}
	}

	/**
	 * Maps a device key code to a PM_* value and sets keyPress. Explicit codes and keypad
	 * constants are tried first, then the Canvas game action, and if nothing matched, the soft key
	 * codes reported by the midlet.
	 */
	private void getPressedKey( int keyCode ){
		// keypad
		switch( keyCode ){
						
			case 1:
			case KEY_NUM2:
				currKey = PM_UP; 
				keyPress = true;
			break;
			
			case 2:
			case KEY_NUM4:
				currKey = PM_LEFT; 
				keyPress = true;
			break;
			
			case 5:
			case KEY_NUM6:
				currKey = PM_RIGHT; 
				keyPress = true;
			break;
			
			case 6:	
			case KEY_NUM8:
				currKey = PM_DOWN; 
				keyPress = true;
			break;
			
			case -1:
				currKey = PM_SOFT1;			
				keyPress = true;
			break;
			
			case -4:
				currKey = PM_SOFT2;
				keyPress = true;
			break;
			
			case KEY_POUND:
				currKey = PM_SOFT2;
				keyPress = true;
				break;
			case KEY_STAR:
				currKey = PM_SOFT1;			
				keyPress = true;
			break;
			case 8:
			case KEY_NUM5:
				currKey = PM_FIRE; 	
				keyPress = true;
			break;
			
			// getGameAction can throw for a code the device does not know, so the exception is
			// swallowed and currKey is left as it was.
			default:
				try
				{
					switch( getGameAction(keyCode) )
					{
						case Canvas.UP:	
							currKey = PM_UP; 
							keyPress = true;
						break;
						case Canvas.DOWN:
							currKey = PM_DOWN; 
							keyPress = true;
						break;
						case Canvas.LEFT:
							currKey = PM_LEFT; 
							keyPress = true;
						break;
						case Canvas.RIGHT:
							currKey = PM_RIGHT; 
							keyPress = true;
						break;				
						case Canvas.FIRE:
							currKey = PM_FIRE; 
							keyPress = true;
						break;
						default:
							currKey = PM_STAY;
							keyPress = false;
						break;
					}
				} 
				catch (Exception e)
				{
					
				}
			break;
		}		

		// if still UnPress - check keyCode as Soft Key
		if( !keyPress ){
			// Runs only when nothing above matched, so a keypad or game action mapping always wins
			// over the soft key lookup.
			if( isSoftkeyPressed( 0, keyCode ) ){
				currKey = PM_SOFT1;
				keyPress = true;
			}else
			if( isSoftkeyPressed( 1, keyCode ) ){
				currKey = PM_SOFT2;
				keyPress = true;
			}
		}
	}

	// Проверяет является ли нажатая клавиша софт-кеем
	private boolean isSoftkeyPressed( int softkeyNum, int keyCode ){
		// softkeyNum 0 is the left key and 1 the right; any other value returns false. When the
		// midlet reports ERROR_SOFTKEY_CODE, the key's name from getKeyName is compared with the
		// stored soft key name.
		boolean bPressed = false;
		if( softkeyNum == 0 ){
			if( Midlet.instance.getLeftSoftkeyCode() == keyCode ){
				bPressed = true;
			}else
				if( ( Midlet.instance.getLeftSoftkeyCode() == Midlet.ERROR_SOFTKEY_CODE ) 
					&& ( getKeyName(keyCode).compareTo( Midlet.instance.getLeftSoftkeyName() ) == 0 ) 
				){
						bPressed = true;
				}
		}else
		if( softkeyNum == 1 ){
			if( Midlet.instance.getRightSoftkeyCode() == keyCode ){
				bPressed = true;
			}else
				if( ( Midlet.instance.getRightSoftkeyCode() == Midlet.ERROR_SOFTKEY_CODE ) 
					&& ( getKeyName(keyCode).compareTo( Midlet.instance.getRightSoftkeyName() ) == 0 ) 
				){
					bPressed = true;
				}
		}

		return bPressed;
	}
	
	
	public MainCanvas() 
	{
	}	
	
	/**
	 * One frame: set the delay for the state, advance, repaint, switch state if asked. It then
	 * queues itself again on the display's serial queue, which makes the loop. It stops once
	 * Midlet.instance is null.
	 */
	public void run() {
		switch( gameState ){
				case GS_GAME:
					timerRate = TM_GAME;
					break;
				default:
					timerRate = TM_ANY;
		}
		tick();
		repaint();

		if( gameState != nextGameState ){
			switchState();
		}

		// Thread stuff
		try{
			// The delay is TM_GAME during play and TM_ANY otherwise, so it sets game speed.
			Thread.sleep(timerRate);
		}catch( Exception e ){
		}

		if( Midlet.instance != null ){
			Display.getDisplay(Midlet.instance).callSerially(this);
		}
	}
	
	/**
	 * Advances the current state by one frame; only loading, the game and the exit splash do work
	 * here.
	 */
	private void tick()
	{
		switch( gameState )
		{	
			case GS_MAIN_LOAD:
				
				// Each tick performs one load step and so one bar update. Screen size and buf must
				// exist (step 0) before anything draws, and the config (step 1) must be read
				// before its speeds and enemy cap are copied.
				switch( loadingStep ){
					case 0:
						SCREEN_W = 130;
						SCREEN_H = 130;
						buf = Image.createImage(SCREEN_W, SCREEN_H);
						bugGraphics = buf.getGraphics();
						bg = Globals.loadImage("/start.png");
						bugGraphics.drawImage(bg, (SCREEN_W - bg.getWidth())/2, (SCREEN_H - bg.getHeight())/2, 0);
						bg = null;
						break;
					
					case 1:
							Midlet.instance.readConfigFile();							
							TM_ANY = Midlet.instance.SPEED_PARAM;
							TM_GAME = Midlet.instance.GAME_SPEED;
							enemyOnScreen = (byte) Midlet.instance.COS_1;
							Globals.font1 = Globals.loadImage("/font.png");
							break;
					case 2:
						Globals.readStrings( "/string");
						break;
					case 3:
						soft = Globals.loadImage("/soft.png");
						enemyImg = Globals.loadImage("/enemy.png");
						hand = Globals.loadImage("/hand.png");
						enemyArr = Globals.loadImage("/arrays.png");
						cursorOffset = hand.getHeight()/2;
						break;
					
					case 4:
						Globals.loadRec();
						break;

				}
				// After the last step, loading requests the main menu.
				loadingStep++;
				if( loadingStep >= loadingStepsCount )
					nextGameState = GS_MAIN_MENU;
				
				
				break;
			
			
			case GS_MAIN_MENU:
				break;
			
			case GS_ABOUT:
				break;

			case GS_HELP:
				break;
			
			case GS_GAME:
				// Spawning uses one candidate hole per tick. If it is occupied, a new random index
				// is chosen and nothing spawns this tick. If it is free and the cap allows, a
				// random type is placed there, with no spawn if the cap is full.
				if( HOLES[nextHoleIndex][2] != ENEMY_TYPE_CLEAR )
				{
					nextHoleIndex = Globals.getRnd(HOLES.length);
				}
				else
				{
					if(enemyOnScreenNow < enemyOnScreen)
					{
						HOLES[nextHoleIndex][2] = Globals.getRnd( enemyEnable );
						enemyOnScreenNow++;	
					}
				}
				// Cleared holes are left with state ENEMY_MOVE_DIR_UP and frame 0, so an enemy
				// placed there starts by rising.
				for(int i = 0; i < HOLES.length; i++)
				{
					if(HOLES[i][2] != ENEMY_TYPE_CLEAR)
					{
						switch(HOLES[i][4])
						{
							case ENEMY_MOVE_DIR_WAITM6: HOLES[i][4] = ENEMY_MOVE_DIR_WAITM5;
										  break;
							case ENEMY_MOVE_DIR_WAITM5: HOLES[i][4] = ENEMY_MOVE_DIR_WAITM4;
										  break;
							case ENEMY_MOVE_DIR_WAITM4: HOLES[i][4] = ENEMY_MOVE_DIR_WAITM3;
										  break;
							case ENEMY_MOVE_DIR_WAITM3: HOLES[i][4] = ENEMY_MOVE_DIR_WAITM2;
										  break;
							case ENEMY_MOVE_DIR_WAITM2: HOLES[i][4] = ENEMY_MOVE_DIR_WAITM1;
										  break;
							case ENEMY_MOVE_DIR_WAITM1: HOLES[i][4] = ENEMY_MOVE_DIR_WAIT0;
										  break;
							// Rising takes one tick from frame 0 to 1. The enemy then waits six
							// ticks through WAITM6..WAITM1 before reaching WAIT0.
							case ENEMY_MOVE_DIR_UP: if(HOLES[i][3] < 1)
											HOLES[i][3]++;
										 else
										 {
											 HOLES[i][4] = ENEMY_MOVE_DIR_WAITM6;
										 }
										 break;
							// From WAIT0, TYPE2 drops at once, TYPE1 waits one more tick in WAIT2,
							// and other types wait in WAIT1 then WAIT2, so TYPE2 stays up the
							// shortest time.
							case ENEMY_MOVE_DIR_WAIT0: HOLES[i][4] = ENEMY_MOVE_DIR_WAIT1;
										  if(HOLES[i][2] == ENEMY_TYPE2)
											  HOLES[i][4] = ENEMY_MOVE_DIR_DOWN;
										 if(HOLES[i][2] == ENEMY_TYPE1)
											 HOLES[i][4] = ENEMY_MOVE_DIR_WAIT2;
										  break;
							case ENEMY_MOVE_DIR_WAIT1: HOLES[i][4] = ENEMY_MOVE_DIR_WAIT2;
										  break;
							case ENEMY_MOVE_DIR_WAIT2: HOLES[i][4] = ENEMY_MOVE_DIR_DOWN;
										  break;
							// Sinking lowers the frame to 0. An enemy that sinks unhit frees its
							// hole and counts as a miss.
							case ENEMY_MOVE_DIR_DOWN: if(HOLES[i][3] > 0)
										 {
											 HOLES[i][3]--;										 
										 }
										 else
										 {
											 HOLES[i][2] = ENEMY_TYPE_CLEAR;
											 HOLES[i][4] = ENEMY_MOVE_DIR_UP;
											 enemyOnScreenNow--;
											 missHits++;
										 }
										 break;
							// First hit phase: the counter in column 5 runs up to 5, with frame 2
							// set at count 3. At 5 the enemy moves to HIT and the counter resets
							// for the next hit.
							case ENEMY_MOVE_DIR_FHIT: if(HOLES[i][5] == 3)
											HOLES[i][3] = 2;
										 if(HOLES[i][5] == 5)
										 {
											 HOLES[i][4] = ENEMY_MOVE_DIR_HIT;
											 HOLES[i][5] = 0;
									     }
										 else
											HOLES[i][5]++;
										 break;
							// Second hit phase: the frame climbs to 4, then the hole is cleared
							// with no miss counted.
							case ENEMY_MOVE_DIR_HIT: if(HOLES[i][3] < 4)
											HOLES[i][3]++;
										 else
										 {
											 HOLES[i][2] = ENEMY_TYPE_CLEAR;
											 HOLES[i][4] = ENEMY_MOVE_DIR_UP;
											 HOLES[i][3] = 0;
											 enemyOnScreenNow--;
											 
										 }
										 break;
						}						
					}
				}		
				// A hit sets handFrame to -1, then it advances one frame per tick until
				// HAND_FRAMES_COUNT, where it rests at HAND_DEF_FRAME.
				if(handFrame != HAND_DEF_FRAME)
				{
					handFrame++;				
					if(handFrame >= HAND_FRAMES_COUNT)
						handFrame = HAND_DEF_FRAME;
				}
				
				
				// The game ends on the 51st miss. A better score is stored in HISCORE and saved
				// through Globals.saveRec before the result box is shown.
				if(missHits > 50)
				{
					if(score > HISCORE)
					{
						HISCORE = score;
						 Globals.saveRec(score);
					}
					nextGameState = GS_FAILE;						
				}
				
				break;
			
			case GS_EXIT:
				loadingStep++;
				if(loadingStep >= loadingStepsCount )
					nextGameState = GS_MAIN_MENU;
				break;
			
		}
	}
	
	/**
	 * Runs the exit work for the current state, then the entry work for the next, then commits the
	 * change. Entry work often repaints buf, so it must come before paint runs in the new state.
	 */
	private void switchState()
	{
		switch( gameState )
		{
			case GS_MAIN_LOAD:
				break;
			
			case GS_MAIN_MENU:
				spl = null;
				break;
			
			case  GS_ABOUT:
				spl = null;
				break;
				
			case GS_HELP:
				spl = null;
				arrImg = null;
				break;
			
			case GS_GAME:
				break;
			
			case GS_EXIT:
				Midlet.quitApp();
												
				break;
				
			case GS_HISCORE:
				break;
				
			// Returning to the game from the result box or the quit prompt keeps the board.
			// Leaving for anything else falls through to the reset, which clears every hole and
			// zeroes the score.
			case GS_FAILE:
				if(nextGameState == GS_GAME)
					break;
			case GS_MENU_QUIT:
				if(nextGameState == GS_GAME)
					break;
				
				for(int i = 0; i < HOLES.length; i++)
				{
					HOLES[i][2] = ENEMY_TYPE_CLEAR;
					HOLES[i][3] = HOLES[i][5] = 0;
					HOLES[i][4] = ENEMY_MOVE_DIR_UP;
				}
				killsCounter = 0;
				enemyEnable = 0;
				score = 0;				
				break;
				
			case GS_SHOW_TOTAL_SCORE:
				
				break;
				
			case GS_KONKURS:
				break;
		
		}
		// Entry actions for the next state: load its images into fields and draw its static layer
		// into buf.
		switch( nextGameState )
		{
			case GS_MAIN_MENU:
				bugGraphics.setClip(0, 0, SCREEN_W, SCREEN_H);
				spl = Globals.loadImage("/splash.png");
				updateBuf();
				drawSoftKey(SK_OK);
				break;
			
			case GS_ABOUT:				
				bugGraphics.setClip(0, 0, SCREEN_W, SCREEN_H);
				spl = Globals.loadImage("/splash.png");
				url = Globals.loadImage("/url.png");
				updateBuf();

				drawSoftKey(SK_MENU);

				break;
				
			case GS_HELP:
				arrImg = Globals.loadImage("/arrows.png");
				bugGraphics.setClip(0, 0, SCREEN_W, SCREEN_H);
				bugGraphics.setColor(MENU_BG_COLOR);
				bugGraphics.fillRect(0,0, SCREEN_W, SCREEN_H);

				drawSoftKey(SK_MENU);

				drawSoftKey(SK_BACK);
				
				break;
							
			case GS_GAME:
				updateBuf();
				int holeNum = 4;
				handX = HOLES[holeNum][0];
				handY = HOLES[holeNum][1];
				Globals.drawString(bugGraphics, 3, 3, STRING_SCORES, 0);
				Globals.drawString(bugGraphics, 80, 3, STRING_MISS, 0);
				
				drawSoftKey(SK_MENU);
						
				// Resuming from the quit prompt keeps score, misses and enemies. Any other entry
				// starts a new game with one enemy type and the config's first cap.
				if(gameState == GS_MENU_QUIT)
					break;
				score = 0;
				killsCounter = 0;
				enemyEnable = 1;
				enemyOnScreen = (byte) Midlet.instance.COS_1;
				enemyOnScreenNow = 0;
				missHits = 0;
				break;
			
			// Reuses loadingStep so the exit splash lasts loadingStepsCount ticks. When tick then
			// requests the menu, leaving GS_EXIT calls Midlet.quitApp.
			case GS_EXIT:
				loadingStep = 0;
				url = Globals.loadImage("/url.png");
				bugGraphics.setColor(0xFFFFFF);
				bugGraphics.setClip(0, 0, SCREEN_W, SCREEN_H);
				bugGraphics.fillRect(0, 0, SCREEN_W, SCREEN_H);
				bugGraphics.drawImage(url, (SCREEN_W - url.getWidth())/2, (SCREEN_H - url.getHeight())/2, 0);
				
				break;
				

				
			case GS_HISCORE:
				bugGraphics.setClip(0, 0, SCREEN_W, SCREEN_H);
				spl = Globals.loadImage("/splash.png");
				updateBuf();	
				break;
				
			case GS_FAILE:
				bugGraphics.setClip(0, 0, SCREEN_W, SCREEN_H);
				drawMessageBox();
				drawSoftKey(SK_MENU);

				break;
				
			case GS_MENU_QUIT:
				drawMessageBox();
				
				drawSoftKey(SK_YES);				
				drawRightSoftKey(SK_NO, null);
				
				break;

			case GS_SHOW_TOTAL_SCORE:

				break;
				
			// The code depends only on the high score and keyGen, so it is the same each time for
			// a given high score.
			case GS_KONKURS:
				secretCode = megaCryptoArmor(HISCORE, keyGen);
				bugGraphics.setClip(0, 0, SCREEN_W, SCREEN_H);
				spl = Globals.loadImage("/splash.png");
				updateBuf();
				break;
		
		}
		// The state is committed after entry drawing, and collection is requested after images
		// loaded for the old state have been released.
		gameState = nextGameState;
		System.gc();
	}
	/**
	 * Draws mes.png centred into buf over a filled box and releases the image, since only the
	 * buffered copy is kept.
	 */
	private void drawMessageBox()
	{
		spl = Globals.loadImage("/mes.png");
		bugGraphics.setClip(0,0, SCREEN_W, SCREEN_H);
		bugGraphics.setColor(MENU_BG_COLOR);

		int x = (SCREEN_W - spl.getWidth())/2;
		int y = (SCREEN_H - spl.getHeight())/2;
		bugGraphics.fillRect(x, y, spl.getWidth(), spl.getHeight());
		bugGraphics.drawImage(spl, x, y, 0);
		spl = null;
	}
	/**
	 * Draws each occupied hole as one cell of enemy.png, with the column from the frame and the
	 * row from the type.
	 */
	private void drawEnemys(Graphics g)
	{
		for(int i = 0; i < HOLES.length; i++)
		{
			int type =  HOLES[i][2];
			if(type != ENEMY_TYPE_CLEAR){
				int x = HOLES[i][0];
				int y = HOLES[i][1];
				int state = HOLES[i][3];
				// From hit counter 3 on, the enemy uses a fixed sprite column, 76 px into the
				// sheet. An arrow slice from the arrows table is drawn over it, clipped to its own
				// width.
				if(HOLES[i][4] == ENEMY_MOVE_DIR_FHIT && HOLES[i][5] > 2)
				{
					g.setClip(x, y, ENEMY_WIDHT, ENEMY_HEIGHT);
					g.drawImage(enemyImg, x - 76, y - type*ENEMY_HEIGHT, 0);
					g.setClip(x + arrows[(HOLES[i][5] - 3)*4 +2],	
							  y + arrows[(HOLES[i][5] - 3)*4 +3],
							  arrows[(HOLES[i][5] - 3)*4 +1], ARROWS_HEIGHT);
					g.drawImage(enemyArr, x + arrows[(HOLES[i][5] - 3)*4 +2] - arrows[(HOLES[i][5] - 3)*4],
										  y + arrows[(HOLES[i][5] - 3)*4 +3], 0);
				}
				else
				{
				   g.setClip(x, y, ENEMY_WIDHT, ENEMY_HEIGHT);
				   g.drawImage(enemyImg, x - state*ENEMY_WIDHT, y - type*ENEMY_HEIGHT, 0);
				}  
			}
			
		}	
	}
	
	/**
	 * Points per kill: TYPE0 3, TYPE1 5, TYPE2 10. The tenth kill unlocks a second type and the
	 * COS_2 cap, and the 25th a third type and the COS_3 cap.
	 */
	private void killEnemyEvent(int hType)
	{
		killsCounter++;
		switch(hType)
		{
			case ENEMY_TYPE0: score+=3;
					break;
			case ENEMY_TYPE1: score+=5;
			break;
			case ENEMY_TYPE2: score+=10;
			break;			
		}
		switch(enemyEnable)
		{
			case 1: if(killsCounter == 10)						
					{
						enemyEnable++;
						enemyOnScreen = (byte) Midlet.instance.COS_2;
					}
					break;
			case 2:if(killsCounter == 25)
					{
						enemyEnable++;
						enemyOnScreen = (byte) Midlet.instance.COS_3;
					}
					break;			
		}
	}
	
	/**
	 * Resets buf to the background colour and draws bg.png at (1, 1). The image reference is
	 * dropped because only the buffered copy is needed.
	 */
	private void updateBuf()
	{
		bugGraphics.setClip(0,0,130,130);
		bugGraphics.setColor(MENU_BG_COLOR);
		bugGraphics.fillRect(0, 0, 130, 130);		
		bg = Globals.loadImage("/bg.png");
		bugGraphics.setClip(0, 0, SCREEN_W, SCREEN_H);
		bugGraphics.drawImage(bg, 1, 1, 0);
		bg = null;
	}
	
	/**
	 * soft.png holds one soft key label per row, and y - type*SoftKey_Height brings the wanted row
	 * into the bottom-left clip of buf.
	 */
	private void drawSoftKey( int type )
	{	
		int y = SCREEN_H - SoftKey_Height;
		bugGraphics.setClip(0, y, SoftKey_Width, SoftKey_Height);
		bugGraphics.drawImage(soft, 0, y - type*SoftKey_Height, 0);
	}
	private void drawLeftSoftKey(int type, Graphics g)
	{	
		int y = SCREEN_H - SoftKey_Height;
		g.setClip(0, y, SoftKey_Width, SoftKey_Height);
		g.drawImage(soft, 0, y - type*SoftKey_Height, 0);
	}
	
	
	/**
	 * Same row selection at the bottom-right corner; a null Graphics draws into buf, used when the
	 * quit prompt is entered.
	 */
	private void drawRightSoftKey(int type, Graphics g)
	{
		if(g == null)
			g = bugGraphics;
		
		int y = SCREEN_H - SoftKey_Height;	
		int x = SCREEN_W - SoftKey_Width;

		g.setClip( x, y, SoftKey_Width, SoftKey_Height );
		g.drawImage( soft, x, y - type*SoftKey_Height, 0 );
	}
	
	/**
	 * Combines score and key digit by digit with XOR from the thousands digit down, rebuilds a
	 * four-digit number and subtracts it from 10000. Score 1234 with key 1111 gives digits 0, 3, 2
	 * and 5, so 325, and 10000 - 325 = 9675.
	 */
	private int megaCryptoArmor(int score, int key)
	{
		int res = 0,
			tres = 0;
		// Caps the score at four digits so each of the four passes takes one decimal digit.
		if(score > 9999)
			score = 9999;
		
				
		int v = 1000;
		for(int i = 0; i < 4; i++)
		{
			int d = score/v;
			int kd = key/v;
			score %= v;
			key %=v;
			v /= 10;
			tres = d ^ kd;
			// Multiplies the digit by 10 once per position below it, putting the i-th digit in the
			// thousands, hundreds, tens or units place.
			for(int j = 0; j < 3-i; j++)
				tres *= 10;
			res += tres;
		}
		
		res = 10000 - res;
		return res;
	}

}
