/*
 * Downloads one image, and optionally a second, over HTTP on a background thread and reports each
 * result to the handler separately. The main url is fetched first and always produces one
 * callback. When the flag is set and the snap URL is non-empty, a second fetch follows with its
 * own callback, so the handler may be called twice and can tell the results apart only by their
 * order.
 */
package com.braletra.smacx.cues.pollcreation.tasks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.braletra.smacx.cues.pollcreation.handlers.SetImageDataHandler;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SetImageDataThread extends Thread {
    private SetImageDataHandler handler;
    private String url;
    private String mSnapURL;
    private boolean mFetchSnapURLFlag;

    public SetImageDataThread(SetImageDataHandler handler, String url, String snapUrl, boolean mFetchSnapURLFlag) {
        super();
        this.handler = handler;
        this.url = url;
        this.mSnapURL = snapUrl;
        this.mFetchSnapURLFlag = mFetchSnapURLFlag;
    }

    /**
     * This form leaves the snap flag false, so only url is fetched.
     */
    public SetImageDataThread(SetImageDataHandler handler, String url) {
        super();
        this.handler = handler;
        this.url = url;
    }

    @Override
    public void run() {
        Bitmap bitmap = getBitmapFromURL(url);
        if (bitmap != null) {
            handler.onSuccess(bitmap);
        } else {
            handler.onError("Required data is null");
        }

        if (mFetchSnapURLFlag && !TextUtils.isEmpty(mSnapURL)) {
            Bitmap srcBitmap = getBitmapFromURL(mSnapURL);
            if (srcBitmap != null) {
                handler.onSuccess(srcBitmap);
            } else {
                handler.onError("Required data is null");
            }
        }
        super.run();
    }

    /**
     * Returns null for an empty source, a non-200 response, a failed or out-of-memory decode, or
     * any exception while connecting or reading; callers treat every null the same way.
     */
    private static Bitmap getBitmapFromURL(String imageSrc) {
        Bitmap myBitmap = null;
        if (!TextUtils.isEmpty(imageSrc)) {
            try {
                URL url = new URL(imageSrc);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    connection.connect();
                    InputStream inputStream = connection.getInputStream();
                    BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
                    try {
                        myBitmap = BitmapFactory.decodeStream(bufferedInputStream);
                    } catch (OutOfMemoryError e) {
                        myBitmap = null;
                    }
                    bufferedInputStream.close();
                    inputStream.close();
                }
            } catch (Exception e) {
            }
        }
        return myBitmap;
    }
}
