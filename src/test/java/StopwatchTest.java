/*
 * Checks the digit arrays Stopwatch fills for drawing: eight elapsed digits and fourteen start
 * digits. Each case builds a row with restore in a chosen state and compares the whole array.
 */
import static org.junit.Assert.*;

import java.util.Calendar;

import org.junit.Test;

/** The digit rules the stopwatch rows and the info panel are drawn from. */
public class StopwatchTest {

    private static Stopwatch watch(int state, long accumulated, long resumedAt) {
        Stopwatch s = new Stopwatch();
        s.restore(accumulated, resumedAt, 0, state);
        return s;
    }

    private static int[] elapsed(int state, long accumulated, long resumedAt) {
        int[] digits = new int[8];
        watch(state, accumulated, resumedAt).fillElapsedDigits(digits);
        return digits;
    }

    @Test
    public void elapsedDigitsAreHoursMinutesSecondsHundredthsAndNeverNegative() {
        // 3723459 ms is 1 h 2 min 3.459 s, shown as 01 02 03 45 with the thousandths dropped; 124
        // h minus 1 ms shows 23 59 59 99, keeping only the last two hour digits.
        assertArrayEquals(new int[] {0, 1, 0, 2, 0, 3, 4, 5}, elapsed(Stopwatch.STATE_PAUSED, 3723459, 0));
        assertArrayEquals(new int[] {2, 3, 5, 9, 5, 9, 9, 9}, elapsed(Stopwatch.STATE_PAUSED, 124 * 3600000L - 1, 0));
        long future = System.currentTimeMillis() + 60000;
        // A resume time in the future gives zero instead of a negative time, both as digits and as
        // milliseconds.
        assertArrayEquals(new int[8], elapsed(Stopwatch.STATE_RUNNING, 1000, future));
        assertEquals(0, watch(Stopwatch.STATE_RUNNING, 1000, future).elapsedMillis());
    }

    private static int[] start(int state, int hourOfDay, int minute) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(2026, Calendar.DECEMBER, 7, hourOfDay, minute);
        Stopwatch s = watch(state, 0, 0);
        s.startTime = cal.getTime().getTime();
        int[] digits = new int[14];
        s.fillStartDigits(digits);
        return digits;
    }

    @Test
    public void startDigitsAreDateAndTwelveHourTimeOrDashesWhenIdle() {
        // 13:05 shows hour 01, minute 05 and PM flag 1; 00:30 shows hour 00, minute 30 and AM flag
        // 0, so midnight is 00 rather than 12.
        assertArrayEquals(new int[] {2, 0, 2, 6, 1, 2, 0, 7, 1, 0, 1, 0, 5, 1}, start(Stopwatch.STATE_RUNNING, 13, 5));
        assertArrayEquals(new int[] {2, 0, 2, 6, 1, 2, 0, 7, 1, 0, 0, 3, 0, 0}, start(Stopwatch.STATE_PAUSED, 0, 30));
        int[] dashes = new int[14];
        java.util.Arrays.fill(dashes, 10);
        // An idle row shows dashes even though a start time is set.
        assertArrayEquals(dashes, start(Stopwatch.STATE_IDLE, 13, 5));
    }
}
