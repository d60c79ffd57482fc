/*
 * Represents a calendar day as the instant 12:00:00.000 UTC on that day. Both DateUtils and
 * toIsoDateString read it back in UTC.
 */
package app.util;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class NoonDate extends Date {

  /**
   * Takes today's year, month and day from the default time zone, then pins them to noon UTC.
   */
  public NoonDate() {
    Calendar now = Calendar.getInstance(TimeZone.getDefault());
    Calendar noon = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    noon.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH), 12, 0, 0);
    noon.set(Calendar.MILLISECOND, 0);
    setTime(noon.getTime().getTime());
  }

  /**
   * Reads the day in UTC. For example, 23:30 on 3 Mar at UTC−5 is 04:30 on 4 Mar UTC, so the
   * result is noon on 4 Mar. A null date becomes the epoch.
   */
  public NoonDate(Date date) {
    if (date == null) {
      setTime(0);
      return;
    }
    Calendar dateInstance = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    dateInstance.setTime(date);
    Calendar noon = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    noon.set(
      dateInstance.get(Calendar.YEAR),
      dateInstance.get(Calendar.MONTH),
      dateInstance.get(Calendar.DAY_OF_MONTH),
      12, 0, 0);
    noon.set(Calendar.MILLISECOND, 0);
    setTime(noon.getTime().getTime());
  }

  /**
   * The month is zero-based, as Calendar uses it.
   */
  public NoonDate(int y, int m, int d) {
    Calendar noon = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    noon.set(y, m, d, 12, 0, 0);
    noon.set(Calendar.MILLISECOND, 0);
    setTime(noon.getTime().getTime());
  }

  public static NoonDate fromDate(Date date) {
    return new NoonDate(date);
  }

  /**
   * Returns null for the epoch, which is the form a null date takes in the constructor.
   */
  public static String toIsoDateString(Date date) {
    if (date == null || date.equals(new Date(0))) return null;
    NoonDate noon = new NoonDate(date);
    return DateUtils.formatUtcDate(noon);
  }

}
