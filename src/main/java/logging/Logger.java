/*
 * Sends log lines as HTTP GET requests through HttpQueue. Each URL is built from the endpoint
 * given to init plus the tag, message, timestamp, level name and an optional bb value. Calls that
 * go through logAtLevel do nothing until init supplies a queue, and they drop messages below the
 * minimum level. A run of identical messages is cut short: a few copies go out unchanged, then one
 * marked copy at a lower level, then the rest are dropped. The debug, info, forceInfo and verbose
 * methods also return at once when the static enabled flag is false.
 */
package logging;

import android.util.Log;

import com.android.volley.toolbox.StringRequest;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class Logger
{
    private static Logger instance;

    private SimpleDateFormat dateFormat;
    private HttpQueue queue;

    /**
     * Public and static, so any code can turn off debug, info, forceInfo and verbose output at
     * once; error and forceError do not check it.
     */
    public static boolean enabled = true;

    private String tag;
    private String endpoint;
    private String bbVersion = "0";

    public String prefix = "";

    // Suppress sequential messages
    private String lastMessage = "";
    /**
     * Shared across all tags and levels, because only the message text is compared, not the tag.
     */
    private int repeatCount = 0;
    /**
     * Minimum level for logAtLevel. It is only assigned here, so it stays ERROR within this class.
     */
    private int level = Log.ERROR;

    private Logger() {}

    /**
     * Maps android.util.Log level constants to the text of the type parameter. Any other int also
     * yields "error".
     */
    private String levelName(int level){
        switch (level){
            case Log.ASSERT:
                return "assert";
            case Log.ERROR:
                return "error";
            case Log.WARN:
                return "warn";
            case Log.DEBUG:
                return "debug";
            case Log.VERBOSE:
                return "verbose";
            case Log.INFO:
                return "info";
        }

        return "error";
    }

    private void logAtLevel(String tag, String message, int level) {
        // Because level stays ERROR here, only error() passes this check; debug (3), info (4) and
        // verbose (2) calls return, since each is below ERROR (6).
        if(queue == null || this.level > level) return;

        send(tag, message, level);
    }

    private void send(String tag, String message, int level) {
        if(message == null)
            message = "null";

        // Trace for the same message sent repeatedly: the first call stores it with count 0, and
        // calls two to four raise the count to 1–3 and send normally. The fifth call reaches 4 and
        // sends "Repeat silence: " plus the message, one level lower (ERROR becomes WARN). From
        // the sixth call on, nothing is sent until a different message resets the count.
        if(this.lastMessage.equals(message)) {
            if(++repeatCount > 4) {
                return;
            }
            else if(repeatCount > 3) {
                message = "Repeat silence: " + message;
                // Clamps so that VERBOSE, the lowest Log level, stays VERBOSE instead of dropping
                // below it.
                level = level - 1 < Log.VERBOSE ? Log.VERBOSE: level - 1;
            }
        }
        else {
            this.lastMessage = message;
            this.repeatCount = 0;
        }


        // forceError and forceInfo skip logAtLevel, so this lazy creation covers a send made
        // before init has built the format.
        if(dateFormat == null)
            dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH.mm.ss");

        String dateTime = dateFormat.format(new Date());

        // The endpoint is used as given and parameters are appended with &. For example, endpoint
        // E, tag "Net" and message "down" give E&message=Net%3Adown&datetime=…&type=error&bb=0,
        // with only the tag, colon and message URL-encoded.
        String logData = String.format("%s&message=%s%s%s", endpoint
                , URLEncoder.encode(tag)
                , URLEncoder.encode(":")
                , URLEncoder.encode(message));
        logData += String.format("&datetime=%s", dateTime);
        logData += String.format("&type=%s", levelName(level));
        // The bb parameter is left out only when setBbVersion was given null; by default it is
        // "0".
        if(bbVersion != null)
            logData += String.format("&bb=%s", bbVersion);

        StringRequest request = HttpQueue.newRequest(logData);
        queue.addRequest(request);
    }

    public static synchronized Logger getInstance() {
        if(instance == null) {
            instance = new Logger();
        }

        return instance;
    }

    public void debug(String tag, String message) {
        if(!enabled) return;

        logAtLevel(tag, message, Log.DEBUG);
    }

    public void error(String tag, String message) {
        logAtLevel(tag, message, Log.ERROR);
    }

    /**
     * Skips both the level check and the enabled flag, going straight to send.
     */
    public void forceError(String tag, String message) {
        send(tag, message, Log.ERROR);
    }

    public void info(String tag, String message) {
        if(!enabled) return;

        logAtLevel(tag, message, Log.INFO);
    }

    public void forceInfo(String tag, String message) {
        if(!enabled) return;

        send(tag, message, Log.INFO);
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setBbVersion(String bbVersion) { this.bbVersion = bbVersion; }

    /**
     * Must run before the level methods send anything, since logAtLevel returns while queue is
     * null.
     */
    public void init(HttpQueue queue, String endpoint) {
        this.queue = queue;
        this.endpoint = endpoint;
        dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH.mm.ss");
    }

    public void verbose(String tag, String message) {
        if(!enabled) return;

        logAtLevel(tag, message, Log.VERBOSE);
    }
}
