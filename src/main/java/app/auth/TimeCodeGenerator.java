package app.auth;

public abstract class TimeCodeGenerator {

  private final static int TIME_WINDOW_ENROLL = 300;

  /**
   * Every call within one 300-second window returns the same code. For example, 1000000123 s
   * rounds down to 999999900.
   */
  public static String currentTimeCode() {
    // Current time in seconds, rounded down to the start of its window
    long enroll = (System.currentTimeMillis() /1000) / TIME_WINDOW_ENROLL * TIME_WINDOW_ENROLL;
    return encodeDigits(enroll);
  }

  // Shifts every digit character of the number by 44 code points
  private static String encodeDigits(long timeCode) {
    // The digits '0' to '9' become code points 92 to 101.
    String timecode = Long.toString(timeCode);
    StringBuilder builder = new StringBuilder();
    for(char c : timecode.toCharArray()) {
      builder.append((char)(c + 44));
    }
    return builder.toString();
  }

}
