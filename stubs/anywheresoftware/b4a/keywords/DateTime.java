// Stand-in for the B4A runtime's DateTime keywords, written for this project from its callers.
package anywheresoftware.b4a.keywords;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTime {
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

    public static long getNow() {
        return System.currentTimeMillis();
    }

    public static void setTimeFormat(String pattern) {
        timeFormat.applyPattern(pattern);
    }

    public static void SetTimeZone(double offsetHours) {
        timeFormat.setTimeZone(new java.util.SimpleTimeZone((int) (offsetHours * 3600000), "custom"));
    }

    public static String Time(long ticks) {
        return timeFormat.format(new Date(ticks));
    }
}
