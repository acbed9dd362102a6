/*
 * Uploads a titled, timed image through a helper and reports the returned asset id to the handler;
 * as a Runnable it runs on whatever thread or executor the caller hands it to. When the id is
 * non-empty and saving is enabled, the original bitmap passed in is stored in the app's temp
 * folder before the success callback. An empty or null id produces the error callback.
 */
package com.braletra.smacx.cues.pollcreation.tasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.velbevel.bulbul.R;
import com.braletra.smacx.app.util.AppPropertiesUtil;
import com.braletra.smacx.app.util.ImageUtil;
import com.braletra.smacx.cues.pollcreation.handlers.SendPollImageHandler;
import com.braletra.smacx.cues.pollcreation.tasks.helpers.SendPollImageHelper;

import java.io.File;

public class SendPollImageThread implements Runnable {
    private SendPollImageHandler handler = null;
    private Context context;
    private String title;
    private long time;
    private Bitmap bitmap;
    /**
     * False unless the seven-argument constructor sets it, so saving is off by default.
     */
    private boolean mSaveBitmapFlag;
    /**
     * Left null by the five-argument constructor and passed to the helper unchanged.
     */
    private String mType;

    public SendPollImageThread(Context context, SendPollImageHandler handler, Bitmap imageBitmap, String title, long time) {
        this.context = context;
        this.handler = handler;
        this.title = title;
        bitmap = imageBitmap;
        this.time = time;
    }

    public SendPollImageThread(Context context, SendPollImageHandler handler, Bitmap imageBitmap, String title, long time, boolean saveBitmapFlag, String type) {
        this(context, handler, imageBitmap, title, time);
        mSaveBitmapFlag = saveBitmapFlag;
        mType = type;
    }

    @Override
    public void run() {
        SendPollImageHelper helper = new SendPollImageHelper(context, title, bitmap, time, mType);
        String assetID = helper.submitPoll();
        // Without a handler the upload still runs, but no local copy is saved and no callback is
        // made.
        if (handler != null) {
            if (!TextUtils.isEmpty(assetID)) {
                /**
                 * Saves the bitmap in the temp directory.
                 */
                saveBitmap(assetID);
                handler.onSuccess(assetID);
            } else {
                handler.onError("Asset id is null");
            }
        }
    }

    private void saveBitmap(String assetId) {
        if (context != null && bitmap != null && mSaveBitmapFlag && !TextUtils.isEmpty(assetId)) {
            //Save the image bitmap.
            String folderPathToUse = AppPropertiesUtil.getAppDirectory(context);
            String temp_folder = context.getResources().getString(R.string.temp_folder);
            File tempFolder = new File(folderPathToUse, temp_folder);
            // mkdir creates only the final folder level, so the app directory must already exist.
            if (!tempFolder.exists())
                tempFolder.mkdir();
            folderPathToUse = tempFolder.getAbsolutePath();
            // Unlike the banner upload, the file name embeds the asset id itself, e.g. id abc123
            // gives temp_abc123.jpeg.
            String fileNameToUse = "temp_" + assetId + ".jpeg";
            ImageUtil.saveBitmapToFolder(context, bitmap, folderPathToUse, fileNameToUse);
        }
    }
}
