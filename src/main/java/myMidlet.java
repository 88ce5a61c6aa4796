/*
 * Base MIDlet whose startApp creates the display and MenuScreen when absent, then loads the single
 * sprite sheet into menu.images, which MenuScreen.paint reads. An IOException leaves images null
 * and the display unchanged.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class myMidlet extends MIDlet {
  public Display display = null;
  public MenuScreen menu = null;
  public void pauseApp() {
  }

  /**
   * display and menu are set here unless already set, as init does. The menu is shown only if the
   * image loaded.
   */
  public void startApp () {
	  
    if (menu == null) {
      display = Display.getDisplay(this);
      menu = new MenuScreen(this);
    }
    int i = 0;
    Vector v=new Vector(5);
    menu.images=null;
    try {
      try {
    	Image	mtemp=Image.createImage("/jiemian1.png");
    	v.addElement(mtemp);
      } catch (IOException ex) {
      }

    	if(v.size()>0){
    	menu.images=v;
        display.setCurrent(menu);
    	}

    } catch (OutOfMemoryError ex) {
      // On running out of memory the last loaded image is dropped; with only one image the list
      // empties and the display is cleared.
      if ((i = v.size()) > 0) {
        v.setSize(i-1);

        if(v.size()>0){
        	menu.images=v;
            display.setCurrent(menu);
        	}
        else {
          display.setCurrent(null);
        }

      }

      else {
        display.setCurrent(null);
      }
    }
  }
  public void destroyApp (boolean unconditional) {}
}
