/*
 * Loads the stopwatch screen's images and layout on a background thread, one batch per pass, and
 * writes each result straight into the owning canvas's fields. The shared loadStep counter picks
 * the batch: it rises by two each pass, and the loop stops once the counter leaves 0 to
 * MAX_LOAD_STEP, so a clean run visits 0, 2, 4, 6, 8 and 10 with a 50 ms sleep between passes. The
 * last batch sizes the row frame from images loaded earlier, then creates the rows and buttons and
 * reads the saved records.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

class LoadImagesThread extends Thread {

    /**
     * The canvas whose fields this thread fills; it also holds the loadStep counter that drives
     * the loop.
     */
    private final WatchViewCanvas owner;

    LoadImagesThread(WatchViewCanvas owner) {
        this.owner = owner;
    }

    public void run() {
        // With steps of two and an upper bound of 10, a clean run makes six passes, and after step
        // 10 the counter reaches 12 and the loop ends.
        while (owner.loadStep >= 0 && owner.loadStep <= WatchViewCanvas.MAX_LOAD_STEP) {
            try {
                System.out.print("nLoadResourceCount " + owner.loadStep);
                switch (owner.loadStep) {
                    case 0:
                        // The array is created two passes before steps 6 and 8 fill it: slots 0 to
                        // 9 get the digits and slot 10 gets the dash.
                        owner.digitImages = new Image[11];
                        // The screen size is read here because step 10 needs it for the row count,
                        // the centring and the button positions.
                        owner.screenWidth = owner.getWidth();
                        owner.screenHeight = owner.getHeight();
                        owner.pauseImage = Image.createImage("/sfk_pause.png");
                        owner.runImage = Image.createImage("/sfk_run.png");
                        owner.stopImage = Image.createImage("/sfk_stop.png");
                        break;
                    case 2:
                        owner.backImage = Image.createImage("/sfk_back.png");
                        owner.tileImage = Image.createImage("/tile.png");
                        owner.infoImage = Image.createImage("/info.png");
                        break;
                    case 4:
                        owner.frameHead = Image.createImage("/frameHead.png");
                        owner.frameBody = Image.createImage("/frameBody.png");
                        owner.frameSpacer = Image.createImage("/frameSpacer.png");
                        owner.frameTail = Image.createImage("/frameTail.png");
                        break;
                    case 6:
                        owner.digitImages[0] = Image.createImage("/num00.png");
                        owner.digitImages[1] = Image.createImage("/num01.png");
                        owner.digitImages[2] = Image.createImage("/num02.png");
                        owner.digitImages[3] = Image.createImage("/num03.png");
                        owner.digitImages[4] = Image.createImage("/num04.png");
                        owner.digitImages[5] = Image.createImage("/num05.png");
                        break;
                    case 8:
                        owner.digitImages[6] = Image.createImage("/num06.png");
                        owner.digitImages[7] = Image.createImage("/num07.png");
                        owner.digitImages[8] = Image.createImage("/num08.png");
                        owner.digitImages[9] = Image.createImage("/num09.png");
                        owner.digitImages[10] = Image.createImage("/dash.png");

                        break;
                    case 10:
                        owner.amImage = Image.createImage("/am.png");
                        owner.pmImage = Image.createImage("/pm.png");
                        owner.colonImage = Image.createImage("/colon.png");


                        // The frame's fixed height is one head, one body and one tail. Each row
                        // beyond the first adds one body and one spacer.
                        int frameHeight = owner.frameHead.getHeight() + owner.frameBody.getHeight() + owner.frameTail.getHeight();
                        int rowHeight = owner.frameBody.getHeight() + owner.frameSpacer.getHeight();
                        // The division counts the extra rows, and the +1 adds back the row already
                        // inside frameHeight. Example: screen height 208, info 60, back 16, frame
                        // 5+17+5=27 and row 17+3=20 give (208-60-16-27)/20+1 = 5+1 = 6 rows.
                        owner.rowCount = (owner.screenHeight - owner.infoImage.getHeight() - owner.backImage.getHeight() - frameHeight) / rowHeight + 1;

                        // One new Stopwatch per row, in screen order; loadRecords later restores
                        // them by position.
                        owner.rows = new Vector(owner.rowCount);
                        for (int i = 0; i < owner.rowCount; ++i) {
                            owner.rows.addElement(new Stopwatch());
                        }

                        // When the screen is not wider than the info image, contentX is left
                        // unchanged.
                        if (owner.screenWidth > owner.infoImage.getWidth()) {

                            owner.contentX = (owner.screenWidth - owner.infoImage.getWidth()) / 2;
                        }
                        owner.contentY = 0;
                        owner.frameX = owner.contentX;
                        owner.frameY = owner.contentY + owner.infoImage.getHeight();

                        // Three 40 by 16 buttons sit on the bottom edge: left at x 0, right flush
                        // with the right edge, and centre at (screenWidth - 40) / 2, which is 68
                        // on a 176-wide screen.
                        owner.leftButton = new ImageButton(0, owner.screenHeight - 16, 40, 16);
                        owner.centerButton = new ImageButton((owner.screenWidth - 40) / 2, owner.screenHeight - 16, 40, 16);
                        owner.rightButton = new ImageButton(owner.screenWidth - 40, owner.screenHeight - 16, 40, 16);
                        owner.leftButton.setImage(owner.stopImage);
                        owner.centerButton.setImage(owner.runImage);
                        owner.rightButton.setImage(owner.backImage);
                        // Records are read last, once rows holds rowCount stopwatches to restore
                        // into.
                        owner.loadRecords();
                        break;
                }
            } catch (IOException e) {
                // After a failed read loadStep becomes -1, and the two increments below turn it
                // into 1. The remaining passes then land on 1, 3, 5, 7 and 9, which match no case,
                // and the loop ends at 11 without loading anything more.
                owner.tileImage = null;
                owner.loadStep = -1;

                System.out.print("[WatchViewCanvas][Bad] Error in reading images :: ");


                System.out.println(e.toString());

            }
            // Two increments per pass keep a clean run on even values, which are the only ones the
            // switch handles.
            owner.loadStep++;
            owner.loadStep++;

            try {
                Thread.sleep(50);
            } catch (InterruptedException ex) {
                System.out.println("Interrupted Error");
            }
        }
    }
}
