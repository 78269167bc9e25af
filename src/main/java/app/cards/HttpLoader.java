/*
 * Fetches a source's text with one HTTP GET and packs the status, the cache validator and the body
 * into a LoadResult for the caller to judge.
 */
package app.cards;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpLoader {

    /**
     * This applies to the connect and to each read separately, so a slow response can take longer
     * than this in total.
     */
    private static final int TIMEOUT_MS = 15000;

    /**
     * GETs the URL. A response outside 2xx gives an unsuccessful result with no body; a failed
     * connection throws.
     */
    public static LoadResult load(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        try {
            int code = connection.getResponseCode();
            // Headers are read for any status, so even an error result carries the validator.
            String cacheInfo = connection.getHeaderField("ETag");
            if (cacheInfo == null) {
                cacheInfo = connection.getHeaderField("Last-Modified");
            }
            String body = null;
            if (code >= 200 && code < 300) {
                try (InputStream in = connection.getInputStream()) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                    // The whole body is buffered, then decoded as UTF-8 whatever charset the
                    // server names.
                    body = new String(out.toByteArray(), StandardCharsets.UTF_8);
                }
            }
            return new LoadResult(code, cacheInfo, body);
        } finally {
            connection.disconnect();
        }
    }
}
