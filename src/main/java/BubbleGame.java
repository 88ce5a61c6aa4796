/*
 * Runs a falling-ball puzzle on a MIDP Canvas over a 7-by-6 grid of image indexes, where -1 is
 * empty and a value v shows image v, has color v/3 and is special when v%3 is not 0. The player
 * moves over a six-ball selection row, picks an adjacent pair, may swap it, and drops it. A game
 * thread in run then steps the phases kept in the flags moving, animating and clearing every
 * frame: the pair falls, matched groups fade (paint advances this), the columns close up and
 * chains are rechecked. It also scores, tracks which colors are in play, and ends in won or lost.
 * keyPressed on the UI thread, run and paint all change the grid and flags. setImages must come
 * before showNotify, which loads assets and starts a level when no game thread runs; nextMode
 * cycles the screens 1 to 3 and calls showNotify again.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class BubbleGame
   extends Canvas
   implements Runnable
{
   /**
    * The menu's Display; FIRE after a loss uses it to switch back to the menu.
    */
   private Display            display;
   private MenuScreen        menu;
   /**
    * Current layout, colors in play and piece patterns; setLevel refills this one object in place
    * rather than making a new one.
    */
   private BoardState         level;
   private long               startTime;
   /**
    * The run loop keeps going only while this field equals its own thread, so setting it to null
    * or to a new thread ends the old loop after its current pass.
    */
   private volatile Thread    thread;
   /**
    * Static, so the one MIDI player created in showNotify is shared by every instance; it stays
    * null if creating it failed.
    */
   private static Player      music;
   private Vector             images;               /* Vector with all images used by the game */
   /**
    * Level number 1 to 3: it picks the layout in setLevel, the background in showNotify and the
    * background animation in paint.
    */
   private int                screen;
   /**
    * Rows by columns. A cell is -1 when empty, otherwise an index into images; v/3 is its color
    * and a nonzero v%3 marks a special ball, which blinks and can start a match.
    */
   private int[][]              grid
                                         = new int [7][6];
                                        /* Frame delay that makes
                                         the game spin (inverse proportional to
                                          game speed) */
   private int                frameDelay = 80;
   private int                boardX,
                              boardY;
                              /* pixel origin of the cursor */
   private int                cursorX,
                              cursorY;
   /**
    * Taken from MenuScreen's fixed screen size, not from the canvas itself.
    */
   private int                width  = MenuScreen.screenWidth,  /* Dimensions of the canvas   */
                              height = MenuScreen.screenHeight; 
   private int                cellWidth,                         /* width of a cell            */
                              cellHeight;                        /* height of a cell           */
   private int                winImage,                          /* Index of the win image     */
                              loseImage,                         /* index of the lose image    */
                              cursorImage;                       /* and index of the cursor    */
   /**
    * moving, animating and clearing are the phases of one drop: keyPressed sets moving, run sets
    * animating on a match, paint turns it into clearing, and run clears it after scoring. won and
    * lost are reset only by setLevel.
    */
   private boolean            paused,                            /* if the game is paused      */
                              moving,                            /* if the pieces are falling  */
                              clearing,                          /* if balls are falling       */
                              animating,                         /* if balls are fading out    */
                              won,                               /* Whether the game is won    */
                              lost;                              /* ...and whether it is lost  */
   private int                cursorCol,                         /* Cursor col                 */
                              cursorRow,                         /* and row                    */
                              targetRow;                         /* first row holding a block  */
   private int                counter;                           /* shared with the timer task */
   private int                score;
   /**
    * Gathers 20 per cleared ball over a whole chain and is turned into score only when the chain
    * ends.
    */
   private int                pendingPoints;                     /* the score still unconfirmed*/
   private Timer              timer;                             /* timer object for counter   */
   /**
    * Replaced on every resume, because a cancelled TimerTask cannot be scheduled again.
    */
   private RepaintTask      tickTask;                            /* task run once a second     */
   private Font               font;                              /* Font set while painting    */
   /**
    * Holds -1 or a fade image index per cell; clearGroup sets it and paint clears it.
    */
   private int[][]             fadeImages                        /* images of fading balls     */
                                         = new int [7][6];
   /**
    * pieceIndex is reset to 0 whenever the set of colors changes, so the next piece comes from the
    * start of the newly chosen pattern and stays within its length.
    */
   private int                animTick,                          /* fade timer                 */
                              pieceIndex;                        /* index into piece pattern   */
   private boolean[]          placed       = new boolean [4];    /* level colors in play       */
   /**
    * clearedGroups counts the groups of the current chain and is the next free slot in
    * clearedColors.
    */
   private int                pendingMatches,                    /* special balls left to match*/
                              clearedGroups;
   /**
    * clearedColors has 42 slots, one per cell, enough for every group a chain could clear.
    */
   private int[]              pendingColors
                                         = new int [2],
                              clearedColors                      /* colors of a chain's groups */
                                         = new int [7 * 6],
                              levelColors
                                         = new int [4];
   private int                frameIndex = 0;                    /* Selector frame index       */
   private InputStream        musicStream;                       /* Music file stream          */
   private static Image[]     chooseImages;                      /* selection frame images     */
   private static Image[]     earthImages;                        /* earth animation frames     */
   private Image              backgroundImage;
   private Image              starImage;
   private Image              stonImage;
   private Image              backImage;
  
   /**
    * The last key's game action or raw key code, tested by the switch in keyPressed.
    */
   private int                action = 0;
   private long               frameStart = 0l;
   /**
    * animFrame and shineFrame are static, so their cycles carry over across levels and instances.
    */
   private static int         animFrame = 0;
   private static int         shineFrame = 0;
   private Image              pauseImage;
   private int spareValue = 0;


   /**
    * Takes the display from the given MenuScreen, makes an empty BoardState and starts on screen
    * 1; no level is laid out and no thread runs until setImages and then showNotify. The two image
    * arrays are static, so building a new instance replaces the arrays every instance shares.
    */
   public BubbleGame
                              (MenuScreen
                              menu)
   {
      this.menu           = menu;
      this.display        = menu.display;
      this.level          = new BoardState();
      this.chooseImages = new Image[3];
      this.earthImages = new Image[4];
      this.font           = Font.getFont(Font.FACE_PROPORTIONAL,
                            Font.STYLE_BOLD,
                            Font.SIZE_LARGE);
      this.screen         = 1;
   }

   /**
    * Resets every flag, empties all 42 cells and the four color slots, then lays out the board,
    * the colors in play and one piece pattern for screen 1, 2 or 3. It then points grid at the
    * board and resets the cursor, clock, score, fade images and chain counters, and builds the
    * Timer and task that showNotify schedules.
    */
   private void setLevel(int level)
   {
      this.paused = false;
      this.won = false;
      this.lost = false;
      this.animating = false;
      this.moving = false;
      this.clearing = false;

      BoardState boardState = this.level;
      
      for(int i = 0; i < 7; i++) {
          for(int j = 0; j < 6; j++) {
              boardState.board[i][j] = -1;
          }
      }
      
      for(int i = 0; i < 4; i++) {
          boardState.colors[i] = -1;
      }
      
      // colors lists the colors in play as color * 3 (0, 3, 6 on level 1), and colorCount is how
      // many entries are valid. A level other than 1 to 3 leaves every cell at -1.
      switch (level) {
          // Row 1 is the six-ball selection row the cursor runs over, row 2 stays empty as the
          // gap, and rows 3 to 6 hold the stack.
          case 1:
              boardState.board[6][0] = 0x06;
              boardState.board[6][1] = 0x03;
              boardState.board[6][2] = 0x03;
              boardState.board[6][3] = 0x03;
              boardState.board[6][4] = 0x03;
              boardState.board[6][5] = 0x06;
              
              for(int i = 0; i < 6; i++) {
                  boardState.board[5][i] = 0x06;
              }
              
              boardState.board[4][0] = 0x00;
              boardState.board[4][1] = 0x03;
              boardState.board[4][2] = 0x03;
              boardState.board[4][3] = 0x00;
              boardState.board[4][4] = 0x03;
              boardState.board[4][5] = 0x03;
              
              boardState.board[3][1] = 0x00;
              boardState.board[3][2] = 0x00;
              boardState.board[3][4] = 0x00;
              boardState.board[3][5] = 0x00;
              
              boardState.board[1][0] = 0x06;
              boardState.board[1][1] = 0x00;
              boardState.board[1][2] = 0x03;
              boardState.board[1][3] = 0x03;
              boardState.board[1][4] = 0x06;
              boardState.board[1][5] = 0x00;
              boardState.cursorRow = 1;
              boardState.targetRow = 3;
              
              boardState.colorCount = 3;
              boardState.colors[0] = 0;
              boardState.colors[1] = 3;
              boardState.colors[2] = 6;
              
              // With colorCount 3, keyPressed takes each new pair from patternB at [pieceIndex][0]
              // and [pieceIndex][1]; entries such as 0x04, 0x01 and 0x07 have v%3 nonzero and are
              // special balls.
              boardState.patternB[0][0] = 0x00;
              boardState.patternB[0][1] = 0x04;
              boardState.patternB[1][0] = 0x00;
              boardState.patternB[1][1] = 0x03;
              boardState.patternB[2][0] = 0x06;
              boardState.patternB[2][1] = 0x01;
              boardState.patternB[3][0] = 0x03;
              boardState.patternB[3][1] = 0x06;
              boardState.patternB[4][0] = 0x07;
              boardState.patternB[4][1] = 0x03;
              break;
              
          // Screen 2 puts the selection row at row 0 with row 1 as the gap; its selection row
          // already holds two special balls (0x04).
          case 2:
              boardState.board[6][0] = 0x09;
              boardState.board[6][1] = 0x09;
              boardState.board[6][2] = 0x06;
              boardState.board[6][3] = 0x06;
              boardState.board[6][4] = 0x09;
              boardState.board[6][5] = 0x09;
              
              boardState.board[5][0] = 0x03;
              boardState.board[5][1] = 0x03;
              boardState.board[5][2] = 0x09;
              boardState.board[5][3] = 0x09;
              boardState.board[5][4] = 0x03;
              boardState.board[5][5] = 0x03;
              
              boardState.board[4][0] = 0x06;
              boardState.board[4][1] = 0x06;
              boardState.board[4][2] = 0x03;
              boardState.board[4][3] = 0x03;
              boardState.board[4][4] = 0x06;
              boardState.board[4][5] = 0x06;
              
              boardState.board[3][0] = 0x09;
              boardState.board[3][1] = 0x09;
              boardState.board[3][2] = 0x03;
              boardState.board[3][3] = 0x03;
              boardState.board[3][4] = 0x09;
              boardState.board[3][5] = 0x09;
              
              boardState.board[2][0] = 0x03;
              boardState.board[2][1] = 0x03;
              boardState.board[2][2] = 0x03;
              boardState.board[2][3] = 0x03;
              boardState.board[2][4] = 0x03;
              boardState.board[2][5] = 0x03;
              
              boardState.board[0][0] = 0x04;
              boardState.board[0][1] = 0x06;
              boardState.board[0][2] = 0x06;
              boardState.board[0][3] = 0x09;
              boardState.board[0][4] = 0x09;
              boardState.board[0][5] = 0x04;
              
              boardState.colors[0] = 0x03;
              boardState.colors[1] = 0x06;
              boardState.colors[2] = 0x09;
                            
              boardState.patternB[0][0] = 0x07;
              boardState.patternB[0][1] = 0x03;
              boardState.patternB[1][0] = 0x03;
              boardState.patternB[1][1] = 0x06;
              boardState.patternB[2][0] = 0x06;
              boardState.patternB[2][1] = 0x04;
              boardState.patternB[3][0] = 0x03;
              boardState.patternB[3][1] = 0x09;
              boardState.patternB[4][0] = 0x0A;
              boardState.patternB[4][1] = 0x03;
              boardState.patternB[5][0] = 0x03;
              boardState.patternB[5][1] = 0x09;
              boardState.cursorRow = 0;
              boardState.targetRow = 2;
              
              boardState.colorCount = 3;
              break;
              
          case 3:
              boardState.board[6][0] = 0x0C;
              boardState.board[6][1] = 0x0C;
              boardState.board[6][2] = 0x03; 
              boardState.board[6][3] = 0x03; 
              boardState.board[6][4] = 0x0C; 
              boardState.board[6][5] = 0x0C;
              
              boardState.board[5][0] = 0x06;
              boardState.board[5][1] = 0x06; 
              boardState.board[5][2] = 0x09; 
              boardState.board[5][3] = 0x09; 
              boardState.board[5][4] = 0x06; 
              boardState.board[5][5] = 0x06;
              
              boardState.board[4][0] = 0x06;
              boardState.board[4][1] = 0x06; 
              boardState.board[4][2] = 0x09; 
              boardState.board[4][3] = 0x09; 
              boardState.board[4][4] = 0x06; 
              boardState.board[4][5] = 0x06;
              
              boardState.board[3][0] = 0x0C;
              boardState.board[3][1] = 0x0C; 
              boardState.board[3][2] = 0x03; 
              boardState.board[3][3] = 0x03; 
              boardState.board[3][4] = 0x0C; 
              boardState.board[3][5] = 0x0C;
              
              boardState.board[2][0] = 0x03; 
              boardState.board[2][1] = 0x03; 
              boardState.board[2][2] = 0x06; 
              boardState.board[2][3] = 0x06; 
              boardState.board[2][4] = 0x03; 
              boardState.board[2][5] = 0x03; 
              
              boardState.board[0][0] = 0x03; 
              boardState.board[0][1] = 0x07; 
              boardState.board[0][2] = 0x03; 
              boardState.board[0][3] = 0x0C; 
              boardState.board[0][4] = 0x06; 
              boardState.board[0][5] = 0x03;
              
              boardState.colors[0] = 0x03;
              boardState.colors[1] = 0x06;
              boardState.colors[2] = 0x09;
              boardState.colors[3] = 0x0C;
              
              // Screen 3 starts with four colors, so keyPressed draws its pieces from patternA
              // rather than patternB.
              boardState.patternA[0][0] = 0x07;
              boardState.patternA[0][1] = 0x03; 
              boardState.patternA[1][0] = 0x03; 
              boardState.patternA[1][1] = 0x06;
              boardState.patternA[2][0] = 0x03; 
              boardState.patternA[2][1] = 0x04; 
              boardState.patternA[3][0] = 0x03; 
              boardState.patternA[3][1] = 0x09;
              boardState.patternA[4][0] = 0x0A;
              boardState.patternA[4][1] = 0x03;
              boardState.patternA[5][0] = 0x03; 
              boardState.patternA[5][1] = 0x09;
              
              boardState.cursorRow = 0;
              boardState.targetRow = 2;
              
              boardState.colorCount = 4;
              break;
      }
      
	  // From here grid and level.board are the same array, so every change in keyPressed, run and
	  // paint writes straight into the BoardState.
	  this.grid       = this.level.board;
  	  this.cursorCol  = 0;
      this.cursorRow  = this.level.cursorRow;
      // Each level starts with targetRow two below cursorRow (1 and 3, or 0 and 2), which leaves
      // one empty gap row for the dropped pair; slideRow restores that distance.
      this.targetRow  = this.level.targetRow;
      this.startTime  = System.currentTimeMillis();
      // The counter starts at -1 and is read and written through the static getCounter and
      // setCounter.
      this.counter    = -1;
      this.score      =  0;
      this.pendingPoints = 0;
      // A new Timer is needed for each level, because a win and markLost cancel the old one and a
      // cancelled Timer accepts no more tasks.
      this.timer      = new Timer();
      this.tickTask   = new RepaintTask(this);

      this.animTick   = 0;
      this.pieceIndex = 0;

      for (int i = 0; i < 7; i++)           // clear fade images
         for (int j = 0; j < 6; j++)
             this.fadeImages[i][j] = -1;

      this.pendingMatches = 0;
      this.clearedGroups = 0;

      // levelColors keeps the level's full color list, and placed says which of them are still in
      // play. colors is later rebuilt from the two.
      for (int i = 0; i < 4; i++)
      {
         if (i < this.level.colorCount)
             placed[i] = true;
         else
             placed[i] = false;

         clearedColors[i] = -1;
         levelColors[i]   = this.level.colors[i];
      }
      // -1 in a slot means no dropped color is waiting to be checked.
      pendingColors[0] = pendingColors[1] = -1;
  }
 
   /**
    * Stores the image vector and fixes the layout: indices 18 to 20 are the win, lose and cursor
    * images, cells are 36 pixels wide and as tall as image 0 plus 4, and the board starts at pixel
    * (15, 13). With an empty vector both cell sizes are 0.
    */
   public final void setImages
                              (Vector
                              images)
   {
      this.images  = images;                          /* Get the vector of images */
      this.loseImage      = 19;                      /* Show the loss */
      this.winImage       = 18; 
      this.cursorImage    = 20;
      this.boardX = 15;
      this.boardY = 13;                             /* Place the matrix */
      if (images.size() > 0)                         /* If there is one image  */
      {                                              /* then read its height */
         Image image = (Image)images.elementAt(0);
         this.cellWidth  = 36;
         this.cellHeight = image.getHeight()+4;


         images.elementAt(this.cursorImage);
      }
      else
      {
         this.cellWidth  = 0;
         this.cellHeight = 0;
      }
      // The cursor image sits 2 pixels left of and 4 above the board origin; paint adds
      // cursorCol*cellWidth and cursorRow*cellHeight to this.
      this.cursorX = boardX - 2;                 /* Calculate real location of */
      this.cursorY = boardY - 4;                /* the cursor */
   }

   /**
    * Called by the platform when the canvas is shown and directly by nextMode. It loads the
    * current screen's background on every call and the shared images and the MIDI player only
    * once; any load failure is swallowed and leaves that image null.
    */
   public final void showNotify
                              ()
   {
       if (screen == 1) try {backgroundImage = Image.createImage("/bg1.png");} catch (Exception ex) {}
       // backImage is assigned after the selection frames, so if one of them fails to load, the
       // whole block is retried on the next call.
       if (backImage == null) {
           try {
               for (int i = 0; i < 3; i ++) {
                   chooseImages[i] = Image.createImage("/chose" + i + ".png");
               }

               try {
                   musicStream = getClass().getResourceAsStream("music.mid");
                   // Realizing and prefetching here readies the player, so the music.start calls
                   // in run can begin playback without that setup.
                   music = Manager.createPlayer(musicStream, "audio/midi");
                   music.realize();
                   music.prefetch();
               } catch (Exception ex) {}
               backImage = Image.createImage("/back.png");
               for (int i = 0; i < 4; i ++) {
                   earthImages[i] = Image.createImage("/earth" + i + ".png");
               }
           } catch (Exception ex) {}
       }
      if (screen == 3) try {backgroundImage = Image.createImage("/bg3.png");}catch (Exception ex) {}
       if (stonImage == null) {
           try {stonImage = Image.createImage("/ston.png");} catch (Exception ex) {}
       }
      if (screen == 2) try {backgroundImage = Image.createImage("/bg2.png");}catch (Exception ex) {}
       if (starImage == null) {
           try {starImage = Image.createImage("/star.png");} catch (Exception ex) {}
       }

      // The game only starts once more than one image is set. setLevel must come first because it
      // creates the timer and tick task scheduled here. A call while a game runs or is paused, as
      // when the canvas is shown again after an interruption, keeps that game; the others, from
      // New game and nextMode, start the level on a new thread.
      if (this.images != null)                    /* If images were loaded */
         if (this.images.size() > 1 && this.thread == null && !this.paused)
         {
             setLevel(this.screen);
	         this.thread = new Thread(this);         /* start the game thread */
	         this.timer.scheduleAtFixedRate
                        (this.tickTask, 0L, 1000L);         /* and the once a second task */
	         this.thread.start();
         }
   }

   /**
    * Handles one key on the UI thread. LEFT and RIGHT move the pair cursor, DOWN drops the
    * selected pair, FIRE swaps it or leaves a finished game, and UP toggles pause. Branches with
    * nothing to do return at once without repainting.
    */
   public final void keyPressed
                              (int
                              key)
   {
      // Digit keys (codes 48 to 57), the pound key (35) and the two negative codes are kept as raw
      // key codes, and every other key is mapped to a game action. The raw codes never equal LEFT,
      // RIGHT, UP, DOWN or FIRE, so those keys reach default and do nothing.
      if ((key < 48 || key > 57) && key != -7 && key != -6 && key != 35)  
         this.action = this.getGameAction(key);
      else
         this.action = key;

     System.out.println("chooseAction=" + action);
      switch (this.action)
      {
         case LEFT:
            if (this.cursorCol > 0 && !this.paused)
               this.cursorCol--;
            else
               return;
            break;
		 case RIGHT:
            // The pair covers cursorCol and cursorCol+1, so 4 is the last column it can start on
            // in six columns.
            if (this.cursorCol < 4 && !this.paused)
               this.cursorCol++;
            else
               return;
            break;
          case DOWN:
            // On the win screen DOWN first starts the next level through nextMode, and the drop
            // check below then runs against that new level.
            if (this.won)
               nextMode();
		    // A drop needs a running game and no pair still falling. With the selection row at row
		    // 0, both cells under the pair in row 1 must be empty; from any other selection row no
		    // cell is checked.
		    if (!this.paused && !this.moving
                            && (this.cursorRow != 0
                                || this.grid[1][this.cursorCol] == -1
                                    && this.grid[1][this.cursorCol+1] == -1))
		    {
			    this.moving = true;           /* Start moving */
                          /* Record the colors */
                this.grid[this.cursorRow+1][this.cursorCol] =
                                  this.grid[this.cursorRow][this.cursorCol];
                this.grid[this.cursorRow+1][this.cursorCol+1] =
                                  this.grid[this.cursorRow][this.cursorCol+1];
                // Each dropped ball's color (v/3) is kept so that run can tell, once the pair
                // lands, whether a new color has entered play.
                this.pendingColors[0] = this.grid[this.cursorRow][this.cursorCol]/3;
                this.pendingColors[1] = this.grid[this.cursorRow][this.cursorCol+1]/3;
                // Each dropped special ball raises pendingMatches; run searches for matches only
                // while it is above 0, and clearGroup lowers it as special balls are cleared.
                if (this.grid[this.cursorRow+1][this.cursorCol] % 3 > 0)
                    this.pendingMatches++;
                if (this.grid[this.cursorRow+1][this.cursorCol+1] % 3 > 0)
                    this.pendingMatches++;
                // The number of colors in play picks the pattern and its cycle: 1 uses patternD
                // over 3 pairs, 2 patternC over 9, 3 patternB over 6, 4 patternA over 6. The
                // chosen pair refills the two selection cells just dropped; with any other count
                // those cells keep their old values.
                switch (this.level.colorCount)
                {
                    case 1:
                        this.grid[this.cursorRow][this.cursorCol]
                                = this.level.patternD[this.pieceIndex][0];
                        this.grid[this.cursorRow][this.cursorCol+1]
                                = this.level.patternD[this.pieceIndex][1];
                        if (++this.pieceIndex >= 3)
                            this.pieceIndex = 0;
                        break;

                    case 2:
                        this.grid[this.cursorRow][this.cursorCol]
                                = this.level.patternC[this.pieceIndex][0];
                        this.grid[this.cursorRow][this.cursorCol+1]
                                = this.level.patternC[this.pieceIndex][1];
                        if (++this.pieceIndex >= 9)
                            this.pieceIndex = 0;
                        break;

                    case 3:
                        this.grid[this.cursorRow][this.cursorCol]
                                = this.level.patternB[this.pieceIndex][0];
                        this.grid[this.cursorRow][this.cursorCol+1]
                                = this.level.patternB[this.pieceIndex][1];

                        if (++this.pieceIndex >= 6)
                             this.pieceIndex = 0;
                        break;

                    case 4:
                        this.grid[this.cursorRow][this.cursorCol]
                                = this.level.patternA[this.pieceIndex][0];
                        this.grid[this.cursorRow][this.cursorCol+1]
                                = this.level.patternA[this.pieceIndex][1];

                        if (++this.pieceIndex >= 6)
                             this.pieceIndex = 0;
                        break;
                 }
                 // Repaints from the cursor origin a box 7 cells wide and 8 cells tall.
                 this.repaint(this.cursorX, /* repaint the board area */
                              this.cursorY,
                              this.cellWidth  * 7,
                              this.cellHeight * 8);
		    }
            else
               return;
            break;
         case FIRE:
            // After a win FIRE or DOWN moves to the next level; after a loss FIRE returns to the
            // menu. Otherwise FIRE swaps the two balls of the piece.
            if (this.won)
               nextMode();
            else if (this.lost)
            {
               this.thread = null;
               this.timer.cancel();
               this.display.setCurrent(this.menu);
            }
            else if (!this.paused)
            {
               // Swaps only the two selection cells under the cursor; a pair already falling below
               // is left alone.
               int tmp = this.grid[this.cursorRow][this.cursorCol];
               this.grid[this.cursorRow][this.cursorCol] = this.grid[this.cursorRow][this.cursorCol+1];
               this.grid[this.cursorRow][this.cursorCol+1] = tmp;
               this.repaint(this.cursorX,
                            this.cursorY + this.cursorRow * this.cellHeight,
                            this.width - this.cursorX,
                            this.cursorY +(this.cursorRow+1) * this.cellHeight);
            }
            else
               return;
            break;
          case UP:               /* Up toggles pause */
            if (!this.won && !this.lost)
            {
               if (!this.paused)
               {
                  // Nulling thread makes the run loop end after its current pass; the timer itself
                  // stays alive for resume.
                  this.thread = null;
                  this.paused = true;
                  this.tickTask.cancel();
                  // With the loop stopped, this paint is what shows the pause image.
                  this.repaint();
               }
               else
               {
                  this.paused = false;
                  // The counter is stepped back by one before the new task is scheduled with a
                  // delay of 0, so that task's first run is immediate.
                  BubbleGame.setCounter(this, BubbleGame.getCounter(this)-1);
                  // A fresh thread is needed because the old loop has ended or ends as soon as it
                  // sees that thread changed.
                  this.thread = new Thread(this);
                  this.tickTask = new RepaintTask(this);
                  this.timer.scheduleAtFixedRate(tickTask,0L,1000L);
                  this.thread.start();
               }
            }
         // UP has no break, so it also arrives here once its work is done and returns.
         default:
            return;
      }
   }

   /**
    * Moves the whole six-cell selection row to two rows above targetRow and moves cursorRow with
    * it, keeping one empty gap row above the stack. Example: cursorRow 1 with targetRow 5 after a
    * clear moves the row to row 3; targetRow 2 moves it up to row 0; targetRow 1 gives row -1,
    * which the guard rejects. Callers skip it when the distance is already 2, since with equal
    * rows each cell would be copied onto itself and then cleared.
    */
   private void slideRow
                              ()
   {
      if (this.targetRow - 2 < 0 || this.targetRow - 2 >= 7)
          return;
      for (int i = 0; i < 6; i++)
      {
         this.grid[this.targetRow - 2][i] = this.grid[this.cursorRow][i];
         this.grid[this.cursorRow][i] = -1;
      }
      this.cursorRow = this.targetRow - 2;
   }

   /**
    * Reports whether a neighbour of (y, x), where y is the row, has the same color v/3. Vertical
    * neighbours in or above the selection row are skipped, so the selection row never counts.
    * Color 0 is tested by the value range 0 to 2 instead of v/3, because Java division gives -1/3
    * == 0 and empty cells would otherwise match color 0.
    */
   private boolean hasAdjacentMatch
                             (int
                              y,
                              int
                              x)
   {
      int color = this.grid[y][x] / 3;
      for(int i = -1; i < 2; i++)       /* Check balls on top, bottom, */
         if (y + i >= this.cursorRow + 1 && i != 0 && y + i < 7)
             if (color > 0)
                if (this.grid[y + i][x] / 3 == color)
                    return true;
                else ;
             else
             if (this.grid[y + i][x] > -1 && this.grid[y + i][x] < 3)
                return true;
      for(int i = -1; i < 2; i++)       /* right and left */
         if (x + i >= 0 && i != 0 && x + i < 6)
             if (color > 0)
                if (color == this.grid[y][x + i] / 3)
                    return true;
                else ;
             else
             if (this.grid[y][x + i] > -1 && this.grid[y][x + i] < 3)
                return true;
      return false;              /* If every adjacent ball does not match */
   }

   /**
    * Flood-fills the group of same-colored balls joined to (y, x), under the same neighbour and
    * color-0 rules as hasAdjacentMatch. Each ball adds 20 to pendingPoints, lowers pendingMatches
    * if it is special, and leaves a fade image for paint. The cell is set to -1 before recursing,
    * so no cell is visited twice; a group of 3 adds 60 points.
    */
   private void clearGroup
                              (int
                              y,
                              int
                              x,
                              int
                              color)
   {
      this.pendingPoints += 20;
      if (this.grid[y][x] % 3 > 0)
          this.pendingMatches--;
      // Fade image color*3+2 is the third image of that color; for example, color 2 gives image 8.
      this.fadeImages[y][x]  = color * 3 + 2;
      this.grid[y][x]   = -1;  /* clear it  */
      for(int i = -1; i < 2; i++)       /* Now check balls on top, bottom, */
         if (y + i >= this.cursorRow + 1 && i != 0 && y + i < 7)
           /* right and left */
             if (color > 0 ? color == this.grid[y + i][x] / 3
                 : this.grid[y + i][x] > -1 && this.grid[y + i][x] < 3)
                this.clearGroup(y + i, x, color);      /* and clear them if they match */
      for(int i = -1; i < 2; i++)
         if (x + i >= 0 && i != 0 && x + i < 6)
             if (color > 0 ? color == this.grid[y][x + i] / 3
                 : this.grid[y][x + i] > -1 && this.grid[y][x + i] < 3)
                this.clearGroup(y, x + i, color);
   }

   /**
    * Sets targetRow to the top row of the stack under the selection row; cursorRow must be at most
    * 5 so that row i exists.
    */
   private void findTargetRow
                              ()
   {
      int i = this.cursorRow + 1,
          j = 0;

      // Scans left to right, top to bottom, from one row below the cursor. Yields 7 when every row
      // below is empty, which the clearing phase treats as a win.
      while (this.grid[i][j] == -1)      /* Find the first row below the */
         if (++j == 6)                  /* cursor that holds a block */
         {
             j = 0;
             if (++i == 7)
                 break;
         }
      this.targetRow = i;
   }

   /**
    * Counts the five horizontal pairs in row 1 and returns true when none of them is fully empty,
    * so no pair could be dropped into it. Example: a row 1 whose only empty cells are 0 and 2 has
    * no free pair and counts as full.
    */
   private boolean isTopRowFull
                              ()
   {
       int count = 0;
       for(int i = 0; i < 5; i++)             /* Count free pairs of */
       {                                  /* cells in row 1 */
           if (this.grid[1][i] == -1 && this.grid[1][i+1] == -1)
           {
               count++;
           }
       }
       if (count == 0)
           return true;
       return false;
   }

   /**
    * Ends the game as lost: the null thread stops run, the timer is cancelled for good, and a last
    * repaint draws the lose image; FIRE then returns to the menu.
    */
   private void markLost
                              ()
   {
      this.lost = true;
      this.thread = null;
      this.timer.cancel();
      this.repaint();
   }
   
   /**
    * The game loop on its own thread. Each pass runs the moving phase, then the clearing phase,
    * then asks for a repaint and waits out the frame. The fade between the two phases is run by
    * paint, which sets clearing once it ends, so the phases hand over only through the shared
    * flags.
    */
   public final void run
                              ()
   {
      int i;
      int j;                                                   
      int k;
      int current;

      while(this.thread == Thread.currentThread())   /* until stopped or replaced */
      {
        frameStart = System.currentTimeMillis();
		if (this.moving)                             /* If blocks are falling */
		{
            // current starts at 2, one per falling column, and drops by one for each column that
            // moved this pass; still 2 means both balls have landed.
            current = 2;
            // Here y is a column and x a row. In each of the two columns the first ball below the
            // selection row with an empty cell under it moves down one cell, then that column is
            // done for this pass; x stays below 6 so x+1 is a valid row.
            for(int y = this.cursorCol; y <= this.cursorCol + 1; y++)
               for(int x = this.cursorRow + 1; x < 6; x++)
                  if (this.grid[x][y] >= 0 && this.grid[x + 1][y] == -1)
                  {
                     this.grid[x + 1][y] = this.grid[x][y];
                     this.grid[x][y]     = -1;
                     current--;
                     break;
                  }
            if (current == 2)
            {
                this.moving = false;
                // Once the pair has landed, each special ball under the selection row that touches
                // a same-colored ball starts a group clear, unless a clear is already under way.
                // Each group found adds 1 to current, so current above 2 means something matched.
                if (! this.clearing && this.pendingMatches > 0)
                    for(int y = this.cursorRow + 1; y < 7; y++)
                        for(int x = 0; x < 6; x++)
                            if (this.grid[y][x] % 3 > 0 &&
                                    this.hasAdjacentMatch(y, x))
                            {
                                // If the matched color is one of the dropped pair's colors, the
                                // first such pendingColors slot is consumed, so the section below
                                // does not treat it as a new color.
                                for (int level = 0; level < 2; level++)
                                    if (this.pendingColors[level] >= 0 &&
                                        this.pendingColors[level]
                                                        == this.grid[y][x]/3)
                                    {
                                        this.pendingColors[level] = -1;
                                        break;
                                    }
                                // One entry per group, read at the end of the chain to see which
                                // colors have left the board.
                                this.clearedColors[this.clearedGroups]
                                                = this.grid[y][x]/3;
                                this.clearGroup(y, x, this.grid[y][x]/3);
                                this.animating = true;
                                this.clearedGroups++;
                                current++;
                            }
                // A dropped color that was not consumed by a match and is not yet in level.colors
                // joins play: it is appended to colors, flagged in placed, colorCount grows while
                // below 4, and the pattern cycle restarts at 0.
                if (current > 0)
                    for(int level = 0; level < 2; level++)
                        if (this.pendingColors[level] != -1)
                        {
                            for(i = 0; i < this.level.colorCount; i++)
                                if (this.pendingColors[level]*3
                                     == this.level.colors[i])
                                    break;
                            if (i >= this.level.colorCount)
                            {
                                this.level.colors[this.level.colorCount] =
                                              this.pendingColors[level]*3;
                                for (j = 0; j < 4; j++)
                                    if (this.levelColors[j]
                                         == this.pendingColors[level]*3)
                                    {
                                        this.placed[j] = true;
                                        break;
                                    }
                                if (this.level.colorCount < 4)
                                    this.level.colorCount++;
                                this.pieceIndex   = 0;
                                this.pendingColors[level] = -1;
                                // A new pattern is set only while colorCount is below the level's
                                // maximum, 4 on screen 3 and 3 otherwise.
                                if (this.screen == 3
                                        && this.level.colorCount < 4
                                   || this.level.colorCount < 3)
                                     this.level.setPattern(this.level.colorCount, this.screen);
                            }
                        }
                if (current == 2)
                {
                    this.findTargetRow();
                    // When the landed pair has raised the top of the stack, the selection row
                    // slides up to keep its gap row.
                    if (Math.abs(this.targetRow-this.cursorRow) != 2)
                        this.slideRow();
                    // Lost when the stack has risen to row 1 and no empty horizontal pair remains
                    // there.
                    if (this.targetRow == 1 && this.isTopRowFull())
                        this.markLost();
                }
            }
		}
		if (this.clearing)                      /* if the cleared balls are falling */
		{
            try {
                music.start();
            } catch (Exception ex) {
            }
			// current counts the columns that moved this pass; 0 means every column has settled.
			current = 0;
            // In each column, the first ball from below the selection row down to row 5 with an
            // empty cell under it moves down one cell together with every ball above it up to the
            // selection row, so each column closes one gap per pass.
            for(int y = 0; y < 6; y++)
                for(int x = this.cursorRow + 1; x < 6; x++)
                   if (this.grid[x][y] >= 0 && this.grid[x+1][y] == -1)
                   {
                       for (int level = x; level >= this.cursorRow+1; level--)
                       {
                          this.grid[level+1][y] = this.grid[level][y];
                          this.grid[level][y]   = -1;
                       }
                       current++;
                       break;
				    }
                                     /* Check for matches in every ball */
            if (current == 0)
			{                             /* of the matrix */
                // Once everything has settled, matches are searched again so chains are caught;
                // any group found keeps current above 0, and scoring waits for a later pass.
                if (this.pendingMatches > 0)
                    for(int y = this.cursorRow + 1; y < 7; y++)
                        for(int x = 0; x < 6; x++)
                            if (this.grid[y][x] >= 0
                                    && this.grid[y][x] % 3 > 0
                                    && this.hasAdjacentMatch(y, x))
                            {
                                // Unlike the moving phase, every equal pendingColors slot is
                                // consumed here, so one group can use up both dropped balls of the
                                // same color.
                                for (int level = 0; level < 2; level++)
                                    if (this.pendingColors[level] >= 0
                                         && this.pendingColors[level]
                                                         == this.grid[y][x]/3)
                                        this.pendingColors[level] = -1;
                                this.clearedColors[this.clearedGroups]
                                                = this.grid[y][x]/3;
                                this.clearGroup(y, x, this.grid[y][x]/3);
                                this.animating = true;
                                this.clearedGroups++;
                                current++;
                            }
    			if (current == 0)
                {
                    // Each group's first 20 points are taken off and the rest is multiplied by the
                    // number of groups in the chain. Example: one group of 3 gives (60-20)*1 = 40;
                    // two groups of 3 give (120-40)*2 = 160.
                    this.pendingPoints -= 20 * this.clearedGroups;
                    this.score += this.pendingPoints * this.clearedGroups;
                    this.pendingPoints = 0;
	    			this.repaint(25, this.height - 25, 55, 25);
                                    /* Check level status */
                    for (int level = 0; level < this.clearedGroups; level++)
                    {
                        // For each cleared color, rows from targetRow down are searched; i reaches
                        // 7 only when no ball of that color is left, and that color then leaves
                        // play, lowering colorCount and clearing its placed flag.
                        int color = this.clearedColors[level];
                        for(i = this.targetRow; i < 7; i++)
                        {
                            for(j = 0; j < 6; j++)
                                if (this.grid[i][j] >= 0
                                     && this.grid[i][j]/3 == color)
                                    break;
                            if (j < 6)
                                break;
                        }
                        if (i >= 7)
                        {
                            current++;
                            this.level.colorCount--;
                            for (j = 0; j < 4; j++)
                                if (color*3 == this.levelColors[j])
                                {
                                    this.placed[j] = false;
                                    break;
                                }
                        }
                    }
                    if (current > 0)
                    {
                        // colors is rebuilt from levelColors in their original order, taking only
                        // placed colors, so colors[0..colorCount) stays packed. k carries across j,
                        // so no color is used twice.
                        k = 0;
                        for(j = 0; j < this.level.colorCount; j++)
                        {
                            for (; k < 4; k++)
                                if (this.placed[k])
                                {
                                    this.level.colors[j] =
                                                      this.levelColors[k];
                                    k++;
                                    break;
                                }
                        }
                        if (this.screen == 3 ?
                                  this.level.colorCount < 4 :
                                  this.level.colorCount < 3)
                            this.level.setPattern(this.level.colorCount, this.screen);
                          
                        this.pieceIndex = 0;
                    }
                    // With the chain finished, the stack top is found again and the selection row
                    // slides down to keep its gap; targetRow 7 means nothing is left under the
                    // selection row, which is the win.
                    this.clearedGroups = 0;
		    		this.clearing = false;
                    this.findTargetRow();
                    if (Math.abs(this.targetRow - this.cursorRow) != 2)
                        this.slideRow();

                    if (this.targetRow == 7)
                    {                           /* If there are no visible */
                        this.won = true;        /* rows in the board */
                        this.thread = null;
                        this.timer.cancel();
    				    this.repaint();
    			    }
                    else if (this.targetRow == 1 && this.isTopRowFull())
                        this.markLost();
			    }
		    }
		}

		// A repaint every pass also drives the blinking of special balls and the fade in paint.
		this.repaint();                                 /* Repaint the screen */


        // Yields until frameDelay (80) ms have passed since the pass began, so a pass lasts at
        // least 80 ms, about 12 passes a second at most.
        while (System.currentTimeMillis() - frameStart < frameDelay) {
            Thread.yield();
        }

      }
   }

   /**
    * Draws the last decimal digit of value in a 12-by-23 box at (x, y), by clipping to that box
    * and drawing backImage shifted so the digit's glyph, at x digit*12 and y 95 of backImage,
    * falls inside it. n has one slot, so one digit is kept: value 0 leaves it 0, and value 12
    * stores 2 and stops.
    */
   private void drawDigitSprite(Graphics g, int value, int digits, int x, int y) {
       int spritePadding = 12;
       int width = 12;
       int height = 23;
       int[] n = new int[1];

       int num = value;
       for (int k = n.length - 1; k >= 0; k--) {
           n[k] = 0;
       }

       int nPos = 0;
       while ((num != 0) && (nPos < n.length)) {
           n[nPos++] = num % 10;
           num /= 10;
       }

       for (int k = n.length - 1; k >= 0; k--) {
           int cx = x + spritePadding * ((n.length - 1) - k);
           int cy = y;
           int cn = n[k];
           g.setClip(cx, cy, width, height);
           g.drawImage(backImage, cx - cn * width, cy - 95, Graphics.TOP | Graphics.LEFT);
           // The clip goes back to the full canvas so later drawing in paint is not cut off.
           g.setClip(0, 0, this.width, this.height);
       }
   }

   /**
    * Draws the whole scene on every call: background and per-screen animation, bottom panel,
    * board, cursor, end or pause image, score and clock. It also changes state: the frame counters
    * advance, special balls blink, and during animating the fade runs and then hands over to
    * clearing. Nothing is drawn until setImages has set the image vector.
    */
   public final void paint
                              (Graphics
                              g)
   {
    this.setFullScreenMode(true);

	g.setClip( 0, 0, this.width, this.height );

      if (this.images != null)
      {
         Image current;
         g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
         if (screen == 1) {

             // On screen 1 animFrame runs 0 to 7, and each of the four earth frames is shown for
             // two paints.
             animFrame ++;
             animFrame %= 8;
             if (animFrame == 0 || animFrame == 1)
             g.drawImage(earthImages[0], 0, 170, Graphics.TOP | Graphics.LEFT);
             if (animFrame == 2 || animFrame == 3)
             g.drawImage(earthImages[1], 0, 170, Graphics.TOP | Graphics.LEFT);
             if (animFrame == 4 || animFrame == 5)
             g.drawImage(earthImages[2], 0, 170, Graphics.TOP | Graphics.LEFT);
             if (animFrame == 6 || animFrame == 7)
             g.drawImage(earthImages[3], 0, 170, Graphics.TOP | Graphics.LEFT);
         }
         if (screen == 2) {
             // shineFrame runs 0 to 19 and the sprite moves 15 pixels left and 15 down per paint,
             // from (150, -20) to (-135, 265).
             shineFrame ++;
             shineFrame = shineFrame < 20 ? shineFrame : 0;
             MenuScreen.drawSprite(g, stonImage, 150 - 15 * shineFrame, -20 + 15 * shineFrame, 19, 75, 43, 35);

             animFrame ++;
             // On screen 2 animFrame runs 0 to 11, and each value draws its own sprite set.
             animFrame %= 12;
             if (animFrame == 0)
                MenuScreen.drawSprite(g, stonImage,  10, 223, 56, 43, 3, 3);
             if (animFrame == 1)
                MenuScreen.drawSprite(g, stonImage,  23, 223, 56, 43, 3, 3);
             if (animFrame == 2) {
                MenuScreen.drawSprite(g, stonImage,  31, 203, 44, 40, 8, 8);
                MenuScreen.drawSprite(g, stonImage,  80, 0, 12, 80, 5, 6);
             }
             if (animFrame == 3) {
                MenuScreen.drawSprite(g, stonImage,  34, 203, 44, 40, 8, 8);
                MenuScreen.drawSprite(g, stonImage,  80, 3, 12, 80, 5, 6);
             }
             if (animFrame == 4) {
                MenuScreen.drawSprite(g, stonImage,  32, 183, 25, 34, 15, 14);
                MenuScreen.drawSprite(g, stonImage,  73, 9, 1, 76, 10, 12);
             }
             if (animFrame == 5) {
                MenuScreen.drawSprite(g, stonImage,  56, 183, 25, 34, 15, 14);
                MenuScreen.drawSprite(g, stonImage,  111, 9, 1, 76, 10, 12);
             }
             if (animFrame == 6) {
                MenuScreen.drawSprite(g, stonImage,  80, 163, 0, 31, 22, 20);
                MenuScreen.drawSprite(g, stonImage,  139, 21, 40, 56, 14, 16);
             }
             if (animFrame == 7) {
                MenuScreen.drawSprite(g, stonImage,  122, 163, 0, 31, 22, 20);
                MenuScreen.drawSprite(g, stonImage,  157, 21, 40, 56, 14, 16);
             }
             if (animFrame == 8) {
                MenuScreen.drawSprite(g, stonImage,  162, 143, 36, 6, 26, 23);
                MenuScreen.drawSprite(g, stonImage,  185, 45, 22, 55, 17, 19);
             }
             if (animFrame == 9) {
                MenuScreen.drawSprite(g, stonImage,  163, 123, 36, 6, 26, 23);
                MenuScreen.drawSprite(g, stonImage,  205, 45, 0, 52, 21, 23);
             }
             if (animFrame == 10)
               MenuScreen.drawSprite(g, stonImage, 169, 113, 0, 0, 35, 30);
             if (animFrame == 11)
               MenuScreen.drawSprite(g, stonImage, 224, 113, 0, 0, 35, 30);
   
         }
         if (screen == 3) {
             // On screen 3 animFrame runs 0 to 6; value 6 draws no star, which leaves a short
             // pause in the cycle.
             animFrame = animFrame < 6 ? animFrame + 1 : 0;
             if (animFrame == 0) {
                 MenuScreen.drawSprite(g, starImage, 63, 13, 116, 3, 22, 24);
                 MenuScreen.drawSprite(g, starImage, 18, 61, 144, 36, 32, 35);
             }
             if (animFrame == 1) {
                 MenuScreen.drawSprite(g, starImage, 58, 12, 91, 4, 22, 24);
                 MenuScreen.drawSprite(g, starImage, 116, 35, 141, 0, 32, 35);
                 MenuScreen.drawSprite(g, starImage, 18, 61, 33, 36, 32, 35);
             }
             if (animFrame == 2) {
                 MenuScreen.drawSprite(g, starImage, 63, 11, 67, 4, 22, 24);
                 MenuScreen.drawSprite(g, starImage, 119, 35, 33, 0, 32, 35);
                 MenuScreen.drawSprite(g, starImage, 116, 35, 0, 0, 32, 35);

             }
             if (animFrame == 3) {
                 MenuScreen.drawSprite(g, starImage, 82, 37, 117, 40, 22, 23);
             }
             if (animFrame == 4) {
                 MenuScreen.drawSprite(g, starImage, 82, 37, 91, 40, 22, 23);
                 MenuScreen.drawSprite(g, starImage, 15, 61, 0, 36, 32, 35);
             }
             if (animFrame == 5) {
                 MenuScreen.drawSprite(g, starImage, 87, 37, 67, 40, 22, 23);
             }

         }
         MenuScreen.drawSprite(g, backImage, 0, 241, 0, 0, 120, 79);
         MenuScreen.drawSprite(g, backImage, 120, 241, 0, 0, 120, 79);

         MenuScreen.drawSprite(g, backImage, 30, 251, 0, 79, 35, 16);
         MenuScreen.drawSprite(g, backImage, 150, 251, 36, 79, 35, 16);

         MenuScreen.drawSprite(g, backImage, width - 65, height-45, 123, 95, 5, 19);


         /* Cycle every image box */
         if (this.animating)
         {
             // animTick counts the paints of the fade: the first draws the fade images, the second
             // draws them once more and removes them, and then the phase passes to clearing. The
             // fade therefore lasts two paints, however far apart they are.
             this.animTick++;
            for (int y = 0; y < 7; y++)
               for(int x = 0; x < 6; x++)
                  if (this.grid[y][x] < 0)
                  {
                      // Empty cells with no fade image (-1) are skipped.
                      if (this.fadeImages[y][x] <= 0)
                          continue;
				      g.drawImage((Image)this.images.elementAt(
                                this.fadeImages[y][x]),
                                this.boardX + x * this.cellWidth,
                                this.boardY + y * this.cellHeight,
				                Graphics.TOP | Graphics.LEFT);
                      if (this.animTick != 2)
                          continue;

                      this.fadeImages[y][x] = -1;
                  }
                  else
                  {
                      current = (Image)images.elementAt(this.grid[y][x]);
                      g.drawImage(current,
                                  this.boardX + x * this.cellWidth,
                                  this.boardY + y * this.cellHeight,
                                  Graphics.TOP | Graphics.LEFT);
                      // Special balls alternate between variants 1 and 2 on each paint, for
                      // example 7 to 8 and back; v/3 and a nonzero v%3 stay the same, so color and
                      // special status are kept.
                      if(this.grid[y][x] % 3 == 1)
                          this.grid[y][x]++;
                      else if(this.grid[y][x] % 3 == 2)
                          this.grid[y][x]--;
                  }
            if (this.animTick == 2)
            {
                this.clearing = true;
                this.animating = false;
                this.animTick  = 0;
            }
		 }
		 else
         {
             // Outside the fade, every non-empty cell is drawn with the same blinking.
             for(int y = 0; y < 7; y++)
               for(int x = 0; x < 6; x++)
                  if (this.grid[y][x] >= 0)
                  {
                  current = (Image)this.images.elementAt(this.grid[y][x]);
                  g.drawImage(current,
                                this.boardX + x * this.cellWidth,
                                this.boardY + y * this.cellHeight,
                                Graphics.TOP | Graphics.LEFT);
                  if(this.grid[y][x] % 3 == 1)
                      this.grid[y][x]++;
                  else if(this.grid[y][x] % 3 == 2)
                      this.grid[y][x]--;
				     }
         }
		 g.drawImage((Image)this.images.elementAt(this.cursorImage),
                     this.cursorX + this.cursorCol * this.cellWidth,
                     this.cursorY + this.cursorRow * this.cellHeight,
                     Graphics.TOP | Graphics.LEFT);

                 // The selection frame steps through chooseImages 0, 1, 2 once per paint and is
                 // drawn one pixel up and left of the cursor image.
                 this.frameIndex = this.frameIndex < 2? this.frameIndex + 1 : 0;
		 g.drawImage(this.chooseImages[this.frameIndex],
                     this.cursorX + this.cursorCol * this.cellWidth - 1,
                     this.cursorY + this.cursorRow * this.cellHeight - 1,
                     Graphics.TOP | Graphics.LEFT);
		 if (this.lost)
			 g.drawImage((Image)this.images.elementAt(this.loseImage), 70, 120, Graphics.TOP | Graphics.LEFT);
		 if (this.won)
			 g.drawImage((Image)this.images.elementAt(this.winImage), 70, 120,  Graphics.TOP | Graphics.LEFT);

         g.setFont(this.font);
         g.setColor(0xFFFFFF);

         // The pause image is loaded on the first paused paint and reused after that.
         if (this.paused)
		   {                                   /* If game is paused then */
             if (this.pauseImage == null) try {pauseImage = Image.createImage("/pause.png");} catch (IOException ex){}
             g.drawImage(pauseImage, 70, 120, Graphics.TOP | Graphics.LEFT);
	       }
         
         // Six digits are drawn, units at x 80 and each higher digit 13 pixels further left; a
         // score of 0 or less shows six zeros. Example: 160 shows 000160, and digits beyond the
         // sixth are not shown.
         if (this.score <= 0) {
             for (int i = 1; i < 7; i++) {
                 MenuScreen.drawSprite(g, backImage, 15 + (i - 1) * 13, this.height-45, 0, 95, 12, 23);
             }
         } else {
             int num = this.score % 10;
             int sx = 80;
             int sy = height-45;
             MenuScreen.drawSprite(g, backImage, sx, sy, num * 12, 95, 12, 23);

             num = this.score / 10 % 10;
             sx = 67;
             MenuScreen.drawSprite(g, backImage, sx, sy, num * 12, 95, 12, 23);

             num = this.score / 100 % 10;
             sx = 54;
             MenuScreen.drawSprite(g, backImage, sx, sy, num * 12, 95, 12, 23);

             num = this.score / 1000 % 10;
             sx = 41;
             MenuScreen.drawSprite(g, backImage, sx, sy, num * 12, 95, 12, 23);

             num = this.score / 10000 % 10;
             sx = 28;
             MenuScreen.drawSprite(g, backImage, sx, sy, num * 12, 95, 12, 23);

             num = this.score / 100000 % 10;
             sx = 15;
             MenuScreen.drawSprite(g, backImage, sx, sy, num * 12, 95, 12, 23);
         }

         
         // Whole seconds since setLevel, shown as mm:ss with one drawDigitSprite per digit.
         // Example: 754 seconds gives 754/600 = 1, 754/60%10 = 2 and 754%60 = 34, so 12:34.
         short time = (short)((System.currentTimeMillis() - this.startTime)
                     / 1000L);                /* Get elapsed seconds */

         drawDigitSprite(g, time / 600, 1, this.width - 95, this.height - 45);
         drawDigitSprite(g, time / 60 % 10, 1, this.width - 80, this.height - 45);

         drawDigitSprite(g, time % 60 / 10, 1, this.width - 55, this.height - 45);
         drawDigitSprite(g, time % 60 % 10, 1, this.width - 40, this.height - 45);
      }
   }

   /**
    * Moves to the next screen, wrapping 3 back to 1, and calls showNotify, which loads that
    * screen's background and starts its level if the thread field is null and the game is not
    * paused; a win leaves the thread null.
    */
   private void nextMode
                              ()
   {
      this.screen++;

      if (this.screen > 3)
         this.screen = 1;

      showNotify();
   }

   /**
    * Static getters give other code read access to a game's flags and counter.
    */
   public static boolean isPaused
                              (BubbleGame
                               x)
   {
      return x.paused;
   }

   public static boolean isLost
                              (BubbleGame
                               x)
   {
      return x.lost;
   }

   public static boolean isWon
                              (BubbleGame
                               x)
   {
      return x.won;
   }

   public static int getCounter
                              (BubbleGame
                               x)
   {
      return x.counter;
   }

   /**
    * Sets the given game's counter, as the resume in keyPressed does.
    */
   public static void setCounter
                              (BubbleGame
                               x,
                               int
                               y)
   {
      x.counter = y;
   }
}
