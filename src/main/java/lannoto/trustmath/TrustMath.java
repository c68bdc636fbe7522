/*
 * Entry MIDlet: it builds the calculator canvas when constructed and shows it on start. It keeps
 * itself in a static field so the canvas's Exit command can call exitApp, which destroys and ends
 * the app and drops the reference.
 */
package lannoto.trustmath;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class TrustMath extends MIDlet {
    static TrustMath instance;
    CalcCanvas canvas = new CalcCanvas();

    public TrustMath() {
        instance=this;
    }

    /**
     * Start the midlet...
     */
    public void startApp() {
        Display.getDisplay(this).setCurrent(canvas);
    }

    /**
     * Pause the MIDlet...
     */
    public void pauseApp() {
    }

    /**
     * Destroy the MIDlet...
     */
    public void destroyApp(boolean unconditional) {
    }

    /**
     * Kills the Application
     */
    public static void exitApp() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }
}
