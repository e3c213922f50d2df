import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Elapsed time is frozen at accumulated in STATE_PAUSED. In any other state it is now - resumedAt
 * + accumulated, clamped at zero.
 */
public class Stopwatch
{
    // Stopwatch model. Times are exposed as digit arrays so a screen can
    // draw them directly without parsing strings.

    // these constants define the states
    public final static int STATE_IDLE = 0;
    public final static int STATE_PAUSED = 1;
    public final static int STATE_RUNNING = 2;
    
    private final long MS_PER_CENTISECOND = 10;
    private final long MS_PER_SECOND = 1000;
    private final long MS_PER_MINUTE = MS_PER_SECOND * 60;
    private final long MS_PER_HOUR = MS_PER_MINUTE * 60;

    // the stopwatch can be in one of three states
    public int state = STATE_IDLE;
    
    // this data is need to calculate elapsed time
    long startTime; // in millis since January 1, 1970
    /**
     * Wall-clock millis from which elapsed time advances outside STATE_PAUSED.
     */
    long resumedAt;
    long accumulated;
    // marks that the display needs to be redrawn
    boolean dirty = true;

    /** Restores a stopwatch to a previous state. */
    public void restore(long savedAccumulated,
                        long savedResumedAt,
                        long savedStartTime,
                        int savedState) 
    {
        // initialize elapsed time-related state
        accumulated = savedAccumulated;
        resumedAt = savedResumedAt;
        startTime = savedStartTime;
        // restore saved state
        state = savedState;
        // Forces a redraw so the restored values appear.
        dirty = true;
    }


    /** Resets this stopwatch to the initial conditions. */
    public void reset() 
    {
        // Only state and dirty change here. accumulated, resumedAt and startTime keep their values.
        dirty = true;
        state = STATE_IDLE;
    }
   
    /**
     * Stores the current elapsed time and enters STATE_PAUSED, in which
     * the elapsed time stays at the stored value.
     */
    public void pause() 
    {        
        // This must run before the state changes, because elapsedMillis reads the current state.
        // That way the time counted so far is folded into accumulated.
        accumulated = elapsedMillis();
        dirty = true;
        state = STATE_PAUSED;
    }
    
    /**
     * Records the current time and enters STATE_RUNNING, in which the
     * elapsed time advances from the stored value.
     */
    public void resume() 
    {
        // Elapsed time then equals accumulated at this instant and grows from it.
        resumedAt = System.currentTimeMillis();
        dirty = true;
        state = STATE_RUNNING;
    }
    

    /**
     * Fills an array of ints with the digits which make up
     * the date and time stored in startTime.
     * The order is as follows:
     * indices 0-3: digits of year
     * indices 4-5: digits of month
     * indices 6-7: digits of day of month
     * indices 8  : day of week
     * indices 9-10: digits of hour
     * indices 11-12: digits of minute
     * index 13: am/pm indicator
     */
    public void fillStartDigits(int [] dateDigits)
    {
        // When idle, every slot gets 10, whatever the array length. Otherwise the array needs at
        // least 14 slots.
        if (state == STATE_IDLE)
        {
            for (int i = 0; i < dateDigits.length; i++) 
            {
                //no digit
                dateDigits[i] = 10;
            }
            return;
        }
        
            // convert to digits and number the members
            Calendar cal = Calendar.getInstance(TimeZone.getDefault());
            // startTime is shown in the device's default time zone.
            cal.setTime(new Date(startTime));
            int fullYear = cal.get(Calendar.YEAR);
            // Example: a year of 1234 gives the digits 1, 2, 3, 4.
            dateDigits[0] = fullYear / 1000;
            fullYear = fullYear % 1000;
            dateDigits[1] = fullYear / 100;
            fullYear = fullYear % 100;
            dateDigits[2] = fullYear / 10;
            dateDigits[3] = fullYear % 10;
            
            // Calendar months are zero-based, so January (0) is shown as 01.
            int month = cal.get(Calendar.MONTH) + 1;
            dateDigits[4] = month / 10;
            dateDigits[5] = month % 10;
            
            // Day of month is 1-31. The day of week that follows is shifted so Sunday (1) becomes
            // 0 and Saturday 6.
            int day = cal.get(Calendar.DATE);
            dateDigits[6] = day / 10;
            dateDigits[7] = day % 10;
            // day of week            
            dateDigits[8] = cal.get(Calendar.DAY_OF_WEEK) - 1;
            // HOUR is the 12-hour field, 0-11, so noon and midnight show 00. Index 13 gets AM_PM:
            // 0 for AM, 1 for PM.
            int hour = cal.get(Calendar.HOUR);
            dateDigits[9] = hour / 10;
            dateDigits[10] = hour % 10;
            int min = cal.get(Calendar.MINUTE);
            dateDigits[11] = min / 10;
            dateDigits[12] = min % 10;
            int amPm = cal.get(Calendar.AM_PM);
            dateDigits[13] = amPm;
    }

    /**
     * Fills an array of digits (ints) which makes up the
     * elapsed time displayed to the user. The order is as follows:
     * indices 0-1: hours 
     * indices 2-3: minutes
     * indices 4-5: seconds
     * indices 6-7: hundredths of second
     */    
    public void fillElapsedDigits(int[] etDigits)
    {
        // calculate ms elapsed
        long msElapsed;
       
        // Same rule as elapsedMillis: frozen in STATE_PAUSED, advancing otherwise.
        if (state == STATE_PAUSED) 
        {
            msElapsed = accumulated;
        }
        else 
        {
            msElapsed =
                            System.currentTimeMillis() - resumedAt + accumulated;
        }
        
        // in case clock is messed with, make sure time is never negative                       
        if (msElapsed < 0) 
        {
            msElapsed = 0;
        }
       
            // Example: 3,723,450 ms is 1 h, 2 min, 3 s, 45 cs, giving the digits 0,1,0,2,0,3,4,5.
            // The array needs at least 8 slots.
            int hours = (int)(msElapsed/MS_PER_HOUR);
            msElapsed = msElapsed % MS_PER_HOUR;

            //Hours
            int hourHigh = (hours/10)%10; 
            // The high digit takes %10, so hours wrap at 100: 123 h shows as 23.
            etDigits[0] = hourHigh;
            
            int hourLow = hours%10;   //lower order digit
            etDigits[1] = hourLow;

            int minutes = (int)(msElapsed/MS_PER_MINUTE);
            msElapsed = msElapsed % MS_PER_MINUTE;

            //"Minutes"
            int minuteHigh = (minutes/10)%10;
            etDigits[2] = minuteHigh;
            int minuteLow = minutes%10;
            etDigits[3] = minuteLow;
            
            //Seconds
            int seconds = (int)(msElapsed/MS_PER_SECOND);
            msElapsed = msElapsed % MS_PER_SECOND;

            int secondHigh = (seconds/10)%10;
            etDigits[4] = secondHigh;
            int secondLow = seconds%10;
            etDigits[5] = secondLow;

            //Centiseconds
            int centiseconds = (int)(msElapsed/MS_PER_CENTISECOND);

            // Leftover millis are truncated, so 459 ms shows as 45.
            int centisecondHigh = (centiseconds/10)%10;
            etDigits[6] = centisecondHigh;
            int centisecondLow = centiseconds%10;
            etDigits[7] = centisecondLow;
            
           
    }


    /**
     * Returns the elapsed time in milliseconds.
     */
    public long elapsedMillis() 
    {
        // calculate ms elapsed
        long msElapsed;
        if (state == STATE_PAUSED) 
        {
            msElapsed = accumulated;
        }
        else 
        {
            msElapsed =
                            System.currentTimeMillis() - resumedAt + accumulated;
        }
        // in case clock is messed with, make sure time is never negative
        if (msElapsed < 0) 
        {
            msElapsed = 0;
        } 
        return msElapsed;
    }
}
