/*
 * Draws a fixed rectangle: nothing until setImage is called, then the image at the top-left
 * corner, or a filled black rectangle if the image given was null.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageButton
{
	
	private Image image;
	private boolean visible;
	private int x, y, width, height;

    ImageButton(int x, int y, int width, int height)
    {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        image = null;
        visible = false;
    }
    
	public void setImage(Image img)
	{
		image = img;
		visible = true;
	}

	public void draw(Graphics g)
	{
	    if (visible)
	    {
	        if (image == null)
	        {
                g.setColor(0x000000);
                g.fillRect(x, y, width, height);
	        }
	        else
	        {
	            g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
	        }
	    }
	}
	
}
