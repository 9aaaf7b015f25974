// Small working replacement for androidx.tvprovider (not served here): only the members this app
// calls, done through ContentResolver on the framework's android.media.tv.TvContract URIs.
package androidx.tvprovider.media.tv;

import android.content.ContentValues;
import android.content.Context;
import android.media.tv.TvContract;
import android.net.Uri;

public final class TvContractCompat {

    private TvContractCompat() {
    }

    /** content://android.media.tv/preview_program/{programId} */
    public static Uri buildPreviewProgramUri(long programId) {
        return TvContract.buildPreviewProgramUri(programId);
    }

    /**
     * Marks the channel row browsable (COLUMN_BROWSABLE = 1) through the ContentResolver. A
     * channel id with no row changes nothing.
     */
    public static void requestChannelBrowsable(Context context, long channelId) {
        ContentValues values = new ContentValues();
        values.put(TvContract.Channels.COLUMN_BROWSABLE, 1);
        context.getContentResolver().update(TvContract.buildChannelUri(channelId), values, null, null);
    }

    public static final class PreviewPrograms {

        /** content://android.media.tv/preview_program */
        public static final Uri CONTENT_URI = TvContract.PreviewPrograms.CONTENT_URI;

        /** A program that stands for a whole channel. */
        public static final int TYPE_CHANNEL = TvContract.PreviewPrograms.TYPE_CHANNEL;

        private PreviewPrograms() {
        }
    }
}
