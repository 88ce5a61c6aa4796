/*
 * Canvas for the start menu and a help page, drawn from one sprite sheet in images that
 * myMidlet.startApp must supply before the first paint. Keys move a three-item selection (0 start,
 * 1 help, 2 exit) and fire acts on it: help switches viewState, start loads the game's images once
 * and shows the single BubbleGame screen, exit destroys the MIDlet and hands it to WRAPPER.launch.
 * All drawing uses the fixed 240x320 size in the static screenWidth and screenHeight rather than
 * the canvas size.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen extends Canvas {

	private final static int LOAD = 0;

	private final static int MENU = 0;
	private final static int HELP = 1;

	public Display display;
	public Vector images;
	private myMidlet midlet;

	private int screenMode = LOAD;
	public static int screenWidth;
	public static int screenHeight;
	private BubbleGame gameScreen;
	private Vector gameImages;
	private Font font;
	private int selectedIndex;
	private int exitIndex;
	private int helpIndex = 1;
	private int viewState;
	/**
	 * Each prefix is joined with 1 to 3, e.g. "/h" + 1 + ".png" gives "/h1.png", for 18 images in
	 * that order.
	 */
	private final String[] imagePrefixes = { "/h", "/hu", "/l", "/lv", "/z", "/c" };

	public MenuScreen(myMidlet midlet) {
		viewState = MENU;
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		screenWidth = 240;
		screenHeight = 320;
		screenMode = MENU;
		exitIndex = 2;
		selectedIndex = 0;

		this.midlet = midlet;
		display = midlet.display;
		super.setFullScreenMode(true);
		gameScreen = new BubbleGame(this);
	}

	public final void keyPressed(int key) {
		switch (key) {
			// Only acts in the help view, returning to the menu.
			case -7:
				if (viewState == HELP) {
					viewState = MENU;
					super.repaint();
				}
				break;
			case -1: // up
				// Wraps within 0..2: from 0, (0 - 1 + 3) % 3 = 2.
				selectedIndex = (selectedIndex - 1 + 3) % 3;
				super.repaint();
				break;
			case -2: // down
				selectedIndex = (selectedIndex + 1 + 3) % 3;
				super.repaint();
				break;
			case -5: // fire
				if (selectedIndex == helpIndex) {
					viewState = HELP;
					super.repaint();
				}

				if (selectedIndex == 0) {
					// Images load on the first start that finds them all. Later presses reuse the
					// same game screen.
					if (gameImages == null) {
						gameImages = new Vector(5);
						try {
							for (int i = 0; i < 6; i++) {
								for (int j = 1; j <= 3; j++) {
									gameImages
											.addElement(Image.createImage(imagePrefixes[i] + j + ".png"));
								}
							}
							// These three follow the 18 numbered images, at indices 18, 19 and 20.
							gameImages.addElement(Image.createImage("/win.png"));
							gameImages.addElement(Image.createImage("/lost.png"));
							gameImages.addElement(Image.createImage("/chooser.png"));
							gameScreen.setImages(gameImages);
							display.setCurrent(gameScreen);
						} catch (IOException ioex) {
							// The next press loads them all again.
							gameImages = null;
						} catch (OutOfMemoryError ooeerror) {
							gameImages = null;
						}
					} else {
						display.setCurrent(gameScreen);
					}
				}
				if (selectedIndex == exitIndex) {
					// destroyApp is called directly, and launch then either runs the exit flow for
					// a WRAPPER or ends the MIDlet.
					midlet.destroyApp(false);
					WRAPPER.launch(midlet);
				}
				break;
		}
	}

	

	/**
	 * Draws the w x h region at (srcX, srcY) of image at (x, y) by clipping to the destination and
	 * offsetting the whole image; e.g. source (0, 320) drawn at (57, 112) places the image at (57,
	 * -208). The clip is then reset to the full fixed screen.
	 */
	public static void drawSprite(Graphics g, Image image, int x, int y,
			int srcX, int srcY, int w, int h) {

		g.setClip(x, y, w, h);

		g.drawImage(image, x - srcX, y - srcY, 0);
		g.setClip(0, 0, screenWidth, screenHeight);
	}

	public final void paint(Graphics paramGraphics) {

		paramGraphics.setFont(font);
		if (viewState == MENU) {

			paramGraphics.setColor(0x00ffffff);
			paramGraphics.fillRect(0, 0, screenWidth, screenHeight);

			// Background is the sheet's top 240x320; the same button frame from sheet row 320 is
			// drawn at y 112, 162 and 212.
			MenuScreen.drawSprite(paramGraphics, (Image) images.elementAt(0), 0, 0, 0, 0, screenWidth, screenHeight);
			MenuScreen.drawSprite(paramGraphics, (Image) images.elementAt(0), 57, 112, 0, 320, 142, 40);// newgame
			MenuScreen.drawSprite(paramGraphics, (Image) images.elementAt(0), 57, 162, 0, 320, 142, 40);// help
			MenuScreen.drawSprite(paramGraphics, (Image) images.elementAt(0), 57, 212, 0, 320, 142, 40);// exit
			// For each selection the chosen label is cut from sheet row 382 and the others from
			// row 360, and a 16x19 marker goes at x 28, 12 pixels below the chosen button's top.
			if (selectedIndex == 0) {
				drawSprite(paramGraphics, (Image) images.elementAt(0), 98, 120, 0, 382, 46, 22);
				drawSprite(paramGraphics, (Image) images.elementAt(0), 98, 170, 48, 360, 46, 22);
				drawSprite(paramGraphics, (Image) images.elementAt(0), 98, 220, 96, 360, 46, 22);
				drawSprite(paramGraphics, (Image) images.elementAt(0), 28, 124, 144, 322, 16, 19);

			}
			if (selectedIndex == helpIndex) {

				drawSprite(paramGraphics, (Image) images.elementAt(0), 98, 120, 0, 360, 46, 22);
				drawSprite(paramGraphics, (Image) images.elementAt(0), 98, 170, 48, 382, 46, 22);
				drawSprite(paramGraphics, (Image) images.elementAt(0), 98, 220, 96, 360, 46, 22);
				drawSprite(paramGraphics, (Image) images.elementAt(0), 28, 174, 144, 322, 16, 19);

			}
			if (selectedIndex == exitIndex) {
				drawSprite(paramGraphics, (Image) images.elementAt(0), 98, 120, 0, 360, 46, 22);
				drawSprite(paramGraphics, (Image) images.elementAt(0), 98, 170, 48, 360, 46, 22);
				drawSprite(paramGraphics, (Image) images.elementAt(0), 98, 220, 96, 382, 46, 22);
				drawSprite(paramGraphics, (Image) images.elementAt(0), 28, 224, 144, 322, 16, 19);

			}
		}
		if (viewState == HELP) {
			paramGraphics.setColor(0, 0, 0);
			paramGraphics.fillRect(0, 0, screenWidth, screenHeight);
			paramGraphics.setColor(255, 255, 255);
			// The font field keeps this large font afterwards, and paint starts by setting it, so
			// later menu paints use it too.
			font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
			paramGraphics.setFont(font);
			paramGraphics.drawString("Help", 90, 20, Graphics.TOP | Graphics.LEFT);
		
		    
		   
		    paramGraphics.drawString("Easy-to-use,to progress all you",5,40, Graphics.TOP | Graphics.LEFT);
		    paramGraphics.drawString("have to do is to pair the blinking",5,60, Graphics.TOP | Graphics.LEFT);
		    paramGraphics.drawString("head with the other same looking",5,80, Graphics.TOP | Graphics.LEFT);
		    paramGraphics.drawString("one.",5,100, Graphics.TOP | Graphics.LEFT);
		    paramGraphics.drawString("Key 2 to move the menu cursor",5,120, Graphics.TOP | Graphics.LEFT);
		    paramGraphics.drawString("and to stop",5,140, Graphics.TOP | Graphics.LEFT);
		    paramGraphics.drawString("Key 4 and 6 are to move the",5,160, Graphics.TOP | Graphics.LEFT);	
		    paramGraphics.drawString("game cursor",5,180, Graphics.TOP | Graphics.LEFT);
		    paramGraphics.drawString("Key 5 is to change the head",5,200, Graphics.TOP | Graphics.LEFT);	
		    paramGraphics.drawString("position",5,220, Graphics.TOP | Graphics.LEFT);
		    paramGraphics.drawString("Key 8 to place the heads and",5,240, Graphics.TOP | Graphics.LEFT);	
		    paramGraphics.drawString("move the cursor",5,260, Graphics.TOP | Graphics.LEFT);
		    paramGraphics.drawString("Back",190,290, Graphics.TOP | Graphics.LEFT);
		}

	}
}
