// Small working replacement for androidx.tvprovider (not served here): only the members this app
// calls. A preview program is a row of TvContract.PreviewPrograms, kept as ContentValues under the
// framework's column names; only the fields that were set are written.
package androidx.tvprovider.media.tv;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.media.tv.TvContract.PreviewPrograms;
import android.net.Uri;

public final class PreviewProgram {

    /** Columns read back by {@link #fromCursor(Cursor)}. */
    public static final String[] PROJECTION = {
            PreviewPrograms._ID,
            PreviewPrograms.COLUMN_CHANNEL_ID,
            PreviewPrograms.COLUMN_TYPE,
            PreviewPrograms.COLUMN_INTERNAL_PROVIDER_ID,
            PreviewPrograms.COLUMN_TITLE,
            PreviewPrograms.COLUMN_SHORT_DESCRIPTION,
            PreviewPrograms.COLUMN_POSTER_ART_URI,
            PreviewPrograms.COLUMN_INTENT_URI,
    };

    private final ContentValues values;

    private PreviewProgram(ContentValues values) {
        this.values = new ContentValues(values);
    }

    /** Reads the cursor's current row (every column it holds, normally {@link #PROJECTION}). */
    public static PreviewProgram fromCursor(Cursor cursor) {
        ContentValues values = new ContentValues();
        DatabaseUtils.cursorRowToContentValues(cursor, values);
        return new PreviewProgram(values);
    }

    /** Row id, or -1 for a program that was built, not read from the provider. */
    public long getId() {
        Long id = values.getAsLong(PreviewPrograms._ID);
        return id == null ? -1 : id;
    }

    public long getChannelId() {
        Long id = values.getAsLong(PreviewPrograms.COLUMN_CHANNEL_ID);
        return id == null ? -1 : id;
    }

    public String getInternalProviderId() {
        return values.getAsString(PreviewPrograms.COLUMN_INTERNAL_PROVIDER_ID);
    }

    public String getTitle() {
        return values.getAsString(PreviewPrograms.COLUMN_TITLE);
    }

    /** The intent as written by Intent.toUri(Intent.URI_INTENT_SCHEME). */
    public Uri getIntentUri() {
        return parse(values.getAsString(PreviewPrograms.COLUMN_INTENT_URI));
    }

    /** The values to insert or update; the row id is never written. */
    ContentValues toContentValues() {
        ContentValues copy = new ContentValues(values);
        copy.remove(PreviewPrograms._ID);
        return copy;
    }

    private static Uri parse(String uri) {
        return uri == null ? null : Uri.parse(uri);
    }

    public static final class Builder {

        private final ContentValues values = new ContentValues();

        public Builder() {
        }

        /** One of TvContract.PreviewPrograms.TYPE_*. */
        public Builder setType(int type) {
            values.put(PreviewPrograms.COLUMN_TYPE, type);
            return this;
        }

        public Builder setChannelId(long channelId) {
            values.put(PreviewPrograms.COLUMN_CHANNEL_ID, channelId);
            return this;
        }

        public Builder setInternalProviderId(String internalProviderId) {
            values.put(PreviewPrograms.COLUMN_INTERNAL_PROVIDER_ID, internalProviderId);
            return this;
        }

        public Builder setIntent(Intent intent) {
            values.put(PreviewPrograms.COLUMN_INTENT_URI,
                    intent == null ? null : intent.toUri(Intent.URI_INTENT_SCHEME));
            return this;
        }

        public Builder setTitle(String title) {
            values.put(PreviewPrograms.COLUMN_TITLE, title);
            return this;
        }

        public Builder setDescription(String description) {
            values.put(PreviewPrograms.COLUMN_SHORT_DESCRIPTION, description);
            return this;
        }

        public Builder setPosterArtUri(Uri posterArtUri) {
            values.put(PreviewPrograms.COLUMN_POSTER_ART_URI,
                    posterArtUri == null ? null : posterArtUri.toString());
            return this;
        }

        public PreviewProgram build() {
            return new PreviewProgram(values);
        }
    }
}
