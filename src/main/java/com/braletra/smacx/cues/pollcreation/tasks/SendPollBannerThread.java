/*
 * Uploads a poll banner bitmap through a helper on a background thread and reports the returned
 * banner URL to the handler. When the URL is non-empty and saving is enabled, the bitmap the
 * helper reports as uploaded is written to the app's temp folder before the success callback. An
 * empty or null URL produces the error callback instead.
 */
package com.braletra.smacx.cues.pollcreation.tasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.velbevel.bulbul.R;
import com.braletra.smacx.app.util.AppPropertiesUtil;
import com.braletra.smacx.app.util.ImageUtil;
import com.braletra.smacx.cues.pollcreation.handlers.SendPollBannerHandler;
import com.braletra.smacx.cues.pollcreation.tasks.helpers.SendPollBannerHelper;

import java.io.File;

public class SendPollBannerThread extends Thread {
    private Context context;
    private SendPollBannerHandler handler = null;
    private int pollOptionWidth;
    /**
     * False unless the five-argument constructor sets it, so saving is off by default.
     */
    private boolean mSaveBitmapFlag;
    private Bitmap bitmap;

    public SendPollBannerThread(Context context, SendPollBannerHandler handler, Bitmap bannerBitmap, int pollOptionWidth) {
        super();
        this.context = context;
        this.handler = handler;
        bitmap = bannerBitmap;
        this.pollOptionWidth = pollOptionWidth;
    }

    public SendPollBannerThread(Context context, SendPollBannerHandler handler, Bitmap bannerBitmap, int pollOptionWidth, boolean saveBitmapFlag) {
        this(context, handler, bannerBitmap, pollOptionWidth);
        mSaveBitmapFlag = saveBitmapFlag;
    }

    @Override
    public void run() {
        SendPollBannerHelper helper = new SendPollBannerHelper(context, bitmap, pollOptionWidth);
        String bannerURL = helper.submitPoll();
        // The upload runs even without a handler, but then neither the local copy nor any callback
        // happens.
        if (handler != null) {
            if (!TextUtils.isEmpty(bannerURL)) {
                /**
                 * Saves the uploaded banner bitmap in the temp directory.
                 */
                saveBitmap(helper.getUploadedBannerBitmap(), bannerURL);
                handler.onSuccess(bannerURL);
            } else {
                handler.onError("url is null");
            }
        }
    }

    private void saveBitmap(Bitmap bmp, String imageUrl) {
        if (context != null && bmp != null && mSaveBitmapFlag && !TextUtils.isEmpty(imageUrl)) {
            //Save the image bmp.
            String folderPathToUse = AppPropertiesUtil.getAppDirectory(context);
            String temp_folder = context.getResources().getString(R.string.temp_folder);
            File tempFolder = new File(folderPathToUse, temp_folder);
            // mkdir creates only the final folder level, so the app directory must already exist
            // for the temp folder to be made.
            if (!tempFolder.exists())
                tempFolder.mkdir();
            folderPathToUse = tempFolder.getAbsolutePath();
            // The name comes from the URL's hash code, e.g. a URL whose hashCode() is -42 gives
            // temp_-42.jpeg; the same URL always maps to the same file name.
            String fileNameToUse = "temp_" + imageUrl.hashCode() + ".jpeg";
            ImageUtil.saveBitmapToFolder(context, bmp, folderPathToUse, fileNameToUse);
        }
    }

}
