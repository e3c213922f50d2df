/*
 * Keeps a list of labelled menu rows and a selection index, moves the selection on UP and DOWN
 * game actions, and draws the visible rows with a highlight bar and a running icon beside the
 * selected row. Rows start hidden and appear only after showAllItems. Each drawMenu call advances
 * the icon by one of four frames, so repeated repaints animate it.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AnimatedMenu {
    
    public static final int INITIAL_ITEM_CAPACITY = 10;
    
    /**
     * A row is created with visible false, so a newly added row is not drawn until showAllItems
     * runs.
     */
    private class MenuItem {
        String label;
        Image icon;
        boolean visible;
        
        MenuItem (String item, Image image)
        {
            label = item;
            icon = image;
        }
    }
    private Vector items = new Vector(INITIAL_ITEM_CAPACITY);

    // application UI state
    private int x, y, width, height;
    public int selected;

    private int frame;
    private Image[] runFrames;

    
    public AnimatedMenu(int x, int y, int width, int height)
    {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        selected = 0;
        frame = 0;

        // If an image fails to load, loading stops there: the exception is logged and that slot
        // and the later ones stay null.
        runFrames = new Image[4];
        
        try
        {
            runFrames[0] = Image.createImage("/run0.png");
            runFrames[1] = Image.createImage("/run1.png");
            runFrames[2] = Image.createImage("/run2.png");
            runFrames[3] = Image.createImage("/run3.png");
        }
        catch (IOException e)
        {
            System.out.print("[JKist][Bad] Error in reading images :: ");
            System.out.println(e.toString());
        } 
    }
    
    public void showAllItems()
    {
        for (int i = 0; i<items.size(); ++i)
        {
            ((MenuItem)items.elementAt(i)).visible = true;
        }
    }
    
    public void setItemLabel(int i, String label)
    {
        MenuItem item = (MenuItem)items.elementAt(i);
        item.label = label;
    }

    /**
     * Returns the current selection index, not the index of the row just added.
     */
    public int addItem(String label, Image icon)
    {
        MenuItem menuItem = new MenuItem(label, icon);
        items.addElement(menuItem);
        return selected;
        
    }

    /**
     * Returns true only when the index changed. UP stops at 0 and DOWN at the last row, so with 4
     * rows selected stays in 0..3. Any other action returns false.
     */
    public boolean moveSelection(int action)
    {
        if (action == Canvas.UP)  // UP
        {
            if (selected > 0)
            {
                --selected;
                return true;
            }
        }
        else if (action == Canvas.DOWN)  // DOWN
        {
            if (selected < items.size() - 1)
            {
                ++selected;
                return true;
            }
        }
        return false;
    }
    
    /**
     * Rows are 18 px apart, starting at y+5. The highlight is 20 px tall and starts 3 px above the
     * selected label: with selected 2 and y 40 it fills from 78, and the label sits at 81. The
     * icon is drawn at the selected row even when the rows are hidden.
     */
    public void drawMenu(Graphics g)
    {

        for (int i = 0; i<items.size(); ++i)
        {
            MenuItem item = (MenuItem)items.elementAt(i);
            if (item.visible)
            {
                if (i == selected)
                {
                    g.setColor(0,0,0);
                    g.fillRect(x+25, y + 2 + selected * 18, 90, 20);                    
                }
                g.setColor(0xffffff);
                g.drawString(item.label, x+30, y+5+i*18, Graphics.LEFT | Graphics.TOP);
            }
        }
        g.drawImage(runFrames[frame], x + 5, y+3+selected*18, Graphics.LEFT | Graphics.TOP);
        // Frame cycles 0, 1, 2, 3, 0 with each call.
        ++frame;
        frame %= 4;
    }

    public int getItemCount() { return items.size(); }

}
