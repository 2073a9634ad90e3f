package com.pelnoria.beatrunner;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the device's media store, which Robolectric lacks: registered for the authority
 * "media" with Robolectric.setupContentProvider, it answers a query with the rows put in for that
 * exact URI, and with null (no cursor) for any other URI. Projection, selection and sort order are
 * not applied. Queries may come from the handlers' worker threads.
 */
public class MediaStoreStub extends ContentProvider {
    private final Map<Uri, String[]> columns = new ConcurrentHashMap<>();
    private final Map<Uri, Object[][]> rows = new ConcurrentHashMap<>();

    public void setRows(Uri uri, String[] columnNames, Object[]... values) {
        columns.put(uri, columnNames);
        rows.put(uri, values);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        if (!columns.containsKey(uri)) {
            return null;
        }
        MatrixCursor cursor = new MatrixCursor(columns.get(uri));
        for (Object[] row : rows.get(uri)) {
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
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
