/*
 * Serves as the MIDlet lifecycle entry point: it builds one GameScreen when constructed and
 * forwards the start, pause and destroy callbacks to it through static fields.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class cMIDlet extends MIDlet {

    static cMIDlet instance;
    static GameScreen screen;
    // 0x1234567812345678
    static long marker = 1311768465173141112L;

    public cMIDlet() {
        cMIDlet.instance = this;
        cMIDlet.screen = new GameScreen();
    }

    public final void startApp() {
        cMIDlet.screen.onResume();
    }

    public final void pauseApp() {
        cMIDlet.screen.onPause();
    }

    public final void destroyApp(final boolean unconditional) {
        cMIDlet.screen.onDestroy();
        // The screen is shut down first, then the display is cleared, before the MIDlet reports
        // itself destroyed.
        Display.getDisplay(this).setCurrent(null);
        this.notifyDestroyed();
    }
}
