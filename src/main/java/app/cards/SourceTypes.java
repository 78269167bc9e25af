package app.cards;

public class SourceTypes {

    /**
     * How a playlist source is read: a plain m3u list, or the tolkun API.
     */
    public enum Api {
        m3u,
        tolkun
    }
}
