/*
 * Rewrites server URLs using a system property and downloads a URL's body as a UTF-8 string. fetch
 * returns null rather than throwing on a malformed URL, an I/O error or a non-success response.
 * The connection is disconnected in the finally block whether fetch returns a body or null.
 */
package app.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpFetcher {

    /**
     * The one setting for the app's server addresses. When this system property is set (e.g.
     * "http://127.0.0.1:8080"), it replaces the scheme and host of every server URL the app builds;
     * unset, the built-in addresses are used.
     */
    public static final String SERVER_PROPERTY = "akebi.server";

    public static String serverUrl(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.length() == 0) {
            return url;
        }
        // The search for the path's slash starts just after "://". A URL whose host is followed by
        // /a/b gives the property value followed by /a/b; a URL with nothing after the host gives
        // the property value alone.
        int path = url.indexOf('/', url.indexOf("://") + 3);
        return server + (path < 0 ? "" : url.substring(path));
    }

    public static String fetch(String address) {
        URL url;
        try {
            url = new URL(address);
        } catch (MalformedURLException e) {
            return null;
        }
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            // HttpURLConnection throws IOException here for error statuses, so those responses end
            // in the catch and return null.
            InputStream in = urlConnection.getInputStream();
            if (urlConnection.getResponseCode() >= HttpURLConnection.HTTP_OK) {
                ByteArrayOutputStream out = new ByteArrayOutputStream(1024);
                byte[] buf = new byte[1024];
                // Reads 1024-byte chunks until read returns -1, then decodes all the collected
                // bytes as UTF-8.
                do {
                    int read = in.read(buf);
                    if (read < 0) {
                        return out.toString("UTF-8");
                    }
                    out.write(buf, 0, read);
                } while (true);
            } else {
                in.close();
            }
            return null;
        } catch (IOException e) {
            return null;
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }
}
