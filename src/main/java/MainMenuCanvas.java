/*
 * Main menu screen: shows a title, a tiled background and an AnimatedMenu, and routes FIRE to the
 * stopwatch, two info screens or exit. On its first showNotify it hands the display to a
 * SplashCanvas logo, which returns here. Later showNotify calls redraw the whole screen and start
 * a thread that repaints about every 100 ms while running is true. Choosing the stopwatch sets
 * screen, so paint builds a WatchViewCanvas, starts its loading and draws a progress bar. The
 * thread switches the display once loadStep passes MAX_LOAD_STEP.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MainMenuCanvas extends Canvas implements Runnable
{
    private Display display;
    /**
     * Created on the first showNotify, in the same step that sets started to true, so keyPressed
     * can rely on it once started is set.
     */
    public SplashCanvas splash = null;
    private WatchViewCanvas stopwatchScreen = null;
    private AnimatedMenu menu = null;
    
    private String[] menuLabels;
    private Image titleImage = null;
    public int language;
    private boolean titleDirty;
    public static final int SCREEN_STOPWATCH = 0;
    public static final int SCREEN_HELP = 1;
    public static final int SCREEN_KEYS = 2;
    public boolean started = false;
    /**
     * -1 means menu mode. SCREEN_STOPWATCH makes paint and run handle stopwatch loading instead of
     * the menu.
     */
    private int screen = -1;    
    private jkstopMIDlet midlet;
    private ProgressBar progressBar;
    private boolean running;
    private Image tileImage;
    /**
     * Also set when the selection moves, so the tiles cover the old highlight bar before the menu
     * is drawn again.
     */
    private boolean redrawBackground;
    private int width;
    private int height;



    public MainMenuCanvas(Display d, jkstopMIDlet j)
    {
        display = d;
        
        // Because language is 0 at this point, the branch below picks the English labels. paint
        // reads language again to choose the loading text.
        language = 0; // default (0) is English; 1 is Chinese 
        screen = -1;
        stopwatchScreen = null;
        started = false;
        splash = null;
        midlet = j;
        
        // The bar is 100 px wide and centred: on a screen 176 px wide it starts at x 38.
        progressBar = new ProgressBar((getWidth() - 100) / 2, (getHeight() / 2) - 10, 100, 13);
        width = getWidth();
        height = getHeight();
        
        // set your menu labels for different languages here
        if(language == 1){//chinese
			menuLabels = new String[]{"\u5f00\ucb59", "说明", "键操作方法", "退出"};
        }else{
			menuLabels = new String[]{"Stopwatch", "Instructions", "Key Info.","Exit"};
        }
          
        try
        {
            titleImage = Image.createImage("/title.png");
            tileImage = Image.createImage("/tile.png");
            // The menu area starts just below the title image. If a load fails, menu stays null
            // and paint skips drawing it.
            menu = new AnimatedMenu(0, titleImage.getHeight(), getWidth(), getHeight() - titleImage.getHeight());
            for (int i = 0; i < menuLabels.length; ++i)
            {
                menu.addItem(menuLabels[i],null);
            }
            
        }
        catch (IOException e)
        {
            titleImage = null;
            tileImage = null;
            System.out.print("[MainMenuCanvas][Bad] Error in reading images :: ");
            System.out.println(e.toString());
        }

    }


    /**
     * Covers the area from vstart downward with whole tiles. Each loop runs while a tile's start
     * is inside width or height: width 176 with 16-px tiles gives 11 columns. SplashCanvas calls
     * this too, and every call clears redrawBackground.
     */
    public void drawTiledBackground(Graphics g, int vstart)
    {
        // Draw the background by tiling the background image
        int iw = tileImage.getWidth();
        int ih = tileImage.getHeight();
        
        for (int x = 0; x * iw < width; ++x)
        {
            for (int y = 0; y * ih < height; ++y)
            {
                g.drawImage(tileImage, x * iw, vstart + y * ih, Graphics.TOP | Graphics.LEFT);
            }
        }

        // this should always now be clean
        redrawBackground = false;

    }
    
    /**
     * Draw order matters: background first, then title, then either the loading view or the menu.
     * That way the bar or the rows land on a freshly drawn background.
     */
    public void paint(Graphics g)
    {
        if (redrawBackground)
        {
            drawTiledBackground(g, titleImage.getHeight());
        }
        

        if (titleDirty && titleImage != null)
        {
            // Draw the title
            g.drawImage(titleImage, (getWidth() - titleImage.getWidth()) / 2, 0, Graphics.TOP | Graphics.LEFT );
            titleDirty = false;
        }
        
        if (screen == SCREEN_STOPWATCH)
        {
            // The first paint after choosing the stopwatch creates the screen, starts its loading,
            // clears the area and draws an empty bar. Later paints only update the bar from
            // loadStep.
            if (stopwatchScreen == null)
            {
                stopwatchScreen = new WatchViewCanvas(display, this);
                stopwatchScreen.startLoading();
                // Clean the background
                drawTiledBackground(g, titleImage.getHeight());

                g.setColor(0xffffff);
                // The white frame is 2 px larger than the bar on each side. The bar spans h/2-10
                // to h/2+3 vertically and the frame spans h/2-12 to h/2+5.
                g.fillRect((getWidth() - 100) / 2 - 2, (getHeight() / 2) - 12, 104, 17);
                progressBar.setValue(0);
                g.setColor(0xffffff);
				if(language ==0){	
                 	g.drawString("Loading...", getWidth() / 2 - 10, getHeight() / 2 - 30, Graphics.HCENTER | Graphics.TOP);
                }else{
                 	g.drawString("\u8F7D入", getWidth() / 2 - 10, getHeight() / 2 - 30, Graphics.HCENTER | Graphics.TOP);	                
                }
                progressBar.draw(g);
            }
            else
            {
                // Progress is loadStep times 10; for example, step 5 gives 50.
                progressBar.setValue(stopwatchScreen.loadStep * 10);
                progressBar.draw(g);
            }
        }
        else
        {
            if (menu != null)
            {
                menu.drawMenu(g);
            }
        }
    }
    
    protected void showNotify()
    {
        // When coming back to the menu, must reset some variables and re-initialize the menu for something
		//  to be displayed at first
        if (started == false)
        {
            System.out.println("Displaying Logo");
            splash = new SplashCanvas(display, this);
            splash.showLogo(this, this);
            started = true;
            
        }
        else {
            // On return from another screen, title, background and rows must all be drawn again,
            // since other repaints draw only the menu.
            titleDirty = true;
            redrawBackground = true;
            menu.showAllItems();           
            // restart the menu thread
            startMenuThread();
        }
    }    
    
    protected void hideNotify()
    {
        // Stops the menu thread however the menu is hidden, so showNotify's startMenuThread runs
        // only one.
        running = false;
    }
    
    /**
     * Stops the repaint loop before the display is handed to the stopwatch screen.
     */
    private void showStopwatch()
    {
        System.out.println("showStopWatchs");
        running = false;
        display.setCurrent(stopwatchScreen);
        
    }
    
    protected void keyPressed(int keyCode) {
        // keys are ignored until the menu has started
        if (!started)
        {
            return;
        }
        
        int nAction = getGameAction(keyCode);
        System.out.println("keyCode " + keyCode);        
        System.out.println("nAction " + nAction);
        if (menu.moveSelection(nAction))
        {
            redrawBackground = true;
        }
        
        if (nAction == Canvas.FIRE)
        {
            switch (menu.selected)
            {
                case 0:
                {
                    // While the stopwatch is still loading, another FIRE does nothing here. The
                    // running thread switches screens once loading passes MAX_LOAD_STEP.
                    if (stopwatchScreen == null)
                    {
                        screen = SCREEN_STOPWATCH;
                        repaint();
                    }
                    else if (stopwatchScreen.loadStep > WatchViewCanvas.MAX_LOAD_STEP)
                    {
                        showStopwatch();
                    }
                    break;
                }
                                
                case 1:
                {
                    // Ends the thread before the info page appears. Returning here runs
                    // showNotify, which restarts it.
                    running = false;
                    splash.showInfoScreen(this, "/help_title.png", "/help_content.png");
                    break;
                }
                case 2:
                {                    
                    running = false;
                    splash.showInfoScreen(this, "/key_title.png", "/key_content.png");
                    break;
                }
                case 3:
                {
                    // Exit ends the MIDlet through its destroyApp.
                    midlet.destroyApp(false);
                }
            }
        }
    }


    public void startMenuThread()
    {
        // Back to menu mode, so paint draws the menu. This must come before the thread starts,
        // or its first pass can still see the stopwatch screen and show it again.
        screen = -1;
        running = true;
        new Thread(this).start();
    }


    /**
     * Each pass first checks whether the stopwatch has finished loading, then repaints. running is
     * checked again before sleeping, so a cleared flag ends the loop without the 100 ms wait.
     */
    public void run()
    {
        while (running == true)
        {
            switch (screen)
            {
                case SCREEN_STOPWATCH:
                {
                    if (stopwatchScreen != null && stopwatchScreen.loadStep > WatchViewCanvas.MAX_LOAD_STEP)
                    {
                        showStopwatch();
                    }
                    break;
                }
            
            }
            repaint();
            if (running == true)
            {
                try
                {
                    Thread.sleep(100);
                }
                catch (InterruptedException e)
                {
                    System.out.println("MaineMenu Thread Interrupted Error");
                }                
            }
        }        

    }

  

}
