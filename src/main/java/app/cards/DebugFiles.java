package app.cards;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Copies of loaded sources kept in the app's storage, to see what a loader last received.
 */
public class DebugFiles {

    /**
     * Writes the content under the name, replacing an earlier copy; null content writes nothing.
     */
    public static void save(String name, String content) {
        if (content == null) return;
        try (FileOutputStream out = new FileOutputStream(AppStorage.getFile(name))) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
