// Small working replacement for androidx.tvprovider (not served here): only the members this app
// calls. A preview channel is a TYPE_PREVIEW row of TvContract.Channels, kept as ContentValues
// under the framework's column names, plus a logo bitmap that is stored apart when published.
package androidx.tvprovider.media.tv;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.media.tv.TvContract.Channels;

public final class PreviewChannel {

    /** Columns PreviewChannelHelper reads back. */
    static final String[] PROJECTION = {
            Channels._ID,
            Channels.COLUMN_TYPE,
            Channels.COLUMN_DISPLAY_NAME,
            Channels.COLUMN_DESCRIPTION,
            Channels.COLUMN_INTERNAL_PROVIDER_ID,
            Channels.COLUMN_APP_LINK_INTENT_URI,
            Channels.COLUMN_BROWSABLE,
    };

    private final ContentValues values;
    final Bitmap logo;

    private PreviewChannel(ContentValues values, Bitmap logo) {
        this.values = new ContentValues(values);
        this.logo = logo;
    }

    static PreviewChannel fromCursor(Cursor cursor) {
        ContentValues values = new ContentValues();
        DatabaseUtils.cursorRowToContentValues(cursor, values);
        return new PreviewChannel(values, null);
    }

    /** Row id, or -1 for a channel that was built, not read from the provider. */
    public long getId() {
        Long id = values.getAsLong(Channels._ID);
        return id == null ? -1 : id;
    }

    String getType() {
        return values.getAsString(Channels.COLUMN_TYPE);
    }

    public String getInternalProviderId() {
        return values.getAsString(Channels.COLUMN_INTERNAL_PROVIDER_ID);
    }

    /** The values to insert: always a TYPE_PREVIEW channel; the row id is never written. */
    ContentValues toContentValues() {
        ContentValues copy = new ContentValues(values);
        copy.remove(Channels._ID);
        copy.put(Channels.COLUMN_TYPE, Channels.TYPE_PREVIEW);
        return copy;
    }

    public static final class Builder {

        private final ContentValues values;
        private Bitmap logo;

        public Builder() {
            values = new ContentValues();
        }

        public Builder(PreviewChannel other) {
            values = new ContentValues(other.values);
            logo = other.logo;
        }

        public Builder setInternalProviderId(String internalProviderId) {
            values.put(Channels.COLUMN_INTERNAL_PROVIDER_ID, internalProviderId);
            return this;
        }

        public Builder setLogo(Bitmap logo) {
            this.logo = logo;
            return this;
        }

        public Builder setAppLinkIntent(Intent appLinkIntent) {
            values.put(Channels.COLUMN_APP_LINK_INTENT_URI,
                    appLinkIntent == null ? null : appLinkIntent.toUri(Intent.URI_INTENT_SCHEME));
            return this;
        }

        public Builder setDisplayName(CharSequence displayName) {
            values.put(Channels.COLUMN_DISPLAY_NAME, displayName == null ? null : displayName.toString());
            return this;
        }

        public Builder setDescription(CharSequence description) {
            values.put(Channels.COLUMN_DESCRIPTION, description == null ? null : description.toString());
            return this;
        }

        public PreviewChannel build() {
            return new PreviewChannel(values, logo);
        }
    }
}
