/*
 * MIDlet entry that routes start and exit through a Portal object. The first startApp marks it
 * started and active and calls showEntry on a new Portal; later startApp calls resume the menu
 * through myMidlet.startApp only while the static active flag is false. launch, called on exit
 * from the menu, calls showExit for a WRAPPER and otherwise ends the MIDlet; init rethrows setup
 * failures as Error.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class WRAPPER extends myMidlet {
  private static final String APP_ID = "YOUR_APP_ID";

  private boolean started;
  private static boolean active;

  public void startApp() {
	 if (this.started) {
	   if(!WRAPPER.active){
	      try {
			super.startApp();
		} catch (Exception e) {
		}
	   }
    }else {
      active = true;
      started = true;
      Portal portal = new Portal(this);
      portal.setAppId(APP_ID);
      portal.setMidlet(this);
      portal.showEntry();
     }
  }

  public final void quit() {
    active = false;
    super.notifyDestroyed();
  }

  public final void init() {
    WRAPPER.active = false;
    try {
      super.display = Display.getDisplay(this);
      super.menu = new MenuScreen(this);
    } catch (Exception localExeption1) {
      throw new Error(localExeption1.toString());
    }
    try {
      startApp();
    } catch (Exception localExeption2) {
      throw new Error(localExeption2.getMessage());
    }
  }

  public static void launch(MIDlet midlet) {
    if (midlet instanceof WRAPPER) {
      active = true;
      Portal portal = new Portal(midlet);
      portal.setAppId(APP_ID);
      portal.setMidlet((WRAPPER) midlet);
      portal.showExit();
      return;
    }
     
    midlet.notifyDestroyed();
  }

}
