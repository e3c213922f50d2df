/*
 * Shows a column of stopwatch rows with an info panel above and three image buttons below, and
 * lets the user select, start, pause and reset the stopwatches. startLoading hands setup to
 * LoadImagesThread, which fills the image fields, the rows, the layout and the saved state, so
 * showNotify and paint depend on that thread's last step having run. showNotify marks everything
 * dirty and starts a thread that requests a repaint every 50 ms. paint redraws the frame, the info
 * panel and each row only while their dirty flags are set. FIRE and reset hand the rows to
 * SaveRecordsThread, whose record layout loadRecords reads back.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class WatchViewCanvas extends Canvas implements Runnable, CommandListener {

    public String[] dayNames = {"Sun", "Mon", "Tue", "Wed", "Thr", "Fri", "Sat"};
    /**
     * Number of rows; the loading thread sets it from the screen height, and paint draws this many
     * frame rows.
     */
    public int rowCount;
    /**
     * Index into rows of the highlighted stopwatch; UP and DOWN keep it between 0 and rows.size()
     * - 1.
     */
    private int selectedIndex;
    /**
     * When set, paint redraws the tiled background, the info image and the whole frame once, then
     * clears the flag; showNotify sets it.
     */
    private boolean dirty;
    /**
     * When set, the next paint of the dirty selected row also redraws the info panel with that
     * stopwatch's start digits; updateSelection and showNotify set it.
     */
    private boolean redrawSelection;
    private boolean ready;
    public String[] labels = null;
    /**
     * Slots 0 to 9 hold the digit images and slot 10 holds the dash, so each digit value is its
     * own index.
     */
    Image[] digitImages;
    public Image[] spareImages = null;
    Image colonImage;
    Image tileImage;
    Image infoImage;
    Image frameHead;
    Image frameBody;
    Image frameSpacer;
    Image frameTail;
    Image pauseImage;
    Image runImage;
    Image stopImage;
    Image backImage;
    Image amImage;
    Image pmImage;
    /**
     * The loading thread places these buttons, and updateSelection swaps the centre button between
     * the run and pause icons.
     */
    ImageButton leftButton;
    ImageButton rightButton;
    ImageButton centerButton;
    private Command clearCommand;
    private Command backCommand;
    /**
     * Stopwatch objects in screen order: position i is row i on screen and record i + 1 in the
     * store.
     */
    public Vector rows;
    int screenWidth;
    int screenHeight;
    int contentX;
    int contentY;
    int frameX;
    int frameY;
    private MainMenuCanvas parentScreen;
    /**
     * The repaint thread runs while it is the one held here; hideNotify clears it.
     */
    private Thread repaintThread;
    public static final int MAX_LOAD_STEP = 10;
    /**
     * Counter the loading thread advances by two per batch; that thread sets it to -1 when an
     * image read fails.
     */
    public int loadStep;
    /**
     * Same store name that SaveRecordsThread uses as a literal.
     */
    private final String storeName = "jkstopdb";
    private Display display;

    /**
     * Creates the canvas showing the list of stopwatches
     * @param display the display to switch screens on
     * @param parentScreen the screen to return to
     */
    public WatchViewCanvas(Display display, MainMenuCanvas parentScreen) {
        super();
        this.display = display;
        this.selectedIndex = 0;
        this.parentScreen = parentScreen;
        // Step 0 makes LoadImagesThread begin with its first batch.
        this.loadStep = 0;
        clearCommand = new Command("clear", Command.SCREEN, 1);
        backCommand = new Command("back", Command.SCREEN, 2);
        addCommand(clearCommand);
        addCommand(backCommand);
        setCommandListener(this);
    }

    /**
     * Returns at once; rows, images and buttons exist only after the thread's final step has run.
     */
    public void startLoading() {
        LoadImagesThread loadImagesThread = new LoadImagesThread(this);
        loadImagesThread.start();
    }

    /**
     * Tiles cover the screen from the top left, and the last column and row may run past the
     * edges: 50-wide tiles on a 176-wide screen are placed at x 0, 50, 100 and 150.
     */
    private void drawTiledBackground(Graphics g) {
        int w = tileImage.getWidth();
        int h = tileImage.getHeight();
        for (int j = 0; j * w < screenWidth; j++) {
            for (int k = 0; k * h < screenHeight; k++) {
                g.drawImage(tileImage, j * w, k * h, Graphics.LEFT | Graphics.TOP);
            }
        }
    }

    /**
     * paint the canvas
     * @param g the Graphics object to paint with
     */
    public void paint(Graphics g) {
        // Reused for each non-idle row; fillElapsedDigits writes eight indices into digitImages.
        int[] digits = new int[8];
        if (dirty) {
            drawTiledBackground(g);
            g.drawImage(infoImage, contentX, contentY, Graphics.LEFT | Graphics.TOP);
            int x = frameX;
            int y = frameY;
            // The frame is a head, then for each row a body followed by a spacer, except that the
            // last row ends with the tail. This is the same height the loading thread counted when
            // it chose rowCount.
            g.drawImage(frameHead, frameX, frameY, Graphics.LEFT | Graphics.TOP);
            y += frameHead.getHeight();
            for (int i = 0; i < rowCount; ++i) {
                g.drawImage(frameBody, x, y, Graphics.LEFT | Graphics.TOP);
                y += frameBody.getHeight();
                if (i == rowCount - 1) {
                    g.drawImage(frameTail, x, y, Graphics.LEFT | Graphics.TOP);
                } else {
                    g.drawImage(frameSpacer, x, y, Graphics.LEFT | Graphics.TOP);
                    y += frameSpacer.getHeight();
                }
            }
            dirty = false;
        }
        // The buttons are drawn on every paint, whether or not anything is dirty.
        leftButton.draw(g);
        rightButton.draw(g);
        centerButton.draw(g);

        int count = rows.size();
        for (int i = 0; i < count; ++i) {
            Stopwatch stopwatch = (Stopwatch) rows.elementAt(i);
            if (stopwatch.dirty) {
                // The selected row is filled black and other rows orange, over a 112 by 15 area
                // one pixel below the row's top. With frameY 60, head 5, body 17 and spacer 3, row
                // 2 is filled from y 60+5+40+1 = 106.
                if (i == selectedIndex) {
                    g.setColor(0, 0, 0);
                    g.fillRect(frameX + 4, frameY + frameHead.getHeight() + i * (frameBody.getHeight() + frameSpacer.getHeight()) + 1, 112, 15);
                    if (redrawSelection) {
                        redrawSelection = false;

                        // Redrawing the info image wipes the previous selection's digits before
                        // the new ones are drawn.
                        g.drawImage(infoImage, contentX, contentY, Graphics.LEFT | Graphics.TOP);

                        //draw digits
                        int k;
                        int xPos;
                        int yPos;
                        int[] dateDigits = new int[14];
                        stopwatch.fillStartDigits(dateDigits);

                        xPos = 52 + contentX;
                        yPos = 34 - 13;

                        // Digits advance in 10-pixel steps: slots 0 to 3 on the top line at y 21,
                        // slots 4-5 and 6-7 at y 34, and slots 9-10 and 11-12 at y 47, with each
                        // second group starting at x 78.
                        for (k = 0; k < 4; ++k) {
                            g.drawImage(digitImages[dateDigits[k]], xPos, yPos, Graphics.LEFT | Graphics.TOP);
                            xPos += 10;
                        }

                        xPos = 52 + contentX;
                        yPos = 34;

                        for (k = 4; k < 6; ++k) {
                            g.drawImage(digitImages[dateDigits[k]], xPos, yPos, Graphics.LEFT | Graphics.TOP);
                            xPos += 10;
                        }

                        xPos = 78 + contentX;
                        yPos = 34;
                        for (k = 6; k < 8; ++k) {
                            g.drawImage(digitImages[dateDigits[k]], xPos, yPos, Graphics.LEFT | Graphics.TOP);
                            xPos += 10;
                        }

                        xPos = 52 + contentX;
                        yPos = 47;
                        for (k = 9; k < 11; ++k) { //index 8 is not drawn
                            g.drawImage(digitImages[dateDigits[k]], xPos, yPos, Graphics.LEFT | Graphics.TOP);
                            xPos += 10;
                        }

                        xPos = 78 + contentX;
                        yPos = 47;
                        for (k = 11; k < 13; ++k) {
                            g.drawImage(digitImages[dateDigits[k]], xPos, yPos, Graphics.LEFT | Graphics.TOP);
                            xPos += 10;
                        }
                        System.out.println("k:  " + k + ":" + dateDigits[k]);
                        // After the last loop k is 13 and xPos is 98 + contentX, so slot 13 places
                        // the marker two pixels past the last digit.
                        if (dateDigits[k] == 0) { //is AM
                            g.drawImage(amImage, xPos + 2, yPos + 1, Graphics.LEFT | Graphics.TOP);
                        }
                        if (dateDigits[k] == 1) { //is PM
                            g.drawImage(pmImage, xPos + 2, yPos + 1, Graphics.LEFT | Graphics.TOP);
                        }
                    }


                } else {
                    g.setColor(255, 191, 63);
                    g.fillRect(frameX + 4, frameY + frameHead.getHeight() + i * (frameBody.getHeight() + frameSpacer.getHeight()) + 1, 112, 15);
                }
                // The digit line starts at (getWidth() - 90) / 2 and two pixels below the fill's
                // top; eight digits at 9-pixel steps and three 6-pixel colons advance 81 pixels
                // before the last digit.
                int x = (getWidth() - 30 * 3) / 2;
                int y = frameY + frameHead.getHeight() + i * (frameBody.getHeight() + frameSpacer.getHeight()) + 3;
                // Index 10 is the dash image, so a stopwatch in STATE_IDLE shows dashes in every
                // digit place. The row then stays clean until it is marked dirty again.
                if (stopwatch.state == Stopwatch.STATE_IDLE) {
                    g.drawImage(digitImages[10], x, y, Graphics.LEFT | Graphics.TOP);
                    x += 9;
                    g.drawImage(digitImages[10], x, y, Graphics.LEFT | Graphics.TOP);
                    x += 9;
                    g.drawImage(colonImage, x, y, Graphics.LEFT | Graphics.TOP);
                    x += 6;
                    g.drawImage(digitImages[10], x, y, Graphics.LEFT | Graphics.TOP);
                    x += 9;
                    g.drawImage(digitImages[10], x, y, Graphics.LEFT | Graphics.TOP);
                    x += 9;
                    g.drawImage(colonImage, x, y, Graphics.LEFT | Graphics.TOP);
                    x += 6;
                    g.drawImage(digitImages[10], x, y, Graphics.LEFT | Graphics.TOP);
                    x += 9;
                    g.drawImage(digitImages[10], x, y, Graphics.LEFT | Graphics.TOP);
                    x += 9;
                    g.drawImage(colonImage, x, y, Graphics.LEFT | Graphics.TOP);
                    x += 6;
                    g.drawImage(digitImages[10], x, y, Graphics.LEFT | Graphics.TOP);
                    x += 9;
                    g.drawImage(digitImages[10], x, y, Graphics.LEFT | Graphics.TOP);
                    stopwatch.dirty = false;
                } else {
                    stopwatch.fillElapsedDigits(digits);

                    g.drawImage(digitImages[digits[0]], x, y, Graphics.LEFT | Graphics.TOP);
                    x += 9;
                    g.drawImage(digitImages[digits[1]], x, y, Graphics.LEFT | Graphics.TOP);
                    x += 9;
                    g.drawImage(colonImage, x, y, Graphics.LEFT | Graphics.TOP);
                    x += 6;

                    g.drawImage(digitImages[digits[2]], x, y, Graphics.LEFT | Graphics.TOP);
                    x += 9;
                    g.drawImage(digitImages[digits[3]], x, y, Graphics.LEFT | Graphics.TOP);
                    x += 9;
                    g.drawImage(colonImage, x, y, Graphics.LEFT | Graphics.TOP);
                    x += 6;

                    g.drawImage(digitImages[digits[4]], x, y, Graphics.LEFT | Graphics.TOP);
                    x += 9;
                    g.drawImage(digitImages[digits[5]], x, y, Graphics.LEFT | Graphics.TOP);
                    x += 9;
                    g.drawImage(colonImage, x, y, Graphics.LEFT | Graphics.TOP);
                    x += 6;

                    g.drawImage(digitImages[digits[6]], x, y, Graphics.LEFT | Graphics.TOP);
                    x += 9;
                    g.drawImage(digitImages[digits[7]], x, y, Graphics.LEFT | Graphics.TOP);

                    // Only a paused row clears the flag. A running row stays dirty, so it is
                    // redrawn on every repaint tick.
                    if (stopwatch.state == Stopwatch.STATE_PAUSED) {
                        stopwatch.dirty = false;
                    }
                }
            }
        }
    }

    /**
     * Action for when a key is pressed.
     * Should be handled here for characters not available as game actions
     * @param keyCode the key code of the button pressed
     */
    protected void keyPressed(int keyCode) {
        final int gameAction = getGameAction(keyCode);
        // The raw key code is checked first, and then the same key's game action is checked as
        // well, so one press can act in both switches.
        switch (keyCode) {

            // Key code -6 resets the selected stopwatch, as the clear command does.
            case -6:
                resetSelected();
                break;

            // Key codes -7 and -8 return to the parent screen, as the back command does.
            case -7:
            case -8:
                this.display.setCurrent(this.parentScreen);
                break;
        }

        switch (gameAction) {
            case UP:
                // Both the old and the new row are marked dirty, so the old row is repainted
                // orange and the new one black; at the top or bottom of the list the press does
                // nothing.
                if (selectedIndex > 0) {
                    ((Stopwatch) rows.elementAt(selectedIndex)).dirty = true;
                    --selectedIndex;
                    ((Stopwatch) rows.elementAt(selectedIndex)).dirty = true;
                    updateSelection();
                }
                break;

            case DOWN:
                if (selectedIndex < rows.size() - 1) {
                    ((Stopwatch) rows.elementAt(selectedIndex)).dirty = true;

                    ++selectedIndex;
                    ((Stopwatch) rows.elementAt(selectedIndex)).dirty = true;
                    updateSelection();
                }
                break;

            case FIRE:
                // A paused row resumes and a running one pauses. An idle row starts running with no
                // accumulated time and both times set to now. Every press is saved.
                Stopwatch stopwatch = (Stopwatch) rows.elementAt(selectedIndex);
                if (stopwatch.state == Stopwatch.STATE_PAUSED) {
                    stopwatch.resume();
                } else if (stopwatch.state == Stopwatch.STATE_RUNNING) {
                    stopwatch.pause();
                } else {
                    long now = System.currentTimeMillis();
                    // Argument order is accumulated, resumedAt, startTime, state, as in
                    // loadRecords.
                    stopwatch.restore(0, now, now, Stopwatch.STATE_RUNNING);
                }
                updateSelection();
                saveRecords();
                break;
        }
    }

    /**
     * A running row shows the pause icon on the centre button; any other shows the run icon. The
     * bounds check covers an empty row list, and the panel redraw is requested either way.
     */
    private void updateSelection() {
        if (selectedIndex >= 0 && selectedIndex < rows.size()) {
            if (((Stopwatch) rows.elementAt(selectedIndex)).state == Stopwatch.STATE_RUNNING) {
                centerButton.setImage(pauseImage);
            } else {
                centerButton.setImage(runImage);
            }
        }
        redrawSelection = true;
    }

    /**
     * Called when the GUI is being shown
     */
    protected void showNotify() {
        // Everything is marked dirty so the next paint redraws the whole screen. rows must already
        // be set by the loading thread, or rows.size() fails.
        dirty = true;
        redrawSelection = true;
        for (int i = 0; i < rows.size(); ++i) {
            ((Stopwatch) rows.elementAt(i)).dirty = true;
        }
        startRepaintLoop();
    } // showNotify()

    /**
     * Called when the GUI is NOT being shown anymore
     */
    protected void hideNotify() {
        System.out.println("hide");
        // Clearing the field makes the repaint loop's check fail, so that thread ends after its
        // current sleep.
        repaintThread = null;
    } // hideNotify()

    /**
     * Start the animation thread
     */
    public void startRepaintLoop() {
        // Replacing the field makes any older loop exit at its next check.
        repaintThread = new Thread(this);
        repaintThread.start();
    } // startRepaintLoop()

    /**
     * Repaints the canvas with a slight delay in between
     */
    public void run() {
        // Asks for a repaint every 50 ms, about 20 per second, until hideNotify or a newer start
        // replaces this thread. An interrupt is only logged.
        while (repaintThread == Thread.currentThread()) {
            repaint();
            try {
                Thread.sleep(50);
            } catch (InterruptedException ex) {
                System.out.println("Interrupted Error");
            }
        } // while
    } // run()

    private void saveRecords() {
        // Each call starts a new thread that rewrites the whole store, so the key handler does not
        // wait for storage.
        SaveRecordsThread saveRecordsThread = new SaveRecordsThread(this);
        saveRecordsThread.start();
    }

    final void loadRecords() {
        RecordStore rs = null;
        try {
            // Passing false means an absent store is not created: openRecordStore throws, the
            // catch logs it and the stopwatches keep their new state.
            rs = RecordStore.openRecordStore(storeName, false);
            if (rs != null) {
                int count = rs.getNumRecords();
                // Record IDs are read from 1 up to the record count, the order in which
                // SaveRecordsThread added them, and record i fills row i - 1. A record beyond
                // rowCount makes elementAt throw, which ends the read and is logged by the catch.
                for (int i = 1; i <= count; ++i) {
                    byte[] rec = rs.getRecord(i);
                    if (rec != null) {
                        ByteArrayInputStream bais = new ByteArrayInputStream(rec);
                        DataInputStream dis = new DataInputStream(bais);
                        // Read order must match the write order in SaveRecordsThread: three longs
                        // then an int, 28 bytes. The restore call below takes the values in
                        // another order: accumulated, resumedAt, startTime, state.
                        long startTime = dis.readLong();
                        long accumulated = dis.readLong();
                        long resumedAt = dis.readLong();
                        int stopwatchState = dis.readInt();
                        dis.close();
                        bais.close();
                        ((Stopwatch) rows.elementAt(i - 1)).restore(accumulated, resumedAt, startTime, stopwatchState);
                    }
                }
            }
        } catch (Exception ex) {
            System.out.print("failed to read db :: ");
            System.out.println(ex.toString());
        } finally {
            try {
                // The close runs whether or not the read succeeded; a failed open leaves rs null,
                // so the close is skipped.
                if (rs != null) {
                    rs.closeRecordStore();
                }
            } catch (Exception e) {
                System.out.println(e.toString());
            }
        }
    }

    public void resetSelected() {
        // The guard skips the reset when there are no rows, but the save still runs.
        if (selectedIndex >= 0 && rows.size() > 0) {
            ((Stopwatch) rows.elementAt(selectedIndex)).reset();
            updateSelection();
        }
        saveRecords();
    }

    public void commandAction(Command cmd, Displayable disp) {
        // The two commands do the same as key codes -6 and -7/-8 in keyPressed.
        if (cmd == clearCommand) {
            resetSelected();
        } else if (cmd == backCommand) {
            this.display.setCurrent(this.parentScreen);
        }
    }
} // WatchViewCanvas
