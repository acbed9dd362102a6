/*
 * Test-side shadows and helpers that do the host's side of a download. LegacyStorageRequest lets a
 * request target a public storage folder, and Manager rewrites query results into a MatrixCursor.
 * The static helpers find, advance and finish requests held by Robolectric's
 * ShadowDownloadManager. A test calls mountStorage before the app builds its request, waits until
 * latestRequest finds it, may call progress any number of times, then calls complete once.
 * complete reads back the destination the request recorded, and both shadows must be listed in the
 * test's @Config for the app's calls to reach them.
 */
package com.velbevel.bulbul;

import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Environment;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * The host's part of a book download, as a device does it: the DownloadManager holds the app's
 * request; {@link #complete} fetches its URL from the stand-in server into its destination, marks
 * it and announces its end with ACTION_DOWNLOAD_COMPLETE. A test (or the start) that downloads
 * uses {@code @Config(shadows = {DownloadHost.LegacyStorageRequest.class, DownloadHost.Manager.class})}
 * and calls {@link #mountStorage()} first.
 */
public final class DownloadHost {

    private DownloadHost() {
    }

    /**
     * The app targets SDK 22, so on a device it keeps legacy external storage and the
     * DownloadManager accepts its own public folder "velbeVel"; Robolectric's request shadow
     * applies the rule of apps targeting 29+ (standard folders only) whatever the target.
     */
    @Implements(DownloadManager.Request.class)
    public static class LegacyStorageRequest extends ShadowDownloadManager.ShadowRequest {
        @Implementation
        @Override
        protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
            // The public directory comes from ShadowEnvironment, which mountStorage sets to the
            // external storage root; mkdirs makes it exist so complete can later open the
            // destination file for writing.
            File dir = Environment.getExternalStoragePublicDirectory(dirType);
            dir.mkdirs();
            // Records dir plus subPath as the request's destination, which complete later reads
            // back through getDestination.
            setDestinationFromBase(dir, subPath);
            // A shadow method must hand back the real Request so the app's chained calls keep
            // working; it is read by field name through reflection, so this depends on that field
            // name in the Robolectric shadow.
            return ReflectionHelpers.getField(this, "realObject");
        }
    }

    /**
     * The device's DownloadManager answers a query with a full cursor (isAfterLast, any column
     * as text); Robolectric's cursor has only a few methods, so its rows are copied into one.
     */
    @Implements(DownloadManager.class)
    public static class Manager extends ShadowDownloadManager {
        /**
         * Column order fixes the MatrixCursor's indexes, and the copy loop fills each row by
         * position in this array, so an added column needs a matching value in the row.
         */
        private static final String[] COLUMNS = {DownloadManager.COLUMN_ID, DownloadManager.COLUMN_STATUS,
                DownloadManager.COLUMN_TOTAL_SIZE_BYTES, DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR,
                DownloadManager.COLUMN_URI};

        @Implementation
        @Override
        protected Cursor query(DownloadManager.Query query) {
            // The parent's cursor is read only through getColumnIndex and typed getters.
            Cursor rows = super.query(query);
            MatrixCursor copy = new MatrixCursor(COLUMNS);
            while (rows.moveToNext()) {
                // Each value is looked up by column name in the source and copied with its type:
                // id, total and bytes so far as long, status as int, URI as string.
                copy.addRow(new Object[] {rows.getLong(rows.getColumnIndex(COLUMNS[0])),
                        rows.getInt(rows.getColumnIndex(COLUMNS[1])), rows.getLong(rows.getColumnIndex(COLUMNS[2])),
                        rows.getLong(rows.getColumnIndex(COLUMNS[3])), rows.getString(rows.getColumnIndex(COLUMNS[4]))});
            }
            // Only the copy is handed back, so the source cursor is closed here once all rows are
            // read.
            rows.close();
            return copy;
        }
    }

    /** As on a device: shared storage is mounted and its public folders lie inside it. */
    public static void mountStorage() {
        // Storage is reported mounted so code that checks getExternalStorageState proceeds as it
        // would on a device.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Sets the external storage root as the base that getExternalStoragePublicDirectory
        // resolves its folder types under.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
    }

    /**
     * The service is looked up from the current test's Application on every call, so no manager
     * from an earlier test is kept.
     */
    public static ShadowDownloadManager downloads() {
        return shadowOf((DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE));
    }

    /** The id of the latest request the DownloadManager holds, or -1. */
    public static long latestRequest() {
        // Ids 0 to 999 are probed and the highest one holding a request wins; with requests at 0
        // and 2 this returns 2, and with none it stays -1.
        long latest = -1;
        for (long id = 0; id < 1000; id++) {
            if (downloads().getRequest(id) != null) {
                latest = id;
            }
        }
        return latest;
    }

    /** Marks a request running with this many of its bytes fetched, as the DownloadManager does. */
    public static void progress(long id, long bytesSoFar, long total) {
        // The id must be one the manager holds, as found by latestRequest.
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads().getRequest(id));
        request.setTotalSize(total);
        request.setBytesSoFar(bytesSoFar);
        request.setStatus(DownloadManager.STATUS_RUNNING);
    }

    /**
     * Ends a request as the DownloadManager does: with STATUS_SUCCESSFUL it fetches the request's
     * URL into its destination (or, for a broken transfer, writes the given bytes there instead),
     * then marks the request and announces its end (sent for failures too, as on a device).
     */
    public static void complete(long id, int dmStatus, byte[] broken) throws Exception {
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads().getRequest(id));
        // The destination URI's path is used as a plain file path under the mounted public folder.
        File destination = new File(request.getDestination().getPath());
        // Stays 0 for any status other than STATUS_SUCCESSFUL, so a failed request reports zero
        // bytes.
        long size = 0;
        if (dmStatus == DownloadManager.STATUS_SUCCESSFUL) {
            // The URL is opened even when broken bytes are given, so the server must answer the
            // request's URL in that case too.
            try (InputStream in = new URL(request.getUri().toString()).openStream();
                 OutputStream out = new FileOutputStream(destination)) {
                if (broken == null) {
                    // transferTo returns the number of bytes copied, which becomes both the total
                    // and the bytes so far.
                    size = in.transferTo(out);
                } else {
                    out.write(broken);
                    // With 3 broken bytes the size is 3, whatever the length of the server's file.
                    size = broken.length;
                }
            }
        }
        // Sizes and status are set before the broadcast, so a receiver that queries on
        // ACTION_DOWNLOAD_COMPLETE sees the final values.
        request.setTotalSize(size);
        request.setBytesSoFar(size);
        request.setStatus(dmStatus);
        // The id extra lets the app match the broadcast to its own request.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
    }
}
