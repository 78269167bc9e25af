package app.cards;

public class StringUtils {

    public static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }

    /**
     * The text after the last dot of a file name, without the dot; empty when there is none.
     */
    public static String getExtension(String fileName) {
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? "" : fileName.substring(dot + 1);
    }
}
