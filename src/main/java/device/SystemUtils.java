package device;

import android.os.SystemProperties;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads device files and system properties.
 */
public abstract class SystemUtils {

    public static String readFile(String path) throws IOException {
        // The whole file is read into memory. Bytes that are not valid UTF-8 become replacement
        // characters.
        return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
    }

    /**
     * Returns the given group of the first match of regex in text, or null when text is null or
     * nothing matches.
     */
    public static String matchGroup(String text, String regex, int group, boolean ignoreCase) {
        if (text == null)
            return null;
        // The pattern is compiled on every call. A group number past the pattern's groups throws
        // IndexOutOfBoundsException.
        Matcher matcher = Pattern.compile(regex, ignoreCase ? Pattern.CASE_INSENSITIVE : 0).matcher(text);
        return matcher.find() ? matcher.group(group) : null;
    }

    /** Returns "" for a property that is not set. */
    public static String getSystemProperty(String key) {
        return SystemProperties.get(key, "");
    }

    public static String getDeviceSerialNumber() {
        return getSystemProperty("ro.serialno");
    }
}
