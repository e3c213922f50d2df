/*
 * Each test starts from a state made in startMIDlet: the first test boots the headless host, and
 * every later one waits out pending saves, deletes the record store and starts a fresh MIDlet
 * instance. Input goes through the host's DisplayAccess, and press waits on the display's serial
 * queue, so assertions after it see the handled key. Screens are checked by painting them into an
 * off-screen image and sampling colours, or by reading their package-visible fields. Saved rows
 * are read back from the record store and compared field by field. The midlet field is refreshed
 * by every current() call and is used by press and command.
 */
import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Drives the real jkstopMIDlet in MicroEmulator's headless host, one job a test: each test starts
 * the MIDlet anew with an empty record store and presses keys as a user does.
 */
public class JkstopMIDletTest {

    /**
     * The running MIDlet instance, reassigned on each current() call; press and command use it, so
     * after a restart some current() call must come first, as every waitFor on a screen does.
     */
    private MIDlet midlet;

    @Before
    public void startMIDlet() throws Exception {
        // No emulator is registered until the host has been booted, so only the first test in the
        // JVM boots it and later ones reuse it.
        if (MIDletBridge.getMicroEmulator() == null) {
            // Records are kept in memory, and the MIDlet is loaded by the system class loader, so
            // the screen classes the test casts to are the MIDlet's own.
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "jkstopMIDlet"});
            waitFor("the logo", () -> current() instanceof SplashCanvas);
        } else {
            // A save thread still running from the previous test could write records after the
            // delete below, so it is awaited first.
            waitForSaves();
            try {
                // Deleting throws when no store exists yet, which is the expected case for a test
                // that never saved; that exception is ignored.
                RecordStore.deleteRecordStore("jkstopdb");
            } catch (Exception noStore) {
            }
            restart();
        }
    }

    private void restart() throws Exception {
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        waitFor("the logo", () -> current() instanceof SplashCanvas);
    }

    /**
     * Yields null until the bridge holds a jkstopMIDlet, so waitFor predicates stay false during a
     * restart instead of failing on a cast.
     */
    private Displayable current() {
        midlet = MIDletBridge.getCurrentMIDlet();
        return midlet instanceof jkstopMIDlet ? Display.getDisplay(midlet).getCurrent() : null;
    }

    private static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        // Polls every 10 ms and fails the test once 10 seconds have passed without the condition
        // holding.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(10)) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
        }
    }

    /** Presses a key through the host's event queue and returns once the MIDlet has handled it. */
    private void press(int keyCode) throws InterruptedException {
        DisplayAccess access = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        access.keyPressed(keyCode);
        access.keyReleased(keyCode);
        CountDownLatch handled = new CountDownLatch(1);
        // The runnable is queued behind the key events just sent, so the latch opens only after
        // they have been dispatched on the MIDlet's event thread.
        Display.getDisplay(midlet).callSerially(handled::countDown);
        assertTrue(handled.await(10, TimeUnit.SECONDS));
    }

    private void pressAction(int gameAction, int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            // The key code is looked up on the screen shown at each press, so the game action maps
            // correctly even if a press changes the screen.
            press(((Canvas) current()).getKeyCode(gameAction));
        }
    }

    /** Runs the current screen's command with this label, as its soft key does. */
    private void command(String label) throws Exception {
        Displayable screen = current();
        // getCommands is not public API, so it is reached by reflection on Displayable; it returns
        // the commands as a Vector.
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        for (Object c : (Vector) commands.invoke(screen)) {
            // Labels match exactly and case-sensitively: the logo and info screens use "Back", the
            // stopwatch uses "back" and "clear".
            if (((Command) c).getLabel().equals(label)) {
                MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().commandAction((Command) c, screen);
                return;
            }
        }
        fail("no command " + label);
    }

    /** The colour the screen paints at (x, y), read from a fresh paint into an off-screen image. */
    private static int pixel(Canvas screen, int x, int y) throws Exception {
        Image image = Image.createImage(screen.getWidth(), screen.getHeight());
        // getMethod finds only public methods, so this works only for screens whose paint override
        // is public.
        Method paint = screen.getClass().getMethod("paint", javax.microedition.lcdui.Graphics.class);
        paint.invoke(screen, image.getGraphics());
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Masking drops the alpha byte, so results compare directly with 0xRRGGBB constants such
        // as 0x40b040.
        return rgb[0] & 0xffffff;
    }

    private MainMenuCanvas toMenu() throws Exception {
        // Any key dismisses the logo; '5' is used as an ordinary key.
        press('5');
        waitFor("the menu", () -> current() instanceof MainMenuCanvas);
        return (MainMenuCanvas) current();
    }

    private WatchViewCanvas toStopwatch() throws Exception {
        // FIRE opens the highlighted menu item, which is the stopwatch only while the highlight is
        // still on row 0, as it is right after the logo.
        pressAction(Canvas.FIRE, 1);
        waitFor("the stopwatch screen", () -> current() instanceof WatchViewCanvas);
        return (WatchViewCanvas) current();
    }

    private static Stopwatch row(WatchViewCanvas watch, int i) {
        return (Stopwatch) watch.rows.elementAt(i);
    }

    private static int centerButton(WatchViewCanvas watch) throws Exception {
        // Samples the middle of the button strip 8 px above the bottom edge: green 0x40b040 when
        // the selected row is not running, amber 0xe0a020 while it runs.
        return pixel(watch, watch.getWidth() / 2, watch.getHeight() - 8);
    }

    private static void waitForSaves() throws InterruptedException {
        // Saves run on SaveRecordsThread instances, so the store is settled once no live thread is
        // one.
        waitFor("the saves", () -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof SaveRecordsThread));
    }

    /** Once the saves are done, the store holds one record a row, each as that row stands now. */
    private static void assertSaved(WatchViewCanvas watch) throws Exception {
        waitForSaves();
        RecordStore rs = RecordStore.openRecordStore("jkstopdb", false);
        try {
            // The store must hold exactly one record per row, with no extra or missing ones.
            assertEquals(watch.rowCount, rs.getNumRecords());
            for (int i = 0; i < watch.rowCount; i++) {
                // Record ids start at 1, so row i is record i + 1, holding startTime, accumulated
                // and resumedAt as longs and then state as an int.
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(i + 1)));
                Stopwatch s = row(watch, i);
                assertEquals(s.startTime, in.readLong());
                assertEquals(s.accumulated, in.readLong());
                assertEquals(s.resumedAt, in.readLong());
                assertEquals(s.state, in.readInt());
            }
        } finally {
            rs.closeRecordStore();
        }
    }

    @Test
    public void logoIsDismissedToTheMenuByAnyKeyOrBack() throws Exception {
        // First a key dismisses the logo; after a restart the Back command does the same.
        assertTrue(toMenu().started);
        restart();
        command("Back");
        waitFor("the menu", () -> current() instanceof MainMenuCanvas);
    }

    /** The menu row behind the black highlight: rows are 18 px apart below the 30 px title. */
    private static int highlightedRow(MainMenuCanvas menu) throws Exception {
        for (int i = 0; i < 4; i++) {
            // Row i is sampled at y = 37 + 18i, so row 0 is read at y 37 and row 3 at y 91; a
            // black pixel there marks the highlight.
            if (pixel(menu, 112, 37 + 18 * i) == 0) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void menuSelectionStaysWithinItsFourItemsAndFireOpensIt() throws Exception {
        MainMenuCanvas menu = toMenu();
        assertEquals(0, highlightedRow(menu));
        // Selection clamps rather than wraps: two UPs from row 0 stay on 0, five DOWNs stop on row
        // 3, and three UPs return to 0.
        pressAction(Canvas.UP, 2);
        assertEquals(0, highlightedRow(menu));
        pressAction(Canvas.DOWN, 5);
        assertEquals(3, highlightedRow(menu));
        pressAction(Canvas.UP, 3);
        assertEquals(0, highlightedRow(menu));
        assertNotNull(toStopwatch());
    }

    @Test
    public void exitIsTheLastItemAndDestroysTheMIDlet() throws Exception {
        toMenu();
        // The instance is kept so the wait can tell when the bridge's current MIDlet has changed.
        MIDlet started = midlet;
        pressAction(Canvas.DOWN, 3);
        // Only the key press is sent, without press's wait for handling, and the test then waits
        // for the host to switch away from this MIDlet.
        MIDletBridge.getMIDletAccess(started).getDisplayAccess().keyPressed(((Canvas) current()).getKeyCode(Canvas.FIRE));
        waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != started);
    }

    /** Opens menu item 1 or 2 and checks that its title and content images (by colour) show. */
    private SplashCanvas openInfoScreen(int item, int titleColour, int contentColour) throws Exception {
        // item is the number of DOWN presses from row 0, so the menu must still be on its first
        // row.
        pressAction(Canvas.DOWN, item);
        pressAction(Canvas.FIRE, 1);
        waitFor("the info screen", () -> current() instanceof SplashCanvas);
        SplashCanvas info = (SplashCanvas) current();
        // The title image is sampled 10 px below the top and the content image 60 px below it,
        // both at the horizontal centre.
        assertEquals(titleColour, pixel(info, info.getWidth() / 2, 10));
        assertEquals(contentColour, pixel(info, info.getWidth() / 2, 60));
        return info;
    }

    @Test
    public void instructionsOpenTheHelpScreenUntilASoftKey() throws Exception {
        MainMenuCanvas menu = toMenu();
        SplashCanvas help = openInfoScreen(1, 0x3060a0, 0xffffff);
        // Neither an ordinary key nor FIRE leaves the help screen; only the soft key code -8
        // returns to the same menu instance.
        press('5');
        pressAction(Canvas.FIRE, 1);
        assertSame(help, current());
        press(-8);
        waitFor("the menu", () -> current() == menu);
    }

    @Test
    public void keyInfoOpensTheKeyScreenUntilBack() throws Exception {
        MainMenuCanvas menu = toMenu();
        openInfoScreen(2, 0x603090, 0xf0f0d0);
        command("Back");
        waitFor("the menu", () -> current() == menu);
    }

    @Test
    public void stopwatchLoadsThenShowsIdleRowsByItself() throws Exception {
        MainMenuCanvas menu = toMenu();
        // While loading, the menu canvas itself stays current and shows the loading bar; the
        // stopwatch screen then appears without further input.
        pressAction(Canvas.FIRE, 1);
        assertSame("the loading bar is on the menu canvas", menu, current());
        waitFor("the stopwatch screen", () -> current() instanceof WatchViewCanvas);
        WatchViewCanvas watch = (WatchViewCanvas) current();
        assertTrue(watch.loadStep > WatchViewCanvas.MAX_LOAD_STEP);
        // 176x176 canvas: (176 - 60 info - 16 buttons - 27 frame) / 20 + 1
        assertEquals(4, watch.rowCount);
        // One Stopwatch per visible row: with 176 - 60 - 16 - 27 = 73 and 73 / 20 truncated to 3,
        // there are 3 + 1 = 4 rows.
        assertEquals(watch.rowCount, watch.rows.size());
        for (int i = 0; i < watch.rowCount; i++) {
            assertEquals(Stopwatch.STATE_IDLE, row(watch, i).state);
        }
    }

    @Test
    public void fireStartsFreezesAndResumesTheSelectedRow() throws Exception {
        toMenu();
        WatchViewCanvas watch = toStopwatch();
        Stopwatch first = row(watch, 0);
        assertEquals(0x40b040, centerButton(watch));
        pressAction(Canvas.FIRE, 1);
        // Starting turns the button amber and starts from zero, so the elapsed time right after
        // the press is under a second.
        assertEquals(0xe0a020, centerButton(watch));
        assertTrue(first.elapsedMillis() < 1000);
        waitFor("the row to count", () -> first.elapsedMillis() >= 50);

        pressAction(Canvas.FIRE, 1);
        assertEquals(0x40b040, centerButton(watch));
        long frozen = first.elapsedMillis();
        assertTrue(frozen >= 50);
        // A paused row's elapsed time must not change while it is not running.
        Thread.sleep(30);
        assertEquals(frozen, first.elapsedMillis());

        pressAction(Canvas.DOWN, 1);
        pressAction(Canvas.FIRE, 1);
        Stopwatch second = row(watch, 1);
        waitFor("the second row to count", () -> second.elapsedMillis() >= 30);
        // Rows count independently: starting row 1 leaves row 0 paused at its frozen value.
        assertEquals("the first row stays frozen", frozen, first.elapsedMillis());

        pressAction(Canvas.UP, 1);
        pressAction(Canvas.FIRE, 1);
        // Resuming continues from the frozen total rather than from zero, so the value lies
        // between frozen and frozen + 1000.
        assertTrue(first.elapsedMillis() >= frozen && first.elapsedMillis() < frozen + 1000);
        waitFor("the first row to resume", () -> first.elapsedMillis() >= frozen + 30);
        assertEquals(0xe0a020, centerButton(watch));
    }

    @Test
    public void rowSelectionStopsAtTheFirstAndLastRow() throws Exception {
        toMenu();
        WatchViewCanvas watch = toStopwatch();
        // With 4 rows, five DOWNs stop on row 3 and five UPs on row 0, so only those two rows get
        // started.
        pressAction(Canvas.DOWN, watch.rowCount + 1);
        pressAction(Canvas.FIRE, 1);
        pressAction(Canvas.UP, watch.rowCount + 1);
        pressAction(Canvas.FIRE, 1);
        for (int i = 0; i < watch.rowCount; i++) {
            boolean end = i == 0 || i == watch.rowCount - 1;
            assertEquals("row " + i, end ? Stopwatch.STATE_RUNNING : Stopwatch.STATE_IDLE, row(watch, i).state);
        }
    }

    @Test
    public void infoPanelDateIsTheSelectedRowsStart() throws Exception {
        toMenu();
        WatchViewCanvas watch = toStopwatch();
        int[] digits = new int[14];
        // An idle row fills all 14 start digits with 10, the value that stands for a dash.
        row(watch, 0).fillStartDigits(digits);
        for (int d : digits) {
            assertEquals("an idle row shows dashes", 10, d);
        }
        long before = System.currentTimeMillis();
        pressAction(Canvas.FIRE, 1);
        long after = System.currentTimeMillis();
        Stopwatch first = row(watch, 0);
        // The start time is stamped between the moments before and after the key press.
        assertTrue(first.startTime >= before && first.startTime <= after);
        first.fillStartDigits(digits);
        java.util.Calendar cal = java.util.Calendar.getInstance();
        cal.setTimeInMillis(first.startTime);
        // Digit 3 is the last year digit, digit 12 the units of the minute and digit 13 the AM/PM
        // flag, 0 for AM and 1 for PM.
        assertEquals(cal.get(java.util.Calendar.YEAR) % 10, digits[3]);
        assertEquals(cal.get(java.util.Calendar.MINUTE) % 10, digits[12]);
        assertEquals(cal.get(java.util.Calendar.AM_PM), digits[13]);
    }

    /** Opens the stopwatch and starts its first two rows, one save at a time; row 1 stays selected. */
    private WatchViewCanvas startFirstTwoRows() throws Exception {
        toMenu();
        WatchViewCanvas watch = toStopwatch();
        pressAction(Canvas.FIRE, 1);
        // Each start's save is awaited before the next key, so each write finishes before another
        // begins.
        waitForSaves();
        pressAction(Canvas.DOWN, 1);
        pressAction(Canvas.FIRE, 1);
        waitForSaves();
        return watch;
    }

    @Test
    public void clearSetsTheSelectedRowIdleAndSaves() throws Exception {
        WatchViewCanvas watch = startFirstTwoRows();
        // "clear" acts on the selected row 1; afterwards key code -6 clears row 0 the same way,
        // and each time the whole store is rewritten.
        command("clear");
        assertEquals(Stopwatch.STATE_IDLE, row(watch, 1).state);
        assertSaved(watch);
        pressAction(Canvas.UP, 1);
        press(-6);
        assertEquals(Stopwatch.STATE_IDLE, row(watch, 0).state);
        assertSaved(watch);
    }

    @Test
    public void firstBackAfterLoadingShowsTheMenu() throws Exception {
        for (int i = 0; i < 10; i++) {
            if (i > 0) {
                restart();
            }
            MainMenuCanvas menu = toMenu();
            WatchViewCanvas watch = toStopwatch();
            Vector rows = watch.rows;
            // Even runs leave by the "back" command and odd runs by key code -7, so both ways are
            // covered across ten fresh starts.
            if (i % 2 == 0) {
                command("back");
            } else {
                press(-7);
            }
            waitFor("the menu", () -> current() == menu);
            // The extra 200 ms would catch a late switch back to the stopwatch after the menu
            // appeared; reopening must reuse the same canvas and rows, so nothing is loaded twice.
            Thread.sleep(200);
            assertSame("first Back of start " + (i + 1), menu, current());
            assertSame("no second load", watch, toStopwatch());
            assertSame(rows, watch.rows);
        }
        // The stopwatch screen repaints through one thread while shown, and none once hidden.
        long shown = repaintLoops();
        for (int i = 0; i < 3; i++) {
            press(-7);
            waitFor("the menu", () -> current() instanceof MainMenuCanvas);
            toStopwatch();
        }
        // Three leave-and-reopen cycles must end with the same count, so reopening adds no thread
        // beyond the one a hide ended.
        waitFor("one repaint loop after reopening", () -> repaintLoops() == shown);
        press(-7);
        waitFor("the repaint loop to stop", () -> repaintLoops() == shown - 1);
    }

    private static long repaintLoops() {
        // A thread counts when any frame on its stack is WatchViewCanvas.run, whichever instance
        // it belongs to.
        return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack).anyMatch(
                f -> f.getClassName().equals("WatchViewCanvas") && f.getMethodName().equals("run"))).count();
    }

    @Test
    public void nextStartRestoresTheSavedRows() throws Exception {
        WatchViewCanvas watch = startFirstTwoRows();
        // Row 1 is still selected, so FIRE pauses it while row 0 keeps running.
        pressAction(Canvas.FIRE, 1);
        assertSaved(watch);
        Stopwatch counting = row(watch, 0);
        Stopwatch frozen = row(watch, 1);
        long countedBefore = counting.elapsedMillis();

        restart();
        toMenu();
        WatchViewCanvas next = toStopwatch();
        // A restart builds a new canvas whose rows come from the store, field for field.
        assertNotSame(watch, next);
        for (int i = 0; i < next.rowCount; i++) {
            Stopwatch was = row(watch, i);
            Stopwatch now = row(next, i);
            assertEquals(was.state, now.state);
            assertEquals(was.startTime, now.startTime);
            assertEquals(was.accumulated, now.accumulated);
            assertEquals(was.resumedAt, now.resumedAt);
        }
        // A restored paused row keeps its total, and a restored running row still counts, since
        // its resume time stays in place.
        assertEquals(frozen.elapsedMillis(), row(next, 1).elapsedMillis());
        assertTrue("kept counting", row(next, 0).elapsedMillis() > countedBefore);
    }
}
