/*
 * Stand-in for the platform's MediaStore provider (authority "media"), which Robolectric lacks.
 * It answers queries from the real files under the folder it is given: a selection "<column> like ?"
 * keeps the files whose path matches the LIKE pattern, a sort order naming a date orders them by
 * the file's date (newest first with DESC), and each projected column comes from the file:
 * _id (its place in the answer), _data (its path), _display_name (its name), date columns (its
 * date); duration, artist and tags are not in a plain file and stay null.
 */
package media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

public class MediaStoreProvider extends ContentProvider {
    private final File root;

    public MediaStoreProvider(File root) {
        this.root = root;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<File> files = new ArrayList<>();
        collect(root, files);
        if (selection != null && selection.toLowerCase().contains("like")) {
            Pattern like = Pattern.compile(likeToRegex(selectionArgs[0]), Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
            files.removeIf(file -> !like.matcher(file.getAbsolutePath()).matches());
        }
        if (sortOrder != null && sortOrder.toLowerCase().contains("date")) {
            Comparator<File> byDate = Comparator.comparingLong(File::lastModified);
            files.sort(sortOrder.toUpperCase().endsWith("DESC") ? byDate.reversed() : byDate);
        }
        MatrixCursor cursor = new MatrixCursor(projection);
        for (int i = 0; i < files.size(); i++) {
            File file = files.get(i);
            Object[] row = new Object[projection.length];
            for (int c = 0; c < projection.length; c++) {
                if (projection[c].equals("_id")) {
                    row[c] = i + 1;
                } else if (projection[c].equals("_data")) {
                    row[c] = file.getAbsolutePath();
                } else if (projection[c].equals("_display_name")) {
                    row[c] = file.getName();
                } else if (projection[c].startsWith("date")) {
                    row[c] = file.lastModified();
                }
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    private static void collect(File folder, List<File> files) {
        File[] children = folder.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                collect(child, files);
            } else {
                files.add(child);
            }
        }
    }

    /** SQL LIKE: % is any run of characters, _ is one character, the rest is literal. */
    private static String likeToRegex(String like) {
        StringBuilder regex = new StringBuilder();
        for (char ch : like.toCharArray()) {
            if (ch == '%') {
                regex.append(".*");
            } else if (ch == '_') {
                regex.append('.');
            } else {
                regex.append(Pattern.quote(String.valueOf(ch)));
            }
        }
        return regex.toString();
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
