/*
 * Draws a horizontal bar whose filled length is a percentage of its width: setValue stores the
 * percentage and draw paints it with the Graphics it is given. The unfilled remainder is a flat
 * grey rectangle. The filled part is built from single-pixel columns: a two-column left edge, a
 * three-column right edge and a vertical colour gradient between them.
 */
import javax.microedition.lcdui.Graphics;

/*
* ProgressBar.java
*
*/
/**
 * This class implements a progress bar
 */
public class ProgressBar {

    /**
     * Percentage filled; setValue caps it at 100 but sets no lower limit.
     */
    int value;
    int x;
    int y;
    int width;
    int height;
    /**
     * Width of the right-hand edge; the gradient loop stops this many columns short of the filled
     * width.
     */
    public static final int EDGE_WIDTH = 3;
    public static final int SHADOW_WIDTH = 2;

    /**
     * Create a new progress bar with the given position and size
     *
     * @param x      x-coordinate of progress bar
     * @param y      y-coordinate of progress bar
     * @param width  the width
     * @param height the height
     */
    public ProgressBar(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        value = 0;
    } // ProgressBar()

    /**
     * Set the value of this progress bar (0-100)
     *
     * @param value the new value
     */
    public void setValue(int value) {
        this.value = value;
        // Only values above 100 are clamped, so 150 is stored as 100.
        if (this.value > 100) {
            this.value = 100;
        }
    } // setValue()

    /**
     * Draw this progress bar
     *
     * @param g Graphics object to draw in
     */
    public void draw(Graphics g) {
        // Integer division truncates: value 50 on a 120-wide bar gives 60 filled columns, and
        // value 33 on a 10-wide bar gives 3.
        int newWidth = value * width / 100;
        g.setColor(0xC6C3C6);
        // The grey part is painted first, so at value 0 the whole bar is grey and the early return
        // skips all the edge and gradient drawing.
        g.fillRect(x + newWidth, y, width - newWidth, height);
        if (newWidth == 0) {
            return;
        }
        // Columns 0 and 1 form the left edge. Column 1 shades dark to light over its top three
        // pixels and back to dark over its bottom four, and its middle span of height - 7 is empty
        // for heights under 7.
        g.setColor(0x000084);
        g.fillRect(x, y, 1, height);
        g.setColor(0x000084);
        g.fillRect(x + 1, y, 1, 1);
        g.setColor(0x3165B5);
        g.fillRect(x + 1, y + 1, 1, 1);
        g.setColor(0x639AE7);
        g.fillRect(x + 1, y + 2, 1, 1);
        g.setColor(0x9CCFE7);
        g.fillRect(x + 1, y + 3, 1, height - 7);
        g.setColor(0x639AE7);
        g.fillRect(x + 1, y + height - 4, 1, 1);
        g.setColor(0x3165B5);
        g.fillRect(x + 1, y + height - 3, 1, 1);
        g.setColor(0x000084);
        g.fillRect(x + 1, y + height - 2, 1, 1);
        g.setColor(0x00004A);
        g.fillRect(x + 1, y + height - 1, 1, 1);
        // The three rightmost filled columns, newWidth - 1 to newWidth - 3, form the right edge
        // and are drawn before the gradient.
        g.setColor(0x00004A);
        g.fillRect(x + newWidth - 1, y, 1, 1);
        g.setColor(0x000018);
        g.fillRect(x + newWidth - 1, y + 1, 1, height - 1);
        g.setColor(0x00004A);
        g.fillRect(x + newWidth - 2, y, 1, 1);
        g.setColor(0x000084);
        g.fillRect(x + newWidth - 2, y + 1, 1, 1);
        g.setColor(0x00004A);
        g.fillRect(x + newWidth - 2, y + 2, 1, height - 3);
        g.setColor(0x000018);
        g.fillRect(x + newWidth - 2, y + height - 1, 1, 1);
        g.setColor(0x00004A);
        g.fillRect(x + newWidth - 3, y, 1, height);
        g.setColor(0x000084);
        g.fillRect(x + newWidth - 3, y + 1, 1, 1);
        g.setColor(0x3165B5);
        g.fillRect(x + newWidth - 3, y + 2, 1, 1);
        g.setColor(0x639AE7);
        g.fillRect(x + newWidth - 3, y + 3, 1, height - 7);
        g.setColor(0x3165B5);
        g.fillRect(x + newWidth - 3, y + height - 4, 1, 1);
        g.setColor(0x000084);
        g.fillRect(x + newWidth - 3, y + height - 3, 1, 1);
        g.setColor(0x00004A);
        g.fillRect(x + newWidth - 3, y + height - 2, 1, 1);
        g.setColor(0x000018);
        g.fillRect(x + newWidth - 3, y + height - 1, 1, 1);
        // Gradient columns run from 2 to newWidth - 4, with newWidth 60 giving columns 2 to 56.
        // Each column has four shaded pixels at the top, a light middle of height - 9 pixels and
        // five shaded pixels at the bottom.
        for (int i = 2; i < newWidth - EDGE_WIDTH; i++) {
            g.setColor(0x000033);
            g.fillRect(x + i, y, 1, 1);
            g.setColor(0x000080);
            g.fillRect(x + i, y + 1, 1, 1);
            g.setColor(0x3366CC);
            g.fillRect(x + i, y + 2, 1, 1);
            g.setColor(0x6699CC);
            g.fillRect(x + i, y + 3, 1, 1);
            g.setColor(0xA6CAF0);
            g.fillRect(x + i, y + 4, 1, height - 9);
            g.setColor(0x6699CC);
            g.fillRect(x + i, y + height - 5, 1, 1);
            g.setColor(0x3366CC);
            g.fillRect(x + i, y + height - 4, 1, 1);
            g.setColor(0x000080);
            g.fillRect(x + i, y + height - 3, 1, 1);
            g.setColor(0x000033);
            g.fillRect(x + i, y + height - 2, 1, 1);
            g.setColor(0x0C0C0C);
            g.fillRect(x + i, y + height - 1, 1, 1);
        }
    } // draw()
} // ProgressBar
