/*
 * Pulls the host name out of a URL string and reduces it to its last two dot-separated labels,
 * using plain index searches rather than a URL parser.
 */
package app.device;

public abstract class UrlHosts {
    public static String getHostLabel(final String url) {
        String  host = getHost(url);

        int     Pos = 0;
        int     dotPos = host.indexOf('.');
        int     tldPos = host.lastIndexOf('.');

        // Moves from dot to dot until reaching the dot before the last label, leaving Pos at the
        // start of the second-to-last label, so "a.b.example.com" yields example.com. A host with
        // one dot or none is returned whole.
        while (dotPos < tldPos) {
            Pos = dotPos + 1;
            dotPos = host.indexOf('.', Pos);
        }

        // Return the last two labels of the host
        if (Pos > 0) {
            host = host.substring(Pos);
        }

        return host;
    }

    public static String getHost(final String url) {
        String  host = "";

        if (url != null && url.length() != 0) {
            int     start = url.indexOf("//");
            int     Pos = 0;

            if (start == -1)
                start = 0;
            else
                start += 2; // Position after "//"

            Pos = url.indexOf('/', start);

            if (Pos < 0)
                Pos = url.length();

            // Check if the port is available
            int     portpos = url.indexOf(':', start);

            if (portpos > 0 && portpos < Pos)
                Pos = portpos;

            host = url.substring(start, Pos);
        }

        return host;
    }

}
