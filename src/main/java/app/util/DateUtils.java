package app.util;
import timber.log.Timber;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public abstract class DateUtils {

  /**
   * Tomorrow's calendar day pinned at 12:00 UTC.
   */
  public static Date getTomorrow() {
    return shiftDate(1, new NoonDate());
  }

  /**
   * Shifts date by the whole days between the noon forms of both dates, keeping date's time of
   * day. Example: 3 Mar 09:30 and 5 Mar 18:00 give 2 days, so 5 Mar 09:30. A null targetDay
   * counts as the epoch.
   */
  public static Date addDaysBetween(Date date, Date targetDay) {
    if (date == null) {
      return null;
    }
    Date startDate = new NoonDate(date);
    Date endDate = new NoonDate(targetDay);
    long daysBetween = daysBetween(startDate, endDate);

    Calendar c = Calendar.getInstance();
    // Adds fixed 24-hour days, so across a daylight-saving change the local time of day moves by
    // an hour.
    c.setTimeInMillis(date.getTime() + (daysBetween * 24 * 60 * 60 * 1000));
    return c.getTime();
  }

  public static Date getYesterday() {
    return shiftDate(-1, new NoonDate());
  }

  private static Date shiftDate(int days, Date start) {
    if (start == null) {
      return null;
    }
    Calendar c = Calendar.getInstance();
    c.setTime(start);
    // Calendar.add carries into month and year, so -1 on 1 January gives 31 December.
    c.add(Calendar.DAY_OF_YEAR, days);
    return c.getTime();
  }

  public static NoonDate parseEpicDate(String dateString) {
    // Strings shorter than "MM/dd/yyyy" (10 chars) are rejected before parsing.
    if (TextUtils.isEmpty(dateString) || dateString.length() < 10) {
      Timber.w("Invalid date format for epic string");
      return null;
    }

    SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");
    Date date = null;
    try {
      date = formatter.parse(dateString);
    } catch (ParseException e) {
      e.printStackTrace();
    }

    if (date == null) {
      Timber.w("Failed to parse date string from epic");
      return null;
    }

    // After a parse failure null has already been returned, so date is set here.
    return new NoonDate(date);
  }

  public static Date addMillis(int millis, Date d) {
    if (d == null) {
      return null;
    }
    Calendar c = Calendar.getInstance();
    c.setTimeInMillis(d.getTime() + (millis));
    return c.getTime();
  }

  public static Date addMinutes(int value, Date d) {
    if (d == null) {
      return null;
    }
    Calendar c = Calendar.getInstance();
    // Multiplied in int, so value must stay within about ±35,791 minutes (2^31 ms).
    c.setTimeInMillis(d.getTime() + (value * 60 * 1000));
    return c.getTime();
  }

  public static Date addSeconds(int value, Date d) {
    if (d == null) {
      return null;
    }
    Calendar c = Calendar.getInstance();
    // Multiplied in int, so value must stay within about ±2,147,483 seconds.
    c.setTimeInMillis(d.getTime() + (value * 1000));
    return c.getTime();
  }

  private static int daysBetween(Date d1, Date d2) {
    // Integer division truncates toward zero. Example: noon 1 Mar to noon 4 Mar is 259,200,000 ms,
    // so 3.
    return (int) ((d2.getTime() - d1.getTime()) / (1000 * 60 * 60 * 24));
  }

  private static SimpleDateFormat getBestDateFormat(String formatString) {
    final Locale locale = Locale.getDefault();
    // The best pattern may reorder fields for the locale, so "MM/dd/yyyy" can come out day-first.
    String pattern = android.text.format.DateFormat.getBestDateTimePattern(locale, formatString);
    return new SimpleDateFormat(pattern, locale);
  }

  public static Date now() {
    return new Date();
  }

  /**
   * Formats the date with the locale's best pattern for "EEEE, dd MMMM yyyy".
   *
   * @param date The date to format
   * @return The formatted date
   */
  public static String formatWeekdayDate(final Date date) {
    return formatLocalized(date, "EEEE, dd MMMM yyyy", false);
  }

  /**
   * Formats the date with the locale's best pattern for "MMM dd, yyyy".
   *
   * @param date The date to format
   * @return The formatted date
   */
  public static String formatShortDate(final Date date) {
    return formatLocalized(date, "MMM dd, yyyy", false);
  }

  /**
   * Formats the date with the locale's best pattern for "MM/dd/yyyy".
   *
   * @param date The date to format
   * @return The formatted date
   */
  public static String formatNumericDate(final Date date) {
    return formatLocalized(date, "MM/dd/yyyy", false);
  }

  /**
   * Formats the date with the locale's best pattern for "MMMM dd, yyyy".
   *
   * @param date The date to format
   * @return The formatted date
   */
  public static String formatMonthDate(Date date) {
    return formatLocalized(date, "MMMM dd, yyyy", false);
  }

  private static String formatDate(Date date, String formatString, boolean convertToUtc) {
    if (date == null) {
      return null;
    }

    // Fixed pattern in Locale.US; without convertToUtc the device's default time zone
    // applies.
    SimpleDateFormat sdf = new SimpleDateFormat(formatString, Locale.US);
    if (convertToUtc) {
      sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    return sdf.format(date);
  }

  public static String formatLocalized(Date date, String formatString, boolean convertToUtc) {
    if (date == null) {
      return null;
    }

    SimpleDateFormat sdf = getBestDateFormat(formatString);
    if (convertToUtc) {
      sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    return sdf.format(date);
  }

  public static Date addDays(int daysOfOffset, Date date) {
    return shiftDate(daysOfOffset, date);
  }

  public static Date getDateOffsetFromToday(int offset) {
    Date today = todayAtNoon();
    return shiftDate(offset, today);
  }

  public static String formatIso8601Millis(Date date) {
    return formatDate(date, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", true);
  }

  public static String formatIsoTimestamp(Date date) {
    return formatDate(date, "yyyy-MM-dd'T'HH:mm:ss'Z'", true);
  }

  public static String formatIsoDate(Date date) {
    // Uses the localized best pattern, so the output may differ from yyyy-MM-dd; formatUtcDate
    // keeps the fixed pattern.
    return formatLocalized(date, "yyyy-MM-dd", true);
  }


  public static String formatUtcDate(Date date) {
    return formatDate(date, "yyyy-MM-dd", true);
  }

  private static String formatLogTimestamp(Date date) {
    return formatDate(date, "yyyy-MM-dd'T'HH:mm:ss'Z'", true);
  }

  /**
   * Formats the date in UTC with the locale's best pattern for "MM/dd/yyyy".
   *
   * @param date The date to format
   * @return The formatted date
   */
  public static String formatUsDateUtc(Date date) {
    return formatLocalized(date, "MM/dd/yyyy", true);
  }

  public static boolean hasPassed(Date date) {
    if (date == null) {
      // A null date counts as already passed.
      return true;
    }
    Date now = now();
    boolean passed = date.before(now);
    Timber.d("DATE (%s) %s the current time: %s", formatLogTimestamp(date), (passed ? "has passed" : "has not passed"), formatLogTimestamp(now));
    return passed;
  }

  public static Date currentDate() {
    return new Date();
  }

  public static String convertEpicDateToIso(String dateString) {
    if (TextUtils.isEmpty(dateString) || dateString.length() < 10) {
      Timber.w("Invalid date format for epic string");
      return null;
    }

    SimpleDateFormat epicSdf = new SimpleDateFormat("MM/dd/yyyy");
    SimpleDateFormat isoSdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    Date date = null;
    try {
      date = epicSdf.parse(dateString);
    } catch (ParseException e) {
      e.printStackTrace();
    }

    // As in parseEpicDate, a parse failure here returns null. Parsing and formatting both use the
    // default zone, so the calendar day is kept.
    if (date != null) {
      return isoSdf.format(date);
    } else {
      Timber.w("Failed to parse date string from epic");
      return null;
    }
  }

  public static Date todayAtNoon() {
    return new NoonDate();
  }

}
