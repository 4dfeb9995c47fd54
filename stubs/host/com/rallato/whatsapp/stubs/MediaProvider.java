// Stand-in for the device's media provider behind MediaStore ("media" authority), which Robolectric lacks:
// an SQLite table of audio rows and one of albums, with selection arguments as parameters; a row's file is
// opened through openFile (created on first write) and its type is the row's mime type. As on Android 11 and
// later, a page is asked for with query arguments (limit, offset), and a sort order that holds one is refused.
package com.rallato.whatsapp.stubs;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Locale;

public class MediaProvider extends ContentProvider {

    private static final String AUDIO = "audio";
    private static final String ALBUMS = "albums";
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, _display_name TEXT, artist TEXT,"
                + " album TEXT, album_id INTEGER, _data TEXT, mime_type TEXT, _size INTEGER, is_ringtone INTEGER DEFAULT 0,"
                + " is_notification INTEGER DEFAULT 0, is_alarm INTEGER DEFAULT 0, is_music INTEGER DEFAULT 0, is_pending INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE albums (_id INTEGER PRIMARY KEY AUTOINCREMENT, album TEXT, album_art TEXT)");
        return true;
    }

    /** The table a URI names: external/audio/albums, or external/audio/media[/id]. */
    private static String table(Uri uri) {
        return uri.getPathSegments().contains(ALBUMS) ? ALBUMS : AUDIO;
    }

    /** The selection, narrowed to the row when the URI ends in an id. */
    private static String where(Uri uri, String selection) {
        String last = uri.getLastPathSegment();
        if (last == null || !last.matches("\\d+")) {
            return selection;
        }
        String byId = "_id=" + Long.parseLong(last);
        return selection == null ? byId : "(" + selection + ") AND " + byId;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (sortOrder != null && sortOrder.toLowerCase(Locale.ROOT).matches(".*\\b(limit|offset)\\b.*")) {
            throw new IllegalArgumentException("Invalid token in sort order: " + sortOrder);
        }
        return db.query(table(uri), projection, where(uri, selection), selectionArgs, null, null, sortOrder);
    }

    /**
     * Only the selection, its arguments, the sort columns and a limit with its offset are read
     * here; a sort direction, an offset without a limit and the cancellation signal are ignored,
     * whereas Android's media provider applies QUERY_ARG_SORT_DIRECTION and honours cancellation.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, Bundle queryArgs, CancellationSignal cancellationSignal) {
        String[] sortColumns = queryArgs.getStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS);
        String limit = queryArgs.containsKey(ContentResolver.QUERY_ARG_LIMIT)
                ? queryArgs.getInt(ContentResolver.QUERY_ARG_OFFSET) + "," + queryArgs.getInt(ContentResolver.QUERY_ARG_LIMIT) : null;
        return db.query(table(uri), projection, where(uri, queryArgs.getString(ContentResolver.QUERY_ARG_SQL_SELECTION)),
                queryArgs.getStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS), null, null,
                sortColumns == null ? null : String.join(", ", sortColumns), limit);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.insert(table(uri), null, values);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, where(uri, selection), selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(uri), where(uri, selection), selectionArgs);
    }

    /**
     * For a collection URI this stub gives the mime type of the first row, or null when the table
     * is empty, unlike Android's media provider, which gives a directory type such as
     * vnd.android.cursor.dir/audio.
     */
    @Override
    public String getType(Uri uri) {
        try (Cursor c = query(uri, new String[]{MediaStore.MediaColumns.MIME_TYPE}, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String path;
        try (Cursor c = query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (!c.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            path = c.getString(0);
        }
        if (path == null) {
            File dir = new File(getContext().getFilesDir(), "media");
            dir.mkdirs();
            path = new File(dir, uri.getLastPathSegment()).getAbsolutePath();
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, path);
            update(uri, values, null, null);
        }
        File file = new File(path);
        if (mode.contains("w")) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                throw new FileNotFoundException(e.toString());
            }
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }
}
