/*
 * String helpers for amount cleanup, dotted version comparison, resource lookup, duration
 * formatting, random identifiers and URL query parsing. formatDuration builds an hh:mm:ss string
 * and passes it to trimTimeLeadingZeros, and randomString delegates to the nested
 * RandomStringGenerator.
 */
package app.util;
import com.google.common.base.Splitter;

import com.bradero.connext.app.FFTMApplication;

import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Pattern;

public abstract class StringUtils {

    /** Regular expression for a valid email address */
    private static final Pattern EMAIL_PATTERN = Pattern.compile("^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$", Pattern.CASE_INSENSITIVE);

    /**
     * Strips every dollar sign and comma, so "$1,234.50" becomes "1234.50". When allowZero is
     * false, only the exact text "0.00" becomes an empty string. A null amount throws
     * NullPointerException.
     */
    public static String normalizeAmount(String amount, boolean allowZero) {
        amount = amount.replaceAll("[$,]","");
        if (!allowZero && amount.equalsIgnoreCase("0.00")) {
            amount = "";
        }
        return amount;
    }

    /**
     * Compares dotted numeric versions part by part and treats a missing part as 0, so "1.0"
     * equals "1" and "1.2" is lower than "1.10" (2 < 10). A null first version returns 1, and a
     * non-numeric part throws NumberFormatException. Passing false for compareToLowest flips every
     * sign.
     */
    private static int compareVersionParts(String me, String other, boolean compareToLowest) {
        if (me == null) {
            return 1;
        }

        // set compare factor based on compare to highest or lowest
        int compareFactor = 1;
        if (!compareToLowest) {
            compareFactor = -1;
        }

        // convert version to parts (major, minor, patch)
        String[] meParts = me.split("\\.");
        String[] otherParts = other.split("\\.");
        int length = Math.max(meParts.length, otherParts.length);
        for (int i = 0; i < length; i++) {
            int meInt = i < meParts.length ? Integer.parseInt(meParts[i]) : 0;
            int otherInt = i < otherParts.length ? Integer.parseInt(otherParts[i]) : 0;
            if (meInt < otherInt) {
                return -1 * compareFactor;
            } else if (meInt > otherInt) {
                return compareFactor;
            }
        }
        return 0;
    }

    /**
     * Checks if a version is lower than a specific version
     * @param me version to check
     * @param other version to compare to
     * @return <0 if 'me' is lower than 'other', 0 if they are equal or >0 if 'me' is higher than 'other'
     */
    public static int compareVersion(String me, String other) {
        return compareVersionParts(me, other, true);
    }

    public static String getString(int resourceId) {
        return FFTMApplication.getAppContext().getString(resourceId);
    }

    /**
     * Rounds to the nearest second, with halves going up, so 1500 ms gives 2 s. For 65400 ms the
     * remainder is 400, giving 65 s, 1 min and 0 h, formatted as "00:01:05".
     */
    public static String formatDuration(long ms) {
        long remainder = ms % 1000;
        long sec = ms / 1000;
        if (remainder >= 500) {
            sec++;
        }
        long min = sec / 60;
        long hr = min / 60;
        String timeStr = String.format(Locale.getDefault(), "%02d:%02d:%02d", hr, (min - 60 * hr), (sec - 60 * min));

        return trimTimeLeadingZeros(timeStr);
    }

    public static String generateUuid() {
        return UUID.randomUUID().toString().toUpperCase();
    }

    /**
     * Letters come out upper case because the generated string is upper-cased here. A length below
     * 1 throws IllegalArgumentException.
     */
    public static String randomString(int length, boolean numericOnly) {
        RandomStringGenerator rand = new RandomStringGenerator(length, numericOnly);
        return rand.generate().toUpperCase();
    }

    /**
     * Drops a zero hour field and then one more leading zero. "00:01:05" loses "00:" to become
     * "01:05", and because the input starts with "00:0" it ends as "1:05". "01:02:03" is returned
     * unchanged.
     */
    public static String trimTimeLeadingZeros(String time) {
        String newTime = time;
        if (newTime.startsWith("00:") && newTime.length() == 8) {
            newTime = newTime.substring(3);
        } else if (newTime.startsWith("0:") && newTime.length() == 7) {
            newTime = newTime.substring(2);
        }
        // checked against the untrimmed input
        if ((time.length() >= 7) && (time.startsWith("00:0") || time.startsWith("0:0"))) {
            newTime = newTime.substring(1);
        }
        return newTime;
    }

    /**
     * Takes the text after the first '?' and splits it into key=value pairs on '&' with Guava's
     * Splitter, so "p?a=1&b=2" gives {a=1, b=2}. A URL without '?' throws
     * ArrayIndexOutOfBoundsException. A pair lacking '=', or a repeated key, makes Splitter throw
     * IllegalArgumentException.
     */
    public static Map parseQueryParams(String url) {
        String[] urlParts = url.split("\\?");
        String query = urlParts[1];
        return Splitter.on('&').trimResults().withKeyValueSeparator("=").split(query);
    }

    /**
     * Fills a fixed-length buffer with characters drawn by java.util.Random, either from the 10
     * digits or, when digitsOnly is false, from the 36-character set of digits and letters.
     */
    private static class RandomStringGenerator {
        private static final char[] DIGITS;
        private static final char[] LETTERS;

        static {
            StringBuilder tmp = new StringBuilder();
            for (char ch = '0'; ch <= '9'; ++ch)
                tmp.append(ch);
            DIGITS = tmp.toString().toCharArray();

            // appended to the digits, so this set holds digits and lowercase letters
            for (char ch = 'a'; ch <= 'z'; ++ch)
                tmp.append(ch);
            LETTERS = tmp.toString().toCharArray();
        }

        private final Random random = new Random();
        private boolean digitsOnly;
        private final char[] buffer;

        RandomStringGenerator(int length, boolean digitsOnly) {
            this.digitsOnly = digitsOnly;
            if (length < 1)
                throw new IllegalArgumentException("length < 1: " + length);
            buffer = new char[length];
        }

        /**
         * Generate a random string.
         */
        String generate() {
            for (int idx = 0; idx < buffer.length; ++idx) {
                if (digitsOnly) {
                    buffer[idx] = DIGITS[random.nextInt(DIGITS.length)];
                } else {
                    buffer[idx] = LETTERS[random.nextInt(LETTERS.length)];
                }
            }
            return new String(buffer);
        }
    }

}
