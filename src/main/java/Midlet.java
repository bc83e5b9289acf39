import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Midlet extends MIDlet {

	protected void destroyApp(boolean unconditional) {
	}

	protected void pauseApp() {
	}

	/**
	 * Sets the shared globals before the Stage is created and started so its thread finds them in
	 * place. A resume after pauseApp calls this again: the Stage and its loop already run.
	 */
	protected void startApp() {
        if (Cache.main == this) {
            return;
        }
        Cache.main = this;
        Cache.engine = new Stage();
        Cache.isFullScreenRedraw = true;
        Display.getDisplay(this).setCurrent(Cache.engine);
        // The game loop runs on its own thread, which keeps startApp from blocking.
        new Thread(Cache.engine).start();
	}
}
