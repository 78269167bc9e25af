package app.cards;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * The entries of a folder that a file browser shows: its subfolders, then the files whose
 * extension matches, each group sorted by name.
 */
public class FileEntries {

    public static class Entry {
        private final String name;
        private final boolean directory;

        Entry(String name, boolean directory) {
            this.name = name;
            this.directory = directory;
        }

        public String getName() {
            return name;
        }

        public boolean isDirectory() {
            return directory;
        }
    }

    /**
     * @param extensions the extensions as a pattern, such as "m3u|m3u8"
     */
    public static List<Entry> list(File dir, String extensions) {
        Pattern pattern = Pattern.compile(extensions, Pattern.CASE_INSENSITIVE);
        File[] files = dir.listFiles();
        List<Entry> folders = new ArrayList<>();
        List<Entry> matches = new ArrayList<>();
        if (files != null) {
            Arrays.sort(files, (a, b) -> a.getName().toLowerCase(Locale.ROOT).compareTo(b.getName().toLowerCase(Locale.ROOT)));
            for (File file : files) {
                if (file.isDirectory()) {
                    folders.add(new Entry(file.getName(), true));
                } else if (pattern.matcher(StringUtils.getExtension(file.getName())).matches()) {
                    matches.add(new Entry(file.getName(), false));
                }
            }
        }
        folders.addAll(matches);
        return folders;
    }
}
