/*
 * Lets the user walk the folder tree in a guided step and pick a file, passing clicks to an
 * OnFileListener set by the host. The current folder is the only navigation state: each move
 * replaces it and rebuilds the action list through buildEntries, which also replaces the entries
 * list that the action ids index into. onCreate picks the start folder before calling
 * super.onCreate, because the base class builds the first actions there through onCreateActions,
 * and buildEntries reads currentDir.
 */
package app.cards;

import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.GuidedActionsStylist;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A step that browses folders and lists the files with the given extensions. It starts at the
 * folder of the start URL when that is a file path, else at the storage root.
 */
public class FileBrowserFragment extends BaseGuidedStepFragment {

    /**
     * Callbacks get the folder the file lies in along with its entry, so the full path is new
     * File(currentDir, item.getName()).
     */
    public interface OnFileListener {
        void onFileClick(File currentDir, FileEntries.Entry item);

        void onFileLongClick(File currentDir, FileEntries.Entry item);
    }

    /**
     * Id of the ".." row; entries take ids from 0 upward, so this id never clashes with an entry
     * index.
     */
    private static final long ACTION_UP = -1;

    /**
     * May stay null; file clicks and long presses are then ignored.
     */
    private OnFileListener onFileListener;
    private File currentDir;
    private List<FileEntries.Entry> entries = new ArrayList<>();

    public static FileBrowserFragment newInstance(String breadcrumb, String title, String titleDescription,
                                                  String contentDescription, String extensions, String startUrl) {
        Bundle args = guidanceArgs(breadcrumb, title, titleDescription, contentDescription);
        args.putString("extensions", extensions);
        args.putString("start_url", startUrl);

        FileBrowserFragment fragment = new FileBrowserFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnFileListener(OnFileListener listener) {
        this.onFileListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        String startUrl = getArguments().getString("start_url");
        // An empty start URL, or a path that exists as neither a file nor a folder (an http URL,
        // for example), falls through to the storage root; an existing file /sdcard/list.m3u
        // starts the browser at /sdcard.
        File start = TextUtils.isEmpty(startUrl) ? null : new File(startUrl);
        if (start != null && start.isFile()) {
            currentDir = start.getParentFile();
        } else if (start != null && start.isDirectory()) {
            currentDir = start;
        } else {
            currentDir = Environment.getExternalStorageDirectory();
        }
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        return guidanceFromArgs(null);
    }

    @Override
    public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        actions.addAll(buildEntries());
    }

    /**
     * A long press on a file tells the listener.
     */
    @Override
    public GuidedActionsStylist onCreateActionsStylist() {
        return new SettingsActionsStylist() {
            @Override
            public void onBindViewHolder(ViewHolder vh, GuidedAction action) {
                super.onBindViewHolder(vh, action);
                // Returning false for folders, for the up row or when no listener is set leaves
                // the press unconsumed.
                vh.itemView.setOnLongClickListener(v -> {
                    FileEntries.Entry entry = entryOf(action);
                    if (entry == null || entry.isDirectory() || onFileListener == null) return false;
                    onFileListener.onFileLongClick(currentDir, entry);
                    return true;
                });
            }
        };
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        // The up row is only offered when the folder has a parent, so getParentFile is not null
        // here.
        if (action.getId() == ACTION_UP) {
            openDir(currentDir.getParentFile());
            return;
        }
        FileEntries.Entry entry = entryOf(action);
        // Ids that index no current entry are ignored.
        if (entry == null) return;
        if (entry.isDirectory()) {
            openDir(new File(currentDir, entry.getName()));
        } else if (onFileListener != null) {
            onFileListener.onFileClick(currentDir, entry);
        }
    }

    private void openDir(File dir) {
        currentDir = dir;
        setActions(buildEntries());
    }

    private FileEntries.Entry entryOf(GuidedAction action) {
        int index = (int) action.getId();
        // Gives null for the up row's -1 and for any id past the end of the current list.
        return index >= 0 && index < entries.size() ? entries.get(index) : null;
    }

    /**
     * A way up when the folder has a parent, then the folder's entries, each with its index as id.
     */
    private List<GuidedAction> buildEntries() {
        List<GuidedAction> actions = new ArrayList<>();
        // At a root folder getParentFile is null, so no up row is added and ACTION_UP can't be
        // clicked there.
        if (currentDir.getParentFile() != null) {
            actions.add(new GuidedAction.Builder(getActivity()).id(ACTION_UP).title("..")
                    .description(currentDir.getParent()).build());
        }
        // The extensions argument is a case-insensitive pattern matched against each file's
        // extension; folders come first in the list.
        entries = FileEntries.list(currentDir, getArguments().getString("extensions"));
        for (int i = 0; i < entries.size(); i++) {
            FileEntries.Entry entry = entries.get(i);
            actions.add(new GuidedAction.Builder(getActivity()).id(i)
                    .title(entry.isDirectory() ? entry.getName() + "/" : entry.getName()).build());
        }
        return actions;
    }
}
