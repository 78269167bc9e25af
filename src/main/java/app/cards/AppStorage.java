package app.cards;

import java.io.File;

import team.anterra.player.ApplicationBase;

/**
 * The app's own storage folder, where copies of playlists are kept.
 */
public class AppStorage {

    public static File getFile(String name) {
        File dir = ApplicationBase.getContext().getExternalFilesDir(null);
        if (dir == null) {
            dir = ApplicationBase.getContext().getFilesDir();
        }
        dir.mkdirs();
        return new File(dir, name);
    }
}
