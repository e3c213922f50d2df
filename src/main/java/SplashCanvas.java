/*
 * Full-screen page shown either as the startup logo or as an info page built from two image
 * resources. showLogo stores the screen to return to and selects logo mode, and showInfoScreen
 * selects info mode with the given image paths. paint loads the images it needs on each call, so
 * nothing is kept between repaints. Any key leaves the logo, while an info page closes only on the
 * soft keys handled below or the Back command. Either way, dismiss shows the stored screen.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashCanvas extends Canvas implements CommandListener 
{
	
    private Display display;
    /**
     * Set only by showLogo, so info pages also return to that screen.
     */
    private Displayable nextScreen;
    private String loadErrorName;
    private String topImagePath;
    private String bottomImagePath;
    private Image backImage;
    private ImageButton softKeyButton;
    private Command backCommand; 
    
    /**
     * True selects the logo layout in paint and lets any key dismiss the page.
     */
    private boolean showingLogo;
    private MainMenuCanvas mainMenu;
    
    

    public SplashCanvas(Display d, MainMenuCanvas menu)
    {
        this.display = d;
        this.mainMenu = menu;
        showingLogo = true;
        // add a back command to the splash canvas
        backCommand = new Command("Back", Command.BACK, 1);
        addCommand(backCommand);
        setCommandListener(this);
    }
     
    public void showLogo(Displayable next, MainMenuCanvas menu)
    {
        nextScreen = next;
        this.topImagePath = null;
        this.bottomImagePath = null;
        // Logo image loading is handled in paint()
        showingLogo = true;
        display.setCurrent(SplashCanvas.this);
    }
    
    public void showInfoScreen(Displayable next, String topImgPath, String btmImgPath)
    {
        loadErrorName = null;
        
        this.topImagePath = topImgPath;
        this.bottomImagePath = btmImgPath;
        
        display.setCurrent(SplashCanvas.this);
        
        showingLogo = false;
    }


    public void paint(Graphics g) {
        try
        {
            System.out.println("Splash Paint");
            if (showingLogo)
            {
                // Logo layout: the main menu's tiles cover the screen from y 0, the title sits 3
                // px below the top, the picture is centred and the logo ends 3 px above the
                // bottom. The tiling call also clears the menu's redrawBackground flag.
                Image openingTitle = Image.createImage("/openingtitle.png");
                Image opening = Image.createImage("/opening.png");
                Image jikeLogo = Image.createImage("/jikelogo.png");
                mainMenu.drawTiledBackground(g, 0);                
                g.drawImage(openingTitle, (getWidth() - openingTitle.getWidth()) / 2, 3, Graphics.TOP | Graphics.LEFT);
                g.drawImage(opening, (getWidth() - opening.getWidth()) / 2, (getHeight() - opening.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
                g.drawImage(jikeLogo, (getWidth() - jikeLogo.getWidth()) / 2, getHeight() - jikeLogo.getHeight() - 3, Graphics.TOP | Graphics.LEFT);
            }
            else
            {
                // Info layout: a solid fill, the top image centred at y 0 and the bottom image 5
                // px below it.
                g.setColor(0xbfffff);
                g.fillRect(0, 0, getWidth(), getHeight());
                Image topImage = Image.createImage(this.topImagePath);
                Image bottomImage = Image.createImage(this.bottomImagePath);
                // Draw the splash image
                g.drawImage(topImage, (getWidth() - topImage.getWidth()) / 2, 0, Graphics.TOP | Graphics.LEFT);
                g.drawImage(bottomImage, (getWidth() - bottomImage.getWidth()) / 2, topImage.getHeight() + 5, Graphics.TOP | Graphics.LEFT);
                backImage = Image.createImage("/sfk_back.png");
                // A 40x16 back button in the bottom-right corner, with a new button and image made
                // on each repaint.
                softKeyButton = new ImageButton(getWidth() - 40, getHeight() - 16, 40, 16);
                softKeyButton.setImage(backImage);
                softKeyButton.draw(g);                
            }

        }
        catch (IOException e)
        {
            // A failed load ends this paint with only what had been drawn before it.
            System.out.println("[SPLASHCanvas][Bad] Error in reading " + loadErrorName);
            System.out.println(e.toString());            
            
        }
    }

    // this is the only way that the splash screen is dismissed
    private void dismiss() {
        System.out.println("Splash dismiss");
        display.setCurrent(nextScreen);
         
    }

    /**
     * Soft keys dismiss in both modes. Other keys dismiss only the logo, so an info page ignores
     * them.
     */
    protected void keyPressed(int keyCode) {
        switch (keyCode)
        {
            // soft keys
            case -8:
            case -7:
                dismiss();
                break;
            
            default:
                if (showingLogo)
                {
                    dismiss();
                }
        }
    }
    /**
     * The Back command added in the constructor dismisses in every mode.
     */
    public void commandAction(Command c, Displayable d) { dismiss(); }

    
}
