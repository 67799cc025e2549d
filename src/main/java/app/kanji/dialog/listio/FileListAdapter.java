/*
 * Supplies dropdown completions for files and folders under one base directory. getFilter returns
 * a PathFilter whose performFiltering splits the typed text at its last separator, lists the
 * matching folder and builds FileEntry records. publishResults replaces the shared entries list
 * and notifies every registered observer. getView shows each entry's completion, the name within
 * its folder, while getItem returns its path relative to the base directory. The list is empty
 * until a filter pass publishes.
 */
package app.kanji.dialog.listio;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

/**
 * A list adapter that fetches file paths
 */
class FileListAdapter implements ListAdapter, Filterable {

    /**
     * A HashSet, so registering the same observer twice still notifies it only once.
     */
    private final HashSet<DataSetObserver> observers = new HashSet<>();
    private final Context context;
    private final ArrayList<FileEntry> entries;
    private final File baseDir;

    public FileListAdapter(Context context, File baseDir) {
        this.baseDir = baseDir;
        this.context = context;
        this.entries = new ArrayList<>();
    }

    boolean isFileAt(int i) {
        // Out-of-range indices answer false instead of throwing, unlike getItem, which indexes the
        // list directly.
        if(i < 0 || i >= getCount()) return false;
        return entries.get(i).isFile;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        observers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observers.remove(observer);
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public Object getItem(int position) {
        return entries.get(position).path;
    }

    @Override
    public long getItemId(int position) {
        // IDs are positions, and positions change with every filter pass, which is why
        // hasStableIds returns false.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View inflated = convertView;
        if(inflated == null) {
            inflated = LayoutInflater.from(context).inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
        }
        final TextView text = (TextView) inflated.findViewById(android.R.id.text1);
        // Rows show the completion (the name within the typed folder, with a trailing separator
        // for folders) rather than the relative path that getItem returns.
        text.setText(entries.get(position).completion);
        return inflated;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        return entries.isEmpty();
    }

    /**
     * One candidate: path is relative to baseDir, completion is relative to the typed folder, and
     * isFile is false for directories.
     */
    public class FileEntry {
        public final String path;
        public final String completion;
        public final boolean isFile;

        public FileEntry(String path, String completion, boolean isFile) {
            this.path = path;
            this.completion = completion;
            this.isFile = isFile;
        }
    }

    public class PathFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // A null constraint is treated as empty, which lists the whole base directory.
            String constraintStr = (constraint == null) ? ""  : constraint.toString();
            String expectedRoot = baseDir.getPath() + File.separator;

            // parse constraint
            final String dirPortion;
            String partialPortion;
            File dirFile = baseDir;
            // Example: with base /sd/lists and constraint "a/b/wo", dirFile is /sd/lists/a/b,
            // dirPortion is "/sd/lists/a/b/", dirParsed is "a/b/" and the partial name is "wo".
            // Without a separator, dirFile stays baseDir.
            int sepIndex = constraintStr.lastIndexOf(File.separatorChar);
            if (sepIndex >= 0) {
                dirFile = new File(dirFile, constraintStr.substring(0, sepIndex));
            }

            dirPortion = dirFile.getPath() + File.separator;
            // The folder must still lie under the base path; returning null here makes
            // publishResults empty the list.
            if(!dirPortion.startsWith(expectedRoot)) {
                return null;
            }

            String dirParsed = dirPortion.substring(expectedRoot.length());
            // The folder text must be a prefix of the typed text so that the remainder can be
            // taken as the partial name.
            if(!constraintStr.startsWith(dirParsed)) {
                return null;
            }
            partialPortion = constraintStr.substring(dirParsed.length());
            // Matching is a case-insensitive prefix test. A name exactly equal to the typed
            // partial is excluded, so a fully typed name is not offered again. For example, "Wo"
            // matches "words.txt" and "WORK", but not "Wo" itself.
            final String matchAgainst = partialPortion.toLowerCase();
            final String exclude = partialPortion;

            File[] results = dirFile.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    String lowerName = filename.toLowerCase();
                    return !filename.equals(exclude) && lowerName.startsWith(matchAgainst);
                }
            });
            // A typed directory that does not exist lists as null.
            if (results == null) {
                return null;
            }

            ArrayList<FileEntry> entries = new ArrayList<>(results.length);
            for (File positiveResult : results) {
                String path = positiveResult.getPath();
                // Folders get a trailing separator in both strings so that choosing one continues
                // into it. For example, folder /sd/lists/a/b/work gives path "a/b/work/" and
                // completion "work/".
                if (path.startsWith(dirPortion)) {
                    String completion = path.substring(dirPortion.length());
                    path = path.substring(expectedRoot.length());
                    if (positiveResult.isDirectory()) {
                        path += File.separator;
                        completion += File.separator;
                    }
                    entries.add(new FileEntry(path, completion, !positiveResult.isDirectory()));
                }
            }

            FilterResults filter = new FilterResults();
            filter.count = entries.size();
            // The values are stored as a FileEntry array, which publishResults casts back.
            filter.values = entries.toArray(new FileEntry[entries.size()]);
            return filter;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The list is cleared before the null checks, so a rejected constraint empties it;
            // observers are notified either way.
            entries.clear();
            FileEntry[] found = (results == null) ? null : (FileEntry[])results.values;
            if(found != null) Collections.addAll(entries, found);
            // Observers are notified from a copy, so one that registers or unregisters during
            // onChanged does not change the set being iterated.
            HashSet<DataSetObserver> snapshot = new HashSet<>(observers);
            for (DataSetObserver o : snapshot) {
                o.onChanged();
            }
        }
    }


    @Override
    public Filter getFilter() {
        // A new filter is created on each call, but every one shares this adapter's entries and
        // observers.
        return new PathFilter();
    }
}
