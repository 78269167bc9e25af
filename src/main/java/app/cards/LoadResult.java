package app.cards;

/**
 * What one GET of a source gave: the HTTP status, the body and the response's cache validator.
 */
public class LoadResult {

    public final int code;
    /**
     * The response's ETag, else its Last-Modified header; null when it sent neither.
     */
    public final String cacheInfo;
    public final String body;

    public LoadResult(int code, String cacheInfo, String body) {
        this.code = code;
        this.cacheInfo = cacheInfo;
        this.body = body;
    }

    public boolean isSuccessful() {
        return code >= 200 && code < 300;
    }
}
