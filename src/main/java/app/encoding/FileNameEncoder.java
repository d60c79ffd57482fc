package app.encoding;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Turns a content name into a name that is safe to use as a file name. Letters, digits and
 * ".-_*" stay as they are (so "E7-image2.jpg" is unchanged); a space becomes "+" and any other
 * character, such as a path separator, becomes its UTF-8 %XX escape.
 */
public final class FileNameEncoder {

    private FileNameEncoder() {
    }

    public static String encode(String name) {
        try {
            return URLEncoder.encode(name, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported
            throw new IllegalStateException(e);
        }
    }
}
