/*
 * Starts the application: startApp builds the main menu canvas on this MIDlet's display and shows
 * it, and destroyApp, reached from the menu's Exit item, ends the MIDlet.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class jkstopMIDlet extends MIDlet {
    
    private Display display;
    private MainMenuCanvas mainCanvas;

    public void startApp() {

        display = Display.getDisplay(this);

        mainCanvas = new MainMenuCanvas(display, this);

        display.setCurrent(mainCanvas);        

    }
    
    public void pauseApp() {
    }
    
    public void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }
    
}
