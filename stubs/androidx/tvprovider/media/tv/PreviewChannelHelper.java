// Small working replacement for androidx.tvprovider (not served here): only the members this app
// calls, done through ContentResolver on the framework's android.media.tv.TvContract URIs.
package androidx.tvprovider.media.tv;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.tv.TvContract;
import android.net.Uri;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class PreviewChannelHelper {

    private final Context context;

    public PreviewChannelHelper(Context context) {
        this.context = context;
    }

    /** The TYPE_PREVIEW channels the TV provider returns; empty when it returns no cursor. */
    public List<PreviewChannel> getAllChannels() {
        List<PreviewChannel> channels = new ArrayList<>();
        try (Cursor cursor = resolver().query(TvContract.Channels.CONTENT_URI,
                PreviewChannel.PROJECTION, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                PreviewChannel channel = PreviewChannel.fromCursor(cursor);
                if (TvContract.Channels.TYPE_PREVIEW.equals(channel.getType())) {
                    channels.add(channel);
                }
            }
        }
        return channels;
    }

    /**
     * Inserts the channel and returns its new id; throws IllegalStateException when the provider
     * returns no row URI. The logo is then written as PNG to the channel's logo URI; a logo that
     * cannot be stored leaves the channel published without one.
     */
    public long publishChannel(PreviewChannel channel) {
        long channelId = insert(TvContract.Channels.CONTENT_URI, channel.toContentValues(), "channel");
        if (channel.logo != null) {
            try (OutputStream out = resolver().openOutputStream(TvContract.buildChannelLogoUri(channelId))) {
                if (out != null) {
                    channel.logo.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
            } catch (Exception ignored) {
                // No logo then; the channel itself stays published.
            }
        }
        return channelId;
    }

    /** Inserts the program and returns its new id; throws IllegalStateException when refused. */
    public long publishPreviewProgram(PreviewProgram program) {
        return insert(TvContract.PreviewPrograms.CONTENT_URI, program.toContentValues(), "preview program");
    }

    /** Writes the program's fields over row programId (fields the program does not set are kept). */
    public void updatePreviewProgram(long programId, PreviewProgram update) {
        resolver().update(TvContract.buildPreviewProgramUri(programId), update.toContentValues(), null, null);
    }

    private long insert(Uri table, ContentValues values, String what) {
        Uri row = resolver().insert(table, values);
        if (row == null) {
            throw new IllegalStateException("The TV provider did not insert the " + what);
        }
        return ContentUris.parseId(row);
    }

    private ContentResolver resolver() {
        return context.getContentResolver();
    }
}
