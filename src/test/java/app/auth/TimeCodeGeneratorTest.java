/*
 * Checks that currentTimeCode encodes the start of the current 300-second window by shifting each
 * character, which the test undoes by subtracting 44.
 */
package app.auth;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TimeCodeGeneratorTest {
  @Test
  public void codeIsTheWindowStartWithEachDigitShifted() {
    long before = System.currentTimeMillis() / 1000 / 300 * 300;
    String code = TimeCodeGenerator.currentTimeCode();
    StringBuilder decoded = new StringBuilder();
    for (char c : code.toCharArray()) {
      decoded.append((char) (c - 44));
    }
    long window = Long.parseLong(decoded.toString());
    assertEquals(0, window % 300);
    // A window boundary may pass between the two readings. At 1199 s, before is 900, and the code
    // may already hold 1200.
    assertEquals(true, window == before || window == before + 300);
  }
}
