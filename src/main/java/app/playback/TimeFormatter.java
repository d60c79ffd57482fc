/*
 * Turns a millisecond position into clock text, mm:ss under an hour and h:mm:ss from one hour up.
 * One shared builder and formatter produce the text.
 */
package app.playback;

import java.util.Formatter;
import java.util.Locale;

public abstract class TimeFormatter {
    private static StringBuilder builder = new StringBuilder();
    private static Formatter formatter = new Formatter(TimeFormatter.builder, Locale.getDefault());

    public static String formatDuration(long position) {
        final long msPerSeconds = 1000;
        final long msPerMinute = msPerSeconds * 60;
        final long msPerHour = msPerMinute * 60;
        final long msPerDay = msPerHour * 24;

        // Any negative position prints "--:--".
        if  (position < 0) {
            return ("--:--");
        }

        long remainder = position;
        final long seconds = (remainder % msPerMinute) / msPerSeconds;
        final long minutes = (remainder % msPerHour) / msPerMinute;
        // Days are dropped: 3,725,000 ms gives 1 hour, 2 minutes and 5 seconds and prints
        // "1:02:05", while 90,000,000 ms, which is 25 hours, prints "1:00:00".
        final long hours = (remainder % msPerDay) / msPerHour;

        // The formatter appends into this shared builder, so it is cleared first to keep only this
        // call's text.
        builder.setLength(0);

        if  (hours > 0) {
            return  (formatter.format("%d:%02d:%02d",
                    Long.valueOf(hours),
                    Long.valueOf(minutes),
                    Long.valueOf(seconds)
            ).toString());
        }

        return  (formatter.format("%02d:%02d",
                Long.valueOf(minutes),
                Long.valueOf(seconds)
        ).toString());
    }
}
