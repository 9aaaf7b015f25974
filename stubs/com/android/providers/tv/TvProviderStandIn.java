// Stand-in for the TV host's system TV provider (authority TvContract.AUTHORITY, "android.media.tv"),
// which belongs to the device, not the app: keeps "channel" and "preview_program" rows in memory so
// the app's TV code can run under Robolectric. Register it with
// Robolectric.setupContentProvider(TvProviderStandIn.class, TvContract.AUTHORITY).
package com.android.providers.tv;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.tv.TvContract;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.BaseColumns;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * URIs: channel, channel/#, channel/#/logo, preview_program, preview_program/#. Query returns all
 * rows of a table (in id order) or one row by id, with the projection's columns (null for columns
 * a row lacks); selections are not supported. Insert returns the row URI; update and delete work
 * on id URIs only and return the number of rows touched. Channel logos are files in the cache dir.
 */
public class TvProviderStandIn extends ContentProvider {

    private static final int CHANNELS = 1;
    private static final int CHANNEL = 2;
    private static final int CHANNEL_LOGO = 3;
    private static final int PROGRAMS = 4;
    private static final int PROGRAM = 5;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(TvContract.AUTHORITY, "channel", CHANNELS);
        MATCHER.addURI(TvContract.AUTHORITY, "channel/#", CHANNEL);
        MATCHER.addURI(TvContract.AUTHORITY, "channel/#/logo", CHANNEL_LOGO);
        MATCHER.addURI(TvContract.AUTHORITY, "preview_program", PROGRAMS);
        MATCHER.addURI(TvContract.AUTHORITY, "preview_program/#", PROGRAM);
    }

    /** Rows by id; ids start at 1 in each table and are not reused. */
    private static final class Table {
        final TreeMap<Long, ContentValues> rows = new TreeMap<>();
        long nextId = 1;
    }

    private final Table channels = new Table();
    private final Table programs = new Table();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection,
                                     String[] selectionArgs, String sortOrder) {
        if (selection != null) {
            throw new UnsupportedOperationException("TvProviderStandIn does not support selections: " + selection);
        }
        int match = MATCHER.match(uri);
        Table table = table(uri, match);
        Map<Long, ContentValues> rows = table.rows;
        if (match == CHANNEL || match == PROGRAM) {
            long id = ContentUris.parseId(uri);
            rows = new TreeMap<>();
            if (table.rows.containsKey(id)) {
                rows.put(id, table.rows.get(id));
            }
        }
        String[] columns = projection;
        if (columns == null) {
            Set<String> all = new LinkedHashSet<>();
            all.add(BaseColumns._ID);
            for (ContentValues row : rows.values()) {
                all.addAll(row.keySet());
            }
            columns = all.toArray(new String[0]);
        }
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Map.Entry<Long, ContentValues> row : rows.entrySet()) {
            List<Object> values = new ArrayList<>();
            for (String column : columns) {
                values.add(BaseColumns._ID.equals(column) ? row.getKey() : row.getValue().get(column));
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        int match = MATCHER.match(uri);
        if (match != CHANNELS && match != PROGRAMS) {
            throw new IllegalArgumentException("Cannot insert into " + uri);
        }
        Table table = table(uri, match);
        ContentValues row = values == null ? new ContentValues() : new ContentValues(values);
        row.remove(BaseColumns._ID);
        long id = table.nextId++;
        table.rows.put(id, row);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        ContentValues row = table(uri, idMatch(uri)).rows.get(ContentUris.parseId(uri));
        if (row == null) {
            return 0;
        }
        if (values != null) {
            row.putAll(values);
            row.remove(BaseColumns._ID);
        }
        return 1;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        return table(uri, idMatch(uri)).rows.remove(ContentUris.parseId(uri)) == null ? 0 : 1;
    }

    @Override
    public String getType(Uri uri) {
        switch (MATCHER.match(uri)) {
            case CHANNELS: return TvContract.Channels.CONTENT_TYPE;
            case CHANNEL: return TvContract.Channels.CONTENT_ITEM_TYPE;
            case PROGRAMS: return TvContract.PreviewPrograms.CONTENT_TYPE;
            case PROGRAM: return TvContract.PreviewPrograms.CONTENT_ITEM_TYPE;
            default: return null;
        }
    }

    /** Channel logos only: channel/#/logo, a PNG file per existing channel in the cache dir. */
    @Override
    public synchronized ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (MATCHER.match(uri) != CHANNEL_LOGO) {
            throw new FileNotFoundException("No file for " + uri);
        }
        long channelId = Long.parseLong(uri.getPathSegments().get(1));
        if (!channels.rows.containsKey(channelId)) {
            throw new FileNotFoundException("No channel " + channelId);
        }
        File logo = new File(getContext().getCacheDir(), "tv-channel-" + channelId + "-logo.png");
        return ParcelFileDescriptor.open(logo, ParcelFileDescriptor.parseMode(mode));
    }

    private int idMatch(Uri uri) {
        int match = MATCHER.match(uri);
        if (match != CHANNEL && match != PROGRAM) {
            throw new IllegalArgumentException("Only row URIs (channel/#, preview_program/#) are supported: " + uri);
        }
        return match;
    }

    private Table table(Uri uri, int match) {
        switch (match) {
            case CHANNELS:
            case CHANNEL:
                return channels;
            case PROGRAMS:
            case PROGRAM:
                return programs;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }
}
